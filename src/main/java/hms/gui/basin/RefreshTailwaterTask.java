package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Rebuilds the tailwater list from the current stage-flow tables while keeping the user's
 * selection and the original value.
 */
class RefreshTailwaterTask implements Runnable
{
  final BasinDataPanel panel;
  
  RefreshTailwaterTask (BasinDataPanel ref)
  {
    panel = ref;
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
    if (panel.tailwaterCombo != null)
    {
      // save the current selected name
      String currentSelected = (String)panel.tailwaterCombo.getSelectedItem();
      // Both values are read before setModel replaces the list.
      String originalValue = panel.tailwaterCombo.getOriginalValue();
  
      // generate the rating curve choices
      List tempList = ProjectDataRegistry.getPairedDataContainer().
                                    listElements(
                                    PairedDataType.STAGE_FLOW_TABLE);
  
      Vector items = new Vector(tempList.size());
  
      for (int elementCount = 0; elementCount < tempList.size(); ++elementCount)
      {
        items.add(( (DataObserver) tempList.get(elementCount)).
                  getPatternName());
      }
      // sort the rating curve choices in locale-specific alphabetical order
      Collections.sort(items,
                       DataUtil.
                       getCollator());
  
      // add "no curve" to the top of the list
      items.add(0, Messages.getText("DBR_No_Curve"));
  
      panel.tailwaterCombo.setModel(new DefaultComboBoxModel(items));
  
      // check for a currently selected name and select it
      if ( (currentSelected != null) && (currentSelected.length() > 0))
      {
        panel.tailwaterCombo.setSelectedItem(currentSelected);
  
        // set to 'No Curve' if the curve no longer exists
        if (panel.tailwaterCombo.getSelectedItem() == null)
        {
          panel.tailwaterCombo.setSelectedItem(Messages.getText("DBR_No_Curve"));
          panel.tailwaterCombo.setOriginalValue(Messages.getText("DBR_No_Curve"));
        }
      }
      else
      {
        panel.tailwaterCombo.setSelectedItem(Messages.getText("DBR_No_Curve"));
        panel.tailwaterCombo.setOriginalValue(Messages.getText(
            "DBR_No_Curve"));
      }
  
      // check for an original value and set it
      if ( (originalValue != null) && (originalValue.length() > 0))
      {
        // A non-empty saved original value replaces the No Curve original set by either fallback
        // above, so only the selection falls back.
        panel.tailwaterCombo.setOriginalValue(originalValue);
      }
  
      // The list size may have crossed the two-entry threshold. The direct call is made because
      // this already runs on the event dispatch thread.
      panel.updateEnabledState(true);
    }
  }
}
