/* Stand-in for the platform's list filter parameter: the filters a list or picker applies. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private final List<QFilter> qFilters;

    public ListFilterParameter() {
        this(new ArrayList<>(), null);
    }

    /**
     * Unlike the platform's parameter, this ignores orderBy.
     */
    public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
