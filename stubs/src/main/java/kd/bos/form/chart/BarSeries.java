/* Stand-in for the platform's bar series: its values and looks. */
package kd.bos.form.chart;

public class BarSeries {

    private final String name;
    private ItemValue[] data = new ItemValue[0];
    private ChartType type = ChartType.bar;
    private String color;
    private String barWidth;
    private String label;

    public BarSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ItemValue[] getData() {
        return data;
    }

    public void setData(ItemValue[] data) {
        this.data = data;
    }

    public void setType(ChartType type) {
        this.type = type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
