/*
 * Sets the evapotranspiration choice shown in a MetEditPanel's combo box from an EtType, as a
 * Runnable meant to run on the Swing event dispatch thread. The constructor captures the panel and
 * the method. Later, run checks the panel's disposed flag and walks an equals chain to pick a
 * message key. It then writes the resolved text as both the selected item and the combo's original
 * value. Any type not matched falls through to the no-evapotranspiration entry.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.met.evap.EtType;

/**
 * Custom <code>SwingUtilities.invokeLater</code> task for 
 * setting the evapotranspiration method selection.
 * Calling <code>SwingUtilities.invokeLater(this)</code>
 * causes this task to be executed on the <code>EventDispatchThread</code>
 * where the Swing GUI components are managed.
 */
class EtSelectTask implements Runnable {
  /**
   * Compared with equals at the start of run, so it must not be null, or run throws before the
   * combo is touched.
   */
  final EtType method;
  /**
   * Read only in run, for its disposed flag and its evapotransCombo.
   */
  final MetEditPanel panel;
  
  
  /**
   * Constructs a <code>EtSelectTask</code>.
   * @param source Class that is submitting this task.
   * @param method Evapotranspiration method.
   */
  EtSelectTask(MetEditPanel source, EtType method) {
    panel = source;
    this.method = method;
  }
  
  /**
   * Sets the evapotranspiration field in the MetEditPanel GUI.
   * This method is submitted to the EventDispatchThread
   * via <code>SwingUtilities.invokeLater</code>.
   */
  @Override
  public void run() {
	  // Because invokeLater queues the task, it can run after the panel was disposed; returning
	  // here leaves a released panel's combo untouched.
	  if (panel.disposed) {
		  return;
	  }
    // Each branch passes the same localized text to setSelectedItem and setOriginalValue, so the
    // shown selection and the recorded original agree; for example, PRIESTLEY_TAYLOR resolves the
    // PriestTaylorET_Name key and both calls get that text.
    if (method.equals(EtType.MONTHLY_EVAP)) {
      panel.evapotransCombo.setSelectedItem(Messages.getText("MonthlyET_Name"));
      panel.evapotransCombo.setOriginalValue(Messages.getText("MonthlyET_Name"));
    }
    else if (method.equals(EtType.PRIESTLEY_TAYLOR)) {
      panel.evapotransCombo.setSelectedItem(Messages.getText("PriestTaylorET_Name"));
      panel.evapotransCombo.setOriginalValue(Messages.getText("PriestTaylorET_Name"));
    }
    else if (method.equals(EtType.GRIDDED_PRIESTLEY_TAYLOR)) {
      panel.evapotransCombo.setSelectedItem(Messages.getText("GridPriestTaylorET_Name"));
      panel.evapotransCombo.setOriginalValue(Messages.getText("GridPriestTaylorET_Name"));
    }
    else if (method.equals(EtType.SPECIFIED_ET)) {
      panel.evapotransCombo.setSelectedItem(Messages.getText("SpecifiedET_Name"));
      panel.evapotransCombo.setOriginalValue(Messages.getText("SpecifiedET_Name"));
    }
    else if (method.equals(EtType.PENMAN_MONTEITH)) {
      panel.evapotransCombo.setSelectedItem(Messages.getText("PenmanMonteithET_Name"));
      panel.evapotransCombo.setOriginalValue(Messages.getText("PenmanMonteithET_Name"));
    }
    else if (method.equals(EtType.GRIDDED_PENMAN_MONTEITH)) {
      panel.evapotransCombo.setSelectedItem(Messages.getText("GridPenmanMonteithET_Name"));
      panel.evapotransCombo.setOriginalValue(Messages.getText("GridPenmanMonteithET_Name"));
    }
	else if (method.equals(EtType.INTERPOLATED_ET)) {
	  panel.evapotransCombo.setSelectedItem(Messages.getText("InterpolatedEt_Name"));
	  panel.evapotransCombo.setOriginalValue(Messages.getText("InterpolatedEt_Name"));
	}
	else if (method.equals(EtType.GRIDDED_HAMON)) {
	  panel.evapotransCombo.setSelectedItem(Messages.getText("GridHamonET_Name"));
	  panel.evapotransCombo.setOriginalValue(Messages.getText("GridHamonET_Name"));
	}
	else if (method.equals(EtType.HAMON)) {
	  panel.evapotransCombo.setSelectedItem(Messages.getText("HamonET_Name"));
	  panel.evapotransCombo.setOriginalValue(Messages.getText("HamonET_Name"));
	}
	else if (method.equals(EtType.HARGREAVES)) {
	  panel.evapotransCombo.setSelectedItem(Messages.getText("HargreavesET_Name"));
	  panel.evapotransCombo.setOriginalValue(Messages.getText("HargreavesET_Name"));
	}
	else if (method.equals(EtType.GRIDDED_HARGREAVES)) {
	  panel.evapotransCombo.setSelectedItem(Messages.getText("GridHargreavesET_Name"));
	  panel.evapotransCombo.setOriginalValue(Messages.getText("GridHargreavesET_Name"));
	}
	else if (method.equals(EtType.ANNUAL_EVAP)) {
	  panel.evapotransCombo.setSelectedItem(Messages.getText("AnnualEt_Name"));
	  panel.evapotransCombo.setOriginalValue(Messages.getText("AnnualEt_Name"));
	}
	else {
      // Reached by any EtType not matched above, which leaves the combo on the
      // no-evapotranspiration entry.
      panel.evapotransCombo.setSelectedItem(Messages.getText("No_Evapotrans_Name"));
      panel.evapotransCombo.setOriginalValue(Messages.getText("No_Evapotrans_Name"));
    }
  }
  
}
