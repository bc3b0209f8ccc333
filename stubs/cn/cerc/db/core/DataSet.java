// Stand-in for the framework's DataSet (cn.cerc.db.core): a head row and a list of records with a cursor.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class DataSet implements Iterable<DataRow> {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private final DataRow head = new DataRow();
    protected final List<DataRow> records = new ArrayList<>();
    private int recNo = 0;
    private int fetchNo = -1;
    private int state = 0;
    private String message = "";

    public DataRow head() {
        return head;
    }

    public DataRow current() {
        if (recNo < 1 || recNo > records.size())
            throw new IndexOutOfBoundsException("no current record");
        return records.get(recNo - 1);
    }

    public int recNo() {
        return recNo;
    }

    public void setRecNo(int recNo) {
        this.recNo = recNo;
    }

    public int size() {
        return records.size();
    }

    public boolean eof() {
        return records.isEmpty() || recNo > records.size();
    }

    public void first() {
        recNo = records.isEmpty() ? 0 : 1;
        fetchNo = -1;
    }

    public void last() {
        recNo = records.size();
    }

    /** Moves to the next record of a loop that started at the first; false (and eof) after the last. */
    public boolean fetch() {
        if (fetchNo < records.size() - 1) {
            fetchNo++;
            recNo = fetchNo + 1;
            return true;
        }
        fetchNo = -1;
        recNo = records.size() + 1;
        return false;
    }

    public DataSet append() {
        records.add(newRecord());
        recNo = records.size();
        return this;
    }

    protected DataRow newRecord() {
        return new DataRow();
    }

    public void edit() {
    }

    public void post() {
    }

    public void delete() {
        records.remove(recNo - 1);
        if (fetchNo >= recNo - 1)
            fetchNo--;
        if (recNo > records.size())
            recNo = records.size();
    }

    public DataSet setValue(String field, Object value) {
        current().setValue(field, value);
        return this;
    }

    public String getString(String field) {
        return current().getString(field);
    }

    public int getInt(String field) {
        return current().getInt(field);
    }

    public double getDouble(String field) {
        return current().getDouble(field);
    }

    public boolean getBoolean(String field) {
        return current().getBoolean(field);
    }

    public FastDate getFastDate(String field) {
        return current().getFastDate(field);
    }

    public Datetime getDatetime(String field) {
        return current().getDatetime(field);
    }

    /** Moves to the first record whose field holds the value (numbers compare by value). */
    public boolean locate(String field, Object value) {
        for (int i = 0; i < records.size(); i++) {
            if (same(records.get(i).getValue(field), value)) {
                recNo = i + 1;
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return Double.parseDouble(String.valueOf(a)) == Double.parseDouble(String.valueOf(b));
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return String.valueOf(a == null ? "" : a).equals(String.valueOf(b == null ? "" : b));
    }

    public void copyRecord(DataRow source) {
        current().copyValues(source);
    }

    public void copyRecord(DataRow source, String... fields) {
        for (String field : fields)
            setValue(field, source.getValue(field));
    }

    public void appendDataSet(DataSet source) {
        appendDataSet(source, false);
    }

    /** Appends the source's records; with includeHead the head values are copied too. */
    public void appendDataSet(DataSet source, boolean includeHead) {
        if (includeHead)
            head.copyValues(source.head());
        for (DataRow row : source.records) {
            append();
            current().copyValues(row);
        }
    }

    public void setSort(String fields) {
        Comparator<DataRow> comparator = null;
        for (String item : fields.split(",")) {
            String[] parts = item.trim().split("\\s+");
            String field = parts[0];
            Comparator<DataRow> next = Comparator.comparing((DataRow row) -> row.getString(field),
                    DataSet::compareText);
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1]))
                next = next.reversed();
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        records.sort(comparator);
        first();
    }

    private static int compareText(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    public DataSet setState(int state) {
        this.state = state;
        return this;
    }

    public int state() {
        return state;
    }

    public DataSet setOk() {
        return setState(1);
    }

    public boolean isFail() {
        return state < 0;
    }

    public DataSet setError(String message) {
        this.message = message;
        return setState(-1);
    }

    public String message() {
        return message;
    }

    public DataSet disableStorage() {
        return this;
    }

    /** As JSON: {"head":{...}} and, when there are records, "body":[{...},...]. */
    public String json() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("head", head.items());
        if (!records.isEmpty()) {
            List<Map<String, Object>> body = new ArrayList<>();
            for (DataRow row : records)
                body.add(row.items());
            map.put("body", body);
        }
        if (state != 0)
            map.put("state", state);
        if (!message.isEmpty())
            map.put("message", message);
        return gson.toJson(map);
    }

    /** Reads the JSON written by json(); an empty text gives an empty data set. */
    public DataSet setJson(String json) {
        head.items().clear();
        records.clear();
        first();
        if (json == null || json.isBlank())
            return this;
        Map<String, Object> map = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
        if (map.get("head") instanceof Map<?, ?> items)
            items.forEach((k, v) -> head.setValue((String) k, v));
        if (map.get("body") instanceof List<?> body) {
            for (Object row : body) {
                append();
                ((Map<?, ?>) row).forEach((k, v) -> current().setValue((String) k, v));
            }
        }
        if (map.get("state") instanceof Number value)
            state = value.intValue();
        if (map.get("message") instanceof String text)
            message = text;
        first();
        return this;
    }

    @Override
    public Iterator<DataRow> iterator() {
        return records.iterator();
    }
}
