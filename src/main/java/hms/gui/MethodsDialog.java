/*
 * Modal dialog that lets the user pick the evapotranspiration method of a meteorologic model held
 * behind a proxy. The constructor loads the model's current method into a combo box, and display
 * builds and shows the layout on the event thread. The change button writes the chosen method back
 * and closes the dialog. Each model access is wrapped in acquireModel and a release in a finally
 * block, so the proxy is released even if the read or write throws.
 */
package hms.gui;

import hms.Messages;
import hms.gui.choice.EvapotranspirationComboBox;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.evap.EtType;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Choose methods selected by the user in the model.
 */
public class MethodsDialog extends JDialog {

    private final MetProxy model;
    private final EvapotranspirationComboBox selector;

    public MethodsDialog(Frame parent, MetProxy model) {
        super(parent);
        this.model = model;
        // The selector is filled once here, so it shows the method the model had when the dialog
        // was built, not when display is called.
        this.selector = createSelector();
    }

    private EvapotranspirationComboBox createSelector() {
        EvapotranspirationComboBox selector = new EvapotranspirationComboBox();
        // Release sits in finally so the proxy is returned even if reading the type or setting the
        // selector throws.
        MetModel model = this.model.acquireModel();
        try {
            selector.setEvapotranspiration(model.getEvapotranspiration().getType());
        } finally {
            this.model.release();
        }
        return selector;
    }

    public void display() {
        // Components are created and shown later on the event dispatch thread, so display returns
        // at once whatever thread calls it.
        SwingUtilities.invokeLater(() -> {

            this.setTitle(Messages.get("Change_Methods_Title"));
            this.setResizable(true);
            this.setModal(true);

            JLabel selectLabel = new JLabel(Messages.get("Change_Methods_Name") + " :");
            selectLabel.setToolTipText(Messages.get("Change_EvapotranspirationMethod_Name_TT"));

            JButton changeButton = new JButton(Messages.get("Change_Methods_Change"));
            changeButton.setAlignmentX(0.5f);
            changeButton.setToolTipText(Messages.get("Change_EvapotranspirationMethod_Change_TT"));
            changeButton.addActionListener(e -> {
                // The selection is read when the button is pressed and written to the model while
                // the proxy is held; the dialog closes only after the release.
                EtType type = selector.selectedEvapotranspiration();
                MetModel model = this.model.acquireModel();
                try {
                    model.setEvapotranspiration(type);
                } finally {
                    this.model.release();
                }
                closeDialog();
            });

            JButton cancelButton = new JButton(Messages.get("Change_Methods_Cancel"));
            cancelButton.setAlignmentX(0.5f);
            cancelButton.setToolTipText(Messages.get("Change_Methods_Cancel_TT"));
            cancelButton.addActionListener(e -> closeDialog());

            JPanel selectPanel = new JPanel();
            FlowLayout flow = new FlowLayout();
            flow.setAlignment(FlowLayout.CENTER);
            selectPanel.add(selectLabel);
            selectPanel.add(selector);
            // The border title is the localized format string with the proxy's name filled in, and
            // its text width also feeds the width calculation below.
            String title = String.format(Messages.get("Change_EvapotranspirationMethod_BorderTitle"), this.model.getName());
            TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
            Border methodBorder = BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 10, 0, 10), titledBorder);
            selectPanel.setBorder(methodBorder);

            JPanel buttonPanel = new JPanel();
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setAlignment(FlowLayout.TRAILING);
            buttonPanel.setLayout(flowLayout);
            buttonPanel.add(changeButton);
            buttonPanel.add(cancelButton);
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 6));

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1; // horizontal fill
            c.weighty = 1; // vertical fill
            c.anchor = GridBagConstraints.NORTH;
            c.fill = GridBagConstraints.BOTH;
            mainPanel.add(selectPanel, c);
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2;
            c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(5, 0, 0, 0);
            mainPanel.add(buttonPanel, c);

            this.getContentPane().add(mainPanel);
            // pack runs first so the sizes read below are valid.
            this.pack();
            // The packed layout may be narrower than the border title, so take the wider of the
            // title text, measured in the dialog's font, and the packed select panel.
            int actualWidth = Math.max(
                    this.getFontMetrics(
                            getFont()).stringWidth(title), selectPanel.getSize().width);
            Insets methodInsets = methodBorder.getBorderInsets(selectPanel);
            actualWidth += methodInsets.left + methodInsets.right;
            Insets insets = this.getInsets();
            actualWidth += insets.left + insets.right;
            // Example: a 200 px title, a 180 px panel, border insets of 12+12 and dialog insets of
            // 8+8 give 240, so the preferred width is 300; setSize below only ever widens the
            // packed size.
            int preferredWidth = (int) (1.25 * (double) actualWidth);
            Dimension size = this.getSize();
            this.setSize(Math.max(size.width, preferredWidth), size.height);
            // Pressing Enter in the dialog triggers the change button.
            this.getRootPane().setDefaultButton(changeButton);

            this.setLocationRelativeTo(this.getParent());
            // The dialog is modal, so setVisible blocks inside this event-thread task until the
            // dialog is hidden.
            this.setVisible(true);
        });
    }

    private void closeDialog() {
        this.setVisible(false);
        this.dispose();
    }
}
