package hms.gui;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.recession.BaseflowMethod;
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
 * This class provides base functionality for changing the methods of 
 * subbasins.
 */
public class CanopyMethodBaseDialog extends JDialog {
  /**
   * The combo box that holds a list of methods to 
   * select from for assignment to the selected subbasins.
   */
  protected hms.gui.dsspath.ComboBox<String> methodCombo;

  /**
  * The button used for applying the selected method to the 
  * selected subbasins.
  */
  protected JButton changeButton;

  /**
   * The button used to cancel this dialog and leave all fields unchanged.
   */
  protected JButton cancelButton;

  /**
   * List of subbasins this parameter method dialog applies to.
   */
  protected List<hms.model.basin.BasinElement2> subbasins = null;

  /**
   * The basin containing the subbasins to adjust.
   */
  protected hms.model.basin.BasinModel3 basin;

  /**
   * The panel containing the combo box and label for applying
   * methods.
   */
  protected JPanel panel;

  /**
   * Is this dialog set up to adjust a list of specified subbasin names or not, ie all the subbasins.
   * True = use the list passed in in the c'tor. False=use all the subbasins.
   */
  boolean isSpecificList = true;

  /**
   * Constructs a new CanopyMethodBaseDialog.
   *
   * @param owner the frame.
   * @param subbasinNames List of names of the subbasins which this dialog will modify.
   * If this list is null or empty, then this dialog applies to all subbasins in the basin.
   */
  public CanopyMethodBaseDialog(Frame owner, hms.model.basin.BasinModel3 basin, List<String> subbasinNames) {
    super(owner);

    this.basin = basin;
    // findSubbasins() uses this.basin, so the assignment above must come first.
    subbasins = findSubbasins(subbasinNames);
  }

  /**
   * This method lays out and shows the dialog.
   */
  public void showDialog() {
    // layout the dialog
    // note - execute on the EDT
    SwingUtilities.invokeLater(new ErosionMethodDialogTask(this));
  }

  /**
   * This method applies the select method to the parameters of the 
   * selected subbasins.
   * @param e A ActionEvent, not used.
   */
  protected void applyMethod(ActionEvent e) {
    
    // The selection is matched against localized display names. No match leaves the type
    // UNSPECIFIED.
    String name = (String)methodCombo.getSelectedItem();
  
    // These method types are for erosion methods.
    hms.model.basin.sediment.ErosionMethodType erosionMethod = hms.model.basin.sediment.ErosionMethodType.UNSPECIFIED;
  
    if (name.compareTo(hms.Messages.getText("EMU_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.MUSLE;
    }
    else if (name.compareTo(hms.Messages.getText("EBW_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.BUILD_UP_WASH_OFF;
    }
    else if (name.compareTo(hms.Messages.getText("ELA_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.LA_DEBRIS_FLOW;
    }
    else if (name.compareTo(hms.Messages.getText("ELA2T5_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.LA_DEBRIS_FLOW_2T5;
    }
    else if (name.compareTo(hms.Messages.getText("EUSGS_EA_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.USGS_EMERGENCY_ASSESSMENT;
    }
    else if (name.compareTo(hms.Messages.getText("EUSGS_LT_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.USGS_LONG_TERM;
    }
    else if (name.compareTo(hms.Messages.getText("EMSDPM_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.MSDPM;
    }
    else if (name.compareTo(hms.Messages.getText("ENN_Name")) == 0) {
        erosionMethod = hms.model.basin.sediment.ErosionMethodType.NONE;
    }

    // Every other method kind is passed as unspecified; only erosionMethod carries the user's
    // choice.
    hms.model.basin.loss.LossMethod lossMethod = hms.model.basin.loss.LossMethod.UNSPECIFIED_LOSS_RATE;
    hms.model.basin.transform.TransformMethod xformMethod = hms.model.basin.transform.TransformMethod.UNSPECIFIED_TRANSFORM;
    BaseflowMethod baseMethod = BaseflowMethod.UNSPECIFIED_BASEFLOW;
    CanopyMethod canopyMethod = CanopyMethod.UNSPECIFIED;
    hms.model.basin.surface.SurfaceMethod surfaceMethod = hms.model.basin.surface.SurfaceMethod.UNSPECIFIED;
    
    hms.model.basin.ElementUtils.countMatchingParams(subbasins, lossMethod, xformMethod,
                                                           baseMethod, canopyMethod, surfaceMethod, erosionMethod);

    hideDialog(e);
  }

  /**
   * Removes this dialog from view.
   * @param e Parameter is not used.
   */
  protected void hideDialog(ActionEvent e) {

    // clearFields() drops the references to the combo box, subbasins and basin. After this,
    // applyMethod must not run again, because methodCombo is null.
    setVisible(false);
    clearFields();

    dispose();
  }

  protected void clearFields() {
    methodCombo = null;
    subbasins = null;
    basin = null;
    panel = null;
  }

  /**
   * Determine what subbasins to adjust.
   * @param names List of names of the subbasins which this dialog will modify.
   */
  private List<hms.model.basin.BasinElement2> findSubbasins(List<String> names) {
      List<hms.model.basin.BasinElement2> newList = null;
      // The model must be released in the finally block, even when the lookup throws.
      BasinModel2 bm = basin.acquireModel();
      try {
          // A null or empty list means every subbasin in the basin.
          if (names == null || names.size() < 1) { // all of them
              newList = bm.getElementsOfType(ElementType.SUBBASIN);
              isSpecificList = false;
          } else { // specific ones
              newList = new ArrayList<hms.model.basin.BasinElement2>(names.size());
              for (int i = 0; i < names.size(); i++) {
                  // Names with no element, or naming a non-subbasin element, are skipped. A
                  // repeated name adds the same element twice.
                  BasinElement2 bel = bm.findElementByName(names.get(i));
                  if (bel != null && bel.getElementType().equals(ElementType.SUBBASIN))
                      newList.add(bel);
              }
          }
      } finally {
          basin.release();
      }
      return newList;
  }
}
