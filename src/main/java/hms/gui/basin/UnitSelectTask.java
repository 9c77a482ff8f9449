package hms.gui.basin;

import hms.Messages;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the units selection.
 * Units defines whether english or metric units are used.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the <code>EventDispatchThread</code>
 * where the Swing GUI components are managed.
 */
class UnitSelectTask implements Runnable {
  /**
   * Only the value 1 means English; 0, 2 or -1 all select metric.
   */
  final int englishUnits;
  final MetEditPanel panel;
  
  
  /**
   * Constructs a <code>UnitSelectTask</code>.
   * @param source Class that called this task.
   * @param units 1 for english, otherwise metric.
   */
  UnitSelectTask(MetEditPanel source, int units) {
    panel = source;
    englishUnits = units;
  }
  
  /**
   * Sets the english/metric field in the MetEditPanel GUI.
   * This method is submitted to the EventDispatchThread
   * via <code>SwingUtilities.invokeLater</code>.
   */
  @Override
  public void run() {
	  // A panel disposed before this queued task ran is left untouched.
	  if (panel.disposed) {
		  return;
	  }
    // Selection and cached item are set to the same text so they agree.
    if (englishUnits == 1) {
      panel.unitsCombo.setSelectedItem(Messages.getText("Met_English"));
      panel.unitsCombo.setOriginalValue(Messages.getText("Met_English"));
    }
    else {
      panel.unitsCombo.setSelectedItem(Messages.getText("Met_Metric"));
      panel.unitsCombo.setOriginalValue(Messages.getText("Met_Metric"));
    }
  }
}
