/*
 * Shows and edits one subbasin's sediment parameters: five numeric values and a grade curve picked
 * from the project's diameter-percent paired data. The constructor builds each field from the
 * current model values. It fills the combo with the sorted table names behind a leading "none"
 * entry and selects the stored curve. Listeners call the refresh and reload methods, which read
 * the model on the calling thread and queue field updates on the Swing thread; each queued task
 * first checks the disposed flag. apply writes the field text back into the model, with the
 * parameter listeners detached during the writes, and dispose detaches every listener and drops
 * the sediment reference.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.TwoDStSedimentMethod;
import hms.model.data.DataUtil;
import hms.model.data.DataObserver;
import hms.model.data.DataFormats;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Class for the basin model Equilibrium Transport Sediment method panel.
 */
public class ErosionPanel extends BasinPanel3 implements ActionListener {

    /** Logger for Erosion Panel. */
    static Logger logger = Logger.getLogger(ErosionPanel.class.getName());

    /** TwoDStSedimentMethod object. */
    private transient TwoDStSedimentMethod basin2 = (TwoDStSedimentMethod)basin
            .getSediment();

    /** JLabel showing "<Basin element>:". */
    private JLabel elementNameLabel;

    /** JLabel showing the basin element's name. */
    private JLabel basinNameLabel;

    /** Total Load Scaling Factor field label. */
    private FormLabel totalLoadScalingFactorLabel;

    /** Total Load Scaling Factor field. */
    private ValueField totalLoadScalingFactorField;

    /** Mobility Factor field label. */
    private FormLabel mobilityFactorLabel;

    /** Mobility Factor field. */
    private ValueField mobilityFactorField;

    /** Erodibility Coefficient field label. */
    private FormLabel erodibilityLabel;

    /** Erodibility Coefficient field. */
    private ValueField erodibilityField;

    /** Sediment Total Roughness Factor field label. */
    private FormLabel sedimentRoughnessLabel;

    /** Sediment Total Roughness Factor field. */
    private ValueField sedimentRoughnessField;

    /** Adaptation Coefficient field label. */
    private FormLabel adaptationCoefficientLabel;

    /** Adaptation Coefficient field. */
    private ValueField adaptationCoefficientField;

    /** Grade Curve label. */
    private FormLabel gradeCurveLabel;

    /** Grade Curve selection ComboBox. */
    private ComboBox<String> gradeCurveCombo;

    /** Grade Curve selection Button. */
    private JButton gradeCurveButton;

    /** BasinPanelListener (provides listening for name changes). */
    private transient BasinPanelListener dataListener = new BasinPanelListener(
            this, this, basin);

    /** ErosionPanelListener (provides listening for parameter changes). */
    private transient ErosionPanelListener erosionListener = new ErosionPanelListener(
            this, basin2);

    /** DiameterTableListener (provides listening for grade curve table changes). */
    private transient DiameterTableListener modelListener;

    /** GradeCurveListener (provides listening for selected grade curve changes). */
    private transient GradeCurveListener gradeCurveListener = new GradeCurveListener(this,
            basin2.getGradeCurve());

    /**
     * Construct a ErosionPanel.
     *
     * @param e the element to include in the class.
     * @param bm  basin model object for Equilibrium Transport Sediment methods.
     */
    public ErosionPanel(Subbasin e, BasinModel2 bm) {
        // Instance field initializers, including basin2 and the three listeners created inline,
        // run only after this call returns, so they read the basin the superclass holds rather
        // than a null one.
        super(e, bm);
        // This listener on the project-wide paired data container is created here rather than
        // inline; dispose detaches it along with the others.
        modelListener = new DiameterTableListener(this, ProjectDataRegistry.getPairedDataContainer());

        // buildUi reads basin2 and creates every component, so it must come after super and the
        // field initializers; otherwise the refresh methods and needsSave would meet null fields.
        buildUi();
    }

    /**
     * This method returns a boolean indicating whether the component refered
     * to by the 'nodeType' parameters has been modified.
     *
     * @param nodeType one of several constand indicating the type of data.
     *
     * @return a boolean indicating whether the component refered to by
     * 'nodeType' has been modified.
     */
    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only the BASIN node type can report unsaved edits. Each field compares itself with its
        // original value, and for the combo that value is set by selectGradeCurve and kept by
        // reloadGradeCurves, so a reload alone does not mark the panel dirty.
        return (nodeType.equals(NodeType.BASIN) &&
                (totalLoadScalingFactorField.isModified() ||
                        mobilityFactorField.isModified() ||
                        erodibilityField.isModified() ||
                        sedimentRoughnessField.isModified() ||
                        adaptationCoefficientField.isModified() ||
                        gradeCurveCombo.isModified()));
    }

    /**
     * This method disposes of the Equilibrium Transport Sediment panel.
     */
    @Override
    public void dispose() {
        super.dispose();
        // The null checks let dispose run more than once; each listener is detached first so the
        // model stops calling back into this panel.
        if (dataListener != null) {
            dataListener.detach();
            dataListener = null;
        }
        if (erosionListener != null) {
            erosionListener.detach();
            erosionListener = null;
        }
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }
        if (gradeCurveListener != null) {
            gradeCurveListener.detach();
            gradeCurveListener = null;
        }
        // Any refresh method called after this point would dereference a null basin2, but the
        // listeners that call them were detached above.
        basin2 = null;

        // Tasks already queued with invokeLater test this flag and return without touching the
        // components.
        disposed = true;

    }

    /**
     * This method builds the Equilibrium Transport Sediment panel.
     */
    @Override
    public void buildUi() {
        super.buildUi();

        // A bold copy of the panel's current font, used only for the two element-name labels.
        Font oldfont = getFont();
        Font oldbold = new Font(oldfont.getName(), Font.BOLD,
                oldfont.getSize());

        elementNameLabel = new JLabel(Messages.getString("Element_Name_L"));
        elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        elementNameLabel.setFont(oldbold);

        basinNameLabel = new JLabel(basin.getName());
        basinNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        basinNameLabel.setFont(oldbold);

        String format = Messages.getString("ETST_TotalLoadScalingFactor_L");
        totalLoadScalingFactorLabel = new FormLabel(format, true);
        totalLoadScalingFactorLabel.setToolTipText(Messages
                .getString("ETST_TotalLoadScalingFactor_TT"));
        // When the parameter has a value, its toString text is shown; otherwise the field starts
        // empty rather than showing placeholder text. The NUMBER filter restricts what can be
        // typed, and the next four fields follow the same pattern.
        if (basin2.getTotalLoadScalingFactor().hasValue()) {
            totalLoadScalingFactorField = new ValueField(basin2.getTotalLoadScalingFactor()
                    .toString(), DataFormats.NUMBER.filter());
        } else {
            totalLoadScalingFactorField = new ValueField("",
                    DataFormats.NUMBER.filter());
        }

        format = Messages.getString("ETST_MobilityFactor_L");
        mobilityFactorLabel = new FormLabel(format, true);
        mobilityFactorLabel.setToolTipText(Messages
                .getString("ETST_MobilityFactor_TT"));
        if (basin2.getMobilityFactor().hasValue()) {
            mobilityFactorField = new ValueField(basin2.getMobilityFactor().toString(),
                    DataFormats.NUMBER.filter());
        } else {
            mobilityFactorField = new ValueField("", DataFormats.NUMBER.filter());
        }

        format = Messages.getString("ETST_ErodibilityCoefficient_L");
        erodibilityLabel = new FormLabel(format, true);
        erodibilityLabel.setToolTipText(Messages
                .getString("ETST_ErodibilityCoefficient_TT"));
        if (basin2.getErodibilityCoefficient().hasValue()) {
            erodibilityField = new ValueField(basin2.getErodibilityCoefficient().toString(),
                    DataFormats.NUMBER.filter());
        } else {
            erodibilityField = new ValueField("", DataFormats.NUMBER.filter());
        }

        format = Messages.getString("ETST_SedimentTotalRoughnessFactor_L");
        sedimentRoughnessLabel = new FormLabel(format, true);
        sedimentRoughnessLabel.setToolTipText(Messages
                .getString("ETST_SedimentTotalRoughnessFactor_TT"));
        if (basin2.getSedimentRoughnessFactor().hasValue()) {
            sedimentRoughnessField = new ValueField(basin2.getSedimentRoughnessFactor()
                    .toString(), DataFormats.NUMBER.filter());
        } else {
            sedimentRoughnessField = new ValueField("", DataFormats.NUMBER
                    .filter());
        }

        format = Messages.getString("ETST_AdaptationCoefficient_L");
        adaptationCoefficientLabel = new FormLabel(format, true);
        adaptationCoefficientLabel.setToolTipText(Messages
                .getString("ETST_AdaptationCoefficient_TT"));
        if (basin2.getAdaptationCoefficient().hasValue()) {
            adaptationCoefficientField = new ValueField(basin2.getAdaptationCoefficient()
                    .toString(), DataFormats.NUMBER.filter());
        } else {
            adaptationCoefficientField = new ValueField("", DataFormats.NUMBER
                    .filter());
        }

        format = Messages.getString("ETST_GradeCurve_L");
        gradeCurveLabel = new FormLabel(format, false);
        gradeCurveLabel.setToolTipText(Messages.getString("ETST_GradeCurve_TT"));
        // The combo takes a TEXT filter, unlike the numeric fields, because its entries are table
        // names.
        gradeCurveCombo = new ComboBox<String>(DataFormats.TEXT.filter());

        gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
        // Keep the browse button square, sized to the combo box height.
        int maxH = (int)gradeCurveCombo.getMaximumSize().getHeight();
        int minH = (int)gradeCurveCombo.getMinimumSize().getHeight();
        int prefH = (int)gradeCurveCombo.getPreferredSize().getHeight();
        gradeCurveButton.setMaximumSize(new Dimension(maxH,maxH));
        gradeCurveButton.setMinimumSize(new Dimension(minH,minH));
        gradeCurveButton.setPreferredSize(new Dimension(prefH,prefH));
        // The combo has not been laid out or added to a container yet, so its size is 0 here and
        // vSize is 0; the preferred size set above is what layout uses.
        int vSize = (int)gradeCurveCombo.getSize().getHeight();
        gradeCurveButton.setSize(vSize, vSize);

        gradeCurveButton.setToolTipText(Messages.getString("ETST_GradeCurve_Button_TT"));

        // populateGradeCurves must run before selectGradeCurve so the stored curve name can match
        // a listed entry. Because populate calls updateEnabled, it also has to follow the creation
        // of the five value fields.
        populateGradeCurves();
        selectGradeCurve(true);

        gradeCurveButton.setActionCommand("grade_curve_browse");
        gradeCurveButton.addActionListener(this);

        // Column 0 holds labels and gets no extra width (weight 0), while column 1 takes all extra
        // width (weight 1) and fills its cells.
        TableLayout layout = new TableLayout(8, 2);
        layout.setColumnFraction(0, 0.75);
        layout.setColumnFraction(1, 0.5);
        layout.setColumnAlignment(0, TableLayout.LEFT);
        layout.setColumnAlignment(1, TableLayout.FILL);
        layout.setRowHeight(0, TableLayout.PREFERRED);
        layout.setRowHeight(1, TableLayout.PREFERRED);
        layout.setRowHeight(2, TableLayout.PREFERRED);
        layout.setRowHeight(3, TableLayout.PREFERRED);
        layout.setRowHeight(4, TableLayout.PREFERRED);
        layout.setRowHeight(5, TableLayout.PREFERRED);
        layout.setRowHeight(6, TableLayout.PREFERRED);
        layout.setRowHeight(7, TableLayout.PREFERRED);
        layout.setInsets(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setCellAlignment(0, 0, TableLayout.CENTER);
        layout.setCellAlignment(1, 0, TableLayout.CENTER);
        layout.setCellAlignment(2, 0, TableLayout.CENTER);
        layout.setCellAlignment(3, 0, TableLayout.CENTER);
        layout.setCellAlignment(4, 0, TableLayout.CENTER);
        layout.setCellAlignment(5, 0, TableLayout.CENTER);
        layout.setCellAlignment(6, 0, TableLayout.CENTER);
        layout.setCellAlignment(7, 0, TableLayout.CENTER);
        layout.setCellAnchor(0, 0, TableLayout.CENTER);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        setLayout(layout);
        
        // The components are added only after the layout is installed. updateEnabled(true) applies
        // the states at once because construction already runs on the calling thread.
        showComponents(true);

        updateEnabled(true);
    }

    /**
     * This method makes the components of the panel managed.
     *
     * @param master true to rebuild the list of components shown.
     */
    public void showComponents(boolean master) {
        if (master) {

            // The first nine components are kept and every later one is removed from index 9 down.
            // With 25 components this takes 16 removals, and with nine or fewer the loop does
            // nothing. Without it, each master rebuild would add a second copy of the rows.
            int count = getComponentCount();
            while (count > 9){
                remove(9);
                count--;
            }

            add(nameLabel);
            add(nameValueLabel);

            add(elementNameLabel);
            add(basinNameLabel);

            add(totalLoadScalingFactorLabel);
            add(totalLoadScalingFactorField);

            add(mobilityFactorLabel);
            add(mobilityFactorField);

            add(erodibilityLabel);
            add(erodibilityField);

            add(sedimentRoughnessLabel);
            add(sedimentRoughnessField);

            add(adaptationCoefficientLabel);
            add(adaptationCoefficientField);

            add(gradeCurveLabel);
            // A new wrapper is built on each rebuild. BorderLayout stretches the combo in the
            // center and gives the east button its preferred width, which keeps the button square.
            JPanel gradeCurvePanel = new JPanel(new BorderLayout());
            gradeCurvePanel.add(gradeCurveCombo, BorderLayout.CENTER);
            gradeCurvePanel.add(gradeCurveButton, BorderLayout.EAST);
            add(gradeCurvePanel);
        }

        // With master false nothing is rebuilt; reload uses that path only to revalidate and
        // repaint.
        revalidate();
        repaint();
    }

    /**
     * This method calls the SetEnabled method of every component.
     *
     * @param enabled true to apply the states immediately, false to apply
     *            them later on the Swing event thread.
     */
    public void updateEnabled(boolean enabled) {

        // savePermitted is read once, on the calling thread. The deferred branch captures this
        // value, so a change made before the queued task runs is not seen.
        final boolean savePermitted = element.savePermitted();

        if (enabled) {
            if (savePermitted) {
                totalLoadScalingFactorField.setEnabled(true);

                mobilityFactorField.setEnabled(true);

                erodibilityField.setEnabled(true);

                sedimentRoughnessField.setEnabled(true);

                adaptationCoefficientField.setEnabled(true);
                // A size below 2 means the model holds only the leading "none" entry. With no
                // diameter-percent tables, for example, the model is [None], its size is 1, and
                // the combo and button stay disabled even though saving is permitted.
                if (gradeCurveCombo.getModel().getSize() < 2) {
                    gradeCurveCombo.setEnabled(false);
                    gradeCurveButton.setEnabled(false);
                } else {
                    gradeCurveCombo.setEnabled(true);
                    gradeCurveButton.setEnabled(true);
                }
            } else {
                totalLoadScalingFactorField.setEnabled(false);

                mobilityFactorField.setEnabled(false);

                erodibilityField.setEnabled(false);

                sedimentRoughnessField.setEnabled(false);

                adaptationCoefficientField.setEnabled(false);

                gradeCurveCombo.setEnabled(false);
                gradeCurveButton.setEnabled(false);
            }
        } else {
            // Despite the parameter's name, false does not disable anything. It queues the same
            // save-permission logic to run later on the Swing event thread.
            SwingUtilities.invokeLater(() -> {
                if (savePermitted) {
                    totalLoadScalingFactorField.setEnabled(true);

                    mobilityFactorField.setEnabled(true);

                    erodibilityField.setEnabled(true);

                    sedimentRoughnessField.setEnabled(true);

                    adaptationCoefficientField.setEnabled(true);

                    if (gradeCurveCombo.getModel().getSize() < 2) {
                        gradeCurveCombo.setEnabled(false);
                        gradeCurveButton.setEnabled(false);
                    } else {
                        gradeCurveCombo.setEnabled(true);
                        gradeCurveButton.setEnabled(true);
                    }
                } else {
                    totalLoadScalingFactorField.setEnabled(false);

                    mobilityFactorField.setEnabled(false);

                    erodibilityField.setEnabled(false);

                    sedimentRoughnessField.setEnabled(false);

                    adaptationCoefficientField.setEnabled(false);

                    gradeCurveCombo.setEnabled(false);
                    gradeCurveButton.setEnabled(false);
                }
            });
        }
    }

    /**
     * This method refreshes the displays name.
     *
     * @param name the name of the basin element.
     */
    @Override
    public void updateName(final String name) {
        // The label change is queued and skipped if the panel has been disposed by the time it
        // runs.
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            basinNameLabel.setText(name);
        });
    }

    /**
     * This method updates the displayed Total Load Scaling Factor value.
     */
    final void refreshTotalLoadScaling() {
        String format;

        // The model is read now, on the calling thread, and only the field update is queued. The
        // text is captured by the lambda, so later model changes do not alter it; an unset value
        // becomes an empty field.
        if (basin2.getTotalLoadScalingFactor().hasValue()) {
            format = basin2.getTotalLoadScalingFactor().toString();
        } else {
            format = "";
        }

        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            totalLoadScalingFactorField
                    .setValue(format);
        });
    }

    /**
     * This method updates the displayed Mobility Factor value.
     */
    final void refreshMobilityFactor() {
        String format;

        // Same read-now, update-later pattern as refreshTotalLoadScaling.
        if (basin2.getMobilityFactor().hasValue()) {
            format = basin2.getMobilityFactor().toString();
        } else {
            format = "";
        }

        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            mobilityFactorField.setValue(format);
        });
    }

    /**
     * This method updates the displayed Erodibility Coefficient value.
     */
    final void refreshErodibility() {
        String format;

        // Same read-now, update-later pattern; ErosionPanelListener.splashChanged calls this
        // method.
        if (basin2.getErodibilityCoefficient().hasValue()) {
            format = basin2.getErodibilityCoefficient().toString();
        } else {
            format = "";
        }

        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            erodibilityField.setValue(format);
        });
    }

    /**
     * This method updates the displayed Sediment Total Roughness Factor
     * value.
     */
    final void refreshSedimentRoughness() {
        String format;

        // Same read-now, update-later pattern, called from ErosionPanelListener.roughnessChanged.
        if (basin2.getSedimentRoughnessFactor().hasValue()) {
            format = basin2.getSedimentRoughnessFactor().toString();
        } else {
            format = "";
        }

        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            sedimentRoughnessField.setValue(format);
        });
    }

    /**
     * This method updates the displayed Adaptation Coefficient value.
     */
    private void refreshAdaptationCoefficient() {
        String format;

        // Being private, this refresh runs only through reload; none of the ErosionPanelListener
        // callbacks reaches it.
        if (basin2.getAdaptationCoefficient().hasValue()) {
            format = basin2.getAdaptationCoefficient().toString();
        } else {
            format = "";
        }

        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            adaptationCoefficientField.setValue(format);
        });
    }

    /**
     * This method refreshes the sediment panel elements.
     */
    @Override
    public void reload() {
        // Each refresh queues its own task, so the fields update in this order on the Swing
        // thread. The grade curve is then reselected in deferred mode, and the components are
        // revalidated without being rebuilt.
        refreshTotalLoadScaling();

        refreshMobilityFactor();

        refreshErodibility();

        refreshSedimentRoughness();

        refreshAdaptationCoefficient();

        selectGradeCurve(false);

        showComponents(false);
    }

    /**
     * Reload the grade curves for this element.
     *
     */
    protected void reloadGradeCurves() {

        // The whole rebuild runs on the Swing thread. The current selection and original value are
        // captured before setModel replaces the model, which would otherwise lose them.
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;

            String defText = (String)gradeCurveCombo.getSelectedItem();
            String initialValue = gradeCurveCombo.getOriginalValue();
            List<PairedData> dtSets = ProjectDataRegistry.getPairedDataContainer().getPairedDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);
            List<String> objects = new ArrayList<String>(dtSets.size());
            Iterator<PairedData> iter = dtSets.iterator();
            while(iter.hasNext()) {
                PairedData set = iter.next();
                objects.add(set.getPatternName());
            }
            // Names are sorted before "none" is inserted, so "none" always stays at index 0, which
            // actionPerformed relies on when it starts at index 1.
            objects.sort(DataUtil.getNameComparator());
            objects.add(0, Messages.getString("ETST_GradeCurve_None"));
            gradeCurveCombo.setModel(new DefaultComboBoxModel<String>(new Vector<String>(objects)));

            // If the previous selection is no longer listed, the selection ends up null and falls
            // back to "none". When the previous selection was empty, "none" becomes both the
            // selection and the original value.
            if (defText != null && defText.length() > 0) {
                gradeCurveCombo.setSelectedItem(defText);
                if (gradeCurveCombo.getSelectedItem() == null) {
                    gradeCurveCombo.setSelectedItem(Messages
                            .getString("ETST_GradeCurve_None"));
                    gradeCurveCombo.setOriginalValue(Messages
                            .getString("ETST_GradeCurve_None"));
                }
            } else {
                gradeCurveCombo.setSelectedItem(Messages
                        .getString("ETST_GradeCurve_None"));
                gradeCurveCombo.setOriginalValue(Messages
                        .getString("ETST_GradeCurve_None"));
            }
            // The saved original value is restored so needsSave still compares against the
            // pre-reload choice. For example, with "A" selected and "B" original, the panel stays
            // dirty after the reload; the "none" original set above survives only when the saved
            // original value was empty.
            if (initialValue != null && initialValue.length() > 0) {
                gradeCurveCombo.setOriginalValue(initialValue);
            }

            if (gradeCurveCombo.getModel().getSize() < 2) {
                gradeCurveCombo.setEnabled(false);
                gradeCurveButton.setEnabled(false);
            } else {
                gradeCurveCombo.setEnabled(true);
                gradeCurveButton.setEnabled(true);
            }
        });
    }

    /**
     * Load grade curves for this element.
     *
     */
    protected void populateGradeCurves() {
        try {
            // This rebuilds the combo the same way reloadGradeCurves does, but synchronously and
            // without restoring a selection. It is called during buildUi before selectGradeCurve.
            List<PairedData> dtSets = ProjectDataRegistry.getPairedDataContainer().getPairedDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);
            List<String> objects = new ArrayList<String>(dtSets.size());
            Iterator<PairedData> iter = dtSets.iterator();
            while (iter.hasNext()) {
                PairedData set = iter.next();
                objects.add(set.getPatternName());
            }
            objects.sort(DataUtil.getNameComparator());
            objects.add(0, Messages.getString("ETST_GradeCurve_None"));
            gradeCurveCombo.setModel(new DefaultComboBoxModel<String>(new Vector<String>(objects)));

            updateEnabled(true);
        } catch( NullPointerException ex ) {
            // A NullPointerException here, for instance from updateEnabled running before the
            // value fields exist, is logged at SEVERE and not rethrown.
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Select the grade curve for this element.
     *
     * @param initializing true if finction is initializing display
     */
    protected void selectGradeCurve(boolean initializing) {
        // During construction the combo is set directly. Otherwise the curve name is read now and
        // the combo update is queued. Setting both the selection and the original value leaves the
        // combo unmodified, so needsSave stays false afterwards.
        if (initializing) {
            String gc_id = basin2.getGradeCurve().getName();
            // A null or empty curve name selects "none". A name the combo ends up not holding,
            // detected by a null selection, is also replaced with "none".
            if (gc_id != null && gc_id.length() > 0) {
                gradeCurveCombo.setSelectedItem(gc_id);
                gradeCurveCombo.setOriginalValue(gc_id);
                if (gradeCurveCombo.getSelectedItem() == null) {
                    gradeCurveCombo.setSelectedItem(Messages.getString("ETST_GradeCurve_None"));
                    gradeCurveCombo.setOriginalValue(Messages.getString("ETST_GradeCurve_None"));
                }
            } else {
                gradeCurveCombo.setSelectedItem(Messages.getString("ETST_GradeCurve_None"));
                gradeCurveCombo.setOriginalValue(Messages.getString("ETST_GradeCurve_None"));
            }
        } else {
            final String gc_id = basin2.getGradeCurve().getName();
            SwingUtilities.invokeLater(() -> {
                if (disposed) return;

                if (gc_id != null && gc_id.length() > 0) {
                    gradeCurveCombo.setSelectedItem(gc_id);
                    gradeCurveCombo.setOriginalValue(gc_id);
                    if (gradeCurveCombo.getSelectedItem() == null) {
                        gradeCurveCombo.setSelectedItem(Messages.getString("ETST_GradeCurve_None"));
                        gradeCurveCombo.setOriginalValue(Messages.getString("ETST_GradeCurve_None"));
                    }
                } else {
                    gradeCurveCombo.setSelectedItem(Messages.getString("ETST_GradeCurve_None"));
                    gradeCurveCombo.setOriginalValue(Messages.getString("ETST_GradeCurve_None"));
                }
            });
        }
    }

    /**
     * This method saves any user input data.
     */
    @Override
    public boolean apply() {
        // Both model listeners are detached before the writes so the setters' change notifications
        // do not call back into the refresh methods and queue field resets in the middle of
        // applying. New listeners are attached once the writes finish.
        if (erosionListener != null) {
            erosionListener.detach();
            erosionListener = null;
        }
        if (gradeCurveListener != null) {
            gradeCurveListener.detach();
            gradeCurveListener = null;
        }
        int i = 1;

        // The raw field text is passed to each setter, so any parsing of an empty or non-numeric
        // entry is up to TwoDStSedimentMethod.
        basin2.setTotalLoadScalingFactor(totalLoadScalingFactorField
                .getText());

        basin2.setMobilityFactor(mobilityFactorField.getText());

        basin2.setErodibilityCoefficient(erodibilityField.getText());

        basin2.setSedimentRoughnessFactor(sedimentRoughnessField.getText());

        basin2.setAdaptationCoefficient(adaptationCoefficientField.getText());

        String gc_id = String.valueOf(gradeCurveCombo.getSelectedItem());
        // The "none" entry is stored as an empty curve name, the same value selectGradeCurve
        // treats as no curve when it loads.
        if (gc_id.equals(Messages.getString("ETST_GradeCurve_None")))
            basin2.getGradeCurve().setName("");
        else
            basin2.getGradeCurve().setName(gc_id);

        erosionListener = new ErosionPanelListener(this, basin2);

        gradeCurveListener = new GradeCurveListener(this, basin2.getGradeCurve());

        return false;
    }

    /**
     * This method executes when the button has been activated.
     *
     * @param event the event that called the method.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        // compareTo returning 0 means the command equals the one set on the browse button in
        // buildUi.
        if (event.getActionCommand().compareTo("grade_curve_browse") == 0) {

            // The map runs from pattern name to label for every listed table except index 0, the
            // "none" entry. Names the registry does not resolve as diameter-percent tables are
            // skipped. Keys are ordered by the shared name comparator, so two names that compare
            // equal collapse into one entry.
            TreeMap candidateCombos = new TreeMap<>(DataUtil.getNameComparator());
            for (int i = 1; i < gradeCurveCombo.getModel().getSize(); i++) {
                DataObserver cData = ProjectDataRegistry.getTypedElement(
                        gradeCurveCombo.getModel().getElementAt(i),
                        PairedDataType.DIAMETER_PERCENT_TABLE);
                if (cData != null)
                    candidateCombos.put(cData.getPatternName(), cData.getLabel());
            }
            ChooserDialog cd = null;
            // The dialog owner is chosen by walking four parents up. If that ancestor is an
            // ExplorerPanel, the application frame owns the dialog; if it is another JPanel, the
            // component three levels further up is cast to Frame. For any other ancestor, no
            // dialog is shown.
            Component c = getParent().getParent().getParent().getParent();
            if (c instanceof ExplorerPanel) {
                cd = new ChooserDialog(Hms.hmsFrame(),
                        ChooserDialog.PD_TYPE,
                        gradeCurveCombo,
                        candidateCombos);
            } else if (c instanceof JPanel) {
                Frame f = (Frame)c.getParent().getParent().getParent();
                cd = new ChooserDialog(f,
                        ChooserDialog.PD_TYPE,
                        gradeCurveCombo,
                        candidateCombos);
            }
            if (cd != null)
                cd.display();
        }
    }
}
