/*
 * Applies on the event thread the same enabled rule that DcoPanel.updateEnabled(true) applies
 * directly, using the save-permitted flag captured when it was queued.
 */
package hms.gui.basin;

/**
 * Applies the enabled state of the DcoPanel controls on the event thread.
 */
class EnabledStateUpdater implements Runnable
{
  final boolean state;
  final DcoPanel parent;

  EnabledStateUpdater(DcoPanel panel, boolean trigger)
  {
    parent = panel;
    state = trigger;
  }

  @Override
  public void run()
  {
    if (state)
    {
       parent.valueField.setEnabled(true);

       // A model size under 2 means only the None entry is present, so the combo and chooser stay
       // disabled even when saving is allowed.
       int comboSize = parent.patternCombo.getModel().getSize();
       if (comboSize < 2)
       {
           parent.patternCombo.setEnabled(false);
           parent.chooseButton.setEnabled(false);
       }
       else
       {
           parent.patternCombo.setEnabled(true);
           parent.chooseButton.setEnabled(true);
       }
    }
    else
    {
       parent.valueField.setEnabled(false);
       parent.patternCombo.setEnabled(false);
       parent.chooseButton.setEnabled(false);
    }
  }
}
