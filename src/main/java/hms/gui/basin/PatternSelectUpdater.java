/*
 * Posted by DcoPanel.loadPattern(false). On the event thread it selects the pattern name captured
 * at posting time and stores it as the combo's original value, unless the panel has been disposed.
 */
package hms.gui.basin;

/**
 * Selects the diverter's pattern in the DcoPanel combo box on the event thread.
 */
class PatternSelectUpdater implements Runnable
{
  final String patternName;
  final DcoPanel parent;

  PatternSelectUpdater(DcoPanel panel, String pattern)
  {
    parent = panel;
    patternName = pattern;
  }

  @Override
  public void run()
  {
    if (parent.disposed)
      return;

    if (patternName != null && patternName.length() > 0)
    {
        parent.patternCombo.setSelectedItem(patternName);
        parent.patternCombo.setOriginalValue(patternName);

        // A null selection after trying the name resets both to None, as does a null or empty
        // name.
        if (parent.patternCombo.getSelectedItem() == null)
        {
          parent.patternCombo.setSelectedItem(hms.Messages.getString("DCO_Pattern_None"));
          parent.patternCombo.setOriginalValue(hms.Messages.getString("DCO_Pattern_None"));
        }
    }
    else
    {
        parent.patternCombo.setSelectedItem(hms.Messages.getString("DCO_Pattern_None"));
        parent.patternCombo.setOriginalValue(hms.Messages.getString("DCO_Pattern_None"));
    }
  }
}
