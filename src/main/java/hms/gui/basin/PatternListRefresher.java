/*
 * Rebuilds the DcoPanel pattern combo on the event thread from the current percent patterns, then
 * tries to keep the user's selection and the combo's original value. It returns at once if the
 * panel is disposed. It ends by reapplying the enabled state, since the list size may have
 * changed.
 */
package hms.gui.basin;

import hms.model.data.AnnualPatternData;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Rebuilds the DcoPanel pattern list on the event thread, keeping the current selection.
 */
class PatternListRefresher implements Runnable
{
  final DcoPanel parent;

  PatternListRefresher(DcoPanel panel)
  {
    parent = panel;
  }

  @Override
  public void run()
  {
    if (parent.disposed)
      return;

    if (parent.patternCombo != null)
    {
      // Both values are captured before setModel, because the new model replaces the selection.
      String selectedName = (String)parent.patternCombo.getSelectedItem();
      String pendingName = parent.patternCombo.getOriginalValue();

      List<PairedData> patterns = DataStore.getPairedDataContainer().listElements(PairedDataType.PERCENT_PATTERN);
      Vector<String> names = new Vector<String>(patterns.size());
      for (int idx = 0; idx < patterns.size(); idx++)
      {
        // Every percent pattern must be AnnualPatternData here, or the cast throws
        // ClassCastException.
        AnnualPatternData pattern = (AnnualPatternData)patterns.get(idx);
        names.add(pattern.getPatternName());
      }
      Collections.sort(names, DataUtil.getComparator());
      names.add(0, hms.Messages.getString("DCO_Pattern_None"));

      parent.patternCombo.setModel(new DefaultComboBoxModel<String>(names));

      if (selectedName != null && selectedName.length() > 0)
      {
        parent.patternCombo.setSelectedItem(selectedName);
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

      // The captured original value overrides the None set above. For example, with original A and
      // selection B, if B is removed the selection becomes None and the original stays A, so the
      // combo still differs from its original.
      if (pendingName != null && pendingName.length() > 0)
        parent.patternCombo.setOriginalValue(pendingName);

      parent.updateEnabled(true);
    }
  }
}
