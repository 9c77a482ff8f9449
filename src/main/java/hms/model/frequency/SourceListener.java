package hms.model.frequency;

import hms.ParameterValue;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.MethodChangeListener;
import hms.model.basin.SourceBasin;

import java.util.List;
import java.util.logging.Level;

/**
 *
 *        Listens to a source element and notifies the owning analysis point
 *        of changes.
 *
 */
class SourceListener extends MethodChangeListener {

  /**
   * The analysis point that owns this listener.
   */
  final AnalysisPoint owner;

  /**
   * Construct the listener by passing the associated model.
   *
   * @param owner   The <code>AnalysisPoint</code> that owns this listener.
   * @param element The <code>SourceBasin</code> to which this listener is
   *                attached.
   */
  SourceListener( AnalysisPoint owner, SourceBasin element) {
    // Sources use the method change adapter, so parameter edits reach the owner along with flag
    // changes.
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
      // A topology change rebuilds the owner's upstream list and listeners; a null owner state is
      // logged.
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
   * If a parameter is modified, allow the owner to respond.
   *
   * @param pv
   */
  @Override
  public void onParameterValue( ParameterValue pv ) {
    // A parameter edit changes only this source, so one element is refreshed rather than the whole
    // list.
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
      // refreshElement throws when the owner's list is null; that exception is caught and logged.
      this.owner.refreshElement(this.getElement());
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

}
