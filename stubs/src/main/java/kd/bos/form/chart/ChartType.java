/* Stand-in for the platform's chart types. */
package kd.bos.form.chart;

public enum ChartType {
    bar
}
