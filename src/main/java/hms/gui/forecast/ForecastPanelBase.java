/*
 * A non-modal dialog for editing the parameters of one forecast method within a forecast run. The
 * constructor records the run, the method key and the owner window's location, and creates a
 * project observer; only the Frame constructor also creates a compute-specification listener.
 * initLater then queues ParamDialogInit, which builds the content and assigns the parameter bar
 * and basin panel. The parameter bar does the reset, apply and close-count work. close undoes what
 * the constructor set up and then disposes the window.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.RouteMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.Forecast;
import hms.gui.ComputeSpecificationPanel;
import hms.Messages;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public class ForecastPanelBase extends BaseDialog implements ActionListener
{
    /**
     * Top-left corner of the owning window, captured at construction. It stays null when no owner
     * is given, and ParamDialogInit then places the dialog by the parent or the screen centre
     * instead.
     */
    Point location;

    /**
     * The forecast run whose parameters are edited. Its run name ends the title, and
     * ParamDialogInit uses its basin name to find the basin.
     */
    Forecast simulation;

    /**
     * Method whose parameters this dialog shows. buildTitle picks the title suffix from its
     * category and value.
     */
    private ModelMethod paramKey;

    /**
     * Assigned by ParamDialogInit, not by a constructor, so apply, reset, getCloseCount and close
     * all rely on initLater having run first.
     */
    ParamButtonBar paramPanel;

    /**
     * Compute-specification panel for the run's basin, also assigned by ParamDialogInit and placed
     * at the bottom left.
     */
    ComputeSpecificationPanel basinPanel;

    /**
     * Closes this dialog when the project closes. close detaches it and clears the reference.
     */
    private ProjectDialogListener projectListener;

    /**
     * Set only by the Frame constructor, so it is null when the dialog is built from a Dialog;
     * close's catch covers that case.
     */
    private ComputeSpecListener2 dialogListener;

    /**
     * Takes the placement point from the owning frame, if any, and creates both listeners.
     * Enabling window events routes activation and closing through processWindowEvent.
     */
    public ForecastPanelBase(Frame aFrame, Forecast blendRun, ModelMethod key) {
        simulation = blendRun;
        paramKey = key;
        if (aFrame != null) {
            location = aFrame.getLocation();
        }
        projectListener = new ProjectDialogListener(this, this, Hms.hmsEngine());
        dialogListener = new ComputeSpecListener2(this, this);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Same as the frame constructor, except that no compute-specification listener is created.
     */
    public ForecastPanelBase(Dialog aDialog, Forecast blendRun, ModelMethod key) {
        simulation = blendRun;
        paramKey = key;
        if (aDialog != null) {
            location = aDialog.getLocation();
        }
        projectListener = new ProjectDialogListener(this, this, Hms.hmsEngine());
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Hides the window and removes it from the dialog manager first, then detaches the listeners,
     * releases the parameter bar, runs the base cleanup and disposes. Each listener reference is
     * nulled after detaching, so on a repeated close the NullPointerException from a null listener
     * is caught and that step is skipped.
     */
    public void close() {
        setVisible(false);
        Hms.hmsDialogManager().removeDialog(this);
        try {
            projectListener.detach();
            projectListener = null;
        } catch (NullPointerException npe) {}
        try {
            dialogListener.unregister();
            dialogListener = null;
        } catch (NullPointerException npe) {}
        paramPanel.release();
        super.cleanup();
        dispose();
    }

    /**
     * Defers building the content to the event thread. Until ParamDialogInit runs, paramPanel and
     * basinPanel are null.
     */
    public void initLater() {
        SwingUtilities.invokeLater(new ParamDialogInit(this, this));
    }

    /**
     * Builds the title as the ForeParam_Title text, then, for a recognised method, a space and
     * that method's localized title, then the run name in brackets. Loss, transform and baseflow
     * keys equal to their none or unspecified constants get no suffix. A key in a matched category
     * that no branch lists still adds the space. Example: a Clark transform in run R gives the
     * base text, a space, the Clark title and " [R]".
     */
    final String buildTitle() {
        String titleBase = Messages.getText("ForeParam_Title");
        if (paramKey.getCategory().equals(MethodCategory.LOSS_RATE) && !paramKey.equals(LossMethod.LOSS_RATE_NONE)
                && !paramKey.equals(LossMethod.UNSPECIFIED_LOSS_RATE)) {
            titleBase = titleBase.concat(" ");
            if (paramKey.equals(LossMethod.DEFICIT_CONSTANT)) {
                titleBase = titleBase.concat(Messages.getText("Global_DeficitConstant_Title"));
            } else if (paramKey.equals(LossMethod.EXPONENTIAL)) {
                titleBase = titleBase.concat(Messages.getText("Global_ExponentialLoss_Title"));
            } else if (paramKey.equals(LossMethod.GREEN_AMPT)) {
                titleBase = titleBase.concat(Messages.getText("Global_GreenAmpt_Title"));
            } else if (paramKey.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
                titleBase = titleBase.concat(Messages.getText("Global_GriddedDefCon_Title"));
            } else if (paramKey.equals(LossMethod.GRIDDED_GREEN_AMPT)) {
                titleBase = titleBase.concat(Messages.getText("Global_GriddedGreenAmpt_Title"));
            } else if (paramKey.equals(LossMethod.GRIDDED_SCS_LOSS)) {
                titleBase = titleBase.concat(Messages.getText("Global_GriddedCN_Title"));
            } else if (paramKey.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
                titleBase = titleBase.concat(Messages.getText("Global_GriddedSMA_Title"));
            } else if (paramKey.equals(LossMethod.INITIAL_CONSTANT)) {
                titleBase = titleBase.concat(Messages.getText("Global_InitialConstant_Title"));
            } else if (paramKey.equals(LossMethod.SCS_LOSS)) {
                titleBase = titleBase.concat(Messages.getText("Global_SCSCN_Title"));
            } else if (paramKey.equals(LossMethod.SMITH_PARLANGE)) {
                titleBase = titleBase.concat(Messages.getText("Global_SmithParlange_Title"));
            } else if (paramKey.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
                titleBase = titleBase.concat(Messages.getText("Global_Sma_Title"));
            }
        } else if (paramKey.getCategory().equals(MethodCategory.TRANSFORM)
                && !paramKey.equals(TransformMethod.TRANSFORM_NONE)
                && !paramKey.equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
            titleBase = titleBase.concat(" ");
            if (paramKey.equals(TransformMethod.CLARK)) {
                titleBase = titleBase.concat(Messages.getText("Global_Clark_Title"));
            } else if (paramKey.equals(TransformMethod.KINEMATIC_WAVE)) {
                titleBase = titleBase.concat(Messages.getText("Global_KWaveTransform_Title"));
            } else if (paramKey.equals(TransformMethod.MOD_CLARK)) {
                titleBase = titleBase.concat(Messages.getText("Global_ModClark_Title"));
            } else if (paramKey.equals(TransformMethod.S_GRAPH_TRANSFORM)) {
                titleBase = titleBase.concat(Messages.getText("Global_SGraph_Title"));
            } else if (paramKey.equals(TransformMethod.SCS_TRANSFORM)) {
                titleBase = titleBase.concat(Messages.getText("Global_SCS_Title"));
            } else if (paramKey.equals(TransformMethod.SNYDER)) {
                titleBase = titleBase.concat(Messages.getText("Global_Snyder_Title"));
            } else if (paramKey.equals(TransformMethod.TABULAR_TRANSFORM)) {
                titleBase = titleBase.concat(Messages.getText("Global_UserUH_Title"));
            }
        } else if (paramKey.getCategory().equals(MethodCategory.BASEFLOW)
                && !paramKey.equals(BaseflowMethod.BASEFLOW_NONE)
                && !paramKey.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
            titleBase = titleBase.concat(" ");
            if (paramKey.equals(BaseflowMethod.BOUNDED_RECESSION)) {
                titleBase = titleBase.concat(Messages.getText("Global_BoundedRecession_Title"));
            } else if (paramKey.equals(BaseflowMethod.MONTHLY_CONSTANT)) {
                titleBase = titleBase.concat(Messages.getText("Global_ConstantMonthly_Title"));
            } else if (paramKey.equals(BaseflowMethod.NL_BOUSSINESQ)) {
                titleBase = titleBase.concat(Messages.getText("Global_Boussinesq_Title"));
            } else if (paramKey.equals(BaseflowMethod.RECESSION)) {
                titleBase = titleBase.concat(Messages.getText("Global_Recession_Title"));
            } else if (paramKey.equals(BaseflowMethod.LINEAR_RESERVOIR)
                    || paramKey.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
                titleBase = titleBase.concat(Messages.getText("Global_LinRes_Title"));
            }
        } else if (paramKey.getCategory().equals(MethodCategory.CANOPY)) {
            titleBase = titleBase.concat(" ");
            if (paramKey.equals(CanopyMethod.SIMPLE)) {
                titleBase = titleBase.concat(Messages.getText("Global_SimpleCanopy_Title"));
            } else if (paramKey.equals(CanopyMethod.GRIDDED_SIMPLE)) {
                titleBase = titleBase.concat(Messages.getText("Global_GriddedSimpleCanopy_Title"));
            }
        } else if (paramKey.getCategory().equals(MethodCategory.SURFACE)) {
            titleBase = titleBase.concat(" ");
            if (paramKey.equals(SurfaceMethod.SIMPLE)) {
                titleBase = titleBase.concat(Messages.getText("Global_SimpleSurface_Title"));
            } else if (paramKey.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
                titleBase = titleBase.concat(Messages.getText("Global_GriddedSimpleSurface_Title"));
            }
        } else if (paramKey.getCategory().equals(MethodCategory.CHANNEL_ROUTE)) {
            titleBase = titleBase.concat(" ");
            if (paramKey.equals(RouteMethod.KINEMATIC_WAVE_ROUTE)) {
                titleBase = titleBase.concat(Messages.getText("Global_KWave_Title"));
            } else if (paramKey.equals(RouteMethod.LAG)) {
                titleBase = titleBase.concat(Messages.getText("Global_Lag_Title"));
            } else if (paramKey.equals(RouteMethod.MODIFIED_PULS)) {
                titleBase = titleBase.concat(Messages.getText("Global_ModPuls_Title"));
            } else if (paramKey.equals(RouteMethod.MUSKINGUM)) {
                titleBase = titleBase.concat(Messages.getText("Global_Muskingum_Title"));
            } else if (paramKey.equals(RouteMethod.MUSKINGUM_CUNGE)) {
                titleBase = titleBase.concat(Messages.getText("Global_MCunge_Title"));
            } else if (paramKey.equals(RouteMethod.STRADDLE_STAGGER)) {
                titleBase = titleBase.concat(Messages.getText("Global_StraddleStagger_Title"));
            } else if (paramKey.equals(RouteMethod.NORMAL_DEPTH)) {
                titleBase = titleBase.concat(Messages.getText("Global_NormalDepth_Title"));
            }
        }
        return titleBase.concat(" [" + simulation.getRunName() + "]");
    }

    final Forecast getSimulation() {
        return simulation;
    }

    public ModelMethod getParamKey() {
        return paramKey;
    }

    @Override
    void applyChanges() {
        paramPanel.apply();
    }

    @Override
    protected int getCloseCount() {
        return paramPanel.getCloseCount();
    }

    @Override
    public void processWindowEvent(WindowEvent we) {
        // On activation the dialog is raised, then each visible window it owns, so owned windows
        // stay above it; normal handling follows.
        if (we.getID() == WindowEvent.WINDOW_ACTIVATED) {
            toFront();
            Window[] sub = getOwnedWindows();
            if (sub.length > 0) {
                for (int i = 0; i < sub.length; i++) {
                    if (sub[i].isVisible()) {
                        sub[i].toFront();
                    }
                }
            }
            super.processWindowEvent(we);
        } else if (we.getID() == WindowEvent.WINDOW_CLOSING) {
            close();
        } else {
            super.processWindowEvent(we);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The "reset" and "close" commands are handled here; any other command goes to the
        // superclass.
        if (e.getActionCommand().compareTo("reset") == 0) {
            paramPanel.reset();
        } else if (e.getActionCommand().compareTo("close") == 0) {
            close();
        } else {
            super.actionPerformed(e);
        }
    }
}
