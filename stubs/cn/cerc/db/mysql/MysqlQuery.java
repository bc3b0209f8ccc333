// Stand-in for the framework's MysqlQuery (cn.cerc.db.mysql): a DataSet loaded by SQL from MariaDB whose
// appended, edited and deleted records are written back to its table by the key UID_.
package cn.cerc.db.mysql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;

public class MysqlQuery extends DataSet {
    private static final Pattern TABLE = Pattern.compile("\\bfrom\\s+`?(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, Set<String>> columnsCache = Collections.synchronizedMap(new HashMap<>());
    private final IHandle handle;
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();
    private final Map<DataRow, Map<String, Object>> loaded = new IdentityHashMap<>();
    private int maximum = -1;
    private boolean storage;
    private String table;

    public MysqlQuery(IHandle handle) {
        this.handle = handle;
    }

    public void add(String text) {
        if (sql.length() > 0)
            sql.append(' ');
        sql.append(text);
    }

    public void add(String format, Object... args) {
        add(args.length == 0 ? format : String.format(format, args));
    }

    /** A value for the next '?' of the SQL text. */
    public void addParam(Object value) {
        params.add(value);
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public MysqlQuery open() {
        storage = true;
        load();
        return this;
    }

    public MysqlQuery openReadonly() {
        storage = false;
        load();
        return this;
    }

    private void load() {
        String text = sql.toString();
        if (maximum > -1)
            text = text + " limit " + maximum;
        Matcher matcher = TABLE.matcher(text);
        table = matcher.find() ? matcher.group(1) : null;
        records.clear();
        loaded.clear();
        try (PreparedStatement ps = connection().prepareStatement(text)) {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, toSql(params.get(i)));
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    DataRow row = new DataRow();
                    for (int i = 1; i <= meta.getColumnCount(); i++)
                        row.setValue(meta.getColumnLabel(i), fromSql(rs.getObject(i)));
                    records.add(row);
                    loaded.put(row, new HashMap<>(row.items()));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + ": " + text, e);
        }
        first();
    }

    private Connection connection() {
        return handle.getSession().getConnection();
    }

    static Object fromSql(Object value) {
        if (value instanceof Timestamp ts)
            value = ts.toLocalDateTime();
        if (value instanceof LocalDateTime ldt)
            return ldt.format(DATETIME);
        if (value instanceof java.sql.Date date)
            return date.toLocalDate().toString();
        if (value instanceof LocalDate date)
            return date.toString();
        if (value instanceof BigDecimal number)
            return number.doubleValue();
        return value;
    }

    static Object toSql(Object value) {
        if (value instanceof Enum<?> item)
            return item.ordinal();
        return value instanceof Datetime ? value.toString() : value;
    }

    @Override
    public void post() {
        if (!storage)
            return;
        DataRow row = current();
        Map<String, Object> old = loaded.get(row);
        Set<String> columns = columns();
        List<String> fields = new ArrayList<>();
        for (String field : row.items().keySet()) {
            if (columns.contains(field.toLowerCase()) && !"UID_".equalsIgnoreCase(field)
                    && (old == null || !sameValue(old.get(field), row.getValue(field))))
                fields.add(field);
        }
        if (old != null && fields.isEmpty())
            return;
        List<Object> values = new ArrayList<>();
        fields.forEach(field -> values.add(row.getValue(field)));
        String text;
        if (old == null) {
            text = String.format("insert into %s (%s) values (%s)", table, String.join(",", fields),
                    String.join(",", Collections.nCopies(fields.size(), "?")));
        } else {
            text = String.format("update %s set %s=? where UID_=?", table, String.join("=?,", fields));
            values.add(row.getValue("UID_"));
        }
        try (PreparedStatement ps = connection().prepareStatement(text, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < values.size(); i++)
                ps.setObject(i + 1, toSql(values.get(i)));
            ps.executeUpdate();
            if (old == null) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next() && columns.contains("uid_"))
                        row.setValue("UID_", keys.getLong(1));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + ": " + text, e);
        }
        loaded.put(row, new HashMap<>(row.items()));
    }

    private static boolean sameValue(Object a, Object b) {
        return String.valueOf(toSql(a)).equals(String.valueOf(toSql(b)));
    }

    @Override
    public void delete() {
        DataRow row = current();
        if (storage && loaded.containsKey(row)) {
            try (PreparedStatement ps = connection().prepareStatement(
                    String.format("delete from %s where UID_=?", table))) {
                ps.setObject(1, row.getValue("UID_"));
                ps.executeUpdate();
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            loaded.remove(row);
        }
        super.delete();
    }

    private Set<String> columns() {
        return columnsCache.computeIfAbsent(table, name -> {
            Set<String> result = new LinkedHashSet<>();
            try (Statement st = connection().createStatement();
                    ResultSet rs = st.executeQuery("select * from " + name + " limit 0")) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    result.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            return result;
        });
    }
}
