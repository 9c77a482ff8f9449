/*
 * Edits one subbasin's MusleErosion parameters in a form of six text fields plus a grade-curve
 * combo box with a browse button. The constructor attaches four listeners (basin, cover, gradation
 * curve and the project's paired-data container) and then builds the form. Each update method
 * reads one model value and queues the text onto the Swing event thread; reload queues all of
 * them, and apply writes every editor back into the model. A shared disposed flag makes queued
 * tasks skip a panel that has since been disposed.
 */
package hms.gui.basin;

import hms.Hms;
import hms.Messages;
import hms.IconStore;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinModel2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.sediment.MusleErosion;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.PairedData;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ErosionInputPanel extends BasinPanel3 implements ActionListener {

    /**
     * Cast from the subbasin's erosion method at construction and set to null by dispose, so the
     * update and apply methods, which read it, must not run after dispose.
     */
    private MusleErosion model;
    /**
     * Package-private so the queued tasks in this package, such as SetLabelTextTask5, SetValueTask
     * and SetFieldsEnabledTask, can write to these components.
     */
    JLabel elementNameLabel;
    ValueField erodibilityField;
    ValueField coverField;
    ValueField erosionControlField;
    ValueField slopeField;
    ValueField thresholdField;
    ValueField concExponentField;
    /**
     * Index 0 is always the none choice added by loadGradeCurves; curve names follow in collator
     * order.
     */
    ComboBox<String> gradeCurveBox;
    JButton gradeCurveButton;

    /**
     * Held so dispose can release them; apply also drops and re-creates the cover and grade-curve
     * listeners.
     */
    private BasinPanelListener modelListener;
    private CoverListener coverListener;
    private TableListener2 tableListener;
    private ErosionGradeCurveListener gradeCurveListener;

    public ErosionInputPanel(Subbasin basin, BasinModel2 model) {
        super(basin, model);
        // Throws ClassCastException if the subbasin's erosion method is not a MusleErosion.
        this.model = (MusleErosion) basin.getErosion();
        modelListener = new BasinPanelListener(this, this, basin);
        coverListener = new CoverListener(this, this, this.model);
        gradeCurveListener = new ErosionGradeCurveListener(this, this, this.model.getGradationCurve());
        tableListener = new TableListener2(this, this, ProjectDataRegistry.getPairedDataContainer());
        this.buildUi();
    }

    @Override
    public boolean needsSave(NodeType element) {
        // Only the basin node type can need saving, and for it any one of the seven editors
        // reporting a change is enough.
        if(element.equals(NodeType.BASIN)) {
            if(concExponentField.isModified() || coverField.isModified() || erodibilityField.isModified()
                    || erosionControlField.isModified() || thresholdField.isModified() || gradeCurveBox.isModified()
                    || slopeField.isModified()) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void dispose() {
        // Each listener is disposed once and then set to null, so a second dispose call skips it.
        super.dispose();
        if(modelListener != null) {
            modelListener.dispose();
            modelListener = null;
        }
        if(coverListener != null) {
            coverListener.dispose();
            coverListener = null;
        }
        if(tableListener != null) {
            tableListener.dispose();
            tableListener = null;
        }
        if(gradeCurveListener != null) {
            gradeCurveListener.dispose();
            gradeCurveListener = null;
        }
        model = null;
        // The queued Set*Task runnables check this flag and return early, so updates still queued
        // when the panel is disposed do not touch its components.
        disposed = true;
    }

    @Override
    public void updateName(String newName) {
        SwingUtilities.invokeLater(new SetLabelTextTask5(this, newName));
    }

    /**
     * A parameter without a value shows as an empty field, otherwise as its toString text. The
     * write goes through invokeLater, so it reaches the component on the Swing event thread
     * whichever thread calls this; the other update methods follow the same pattern.
     */
    final void updateCover() {
        String newVal = "";

        if (model.getCoverFactor().hasValue()) {
            newVal = model.getCoverFactor().toString();
        }
        SwingUtilities.invokeLater(new SetValueTask(this, newVal));
    }

    final void updateErodibility() {
        String newVal = "";
        if (model.getErodibility().hasValue()) {
            newVal = model.getErodibility().toString();
        }
        SwingUtilities.invokeLater(new ErodibilityValueTask(this, newVal));
    }

    final void updateErosionControl() {
        String newVal = "";
        if (model.getErosionControl().hasValue()) {
            newVal = model.getErosionControl().toString();
        }
        SwingUtilities.invokeLater(new SetValueTask3(this, newVal));
    }

    final void updateSlope() {
        String newVal = "";
        if (model.getLengthSlope().hasValue()) {
            newVal = model.getLengthSlope().toString();
        }
        SwingUtilities.invokeLater(new SetValueTask4(this, newVal));
    }

    /**
     * The threshold field reads isErosionActive, the same parameter whose units buildUi puts in
     * the threshold caption.
     */
    final void updateThreshold() {
        String newVal = "";
        if (model.isErosionActive().hasValue()) {
            newVal = model.isErosionActive().toString();
        }
        SwingUtilities.invokeLater(new SetValueTask5(this, newVal));
    }

    /**
     * The concentration exponent field reads computeDefault, as buildUi does; apply writes it back
     * with setConcentrationExponent.
     */
    final void updateConcExponent() {
        String newVal = "";
        if (model.computeDefault().hasValue()) {
            newVal = model.computeDefault().toString();
        }
        SwingUtilities.invokeLater(new SetValueTask6(this, newVal));
    }

    @Override
    public void reload() {
        // All seven refreshes are queued, the grade curve through its non-init path, so reload
        // reads the model but does not touch the widgets itself.
        updateCover();
        updateErodibility();
        updateErosionControl();
        updateSlope();
        updateThreshold();
        updateConcExponent();
        updateGradeCurveSelection(false);
    }

    protected void refreshView() {
        SwingUtilities.invokeLater(new RefreshViewTask(this));
    }

    protected void loadGradeCurves() {
        try {
            List<PairedData> elements;
            elements = ProjectDataRegistry.getPairedDataContainer().listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
            Vector<String> names = new Vector<String>(elements.size());
            for (int i = 0; i < elements.size(); i++) {
                names.add(elements.get(i).getPatternName());
            }
            // The list is sorted before the none entry is inserted at index 0, so that entry stays
            // first; tables named B and A give [none, A, B].
            Collections.sort(names, DataUtil.getCollator());
            names.add(0, Messages.getText("EMU_GradeCurve_None"));
            // A DefaultComboBoxModel built from a non-empty Vector selects its first item, so
            // after this the box shows the none entry until a selection is restored.
            gradeCurveBox.setModel(new DefaultComboBoxModel<String>(names));
            // Enablement is set again now, because the grade-curve controls depend on the list
            // size.
            setFieldsEnabled(true);
        } catch (NullPointerException npe) {
        }
    }

    protected void updateGradeCurveSelection(boolean init) {
        // Used while the panel is being built: the stored curve name is selected and recorded as
        // the box's original value, and a null or empty name maps to the none entry.
        if (init) {

            String newVal = model.getGradationCurve().getCurveName();
            if (newVal != null && newVal.length() > 0) {
                gradeCurveBox.setSelectedItem(newVal);
                gradeCurveBox.setOriginalValue(newVal);
                // If the box still reports no selection after the stored name was tried, the none
                // entry is used for both the selection and the original value.
                if (gradeCurveBox.getSelectedItem() == null) {
                    gradeCurveBox.setSelectedItem(Messages.getText("EMU_GradeCurve_None"));
                    gradeCurveBox.setOriginalValue(Messages.getText("EMU_GradeCurve_None"));
                }
            } else {
                gradeCurveBox.setSelectedItem(Messages.getText("EMU_GradeCurve_None"));
                gradeCurveBox.setOriginalValue(Messages.getText("EMU_GradeCurve_None"));
            }

        } else {
            String newVal = model.getGradationCurve().getCurveName();
            // Later refreshes only read the name here; SetSelectionTask applies it on the event
            // thread.
            SwingUtilities.invokeLater(new SetSelectionTask(this, newVal));
        }
    }

    @Override
    public void buildUi() {
        super.buildUi();

        Font f = getFont();
        Font bf = new Font(f.getName(), Font.BOLD, f.getSize());

        JLabel label;
        label = new JLabel(Messages.getText("Element_Name_L"));
        label.setHorizontalTextPosition(SwingConstants.RIGHT);
        label.setToolTipText(Messages.getText("Element_Name_TT"));
        label.setFont(bf);
        elementNameLabel = new JLabel(basin.getName());
        elementNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        elementNameLabel.setFont(bf);

        FormLabel coverLabel = new FormLabel(Messages.getText("EMU_Cover_L"), true);
        coverLabel.setToolTipText(Messages.getText("EMU_Cover_TT"));
        if (model.getCoverFactor().hasValue()) {
            // Each field starts with the model's current text, or empty when the parameter has no
            // value, matching what the update methods write later.
            coverField = new ValueField(model.getCoverFactor().toString(), DataFormats.DATE_TEXT_FILTER.create());
        } else {
            coverField = new ValueField("", DataFormats.DATE_TEXT_FILTER.create());
        }

        FormLabel erodibilityLabel = new FormLabel(Messages.getText("EMU_Erodibility_L"), true);
        erodibilityLabel.setToolTipText(Messages.getText("EMU_Erodibility_TT"));
        if (model.getErodibility().hasValue()) {
            erodibilityField = new ValueField(model.getErodibility().toString(), DataFormats.DATE_TEXT_FILTER.create());
        } else {
            erodibilityField = new ValueField("", DataFormats.DATE_TEXT_FILTER.create());
        }

        FormLabel erosionControlLabel = new FormLabel(Messages.getText("EMU_ErosionControl_L"), true);
        erosionControlLabel.setToolTipText(Messages.getText("EMU_ErosionControl_TT"));
        if (model.getErosionControl().hasValue()) {
            erosionControlField = new ValueField(model.getErosionControl().toString(), DataFormats.DATE_TEXT_FILTER.create());
        } else {
            erosionControlField = new ValueField("", DataFormats.DATE_TEXT_FILTER.create());
        }

        FormLabel slopeLabel = new FormLabel(Messages.getText("EMU_Slope_L"), true);
        slopeLabel.setToolTipText(Messages.getText("EMU_Slope_TT"));
        if (model.getLengthSlope().hasValue()) {
            slopeField = new ValueField(model.getLengthSlope().toString(), DataFormats.DATE_TEXT_FILTER.create());
        } else {
            slopeField = new ValueField("", DataFormats.DATE_TEXT_FILTER.create());
        }

        String erodibilityUnit = Messages.getText("EMU_Threshold_L");
        // The caption gets the parameter's units in parentheses, e.g. caption T with units U
        // becomes "T (U)".
        erodibilityUnit = erodibilityUnit.concat(" (" + model.isErosionActive().getUnits() + ")");
        FormLabel thresholdLabel = new FormLabel(erodibilityUnit, true);
        thresholdLabel.setToolTipText(Messages.getText("EMU_Threshold_TT"));
        if (model.isErosionActive().hasValue()) {
            thresholdField = new ValueField(model.isErosionActive().toString(), DataFormats.DATE_TEXT_FILTER.create());
        } else {
            thresholdField = new ValueField("", DataFormats.DATE_TEXT_FILTER.create());
        }

        FormLabel concExponentLabel = new FormLabel(Messages.getText("EMU_ConcExponent_L"), true);
        concExponentLabel.setToolTipText(Messages.getText("EMU_ConcExponent_TT"));
        if (model.computeDefault().hasValue()) {
            concExponentField = new ValueField(model.computeDefault().toString(), DataFormats.DATE_TEXT_FILTER.create());
        } else {
            concExponentField = new ValueField("", DataFormats.DATE_TEXT_FILTER.create());
        }

        FormLabel gradeCurveLabel = new FormLabel(Messages.getText("EMU_GradeCurve_L"), false);
        gradeCurveLabel.setToolTipText(Messages.getText("EMU_GradeCurve_TT"));
        gradeCurveBox = new ComboBox<String>(DataFormats.DATE_FORMAT.create());
        gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));

        // The browse button is sized as a square matching the combo box's heights; a preferred box
        // height of 22 gives a 22 by 22 preferred button, and the same holds for the minimum and
        // maximum sizes.
        int h = (int) gradeCurveBox.getMaximumSize().getHeight();
        int h2 = (int) gradeCurveBox.getMinimumSize().getHeight();
        int h3 = (int) gradeCurveBox.getPreferredSize().getHeight();
        gradeCurveButton.setMaximumSize(new Dimension(h, h));
        gradeCurveButton.setMinimumSize(new Dimension(h2, h2));
        gradeCurveButton.setPreferredSize(new Dimension(h3, h3));
        // A component not yet laid out has a size of zero, so this setSize only takes effect if
        // the box already has bounds.
        h = (int) gradeCurveBox.getSize().getHeight();
        gradeCurveButton.setSize(h, h);
        gradeCurveButton.setToolTipText(Messages.getText("EMU_GradeCurve_Button_TT"));

        // The list has to be filled before the first selection, since a name can only be selected
        // once the box holds it.
        loadGradeCurves();
        updateGradeCurveSelection(true);
        gradeCurveButton.setActionCommand("grade_curve_browse");
        gradeCurveButton.addActionListener(this);

        TableLayout layout;
        // Nine rows and two columns; column 0 has weight 0 and keeps its natural width, while
        // column 1 takes all extra width.
        layout = new TableLayout(9, 2);

        layout.setRowWeight(0, 0.75);
        layout.setRowWeight(1, 0.5);

        layout.setColumnFill(0, TableLayout.FILL_HORIZONTAL);
        layout.setColumnFill(1, TableLayout.FILL_VERTICAL);
        layout.setRowAlignment(0, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(1, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(2, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(3, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(4, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(5, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(6, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(7, TableLayout.ALIGN_CENTER);
        layout.setRowAlignment(8, TableLayout.ALIGN_CENTER);
        layout.setPadding(12, 4, 4, 4);
        layout.setColumnGap(2);
        layout.setRowGap(4);
        layout.setCellAlignment(0, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(1, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(2, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(3, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(4, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(5, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(6, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(7, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAlignment(8, 0, TableLayout.ALIGN_LEFT);
        layout.setCellAnchor(0, 0, TableLayout.ALIGN_LEFT);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        setLayout(layout);

        // nameLabel and nameValueLabel are inherited; each caption is added directly before its
        // editor.
        add(nameLabel);
        add(nameValueLabel);

        add(label);
        add(elementNameLabel);

        add(erodibilityLabel);
        add(erodibilityField);
        add(slopeLabel);
        add(slopeField);
        add(coverLabel);
        add(coverField);
        add(erosionControlLabel);
        add(erosionControlField);
        add(thresholdLabel);
        add(thresholdField);
        add(concExponentLabel);
        add(concExponentField);
        add(gradeCurveLabel);
        add(gradeCurveBox);
        add(gradeCurveButton);

        // Applied at once rather than queued, since this runs during construction.
        setFieldsEnabled(true);
    }

    /**
     * The parameter does not choose the state: true applies it now on the calling thread, false
     * queues a SetFieldsEnabledTask. In both cases the state comes from element.savePermitted().
     */
    public void setFieldsEnabled(boolean init) {
        boolean savePermitted = element.savePermitted();

        if (init) {
            if (savePermitted) {
                coverField.setEnabled(true);
                erodibilityField.setEnabled(true);
                erosionControlField.setEnabled(true);
                slopeField.setEnabled(true);
                thresholdField.setEnabled(true);
                concExponentField.setEnabled(true);

                // Fewer than two entries means only the none choice is present, so the grade-curve
                // box and button stay disabled even when saving is permitted.
                if (gradeCurveBox.getModel().getSize() < 2) {
                    gradeCurveBox.setEnabled(false);
                    gradeCurveButton.setEnabled(false);
                } else {
                    gradeCurveBox.setEnabled(true);
                    gradeCurveButton.setEnabled(true);
                }
            } else {
                coverField.setEnabled(false);
                erodibilityField.setEnabled(false);
                erosionControlField.setEnabled(false);
                slopeField.setEnabled(false);
                thresholdField.setEnabled(false);
                concExponentField.setEnabled(false);
                gradeCurveBox.setEnabled(false);
                gradeCurveButton.setEnabled(false);
            }

        } else {
            SwingUtilities.invokeLater(new SetFieldsEnabledTask(this, savePermitted));
        }
    }

    @Override
    public boolean apply() {
        // The cover and grade-curve listeners are detached before the model is written and
        // re-created afterwards, so they are not attached while this panel's own writes happen.
        if(coverListener != null) {
            coverListener.dispose();
            coverListener = null;
        }
        if(gradeCurveListener != null) {
            gradeCurveListener.dispose();
            gradeCurveListener = null;
        }
        boolean noErrors = true;
        // verify data

        int coverStatus = model.setCoverFactor(coverField.getText());
        int erodibilityStatus = model.setErodibility(erodibilityField.getText());
        int erosionControlStatus = model.setErosionControl(erosionControlField.getText());
        int slopeStatus = model.setLengthSlope(slopeField.getText());
        int thresholdStatus = model.setFlowRateThreshold(thresholdField.getText());
        int concExponentStatus = model.setConcentrationExponent(concExponentField.getText());

        // The none entry is stored as an empty curve name, the reverse of the mapping in
        // updateGradeCurveSelection; compareTo needs a non-null selection here.
        String grade = (String) gradeCurveBox.getSelectedItem();
        if (grade.compareTo(Messages.getText("EMU_GradeCurve_None")) == 0) {
            model.getGradationCurve().setCurveName("");
        } else {
            model.getGradationCurve().setCurveName(grade);
        }

        coverListener = new CoverListener(this, this, model);
        gradeCurveListener = new ErosionGradeCurveListener(this, this, model.getGradationCurve());

        if (coverStatus != 0 || erodibilityStatus != 0 || erosionControlStatus != 0 || slopeStatus != 0
                || thresholdStatus != 0 || concExponentStatus != 0) {
            noErrors = false;
        }
        return noErrors;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().compareTo("grade_curve_browse") == 0) {


            DataObserver timeSeries;

            // Maps each curve's pattern name to its description in collator order for the chooser
            // dialog; starting at index 1 skips the none entry, so [none, A, B] yields entries for
            // A and B.
            TreeMap<String, String> names = new TreeMap<String, String>(DataUtil.getCollator());
            for (int i = 1; i < gradeCurveBox.getModel().getSize(); i++) {
                timeSeries = ProjectDataRegistry.getTypedElement(gradeCurveBox.getModel().getElementAt(i),
                        PairedDataType.DIAMETER_PERCENT_TABLE);
                names.put(timeSeries.getPatternName(), timeSeries.getDescription());
            }

            PairedDataDialog2 pdd = null;
            // The dialog owner depends on the fourth ancestor: for the explorer it is the
            // application's main frame, and for any other JPanel it is that panel's third ancestor
            // cast to Frame. Any other ancestor leaves pdd null, and no dialog opens.
            Component c = getParent().getParent().getParent().getParent();
            if (c instanceof ExplorerPanel) {
                pdd = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE, gradeCurveBox, names,
                        PairedDataType.DIAMETER_PERCENT_TABLE);
            } else if (c instanceof JPanel) {
                Frame f = (Frame) c.getParent().getParent().getParent();
                pdd = new PairedDataDialog2(f, ChooserDialog.PD_TYPE, gradeCurveBox, names, PairedDataType.DIAMETER_PERCENT_TABLE);
            }
            if (pdd != null) {
                pdd.show();
            }

        }
    }
}
