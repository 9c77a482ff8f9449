package hms.gui.basin;

import hms.Messages;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the missing data handling selection.
 * The field defines whether default values are used or the run is aborted
 * when data are missing.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the <code>EventDispatchThread</code>
 * where the Swing GUI components are managed.
 */
class MissingSelectTask implements Runnable {
  /**
   * true selects "set to default" for missing data; false selects "abort".
   */
  final boolean useDefault;
  final MetEditPanel panel;
  
  
  /**
   * Constructs a <code>MissingSelectTask</code>.
   * @param source Class that is submitting this task.
   * @param defaultSelected Whether the default data option has been selected.
   */
  MissingSelectTask(MetEditPanel source, boolean defaultSelected) {
    panel = source;
    useDefault = defaultSelected;
  }
  
  /**
   * Sets the selection of the missing data handling field in the MetEditPanel GUI.
   * This method is submitted to the EventDispatchThread
   * via <code>SwingUtilities.invokeLater</code>.
   */
  @Override
  public void run() {
	  
	  // A panel disposed before this queued task ran is skipped.
	  if (panel.disposed) {
		  return;
	  }
    // Both the selection and the cached item get the same text, so the two agree after the update.
    if (useDefault) {
      panel.missingCombo.setSelectedItem(Messages.getText("Met_Missing_SetToDefault"));
      panel.missingCombo.setOriginalValue(Messages.getText("Met_Missing_SetToDefault"));
    }
    else {
      panel.missingCombo.setSelectedItem(Messages.getText("Met_Missing_Abort"));
      panel.missingCombo.setOriginalValue(Messages.getText("Met_Missing_Abort"));
    }
  }

}
