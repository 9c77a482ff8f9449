package hms.model.frequency;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.routing.Route;

import java.util.List;
import java.util.logging.Level;

/**
 *
 *        Listens to a reach element and notifies the owning analysis point
 *        of changes.
 *
 */
class ReachListener extends BasinListenerAdapter {

  /**
   * The analysis point that owns this listener.
   */
  final AnalysisPoint owner;

  /**
   * Construct the listener by passing the associated model.
   *
   * @param owner   The <code>AnalysisPoint</code> that owns this listener.
   * @param element The reach element to which this listener is attached.
   */
  ReachListener( AnalysisPoint owner, BasinModel element) {
    // The element passed in is the one createReachListener casts to BasinModel, which is what this
    // adapter attaches to.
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
      // Topology changes rebuild the upstream list, which disposes this listener and makes new
      // ones.
      this.owner.refreshElements();
    } catch (NullPointerException e) {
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
   *
   * @param e The route being updated.
   */
  @Override
  public void onRoute( Route e) {
    // Routing changes do not change topology, so only this element is refreshed.
    this.notifyOwner();
  }

  /**
   * @param pe The process being changed.
   */
  @Override
  public void onReachFlow( ReachFlowEvent pe) {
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

  ///
  ///   Some settings changed:
  ///
  /**
   *
   * @param me The method being changed.
   */
  @Override
  public void onRouteMethod( RouteMethod me) {
    this.notifyOwner();
  }

  /**
   * @param translation The translation settings being changed.
   */
  @Override
  public void onDepositionUpdate( DepositionContext translation) {
    this.notifyOwner();
  }

  private void notifyOwner() {
    try {
      // The component is cast to BasinElement2; refreshElement throws when the owner's list is
      // null, and that is logged.
      this.owner.refreshElement(this.getElement());
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
