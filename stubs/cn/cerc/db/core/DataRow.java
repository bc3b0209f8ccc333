// Stand-in for the framework's DataRow (cn.cerc.db.core): one record of named values.
package cn.cerc.db.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataRow {
    private final Map<String, Object> items = new LinkedHashMap<>();

    public static DataRow of(Object... keyValues) {
        DataRow row = new DataRow();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            row.setValue((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    public DataRow setValue(String field, Object value) {
        items.put(field, value);
        return this;
    }

    public Object getValue(String field) {
        return items.get(field);
    }

    public Map<String, Object> items() {
        return items;
    }

    public String getString(String field) {
        Object value = items.get(field);
        if (value == null)
            return "";
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d))
                return String.valueOf((long) d);
        }
        return value.toString();
    }

    public int getInt(String field) {
        return (int) getDouble(field);
    }

    public double getDouble(String field) {
        Object value = items.get(field);
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value rounded: a negative scale keeps that many decimals. */
    public double getDouble(String field, int scale) {
        return Utils.roundTo(getDouble(field), scale);
    }

    public boolean getBoolean(String field) {
        Object value = items.get(field);
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        String text = getString(field);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    public FastDate getFastDate(String field) {
        return new FastDate(getString(field));
    }

    public Datetime getDatetime(String field) {
        return new Datetime(getString(field));
    }

    public <E extends Enum<E>> E getEnum(String field, Class<E> clazz) {
        Object value = items.get(field);
        if (clazz.isInstance(value))
            return clazz.cast(value);
        String text = getString(field);
        for (E item : clazz.getEnumConstants()) {
            if (item.name().equals(text) || String.valueOf(item.ordinal()).equals(text))
                return item;
        }
        return null;
    }

    public boolean hasValue(String field) {
        Object value = items.get(field);
        return value != null && !"".equals(value.toString());
    }

    public boolean exists(String field) {
        return items.containsKey(field);
    }

    public void copyValues(DataRow source) {
        items.putAll(source.items);
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
