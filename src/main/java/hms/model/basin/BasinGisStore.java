/*
 * Holds the GIS state of one basin model: a selected terrain record, and a read-only OGR data
 * source for the basin's layer file that is opened lazily and then cached. loadBasin looks up a
 * record by id. It gives the basin extent a spatial reference if it has none, then matches the map
 * layers to the terrain files that exist for that reference. The path and has-queries then look up
 * the terrain record using the extent's spatial reference. Geometry reads share the cached data
 * source under the object monitor. Edits to the layer file and feature-id listings open their own
 * SQLite connection under a separate ReentrantLock. writeBreakpoints writes point features to a
 * separate SQLite file in the basin's storage folder, and close releases the data source, the
 * converter and the listener.
 */
package hms.model.basin;

import hms.geo.BasinFileLocator;
import hms.geo.GeometryConverter;
import hms.geo.TerrainLayer;
import hms.geo.MathUtil;
import hms.geo.lookup.LookupConverter;
import hms.Strings;
import hms.split.GeometryMerger;
import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinInfo;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Area;

import org.gdal.gdalconst.gdalconst;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

public class BasinGisStore {
  private static final Logger logger =
      Logger.getLogger(BasinGisStore.class.getName());
  private final BasinModel2 basinModel;
  /**
   * Guards only the separate connections opened by openLayerSource, clearLayer,
   * deleteFeaturesExcept and getFeatureIds; the cached dataSource is guarded by this object's
   * monitor instead.
   */
  private final ReentrantLock lock;
  /**
   * Null until loadBasin receives a non-null record, and again after clear; every terrain query
   * except getAreaIn checks it first and answers false or "" while it is null.
   */
  private MathUtil terrain;
  /**
   * Volatile so that the unlocked first read in openDataSource sees a value written inside the
   * synchronized blocks; it is only assigned while holding the monitor.
   */
  private volatile DataSource dataSource;
  private final LookupConverter projector;
  private final BasinListenerAdapter3 observer;

  BasinGisStore(BasinModel2 model) {
    basinModel = model;
    lock = new ReentrantLock();
    projector = new LookupConverter();
    // The listener is built with this store and the model, and kept here so close can dispose it.
    observer = new BasinGisListener(this, basinModel);
  }

  public void close() {
    closeDataSource();
    Optional.ofNullable(projector).ifPresent(LookupConverter::dispose);
    Optional.ofNullable(observer).ifPresent(BasinListenerAdapter3::dispose);
  }

  /**
   * Forgets what the store holds for the current terrain: the open data source is closed (the next
   * read reopens the file) and the terrain record is dropped until loadBasin sets another.
   */
  public void clear() {
    closeDataSource();
    terrain = null;
  }

  /**
   * Synchronized on the same monitor as openDataSource and the geometry reads, so the native
   * handle cannot be deleted while one of them is using it. Nulling the field makes the next read
   * reopen the file.
   */
  public synchronized void closeDataSource() {
    if (dataSource != null) {
      dataSource.delete();
    }
    dataSource = null;
  }

  public String getDataSourcePath() {
    return BasinFileLocator.getPath(basinModel).toString();
  }

  /**
   * Double-checked open: the cached source is returned without locking; otherwise the file is
   * opened read-only under the monitor, and only if it exists. A missing file leaves the field
   * null, so every later call tries again.
   */
  private DataSource openDataSource() {
    DataSource result = dataSource;
    if (result != null) return result;
    synchronized (this) {
      if (dataSource == null) {
        String filePath = BasinFileLocator.getPath(basinModel).toString();
        if (Files.exists(Paths.get(filePath)))
          dataSource = ogr.Open(filePath, gdalconst.GA_ReadOnly);
      }
    }
    return dataSource;
  }

  /**
   * Moves the storage folder named after the model's current name to the sanitized new name under
   * the same basin folder; nothing happens when the old folder does not exist.
   */
  public void rename(String name) {
    File file = new File(getStorageFilePath());
    if (file.exists()) {
      file.renameTo(new File(FileUtil.joinPath(DataUtil.getBasinFolder(),
          FileUtil.sanitizeName(name))));
    }
  }

  /**
   * The folder's contents are removed before the folder itself, because File.delete cannot remove
   * a directory that is not empty.
   */
  public void deleteStoreFiles() {
    File basinFolder = new File(getStorageFilePath());
    deleteChildren(basinFolder);
    basinFolder.delete();
  }

  /**
   * Depth-first: each subdirectory is emptied by the recursive call before its own delete is
   * attempted.
   */
  private void deleteChildren(File folder) {
    if (!folder.exists()) {
      return;
    }
    if (folder.isFile()) {
      return;
    }
    File[] files = folder.listFiles();
    for (File file : files) {
      if (file.isDirectory()) {
        deleteChildren(file);
      }
      file.delete();
    }
  }

  public String getCrsDirectory() {
    if (terrain == null) {
      return "";
    }
    return terrain.getCrsDirectory(getSelectedId());
  }

  public String getStorageFilePath() {
    return FileUtil.joinPath(DataUtil.getBasinFolder(),
        FileUtil.sanitizeName(basinModel.name()));
  }

  public boolean hasBasinFile() {
    if (terrain == null) {
      return false;
    }
    // Requires a loaded terrain whose file path names an existing regular file.
    Path path = Path.of(terrain.getFilePath());
    return Files.isRegularFile(path) && Files.exists(path);
  }

  public void loadBasin(String basinId) {
    applyBasinRecord(ProjectDataRegistry.getSelection(basinId));
  }

  /**
   * A null record is ignored and the previous terrain stays selected. The extent takes the
   * record's spatial reference only when it has none yet. Availability is then computed for the
   * extent's reference. Set.of throws if the returned array holds a duplicate or a null.
   */
  private void applyBasinRecord(MathUtil value) {
    if (value == null) { return; }
    BasinExtent ext = basinModel.getBasinExtent();
    if (!ext.hasSpatialReference()) {
      ext.setSpatialReference(value.getSpatialReference());
    }
    terrain = value;
    Set<TerrainLayer> enabledKinds =
        Set.of(value.availableTerrainFiles(ext.getSpatialReference()));
    // Every layer kind not available for this reference is removed from the map and every
    // available kind is added. For example, if two kinds are available, all other kinds are
    // removed and those two are added.
    Set<TerrainLayer> disabledKinds = new HashSet<>(Set.of(TerrainLayer.values()));
    disabledKinds.removeAll(enabledKinds);
    for (TerrainLayer layer : disabledKinds) {
      basinModel.getMapLayers().removeLayersOfType(layer);
    }
    for (TerrainLayer layer : enabledKinds) {
      basinModel.getMapLayers().addLayerOfType(layer);
    }
    // Fired after the layer updates so listeners see the final layer set.
    basinModel.getBasinExtent().fireChanged();
  }

  /**
   * The key for every terrain path lookup is the extent's spatial reference string, so changing
   * the reference changes which files are reported.
   */
  private String getSelectedId() {
    return basinModel.getBasinExtent().getSpatialReference();
  }

  /**
   * This and the other has-checks return false without a loaded terrain, and otherwise ask the
   * terrain about the extent's current spatial reference.
   */
  public boolean hasSinkFill() {
    if (terrain == null) {
      return false;
    }
    String s = basinModel.getBasinExtent().getSpatialReference();
    return terrain.hasSinkFill(s);
  }

  public boolean hasFlowDirectionSlopeAndAccumulationFiles() {
    if (terrain == null) {
      return false;
    }
    String s = basinModel.getBasinExtent().getSpatialReference();
    return terrain.hasFlowDirectionSlopeAndAccumulationFiles(s);
  }

  public boolean hasStreams() {
    if (terrain == null) {
      return false;
    }
    String s = basinModel.getBasinExtent().getSpatialReference();
    return terrain.hasStreams(s);
  }

  public boolean hasBinaryStreams() {
    if (terrain == null) {
      return false;
    }
    String s = basinModel.getBasinExtent().getSpatialReference();
    return terrain.hasBinaryStreams(s);
  }

  public String getTerrainFilePath() {
    if (terrain == null) {
      return "";
    }
    return terrain.getTerrainFilePath(getSelectedId());
  }

  public String getReconditionedFilePath() {
    if (terrain == null) {
      return "";
    }
    return terrain.getReconditionedFilePath(getSelectedId());
  }

  public String getSinkFillFilePath() {
    if (terrain == null) {
      return "";
    }
    return terrain.getSinkFillFilePath(getSelectedId());
  }

  public String getSinkLocationsFilePath() {
    if (terrain == null) {
      return "";
    }
    return terrain.getSinkLocationsFilePath(getSelectedId());
  }

  public String getFlowDirectionFilePath() {
    // The flow direction and flow accumulation files are both guarded by hasFlowDirectionSlopeAndAccumulationFiles, as they
    // come as a pair.
    if (hasFlowDirectionSlopeAndAccumulationFiles()) {
      return terrain.getFlowDirectionFilePath(getSelectedId());
    }
    return "";
  }

  /**
   * Guarded by the same pair check as the flow direction path.
   */
  public String getFlowAccumulationFilePath() {
    if (hasFlowDirectionSlopeAndAccumulationFiles()) {
      return terrain.getFlowAccumulationFilePath(getSelectedId());
    }
    return "";
  }

  /**
   * The streams and binary-streams paths are guarded by their own checks, so each returns "" when
   * its file is not reported for the current reference.
   */
  public String getStreamsFilePath() {
    if (hasStreams()) {
      return terrain.getStreamsFilePath(getSelectedId());
    }
    return "";
  }

  public String getBinaryStreamsFilePath() {
    if (hasBinaryStreams()) {
      return terrain.getBinaryStreamsFilePath(getSelectedId());
    }
    return "";
  }

  public String getDisplayValue() {
    // The sink fill file takes precedence; the terrain file is given only when there is no sink
    // fill file but the terrain file exists.
    if (hasSinkFill()) {
      return terrain.getSinkFillFilePath(getSelectedId());
    } else if (hasBasinFile()) {
      String id = basinModel.getBasinExtent().getSpatialReference();
      return terrain.getTerrainFilePath(id);
    }
    return "";
  }

  public double getAreaIn(Unit<Area> targetUnit) {
    // Returns 0 when the terrain has no stream threshold area; the terrain must already be loaded,
    // as a null terrain is not checked here.
    if (!terrain.hasThresholdArea()) {
      return 0;
    }
    // The stored quantity is converted through its own unit's converter. For example, a threshold
    // of 2.5 km² asked for in square metres returns 2,500,000.
    @SuppressWarnings("unchecked") Quantity<Area> area =
        terrain.getThresholdArea();
    double value = area.getValue().doubleValue();
    return area.getUnit().getConverterTo(targetUnit).convert(value);
  }

  public String getBreakpointsPath() {
    // The breakpoints file sits inside this basin's storage folder and uses the SQLite file
    // extension.
    return Paths.get(getStorageFilePath(), "breakpoints" + DataUtil.getSqliteExt()).toString();
  }

  /**
   * Writes one point per node to the "breakpoints" layer and replaces whatever was there. A null
   * list does nothing. When no path is given, the file at getBreakpointsPath is used.
   */
  public void writeBreakpoints(
      List<BasinInfo> nodes, Optional<String> optionalPath) {
    if (nodes == null) {
      return;
    }
    String filePath;
    if (optionalPath.isPresent()) {
      filePath = optionalPath.get();
    } else {
      filePath = getBreakpointsPath();
    }
    File hdFile = new File(filePath);
    DataSource hdDataSource = null;
    // A new file gets its parent folders, a SQLite data source and a point layer in the extent's
    // spatial reference. The layer has no attribute fields.
    if (!hdFile.exists()) {
      try {
        File folder = hdFile.getParentFile();
        if (!folder.exists()) {
          folder.mkdirs();
        }
        Driver driver = ogr.GetDriverByName(
            DataUtil.getSqliteType());
        hdDataSource = driver.CreateDataSource(hdFile.getCanonicalPath());
        String wkt = basinModel.getBasinExtent().getSpatialReference();
        SpatialReference sr = new SpatialReference(wkt);
        hdDataSource.CreateLayer("breakpoints", sr,
            ogr.wkbPoint);
        // The native spatial reference is released once the layer has been created.
        sr.delete();
      } catch (IOException e) {
        logger.log(Level.SEVERE, e, e::getMessage);
      }
    } else {
      try {
        // An existing file is opened for update and emptied, so that after the write it holds only
        // the given nodes.
        hdDataSource = ogr.Open(hdFile.getCanonicalPath(), true);
        Layer layer = hdDataSource.GetLayer("breakpoints");
        Feature feature = null;
        // All feature ids are collected before any deletion, so the read cursor never walks a
        // layer that is changing under it.
        ArrayList<Long> fidsToDelete = new ArrayList<>();
        while ((feature = layer.GetNextFeature()) != null) {
          fidsToDelete.add(feature.GetFID());
        }
        for (Long fid : fidsToDelete) {
          layer.DeleteFeature(fid);
        }
      } catch (IOException e) {
        logger.log(Level.SEVERE, e, e::getMessage);
      }
    }
    // Creating or opening the file failed, for example when getCanonicalPath threw, so nothing is
    // written.
    if (hdDataSource == null) {
      return;
    }
    Layer hdLayer = hdDataSource.GetLayer("breakpoints");
    FeatureDefn featureDefinition = hdLayer.GetLayerDefn();
    for (BasinInfo node : nodes) {
      // Each node becomes a bare point at its x and y; no fields are set.
      Geometry point = new Geometry(ogr.wkbPoint);
      point.AddPoint(node.getX(), node.getY());
      Feature feature = new Feature(featureDefinition);
      feature.SetGeometry(point);
      hdLayer.CreateFeature(feature);
    }
    // Flushed before the handle is released so the features reach the file.
    hdDataSource.FlushCache();
    hdDataSource.delete();
  }

  /**
   * True only when the layer file exists in the basin's storage folder.
   */
  public boolean hasDataFile() {
    boolean result = false;
    String filePath = FileUtil.joinPath(
        getStorageFilePath(), DataUtil.getLayerFileName());
    File file = new File(filePath);
    if (file.exists()) {
      result = true;
    }
    return result;
  }

  /**
   * The lock is held only while opening. The caller owns the returned source and must release it.
   * The result is null when the file is missing or its canonical path cannot be resolved.
   */
  public DataSource openLayerSource(boolean update) {
    lock.lock();
    try {
      String filePath = FileUtil.joinPath(
          getStorageFilePath(), DataUtil.getLayerFileName());
      File file = new File(filePath);
      DataSource result = null;
      if (file.exists()) {
        try {
          if (update) {
            result = ogr.Open(file.getCanonicalPath(),
                gdalconst.GA_Update);
          } else {
            result = ogr.Open(file.getCanonicalPath(), gdalconst.GA_ReadOnly);
          }
        } catch (IOException e) {
          logger.log(Level.WARNING, e, e::getMessage);
        }
      }
      return result;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Opens its own update connection to the basin file and deletes every feature of the first layer
   * named layerName inside one transaction. Nothing happens when the file is missing or has no
   * such layer. The finally block still runs after the early return, so the lock is always
   * released.
   */
  public void clearLayer(String layerName) {
    Driver driver = ogr.GetDriverByName("SQLITE");
    String filePath = BasinFileLocator.getPath(basinModel).toString();
    if (Files.exists(Paths.get(filePath))) {
      lock.lock();
      DataSource dataSource = driver.Open(filePath, gdalconstConstants.GA_Update);
      try {
        if (dataSource == null) {
          return;
        }
        dataSource.StartTransaction();
        int layerCount = dataSource.GetLayerCount();
        for (int i = 0; i < layerCount; ++i) {
          Layer layer = dataSource.GetLayer(i);
          if (!layer.GetName().equals(layerName)) continue;
          Feature feature = layer.GetNextFeature();
          while (feature != null) {
            layer.DeleteFeature(feature.GetFID());
            feature = layer.GetNextFeature();
          }
          break;
        }
        dataSource.CommitTransaction();
      } finally {
        if (dataSource != null) {
          dataSource.delete();
        }
        lock.unlock();
        driver.delete();
      }
    }
  }

  /**
   * Works like clearLayer but keeps the features whose ids are in keepers. For example, with ids
   * {1, 2, 3} and keepers {2}, features 1 and 3 are deleted.
   */
  private void deleteFeaturesExcept(String layerName, Set<Long> keepers) {
    Driver driver = ogr.GetDriverByName("SQLITE");
    String filePath = BasinFileLocator.getPath(basinModel).toString();
    if (Files.exists(Paths.get(filePath))) {
      lock.lock();
      DataSource dataSource = driver.Open(filePath, gdalconstConstants.GA_Update);
      try {
        if (dataSource == null) {
          return;
        }
        dataSource.StartTransaction();
        int layerCount = dataSource.GetLayerCount();
        for (int i = 0; i < layerCount; ++i) {
          Layer layer = dataSource.GetLayer(i);
          if (!layer.GetName().equals(layerName)) continue;
          Feature feature = layer.GetNextFeature();
          while (feature != null) {
            long id = feature.GetFID();
            if (keepers.contains(id)) {
              feature = layer.GetNextFeature();
              continue;
            } else {
              layer.DeleteFeature(id);
            }
            feature = layer.GetNextFeature();
          }
          break;
        }
        dataSource.CommitTransaction();
      } finally {
        if (dataSource != null) {
          dataSource.delete();
        }
        lock.unlock();
        driver.delete();
      }
    }
  }

  /**
   * Opens the basin file without update access and collects every feature id of the named layer.
   * The set is empty when the file is missing or cannot be opened.
   */
  final Set<Long> getFeatureIds(String layerName) {
    Driver driver = ogr.GetDriverByName("SQLITE");
    String filePath = BasinFileLocator.getPath(basinModel).toString();
    Set<Long> result = new HashSet<>();
    if (Files.exists(Paths.get(filePath))) {
      lock.lock();
      DataSource dataSource = driver.Open(filePath);
      try {
          if (dataSource == null) {
            return result;
          }
          Layer layer = dataSource.GetLayerByName(layerName);
          Feature feature = layer.GetNextFeature();
          while (feature != null) {
            result.add(feature.GetFID());
            feature = layer.GetNextFeature();
          }
      } finally {
        if (dataSource != null) {
          dataSource.delete();
        }
        lock.unlock();
        driver.delete();
      }
    }
    return result;
  }

  /**
   * Only subbasin, reservoir and reach elements have a layer; for other types this returns null.
   * The first feature whose "name" field equals name is converted to JTS.
   */
  public org.locationtech.jts.geom.Geometry getGeometry(
      String name, ElementType elementType) {
    String layerName = getLayerName(elementType);
    if (layerName == null) {
      return null;
    }
    org.locationtech.jts.geom.Geometry result = null;
    if (openDataSource() != null) {
      // dataSource is read again under the monitor because closeDataSource may have nulled it
      // after openDataSource returned.
      synchronized (this) {
        Layer layer = dataSource == null ? null : dataSource.
            GetLayerByName(layerName);
        if (layer != null) {
          Feature f = layer.GetNextFeature();
          while (f != null) {
            if (!f.GetFieldAsString("name").equals(name)) {
              f = layer.GetNextFeature();
              continue;
            }
            org.gdal.ogr.Geometry geometry = f.GetGeometryRef();
            result = GeometryConverter.toJts(geometry);
            geometry.delete();
            f.delete();
            break;
          }
          // The shared layer's cursor is reset so the next scan of the cached source starts at the
          // first feature.
          layer.ResetReading();
          layer.delete();
        }
      }
    }
    if (result != null) return result;
    // Fall back to the element's stored latitude/longitude
    BasinElement2 element = basinModel.getElementManager().getElement(name);
    // Values outside ±90 latitude or ±180 longitude give null. For example, a latitude of 95
    // returns null without building a point.
    final double LAT_MIN = 90;
    final double LON_MIN = 180;
    double latitude = element.getLatitude().getDegrees();
    double longitude = element.getLongitude().getDegrees();
    if (latitude < -LAT_MIN || latitude > LAT_MIN || longitude < -LON_MIN ||
        longitude > LON_MIN) {
      return null;
    }
    GeometryFactory factory = new GeometryFactory();
    String wkt = basinModel.getBasinExtent().getSpatialReference();
    // The point is built with longitude as x and latitude as y. The projector transforms it from
    // the normalized form of the extent's WKT to the WKT as stored.
    if (wkt != null) {
      String normalizedWkt = Strings.normalize(wkt);
      Point dinodePoint =
          factory.createPoint(new Coordinate(longitude, latitude));
      return projector.getTransform(normalizedWkt, wkt).transform(dinodePoint);
    }
    return factory.createPoint(new Coordinate(longitude, latitude));
  }

  /**
   * Collects every subbasin feature from the cached source as JTS geometry and hands the list to
   * the merger. When the source cannot be opened, the merger gets an empty list.
   */
  org.locationtech.jts.geom.Geometry getSubbasinUnion() {
    String subbasinLayerName = getLayerName(ElementType.SUBBASIN);
    if (subbasinLayerName == null) {
      return null;
    }
    List<org.locationtech.jts.geom.Geometry> geoms = new ArrayList<>();
    if (openDataSource() != null) {
      synchronized (this) {
        Layer layer = dataSource == null ? null : dataSource.GetLayerByName(subbasinLayerName);
        if (layer != null) {
          Feature f = layer.GetNextFeature();
          while (f != null) {
            Geometry geometry = f.GetGeometryRef();
            geoms.add(GeometryConverter.toJts(geometry));
            geometry.delete();
            f.delete();
            f = layer.GetNextFeature();
          }
          layer.ResetReading();
          layer.delete();
        }
      }
    }
    GeometryMerger builder = GeometryMerger.create();
    return builder.merge(geoms);
  }

  /**
   * Maps each element type to its layer in the basin file; every other type has no layer and gives
   * null.
   */
  private String getLayerName(ElementType elementType) {
    switch (elementType) {
      case SUBBASIN:
        return "subbasin2d";
      case RESERVOIR:
        return "reservoir2d";
      case REACH:
        return "reach2d";
    }
    return null;
  }

    /** The terrain the basin's map uses, as the basin's map extent sets it: its record is loaded (loadBasin). */
    private String terrainName;

    /**
     * The name is stored even when loadBasin finds no record for it, in which case the previous
     * terrain stays selected.
     */
    public void setTerrain(String name) {
        this.terrainName = name;
        loadBasin(name);
    }

    public String getTerrainName() {
        return terrainName;
    }
}
