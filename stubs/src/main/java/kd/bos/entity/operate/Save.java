/* Stand-in for the platform's save operation. */
package kd.bos.entity.operate;

public class Save {
}
