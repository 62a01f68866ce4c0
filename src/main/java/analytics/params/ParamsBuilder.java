/*
 * Collects string key/value pairs into a map through chained put calls; build hands back a new
 * HashMap copy, so later puts on the builder never reach a map already built.
 */
package analytics.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the string parameters of one analytics event.
 */
public class ParamsBuilder {
    private final Map<String, String> params;

    private ParamsBuilder(int capacity) {
        params = new HashMap<>(capacity);
    }

    public static ParamsBuilder create(int capacity) {
        return new ParamsBuilder(capacity);
    }

    public ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
