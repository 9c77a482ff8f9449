/*
 * Applies a rating curve name, read earlier from the model, on the event thread. A non-empty name
 * is selected and stored as the original value. If the combo then reports no selection, "No Curve"
 * is used instead. A null or empty name selects "No Curve" directly. Nothing happens after the
 * panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class SetRatingCurveTask implements Runnable
{
  final String name;
  
  final BasinDataPanel panel;
  
  SetRatingCurveTask (BasinDataPanel ref, String name)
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
      panel.ratingCombo.setSelectedItem (name);
      panel.ratingCombo.setOriginalValue (name);
      
      // set to 'No Curve' if the curve no longer exists
      if (panel.ratingCombo.getSelectedItem() == null)
      {
        panel.ratingCombo.setSelectedItem
                                    (Messages.getText ("DBR_No_Curve"));
        panel.ratingCombo.setOriginalValue
                                    (Messages.getText ("DBR_No_Curve"));      
      }
    }
    else
    {
      panel.ratingCombo.setSelectedItem
                                    (Messages.getText ("DBR_No_Curve"));
      panel.ratingCombo.setOriginalValue
                                    (Messages.getText ("DBR_No_Curve"));
    }
  }
}
