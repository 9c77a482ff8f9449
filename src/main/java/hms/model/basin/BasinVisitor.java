package hms.model.basin;

import hms.model.basin.diverter.DiversionFlowEvent;
import hms.model.basin.diverter.SedimentHandler;
import hms.model.basin.diverter.SedimentMethod;

/**
 * Adapter whose visit methods do nothing; subclasses override only the events they handle.
 */
public class BasinVisitor extends ComponentEventAdapter {

  public BasinVisitor(Diversion nc){
    super(nc);
  }
  
  public void visit(DiversionFlowEvent dfe) { }
  public void visit(SedimentHandler n) { }
  public void visit(SedimentMethod n) { }

}
