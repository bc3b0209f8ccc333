// Stand-in for the framework's EntityOne (cn.cerc.mis.ado): the one record of a corp's entity found by its
// key values or by conditions, with its checks, update, insert and delete.
package cn.cerc.mis.ado;

import java.util.function.Consumer;
import java.util.function.Supplier;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;

public class EntityOne<T> {
    private final IHandle handle;
    private final Class<T> clazz;
    private final String[] values;
    private final MysqlQuery query;
    private T entity;

    private EntityOne(IHandle handle, Class<T> clazz, String[] values, MysqlQuery query) {
        this.handle = handle;
        this.clazz = clazz;
        this.values = values;
        this.query = query;
        if (!query.eof())
            entity = EntityQuery.toEntity(query.current(), clazz);
    }

    /** The record whose key columns after the corp hold the given values. */
    public static <T> EntityOne<T> open(IHandle handle, Class<T> clazz, String... values) {
        return new EntityOne<>(handle, clazz, values, EntityQuery.open(handle, clazz, values));
    }

    public static <T> EntityOne<T> open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> where) {
        return new EntityOne<>(handle, clazz, new String[0], EntityQuery.open(handle, clazz, where));
    }

    public <X extends Throwable> EntityOne<T> isPresentThrow(Supplier<X> supplier) throws X {
        if (!isEmpty())
            throw supplier.get();
        return this;
    }

    public <X extends Throwable> EntityOne<T> isEmptyThrow(Supplier<X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
    }

    public boolean isEmpty() {
        return entity == null;
    }

    public T get() {
        return entity;
    }

    /** Its data set, whose current record is the entity's. */
    public DataSet dataSet() {
        return query;
    }

    /** Changes the entity by the action and writes the changes back. */
    public EntityOne<T> update(Consumer<T> action) {
        if (isEmpty())
            throw new IllegalStateException("no record to update: " + EntityQuery.table(clazz));
        action.accept(entity);
        EntityQuery.toRow(entity, query.current());
        query.post();
        return this;
    }

    /** When there is no such record, inserts one with the corp and key values, filled by the action. */
    public EntityOne<T> orElseInsert(Consumer<T> action) {
        if (isEmpty())
            entity = EntityQuery.insert(query, handle, clazz, values, action);
        return this;
    }

    public void delete() {
        if (!isEmpty())
            query.delete();
        entity = null;
    }
}
