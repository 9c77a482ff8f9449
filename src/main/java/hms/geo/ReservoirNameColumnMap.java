package hms.geo;

import java.util.LinkedHashMap;

/**
 * Maps BasinModel layers and their name attributes column.
 *
 */
class ReservoirNameColumnMap extends LinkedHashMap<String, String> {

    /**
     * Only the reservoir layer, keyed by its name column.
     */
    ReservoirNameColumnMap() {
        super();

        put("reservoir2d", "name");
    }
}
