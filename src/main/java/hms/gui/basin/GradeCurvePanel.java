/*
 * Edits the debris-flow settings of one subbasin: four text fields (relief, burn area, flow
 * threshold, concentration exponent) and a grade curve picked from the project's diameter-percent
 * tables. The constructor registers four listeners and then calls buildUi, which fills the fields
 * from the EmergencyDebrisFlow object and lays them out. The listeners call the update and refresh
 * methods here when the model or the table list changes. Those methods read the model on the
 * calling thread and post the field change to the Swing event thread, where a set disposed flag
 * turns it into a no-op. apply writes the fields back with the two model listeners detached, and
 * dispose releases all four listeners.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.EmergencyDebrisFlow;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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

public class GradeCurvePanel extends BasinPanel3 implements ActionListener {
    /**
     * Package-visible so the listener classes can log the NullPointerExceptions they catch.
     */
    static Logger LOGGER = Logger.getLogger(GradeCurvePanel.class.getName());

    /**
     * Field initializers run after the BasinPanel3 constructor returns, so this reads whatever
     * basin that constructor left; the cast throws ClassCastException if getErosion() returns
     * another type.
     */
    private transient EmergencyDebrisFlow basin6 = (EmergencyDebrisFlow) basin.getErosion();

    /**
     * Held so dispose can release them; apply swaps basinListener and curveNameListener for new
     * instances.
     */
    private transient BasinPanelListener modelListener;
    private transient BasinChangeListener2 basinListener;
    private transient PairedTableListener tableListener;
    private transient CurveNameListener curveNameListener;

    private JLabel elementNameLabel;
    private JLabel infoLabel;

    private FormLabel reliefField;
    private ValueField reliefValue;

    private FormLabel burnAreaField;
    private ValueField burnAreaValue;

    private FormLabel flowThresholdField;
    private ValueField flowThresholdValue;

    private FormLabel concExponentField;
    private ValueField concExponentValue;

    private FormLabel gradeCurveField;
    private ComboBox<String> gradeCurveCombo;
    private JButton gradeCurveButton;

    public GradeCurvePanel(Subbasin watershed, BasinModel2 model) {
        super(watershed, model);

        // All four listeners are registered before buildUi creates the fields their callbacks
        // update.
        modelListener = new BasinPanelListener(this, this, this.basin);
        basinListener = new BasinChangeListener2(this, this.basin6);
        curveNameListener = new CurveNameListener(this, this.basin6.getGradationCurve());
        tableListener = new PairedTableListener(this, (ProjectDataRegistry.getPairedDataContainer()));

        buildUi();
    }

    /**
     * Returns whether the panel holds modified values that need saving for
     * the given nodeType.
     */
    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only the BASIN node type can need a save; then any one of the five edited fields
        // reporting a modification is enough.
        return nodeType.equals(NodeType.BASIN) &&
                (concExponentValue.isModified() ||
                        reliefValue.isModified() ||
                        burnAreaValue.isModified() ||
                        flowThresholdValue.isModified() ||
                        gradeCurveCombo.isModified());
    }

    /**
     * Perform clean up of all resources related to panel
     */
    @Override
    public void dispose() {
        super.dispose();
        // The null checks let dispose run again without detaching twice.
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }
        if (basinListener != null) {
            basinListener.detach();
            basinListener = null;
        }
        if (tableListener != null) {
            // The table listener is released through refresh, which in PairedTableListener also
            // nulls its panel reference.
            tableListener.refresh();
            tableListener = null;
        }
        if (curveNameListener != null) {
            curveNameListener.detach();
            curveNameListener = null;
        }
        basin6 = null;
        // Tasks already posted with invokeLater check this flag and return, so they never touch a
        // disposed panel.
        disposed = true;
    }

    /**
     * Builds the user interface
     */
    @Override
    public void buildUi() {
        super.buildUi();
        Font defFont = getFont();
        // Same face and size as the panel font, only bold, for the element name row.
        Font boldFont = new Font(defFont.getName(), Font.BOLD, defFont.getSize());

        elementNameLabel = new JLabel(Messages.getText("Element_Name_L"));
        elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementNameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
        elementNameLabel.setFont(boldFont);
        infoLabel = new JLabel(this.basin.getName());
        infoLabel.setHorizontalAlignment(SwingConstants.LEADING);
        infoLabel.setFont(boldFont);

        // The label reads as the message text followed by the units in parentheses; with a units
        // label of "ft" it becomes "<text> (ft)".
        StringBuilder reliefLabel = new StringBuilder(Messages.getText("EUSGS_EA_Relief_L"));
        reliefLabel.append(" (");
        reliefLabel.append(this.basin6.getRelief().getUnitsLabel());
        reliefLabel.append(")");
        reliefField = new FormLabel(reliefLabel.toString(), true);
        reliefField.setToolTipText(Messages.getText("EUSGS_EA_Relief_TT"));
        // A parameter without a value shows as an empty field; the same rule is used for each
        // numeric field below.
        if (this.basin6.getRelief().hasValue())
            reliefValue = new ValueField(this.basin6.getRelief().toString(), DataFormats.minimalBlock.getSize());
        else
            reliefValue = new ValueField("", DataFormats.minimalBlock.getSize());

        StringBuilder burnLabel = new StringBuilder(Messages.getText("EUSGS_EA_BurnArea_L"));
        burnLabel.append(" (");
        burnLabel.append(this.basin6.isErosionActive().getUnitsLabel());
        burnLabel.append(")");
        burnAreaField = new FormLabel(burnLabel.toString(), true);
        burnAreaField.setToolTipText(Messages.getText("EUSGS_EA_BurnArea_TT"));
        if (this.basin6.isErosionActive().hasValue())
            burnAreaValue =
                    new ValueField(this.basin6.isErosionActive().toString(), DataFormats.minimalBlock.getSize());
        else burnAreaValue = new ValueField("", DataFormats.minimalBlock.getSize());

        StringBuilder flowThresholdLabel = new StringBuilder(Messages.getText("EUSGS_EA_FlowThreshold_L"));
        flowThresholdLabel.append(" (");
        flowThresholdLabel.append(this.basin6.getFlowRateThreshold().getUnitsLabel());
        flowThresholdLabel.append(")");
        flowThresholdField = new FormLabel(flowThresholdLabel.toString(), true);
        flowThresholdField.setToolTipText(Messages.getText("EUSGS_EA_FlowThreshold_TT"));
        if (this.basin6.getFlowRateThreshold().hasValue())
            flowThresholdValue =
                    new ValueField(this.basin6.getFlowRateThreshold().toString(), DataFormats.minimalBlock.getSize());
        else flowThresholdValue = new ValueField("", DataFormats.minimalBlock.getSize());

        // Unlike the three fields above, this label has no units suffix.
        concExponentField = new FormLabel(Messages.getText("EUSGS_EA_ConcExponent_L"), true);
        concExponentField.setToolTipText(Messages.getText("EUSGS_EA_ConcExponent_TT"));
        if (this.basin6.computeDefault().hasValue())
            concExponentValue =
                    new ValueField(this.basin6.computeDefault().toString(), DataFormats.minimalBlock.getSize());
        else concExponentValue = new ValueField("", DataFormats.minimalBlock.getSize());

        gradeCurveField = new FormLabel(Messages.getText("EUSGS_EA_GradeCurve_L"), false);
        gradeCurveField.setToolTipText(Messages.getText("EUSGS_EA_GradeCurve_TT"));
        gradeCurveCombo = new ComboBox<>(DataFormats.mediumBlock.getSize());

        gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
        // The browse button is made square with each side equal to the combo's height, so with a
        // preferred combo height of 24 its preferred size is 24 by 24 and it lines up with the
        // combo.
        int max = (int) gradeCurveCombo.getMaximumSize()
                .getHeight();
        int min = (int) gradeCurveCombo.getMinimumSize()
                .getHeight();
        int pref = (int) gradeCurveCombo.getPreferredSize()
                .getHeight();
        gradeCurveButton.setMaximumSize(new Dimension(max, max));
        gradeCurveButton.setMinimumSize(new Dimension(min, min));
        gradeCurveButton.setPreferredSize(new Dimension(pref, pref));
        int sz = (int) gradeCurveCombo.getSize()
                .getHeight();
        gradeCurveButton.setSize(sz, sz);
        gradeCurveButton.setToolTipText(Messages.getText("EUSGS_EA_GradeCurve_Button_TT"));

        // The list must be filled before selecting, otherwise the stored curve name has no entry
        // to match and the selection falls back to the None entry.
        populateGradeCurves();
        selectGradeCurve(true);

        // actionPerformed matches on this command string.
        gradeCurveButton.setActionCommand("grade_curve_browse");
        gradeCurveButton.addActionListener(this);

        // Eight rows of two columns; all rows take their preferred height and column 1 gets all
        // extra width through its weight of 1.0.
        TableLayout layout = new TableLayout(8, 2);
        layout.setColumnFraction(0, 0.75);
        layout.setColumnFraction(1, 0.50);
        layout.setColumnAlignment(0, TableLayout.LEFT);
        layout.setColumnAlignment(1, TableLayout.FILL);

        layout.setRowSize(0, TableLayout.PREFERRED);
        layout.setRowSize(1, TableLayout.PREFERRED);
        layout.setRowSize(2, TableLayout.PREFERRED);
        layout.setRowSize(3, TableLayout.PREFERRED);
        layout.setRowSize(4, TableLayout.PREFERRED);
        layout.setRowSize(5, TableLayout.PREFERRED);
        layout.setRowSize(6, TableLayout.PREFERRED);
        layout.setRowSize(7, TableLayout.PREFERRED);
        layout.setInsets(12, 4, 4, 4);
        layout.setHgap(2);
        layout.setVgap(4);

        layout.setCellAlignment(0, 0, TableLayout.LEADING);
        layout.setCellAlignment(1, 0, TableLayout.LEADING);
        layout.setCellAlignment(2, 0, TableLayout.LEADING);
        layout.setCellAlignment(3, 0, TableLayout.LEADING);
        layout.setCellAlignment(4, 0, TableLayout.LEADING);
        layout.setCellAlignment(5, 0, TableLayout.LEADING);
        layout.setCellAlignment(6, 0, TableLayout.LEADING);
        layout.setCellAlignment(7, 0, TableLayout.LEADING);
        layout.setCellAnchor(0, 0, TableLayout.LEADING);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);

        setLayout(layout);
        // Adding is done before enabling, and setFieldsEnabled(true) runs immediately on the
        // current thread because buildUi already mutates the components directly.
        addComponents(true);
        setFieldsEnabled(true);
    }

    /**
     * Adds components to the layout
     * @param init boolean
     */
    public void addComponents(boolean init) {
        if (init) {
            // The first seven components are kept and everything after them is removed, so a
            // second call with init true does not add the fields twice; with 22 components, index
            // 7 is removed 15 times.
            while (getComponentCount() > 7) {
                remove(7);
            }

            // Added in row order, label then value; the browse button follows the combo as the
            // last component.
            add(nameLabel);
            add(nameValueLabel);
            add(elementNameLabel);
            add(infoLabel);

            add(reliefField);
            add(reliefValue);
            add(burnAreaField);
            add(burnAreaValue);
            add(flowThresholdField);
            add(flowThresholdValue);
            add(concExponentField);
            add(concExponentValue);
            add(gradeCurveField);
            add(gradeCurveCombo);
            add(gradeCurveButton);
        }
        // With init false nothing is added and only the layout is refreshed, as reload uses it.
        revalidate();
        repaint();
    }

    /**
     * Enables/disables gui fields
     * @param isThreaded boolean
     */
    public void setFieldsEnabled(boolean isThreaded) {
        // Read on the calling thread even when the enabling itself is posted to the event thread.
        boolean savePermitted = element.savePermitted();
        // True applies the state at once on the current thread; false posts the same logic with
        // invokeLater.
        if (isThreaded) {
            if (savePermitted) {
                reliefValue.setEnabled(true);
                burnAreaValue.setEnabled(true);
                flowThresholdValue.setEnabled(true);
                concExponentValue.setEnabled(true);
                // Fewer than two entries means the list holds only the None entry, so there is no
                // table to choose or browse.
                if(gradeCurveCombo.getModel().getSize() < 2) {
                    gradeCurveCombo.setEnabled(false);
                    gradeCurveButton.setEnabled(false);
                } else {
                    gradeCurveCombo.setEnabled(true);
                    gradeCurveButton.setEnabled(true);
                }
            } else {
                reliefValue.setEnabled(false);
                burnAreaValue.setEnabled(false);
                flowThresholdValue.setEnabled(false);
                concExponentValue.setEnabled(false);
                gradeCurveCombo.setEnabled(false);
                gradeCurveButton.setEnabled(false);
            }
        } else {
            SwingUtilities.invokeLater(() -> {
                if (savePermitted) {
                    reliefValue.setEnabled(true);
                    burnAreaValue.setEnabled(true);
                    flowThresholdValue.setEnabled(true);
                    concExponentValue.setEnabled(true);
                    if(gradeCurveCombo.getModel().getSize() < 2) {
                        gradeCurveCombo.setEnabled(false);
                        gradeCurveButton.setEnabled(false);
                    } else {
                        gradeCurveCombo.setEnabled(true);
                        gradeCurveButton.setEnabled(true);
                    }
                } else {
                    reliefValue.setEnabled(false);
                    burnAreaValue.setEnabled(false);
                    flowThresholdValue.setEnabled(false);
                    concExponentValue.setEnabled(false);
                    gradeCurveCombo.setEnabled(false);
                    gradeCurveButton.setEnabled(false);
                }
            });
        }
    }

    /**
     * Refresh the name label
     * @param name String
     */
    @Override
    public void updateName(String name) {
        // Posted to the event thread and skipped once the panel is disposed.
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;
            infoLabel.setText(name);
        });
    }

    /**
     * Called by BasinChangeListener2 when relief changes; the string is built from the model now,
     * and only the text update runs on the event thread.
     */
    final void updateReliefValue() {
        String value;
        if (basin6.getRelief().hasValue()) {
            value = basin6.getRelief().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(()-> {
            if (disposed) return;
            reliefValue.resetText(value);
        });
    }

    /**
     * Mirrors updateReliefValue for the burn area field, which is read from isErosionActive().
     */
    final void updateBurnAreaValue() {
        String value;
        if (basin6.isErosionActive().hasValue()) {
            value = basin6.isErosionActive().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;
            burnAreaValue.resetText(value);
        });
    }

    /**
     * Mirrors updateReliefValue for the flow rate threshold field.
     */
    final void updateFlowThresholdValue() {
        String value;
        if (basin6.getFlowRateThreshold().hasValue()) {
            value = basin6.getFlowRateThreshold().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;
            flowThresholdValue.resetText(value);
        });
    }

    /**
     * Mirrors updateReliefValue for the concentration exponent field, which is read from
     * computeDefault().
     */
    final void updateConcExponentValue() {
        String value;
        if (basin6.computeDefault().hasValue()) {
            value = basin6.computeDefault().toString();
        } else {
            value = "";
        }
        SwingUtilities.invokeLater(()-> {
            if (disposed) return;
            concExponentValue.resetText(value);
        });
    }

    /**
     * Refreshes/Resets the panel
     */
    @Override
    public void reload() {
        // Reloads every field from the model; each update is posted, so the fields change after
        // this method returns.
        updateReliefValue();
        updateBurnAreaValue();
        updateFlowThresholdValue();
        updateConcExponentValue();
        // Passing false posts the reselection, because reload may run off the event thread.
        selectGradeCurve(false);
        addComponents(false);
    }

    /**
     * Rebuilds the grade curve list, keeping the current selection and
     * original value where possible
     */
    protected void refreshGradeCurveList() {
        // Called by PairedTableListener when a diameter-percent table is added, removed or
        // renamed; the whole rebuild runs on the event thread.
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;
            // Selection and original value are captured first because setModel below replaces the
            // list they refer to.
            String selValue = (String) this.gradeCurveCombo.getSelectedItem();
            String origValue = this.gradeCurveCombo.getOriginalValue();
            List<PairedData> pairedData = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);
            List<String> listValues = new ArrayList<>(pairedData.size());
            for (PairedData ptable : pairedData) {
                listValues.add(ptable.getPatternName());
            }
            // Sorted with the project collator, then None is put at index 0 so it stays first
            // whatever the names are.
            listValues.sort(DataUtil.getCollator());
            listValues.add(0, Messages.getText("EUSGS_EA_GradeCurve_None"));
            gradeCurveCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(listValues)));
            if (selValue != null && selValue.length() > 0) {
                gradeCurveCombo.setSelectedItem(selValue);
                // If the old selection is no longer in the list, for example after its table was
                // renamed, the combo is reset to None.
                if (gradeCurveCombo.getSelectedItem() == null) {
                    gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_EA_GradeCurve_None"));
                    gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_EA_GradeCurve_None"));
                }
            } else {
                gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_EA_GradeCurve_None"));
                gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_EA_GradeCurve_None"));
            }
            // A non-empty original value overrides the None original set above, so the combo keeps
            // the value it was loaded with.
            if (origValue != null && origValue.length() > 0) {
                gradeCurveCombo.setOriginalValue(origValue);
            }
            // Same rule as setFieldsEnabled: only the None entry means nothing to choose.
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
     * Builds the same list as refreshGradeCurveList, but runs on the current thread and does not
     * restore a selection.
     */
    protected void populateGradeCurves() {
        try{
            List<PairedData> pairedData = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.DIAMETER_PERCENT_TABLE);
            List<String> listValues = new ArrayList<>(pairedData.size());

            for (PairedData ptable : pairedData) {
                listValues.add(ptable.getPatternName());
            }
            listValues.sort(DataUtil.getCollator());
            listValues.add(0, Messages.getText("EUSGS_EA_GradeCurve_None"));
            gradeCurveCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(listValues)));
            // Passing true applies the enabled state immediately.
            setFieldsEnabled(true);
        }
        catch (NullPointerException e) { LOGGER.log(Level.SEVERE, e, e::getMessage); }
    }

    /**
     * With init true the work runs at once on the current thread, as buildUi needs; with false the
     * curve name is read now and the combo is changed on the event thread.
     */
    protected void selectGradeCurve(boolean init) {
        if (init) {
            String value = this.basin6.getGradationCurve()
                    .getCurveName();
            // A null or empty curve name maps to the None entry, which apply writes back as an
            // empty name.
            if (value != null && value.length() > 0) {
                gradeCurveCombo.setSelectedItem(value);
                gradeCurveCombo.setOriginalValue(value);
                // A name with no matching entry leaves no selection, so both the selection and the
                // original value fall back to None.
                if (gradeCurveCombo.getSelectedItem() == null) {
                    gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_EA_GradeCurve_None"));
                    gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_EA_GradeCurve_None"));
                }
            } else {
                gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_EA_GradeCurve_None"));
                gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_EA_GradeCurve_None"));
            }
        } else {
            String value = this.basin6.getGradationCurve()
                    .getCurveName();
            SwingUtilities.invokeLater(() -> {
                if (disposed) return;
                if (value != null && value.length() > 0) {
                    gradeCurveCombo.setSelectedItem(value);
                    gradeCurveCombo.setOriginalValue(value);
                    if (gradeCurveCombo.getSelectedItem() == null) {
                        gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_EA_GradeCurve_None"));
                        gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_EA_GradeCurve_None"));
                    }
                } else {
                    gradeCurveCombo.setSelectedItem(Messages.getText("EUSGS_EA_GradeCurve_None"));
                    gradeCurveCombo.setOriginalValue(Messages.getText("EUSGS_EA_GradeCurve_None"));
                }
            });
        }
    }

    /**
     * Applies values of the user interface to the model
     */
    @Override
    public boolean apply() {
        // Both model listeners are detached so any change events raised by the setters below do
        // not reach this panel while it applies values.
        if (basinListener != null) {
            basinListener.detach();
            basinListener = null;
        }
        if (curveNameListener != null) {
            curveNameListener.detach();
            curveNameListener = null;
        }
        boolean rc = true;

        // Each setter returns a status; a non-zero value counts as a failure, but all four setters
        // still run and the curve name is still written.
        int reliefStatus = this.basin6.setRelief(reliefValue.getText());
        int burnAreaStatus = this.basin6.setTotalBurnArea(burnAreaValue.getText());
        int flowRateThresholdStatus = this.basin6.setFlowRateThreshold(flowThresholdValue.getText());
        int concExponentStatus = this.basin6.setConcentrationExponent(concExponentValue.getText());
        String gradeCurveValue = String.valueOf(this.gradeCurveCombo.getSelectedItem());
        // The None entry is stored as an empty curve name, the form selectGradeCurve maps back to
        // None.
        if (gradeCurveValue.equals(Messages.getText("EUSGS_EA_GradeCurve_None"))) {
            this.basin6.getGradationCurve()
                    .setCurveName("");
        } else {
            this.basin6.getGradationCurve()
                    .setCurveName(gradeCurveValue);
        }
        // New listeners are attached after all model writes, so later model changes reach the
        // panel again.
        basinListener = new BasinChangeListener2(this, this.basin6);
        curveNameListener = new CurveNameListener(this, this.basin6.getGradationCurve());
        if (reliefStatus != 0 ||
                burnAreaStatus != 0 ||
                flowRateThresholdStatus != 0 ||
                concExponentStatus != 0) {
            rc = false;
        }
        return rc;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String eventName = e.getActionCommand();
        if (eventName.compareTo("grade_curve_browse") == 0) {
            TreeMap map = new TreeMap<>(DataUtil.getCollator());
            // Starts at index 1 to skip the None entry; names without a matching table are left
            // out of the map.
            for (int i = 1; i < gradeCurveCombo.getModel().getSize(); i++) {
                DataObserver pd = ProjectDataRegistry.getTypedElement(gradeCurveCombo.getModel()
                        .getElementAt(i), PairedDataType.DIAMETER_PERCENT_TABLE);
                // Maps each pattern name to its label, sorted by the project collator.
                if (pd != null) map.put(pd.getPatternName(), pd.getLabel());
            }
            PairedDataDialog2 reasdlg = null;
            // Four levels up the container tree decides the dialog owner: the application frame
            // under an ExplorerPanel, otherwise a Frame three levels above a plain JPanel.
            Component p = getParent().getParent().getParent().getParent();
            if (p instanceof ExplorerPanel) {
                reasdlg = new PairedDataDialog2(Hms.hmsFrame(),
                        ChooserDialog.PD_TYPE, gradeCurveCombo, map, PairedDataType.DIAMETER_PERCENT_TABLE);
            } else if (p instanceof JPanel) {
                // This cast throws ClassCastException if that ancestor is not a Frame.
                Frame f = (Frame) p.getParent().getParent().getParent();
                reasdlg = new PairedDataDialog2(f, ChooserDialog.PD_TYPE, gradeCurveCombo, map,
                        PairedDataType.DIAMETER_PERCENT_TABLE);
            }
            // For any other ancestor no dialog is created and the click does nothing.
            if (reasdlg != null) reasdlg.showDialog();
        }
    }
}
