/* Stand-in for the platform's chart value: a value and its colour. */
package kd.bos.form.chart;

public class ItemValue {

    private final Object value;
    private final String color;

    public ItemValue(Object value, String color) {
        this.value = value;
        this.color = color;
    }

    public Object getValue() {
        return value;
    }
}
