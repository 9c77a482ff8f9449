/*
 * Applies the panel's enabled state on the Swing event thread, following the same rules as the
 * immediate branch of BasinDataPanel.updateEnabledState. With permission, the text fields are
 * enabled, and each curve combo and its chooser are enabled only when the list has more than the
 * "No Curve" entry. Without permission, every editor is disabled. The permission is captured when
 * the task is created, not read again when it runs.
 */
package hms.gui.basin;

class EnabledStateTask implements Runnable
{
  final boolean permitted;
  
  final BasinDataPanel panel;
  
  EnabledStateTask (BasinDataPanel ref, boolean tf)
  {
    this.panel = ref;
    this.permitted = tf;
  }
  
  /**
   * @see Runnable#run
   */
  @Override
  public void run()
  {
    if (permitted)
    {
      panel.methodCombo.setEnabled(false);
      // A size below 2 means only "No Curve" is listed.
      if (panel.ratingCombo.getModel().getSize() < 2)
      {
        panel.ratingCombo.setEnabled(false);
        panel.ratingChooserButton.setEnabled(false);
      }
      else
      {
        panel.ratingCombo.setEnabled(true);
        panel.ratingChooserButton.setEnabled(true);
      }
      if (panel.tailwaterCombo.getModel().getSize() < 2)
      {
        panel.tailwaterCombo.setEnabled(false);
        panel.tailwaterChooserButton.setEnabled(false);
      }
      else
      {
        panel.tailwaterCombo.setEnabled(true);
        panel.tailwaterChooserButton.setEnabled(true);
      }
      panel.crestField.setEnabled(true);
      panel.lengthField.setEnabled(true);
      panel.coefficientField.setEnabled(true);
    }
    else
    {
      panel.methodCombo.setEnabled(false);
      panel.ratingCombo.setEnabled(false);
      panel.ratingChooserButton.setEnabled (false);
      panel.tailwaterCombo.setEnabled(false);
      panel.tailwaterChooserButton.setEnabled(false);
      panel.crestField.setEnabled(false);
      panel.coefficientField.setEnabled(false);
      panel.lengthField.setEnabled(false);
    }
  }
}
