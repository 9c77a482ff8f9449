package hms.gui.reservoir;

import hms.model.basin.DiversionLink;
import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;

/**
 * Listens for reservoir element changes from basin model and updates the editor.
 */
class ReservoirBasinListener extends StructureListenerAdapter {

  final ReservoirEditor editor;

  /**
   * Constructs a ReservoirBasinListener and hooks up with the Reservoir element.
   *
   * @param editor the Reservoir panel to update.
   * @param element the Reservoir element to attach events from.
   */
  ReservoirBasinListener(ReservoirEditor editor, Reservoir element) {
    // The superclass hooks this listener to the element.
    super(element);
    this.editor = editor;
  }

  @Override
  public void onDiversionChanged(DiversionLink link) {
    // Any diversion change rereads the auxiliary flow from the element; the link argument is not
    // used.
    editor.updateAuxConnect();
  }
}
