/*
 * Lets the user pick one snow method and assign it to a set of subbasins. The constructor collects
 * the subbasins from the basin model while holding it, optionally narrowed to given names.
 * openDialog then builds and shows a modal window on the Swing event thread. The change button
 * writes the chosen method into every collected subbasin, schedules a map redraw and closes;
 * cancel only closes. The constructor must run first, since openDialog reads the list and flag it
 * fills.
 */
package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.gui.choice.SnowMethodCombo;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SnowMethodDialog extends JDialog {
    /**
     * Created in openDialog, so it is null until the dialog has been built; the OK handler reads
     * the chosen method from it.
     */
    private SnowMethodCombo methodChooser;
    private final List<Subbasin> subbasins;
    /**
     * True when the constructor found at least one subbasin; together with the list size it picks
     * one of four border titles.
     */
    private boolean subbasinsListed = false;

    public SnowMethodDialog(Frame frame, BasinModel3 basinModel, List<String> names){
        super(frame);

        // Acquired here and released in the finally block, so the model is handed back even if the
        // lookup or filtering throws.
        BasinModel2 model = basinModel.acquireModel();

        try { // Get the list of subbasins for which methods may be set.
            subbasins = model.getElementsOfType(ElementType.SUBBASIN).stream()
                    .map(Subbasin.class::cast)
                    .collect(Collectors.toList());
            // Null or empty names keep every subbasin; otherwise a subbasin stays only if its name
            // is in the set, so names of missing elements are ignored.
            if (names != null && !names.isEmpty()) {
                // Remove subbasins that are not in the list of names, leaving only
                // those names (and subbasins) specified.
                var namesSet = new HashSet<>(names);
                subbasins.removeIf(subbasin -> !namesSet.contains(subbasin.getName()));
            }
        } finally {
            basinModel.release();
        }
        // The flag follows the filtered list: names that match nothing leave it false, just as a
        // model without subbasins would.
        if (!subbasins.isEmpty()) {
            subbasinsListed = true;
        }
    }

    public void openDialog() {
        SwingUtilities.invokeLater(() -> {
            // Initialize the dialog.
            String title = Messages.getText("Change_Methods_Title");
            setTitle(title);
            setResizable(true);
            // Modal, so the setVisible call at the end blocks inside this event-thread task until
            // the dialog is closed.
            setModal(true);

            // Create the elements and panels for the content pane.
            JLabel nameLabel = new JLabel(Messages.getText("Change_Methods_Name") + " :");
            nameLabel.setToolTipText(Messages.getText("Change_SnowMethod_Name_TT"));
            methodChooser = new SnowMethodCombo();

            // Create the OK and Cancel buttons.
            JButton okButton = new JButton(Messages.getText("Change_Methods_Change"));
            okButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            String txmTT = Messages.getText("Change_SnowMethod_Change_TT");
            okButton.setToolTipText(txmTT);

            okButton.addActionListener(ev -> {
                SnowMethod selectedMethod = methodChooser.selectedMethod();
                // Writes the same method into every collected subbasin, overwriting whatever
                // method each held.
                subbasins.forEach(subbasin -> subbasin.setSnowMethod(selectedMethod));

                // Queued for later on the event thread, so the map is redrawn after this handler
                // and the dialog close have run; a frame without a map panel skips the redraw.
                SwingUtilities.invokeLater(() -> {
                    MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
                    if (mapPanel != null) {
                        mapPanel.invalidateLayers();
                        mapPanel.refreshMap();
                        mapPanel.repaint();
                    }
                });
                closeDialog();
            });

            JButton cancelButton = new JButton(Messages.getText("Change_Methods_Cancel"));
            cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            cancelButton.setToolTipText(Messages.getText("Change_Methods_Cancel_TT"));
            cancelButton.addActionListener(ev -> closeDialog());

            // Create the main panel for the "edit fields".
            JPanel entriesPanel = new JPanel();
            FlowLayout entriesLayout = new FlowLayout();
            entriesLayout.setAlignment(FlowLayout.CENTER);
            entriesPanel.add(nameLabel);
            entriesPanel.add(methodChooser);

            // Create the titled border for the panel that goes into the grid bag.

            String titleString;
            // For example, names matching exactly one subbasin give Border1a, three matches give
            // Border2a, and an empty result gives Border2b.
            if (subbasins.size() == 1) {
                if (subbasinsListed) {
                    titleString = Messages.getText("Change_SnowMethod_Border1a");
                } else {
                    titleString = Messages.getText("Change_SnowMethod_Border1b");
                }
            } else {
                if (subbasinsListed) {
                    titleString = Messages.getText("Change_SnowMethod_Border2a");
                } else {
                    titleString = Messages.getText("Change_SnowMethod_Border2b");
                }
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
            buttonsPanel.add(okButton);
            buttonsPanel.add(cancelButton);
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
            // Entries take row 0 and absorb all extra space through their weights, so resizing
            // grows this panel rather than the buttons.
            mainPanel.add(entriesPanel, mainConstraints);

            mainConstraints = new GridBagConstraints();
            mainConstraints.gridx = 0;
            // Row 2 with row 1 left empty; GridBagLayout gives an empty row no height, so the
            // buttons sit 5 px below the entries.
            mainConstraints.gridy = 2;
            mainConstraints.anchor = GridBagConstraints.CENTER;
            mainConstraints.fill = GridBagConstraints.HORIZONTAL;
            mainConstraints.insets = new Insets(5, 0, 0, 0);
            mainPanel.add(buttonsPanel, mainConstraints);

            // Add the main panel to the content pane.
            this.getContentPane().add(mainPanel);

            // Finish creating the dialog window.
            pack();

            // Fix the dialog's size and location.
            Graphics g = this.getGraphics();
            // Measures the title with the dialog font after pack, so the width below can be raised
            // far enough to show the whole title.
            FontMetrics fm = g.getFontMetrics(this.getFont());
            int titleSize = fm.stringWidth(titleString);
            g.dispose();
            int entriesSize = entriesPanel.getSize().width;
            int widthSize = Math.max(titleSize, entriesSize);
            Insets inset = compoundBorder.getBorderInsets(entriesPanel);
            widthSize += inset.left + inset.right;
            inset = this.getInsets();
            widthSize += inset.left + inset.right;
            // Compound assignment narrows back to int: title 200 px, border insets 24 and dialog
            // insets 16 give 240, times 1.25 is 300; a sum of 241 gives 301.25, stored as 301.
            widthSize *= 1.25;
            Dimension d = this.getSize();
            // Only widens: the packed width wins when it is larger, and the height stays as
            // packed.
            this.setSize(Math.max(d.width, widthSize), d.height);

            // Enter in the dialog triggers the change button.
            this.getRootPane().setDefaultButton(okButton);
            this.setLocationRelativeTo(this.getParent());
            this.setVisible(true);
        });
    }

    private void closeDialog() {
        // Hides first, then disposes to release the window's native resources.
        this.setVisible(false);
        this.dispose();
    }
}
