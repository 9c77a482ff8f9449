/*
 * Watches one element state. Value and label changes queue tasks on the Swing event thread, keyed
 * by the basin model name, the element's current name and the old value or label.
 */
package hms.gui.explorer;

import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.EnergyBudgetHelper;

import javax.swing.SwingUtilities;

class NamedElementListener extends EnergyBudgetHelper {
  private final ElementState source;
  private final String key;
  private final String basinName;

  NamedElementListener(ElementState source) {
      super(source);
      this.source = source;
      // Key and basin name are captured once here, so they keep the values from construction. The
      // handlers read the source's name afresh when each event arrives.
      this.key = source.getName();
      this.basinName = source.getBasin().getModel().name();
  }

  public String getBasinName() {
    return this.basinName;
  }

  public String getKey() {
    return this.key;
  }

  @Override
  public void onValueChanged(String oldValue) {
      SwingUtilities.invokeLater(new BasinElevationBandInserter(this.basinName, this.source.getName(), oldValue));
  }

  @Override
  public void onLabelChanged(String oldLabel) {
      SwingUtilities.invokeLater(new RemoveNodeByKeysTask(this.basinName, this.source.getName(), oldLabel));
  }

}
