/* Stand-in for the platform's data set: rows in memory, select, group-by with sums, read once. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements AutoCloseable {

    private final List<String> columns;
    private final List<Object[]> rows;
    private int cursor;

    DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public static DataSet of(String[] columns, List<DynamicObject> objects) {
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject obj : objects) {
            rows.add(Arrays.stream(columns).map(obj::get).toArray());
        }
        return new DataSet(Arrays.asList(columns), rows);
    }

    public DataSet select(String[] fields) {
        List<Object[]> selected = new ArrayList<>();
        for (Object[] row : rows) {
            selected.add(Arrays.stream(fields).map(f -> row[columns.indexOf(f)]).toArray());
        }
        return new DataSet(Arrays.asList(fields), selected);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(fields);
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return new Row(rows.get(cursor++));
    }

    @Override
    public void close() {
        cursor = rows.size();
    }

    /** The groups of a data set, one row each: the group fields, then each sum. */
    public class GroupbyDataSet {
        private final String[] groupFields;
        private final List<String> sumFields = new ArrayList<>();

        GroupbyDataSet(String[] groupFields) {
            this.groupFields = groupFields;
        }

        public GroupbyDataSet sum(String field) {
            sumFields.add(field);
            return this;
        }

        public DataSet finish() {
            Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
            for (Object[] row : rows) {
                List<Object> key = Arrays.stream(groupFields).map(f -> row[columns.indexOf(f)]).toList();
                Object[] group = groups.computeIfAbsent(key, k -> Arrays.copyOf(k.toArray(), groupFields.length + sumFields.size()));
                for (int i = 0; i < sumFields.size(); i++) {
                    group[groupFields.length + i] = add(group[groupFields.length + i], row[columns.indexOf(sumFields.get(i))]);
                }
            }
            List<String> names = new ArrayList<>(Arrays.asList(groupFields));
            names.addAll(sumFields);
            return new DataSet(names, new ArrayList<>(groups.values()));
        }

        private Object add(Object sum, Object value) {
            if (value == null) {
                return sum;
            } else if (sum == null) {
                return value;
            } else if (value instanceof Integer) {
                return (Integer) sum + (Integer) value;
            } else if (value instanceof Long) {
                return (Long) sum + (Long) value;
            }
            return new BigDecimal(sum.toString()).add(new BigDecimal(value.toString()));
        }
    }
}
