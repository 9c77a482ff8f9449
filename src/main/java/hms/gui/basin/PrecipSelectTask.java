/*
 * Shows a PrecipMethodType in a MetEditPanel's precipitation combo, as a Runnable queued for the
 * Swing event dispatch thread. When run executes, it skips a disposed panel and maps the type to a
 * message key through an equals chain. It then sets the localized text as both the selected item
 * and the original value. Types not matched map to the no-precipitation entry.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.met.gridded.PrecipMethodType;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the precipitation method selection.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the <code>EventDispatchThread</code>
 * where the Swing GUI components are managed.
 */
class PrecipSelectTask implements Runnable {
  /**
   * Must be non-null, because run calls equals on it before any combo update.
   */
  final PrecipMethodType method;
  final MetEditPanel panel;
  
  
  /**
   * Constructs a <code>PrecipSelectTask</code>.
   * @param source Class that is submitting this task.
   * @param method Precipitation method.
   */
  PrecipSelectTask(MetEditPanel source, PrecipMethodType method) {
    panel = source;
    this.method = method;
  }
  
  /**
   * Sets the precipitation field in the MetEditPanel GUI.
   * This method is submitted to the EventDispatchThread
   * via <code>SwingUtilities.invokeLater</code>.
   */
  @Override
  public void run() {
	  // The queued task may execute after the panel is disposed; this check keeps it from writing
	  // to that panel's combo.
	  if (panel.disposed) {
		  return;
	  }
    // Selected item and original value always receive the same localized string; for example,
    // WEIGHTED_GAGES resolves Gages_Name for both calls.
    if (method.equals(PrecipMethodType.SPECIFIED_AVERAGE)) {
      panel.precipCombo.setSelectedItem(Messages.getText("Hyeto_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("Hyeto_Name"));
    }
    else if (method.equals(PrecipMethodType.WEIGHTED_GAGES)) {
      panel.precipCombo.setSelectedItem(Messages.getText("Gages_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("Gages_Name"));
    }
    else if (method.equals(PrecipMethodType.INVERSE_DISTANCE)) {
      panel.precipCombo.setSelectedItem(Messages.getText("Inverse_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("Inverse_Name"));
    }
    else if (method.equals(PrecipMethodType.GRIDDED_PRECIP)) {
      panel.precipCombo.setSelectedItem(Messages.getText("Grid_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("Grid_Name"));
    }
    else if (method.equals(PrecipMethodType.METSIM_PRECIP)) {
      panel.precipCombo.setSelectedItem(Messages.getText("MetSimPrecip_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("MetSimPrecip_Name"));
    }
    else if (method.equals(PrecipMethodType.FREQ_HYPOTHETICAL)) {
      panel.precipCombo.setSelectedItem(Messages.getText("Frequency_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("Frequency_Name"));
    }
    else if (method.equals(PrecipMethodType.HYPOTHETICAL_STORM)) {
      panel.precipCombo.setSelectedItem(Messages.getText("Hypothetical_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("Hypothetical_Name"));
    }
    else if (method.equals(PrecipMethodType.SCS_STORM)) {
      // SCS_STORM uses the same Hypothetical_Name entry as HYPOTHETICAL_STORM, so both types show
      // identical text in the combo.
      panel.precipCombo.setSelectedItem(Messages.getText("Hypothetical_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("Hypothetical_Name"));
    }
    else if (method.equals(PrecipMethodType.STANDARD_PROJECT)) {
      panel.precipCombo.setSelectedItem(Messages.getText("SPS_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("SPS_Name"));
    }
    else if (method.equals(PrecipMethodType.HMR_52)) {
      panel.precipCombo.setSelectedItem(Messages.getText("HMR52_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("HMR52_Name"));
    }
    else if (method.equals(PrecipMethodType.INTERPOLATED)) {
    	panel.precipCombo.setSelectedItem(Messages.getText("InterpolationPrecip_Name"));
    	panel.precipCombo.setOriginalValue(Messages.getText("InterpolationPrecip_Name"));
    }
    else {
      // Any PrecipMethodType not listed above lands here and displays the no-precipitation entry.
      panel.precipCombo.setSelectedItem(Messages.getText("No_Precip_Name"));
      panel.precipCombo.setOriginalValue(Messages.getText("No_Precip_Name"));
    }
  }

}
