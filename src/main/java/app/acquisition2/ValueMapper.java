/*
 * One Function whose behaviour depends on type: 0 returns a fresh zero AtomicLong for
 * computeIfAbsent and ignores the key, 1 and 2 return a map entry's key, and any other type
 * returns field b of its input.
 */
package app.acquisition2;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public final class ValueMapper implements Function {

    public final int type;

    public ValueMapper(int type) {
        this.type = type;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.type) {
            case 0:
                String key = (String) value;
                return new AtomicLong(0L);
            case 1:
                return (String) ((Map.Entry) value).getKey();
            case 2:
                return ((Map.Entry) value).getKey();
            default:
                return ((Map.Entry) value).getValue();
        }
    }
}
