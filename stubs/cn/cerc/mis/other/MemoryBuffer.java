// Stand-in for the framework's MemoryBuffer (cn.cerc.mis.other): per-user values kept in this process under
// the buffer type and key parts; what is set is kept on post() or close().
package cn.cerc.mis.other;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryBuffer implements AutoCloseable {
    private static final Map<String, Stored> buffers = new ConcurrentHashMap<>();
    private final String key;
    private final Map<String, String> values = new HashMap<>();
    private int expires;

    private record Stored(Map<String, String> values, long expiresAt) {
    }

    public MemoryBuffer(Enum<?> type, String... keys) {
        this.key = type.name() + "." + String.join(".", keys);
        Stored stored = buffers.get(key);
        if (stored != null && (stored.expiresAt == 0 || stored.expiresAt > System.currentTimeMillis()))
            values.putAll(stored.values);
    }

    public void setValue(String field, String value) {
        values.put(field, value);
    }

    /** The value, or "" when there is none. */
    public String getString(String field) {
        String value = values.get(field);
        return value == null ? "" : value;
    }

    public boolean hasValue(String field) {
        return !getString(field).isEmpty();
    }

    public void clear() {
        values.clear();
    }

    /** Seconds the buffer is kept after the next post; 0 keeps it for as long as the process runs. */
    public void setExpires(int seconds) {
        this.expires = seconds;
    }

    public void post() {
        long expiresAt = expires > 0 ? System.currentTimeMillis() + expires * 1000L : 0;
        buffers.put(key, new Stored(new HashMap<>(values), expiresAt));
    }

    @Override
    public void close() {
        post();
    }
}
