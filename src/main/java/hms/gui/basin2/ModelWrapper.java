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
   * The index itself is ignored; every change refreshes the whole target table from the elements,
   * so its values are written with the new decimal separator (the rows are applied as shown).
   */
  public void onIndexChanged(int dataSetIndex){    
    try{                                  
      target.refreshTable(false);
    }catch(NullPointerException ex){
    }
  }   
}
