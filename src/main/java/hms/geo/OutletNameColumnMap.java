package hms.geo;

import java.util.LinkedHashMap;

/**
 * Maps BasinModel layers and their name attributes column.
 *
 */
class OutletNameColumnMap extends LinkedHashMap<String, String> {

    /**
     * Only the outlet layer, keyed by its name column.
     */
    OutletNameColumnMap() {
        super();

        put("outlet", "name");
    }
}
