/* Stand-in for the platform's listener called before a picker (F7) lists its rows. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
