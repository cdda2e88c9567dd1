/* Stand-in for the platform's data set row. */
package kd.bos.algo;

public class Row {

    private final Object[] values;

    Row(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }
}
