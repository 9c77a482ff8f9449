package hms.gui.basin.grid;

import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;
import hms.model.data.gridmapping.GridMapping;

import javax.measure.Unit;

/**
 * Model listener that responds to changes to the fields that appear on a grid's basic
 * panel (name, description, units, and grid mapping).
 */
class UnitsListener extends CropGridListener {

  /** Parent grid tab. */
  final GridParameterPanel owner;

  /**
   * Create a grid listener that refreshes its owner panel when the grid changes.
   *
   * @param owner Parent grid tab panel.
   * @param model Model that is being monitored for change events.
   */
  UnitsListener(final GridParameterPanel owner, final CropGrid model) {
    super(model);
    this.owner = owner;
  }

  /**
   * Refresh the owner panel when the grid name changes.
   *
   * @param newName New name for the grid.
   */
  @Override
  public void onNameChanged(final String newName) {
    this.owner.setName(newName);
  }

  /**
   * Refresh the owner panel when the grid's description changes.
   *
   * @param newDescription New description for the grid.
   */
  @Override
  public void onDescriptionChanged(final String newDescription) {
    this.owner.setDescription(newDescription);
  }

  /**
   * Refresh the owner panel when the grid's units change.
   *
   * @param newUnit New units for the grid.
   */
  @Override
  public void onUnitsChanged(final Unit<?> newUnit) {
    // Units and scale both come from the grid's unit, so both are refreshed together.
    this.owner.refreshUnits();
    this.owner.refreshScale();
  }

  /**
   * Refresh the owner panel when the grid mapping changes and notify listeners.
   *
   * @param mapping New grid mapping for the grid.
   */
  @Override
  public void onMappingChanged(final GridMapping mapping) {
    this.owner.refreshMapping();

    // Passes the grid as the new value so GridTabPanel can forward it to other tabs.
    this.owner.changeSupport.firePropertyChange("MappingTab", null, this.owner.model);
  }

}
