package hms.model.frequency;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinVisitor;
import hms.model.basin.Diversion;
import hms.model.basin.DiversionLink;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.DiversionFlowEvent;

import java.util.List;
import java.util.logging.Level;

/**
 *
 *        Listens to a diversion element and notifies the owning analysis
 *        point of changes.
 *
 */
class DiversionListener extends BasinVisitor {

  /**
   * The analysis point that owns this listener.
   */
  final AnalysisPoint owner;

  /**
   * Construct the listener by passing the associated model.
   *
   * @param owner   The <code>AnalysisPoint</code> that owns this listener.
   * @param element The <code>Diversion</code> to which this listener is
   *                attached.
   */
  DiversionListener( AnalysisPoint owner, Diversion element) {
    // The diversion is held as the component that notifyOwner passes back to the owner.
    super(element);
    this.owner = owner;
  }

  ///
  ///   Manipulation Listeners:
  ///
  /**
   * Refreshes the owner's elements.
   *
   * @param elements The list of element types.
   */
  @Override
  public void onElementsChanged( List<BasinElementType> elements) {
    try {
      // A topology change rebuilds the owner's whole upstream list and its listeners, which can
      // replace this listener.
      this.owner.refreshElements();
    } catch (NullPointerException e) {
      // Swallowed so that a disposed or partly loaded owner does not break the basin's event
      // delivery.
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  /**
   * Refreshes the owner's elements.
   *
   * @param element The element type.
   */
  @Override
  public void onElement( BasinElementType element) {
    try {
      this.owner.refreshElements();
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  ///
  ///   Model Listeners:
  ///
  /**
   * When the link is updated, refresh the owner's elements.
   *
   * @param de The diversion link being updated.
   */
  @Override
  public void onEntry( DiversionLink de) {
    try {
      // A changed diversion link can change which elements lie upstream, so the whole list is
      // rebuilt, not just this element.
      this.owner.refreshElements();
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  /**
   *
   * @param fe The flow settings being updated.
   */
  @Override
  public void visit( DiversionFlowEvent fe) {
    this.notifyOwner();
  }

  /**
   * 
   * @param ce The cap settings being updated.
   */
  @Override
  public void onDiversionCapEvent( DiversionCapEvent ce) {
    this.notifyOwner();
  }

  ///
  ///   Some flag changed:
  ///
  @Override
  public void onFlagChanged( boolean flag) {
    this.notifyOwner();
  }

  @Override
  public void onStateChanged( boolean flag) {
    this.notifyOwner();
  }

  @Override
  public void onToggleChanged( boolean flag) {
    this.notifyOwner();
  }

  private void notifyOwner() {
    try {
      // Parameter and flag changes only refresh this one element; the component is cast to
      // BasinElement2.
      this.owner.refreshElement(this.getElement());
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

}
