/*
 * Rebuilds the SfcPanel pattern combo on the event thread from the current percent patterns. It
 * then restores the previous selection when that name is still listed and keeps the combo's
 * earlier original value. It skips all work after the panel is disposed, and finishes by
 * reapplying the enabled rule for the new list size.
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
 * Rebuilds the SfcPanel pattern list on the event thread, keeping the current selection.
 */
class SfcPatternListRefresher implements Runnable
{
  final SfcPanel parent;

  SfcPatternListRefresher(SfcPanel panel)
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
      // Read before the model is replaced, since setModel discards the old selection.
      String selectedName = (String)parent.patternCombo.getSelectedItem();
      String pendingName = parent.patternCombo.getOriginalValue();

      List<PairedData> patterns = DataStore.getPairedDataContainer().listElements(PairedDataType.PERCENT_PATTERN);
      Vector<String> names = new Vector<String>(patterns.size());
      for (int idx = 0; idx < patterns.size(); idx++)
      {
        // The cast requires every percent pattern to be AnnualPatternData; any other class throws
        // ClassCastException.
        AnnualPatternData pattern = (AnnualPatternData)patterns.get(idx);
        names.add(pattern.getPatternName());
      }
      Collections.sort(names, DataUtil.getComparator());
      names.add(0, hms.Messages.getString("SFC_Pattern_None"));

      parent.patternCombo.setModel(new DefaultComboBoxModel<String>(names));

      if (selectedName != null && selectedName.length() > 0)
      {
        parent.patternCombo.setSelectedItem(selectedName);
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

      // The earlier original value wins over the None fallback above. For example, with original P
      // and selection Q, if Q was deleted the combo shows None and keeps P as its original, so it
      // still differs from the original.
      if (pendingName != null && pendingName.length() > 0)
        parent.patternCombo.setOriginalValue(pendingName);

      parent.updateEnabled(true);
    }
  }
}
