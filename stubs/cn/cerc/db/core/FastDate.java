// Stand-in for the framework's FastDate (cn.cerc.db.core): a date without time of day.
package cn.cerc.db.core;

import java.time.LocalDateTime;

public class FastDate extends Datetime {

    public FastDate() {
        super(LocalDateTime.now().toLocalDate().atStartOfDay());
    }

    public FastDate(String text) {
        super(text);
    }

    private FastDate(LocalDateTime value) {
        super(value);
    }

    @Override
    protected Datetime create(LocalDateTime newValue) {
        return new FastDate(newValue);
    }

    @Override
    public String toString() {
        return getDate();
    }
}
