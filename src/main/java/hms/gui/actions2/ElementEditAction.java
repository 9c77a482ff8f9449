/*
 * Menu action bound to one model method; when triggered, it opens the ComputeActions editor that
 * matches the method's category. The category decides both which editor is called and which cast
 * is applied.
 */
package hms.gui.actions2;

import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.met.evap.EtType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ElementEditAction extends AbstractAction {

    /**
     * The method whose category picks the editor. It is fixed at construction, so one action
     * instance always opens the same editor.
     */
    private final ModelMethod element;

    /**
     * The name becomes the action's label; no icon is set.
     */
    ElementEditAction(String name, ModelMethod mModelElement) {
        super(name);
        this.element = mModelElement;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each branch casts element to the class that goes with its category, so a ModelMethod
        // whose category does not fit its runtime class ends in ClassCastException. A category
        // with no branch makes the action do nothing. Example: a CANOPY element is cast to
        // CanopyMethod and passed to openDialogForBasinItem.
        if (element.getCategory().equals(MethodCategory.DISCRETIZATION)) {
            ComputeActions.openBasinSelection((DiscretizationType) element);
        } else if (element.getCategory().equals(MethodCategory.CANOPY)) {
            ComputeActions.openDialogForBasinItem((CanopyMethod) element);
        } else if (element.getCategory().equals(MethodCategory.SURFACE)) {
            ComputeActions.openDialogForPoint((SurfaceMethod) element);
        } else if (element.getCategory().equals(MethodCategory.LOSS_RATE)) {
            ComputeActions.openDialogForReach((LossMethod) element);
        } else if (element.getCategory().equals(MethodCategory.TRANSFORM)) {
            ComputeActions.openQuerySelection((TransformMethod) element);
        } else if (element.getCategory().equals(MethodCategory.BASEFLOW)) {
            ComputeActions.openAreaSelection((BaseflowMethod) element);
        } else if (element.getCategory().equals(MethodCategory.SNOW)) {
            ComputeActions.openLinkSelection((SnowMethod) element);
        } else if (element.getCategory().equals(MethodCategory.EVAPOTRANSPIRATION)) {
            ComputeActions.openMetDialog((EtType) element);
        } else if (element.getCategory().equals(MethodCategory.EROSION)) {
            ComputeActions.openKindSelection((ErosionMethodType) element);
        } else if (element.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
            ComputeActions.openItemSelection((RouteMethod) element);
        } else if (element.getCategory().equals(MethodCategory.CHANNEL_LOSS_GAIN)) {
            ComputeActions.openBasinFlagDialog((BasinFlag) element);
        } else if (element.getCategory().equals(MethodCategory.SEDIMENT_ROUTE)) {
            ComputeActions.openTypeDialog((SedimentMethod) element);
        }
    }
}
