/*
 * Posted by SfcPanel.loadPattern(false) with the flow method's pattern name read at that moment.
 * On the event thread it selects that name and records it as the original value, returning early
 * if the panel was disposed.
 */
package hms.gui.basin;

/**
 * Selects the source's pattern in the SfcPanel combo box on the event thread.
 */
class SfcPatternSelectUpdater implements Runnable
{
  final String patternName;
  final SfcPanel parent;

  SfcPatternSelectUpdater(SfcPanel panel, String pattern)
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

        // If the name is null, empty or yields no selection, both the selection and the original
        // value become None.
        if (parent.patternCombo.getSelectedItem() == null)
        {
          parent.patternCombo.setSelectedItem(hms.Messages.getString("SFC_Pattern_None"));
          parent.patternCombo.setOriginalValue(hms.Messages.getString("SFC_Pattern_None"));
        }
    }
    else
    {
        parent.patternCombo.setSelectedItem(hms.Messages.getString("SFC_Pattern_None"));
        parent.patternCombo.setOriginalValue(hms.Messages.getString("SFC_Pattern_None"));
    }
  }
}
