// Stand-in for the framework's EntityQuery (cn.cerc.mis.ado): reads entities of a corp from the table named
// by the class's @Table, and maps records to entity fields of the same names.
package cn.cerc.mis.ado;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import jakarta.persistence.Table;

public class EntityQuery {

    public static <T> BatchCache<T> findBatch(IHandle handle, Class<T> clazz) {
        return new BatchCache<>(clazz, open(handle, clazz, new String[0]));
    }

    public static <T> Optional<T> findOne(IHandle handle, Class<T> clazz, String... values) {
        MysqlQuery query = open(handle, clazz, values);
        return query.eof() ? Optional.empty() : Optional.of(toEntity(query.current(), clazz));
    }

    public static <T> DataSet findDataSet(IHandle handle, Class<T> clazz, Consumer<SqlWhere> where) {
        return open(handle, clazz, where);
    }

    /** Opens the corp's records of the entity's table that meet the conditions. */
    static <T> MysqlQuery open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> where) {
        SqlWhere conditions = new SqlWhere().eq(keys(clazz)[0], handle.getCorpNo());
        where.accept(conditions);
        List<Object> params = new ArrayList<>();
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s where %s", table(clazz), conditions.text(params));
        params.forEach(query::addParam);
        query.open();
        return query;
    }

    /** Appends a record of the corp and the given key values, fills it by the action and writes it. */
    static <T> T insert(MysqlQuery query, IHandle handle, Class<T> clazz, String[] values, Consumer<T> action) {
        String[] keys = keys(clazz);
        query.append();
        query.setValue(keys[0], handle.getCorpNo());
        for (int i = 0; i < values.length; i++)
            query.setValue(keys[i + 1], values[i]);
        T entity = toEntity(query.current(), clazz);
        action.accept(entity);
        toRow(entity, query.current());
        query.post();
        return entity;
    }

    /** Opens the corp's records of the entity's table whose first key columns hold the given values. */
    static <T> MysqlQuery open(IHandle handle, Class<T> clazz, String[] values) {
        String[] keys = keys(clazz);
        return open(handle, clazz, where -> {
            for (int i = 0; i < values.length; i++)
                where.eq(keys[i + 1], values[i]);
        });
    }

    static String table(Class<?> clazz) {
        return clazz.getAnnotation(Table.class).name();
    }

    static String[] keys(Class<?> clazz) {
        return clazz.getAnnotation(EntityKey.class).fields();
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    static <T> T toEntity(DataRow row, Class<T> clazz) {
        try {
            T entity = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                if (!row.exists(field.getName()))
                    continue;
                Class<?> type = field.getType();
                Object value;
                if (row.getValue(field.getName()) == null && !type.isPrimitive())
                    value = null;
                else if (type == int.class || type == Integer.class)
                    value = row.getInt(field.getName());
                else if (type == long.class || type == Long.class)
                    value = (long) row.getDouble(field.getName());
                else if (type == double.class || type == Double.class)
                    value = row.getDouble(field.getName());
                else if (type == boolean.class || type == Boolean.class)
                    value = row.getBoolean(field.getName());
                else if (Datetime.class.isAssignableFrom(type))
                    value = row.getDatetime(field.getName());
                else if (type.isEnum())
                    value = row.getEnum(field.getName(), type.asSubclass(Enum.class));
                else
                    value = row.getString(field.getName());
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void toRow(Object entity, DataRow row) {
        try {
            for (Field field : fields(entity.getClass()))
                row.setValue(field.getName(), field.get(entity));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
