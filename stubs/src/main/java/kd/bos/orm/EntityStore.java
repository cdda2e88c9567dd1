/*
 * Stand-in for the platform's ORM: learns every entity from the store's JDBC metadata by one
 * rule (entity x is table t_x with key fid; field y is column fy; a REFERENCES column is a
 * reference; a table t_x_e whose fparentid references t_x is the collection e of x) and reads
 * and writes data objects with every value as a JDBC parameter.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    /** References deeper than this are loaded with their id alone. */
    private static final int MAX_DEPTH = 3;

    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<DynamicObjectType, String> TABLES = new IdentityHashMap<>();

    private EntityStore() {
    }

    public static synchronized void clear() {
        TYPES.clear();
        TABLES.clear();
    }

    /** The full type of an entity; a KDBizException when the store has no such entity. */
    public static synchronized DynamicObjectType getType(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            try {
                type = learn(entity, "T_" + entity.toUpperCase(Locale.ROOT));
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            if (type.getProperties().isEmpty()) {
                throw new KDBizException("unknown entity: " + entity);
            }
            TYPES.put(entity, type);
        }
        return type;
    }

    private static DynamicObjectType learn(String name, String table) throws SQLException {
        DatabaseMetaData md = DB.getConnection().getMetaData();
        Map<String, String> refs = new HashMap<>();
        try (ResultSet rs = md.getImportedKeys(null, "PUBLIC", table)) {
            while (rs.next()) {
                refs.put(rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME").substring(2).toLowerCase(Locale.ROOT));
            }
        }
        DynamicObjectType type = new DynamicObjectType(name);
        TABLES.put(type, table);
        try (ResultSet rs = md.getColumns(null, "PUBLIC", table, null)) {
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME");
                if (column.equals("FPARENTID")) {
                    continue;
                }
                String ref = refs.get(column);
                Class<?> javaType = ref != null ? DynamicObject.class : javaType(rs.getInt("DATA_TYPE"));
                String def = rs.getString("COLUMN_DEF");
                Object defaultValue = def == null ? null : convert(DB.query("SELECT " + def, List.of(), r -> r.next() ? r.getObject(1) : null), javaType);
                type.addProperty(new DynamicProperty(column.equals("FID") ? "id" : column.substring(1).toLowerCase(Locale.ROOT), javaType, ref, null, defaultValue));
            }
        }
        List<String> children = new ArrayList<>();
        try (ResultSet rs = md.getExportedKeys(null, "PUBLIC", table)) {
            while (rs.next()) {
                if ("FPARENTID".equals(rs.getString("FKCOLUMN_NAME"))) {
                    children.add(rs.getString("FKTABLE_NAME"));
                }
            }
        }
        for (String child : children) {
            String collection = child.substring(table.length() + 1).toLowerCase(Locale.ROOT);
            type.addProperty(new DynamicProperty(collection, DynamicObjectCollection.class, null, learn(collection, child), null));
        }
        return type;
    }

    private static Class<?> javaType(int sqlType) {
        switch (sqlType) {
            case Types.BOOLEAN:
            case Types.BIT:
                return Boolean.class;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return Integer.class;
            case Types.BIGINT:
                return Long.class;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.DOUBLE:
                return BigDecimal.class;
            case Types.TIMESTAMP:
            case Types.DATE:
                return Date.class;
            default:
                return String.class;
        }
    }

    /** A value in the given Java type: 1 becomes "1" for text, "1" true for a boolean, and so on. */
    public static Object convert(Object value, Class<?> type) {
        if (value == null || type == null || type == Object.class || type.isInstance(value) && !(value instanceof java.sql.Timestamp)) {
            return value;
        }
        if (value instanceof DynamicObject && type != DynamicObject.class) {
            return convert(((DynamicObject) value).get("id"), type);
        }
        String text = value.toString().trim();
        if (type == String.class) {
            return value.toString();
        } else if (type == Boolean.class) {
            return value instanceof Number ? ((Number) value).intValue() != 0 : "1".equals(text) || "true".equalsIgnoreCase(text);
        } else if (type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : text.isEmpty() ? null : Integer.valueOf(text);
        } else if (type == Long.class || type == DynamicObject.class) {
            return value instanceof Number ? ((Number) value).longValue() : text.isEmpty() ? null : Long.valueOf(text);
        } else if (type == BigDecimal.class) {
            return text.isEmpty() ? null : new BigDecimal(text);
        } else if (type == Date.class) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new KDBizException("not a date: " + text);
            }
        }
        return value;
    }

    private static String column(IDataEntityProperty property) {
        return property.getName().equals("id") ? "FID" : "F" + property.getName().toUpperCase(Locale.ROOT);
    }

    private static Class<?> fieldType(DynamicProperty property) {
        return property.getRefEntity() != null ? Long.class : property.getPropertyType();
    }

    /** Flat rows of the selected fields, keyed by their names ("a.b as c" and "a.b c" give c). */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = getType(entity);
        SelectBuilder sql = new SelectBuilder(type);
        DynamicObjectType rowType = new DynamicObjectType(entity);
        StringJoiner select = new StringJoiner(", ");
        Map<String, String> selected = new HashMap<>();
        List<String> list = new ArrayList<>();
        if (fields.trim().equals("*")) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (((DynamicProperty) p).getItemType() == null) {
                    list.add(p.getName());
                }
            }
        } else {
            list.addAll(Arrays.asList(fields.split(",")));
        }
        for (String field : list) {
            String name = selectedName(field);
            Column col = sql.resolve(field.trim().split("\\s+")[0]);
            select.add(col.sql);
            selected.put(name, col.sql);
            rowType.addProperty(new DynamicProperty(name, fieldType(col.property), null, null, null));
        }
        String where = sql.where(filters);
        StringJoiner order = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
        if (orderBy != null && !orderBy.isBlank()) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                String col = selected.containsKey(words[0]) ? selected.get(words[0]) : sql.resolve(words[0]).sql;
                order.add(col + (words.length > 1 && words[1].equalsIgnoreCase("desc") ? " DESC" : ""));
            }
        }
        String text = "SELECT " + select + " FROM " + TABLES.get(type) + " t0" + sql.joins + where + order;
        if (top > 0) {
            text += " LIMIT ?";
            sql.params.add(top);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DB.query(text, sql.params, rs -> {
            while (rs.next()) {
                DynamicObject row = new DynamicObject(rowType);
                for (int i = 0; i < rowType.getProperties().size(); i++) {
                    DynamicProperty p = (DynamicProperty) rowType.getProperties().get(i);
                    row.set(p.getName(), convert(rs.getObject(i + 1), p.getPropertyType()));
                }
                rows.add(row);
            }
            return rows;
        });
        return rows;
    }

    /** The name a selected field is known by: c for "a.b as c" and "a.b c", else the path itself. */
    public static String selectedName(String field) {
        String[] words = field.trim().split("\\s+");
        return words[words.length - 1];
    }

    /** The first match with the listed fields (all when null or "*") and id, references and collections loaded. */
    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection ids = query(entity, "id", filters, null, 1);
        if (ids.isEmpty()) {
            return null;
        }
        Set<String> wanted = null;
        if (fields != null && !fields.isBlank() && !fields.trim().equals("*")) {
            wanted = new HashSet<>(Collections.singleton("id"));
            for (String field : fields.split(",")) {
                wanted.add(field.trim());
            }
        }
        return load(getType(entity), ids.get(0).getLong("id"), wanted, 0);
    }

    /** An object with all its fields, or null when there is none with that id. */
    public static DynamicObject load(String entity, long id) {
        return load(getType(entity), id, null, 0);
    }

    private static DynamicObject load(DynamicObjectType type, long id, Set<String> wanted, int depth) {
        List<Map<String, Object>> rows = rows("SELECT * FROM " + TABLES.get(type) + " WHERE FID = ?", id);
        return rows.isEmpty() ? null : build(type, rows.get(0), wanted, depth);
    }

    private static DynamicObject build(DynamicObjectType type, Map<String, Object> row, Set<String> wanted, int depth) {
        DynamicObjectType shown = type;
        if (wanted != null) {
            shown = new DynamicObjectType(type.getName());
            for (IDataEntityProperty p : type.getProperties()) {
                if (wanted.contains(p.getName())) {
                    shown.addProperty((DynamicProperty) p);
                }
            }
        }
        DynamicObject obj = new DynamicObject(shown);
        for (IDataEntityProperty p : shown.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = row.get(column(property));
            if (property.getItemType() != null) {
                DynamicObjectCollection items = obj.getDynamicObjectCollection(property.getName());
                String table = TABLES.get(property.getItemType());
                for (Map<String, Object> item : rows("SELECT * FROM " + table + " WHERE FPARENTID = ? ORDER BY FID", row.get("FID"))) {
                    items.add(build(property.getItemType(), item, null, depth + 1));
                }
            } else if (property.getRefEntity() != null) {
                obj.set(property.getName(), value == null ? null : reference(property.getRefEntity(), ((Number) value).longValue(), depth + 1));
            } else {
                obj.set(property.getName(), convert(value, property.getPropertyType()));
            }
        }
        return obj;
    }

    /** A referenced object: loaded with its fields, or with its id alone past the depth limit. */
    public static DynamicObject reference(String entity, long id, int depth) {
        if (depth < MAX_DEPTH) {
            return load(getType(entity), id, null, depth);
        }
        DynamicObjectType idOnly = new DynamicObjectType(entity);
        idOnly.addProperty(getType(entity).getProperty("id"));
        DynamicObject obj = new DynamicObject(idOnly);
        obj.set("id", id);
        return obj;
    }

    private static List<Map<String, Object>> rows(String sql, Object param) {
        return DB.query(sql, Collections.singletonList(param), rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /** Inserts objects that have no id yet, else updates the fields they hold; collections too. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            DynamicObjectType type = getType(obj.getDynamicObjectType().getName());
            save(type, obj, null);
        }
    }

    private static void save(DynamicObjectType type, DynamicObject obj, Long parentId) {
        String table = TABLES.get(type);
        Long id = (Long) convert(obj.get("id"), Long.class);
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        List<DynamicProperty> collections = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getName().equals("id") || !obj.containsProperty(property.getName())) {
                continue;
            }
            if (property.getItemType() != null) {
                collections.add(property);
                continue;
            }
            Object value = convert(obj.get(property.getName()), fieldType(property));
            columns.add(column(property));
            values.add(property.getRefEntity() != null && Long.valueOf(0L).equals(value) ? null : value);
        }
        if (parentId != null) {
            columns.add("FPARENTID");
            values.add(parentId);
        }
        if (id == null || id == 0L || rows("SELECT FID FROM " + table + " WHERE FID = ?", id).isEmpty()) {
            if (id == null || id == 0L) {
                id = DB.query("SELECT NEXT VALUE FOR SEQ_ID", List.of(), rs -> rs.next() ? rs.getLong(1) : null);
                obj.set("id", id);
            }
            columns.add(0, "FID");
            values.add(0, id);
            DB.update("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values);
        } else if (!columns.isEmpty()) {
            values.add(id);
            DB.update("UPDATE " + table + " SET " + String.join(" = ?, ", columns) + " = ? WHERE FID = ?", values);
        }
        for (DynamicProperty property : collections) {
            DB.update("DELETE FROM " + TABLES.get(property.getItemType()) + " WHERE FPARENTID = ?", List.of(id));
            for (DynamicObject item : obj.getDynamicObjectCollection(property.getName())) {
                save(property.getItemType(), item, id);
            }
        }
    }

    private static final class Column {
        private final String sql;
        private final DynamicProperty property;

        private Column(String sql, DynamicProperty property) {
            this.sql = sql;
            this.property = property;
        }
    }

    /** Joins what dotted properties reach and gathers the parameters of a select. */
    private static final class SelectBuilder {
        private final DynamicObjectType root;
        private final StringBuilder joins = new StringBuilder();
        private final Map<String, String> aliases = new HashMap<>();
        private final List<Object> params = new ArrayList<>();

        private SelectBuilder(DynamicObjectType root) {
            this.root = root;
            aliases.put("", "t0");
        }

        private Column resolve(String path) {
            String[] parts = path.split("\\.");
            DynamicObjectType type = root;
            String alias = "t0";
            String prefix = "";
            for (int i = 0; ; i++) {
                DynamicProperty property = type.getProperty(parts[i]);
                if (property == null || property.getItemType() != null || i < parts.length - 1 && property.getRefEntity() == null) {
                    throw new KDBizException("unknown field " + path + " of " + root.getName());
                }
                if (i == parts.length - 1) {
                    return new Column(alias + "." + column(property), property);
                }
                prefix = prefix + "." + parts[i];
                String next = aliases.get(prefix);
                if (next == null) {
                    next = "t" + aliases.size();
                    aliases.put(prefix, next);
                    joins.append(" LEFT JOIN ").append(TABLES.get(getType(property.getRefEntity()))).append(' ').append(next)
                            .append(" ON ").append(next).append(".FID = ").append(alias).append('.').append(column(property));
                }
                alias = next;
                type = getType(property.getRefEntity());
            }
        }

        private String where(QFilter[] filters) {
            StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null) {
                        where.add(condition(filter));
                    }
                }
            }
            return where.toString();
        }

        private String condition(QFilter filter) {
            Column col = resolve(filter.getProperty());
            String cp = filter.getCP().trim().toLowerCase(Locale.ROOT);
            cp = cp.equals("!=") ? "<>" : cp;
            Object value = filter.getValue();
            if (filter.isExpressValue()) {
                return col.sql + " " + cp + " " + resolve(String.valueOf(value)).sql;
            }
            if (cp.equals("in")) {
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
                if (values.isEmpty()) {
                    return "1 = 0";
                }
                StringJoiner in = new StringJoiner(", ", col.sql + " IN (", ")");
                for (Object v : values) {
                    in.add("?");
                    params.add(convert(v, fieldType(col.property)));
                }
                return in.toString();
            }
            if (value == null && (cp.equals("=") || cp.equals("<>"))) {
                return col.sql + (cp.equals("=") ? " IS NULL" : " IS NOT NULL");
            }
            if (!Arrays.asList("=", "<>", ">", ">=", "<", "<=", "like").contains(cp)) {
                throw new KDBizException("unsupported operator " + cp);
            }
            params.add(cp.equals("like") ? value : convert(value, fieldType(col.property)));
            return col.sql + " " + cp.toUpperCase(Locale.ROOT) + " ?";
        }
    }
}
