package hms.gui.reservoir;

import java.awt.Component;

/**
 * ElementEditor without any components, for unsupported routes.
 */
class EmptyElementEditor extends ElementEditor {

  /**
   * Nothing to refresh, since this editor shows no fields and is never modified.
   */
  @Override
  public void refresh() {
  }

  /**
   * Returns an array of components suitable for adding to an assigning panel.
   */
  @Override
  public Component[] getComponents() {
    return new Component[0];
  }

  /**
   * Returns whether any changes have been made since construction or last apply().
   */
  @Override
  public boolean isModified() {
    return false;
  }

  /**
   * Copies all Panel components changes into this Reservoir.
   */
  @Override
  public void apply() {
  }
}
