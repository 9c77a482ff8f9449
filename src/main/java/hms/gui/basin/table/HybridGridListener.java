/*
 * Keeps a HybridParameterSet's five initial-condition grid selections in step with the project's
 * grid data. When a grid is removed, a selection naming it is cleared to the empty string. When a
 * grid is renamed, a matching selection takes the new name. The grid's data type picks the one
 * field to check, so a grid is only matched against the selection for its own type, and every
 * update goes through the owner's setters so the owner fires its change events.
 */
package hms.gui.basin.table;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

class HybridGridListener extends DataListener {

  /**
   * Parameter set whose package-private grid fields are read directly here and updated only
   * through its setters.
   */
  final HybridParameterSet owner;
  HybridGridListener(HybridParameterSet owner, ModelBase model) {
    super( model );
    this.owner = owner;
  }

  @Override
  public void onGridRemoved(CropGrid grid) {
    // Example: removing an ALBEDO grid named X clears initialAlbedoGrid only if it currently
    // equals X; a SWE selection that also equals X is left untouched.
    switch ( grid.getDataType() ) {
      case SNOW_WATER_EQUIVALENT:
        if ( owner.initialSweGrid.equals( grid.getName() ) ) {
          // The empty string is the owner's stored form for no grid selected.
          owner.setInitialSweGrid("");
        }
        break;
      case LIQUID_WATER_CONTENT:
        if ( owner.initialLiquidGrid.equals( grid.getName() ) ) {
          owner.setInitialLiquidGrid("");
        }
        break;
      case ALBEDO:
        if ( owner.initialAlbedoGrid.equals( grid.getName() ) ) {
          owner.setInitialAlbedoGrid("");
        }
        break;
      case TEMPERATURE:
        if ( owner.initialAtiGrid.equals( grid.getName() ) ) {
          owner.setInitialAtiGrid("");
        }
        break;
      case COLD_CONTENT:
        if ( owner.initialHeatDeficitGrid.equals( grid.getName() ) ) {
          owner.setInitialHeatDeficitGrid("");
        }
        break;
      // Other data types have no initial grid field and are ignored.
      default:
        break;
    }
  }

  @Override
  public void onGridRenamed(String oldName, CropGrid grid) {
    // The match uses oldName because the grid object already carries its new name.
    String newName = grid.getName();
    switch ( grid.getDataType() ) {
      case SNOW_WATER_EQUIVALENT:
        if ( owner.initialSweGrid.equals( oldName ) ) {
          owner.setInitialSweGrid( newName );
        }
        break;
      case LIQUID_WATER_CONTENT:
        if ( owner.initialLiquidGrid.equals( oldName ) ) {
          owner.setInitialLiquidGrid( newName );
        }
        break;
      case ALBEDO:
        if ( owner.initialAlbedoGrid.equals( oldName ) ) {
          owner.setInitialAlbedoGrid( newName );
        }
        break;
      case TEMPERATURE:
        if ( owner.initialAtiGrid.equals( oldName ) ) {
          owner.setInitialAtiGrid( newName );
        }
        break;
      case COLD_CONTENT:
        if ( owner.initialHeatDeficitGrid.equals( oldName ) ) {
          owner.setInitialHeatDeficitGrid( newName );
        }
        break;
      default:
        break;
    }
  }

}
