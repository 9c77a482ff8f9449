/*
 * Holds one ElementValues per step number, each created on first request.
 */
package hms.geo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeStep {
    private final Map<Integer, ElementValues> cells = new ConcurrentHashMap<>();
    
    public ElementValues getCell(int cell) {
        // computeIfAbsent creates at most one instance per step, even when parallel tasks ask at
        // once.
        cells.computeIfAbsent(cell, key -> { return new ElementValues(); });
        return cells.get(cell);
    }
}
