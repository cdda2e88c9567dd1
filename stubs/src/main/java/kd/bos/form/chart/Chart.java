/* Stand-in for the platform's chart control: series and axes, shown once bound. */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Chart extends Control {

    private final List<BarSeries> series = new ArrayList<>();
    private final List<Axis> xAxes = new ArrayList<>();
    private final List<Axis> yAxes = new ArrayList<>();
    private boolean showTooltip;
    private boolean showLegend;
    private boolean bound;

    public Chart(String key) {
        super(key);
    }

    public void clearData() {
        series.clear();
        xAxes.clear();
        yAxes.clear();
        bound = false;
    }

    public BarSeries createBarSeries(String name) {
        BarSeries bar = new BarSeries(name);
        series.add(bar);
        return bar;
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis);
        return axis;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /**
     * This stub ignores its argument and only sets the flag that isBound reads, while the
     * platform's chart sends its series and axes to the page here.
     */
    public void bindData(Object context) {
        bound = true;
    }

    public boolean isBound() {
        return bound;
    }

    public List<BarSeries> getSeries() {
        return series;
    }

    public List<Axis> getXAxes() {
        return xAxes;
    }

    public List<Axis> getYAxes() {
        return yAxes;
    }
}
