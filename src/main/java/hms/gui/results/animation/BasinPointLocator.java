package hms.gui.results.animation;

import hec.map.WorldPt;

import hms.grid.GridDefinition;
import hms.model.basin.BasinModel2;

/**
 *
 * Finds the positions of associated region or function associated
 *  with a tile within a tile layer.
 */
abstract class BasinPointLocator {
  BasinModel2 basinModel;
  GridDefinition grid;
  /**
   * Cached tile positions. In GeometryPointLocator this stays null until the first getPoints call.
   */
  WorldPt[] points;

  /**
   * Uses the subbasin-based locator when the basin model has a flagged subbasin. Otherwise tile
   * positions come from each subbasin's cell geometries.
   */
  static BasinPointLocator create(BasinModel2 basinModel, GridDefinition grid) {
    return basinModel.hasFlaggedSubbasin() ? new SubbasinPointLocator(basinModel, grid) : new GeometryPointLocator(basinModel, grid);
  }

  /**
   * Return an array of WorldPts for the corresponding tiles.
   *
   * @return an array of WorldPts for the corresponding tiles.
   */
  abstract WorldPt[] getPoints();

  /**
   * Return an array of data indices corresponding to the spatial order of the tiles.
   *
   * @return an array of data indices corresponding to the spatial order of the tiles.
   */
  abstract int[] getCellIndices();

  /**
   * Return the name of the subbasin underlying the point.
   *
   * @param point the point to locate.
   * @return the name of the subbasin underlying the point.
   */
  abstract String findName(WorldPt point);
}
