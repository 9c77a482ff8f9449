package hms.gui;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The dialog for changing the canopy method of subbasins: the listed ones, or all subbasins of the
 * basin when no names are given.
 */
public class CanopyMethodDialog extends CanopyMethodBaseDialog {

  public CanopyMethodDialog(Frame owner, BasinModel3 basin, List<String> subbasinNames) {
    super(owner, basin, subbasinNames);
  }

  /**
   * Lays out and shows the dialog on the event thread.
   */
  @Override
  public void showDialog() {
    SwingUtilities.invokeLater(new CanopyMethodDialogTask(this));
  }

  /**
   * Sets the selected canopy method on every subbasin of the dialog, then closes it.
   */
  @Override
  protected void applyMethod(ActionEvent e) {
    CanopyMethod method = CanopyMethod.fromDisplayName((String) methodCombo.getSelectedItem());
    if (!method.equals(CanopyMethod.UNSPECIFIED)) {
      for (BasinElement2 element : subbasins) {
        ((Subbasin) element).setCanopyMethod(method);
      }
    }
    hideDialog(e);
  }
}
