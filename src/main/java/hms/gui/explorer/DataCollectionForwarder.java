/*
 * Forwards grid add, remove and rename events from a data set collection to the Swing event
 * thread. Each event becomes a task carrying the grid's name and type, so the tree changes run on
 * the thread Swing requires.
 */
package hms.gui.explorer;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;

import javax.swing.SwingUtilities;

class DataCollectionForwarder extends DataListener {

  DataCollectionForwarder(DataSetCollection collection) {
    super(collection);
  }

  @Override
  public void onGridAdded(CropGrid grid) {
    SwingUtilities.invokeLater(new AddGridTask(grid.getName(), grid.getType()));
  }

  @Override
  public void onGridRemoved(CropGrid grid) {
    SwingUtilities.invokeLater(new RemoveGridNodeTask(grid.getName(), grid.getType()));
  }

  @Override
  public void onGridRenamed(String oldName, CropGrid grid) {
    // The rename task gets the old name first and the new name second.
    SwingUtilities.invokeLater(new AddGridNodeTask(oldName, grid.getName(), grid.getType()));
  }
}
