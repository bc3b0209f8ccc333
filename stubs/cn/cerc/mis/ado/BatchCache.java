// Stand-in for the framework's BatchCache (cn.cerc.mis.ado): a corp's entities of one table, read once and
// found by their key (the key column after the corp).
package cn.cerc.mis.ado;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;

public class BatchCache<T> {
    private final Map<String, T> items = new LinkedHashMap<>();

    BatchCache(Class<T> clazz, DataSet dataSet) {
        String key = EntityQuery.keys(clazz)[1];
        for (DataRow row : dataSet)
            items.put(row.getString(key), EntityQuery.toEntity(row, clazz));
    }

    public Optional<T> get(String key) {
        return Optional.ofNullable(items.get(key));
    }

    /** The getter's value of the entity with that key, or the key itself when there is none. */
    public String getOrDefault(Function<T, String> getter, String key) {
        T item = items.get(key);
        return item == null ? key : getter.apply(item);
    }
}
