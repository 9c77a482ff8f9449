package hms.geo;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.Bootstrap;
import hms.basin.delineation.BasinDelineator;
import hms.basin.delineation.DataSourceFactory;
import hms.basin.delineation.GeometryUtils;
import hms.basin.delineation.LayerHelper;
import hms.basin.delineation.PathUtil;
import app.grid.GridCell;
import hms.geo.transform.CoordinateTransform;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.util.FileUtils;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementRegistry;
import hms.model.basin.ElementUtils;
import hms.model.basin.BasinGisStore;
import hms.model.basin.Subbasin;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.layer.BasinFeatureStore;
import hms.model.basin.layer.BasinInfo;
import hms.model.data.DataUtil;
import hms.model.Identifiable;
import hms.model.project.ElementType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.gdal.gdalconst.gdalconst;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Lineal;

/** A class that provides locations of data source paths.
 * 
 */
public class BasinFileLocator {

   /** This class's logger. */
   private static final Logger LOG = Logger.getLogger(BasinFileLocator.class.getName());

   /** Lock guarding the basin data sources. */
   private static final ReentrantLock mainLock;

   /** Lock for reading field names from a file. */
   private static final ReentrantLock schemaLock;

   /** Lock for building data source paths. */
   private static final ReentrantLock pathLock;

   /** Lock for the spatial intersect files. */
   private static final ReentrantLock editLock;

   static {
      // This runs once, when the class is first initialised, so the bootstrap is done before any
      // method here can run.
      Bootstrap.getInstance();

      // Every lock here is reentrant because public methods call each other while holding
      // mainLock. For example, renameElementInTables calls openDataSource, and
      // hasSingleElementFlag calls findElementFeatureByType, each of which locks mainLock again.
      // pathLock is only ever taken inside mainLock, never the other way round, so keep that
      // order.
      mainLock = new ReentrantLock();
      schemaLock = new ReentrantLock();
      pathLock = new ReentrantLock();
      editLock = new ReentrantLock();
   }

   /** Hidden constructor for static-only class. */
   private BasinFileLocator() {
   }

   /** Return the data source object for the given basin model, creating it if it doesn't exist.
    * 
    * The returned data source should be deleted when no longer needed.
    */
   public static DataSource openDataSource(BasinModel3 basinModel, String defaultCrs, boolean update) {
      // The lock spans the existence check and the create or open, so two threads cannot both find
      // the file missing and both create it. The caller owns the returned data source and must
      // call delete().
      mainLock.lock();
      try {
         File dsFile = getDataSourceFile(basinModel);
         DataSource ds = null;
         // On this branch a new data source is created and the update flag is not consulted.
         if (!dsFile.exists()) {
            ds = createDataSourceForBasin(basinModel, defaultCrs);
         } else {
            try {
               ds = ogr.Open(dsFile.getCanonicalPath(), update);
            } catch (IOException ex) {
               LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
         }
         return ds;
      } finally {
         mainLock.unlock();
      }
   }

   /** Returns data source object for the given basin model, or null if it doesn't exist.
    * 
    * The returned data source should be deleted when no longer needed.
    */
   public static DataSource openDataSource(BasinModel2 basinModel, boolean update) {
      // This overload never creates a file and returns null when none exists, so callers must
      // check for null.
      mainLock.lock();
      try {
         File dsFile = getDataSourceFile(basinModel);
         DataSource ds = null;
         if (dsFile.exists()) { // opens readonly or update
            try {
               ds = ogr.Open(dsFile.getCanonicalPath(), update);
            } catch (IOException ex) {
               LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
         }
         return ds;
      } finally {
         mainLock.unlock();
      }
   }

   /** Check if a derived spatial data source exists for a given model. */
   public static boolean dataSourceExists(BasinModel3 basinModel) {
      boolean result = false;
      mainLock.lock();
      try {
         File dsFile = getDataSourceFile(basinModel);
         if (dsFile.exists()) {
            result = true;
         }
         return result;
      } finally {
         mainLock.unlock();
      }
   }

   /** Return a File object for the hec-geo data source associated with the given basin model. */
   public static File locate(BasinModel3 basinModel) {
      return getDataSourceFile(basinModel);
   }

   public static File locate(BasinModel2 basinModel) {
      return getDataSourceFile(basinModel);
   }

   public static File getPath(BasinModel2 basinModel) {
      return getDataSourceFile(basinModel);
   }

   /** The subbasin statistics are written into the basin's data source. */
   public static File getStatisticsFile(BasinModel2 basinModel) {
      return getDataSourceFile(basinModel);
   }

   public static File getLocation(BasinModel2 basinModel) {
      return getDataSourceFile(basinModel);
   }

   /** The folder that holds the basin's feature data source. */
   public static File getFeatureDirectory(BasinModel3 basinModel) {
      return getDataSourceFile(basinModel).getParentFile();
   }

   public static File getDataSourceFile(BasinModel3 basinModel) {
      pathLock.lock();
      try {
         // The basin file's directory and extension are dropped, the SQLite extension is added,
         // and the file is placed in the working directory. Models whose files share a base name
         // therefore share one data source.
         String basinFileName = FileUtils.buildSafeFileName(FileUtils.stripExtension(FileUtils.getFileName(basinModel.getFilenameSync())),
               DataUtil.getSqliteExt());
         String basinIntersectsPath = FileUtils.joinPath(DataUtil.getWorkingDir(), basinFileName);
         return new File(basinIntersectsPath);
      } finally {
         pathLock.unlock();
      }
   }

   /** Return a File object for the hec-geo data source associated with the given basin model. */
   public static File getDataSourceFile(BasinModel2 basinModel) {
      pathLock.lock();
      try {
         // This overload names the file from the grid file path, while the BasinModel3 overload
         // uses getFilenameSync. openDataSource(BasinModel3) tests one name but creates through
         // this one, so both must resolve to the same file for a model.
         String basinFileName = FileUtils.buildSafeFileName(FileUtils.stripExtension(FileUtils.getFileName(basinModel.getFilename())),
               DataUtil.getSqliteExt());
         String basinIntersectsPath = FileUtils.joinPath(DataUtil.getWorkingDir(), basinFileName);
         return new File(basinIntersectsPath);
      } finally {
         pathLock.unlock();
      }
   }

   /** Create a data source for a basin model. */
   public static DataSource createDataSourceForBasin(BasinModel3 basinModel, String defaultCrs) {
      // The model is released in finally, even when createDataSource throws.
      try {
         BasinModel2 bm = basinModel.acquireModel();
         return createDataSource(bm, defaultCrs);
      } finally {
         basinModel.release();
      }

   }

   /** Create a data source for the basin model.
    */
   public static DataSource createDataSource(BasinModel2 basinModel, String defaultCrs) throws IllegalArgumentException {
      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      mainLock.lock();
      try {
         File dsFile = getDataSourceFile(basinModel);
         DataSource ds = null;
         try {
            ds = ogr.GetDriverByName(DataUtil.getSqliteType()).CreateDataSource(dsFile.getCanonicalPath());
         } catch (IOException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
         }

         // Assign a coordinate reference system.
         //
         // If the model doesn't have one set, use the default parameter.
         // A missing CRS is an error.
         String crs = null;
         // The model's CRS takes precedence, defaultCrs is only a fallback, and having neither
         // throws.
         if (basinModel.getSpatialProperties().hasCoordinateSystem()) {
            crs = basinModel.getSpatialProperties().getCoordinateSystem();
         }
         if ((crs == null) && (defaultCrs != null)) {
            crs = defaultCrs;
         }
         if (crs == null) {
            if (ds != null) {
               ds.delete();
               dsFile.delete();
            }
            throw new IllegalArgumentException("No coordinate system available");
         }
         // One SpatialReference is shared by every layer, so all layers of the file carry the same
         // CRS. It may only be deleted after the last CreateLayer.
         SpatialReference spRef = new SpatialReference(crs);

         // Subbasin layer.
         ds.CreateLayer("subbasin", spRef, ogr.wkbPoint);
         addSubbasinNameField(ds.GetLayer("subbasin"));

         // Source layer.
         ds.CreateLayer("source", spRef, ogr.wkbPoint);
         addSourceNameField(ds.GetLayer("source"));

         // Junction layer.
         ds.CreateLayer("junction", spRef, ogr.wkbPoint);
         addJunctionNameField(ds.GetLayer("junction"));

         // Reach layer.
         ds.CreateLayer("reach", spRef, ogr.wkbLineString);
         addReachNameField(ds.GetLayer("reach"));

         // Reservoir layer.
         ds.CreateLayer("reservoir", spRef, ogr.wkbPoint);
         addReservoirNameField(ds.GetLayer("reservoir"));

         // Diversion layer.
         ds.CreateLayer("diversion", spRef, ogr.wkbPoint);
         addDiversionNameField(ds.GetLayer("diversion"));

         // Sink layer.
         ds.CreateLayer("sink", spRef, ogr.wkbPoint);
         addSinkNameField(ds.GetLayer("sink"));

         // Subbasin polygon layer.
         ds.CreateLayer("subbasin2d", spRef, ogr.wkbMultiPolygon);
         // Besides the name, the subbasin polygon layer carries the extra fields from
         // createReachFields.
         Layer layer = ds.GetLayer("subbasin2d");
         addSubbasin2dNameField(layer);
         LayerHelper lh = new LayerHelper(layer);
         lh.createReachFields();

         // Reach line layer.
         ds.CreateLayer("reach2d", spRef, ogr.wkbLineString);
         addReach2dNameField(ds.GetLayer("reach2d"));

         // Reservoir polygon layer.
         ds.CreateLayer("reservoir2d", spRef, ogr.wkbMultiPolygon);
         addReservoir2dNameField(ds.GetLayer("reservoir2d"));

         // Outlet layer.
         ds.CreateLayer("outlet", spRef, ogr.wkbPoint);
         addOutletNameField(ds.GetLayer("outlet"));

         spRef.delete();
         return ds;
      } finally {
         mainLock.unlock();
      }
   }

   /** Delete the data source for the basin model. */
   public static void deleteDataSource(BasinModel3 basinModel) {
      // The lock keeps this delete from overlapping an open or create of the same file.
      mainLock.lock();
      try {
         File dsFile = getDataSourceFile(basinModel);
         if (dsFile.exists()) {
            dsFile.delete();
         }
      } finally {
         mainLock.unlock();
      }
   }

   /** Rename the data source for the basin model.
    * 
    * @param basinModel The model of which to rename the data source.
    * @param newBaseName The new base name of the file.
    */
   public static void renameDataSource(BasinModel3 basinModel, final String newBaseName) {
      // The file keeps its directory and current extension, and only the base name changes. An
      // existing target makes Files.move throw, and that failure is logged.
      mainLock.lock();
      try {
         File file = getDataSourceFile(basinModel);
         Path fpath = file.toPath();
         // A missing or non-regular file makes this a silent no-op.
         if (!Files.isRegularFile(fpath)) {
            return;
         }
         if (!Files.exists(fpath)) {
            return;
         }
         try {
            String dir = fpath.getParent().toString();
            String filename = FileUtils.buildSafeFileName(newBaseName, FileUtils.getExtension(fpath.getFileName().toString()));
            Files.move(fpath, Paths.get(dir, filename));
         } catch (IOException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
         }
      } finally {
         mainLock.unlock();
      }
   }

   /**
    * Every layer gets a string "name" column. All feature lookups and SQL updates and deletes key
    * on it.
    */
   private static void addSubbasinNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addSourceNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addReachNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addJunctionNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addSinkNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addReservoirNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addDiversionNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addSubbasin2dNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addReach2dNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addReservoir2dNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   private static void addOutletNameField(final Layer targetLayer) {
      targetLayer.CreateField(new FieldDefn("name", ogr.OFTString));
   }

   /** Insert the subbasin and reach data contents of the source data source into the target basin model.
    * @param basinModel The target model.
    * @param sourceDs An open data source containing subbasin and reach data.
    * @param options Options for insertion.
    * @return The total of subbasins and reaches inserted.
    */
   public static int importBasinElements(BasinModel3 basinModel, DataSource sourceDs, Map<String, Object> options) throws IllegalArgumentException {
      // Options read here are spatial_filter (an OGR Geometry), subbasin_prefix, reach_prefix,
      // outlet_element, junction_insert, junction_prefix and breakpoint_convert. options must not
      // be null. The return counts subbasins plus real reaches, excluding pseudo reaches and
      // outlets.
      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      if (sourceDs == null) {
         throw new IllegalArgumentException("No data source provided");
      }
      mainLock.lock();
      BasinModel2 model = null;
      DataSource ds = null;
      boolean suspended = false;
      try {
         model = basinModel.acquireModel();

         // Find the coordinate system before copying data.
         Layer sourceSub = sourceDs.GetLayer("subbasin");
         // The CRS comes from the source's "subbasin" layer. The source must provide both
         // "subbasin" and "reach" layers.
         SpatialReference spRef = sourceSub.GetSpatialRef();
         String wkt = spRef.ExportToWkt();
         spRef.delete();

         // Store the coordinate system only if none already exists.
         if (!model.getSpatialProperties().hasCoordinateSystem()) {
            model.getSpatialProperties().setCoordinateSystem(wkt);
         }

         // Copy subbasins.
         ds = openDataSource(basinModel, wkt, true); // Write allowed
         Layer copyTo = ds.GetLayer("subbasin2d");
         FeatureDefn copyToFeatureDefinition = copyTo.GetLayerDefn();
         FeatureDefn featureDefinition = sourceSub.GetLayerDefn();

         // Every source field missing from the target is added so that SetFrom can carry the
         // attributes across. The definition is read again below so new features use the widened
         // schema.
         for (int i = 0; i < featureDefinition.GetFieldCount(); i++) {
            String fieldName = featureDefinition.GetFieldDefn(i).GetName();
            if (copyToFeatureDefinition.GetFieldIndex(fieldName) < 0) {
               copyTo.CreateField(featureDefinition.GetFieldDefn(i));
            }
         }
         copyToFeatureDefinition = copyTo.GetLayerDefn();

         // Appending features
         HashMap<Integer, String> nameForBasinId = new HashMap<>();
         HashMap<Integer, String> nameForLinknoReach = new HashMap<>();
         Geometry spatialFilter = null;
         if (options.containsKey("spatial_filter")) {
            spatialFilter = (Geometry) options.get("spatial_filter");
         }
         int subbasinFeatureCount = 0;

         sourceSub.ResetReading();
         int count = (int) sourceSub.GetFeatureCount();
         if (count > 0) {
            String namePrefix = "Subbasin-";
            if (options.containsKey("subbasin_prefix")) {
               namePrefix = (String) options.get("subbasin_prefix");
            }
            for (int i = 0; i < count; ++i) {
               Feature inboundFeature = sourceSub.GetNextFeature(); // contains imported attributes such as basinid
               if (spatialFilter == null || spatialFilter.Contains(inboundFeature.GetGeometryRef())) {
                  // Build the subbasin element
                  String subbasinName = model.generateElementName(ElementType.SUBBASIN, namePrefix);

                  // Create a corresponding feature in the target layer.
                  Feature feature = new Feature(copyToFeatureDefinition); // sets schema
                  // The second argument 1 makes the copy forgiving: fields are matched by name and
                  // unmatched ones are tolerated.
                  feature.SetFrom(inboundFeature, 1); // 1=TRUE
                  // The name is set after SetFrom so that a "name" field in the source never
                  // overrides the generated element name.
                  feature.SetField("name", subbasinName);
                  copyTo.CreateFeature(feature);

                  // After copying, create an element object associated with the feature.
                  BasinElement2 element = model.addElement(subbasinName, ElementType.SUBBASIN);
                  PathUtil.applyArea(element, inboundFeature, false);

                  // Save to map for use in reach topology, if needed
                  int basinId = feature.GetFieldAsInteger("basinid");
                  nameForBasinId.put(basinId, subbasinName);

                  // Set the storage fields for basin
                  Double centroidX = inboundFeature.GetFieldAsDouble("centroid_x");
                  Double centroidY = inboundFeature.GetFieldAsDouble("centroid_y");
                  element.getBasinInfo().setCanvasPosition(centroidX.doubleValue(), centroidY.doubleValue());
                  PathUtil.applyLocation(element, inboundFeature);

                  ++subbasinFeatureCount;
               }
            }
         }

         // Create outlet features
         Layer sourceReach = sourceDs.GetLayer("reach");
         // A file without an outlet layer gets one here before outlet points are written.
         Layer outlet = ds.GetLayer("outlet");
         if (outlet == null)
            outlet = ds.CreateLayer("outlet");

         BasinDelineator bd = new BasinDelineator();
         // This must run after the subbasin loop, since it reads nameForBasinId.
         List<Feature> outletList = bd.createPointFeatures(sourceReach, outlet.GetLayerDefn(), nameForBasinId, options);
         if (outletList.size() > 0) {
            LayerHelper lh = new LayerHelper(outlet);
            lh.createFeatures(outletList);
         }

         // Copy reaches
         Layer copyToReach = ds.GetLayer("reach2d");
         FeatureDefn copyToReachFeatureDefinition = copyToReach.GetLayerDefn();
         FeatureDefn sourceReachFeatureDefinition = sourceReach.GetLayerDefn();

         for (int i = 0; i < sourceReachFeatureDefinition.GetFieldCount(); i++) {
            String fieldName = sourceReachFeatureDefinition.GetFieldDefn(i).GetName();
            if (copyToReachFeatureDefinition.GetFieldIndex(fieldName) < 0) {
               copyToReach.CreateField(sourceReachFeatureDefinition.GetFieldDefn(i));
            }
         }
         copyToReachFeatureDefinition = copyToReach.GetLayerDefn(); // copyToReachFeatureDefinition now includes all source reach fields

         // Create an element for each source reach. If it's a pseudo reach, reuse the corresponding subbasin name.
         sourceReach.ResetReading();
         int reachFeatureCount = 0;
         count = (int) sourceReach.GetFeatureCount();
         if (count > 0) {
            String namePrefix = "Reach-";
            if (options.containsKey("reach_prefix")) {
               namePrefix = (String) options.get("reach_prefix");
            }
            for (int i = 0; i < count; ++i) {
               Feature reach = sourceReach.GetNextFeature();

               // Skip the feature if its second point is outside of the filter.
               boolean filterCheck = true;
               if (spatialFilter != null) {
                  double[] point = reach.GetGeometryRef().GetPoint(1);
                  Geometry g = new Geometry(ogr.wkbPoint);
                  g.AddPoint(point[0], point[1]);
                  filterCheck = spatialFilter.Contains(g);
               }
               if (filterCheck == true) {
                  int uplink1 = reach.GetFieldAsInteger("uslinkno1");
                  int uplink2 = reach.GetFieldAsInteger("uslinkno2");
                  int linkno = reach.GetFieldAsInteger("linkno");
                  // A reach with no upstream links on either side is a pseudo reach. It takes its
                  // subbasin's name, creates no REACH element and is not counted in the return
                  // value.
                  if ((uplink1 == -1) && (uplink2 == -1)) { // a pseudo reach
                     String name = nameForBasinId.get(linkno); // subbasin name
                     Feature feature = new Feature(copyToReachFeatureDefinition); // sets schema
                     feature.SetFrom(reach, 1);
                     feature.SetField("name", name);
                     // Add the reach feature to the target layer.
                     copyToReach.CreateFeature(feature);
                  } else {
                     String name = model.generateElementName(ElementType.REACH, namePrefix);

                     // Add the reach feature to the target layer.
                     Feature feature = new Feature(copyToReachFeatureDefinition); // sets schema
                     feature.SetFrom(reach, 1);
                     feature.SetField("name", name);
                     copyToReach.CreateFeature(feature);

                     // Create the reach element.
                     BasinElement2 element = model.addElement(name, ElementType.REACH);
                     nameForLinknoReach.put(linkno, name);

                     // Set the downstream and upstream coordinates.
                     element.getBasinInfo().setCanvasPosition(reach.GetFieldAsDouble("dnstream_x"), reach.GetFieldAsDouble("dnstream_y"));
                     element.getBasinInfo().setFromCanvas(reach.GetFieldAsDouble("upstream_x"), reach.GetFieldAsDouble("upstream_y"));

                     ++reachFeatureCount;
                  }
               }
            }
         }

         // Connections
         model.getElementRegistry().suspendNotifications();
         suspended = true;

         BasinElement2 outletPoint = null;
         if (options.containsKey("outlet_element")) {
            outletPoint = (BasinElement2) options.get("outlet_element");
         }

         List<BasinElement2> sinkCandidates = new ArrayList<>();

         // This second pass needs the first pass complete, because connections look up both
         // upstream and downstream link numbers in nameForLinknoReach and nameForBasinId.
         sourceReach.ResetReading();
         count = (int) sourceReach.GetFeatureCount();

         for (int i = 0; i < count; ++i) {
            Feature reach = sourceReach.GetNextFeature();

            // Skip the feature if its second point is outside of the filter.
            boolean filterCheck = true;
            // This filter test must match the one in the first pass exactly, otherwise connections
            // would reference reaches that were never imported.
            if (spatialFilter != null) {
               double[] point = reach.GetGeometryRef().GetPoint(1);
               Geometry g = new Geometry(ogr.wkbPoint);
               g.AddPoint(point[0], point[1]);
               filterCheck = spatialFilter.Contains(g);
            }
            if (filterCheck == true) {
               int linkno = reach.GetFieldAsInteger("linkno");
               int uplink1 = reach.GetFieldAsInteger("uslinkno1");
               int uplink2 = reach.GetFieldAsInteger("uslinkno2");
               int downlink = reach.GetFieldAsInteger("dslinkno");

               if (uplink1 == -1 && uplink2 == -1) { // pseudo reach
                  // The pseudo reach subbasin is joined to the downstream reach (or its junction)
                  // by that reach's upstream links below. Subbasins without a downstream element
                  // become sink candidates.
                  BasinElement2 subbasin = model.findElementByName(nameForBasinId.get(linkno));
                  BasinElement2 junction = findOrInsertJunction(model, downlink, nameForLinknoReach, options);
                  if (subbasin != null && junction == null) {
                     sinkCandidates.add(subbasin);
                  }
               } else {
                  // Connect the upstream reaches and subbasins to the element for this link.
                  BasinElement2 junction = findOrInsertJunction(model, linkno, nameForLinknoReach, options);

                  if (junction != null) {
                     if (uplink1 != -1) {
                        // A link number may name a reach or a subbasin, so both maps are tried,
                        // and whichever holds the link supplies the upstream element.
                        BasinElement2 upstreamReach = model.findElementByName(nameForLinknoReach.get(uplink1));
                        if (upstreamReach != null) {
                           model.connectDownstream(upstreamReach.getName(), junction.getName(), false);
                        }
                        BasinElement2 upstreamSubbasin = model.findElementByName(nameForBasinId.get(uplink1));
                        if (upstreamSubbasin != null) {
                           model.connectDownstream(upstreamSubbasin.getName(), junction.getName(), false);
                        }
                     }
                     if (uplink2 != -1) {
                        BasinElement2 upstreamReach = model.findElementByName(nameForLinknoReach.get(uplink2));
                        if (upstreamReach != null) {
                           model.connectDownstream(upstreamReach.getName(), junction.getName(), false);
                        }

                        // Connect to upstream subbasin
                        BasinElement2 upstreamSubbasin = model.findElementByName(nameForBasinId.get(uplink2));
                        if (upstreamSubbasin != null) {
                           model.connectDownstream(upstreamSubbasin.getName(), junction.getName(), false);
                        }
                     }

                     if (downlink == -1) { // no downstream link: connect to the outlet
                        try {
                           // An inserted junction is swapped for the reach of this link, so the
                           // reach itself, not its junction, drains to the sink. The sink takes
                           // the reach's downstream coordinates.
                           if (junction.getElementType().equals(ElementType.JUNCTION)) {
                              junction = model.findElementByName(nameForLinknoReach.get(linkno));
                           }
                           // Unless the caller passed outlet_element, one SINK is created lazily
                           // and shared by every terminal reach and every sink candidate.
                           if (outletPoint == null) { // one sink serves all outlets
                              outletPoint = model.addElementOfType(ElementType.SINK);
                              double x = junction.getBasinInfo().getX();
                              double y = junction.getBasinInfo().getY();
                              outletPoint.getBasinInfo().setCanvasPosition(x, y);
                           }
                           junction.connectTo(outletPoint, false);
                        } catch (NullPointerException ex) {
                           LOG.log(Level.SEVERE, ex, ex::getMessage);
                        }

                        // Connect the subbasin with this link number directly to the outlet
                        try {
                           BasinElement2 be = model.findElementByName(nameForBasinId.get(linkno));
                           be.connectTo(outletPoint, false);
                        } catch (NullPointerException ex) {
                           LOG.log(Level.SEVERE, ex, ex::getMessage);
                        }
                     }
                  }
               }
            }
         }

         // Insert sink elements. Set a coordinate location for each.
         if (sinkCandidates.size() > 0) {
            for (BasinElement2 subbasin : sinkCandidates) {
               // The shared sink is placed at point 0 of the outlet feature named after the first
               // candidate subbasin. This requires createPointFeatures to have named an outlet
               // feature after each subbasin.
               if (outletPoint == null) {
                  // One outlet point is assigned for all sink candidates
                  outletPoint = model.addElementOfType(ElementType.SINK);
                  LayerHelper lh = new LayerHelper(outlet);
                  Feature f = lh.findFeature("name", subbasin.getName(), true);
                  double[] coords = f.GetGeometryRef().GetPoint(0);
                  outletPoint.getBasinInfo().setCanvasPosition(coords[0], coords[1]);
               }
               subbasin.connectTo(outletPoint, false);
            }
         }

         // Refresh the map layers, made with the first subbasin and reach shapes.
         if (subbasinFeatureCount > 0) {
            model.getMapLayers().addDefaultLayers(ElementType.SUBBASIN);
            model.getMapLayers().notifyLayerNamed("Subbasins");
         }

         if (reachFeatureCount > 0) {
            model.getMapLayers().addDefaultLayers(ElementType.REACH);
            model.getMapLayers().notifyLayerNamed("Reaches");
         }

         // Convert breakpoints to computation points
         if (options.containsKey("junction_insert")) {
            if (subbasinFeatureCount > 0 &&
                  (Boolean) options.get("junction_insert") &&
                  options.containsKey("breakpoint_convert") &&
                  (Boolean) options.get("breakpoint_convert")) {
               List<BasinInfo> breakpoints = model.getSpatialProperties().copyBreakPoints();
               BasinFeatureStore builder = model.getLayerBuilder();
               // The builder is closed in finally even if a lookup throws.
               try {
                  for (BasinInfo b : breakpoints) {
                     Geometry point = new Geometry(ogr.wkbPoint);
                     point.AddPoint(b.getX(), b.getY());
                     try {
                        model.findElementByName(BasinFeatureStore
                              .featureName(builder.findContaining(point)))
                              .getOwner()
                              .setComputationPoint(true);
                     } catch (NullPointerException ex) {
                        LOG.log(Level.SEVERE, ex, ex::getMessage);
                     }
                  }
               } finally {
                  // Clean up any remaining datasource resources.
                  builder.close();
               }
            }
         }
         // Sort the graphical order of the elements in the basin model
         model.getElementRegistry().sortHierarchically();

         return subbasinFeatureCount + reachFeatureCount;
      } finally {
         if (suspended) {
            model.getElementRegistry().resumeNotifications();
         }
         if (ds != null) {
            ds.delete();
         }
         // The model is released before mainLock is unlocked, on every exit path.
         basinModel.release();
         mainLock.unlock();
      }
   }

   /** Find the desired junction in the model corresponding to the link. */
   private static BasinElement2 findOrInsertJunction(BasinModel2 model, int linkno, Map<Integer, String> reachNameLinknoMap, Map<String, Object> options) {
      // A link number of -1 means no link, and no element is returned for it.
      BasinElement2 junctionBe = null;
      if (linkno == -1) {
         return junctionBe;
      }

      boolean isInsertJunction = false;
      if (options.containsKey("junction_insert")) {
         isInsertJunction = (boolean) options.get("junction_insert");
      }
      // Without junction insertion, the reach of the link stands in for the junction, and upstream
      // elements connect straight into it.
      if (isInsertJunction == false) {
         // Without junction insertion, use the reach of the link itself.
         try {
            junctionBe = model.findElementByName(reachNameLinknoMap.get(linkno));
         } catch (NullPointerException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
         }
         return junctionBe;
      }

      // Junction insertion is desired.
      // Junction insertion is only done once for a given reach.
      Map<String, String> junctionReachReference = null;
      if (options.containsKey("JUNCTION_REACH_REMAP")) {
         // options carries state across calls. The reach-to-junction map and the JUNCTION_LAST
         // counter are written back into it, so the map must be mutable. Reusing the same options
         // map keeps numbering and shared junctions consistent across imports.
         junctionReachReference = (Map<String, String>) options.get("JUNCTION_REACH_REMAP");
      }
      if (junctionReachReference == null) {
         junctionReachReference = new HashMap<>();
         options.put("JUNCTION_REACH_REMAP", junctionReachReference);
      }

      // If reach already has a junction, share it.
      try {
         junctionBe = model.findElementByName(reachNameLinknoMap.get(linkno));
         if (junctionReachReference.containsKey(junctionBe.getName())) {
            junctionBe = model.findElementByName(junctionReachReference.get(junctionBe.getName()));
            return junctionBe;
         }
      } catch (NullPointerException ex) {
         LOG.log(Level.SEVERE, ex, ex::getMessage);
      }

      // Create the new junction for the reach.
      String junctionName = "Junction-";
      if (options.containsKey("junction_prefix")) {
         junctionName = (String) options.get("junction_prefix");
      }
      int jCount = 0;
      if (options.containsKey("JUNCTION_LAST")) {
         jCount = (int) options.get("JUNCTION_LAST");
      }
      // Junction numbers continue from the last stored value. With no JUNCTION_LAST and the
      // default prefix, the first junction is "Junction-1", then "Junction-2", and so on.
      ++jCount;

      try {
         // Get the location of the final point of the upstream reach
         BasinElement2 upReach = model.findElementByName(reachNameLinknoMap.get(linkno));
         // findElementFeature locks mainLock again and opens its own data source. This works only
         // because the lock is reentrant and the file already exists from the import.
         Feature fUpReach = findElementFeature(model, upReach);
         Geometry geom = fUpReach.GetGeometryRef();
         double[][] pts = geom.GetPoints();
         // The junction sits on the last vertex of the reach geometry. For a line of 5 points that
         // is pts[4].
         double ptX = pts[pts.length - 1][0];
         double ptY = pts[pts.length - 1][1];

         // Create and set location of the new junction and connect it to the reach.
         junctionBe = model.addElement(junctionName + jCount, ElementType.JUNCTION);
         junctionBe.getBasinInfo().setCanvasPosition(ptX, ptY);
         // The new junction connects to the reach, and upstream elements are then connected to the
         // junction.
         junctionBe.connectTo(upReach, false);

         // Save the association and update the junction count for re-use.
         junctionReachReference.put(upReach.getName(), junctionBe.getName());
         // The counter is stored only after the junction is created, placed and connected, so a
         // failed attempt does not use up a number.
         options.put("JUNCTION_LAST", jCount);
      } catch (NullPointerException ex) {
         LOG.log(Level.SEVERE, ex, ex::getMessage);
      }

      // If creation fails before addElement, the reach element found above is still returned, and
      // callers connect to the reach itself.
      return junctionBe;
   }

   /** Rename (update) the element within the data source.
    * 
    * @param basinModel The model whose data source is affected.
    * @param oldElementName The element name to replace.
    * @param newElementName The new element name.
    * @throws IllegalArgumentException If basinModel argument is null.
    */
   public static void renameElementInDataSource(BasinModel2 basinModel, String oldElementName, String newElementName) {
      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      // The element is found by its new name, so the model must already have renamed it before
      // this is called.
      BasinElement2 updatedElement = basinModel.findElementByName(newElementName);
      renameElementInTables(basinModel, updatedElement.getElementType(), oldElementName, newElementName);
   }

   /** Rename (update) the element within the data source.
    * 
    * Loop over the name columns to update.
    * 
    * @param basinModel The model whose data source is affected.
    * @param type The type of element being renamed.
    * @param oldElementName The element name to replace.
    * @param newElementName The new element name.
    * @throws IllegalArgumentException If basinModel argument is null.
    */
   public static void renameElementInTables(BasinModel2 basinModel, ElementType type, String oldElementName, String newElementName) {
      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      mainLock.lock();
      try {
         DataSource ds = BasinFileLocator.openDataSource(basinModel, true);
         if (ds == null) {
            return;
         }

         Map<String, String> layerColumnPairs = getNameColumnMap(type);
         Set<String> layerNames = getLayerNames(ds);

         // iterate over the columns for this element type.
         for (Map.Entry<String, String> entry : layerColumnPairs.entrySet()) {
            String layer = entry.getKey();
            String nameColumn = entry.getValue();

            // Layers absent from the file are skipped, so no statement runs against a table that
            // does not exist.
            if (layerNames.contains(layer)) {
               // Values are quoted with double quotes, and any inner double quote is doubled, so
               // a"b is written as "a""b". Layer and column names come from the fixed maps
               // returned by getNameColumnMap.
               String sql = "UPDATE " + layer + " set " + nameColumn + " = \"" + escapeQuotes(newElementName, "\"") + "\" where " + nameColumn + " = \""
                     + escapeQuotes(oldElementName, "\"") + "\"";
               try {
                  // A failure on one layer is logged and the remaining layers are still updated.
                  ds.ExecuteSQL(sql, null, "SQLITE");
               } catch (Exception ex) {
                  LOG.log(Level.SEVERE, ex, ex::getMessage);
               }
            }
         }
         // VACUUM runs once, after all updates, before the handle is released.
         ds.ExecuteSQL("VACUUM"); // compact the database
         ds.delete();
      } catch (Exception ex) {
         LOG.log(Level.SEVERE, ex, ex::getMessage);
      } finally {
         mainLock.unlock();
      }
   }

   /** Removes mention of the element from any referencing table and vacuum the database. Return without
    * exception if no data source exists for the model.
    * 
    * @param basinModel The model whose data source is affected.
    * @param element The element to delete from the data source.
    * @throws IllegalArgumentException If basinModel or element arguments are null.
    */
   public static void deleteElementFromTables(BasinModel2 basinModel, BasinElement2 element) throws IllegalArgumentException {
      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      if (element == null) {
         throw new IllegalArgumentException("No element specified");
      }
      mainLock.lock();
      try {
         DataSource ds = BasinFileLocator.openDataSource(basinModel, true);
         if (ds == null) {
            return;
         }

         ElementType type = element.getElementType();
         String elementName = element.getName();

         Map<String, String> layerColumnPairs = getNameColumnMap(type);
         Set<String> layerNames = getLayerNames(ds);

         // iterate over the columns for this element type.
         for (Map.Entry<String, String> entry : layerColumnPairs.entrySet()) {
            String layer = entry.getKey();
            String nameColumn = entry.getValue();

            if (layerNames.contains(layer)) {
               String sql = "delete from " + layer + " where " + nameColumn + " = \"" + escapeQuotes(elementName, "\"") + "\"";
               try {
                  ds.ExecuteSQL(sql, null, "SQLITE");
               } catch (Exception ex) {
                  LOG.log(Level.SEVERE, ex, ex::getMessage);
               }
            }
         }
         ds.ExecuteSQL("VACUUM"); // compact the database
         ds.delete();
      } catch (Exception ex) {
         LOG.log(Level.SEVERE, ex, ex::getMessage);
      } finally {
         mainLock.unlock();
      }
   }

   /** Removes mention of a group of elements from a data source and vacuum the database.
    * @param basinModel The model whose data source is affected.
    * @param elementNamesAndTypes List<NamedProject>
    */
   public static void deleteElementsFromTables(BasinModel2 basinModel, List<NamedProject> elementNamesAndTypes) {
      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      mainLock.lock();
      try {
         DataSource ds = BasinFileLocator.openDataSource(basinModel, true);
         if (ds == null) {
            return;
         }

         for (NamedProject item : elementNamesAndTypes) {
            ElementType type = item.getProject();
            String elementName = item.getName();

            Map<String, String> layerColumnPairs = getNameColumnMap(type);
            Set<String> layerNames = getLayerNames(ds);

            // iterate over the columns for this element type.
            for (Map.Entry<String, String> entry : layerColumnPairs.entrySet()) {
               String layer = entry.getKey();
               String nameColumn = entry.getValue();

               if (layerNames.contains(layer)) {
                  String sql = "delete from " + layer + " where " + nameColumn + " = \"" + escapeQuotes(elementName, "\"") + "\"";
                  try {
                     ds.ExecuteSQL(sql, null, "SQLITE");
                  } catch (Exception ex) {
                     LOG.log(Level.SEVERE, ex, ex::getMessage);
                  }
               }
            }
         }

         // The batch shares a single VACUUM. Item types without a name-column map delete nothing.
         ds.ExecuteSQL("VACUUM"); // compact the database
         ds.delete();
      } catch (Exception ex) {
         LOG.log(Level.SEVERE, ex, ex::getMessage);
      } finally {
         mainLock.unlock();
      }
   }

   /** Double every quote character so the value can sit inside a quoted literal. */
   private static String escapeQuotes(String value, String quote) {
      // A null value becomes the text "null". For example, Pond's Reach with a single quote
      // becomes Pond''s Reach.
      return String.valueOf(value).replace(quote, quote + quote);
   }

   /** Generate a map containing the layer name [key] and the name field column name [value].
    * 
    * @return Map
    */
   private static Map<String, String> getNameColumnMap(ElementType type) {
      // Types other than these four get an empty map, so rename and delete calls do nothing for
      // them. Each call returns a fresh map instance.
      final Map<String, String> layerColumnPairs;
      switch (type) {
         case SUBBASIN:
            layerColumnPairs = new LayerNameColumnMap();
            break;
         case SUBBASIN_OUTLET_POINT:
            layerColumnPairs = new OutletNameColumnMap();
            break;
         case REACH:
            layerColumnPairs = new ReachNameColumnMap();
            break;
         case RESERVOIR:
            layerColumnPairs = new ReservoirNameColumnMap();
            break;
         default:
            layerColumnPairs = Collections.emptyMap();
            break;
      }
      return layerColumnPairs;
   }

   /** Remove spatial features no longer associated with subbasins within the given basin model.
    * 
    * @param basinModel The model to use.
    * @throws IllegalArgumentException If basinModel is null.
    */
   public static void removeStaleFeatures(BasinModel2 basinModel) {
      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      mainLock.lock();
      try {
         DataSource ds = BasinFileLocator.openDataSource(basinModel, true);
         if (ds == null) {
            return;
         }

         List<Subbasin> subbasins = basinModel.getSubbasins().stream().map(Subbasin.class::cast).toList();
         // Grid cell identifiers from every subbasin are collected here. A feature survives only
         // if its rebuilt identifier equals one of them, so a model with no subbasins empties
         // every gridded layer.
         Set<GridCellIdentifier> cells = new HashSet<>();
         for (Subbasin subbasin : subbasins) {
            cells.addAll(subbasin.getGridCells().stream().map(cell -> (GridCellIdentifier) cell.getCell()).toList());
         }

         List<String> griddedLayers = getGriddedLayerNames();

         for (String layerName : griddedLayers) {
            Layer layer = ds.GetLayer(layerName);
            if (layer == null) {
               continue;
            }

            Set<Long> deleteFids = new HashSet<>();
            Feature feature = layer.GetNextFeature();
            while (feature != null) {
               String cellName = feature.GetFieldAsString("name");
               int col = feature.GetFieldAsInteger("index_i");
               int row = feature.GetFieldAsInteger("index_j");

               // index_i is read as the column and index_j as the row.
               GridCellIdentifier gci = GridCellIdentifier.builder().setName(cellName).setIndexI(col).setIndexJ(row).build();
               if (!cells.contains(gci)) {
                  deleteFids.add(feature.GetFID());
               }

               feature = layer.GetNextFeature();
            }

            // Deletion waits until reading is finished so that removing features cannot disturb
            // the read loop.
            for (Long fid : deleteFids) {
               layer.DeleteFeature(fid);
            }
            // Each layer handle is released after its deletions.
            layer.delete();
         }

         ds.delete();
      } catch (Exception ex) {
         LOG.log(Level.SEVERE, ex, ex::getMessage);
      } finally {
         mainLock.unlock();
      }
   }

   private static List<String> getGriddedLayerNames() {
      // A gridded layer missing from this list never has its stale features removed.
      List<String> layers = List.of(
            "gridded_deficit_constant",
            "gridded_simple_canopy",
            "gridded_simple_surface",
            "gridded_scs_loss",
            "gridded_green_ampt_loss",
            "gridded_sma_loss");
      return layers;
   }

   /** Find element feature in the model-based data source.
    * 
    * @param model The model to use.
    * @param element The element to search for.
    * @return The feature in the data source, or null if not found.
    * @throws IllegalArgumentException If the model or element arguments are null.
    */
   public static Feature findElementFeature(BasinModel2 model, BasinElement2 element) throws IllegalArgumentException {
      if (model == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      if (element == null) {
         throw new IllegalArgumentException("No element specified");
      }
      mainLock.lock();
      try {
         // The file is opened read-only, and only subbasin, reach and reservoir features can be
         // found.
         DataSource ds = BasinFileLocator.openDataSource(model, false);
         if (ds == null) {
            return null;
         }

         // Get the layer for this element.
         Layer layer = null;
         // Only subbasins, reaches and reservoirs have a feature layer here, and any other type
         // returns null.
         if (element.getElementType().equals(ElementType.SUBBASIN)) {
            layer = ds.GetLayer("subbasin2d");
         } else if (element.getElementType().equals(ElementType.REACH)) {
            layer = ds.GetLayer("reach2d");
         } else if (element.getElementType().equals(ElementType.RESERVOIR)) {
            layer = ds.GetLayer("reservoir2d");
         }
         if (layer == null) {
            ds.delete();
            return null;
         }

         // Find the feature matching the element name.
         Feature feature = findFeatureByName(layer, "name", element.getName());
         ds.delete();

         return feature;
      } finally {
         mainLock.unlock();
      }
   }

   /** Overwrite the spatial geometry of a set of model elements.
    * 
    * @param model The model to use.
    * @param source The file to use.
    * @param type The element type to select from the file.
    * @param nameFidMap Map of element names in the basin model to feature ids in the file.
    * @return An array of counts; entry 0 is for subbasins, entry 1 is for reaches, entry 2 is for reservoirs.
    * @throws IOException If the file does not exist or if it cannot be opened.
    * @throws IllegalArgumentException If the model or source arguments are null.
    */
   public static int[] updateGeometriesFromFile(BasinModel3 model, File source, ElementType type, Map<String, Long> nameFidMap)
         throws IOException, IllegalArgumentException {

      if (model == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      if (source == null) {
         throw new IllegalArgumentException("No data source provided");
      }
      mainLock.lock();
      try {
         BasinModel2 bm = model.acquireModel();
         List<String> subbasinNames = new ArrayList<>();
         List<String> reachNames = new ArrayList<>();
         List<String> reservoirNames = new ArrayList<>();

         // Should exist before import.
         if (Files.notExists(source.toPath())) {
            // This is thrown inside the outer try, so the model is still released and the lock
            // still unlocked.
            throw new FileNotFoundException(source.getPath());
         }

         // Open the import source as a data source.
         String filename = source.getCanonicalPath();
         DataSource importSource = ogr.Open(filename, gdalconst.GA_ReadOnly);

         // Open the resident data source for update.
         DataSource ds = BasinFileLocator.openDataSource(model, null, true);

         try {
            try {
               // Replace geometries in the resident data.
               Layer importLayer = importSource.GetLayer(0);
               SpatialReference source_srs = importLayer.GetSpatialRef();
               // Layer 0 stands for the whole resident file because createDataSource gives every
               // layer the same CRS.
               SpatialReference target_srs = ds.GetLayer(0).GetSpatialRef();
               CoordinateTransformation trans = osr.CreateCoordinateTransformation(source_srs, target_srs);
               source_srs.delete();
               target_srs.delete();

               for (String elementName : nameFidMap.keySet()) {
                  Long fid = nameFidMap.get(elementName);

                  // Only replace geometries of the requested type.
                  BasinElement2 elem = bm.findElementByName(elementName);
                  if (elem == null || !elem.getElementType().equals(type)) {
                     continue;
                  }

                  // Feature ids in nameFidMap refer to layer 0 of the import file. Names whose
                  // element is missing or of another type, and ids with no feature, are skipped
                  // and not counted.
                  Feature f = importLayer.GetFeature(fid);
                  if (f == null) {
                     continue;
                  }

                  // Transform the imported geometry into the target coordinate system.
                  Geometry geometry = f.GetGeometryRef();
                  // The geometry is transformed in place inside f, so the SetFrom and SetGeometry
                  // calls below write target coordinates.
                  geometry.Transform(trans);

                  Layer resLayer = null;
                  if (elem.getElementType().equals(ElementType.SUBBASIN)) {
                     resLayer = ds.GetLayer("subbasin2d");
                     subbasinNames.add(elementName);
                  } else if (elem.getElementType().equals(ElementType.REACH)) {
                     resLayer = ds.GetLayer("reach2d");
                     reachNames.add(elementName);
                  } else if (elem.getElementType().equals(ElementType.RESERVOIR)) {
                     resLayer = ds.GetLayer("reservoir2d");
                     reservoirNames.add(elementName);
                  }
                  if (resLayer == null) {
                     continue;
                  }

                  // An existing feature keeps its attributes and only has its geometry replaced.
                  // If there is no unique match, including duplicate names, a new feature is added
                  // with every imported attribute plus the name.
                  Feature nf = findFeatureByName(resLayer, "name", elementName);
                  if (nf == null) {
                     FeatureDefn layerDefn = resLayer.GetLayerDefn();
                     nf = new Feature(layerDefn);
                     nf.SetFrom(f, 1);
                     nf.SetField("name", elementName);
                     resLayer.CreateFeature(nf);
                  } else {
                     nf.SetGeometry(f.GetGeometryRef());
                     resLayer.SetFeature(nf);
                  }
                  elem.touchModifiedTime();
               }
               trans.delete();
            } finally {
               // The import file is closed before the derived values are computed, and those read
               // only the resident layers.
               importSource.delete();
            }

            // Subbasins; update centroids, stored values and areas.
            if (subbasinNames.size() > 0) {
               Layer resLayer = ds.GetLayer("subbasin2d");

               // Update subbasin location.
               List<ArrayList<Object>> result = new ArrayList<>();
               BasinDelineator bd = new BasinDelineator();
               // Each result row is [name, x, y, maxval, maxTime], and rc 0 means success. It
               // covers every feature in the layer, not only the ones just updated.
               int rc = bd.collectCentroids(resLayer, "name", result);
               if (rc == 0) {
                  for (ArrayList<Object> centroid : result) {
                     String name = (String) centroid.get(0);
                     Double x = (Double) centroid.get(1);
                     Double y = (Double) centroid.get(2);
                     Double maxval = (Double) centroid.get(3);
                     Double maxTime = (Double) centroid.get(4);

                     BasinElement2 be = bm.findElementByName(name);
                     if (be != null) {
                        be.getBasinInfo().setCanvasPosition(x, y);
                        // -3.4028234663852886E38 marks a missing value
                        if (maxval != -3.4028234663852886E38 && maxTime != -3.4028234663852886E38) {
                           be.getLongitude().setDegrees(maxval.doubleValue());
                           be.getLatitude().setDegrees(maxTime.doubleValue());
                        } else {
                           be.getLongitude().clear();
                           be.getLatitude().clear();
                        }
                     }
                  }
               }

               // Update subbasin area.
               List<ArrayList<Object>> areas = new ArrayList<>();
               rc = bd.collectAreas(resLayer, "name", areas);
               if (rc == 0) {
                  HecDouble areaValue = new HecDouble();
                  // Area scales with the square of a length conversion, so a linear factor k gives
                  // k times k for area.
                  double scale = Math.pow(HecDataConversion.conversionFactor(103, 203), 2);

                  for (ArrayList<Object> area : areas) {
                     String name = (String) area.get(0);
                     double val = ((Double) area.get(1)).doubleValue();
                     BasinElement2 be = bm.findElementByName(name);

                     // Elements whose area is marked missing, and areas carrying the sentinel, are
                     // left unchanged.
                     if (be != null && !be.getArea().isMissing() && val != -3.4028234663852886E38) {
                        // unit system 2 keeps the value as read; otherwise it is scaled
                        if (bm.getUnitSystem() == 2) {
                           areaValue.set(val);
                        } else {
                           areaValue.set(scale * val);
                        }

                        // add decimal places if value is small
                        if (areaValue.value() < 10) {
                           areaValue.setPrecision(4);
                        } else if (areaValue.value() < 100) {
                           areaValue.setPrecision(3);
                        } else if (areaValue.value() < 1000) {
                           areaValue.setPrecision(2);
                        } else {
                           areaValue.setPrecision(1);
                        }
                        be.setArea(areaValue);
                     }
                  }
               }
            }

            // Reaches; update coordinates in the basin model.
            if (reachNames.size() > 0) {
               Layer resLayer = ds.GetLayer("reach2d");

               for (String name : reachNames) {
                  BasinElement2 be = bm.findElementByName(name);
                  Feature f = findFeatureByName(resLayer, "name", name);
                  if (be != null && f != null) {
                     // Only the largest part of a multi-part line is used. Its last coordinate
                     // becomes the downstream point and its first the upstream point, the same
                     // convention the import uses.
                     org.locationtech.jts.geom.Geometry geom = GeometryUtils.largestPart(GeometryConverter.fromGdal(f.GetGeometryRef()));
                     if (geom instanceof Lineal) {
                        Coordinate[] coordinates = geom.getCoordinates();
                        double x1 = coordinates[coordinates.length - 1].x;
                        double y1 = coordinates[coordinates.length - 1].y;
                        be.getBasinInfo().setCanvasPosition(x1, y1);
                        double x0 = coordinates[0].x;
                        double y0 = coordinates[0].y;
                        be.getBasinInfo().setFromCanvas(x0, y0);
                     }
                  }
               }
            }

            // Reservoirs; update coordinates.
            if (reservoirNames.size() > 0) {
               Layer resLayer = ds.GetLayer("reservoir2d");

               List<ArrayList<Object>> result = new ArrayList<>();
               BasinDelineator bd = new BasinDelineator();
               int rc = bd.collectCentroids(resLayer, "name", result);
               if (rc == 0) {
                  for (ArrayList<Object> centroid : result) {
                     String name = (String) centroid.get(0);
                     Double x = (Double) centroid.get(1);
                     Double y = (Double) centroid.get(2);

                     BasinElement2 be = bm.findElementByName(name);
                     if (be != null) {
                        be.getBasinInfo().setCanvasPosition(x, y);
                     }
                  }
               }
            }
         } finally {
            // The resident data source is released whether or not the derived updates succeed.
            ds.delete();
         }

         // Every counted element had to match type, so at most one of the three counts is nonzero.
         return new int[] { subbasinNames.size(), reachNames.size(), reservoirNames.size() };
      } finally {
         model.release();
         mainLock.unlock();
      }
   }

   /** Finds the unique feature by name from a layer.
    * 
    * @param basinModel The model to use.
    * @param type The element type to find.
    * @param elementName The element name to find.
    * @return The feature.
    * @throws IllegalArgumentException If the basin model is null.
    */
   public static Feature findElementFeatureByType(BasinModel2 basinModel, ElementType type, String elementName) throws IllegalArgumentException {

      if (basinModel == null) {
         throw new IllegalArgumentException("No basin model specified");
      }
      mainLock.lock();
      // The data source is opened before the try, so the null case must unlock the lock itself.
      DataSource ds = openDataSource(basinModel, true);
      if (ds == null) {
         mainLock.unlock();
         return null;
      }
      try {
         String layerName = "";
         // RESERVOIR is not mapped here and yields null, while outlet points are.
         if (type.equals(ElementType.SUBBASIN)) {
            layerName = "subbasin2d";
         } else if (type.equals(ElementType.REACH)) {
            layerName = "reach2d";
         } else if (type.equals(ElementType.SUBBASIN_OUTLET_POINT)) {
            layerName = "outlet";
         }

         if (layerName.isEmpty()) {
            return null;
         }

         Layer layer = ds.GetLayer(layerName);
         if (layer == null) {
            return null;
         }

         return findFeatureByName(layer, "name", elementName);
      } finally {
         ds.delete();
         mainLock.unlock();
      }
   }

   private static Feature findFeatureByName(final Layer layer, final String name, final String val) {
      Feature f = null;

      // Find the feature in the named field. Must be unique.
      final String filterStr = name + " = '" + escapeQuotes(val, "'") + "'";
      // This is an OGR attribute filter using single quotes, with inner quotes doubled. Exactly
      // one match is required, and zero or several matches give null.
      layer.SetAttributeFilter(filterStr);
      if (layer.GetFeatureCount() == 1L) {
         f = layer.GetNextFeature();
      }
      // The filter is cleared so later reads of the same layer see every feature.
      layer.SetAttributeFilter(null);
      return f;
   }

   /** Find geometries associated with elements having the given names, read from the given layer type.
    */
   public static Map<String, org.locationtech.jts.geom.Geometry> loadGeometriesByName(BasinModel2 model, String sourceLayerName, List<String> elementNames, ElementType type) {
      // No lock is held across the reads that follow. Features are keyed by the value of the field
      // named by sourceLayerName.
      DataSource ds = openDataSource(model, false);
      if (ds == null) {
         return Collections.emptyMap();
      }

      // Select the geometry layer.
      List<Layer> layers = new ArrayList<>();
      if (type.equals(ElementType.SUBBASIN)) {
         layers.add(ds.GetLayer("subbasin2d"));
      } else if (type.equals(ElementType.REACH)) {
         layers.add(ds.GetLayer("reach2d"));
      } else if (type.equals(ElementType.RESERVOIR)) {
         layers.add(ds.GetLayer("reservoir2d"));
      } else if (type.equals(ElementType.UNSPECIFIED)) {
         // UNSPECIFIED reads all three layers, and a name found in more than one layer keeps the
         // geometry from the last layer read.
         layers.add(ds.GetLayer("subbasin2d"));
         layers.add(ds.GetLayer("reach2d"));
         layers.add(ds.GetLayer("reservoir2d"));
      }

      if (layers.isEmpty()) {
         return Collections.emptyMap();
      }

      // Read features from the selected layers.
      Map<String, org.locationtech.jts.geom.Geometry> outMap = new HashMap<>();
      layers.forEach(layer -> {
         while (true) {
            Feature feature = layer.GetNextFeature();
            if (feature == null) {
               break;
            }
            final String name = feature.GetFieldAsString(sourceLayerName);

            // Add the geometry to the map.
            if (elementNames.contains(name)) {
               // The geometry is cloned so it outlives its feature.
               final Geometry geom = feature.GetGeometryRef().Clone();

               if (geom == null) {
                  throw new IllegalStateException("Geometry must not be null");
               }
               outMap.put(name, GeometryConverter.fromGdal(geom));
            }
         }
      });

      ds.delete();
      return outMap;
   }

   /** Get a list of the string field names in the file.
    * 
    * The file should exist before import.
    * 
    * @param source The file to read.
    * @return A list of string field names.
    */
   public static List<String> readStringFieldNames(File source) throws IOException, FileNotFoundException {
      schemaLock.lock();
      try {
         String filename = source.getCanonicalPath();
         if (!source.exists()) {
            throw new FileNotFoundException(source.getPath());
         }
         // Open the data source read-only.
         DataSource ds = ogr.Open(filename, false);

         // Select fields filtered by type.
         List<String> result = new ArrayList<>();
         // Only layer 0 is read, and only string-typed fields are returned.
         FeatureDefn layerDefn = ds.GetLayer(0).GetLayerDefn();
         int fieldCount = layerDefn.GetFieldCount();
         for (int i = 0; i < fieldCount; ++i) {
            FieldDefn fld = layerDefn.GetFieldDefn(i);
            if (fld.GetFieldType() == ogr.OFTString) {
               result.add(fld.GetName());
            }
         }

         ds.delete();
         return result;
      } finally {
         schemaLock.unlock();
      }
   }

   /**
    * This is true only for exactly one element. A subbasin with a unique feature needs the map
    * properties to have a basin file, a reach needs only its feature, and any other type is false.
    */
   public static boolean hasSingleElementFlag(BasinModel2 model, BasinElement2[] element) {
      if (element == null)
         return false;

      if (element.length != 1)
         return false;

      BasinElement2 be = element[0];

      mainLock.lock();
      try {
         DataSource ds = openDataSource(model, false);
         if (ds == null) {
            return false;
         }
         try {

            // Get the layer for this element.
            boolean hasCanonicalFeature = false;
            if (be.getElementType().equals(ElementType.SUBBASIN)) {
               // This call locks mainLock again and opens a second handle. The data source opened
               // above only confirms that the file exists.
               Feature f = findElementFeatureByType(model, ElementType.SUBBASIN, be.getName());
               if (f != null) {
                  BasinFeatureStore builder = model.getLayerBuilder();
                  BasinGisStore mprops = model.getMapProperties();
                  try {
                     if (mprops.hasBasinFile()) {
                        return true;
                     }

                  } finally {
                     // Clean up any remaining datasource resources.
                     builder.close();
                  }
               }
            } else if (be.getElementType().equals(ElementType.REACH)) {
               Feature f = findElementFeatureByType(model, ElementType.REACH, be.getName());
               if (f != null) {
                  hasCanonicalFeature = true;
               }
            } else {
               return false;
            }
            return hasCanonicalFeature;

         } catch (NullPointerException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
         } finally {
            ds.delete();
         }
         return false;
      } finally {
         mainLock.unlock();
      }
   } // hasSingleElementFlag()

   public static boolean canMergeElements(BasinModel2 model, BasinElement2[] element) {
      // Element must be non-null
      if (element == null)
         return false;

      // Element must have the same type
      List<BasinElement2> elements = Arrays.asList(element);
      int size = elements.size();
      if (size < 2) return false;
      Set<ElementType> types = elements.stream().map(BasinElement2::getElementType).collect(Collectors.toSet());
      if (types.size() != 1) return false;
      ElementType type = types.iterator().next();

      // Elements must be contiguous. If both subbasins and reaches, then they must all be on the same path.
      // If provided in bad order, sort first, so that we have starting and ending points.
      ElementRegistry registry = new ElementRegistry(model, model.getElementRegistry());
      registry.sortHierarchically();
      List<String> ordering = model.getElementRegistry().getElements()
            .stream()
            .map(Identifiable::getName)
            .collect(Collectors.toList());
      // Arrays.asList is a view over the caller's array, so this sort reorders the caller's array
      // in place. Names missing from the ordering get index -1 and sort to the front.
      elements.sort(Comparator.comparingInt(x -> ordering.indexOf(x.getName())));

      // Every element but the first may be connected to at most one other element
      for (int i = 1; i < size; ++i) {
         BasinElement2 e = elements.get(i);
         List<BasinElement2> downstream = ElementUtils.expandJunctions(e);
         // Every element after the first may reach at most one downstream element, with junctions
         // counted by what they lead to.
         if (downstream.size() > 1) return false;
      }

      // Collect the final element and the elements sharing its owner
      List<BasinElement2> contiguous = new ArrayList<>();
      BasinElement2 last = elements.get(size - 1);
      BasinElement2 finalOwner = last.getOwner();
      contiguous.add(last);
      // Elements sharing the last element's owner count as contiguous with it.
      if (finalOwner != null) {
         for (int i = 0; i < size - 1; ++i) {
            BasinElement2 e = elements.get(i);
            BasinElement2 owner = e.getOwner();
            if (finalOwner.equals(owner)) {
               contiguous.add(e);
            }
         }
      }

      // If all elements share the final element's owner, the successful test is complete
      if (contiguous.size() == elements.size()) {
         return true;
      }

      // Otherwise, identify all elements of the same type between the first and last elements in the ordering
      List<String> between = new ArrayList<>();
      for (BasinElement2 e : contiguous) {
         // Only same-type elements connected to the contiguous group can fill the gaps between the
         // requested elements.
         between.addAll(ElementUtils.findConnected(model.getElementRegistry().getElements(), e)
               .stream()
               .filter(x -> x.getElementType().equals(type))
               .map(Identifiable::getName)
               .collect(Collectors.toList()));
         between.add(e.getName());
      }
      between.sort(Comparator.comparingInt(ordering::indexOf));

      // This list of all elements must be continuous
      List<String> names = elements.stream().map(Identifiable::getName).collect(Collectors.toList());
      String first = names.get(0);
      String last1 = names.get(size - 1);
      // The span from the first to the last requested name must be exactly the requested set. With
      // between = [A, B, C, D] and a request of {B, D}, the range is [B, C, D], which differs from
      // {B, D}, so the merge is refused because C lies in the gap.
      int firstIndex = between.indexOf(first);
      if (firstIndex < 0) {
         return false;
      }
      List<String> range = between.subList(firstIndex, between.indexOf(last1) + 1);

      // It also must contain all of the requested elements to merge
      return Set.copyOf(range).equals(Set.copyOf(names));
   }

   /** Return a File object for the spatial data source associated with the basin model.
    * 
    * @param model The model to use.
    * @return The File corresponding to the spatial data source.
    */
   public static File getSpatialFile(BasinModel3 model) {
      return getSpatialFileByPath(FileUtils.getFileName(model.getFilenameSync()));
   }

   private static File getSpatialFileByPath(String file) {
      // This file lives in the basin intersects directory and takes its extension from
      // BasinDelineator. It is guarded by editLock, not mainLock.
      String outputFile = FileUtils.buildSafeFileName(FileUtils.stripExtension(file),
            BasinDelineator.getSqliteExtension());
      String intersectsPath = FileUtils.joinPath(DataUtil.getBasinIntersectsDir(), outputFile);
      return new File(intersectsPath);
   }

   /** Remove the features matching the given name value.
    * 
    * @param model The model containing the name.
    * @param name The name to find.
    */
   public static void updateNameInFile(BasinModel3 model, String name) {
      editLock.lock();
      try {
         File origFile = BasinFileLocator.getSpatialFile(model);
         if (!origFile.exists()) {
            return;
         }
         // Open the data source with write access.
         DataSource ds = null;
         try {
            String filename = origFile.getCanonicalPath();
            // The value 1 opens the file for update.
            ds = ogr.Open(filename, 1); // Update
            Layer lyr = ds.GetLayer(0);
            if (lyr != null) {
               LayerHelper lh = new LayerHelper(lyr);
               List<String> names = Collections.singletonList(name);
               // Features are matched on a field named "Name" with a capital N, in layer 0, and
               // every match is deleted.
               lh.deleteFeatures("Name", names);
            }
         } catch (IOException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
         } finally {
            if (ds != null) {
               ds.delete();
            }
         }
      } finally {
         editLock.unlock();
      }
   }

   /** Delete the spatial data source associated with the basin model.
    * 
    * @param model The model to use.
    */
   public static void deleteSpatialFileContents(BasinModel3 model) {
      editLock.lock();
      try {
         File origFile = getSpatialFile(model);
         if (!origFile.exists()) {
            return;
         }

         String filename = origFile.getCanonicalPath();
         DataSourceFactory.deleteDataSource(filename);
      } catch (IOException ex) {
         LOG.log(Level.SEVERE, ex, ex::getMessage);
      } finally {
         editLock.unlock();
      }
   }

   /** Check whether any feature exists of the type given.
    * 
    * @param model The model to use.
    * @param type The element type to search for.
    * @return True if a feature exists, false if not.
    */
   public static boolean hasFeatures(BasinModel2 model, ElementType type) {
      String filename = getDataSourceFile(model).toString();

      // No lock is held here. The result is true once layer 2d of the given type holds at least
      // one feature.
      if (Files.notExists(Paths.get(filename))) {
         return false;
      }

      // Select the geometry layer.
      String layerName;
      switch (type) {
         case SUBBASIN:
            layerName = "subbasin2d";
            break;
         case REACH:
            layerName = "reach2d";
            break;
         case RESERVOIR:
            layerName = "reservoir2d";
            break;
         default:
            return false;
      }

      // Open derived data source
      DataSource ds = ogr.Open(filename, gdalconstConstants.GA_ReadOnly);
      if (ds == null) {
         return false;
      }

      Layer layer = ds.GetLayer(layerName);
      if (layer == null) {
         ds.delete();
         return false;
      }

      Feature feature = layer.GetNextFeature();
      if (feature == null) {
         ds.delete();
         layer.delete();
         return false;
      }

      ds.delete();
      layer.delete();
      feature.delete();
      return true;
   }

   /** Return true if a feature with the name exists in the derived data source.
    * 
    * @param model The model to use.
    * @param name The name to find.
    * @return Whether a feature with the given name exists.
    */
   public static boolean hasFeatureNamed(BasinModel2 model, String name) {
      // The element must exist in the model, since its type selects the layer.
      BasinElement2 element = model.getElementRegistry().getElement(name);
      if (element == null) {
         return false;
      }

      // Find the layer for the element
      String layerName;
      ElementType type = element.getElementType();
      switch (type) {
         case SUBBASIN:
            layerName = "subbasin2d";
            break;
         case REACH:
            layerName = "reach2d";
            break;
         case RESERVOIR:
            layerName = "reservoir2d";
            break;
         default:
            return false;
      }

      // Read the layer features.
      List<AttributedFeature> features = DatasetReader.builder()
            .path(getDataSourceFile(model).toString())
            .layerName(layerName)
            .build()
            .getFeatures();

      // Search for a feature with the given name.
      AttributedFeature feature = features.stream()
            .filter(feat -> feat.getAttributeValue("name").equals(name))
            .findAny().orElse(null);

      return (feature != null);
   }

   public static Envelope getBasinEnvelope(BasinModel2 model) {
      Envelope env = getSubbasinEnvelope(model);
      org.locationtech.jts.geom.Geometry newGeom = new GeometryFactory().toGeometry(env);
      // The subbasin envelope is made into a rectangle and transformed from the model's CRS, and
      // the envelope of the result is returned.
      return CoordinateTransform
            .getInstance()
            .withSourceCrs(model.getSpatialProperties().getCoordinateSystem())
            .withDefaultTarget()
            .create()
            .transform(newGeom)
            .getEnvelopeInternal();
   }

   public static Envelope getSubbasinEnvelope(BasinModel2 model) {
      String gridFilePath = getDataSourceFile(model).toString();
      List<org.locationtech.jts.geom.Geometry> allSub = DatasetReader
            .builder()
            .path(gridFilePath)
            .layerName("subbasin2d")
            .build()
            .getGeometries();

      // With no subbasin geometries, JTS builds an empty geometry whose envelope is null.
      return new GeometryFactory().buildGeometry(allSub).getEnvelopeInternal();
   }

   private static Set<String> getLayerNames(DataSource ds) {
      if (ds == null) {
         return Collections.emptySet();
      }
      Set<String> layerNames = new HashSet<>();
      // A null data source gives an empty set, so callers skip every layer.
      int layerCount = ds.GetLayerCount();
      for (int idx = 0; idx < layerCount; ++idx) {
         Layer layer = ds.GetLayer(idx);
         layerNames.add(layer.GetName());
         // Each layer handle is released once its name has been read.
         layer.delete();
      }
      return layerNames;
   }
}
