/*
 * Map from basin layer name to the attribute column that stores the owning element's name, either
 * "name", "subbasin" or "subbasin_name" here; LinkedHashMap keeps iteration in the order of the
 * put calls below.
 */
package hms.geo;

import java.util.LinkedHashMap;

/**
 * Maps BasinModel layers and their name attributes column.
 *
 */
class LayerNameColumnMap extends LinkedHashMap<String, String> {

    LayerNameColumnMap() {
        super();

        put("subbasin2d", "name");
        put("discretization", "subbasin");
        put("subbasin_statistics", "subbasin_name");
        put("longest_flowpath", "subbasin");
        put("centroid", "subbasin");
        put("centroidal_flowpath", "subbasin");
        put("teneightyfive_flowpath", "subbasin");
        put("reach2d", "name");
        put("outlet", "name");
        put("gridded_deficit_constant", "name");
        put("gridded_simple_canopy", "name");
        put("gridded_simple_surface", "name");
        put("gridded_scs_loss", "name");
        put("gridded_green_ampt_loss", "name");
        put("gridded_sma_loss", "name");
    }
}
