package hms.geo;

import java.util.LinkedHashMap;

/**
 * Maps BasinModel layers and their name attributes column.
 *
 */
class ReachNameColumnMap extends LinkedHashMap<String, String> {

    /**
     * Reach layers and the column holding the reach name in each.
     */
    ReachNameColumnMap() {
        super();

        put("reach2d", "name");
        put("reach_statistics", "reach_name");
    }
}
