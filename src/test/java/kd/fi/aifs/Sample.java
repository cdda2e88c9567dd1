package kd.fi.aifs;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;

/** The sample data, a logged-in user, and forms opened behind the licence gate. */
public final class Sample {

    private Sample() {
    }

    /** A fresh store with the sample data, 张三 (all orgs) logged in at 总部. */
    public static void start() {
        // Each start gives a fresh store loaded from sample.sql, so tests do not share changes.
        DB.start("sample.sql");
        // User 1, 张三, at org 101.
        RequestContext.login(1L, "张三", 101L);
    }

    /** The form after its licence gate: initialize, listeners, new (id null) or loaded data, binding, children. */
    public static FormView behindGate(String formId, Long id) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // A null id opens a new bill; an id loads the saved one.
        return new FormView(parameter, null).start(id);
    }

    /**
     * Names in row order.
     */
    public static List<String> names(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getString("name")).collect(Collectors.toList());
    }

    /**
     * Counts back across years: going back 1 from a January gives the previous year's month 12.
     */
    public static int yearMonth(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -monthsBack);
        return c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1;
    }

    public static String text(DynamicObject obj) {
        // A null object gives null rather than throwing.
        return obj == null ? null : obj.getString("number");
    }
}
