package hms.gui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This class lays out and shows the dialog for changing the canopy method
 * of subbasins. It is a Runnable so that it can be posted to the Swing event
 * queue with SwingUtilities.invokeLater().
 */
class CanopyMethodDialogTask implements Runnable {

  /**
   * Shared with the button listeners, which reach the dialog only through this task.
   */
  final CanopyMethodDialog dialog;

  CanopyMethodDialogTask(CanopyMethodDialog d) {
    dialog = d;
  }

  /**
   * Must run on the event dispatch thread. It stores the combo box and both buttons in the
   * dialog's fields, which applyMethod and hideDialog read later. Because the dialog is modal, the
   * final setVisible(true) blocks until the dialog is closed.
   */
  public void run() {
    //layout the dialog
	String name = hms.Messages.getText("Change_Methods_Title");
    dialog.setTitle(name);

    dialog.setResizable(true);
    dialog.setModal(true);

    JLabel nameLabel = new JLabel(hms.Messages.getText("Change_Methods_Name") + " :");
    nameLabel.setToolTipText(hms.Messages.getText("Change_CanopyMethod_Name_TT"));

    dialog.methodCombo = new hms.gui.dsspath.ComboBox<String>(hms.model.data.DataFormats.DateFormat.getFormat());
    Vector<String> methods = new Vector<String>();

    methods.add(hms.Messages.getText("CSM_Name"));
    methods.add(hms.Messages.getText("CSG_Name"));
    methods.add(hms.Messages.getText("CDY_Name"));

    // Sort by locale collation first, then insert the "none" entry at index 0, so it stays at the
    // top whatever the collation order.
    Collections.sort(methods, hms.model.data.DataUtil.getCollator());
    methods.add(0, hms.Messages.getText("CNN_Name"));

    dialog.methodCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(methods));

    dialog.changeButton = new JButton(hms.Messages.getText("Change_Methods_Change"));
    dialog.changeButton.setAlignmentX(0.5f);
    dialog.changeButton.setToolTipText(hms.Messages.getText("Change_CanopyMethod_Change_TT"));
    dialog.changeButton.addActionListener(new ChangeButtonListener(this));

    dialog.cancelButton = new JButton(hms.Messages.getText("Change_Methods_Cancel"));
    dialog.cancelButton.setAlignmentX(0.5f);
    dialog.cancelButton.setToolTipText(hms.Messages.getText("Change_Methods_Cancel_TT"));
    dialog.cancelButton.addActionListener(new CancelButtonListener3(this));

	JPanel panel = new JPanel();

    FlowLayout layout = new FlowLayout();
    layout.setAlignment(FlowLayout.CENTER);

    panel.add(nameLabel);
    panel.add(dialog.methodCombo);

    String borderText;

    // The subbasin count picks singular or plural wording. isSpecificList picks wording for a
    // named list or for every subbasin.
    if (dialog.subbasins.size() == 1) {
        if (dialog.isSpecificList) 
            borderText = hms.Messages.getText("Change_CanopyMethod_Border1a");
        else
            borderText = hms.Messages.getText("Change_CanopyMethod_Border1b");
    }
    else {
        if (dialog.isSpecificList)
            borderText = hms.Messages.getText("Change_CanopyMethod_Border2a");
        else
            borderText = hms.Messages.getText("Change_CanopyMethod_Border2b");
    }
    
    TitledBorder tBorder = BorderFactory.createTitledBorder(borderText);
    // The empty border sits outside the titled border, giving 5 pixels above and 10 on each side.
    Border cBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10), tBorder);
    panel.setBorder(cBorder);

    JPanel panel2 = new JPanel();
    FlowLayout layout2 = new FlowLayout();
    layout2.setAlignment(FlowLayout.TRAILING);
    panel2.setLayout(layout2);

    panel2.add(dialog.changeButton);
    panel2.add(dialog.cancelButton);
    // empty border below and to the right of the buttons
    EmptyBorder border = new EmptyBorder(0,0,10,6);
    panel2.setBorder(border);

    JPanel panel3 = new JPanel();
    panel3.setLayout(new GridBagLayout());

    GridBagConstraints c0 = new GridBagConstraints();
    c0.gridx = 0;
    c0.gridy = 0;
    c0.weightx = 1;
    c0.weighty = 1;
    c0.anchor = GridBagConstraints.NORTH;
    c0.fill = GridBagConstraints.BOTH;
    panel3.add(panel, c0);

    GridBagConstraints c1 = new GridBagConstraints();
    c1.gridx = 0;
    // Row 1 is left empty. Since only c0 has weighty, spare height goes to the method panel and
    // the buttons stay at the bottom.
    c1.gridy = 2;
    c1.anchor = GridBagConstraints.CENTER;
    c1.fill = GridBagConstraints.HORIZONTAL;
    c1.insets = new Insets(5, 0, 0, 0);

    panel3.add(panel2, c1);

    //add the panel containing the method combo box 
    //and the change and cancel buttons
    //to the dialog
    dialog.getContentPane().add(panel3);

    //size the dialog to the minimum necessary before packing
    dialog.pack();

    // widen the dialog so the border text fits
    FontMetrics fm = dialog.getGraphics().getFontMetrics(dialog.getFont());
    // getGraphics() is only usable after pack() has made the dialog displayable, so this step must
    // stay after pack.
    int texth = fm.stringWidth(borderText);
    int width = texth;

    if (panel.getSize().width > width) {
        width = panel.getSize().width; 
    }

    // Add the compound border's side insets and the dialog frame's insets, then add 25%. For
    // example, text 200 + border 24 + frame 16 = 240, which becomes 300. Math.max keeps the packed
    // width if it is already wider.
    Insets borderInsets = cBorder.getBorderInsets(panel);
	width = width + borderInsets.left + borderInsets.right;
	borderInsets = dialog.getInsets();
	width = width + borderInsets.left + borderInsets.right;
    width = (int)(1.25 * width);
	Dimension size = dialog.getSize();
	dialog.setSize(Math.max(size.width, width), size.height);

    // make the change button the default because it is the action button
    dialog.getRootPane().setDefaultButton(dialog.changeButton);

    //position the dialog
    dialog.setLocationRelativeTo(dialog.getParent());
    //display it
    dialog.setVisible(true);
  }
}
