/*
 * Forwards basin rename events to a BasinDialog so that the dialog title follows the basin name.
 */
package hms.gui.basin2;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 Listener that updates the dialog title when the basin name changes.
 */
class BasinModelListener extends BasinListenerAdapter3 {
  final BasinDialog owner;
  private BasinDialog dialog;  

  public BasinModelListener(BasinDialog owner, BasinDialog dialog, BasinModel2 basinModel){
    super(basinModel);
    this.owner = owner;
    this.dialog = dialog;
  }
  
  public void detach(){
    super.detach();
    dialog = null;
  }

  public void onNameChanged(String name){
    try{
      // Once detach has cleared the dialog, this call throws NullPointerException, which is
      // swallowed so that late rename events are ignored.
      dialog.updateTitle();
    }catch(NullPointerException ex){
    }    
  }
}
