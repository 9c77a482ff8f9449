/*
 * Forwards change notifications about one basin element to the basin model that owns it. Each
 * callback drops its new value and calls the matching fire method on the model with the watched
 * element, so model listeners learn which element changed but must read the new setting from it. A
 * location change fires nothing and only marks the model modified. The model reference is set by
 * the constructor and cleared by onUpdate, so the forwarding callbacks need onUpdate not to have
 * run yet.
 */
package hms.model.basin;

import hms.model.ElementLocation;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;

/**
 * Dispatcher for basin parameter changes
 * 
 * It serves as a 'portal' into the basin portion of the project: each change is passed on to the basin model.
 **/
class BasinDispatcher extends ComponentEventAdapter {
	/**
	 * Target of every forwarded event; null once onUpdate has run.
	 */
	private BasinModel2 project;

	public BasinDispatcher(BasinElement2 e, BasinModel2 project) {
		super(e);
		this.project=project;
	}

	/**
	 * The superclass update runs first; after this line the dispatcher no longer holds the model.
	 */
	@Override public void onUpdate() {
		super.onUpdate();
		this.project=null;
	}

	/**
	 * Narrows getElement() to the basin element type; each fire call below passes it as the
	 * source.
	 */
	public BasinElement2 getBasin() {
		return getElement();
	}

	@Override  public void onPrimaryStateChanged(boolean v) {
		project.firePrimaryStateChanged(getBasin());
	}

	@Override  public void onSecondaryStateChanged(boolean v) {
		project.fireSecondaryStateChanged(getBasin());
	}

	@Override public void onDiscretization(DiscretizationType v) {
		project.fireDiscretizationChanged(getBasin());
	}

	@Override  public void onCanopyMethod(CanopyMethod v) {
		project.fireCanopyMethodChanged(getBasin());
	}

	@Override  public void onSnowMethod(SnowMethod v) {
		project.fireSnowMethodChanged(getBasin());
	}

	@Override  public void onSurfaceMethod(SurfaceMethod v) {
		project.fireSurfaceMethodChanged(getBasin());
	}

	@Override  public void onLossMethod(LossMethod v) {
		project.fireLossMethodChanged(getBasin());
	}

	@Override  public void onTransformMethod(TransformMethod v) {
		project.fireTransformMethodChanged(getBasin());
	}

	@Override  public void onBaseflowMethod(BaseflowMethod v) {
		project.fireBaseflowMethodChanged(getBasin());
	}

	@Override  public void onErosionMethodType(ErosionMethodType v) {
		project.fireErosionMethodChanged(getBasin());
	}

	@Override  public void onRouteMethod(RouteMethod v) {
		project.fireRouteMethodChanged(getBasin());
	}

	@Override  public void onBasinFlag(BasinFlag v) {
		project.fireBasinFlagChanged(getBasin());
	}

	/**
	 * Fully qualified because the package has its own SedimentMethod, which sedimentMethodSelected
	 * handles with a different model event.
	 */
	@Override  public void onSedimentMethod(hms.model.basin.sediment.SedimentMethod v) {
		project.fireSedimentMethodChanged(getBasin());
	}

	@Override  public void onDiversionCapEvent(DiversionCapEvent v) {
		project.fireDiversionCapEventChanged(getBasin());
	}

	@Override  public void onDiverterSedimentMethod(hms.model.basin.diverter.SedimentMethod v) {
		project.fireDiverterSedimentMethodChanged(getBasin());
	}

	@Override  public void onFlowMethod(FlowMethod v) {
		project.fireFlowMethodChanged(getBasin());
	}

	/**
	 * Unlike onSedimentMethod, this fires fireBasinSedimentMethodChanged.
	 */
	@Override  public void sedimentMethodSelected(SedimentMethod v) {
		project.fireBasinSedimentMethodChanged(getBasin());
	}

	/**
	 * Moving an element fires no model event; it only sets the modified flag.
	 */
	@Override
	public void onElementLocation(ElementLocation e) {
		 project.setModified(true);
	}
}
