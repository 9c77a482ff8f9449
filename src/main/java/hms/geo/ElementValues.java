/*
 * Stores one float per basin element; an element with no stored value reads as 1, not 0.
 */
package hms.geo;

import hms.model.basin.definition.BasinInfo;

import java.util.HashMap;
import java.util.Map;

public class ElementValues {
    private final Map<BasinInfo, Float> values = new HashMap<>();

    public void put(BasinInfo key, float value) {
        values.put(key, value);
    }
    
    public float get(BasinInfo key) {
        return values.getOrDefault(key, 1f);
    }
}
