/*
 * Applies a tailwater curve name, read earlier from the model, on the event thread. A non-empty
 * name becomes both the selection and the original value, with "No Curve" substituted when the
 * combo ends up with no selection. A null or empty name selects "No Curve". The task returns at
 * once if the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class SetTailwaterCurveTask implements Runnable
{
  final String name;
  
  final BasinDataPanel panel;
  
  SetTailwaterCurveTask (BasinDataPanel ref, String name)
  {
    panel = ref;
    this.name = name;
  }

  /**
   * @see Runnable#run
   */
  @Override
  public void run()
  {
    if (panel.disposed)
    {
      return;
    }
    
    if ((name != null) && (name.length() > 0))
    {
      panel.tailwaterCombo.setSelectedItem (name);
      panel.tailwaterCombo.setOriginalValue (name);
      
      // set to 'No Curve' if the curve no longer exists
      if (panel.tailwaterCombo.getSelectedItem() == null)
      {
        panel.tailwaterCombo.setSelectedItem
                                    (Messages.getText ("DBR_No_Curve"));
        panel.tailwaterCombo.setOriginalValue
                                    (Messages.getText ("DBR_No_Curve"));      
      }
    }
    else
    {
      // set to 'No Curve'
      panel.tailwaterCombo.setSelectedItem
                                    (Messages.getText ("DBR_No_Curve"));
      panel.tailwaterCombo.setOriginalValue
                                    (Messages.getText ("DBR_No_Curve"));      
    }
  }
}
