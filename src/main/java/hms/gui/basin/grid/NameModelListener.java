package hms.gui.basin.grid;

import hms.model.ModelBase;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;

/**
 * Basic data set collection listener that responds to a single data set's name changes.
 */
class NameModelListener extends DataListener {

  /** Name of the tracked data set. */
  final String targetName;
  /** Parent subpanel. */
  final GridParameterPanel owner;

  /**
   * Create a data listener that refreshes its owner panel when the name of the
   * provided data set changes.
   *
   * @param owner       Parent grid tab panel.
   * @param modelRegistry Registry of currently modifiable grids with the one being edited.
   * @param target      Name of the tracked data set.
   */
  NameModelListener(final GridParameterPanel owner, final ModelBase modelRegistry, final String target) {
    // Listens on the whole registry, so every data set change arrives here and is filtered by
    // name.
    super(modelRegistry);
    this.owner = owner;
    this.targetName = target;
  }

  /**
   * Refresh the owner panel when the tracked data set changes.
   *
   * @param newName Name of the data set that was updated.
   * @param gridData Dataset that received the name change update.
   */
  @Override
  public void onParameterChanged(final String newName, final CropGrid gridData) {
    // The comparison ignores case; on a match the displayed name comes from the grid object, not
    // from the reported name.
    if (newName.equalsIgnoreCase(this.targetName))
      this.owner.setName(gridData.getName());
  }

}
