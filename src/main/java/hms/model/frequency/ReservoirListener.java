package hms.model.frequency;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.reservoir.ReservoirEvent;

import java.util.List;
import java.util.logging.Level;

/**
 *
 *        Listens to a reservoir element and notifies the owning analysis
 *        point of changes.
 *
 */
class ReservoirListener extends StructureListenerAdapter {

  /**
   * The analysis point that owns this listener.
   */
  final AnalysisPoint owner;

  /**
   * Construct the listener by passing the associated model.
   *
   * @param owner   The <code>AnalysisPoint</code> that owns this listener.
   * @param element The <code>Reservoir</code> to which this listener is
   *                attached.
   */
  ReservoirListener( AnalysisPoint owner, Reservoir element) {
    // Reservoirs use the structure adapter, which adds operation, group, hydraulics and table
    // events.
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
      // A topology change rebuilds the owner's list; a NullPointerException from a disposed owner
      // is logged and dropped.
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
  ///   Some settings changed:
  ///
  /**
   *
   * @param event The reservoir event.
   */
  @Override
  public void onReservoirEvent( ReservoirEvent event) {
    // Operation, group, hydraulics and table changes refresh only this reservoir, not the upstream
    // list.
    this.notifyOwner();
  }

  /**
   * @param event The reservoir event.
   */
  @Override
  public void onReservoirChanged( ReservoirEvent event) {
    this.notifyOwner();
  }

  /**
   * @param event The hydraulics element being changed.
   */
  @Override
  public void onBasinElement( BasinElement event) {
    this.notifyOwner();
  }

  @Override
  public void onRefresh() {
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
  ///   Other notifications:
  ///

  private void notifyOwner() {
    try {
      // The component is cast to BasinElement2; if the owner has no element list, the
      // NullPointerException is only logged.
      this.owner.refreshElement(this.getElement());
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

}
