/* Stand-in for the platform's entity property. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
