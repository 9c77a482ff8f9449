/*
 * Lays out and shows the SubbasinSelectionDialog as a modal chooser of one method name. It creates
 * the dialog's combo box and its Change and Cancel buttons, and stores them in the dialog's own
 * fields. It picks the panel title from the dialog's subbasin count and explicitSelection flag,
 * then sizes and shows the dialog. Both button listeners reach the dialog through this builder's
 * dialog field and call applySelection and closeDialog.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class MethodsDialogBuilder implements Runnable {
    /**
     * The dialog that run fills in; run reads its subbasins and explicitSelection, so both must be
     * set before run is called.
     */
    final SubbasinSelectionDialog dialog;

    MethodsDialogBuilder(SubbasinSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        String title = Messages.get("Change_Methods_Title");
        dialog.setTitle(title);
        dialog.setResizable(true);
        dialog.setModal(true);

        JLabel methodLabel = new JLabel(Messages.get("Change_Methods_Name") + " :");
        methodLabel.setToolTipText(Messages.get("Change_LossMethod_Name_TT"));

        dialog.comboBox = new ComboBox<>();
        Vector<String> methods = new Vector<>();
        methods.add(Messages.get("LIC_Name"));
        methods.add(Messages.get("LDC_Name"));
        methods.add(Messages.get("LEX_Name"));
        methods.add(Messages.get("LSC_Name"));
        methods.add(Messages.get("LSM_Name"));
        methods.add(Messages.get("LAM_Name"));
        methods.add(Messages.get("LGR_Name"));
        methods.add(Messages.get("LGS_Name"));
        methods.add(Messages.get("LGM_Name"));
        methods.add(Messages.get("LGD_Name"));
        methods.add(Messages.get("SPG_Name"));
        methods.add(Messages.get("LAA_Name"));
        methods.add(Messages.get("LLinearDC_Name"));
        // Sorts the thirteen names with DataUtil's comparator, so the list order follows the
        // localized text rather than the add order above.
        methods.sort(DataUtil.getComparator());
        // Inserted after sorting so this entry stays first, ahead of the sorted names; the model
        // built from this list starts with its first item selected.
        methods.add(0, Messages.get("LNN_Name"));
        dialog.comboBox.setModel(new DefaultComboBoxModel<>(methods));

        dialog.changeButton = new JButton(Messages.get("Change_Methods_Change"));
        dialog.changeButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        dialog.changeButton.setToolTipText(Messages.get("Change_LossMethod_Change_TT"));
        dialog.changeButton.addActionListener(new ChangeActionListener(this));
        dialog.cancelButton = new JButton(Messages.get("Change_Methods_Cancel"));
        dialog.cancelButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        dialog.cancelButton.setToolTipText(Messages.get("Change_Methods_Cancel_TT"));
        dialog.cancelButton.addActionListener(new CancelActionListener(this));
        JPanel methodPanel = new JPanel();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.CENTER);

        methodPanel.add(methodLabel);
        methodPanel.add(dialog.comboBox);
        String borderText;
        // There are four titles: exactly one subbasin versus any other count, including zero, each
        // split by explicitSelection; e.g. two subbasins with explicitSelection false gives
        // Border2b.
        if (dialog.subbasins.size() == 1) {
            if (dialog.explicitSelection) {
                borderText = Messages.get("Change_LossMethod_Border1a");
            }
            else {
                borderText = Messages.get("Change_LossMethod_Border1b");
            }
        }
        else {
            if (dialog.explicitSelection) {
                borderText = Messages.get("Change_LossMethod_Border2a");
            }
            else {
                borderText = Messages.get("Change_LossMethod_Border2b");
            }
        }
        TitledBorder titled = BorderFactory.createTitledBorder(borderText);
        // The empty border adds 5 px above and 10 px on each side outside the titled frame; these
        // insets are counted again in the width sum below.
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10), titled);
        methodPanel.setBorder(border);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(dialog.changeButton);
        buttonPanel.add(dialog.cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 6));

        JPanel basePanel = new JPanel();
        basePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTH;
        // The method panel takes all spare space in both directions; the button row has no weight,
        // so it keeps its preferred height.
        gbc.fill = GridBagConstraints.BOTH;

        basePanel.add(methodPanel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 0);
        basePanel.add(buttonPanel, gbc);


        dialog.getContentPane().add(basePanel);
        // pack must come first: it makes the dialog displayable, so getGraphics returns a graphics
        // context instead of null, and it gives methodPanel a laid-out size to measure.
        dialog.pack();

        // widen the dialog so the border title fits
        FontMetrics fm = dialog.getGraphics().getFontMetrics(dialog.getFont());
        int bt = fm.stringWidth(borderText);
        int p = methodPanel.getSize().width;
        // Whichever is wider, the title text or the packed panel, sets the base width.
        int fmw = Math.max(bt, p);
        Insets bi = border.getBorderInsets(methodPanel);
        fmw += bi.left + bi.right;
        Insets pi = dialog.getInsets();
        // Worked example: a 300 px title, a 250 px panel, 26 px of border insets and dialog insets
        // of 8 + 8 give (300 + 26 + 16) * 1.25 = 427.5, truncated to 427.
        int preferredWidth = (int)((fmw + pi.left + pi.right) * 1.25);
        Dimension size = dialog.getSize();
        // This only widens the dialog: taking the max with the packed width leaves a short title's
        // dialog as packed, and the height is kept.
        dialog.setSize(Math.max(size.width, preferredWidth), size.height);

        // Pressing Enter in the dialog fires the Change button.
        dialog.getRootPane().setDefaultButton(dialog.changeButton);
        dialog.setLocationRelativeTo(dialog.getParent());
        // The dialog is modal, so this call blocks until the dialog is closed.
        dialog.setVisible(true);
    }
}
