// Stand-in for the framework's Datetime (cn.cerc.db.core): a date and time of day.
package cn.cerc.db.core;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Datetime {
    public enum DateType {
        Year, Month, Day, Hour, Minute, Second
    }

    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    protected final LocalDateTime value;

    public Datetime() {
        this(LocalDateTime.now().withNano(0));
    }

    /** Reads "yyyy-MM-dd[ HH:mm:ss]", "yyyyMMdd" or "yyyyMM"; null or an empty text gives an empty value. */
    public Datetime(String text) {
        this(parse(text));
    }

    protected Datetime(LocalDateTime value) {
        this.value = value;
    }

    private static LocalDateTime parse(String text) {
        if (text == null || text.isBlank())
            return null;
        String s = text.trim().replace('T', ' ').replace('/', '-');
        if (s.matches("\\d{6}"))
            s = s + "01";
        if (s.matches("\\d{8}"))
            s = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6);
        if (s.length() > 19)
            s = s.substring(0, 19);
        if (s.length() == 10)
            return LocalDate.parse(s).atStartOfDay();
        if (s.length() == 16)
            s = s + ":00";
        return LocalDateTime.parse(s, FULL);
    }

    public boolean isEmpty() {
        return value == null;
    }

    public String getDate() {
        return value == null ? "" : value.toLocalDate().toString();
    }

    public String getYearMonth() {
        return value == null ? "" : value.format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    public Datetime inc(DateType type, int offset) {
        return create(switch (type) {
            case Year -> value.plusYears(offset);
            case Month -> value.plusMonths(offset);
            case Day -> value.plusDays(offset);
            case Hour -> value.plusHours(offset);
            case Minute -> value.plusMinutes(offset);
            case Second -> value.plusSeconds(offset);
        });
    }

    public Datetime toMonthBof() {
        return create(value.toLocalDate().withDayOfMonth(1).atStartOfDay());
    }

    public Datetime toMonthEof() {
        LocalDate date = value.toLocalDate();
        return create(date.withDayOfMonth(date.lengthOfMonth()).atStartOfDay());
    }

    protected Datetime create(LocalDateTime newValue) {
        return new Datetime(newValue);
    }

    @Override
    public String toString() {
        return value == null ? "" : value.format(FULL);
    }
}
