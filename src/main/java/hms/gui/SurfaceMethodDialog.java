/*
 * Holds the state for choosing one surface method for a set of subbasins, while
 * SurfaceMethodDialogInitializer builds the window on the Swing event thread and wires its
 * buttons, through the two listener classes, back to applySelection and cancel. The constructor
 * resolves the subbasins from the basin model, the initializer fills the combo and button fields,
 * and closing clears them.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementUtils;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SurfaceMethodDialog extends JDialog
{
    protected ComboBox<String> methodCombo;

    protected JButton changeButton;

    protected JButton cancelButton;

    /**
     * Filled by the constructor and nulled by releaseResources, so it is only valid between
     * construction and close.
     */
    protected List<BasinElement2> subbasins = null;

    protected BasinModel3 basinModel;

    protected JPanel panel;

    /**
     * Package-visible so the initializer can pick its border title; false when no names were given
     * and every subbasin was taken.
     */
    boolean explicitSelection = true;

    public SurfaceMethodDialog(Frame frame, BasinModel3 basinModel, List<String> names)
    {
        super(frame);

        this.basinModel = basinModel;
        // Must follow the basinModel assignment, because loadSubbasins acquires and releases that
        // model.
        subbasins = loadSubbasins(names);
    }

    public void openDialog()
    {
        SwingUtilities.invokeLater(new SurfaceMethodDialogInitializer(this));
    }

    protected void applySelection(ActionEvent event)
    {
        String selection = (String)methodCombo.getSelectedItem();

        // Stays UNSPECIFIED when the selection matches none of the five display names; these must
        // be the same message keys the initializer puts in the combo.
        SurfaceMethod surfaceMethod = SurfaceMethod.UNSPECIFIED;
        if (selection.compareTo(Messages.getText("USM_Name")) == 0) surfaceMethod = SurfaceMethod.SIMPLE;
        else if (selection.compareTo(Messages.getText("USG_Name")) == 0) surfaceMethod = SurfaceMethod.GRIDDED_SIMPLE;
        else if (selection.compareTo(Messages.getText("DSM_Name")) == 0) surfaceMethod = SurfaceMethod.DYNAMIC;
        else if (selection.compareTo(Messages.getText("USDG_Name")) == 0) surfaceMethod = SurfaceMethod.GRIDDED_DYNAMIC;
        else if (selection.compareTo(Messages.getText("UNN_Name")) == 0) surfaceMethod = SurfaceMethod.NONE;

        // Every method kind except surface is passed as its unspecified constant, so the selection
        // only varies the surface argument.
        TransformMethod transformMethod = TransformMethod.UNSPECIFIED_TRANSFORM;
        BaseflowMethod baseflowMethod = BaseflowMethod.UNSPECIFIED_BASEFLOW;
        LossMethod lossMethod = LossMethod.UNSPECIFIED_LOSS_RATE;
        CanopyMethod canopyMethod = CanopyMethod.UNSPECIFIED;
        ErosionMethodType erosionMethodType = ErosionMethodType.UNSPECIFIED;

        ElementUtils.countMatchingParams(subbasins,
                lossMethod, transformMethod,
                baseflowMethod, canopyMethod, surfaceMethod, erosionMethodType);
        cancel(event);
    }

    protected void cancel(ActionEvent event)
    {
        setVisible(false);
        // Clears the references after hiding so the closed dialog no longer keeps the basin model
        // or elements reachable through this object.
        releaseResources();
        dispose();
    }

    protected void releaseResources()
    {
        methodCombo = null;
        subbasins = null;
        basinModel = null;
        panel = null;
    }

    private List<BasinElement2> loadSubbasins(List<String> names)
    {
        List<BasinElement2> result = null;
        BasinModel2 bm = basinModel.acquireModel();
        try
        {
            if(names == null || names.size() < 1)
            {
                result = bm.getElementsOfType(ElementType.SUBBASIN);
                explicitSelection = false;
            }
            else
            {
                result = new ArrayList<>(names.size());
                for(int ii = 0; ii < names.size(); ii++)
                {
                    BasinElement2 e = bm.findElementByName(names.get(ii));
                    // Missing names and non-subbasin elements are skipped; a name given twice adds
                    // its element twice.
                    if(e == null || !e.getElementType().equals(ElementType.SUBBASIN)) continue;
                    result.add(e);
                }
            }
        }
        finally
        {
            basinModel.release();
        }
        return result;
    }

}
