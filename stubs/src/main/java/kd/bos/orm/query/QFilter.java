/*
 * Stand-in for the platform's query filter: a property (dotted names follow references), an
 * operator and a value, or another property when isExpressValue is set.
 */
package kd.bos.orm.query;

import java.io.Serializable;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final boolean expressValue;

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expressValue = isExpressValue;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean isExpressValue() {
        return expressValue;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
