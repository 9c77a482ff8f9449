package hms.gui.results.animation;

import hec.map.WorldPt;

import app.grid.GridCell;
import hms.basin.sqlite.CellReader;
import hms.geo.transform.CoordinateTransform;
import hms.grid.GridDefinition;
import hms.map.layer.tile.BasinTileIndex;
import hms.map.layer.tile.CellDataWriter;
import hms.map.layer.tile.ResultsTileCache;
import hms.model.basin.BasinModel2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Geometry;

/**
 * Determines the position and data of each tile from each
 * tile's interior point (within geometry).
 */
class GeometryPointLocator extends BasinPointLocator {
  private final CellDataWriter cellWriter;
  private volatile List<Geometry> geometries;

  /**
   * Loads the basin's results tile cache up front. findName relies on cellWriter indices lining up
   * with the order of getPoints.
   */
  GeometryPointLocator(BasinModel2 basinModel, GridDefinition grid) {
    this.basinModel = basinModel;
    this.grid = grid;
    var cacheDir = ResultsTileCache.cacheDirectory(basinModel);
    var resultsTileCache = new ResultsTileCache(cacheDir);
    var tileIndex = new BasinTileIndex(basinModel);
    cellWriter = tileIndex.getMapper();
    // The cache is reset to the basin's extent, in the basin's own CRS, before it is loaded.
    resultsTileCache.reset(tileIndex, tileIndex.getWorldRect(basinModel.getSpatialProperties().getCrsName()));
    resultsTileCache.load();
  }

  /**
   * Return an array of WorldPts for the corresponding tiles.
   *
   * @return an array of WorldPts for the corresponding tiles.
   */
  @Override
  WorldPt[] getPoints() {
    // Checked once outside the lock so that later calls skip synchronization, and again inside so
    // the array is built only once.
    if (points != null) {
      return points;
    }
    synchronized (this) {
      if (points == null) {
        var g = collectGeometries();
        var built = new WorldPt[g.size()];
        for (int i = 0; i < built.length; i++) {
          // An interior point always lies inside its geometry, unlike a centroid of a concave
          // cell. Points stay in the basin CRS.
          var ip = g.get(i).getInteriorPoint();
          built[i] = new WorldPt(ip.getX(), ip.getY());
        }
        points = built;
      }
      return points;
    }
  }

  /**
   * Return an array of data indices corresponding to the spatial order of the tiles.
   *
   * @return an array of data indices corresponding to the spatial order of the tiles.
   */
  @Override
  int[] getCellIndices() {
    var outputCrs = grid.getCrs();
    var sourceCrs = basinModel.getSpatialProperties().getCrsName();
    // Interior points are moved from the basin CRS to the grid CRS before lookup. cellIndices[i]
    // belongs to the same geometry as points[i].
    try (var coordinateTransform = CoordinateTransform.builder().from(sourceCrs).to(outputCrs).build()) {
      var geometries = collectGeometries();
      var cellIndices = new int[geometries.size()];
      for (int i = 0; i < cellIndices.length; i++) {
        var ip = coordinateTransform.transform(geometries.get(i).getInteriorPoint());
        cellIndices[i] = grid.indexOf(ip);
      }
      return cellIndices;
    }
  }

  /**
   * Return the name of the subbasin underlying the point.
   *
   * @param point the point to locate.
   * @return the subbasin underlying the point.
   */
  @Override
  String findName(WorldPt point) {
    // Matching uses exact equality, so the point must be one returned by getPoints. Any other
    // point yields null.
    var index = indexOf(point);
    return index == -1 ? null : cellWriter.nameAt(index);
  }

  private int indexOf(WorldPt point) {
    var points = getPoints();
    for (int i = 0; i < points.length; i++) {
      if (point.equals(points[i])) {
        return i;
      }
    }
    return -1;
  }

  private List<Geometry> collectGeometries() {
    if (geometries != null) {
      return geometries;
    }
    synchronized (this) {
      if (geometries == null) {
        var collected = new ArrayList<Geometry>();
        // Only subbasins whose data source is a supported cell file contribute. With none, every
        // array built from this list is empty.
        for (var sb : basinModel.getSubbasins()) {
          var dataSource = sb.getDataSource().getName();
          if (CellReader.isSupportedFile(dataSource)) {
            var cellReader = CellReader.newBuilder().path(dataSource).layer("discretization").cellNames(new HashSet<>(Collections.singleton(sb.getId()))).build();
            // The set drops duplicate geometries within a subbasin. Its order is unspecified but
            // fixed once cached.
            collected.addAll(cellReader.readCells().stream().map(GridCell::getGeometry).collect(Collectors.toSet()));
          }
        }
        geometries = collected;
      }
      return geometries;
    }
  }
}
