package hms.basin.delineation;

import hms.Bootstrap;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileCopier;
import hms.util.FileDeleter;
import hms.util.FileUtil;
import hms.geo.transform.CoordinateTransform;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.quantity.Area;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

import tech.units.indriya.unit.Units;

// Class that holds methods for calculating various delineation statistics
public class BasinDelineator {

    // LOGGER
    private final static Logger LOG = Logger.getLogger(BasinDelineator.class.getName());

    // The basin to compute statistics for
    private BasinModel2 basinModel;

    // Static initializer
    static {

        // Ensure the initialization code has run
        Bootstrap.initialize();

        // Ensure the logger is set to the right level
        LOG.setLevel(Level.ALL);
    }

    /**
     * Sets the basin variable as basin
     * @param basin the basin model
     */
    public void setBasin(BasinModel2 basin) {
        this.basinModel = basin;
    }

    /**
     * Gets SQLITE driver.
     * @return the driver to use
     */
    static Driver getSqliteDriver() {
        return ogr.GetDriverByName("SQLITE");
    }

    /**
     * Returns extension for SQL files.
     * @return database file extension '.sqlite'
     */
    public static String getSqliteExtension() {
        return ".sqlite";
    }

    /**
     * Returns the current timestamp in yyMMddHHmmssSSS format.
     * @return formatted timestamp 
     */
    static String createTimestamp() {
        return new SimpleDateFormat("yyMMddHHmmssSSS").format(
                Calendar.getInstance().getTime());
    }

    /**
     * Performs the delineation operation using the specified parameters.
     * @return 0 if the operation was successful, otherwise Integer.MIN_VALUE
     */
    public int runDelineation() {

        // Return value on failure
        int rval = Integer.MIN_VALUE;
        
        
        // Extract basin parameters
        BasinGisStore gisStore = this.basinModel.getGisStore();
        String filename = gisStore.getCrsDirectory();
        String path = gisStore.getStorageFilePath();
        
        // Make sure the display value was set
        String displayValue = gisStore.getDisplayValue();

        // Make sure we have a valid basin area
        double area = gisStore.getAreaIn(
                MetricPrefix.KILO(Units.METRE).multiply(
                        MetricPrefix.KILO(Units.METRE)).asType(Area.class));

        // Validate basin area
        if (area == 0.0) {
            // A zero area stops the run before any directory or file is created.
            return rval;
        }

        // Create a new set of paths with the specified time stamp
        DelineationPaths paths = new DelineationPaths(filename, path);
        paths.setThresholdArea(area);
        paths.setSourceName(displayValue);

        // Build a unique directory name for the delineation files
        String delinBasename = "delin_" + createTimestamp();
        String delinPath = path + PathUtil.fileSeparator + delinBasename;

        // Make directory for delineation files
        File delinDir = new File(delinPath);
        if (!delinDir.exists()) {
            delinDir.mkdir();
        }

        // Determine if the break points file was specified
        DataSource bkpDataSource = ogr.Open(gisStore.getBreakpointsPath());
        if (bkpDataSource == null) {
            if (ProjectDataRegistry.isLoaded()) {
                System.out.println("Unable to open user break point file " + gisStore.getBreakpointsPath());
            }
            return rval;
        }

        // Handle the operation appropriately
        try {

            // Attempt to access the layer
            Layer bkpLayer = bkpDataSource.GetLayer("breakpoints");
            if (bkpLayer == null) {
                if (ProjectDataRegistry.isLoaded()) {
                    System.out.println("Unable to access user break point layer breakpoints");
                }
                return rval;
            }

            // Check for the existence of the input raster (the terrain's flow direction, which
            // the accumulation below reads)
            String inRasterPath = gisStore.getFlowDirectionFilePath();
            File inRasterFile = new File(inRasterPath);
            if (!inRasterFile.exists()) {
                if (ProjectDataRegistry.isLoaded()) {
                    System.out.println("File not found: " + inRasterPath);
                }
                return rval;
            }

            // Handle the break point file
            int status = processBreakpoints(paths, bkpLayer, Optional.empty(), filename, delinPath);
            if (status == Integer.MIN_VALUE) {
                return rval;
            }

        } catch (Exception ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
            return rval;
        } finally {
            bkpDataSource.delete();
        }

        // Read in the delineated network's file (streamnet's output with the subbasin and reach
        // layers)
        File sqlTemp = new File(delinPath + PathUtil.fileSeparator + DataUtil.getFromGisSqlite());

        // Handle the sqlite file
        try {

            // Create sqlite output file name: the basin's layer file, which the delineation task
            // imports
            String sqliteFileName = FileUtil.getFileName(new File(paths.getOutputPath()).getCanonicalPath());
            File sqliteFile = new File(FileUtil.joinPaths(path, sqliteFileName));

            // Copy the file
            new FileCopier(sqlTemp, sqliteFile).run();

        } catch (IOException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
            return rval;
        } finally {

            // The working directory is kept when project data is loaded and removed otherwise.
            if (!ProjectDataRegistry.isLoaded()) {

                // Remove the directory
                new FileDeleter(new File(delinPath), true, java.util.Optional.empty()).run();
            }
        }

        return new Integer(0);
    }

    /**
     * Runs the TauDEM processing for the break points and builds the subbasin
     * and reach layers.
     *
     * @param paths the paths of the delineation
     * @param bkpLayer the break points layer
     * @param inGeom optional input geometry for the outlet
     * @param filename the selected name
     * @param path the delineation directory
     * @return 0 when finished, Integer.MIN_VALUE on failure
     */
    private int processBreakpoints(DelineationPaths paths, Layer bkpLayer, Optional<Geometry> inGeom, String filename, String path) {

        // TauDEM processing
        String outputSqlitePath;

        // Store return value
        int rval = Integer.MIN_VALUE;

        // Create a new set of paths with the specified time stamp
        DelineationPaths newPaths = new DelineationPaths(filename, path);
        newPaths.setThresholdArea(paths.computeThresholdArea(Optional.empty()));
        newPaths.setDisplayValue(paths.getDisplayValue());

        // Create the sqlite file name
        outputSqlitePath = paths.getSourceName(java.util.Optional.empty());
        newPaths.setSourceName(outputSqlitePath);

        // Attempt to open the data source
        DataSourceFactory dataSourceFactory = new DataSourceFactory(newPaths.getNetOutputPath());
        DataSource srcDataSource = dataSourceFactory.getDataSource();
        if (srcDataSource == null) {
            if (ProjectDataRegistry.isLoaded()) {
                LOG.info(() -> "Error occurred creating output datasource " + newPaths.getNetOutputPath());
            }
            return rval;
        }

        // Attempt to open the output and break points layers to the new output file as memory and copy if successful
        try {
            Layer outLayer = null;

            if (bkpLayer != null) {
                // The source break points are copied into the output source so that the later
                // TauDEM steps read them from a single file.
                outLayer = srcDataSource.CopyLayer(bkpLayer, "breakpoints");
                srcDataSource.SyncToDisk();

                if (outLayer == null) {
                    if (ProjectDataRegistry.isLoaded()) {
                        LOG.info(() -> "Error occurred copying breakpoint layer");

                    }
                    return rval;
                }

                // Execute layer preparation
                LayerHelper layerHelper = new LayerHelper(outLayer);
                layerHelper.addSequentialIds();
                newPaths.setOutletPath(newPaths.getNetOutputPath());
                newPaths.setLayerName("breakpoints");
            }
        } finally {
            srcDataSource.delete();
        }

        // TauDEM processing
        ExternalProcess externalProcess = new ExternalProcess();
        externalProcess.runCommand(newPaths.buildAread8Command());

        // Ensure that the file was created
        File flowAccumulationFile = new File(newPaths.getAd8Path());
        // The flow accumulation grid confirms that the flow direction step actually ran, since
        // ExternalProcess.run reports no status.
        if (!flowAccumulationFile.exists()) {
                if (ProjectDataRegistry.isLoaded()) {
                LOG.info(() -> "TauDEM flow accumulation grid was not created.");

            }
            return rval;
        }

        int status = newPaths.runStreamThreshold(true);
        if (status != 0) {
                if (ProjectDataRegistry.isLoaded()) {
                LOG.info(() -> "Unable to complete threshold processing.");
            }
            return rval;
        }
        
        

        // Set stream layer name as reach_raw before executing watershed
        String TDStreamLayer = "reach_raw";
        newPaths.setNetLayerName(TDStreamLayer);

        // Execute remainder of TauDEM 
        externalProcess.runCommand(newPaths.buildStreamnetCommand());

        DataSource reachData = ogr.Open(newPaths.getNetOutputPath(), gdalconst.GA_Update);
        if (reachData == null) {
            if (ProjectDataRegistry.isLoaded()) {
                LOG.info(() -> "Error occurred opening datasource " + newPaths.getNetOutputPath());
            }
            return rval;
        }

        try {

            // Acquire reach_raw layer
            Layer TDreachLayer = reachData.GetLayer(TDStreamLayer);
            if (TDreachLayer == null) {
                if (ProjectDataRegistry.isLoaded()) {
                    LOG.info(() -> "TauDEM stream network layer not found.");
                }
                return rval;
            }

            Dataset watershedRaster = gdal.Open(newPaths.getWatershedIdsPath(), gdalconst.GA_ReadOnly);
            if (watershedRaster == null) {
                if (ProjectDataRegistry.isLoaded()) {
                    LOG.info(() -> "Error: Unable to open TauDEM watershed raster.");
                }
                return rval;
            }

            // Create breakpoints layer and polygonize the watershed
            if (reachData.GetLayer("breakpoints") == null) {
                reachData.CopyLayer(bkpLayer, "breakpoints");
                reachData.SyncToDisk();
            }
            try {
                SpatialReference spatialRef = new SpatialReference();
                spatialRef.ImportFromWkt(watershedRaster.GetProjection());
                spatialRef.MorphFromESRI();

                Layer watershedLayer = reachData.CreateLayer("subbasin",
                        spatialRef.Clone(), ogr.wkbMultiPolygon);
                if (watershedLayer == null) {
                    if (ProjectDataRegistry.isLoaded()) {
                        LOG.info(() -> "Error: Unable to create output layer for basins.");
                    }
                    return rval;
                }

                // The subbasin polygons must exist before buildFeatureMap runs, because each break
                // point is matched to its subbasin through this layer.
                int result = polygonizeWatershed(watershedRaster, watershedLayer, "basinid");
                if (result != 0) {
                    return rval;
                }

            } finally {
                watershedRaster.delete();
            }

            // Make a list of the upstream IDs to be cross-referenced with TDreachLayer when making final reach layer
            List<Integer> upstreamIds = new ArrayList<>();

            // Build the feature map
            Map<Integer, Feature> featureMap = buildFeatureMap(reachData, upstreamIds, inGeom);
            Layer reachLayer = reachData.CopyLayer(TDreachLayer, "reach");
            LayerHelper layerHelper = new LayerHelper(reachLayer);

            // Create list of all downstream link ids from featureMap
            Set<Integer> featureMapIDs = featureMap.keySet();
            List<String> linkNumbers = new ArrayList<>();

            // The links kept in the feature map and the rewired downstream ids are taken out of the
            // reach layer, once each; the feature map's links replace them.
            for (Integer mapID : featureMapIDs) {
                linkNumbers.add(mapID.toString());
            }

            for (Integer upstreamID : upstreamIds) {
                if (!linkNumbers.contains(upstreamID.toString())) {
                    linkNumbers.add(upstreamID.toString());
                }
            }
            layerHelper.deleteFeatures("linkno", linkNumbers);
            layerHelper.clearAttributeFilter();

            // Write features to reach layer
            for (Integer mapID : featureMapIDs) {
                reachLayer.CreateFeature(featureMap.get(mapID));
            }

            // Sync to disk before altering or editing the data frame
            reachLayer.SyncToDisk();
            
            // Ensure fixed fields exist in layer
            List<String> requiredFields = Arrays.asList("Dnstream_x", "Dnstream_y", "Upstream_x", "Upstream_y");
            for (String fieldName : requiredFields) {
                int fieldIndex = reachLayer.GetLayerDefn().GetFieldIndex(fieldName);
                if (fieldIndex == -1) {
                    FieldDefn fieldDefn = new FieldDefn(fieldName, ogr.OFTReal);
                    reachLayer.CreateField(fieldDefn);
                }
            }           
            

            // Use an active helper to guarantee special fields exist
            layerHelper.createReachFields();

            // Normalize the geometry of every reach feature
            for (long fid : layerHelper.getFeatureIds()) {

                // Obtain the feature
                Feature feature = layerHelper.getFeature(fid);

                FeatureGeometry featureGeometry = new FeatureGeometry(feature);
                
                // Ensure line ends are in the correct order
                featureGeometry.addEndpointFields();
                
                // Ensure updates to feature geometry are saved to the layer via the feature
                reachLayer.SetFeature(featureGeometry.getFeature());

            }          

        } catch (Exception ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
            return rval;
        } finally {
            reachData.delete();
        }

        return 0;
    }

    private static Map<Integer, Feature> buildFeatureMap(DataSource dataSource, List<Integer> upstreamIds, Optional<Geometry> inGeom) {

        // Create a map to hold the features
        Map<Integer, Feature> features = new HashMap<>();

        // Attempt to open the raw stream layer
        Layer rawstreamLayer = dataSource.GetLayer("reach_raw");

        // Create the layer helper
        LayerHelper rawstreamLayerHelper = new LayerHelper(rawstreamLayer);
        if (rawstreamLayerHelper.getFeatureIds().isEmpty()) {
            return features;
        }
        
        // Obtain the breakpoints layer
        Layer bkpLayer = dataSource.GetLayer("breakpoints");
        LayerHelper bkpHelper = new LayerHelper(bkpLayer);

        // Attempt to open the subbasin layer
        Layer subbasinLayer = dataSource.GetLayer("subbasin");
        LayerHelper subbasinHelper = new LayerHelper(subbasinLayer);

        for (long fid : bkpHelper.getFeatureIds()) {

            // Obtain the break point feature
            Feature bkpfeature = bkpHelper.getFeature(fid);

            // Obtain the break point geometry
            Geometry bkpGeometry = bkpfeature.GetGeometryRef();

            // Find containing sub basin
            Feature subbasinFeature = subbasinHelper.findFeatureAt(bkpGeometry);

            // Obtain the basin identifier
            String basinId = subbasinFeature.GetFieldAsString("basinid");

            // Search the stream layer by id
            Feature rawstreamFeature = rawstreamLayerHelper.findFeature("linkno", basinId, true);

            // The link number is parsed as an integer. A non-numeric field value throws
            // NumberFormatException, which propagates up to the catch block in processBreakpoints.
            int linkno = Integer.valueOf(rawstreamFeature.GetFieldAsString("linkno"));

            // Add it to the return set
            linkFeature(rawstreamLayerHelper, linkno, inGeom, features, upstreamIds);
        }

        return features;
    }

    private static void linkFeature(LayerHelper streamLayerHelper,
            Integer featureId, Optional<Geometry> inGeom, Map<Integer, Feature> map, List<Integer> upstreamIds) {

        // Store the feature
        Feature feature = null;

        // Determine if it's already in the list
        if (map.containsKey(featureId)) {
            feature = map.get(featureId);
        } else {
            feature = streamLayerHelper.findFeature("linkno", featureId, true);
        }

        // Obtain the qualified link
        String dsLinkId = feature.GetFieldAsString("dslinkno");

        // Do something depending on its value
        if (!dsLinkId.equals("-1")) {

            // A buffer to hold the geometry
            Feature dsGotIt = null;

            // Determine if it's already in the list
            if (map.containsKey(Integer.valueOf(dsLinkId))) {
                dsGotIt = map.get(Integer.valueOf(dsLinkId));
            } else {
                dsGotIt = streamLayerHelper.findFeature("linkno", dsLinkId, true);
            }

            // Obtain the layers copy and feature
            org.gdal.ogr.FeatureDefn layerDefn = streamLayerHelper.getLayerDefinition();

            // Obtain the layers copy and feature
            org.gdal.ogr.Feature rawFeature = new Feature(layerDefn);
            rawFeature.SetFrom(feature);
            FeatureGeometry rawFeatureGeometry = new FeatureGeometry(rawFeature);

            // Obtain the layers copy and feature
            org.gdal.ogr.Feature dsFeature = new Feature(layerDefn);
            dsFeature.SetFrom(dsGotIt);
            FeatureGeometry dsFeatureGeometry = new FeatureGeometry(dsFeature);

            // Determine if the downstream line has two points
            if (dsFeatureGeometry.getPointCount() <= 2) {

                double[] d0 = dsFeatureGeometry.getFirstPoint();

                // If the first endpoint is present and not on rawstream, set it there
                if (!isWithinTolerance(rawFeature, d0[0], d0[1], 0.1)) {
                    rawFeatureGeometry.prependPoint(d0);
                }

                // Obtain the downstream's downstream id
                String dsDelineatedLink = dsFeature.GetFieldAsString("dslinkno");
                rawFeature.SetField("dslinkno", dsDelineatedLink);

                // A buffer to hold the geometry
                Feature dsDs = null;

                // Determine if it's already in the list
                if (map.containsKey(Integer.valueOf(dsDelineatedLink))) {
                    dsDs = map.get(Integer.valueOf(dsDelineatedLink));
                } else {
                    dsDs = streamLayerHelper.findFeature("linkno", dsDelineatedLink, true);
                }

                // If there is an link with a matching downstream id update the upstream link value
                if (dsDs != null) {
                    String uslinkno1 = dsDs.GetFieldAsString("uslinkno1");
                    String uslinkno2 = dsDs.GetFieldAsString("uslinkno2");
                    // Only the first matching upstream slot is rewritten. The modified copy
                    // replaces any version already in the map, so repeated break points build on
                    // earlier edits instead of reading the raw layer again.
                    if (uslinkno1.equals(dsLinkId)) {
                        Feature dsFreature = new Feature(layerDefn);
                        dsFreature.SetFrom(dsDs);
                        dsFreature.SetField("uslinkno1", featureId.toString());

                        map.put(Integer.valueOf(dsDelineatedLink), dsFreature);
                        upstreamIds.add(Integer.valueOf(dsDelineatedLink));
                    } else if (uslinkno2.equals(dsLinkId)) {
                        Feature dsFreature = new Feature(layerDefn);
                        dsFreature.SetFrom(dsDs);
                        dsFreature.SetField("uslinkno2", featureId.toString());

                        map.put(Integer.valueOf(dsDelineatedLink), dsFreature);

                        upstreamIds.add(Integer.valueOf(dsDelineatedLink));
                    }
                }

                // Buffer the raw feature
                map.put(featureId, rawFeature);

                // Record the downstream link id
                upstreamIds.add(Integer.valueOf(dsLinkId));

                // When the downstream line has more than two points
            } else {
                // Flip line 
                dsFeatureGeometry.reverse();

                double[] u1 = dsFeatureGeometry.getLastPoint();

                // If the endpoint is present and not on rawstream, set it there
                if (!isWithinTolerance(rawFeature, u1[0], u1[1], 0.1)) {
                    rawFeatureGeometry.prependPoint(u1);
                }

                // Buffer the raw feature
                map.put(featureId, rawFeature);

                // Buffer the ds feature
                map.put(Integer.valueOf(dsLinkId), dsFeature);

            }

            // When there is no downstream line
        } else {

            // If an input geometry was specified, must be the last raw feature
            if (inGeom.isPresent()) {

                // Obtain the layers copy and feature
                org.gdal.ogr.FeatureDefn layerDefn = streamLayerHelper.getLayerDefinition();

                // Obtain the layers copy and feature
                org.gdal.ogr.Feature rawFeature = new Feature(layerDefn);
                rawFeature.SetFrom(feature);
                FeatureGeometry rawFeatureGeometry = new FeatureGeometry(rawFeature);

                // Store a copy of the initial point
                double[][] startEnd = inGeom.get().GetPoints();

                // If the endpoint is present and not on a raw streamlayer line, set it there
                if (!isWithinTolerance(rawFeature, startEnd[0][0], startEnd[0][1], 0.1)) {
                    rawFeatureGeometry.prependPoint(startEnd[0]);
                }

                // Buffer the raw feature
                map.put(featureId, rawFeature);

            }
        }

        return;
    }

    /**
     * Updates any centroid related attributes of the feature.
     *
     * @param feature the feature to update
     * @param spatialRef the spatial reference of the feature, may be null
     */
    private void setGeometryAttributes(Feature feature, SpatialReference spatialRef) {

        // Obtain the geometry
        Geometry geometry = feature.GetGeometryRef();

        // Attempt to create the latitude and longitude
        Geometry centroid = geometry.Centroid();

        // Default units in meter
        double metersConv = -1;

        // Query and update units of measure
        if (spatialRef != null) {
            String units = spatialRef.GetLinearUnitsName();
            metersConv = PathUtil.areaUnitToSqKm(units);
        }

        // When the area is to be retained
        if (feature.GetDefnRef().GetFieldIndex("area_sqkm") != -1) {
            double area = -1;
            // The non-short-circuit & evaluates geometry.Area() even when no spatial reference is
            // given. The area stays -1 when the units are unknown or the area is zero. The factor
            // from toMetersFactor is applied once to a squared quantity.
            if (metersConv != -1 & geometry.Area() != 0) {
                area = geometry.Area() * metersConv;
            }
            feature.SetField("area_sqkm", area);
        }

        // Only write the centroid of the geometry is present
        if (feature.GetDefnRef().GetFieldIndex("centroid_x") != -1
                & feature.GetDefnRef().GetFieldIndex("centroid_y") != -1
                & centroid != null) {
            feature.SetField("centroid_x", centroid.GetX());
            feature.SetField("centroid_y", centroid.GetY());
        }

        if (feature.GetDefnRef().GetFieldIndex("latitude") != -1
                & feature.GetDefnRef().GetFieldIndex("longitude") != -1) {

            // Latitude and longitude require both a centroid and a spatial reference. If either is
            // null, requireNonNull throws, and the exception is caught in polygonizeWatershed,
            // which then returns 1.
            double x = Objects.requireNonNull(centroid).GetX();
            double y = centroid.GetY();

            try (CoordinateTransform coordinateTransform
                    = CoordinateTransform.builder().fromWkt(Objects.requireNonNull(
                            spatialRef).ExportToWkt()).
                            toGeographic().build()) {

                double[] coord = coordinateTransform.transform(x, y);

                feature.SetField("longitude", coord[0]);
                feature.SetField("latitude", coord[1]);
            }
        }
    }

    /**
     * Tests to see if the provided point is within a specified tolerance of the
     * feature's geometry.
     *
     * @param feature the feature containing the geometry to be tested
     * @param x the x value of the point to be tested
     * @param y the y value of the point to be tested
     * @param tol the tolerance that the point can lie from the geometry
     * @return true if the point is at least within tolerance of the geometry's
     * boundaries; otherwise false
     */
    static boolean isWithinTolerance(Feature feature, double x, double y, double tol) {
        // The distance is to the whole geometry, not to an endpoint, so any point within tol of
        // the line counts as on it.
        org.gdal.ogr.Geometry featureGeometry = feature.GetGeometryRef();

        org.gdal.ogr.Geometry pointGeometry = new Geometry(org.gdal.ogr.ogr.wkbPoint);
        pointGeometry.AddPoint(x, y);

        // Check the distance relative to the evaluation
        double d = pointGeometry.Distance(featureGeometry);
        if (d > tol) {
                if (ProjectDataRegistry.isLoaded()) {
                System.out.println(
                        "Point outside specified tolerance of input"
                        + " line geometry.  Tolerance = " + tol
                        + ";  Distance = " + d);
            }
            return false;
        }

        return true;
    }

    /**
     * Method for polygonizing a watershed TauDEM created
     *
     * @param fileName the watershed raster dataset
     * @param layer layer to polygonize
     * @param fieldName field to use as unique id for each polygon
     * @return 0 = true, 1 = false     
     * 
     */
    private int polygonizeWatershed(Dataset fileName, Layer layer, String fieldName) {

        // Declare return value
        int rval = 0;

        // Load the watershed
        Band mask = fileName.GetRasterBand(1);

        // Get the spatial reference
        SpatialReference srs = new SpatialReference();
        // An empty projection string leaves srs null, so both the temporary layer and
        // setGeometryAttributes run without a spatial reference.
        if (!fileName.GetProjection().isEmpty()) {
            srs.ImportFromWkt(fileName.GetProjection());
            srs.MorphFromESRI();
        } else {
            srs = null;
        }

        // Create an In Memory Datasource
        Driver memDriver = ogr.GetDriverByName("Memory");
        if (memDriver == null) {
            return 1;
        }
        DataSource dataSource = memDriver.CreateDataSource("out");
        if (dataSource == null) {
            return 1;
        }

        // Attempt to create the temporary polygonization layer
        try {
            Layer polygonizeLayer = dataSource.CreateLayer("polygonize_output",
                    srs == null ? null : srs.Clone(), ogr.wkbPolygon);

            // Create the field
            FieldDefn Field = new FieldDefn(fieldName, ogr.OFTInteger);
            polygonizeLayer.CreateField(Field);

            // Execute the polygonization
            int polygonizeResult = gdal.Polygonize(mask, mask.GetMaskBand(), polygonizeLayer, 0);
            if (polygonizeResult != 0) {
                dataSource.delete();
                return 1;
            }

            // Buffer a map I can't combine the shapes until I have all of them if there are more than one
            Map<Integer, List<Geometry>> newGeometryMap = new HashMap<>();
            polygonizeLayer.ResetReading();

            // Create the layer helper
            LayerHelper helper = new LayerHelper(polygonizeLayer);

            // Create the list to hold the geometries
            List<Geometry> geometries = null;

            for (long fid : helper.getFeatureIds()) {

                // Obtain the feature by id
                Feature feature = polygonizeLayer.GetFeature(fid);

                // Obtain the geometry
                Geometry polyFeature = feature.GetGeometryRef();
                // The geometry is cloned because the feature owns its reference, and the polygons
                // outlive the feature once they are merged.
                polyFeature = polyFeature.Clone();

                // Obtain the basin id
                int basinId = feature.GetFieldAsInteger(fieldName);

                // A fresh list is made on every iteration so that a list already stored for
                // another basin id is never reused.
                geometries = new ArrayList<>();
                geometries.clear();

                // Either add the geometry to the list or create a new list for it.
                if (newGeometryMap.containsKey(basinId)) {
                    List<Geometry> geomList = newGeometryMap.get(basinId);
                    geomList.add(polyFeature);
                    newGeometryMap.put(basinId, geomList);
                } else {
                    geometries.add(polyFeature);
                    newGeometryMap.put(basinId, geometries);
                }
            }

            // Add the field
            layer.CreateField(Field);

            // Ensure there's an ID index on the subbasin layer
            LayerHelper outputHelper = new LayerHelper(layer);
            int indexResult = outputHelper.ensureIndex();
            if (indexResult != 0) {
                dataSource.delete();
                return 1;
            }

            // Declare a multi polygon for holding the extra geometries in the shape
            Geometry newGeometry;

            // Obtain the definition of the new layer
            FeatureDefn definition = layer.GetLayerDefn();

            // Loop over the qualified ids
            for (int key : newGeometryMap.keySet()) {
                newGeometry = new Geometry(ogr.wkbMultiPolygon);
                geometries = newGeometryMap.get(key);
                for (int i = 0; i < geometries.size(); i++) {
                    newGeometry.AddGeometry(geometries.get(i));
                }
                Feature newFeature = new Feature(definition);
                newFeature.SetGeometryDirectly(newGeometry);
                newFeature.SetField(fieldName, key);

                // Update and centroid related feature attributes
                setGeometryAttributes(newFeature, srs);

                // Write the feature
                layer.CreateFeature(newFeature);
            }

            // The in-memory source is deleted here on success. Early returns of 1 after it has
            // been created delete it before returning.
            dataSource.delete();

        } catch (Exception ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
            System.err.format("%s%n", ex);
            dataSource.delete();
            rval = 1;
        }

        return rval;
    }

    /**
     * Returns extent of dataset and its cell size.
     *
     * @param dataset the raster dataset
     * @return minimum x, minimum y, maximum x, maximum y and cell size
     */
    static double[] getExtent(Dataset dataset) {

        // Obtain the geotransform
        double[] xform = dataset.GetGeoTransform();

        double cellsize = xform[1];

        // Obtain the 4 limits of the raster
        return new double[]{
            xform[0],
            xform[3] - dataset.GetRasterYSize() * cellsize,
            xform[0] + dataset.GetRasterXSize() * cellsize,
            xform[3],
            cellsize};
    }

    /**
     * Method for creating point features from raw layer.
     *
     * @param layer the source layer
     * @param layerDefn the definition of the created features
     * @param linkMap map of link numbers to feature names
     * @param bc values passed to the point lookup
     * @return list of point features
     */
    public List<org.gdal.ogr.Feature> createPointFeatures(Layer layer, FeatureDefn layerDefn, HashMap<Integer, String> linkMap, Map<String, Object> bc) {

        // Create a list to hold the features
        List<org.gdal.ogr.Feature> features = new ArrayList<>();

        // Obtain the accumulation value for the corresponding stream feature
        LayerHelper helper = new LayerHelper(layer);

        // Create a map with the link number key and the x,y geometry
        Map<Integer, Double[]> geometryMap = helper.mapDownstreamPoints(bc);
        try {

            // Iterate over all the downstream nodes and create appropriate stream segments
            for (int linkno : geometryMap.keySet()) {

                // Do nothing when the link key is missing
                if (!linkMap.containsKey(linkno)) {
                    continue;
                }

                // Capture the location
                Double[] coord = geometryMap.get(linkno);

                // Create the feature
                org.gdal.ogr.Feature feature = new org.gdal.ogr.Feature(layerDefn);

                // Create the node geometry geometry
                org.gdal.ogr.Geometry geometry = new org.gdal.ogr.Geometry(org.gdal.ogr.ogr.wkbPoint);
                geometry.AddPoint(coord[0], coord[1]);

                // Update the upstream geometry
                feature.SetGeometryDirectly(geometry);

                feature.SetField("name", linkMap.get(linkno));

                // Add the node and the link no to the return map
                features.add(feature);
            }

        } catch (Exception ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
        }

        return features;

    }

    /**
     * Collects all the centroids of a layer and returns them as a collection of
     * field names and values.
     *
     * @param layer the layer to read
     * @param fieldName the field whose value is stored with each centroid
     * @param values the list receiving the results
     * @return 0 if successful, Integer.MIN_VALUE if a centroid could not be calculated
     */
    public int collectCentroids(Layer layer, String fieldName, List<ArrayList<Object>> values) {

        // Reset the layer reading
        layer.ResetReading();

        LayerHelper helper = new LayerHelper(layer);

        // Obtain the qualified link
        for (long fid : helper.getFeatureIds()) {

            // Obtain the feature by id
            Feature feature = layer.GetFeature(fid);

            // Obtain the geometry
            Geometry basinFeature = feature.GetGeometryRef();

            // Attempt to create the latitude and longitude
            Geometry centroid = basinFeature.Centroid();
            if (centroid == null) {
                if (ProjectDataRegistry.isLoaded()) {
                    System.out.println("Unable to calculate centroid");
                }
                return Integer.MIN_VALUE;
            }

            // Buffer the spatial reference
            SpatialReference sr = layer.GetSpatialRef();

            // Obtain the coordinate
            double x = centroid.GetX();
            double y = centroid.GetY();
            // -Float.MAX_VALUE marks a coordinate that could not be computed because the layer has
            // no spatial reference.
            double longitude = -Float.MAX_VALUE;
            double latitude = -Float.MAX_VALUE;
            if (sr != null) {

                try (CoordinateTransform coordinateTransform
                        = CoordinateTransform.builder().fromWkt(
                                sr.ExportToWkt()).
                                toGeographic().build()) {

                    double[] coord = coordinateTransform.transform(x, y);
                    longitude = coord[0];
                    latitude = coord[1];
                }

                sr.delete();
            }

            // Retrieve the field value
            String elevation = feature.GetFieldAsString(fieldName);

            // Store the result
            if (values != null) {
                values.add(new ArrayList(Arrays.asList(elevation,
                        centroid.GetX(), centroid.GetY(), longitude, latitude)));
            }
        }

        return 0;

    }

    /**
     * Collects all the areas of a layer and returns them as a collection of
     * values.
     *
     * @param layer the layer to read
     * @param fieldName the field whose value is stored with each area
     * @param values the list receiving the results
     * @return 0 if successful, 1 if no list was given
     */
    public int collectAreas(Layer layer, String fieldName, List<ArrayList<Object>> values) {

        // Attempt to extract the cell size
        double sqKmFactor = -1;

        // Obtain the spatial reference
        SpatialReference srs = layer.GetSpatialRef();

        // Set the units
        if (srs != null) {
            String units = srs.GetLinearUnitsName();
            // The factor comes from the linear units and is applied unchanged to an area.
            sqKmFactor = PathUtil.areaUnitToSqKm(units);
        }

        // Reset the layer reading
        layer.ResetReading();

        LayerHelper helper = new LayerHelper(layer);

        // Obtain the qualified link
        for (long fid : helper.getFeatureIds()) {

            // Obtain the id
            Feature feature = layer.GetFeature(fid);

            // Obtain the field
            String elevation = feature.GetFieldAsString(fieldName);

            // Obtain the geometry of the feature
            Geometry basinFeature = feature.GetGeometryRef();

            // Create the area
            double area = -Float.MAX_VALUE;
            // The & evaluates Area() even when the factor is unknown. The sentinel
            // -Float.MAX_VALUE is left in place when the area is zero or the units are unknown.
            if (sqKmFactor != -1 & basinFeature.Area() != 0) {
                area = basinFeature.Area() * sqKmFactor;
            }

            // Store the result
            if (values != null) {
                values.add(new ArrayList(Arrays.asList(elevation, area)));
            } else {
                // A null list returns 1 only after the first feature has been read. An empty layer
                // returns 0 even when the list is null.
                return 1;
            }
        }
        return 0;
    }

    /**
     * @param demPath path to input raster
     * @param dxPath path to slope in x direction raster
     * @param dyPath path to slope in y direction raster
     * @param aspectPath path to aspect raster
     * @return 0 if successful, Integer.Min_Value if unsuccessful
     */
    public int computeSlopeAndAspect(String demPath,
            String dxPath, String dyPath, String aspectPath) {
        // The dz and dz2 values hold the left and right differences along x, while dx and dy hold
        // the upper and lower differences along y.
        double PI = Math.PI;
        double halfPI = PI / 2.0;
        double twoPI = PI * 2.0;
        double dx;
        double dy;
        double dz;
        double dz2;
        int xCount, yCount;

        // Create the given input raster
        RasterGrid dem = new RasterGrid(demPath, 1);
        if (dem.isClosed()) {
                if (ProjectDataRegistry.isLoaded()) {
                System.out.println("Unable to load elevation file.");
            }
            return Integer.MIN_VALUE;
        }

        // All three outputs share the size, projection, nodata value and geotransform of the DEM,
        // so their cells line up one to one with the DEM cells. The aspect raster is always
        // Float32, and the slope rasters use Float32 for an integer DEM type, because their
        // fractional values would be truncated in an integer type.
        int dx_nX = dem.getWidth();
        int dx_nY = dem.getHeight();
        double nodata = dem.getNoDataValue();
        String projection = dem.getProjection();
        double[] geoTransform = dem.getGeoTransform();
        int dataType = dem.getBand().getDataType();
        if (dataType != gdalconst.GDT_Float32 && dataType != gdalconst.GDT_Float64) {
            dataType = gdalconst.GDT_Float32;
        }

        // Create the slope file in the x direction
        RasterGrid dxRaster = RasterGrid.create(dxPath, dx_nX,
                dx_nY, dataType,
                projection,
                nodata, geoTransform);
        if (dxRaster == null) {
                if (ProjectDataRegistry.isLoaded()) {
                System.out.println("Unable to create raster file.");
            }
            closeGrids(dem);
            return Integer.MIN_VALUE;
        }

        // Create the slope file in the y direction
        RasterGrid dyRaster = RasterGrid.create(dyPath, dx_nX,
                dx_nY, dataType,
                projection,
                nodata, geoTransform);
        if (dyRaster == null) {
                if (ProjectDataRegistry.isLoaded()) {
                System.out.println("Unable to create raster file.");
            }
            closeGrids(dem, dxRaster);
            return Integer.MIN_VALUE;
        }

        // Create the aspect file
        RasterGrid aspectRaster = RasterGrid.create(aspectPath, dx_nX,
                dx_nY, gdalconst.GDT_Float32,
                projection,
                nodata, geoTransform);
        if (aspectRaster == null) {
                if (ProjectDataRegistry.isLoaded()) {
                System.out.println("Unable to create raster file.");
            }
            closeGrids(dem, dxRaster, dyRaster);
            return Integer.MIN_VALUE;
        }

        // Initialize values to 0
        dx = 0;
        dy = 0;
        dz = 0;

        // Create the image buffer
        double[] elevationTop = new double[dx_nX];
        double[] elevation = new double[dx_nX];
        double[] elevationBottom = new double[dx_nX];

        // Create the mask buffer
        double mask[] = new double[dx_nX];
        double[] maskTop = new double[dx_nX];
        double[] maskBottom = new double[dx_nX];

        // Initialize the mask buffer
        Arrays.fill(maskTop, 0);

        // Loop over the vertical pixels
        for (int y = 0; y < dx_nY; y++) {

            // Declare and initialize the derivative in the x direction grid
            double[] dxBuffer = new double[dx_nX];
            Arrays.fill(dxBuffer, nodata);

            // Declare and initialize the derivative in the y direction grid
            double[] dyBuffer = new double[dx_nX];
            Arrays.fill(dyBuffer, nodata);

            // Declare and initialize the derivative in the x direction buffer
            int[] dxCount = new int[dx_nX];
            Arrays.fill(dxCount, 0);

            // Declare and initialize the derivative in the y direction buffer
            int[] dyCount = new int[dx_nX];
            Arrays.fill(dyCount, 0);

            // Declare and initialize the aspect buffer
            double[] aspectBuffer = new double[dx_nX];
            Arrays.fill(aspectBuffer, nodata);

            // Read in the elevation, top and bottom rows
            if (y == 0) {
                if (dem.getBand().ReadRaster(0, y, dx_nX, 1, elevation) == gdalconst.CE_Failure) {
                    System.out.println("Error reading row of raster data");
                    closeGrids(dem, dxRaster, dyRaster, aspectRaster);
                    return Integer.MIN_VALUE;
                }
                if (dem.getMaskBand().ReadRaster(0, y, dx_nX, 1, mask) == gdalconst.CE_Failure) {
                    System.out.println("Error reading row of raster mask data");
                    closeGrids(dem, dxRaster, dyRaster, aspectRaster);
                    return Integer.MIN_VALUE;
                }
            } else {
                // The buffers are cloned rather than swapped by reference. A swap would let the
                // next read into elevationBottom overwrite the row that has just become the center
                // row.
                elevationTop = elevation.clone();
                elevation = elevationBottom.clone();
                maskTop = mask.clone();
                mask = maskBottom.clone();
            }

            // Every row except the last reads the row below ahead of time, so that the next pass
            // has its center row ready.
            if (y < dx_nY - 1) {
                if (dem.getBand().ReadRaster(0, y + 1, dx_nX, 1, elevationBottom)
                        == gdalconst.CE_Failure) {
                    System.out.println("Error reading row of raster data");
                    closeGrids(dem, dxRaster, dyRaster, aspectRaster);
                    return Integer.MIN_VALUE;
                }
                if (dem.getMaskBand().ReadRaster(0, y + 1, dx_nX, 1, maskBottom)
                        == gdalconst.CE_Failure) {
                    System.out.println("Error reading row of raster mask data");
                    closeGrids(dem, dxRaster, dyRaster, aspectRaster);
                    return Integer.MIN_VALUE;
                }
            } else {
                // On the last row there is no row below. Zeroing the bottom mask keeps the stale
                // buffer contents from being used as a neighbor.
                Arrays.fill(maskBottom, 0);
            }

            // Loop over then horizontal pixels
            for (int x = 0; x < dx_nX; x++) {

                // Initialize the derivatives in the directions
                dx = 0.0;
                dy = 0.0;
                dz = 0.0;
                dz2 = 0.0;
                xCount = 0;
                yCount = 0;

                // Ignore masked values
                if (mask[x] == 0) {
                    continue;
                }

                // When we are not on the boundary of the grid in the x direction
                if (x > 0 && mask[x - 1] != 0) {
                    // The x derivative averages the left and right one-sided differences. Only
                    // neighbors inside the grid and unmasked count toward xCount, so an edge cell
                    // uses a single difference. For example, with a cell size of 10, elevations
                    // 12, 10 and 7 give (0.2 + 0.3) / 2 = 0.25.
                    dz = (elevation[x - 1] - elevation[x]) / dem.cellWidth;
                    xCount++;
                }
                if (x < dx_nX - 1 && mask[x + 1] != 0) {
                    dz2 = (elevation[x] - elevation[x + 1]) / dem.cellWidth;
                    xCount++;
                }

                // When we are not on the boundary of the grid in the y direction
                if (y > 0 && maskTop[x] != 0) {
                    // The variables dx and dy are reused here as the upper and lower one-sided
                    // differences in the row direction. They are not the final derivatives; those
                    // are written into dxBuffer and dyBuffer below.
                    dx = (elevation[x] - elevationTop[x]) / dem.cellHeight;
                    yCount++;
                }
                if (y < dx_nY - 1 && maskBottom[x] != 0) {
                    dy = (elevationBottom[x] - elevation[x]) / dem.cellHeight;
                    yCount++;
                }

                // Assign derivative values
                if (xCount > 0) {
                    dxBuffer[x] = (dz + dz2) / xCount;
                    dxCount[x] = 1;
                }
                if (yCount > 0) {
                    dyBuffer[x] = (dx + dy) / yCount;
                    dyCount[x] = 1;
                }

                // Without a derivative in both directions the aspect stays nodata
                if (xCount == 0 || yCount == 0) {
                    continue;
                }

                // Assign the aspect value
                aspectBuffer[x] = halfPI - Math.atan2(dyBuffer[x], dxBuffer[x]);

                // This wraps the result into the range [0, 2π). Because atan2 returns a value in
                // (-π, π], halfPI minus it lies in [-π/2, 3π/2), so a single adjustment is always
                // enough.
                if (aspectBuffer[x] >= twoPI) {
                    aspectBuffer[x] -= twoPI;
                } else if (aspectBuffer[x] < 0.0) {
                    aspectBuffer[x] += twoPI;
                }
            }

            // Write out to raster files the slope and aspect data
            dxRaster.getBand().WriteRaster(0, y, dx_nX, 1, dxBuffer);
            dyRaster.getBand().WriteRaster(0, y, dx_nX, 1, dyBuffer);
            aspectRaster.getBand().WriteRaster(0, y, dx_nX, 1, aspectBuffer);
        }

        // Ensure all file have been created
        dxRaster.getBand().FlushCache();
        dyRaster.getBand().FlushCache();
        aspectRaster.getBand().FlushCache();

        // Close the files
        dxRaster.close();
        dyRaster.close();
        aspectRaster.close();
        dem.close();

        return 0;
    }

    private static void closeGrids(RasterGrid... grids) {
        for (RasterGrid grid : grids) {
            if (grid != null) {
                grid.close();
            }
        }
    }
}
