/*
 * Modal dialog that asks for a solar shading search radius, entered as a number plus a length
 * unit. On OK, a blank field gives the 10000 mile default, and a positive number is combined with
 * the selected unit. Any other text shows an error and keeps the dialog open. Cancel leaves the
 * radius unset.
 */
package hms.task;

import hms.Hms;
import hms.gui.choice.DistanceUnitSelector;

import java.awt.BorderLayout;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;

/**
 * Dialog that asks for the search radius used for solar shading.
 */
class SolarShadingRadiusDialog extends JDialog
{
  private final JTextField radiusField = new JTextField(hms.model.data.DataFormats.DateTextFilter.getValue());
  /**
   * Selector for a unit of length
   */
  private final DistanceUnitSelector unitChooser = new DistanceUnitSelector();

  /**
   * If user clicks Ok, this variable is set to parsed input data,
   * or to 10000 miles when the field is blank.
   */
  private transient Quantity<Length> radius;

  SolarShadingRadiusDialog()
  {
    this.setSize(400, 175);
    this.setLocationRelativeTo(Hms.hmsFrame());
    this.setIconImage(hms.IconStore.getIcon("PROG_16").getImage());
    this.setTitle(hms.Messages.getString("Terrain_SolarShadingSearchRadius_Title"));
    this.setLayout(new java.awt.BorderLayout());

    JLabel prompt = new JLabel(hms.Messages.getString("Terrain_SolarShadingSearchRadius_Prompt"));
    prompt.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));

    add(prompt, BorderLayout.NORTH);

    final JPanel radiusPanel = new JPanel();
    radiusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
    radiusPanel.add(radiusField);
    radiusPanel.add(unitChooser);
    radiusPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));

    add(radiusPanel, BorderLayout.CENTER);

    final JButton ok = new JButton(hms.Messages.getString("Terrain_SolarShadingSearchRadius_OK"));
    ok.setEnabled(true);

    final JButton cancel = new JButton(hms.Messages.getString("Terrain_SolarShadingSearchRadius_Cancel"));

    JPanel buttons = new JPanel();
    buttons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);

    add(buttons, BorderLayout.SOUTH);

    ok.addActionListener(event -> onOk());
    cancel.addActionListener(event -> onCancel());
    // Because the dialog is modal, the caller's setVisible(true) blocks until OK or Cancel hides
    // it. getRadius can then be read.
    this.setModal(true);
  }

  private void onOk()
  {
    final var text = radiusField.getText();
    // For example, "abc", "-5" and "0" fail the check and show the error. A blank field skips the
    // check and takes the default below.
    if (!text.isBlank() && !isPositiveNumber(text))
    {
      showError();
      return;
    }
    if (!text.isBlank())
    {
      // The parse cannot fail here, because this same text has just passed isPositiveNumber.
      final var radiusNum = Double.parseDouble(radiusField.getText());
      Unit units = unitChooser.selectedUnit();
      radius = Quantities.getQuantity(radiusNum, units);
    }
    else
    {
      radius = Quantities.getQuantity(10000, USCustomary.MILE);
    }
    // OK only hides the dialog and does not dispose it, unlike Cancel, so the radius stays
    // available to the caller.
    setVisible(false);
  }

  private void onCancel()
  {
    close();
  }

  private void close()
  {
    setVisible(false);
    dispose();
  }

  /**
   * NaN counts as not positive, because NaN > 0 is false. "Infinity" parses and passes.
   */
  private static boolean isPositiveNumber(String text)
  {
    try
    {
      return Double.parseDouble(text) > 0;
    }
    catch (NumberFormatException ex)
    {
      return false;
    }
  }


  private void showError()
  {
    JOptionPane.showMessageDialog(Hms.hmsFrame(),
            hms.Messages.getString("Terrain_SolarShadingSearchRadius_ErrorMessage"),
            hms.Messages.getString("Terrain_SolarShadingSearchRadius_ErrorTitle"),
            JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Returns null if the dialog was cancelled or closed before a valid OK.
   */
  final Quantity<Length> getRadius()
  {
    return radius;
  }

}
