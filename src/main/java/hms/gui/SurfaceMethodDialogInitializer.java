/*
 * Builds the surface method dialog's content on the Swing event thread and shows it. run writes
 * the combo and both buttons into the dialog's fields and attaches listeners that call back
 * through this object to the dialog's applySelection and cancel. It then chooses a border title
 * from the subbasin count and selection flag, and packs, widens and shows the modal window. It
 * needs the dialog's subbasins already loaded, which the dialog constructor does.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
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

class SurfaceMethodDialogInitializer implements Runnable
{
    final SurfaceMethodDialog dialog;

    SurfaceMethodDialogInitializer(SurfaceMethodDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        // Initialize the dialog.
        String title = Messages.getText("Change_Methods_Title");
        dialog.setTitle(title);
        dialog.setResizable(true);
        // Set before setVisible, so the final call blocks inside this runnable until the dialog
        // closes.
        dialog.setModal(true);

        // Create the elements and panels for the content pane.
        JLabel nameLabel = new JLabel(Messages.getText("Change_Methods_Name") + " :");
        nameLabel.setToolTipText(Messages.getText("Change_SurfaceMethod_Name_TT"));
        dialog.methodCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());

        // Create the list of selections.
        Vector<String> v = new Vector<>();
        // These four display strings, plus the one inserted first below, are the exact values
        // applySelection compares against; editing one side alone makes that choice fall back to
        // UNSPECIFIED.
        v.add(Messages.getText("USM_Name"));
        v.add(Messages.getText("USG_Name"));
        v.add(Messages.getText("DSM_Name"));
        v.add(Messages.getText("USDG_Name"));
        // Sorted by the locale collator, then the entry for no method goes to index 0 so it stays
        // first whatever the sort order.
        Collections.sort(v, DataUtil.getCollator());
        v.add(0, Messages.getText("UNN_Name"));
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(v);
        dialog.methodCombo.setModel(model);

        // Create the OK and Cancel buttons.
        dialog.changeButton = new JButton(Messages.getText("Change_Methods_Change"));
        dialog.changeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        String txmTT = Messages.getText("Change_SurfaceMethod_Change_TT");
        dialog.changeButton.setToolTipText(txmTT);
        // Both listeners hold this initializer and reach the dialog through its dialog field.
        dialog.changeButton.addActionListener(new SurfaceOkListener(this));

        dialog.cancelButton = new JButton(Messages.getText("Change_Methods_Cancel"));
        dialog.cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        dialog.cancelButton.setToolTipText(Messages.getText("Change_Methods_Cancel_TT"));
        dialog.cancelButton.addActionListener(new SurfaceCancelListener(this));

        // Create the main panel for the "edit fields".
        JPanel entriesPanel = new JPanel();
        FlowLayout entriesLayout = new FlowLayout();
        entriesLayout.setAlignment(FlowLayout.CENTER);
        entriesPanel.add(nameLabel);
        entriesPanel.add(dialog.methodCombo);

        // Create the titled border for the panel that goes into the grid bag.

        String titleString;
        // For example, two named subbasins that both exist give Border2a; no names with a single
        // subbasin in the model give Border1b; names that match nothing give Border2a with an
        // empty list.
        if(dialog.subbasins.size() == 1)
        {
            if(dialog.explicitSelection)
                titleString = Messages.getText("Change_SurfaceMethod_Border1a");
            else titleString = Messages.getText("Change_SurfaceMethod_Border1b");
        }
        else
        {
            if(dialog.explicitSelection)
                titleString = Messages.getText("Change_SurfaceMethod_Border2a");
            else titleString = Messages.getText("Change_SurfaceMethod_Border2b");
        }

        TitledBorder titledBorder = BorderFactory.createTitledBorder(titleString);
        Border emptyBorder = BorderFactory.createEmptyBorder(5, 10, 0, 10);
        Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, titledBorder);
        entriesPanel.setBorder(compoundBorder);

        // Create the panel for the OK and Cancel buttons.
        JPanel buttonsPanel = new JPanel();
        FlowLayout buttonsLayout = new FlowLayout();
        buttonsLayout.setAlignment(FlowLayout.TRAILING);
        buttonsPanel.setLayout(buttonsLayout);
        buttonsPanel.add(dialog.changeButton);
        buttonsPanel.add(dialog.cancelButton);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 6));

        // Create the grid bag layout for the main panel.
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.gridx = 0;
        mainConstraints.gridy = 0;
        mainConstraints.weightx = 1.0;
        mainConstraints.weighty = 1.0;
        mainConstraints.anchor = GridBagConstraints.NORTH;
        mainConstraints.fill = GridBagConstraints.BOTH;
        // Entries fill row 0 and take all extra space; the buttons go to row 2, and since row 1 is
        // empty and collapses, they sit 5 px under the entries.
        mainPanel.add(entriesPanel, mainConstraints);

        mainConstraints = new GridBagConstraints();
        mainConstraints.gridx = 0;
        mainConstraints.gridy = 2;
        mainConstraints.anchor = GridBagConstraints.CENTER;
        mainConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainConstraints.insets = new Insets(5, 0, 0, 0);
        mainPanel.add(buttonsPanel, mainConstraints);

        // Add the main panel to the content pane.
        dialog.getContentPane().add(mainPanel);

        // Finish creating the dialog window.
        dialog.pack();

        // Fix the dialog's size and location.
        Graphics g = dialog.getGraphics();
        // Measures the title text with the dialog font so the width can be raised to show it.
        FontMetrics fm = g.getFontMetrics(dialog.getFont());
        int titleSize = fm.stringWidth(titleString);
        g.dispose();
        int entriesSize = entriesPanel.getSize().width;
        int widthSize = Math.max(titleSize, entriesSize);
        Insets inset = compoundBorder.getBorderInsets(entriesPanel);
        widthSize += inset.left + inset.right;
        inset = dialog.getInsets();
        widthSize += inset.left + inset.right;
        // Implicit int narrowing: a sum of 240 becomes 300, and 241 becomes 301 after truncating
        // 301.25.
        widthSize *= 1.25;
        Dimension d = dialog.getSize();
        // Width only grows beyond the packed width; height keeps the packed value.
        dialog.setSize(Math.max(d.width, widthSize), d.height);

        // Enter presses the change button.
        dialog.getRootPane().setDefaultButton(dialog.changeButton);
        dialog.setLocationRelativeTo(dialog.getParent());
        dialog.setVisible(true);
    }
}
