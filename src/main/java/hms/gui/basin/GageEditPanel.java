/*
 * Builds a Swing form that shows one time-series gage and writes the user's edits back into it.
 * buildLayout creates every field from the gage and the program settings and adds the three fixed
 * rows for name, description and entry type. rebuildPanels then appends rows for the DSS source,
 * units, interval, gage-type values and coordinates, chosen by the selected entry type, the gage
 * type and the coordinate format. apply copies field values into the gage while its data listener
 * is detached; reload and the update methods read the gage again and post most field changes to
 * the Swing event queue. Choosing an entry type in the combo box changes the gage at once and
 * rebuilds the rows, and dispose detaches both listeners and sets the disposed flag that some
 * posted updates check.
 */
package hms.gui.basin;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.ParameterValue;
import hms.NodeType;
import hms.geo.CoordinateValue;
import hms.gui.DescriptionDialog;
import hms.gui.choice.UnitsSelector;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.DssPathDialog;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.ProgramSettings;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryCopier;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.gridded.PrecipType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.measure.Unit;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.vortex.util.UnitUtil;

/**
 * Panel for editing the properties of a time-series gage: description, entry type, DSS file and path,
 * units, interval, gage-specific values and the gage location.
 */
public class GageEditPanel extends BasePanel implements ActionListener, FocusListener {

    /**
     * Edit permission: its savePermitted result decides in updateEnabledState and
     * updateDssPathButton whether fields and buttons are enabled. dispose sets it to null, so
     * those methods cannot run after dispose.
     */
    private DataSource2 editPolicy;
    /**
     * The gage shown and edited. buildLayout and the update methods read it, while apply and the
     * entry-type branch of actionPerformed write to it. dispose sets it to null.
     */
    DataEntry gage;

    // Name, description and entry type components.
    JLabel nameLabel;
    /**
     * Filled from getBPart in buildLayout; apply stores its text with setDPart, and the
     * description dialog is handed this field to edit.
     */
    ValueField descriptionField;
    private JButton descriptionButton;
    /**
     * Items are Manual, External and Modifiable. rebuildPanels, apply and actionPerformed identify
     * the choice by comparing the selected text with the message strings, never by index.
     */
    ComboBox<String> entryTypeBox;

    // Units, interval, DSS and gage-specific components.
    JLabel unitsLabel;
    /**
     * Its choices come from UnitsSelector.forGageType. It is enabled only for manual entry of a
     * gage that is not a crop coefficient gage, and only while saving is permitted.
     */
    UnitsSelector unitsBox;
    JLabel intervaLabel;
    /**
     * Holds 18 interval texts from 1 minute to 24 hours. updateInterval maps stored minutes to
     * indices and apply maps the selected text back to minutes, so the list and both mappings must
     * change together.
     */
    ComboBox<String> intervalBox;
    FormLabel dssFileLabel;
    /**
     * Its text decides whether the DSS path button is enabled. The component name set in
     * buildLayout lets focusLost recognise it.
     */
    ValueField dssFileField;
    JButton dssFileButton;
    FormLabel dssPathLabel;
    ValueField dssPathField;
    JButton dssPathButton;
    JLabel elevationLabel;
    /**
     * Created only for temperature, humidity and air pressure gages and null otherwise, which is
     * why needsSave, updateEnabledState and updateElevation test it before use.
     */
    ValueField elevationField;
    JLabel refHeightLabel;
    /**
     * Created only for wind speed, temperature and humidity gages and null otherwise, so each use
     * outside apply's matching type check is guarded against null.
     */
    ValueField refHeightField;

    // Latitude/Longitude entry components.
    private JLabel latDegLabel;
    /**
     * Holds whole degrees when coordFormat is 0 and decimal degrees when it is 1; apply parses the
     * text the same way.
     */
    ValueField latDegField;
    private JLabel latMinLabel;
    /**
     * In format 1, this field and the other minute and second fields are created empty and never
     * added to the panel. They still exist, so needsSave and updateEnabledState can call them
     * without null checks.
     */
    ValueField latMinField;
    private JLabel latSecLabel;
    ValueField latSecField;
    private JLabel lonDegLabel;
    ValueField lonDegField;
    private JLabel lonMinLabel;
    ValueField lonMinField;
    private JLabel lonSecLabel;
    ValueField lonSecField;
    /**
     * 0 shows latitude and longitude as degrees, minutes and seconds; 1 shows them as decimal
     * degrees. It is taken from the program settings in buildLayout and read by addCoordinateRows
     * and apply.
     */
    int coordFormat;

    // Flow gage station identifier.
    JLabel stationIdLabel;
    /**
     * Created for every gage type but added to the panel only for flow gages. apply still writes
     * its text into the gage's E part for any type.
     */
    ValueField stationIdField;

    // Listeners tracking changes to the gage and to the program settings.
    private ProfileListener dataListener;
    /**
     * Watches the program settings. It is created in buildLayout right after coordFormat is read
     * and detached in dispose.
     */
    private CoefficientListener modelListener;

    /**
     * Dynamically creates the GUI components and initializes the data fields with the data entry object elements.
     */
    public GageEditPanel(DataEntry gage, DataSource2 editPolicy) {
        super();

        // Initialize the temporary data fields.
        this.editPolicy = editPolicy;
        // Both fields must be set before the listener and buildLayout are created, because those
        // read the gage and the policy throughout.
        this.gage = gage;

        // Create and add a data listener to track changes in the data.
        dataListener = new ProfileListener(this, this.gage, this);

        // Add new components to the application and initialize them.
        buildLayout();
    }

    /**
     * Returns true if any field in the panel has been modified.
     *
     * @param type the type of the displayed <code>DataEntry</code> instance.
     *
     * @return true if the type is a gage and any field in the panel has been modified.
     */
    @Override
    public boolean needsSave(NodeType type) {
        // The else-if chain stops at the first modified component and queries none after it; the
        // answer is the same as testing them all.
        boolean modified = false;
        // Any other node type reports no change, even when fields were edited.
        if (type.equals(NodeType.GAGE)) {

            // Check for modifications to the general data.
            if (descriptionField.isModified()) modified = true;
            else if (dssFileField.isModified()) modified = true;
            else if (dssPathField.isModified()) modified = true;
            else if (elevationField != null && elevationField.isModified()) modified = true;
            else if (intervalBox.isModified()) modified = true;
            else if (latDegField.isModified()) modified = true;
            else if (latMinField.isModified()) modified = true;
            else if (latSecField.isModified()) modified = true;
            else if (lonDegField.isModified()) modified = true;
            else if (lonMinField.isModified()) modified = true;
            else if (lonSecField.isModified()) modified = true;
            else if (refHeightField != null && refHeightField.isModified()) modified = true;
            else if (stationIdField.isModified()) modified = true;
            else if (entryTypeBox.isModified()) modified = true;
            else if (unitsBox.isModified()) modified = true;
        }
        return modified;
    }

    /** Sets the latitude/longitude display format. */
    protected void setCoordFormat(int format) {
        // Only stores the value, which rebuildPanels and apply use the next time they run. The
        // texts already placed in the coordinate fields by buildLayout are not reformatted here.
        coordFormat = format;
    }

    /** Frees resources. */
    @Override
    public void dispose() {
        // The data listener is released and dropped first, using the same release-then-null
        // pattern as apply.
        if (dataListener != null) {
            dataListener.release();
            dataListener = null;
        }
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }

        // After this, methods that read gage or editPolicy directly, such as apply or
        // updateEnabledState, cannot run. The runnables that check disposed return early instead.
        editPolicy = null;
        gage = null;

        // disposed comes from the base panel. The runnables built in updateUnits and updateDssPath
        // test it before touching components or the gage.
        disposed = true;
    }

    /**
     * Sets up the panel and its contents.
     */
    public void buildLayout() {

        // Create the boldface font.
        Font current = getFont();
        // A bold copy of the panel's current font, used only for the name title and the name
        // label.
        Font bold = new Font(current.getName(), Font.BOLD, current.getSize());

        // Create the name title and label for the panel.
        JLabel nameTitle = new JLabel(Messages.getText("Gage_Name_L"));
        nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitle.setToolTipText(Messages.getText("Gage_Name_TT"));
        nameTitle.setFont(bold);
        // The name is display only; no field edits it, and updateGageName changes it later through
        // the event queue.
        nameLabel = new JLabel(gage.getName());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(bold);
        // An invisible button fills the third column of each row that has no real button. This
        // keeps every row at three components, so the next component starts the next row.
        JButton nameEmpty = new JButton(); // for V-box
        nameEmpty.setVisible(false); // sizing.

        // Create the description title and data field.
        JLabel descriptionTitle = new JLabel(Messages.getText("Gage_Desc_L"));
        descriptionTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        descriptionTitle.setToolTipText(Messages.getText("Gage_Desc_TT"));
        // A null or empty B part gives an empty field, so the ValueField never receives null text.
        if (gage.getBPart() != null && gage.getBPart().length() > 0) {
            descriptionField = new ValueField(gage.getBPart(), DataFormats.fullBlock.getSize());
        }
        else descriptionField = new ValueField("", DataFormats.fullBlock.getSize());
        descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
        // The button is made square. Its maximum, minimum and preferred sizes are squares whose
        // side is the field's maximum, minimum and preferred height respectively.
        int width = (int) descriptionField.getMaximumSize().getHeight();
        int height = (int) descriptionField.getMinimumSize().getHeight();
        int size = (int) descriptionField.getPreferredSize().getHeight();
        descriptionButton.setMaximumSize(new Dimension(width, width));
        descriptionButton.setMinimumSize(new Dimension(height, height));
        descriptionButton.setPreferredSize(new Dimension(size, size));
        // The button's current size is then matched to the field's current height; the layout sets
        // the final bounds when the panel is validated.
        size = (int) descriptionField.getSize().getHeight();
        descriptionButton.setSize(size, size);
        descriptionButton.setToolTipText(Messages.getText("Gage_Desc_Button_TT"));
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);

        // Create the entry type title and data field.
        JLabel entryTypeTitle = new JLabel(Messages.getText("Gage_EntryType_L"));
        entryTypeTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        entryTypeTitle.setToolTipText(Messages.getText("Gage_EntryType_TT"));
        // These three texts are what the box shows. Later code selects and compares them by text,
        // so their order only affects the display.
        Vector<String> entryTypes = new Vector<>();
        entryTypes.add(Messages.getText("Gage_EntryType_Manual"));
        entryTypes.add(Messages.getText("Gage_EntryType_External"));
        entryTypes.add(Messages.getText("Gage_EntryType_Modifiable"));

        entryTypeBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
        entryTypeBox.setModel(new DefaultComboBoxModel<String>(entryTypes));
        // The selection is set before the action listener is attached, so this initial selection
        // does not reach actionPerformed. It therefore neither changes the gage's entry type nor
        // rebuilds the panel.
        updateEntryType(true);
        entryTypeBox.setActionCommand("data_type");
        entryTypeBox.addActionListener(this);
        JButton entryTypeEmpty = new JButton(); // for V-box sizing.
        entryTypeEmpty.setVisible(false);

        // Create the units title and data field.
        unitsLabel = new JLabel(Messages.getText("Gage_Units_L"));
        unitsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        unitsLabel.setToolTipText(Messages.getText("Gage_Units_TT"));
        // The selector's choices depend on the gage type. updateUnits(true) then selects the
        // gage's current units on this thread.
        unitsBox = UnitsSelector.forGageType(gage.getGageType());
        updateUnits(true);
        JButton unitsEmpty = new JButton(); // for H-box and V-box sizing.
        unitsEmpty.setVisible(false);

        // Create the interval title and data field.
        intervaLabel = new JLabel(Messages.getText("Gage_Interval_L"));
        intervaLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        intervaLabel.setToolTipText(Messages.getText("Gage_Interval_TT"));

        // updateInterval indexes these 18 texts by position: index 0 is 1 minute, 7 is 15 minutes
        // and 17 is 24 hours.
        Vector<String> intervals = new Vector<>();
        intervals.add(Messages.getText("Gage_1min"));
        intervals.add(Messages.getText("Gage_2min"));
        intervals.add(Messages.getText("Gage_3min"));
        intervals.add(Messages.getText("Gage_4min"));
        intervals.add(Messages.getText("Gage_5min"));
        intervals.add(Messages.getText("Gage_6min"));
        intervals.add(Messages.getText("Gage_10min"));
        intervals.add(Messages.getText("Gage_15min"));
        intervals.add(Messages.getText("Gage_20min"));
        intervals.add(Messages.getText("Gage_30min"));
        intervals.add(Messages.getText("Gage_1hr"));
        intervals.add(Messages.getText("Gage_2hr"));
        intervals.add(Messages.getText("Gage_3hr"));
        intervals.add(Messages.getText("Gage_4hr"));
        intervals.add(Messages.getText("Gage_6hr"));
        intervals.add(Messages.getText("Gage_8hr"));
        intervals.add(Messages.getText("Gage_12hr"));
        intervals.add(Messages.getText("Gage_24hr"));

        intervalBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
        intervalBox.setModel(new DefaultComboBoxModel<String>(intervals));
        // Runs on the calling thread; a gage with no interval shows 15 minutes.
        updateInterval(true);
        JButton intervalEmpty = new JButton(); // for H-box and V-box sizing.
        intervalEmpty.setVisible(false);

        // Create the DSS file title and data field.
        dssFileLabel = new FormLabel(Messages.getText("Gage_DssFile_L"), true);
        dssFileLabel.setToolTipText(Messages.getText("Gage_DssFile_TT"));
        // Same empty-string default as the description, here for the DSS file path.
        String filePath = gage.getPathname().getFilePath();
        if (filePath != null && filePath.length() > 0) {
            dssFileField = new ValueField(filePath, DataFormats.pageBlock.getSize());
        }
        else dssFileField = new ValueField("", DataFormats.pageBlock.getSize());
        dssFileButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
        width = (int) dssFileField.getMaximumSize().getHeight();
        height = (int) dssFileField.getMinimumSize().getHeight();
        size = (int) dssFileField.getPreferredSize().getHeight();
        dssFileButton.setMaximumSize(new Dimension(width, width));
        dssFileButton.setMinimumSize(new Dimension(height, height));
        dssFileButton.setPreferredSize(new Dimension(size, size));
        size = (int) dssFileField.getSize().getHeight();
        dssFileButton.setSize(size, size);
        dssFileButton.setToolTipText(Messages.getText("Gage_DssFile_Button_TT"));
        dssFileButton.setActionCommand("dss_file_chooser");
        dssFileButton.addActionListener(this);
        // The panel is the focus listener, so focusLost identifies this field by this name.
        dssFileField.setName("DSS_FILE_FIELD");
        // Only this field has the focus listener. Typing a file name enables the path button once
        // focus leaves the field.
        dssFileField.addFocusListener(this);

        // Create the DSS path title and data field.
        dssPathLabel = new FormLabel(Messages.getText("Gage_DssPath_L"), true);
        dssPathLabel.setToolTipText(Messages.getText("Gage_DssPath_TT"));
        String dssPath = gage.getPathname().getDssPath();
        if (dssPath != null && dssPath.length() > 0) {
            dssPathField = new ValueField(dssPath, DataFormats.wideBlock.getSize());
        }
        else dssPathField = new ValueField("", DataFormats.wideBlock.getSize());
        dssPathButton = new JButton(IconStore.getIcon("DIALOG_OpenDss"));
        width = (int) dssPathField.getMaximumSize().getHeight();
        height = (int) dssPathField.getMinimumSize().getHeight();
        size = (int) dssPathField.getPreferredSize().getHeight();
        dssPathButton.setMaximumSize(new Dimension(width, width));
        dssPathButton.setMinimumSize(new Dimension(height, height));
        dssPathButton.setPreferredSize(new Dimension(size, size));
        size = (int) dssPathField.getSize().getHeight();
        dssPathButton.setSize(size, size);
        dssPathButton.setToolTipText(Messages.getText("Gage_DssPath_Button_TT"));
        dssPathButton.setActionCommand("dss_path_chooser");
        dssPathButton.addActionListener(this);
        // dssFileField must already hold its text, because the button state is decided from that
        // text.
        updateDssPathButton();  // Enable or disable the DSS path button.

        // Create the elevation title and data field (temperature, humidity and air pressure gages).
        if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE) ||
                gage.getGageType().equals(GageType.HUMIDITY) ||
                gage.getGageType().equals(GageType.AIR_PRESSURE)) {
            // The elevation title adds the units text of the gage's default quantity in
            // parentheses.
            String elevation = Messages.getText("Gage_Elev_L");
            elevation = elevation.concat(" (" + gage.getDefaultQuantity().getUnitsText() + ")");
            elevationLabel = new JLabel(elevation);
            elevationLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            elevationLabel.setToolTipText(Messages.getText("Gage_Elev_TT"));
            // An unset quantity leaves the field empty instead of showing a number.
            if (gage.getDefaultQuantity().isSet()) {
                double value = gage.getDefaultQuantity().value();
                elevationField = new ValueField(String.valueOf(value), DataFormats.minimalBlock.getSize());
            }
            else elevationField = new ValueField("", DataFormats.minimalBlock.getSize());
        }

        // Create the reference height title and data field (wind speed, temperature and humidity gages).
        if (gage.getGageType().equals(GageType.WINDSPEED) ||
                gage.getGageType().equals(GageType.TEMPERATURE_GAGE) ||
                gage.getGageType().equals(GageType.HUMIDITY)) {
            // Same pattern for the reference height, using the units text and value of
            // getQuantity.
            String refHeight = Messages.getText("Gage_RefHeight_L");
            refHeight = refHeight.concat(" (" + gage.getQuantity().getUnitsText() + ")");
            refHeightLabel = new JLabel(refHeight);
            refHeightLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            refHeightLabel.setToolTipText(Messages.getText("Gage_RefHeight_TT"));
            if (gage.getQuantity().isSet()) {
                double value = gage.getQuantity().value();
                refHeightField = new ValueField(String.valueOf(value), DataFormats.minimalBlock.getSize());
            }
            else refHeightField = new ValueField("", DataFormats.minimalBlock.getSize());
        }

        // Get the program settings.
        ProgramSettings settings = DataStore.getSettings();
        // Read once here. The coordinate fields below are created for this format, and the same
        // value later decides which rows addCoordinateRows adds.
        coordFormat = settings.getLatitudeLongitudeDisplay();

        // Create and add a listener to track changes in the program settings.
        modelListener = new CoefficientListener(this, settings, this);

        // Create the field labels for latitude and longitude.
        latDegLabel = new JLabel(Messages.getText("Gage_LatDeg_L"));
        latDegLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        latDegLabel.setToolTipText(Messages.getText("Gage_LatDeg_TT"));
        latMinLabel = new JLabel(Messages.getText("Gage_LatMin_L"));
        latMinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        latMinLabel.setToolTipText(Messages.getText("Gage_LatMin_TT"));
        latSecLabel = new JLabel(Messages.getText("Gage_LatSec_L"));
        latSecLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        latSecLabel.setToolTipText(Messages.getText("Gage_LatSec_TT"));
        lonDegLabel = new JLabel(Messages.getText("Gage_LonDeg_L"));
        lonDegLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        lonDegLabel.setToolTipText(Messages.getText("Gage_LonDeg_TT"));
        lonMinLabel = new JLabel(Messages.getText("Gage_LonMin_L"));
        lonMinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        lonMinLabel.setToolTipText(Messages.getText("Gage_LonMin_TT"));
        lonSecLabel = new JLabel(Messages.getText("Gage_LonSec_L"));
        lonSecLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        lonSecLabel.setToolTipText(Messages.getText("Gage_LonSec_TT"));

        // Create the latitude and longitude fields for the current display format.
        if (coordFormat == 0) {
            // The window start supplies the latitude and the window end the longitude. All three
            // fields of a coordinate are empty when that coordinate is unset.
            CoordinateValue start = gage.getWindowStart();
            if (start.isSet())
                latDegField = new ValueField(start.getDegreesText(), DataFormats.minimalBlock.getSize());
            else
                latDegField = new ValueField("", DataFormats.minimalBlock.getSize());
            if (start.isSet())
                latMinField = new ValueField(start.getMinutesText(), DataFormats.minimalBlock.getSize());
            else
                latMinField = new ValueField("", DataFormats.minimalBlock.getSize());
            if (start.isSet())
                latSecField = new ValueField(start.getSecondsText(), DataFormats.minimalBlock.getSize());
            else
                latSecField = new ValueField("", DataFormats.minimalBlock.getSize());
            CoordinateValue end = gage.getWindowEnd();
            if (end.isSet())
                lonDegField = new ValueField(end.getDegreesText(), DataFormats.minimalBlock.getSize());
            else
                lonDegField = new ValueField("", DataFormats.minimalBlock.getSize());
            if (end.isSet())
                lonMinField = new ValueField(end.getMinutesText(), DataFormats.minimalBlock.getSize());
            else
                lonMinField = new ValueField("", DataFormats.minimalBlock.getSize());
            if (end.isSet())
                lonSecField = new ValueField(end.getSecondsText(), DataFormats.minimalBlock.getSize());
            else
                lonSecField = new ValueField("", DataFormats.minimalBlock.getSize());
        }
        else if (coordFormat == 1) {
            // In decimal format only the degree fields get text, built by a ParameterValue that
            // receives the value with 5 as its second argument.
            CoordinateValue start = gage.getWindowStart();
            if (start.isSet()) {
                double value = start.getDegrees();
                ParameterValue parameter = new ParameterValue();
                parameter.setValue(value, 5);
                latDegField = new ValueField(parameter.toString(), DataFormats.minimalBlock.getSize());
            }
            else
                latDegField = new ValueField("", DataFormats.minimalBlock.getSize());
            CoordinateValue end = gage.getWindowEnd();
            if (end.isSet()) {
                double value = end.getDegrees();
                ParameterValue parameter = new ParameterValue();
                parameter.setValue(value, 5);
                lonDegField = new ValueField(parameter.toString(), DataFormats.minimalBlock.getSize());
            }
            else
                lonDegField = new ValueField("", DataFormats.minimalBlock.getSize());
            // Created empty so every coordinate field is non-null in this format too.
            latMinField = new ValueField("", DataFormats.minimalBlock.getSize());
            latSecField = new ValueField("", DataFormats.minimalBlock.getSize());
            lonMinField = new ValueField("", DataFormats.minimalBlock.getSize());
            lonSecField = new ValueField("", DataFormats.minimalBlock.getSize());
        }

        // Create the station id field (flow gages only).
        stationIdLabel = new JLabel(Messages.getText("Gage_StationId_L"));
        stationIdLabel.setToolTipText(Messages.getText("Gage_StationId_TT"));
        stationIdField = new ValueField(gage.getEPart(), DataFormats.smallBlock.getSize());

        // Create the table to store the panel components and set the component alignment.
        TableLayout layout = new TableLayout(15, 3);
        // The table has 15 rows and 3 columns, enough for the longest form: 3 fixed rows, 2 DSS
        // rows, units and interval, elevation and reference height, and 6 coordinate rows make 15.
        // Only the first three rows get weights.
        layout.setRowWeight(0, 0.75);
        layout.setRowWeight(1, 0.50);
        layout.setRowWeight(2, 1.0);

        // Set the default horizontal alignment for all cell columns.
        layout.setColumnAlignment(0, TableLayout.ALIGN_LEFT);
        // Column 0 holds titles, column 1 the data fields, and column 2 the buttons or invisible
        // placeholders.
        layout.setColumnAlignment(1, TableLayout.ALIGN_RIGHT);
        layout.setColumnAlignment(2, TableLayout.ALIGN_CENTER);

        // Set the default vertical alignment for all rows.
        layout.setRowAlignment(0, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(1, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(2, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(3, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(4, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(5, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(6, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(7, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(8, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(9, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(10, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(11, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(12, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(13, TableLayout.ALIGN_FILL);
        layout.setRowAlignment(14, TableLayout.ALIGN_FILL);
        layout.setPadding(12, 4, 4, 4);
        layout.setRowSpacing(2);
        layout.setColumnSpacing(4); // add horizontal gap of 4

        // Set the cell alignment for the titles in the first column.
        layout.setCellAlignment(0, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(1, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(2, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(3, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(4, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(5, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(6, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(7, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(8, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(9, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(10, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(11, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(12, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(13, 0, TableLayout.ALIGN_TOP);
        layout.setCellAlignment(14, 0, TableLayout.ALIGN_TOP);
        layout.setCellFill(0, 0, TableLayout.ALIGN_TOP);

        // Set the column weights.
        layout.setColumnWeight(0, 0.0);
        // Column 1, the data-field column, is the only column with a non-zero weight, so it is the
        // one set to absorb extra width.
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);

        // Add the name and description titles and data fields to the table.
        setLayout(layout);
        // These nine components (name, description and entry type rows, three each) stay in place.
        // rebuildPanels removes only the components at index 9 and above.
        add(nameTitle);
        add(nameLabel);
        add(nameEmpty);
        add(descriptionTitle);
        add(descriptionField);
        add(descriptionButton);

        // Add the data entry type title and data field to the table.
        add(entryTypeTitle);
        add(entryTypeBox);
        add(entryTypeEmpty);
        // Set before the remaining rows exist, using the gage's stored entry type and the edit
        // policy.
        updateEnabledState();
        // The remaining rows are built synchronously, so the panel is complete when the
        // constructor returns.
        rebuildPanels(true);
        // For a gage whose entry type is not a DSS type, the panel's initial values, such as the
        // 15-minute default interval and the selected units, are written into the gage at once.
        // They are then read back through the updates that reload posts.
        if (!gage.getPathname().getEntryType().isDssType()) {
            apply();
            reload();
        }
    }

    /** Updates the enabled state on all entry fields to visually represent the read-only state of the current collection. */
    private void updateEnabledState() {
        // Without save permission every field, box and button is disabled, including whichever
        // optional fields exist.
        if (!editPolicy.savePermitted()) {
            descriptionField.setEnabled(false);
            descriptionButton.setEnabled(false);
            entryTypeBox.setEnabled(false);
            dssFileField.setEnabled(false);
            dssFileButton.setEnabled(false);
            dssPathField.setEnabled(false);
            dssPathButton.setEnabled(false);
            unitsBox.setEnabled(false);
            intervalBox.setEnabled(false);
            latDegField.setEnabled(false);
            latMinField.setEnabled(false);
            latSecField.setEnabled(false);
            lonDegField.setEnabled(false);
            lonMinField.setEnabled(false);
            lonSecField.setEnabled(false);
            stationIdField.setEnabled(false);
            if (elevationField != null) elevationField.setEnabled(false);
            if (refHeightField != null) refHeightField.setEnabled(false);
        }
        else {
            // Otherwise the text fields and buttons are enabled, except the DSS path button, which
            // follows its own rule in updateDssPathButton.
            descriptionField.setEnabled(true);
            descriptionButton.setEnabled(true);
            entryTypeBox.setEnabled(true);
            dssFileField.setEnabled(true);
            dssFileButton.setEnabled(true);
            dssPathField.setEnabled(true);
            updateDssPathButton();
            latDegField.setEnabled(true);
            latMinField.setEnabled(true);
            latSecField.setEnabled(true);
            lonDegField.setEnabled(true);
            lonMinField.setEnabled(true);
            lonSecField.setEnabled(true);
            stationIdField.setEnabled(true);
            if (elevationField != null) elevationField.setEnabled(true);
            if (refHeightField != null) refHeightField.setEnabled(true);
            // A crop coefficient gage never gets an editable units box; for other gages, only
            // manual entry enables it.
            if (gage.getGageType().equals(GageType.CROP_COEFFICIENT)) {
                unitsBox.setEnabled(false);
            } else if (gage.getPathname().getEntryType().equals(EntryType.MANUAL_ENTRY)) {
                unitsBox.setEnabled(true);
            } else {
                unitsBox.setEnabled(false);
            }
            // This second check sets the final state. Manual entry enables the interval box and
            // the units box (except for crop coefficient gages), and external or modifiable DSS
            // disables both.
            if (gage.getPathname().getEntryType().equals(EntryType.MANUAL_ENTRY)) {
                unitsBox.setEnabled(!gage.getGageType().equals(GageType.CROP_COEFFICIENT));
                intervalBox.setEnabled(true);
            } else {
                unitsBox.setEnabled(false);
                intervalBox.setEnabled(false);
            }
        }
    }

    /** Synchronizes the entry type component with the actual type. */
    private void updateEntryType(boolean sync) {
        // With sync true the box is set on the calling thread, and the same text is recorded as
        // its original value.
        if (sync) {
            // Any type other than external or modifiable DSS is shown as manual entry.
            EntryType type = gage.getPathname().getEntryType();
            if (type.equals(EntryType.EXTERNAL_DSS)) {
                entryTypeBox.setSelectedItem(Messages.getText("Gage_EntryType_External"));
                entryTypeBox.setOriginalValue(Messages.getText("Gage_EntryType_External"));
            } else if (type.equals(EntryType.MODIFIABLE_DSS)) {
                entryTypeBox.setSelectedItem(Messages.getText("Gage_EntryType_Modifiable"));
                entryTypeBox.setOriginalValue(Messages.getText("Gage_EntryType_Modifiable"));
            } else {
                entryTypeBox.setSelectedItem(Messages.getText("Gage_EntryType_Manual"));
                entryTypeBox.setOriginalValue(Messages.getText("Gage_EntryType_Manual"));
            }
        } else {
            // The type is read now on the calling thread, and EntryTypeUpdater applies it later on
            // the event thread.
            EntryType type = gage.getPathname().getEntryType();
            SwingUtilities.invokeLater(new EntryTypeUpdater(this, type));
        }
    }

    /**
     * Selects the gage's units in the units box, either at once or after a pool thread call and
     * the Swing event queue. If getSourceFile throws on the pool thread, thenRun is skipped and
     * the box is not updated.
     */
    private void updateUnits(boolean sync) {
        Runnable updateUnits = () -> {
            // A posted runnable can execute after dispose has cleared gage, so it returns without
            // doing anything once disposed is set.
            if (disposed)
                return;
            // A manual gage with no units stored yet shows its type's default units of the
            // project's unit system.
            String units = gage.getSourceFile();
            if (units.isBlank() && gage.getPathname().getEntryType().isManualEntry())
                units = DataStore.getSettings().getUnitSystem() == 2 ? gage.getGageType().getDefaultSiUnits()
                        : gage.getGageType().getDefaultEnglishUnits();
            // UnitUtil.parse turns the units text into a Unit for the selector. For example, a
            // manual gage with blank stored units in a project whose unit system is 2 gets its
            // type's SI default here.
            applyUnits(UnitUtil.parse(units));
        };
        // With sync true the unit update runs at once on the calling thread; otherwise
        // getSourceFile first runs on a pool thread and the update is posted to the Swing event queue.
        if (sync)
            updateUnits.run();
        else
            CompletableFuture.runAsync(() -> gage.getSourceFile())
                    .thenRun(() -> SwingUtilities.invokeLater(updateUnits));
    }

    /**
     * Selects the given unit together with the gage's precipitation type, after refreshing the
     * selector's entry-type dependent item.
     */
    private void applyUnits(Unit<?> unit) {
        PrecipType type = gage.getPrecipType();
        EntryType entryType = gage.getPathname().getEntryType();
        // A manual gage with no records yet has no precipitation type; its values are written incremental.
        if (type == PrecipType.UNSPECIFIED_PRECIP && entryType.isManualEntry())
            type = PrecipType.INCREMENTAL_PRECIP;
        // The entry-type item is refreshed before selectUnits, so the selection is made against
        // the item list for the current entry type.
        unitsBox.updateManualEntryItem(entryType);
        unitsBox.selectUnits(unit, type);
    }

    /** Synchronizes the data interval component with the actual interval. */
    private void updateInterval(boolean sync) {
        // With sync true the box is set now. An interval that matches none of the 18 listed
        // values, for example 45 minutes, leaves both the selection and the original value as they
        // were.
        if (sync) {
            int mins = gage.getIntervalMinutes();
            // Integer.MIN_VALUE marks a gage with no interval. It is shown as 15 minutes at index
            // 7, the same as a stored 15.
            if (mins == Integer.MIN_VALUE) {
                intervalBox.setSelectedIndex(7);
                intervalBox.setOriginalValue(Messages.getText("Gage_15min"));
            }
            else if (mins == 1) {
                intervalBox.setSelectedIndex(0);
                intervalBox.setOriginalValue(Messages.getText("Gage_1min"));
            }
            else if (mins == 2) {
                intervalBox.setSelectedIndex(1);
                intervalBox.setOriginalValue(Messages.getText("Gage_2min"));
            }
            else if (mins == 3) {
                intervalBox.setSelectedIndex(2);
                intervalBox.setOriginalValue(Messages.getText("Gage_3min"));
            }
            else if (mins == 4) {
                intervalBox.setSelectedIndex(3);
                intervalBox.setOriginalValue(Messages.getText("Gage_4min"));
            }
            else if (mins == 5) {
                intervalBox.setSelectedIndex(4);
                intervalBox.setOriginalValue(Messages.getText("Gage_5min"));
            }
            else if (mins == 6) {
                intervalBox.setSelectedIndex(5);
                intervalBox.setOriginalValue(Messages.getText("Gage_6min"));
            }
            else if (mins == 10) {
                intervalBox.setSelectedIndex(6);
                intervalBox.setOriginalValue(Messages.getText("Gage_10min"));
            }
            else if (mins == 15) {
                intervalBox.setSelectedIndex(7);
                intervalBox.setOriginalValue(Messages.getText("Gage_15min"));
            }
            else if (mins == 20) {
                intervalBox.setSelectedIndex(8);
                intervalBox.setOriginalValue(Messages.getText("Gage_20min"));
            }
            else if (mins == 30) {
                intervalBox.setSelectedIndex(9);
                intervalBox.setOriginalValue(Messages.getText("Gage_30min"));
            }
            else if (mins == 60) {
                intervalBox.setSelectedIndex(10);
                intervalBox.setOriginalValue(Messages.getText("Gage_1hr"));
            }
            else if (mins == 120) {
                intervalBox.setSelectedIndex(11);
                intervalBox.setOriginalValue(Messages.getText("Gage_2hr"));
            }
            else if (mins == 180) {
                intervalBox.setSelectedIndex(12);
                intervalBox.setOriginalValue(Messages.getText("Gage_3hr"));
            }
            else if (mins == 240) {
                intervalBox.setSelectedIndex(13);
                intervalBox.setOriginalValue(Messages.getText("Gage_4hr"));
            }
            else if (mins == 360) {
                intervalBox.setSelectedIndex(14);
                intervalBox.setOriginalValue(Messages.getText("Gage_6hr"));
            }
            else if (mins == 480) {
                intervalBox.setSelectedIndex(15);
                intervalBox.setOriginalValue(Messages.getText("Gage_8hr"));
            }
            else if (mins == 720) {
                intervalBox.setSelectedIndex(16);
                intervalBox.setOriginalValue(Messages.getText("Gage_12hr"));
            }
            else if (mins == 1440) {
                intervalBox.setSelectedIndex(17);
                intervalBox.setOriginalValue(Messages.getText("Gage_24hr"));
            }
        }
        else {
            // Read on the calling thread and passed to IntervalUpdater2 to apply on the event
            // thread.
            int mins = gage.getIntervalMinutes();
            SwingUtilities.invokeLater(new IntervalUpdater2(this, mins));
        }
    }

    /**
     * Rebuilds the components below the entry type row for the current entry type and gage type.
     *
     * @param sync is true to rebuild immediately, false to post the rebuild to the Swing event queue.
     */
    final void rebuildPanels(boolean sync) {
        // Components are removed and added directly here, so this branch belongs on the Swing
        // event thread; the false branch posts the same work there through GagePanelRebuilder.
        if (sync) {
            // Initially clear existing panel components.
            int count = getComponentCount();
            // Everything from index 9 on is removed by repeatedly removing index 9. With 30
            // components, the loop runs 21 times and leaves the 9 fixed ones.
            if (count > 9) {
                for (int i = count; i > 9; --i)
                    remove(9);
            }

            // Add the external or modifiable data path components.
            String type = (String) entryTypeBox.getSelectedItem();
            // The choice comes from the box, not the gage, so the rows follow the selection even
            // before apply stores it. External and modifiable DSS get the same file and path rows,
            // and manual entry gets none.
            if (type.compareTo(Messages.getText("Gage_EntryType_External")) == 0) {
                add(dssFileLabel);
                add(dssFileField);
                add(dssFileButton);
                add(dssPathLabel);
                add(dssPathField);
                add(dssPathButton);
            } else if (type.compareTo(Messages.getText("Gage_EntryType_Modifiable")) == 0) {
                add(dssFileLabel);
                add(dssFileField);
                add(dssFileButton);
                add(dssPathLabel);
                add(dssPathField);
                add(dssPathButton);
            }
            // Units and interval rows are added for every entry type; updateEnabledState decides
            // whether they can be edited.
            add(unitsLabel);
            add(unitsBox);
            JButton unitsButtonEmpty = new JButton();
            unitsButtonEmpty.setVisible(false);
            add(unitsButtonEmpty);
            add(intervaLabel);
            add(intervalBox);
            JButton intervalButtonEmpty = new JButton();
            intervalButtonEmpty.setVisible(false);
            add(intervalButtonEmpty);
            // Each branch adds only fields that buildLayout created for that gage type, so none is
            // null. Temperature and humidity get elevation and reference height, air pressure gets
            // elevation, wind speed gets reference height, flow gets the station id, and other
            // types get nothing extra.
            GageType gageType = gage.getGageType();

            // Add the additional gage-dependent components.
            if (gageType.equals(GageType.TEMPERATURE_GAGE)) {
                add(elevationLabel);
                add(elevationField);
                JButton elevationEmpty = new JButton();
                elevationEmpty.setVisible(false);
                add(elevationEmpty);
                add(refHeightLabel);
                add(refHeightField);
                JButton refEmpty = new JButton();
                refEmpty.setVisible(false);
                add(refEmpty);
            } else if (gageType.equals(GageType.AIR_PRESSURE)) {
                add(elevationLabel);
                add(elevationField);
                JButton elevationEmpty = new JButton();
                elevationEmpty.setVisible(false);
                add(elevationEmpty);
            } else if (gageType.equals(GageType.WINDSPEED)) {
                add(refHeightLabel);
                add(refHeightField);
                JButton refEmpty = new JButton();
                refEmpty.setVisible(false);
                add(refEmpty);
            } else if (gageType.equals(GageType.HUMIDITY)) {
                add(elevationLabel);
                add(elevationField);
                JButton elevationEmpty = new JButton();
                elevationEmpty.setVisible(false);
                add(elevationEmpty);
                add(refHeightLabel);
                add(refHeightField);
                JButton refEmpty = new JButton();
                refEmpty.setVisible(false);
                add(refEmpty);
            } else if (gageType.equals(GageType.FLOW_GAGE)) {
                add(stationIdLabel);
                add(stationIdField);
                JButton stationIdEmpty = new JButton();
                stationIdEmpty.setVisible(false);
                add(stationIdEmpty);
            }

            // Add the latitude and longitude fields.
            addCoordinateRows();

            // Update the DSS path button.
            updateDssPathButton();

            // Reset the panel.
            invalidate();
            // invalidate, validate and repaint make the layout place the new set of components and
            // draw them.
            validate();
            repaint();
        } else {

            // Create a runnable to rebuild the panels and post it to the Swing event queue.
            SwingUtilities.invokeLater(new GagePanelRebuilder(this));

        }

    }

    /**
     * Adds the latitude and longitude rows depending on the current coordinate display format.
     */
    final void addCoordinateRows() {

        // Add the latitude rows.
        if (coordFormat == 0) {
            // Six rows in degrees, minutes and seconds, latitude first, each closed by an
            // invisible placeholder in the third column.
            add(latDegLabel);
            add(latDegField);
            JButton degEmpty = new JButton();
            degEmpty.setVisible(false);
            add(degEmpty);
            add(latMinLabel);
            add(latMinField);
            JButton minEmpty = new JButton();
            minEmpty.setVisible(false);
            add(minEmpty);
            add(latSecLabel);
            add(latSecField);
            JButton secEmpty = new JButton();
            secEmpty.setVisible(false);
            add(secEmpty);

            // Add the longitude rows.
            add(lonDegLabel);
            add(lonDegField);
            JButton lonEmpty = new JButton();
            lonEmpty.setVisible(false);
            add(lonEmpty);
            add(lonMinLabel);
            add(lonMinField);
            JButton lonMinEmpty = new JButton();
            lonMinEmpty.setVisible(false);
            add(lonMinEmpty);
            add(lonSecLabel);
            add(lonSecField);
            JButton lonSecEmpty = new JButton();
            lonSecEmpty.setVisible(false);
            add(lonSecEmpty);
        }
        else if (coordFormat == 1) {
            // In decimal format only the two degree rows are added; the minute and second fields
            // stay off the panel.
            add(latDegLabel);
            add(latDegField);
            JButton degEmpty = new JButton();
            degEmpty.setVisible(false);
            add(degEmpty);
            add(lonDegLabel);
            add(lonDegField);
            JButton lonEmpty = new JButton();
            lonEmpty.setVisible(false);
            add(lonEmpty);
        }
    }

    /** Synchronizes the displayed fields with the selected gage. */
    @Override
    public void reload() {
        // Most steps post tasks to the Swing event queue, which runs them in posting order. The
        // rebuild is posted last, so it runs after the updaters posted before it. The units update
        // waits for its pool task first and can run after the rebuild.
        updateDescription(gage.getBPart()); // descriptionField
        updateEntryType(false); // entryTypeBox
        updateEnvironmentValues(); // units, elevation & reference height
        updateInterval(false); // interval
        updateDssFile(); // dssFileField
        updateDssPath(); // dssPathField
        updateElevation(); // elevationField
        updateRefHeight(); // refHeightField
        updateCoordinates(gage.getWindowStart(), gage.getWindowEnd()); // coordinateFields
        rebuildPanels(false); // panel components
    }

    /**
     * Updates the displayed gage name.
     *
     * @param title is the new name text.
     */
    protected void updateGageName(String title) {
        // Create a runnable to update a label and post it to the Swing event queue.
        SwingUtilities.invokeLater(new LabelTextUpdater4(this, title));
    }

    /**
     * Synchronizes the displayed gage description with the gage.
     *
     * @param description is the new description value.
     */
    protected void updateDescription(String description) {
        // Create a runnable to update the description field and post it to the Swing event queue.
        SwingUtilities.invokeLater(new ComboItemUpdater(this, description));
    }

    /**
     * Synchronizes the displayed DSS file with the gage.
     */
    protected void updateDssFile() {

        // Create a runnable to update the DSS file field and post it to the Swing event queue.
        String filePath = gage.getPathname().getFilePath();
        // The file path is read now and handed to ChartTitleUpdater, which applies it later on the
        // event thread.
        SwingUtilities.invokeLater(new ChartTitleUpdater(this, filePath));
    }

    /**
     * Synchronizes the displayed DSS path with the gage.
     */
    protected void updateDssPath() {
        // The path is read on the calling thread. The posted task does nothing if the panel has
        // been disposed by the time it runs.
        String path = gage.getPathname().getDssPath();
        Runnable updater = () ->  {
            if (disposed)
                return;
            dssPathField.resetText(path);
        };
        SwingUtilities.invokeLater(updater);
    }

    /**
     * Synchronizes the displayed units, elevation and reference height values with the gage.
     */
    protected void updateEnvironmentValues() {
        // updateUnits(false) leaves the units update to a pool thread and then the event queue;
        // the other four calls each post one task.
        updateUnits(false);
        updateElevation();
        updateRefHeight();
        updateElevationText();
        updateRefHeightText();
    }

    /**
     * Updates the elevation label units text.
     */
    protected void updateElevationText() {
        String units = "";
        // If getDefaultQuantity returns null this call throws NullPointerException, which is
        // caught so the label gets an empty units text.
        try {
            units = gage.getDefaultQuantity().getUnitsText();
        }
        catch (NullPointerException npe) {
            units = "";
        }
        SwingUtilities.invokeLater(new ElevationLabelUpdater(this, units));
    }

    /**
     * Synchronizes the elevation field with the gage.
     */
    protected void updateElevation() {
        // The text is taken from the gage on the calling thread even for gages without an
        // elevation field. The posted task then does nothing when the field is null.
        String value = gage.getDefaultQuantity().toString();
        SwingUtilities.invokeLater(() ->
                Optional.ofNullable(elevationField).ifPresent(field -> field.resetText(value)));
    }

    /**
     * Updates the reference height label units text.
     */
    protected void updateRefHeightText() {
        String units = "";
        try {
            units = gage.getQuantity().getUnitsText();
        }
        catch (NullPointerException npe) {
            units = "";
        }
        SwingUtilities.invokeLater(new RefHeightLabelUpdater(this, units));
    }

    /**
     * Synchronizes the reference height field with the gage.
     */
    protected void updateRefHeight() {
        // Same approach for the reference height: the text comes from getQuantity, and the posted
        // task skips a null field.
        String value = gage.getQuantity().toString();
        SwingUtilities.invokeLater(() ->
                Optional.ofNullable(refHeightField).ifPresent(field -> field.resetText(value)));
    }

    /**
     * Synchronizes the displayed coordinates with the gage.
     *
     * @param start is the gage latitude.
     * @param end is the gage longitude.
     */
    protected void updateCoordinates(CoordinateValue start, CoordinateValue end) {
        // start is the latitude and end the longitude; StatsUpdater applies them on the event
        // thread.
        SwingUtilities.invokeLater(new StatsUpdater(this, start, end));
    }

    /** Updates the gage with the modifications in the panel. */
    @Override
    public boolean apply() {

        // Initialize the status and the decimal separator setting.
        boolean status = true;
        // Only the decimal-degrees branch below uses this separator, to parse the latitude and
        // longitude text.
        int separator = DataStore.getSettings().getDecimalSeparator();

        // Stop tracking data changes while the gage is updated.
        if (dataListener != null) {
            // Released before any setter runs and re-created at the end, so the writes below are
            // made with no data listener attached.
            dataListener.release();
            dataListener = null;
        }

        // The general fields are written first and always. Only coordinate errors make apply
        // return false.
        gage.setDPart(descriptionField.getText());
        gage.setEPart(stationIdField.getText());
        // resetText is given the text just stored, so the field now holds exactly what the gage
        // received.
        stationIdField.resetText(stationIdField.getText());

        // Handle gage data specifics.
        if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE) ||
                gage.getGageType().equals(GageType.AIR_PRESSURE) ||
                gage.getGageType().equals(GageType.HUMIDITY)) {
            // The elevation text goes through HecDouble and setQuantity. This runs only for the
            // gage types that have an elevation field, so the field is not null here.
            gage.setQuantity(new HecDouble(elevationField.getText()));
        }
        if (gage.getGageType().equals(GageType.TEMPERATURE_GAGE) ||
                gage.getGageType().equals(GageType.WINDSPEED) ||
                gage.getGageType().equals(GageType.HUMIDITY)) {
            // The reference height text is stored with setUnits, again only for the gage types
            // that own that field.
            gage.setUnits(refHeightField.getText());
        }

        // Use the entry type to determine the data field update strategy.
        String type = (String) entryTypeBox.getSelectedItem();
        // External and modifiable DSS store the entry type plus the file and path texts as typed;
        // the interval and units boxes are not read for them.
        if (type.compareTo(Messages.getText("Gage_EntryType_External")) == 0) {
            gage.setPathPart(EntryType.EXTERNAL_DSS);
            gage.setDirectoryPath(dssFileField.getText());
            gage.setRelativePath(dssPathField.getText());
        } else if (type.compareTo(Messages.getText("Gage_EntryType_Modifiable")) == 0) {
            gage.setPathPart(EntryType.MODIFIABLE_DSS);
            gage.setDirectoryPath(dssFileField.getText());
            gage.setRelativePath(dssPathField.getText());
        } else {
            DataEntryCopier copier;
            gage.setPathPart(EntryType.MANUAL_ENTRY);
            // For manual entry the entry type is set first, and then a copier created for the gage
            // receives the interval, units and precipitation type.
            copier = DataEntryCopier.create(gage);
            String interval = (String) intervalBox.getSelectedItem();
            // The selected text is mapped back to minutes, for example the 2-hour entry to 120. A
            // text matching none of the 18 leaves the copier's interval unchanged.
            if (interval.compareTo(Messages.getText("Gage_1min")) == 0)
                copier.setInterval(1);
            else if (interval.compareTo(Messages.getText("Gage_2min")) == 0)
                copier.setInterval(2);
            else if (interval.compareTo(Messages.getText("Gage_3min")) == 0)
                copier.setInterval(3);
            else if (interval.compareTo(Messages.getText("Gage_4min")) == 0)
                copier.setInterval(4);
            else if (interval.compareTo(Messages.getText("Gage_5min")) == 0)
                copier.setInterval(5);
            else if (interval.compareTo(Messages.getText("Gage_6min")) == 0)
                copier.setInterval(6);
            else if (interval.compareTo(Messages.getText("Gage_10min")) == 0)
                copier.setInterval(10);
            else if (interval.compareTo(Messages.getText("Gage_15min")) == 0)
                copier.setInterval(15);
            else if (interval.compareTo(Messages.getText("Gage_20min")) == 0)
                copier.setInterval(20);
            else if (interval.compareTo(Messages.getText("Gage_30min")) == 0)
                copier.setInterval(30);
            else if (interval.compareTo(Messages.getText("Gage_1hr")) == 0)
                copier.setInterval(60);
            else if (interval.compareTo(Messages.getText("Gage_2hr")) == 0)
                copier.setInterval(120);
            else if (interval.compareTo(Messages.getText("Gage_3hr")) == 0)
                copier.setInterval(180);
            else if (interval.compareTo(Messages.getText("Gage_4hr")) == 0)
                copier.setInterval(240);
            else if (interval.compareTo(Messages.getText("Gage_6hr")) == 0)
                copier.setInterval(360);
            else if (interval.compareTo(Messages.getText("Gage_8hr")) == 0)
                copier.setInterval(480);
            else if (interval.compareTo(Messages.getText("Gage_12hr")) == 0)
                copier.setInterval(720);
            else if (interval.compareTo(Messages.getText("Gage_24hr")) == 0)
                copier.setInterval(1440);
            // The units always come from the selector's current unit, whatever the precipitation
            // type below is set to.
            copier.setUnits(unitsBox.getUnit());

            // Update the flag to indicate whether the time series collection includes cumulative values.
            String unitType = unitsBox.getSelectedUnitKey();
            // Cumulative inch or millimetre keys mark the series cumulative, and incremental ones
            // mark it incremental. Any other key leaves the copier's type unchanged.
            if (unitType.equals(Messages.getText("Gage_Units_CumIN")) || unitType.equals(Messages.getText("Gage_Units_CumMM"))) {
                copier.setType(PrecipType.CUMULATIVE_PRECIP);
            }
            else if (unitType.equals(Messages.getText("Gage_Units_IncIN")) || unitType.equals(Messages.getText("Gage_Units_IncMM"))) {
                copier.setType(PrecipType.INCREMENTAL_PRECIP);
            }
        }

        int degrees;
        int minutes;
        int seconds;
        CoordinateValue coords;
        if (coordFormat == 0) {

            // Update the latitude.
            degrees = Integer.MIN_VALUE;
            minutes = Integer.MIN_VALUE;
            seconds = Integer.MIN_VALUE;
            coords = gage.getWindowStart();
            // Integer.MIN_VALUE stands for an empty field. Text that is not a whole number, such
            // as 38.5, throws NumberFormatException and sets error to -1.
            int error = 0;
            try {
                if (latDegField.getText().length() > 0) degrees = Integer.parseInt(latDegField.getText());
                if (latMinField.getText().length() > 0) minutes = Integer.parseInt(latMinField.getText());
                if (latSecField.getText().length() > 0) seconds = Integer.parseInt(latSecField.getText());
                // All three fields empty clears the latitude. Otherwise empty parts count as zero:
                // 38, empty and 30 becomes setDms(38, 0, 30), and any non-zero result from setDms
                // counts as an error.
                if (degrees == Integer.MIN_VALUE && minutes == Integer.MIN_VALUE && seconds == Integer.MIN_VALUE)
                    coords.reset();
                else {
                    if (degrees == Integer.MIN_VALUE) degrees = 0;
                    if (minutes == Integer.MIN_VALUE) minutes = 0;
                    if (seconds == Integer.MIN_VALUE) seconds = 0;
                    error = coords.setDms(degrees, minutes, seconds);
                }
            }
            catch (NumberFormatException nfe) {
                // A parse failure skips setDms, so the stored latitude stays as it was; the
                // longitude below is still processed.
                error = -1;
            }

            // Update the longitude.
            degrees = Integer.MIN_VALUE;
            minutes = Integer.MIN_VALUE;
            seconds = Integer.MIN_VALUE;
            // The longitude repeats the same steps with its own fields and its own error code.
            coords = gage.getWindowEnd();
            int error2 = 0;
            try {
                if (lonDegField.getText().length() > 0) degrees = Integer.parseInt(lonDegField.getText());
                if (lonMinField.getText().length() > 0) minutes = Integer.parseInt(lonMinField.getText());
                if (lonSecField.getText().length() > 0) seconds = Integer.parseInt(lonSecField.getText());
                if (degrees == Integer.MIN_VALUE && minutes == Integer.MIN_VALUE && seconds == Integer.MIN_VALUE)
                    coords.reset();
                else {
                    if (degrees == Integer.MIN_VALUE) degrees = 0;
                    if (minutes == Integer.MIN_VALUE) minutes = 0;
                    if (seconds == Integer.MIN_VALUE) seconds = 0;
                    error2 = coords.setDms(degrees, minutes, seconds);
                }
            }
            catch (NumberFormatException nfe) {
                error2 = -1;
            }
            // Either coordinate failing makes apply return false, even though every other field
            // has already been written.
            if (error != 0 || error2 != 0) status = false;
        }
        else if (coordFormat == 1) {

            // Update the latitude.
            double degrees2 = -Float.MAX_VALUE;
            coords = gage.getWindowStart();
            int decPlaces = 0;
            if (latDegField.getText().length() > 0) {
                ParameterValue value = new ParameterValue();
                // The text is parsed with the decimal separator from the program settings. Text
                // that gives no set value leaves the coordinate unchanged and makes apply return
                // false.
                value.setValue(latDegField.getText(), separator);
                if (value.isSet())
                    coords.setDegrees(value.value());
                else
                    status = false;
            }
            else
                coords.reset();

            // Update the longitude.
            degrees2 = -Float.MAX_VALUE;
            // The longitude follows the latitude rules: empty text resets it, and text that gives
            // no set value leaves it unchanged and makes apply return false.
            coords = gage.getWindowEnd();
            decPlaces = 0;
            if (lonDegField.getText().length() > 0) {
                ParameterValue value = new ParameterValue();
                value.setValue(lonDegField.getText(), separator);
                if (value.isSet())
                    coords.setDegrees(value.value());
                else
                    status = false;
            }
            else
                coords.reset();
        }

        // Re-attached only after every gage setter above has run, so the listener tracks changes
        // made after apply.
        dataListener = new ProfileListener(this, gage, this);
        // False only when a latitude or longitude entry could not be stored.
        return status;
    }

    /** Enables or disables the DSS path button based on the file name text field contents. */
    protected void updateDssPathButton() {
        // Without save permission the button stays disabled, whatever the file field holds.
        if (!editPolicy.savePermitted()) {
            dssPathButton.setEnabled(false);
        }
        else {
            // Any non-empty file text enables the button. Whether the file exists and ends in .dss
            // is checked only when the button is pressed.
            String filePath = dssFileField.getText();
            if (filePath == null || filePath.length() < 1)
                dssPathButton.setEnabled(false);
            else
                dssPathButton.setEnabled(true);
        }
    }

    // Listener methods. ============================================================================================================================

    /**
     * This method isn't needed.
     */
    @Override
    public void focusGained(FocusEvent event) {}

    /**
     * Updates the DSS path button when the DSS file field loses focus.
     */
    @Override
    public void focusLost(FocusEvent event) {
        // Only the DSS file field registers this listener; it is matched by the name set in
        // buildLayout.
        if (event.getComponent().getName().compareTo("DSS_FILE_FIELD") == 0) updateDssPathButton();
    }

    /**
     * Handles the entry type, description, DSS file and DSS path actions.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // The gage's entry type changes here at once, before apply. Each branch changes the gage
        // only if it is not already of the chosen type, so reselecting the current type only
        // rebuilds the rows.
        if (command.compareTo("data_type") == 0) {
            String  type = (String) entryTypeBox.getSelectedItem();

            // Switch to external DSS entry.
            if (type.compareTo(Messages.getText("Gage_EntryType_External")) == 0) {
                if (!gage.getPathname().getEntryType().equals(EntryType.EXTERNAL_DSS)) {
                    // Switching to external DSS sets the type first, then calls resolveProjectPath
                    // and then resetPath on the gage.
                    gage.setPathPart(EntryType.EXTERNAL_DSS);
                    gage.resolveProjectPath();
                    gage.resetPath();
                }
            }
            // Switch to modifiable DSS entry.
            else if (type.compareTo(Messages.getText("Gage_EntryType_Modifiable")) == 0) {
                if (!gage.getPathname().getEntryType().equals(EntryType.MODIFIABLE_DSS)) {
                    gage.setPathPart(EntryType.MODIFIABLE_DSS);
                    // For modifiable DSS, the B part text and the file name are read before
                    // setSeriesName changes the gage, and the series is then removed under the
                    // file name read earlier.
                    String bPart = gage.getBPartText();
                    String filePath = gage.getFileName();
                    gage.setSeriesName(bPart);
                    gage.removeSeries(filePath);
                }
            }
            // Switch to manual entry.
            else {
                if (!gage.getPathname().getEntryType().equals(EntryType.MANUAL_ENTRY)) {
                    gage.setPathPart(EntryType.MANUAL_ENTRY);
                    gage.resolveProjectPath();
                    gage.resetPath();
                    // Only the switch to manual entry refreshes units, elevation and reference
                    // height, so the units box can show the manual defaults that updateUnits
                    // picks.
                    updateEnvironmentValues();
                }
            }

            // Rebuild the panel to accommodate any changes to the entry type and reset the enabled
            // state of the field components.
            rebuildPanels(true);
            // Runs after setPathPart, so the units and interval boxes are enabled for the new
            // entry type.
            updateEnabledState();
        }
        // Process an element description modification request.
        else if (command.compareTo("description") == 0) {
            DescriptionDialog editor = null;
            // The ancestor four levels up decides the dialog owner. An ExplorerPanel uses the main
            // frame, and any other JPanel uses the component three levels above it, cast to Frame.
            Component parent = this.getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                editor = new DescriptionDialog(Hms.hmsFrame(), descriptionField, nameLabel.getText(), Messages.getText("Gage_Desc"));
            }
            else if (parent instanceof JPanel) {
                Frame source = (Frame) parent.getParent().getParent().getParent();
                editor = new DescriptionDialog(source, descriptionField, nameLabel.getText(), Messages.getText("Gage_Desc"));
            }
            // When the ancestor is neither, editor stays null, the NullPointerException from
            // initialize is caught, and no dialog opens.
            try {
                editor.initialize();
                editor.display(true);
            }
            catch (NullPointerException nullex) {}

        }
        // Process a file modification request.
        else if (command.compareTo("dss_file_chooser") == 0) {
            JFileChooser dssFileChooser = new JFileChooser();

            // Add a file filter for DSS files.
            ExtensionFileFilter dssFilter = new ExtensionFileFilter();
            dssFilter.addExtension("dss");
            dssFilter.setDescription(Messages.getText("Gage_DssFileChooser_Extension") + " (*.dss)");
            dssFileChooser.addChoosableFileFilter(dssFilter);
            dssFileChooser.setFileFilter(dssFilter);

            // Set the dialog title and current directory value for the file chooser.
            dssFileChooser.setDialogTitle(Messages.getText("Gage_DssFileChooser_Title"));
            // The chooser starts in the last directory from the settings only if that path exists;
            // otherwise it keeps its own default directory.
            String last = DataStore.getSettings().getLastDirectory();
            File old = new File(last);
            if (old.exists()) dssFileChooser.setCurrentDirectory(old);
            int returnValue = dssFileChooser.showDialog(Hms.hmsFrame(), Messages.getText("Gage_DssFileChooser_Select"));
            if (returnValue == JFileChooser.APPROVE_OPTION) {

                // Retrieve the file and remember the last directory used.
                File selectedFile = dssFileChooser.getSelectedFile();
                // The parent directory of the chosen file becomes the new last directory for later
                // choosers.
                DataStore.getSettings().setLastDirectory(selectedFile.getParent());
                dssFileField.setText(selectedFile.getPath());

                // setText does not go through focusLost, so the path button state is updated here
                // directly.
                updateDssPathButton();

            }

        }
        // Process a DSS Path dialog/modification request.
        else if (command.compareTo("dss_path_chooser") == 0) {
            String filePath = dssFileField.getText();
            // The text must end in .dss in any letter case and name an existing file: data/run.DSS
            // passes, run.dss.bak does not. On failure an error dialog is shown and the method
            // returns.
            if (!filePath.toLowerCase().matches(".*\\.dss") || !(new File(filePath)).exists()) {
                JOptionPane.showMessageDialog(this, Messages.getText("DssErrorMessage"), Messages.getText("DssErrorTitle"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Open the dss path dialog.
            DssPathDialog DssPathDialog = new DssPathDialog(filePath);
            // The dialog is placed relative to the main frame's parent frame.
            DssPathDialog.setLocationRelativeTo(Hms.hmsFrame().getParentFrame());
            DssPathDialog.setVisible(true);
            // The selection is read as soon as setVisible returns; a null result leaves the path
            // field as it was.
            String pathName = DssPathDialog.getSelectedPathname();

            if (pathName != null)
                dssPathField.setText(pathName);

        }
    }

}
