package hms.gui.basin2;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 DisplayListener that refreshes the target panel's table when the index changes.
 */
class ModelWrapper extends DisplayListener {
  protected BaseTablePanel target;
  final BaseTablePanel source;
  
  public ModelWrapper(BaseTablePanel source, BaseTablePanel target, ProgramSettings settings){
    super(settings);                 
    this.source = source;
    this.target = target;                               
  }
  
  public void detach(){
    super.detach();
    // After detach, a late index change hits the NullPointerException caught below and does
    // nothing.
    target = null;
  }

  /**
   * The index itself is ignored; every change refreshes the whole target table.
   */
  public void onIndexChanged(int dataSetIndex){    
    try{                                  
      target.refreshTable(true);
    }catch(NullPointerException ex){
    }
  }   
}
