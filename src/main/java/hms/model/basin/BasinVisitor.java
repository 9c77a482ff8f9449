package hms.model.basin;

import hms.model.basin.diverter.DiversionCapEvent;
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
  public void visit(DiversionLink link) { }
  public void visit(DiversionCapEvent event) { }

  /** The element's link notification is handed on to visit. */
  @Override
  public void onEntry(DiversionLink entry) {
    visit(entry);
  }

  /** The diversion's cap event notification is handed on to visit. */
  @Override
  public void onDiversionCapEvent(DiversionCapEvent capEvent) {
    visit(capEvent);
  }

}
