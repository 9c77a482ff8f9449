package hms.basin.delineation;

import hms.model.data.DataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;

/**
 * Helper functions for OGR layers
 */
public class LayerHelper {
    private static Logger logger = Logger.getLogger(LayerHelper.class.getName());

    private Layer layer;

    public LayerHelper(Layer layer)
    {
        this.layer = layer;
    }

    /**
     * Feature definition
     * @return OGR Feature definition
     */
    public FeatureDefn getLayerDefinition() {
        return layer.GetLayerDefn();
    }

    /**
     * Basic call to get the specified feature by ID
     * @param id The feature ID
     * @return The feature
     */
    public Feature getFeature(Long id) {
        return layer.GetFeature(id);
    }

    /**
     * Fetch a single feature by searching the layer for a matching field value.  If requested, all previously
     * applied attribute and spatial filters are removed before the search.
     * @param field_name Name of indexed field
     * @param value Field value ( Double, Integer or String )
     * @param clearFilters Remove attribute and spatial filters before searching if <code>true</code>
     * @return The found feature or null
     */
    public Feature findFeature(String field_name, Object value, boolean clearFilters) {

        // Fail quickly
        int index = layer.GetLayerDefn().GetFieldIndex(field_name);
        // An unknown field name returns null at once, before any filters are cleared or features
        // read.
        if (index < 0) return null;

        // Only one of the three query values gets set. A null or unsupported value type, or an
        // empty string, leaves none usable, so the scan matches nothing and returns null once the
        // features run out.
        Double dq = null;
        Integer iq = null;
        String sq = "";
        if ( value instanceof Double ) {
            dq = (Double) value;
        } else if ( value instanceof Integer ) {
            iq = (Integer) value;
        } else if ( value instanceof String ) {
            sq = (String) value;
        }

        // Clearing the filters also drops any IN filter set by setInFilter.
        if ( clearFilters) {
            layer.SetAttributeFilter(null);
            layer.SetSpatialFilter(null);
        }

        layer.ResetReading();
        while (true) {
            Feature feat = layer.GetNextFeature();
            if (feat == null) {
                return null;
            }
            if ( dq != null ) {
                // Doubles match within an absolute tolerance of 1e-8 rather than by exact
                // equality.
                if ( Math.abs(feat.GetFieldAsDouble(index) - dq) < 1.E-8 ) {
                    return feat;
                }
            } else if ( iq != null ){
                if ( iq.intValue() == feat.GetFieldAsInteger(index)) {
                    return feat;
                }
            } else if ( !sq.isEmpty() ) {
                if ( sq.equals(feat.GetFieldAsString(index) )) {
                    return feat;
                }
            }
        }
    }

    /**
     * Set attribute filter to only fetch features having specified values in the indexed field
     * @param field_name Indexed field
     * @param values Values for IN filter
     */
    void setInFilter(String field_name, List<String> values) {
        // For values ["a", "b"] on field "linkno", the filter becomes: linkno in ('a','b').
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); ++i) {
            if (i > 0) {
                sb.append(",");
            }
            // Quotes inside a value are doubled so the value stays a single literal
            sb.append("'").append(String.valueOf(values.get(i)).replace("'", "''")).append("'");
        }
        layer.SetAttributeFilter(field_name + " in (" + sb.toString() + ")");
    }

    /**
     * Remove set attribute filters
     */
    public void clearAttributeFilter() {
        layer.SetAttributeFilter(null);
    }

    /**
     * Delete all features with field and specified values
     * @return Number of features deleted
     */
    public int deleteFeatures(String field_name, List<String> values) {

        // Integer.MIN_VALUE marks an unsupported layer, so callers can tell it apart from 0
        // features deleted.
        if (!layer.TestCapability(ogr.OLCDeleteFeature)) {
            if ( DataStore.isLoaded() ) {
                System.out.println("Layer does not support delete.");
            }
            return Integer.MIN_VALUE;
        }

        this.setInFilter(field_name, values);
        if (layer.GetFeatureCount() <= 0) {
            if ( DataStore.isLoaded() ) {
                System.out.println("No features found.");
            }
            return 0;
        }

        int count = 0;
        // The matching IDs are collected under the IN filter before any delete runs, so the
        // deletions do not change the set being read. The filter is still set when the method
        // returns.
        List<Long> ids = getFeatureIds();
        layer.StartTransaction();
        for (long fid : ids) {
            int status = layer.DeleteFeature(fid);
            // Only deletes that return status 0 are counted. Failed ones are skipped without
            // stopping the loop.
            if (status == 0) {
                ++count;
            }
        }
        layer.CommitTransaction();
        return count;
    }

    /**
     * Append a list of features to the layer
     * @param features List of features to append
     * @return 0 on success
     */
    public int createFeatures(List<Feature> features) {

        if (!layer.TestCapability(ogr.OLCSequentialWrite)) {
            if ( DataStore.isLoaded() ) {
                System.out.println("Layer does not support create feature.");
            }
            // Same unsupported marker as deleteFeatures. The result of each CreateFeature call is
            // not checked, so 0 is returned either way.
            return Integer.MIN_VALUE;
        }
        for (Feature feat : features) {
            layer.CreateFeature(feat);
        }
        return 0;
    }

    /**
     * Adds an integer "ID" field numbered 1, 2, 3 in read order under the current filters. Nothing
     * happens if the field already exists. A missing feature stops the numbering, leaving later
     * features without a value.
     */
    void addSequentialIds() {
        FeatureDefn defn = layer.GetLayerDefn();
        String ID = "ID";
        int index = defn.GetFieldIndex(ID);
        if (index == -1) {
            FieldDefn fld_defn = new FieldDefn(ID, ogr.OFTInteger);
            layer.CreateField(fld_defn);
            int id = 1;
            List<Long> fids = getFeatureIds();
            for (long fid : fids) {
                Feature feat = layer.GetFeature(fid);
                if (feat == null) {
                    return;
                }
                feat.SetField(ID, id);
                layer.SetFeature(feat);
                ++id;
            }
        }
    }

    /**
     * Ensures the layer carries its sequential "ID" field (see addSequentialIds) and the centroid,
     * area and location fields (see createReachFields), which the subbasins are imported from.
     * @return 0 on success, -1 when the field could not be written
     */
    public int ensureIndex() {
        try {
            addSequentialIds();
            return createReachFields();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
        return -1;
    }

    /**
     * Fetch a list of the feature IDs in the layer that pass the current filters
     * @return List of feature IDs
     */
    public List<Long> getFeatureIds() {
        List<Long> list = new ArrayList<>();
        // Rewinding makes the list start at the first feature. The read cursor is left at the end
        // afterwards.
        layer.ResetReading();
        while (true) {
            Feature feat = layer.GetNextFeature();
            if (feat == null) {
                return list;
            }
            list.add(feat.GetFID());
        }
    }

    /**
     * Add the specified field if it doesn't exist
     * @param field_name Field name
     * @param type OFTInteger, OFTString, etc
     * @return 0 on success
     */
    private int ensureField(String field_name, int type) {
        try {
            // The second argument asks for an exact name match. The field is created only when no
            // field with that name exists.
            if (layer.FindFieldIndex(field_name, 1) == -1) {
                FieldDefn field_defn = new FieldDefn(field_name, type);
                layer.CreateField(field_defn);
            }
            return 0;
        } catch (Exception ex) {
            // Any failure is logged and reported as -1 instead of being thrown.
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
        return -1;
    }

    /**
     * Create the centroid, area and location fields in the layer where they are missing.
     * @return 0 if all the required fields are created
     */
    public int createReachFields() {

        if (!layer.TestCapability(ogr.OLCCreateField)) {
            System.out.println("Input layer does not support CreateField.");
            return 1;
        }

        // All five fields are created as real (double) fields. The first failure stops the loop
        // and returns 1.
        List<String> fields = new ArrayList<>(Arrays.asList(
                "centroid_x", "centroid_y", "area_sqkm", "latitude", "longitude"));

        for (String field_name : fields) {
            if (this.ensureField(field_name, ogr.OFTReal) != 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Create a map linking the channel network reaches:<br>
     *     Key: reach ID (linkno)<br>
     *     Value: Coordinates of the reach's first point, or of its second point where that is used<br>
     * @param properties Optional properties; may hold the downstream reach geometry
     * @return Map of reach point coordinates by reach ID
     */
    Map<Integer,Double[]> mapDownstreamPoints(Map<String,Object> properties) {
        // Only the attribute filter is cleared. Any spatial filter still limits which reaches are
        // read.
        layer.SetAttributeFilter(null);
        layer.ResetReading();

        Map<Integer,Double[]> downstream_nodes = new HashMap<>();
        try {

            // Without all four link fields, an empty map is returned.
            if (layer.FindFieldIndex("uslinkno1", 1) == -1 ||
                    layer.FindFieldIndex("uslinkno2", 1) == -1 ||
                    layer.FindFieldIndex("linkno", 1) == -1 ||
                    layer.FindFieldIndex("dslinkno", 1) == -1) {
                if ( DataStore.isLoaded() ) {
                    System.out.println("Required fields don't exist.");
                }
                return downstream_nodes;
            }

            Geometry basin = null;
            String key = "downstream_reach_geometry";
            if ( properties.containsKey(key)) {
                basin = (Geometry) properties.get(key);
            }

            List<Long> ids = this.getFeatureIds();
            for (Long fid : ids) {
                Feature feat = getFeature(fid);

                int linkno = feat.GetFieldAsInteger("linkno");
                int dslinkno = feat.GetFieldAsInteger("dslinkno");
                Geometry geo = feat.GetGeometryRef();
                // A dslinkno of -1 marks a reach with no downstream reach. It uses point 0 unless
                // the given downstream geometry's first point lies within 0.1 of the feature, in
                // which case point 1 is used.
                if ( dslinkno == -1 ) {
                    double[] point = geo.GetPoint(0);
                    if (basin != null) {
                        double[] basin_point = basin.GetPoint(0);
                        if (BasinDelineator.isWithinTolerance(feat, basin_point[0], basin_point[1], 0.1)) {
                            point = geo.GetPoint(1);
                            downstream_nodes.put(linkno, new Double[]{point[0], point[1]});
                        } else {
                            downstream_nodes.put(linkno, new Double[]{point[0], point[1]});
                        }
                    } else {
                        downstream_nodes.put(linkno, new Double[]{point[0], point[1]});
                    }
                } else {
                    double[] point;
                    // Other reaches use their second point, or their only point if the line has
                    // just one.
                    if (geo.GetPointCount() > 1) {
                        point = geo.GetPoint(1);
                        downstream_nodes.put(linkno, new Double[]{point[0], point[1]});
                    } else {
                        point = geo.GetPoint(0);
                        downstream_nodes.put(linkno, new Double[]{point[0], point[1]});
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            layer.ResetReading();
        }
        return downstream_nodes;
    }

    /**
     * Find the first feature intersecting the given geometry, with the attribute filter cleared.
     * @param centroid Geometry used as spatial filter
     * @return The first matching feature or null
     */
    public Feature findFeatureAt(Geometry centroid)
    {
        layer.SetAttributeFilter(null);
        // The spatial filter stays set after this call and limits later reads on the layer.
        layer.SetSpatialFilter(centroid);
        return layer.GetNextFeature();
    }

    /**
     * Check required channel network field names
     * @return true if all required fields exist
     */
    boolean hasReachFields()
    {
        // Both name lookups are exact matches. The missing field is reported only when DataStore
        // is loaded.
        if (layer.FindFieldIndex("linkno", 1) == -1) {
            if ( DataStore.isLoaded() ) {
                System.out.println("Unable to locate specified reach ID field in reach data source.");
            }
            return false;
        }
        if (layer.FindFieldIndex("dslinkno", 1) == -1) {
            if ( DataStore.isLoaded() ) {
                System.out.println("Unable to locate specified downstream ID field in reach data source.");
            }
            return false;
        }
        return true;
    }

}
