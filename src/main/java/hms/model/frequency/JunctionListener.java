package hms.model.frequency;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.ComponentEventAdapter;

import java.util.List;
import java.util.logging.Level;

/**
 *
 *        Listens to a junction element and notifies the owning analysis
 *        point of changes.
 *
 */
class JunctionListener extends ComponentEventAdapter {

  /**
   * The analysis point that owns this listener.
   */
  final AnalysisPoint owner;

  /**
   * Construct the listener by passing the associated model.
   *
   * @param owner   The <code>AnalysisPoint</code> that owns this listener.
   * @param element The <code>BasinElement2</code> from which this listener
   *                listens for changes.
   */
  JunctionListener( AnalysisPoint owner, BasinElement2 element) {
    // Junctions use the plain component adapter, so only topology and flag changes are watched.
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
      // Topology changes rebuild the owner's list and listeners; the NullPointerException is
      // logged if the owner is disposed or unloaded.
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
      // Flag changes refresh only this element; refreshElement throws when the owner's list is
      // null, which is logged here.
      this.owner.refreshElement(this.getElement());
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

}
