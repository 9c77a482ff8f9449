/*
 * Shows and edits one paired-data record in a Swing panel. The panel covers its name and
 * description, whether its values are typed in or read from an external DSS file, and, depending
 * on the data type, the parameter category, method and parameter, the units, and the interval and
 * duration. buildLayout creates every control once; each update method copies a value from the
 * data into a control and stores it as that control's original value; layoutComponents re-adds
 * only the rows that suit the current type and entry choice. actionPerformed passes a category,
 * method or parameter change through the load and update methods in that order, because each list
 * is built from the selection above it. apply writes the controls back into the data, converting
 * units through convertUnits, and then rebuilds the data view. Each update method takes a flag:
 * true does the work at once, and false posts it to the event dispatch thread, which is how reload
 * refreshes the panel.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.DefaultMethod;
import hms.model.MethodCategory;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.sediment.BuildUpWashOff;
import hms.model.basin.sediment.BuildUpWashOffParameter;
import hms.model.basin.sediment.DebrisFlow2T5Parameter;
import hms.model.basin.sediment.DebrisFlowParameter;
import hms.model.basin.sediment.EmergencyDebrisFlow;
import hms.model.basin.sediment.EmergencyParamType;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.ErosionParameter;
import hms.model.basin.sediment.LosAngelesDebrisFlow;
import hms.model.basin.sediment.LosAngelesDebrisFlow2T5;
import hms.model.basin.sediment.MsdpmDebrisFlow;
import hms.model.basin.sediment.MusleErosion;
import hms.model.basin.sediment.MusleParameter;
import hms.model.basin.sediment.UsgsLongTermDebrisFlow;
import hms.model.basin.sediment.UsgsParameter;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecParameter;
import hms.model.project.ComputeSpecification;

import java.io.File;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.vortex.util.UnitUtil;

import systems.uom.common.USCustomary;

/**
 * Panel capable of handling all types of paired data.
 */
public class ParameterForm extends hms.gui.basin.BasePanel implements java.awt.event.ActionListener,
        java.awt.event.FocusListener {
    /**
     * Class-wide logger; in the code shown, only convertUnits uses it, to record a
     * NullPointerException it catches.
     */
    private static final Logger logger = Logger.getLogger(ParameterForm.class.getName());

    /**
     * Owner of the record; updateEnabledState and updateDssButtons ask it savePermitted() to
     * decide whether any control may be edited, and dispose clears it.
     */
    protected hms.model.data.PairedDataContainer2 context = null;
    /**
     * The record being edited. The load and update methods read it, apply writes into it, and
     * dispose clears it.
     */
    protected hms.model.data.PairedData data = null;
    /**
     * Cached once from data.getType() in the constructor and used for most type branching,
     * although several methods still ask data.getType() directly.
     */
    protected hms.model.data.PairedDataType dataType = null;
    protected javax.swing.JLabel nameLabelValue = null;
    protected hms.gui.dsspath.ValueField descriptionField = null;
    protected javax.swing.JButton openEditorButton = null;
    /**
     * Holds the two localized entry texts, Manual and External. Code always compares its selection
     * by text rather than by index, because buildLayout sorts the two entries with a collator and
     * their order depends on the translation.
     */
    protected hms.gui.dsspath.ComboBox<String> entryTypeCombo = null;
    protected javax.swing.JLabel unitsLabel = null;
    /**
     * Entries come from loadUnits. The selected index, not the text, drives convertUnits and
     * updateUnitSelection; for the fixed table types, index 0 is the entry whose message key ends
     * in _SI and index 1 the one ending in _US.
     */
    protected hms.gui.dsspath.ComboBox<String> unitsCombo = null;
    protected javax.swing.JLabel intervalLabel = null;
    /**
     * Its positions are tied to the minute values in updateInterval, and its texts to the minute
     * values in apply, so adding or reordering entries means changing both places.
     */
    protected hms.gui.dsspath.ComboBox<String> intervalCombo = null;
    protected javax.swing.JLabel durationLabel = null;
    /**
     * Its positions are tied to the minute values in updateDuration, and its texts to apply, in
     * the same way as the interval combo.
     */
    protected hms.gui.dsspath.ComboBox<String> durationCombo = null;
    protected javax.swing.JLabel categoryLabel = null;
    /**
     * Filled by loadCategories; loadMethods, loadParameters and loadUnits all read its selected
     * text.
     */
    protected hms.gui.dsspath.ComboBox<String> categoryCombo = null;
    protected javax.swing.JLabel methodLabel = null;
    protected hms.gui.dsspath.ComboBox<String> methodCombo = null;
    protected javax.swing.JLabel parameterLabel = null;
    /**
     * The selected position matters: findParameter and findPatternParameter resolve the parameter
     * by index, so the list built by loadParameters must keep the same order as their branches.
     */
    protected hms.gui.dsspath.ComboBox<String> parameterCombo = null;
    protected hms.gui.dsspath.FormLabel dssFileEntry = null;
    /**
     * Named DSS_FILE_FIELD in buildLayout so that focusLost can recognize it; its text also
     * decides whether the DSS path button is enabled.
     */
    protected ValueField dssFileField = null;
    protected javax.swing.JButton dssFileButton = null;
    protected hms.gui.dsspath.FormLabel dssPathEntry = null;
    protected hms.gui.dsspath.ValueField dssPathField = null;
    /**
     * Enabled or disabled only through updateDssButtons, never directly by updateEnabledState.
     */
    protected javax.swing.JButton dssPathButton = null;
    /**
     * View attached to the record. apply detaches it and builds a new one, and dispose detaches it
     * and drops it.
     */
    private hms.model.data.PairedDataView dataView = null;

    /**
     * Stores the record and its owner, attaches a view that matches the record's class, and then
     * builds every control.
     */
    public ParameterForm(hms.model.data.PairedData data, hms.model.data.PairedDataContainer2 context) {

        super();

        this.context = context;
        this.data = data;
        dataType = this.data.getType();
        // The instanceof tests run in a fixed order, and the first match decides the view; apply
        // repeats the same order. When no test matches, dataView stays null, which dispose and
        // apply both allow for.
        if (this.data instanceof hms.model.data.AnnualPatternData) {
            dataView = new TableDataView(this, this, (hms.model.data.AnnualPatternData) this.data);
        } else if (this.data instanceof hms.model.data.TimeStepPatternData) {
            dataView = new TimeStepDataView(this, this, (hms.model.data.TimeStepPatternData) this.data);
        } else if (this.data instanceof hms.model.data.DataRecord) {
            dataView = new ParameterDataView(this, this, (hms.model.data.DataRecord) this.data);
        } else if (this.data instanceof hms.model.data.DataObserver) {
            dataView = new TableDataView(this, this, (hms.model.data.DataObserver) this.data);
        }
        // Must run last, because building the controls reads data, dataType and context, which are
        // set above.
        buildLayout();
    }

    // Node operations
    @Override
    public boolean needsSave(hms.NodeType nodeType) {
        // Only the PAIRED_DATA node type can report unsaved changes; for that type, any one of the
        // ten editable controls reporting isModified is enough.
        if (nodeType.equals(hms.NodeType.PAIRED_DATA)) {
            if (descriptionField.isModified() || dssFileField.isModified() || dssPathField.isModified()
                    || intervalCombo.isModified() || durationCombo.isModified() || categoryCombo.isModified()
                    || methodCombo.isModified() || parameterCombo.isModified() || entryTypeCombo.isModified()
                    || unitsCombo.isModified()) {
                return true;
            }
        }
        // Any other node type, or no modified control, reports nothing to save.
        return false;
    }

    @Override
    public void dispose() {
        // The view is detached before its reference is dropped, the same step apply takes before
        // it builds a new view.
        if (dataView != null) {
            dataView.detach();
            dataView = null;
        }
        context = null;
        data = null;
        dataType = null;
        // disposed is inherited from BasePanel; it is set after the references are cleared.
        disposed = true;
    }

    // GUI objects instantiation methods

    public void buildLayout() {
        // The bold font keeps the panel font's name and size and only changes the style; the name
        // label and the name value use it.
        java.awt.Font font = getFont();
        java.awt.Font boldFont = new java.awt.Font(font.getName(), java.awt.Font.BOLD, font.getSize());

        // Name
        javax.swing.JLabel nameLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Name_L"));
        nameLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        nameLabel.setToolTipText(hms.Messages.getText("PD_Name_TT"));
        nameLabel.setFont(boldFont);

        // The name is read from getPatternName once here; later changes go through
        // updateNameLabel.
        nameLabelValue = new javax.swing.JLabel(data.getPatternName());
        nameLabelValue.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        nameLabelValue.setFont(boldFont);

        // Description
        javax.swing.JLabel descriptionLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Desc_L"));
        descriptionLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        descriptionLabel.setToolTipText(hms.Messages.getText("PD_Desc_TT"));

        // The description field starts from getLabel(); a null or empty label gives an empty field
        // of the same width.
        String labelDescription = "";
        if ((data.getLabel() != null) && (data.getLabel().length() > 0)) {
            labelDescription = data.getLabel();
            descriptionField = new ValueField(labelDescription,
                    hms.model.data.DataFormats.fullBlock.getSize());
        } else {
            descriptionField = new ValueField(labelDescription,
                    hms.model.data.DataFormats.fullBlock.getSize());
        }

        // The editor button is made square: each size uses the description field's height for both
        // width and height, so it lines up with the field in its row.
        openEditorButton = new javax.swing.JButton(hms.IconStore.getIcon("DIALOG_OpenEditor"));

        int openMaxSize = (int) descriptionField.getMaximumSize().getHeight();
        int openMinSize = (int) descriptionField.getMinimumSize().getHeight();
        int openPrefSize = (int) descriptionField.getPreferredSize().getHeight();
        openEditorButton.setMaximumSize(new java.awt.Dimension(openMaxSize, openMaxSize));
        openEditorButton.setMinimumSize(new java.awt.Dimension(openMinSize, openMinSize));
        openEditorButton.setPreferredSize(new java.awt.Dimension(openPrefSize, openPrefSize));

        int openSize = (int) descriptionField.getSize().getHeight();
        openEditorButton.setSize(openSize, openSize);

        openEditorButton.setToolTipText(hms.Messages.getText("PD_Desc_Button_TT"));
        // The description action command is handled in actionPerformed, which opens a
        // DescriptionDialog on descriptionField.
        openEditorButton.setActionCommand("description");
        openEditorButton.addActionListener(this);

        // Data source (manual, external DSS)
        javax.swing.JLabel entryTypeLabel = new javax.swing.JLabel(hms.Messages.getText("PD_EntryType_L"));
        entryTypeLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        entryTypeLabel.setToolTipText(hms.Messages.getText("PD_EntryType_TT"));

        // Both entry texts are localized and then sorted by collator, so their positions can
        // differ between languages; updateEntryType, layoutComponents, updateEnabledState and
        // apply all compare the text instead.
        java.util.Vector entryTypes = new java.util.Vector();
        entryTypes.add(hms.Messages.getText("PD_EntryType_Manual"));
        entryTypes.add(hms.Messages.getText("PD_EntryType_External"));
        java.util.Collections.sort(entryTypes, hms.model.data.DataUtil.getCollator());

        entryTypeCombo = new ComboBox<>(
                hms.model.data.DataFormats.mediumBlock.getSize());

        entryTypeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(entryTypes));

        // The initial selection is made before the action listener is registered, so building the
        // panel does not run the data_type branch of actionPerformed, which would call
        // loadDataFromDss.
        updateEntryType(true);
        entryTypeCombo.setActionCommand("data_type");
        entryTypeCombo.addActionListener(this);

        // Interval
        intervalLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Interval_L"));
        intervalLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        intervalLabel.setToolTipText(hms.Messages.getText("PD_Interval_TT"));

        // Eighteen interval entries, at positions 0 to 17, which updateInterval selects by index;
        // for example PD_15min is at 7, PD_1hr at 10 and PD_24hr at 17. No listener is registered,
        // so the value is only read in apply.
        java.util.Vector intervalItems = new java.util.Vector();
        intervalItems.add(hms.Messages.getText("PD_1min"));
        intervalItems.add(hms.Messages.getText("PD_2min"));
        intervalItems.add(hms.Messages.getText("PD_3min"));
        intervalItems.add(hms.Messages.getText("PD_4min"));
        intervalItems.add(hms.Messages.getText("PD_5min"));
        intervalItems.add(hms.Messages.getText("PD_6min"));
        intervalItems.add(hms.Messages.getText("PD_10min"));
        intervalItems.add(hms.Messages.getText("PD_15min"));
        intervalItems.add(hms.Messages.getText("PD_20min"));
        intervalItems.add(hms.Messages.getText("PD_30min"));
        intervalItems.add(hms.Messages.getText("PD_1hr"));
        intervalItems.add(hms.Messages.getText("PD_2hr"));
        intervalItems.add(hms.Messages.getText("PD_3hr"));
        intervalItems.add(hms.Messages.getText("PD_4hr"));
        intervalItems.add(hms.Messages.getText("PD_6hr"));
        intervalItems.add(hms.Messages.getText("PD_8hr"));
        intervalItems.add(hms.Messages.getText("PD_12hr"));
        intervalItems.add(hms.Messages.getText("PD_24hr"));

        intervalCombo = new ComboBox<>(
                hms.model.data.DataFormats.mediumBlock.getSize());

        intervalCombo.setModel(new javax.swing.DefaultComboBoxModel<>(intervalItems));
        // Does nothing unless the record is a TimeStepPatternData; for such data it selects the
        // position that matches the stored minutes.
        updateInterval(true);

        // Duration
        durationLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Duration_L"));
        durationLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        durationLabel.setToolTipText(hms.Messages.getText("PD_Duration_TT"));

        // Thirty-four duration entries: ten minute entries at positions 0 to 9, then every hour
        // from PD_1hr at 10 to PD_24hr at 33, matching the indices used in updateDuration.
        java.util.Vector durationItems = new java.util.Vector();
        durationItems.add(hms.Messages.getText("PD_1min"));
        durationItems.add(hms.Messages.getText("PD_2min"));
        durationItems.add(hms.Messages.getText("PD_3min"));
        durationItems.add(hms.Messages.getText("PD_4min"));
        durationItems.add(hms.Messages.getText("PD_5min"));
        durationItems.add(hms.Messages.getText("PD_6min"));
        durationItems.add(hms.Messages.getText("PD_10min"));
        durationItems.add(hms.Messages.getText("PD_15min"));
        durationItems.add(hms.Messages.getText("PD_20min"));
        durationItems.add(hms.Messages.getText("PD_30min"));
        durationItems.add(hms.Messages.getText("PD_1hr"));
        durationItems.add(hms.Messages.getText("PD_2hr"));
        durationItems.add(hms.Messages.getText("PD_3hr"));
        durationItems.add(hms.Messages.getText("PD_4hr"));
        durationItems.add(hms.Messages.getText("PD_5hr"));
        durationItems.add(hms.Messages.getText("PD_6hr"));
        durationItems.add(hms.Messages.getText("PD_7hr"));
        durationItems.add(hms.Messages.getText("PD_8hr"));
        durationItems.add(hms.Messages.getText("PD_9hr"));
        durationItems.add(hms.Messages.getText("PD_10hr"));
        durationItems.add(hms.Messages.getText("PD_11hr"));
        durationItems.add(hms.Messages.getText("PD_12hr"));
        durationItems.add(hms.Messages.getText("PD_13hr"));
        durationItems.add(hms.Messages.getText("PD_14hr"));
        durationItems.add(hms.Messages.getText("PD_15hr"));
        durationItems.add(hms.Messages.getText("PD_16hr"));
        durationItems.add(hms.Messages.getText("PD_17hr"));
        durationItems.add(hms.Messages.getText("PD_18hr"));
        durationItems.add(hms.Messages.getText("PD_19hr"));
        durationItems.add(hms.Messages.getText("PD_20hr"));
        durationItems.add(hms.Messages.getText("PD_21hr"));
        durationItems.add(hms.Messages.getText("PD_22hr"));
        durationItems.add(hms.Messages.getText("PD_23hr"));
        durationItems.add(hms.Messages.getText("PD_24hr"));

        durationCombo = new ComboBox<>(
                hms.model.data.DataFormats.mediumBlock.getSize());

        durationCombo.setModel(new javax.swing.DefaultComboBoxModel<>(durationItems));

        updateDuration(true);

        // Parameter category (canopy, surface, ...)
        categoryLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Category_L"));
        categoryLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        categoryLabel.setToolTipText(hms.Messages.getText("PD_Category_TT"));

        categoryCombo = new ComboBox<>(
                hms.model.data.DataFormats.mediumBlock.getSize());

        // The categories are loaded and selected before the listener is added; loadMethods below
        // reads this selection, so this order must come first.
        loadCategories();

        updateCategory(true);
        categoryCombo.setActionCommand("parameter_category");
        categoryCombo.addActionListener(this);

        // Parameter method (simple, dynamic, ...)
        methodLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Method_L"));
        methodLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        methodLabel.setToolTipText(hms.Messages.getText("PD_Method_TT"));

        methodCombo = new ComboBox<>(
                hms.model.data.DataFormats.mediumBlock.getSize());

        // Reads the category selected just above, so it must follow updateCategory; updateMethod
        // then selects within the new list.
        loadMethods();

        updateMethod(true);
        methodCombo.setActionCommand("parameter_method");
        methodCombo.addActionListener(this);

        // Parameter
        parameterLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Parameter_L"));
        parameterLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        parameterLabel.setToolTipText(hms.Messages.getText("PD_Parameter_TT"));

        parameterCombo = new ComboBox<>(
                hms.model.data.DataFormats.mediumBlock.getSize());

        // Reads both the category and method selections, so it must run after both are set.
        loadParameters();

        updateParameter(true);
        parameterCombo.setActionCommand("parameter");
        parameterCombo.addActionListener(this);

        // Units
        unitsLabel = new javax.swing.JLabel(hms.Messages.getText("PD_Units_L"));
        unitsLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        unitsLabel.setToolTipText(hms.Messages.getText("PD_Units_TT"));

        unitsCombo = new ComboBox<>(
                hms.model.data.DataFormats.mediumBlock.getSize());

        // For parameter values, loadUnits resolves the selected parameter and lists its units, so
        // it must run after the parameter selection is made.
        loadUnits();
        // A time-step pattern is first selected by its stored units text; updateUnitSelection then
        // applies the generic unit-system rule, which can move the selection by index.
        if (data instanceof hms.model.data.TimeStepPatternData) {
            unitsCombo.setSelectedItem(((hms.model.data.TimeStepPatternData) data).getUnits());
        }
        updateUnitSelection(true);

        unitsCombo.setActionCommand("change_units");
        unitsCombo.addActionListener(this);

        // Dss File
        dssFileEntry = new hms.gui.dsspath.FormLabel(hms.Messages.getText("PD_DssFile_L"), true);
        dssFileEntry.setToolTipText(hms.Messages.getText("PD_DssFile_TT"));

        // The DSS file field is filled from getDescription(); null or empty gives an empty field.
        String dssFile = "";
        if ((data.getDescription() != null) && (data.getDescription().length() > 0)) {
            dssFile = (data.getDescription());
            dssFileField = new ValueField(dssFile,
                    hms.model.data.DataFormats.pageBlock.getSize());
        } else {
            dssFileField = new ValueField(dssFile,
                    hms.model.data.DataFormats.pageBlock.getSize());
        }

        // The file button gets the same square sizing as the editor button, taken from the DSS
        // file field's heights.
        dssFileButton = new javax.swing.JButton(hms.IconStore.getIcon("DIALOG_OpenFile"));

        int dssFileMaxSize = (int) dssFileField.getMaximumSize().getHeight();
        int dssFileMinSize = (int) dssFileField.getMinimumSize().getHeight();
        int dssFilePrefSize = (int) dssFileField.getPreferredSize().getHeight();

        dssFileButton.setMaximumSize(new java.awt.Dimension(dssFileMaxSize, dssFileMaxSize));
        dssFileButton.setMinimumSize(new java.awt.Dimension(dssFileMinSize, dssFileMinSize));
        dssFileButton.setPreferredSize(new java.awt.Dimension(dssFilePrefSize, dssFilePrefSize));

        int dssFileSize = (int) dssFileField.getSize().getHeight();
        dssFileButton.setSize(dssFileSize, dssFileSize);
        dssFileButton.setToolTipText(hms.Messages.getText("PD_DssFile_Button_TT"));
        dssFileButton.setActionCommand("dss_file_chooser");
        dssFileButton.addActionListener(this);

        // The name lets focusLost pick out this field, and the focus listener re-runs
        // updateDssButtons when the user leaves it.
        dssFileField.setName("DSS_FILE_FIELD");
        dssFileField.addFocusListener(this);

        // Dss Path
        dssPathEntry = new hms.gui.dsspath.FormLabel(hms.Messages.getText("PD_DssPath_L"), true);
        dssPathEntry.setToolTipText(hms.Messages.getText("PD_DssPath_TT"));

        String dssPath = "";

        // The DSS path field is filled from getPathname(); null or empty gives an empty field.
        if ((data.getPathname() != null) && (data.getPathname().length() > 0)) {
            dssPath = data.getPathname();
            dssPathField = new ValueField(dssPath,
                    hms.model.data.DataFormats.wideBlock.getSize());

        } else {
            dssPathField = new ValueField(dssPath,
                    hms.model.data.DataFormats.wideBlock.getSize());
        }

        // The path button is sized the same way from the DSS path field; whether it is enabled is
        // decided below.
        dssPathButton = new javax.swing.JButton(hms.IconStore.getIcon("DIALOG_OpenDss"));

        int dssPathMaxSize = (int) dssPathField.getMaximumSize().getHeight();
        int dssPathMinSize = (int) dssPathField.getMinimumSize().getHeight();
        int dssPathPrefSize = (int) dssPathField.getPreferredSize().getHeight();

        dssPathButton.setMaximumSize(new java.awt.Dimension(dssPathMaxSize, dssPathMaxSize));
        dssPathButton.setMinimumSize(new java.awt.Dimension(dssPathMinSize, dssPathMinSize));
        dssPathButton.setPreferredSize(new java.awt.Dimension(dssPathPrefSize, dssPathPrefSize));

        int dssPathSize = (int) dssPathField.getSize().getHeight();
        dssPathButton.setSize(dssPathSize, dssPathSize);
        dssPathButton.setToolTipText(hms.Messages.getText("PD_DssPath_Button_TT"));
        dssPathButton.setActionCommand("dss_path_chooser");
        dssPathButton.addActionListener(this);

        // Called only after both DSS fields exist, because it reads dssFileField's text to enable
        // the path button.
        updateDssButtons();

        // Panel layout: 9 rows, 3 columns
        TableLayout layout = new TableLayout(9, 3, TableLayout.CENTER,
                TableLayout.MIDDLE, 3, 0);

        // Column widths
        layout.setColumnFraction(0, 0.75);
        // Each row is a label, a control and a button-sized cell; column 1, the control, takes all
        // extra width through its weight of 1.0, while the other two columns have weight 0.
        layout.setColumnFraction(1, .5);
        layout.setColumnFraction(2, 1.0);

        // Column alignment
        layout.setColumnAlignment(0, TableLayout.LEFT);
        // Controls fill their column, and labels are left-aligned.
        layout.setColumnAlignment(1, TableLayout.FILL);
        layout.setColumnAlignment(2, TableLayout.CENTER);

        // Row alignment
        layout.setRowAlignment(0, TableLayout.MIDDLE);
        layout.setRowAlignment(1, TableLayout.MIDDLE);
        layout.setRowAlignment(2, TableLayout.MIDDLE);
        layout.setRowAlignment(3, TableLayout.MIDDLE);
        layout.setRowAlignment(4, TableLayout.MIDDLE);
        layout.setRowAlignment(5, TableLayout.MIDDLE);
        layout.setRowAlignment(6, TableLayout.MIDDLE);
        layout.setRowAlignment(7, TableLayout.MIDDLE);
        layout.setRowAlignment(8, TableLayout.MIDDLE);

        // Insets
        layout.setInsets(12, 4, 4, 4);

        // Gaps
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);

        // Row and column sizes
        layout.setRowSize(0, 0, TableLayout.PREFERRED);
        layout.setRowSize(1, 0, TableLayout.PREFERRED);
        layout.setRowSize(2, 0, TableLayout.PREFERRED);
        layout.setRowSize(3, 0, TableLayout.PREFERRED);
        layout.setRowSize(4, 0, TableLayout.PREFERRED);
        layout.setRowSize(5, 0, TableLayout.PREFERRED);
        layout.setRowSize(6, 0, TableLayout.PREFERRED);
        layout.setRowSize(7, 0, TableLayout.PREFERRED);
        layout.setRowSize(8, 0, TableLayout.PREFERRED);
        layout.setColumnSize(0, 0, TableLayout.PREFERRED);

        // Column weights
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);

        // The layout has nine rows. The longest shown set of rows (a parameter value with external
        // entry) is 3 fixed + 2 DSS + 3 parameter + 1 units = 9.
        setLayout(layout);

        // Add components to Panel

        // Name
        add(nameLabel);
        // The first three rows (name, description, entry type) give nine components;
        // layoutComponents keeps exactly these nine and rebuilds everything after them.
        add(nameLabelValue);
        // createHiddenButton fills the third cell of a row that has no real button, so the
        // components stay in their columns.
        add(createHiddenButton());

        // Description
        add(descriptionLabel);
        add(descriptionField);
        add(openEditorButton);

        // Entry Type
        add(entryTypeLabel);
        add(entryTypeCombo);
        add(createHiddenButton());

        // Enabled state is set before layoutComponents adds the optional rows; both run
        // immediately because the panel is still being built.
        updateEnabledState(true);
        layoutComponents(true);
    }

    /**
     * With now false, the whole decision is posted to the event dispatch thread through a
     * ParameterControlsUpdater instead.
     */
    private void updateEnabledState(boolean now) {
        if (now) {
            // When the owner does not permit saving, every editable control is disabled and the
            // panel is read-only.
            if (!context.savePermitted()) {
                descriptionField.setEnabled(false);
                openEditorButton.setEnabled(false);
                entryTypeCombo.setEnabled(false);
                dssFileField.setEnabled(false);
                dssFileButton.setEnabled(false);
                dssPathField.setEnabled(false);
                dssPathButton.setEnabled(false);
                unitsCombo.setEnabled(false);

                intervalCombo.setEnabled(false);
                durationCombo.setEnabled(false);
                categoryCombo.setEnabled(false);
                methodCombo.setEnabled(false);
                parameterCombo.setEnabled(false);
            } else {
                descriptionField.setEnabled(true);
                openEditorButton.setEnabled(true);
                entryTypeCombo.setEnabled(true);

                dssFileField.setEnabled(true);
                dssFileButton.setEnabled(true);
                dssPathField.setEnabled(true);
                // The DSS path button follows the file field's text instead of being enabled
                // outright.
                updateDssButtons();

                // The entry choice is compared by text, since the two entries are sorted by a
                // collator.
                String itemSelected = (String) entryTypeCombo.getSelectedItem();
                if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)
                        || dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                    categoryCombo.setEnabled(true);
                    methodCombo.setEnabled(true);
                    parameterCombo.setEnabled(true);
                    // For parameter types, the units combo is enabled only when loadUnits produced
                    // at least one entry and the record is not read from external DSS; a parameter
                    // without units leaves an empty list and a disabled combo.
                    unitsCombo.setEnabled(unitsCombo.getItemCount() > 0 && !data.isUseExternalDss());
                } else {
                    // For a unit hydrograph table with external entry, units and interval are
                    // disabled but duration stays editable; with manual entry all three are
                    // enabled.
                    if (dataType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
                        if (itemSelected
                                .compareTo(hms.Messages.getText("PD_EntryType_External")) == 0) {
                            unitsCombo.setEnabled(false);
                            intervalCombo.setEnabled(false);
                            durationCombo.setEnabled(true);
                        } else {
                            unitsCombo.setEnabled(true);
                            intervalCombo.setEnabled(true);
                            durationCombo.setEnabled(true);
                        }
                    } else { // not a parameter, not a UHG table
                        // For every other data type, only the units combo depends on the entry
                        // choice: it is disabled for external entry and enabled for manual entry.
                        if (itemSelected
                                .compareTo(hms.Messages.getText("PD_EntryType_External")) == 0) {
                            unitsCombo.setEnabled(false);
                        } else {
                            unitsCombo.setEnabled(true);
                        }
                    }
                }
            }

        } else {
            // The deferred form of this update; reload uses it.
            SwingUtilities.invokeLater(new ParameterControlsUpdater(this));
        }
    }

    /**
     * Shows External when the record uses external DSS and Manual otherwise, and stores that
     * choice as the combo's original value.
     */
    private void updateEntryType(boolean now) {
        if (now) {
            if (data.isUseExternalDss()) {
                // The selection is changed only when it differs, so a combo that already shows the
                // right entry is not touched.
                if (((String) entryTypeCombo.getSelectedItem())
                        .compareTo(hms.Messages.getText("PD_EntryType_External")) != 0) {
                    entryTypeCombo.setSelectedItem(hms.Messages.getText("PD_EntryType_External"));
                }
                // Whichever branch runs, the stored original value is the entry matching the
                // record, the value isModified in needsSave is checked against.
                entryTypeCombo.setOriginalValue(hms.Messages.getText("PD_EntryType_External"));
            } else {
                if (((String) entryTypeCombo.getSelectedItem())
                        .compareTo(hms.Messages.getText("PD_EntryType_Manual")) != 0) {
                    entryTypeCombo.setSelectedItem(hms.Messages.getText("PD_EntryType_Manual"));
                }
                entryTypeCombo.setOriginalValue(hms.Messages.getText("PD_EntryType_Manual"));
            }
        } else {
            // The flag is read now, and the selection is applied later by an
            // EntryTypeSelectionUpdater on the event dispatch thread.
            boolean external = data.isUseExternalDss();
            SwingUtilities.invokeLater(new EntryTypeSelectionUpdater(this, external));
        }
    }

    // Category Combo
    private void updateCategory(boolean now) {
        // Only parameter values and parameter value patterns have a category; for all other types
        // this method does nothing.
        if (!dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)
                && !dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
            return;
        }
        if (now) {
            hms.model.Parameter parameter;
            parameter = null;
            // The parameter comes from getDataModel() for a PARAMETER_VALUE record and from
            // getParameter() for a pattern; each cast relies on that pairing of type and class.
            if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                parameter = d.getDataModel();
            } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                parameter = d.getParameter();
            }
            // An undefined type selects position 0, which for PARAMETER_VALUE is the none label;
            // otherwise the category is selected by display name, and a name not in the list
            // leaves the selection as it was.
            if (parameter.getType().equals(hms.model.MethodCategory.UNDEFINED)) {
                categoryCombo.setSelectedIndex(0);
            } else {
                categoryCombo.setSelectedItem(parameter.getType().getCategory().getDisplayName());
            }
            // The selection that ends up showing is stored as the original value.
            categoryCombo.setOriginalValue((String) categoryCombo.getSelectedItem());
        } else {
            hms.model.Parameter parameter;
            parameter = null;
            if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                parameter = d.getDataModel();
            } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                parameter = d.getParameter();
            }
            // Deferred form: the parameter is resolved now and handed to a ValueSelectionUpdater
            // that runs on the event dispatch thread.
            SwingUtilities.invokeLater(new ValueSelectionUpdater(this, parameter));
        }
    }

    /**
     * Builds the category list from dataType. PARAMETER_VALUE gets the none label plus twelve
     * categories (thirteen entries, none first, so position 0 means no category). A parameter
     * value pattern gets three categories. Any other type gets an empty model.
     */
    private void loadCategories() {
        Vector categories = new Vector();
        if (dataType.equals(PairedDataType.PARAMETER_VALUE)) {
            categories.add(hms.gui.dsspath.ComboBox.NONE_LABEL);
            categories.add(hms.model.MethodCategory.COMPUTE_SPEC.getDisplayName());
            categories.add(hms.model.MethodCategory.PRECIP.getDisplayName());
            categories.add(hms.model.MethodCategory.SNOW.getDisplayName());
            categories.add(hms.model.MethodCategory.CANOPY.getDisplayName());
            categories.add(hms.model.MethodCategory.SURFACE.getDisplayName());
            categories.add(hms.model.MethodCategory.LOSS_RATE.getDisplayName());
            categories.add(hms.model.MethodCategory.TRANSFORM.getDisplayName());
            categories.add(hms.model.MethodCategory.BASEFLOW.getDisplayName());
            categories.add(hms.model.MethodCategory.CHANNEL_ROUTE.getDisplayName());
            categories.add(hms.model.MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName());
            categories.add(hms.model.MethodCategory.RESERVOIR.getDisplayName());
            categories.add(hms.model.MethodCategory.EROSION.getDisplayName());
        } else if (dataType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            categories.add(hms.model.MethodCategory.PRECIP.getDisplayName());
            categories.add(hms.model.MethodCategory.AIR_TEMPERATURE.getDisplayName());
            categories.add(hms.model.MethodCategory.SNOW.getDisplayName());
        }
        categoryCombo.setModel(new DefaultComboBoxModel(categories));
    }

    // Method Combo
    private void loadMethods() {
        // Reads the category text that is currently selected; the methods listed depend only on it
        // and on dataType.
        String category = (String) categoryCombo.getSelectedItem();
        Vector methods = new Vector();
        if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
            if (category.equals(hms.model.MethodCategory.PRECIP.getDisplayName())) {
                methods.add(hms.model.met.gridded.PrecipMethodType.HYPOTHETICAL_STORM.getDisplayName());
                methods.add(hms.model.met.gridded.PrecipMethodType.HMR_52.getDisplayName());
                methods.add(hms.model.met.gridded.PrecipMethodType.GRIDDED_PRECIP.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.SNOW.getDisplayName())) {
                methods.add(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX.getDisplayName());
                methods.add(hms.model.basin.snow.SnowMethod.ENERGY_BUDGET.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.CANOPY.getDisplayName())) {
                methods.add(hms.model.basin.canopy.CanopyMethod.SIMPLE.getDisplayName());
                methods.add(hms.model.basin.canopy.CanopyMethod.DYNAMIC.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.SURFACE.getDisplayName())) {
                methods.add(hms.model.basin.surface.SurfaceMethod.SIMPLE.getDisplayName());
                methods.add(hms.model.basin.surface.SurfaceMethod.DYNAMIC.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.LOSS_RATE.getDisplayName())) {
                methods.add(hms.model.basin.loss.LossMethod.DEFICIT_CONSTANT.getDisplayName());
                methods.add(hms.model.basin.loss.LossMethod.EXPONENTIAL.getDisplayName());
                methods.add(hms.model.basin.loss.LossMethod.GREEN_AMPT.getDisplayName());
                methods.add(hms.model.basin.loss.LossMethod.INITIAL_CONSTANT.getDisplayName());
                methods.add(hms.model.basin.loss.LossMethod.SCS_LOSS.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.TRANSFORM.getDisplayName())) {
                methods.add(hms.model.basin.transform.TransformMethod.CLARK.getDisplayName());
                methods.add(hms.model.basin.transform.TransformMethod.MOD_CLARK.getDisplayName());
                methods.add(hms.model.basin.transform.TransformMethod.S_GRAPH_TRANSFORM.getDisplayName());
                methods.add(hms.model.basin.transform.TransformMethod.SCS_TRANSFORM.getDisplayName());
                methods.add(hms.model.basin.transform.TransformMethod.SNYDER.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.BASEFLOW.getDisplayName())) {
                methods.add(hms.model.basin.recession.BaseflowMethod.BOUNDED_RECESSION.getDisplayName());
                methods.add(hms.model.basin.recession.BaseflowMethod.RECESSION.getDisplayName());
                methods.add(hms.model.basin.recession.BaseflowMethod.LINEAR_RESERVOIR.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.EROSION.getDisplayName())) {
                methods.add(hms.model.basin.sediment.ErosionMethodType.BUILD_UP_WASH_OFF.getDisplayName());
                methods.add(hms.model.basin.sediment.ErosionMethodType.MUSLE.getDisplayName());
                methods.add(hms.model.basin.sediment.ErosionMethodType.LA_DEBRIS_FLOW.getDisplayName());
                methods.add(hms.model.basin.sediment.ErosionMethodType.LA_DEBRIS_FLOW_2T5.getDisplayName());
                methods.add(hms.model.basin.sediment.ErosionMethodType.MSDPM.getDisplayName());
                methods.add(hms.model.basin.sediment.ErosionMethodType.USGS_LONG_TERM.getDisplayName());
                methods.add(hms.model.basin.sediment.ErosionMethodType.USGS_EMERGENCY_ASSESSMENT.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.CHANNEL_ROUTE.getDisplayName())) {
                methods.add(hms.model.basin.RouteMethod.KINEMATIC_WAVE_ROUTE.getDisplayName());
                methods.add(hms.model.basin.RouteMethod.LAG.getDisplayName());
                methods.add(hms.model.basin.RouteMethod.MODIFIED_PULS.getDisplayName());
                methods.add(hms.model.basin.RouteMethod.MUSKINGUM.getDisplayName());
                methods.add(hms.model.basin.RouteMethod.MUSKINGUM_CUNGE.getDisplayName());
                methods.add(hms.model.basin.RouteMethod.STRADDLE_STAGGER.getDisplayName());
                methods.add(hms.model.basin.RouteMethod.NORMAL_DEPTH.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName())) {
                methods.add(hms.model.basin.channelloss.BasinFlag.CONSTANT.getDisplayName());
                methods.add(hms.model.basin.channelloss.BasinFlag.PERCOLATION.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.RESERVOIR.getDisplayName())) {
                methods.add(hms.model.basin.reservoir.RouteMethod.SPECIFIED_OUTFLOW.getDisplayName());
                methods.add(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS.getDisplayName());
                methods.add(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW.getDisplayName());
                // Under the reservoir category, routing methods and hydraulic structure types
                // share one list; findParameter and loadParameters handle both kinds under that
                // category.
                methods.add(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY.getDisplayName());
                methods.add(hms.model.basin.hydraulics.StructureType.LEVEL_DAM_TOP.getDisplayName());
                methods.add(hms.model.basin.hydraulics.StructureType.NON_LEVEL_DAM_TOP.getDisplayName());
                methods.add(hms.model.basin.hydraulics.StructureType.OBLAVIA.getDisplayName());
                methods.add(hms.model.basin.hydraulics.StructureType.ORIFICE.getDisplayName());
                methods.add(hms.model.basin.hydraulics.StructureType.OVERTOP_BREACH.getDisplayName());
                methods.add(hms.model.basin.hydraulics.StructureType.PIPING_BREACH.getDisplayName());
            } else {
                // The compute-spec category, the none label and any other unmatched text get just
                // the none label as their method.
                methods.add(hms.gui.dsspath.ComboBox.NONE_LABEL);
            }
        } else if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
            // The pattern branch compares with the constant first, so a null category only fails
            // the tests; categories outside precipitation, air temperature and snow leave the
            // method list empty.
            if (hms.model.MethodCategory.PRECIP.getDisplayName().equals(category)) {
                methods.add(hms.model.met.gridded.PrecipMethodType.METSIM_PRECIP.getDisplayName());
            } else if (hms.model.MethodCategory.AIR_TEMPERATURE.getDisplayName().equals(category)) {
                methods.add(hms.model.met.temperature.AirTemperatureType.METSIM_TEMPERATURE.getDisplayName());
            } else if (hms.model.MethodCategory.SNOW.getDisplayName().equals(category)) {
                methods.add(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX.getDisplayName());
                methods.add(hms.model.basin.snow.SnowMethod.ENERGY_BUDGET.getDisplayName());
            } else if (category.equals(hms.model.MethodCategory.CANOPY.getDisplayName())
                    || category.equals(hms.model.MethodCategory.SURFACE.getDisplayName())
                    || category.equals(hms.model.MethodCategory.LOSS_RATE.getDisplayName())
                    || category.equals(hms.model.MethodCategory.TRANSFORM.getDisplayName())
                    || category.equals(hms.model.MethodCategory.BASEFLOW.getDisplayName())
                    || category.equals(hms.model.MethodCategory.EROSION.getDisplayName())
                    || category.equals(hms.model.MethodCategory.CHANNEL_ROUTE.getDisplayName())
                    || category.equals(hms.model.MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName())
                    || category.equals(hms.model.MethodCategory.RESERVOIR.getDisplayName())) {
                // none
            }
        }

        // Methods are sorted for display; their positions carry no meaning, because every later
        // lookup compares method display names.
        methods.sort(hms.model.data.DataUtil.getCollator());
        methodCombo.setModel(new DefaultComboBoxModel(methods));
    }

    private void updateMethod(boolean now) {
        if (!dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)
                && !dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
            return;
        }
        if (now) {
            hms.model.Parameter parameter;
            parameter = null;
            if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                parameter = d.getDataModel();
            } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                parameter = d.getParameter();
            }
            if (parameter.getType().getCategory().equals(MethodCategory.UNDEFINED)
                    || parameter.getType().equals(DefaultMethod.UNDEFINED)) {
                methodCombo.setSelectedIndex(0);
            } else {
                methodCombo.setSelectedItem(parameter.getType().getDisplayName());
            }
            methodCombo.setOriginalValue((String) methodCombo.getSelectedItem());
        } else {
            hms.model.Parameter parameter;
            parameter = null;
            if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                parameter = d.getDataModel();
            } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                parameter = d.getParameter();
            }
            SwingUtilities.invokeLater(new UnitSelectionUpdater(this, parameter));
        }
    }

    // Parameter Combo
    private void loadParameters() {
        // Builds the parameter list for the selected category and method. Each branch adds entries
        // in the exact order findParameter (or findPatternParameter for patterns) numbers them.
        // For example, HMR 52 adds X-coordinate, Y-coordinate, Storm Area, Storm Orientation and
        // Peak Hour, so picking Storm Orientation gives index 3.
        String category = (String) categoryCombo.getSelectedItem();
        String method = (String) methodCombo.getSelectedItem();
        Vector parameters = new Vector();
        if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
            // The compute-spec category has a single entry, matching index 0 in findParameter.
            if (category.equals(hms.model.MethodCategory.COMPUTE_SPEC.getDisplayName())) {
                Parameter param = ComputeSpecification
                        .parameterByName(ComputeSpecParameter.SAMPLE_DATE.getKey());
                parameters.add(param.describe(false));
            } else if (category.equals(hms.model.MethodCategory.PRECIP.getDisplayName())) {

                if (method.equals(hms.model.met.gridded.PrecipMethodType.HYPOTHETICAL_STORM
                        .getDisplayName())) {

                    // Hypothetical storm lists three parameters at positions 0 to 2: depth,
                    // pattern and area reduction curve.
                    Parameter param = hms.model.met.gridded.HypotheticalStorm.findParam("Storm Depth", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.HypotheticalStorm.findParam("Storm Pattern", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.HypotheticalStorm.findParam("Area Reduction Curve", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.met.gridded.PrecipMethodType.HMR_52.getDisplayName())) {
                    Parameter param = hms.model.met.gridded.MetParameters
                            .createParameter("Storm Center X-coordinate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.MetParameters
                            .createParameter("Storm Center Y-coordinate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.MetParameters.createParameter("Storm Area", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.MetParameters.createParameter("Storm Orientation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.MetParameters.createParameter("Peak Hour", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.met.gridded.PrecipMethodType.GRIDDED_PRECIP
                        .getDisplayName())) {
                    Parameter param = hms.model.met.gridded.GriddedPrecipComponent
                            .createParameter("Storm Center X-coordinate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.GriddedPrecipComponent
                            .createParameter("Storm Center Y-coordinate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.met.gridded.GriddedPrecipComponent.createParameter("Grid Name", 2);
                    parameters.add(param.describe(false));
                }
            } else if (category.equals(hms.model.MethodCategory.SNOW.getDisplayName())) {
                Parameter param;
                if (method.equals(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX.getDisplayName())) {

                    // Temperature index lists sixteen parameters at positions 0 to 15; for example
                    // Ground Melt Rate is at 11, the same index findParameter resolves.
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Rain Melt Rate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.BandedTemperatureIndexSnow.createParameter("Lapse Rate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Snow Water Equivalent", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Initial Cold Content", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Cold Content ATI", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Liquid Water Content", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Melt Rate ATI", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Base Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Snow vs Rain Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Dry Melt Rain Rate Limit", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Dry Melt Rate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Ground Melt Rate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Liquid Water Holding Capacity", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Cold Content ATI Snow Rate Limit", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Cold Content ATI Decay Factor", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Melt Rate ATI Decay Factor", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.snow.SnowMethod.ENERGY_BUDGET.getDisplayName())) {

                    // Energy budget lists seventeen parameters, Lapse Rate at 0 through Snow
                    // Thermal Conductivity at 16, in the same order as findParameter.
                    param = hms.model.basin.snow.BandedEnergyBudgetSnow.createParameter("Lapse Rate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Snow Water Equivalent", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Snow Depth", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Surface Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Snow Pack Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Albedo", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Liquid Water Fraction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Rain Threshold Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Snow Threshold Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("New Snow Albedo", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Min Snow Albedo", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Albedo Refresh Depth", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Albedo Decay Coefficient", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Ground Effective Depth", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Capillary Retention Fraction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Snow Hydraulic Conductivity", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Snow Thermal Conductivity", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.snow.SnowMethod.GRIDDED_HYBRID.getDisplayName())) {

                    // The gridded hybrid snow method lists eight parameters, positions 0 to 7, in
                    // findParameter's order.
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Rain Threshold Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Snow Threshold Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Melt Factor", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Wind Function", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("ATI Decay Factor", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Base Temperature", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Max Negative Melt Factor", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.snow.HybridSnowParameters
                            .createParameter("Liquid Water Holding Capacity", 2);
                    parameters.add(param.describe(false));

                }
            } else if (category.equals(hms.model.MethodCategory.CANOPY.getDisplayName())) {

                Parameter param;
                if (method.equals(hms.model.basin.canopy.CanopyMethod.SIMPLE.getDisplayName())) {

                    // Simple canopy lists two parameters, and the dynamic canopy only the initial
                    // storage percent.
                    param = hms.model.basin.canopy.SimpleCanopy.createParameter("Initial Canopy Storage Percent", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.canopy.SimpleCanopy.createParameter("Canopy Storage Capacity", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.canopy.CanopyMethod.DYNAMIC
                        .getDisplayName())) {
                    param = hms.model.basin.canopy.CanopyElement.createParameter("Initial Canopy Storage Percent", 2);
                    parameters.add(param.describe(false));
                }
            } else if (category.equals(hms.model.MethodCategory.SURFACE.getDisplayName())) {
                Parameter param;
                if (method.equals(hms.model.basin.surface.SurfaceMethod.SIMPLE.getDisplayName())) {
                    // Simple and dynamic surface each list initial storage percent at 0 and
                    // storage capacity at 1, from different sources.
                    param = hms.model.basin.surface.StorageBase.findParameter("Initial Surface Storage Percent", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.surface.StorageBase.findParameter("Surface Storage Capacity", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.surface.SurfaceMethod.DYNAMIC
                        .getDisplayName())) {
                    param = hms.model.basin.surface.SubbasinElement
                            .createParameter("Initial Surface Storage Percent", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.surface.SubbasinElement.createParameter("Surface Storage Capacity", 2);
                    parameters.add(param.describe(false));
                }
            } else if (category.equals(hms.model.MethodCategory.LOSS_RATE.getDisplayName())) {
                Parameter param;
                if (method.equals(hms.model.basin.loss.LossMethod.DEFICIT_CONSTANT.getDisplayName())) {
                    // Each loss method lists its parameters ending with Percent Impervious Area,
                    // whose index differs by method: 3 for deficit constant, 4 for exponential, 5
                    // for Green Ampt and 2 for initial constant and SCS.
                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Initial Deficit", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Maximum Deficit", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Percolation Rate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Percent Impervious Area", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.loss.LossMethod.EXPONENTIAL.getDisplayName())) {
                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Initial Loss", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Precip Exponent", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Loss Coefficient Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Start Loss Coefficient", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Percent Impervious Area", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.loss.LossMethod.GREEN_AMPT.getDisplayName())) {
                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Initial Content", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Saturated Content", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Hydraulic Conductivity", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Wetting Front Suction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Soil Sorptivity", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Percent Impervious Area", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.loss.LossMethod.INITIAL_CONSTANT.getDisplayName())) {
                    param = hms.model.basin.loss.InitialConstantState.createTemplateByName("Initial Loss", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.InitialConstantState.createTemplateByName("Constant Loss Rate", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.InitialConstantState
                            .createTemplateByName("Percent Impervious Area", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.loss.LossMethod.SCS_LOSS.getDisplayName())) {
                    param = hms.model.basin.loss.ScsLoss2.findParameter("Curve Number", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.ScsLoss2.findParameter("Initial Abstraction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.loss.ScsLoss2.findParameter("Percent Impervious Area", 2);
                    parameters.add(param.describe(false));

                }
            } else if (category.equals(hms.model.MethodCategory.TRANSFORM.getDisplayName())) {
                Parameter param;
                if (method.equals(hms.model.basin.transform.TransformMethod.CLARK.getDisplayName())) {
                    // Clark and ModClark list two parameters each; S-graph and SCS list only Lag;
                    // Snyder lists Tp then Cp.
                    param = hms.model.basin.transform.ClarkTransform.findParameter("Time of Concentration", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.transform.ClarkTransform.findParameter("Storage Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.transform.TransformMethod.MOD_CLARK
                        .getDisplayName())) {

                    param = hms.model.basin.transform.ModClarkTransform.createParameter("Time of Concentration", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.transform.ModClarkTransform.createParameter("Storage Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.transform.TransformMethod.S_GRAPH_TRANSFORM
                        .getDisplayName())) {
                    param = hms.model.basin.transform.SGraphTransform.findParameter("Lag", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.transform.TransformMethod.SCS_TRANSFORM
                        .getDisplayName())) {
                    param = hms.model.basin.transform.ScsTransform.createParameter("Lag", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.transform.TransformMethod.SNYDER
                        .getDisplayName())) {
                    param = hms.model.basin.transform.SnyderTransform.createParameter("Snyder Tp", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.transform.SnyderTransform.createParameter("Snyder Cp", 2);
                    parameters.add(param.describe(false));

                }
            } else if (category.equals(hms.model.MethodCategory.BASEFLOW.getDisplayName())) {

                Parameter param;
                if (method.equals(hms.model.basin.recession.BaseflowMethod.BOUNDED_RECESSION
                        .getDisplayName())) {
                    // Bounded recession lists three parameters; recession lists five, at positions
                    // 0 to 4.
                    param = hms.model.basin.recession.BoundedRecession.createParameter("Initial Baseflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BoundedRecession.createParameter("Initial Flow/Area Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BoundedRecession.createParameter("Recession Factor", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.recession.BaseflowMethod.RECESSION
                        .getDisplayName())) {
                    param = hms.model.basin.recession.RecessionBaseflow.copyParameterByName("Initial Baseflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.RecessionBaseflow
                            .copyParameterByName("Initial Flow/Area Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.RecessionBaseflow.copyParameterByName("Threshold Flow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.RecessionBaseflow
                            .copyParameterByName("Threshold Flow to Peak Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.RecessionBaseflow.copyParameterByName("Recession Factor", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.recession.BaseflowMethod.LINEAR_RESERVOIR
                        .getDisplayName())) {

                    // The linear reservoir lists five parameters for each of the three groups
                    // GW-1, GW-2 and GW-3, in the same order in each group, which gives fifteen
                    // positions.
                    param = hms.model.basin.recession.LinearReservoirMethod.createParameter("GW-1 Initial Baseflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Initial Flow/Area Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Baseflow Fraction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Number Reservoirs", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Routing Coefficient", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod.createParameter("GW-2 Initial Baseflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Initial Flow/Area Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Baseflow Fraction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Number Reservoirs", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Routing Coefficient", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod.createParameter("GW-3 Initial Baseflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Initial Flow/Area Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Baseflow Fraction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Number Reservoirs", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Routing Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method
                        .equals(hms.model.basin.recession.BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW
                                .getDisplayName())) {

                    // This method lists four parameters for each of two groups, GW-1 and GW-2,
                    // eight positions in total.
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Initial Baseflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Initial Flow/Area Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Number Reservoirs", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Routing Coefficient", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Initial Baseflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Initial Flow/Area Ratio", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Number Reservoirs", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Routing Coefficient", 2);
                    parameters.add(param.describe(false));

                }
            } else if (category.equals(hms.model.MethodCategory.EROSION.getDisplayName())) {

                // Every erosion method lists a single gradation curve parameter, so findParameter
                // only answers index 0 for erosion.
                if (method.equals(ErosionMethodType.BUILD_UP_WASH_OFF.getDisplayName())) {
                    parameters.add(BuildUpWashOff
                            .createParameter(BuildUpWashOffParameter.GRADATION_CURVE.getKey(), 2)
                            .describe(false));
                } else if (method.equals(ErosionMethodType.MUSLE.getDisplayName())) {
                    parameters.add(MusleErosion
                            .createParameter(MusleParameter.GRADATION_CURVE.getKey(), 2)
                            .describe(false));
                } else if (method.equals(ErosionMethodType.LA_DEBRIS_FLOW.getDisplayName())) {
                    parameters.add(LosAngelesDebrisFlow
                            .createParameter(DebrisFlowParameter.GRADATION_CURVE.getKey(), 2)
                            .describe(false));
                } else if (method.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5.getDisplayName())) {
                    parameters.add(LosAngelesDebrisFlow2T5
                            .createParameter(DebrisFlow2T5Parameter.GRADATION_CURVE.getKey(), 2)
                            .describe(false));
                } else if (method.equals(ErosionMethodType.MSDPM.getDisplayName())) {
                    parameters.add(MsdpmDebrisFlow
                            .getParameter(ErosionParameter.GRADATION_CURVE.getKey(), 2).describe(false));
                } else if (method.equals(ErosionMethodType.USGS_LONG_TERM.getDisplayName())) {
                    parameters.add(UsgsLongTermDebrisFlow
                            .createParameter(UsgsParameter.GRADATION_CURVE.getKey(), 2)
                            .describe(false));
                } else if (method.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT
                        .getDisplayName())) {
                    parameters.add(EmergencyDebrisFlow
                            .createParameter(EmergencyParamType.GRADATION_CURVE.getKey(), 2)
                            .describe(false));
                }

            } else if (category.equals(hms.model.MethodCategory.CHANNEL_ROUTE.getDisplayName())) {
                Parameter param;
                if (method.equals(hms.model.basin.RouteMethod.KINEMATIC_WAVE_ROUTE.getDisplayName())) {
                    // Each routing method starts with Initial Outflow at position 0; Lag, Modified
                    // Puls, Muskingum and Straddle Stagger then add their own parameters in
                    // findParameter's order.
                    param = hms.model.basin.routing.KWaveOwner.createParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.RouteMethod.LAG.getDisplayName())) {

                    param = hms.model.basin.routing.LagRoute.findParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.routing.LagRoute.findParameter("Lag", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.RouteMethod.MODIFIED_PULS.getDisplayName())) {

                    param = hms.model.basin.routing.ModifiedPulsReach.createParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.routing.ModifiedPulsReach.createParameter("Number of Reaches", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.RouteMethod.MUSKINGUM.getDisplayName())) {

                    param = hms.model.basin.routing.MuskingumRoute.createParam("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.routing.MuskingumRoute.createParam("Muskingum K", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.routing.MuskingumRoute.createParam("Muskingum x", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.routing.MuskingumRoute.createParam("Muskingum Steps", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.RouteMethod.MUSKINGUM_CUNGE.getDisplayName())) {
                    param = hms.model.basin.routing.MuskingumCungeRoute.createParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.RouteMethod.STRADDLE_STAGGER.getDisplayName())) {

                    param = hms.model.basin.routing.StraddleStaggerRoute.createParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.routing.StraddleStaggerRoute.createParameter("Lag", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.routing.StraddleStaggerRoute.createParameter("Straddle Duration", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.RouteMethod.NORMAL_DEPTH.getDisplayName())) {
                    param = hms.model.basin.routing.NormalDepthRoute.createParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                }
            } else if (category.equals(hms.model.MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName())) {

                Parameter param;
                // The constant channel loss lists a fraction and a flow rate; percolation lists
                // one rate.
                if (method.equals(hms.model.basin.channelloss.BasinFlag.CONSTANT.getDisplayName())) {
                    param = hms.model.basin.channelloss.ConstantChannelLoss
                            .createParameter("Channel Loss Fraction", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.channelloss.ConstantChannelLoss
                            .createParameter("Channel Loss Flow Rate", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.channelloss.BasinFlag.PERCOLATION.getDisplayName())) {
                    param = hms.model.basin.channelloss.PercolationChannelLoss
                            .createParameter("Channel Loss Percolation Rate", 2);
                    parameters.add(param.describe(false));

                }

            } else if (category.equals(hms.model.MethodCategory.RESERVOIR.getDisplayName())) {

                Parameter param;
                if (method.equals(hms.model.basin.reservoir.RouteMethod.SPECIFIED_OUTFLOW
                        .getDisplayName())) {
                    // Reservoir routing methods list elevation and storage, plus outflow for
                    // Modified Puls and controlled outflow; the structure types list their
                    // coefficients or breach geometry.
                    param = hms.model.basin.reservoir.SpecifiedOutflowRoute.createParameter("Initial Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.reservoir.SpecifiedOutflowRoute.createParameter("Initial Storage", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS
                        .getDisplayName())) {
                    param = hms.model.basin.reservoir.PulReservoirRoute.createParameter("Initial Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.reservoir.PulReservoirRoute.createParameter("Initial Storage", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.reservoir.PulReservoirRoute.createParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW
                        .getDisplayName())) {
                    param = hms.model.basin.reservoir.ControlledOutflowRoute.copyParameter("Initial Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.reservoir.ControlledOutflowRoute.copyParameter("Initial Storage", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.reservoir.ControlledOutflowRoute.copyParameter("Initial Outflow", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY
                        .getDisplayName())) {

                    param = hms.model.basin.hydraulics.BroadCrestedSpillway.createParameter("Spillway Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.hydraulics.StructureType.LEVEL_DAM_TOP.getDisplayName())) {
                    param = hms.model.basin.hydraulics.DamTopElement.createParameter("Overflow Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.hydraulics.StructureType.NON_LEVEL_DAM_TOP
                        .getDisplayName())) {
                    param = hms.model.basin.hydraulics.NonLevelDamTop.createParameter("Overflow Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.hydraulics.StructureType.OBLAVIA.getDisplayName())) {

                    param = hms.model.basin.hydraulics.OblaviaConduit.findParameter("Top Manning's n", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.OblaviaConduit.findParameter("Entrance Loss Coefficient", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.OblaviaConduit.findParameter("Exit Loss Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.hydraulics.StructureType.ORIFICE.getDisplayName())) {
                    param = hms.model.basin.hydraulics.Orifice.createParameter("Orifice Coefficient", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.hydraulics.StructureType.OVERTOP_BREACH.getDisplayName())) {
                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Breach Top Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Breach Bottom Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Left Side Slope", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Right Side Slope", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Breach Bottom Width", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Development Time", 2);
                    parameters.add(param.describe(false));

                } else if (method.equals(hms.model.basin.hydraulics.StructureType.PIPING_BREACH.getDisplayName())) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Breach Top Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Breach Bottom Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Initial Piping Elevation", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Piping Coefficient", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Left Side Slope", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Right Side Slope", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Breach Bottom Width", 2);
                    parameters.add(param.describe(false));

                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Development Time", 2);
                    parameters.add(param.describe(false));

                }
            } else {
                // Any other category text, including the none label, gives a single none entry.
                parameters.add(hms.gui.dsspath.ComboBox.NONE_LABEL);
            }
        } else if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
            // Pattern parameters are listed by label in the order findPatternParameter expects:
            // two precipitation entries, one air temperature entry, three temperature-index snow
            // entries and one energy-budget entry.
            if (hms.model.MethodCategory.PRECIP.getDisplayName().equals(category)) {
                if (hms.model.met.gridded.PrecipMethodType.METSIM_PRECIP.getDisplayName().equals(
                        method)) {
                    parameters.add(hms.model.met.gridded.PrecipParameter2.STORM_DURATION.getLabel(false));
                    parameters.add(hms.model.met.gridded.PrecipParameter2.STORM_TIME_TO_PEAK.getLabel(false));
                }
            } else if (hms.model.MethodCategory.AIR_TEMPERATURE.getDisplayName().equals(category)) {
                if (hms.model.met.temperature.AirTemperatureType.METSIM_TEMPERATURE.getDisplayName().equals(
                        method)) {
                    parameters.add(hms.model.met.temperature.MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE
                            .getLabel(false));
                }
            } else if (hms.model.MethodCategory.SNOW.getDisplayName().equals(category)) {
                if (hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX.getDisplayName().equals(method)) {
                    Parameter param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Ground Melt Rate", 2);
                    parameters.add(param.describe(false));
                    parameters.add(hms.model.basin.snow.ParameterName.DRY_MELT_RATE.getLabel(false));
                    parameters.add(hms.model.basin.snow.ParameterName.WET_MELT_RATE.getLabel(false));
                } else if (hms.model.basin.snow.SnowMethod.ENERGY_BUDGET.getDisplayName().equals(method)) {
                    parameters.add(hms.model.basin.snow.AlbedoKind.ALBEDO_DECAY_COEF.getLabel(false));
                }
            }
        }
        // The new model replaces the old list completely; updateParameter then picks the stored
        // parameter within it.
        parameterCombo.setModel(new DefaultComboBoxModel(parameters));
    }

    /**
     * Only parameter values and parameter value patterns are handled; every other type returns at
     * once.
     */
    private void updateParameter(boolean now) {
        if (!dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)
                && !dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
            return;
        }
        if (now) {
            hms.model.Parameter parameter;
            parameter = null;
            if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                parameter = d.getDataModel();
            } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                parameter = d.getParameter();
            }
            // An undefined type falls back to position 0; otherwise the entry whose text equals
            // the parameter's describe(false) text is selected, and the result is stored as the
            // original value.
            if (parameter.getType().equals(hms.model.MethodCategory.UNDEFINED)) {
                parameterCombo.setSelectedIndex(0);
                parameterCombo.setOriginalValue((String) parameterCombo.getSelectedItem());
            } else {
                parameterCombo.setSelectedItem(parameter.describe(false));
                parameterCombo.setOriginalValue((String) parameterCombo.getSelectedItem());
            }
        } else {
            hms.model.Parameter parameter;
            parameter = null;
            if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                parameter = d.getDataModel();
            } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                parameter = d.getParameter();
            }
            // Deferred form: the parameter is resolved now and handed to a
            // DescriptionSelectionUpdater for the event dispatch thread.
            SwingUtilities.invokeLater(new DescriptionSelectionUpdater(this, parameter));
        }
    }

    // Units
    private void loadUnits() {
        // Builds the units list. Parameters get their own SI and US texts, and fixed table types
        // get two or four entries from message texts. Types not listed get an empty list.
        Vector units = new Vector();
        if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
            // String.valueOf turns a null selection into the text "null", which matches no
            // category, so findParameter returns its undefined default instead of failing on a
            // null string.
            Parameter param = findParameter(String.valueOf(categoryCombo.getSelectedItem()),
                    String.valueOf(methodCombo.getSelectedItem()), parameterCombo.getSelectedIndex());
            // Only a ModelParameter carries a ParameterValue with unit texts; any other parameter
            // leaves the list empty.
            if (param instanceof ModelParameter) {
                ParameterValue pv = (ParameterValue) param.getValue();
                String siUnits = pv.getSiUnits();
                // SI goes first, and US is added only when it is non-empty and different. Texts A
                // and B give [A, B]; equal texts give [A]; an empty SI text with US text B gives
                // [B] alone at position 0.
                if (siUnits.length() > 0) {
                    units.add(siUnits);
                }
                String usUnits = pv.getUsUnits();
                if ((usUnits.length() > 0) && (!siUnits.equals(usUnits))) {
                    units.add(usUnits);
                }
            }
        } else if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
            // For patterns, a null result (no matching category, method or index) leaves the list
            // empty.
            hms.model.ModelParameter p = findPatternParameter((String) categoryCombo.getSelectedItem(),
                    (String) methodCombo.getSelectedItem(), parameterCombo.getSelectedIndex());
            if (p != null) {
                String siUnits = p.getParams().getSiUnits();
                if (siUnits.length() > 0) {
                    units.add(siUnits);
                }
                String usUnits = p.getParams().getUsUnits();
                if ((usUnits.length() > 0) && (!siUnits.equals(usUnits))) {
                    units.add(usUnits);
                }
            }
        } else if (dataType.equals(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            // Each fixed table type lists its SI text at position 0 and its US text at position 1,
            // which is the index pairing convertUnits and updateUnitSelection rely on.
            units.add(hms.Messages.getText("PD_Units_StorOut_SI"));
            units.add(hms.Messages.getText("PD_Units_StorOut_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_ElevStor_SI"));
            units.add(hms.Messages.getText("PD_Units_ElevStor_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE)) {
            // Elevation-area uses four positions: large SI at 0, small SI at 1, large US at 2 and
            // small US at 3, matching the THOU M2, M2, ACRE and FT2 units set by convertUnits.
            units.add(hms.Messages.getText("PD_Units_ElevAreaLg_SI"));
            units.add(hms.Messages.getText("PD_Units_ElevAreaSm_SI"));
            units.add(hms.Messages.getText("PD_Units_ElevAreaLg_US"));
            units.add(hms.Messages.getText("PD_Units_ElevAreaSm_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.STAGE_FLOW_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_StageFlow_SI"));
            units.add(hms.Messages.getText("PD_Units_StageFlow_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_UnitGraph_SI"));
            units.add(hms.Messages.getText("PD_Units_UnitGraph_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.PERCENT_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_PercentGraph_SI"));
            units.add(hms.Messages.getText("PD_Units_PercentGraph_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_DistElev_SI"));
            units.add(hms.Messages.getText("PD_Units_DistElev_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.INFLOW_LAG_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_InfwLag_SI"));
            units.add(hms.Messages.getText("PD_Units_InfwLag_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.OUTFLOW_K_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_OutfK_SI"));
            units.add(hms.Messages.getText("PD_Units_OutfK_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_InfwDiv_SI"));
            units.add(hms.Messages.getText("PD_Units_InfwDiv_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE)) {
            units.add(hms.Messages.getText("PE_Units_ElevWidth_SI"));
            units.add(hms.Messages.getText("PE_Units_ElevWidth_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            units.add(hms.Messages.getText("PE_Units_ElevPerimeter_SI"));
            units.add(hms.Messages.getText("PE_Units_ElevPerimeter_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
            units.add(hms.Messages.getText("PD_Units_DiamPercent_SI"));
            units.add(hms.Messages.getText("PD_Units_DiamPercent_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR)) {
            units.add(hms.Messages.getText("PD_Units_AreaReduce_SI"));
            units.add(hms.Messages.getText("PD_Units_AreaReduce_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.DURATION_PRECIP)) {
            units.add(hms.Messages.getText("PD_Units_DurPrecip_SI"));
            units.add(hms.Messages.getText("PD_Units_DurPrecip_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.ATI_MELTRATE)) {
            units.add(hms.Messages.getText("PD_Units_AtiMeltrate_SI"));
            units.add(hms.Messages.getText("PD_Units_AtiMeltrate_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.ATI_COLDRATE)) {
            units.add(hms.Messages.getText("PD_Units_AtiColdrate_SI"));
            units.add(hms.Messages.getText("PD_Units_AtiColdrate_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.PERCENT_PATTERN)) {
            units.add(hms.Messages.getText("PD_Units_MeltratePattn_SI"));
            units.add(hms.Messages.getText("PD_Units_MeltratePattn_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.STORAGE_PATTERN)) {
            units.add(hms.Messages.getText("PD_Units_StoragePattern_SI"));
            units.add(hms.Messages.getText("PD_Units_StoragePattern_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_PATTERN)) {
            units.add(hms.Messages.getText("PD_Units_ElevationPattern_SI"));
            units.add(hms.Messages.getText("PD_Units_ElevationPattern_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN)) {
            units.add(hms.Messages.getText("PD_Units_DailyElevationPattern_SI"));
            units.add(hms.Messages.getText("PD_Units_DailyElevationPattern_US"));
        } else if (dataType.equals(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION)) {
            units.add(hms.Messages.getText("PD_Units_Probability_SI"));
            units.add(hms.Messages.getText("PD_Units_Probability_US"));
        }
        // Types not named above, such as time-step patterns other than unit hydrograph tables, end
        // with an empty units model.
        unitsCombo.setModel(new javax.swing.DefaultComboBoxModel(units));
    }

    /**
     * Selects the units entry matching the units of the paired data.
     */
    final void updateUnitSelection(boolean now) {
        // Each branch selects the entry matching the record's current units or unit system and
        // stores it as the original value; with now false, a UnitsComboUpdater does it later on
        // the event dispatch thread.
        if (now) {
            // A NullPointerException anywhere in this branch is caught and ignored, leaving the
            // combo as it was.
            try {
                // Elevation-area maps its lower-cased Y units to the four positions listed by
                // loadUnits; units matching none of them leave the selection unchanged, but it is
                // still stored as the original value.
                if (data.getType().equals(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE)) {
                    String units = ((DataObserver) data).getYUnits().toLowerCase();
                    int index = unitsCombo.getSelectedIndex();

                    if (units.equals("thou m2")) {
                        if (index != 0) {
                            unitsCombo.setSelectedIndex(0);
                        }
                    } else if (units.equals("m2")) {
                        if (index != 1) {
                            unitsCombo.setSelectedIndex(1);
                        }
                    } else if (units.equals("acre")) {
                        if (index != 2) {
                            unitsCombo.setSelectedIndex(2);
                        }
                    } else if (isSquareFoot(units)) {
                        if (index != 3) {
                            unitsCombo.setSelectedIndex(3);
                        }
                    }
                    unitsCombo.setOriginalValue((String) unitsCombo.getSelectedItem());

                } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE)) {
                    hms.model.data.DataRecord selectedData = (hms.model.data.DataRecord) data;
                    hms.model.Parameter param = selectedData.getDataModel();
                    int selIdx = unitsCombo.getSelectedIndex();

                    // An undefined parameter selects position 0.
                    if (param.getType().equals(hms.model.MethodCategory.UNDEFINED)) {
                        if (selIdx != 0) {
                            unitsCombo.setSelectedIndex(0);
                        }

                    } else if (unitsCombo.getModel().getSize() != 1) {
                        int system = selectedData.getUnitSystem();
                        if (system == 2) {
                            if (selIdx != 0) {
                                unitsCombo.setSelectedItem(param.getUnits());
                            }

                        } else if (system == 1) {
                            if (selIdx != 1) {
                                unitsCombo.setSelectedItem(param.getUnits());
                            }
                        }
                    }
                    // If no entry ended up selected but the list has some, position 0 is taken so
                    // the stored original value is not null.
                    if ((unitsCombo.getSelectedIndex() < 0) && (unitsCombo.getModel().getSize() > 0)) {
                        unitsCombo.setSelectedIndex(0);
                    }
                    unitsCombo.setOriginalValue((String) unitsCombo.getSelectedItem());

                } else if (data.getType().equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                    // Same rules as the single-value case, applied to the pattern's parameter and
                    // unit system.
                    hms.model.data.ParameterValuePairedData selectedData = (hms.model.data.ParameterValuePairedData) data;
                    hms.model.ModelParameter param = selectedData.getParameter();
                    int selIdx = unitsCombo.getSelectedIndex();

                    if (param.getType().equals(hms.model.MethodCategory.UNDEFINED)) {
                        if (selIdx != 0) {
                            unitsCombo.setSelectedIndex(0);
                        }

                    } else if (unitsCombo.getModel().getSize() != 1) {
                        int system = selectedData.getUnitSystem();
                        if (system == 2) {
                            if (selIdx != 0) {
                                unitsCombo.setSelectedItem(param.getUnits());
                            }

                        } else if (system == 1) {
                            if (selIdx != 1) {
                                unitsCombo.setSelectedItem(param.getUnits());
                            }
                        }
                    }
                    if ((unitsCombo.getSelectedIndex() < 0) && (unitsCombo.getModel().getSize() > 0)) {
                        unitsCombo.setSelectedIndex(0);
                    }
                    unitsCombo.setOriginalValue((String) unitsCombo.getSelectedItem());

                } else {
                    // Generic rule for the fixed table types: system code 1 selects position 1 and
                    // code 2 selects position 0, the reverse of the index-to-system mapping in
                    // convertUnits. Any other code leaves the selection as it is.
                    int system = data.getUnitSystem();
                    int index = unitsCombo.getSelectedIndex();

                    if (system == 1) {
                        if (index != 1) {
                            unitsCombo.setSelectedIndex(1);
                        }

                    } else if (system == 2) {
                        if (index != 0) {
                            unitsCombo.setSelectedIndex(0);
                        }
                    }
                    unitsCombo.setOriginalValue((String) unitsCombo.getSelectedItem());
                }

            } catch (NullPointerException npe) {
            }
        } else {
            // Deferred form, used by reload and by convertUnits when the user closes the unit
            // question without answering.
            SwingUtilities.invokeLater(new UnitsComboUpdater(this));
        }
    }

    /**
     * Maps the stored interval in minutes to a combo position. Only TimeStepPatternData has an
     * interval; other data returns at once.
     */
    private void updateInterval(boolean now) {
        if (!(data instanceof hms.model.data.TimeStepPatternData)) {
            return;
        }
        // The value is read here, before the branch, so the deferred updater gets the value as it
        // is now.
        int interval = ((hms.model.data.TimeStepPatternData) data).getInterval();
        if (now) {
            int selIndex = intervalCombo.getSelectedIndex();
            // Integer.MIN_VALUE selects position 7, the same entry as 15 minutes; a value missing
            // from the list, such as 45, changes neither the selection nor the original value.
            if (interval == Integer.MIN_VALUE) {
                if (selIndex != 7) {
                    intervalCombo.setSelectedIndex(7);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 1) {
                if (selIndex != 0) {
                    intervalCombo.setSelectedIndex(0);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 2) {
                if (selIndex != 1) {
                    intervalCombo.setSelectedIndex(1);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 3) {
                if (selIndex != 2) {
                    intervalCombo.setSelectedIndex(2);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 4) {
                if (selIndex != 3) {
                    intervalCombo.setSelectedIndex(3);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 5) {
                if (selIndex != 4) {
                    intervalCombo.setSelectedIndex(4);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 6) {
                if (selIndex != 5) {
                    intervalCombo.setSelectedIndex(5);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 10) {
                if (selIndex != 6) {
                    intervalCombo.setSelectedIndex(6);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 15) {
                if (selIndex != 7) {
                    intervalCombo.setSelectedIndex(7);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 20) {
                if (selIndex != 8) {
                    intervalCombo.setSelectedIndex(8);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 30) {
                if (selIndex != 9) {
                    intervalCombo.setSelectedIndex(9);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 60) {
                if (selIndex != 10) {
                    intervalCombo.setSelectedIndex(10);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 120) {
                if (selIndex != 11) {
                    intervalCombo.setSelectedIndex(11);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 180) {
                if (selIndex != 12) {
                    intervalCombo.setSelectedIndex(12);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 240) {
                if (selIndex != 13) {
                    intervalCombo.setSelectedIndex(13);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 360) {
                if (selIndex != 14) {
                    intervalCombo.setSelectedIndex(14);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 480) {
                if (selIndex != 15) {
                    intervalCombo.setSelectedIndex(15);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 720) {
                if (selIndex != 16) {
                    intervalCombo.setSelectedIndex(16);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            } else if (interval == 1440) {
                if (selIndex != 17) {
                    intervalCombo.setSelectedIndex(17);
                }
                intervalCombo.setOriginalValue((String) intervalCombo.getSelectedItem());
            }
        } else {
            // Deferred form: an IntervalSelectionUpdater receives the minutes read above.
            SwingUtilities.invokeLater(new IntervalSelectionUpdater(this, interval));
        }
    }

    /**
     * Maps the stored duration in minutes to a combo position, in the same way as updateInterval
     * but over thirty-four entries; only TimeStepPatternData has a duration.
     */
    void updateDuration(boolean now) {
        if (!(data instanceof hms.model.data.TimeStepPatternData)) {
            return;
        }
        // Read before the branch so that the deferred updater gets the value as it is now.
        int duration = ((hms.model.data.TimeStepPatternData) data).getDuration();
        if (now) {
            int selIndex = durationCombo.getSelectedIndex();
            // Integer.MIN_VALUE selects position 7, the 15-minute entry; minute values that are
            // not listed change nothing.
            if (duration == Integer.MIN_VALUE) {
                if (selIndex != 7) {
                    durationCombo.setSelectedIndex(7);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1) {
                if (selIndex != 0) {
                    durationCombo.setSelectedIndex(0);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 2) {
                if (selIndex != 1) {
                    durationCombo.setSelectedIndex(1);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 3) {
                if (selIndex != 2) {
                    durationCombo.setSelectedIndex(2);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 4) {
                if (selIndex != 3) {
                    durationCombo.setSelectedIndex(3);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 5) {
                if (selIndex != 4) {
                    durationCombo.setSelectedIndex(4);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 6) {
                if (selIndex != 5) {
                    durationCombo.setSelectedIndex(5);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 10) {
                if (selIndex != 6) {
                    durationCombo.setSelectedIndex(6);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 15) {
                if (selIndex != 7) {
                    durationCombo.setSelectedIndex(7);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 20) {
                if (selIndex != 8) {
                    durationCombo.setSelectedIndex(8);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 30) {
                if (selIndex != 9) {
                    durationCombo.setSelectedIndex(9);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 60) {
                if (selIndex != 10) {
                    durationCombo.setSelectedIndex(10);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 120) {
                if (selIndex != 11) {
                    durationCombo.setSelectedIndex(11);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 180) {
                if (selIndex != 12) {
                    durationCombo.setSelectedIndex(12);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 240) {
                if (selIndex != 13) {
                    durationCombo.setSelectedIndex(13);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 300) {
                if (selIndex != 14) {
                    durationCombo.setSelectedIndex(14);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 360) {
                if (selIndex != 15) {
                    durationCombo.setSelectedIndex(15);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 420) {
                if (selIndex != 16) {
                    durationCombo.setSelectedIndex(16);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 480) {
                if (selIndex != 17) {
                    durationCombo.setSelectedIndex(17);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 540) {
                if (selIndex != 18) {
                    durationCombo.setSelectedIndex(18);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 600) {
                if (selIndex != 19) {
                    durationCombo.setSelectedIndex(19);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 660) {
                if (selIndex != 20) {
                    durationCombo.setSelectedIndex(20);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 720) {
                if (selIndex != 21) {
                    durationCombo.setSelectedIndex(21);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 780) {
                if (selIndex != 22) {
                    durationCombo.setSelectedIndex(22);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 840) {
                if (selIndex != 23) {
                    durationCombo.setSelectedIndex(23);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 900) {
                if (selIndex != 24) {
                    durationCombo.setSelectedIndex(24);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 960) {
                if (selIndex != 25) {
                    durationCombo.setSelectedIndex(25);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1020) {
                if (selIndex != 26) {
                    durationCombo.setSelectedIndex(26);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1080) {
                if (selIndex != 27) {
                    durationCombo.setSelectedIndex(27);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1140) {
                if (selIndex != 28) {
                    durationCombo.setSelectedIndex(28);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1200) {
                if (selIndex != 29) {
                    durationCombo.setSelectedIndex(29);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1260) {
                if (selIndex != 30) {
                    durationCombo.setSelectedIndex(30);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1320) {
                if (selIndex != 31) {
                    durationCombo.setSelectedIndex(31);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1380) {
                if (selIndex != 32) {
                    durationCombo.setSelectedIndex(32);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            } else if (duration == 1440) {
                if (selIndex != 33) {
                    durationCombo.setSelectedIndex(33);
                }
                durationCombo.setOriginalValue((String) durationCombo.getSelectedItem());
            }
        } else {
            // Deferred form: a DurationUpdater receives the minutes read above.
            SwingUtilities.invokeLater(new DurationUpdater(this, duration));
        }
    }

    /**
     * removes and then adds proper GUI objects
     */
    void layoutComponents(boolean now) {
        // Rebuilds the optional rows after the first nine components (name, description, entry
        // type), in the row order TableLayout fills. With now false, a LayoutUpdater does it later
        // on the event dispatch thread.
        if (now) {
            // This leaves the Name, Description, and Entry Type panelObjects
            int panelObjects = 9;

            // remove unused components
            int panelComponents = this.getComponentCount();
            // Removing index 9 again and again takes away everything after the fixed rows; with 18
            // components the loop runs 9 times and leaves 9.
            if (panelComponents > panelObjects) {
                for (int i = panelComponents; i > panelObjects; i--) {
                    this.remove(panelObjects);
                }
            }

            // The DSS file and path rows appear only when External is the selected entry, compared
            // by text.
            if (((String) entryTypeCombo.getSelectedItem())
                    .compareTo(hms.Messages.getText("PD_EntryType_External")) == 0) {

                this.add(dssFileEntry);
                this.add(dssFileField);
                this.add(dssFileButton);
                this.add(dssPathEntry);
                this.add(dssPathField);
                this.add(dssPathButton);
            }
            // Parameter types add three rows, each padded to three cells with a placeholder
            // button.
            if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE)
                    || dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                this.add(categoryLabel);
                this.add(categoryCombo);
                this.add(createHiddenButton());

                this.add(methodLabel);
                this.add(methodCombo);
                this.add(createHiddenButton());

                this.add(parameterLabel);
                this.add(parameterCombo);
                this.add(createHiddenButton());
            }
            // Percent tables, percent patterns and probability distributions get no units row;
            // every other type shows the units combo, even if its list is empty.
            if ((!dataType.equals(hms.model.data.PairedDataType.PERCENT_TABLE))
                    && (!dataType.equals(hms.model.data.PairedDataType.PERCENT_PATTERN))
                    && (!dataType.equals(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION))) {
                this.add(unitsLabel);
                this.add(unitsCombo);
                this.add(createHiddenButton());
            }
            // Only unit hydrograph tables show the interval and duration rows.
            if (data.getType().equals(hms.model.data.PairedDataType.UHG_TABLE)) {
                this.add(intervalLabel);
                this.add(intervalCombo);
                this.add(createHiddenButton());

                this.add(durationLabel);
                this.add(durationCombo);
                this.add(createHiddenButton());
            }

            // The DSS path button state is refreshed after its row may have been added again.
            updateDssButtons();
            // The component set has changed, so the panel is invalidated, validated and repainted
            // to lay out and draw the new rows.
            invalidate();
            validate();
            repaint();
        } else {
            // The deferred form, used by reload.
            SwingUtilities.invokeLater(new LayoutUpdater(this));
        }
    }

    /**
     * commits data to variable 'data'
     */
    @Override
    public boolean apply() {
        // Detach the data View
        if (dataView != null) {
            // The old view is detached first; a new one is attached at the end, once the record
            // holds its new settings.
            dataView.detach();
            dataView = null;
        }

        // Apply the description
        data.setDescription(descriptionField.getText());

        // Apply the DSS file and path
        if (String.valueOf(entryTypeCombo.getSelectedItem())
                .compareTo(hms.Messages.getText("PD_EntryType_External")) == 0) {
            // DSS file path
            data.setEnabled(true);
            // External entry enables the record and loads it from the DSS file and path typed in
            // the fields.
            data.loadDataFromDss(dssFileField.getText(), true, dssPathField.getText(), true);

            // For a single-value record, the parameter chosen in the combos replaces the data
            // model, with its decimals set from the record's unit system code.
            if (data instanceof hms.model.data.DataRecord) {
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                hms.model.Parameter param = findParameter(
                        String.valueOf(categoryCombo.getSelectedItem()),
                        String.valueOf(methodCombo.getSelectedItem()), parameterCombo.getSelectedIndex());
                param.setDecimals(d.getUnitSystem());
                d.setDataModel(param);
            } else if (data instanceof hms.model.data.ParameterValuePairedData) {
                // A parameter pattern gets the pattern parameter chosen in the combos, with
                // decimals from its unit system code.
                hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                hms.model.ModelParameter param = findPatternParameter(
                        String.valueOf(categoryCombo.getSelectedItem()),
                        String.valueOf(methodCombo.getSelectedItem()), parameterCombo.getSelectedIndex());
                param.setDecimals(d.getUnitSystem());
                d.setParameter(param);
            }
        } else {
            // manual path
            data.setEnabled(false);
            // Manual entry: parameter patterns take the selected parameter directly, while other
            // annual patterns go through convertUnits, which can ask the user whether to convert
            // the values.
            if (data instanceof hms.model.data.AnnualPatternData) {
                if (data instanceof hms.model.data.ParameterValuePairedData) {
                    hms.model.data.ParameterValuePairedData d = (hms.model.data.ParameterValuePairedData) data;
                    hms.model.ModelParameter param = findPatternParameter(
                            (String) categoryCombo.getSelectedItem(), (String) methodCombo.getSelectedItem(),
                            parameterCombo.getSelectedIndex());
                    String selected = (String) unitsCombo.getSelectedItem();
                    if (selected == null) {
                        selected = "";
                    }
                    // A units selection equal to the parameter's US text sets decimals to 1, and
                    // any other selection, including none, sets 2.
                    if (selected.compareTo(param.getParams().getUsUnits()) == 0) {
                        param.setDecimals(1);
                    } else {
                        param.setDecimals(2);
                    }
                    d.setParameter(param);
                } else {
                    // convertUnits receives the selected units position; an empty selection passes
                    // -1, which the code there treats the same as a choice other than position 0.
                    convertUnits(unitsCombo.getSelectedIndex());
                }
            } else if (data instanceof hms.model.data.TimeStepPatternData) {
                // Time-step patterns go through convertUnits with the selected units position.
                convertUnits(unitsCombo.getSelectedIndex());
            } else if (data instanceof hms.model.data.DataRecord) {
                // A single-value record gets the parameter chosen in the combos as its data model;
                // the decimals rule is in the comment below.
                hms.model.data.DataRecord d = (hms.model.data.DataRecord) data;
                hms.model.Parameter param = findParameter(
                        String.valueOf(categoryCombo.getSelectedItem()),
                        String.valueOf(methodCombo.getSelectedItem()), parameterCombo.getSelectedIndex());
                // String.valueOf gives the text "null" for no selection, so the later comparison
                // against the US units text simply fails.
                String selected = String.valueOf(unitsCombo.getSelectedItem());
                if (selected == null) {
                    selected = "";
                }

                // A selection equal to the parameter's US units gives 1, and anything else
                // gives 2.
                if ((param instanceof ModelParameter)
                        && (selected.compareTo(((ParameterValue) param.getValue()).getUsUnits()) == 0)) {
                    param.setDecimals(1);
                } else {
                    param.setDecimals(2);
                }
                d.setDataModel(param);

            } else {
                // Any other data type also goes through convertUnits.
                convertUnits(unitsCombo.getSelectedIndex());
            }
        }

        // Attach the data View
        if (data instanceof hms.model.data.AnnualPatternData) { // Annual Pattern Series
            // Views are rebuilt in the same instanceof order as in the constructor, so the record
            // gets the same kind of view as before.
            dataView = new TableDataView(this, this, (hms.model.data.AnnualPatternData) data);
        } else if (data instanceof hms.model.data.TimeStepPatternData) { // Time-Step Pattern Series
            hms.model.data.TimeStepPatternData d = (hms.model.data.TimeStepPatternData) data;
            // Turns the selected interval text back into minutes, the reverse of updateInterval;
            // for example PD_2hr gives 120. Text that matches no entry leaves the stored interval
            // unchanged.
            String interval = String.valueOf(intervalCombo.getSelectedItem());
            if (interval.compareTo(hms.Messages.getText("PD_1min")) == 0) {
                d.setInterval(1);
            } else if (interval.compareTo(hms.Messages.getText("PD_2min")) == 0) {
                d.setInterval(2);
            } else if (interval.compareTo(hms.Messages.getText("PD_3min")) == 0) {
                d.setInterval(3);
            } else if (interval.compareTo(hms.Messages.getText("PD_4min")) == 0) {
                d.setInterval(4);
            } else if (interval.compareTo(hms.Messages.getText("PD_5min")) == 0) {
                d.setInterval(5);
            } else if (interval.compareTo(hms.Messages.getText("PD_6min")) == 0) {
                d.setInterval(6);
            } else if (interval.compareTo(hms.Messages.getText("PD_10min")) == 0) {
                d.setInterval(10);
            } else if (interval.compareTo(hms.Messages.getText("PD_15min")) == 0) {
                d.setInterval(15);
            } else if (interval.compareTo(hms.Messages.getText("PD_20min")) == 0) {
                d.setInterval(20);
            } else if (interval.compareTo(hms.Messages.getText("PD_30min")) == 0) {
                d.setInterval(30);
            } else if (interval.compareTo(hms.Messages.getText("PD_1hr")) == 0) {
                d.setInterval(60);
            } else if (interval.compareTo(hms.Messages.getText("PD_2hr")) == 0) {
                d.setInterval(120);
            } else if (interval.compareTo(hms.Messages.getText("PD_3hr")) == 0) {
                d.setInterval(180);
            } else if (interval.compareTo(hms.Messages.getText("PD_4hr")) == 0) {
                d.setInterval(240);
            } else if (interval.compareTo(hms.Messages.getText("PD_6hr")) == 0) {
                d.setInterval(360);
            } else if (interval.compareTo(hms.Messages.getText("PD_8hr")) == 0) {
                d.setInterval(480);
            } else if (interval.compareTo(hms.Messages.getText("PD_12hr")) == 0) {
                d.setInterval(720);
            } else if (interval.compareTo(hms.Messages.getText("PD_24hr")) == 0) {
                d.setInterval(1440);
            }
            // Turns the selected duration text back into minutes in the same way; for example
            // PD_13hr gives 780.
            String duration = String.valueOf(durationCombo.getSelectedItem());
            if (duration.compareTo(hms.Messages.getText("PD_1min")) == 0) {
                d.setDuration(1);
            } else if (duration.compareTo(hms.Messages.getText("PD_2min")) == 0) {
                d.setDuration(2);
            } else if (duration.compareTo(hms.Messages.getText("PD_3min")) == 0) {
                d.setDuration(3);
            } else if (duration.compareTo(hms.Messages.getText("PD_4min")) == 0) {
                d.setDuration(4);
            } else if (duration.compareTo(hms.Messages.getText("PD_5min")) == 0) {
                d.setDuration(5);
            } else if (duration.compareTo(hms.Messages.getText("PD_6min")) == 0) {
                d.setDuration(6);
            } else if (duration.compareTo(hms.Messages.getText("PD_10min")) == 0) {
                d.setDuration(10);
            } else if (duration.compareTo(hms.Messages.getText("PD_15min")) == 0) {
                d.setDuration(15);
            } else if (duration.compareTo(hms.Messages.getText("PD_20min")) == 0) {
                d.setDuration(20);
            } else if (duration.compareTo(hms.Messages.getText("PD_30min")) == 0) {
                d.setDuration(30);
            } else if (duration.compareTo(hms.Messages.getText("PD_1hr")) == 0) {
                d.setDuration(60);
            } else if (duration.compareTo(hms.Messages.getText("PD_2hr")) == 0) {
                d.setDuration(120);
            } else if (duration.compareTo(hms.Messages.getText("PD_3hr")) == 0) {
                d.setDuration(180);
            } else if (duration.compareTo(hms.Messages.getText("PD_4hr")) == 0) {
                d.setDuration(240);
            } else if (duration.compareTo(hms.Messages.getText("PD_5hr")) == 0) {
                d.setDuration(300);
            } else if (duration.compareTo(hms.Messages.getText("PD_6hr")) == 0) {
                d.setDuration(360);
            } else if (duration.compareTo(hms.Messages.getText("PD_7hr")) == 0) {
                d.setDuration(420);
            } else if (duration.compareTo(hms.Messages.getText("PD_8hr")) == 0) {
                d.setDuration(480);
            } else if (duration.compareTo(hms.Messages.getText("PD_9hr")) == 0) {
                d.setDuration(540);
            } else if (duration.compareTo(hms.Messages.getText("PD_10hr")) == 0) {
                d.setDuration(600);
            } else if (duration.compareTo(hms.Messages.getText("PD_11hr")) == 0) {
                d.setDuration(660);
            } else if (duration.compareTo(hms.Messages.getText("PD_12hr")) == 0) {
                d.setDuration(720);
            } else if (duration.compareTo(hms.Messages.getText("PD_13hr")) == 0) {
                d.setDuration(780);
            } else if (duration.compareTo(hms.Messages.getText("PD_14hr")) == 0) {
                d.setDuration(840);
            } else if (duration.compareTo(hms.Messages.getText("PD_15hr")) == 0) {
                d.setDuration(900);
            } else if (duration.compareTo(hms.Messages.getText("PD_16hr")) == 0) {
                d.setDuration(960);
            } else if (duration.compareTo(hms.Messages.getText("PD_17hr")) == 0) {
                d.setDuration(1020);
            } else if (duration.compareTo(hms.Messages.getText("PD_18hr")) == 0) {
                d.setDuration(1080);
            } else if (duration.compareTo(hms.Messages.getText("PD_19hr")) == 0) {
                d.setDuration(1140);
            } else if (duration.compareTo(hms.Messages.getText("PD_20hr")) == 0) {
                d.setDuration(1200);
            } else if (duration.compareTo(hms.Messages.getText("PD_21hr")) == 0) {
                d.setDuration(1260);
            } else if (duration.compareTo(hms.Messages.getText("PD_22hr")) == 0) {
                d.setDuration(1320);
            } else if (duration.compareTo(hms.Messages.getText("PD_23hr")) == 0) {
                d.setDuration(1380);
            } else if (duration.compareTo(hms.Messages.getText("PD_24hr")) == 0) {
                d.setDuration(1440);
            }
            // The time-step view is attached only after interval and duration are written, so it
            // starts from the new values.
            dataView = new TimeStepDataView(this, this, (hms.model.data.TimeStepPatternData) data);
        } else if (data instanceof hms.model.data.DataRecord) { // Single-Value Paired Data
            dataView = new ParameterDataView(this, this, (hms.model.data.DataRecord) data);
        } else if (data instanceof hms.model.data.DataObserver) { // Matrix Paired Data
            dataView = new TableDataView(this, this, (hms.model.data.DataObserver) data);
        }
        // Always reports success; no step above returns false.
        return true;
    }

    /**
     * Resolves a pattern parameter from the category and method texts and the parameter position,
     * using the same order loadParameters lists for patterns. Returns null when no branch matches.
     */
    private hms.model.ModelParameter findPatternParameter(String category, String method,
            int parameter) {
        // Stays null for any category, method or position without a branch, including every
        // category outside precipitation, air temperature and snow.
        Parameter param = null;

        if (hms.model.MethodCategory.PRECIP.getDisplayName().equals(category)) {
            if (hms.model.met.gridded.PrecipMethodType.METSIM_PRECIP.getDisplayName().equals(method)) {
                // Position 0 is storm duration and 1 is time to peak, matching the two labels
                // loadParameters adds.
                if (parameter == 0) {
                    param = hms.model.met.gridded.MetSimPrecipMethod.createParameter(
                            hms.model.met.gridded.PrecipParameter2.STORM_DURATION.getKey(), 2);
                } else if (parameter == 1) {
                    param = hms.model.met.gridded.MetSimPrecipMethod.createParameter(
                            hms.model.met.gridded.PrecipParameter2.STORM_TIME_TO_PEAK.getKey(), 2);
                }
            }
        } else if (hms.model.MethodCategory.AIR_TEMPERATURE.getDisplayName().equals(category)) {
            if (hms.model.met.temperature.AirTemperatureType.METSIM_TEMPERATURE.getDisplayName().equals(method)) {
                if (parameter == 0) { // Time Of Max Temperature
                    param = hms.model.met.temperature.MetSimTemperature2.findParameter(
                            hms.model.met.temperature.MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE
                                    .getKey(),
                            2);
                }
            }
        } else if (category.equals(hms.model.MethodCategory.SNOW.getDisplayName())) {
            if (method.equals(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX.getDisplayName())) {

                // The three temperature-index positions follow loadParameters: ground melt 0, dry
                // melt 1, wet melt 2.
                if (parameter == 0) { // Ground Melt
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Ground Melt Rate", 2);

                } else if (parameter == 1) { // Dry Melt Rate
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter(
                            hms.model.basin.snow.ParameterName.DRY_MELT_RATE.getKey(), 2);

                } else if (parameter == 2) { // Wet Melt Rate
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter(
                            hms.model.basin.snow.ParameterName.WET_MELT_RATE.getKey(), 2);
                }
            } else if (method.equals(hms.model.basin.snow.SnowMethod.ENERGY_BUDGET.getDisplayName())) {
                if (parameter == 0) { // Albedo Decay
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy(
                            hms.model.basin.snow.AlbedoKind.ALBEDO_DECAY_COEF.getKey(), 2);
                }
            }

        } else if (category.equals(hms.model.MethodCategory.CANOPY.getDisplayName())
                || category.equals(hms.model.MethodCategory.SURFACE.getDisplayName())
                || category.equals(hms.model.MethodCategory.LOSS_RATE.getDisplayName())
                || category.equals(hms.model.MethodCategory.TRANSFORM.getDisplayName())
                || category.equals(hms.model.MethodCategory.BASEFLOW.getDisplayName())
                || category.equals(hms.model.MethodCategory.CHANNEL_ROUTE.getDisplayName())
                || category.equals(hms.model.MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName())
                || category.equals(hms.model.MethodCategory.RESERVOIR.getDisplayName())) {
            // none
        }
        // The result is cast to ModelParameter; a null result stays null.
        return (hms.model.ModelParameter) param;
    }

    /**
     * Resolves a single-value parameter from the category and method display names and the
     * position chosen in parameterCombo. Each branch's numbering must match the order in
     * loadParameters.
     */
    private hms.model.Parameter<?> findParameter(String category, String method, int parameter) {
        // Default result: an undefined ModelParameter with an empty ParameterValue. It is returned
        // when nothing matches, so this method never returns null.
        hms.model.Parameter param = new hms.model.ModelParameter(hms.model.DefaultOption.UNDEFINED,
                new hms.ParameterValue());
        // The compute-spec category has one parameter at position 0.
        if (category.equals(hms.model.MethodCategory.COMPUTE_SPEC.getDisplayName())) {
            if (parameter == 0) {
                param = ComputeSpecification.parameterByName(ComputeSpecParameter.SAMPLE_DATE.getKey());
            }
        } else if (category.equals(hms.model.MethodCategory.PRECIP.getDisplayName())) {
            if (method.equals(hms.model.met.gridded.PrecipMethodType.HYPOTHETICAL_STORM.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.met.gridded.HypotheticalStorm.findParam("Storm Depth", 2);
                } else if (parameter == 1) {
                    param = hms.model.met.gridded.HypotheticalStorm.findParam("Storm Pattern", 2);
                } else if (parameter == 2) {
                    param = hms.model.met.gridded.HypotheticalStorm.findParam("Area Reduction Curve", 2);
                }
            } else if (method.equals(hms.model.met.gridded.PrecipMethodType.HMR_52.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.met.gridded.MetParameters.createParameter("Storm Center X-coordinate", 2);
                } else if (parameter == 1) {
                    param = hms.model.met.gridded.MetParameters.createParameter("Storm Center Y-coordinate", 2);
                } else if (parameter == 2) {
                    param = hms.model.met.gridded.MetParameters.createParameter("Storm Area", 2);
                } else if (parameter == 3) {
                    param = hms.model.met.gridded.MetParameters.createParameter("Storm Orientation", 2);
                } else if (parameter == 4) {
                    param = hms.model.met.gridded.MetParameters.createParameter("Peak Hour", 2);
                }
            } else if (method.equals(hms.model.met.gridded.PrecipMethodType.GRIDDED_PRECIP.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.met.gridded.GriddedPrecipComponent
                            .createParameter("Storm Center X-coordinate", 2);
                } else if (parameter == 1) {
                    param = hms.model.met.gridded.GriddedPrecipComponent
                            .createParameter("Storm Center Y-coordinate", 2);
                } else if (parameter == 2) {
                    param = hms.model.met.gridded.GriddedPrecipComponent.createParameter("Grid Name", 2);
                }
            }
        } else if (category.equals(hms.model.MethodCategory.SNOW.getDisplayName())) {
            // Temperature index positions 0 to 15; for example 7 is Base Temperature and 11 Ground
            // Melt Rate.
            if (method.equals(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Rain Melt Rate", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.snow.BandedTemperatureIndexSnow.createParameter("Lapse Rate", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Snow Water Equivalent", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Initial Cold Content", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Cold Content ATI", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Liquid Water Content", 2);
                } else if (parameter == 6) {
                    param = hms.model.basin.snow.AlternateModelOwner.createParameter("Melt Rate ATI", 2);
                } else if (parameter == 7) {
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Base Temperature", 2);
                } else if (parameter == 8) {
                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Snow vs Rain Temperature", 2);
                } else if (parameter == 9) {
                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Dry Melt Rain Rate Limit", 2);
                } else if (parameter == 10) {
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Dry Melt Rate", 2);
                } else if (parameter == 11) {
                    param = hms.model.basin.snow.TemperatureIndexParameters.findParameter("Ground Melt Rate", 2);
                } else if (parameter == 12) {
                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Liquid Water Holding Capacity", 2);
                } else if (parameter == 13) {
                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Cold Content ATI Snow Rate Limit", 2);
                } else if (parameter == 14) {
                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Cold Content ATI Decay Factor", 2);
                } else if (parameter == 15) {
                    param = hms.model.basin.snow.TemperatureIndexParameters
                            .findParameter("Melt Rate ATI Decay Factor", 2);
                }
            } else if (method.equals(hms.model.basin.snow.SnowMethod.ENERGY_BUDGET.getDisplayName())) {
                // Energy budget positions 0 to 16, Lapse Rate first and Snow Thermal Conductivity
                // last.
                if (parameter == 0) {
                    param = hms.model.basin.snow.BandedEnergyBudgetSnow.createParameter("Lapse Rate", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Snow Water Equivalent", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Snow Depth", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Surface Temperature", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Snow Pack Temperature", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Albedo", 2);
                } else if (parameter == 6) {
                    param = hms.model.basin.snow.EnergyBudgetElevationBand.createParameter("Liquid Water Fraction", 2);
                } else if (parameter == 7) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Rain Threshold Temperature", 2);
                } else if (parameter == 8) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Snow Threshold Temperature", 2);
                } else if (parameter == 9) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("New Snow Albedo", 2);
                } else if (parameter == 10) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Min Snow Albedo", 2);
                } else if (parameter == 11) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Albedo Refresh Depth", 2);
                } else if (parameter == 12) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Albedo Decay Coefficient", 2);
                } else if (parameter == 13) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Ground Effective Depth", 2);
                } else if (parameter == 14) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Capillary Retention Fraction", 2);
                } else if (parameter == 15) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Snow Hydraulic Conductivity", 2);
                } else if (parameter == 16) {
                    param = hms.model.basin.snow.EnergyBudget.findParameterCopy("Snow Thermal Conductivity", 2);
                }
            } else if (method.equals(hms.model.basin.snow.SnowMethod.GRIDDED_HYBRID.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Rain Threshold Temperature", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Snow Threshold Temperature", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Melt Factor", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Wind Function", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("ATI Decay Factor", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Base Temperature", 2);
                } else if (parameter == 6) {
                    param = hms.model.basin.snow.HybridSnowParameters.createParameter("Max Negative Melt Factor", 2);
                } else if (parameter == 7) {
                    param = hms.model.basin.snow.HybridSnowParameters
                            .createParameter("Liquid Water Holding Capacity", 2);
                }
            }
        } else if (category.equals(hms.model.MethodCategory.CANOPY.getDisplayName())) {
            if (method.equals(hms.model.basin.canopy.CanopyMethod.SIMPLE.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.canopy.SimpleCanopy.createParameter("Initial Canopy Storage Percent", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.canopy.SimpleCanopy.createParameter("Canopy Storage Capacity", 2);
                }
            } else if (method.equals(hms.model.basin.canopy.CanopyMethod.DYNAMIC.getDisplayName()) && parameter == 0) {
                param = hms.model.basin.canopy.CanopyElement.createParameter("Initial Canopy Storage Percent", 2);
            }
        } else if (category.equals(hms.model.MethodCategory.SURFACE.getDisplayName())) {
            if (method.equals(hms.model.basin.surface.SurfaceMethod.SIMPLE.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.surface.StorageBase.findParameter("Initial Surface Storage Percent", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.surface.StorageBase.findParameter("Surface Storage Capacity", 2);
                }
            } else if (method.equals(hms.model.basin.surface.SurfaceMethod.DYNAMIC.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.surface.SubbasinElement
                            .createParameter("Initial Surface Storage Percent", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.surface.SubbasinElement.createParameter("Surface Storage Capacity", 2);
                }
            }
        } else if (category.equals(hms.model.MethodCategory.LOSS_RATE.getDisplayName())) {
            if (method.equals(hms.model.basin.loss.LossMethod.DEFICIT_CONSTANT.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Initial Deficit", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Maximum Deficit", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Percolation Rate", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.loss.DeficitConstantMethod.createParameter("Percent Impervious Area", 2);
                }
            } else if (method.equals(hms.model.basin.loss.LossMethod.EXPONENTIAL.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Initial Loss", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Precip Exponent", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Loss Coefficient Ratio", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Start Loss Coefficient", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.loss.ExponentialLoss.createParameter("Percent Impervious Area", 2);
                }
            } else if (method.equals(hms.model.basin.loss.LossMethod.GREEN_AMPT.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Initial Content", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Saturated Content", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Hydraulic Conductivity", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Wetting Front Suction", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Soil Sorptivity", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.loss.EnergyBudgetLossRate.createParameter("Percent Impervious Area", 2);
                }
            } else if (method.equals(hms.model.basin.loss.LossMethod.INITIAL_CONSTANT.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.loss.InitialConstantState.createTemplateByName("Initial Loss", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.loss.InitialConstantState.createTemplateByName("Constant Loss Rate", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.loss.InitialConstantState
                            .createTemplateByName("Percent Impervious Area", 2);
                }
            } else if (method.equals(hms.model.basin.loss.LossMethod.SCS_LOSS.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.loss.ScsLoss2.findParameter("Curve Number", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.loss.ScsLoss2.findParameter("Initial Abstraction", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.loss.ScsLoss2.findParameter("Percent Impervious Area", 2);
                }
            }
        } else if (category.equals(hms.model.MethodCategory.TRANSFORM.getDisplayName())) {
            if (method.equals(hms.model.basin.transform.TransformMethod.CLARK.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.transform.ClarkTransform.findParameter("Time of Concentration", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.transform.ClarkTransform.findParameter("Storage Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.transform.TransformMethod.MOD_CLARK.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.transform.ModClarkTransform.createParameter("Time of Concentration", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.transform.ModClarkTransform.createParameter("Storage Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.transform.TransformMethod.S_GRAPH_TRANSFORM
                    .getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.transform.SGraphTransform.findParameter("Lag", 2);
                }
            } else if (method.equals(hms.model.basin.transform.TransformMethod.SCS_TRANSFORM.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.transform.ScsTransform.createParameter("Lag", 2);
                }
            } else if (method.equals(hms.model.basin.transform.TransformMethod.SNYDER.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.transform.SnyderTransform.createParameter("Snyder Tp", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.transform.SnyderTransform.createParameter("Snyder Cp", 2);
                }
            }
        } else if (category.equals(hms.model.MethodCategory.BASEFLOW.getDisplayName())) {
            if (method.equals(hms.model.basin.recession.BaseflowMethod.BOUNDED_RECESSION.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.recession.BoundedRecession.createParameter("Initial Baseflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.recession.BoundedRecession.createParameter("Initial Flow/Area Ratio", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.recession.BoundedRecession.createParameter("Recession Factor", 2);
                }
            } else if (method.equals(hms.model.basin.recession.BaseflowMethod.RECESSION.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.recession.RecessionBaseflow.copyParameterByName("Initial Baseflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.recession.RecessionBaseflow
                            .copyParameterByName("Initial Flow/Area Ratio", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.recession.RecessionBaseflow.copyParameterByName("Threshold Flow", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.recession.RecessionBaseflow
                            .copyParameterByName("Threshold Flow to Peak Ratio", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.recession.RecessionBaseflow.copyParameterByName("Recession Factor", 2);
                }
            } else if (method.equals(hms.model.basin.recession.BaseflowMethod.LINEAR_RESERVOIR.getDisplayName())) {
                // Linear reservoir groups take five positions each, so group n, item k is at
                // 5(n-1)+k; for example GW-2 Baseflow Fraction is item 2 of group 2, giving 5 + 2
                // = 7.
                if (parameter == 0) {
                    param = hms.model.basin.recession.LinearReservoirMethod.createParameter("GW-1 Initial Baseflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Initial Flow/Area Ratio", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Baseflow Fraction", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Number Reservoirs", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-1 Routing Coefficient", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.recession.LinearReservoirMethod.createParameter("GW-2 Initial Baseflow", 2);
                } else if (parameter == 6) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Initial Flow/Area Ratio", 2);
                } else if (parameter == 7) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Baseflow Fraction", 2);
                } else if (parameter == 8) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Number Reservoirs", 2);
                } else if (parameter == 9) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-2 Routing Coefficient", 2);
                } else if (parameter == 10) {
                    param = hms.model.basin.recession.LinearReservoirMethod.createParameter("GW-3 Initial Baseflow", 2);
                } else if (parameter == 11) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Initial Flow/Area Ratio", 2);
                } else if (parameter == 12) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Baseflow Fraction", 2);
                } else if (parameter == 13) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Number Reservoirs", 2);
                } else if (parameter == 14) {
                    param = hms.model.basin.recession.LinearReservoirMethod
                            .createParameter("GW-3 Routing Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.recession.BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW
                    .getDisplayName())) {
                // This method's groups take four positions each, so GW-2 Number Reservoirs, item 2
                // of group 2, is at 4 + 2 = 6.
                if (parameter == 0) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Initial Baseflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Initial Flow/Area Ratio", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Number Reservoirs", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-1 Routing Coefficient", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Initial Baseflow", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Initial Flow/Area Ratio", 2);
                } else if (parameter == 6) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Number Reservoirs", 2);
                } else if (parameter == 7) {
                    param = hms.model.basin.recession.BasinContext.createParameter("GW-2 Routing Coefficient", 2);
                }
            }
        } else if (category.equals(hms.model.MethodCategory.EROSION.getDisplayName())) {
            // Each erosion method has only position 0, its gradation curve; any other position
            // keeps the undefined default.
            if (method.equals(ErosionMethodType.BUILD_UP_WASH_OFF.getDisplayName())) {
                if (parameter == 0) {
                    param = BuildUpWashOff.createParameter(BuildUpWashOffParameter.GRADATION_CURVE.getKey(), 2);
                }
            } else if (method.equals(ErosionMethodType.MUSLE.getDisplayName())) {
                if (parameter == 0) {
                    param = MusleErosion.createParameter(MusleParameter.GRADATION_CURVE.getKey(), 2);
                }
            } else if (method.equals(ErosionMethodType.LA_DEBRIS_FLOW.getDisplayName())) {
                if (parameter == 0) {
                    param = LosAngelesDebrisFlow.createParameter(DebrisFlowParameter.GRADATION_CURVE.getKey(), 2);
                }
            } else if (method.equals(ErosionMethodType.LA_DEBRIS_FLOW_2T5.getDisplayName())) {
                if (parameter == 0) {
                    param = LosAngelesDebrisFlow2T5
                            .createParameter(DebrisFlow2T5Parameter.GRADATION_CURVE.getKey(), 2);
                }
            } else if (method.equals(ErosionMethodType.MSDPM.getDisplayName())) {
                if (parameter == 0) {
                    param = MsdpmDebrisFlow.getParameter(ErosionParameter.GRADATION_CURVE.getKey(), 2);
                }
            } else if (method.equals(ErosionMethodType.USGS_LONG_TERM.getDisplayName())) {
                if (parameter == 0) {
                    param = UsgsLongTermDebrisFlow.createParameter(UsgsParameter.GRADATION_CURVE.getKey(), 2);
                }
            } else if (method.equals(ErosionMethodType.USGS_EMERGENCY_ASSESSMENT.getDisplayName()) && parameter == 0) {
                param = EmergencyDebrisFlow.createParameter(EmergencyParamType.GRADATION_CURVE.getKey(), 2);
            }
        } else if (category.equals(hms.model.MethodCategory.CHANNEL_ROUTE.getDisplayName())) {
            if (method.equals(hms.model.basin.RouteMethod.KINEMATIC_WAVE_ROUTE.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.routing.KWaveOwner.createParameter("Initial Outflow", 2);
                }
            } else if (method.equals(hms.model.basin.RouteMethod.LAG.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.routing.LagRoute.findParameter("Initial Outflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.routing.LagRoute.findParameter("Lag", 2);
                }
            } else if (method.equals(hms.model.basin.RouteMethod.MODIFIED_PULS.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.routing.ModifiedPulsReach.createParameter("Initial Outflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.routing.ModifiedPulsReach.createParameter("Number of Reaches", 2);
                }
            } else if (method.equals(hms.model.basin.RouteMethod.MUSKINGUM.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.routing.MuskingumRoute.createParam("Initial Outflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.routing.MuskingumRoute.createParam("Muskingum K", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.routing.MuskingumRoute.createParam("Muskingum x", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.routing.MuskingumRoute.createParam("Muskingum Steps", 2);
                }
            } else if (method.equals(hms.model.basin.RouteMethod.MUSKINGUM_CUNGE.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.routing.MuskingumCungeRoute.createParameter("Initial Outflow", 2);
                }
            } else if (method.equals(hms.model.basin.RouteMethod.STRADDLE_STAGGER.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.routing.StraddleStaggerRoute.createParameter("Initial Outflow", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.routing.StraddleStaggerRoute.createParameter("Lag", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.routing.StraddleStaggerRoute.createParameter("Straddle Duration", 2);
                }
            } else if (method.equals(hms.model.basin.RouteMethod.NORMAL_DEPTH.getDisplayName()) && parameter == 0) {
                param = hms.model.basin.routing.NormalDepthRoute.createParameter("Initial Outflow", 2);
            }
        } else if (category.equals(hms.model.MethodCategory.CHANNEL_LOSS_GAIN.getDisplayName())) {
            if (method.equals(hms.model.basin.channelloss.BasinFlag.CONSTANT.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.channelloss.ConstantChannelLoss
                            .createParameter("Channel Loss Fraction", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.channelloss.ConstantChannelLoss
                            .createParameter("Channel Loss Flow Rate", 2);
                }
            } else if (method.equals(hms.model.basin.channelloss.BasinFlag.PERCOLATION.getDisplayName())
                    && parameter == 0) {
                param = hms.model.basin.channelloss.PercolationChannelLoss
                        .createParameter("Channel Loss Percolation Rate", 2);
            }
        } else if (category.equals(hms.model.MethodCategory.RESERVOIR.getDisplayName())) {
            // Reservoir covers both routing methods and hydraulic structure types, matching the
            // mixed method list from loadMethods.
            if (method.equals(hms.model.basin.reservoir.RouteMethod.SPECIFIED_OUTFLOW.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.reservoir.SpecifiedOutflowRoute.createParameter("Initial Elevation", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.reservoir.SpecifiedOutflowRoute.createParameter("Initial Storage", 2);
                }
            } else if (method.equals(hms.model.basin.reservoir.RouteMethod.MODIFIED_PULS.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.reservoir.PulReservoirRoute.createParameter("Initial Elevation", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.reservoir.PulReservoirRoute.createParameter("Initial Storage", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.reservoir.PulReservoirRoute.createParameter("Initial Outflow", 2);
                }
            } else if (method.equals(hms.model.basin.reservoir.RouteMethod.CONTROLLED_OUTFLOW.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.reservoir.ControlledOutflowRoute.copyParameter("Initial Elevation", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.reservoir.ControlledOutflowRoute.copyParameter("Initial Storage", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.reservoir.ControlledOutflowRoute.copyParameter("Initial Outflow", 2);
                }
            } else if (method.equals(hms.model.basin.hydraulics.StructureType.BROAD_CRESTED_SPILLWAY
                    .getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.hydraulics.BroadCrestedSpillway.createParameter("Spillway Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.hydraulics.StructureType.LEVEL_DAM_TOP.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.hydraulics.DamTopElement.createParameter("Overflow Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.hydraulics.StructureType.NON_LEVEL_DAM_TOP.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.hydraulics.NonLevelDamTop.createParameter("Overflow Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.hydraulics.StructureType.OBLAVIA.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.hydraulics.OblaviaConduit.findParameter("Top Manning's n", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.hydraulics.OblaviaConduit.findParameter("Entrance Loss Coefficient", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.hydraulics.OblaviaConduit.findParameter("Exit Loss Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.hydraulics.StructureType.ORIFICE.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.hydraulics.Orifice.createParameter("Orifice Coefficient", 2);
                }
            } else if (method.equals(hms.model.basin.hydraulics.StructureType.OVERTOP_BREACH.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Breach Top Elevation", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Breach Bottom Elevation", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Left Side Slope", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Right Side Slope", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Breach Bottom Width", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.hydraulics.OvertopBreach.findParameter("Development Time", 2);
                }
            } else if (method.equals(hms.model.basin.hydraulics.StructureType.PIPING_BREACH.getDisplayName())) {
                if (parameter == 0) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Breach Top Elevation", 2);
                } else if (parameter == 1) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Breach Bottom Elevation", 2);
                } else if (parameter == 2) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Initial Piping Elevation", 2);
                } else if (parameter == 3) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Piping Coefficient", 2);
                } else if (parameter == 4) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Left Side Slope", 2);
                } else if (parameter == 5) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Right Side Slope", 2);
                } else if (parameter == 6) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Breach Bottom Width", 2);
                } else if (parameter == 7) {
                    param = hms.model.basin.hydraulics.PipingBreach.findParameter("Development Time", 2);
                }
            }
        }
        // Either the matched parameter or the undefined default.
        return param;
    }

    /**
     * Switches the paired data to the unit system of the given units entry, asking the user whether
     * existing values should be converted.
     */
    private void convertUnits(int index) {
        // Any NullPointerException in the conversion is caught at the end and logged.
        try {
            // Annual patterns: position 0 targets unit system code 2 and every other position code
            // 1.
            if (data instanceof hms.model.data.AnnualPatternData) {
                int system = data.getUnitSystem();
                boolean convert = true;
                if (index == 0) {
                    // A record with system code 0 has no units to convert, so no question is asked
                    // and convert stays false.
                    if (system == 0) {
                        convert = false;
                    } else if (system != 2) {
                        Object[] options = new Object[2];
                        options[0] = KeepValuesOption.label();
                        options[1] = ConvertValuesOption.label();
                        int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                                hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        // Closing the question changes nothing in the record; the units combo is
                        // set back from the record later on the event dispatch thread.
                        if (answer == JOptionPane.CLOSED_OPTION) {
                            updateUnitSelection(false);
                            return;
                        }
                        // showOptionDialog returns the index of the chosen option, so 0 means Keep
                        // and the values are relabelled without converting.
                        if (answer == 0) {
                            convert = false;
                        }
                    }
                    // Parameter patterns switch their unit system, and percent patterns keep "%"
                    // with the chosen convert flag.
                    if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                        ((hms.model.data.ParameterValuePairedData) data).convertUnitSystem(2, convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.PERCENT_PATTERN)) {
                        ((hms.model.data.AnnualPatternData) data).setUnits("%", convert);
                    }
                } else {
                    // Every position other than 0, including -1 for no selection, targets system
                    // code 1.
                    if (system == 0) {
                        convert = false;
                    } else if (system != 1) {
                        Object[] options = new Object[2];
                        options[0] = KeepValuesOption.label();
                        options[1] = ConvertValuesOption.label();
                        int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                                hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        if (answer == JOptionPane.CLOSED_OPTION) {
                            updateUnitSelection(false);
                            return;
                        }
                        if (answer == 0) {
                            convert = false;
                        }
                    }
                    if (dataType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
                        ((hms.model.data.ParameterValuePairedData) data).convertUnitSystem(1, convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.PERCENT_PATTERN)) {
                        ((hms.model.data.AnnualPatternData) data).setUnits("%", convert);
                    }
                }
                // Storage, elevation and daily elevation patterns choose their unit text by
                // comparing the selected entry with the message ending in _US, instead of using
                // the index. For example, selecting PD_Units_ElevationPattern_US gives "FT", and
                // anything else gives "M".
                if (dataType.equals(hms.model.data.PairedDataType.STORAGE_PATTERN)) {
                    ((hms.model.data.PatternPairedData) data).setUnits(
                            hms.Messages.getText("PD_Units_StoragePattern_US").equals(unitsCombo.getSelectedItem())
                                    ? "ACRE-FT" : "1000 M3", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_PATTERN)) {
                    ((hms.model.data.PatternPairedData) data).setUnits(
                            hms.Messages.getText("PD_Units_ElevationPattern_US").equals(unitsCombo.getSelectedItem())
                                    ? "FT" : "M", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN)) {
                    ((hms.model.data.DssPatternData) data).setUnits(
                            hms.Messages.getText("PD_Units_DailyElevationPattern_US")
                                    .equals(unitsCombo.getSelectedItem()) ? "FT" : "M", convert);
                }
                // Annual patterns are finished here; the checks for other data classes below are
                // not reached.
                return;
            }
            // Tables: elevation-area compares unit texts directly, and the other table types
            // compare unit systems.
            if (data instanceof hms.model.data.DataObserver) {
                hms.model.data.DataObserver table = (hms.model.data.DataObserver) data;
                // For elevation-area, the question is asked only when the current Y units differ,
                // case-insensitively, from the target; empty Y units never trigger it.
                if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE)) {
                    String units = table.getYUnits();
                    boolean convert = true;
                    if (index == 0) {
                        if (units.length() == 0) {
                            convert = false;
                        } else if (!units.equalsIgnoreCase("THOU M2")) {
                            Object[] options = new Object[2];
                            options[0] = KeepValuesOption.label();
                            options[1] = ConvertValuesOption.label();
                            int answer = JOptionPane.showOptionDialog(this,
                                    hms.Messages.getText("PD_ChangeUnits_Question"),
                                    hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                            if (answer == JOptionPane.CLOSED_OPTION) {
                                updateUnitSelection(false);
                                return;
                            }
                            if (answer == 0) {
                                convert = false;
                            }
                        }
                        // Position 0 sets elevation in M with area in THOU M2; positions 1 to 3
                        // below set M2, ACRE and FT2.
                        table.setUnits("M", "THOU M2", convert);
                    } else if (index == 1) {
                        if (units.length() == 0) {
                            convert = false;
                        } else if (!units.equalsIgnoreCase("M2")) {
                            Object[] options = new Object[2];
                            options[0] = KeepValuesOption.label();
                            options[1] = ConvertValuesOption.label();
                            int answer = JOptionPane.showOptionDialog(this,
                                    hms.Messages.getText("PD_ChangeUnits_Question"),
                                    hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                            if (answer == JOptionPane.CLOSED_OPTION) {
                                updateUnitSelection(false);
                                return;
                            }
                            if (answer == 0) {
                                convert = false;
                            }
                        }
                        table.setUnits("M", "M2", convert);
                    } else if (index == 2) {
                        if (units.length() == 0) {
                            convert = false;
                        } else if (!units.equalsIgnoreCase("ACRE")) {
                            Object[] options = new Object[2];
                            options[0] = KeepValuesOption.label();
                            options[1] = ConvertValuesOption.label();
                            int answer = JOptionPane.showOptionDialog(this,
                                    hms.Messages.getText("PD_ChangeUnits_Question"),
                                    hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                            if (answer == JOptionPane.CLOSED_OPTION) {
                                updateUnitSelection(false);
                                return;
                            }
                            if (answer == 0) {
                                convert = false;
                            }
                        }
                        table.setUnits("FT", "ACRE", convert);
                    } else if (index == 3) {
                        if (units.length() == 0) {
                            convert = false;
                        } else if (!isSquareFoot(units)) {
                            Object[] options = new Object[2];
                            options[0] = KeepValuesOption.label();
                            options[1] = ConvertValuesOption.label();
                            int answer = JOptionPane.showOptionDialog(this,
                                    hms.Messages.getText("PD_ChangeUnits_Question"),
                                    hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                            if (answer == JOptionPane.CLOSED_OPTION) {
                                updateUnitSelection(false);
                                return;
                            }
                            if (answer == 0) {
                                convert = false;
                            }
                        }
                        table.setUnits("FT", "FT2", convert);
                    }
                    // A position outside 0 to 3 sets nothing for elevation-area.
                    return;
                }
                // Unit system taken from the x units, or the y units when the x units give none
                int system = hms.model.data.DataObserver.unitSystemOf(table.getXUnits());
                if (system == 0) {
                    system = hms.model.data.DataObserver.unitSystemOf(table.getYUnits());
                }
                // For the remaining tables the target is chosen as before: position 0 targets
                // system code 2 with the metric unit texts, and any other position targets code 1.
                boolean convert = true;
                if (index == 0) {
                    if (system == 0) {
                        convert = false;
                    } else if (system != 2) {
                        Object[] options = new Object[2];
                        options[0] = KeepValuesOption.label();
                        options[1] = ConvertValuesOption.label();
                        int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                                hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        if (answer == JOptionPane.CLOSED_OPTION) {
                            updateUnitSelection(false);
                            return;
                        }
                        if (answer == 0) {
                            convert = false;
                        }
                    }
                    // Each table type has a fixed pair of X and Y unit texts for this system;
                    // types not listed get no setUnits call.
                    if (dataType.equals(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)) {
                        table.setUnits("THOU M3", "M3/S", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)) {
                        table.setUnits("M", "THOU M3", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.STAGE_FLOW_TABLE)) {
                        table.setUnits("M", "M3/S", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.PERCENT_TABLE)) {
                        table.setUnits("%", "%", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)) {
                        table.setUnits("M", "M", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.INFLOW_LAG_TABLE)) {
                        table.setUnits("M3/S", "HR", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.OUTFLOW_K_TABLE)) {
                        table.setUnits("M3/S", "HR", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE)) {
                        table.setUnits("M3/S", "M3/S", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE)) {
                        table.setUnits("M", "M", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE)) {
                        table.setUnits("M", "M", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
                        table.setUnits("MM", "%", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR)) {
                        // Area reduction factors have only X units; the Y units text is empty in
                        // both systems.
                        table.setUnits("KM2", "", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.DURATION_PRECIP)) {
                        table.setUnits("HR", "MM", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.ATI_MELTRATE)) {
                        table.setUnits("DEGC-D", "MM/DEG-D", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.ATI_COLDRATE)) {
                        table.setUnits("DEGC-D", "MM/DEG-D", convert);
                    } else if (dataType.equals(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION)) {
                        table.setUnits("", "", convert);
                    }
                    return;
                }
                // The non-zero positions reach here and use the second set of unit texts below.
                if (system == 0) {
                    convert = false;
                } else if (system != 1) {
                    Object[] options = new Object[2];
                    options[0] = KeepValuesOption.label();
                    options[1] = ConvertValuesOption.label();
                    int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                            hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                    if (answer == JOptionPane.CLOSED_OPTION) {
                        updateUnitSelection(false);
                        return;
                    }
                    if (answer == 0) {
                        convert = false;
                    }
                }
                // The second set of texts, used for system code 1, with the same table types and
                // the same X/Y order as above.
                if (dataType.equals(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)) {
                    table.setUnits("ACRE-FT", "CFS", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)) {
                    table.setUnits("FT", "ACRE-FT", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.STAGE_FLOW_TABLE)) {
                    table.setUnits("FT", "CFS", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.PERCENT_TABLE)) {
                    table.setUnits("%", "%", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)) {
                    table.setUnits("FT", "FT", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.INFLOW_LAG_TABLE)) {
                    table.setUnits("CFS", "HR", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.OUTFLOW_K_TABLE)) {
                    table.setUnits("CFS", "HR", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE)) {
                    table.setUnits("CFS", "CFS", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE)) {
                    table.setUnits("FT", "FT", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE)) {
                    table.setUnits("FT", "FT", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
                    table.setUnits("IN", "%", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR)) {
                    table.setUnits("MI2", "", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.DURATION_PRECIP)) {
                    table.setUnits("HR", "IN", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.ATI_MELTRATE)) {
                    table.setUnits("DEGF-D", "IN/DEG-D", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.ATI_COLDRATE)) {
                    table.setUnits("DEGF-D", "IN/DEG-D", convert);
                } else if (dataType.equals(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION)) {
                    table.setUnits("", "", convert);
                }
                return;
            }
            // Time-step patterns compare unit system codes; only unit hydrograph tables then set a
            // unit text, M3/S for position 0 and CFS otherwise.
            if (data instanceof hms.model.data.TimeStepPatternData) {
                hms.model.data.TimeStepPatternData pattern = (hms.model.data.TimeStepPatternData) data;
                int system = pattern.getUnitSystem();
                boolean convert = true;
                if (index == 0) {
                    if (system == 0) {
                        convert = false;
                    } else if (system != 2) {
                        Object[] options = new Object[2];
                        options[0] = KeepValuesOption.label();
                        options[1] = ConvertValuesOption.label();
                        int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                                hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        if (answer == JOptionPane.CLOSED_OPTION) {
                            updateUnitSelection(false);
                            return;
                        }
                        if (answer == 0) {
                            convert = false;
                        }
                    }
                    if (dataType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
                        pattern.setUnits("M3/S", convert);
                    }
                    return;
                }
                if (system == 0) {
                    convert = false;
                } else if (system != 1) {
                    Object[] options = new Object[2];
                    options[0] = KeepValuesOption.label();
                    options[1] = ConvertValuesOption.label();
                    int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                            hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                    if (answer == JOptionPane.CLOSED_OPTION) {
                        updateUnitSelection(false);
                        return;
                    }
                    if (answer == 0) {
                        convert = false;
                    }
                }
                if (dataType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
                    pattern.setUnits("CFS", convert);
                }
                return;
            }
            // Single-value records switch their unit system directly: code 2 for position 0 and
            // code 1 otherwise, with the convert flag from the question.
            if (data instanceof hms.model.data.DataRecord) {
                hms.model.data.DataRecord record = (hms.model.data.DataRecord) data;
                int system = record.getUnitSystem();
                boolean convert = true;
                if (index == 0) {
                    if (system == 0) {
                        convert = false;
                    } else if (system != 2) {
                        Object[] options = new Object[2];
                        options[0] = KeepValuesOption.label();
                        options[1] = ConvertValuesOption.label();
                        int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                                hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        if (answer == JOptionPane.CLOSED_OPTION) {
                            updateUnitSelection(false);
                            return;
                        }
                        if (answer == 0) {
                            convert = false;
                        }
                    }
                    record.setUnitSystem(2, convert);
                    return;
                }
                if (system == 0) {
                    convert = false;
                } else if (system != 1) {
                    Object[] options = new Object[2];
                    options[0] = KeepValuesOption.label();
                    options[1] = ConvertValuesOption.label();
                    int answer = JOptionPane.showOptionDialog(this, hms.Messages.getText("PD_ChangeUnits_Question"),
                            hms.Messages.getText("PD_ChangeUnits_Title"), JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                    if (answer == JOptionPane.CLOSED_OPTION) {
                        updateUnitSelection(false);
                        return;
                    }
                    if (answer == 0) {
                        convert = false;
                    }
                }
                record.setUnitSystem(1, convert);
            }
        } catch (NullPointerException npe) {
            // The message is supplied lazily, through a method reference, to the logger.
            logger.log(Level.SEVERE, npe, npe::getMessage);
        }
    }

    @Override
    public void reload() {
        // Every refresh below goes through SwingUtilities.invokeLater, and such tasks run in the
        // order they were posted, so the layout rebuild at the end follows the selection updates.
        updateDescription(data.getLabel());

        // The entry type is updated before the layout is rebuilt, because layoutComponents decides
        // whether to show the DSS rows from that selection.
        updateEntryType(false);
        // The interval and duration are refreshed through their deferred update methods.
        this.refreshInterval();
        this.refreshDuration();

        // Category, method, parameter and units are updated in the same order as the cascade in
        // actionPerformed, although here the lists are not reloaded.
        updateCategory(false);
        updateMethod(false);
        updateParameter(false);
        updateUnitSelection(false);

        // The DSS file and path values are read from the record now and shown later.
        updateDssFile();
        updateDssPath();
        // Enabled state is posted after the value updates so it reads the new entry choice.
        updateEnabledState(false);

        // The layout is rebuilt last, once the other posted updates have run.
        layoutComponents(false);
    }

    /**
     * Updates the name label with 'label' on the event dispatch thread.
     */
    protected void updateNameLabel(String label) {
        // The label text is passed to a ParameterTextUpdater that runs on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new ParameterTextUpdater(this, label));
    }

    /**
     * Sets the 'descriptionField' <code>ValueField</code> to 'description'
     * 
     * @param description
     *            make description parameter the one from paired data
     */
    protected void updateDescription(String description) {
        // The description is handed to an EntryTypeTextUpdater that runs on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new EntryTypeTextUpdater(this, description));
    }

    /**
     * gets the external dss file for the pd set and sets 'dssFileField' <code>FileField</code>
     * to the paired data's external dss file
     */
    protected void updateDssFile() {
        // The file path is read from the record's description now and handed to a ComboTextUpdater
        // that runs later.
        String path = data.getDescription();
        SwingUtilities.invokeLater(new ComboTextUpdater(this, path));
    }

    /**
     * gets the external dss pathname for this pd set and sets 'dssPathField' <code>ValueField</code>
     * to the paired data's external pathname
     */
    protected void updateDssPath() {
        // The pathname is read now and handed to a TextFieldUpdater that runs later.
        String path = data.getPathname();
        SwingUtilities.invokeLater(new TextFieldUpdater(this, path));
    }

    /**
     * Schedules an update of the interval selection on the event dispatch thread.
     */
    protected void refreshInterval() {
        // A named entry point for the deferred interval update; reload calls it.
        this.updateInterval(false);
    }

    /**
     * Schedules an update of the duration selection on the event dispatch thread.
     */
    protected void refreshDuration() {
        // A named entry point for the deferred duration update; reload calls it.
        this.updateDuration(false);
    }

    /**
     * Updates the enabled state of the dss path button.<br>
     * The button is enabled only when saving is permitted and the dss file field is not empty.
     */
    protected void updateDssButtons() {
        // A read-only owner always disables the path button, whatever the file field contains.
        if (!context.savePermitted()) {
            dssPathButton.setEnabled(false);
        } else {
            String testFile = dssFileField.getText();
            // Any text of at least one character enables the button, even a single space; the file
            // is only checked for a .dss ending and existence when the button is pressed.
            if ((testFile != null) && (testFile.length() >= 1)) {
                dssPathButton.setEnabled(true);
            } else {
                dssPathButton.setEnabled(false);
            }
        }
    }

    /**
     * Invoked when a component gains the keyboard focus.
     */
    @Override
    public void focusGained(java.awt.event.FocusEvent e) {
        // This method must be defined in order to conform to interface
    }

    /**
     * Invoked when a component loses the keyboard focus.
     * <p>
     * Calls 'updateDssButtons()' when the component that lost focus is the dssFileField.
     */
    @Override
    public void focusLost(java.awt.event.FocusEvent e) {
        // Only dssFileField registers this panel as its focus listener, and buildLayout names it
        // before registering, so its name is set when this runs.
        if (e.getComponent().getName().compareTo("DSS_FILE_FIELD") == 0) {
            updateDssButtons();
        }
    }

    /**
     * Invoked when an action occurs. Action commands include <i>data_type</i>, <i>parameter_category</i>,
     * <i>parameter_method</i>, <i>parameter</i>, <i>change_units</i>, <i>description</i>,
     * <i>dss_file_chooser</i> and <i>dss_path_chooser</i>
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent ev) {
        // Each action command was set on one control in buildLayout; commands are matched by exact
        // text.
        String action = ev.getActionCommand();
        // Switching to External enables the record and loads it at once from the current field
        // texts; switching to Manual only disables it. Both then rebuild the rows and the enabled
        // state immediately.
        if (action.compareTo("data_type") == 0) { // data type combo box selection
            if (((String) entryTypeCombo.getSelectedItem())
                    .compareTo(hms.Messages.getText("PD_EntryType_External")) == 0) {
                data.setEnabled(true);
                data.loadDataFromDss(dssFileField.getText(), true, dssPathField.getText(), true);
            } else {
                data.setEnabled(false);
            }
            layoutComponents(true);
            updateEnabledState(true);

        } else if (action.compareTo("parameter_category") == 0) { // parameter category drop down
            // selection
            loadMethods();
            // A category change reloads the method list, then the parameter list, then the units;
            // each list is built from the selection above it, so this order must be kept.
            updateMethod(true);
            loadParameters();
            updateParameter(true);
            loadUnits();
            updateUnitSelection(true);
            updateEnabledState(true);

        } else if (action.compareTo("parameter_method") == 0) { // parameter method drop down
            // selection
            loadParameters();
            // A method change keeps the category and reloads from the parameter list downward.
            updateParameter(true);
            loadUnits();
            updateUnitSelection(true);
            updateEnabledState(true);

        } else if (action.compareTo("parameter") == 0) { // parameter drop down selection
            // A parameter change only reloads the units and their selection.
            loadUnits();
            updateUnitSelection(true);

            updateEnabledState(true);
        } else if (action.compareTo("change_units") == 0) {
            // A units change converts the record as soon as the selection changes, before apply;
            // the user may be asked whether to convert values.
            convertUnits(unitsCombo.getSelectedIndex());

        } else if (action.compareTo("description") == 0) { // description dialog box
            // Stays null when the panel's ancestors match neither test below.
            DescriptionDialog openDescEditor = null;
            // The component four parents up decides where the dialog gets its owner frame.
            java.awt.Component comp = this.getParent().getParent()
                    .getParent().getParent();

            // Inside the explorer panel, the application's main frame owns the dialog.
            if (comp instanceof hms.gui.explorer.ExplorerPanel) {
                openDescEditor = new DescriptionDialog(
                        hms.Hms.hmsFrame(), descriptionField,
                        nameLabelValue.getText(), hms.Messages.getText("PD_Desc"));
            } else if (comp instanceof javax.swing.JPanel) {
                // Otherwise the component three parents further up is cast to Frame and owns the
                // dialog.
                java.awt.Frame frame = (java.awt.Frame) comp.getParent()
                        .getParent().getParent();
                openDescEditor = new hms.gui.DescriptionDialog(frame, descriptionField,
                        nameLabelValue.getText(), hms.Messages.getText("PD_Desc"));
            }
            // A null dialog makes initialize throw, and the catch turns the click into a no-op.
            try {
                openDescEditor.initialize();
                openDescEditor.display(true);
            } catch (NullPointerException npe) {
                // do nothing
            }
        } else if (action.compareTo("dss_file_chooser") == 0) {
            // dss file selection button
            javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();
            // The chooser offers only .dss files, with a localized description.
            ExtensionFileFilter ef = new ExtensionFileFilter();
            ef.addExtension("dss");
            ef.setDescription(hms.Messages.getText("PD_DssFileChooser_Extension") + " (*.dss)");
            fileChooser.addChoosableFileFilter(ef);
            fileChooser.setFileFilter(ef);
            fileChooser.setDialogTitle(hms.Messages.getText("PD_DssFileChooser_Title"));
            // Starts in the last directory recorded in the project settings, if it still exists.
            String projectDirPathname = ProjectDataRegistry.getSettings().getLastDirectory();
            File projectDir = new File(projectDirPathname);
            if (projectDir.exists()) {
                fileChooser.setCurrentDirectory(projectDir);
            }
            int returnVal = fileChooser.showDialog(
                    hms.Hms.hmsFrame(),
                    hms.Messages.getText("PD_DssFileChooser_Select"));
            // On approval, the file's parent becomes the new last directory, the path goes into
            // the field, and the path button state is refreshed.
            if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
                File dssFile = fileChooser.getSelectedFile();
                hms.model.data.ProjectDataRegistry.getSettings().setLastDirectory(dssFile.getParent());
                dssFileField.setText(dssFile.getPath());
                updateDssButtons();
            }

        } else if (action.compareTo("dss_path_chooser") == 0) {
            // dss path selection button
            String externalDssFile = dssFileField.getText();
            // The path chooser opens only for a text ending in .dss, case-insensitively, that
            // names an existing file; otherwise an error message is shown.
            if (!externalDssFile.toLowerCase().matches(".*\\.dss") || !new File(externalDssFile).exists()) {
                JOptionPane.showMessageDialog(this, hms.Messages.getText("DssErrorMessage"), hms.Messages.getText("DssErrorTitle"), JOptionPane.ERROR_MESSAGE);
            } else {
                // The dialog is given the typed file and centered on the main frame's content
                // panel; its selection is read after setVisible returns.
                hms.gui.dsspath.DssPathDialog dssPathDialog = new hms.gui.dsspath.DssPathDialog(externalDssFile);
                dssPathDialog.setLocationRelativeTo(hms.Hms.hmsFrame().getContentPanel());
                dssPathDialog.setVisible(true);
                String pathname = dssPathDialog.getSelectedPathname();
                // A null selection leaves the path field unchanged.
                if (pathname != null) {
                    dssPathField.setText(pathname);
                }
            }
        }
    }

    /**
     * Compares parsed units rather than text, so updateUnitSelection and convertUnits recognize
     * square feet whatever the spelling, as long as UnitUtil can parse it.
     */
    private static boolean isSquareFoot(String name) {
        final Object unit = UnitUtil.parse(name);
        return unit.equals(USCustomary.SQUARE_FOOT);
    }

    /** The answer of the unit change question that keeps the pattern's values as they are. */
    static final class KeepValuesOption {
        /**
         * Placed at options[0], so the dialog returns 0 when it is chosen, and convertUnits then
         * keeps the values.
         */
        static String label() {
            return hms.Messages.getText("PD_ChangeUnits_Keep");
        }
    }

    /** The answer of the unit change question that converts the pattern's values to the new units. */
    static final class ConvertValuesOption {
        /**
         * Placed at options[1] and passed as the initial value, so it is the default answer to the
         * question.
         */
        static String label() {
            return hms.Messages.getText("PD_ChangeUnits_Convert");
        }
    }

}
