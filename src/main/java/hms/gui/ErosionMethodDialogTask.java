/*
 * Builds and shows the erosion method change dialog when run. It fills the dialog's methodCombo,
 * changeButton and cancelButton fields, so applyMethod and hideDialog, reached through
 * ChangeButtonListener2 and CancelButtonListener4, find them set. The combo lists seven localized
 * method names in collator order, with the ENN name placed first. A titled panel holding the label
 * and combo sits above a right-aligned button row. After pack, the width is enlarged so the border
 * title fits.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class ErosionMethodDialogTask implements Runnable {

    /**
     * The dialog that receives the built widgets; both button listeners reach it through this
     * field.
     */
    final CanopyMethodBaseDialog dialog;

    ErosionMethodDialogTask(final CanopyMethodBaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        String dialogTitle = Messages.getText("Change_Methods_Title");

        dialog.setTitle(dialogTitle);
        dialog.setResizable(true);
        dialog.setModal(true);
        // label
        JLabel descriptionLabel = new JLabel(Messages.getText("Change_Methods_Name")
                + " :");
        descriptionLabel.setToolTipText(Messages.getText("Change_ErosionMethod_Name_TT"));
        // combo
        dialog.methodCombo = new ComboBox<>();
        // method list, alphabetical
        Vector<String> v = new Vector<String>();
        String emuName = Messages.getText("EMU_Name");
        String ebwName = Messages.getText("EBW_Name");
        String elaName = Messages.getText("ELA_Name");
        String ela2t5Name = Messages.getText("ELA2T5_Name");
        String eusgsEaName = Messages.getText("EUSGS_EA_Name");
        String eusgsLtName = Messages.getText("EUSGS_LT_Name");
        String emsdpmName = Messages.getText("EMSDPM_Name");

        v.add(emuName);
        v.add(ebwName);
        v.add(elaName);
        v.add(eusgsEaName);
        v.add(eusgsLtName);
        v.add(ela2t5Name);
        v.add(emsdpmName);

        // Sorting with the shared collator orders the names by locale rules; ENN is inserted
        // afterwards, so it stays at index 0 whatever its text.
        Collections.sort(v, DataUtil.getCollator());
        // add enn to top of list
        v.add(0, Messages.getText("ENN_Name"));
        dialog.methodCombo.setModel(new DefaultComboBoxModel<>(v));
        // buttons
        dialog.changeButton = new JButton(Messages.getText("Change_Methods_Change"));
        dialog.changeButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        dialog.changeButton.setToolTipText(Messages.getText("Change_ErosionMethod_Change_TT"));
        dialog.changeButton.addActionListener(new ChangeButtonListener2(this));

        dialog.cancelButton = new JButton(Messages.getText("Change_Methods_Cancel"));
        dialog.cancelButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
        dialog.cancelButton.setToolTipText(Messages.getText("Change_Methods_Cancel_TT"));
        dialog.cancelButton.addActionListener(new CancelButtonListener4(this));

        // top panel stuff
        JPanel topPanel = new JPanel();
        FlowLayout topFlow = new FlowLayout();
        topFlow.setAlignment(FlowLayout.CENTER);
        topPanel.add(descriptionLabel);
        topPanel.add(dialog.methodCombo);

        String messageTitle = "";
        // The border title depends on whether there is one subbasin or several and on
        // isSpecificList; three subbasins with isSpecificList false give Border2b, and an empty
        // list also takes the plural branch.
        if (dialog.subbasins.size() == 1) {
            if (dialog.isSpecificList) {
                messageTitle = Messages.getText("Change_ErosionMethod_Border1a");
            } else {
                messageTitle = Messages.getText("Change_ErosionMethod_Border1b");
            }
        } else {
            if (dialog.isSpecificList) {
                messageTitle = Messages.getText("Change_ErosionMethod_Border2a");
            } else {
                messageTitle = Messages.getText("Change_ErosionMethod_Border2b");
            }
        }

        TitledBorder tb = BorderFactory.createTitledBorder(messageTitle);
        Border eb = BorderFactory.createEmptyBorder(5, 10, 0, 10);
        // The empty border is the outer one, so 5 pixels above and 10 on each side surround the
        // titled frame.
        Border allBorder = BorderFactory.createCompoundBorder(eb, tb);
        topPanel.setBorder(allBorder);
        // bottom panel for buttons
        JPanel bottomPanel = new JPanel();
        FlowLayout bottomFlow = new FlowLayout();

        bottomFlow.setAlignment(FlowLayout.TRAILING);
        bottomPanel.setLayout(bottomFlow);
        bottomPanel.add(dialog.changeButton);
        bottomPanel.add(dialog.cancelButton);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 6));
        // now add the two panels to the main dialog
        JPanel mainPanel = new JPanel();
        GridBagLayout gridBag =
                new GridBagLayout();

        mainPanel.setLayout(gridBag);
        GridBagConstraints topC = new GridBagConstraints();
        topC.gridx = 0;
        topC.gridy = 0;
        // With both weights at 1.0 the top panel takes all extra space when the resizable dialog
        // grows, while the button row only stretches horizontally.
        topC.weighty = 1.0;
        topC.weightx = 1.0;
        topC.anchor = GridBagConstraints.NORTH;
        topC.fill = GridBagConstraints.BOTH;
        mainPanel.add(topPanel, topC);

        GridBagConstraints bottomC = new GridBagConstraints();
        bottomC.gridx = 0;
        bottomC.gridy = 2;
        bottomC.anchor = GridBagConstraints.CENTER;
        bottomC.fill = GridBagConstraints.HORIZONTAL;
        bottomC.insets = new Insets(5, 0, 0, 0);
        mainPanel.add(bottomPanel, bottomC);
        dialog.getContentPane().add(mainPanel);
        // size this sucker.
        // pack first
        dialog.pack();
        // now, compute our desired width.
        FontMetrics fm = dialog.getGraphics().getFontMetrics(dialog.getFont());
        // pack must come first because it makes the dialog displayable, and getGraphics returns
        // null before that. The larger of the title's pixel width and the packed panel width is
        // used because pack sizes the panel from its children, not from its border title.
        int desiredInnerWidth = Math.max(fm.stringWidth(messageTitle),
                topPanel.getSize().width);
        // account for our border insets
        Insets borderInsets = allBorder.getBorderInsets(topPanel);
        desiredInnerWidth += (borderInsets.left + borderInsets.right);
        // account for the root pane insets
        Insets rootPaneInsets = dialog.getInsets();
        // With a 280-pixel title, 24 pixels of border insets and 16 of dialog insets, this gives
        // (280 + 24 + 16) × 1.25 = 400; the cast drops any fraction.
        int desiredOuterWidth = (int) ((desiredInnerWidth + (rootPaneInsets.left
                + rootPaneInsets.right)) * 1.25);
        // finally, now set our dimension correctly
        Dimension ourDim = dialog.getSize();
        // Only the width can grow: the packed height is kept, and a packed width larger than the
        // computed one stays as it is.
        dialog.setSize(Math.max(ourDim.width, desiredOuterWidth), ourDim.height);
        // default button is OK
        dialog.getRootPane().setDefaultButton(dialog.changeButton);
        dialog.setLocationRelativeTo(dialog.getParent());
        // The dialog is modal, so this call blocks until the dialog is hidden, for instance by
        // cancel through hideDialog.
        dialog.setVisible(true);
    }// end method: run()
}
