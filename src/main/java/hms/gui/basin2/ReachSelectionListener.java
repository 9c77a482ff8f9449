/*
 * Listens to a reach parameter list. Whenever a retention time is set, whatever the index or
 * value, it asks the panel to update the row named by the event's basin data. After detach, the
 * panel is null and the call is swallowed.
 */
package hms.gui.basin2;

import hms.ParameterValue;
import hms.model.basin.sediment.ReachParameterList;
import hms.model.basin.sediment.ReachSelectionEvent;

class ReachSelectionListener
extends ReachSelectionEvent{ 
  private ReachPanel panel;
  final ReachPanel ownerPanel;

  public ReachSelectionListener(ReachPanel ownerPanel, ReachPanel panel, ReachParameterList parameters){
    super(parameters);
   
    this.ownerPanel = ownerPanel;
    this.panel = panel;
  }

 @Override
 public void detach(){
    super.detach();
    this.panel = null;
  }

  @Override
  public void setRetentionTime(int index, ParameterValue value){
    try {
      panel.updateRow(getBasinData().getName());
    }
    // the panel is null once detached
    catch(NullPointerException e){}
  }
}
