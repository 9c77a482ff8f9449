package hms.gui.basin;

import hms.model.met.radiation.longwave.LongwaveMethod;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the longwave radiation selection.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the <code>EventDispatchThread</code>
 * where the Swing GUI components are managed.
 */
class LongwaveSelectTask implements Runnable {
  final LongwaveMethod longwave;
  final MetEditPanel panel;
  
  
  /**
   * Constructs a <code>LongwaveSelectTask</code>.
   * @param source Class that is submitting this task.
   * @param method Longwave radiation method.
   */
  LongwaveSelectTask(MetEditPanel source, LongwaveMethod method) {
    panel = source;
    longwave = method;
  }
  
  /**
   * Sets the longwave radiation field in the MetEditPanel GUI.
   * This method is submitted to the EventDispatchThread
   * via <code>SwingUtilities.invokeLater</code>.
   */
  @Override
  public void run() {
	  // A panel disposed before this queued task ran is left untouched.
	  if (panel.disposed) {
		  return;
	  }
    // The same display text goes into both selection and cached item so they agree. A null
    // longwave method throws here.
    panel.longwaveCombo.setSelectedItem(longwave.getDisplayName());
    panel.longwaveCombo.setOriginalValue(longwave.getDisplayName());
	  }
}
