/*
 * Gives observers of a basin element one base class with a no-op handler for each kind of element
 * change, so a subclass overrides only the events it needs. Some handlers forward: erosion method,
 * location, name and flow method events are passed to a second handler, so overriding that handler
 * catches both entry points. Several methods with different names all end the subscription by
 * detaching.
 */
package hms.model.basin;

import hms.ParameterValue;
import hms.model.BasinEditorBase;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;

import java.util.List;

public class ComponentEventAdapter 
	extends BasinEditorBase
{

    /**
     * The element is passed to the BasinEditorBase constructor as the observed target.
     */
    public ComponentEventAdapter(BasinElement2 target) {
        super(target);
    }

    /**
     * clearOwner, dispose, unregister and removeListener all reduce to detach, so callers may use
     * whichever name fits.
     */
    public void clearOwner() {
        super.detach();
    }

    /**
     * Detaches this adapter from its element; later events are no longer received.
     */
    public void onUpdate() {
        detach();
    }

    public void dispose() {
        detach();
    }

    public void unregister() {
        detach();
    }

    public void removeListener() {
        detach();
    }

    /**
     * Casts the base class's owner back to an element; if the owner is not a BasinElement2, the
     * cast throws ClassCastException.
     */
    public BasinElement2 getElement() {
        return (BasinElement2) getOwner();
    }

    public void onElementsChanged(List<BasinElementType> types) {
    }

    public void onElement(BasinElementType type) {
    }

    public void onEntry(DiversionLink entry) {
    }

    public void onDiscretization(DiscretizationType discretizationType) {
    }

    public void onCanopyMethod(CanopyMethod method) {
    }

    public void onSurfaceMethod(SurfaceMethod method) {
    }

    public void onLossMethod(LossMethod method) {
    }

    public void onTransformMethod(TransformMethod method) {
    }

    public void onBaseflowMethod(BaseflowMethod method) {
    }

    /** The erosion method events arrive here; they are passed on under onErosionMethodType. */
    public void onErosionMethod(ErosionMethodType method) {
        // Because of this forwarding, a subclass that overrides only onErosionMethodType still
        // receives events delivered as onErosionMethod.
        onErosionMethodType(method);
    }

    public void onErosionMethodType(ErosionMethodType method) {
    }

    /**
     * Primary and secondary state flags arrive on separate hooks, and each carries only the new
     * boolean.
     */
    public void onPrimaryStateChanged(boolean state) {
    }

    public void onSecondaryStateChanged(boolean state) {
    }

    /** The element's location changes arrive as onSchematicChanged; they are passed on here. */
    @Override
    public void onSchematicChanged(hms.model.ElementLocation schematic) {
        // Overrides the base-class callback so location changes reach onElementLocation; a
        // subclass that overrides onSchematicChanged itself would bypass that hook.
        onElementLocation(schematic);
    }

    public void onElementLocation(hms.model.ElementLocation location) {
    }

    public void onRouteMethod(RouteMethod method) {
    }

    public void onBasinFlag(BasinFlag flag) {

    }

    public void onSedimentMethod(SedimentMethod method) {
    }

    public void onDiversionCapEvent(DiversionCapEvent capEvent) {
    }

    public void onDiverterSedimentMethod(hms.model.basin.diverter.SedimentMethod method) {
    }

	public void onFlowMethod(FlowMethod method) {
	}

	public void onElementOption(hms.model.ModelOption option) {
	}

	public void onParameterValue(ParameterValue value) {
	}

	public void onRefresh() {
	}

	public void onLabel(String label) {
	}

	public void onFlagChanged(boolean flag) {
	}

	public void onFlagB(boolean newState) {
	}

	public void onTextChanged(String in) {
	}

	public void onTitleChanged(String in) {
	}

	public void onStateChanged(boolean flag) {
	}

	public void onCommentChanged(String in) {
	}

	/** The element's description changed. */
	public void onDescriptionChanged(String description) {
	}

	/** Identifiable delivers description changes through onNameChanged. */
	@Override
	public void onNameChanged(String value) {
		// Name-change notifications from the base class are treated as description changes, so
		// onDescriptionChanged is the hook to override for both.
		onDescriptionChanged(value);
	}

	public void onModeChanged(boolean flag) {
	}

	public void onStatusTextChanged(String in) {
	}

	public void onOptionChanged(boolean flag) {
	}

	public void onToggleChanged(boolean flag) {
	}

	public void onRatingTable(RatingTableHolder value) {
	}

	public void onQueryString(ParameterValue rqstFlag, String returnString) {
	}

	public void onSnowMethod(SnowMethod method) {
	}

	/**
	 * These change callbacks receive the new sub-model object itself rather than a method
	 * selection, unlike the method handlers above.
	 */
	public void canopyChanged(hms.model.basin.canopy.Canopy canopy) {
	}

	public void snowChanged(hms.model.basin.snow.ElementState snow) {
	}

	public void surfaceChanged(hms.model.basin.surface.ComponentSource surface) {
	}

	public void lossChanged(hms.model.basin.loss.HydrologyEvent loss) {
	}

	public void transformChanged(hms.model.basin.transform.Transform transform) {
	}

	public void baseflowChanged(hms.model.basin.recession.BaseflowState baseflow) {
	}

	public void erosionChanged(hms.model.basin.sediment.AbstractErosion erosion) {
	}

	public void schematicChanged(hms.model.basin.discretization.Discretization discretization) {
	}

	public void flowRatioChanged(hec.heclib.util.HecDouble ratio) {
	}

	/**
	 * The visibility, gage and enabled callbacks are also empty; an overriding subclass receives
	 * only the new value, not the previous one.
	 */
	public void setCanopy2Visible(boolean visible) {
	}

	public void setSurface2Visible(boolean visible) {
	}

	public void setLoss2Visible(boolean visible) {
	}

	public void setSweGageValid(boolean valid) {
	}

	public void setSweGage(String gageId) {
	}

	public void setObservedHydrographEnabled(boolean enabled) {
	}

	public void setObservedHydrographGage(String gageName) {
	}

	public void setReferenceOutflowEnabled(boolean enabled) {
	}

	public void setReferenceOutflowGage(String gageName) {
	}

	public void setObservedStageEnabled(boolean enabled) {
	}

	public void setObservedStageGage(String gageName) {
	}

	public void setObservedSedimentEnabled(boolean enabled) {
	}

	public void setObservedSedimentGage(String gageName) {
	}

	public void setComputationPoint(boolean enabled) {
	}

	public void ratingTableChanged(RatingTableHolder table) {
	}

	public void referenceFlowChanged(ParameterValue flow, String label) {
	}

	public void referencePictureChanged(String picture) {
	}

	/** The source's flow method events arrive here; they are passed on under onFlowMethod. */
	public void flowMethodSelected(FlowMethod method) {
		// Flow method selections are passed to onFlowMethod, so both entry points reach the same
		// override.
		onFlowMethod(method);
	}

	public void sedimentMethodSelected(hms.model.basin.SedimentMethod method) {
	}
}
