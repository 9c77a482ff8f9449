package hms.model.frequency;

import hms.ParameterValue;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformMethod;

import java.util.List;
import java.util.logging.Level;

/**
 *
 *        Listens to a subbasin element and notifies the owning analysis
 *        point of changes.
 *
 */
class SubbasinListener extends BasinListenerAdapter2 {

  /**
   * The analysis point that owns this listener.
   */
  final AnalysisPoint owner;

  /**
   * Construct the listener by passing the associated model.
   *
   * @param owner   The <code>AnalysisPoint</code> that owns this listener.
   * @param element The <code>Subbasin</code> to which this listener is
   *                attached.
   */
  SubbasinListener( AnalysisPoint owner, Subbasin element) {
    // Subbasins use the second basin adapter, which carries the canopy, surface, loss, transform,
    // baseflow and erosion events.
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
      // Topology changes rebuild the upstream list; this listener is disposed and replaced in the
      // process.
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
   * If a parameter is modified, allow the owner to respond.
   *
   * @param pv
   */
  @Override
  public void onParameterValue( ParameterValue pv ) {
    // Parameter and method edits leave topology alone, so only this subbasin is refreshed.
    this.notifyOwner();
  }

  /**
   *
   * @param fe The canopy settings being updated.
   */
  @Override
  public void onAttach( Canopy fe) {
    this.notifyOwner();
  }

  /**
   * @param he The surface settings being updated.
   */
  @Override
  public void onSurface( ComponentSource he) {
    this.notifyOwner();
  }

  /**
   * @param he The settings being changed.
   */
  @Override
  public void onSoilMoisture( HydrologyEvent he) {
    this.notifyOwner();
  }

  /**
   * @param te The transform being changed.
   */
  @Override
  public void onRoute( Transform te) {
    this.notifyOwner();
  }

  /**
   *
   * @param tse The baseflow state being changed.
   */
  @Override
  public void onBaseflow( BaseflowState tse) {
    this.notifyOwner();
  }

  /**
   * @param tse The erosion settings being changed.
   */
  @Override
  public void onLoss( AbstractErosion tse) {
    // This handler receives erosion settings despite its name, and refreshes the subbasin like the
    // other settings events.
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
  public void onFlag( boolean flag) {
    // Any flag event, including this general one, refreshes only this element.
    this.notifyOwner();
  }

  @Override
  public void onToggleChanged( boolean flag) {
    this.notifyOwner();
  }

  ///
  ///   Some methods changed:
  ///
  @Override
  public void onCanopyMethod( CanopyMethod me) {
    this.notifyOwner();
  }

  @Override
  public void onSurfaceMethod( SurfaceMethod me) {
    this.notifyOwner();
  }

  @Override
  public void onLossMethod( LossMethod me) {
    this.notifyOwner();
  }

  @Override
  public void onTransformMethod( TransformMethod me) {
    this.notifyOwner();
  }

  @Override
  public void onBaseflowMethod( BaseflowMethod me) {
    this.notifyOwner();
  }
  
  @Override
  public void onErosionMethod(ErosionMethodType entry) {
    // A change of erosion method is treated like the other method changes.
    this.notifyOwner();
  }
  
  ///
  ///   Other notifications:
  ///

  private void notifyOwner() {
    try {
      // The component is cast to BasinElement2; a NullPointerException from an owner with no
      // element list is logged.
      this.owner.refreshElement(this.getElement());
    } catch (NullPointerException e) {
      AnalysisPoint.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
