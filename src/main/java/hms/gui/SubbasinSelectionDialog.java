package hms.gui;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementUtils;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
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

/**
 * A dialog which allows basin methods to be set.
 */
public class SubbasinSelectionDialog extends JDialog {

    protected ComboBox<String> comboBox;
    protected JButton changeButton;
    protected JButton cancelButton;
    // the list of subbasins we are modifying
    protected List<BasinElement2> subbasins = null;
    protected BasinModel3 basinModel;
    // the main panel with our widgets in it
    protected JPanel panel;
    // true if we've been told exactly which subbasins we are chaning methods for.
    // false means they came from all subbasins in the current basin map
    boolean explicitSelection = true;

    /**
     * Constructor
     *
     * @param parent
     * @param basinModel
     * @param subbasinList a list, by model name, of subbasins to alter methods
     * for. If not null and not empty, <i>only</i> these subbasins will be
     * affected. Otherwise, all subbasins in the model will be affected.
     */
    public SubbasinSelectionDialog(Frame parent, BasinModel3 basinModel, List<String> subbasinList) {
        super(parent);
        this.basinModel = basinModel;
        // resolveSubbasins reads basinModel, so that field must be assigned first.
        subbasins = resolveSubbasins(subbasinList);
    }// end constructor

    /**
     * Displays the dialog later on the event dispatch thread.
     */
    public void displayDialog() {
        // The dialog is built later on the event dispatch thread, so this may be called from any
        // thread.
        SwingUtilities.invokeLater(new MethodsDialogBuilder(this));
    }// end method: displayDialog()

    /**
     * Applies the loss method selected in the combo box to our subbasins, with
     * all other methods left unspecified, and then closes the dialog.
     */
    protected void applySelection(ActionEvent event) {
        // get our user's selected type/method
        LossMethod lossMethod = LossMethod.fromDisplayName((String) comboBox.getSelectedItem());
        // Only the combo box choice is passed as a real method; every other method is UNSPECIFIED.
        TransformMethod transformMethod = TransformMethod.UNSPECIFIED_TRANSFORM;
        BaseflowMethod baseflowMethod = BaseflowMethod.UNSPECIFIED_BASEFLOW;
        CanopyMethod canopyMethod = CanopyMethod.UNSPECIFIED;
        SurfaceMethod surfaceMethod = SurfaceMethod.UNSPECIFIED;
        ErosionMethodType erosionMethod = ErosionMethodType.UNSPECIFIED;
        // change the methods for our subbasins
        ElementUtils.countMatchingParams(subbasins, lossMethod, transformMethod, baseflowMethod, canopyMethod, surfaceMethod, erosionMethod);

        // Closing nulls subbasins, so this must come after the update.
        closeDialog(event);
    }// end method: applySelection(ActionEvent)

    protected void closeDialog(ActionEvent event) {
        // reset() nulls the subbasin list and model, so the dialog is single use once closed.
        this.setVisible(false);
        reset();
        this.dispose();
    }// end method: closeDialog(ActionEvent)

    /**
     * Nulls all field references; call this when disposing the dialog
     */
    protected void reset() {
        comboBox = null;
        subbasins = null;
        basinModel = null;
        panel = null;
    }// end method: reset()

    private List<BasinElement2> resolveSubbasins(List<String> subbasinList) {
        BasinElement2 element = null;
        // The model is acquired for the name lookups and always released in finally, even if a
        // lookup throws.
        BasinModel2 model = basinModel.acquireModel();
        List<BasinElement2> myElements;
        try {
            // A null or empty list means all subbasins in the model, and explicitSelection becomes
            // false.
            if ((subbasinList == null) || (subbasinList.size() < 1)) {
                // if not dealing with a subset of elements, the natural default
                // is all subbasins in the model
                myElements = model.getElementsOfType(ElementType.SUBBASIN);
                explicitSelection = false;
            } else {
                // we have a non null, greater than zero length list. Grab the
                // elements and add them to the list, ignoring any that aren't
                // subbasins.
                myElements = new ArrayList<>(subbasinList.size());

                for (int i = 0; i < subbasinList.size(); ++i) {
                    // Unknown names and names of non-subbasin elements are skipped silently, so
                    // the result can be shorter than the request or empty. A duplicate name adds
                    // the same element twice.
                    element = model.findElementByName(subbasinList.get(i));

                    if ((element != null) && element.getElementType().equals(ElementType.SUBBASIN)) {
                        myElements.add(element);
                    }// end if: it's an element and a subbasin
                }// end for-loop: colect the requested elements
            }// end if-else: we got a listing
        } finally {
            basinModel.release();
        }// end try-finally
        // return our final results
        return myElements;
    }// end method: resolveSubbasins()
}// end class: SubbasinSelectionDialog
