/* Stand-in for the platform's basedata field (F7 picker): the entity it lists, caption, filters and listeners. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {

    private final String refEntity;
    private LocaleString caption;
    private List<QFilter> qFilters = new ArrayList<>();
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, String refEntity) {
        super(key);
        this.refEntity = refEntity;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilters = new ArrayList<>();
        this.qFilters.add(qFilter);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return listeners;
    }
}
