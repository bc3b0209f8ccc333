// Stand-in for the framework's EntityMany (cn.cerc.mis.ado): the records of a corp's entity whose first key
// columns hold the given values.
package cn.cerc.mis.ado;

import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

public class EntityMany<T> {
    private final IHandle handle;
    private final Class<T> clazz;
    private final String[] values;
    private final MysqlQuery query;

    private EntityMany(IHandle handle, Class<T> clazz, String[] values) {
        this.handle = handle;
        this.clazz = clazz;
        this.values = values;
        this.query = EntityQuery.open(handle, clazz, values);
    }

    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz, String... values) {
        return new EntityMany<>(handle, clazz, values);
    }

    public int size() {
        return query.size();
    }

    public Stream<T> stream() {
        return StreamSupport.stream(query.spliterator(), false).map(row -> EntityQuery.toEntity(row, clazz));
    }

    /** Inserts a record with the corp and the key values, filled by the action. */
    public void insert(Consumer<T> action) {
        EntityQuery.insert(query, handle, clazz, values, action);
    }
}
