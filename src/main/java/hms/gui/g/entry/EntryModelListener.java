package hms.gui.g.entry;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;

/**
 * Model listener that responds to changes to a grid's entry type and path.
 */
class EntryModelListener extends CropGridListener {

  /** Parent grid tab. */
  final EntryTab owner;

  /**
   * Create a grid listener that refreshes its owner panel when the grid changes.
   *
   * @param owner Parent grid tab panel.
   * @param model Model that is being monitored for change events.
   */
  EntryModelListener(final EntryTab owner, final CropGrid model) {
    super(model);
    this.owner = owner;
  }

  /**
   * Refresh the owner panel when the grid's data entry type and the path to the data
   * file change.
   *
   * @param source Factory that holds the grid's data entry type, path, and name.
   */
  @Override
  public void onEntryChanged(final DataSourceFactory source) {
    // Resets the initial values too, so after an external change the tab no longer counts as
    // modified.
    this.owner.entryTypeCombo.select(source.getEntryType());
    this.owner.valueField.setInitialText(source.getVariable());
    this.owner.pathField.setInitialPath(source.getPath());
  }

}
