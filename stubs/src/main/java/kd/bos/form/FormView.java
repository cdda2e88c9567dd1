/*
 * Stand-in for the platform's form runtime: reads a form's metadata (forms/<formId>.properties),
 * creates its controls, model and plug-ins, fires their events in the host's order, takes a
 * person's actions (set, click, F7, save) and tells as text what that person would see.
 */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.exception.KDBizException;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FormView implements IFormView {

    private static final List<String> KEYS = Arrays.asList("plugins", "entity", "fields", "labels", "charts", "buttons", "children", "listplugins");

    private final String formId;
    private final Properties meta;
    private final FormView parent;
    private final FormShowParameter showParameter;
    private final String entity;
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Set<String> hidden = new TreeSet<>();
    private final Set<String> disabled = new TreeSet<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private String cancelMessage;
    private boolean started;

    /** A form as its metadata sets it up, before any event; a list shows the rows of its bill form. */
    public FormView(FormShowParameter showParameter, FormView parent) {
        boolean list = showParameter instanceof ListShowParameter && "bos_list".equals(showParameter.getFormId());
        String metaId = list ? ((ListShowParameter) showParameter).getBillFormId() : showParameter.getFormId();
        this.formId = showParameter.getFormId();
        this.meta = metadata(metaId);
        this.parent = parent;
        this.showParameter = showParameter;
        this.entity = meta.getProperty("entity");
        DynamicObjectType type = entity != null ? EntityStore.getType(entity) : fieldsType(metaId);
        this.model = new AbstractFormDataModel(type) {
            @Override
            protected void firePropertyChanged(PropertyChangedArgs args) {
                for (AbstractFormPlugin plugin : plugins) {
                    plugin.propertyChanged(args);
                }
            }
        };
        if (!list) {
            for (IDataEntityProperty p : type.getProperties()) {
                String ref = refEntity((DynamicProperty) p);
                controls.put(p.getName(), ref != null ? new BasedataEdit(p.getName(), ref) : new Control(p.getName()));
            }
            list("labels").forEach(key -> controls.put(key, new Label(key)));
            list("charts").forEach(key -> controls.put(key, new Chart(key)));
            list("buttons").forEach(key -> controls.put(key, new Control(key)));
        }
        for (String className : list(list ? "listplugins" : "plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className + ": " + e, e);
            }
        }
    }

    /** Opens a form in the host's order: the licence gate (preOpenForm), then the rest unless cancelled. */
    public static FormView open(String formId, Long pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        FormView view = new FormView(parameter, null);
        if (view.preOpenForm()) {
            view.start(pkId);
        }
        return view;
    }

    private static Properties metadata(String formId) {
        Properties meta = new Properties();
        try (InputStream in = FormView.class.getResourceAsStream("/forms/" + formId + ".properties")) {
            if (in == null) {
                throw new KDBizException("unknown form: " + formId);
            }
            meta.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return meta;
    }

    private List<String> list(String key) {
        String value = meta.getProperty(key, "").trim();
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    /** The fields of a form without entity: "name", or "name:entity" for a reference; other keys are entry grids. */
    private DynamicObjectType fieldsType(String name) {
        DynamicObjectType type = new DynamicObjectType(name);
        list("fields").forEach(field -> type.addProperty(field(field)));
        for (String key : meta.stringPropertyNames()) {
            if (!KEYS.contains(key)) {
                DynamicObjectType row = new DynamicObjectType(key);
                list(key).forEach(field -> row.addProperty(field(field)));
                type.addProperty(new DynamicProperty(key, DynamicObjectCollection.class, null, row, null));
            }
        }
        return type;
    }

    private static DynamicProperty field(String spec) {
        String[] parts = spec.split(":");
        return new DynamicProperty(parts[0], parts.length > 1 ? DynamicObject.class : Object.class, parts.length > 1 ? parts[1] : null, null, null);
    }

    /** The entity a picker of this field lists: the referenced one, or that of a multi-basedata item. */
    private static String refEntity(DynamicProperty property) {
        if (property.getItemType() != null && property.getItemType().getProperty("fbasedataid") != null) {
            return property.getItemType().getProperty("fbasedataid").getRefEntity();
        }
        return property.getRefEntity();
    }

    /** The licence gate: preOpenForm on each plug-in; false, keeping the message, when one cancels. */
    public boolean preOpenForm() {
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(showParameter);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.preOpenForm(args);
            if (args.isCancel()) {
                cancelMessage = args.getCancelMessage();
                return false;
            }
        }
        return true;
    }

    /** The steps after the gate: initialize, listeners, new or loaded data, binding, then the children. */
    public FormView start(Long pkId) {
        started = true;
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        if (pkId == null) {
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(e));
        } else {
            DynamicObject data = entity == null ? null : EntityStore.load(entity, pkId);
            if (data == null) {
                throw new KDBizException("no " + formId + " with id " + pkId);
            }
            model.setDataEntity(data);
            plugins.forEach(p -> p.afterLoadData(e));
        }
        plugins.forEach(p -> p.afterBindData(e));
        for (String child : list("children")) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(child);
            FormView view = new FormView(parameter, this);
            children.add(view);
            if (view.preOpenForm()) {
                view.start(null);
            }
        }
        return this;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            if (enable) {
                disabled.remove(key);
            } else {
                disabled.add(key);
            }
        }
    }

    public boolean isVisible(String key) {
        return !hidden.contains(key);
    }

    public boolean isEnable(String key) {
        return !disabled.contains(key);
    }

    /**
     * In this stub the message is only recorded, so that getNotifications and toText can report
     * it; the platform's view shows it to the person as a tip on the client.
     */
    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    /**
     * This stub does nothing here and ignores the key, whereas the platform's view sends the
     * control's current value to the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    public List<FormView> getChildren() {
        return children;
    }

    public String getFormId() {
        return formId;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    /** Opens the shown form through the same runtime and keeps it. */
    @Override
    public void showForm(FormShowParameter parameter) {
        FormView view = new FormView(parameter, null);
        shownForms.add(view);
        if (view.preOpenForm()) {
            view.start(null);
        }
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    /** This form, or the child that has the key. */
    public FormView find(String key) {
        if (controls.containsKey(key)) {
            return this;
        }
        for (FormView child : children) {
            FormView found = child.find(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A person clicks the control: its click listeners hear it, with the control as source. */
    public void click(String key) {
        checkOpen();
        Control control = controls.get(key);
        if (control == null) {
            throw new KDBizException("unknown control: " + key);
        }
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.click(new EventObject(control));
        }
    }

    /**
     * A person opens the field's picker: the listeners may narrow or refuse it; the rows offered
     * are those matching the control's filters and the list's; null, with the message shown, on a refusal.
     */
    public DynamicObjectCollection f7(String key) {
        checkOpen();
        if (!(controls.get(key) instanceof BasedataEdit)) {
            throw new KDBizException("not a picker: " + key);
        }
        BasedataEdit edit = (BasedataEdit) controls.get(key);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(edit.getRefEntity());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, model.getDataEntityType().getProperty(key), parameter);
        try {
            for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
                listener.beforeF7Select(event);
            }
        } catch (KDBizException e) {
            showTipNotification(e.getMessage());
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        if (edit.getQFilters() != null) {
            filters.addAll(edit.getQFilters());
        }
        if (parameter.getListFilterParameter() != null) {
            filters.addAll(parameter.getListFilterParameter().getQFilters());
        }
        return EntityStore.query(edit.getRefEntity(), "id,number,name", filters.toArray(new QFilter[0]), "id", -1);
    }

    /** A person saves: beforeDoOperation with a Save, then the data entity is stored. */
    public void save() {
        checkOpen();
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new Save());
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(args);
        }
        // This stub stores the data whatever the plug-ins did in beforeDoOperation, whereas on the
        // platform a plug-in that cancels the operation in beforeDoOperation stops the save.
        SaveServiceHelper.save(new DynamicObject[]{model.getDataEntity()});
        model.setDataChanged(false);
    }

    /** A person acts only on a form that got past its gate and started. */
    private void checkOpen() {
        if (!started) {
            throw new KDBizException(cancelMessage != null ? cancelMessage : "the form is not open: " + formId);
        }
    }

    /** What a person sees of this form, its children and the forms it showed. */
    public String toText() {
        StringBuilder text = new StringBuilder();
        write(text, "");
        return text.toString();
    }

    private void write(StringBuilder out, String indent) {
        out.append(indent).append("[").append(formId).append(showParameter instanceof ListShowParameter
                ? " " + ((ListShowParameter) showParameter).getBillFormId() : "").append("]\n");
        if (cancelMessage != null) {
            out.append(indent).append("  cancelled: ").append(cancelMessage).append('\n');
            return;
        }
        if (showParameter instanceof ListShowParameter && entity != null) {
            for (DynamicObject row : EntityStore.query(entity, "number,name", null, "number", -1)) {
                out.append(indent).append("  ").append(row.getString("number")).append(" | ").append(row.getString("name")).append('\n');
            }
        }
        for (Control control : controls.values()) {
            String key = control.getKey();
            if (hidden.contains(key) || key.equals("id")) {
                continue;
            }
            out.append(indent).append("  ").append(key);
            if (control instanceof BasedataEdit && ((BasedataEdit) control).getCaption() != null) {
                out.append(" (").append(((BasedataEdit) control).getCaption()).append(')');
            }
            out.append(disabled.contains(key) ? " [disabled]: " : ": ");
            if (control instanceof Label) {
                out.append(((Label) control).getText()).append('\n');
            } else if (control instanceof Chart) {
                writeChart(out, (Chart) control);
            } else if (model.getDataEntityType().getProperty(key) == null) {
                out.append("(button)\n");
            } else {
                writeValue(out, indent, model.getDataEntity().get(key));
            }
        }
        if (!hidden.isEmpty()) {
            out.append(indent).append("  hidden: ").append(String.join(", ", hidden)).append('\n');
        }
        for (String message : notifications) {
            out.append(indent).append("  notification: ").append(message).append('\n');
        }
        for (FormView child : children) {
            child.write(out, indent + "  ");
        }
        for (FormView shown : shownForms) {
            out.append(indent).append("  shows:\n");
            shown.write(out, indent + "    ");
        }
    }

    private static void writeValue(StringBuilder out, String indent, Object value) {
        if (!(value instanceof DynamicObjectCollection)) {
            out.append(value == null ? "" : value).append('\n');
            return;
        }
        List<String> items = new ArrayList<>();
        boolean grid = false;
        for (DynamicObject item : (DynamicObjectCollection) value) {
            if (item.get("fbasedataid") != null) {
                items.add(String.valueOf(item.get("fbasedataid")));
            } else {
                grid = true;
                List<String> cells = new ArrayList<>();
                item.getDynamicObjectType().getProperties().forEach(p -> cells.add(item.get(p.getName()) == null ? "" : String.valueOf(item.get(p.getName()))));
                items.add(indent + "    " + String.join(" | ", cells));
            }
        }
        out.append(grid ? "\n" + String.join("\n", items) : String.join(", ", items)).append('\n');
    }

    private static void writeChart(StringBuilder out, Chart chart) {
        if (!chart.isBound()) {
            out.append('\n');
            return;
        }
        for (Axis axis : chart.getXAxes()) {
            out.append(axis.getName()).append(' ').append(axis.getCategorys()).append(' ');
        }
        for (Axis axis : chart.getYAxes()) {
            out.append(axis.getName()).append(' ');
        }
        for (BarSeries series : chart.getSeries()) {
            out.append(Arrays.stream(series.getData()).map(ItemValue::getValue).toList());
        }
        out.append('\n');
    }
}
