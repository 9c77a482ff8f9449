/*
 * Lets the user assign one transform method, including the Snyder, Clark and S-Graph variants, to
 * a set of subbasins. The constructor resolves the subbasins from the basin model. openDialog
 * builds a modal window on the Swing event thread whose combo lists method display names, with
 * each of those three methods expanded into its variants. applySelection maps the chosen label
 * back to a TransformMethod and passes it, with unspecified values for the other method kinds, to
 * ElementUtils.countMatchingParams. It then sets the variant on matching transforms and closes;
 * cancel only closes.
 */
package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementUtils;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataFormats;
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
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class TransformMethodDialog extends JDialog
{
    protected ComboBox<String> methodCombo;

    protected JButton changeButton;

    protected JButton cancelButton;

    /**
     * Loaded in the constructor and nulled when the dialog closes; applySelection and the title
     * logic read it.
     */
    protected List<BasinElement2> subbasins = null;

    protected BasinModel3 basinModel;

    protected JPanel panel;

    /**
     * False only when no names were given, in which case all subbasins of the model are used.
     */
    private boolean explicitSelection = true;

    public TransformMethodDialog(Frame frame, BasinModel3 basinModel, List<String> names)
    {
        super(frame);

        this.basinModel = basinModel;
        // Needs basinModel already assigned, since loadSubbasins acquires and releases it.
        subbasins = loadSubbasins(names);
    }

    public void openDialog()
    {
        SwingUtilities.invokeLater(() -> {
            // Initialize the dialog.
            setTitle(Messages.getText("Change_Methods_Title"));
            setResizable(true);
            // Modal, so setVisible at the end of this task blocks on the event thread until the
            // dialog closes.
            setModal(true);

            // Create the elements and panels for the content pane.
            JLabel nameLabel = new JLabel(Messages.getText("Change_Methods_Name") + " :");
            nameLabel.setToolTipText(Messages.getText("Change_TransformMethod_Name_TT"));
            methodCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());

            // Create the list of selections.
            List<String> toExclude =
                    List.of(TransformMethod.TWO_D_DIFFUSION_WAVE.name(),
                            TransformMethod.UNSPECIFIED_TRANSFORM.name(),
                            TransformMethod.TRANSFORM_NONE.name());
            // Ordered by each method's order index, with the 2D diffusion wave, unspecified and
            // none entries dropped; none is put back at the top later.
            List<String> x = Arrays.stream(TransformMethod.values())
                    .sorted(Comparator.comparingInt(TransformMethod::getOrderIndex))
                    .filter(tm -> !toExclude.contains(tm.name()))
                    .map(TransformMethod::getDisplayName)
                    .toList();
            // Copied into an ArrayList because Stream.toList gives an unmodifiable list and the
            // next steps remove and insert.
            List<String> builder = new ArrayList<>(x);

            // Replace the Snyder, Clark and S-Graph entries by their variants.
            List<String> snyderList = Arrays.stream(SnyderMethod.values())
                    .map(SnyderMethod::getQualifiedDisplayName)
                    .toList();
            // Each replaced entry must be in the list, since an index of -1 would make remove
            // throw. The variants go in at the parent's position, so with two Snyder variants [A,
            // Snyder, B] becomes [A, V1, V2, B].
            int index = builder.indexOf(TransformMethod.SNYDER.getDisplayName());
            builder.remove(index);
            builder.addAll(index, snyderList);

            List<String> clarkList = Arrays.stream(ClarkMethodType.values())
                    .map(ClarkMethodType::getQualifiedDisplayName)
                    .toList();
            index = builder.indexOf(TransformMethod.CLARK.getDisplayName());
            builder.remove(index);
            builder.addAll(index, clarkList);

            // applySelection tells these three families apart by checking whether the chosen label
            // starts with the parent method's display name.
            List<String> sGraphList = Arrays.stream(SGraphLagMethod.values())
                    .map(SGraphLagMethod::getFullLabel)
                    .toList();
            index = builder.indexOf(TransformMethod.S_GRAPH_TRANSFORM.getDisplayName());
            builder.remove(index);
            builder.addAll(index, sGraphList);

            builder.add(0, TransformMethod.TRANSFORM_NONE.getDisplayName());
            // Replaces the combo created above with one built from the finished label list; this
            // is the instance added to the panel and read on apply.
            methodCombo = new ComboBox<>(builder.toArray(String[]::new));

            // Create the OK and Cancel buttons.
            changeButton = new JButton(Messages.getText("Change_Methods_Change"));
            changeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            String txmTT = Messages.getText("Change_TransformMethod_Change_TT");
            changeButton.setToolTipText(txmTT);
            // Method references route both buttons straight to applySelection and cancel on this
            // dialog.
            changeButton.addActionListener(this::applySelection);

            cancelButton = new JButton(Messages.getText("Change_Methods_Cancel"));
            cancelButton.setAlignmentX(Component.CENTER_ALIGNMENT);
            cancelButton.setToolTipText(Messages.getText("Change_Methods_Cancel_TT"));
            cancelButton.addActionListener(this::cancel);

            // Create the main panel for the "edit fields".
            JPanel entriesPanel = new JPanel();
            FlowLayout entriesLayout = new FlowLayout();
            entriesLayout.setAlignment(FlowLayout.CENTER);
            entriesPanel.add(nameLabel);
            entriesPanel.add(methodCombo);

            // Create the titled border for the panel that goes into the grid bag.

            String titleString;
            // Names matching one subbasin give Border1a, a model-wide list with one subbasin gives
            // Border1b, and names matching none give Border2a with an empty list.
            if (subbasins.size() == 1) {
                if (explicitSelection) {
                    titleString = Messages.getText("Change_TransformMethod_Border1a");
                } else {
                    titleString = Messages.getText("Change_TransformMethod_Border1b");
                }
            } else {
                if (explicitSelection) {
                    titleString = Messages.getText("Change_TransformMethod_Border2a");
                } else {
                    titleString = Messages.getText("Change_TransformMethod_Border2b");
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
            buttonsPanel.add(changeButton);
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
            // Entries fill row 0 and absorb extra space; row 1 is empty and collapses, so the
            // buttons in row 2 sit 5 px below.
            mainPanel.add(entriesPanel, mainConstraints);

            mainConstraints = new GridBagConstraints();
            mainConstraints.gridx = 0;
            mainConstraints.gridy = 2;
            mainConstraints.anchor = GridBagConstraints.CENTER;
            mainConstraints.fill = GridBagConstraints.HORIZONTAL;
            mainConstraints.insets = new Insets(5, 0, 0, 0);
            mainPanel.add(buttonsPanel, mainConstraints);

            // Add the main panel to the content pane.
            getContentPane().add(mainPanel);

            // Finish creating the dialog window.
            pack();

            // Fix the dialog's size and location.
            Graphics g = this.getGraphics();
            // The title width is measured so the dialog can be widened enough to show it.
            FontMetrics fm = g.getFontMetrics(this.getFont());
            int titleSize = fm.stringWidth(titleString);
            g.dispose();
            int entriesSize = entriesPanel.getSize().width;
            int widthSize = Math.max(titleSize, entriesSize);
            Insets inset = compoundBorder.getBorderInsets(entriesPanel);
            widthSize += inset.left + inset.right;
            inset = getInsets();
            widthSize += inset.left + inset.right;
            // Narrowed back to int: a 241 px sum times 1.25 is 301.25, stored as 301.
            widthSize *= 1.25;
            Dimension d = this.getSize();
            // Only widens beyond the packed size; height is left as packed.
            this.setSize(Math.max(d.width, widthSize), d.height);

            // Enter triggers the change button.
            this.getRootPane().setDefaultButton(changeButton);
            this.setLocationRelativeTo(getParent());
            this.setVisible(true);
        });
    }

    protected void applySelection(ActionEvent event)
    {
        // String.valueOf avoids a cast and yields the text null when nothing is selected.
        String string = String.valueOf(methodCombo.getSelectedItem());
        TransformMethod transformMethod;
        // Variant labels are matched by prefix, so a label beginning with Clark's display name
        // maps to CLARK; labels of plain methods go through fromDisplayName.
        if (string.startsWith(TransformMethod.CLARK.getDisplayName())) {
            transformMethod = TransformMethod.CLARK;
        } else if (string.startsWith(TransformMethod.SNYDER.getDisplayName())) {
            transformMethod = TransformMethod.SNYDER;
        } else if (string.startsWith(TransformMethod.S_GRAPH_TRANSFORM.getDisplayName())) {
            transformMethod = TransformMethod.S_GRAPH_TRANSFORM;
        } else {
            transformMethod = TransformMethod.fromDisplayName(string);
        }

        // Only the transform argument comes from the selection; every other method kind is passed
        // as its unspecified constant.
        LossMethod lossMethod = LossMethod.UNSPECIFIED_LOSS_RATE;
        BaseflowMethod baseflowMethod = BaseflowMethod.UNSPECIFIED_BASEFLOW;
        CanopyMethod canopyMethod = CanopyMethod.UNSPECIFIED;
        SurfaceMethod surfaceMethod = SurfaceMethod.UNSPECIFIED;
        ErosionMethodType erosionMethod = ErosionMethodType.UNSPECIFIED;

        ElementUtils.countMatchingParams(subbasins,
                lossMethod, transformMethod,
                baseflowMethod, canopyMethod, surfaceMethod, erosionMethod);

        // Runs after the element-wide call, and only for subbasins whose current transform is a
        // SnyderTransform; others, and non-Subbasin elements, are skipped. The full selected label
        // chooses the variant.
        if (transformMethod == TransformMethod.SNYDER) {
            for (BasinElement2 element : subbasins) {
                if (element instanceof Subbasin && ((Subbasin) element).getTransform() instanceof SnyderTransform transform) {
                    transform.setMethod(SnyderMethod.fromQualifiedName(string));
                }
            }
        }

        // Same pattern for Clark transforms, with the variant parsed from the qualified display
        // name.
        if (transformMethod == TransformMethod.CLARK) {
            for (BasinElement2 element : subbasins) {
                if (element instanceof Subbasin && ((Subbasin) element).getTransform() instanceof ClarkTransform transform) {
                    transform.setClarkMethod(ClarkMethodType.fromQualifiedDisplayName(string));
                }
            }
        }

        // Same pattern for S-Graph transforms, with the lag method parsed from the full label.
        if (transformMethod == TransformMethod.S_GRAPH_TRANSFORM) {
            for (BasinElement2 element : subbasins) {
                if (element instanceof Subbasin && ((Subbasin) element).getTransform() instanceof SGraphTransform transform) {
                    transform.setLagMethod(SGraphLagMethod.fromFullLabel(string));
                }
            }
        }

        // Closes through cancel, so applying also clears the references.
        cancel(event);
    }

    protected void cancel(ActionEvent event)
    {
        setVisible(false);
        // References are cleared after hiding so the closed dialog no longer holds the model or
        // elements.
        releaseResources();
        dispose();
    }

    protected void releaseResources()
    {
        methodCombo = null;
        subbasins = null;
        basinModel = null;
        panel = null;
    }

    private List<BasinElement2> loadSubbasins(List<String> names)
    {
        List<BasinElement2> result = null;
        BasinModel2 bm = basinModel.acquireModel();
        try
        {
            if (names == null || names.size() < 1)
            {
                result = bm.getElementsOfType(ElementType.SUBBASIN);
                explicitSelection = false;
            }
            else {
                result = new ArrayList<>(names.size());
                for (int i = 0; i < names.size(); i++)
                {
                    BasinElement2 e = bm.findElementByName(names.get(i));
                    // Skips missing names and elements that are not subbasins; a name given twice
                    // adds its element twice.
                    if (e != null && e.getElementType().equals(ElementType.SUBBASIN)) {
                        result.add(e);
                    }
                }
            }
        }
        finally
        {
            basinModel.release();
        }
        return result;
    }

}
