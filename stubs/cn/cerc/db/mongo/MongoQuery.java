// Stand-in for the framework's MongoQuery (cn.cerc.db.mongo): there is no MongoDB here, so each collection's
// documents are kept as JSON in the MariaDB table s_mongo (Collection_, CorpNo_ = the document's corpNo_, Document_);
// it reads "select * from coll where f='v' [and f2='v2']" and writes appended or edited documents back on post.
package cn.cerc.db.mongo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;

public class MongoQuery extends DataSet {
    private static final Gson gson = new Gson();
    private static final Pattern COLLECTION = Pattern.compile("\\bfrom\\s+`?(\\w+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHERE = Pattern.compile("\\bwhere\\b(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*'((?:[^'\\\\]|''|\\\\.)*)'");
    private final IHandle handle;
    private final StringBuilder sql = new StringBuilder();
    private final Map<DataRow, Long> stored = new IdentityHashMap<>();
    private String collection;

    public MongoQuery(IHandle handle) {
        this.handle = handle;
    }

    public MongoQuery add(String text) {
        if (sql.length() > 0)
            sql.append(' ');
        sql.append(text);
        return this;
    }

    public MongoQuery add(String format, Object... args) {
        return add(args.length == 0 ? format : String.format(format, args));
    }

    /**
     * Unlike the framework's MongoQuery, which sends its query to MongoDB, this stub reads every
     * s_mongo row of the collection, narrowed in SQL only by corpNo_. It then keeps the documents
     * whose fields equal each value written as field='text' after where. Conditions written any
     * other way are not applied.
     */
    public MongoQuery open() {
        String text = sql.toString();
        Matcher matcher = COLLECTION.matcher(text);
        if (!matcher.find())
            throw new RuntimeException("no collection in: " + text);
        collection = matcher.group(1);
        Map<String, String> conditions = new LinkedHashMap<>();
        Matcher where = WHERE.matcher(text);
        if (where.find()) {
            Matcher item = CONDITION.matcher(where.group(1));
            while (item.find())
                conditions.put(item.group(1), unquote(item.group(2)));
        }
        records.clear();
        stored.clear();
        String select = "select UID_, Document_ from s_mongo where Collection_=?"
                + (conditions.containsKey("corpNo_") ? " and CorpNo_=?" : "") + " order by UID_";
        try (PreparedStatement ps = connection().prepareStatement(select)) {
            ps.setString(1, collection);
            if (conditions.containsKey("corpNo_"))
                ps.setString(2, conditions.get("corpNo_"));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DataRow row = new DataRow();
                    Map<String, Object> document = gson.fromJson(rs.getString(2), new TypeToken<Map<String, Object>>() {
                    }.getType());
                    if (document != null)
                        document.forEach(row::setValue);
                    if (matches(row, conditions)) {
                        records.add(row);
                        stored.put(row, rs.getLong(1));
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage() + ": " + text, e);
        }
        first();
        return this;
    }

    private static String unquote(String value) {
        return value.replace("''", "'").replaceAll("\\\\(.)", "$1");
    }

    private static boolean matches(DataRow row, Map<String, String> conditions) {
        for (Map.Entry<String, String> item : conditions.entrySet()) {
            if (!row.getString(item.getKey()).equals(item.getValue()))
                return false;
        }
        return true;
    }

    /** The document's list field, or an empty list when it has none. */
    public List<Object> assignList(String field) {
        Object value = current().getValue(field);
        return value instanceof Collection<?> items ? new ArrayList<>(items) : new ArrayList<>();
    }

    /** The document's set field, or an empty set when it has none. */
    public Set<Object> assignSet(String field) {
        Object value = current().getValue(field);
        return value instanceof Collection<?> items ? new LinkedHashSet<>(items) : new LinkedHashSet<>();
    }

    /** Writes the current document: a new one is inserted, a read one is replaced. */
    @Override
    public void post() {
        DataRow row = current();
        String document = gson.toJson(row.items());
        String corpNo = row.hasValue("corpNo_") ? row.getString("corpNo_") : handle.getCorpNo();
        Long uid = stored.get(row);
        String text = uid == null ? "insert into s_mongo (Collection_, CorpNo_, Document_) values (?, ?, ?)"
                : "update s_mongo set Collection_=?, CorpNo_=?, Document_=? where UID_=?";
        try (PreparedStatement ps = connection().prepareStatement(text, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, collection);
            ps.setString(2, corpNo);
            ps.setString(3, document);
            if (uid != null)
                ps.setLong(4, uid);
            ps.executeUpdate();
            if (uid == null) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next())
                        stored.put(row, keys.getLong(1));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private Connection connection() {
        return handle.getSession().getConnection();
    }
}
