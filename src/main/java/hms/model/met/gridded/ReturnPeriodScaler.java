/*
 * Scales rainfall depths, keyed by integer id, by a fixed factor chosen from the return period
 * given to forPeriod. Only periods 50, 20 and 10 have factors; any other period makes scale return
 * its input map unchanged. Otherwise scale builds a new HashMap, multiplying positive values and
 * copying zero or negative ones as they are. When setOwner has attached a PrecipMethod, each
 * scaled value is reported to it as a note.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;

import java.util.HashMap;
import java.util.Map;

class ReturnPeriodScaler {
private final int returnPeriod;
private PrecipMethod owner;
/**
 * Map.of makes this table immutable. For example, period 20 gives factor 0.96, so a depth of 2.5
 * becomes 2.4.
 */
private static final Map<Integer, Double> FACTORS_BY_PERIOD = Map.of(
    50, 0.88,
    20, 0.96,
    10, 0.99
);
private ReturnPeriodScaler(int returnPeriod) {
    this.returnPeriod = returnPeriod;
}

static ReturnPeriodScaler forPeriod(int returnPeriod) {
    return new ReturnPeriodScaler(returnPeriod);
}

Map<Integer, HecDouble> scale(Map<Integer, HecDouble> rainfallMap) {
    // The caller's own map object is returned here, not a copy.
    if (!FACTORS_BY_PERIOD.containsKey(returnPeriod))
        return rainfallMap;
    Map<Integer, HecDouble> scaledMap = new HashMap<>();
    double factor = getFactor();
    for (Map.Entry<Integer, HecDouble> entry : rainfallMap.entrySet()) {
        int id = entry.getKey();
        HecDouble val = entry.getValue();
        if (val.value() > 0.0) {
            double scaledValue = val.value() * factor;
            scaledMap.put(id, new HecDouble(scaledValue, 6));
            if (owner != null) {
                owner.addMessage(20051, new Object[] {
                    owner.getMethodType().name(), val, scaledValue, factor
                }, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        } else {
            scaledMap.put(id, val);
        }
    }
    return scaledMap;
}

private double getFactor() {
    // The 1.0 default is never reached from scale, because scale has already returned for unlisted
    // periods.
    return FACTORS_BY_PERIOD.getOrDefault(returnPeriod, 1.0);
}
void setOwner(PrecipMethod owner) {
    this.owner = owner;
}
}
