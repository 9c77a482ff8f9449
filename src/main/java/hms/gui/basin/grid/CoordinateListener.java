package hms.gui.basin.grid;

import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;

import org.locationtech.jts.geom.Coordinate;

/**
 * Model listener that responds to changes to a grid's coordinates.
 */
class CoordinateListener extends CropGridListener {

  /** Parent grid tab. */
  final CoordinatePanel owner;

  /**
   * Create a coordinate listener that refreshes its owner panel when the grid changes.
   *
   * @param owner Parent grid coordinate tab panel.
   * @param model Grid that was changed.
   */
  CoordinateListener(final CoordinatePanel owner, final CropGrid model) {
    super(model);
    this.owner = owner;
  }

  /**
   * Refresh the owner panel when a coordinate field changes.
   *
   * @param coordinate New coordinate.
   */
  @Override
  public void onCoordinateChanged(final Coordinate coordinate) {
    // A single event refreshes both fields, since a Coordinate always carries x and y together.
    this.owner.refreshX();
    this.owner.refreshY();
  }

}
