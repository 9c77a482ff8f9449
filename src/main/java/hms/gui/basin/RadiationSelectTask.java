package hms.gui.basin;

import hms.model.met.radiation.shortwave.ShortwaveType;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the shortwave radiation selection.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the <code>EventDispatchThread</code>
 * where the Swing GUI components are managed.
 */
class RadiationSelectTask implements Runnable {
  final ShortwaveType radiation;
  final MetEditPanel panel;
  
  
  /**
   * Constructs a <code>RadiationSelectTask</code>.
   * @param source Class that is submitting this task.
   * @param rad Shortwave radiation.
   */
  RadiationSelectTask(MetEditPanel source, ShortwaveType rad) {
    panel = source;
    radiation = rad;
  }
  
  /**
   * Sets the shortwave radiation field in the MetEditPanel GUI.
   * This method is submitted to the EventDispatchThread
   * via <code>SwingUtilities.invokeLater</code>.
   */
  @Override
  public void run() {
	  // Skip the update if the panel was disposed before this queued task ran.
	  if (panel.disposed) {
		  return;
	  }
	    // Selection and cached item get the same display text so the two agree, as right after a
	    // load. A null radiation throws here.
	    panel.shortwaveCombo.setSelectedItem(radiation.getDisplayName());
	    panel.shortwaveCombo.setOriginalValue(radiation.getDisplayName());
	  }

}
