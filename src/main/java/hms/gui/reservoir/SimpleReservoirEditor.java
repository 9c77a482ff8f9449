package hms.gui.reservoir;

import hms.model.basin.reservoir.PulReservoirRoute;

import java.awt.Component;

/**
 * Edits a Reservoir element that has Reservoir route.
 */
public class SimpleReservoirEditor extends ElementEditor {

  private final ReservoirEditor2 editor;

  /**
   * Constructs a SimpleReservoirEditor for the given Reservoir route.
   */
  public SimpleReservoirEditor(PulReservoirRoute route) {
    // All fields come from ReservoirEditor2, and its refresh events are forwarded to this editor's
    // listeners.
    editor = new ReservoirEditor2(route);
    editor.addRefreshListener(event -> fireRefresh());
  }

  @Override
  public void refresh() {
    // Refresh is passed on to the wrapped ReservoirEditor2.
    editor.refresh();
  }

  /**
   * Returns an array of components suitable for adding to an assigning panel.
   */
  @Override
  public Component[] getComponents() {
    return editor.getComponents();
  }

  /**
   * Returns whether any changes have been made since construction or last apply().
   */
  @Override
  public boolean isModified() {
    return editor.isModified();
  }

  /**
   * Copies all Panel components changes into this Reservoir.
   */
  @Override
  public void apply() {
    editor.apply();
  }
}
