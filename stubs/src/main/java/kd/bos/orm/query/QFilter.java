// Platform stand-in: a query condition ("=" or "in", joined with and) that the store tests rows with.
// A base data field compares by its id; a flag matches "1"/"0" and true/false.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public boolean test(DynamicObject row) {
        String actual = key(row.get(property));
        boolean match;
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            match = values.stream().anyMatch(v -> actual.equals(key(v)));
        } else if ("=".equals(cp)) {
            match = actual.equals(key(value));
        } else {
            // Only "=" and "in" are matched; any other operator throws, while the platform's
            // QFilter also takes others such as ">", "<" and "like".
            throw new UnsupportedOperationException("QFilter " + cp);
        }
        return match && ands.stream().allMatch(f -> f.test(row));
    }

    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
