package hms.gui.raster;

import hms.Hms;
import hms.Messages;
import hms.cache.SpatialValueSource;
import hms.gui.PreservedTabbedPane;
import hms.gui.WindowStateStorable;
import hms.map.color.DisplayRange;
import hms.map.color.RasterDisplayProperties;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariableType;
import hms.util.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

/**
 * Raster editor dialog for display classification
 */
public class RasterEditorDialog extends JDialog implements WindowStateStorable {

    /**
     * The constructor needs properties, type and source assigned before initComponents runs.
     */
    private static final Logger logger = Logger.getLogger(RasterEditorDialog.class.getName());
    private PreservedTabbedPane tabbedPane;
    // display tab
    private DisplayOptionsPanel displayPanel;
    // classify tab
    private SymbologyPanel classifyPanel;
    private OutOfRangeColorPanel outOfRangePanel;
    private ClassBreakPanel classTable;
    // dialog buttons
    private JButton applyButton;
    private Float dataMin;
    private Float dataMax;
    private final String dataSource;
    private final SpatialVariableType variableType;
    private final transient RasterDisplayProperties properties;
    /**
     * addMethod appends to this list, so findMethod also sees methods added after construction.
     */
    private final transient List<SymbologyMethod> classificationMethods = SymbologyMethod.getAvailableMethods();
    /**
     * Filled only through addPreset; findPreset searches this list.
     */
    private final List<RasterStyle> presets = new ArrayList<>();

    /**
     * Constructs a RasterEditorDialog and initializes the UI components.
     *
     * @param properties The initial raster display properties.
     * @param type The spatial variable type being edited.
     * @param source The data source for the raster.
     */
    public RasterEditorDialog(RasterDisplayProperties properties, SpatialVariableType type, String source) {

        this.variableType = type;
        this.dataSource = source;
        this.properties = properties;

        // Must run before the setters below because it creates classifyPanel, displayPanel,
        // outOfRangePanel, classTable and applyButton. It also reads properties for the
        // out-of-range colors, so the field assignments above must come first.
        initComponents();

        // setup UI components with properties
        classifyPanel.setSelectedMode(properties.getType());
        // In stretch mode the saved method is not pushed into the panel.
        if (!properties.getType().equals(RasterDisplayProperties.SYMBOLOGY_STRETCH)) {
            classifyPanel.setSelectedMethod(properties.getMethod());
        }
        classifyPanel.setSelectedColorScheme(properties.getColorRamp());
        List<DisplayRange> ranges = properties.getDisplayRangeList();

        // The class count is restored only in classify mode, and only when a saved range list
        // exists.
        if (isClassifyType(properties.getType()) && ranges != null) {
            classifyPanel.setClassCount(ranges.size());
        }

        classifyPanel.setMinValue(properties.getMin());
        classifyPanel.setMaxValue(properties.getMax());
        displayPanel.setTransparency(properties.getTransparency());
        displayPanel.setHillShaded(properties.isHillshaded());
        displayPanel.setInverted(properties.isInverted());
        // Runs once every control holds the saved values, so Apply starts enabled only where a
        // control reports a value that differs from the stored one.
        updateApplyButton();
    }

    /**
     * Loads the data range (min and max values) from the data source.
     */
    private void loadDataRange() {
        // If opening or reading fails, only a warning is logged. dataMin and dataMax then keep
        // their old values, which are null on the first attempt, so the next reset tries again.
        try (SpatialValueSource source = SpatialValueSource.open(dataSource)) {
            dataMin = source.getMinimum(variableType);
            dataMax = source.getMaximum(variableType);
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
    }

    /**
     * Initializes the UI components for the dialog.
     */
    private void initComponents() {
        // initialize dialog properties
        setTitle(Messages.getText("RasterEditor_Title"));
        // A 1x1 ARGB image starts fully transparent, so the title bar shows no visible icon.
        setIconImage(new BufferedImage(1, 1,  BufferedImage.TYPE_INT_ARGB));
        setSize(new Dimension(670, 550));
        setLayout(new BorderLayout());

        // initialize top tabbed pane
        tabbedPane = new PreservedTabbedPane();
        tabbedPane.setTabPlacement(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.addTab(Messages.getText("RasterEditor_Tab_Symbology_Title"), createSymbologyTab());

        // display options
        displayPanel = new DisplayOptionsPanel();

        // add transparency and invert listeners
        displayPanel.addChangeListener(this::onInvertedChanged);

        // add display options panel tab to tabbed pane
        tabbedPane.addTab(Messages.getText("RasterEditor_Tab_Display_Title"), displayPanel);

        // add components to UI
        add(tabbedPane, BorderLayout.CENTER);
        // This creates applyButton. It has to exist before the constructor calls updateApplyButton
        // and before any caller uses addApplyListener.
        add(createButtonPanel(), BorderLayout.SOUTH);

        // add window listeners and restore previous location and size
        setLocationRelativeTo(Hms.hmsFrame());
        // Runs after setLocationRelativeTo so that a stored location can override the centred
        // position.
        restoreBounds();

        // Modal, so setVisible(true) blocks the caller until the dialog is closed.
        setModal(true);
    }

    /**
     * Adds listeners for resizing the dialog and restores the previous location and size.
     */
    private void restoreBounds() {
        addComponentListener(new DialogResizeListener(this));

        // restore previous location
        Point location = loadLocation();
        // A null result keeps the position centred on the main frame.
        if (location != null) {
            setLocation(location);
        }

        // resize dialog bounds
        Dimension preferredSize = loadSize();
        // Only the preferred size is replaced; the size set in initComponents is left as it is.
        if (preferredSize != null) {
            setPreferredSize(preferredSize);
        }

    }

    /**
     * Creates the symbology tab panel, which includes the SymbologyPanel, OutOfRangeColorPanel,
     * and ClassBreakPanel.
     *
     * @return The panel for the Symbology tab.
     */
    private JPanel createSymbologyTab() {
        JPanel pnlSymbology = new JPanel(new GridBagLayout());
        pnlSymbology.setBorder(new EmptyBorder(5, 5, 5, 5));

        // gbc is reused for every row, so each field set below carries over to later rows unless
        // it is set again. An example is weighty, which is 1 for the class table and 0.01 for the
        // glue.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1;

        // symbology panel
        classifyPanel = new SymbologyPanel();
        classifyPanel.setDecimalPlaces(modelDecimalPlaces());
        classificationMethods.forEach(method -> classifyPanel.addMethod(method));
        classifyPanel.addChangeListener(this::handleSymbologyEvent);
        gbc.gridy = 0;
        gbc.gridx = 0;
        pnlSymbology.add(classifyPanel, gbc);

        outOfRangePanel = new OutOfRangeColorPanel();
        Color lowColor = properties.getLowColor();
        Color highColor = properties.getHighColor();
        Color invalidColor = properties.getInvalidColor();
        // setColors clicks the check boxes of saved colors, and those clicks fire change events.
        // The listener is attached only afterwards, so these events never reach updateApplyButton
        // while applyButton is still null.
        outOfRangePanel.setColors(lowColor, highColor, invalidColor);

        // add properties listener
        outOfRangePanel.addChangeListener(this::onOutOfRangeColorChanged);
        gbc.gridy = 1;
        gbc.gridx = 0;
        pnlSymbology.add(outOfRangePanel, gbc);

        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        gbc.gridy = 2;
        gbc.gridx = 0;
        pnlSymbology.add(separator, gbc);

        // class breaks panel
        classTable = new ClassBreakPanel();
        // Any table edit enables Apply directly. hasRangeChanges compares only the class count,
        // not individual breaks, so without this line an edited break would leave Apply disabled.
        classTable.addChangeListener(e -> applyButton.setEnabled(true));
        classTable.setDecimals(modelDecimalPlaces());
        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.weighty = 1;
        pnlSymbology.add(classTable, gbc);

        gbc.gridy = 4;
        gbc.gridx = 0;
        gbc.weighty = 0.01;
        pnlSymbology.add(Box.createVerticalGlue(), gbc);

        return pnlSymbology;
    }

    /**
     * Processes change events from the SymbologyPanel and dispatches them to the appropriate
     * methods based on the certain property name.
     *
     * @param evt The <code>PropertyChangeEvent</code> containing information about the change.
     */
    private void handleSymbologyEvent(PropertyChangeEvent evt) {
        // Property names are matched against localized message texts, so the panel must fire
        // events with exactly these texts. The type update runs before any recalculation.
        boolean typeEvt = evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_SymbologyChanged"));
        boolean methodEvt = evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_MethodChanged"));
        boolean classEvt = evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_ClassesChanged"));
        boolean colorEvt = evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_ColorChanged"));
        boolean minMaxEvt = evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_MinMaxChanged"));
        boolean minEvt = evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_ResetMin"));
        boolean maxEvt = evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_ResetMax"));

        if (typeEvt) {
            updateSymbologyType();
        }

        if (colorEvt) {
            refreshClassColors();
        }

        if (methodEvt) {
            recalculateOnMethodChange();
        }

        if (classEvt) {
            recalculateClasses();
        }

        if (minMaxEvt) {
            recalculateOnMinMaxChange();
        }

        if (minEvt) {
            resetMin();
        }

        if (maxEvt) {
            resetMax();
        }

        // Runs for every symbology event, including names that none of the checks above match.
        updateApplyButton();
    }

    private void resetMin() {
        // The data range is loaded lazily and only while it is still unknown; each reset after a
        // failed load retries.
        if (dataMin == null) {
            loadDataRange();
        }
        classifyPanel.setMinValue(dataMin);
    }

    private void resetMax() {
        if (dataMax == null) {
            loadDataRange();
        }
        classifyPanel.setMaxValue(dataMax);
    }

    /**
     * Updates the out of range panel and visibility of the class break table based on the selected mode.
     */
    private void updateSymbologyType() {

        classifyPanel.applyMethodChange();

        // Passing true collapses the extra colour rows if they are shown. The visibility change
        // below then takes effect on the next expand.
        outOfRangePanel.setExpanded(true);
        // Stretch offers low, high and invalid colours; classify offers only the invalid colour.
        if (classifyPanel.getSelectedMode().equals(RasterDisplayProperties.SYMBOLOGY_STRETCH)) {
            outOfRangePanel.setRowVisibility(true, true, true);
        } else {
            outOfRangePanel.setRowVisibility(false, false, true);
        }

        classTable.setVisible(isClassifyType(classifyPanel.getSelectedMode()));
    }

    /**
     * Recalculates the class ranges based on the selected classification method and adjusts the class
     * breaks if necessary.
     */
    private void recalculateClasses() {
       // Any other method name, such as a preset's, leaves the class table unchanged when the
       // class count changes.
       String method = classifyPanel.getSelectedMethod();

       if (method.equals(RasterDisplayProperties.METHOD_JENKS)) {
           classifyByJenks();

       } else if (method.equals(RasterDisplayProperties.METHOD_EQUAL)) {
           classifyEqualInterval();

       } else if (method.equals(RasterDisplayProperties.METHOD_MANUAL)) {
           classifyManual();
       }
    }

    /**
     * Recalculates the class breaks after the minimum or maximum values have changed, especially when
     * using Equal Interval classification.
     */
    private void recalculateOnMinMaxChange() {
        // Jenks breaks come from the data values, so a min/max change recalculates only Equal
        // Interval and Manual.
        String method = classifyPanel.getSelectedMethod();

        if (method.equals(RasterDisplayProperties.METHOD_EQUAL)) {
            classifyEqualInterval();

        } else if (method.equals(RasterDisplayProperties.METHOD_MANUAL)) {
            classifyManual();
        }
    }

    /**
     * Recalculates class breaks based on the selected classification method, either Jenks, Equal
     * Interval, or a preset method.
     */
    private void recalculateOnMethodChange() {
        // Stretch mode has no class table, so a method change computes nothing.
        if (classifyPanel.getSelectedMode().equals(RasterDisplayProperties.SYMBOLOGY_STRETCH)) {
            return;
        }

        String method = classifyPanel.getSelectedMethod();
        if (method.equals(RasterDisplayProperties.METHOD_JENKS)) {
            classifyByJenks();

        } else if (method.equals(RasterDisplayProperties.METHOD_EQUAL)) {
            // Unlike a class-count change, switching to Equal Interval first resets min/max before
            // computing.
            resetEqualInterval();

        } else if (method.equals(RasterDisplayProperties.METHOD_MANUAL)) {
            classifyManual();

        } else {
            // Any name that is not a built-in method is treated as a preset; an unknown preset
            // name changes nothing.
            applyPreset();
        }
    }

    /**
     * Calculates class breaks using the Jenks Natural Breaks algorithm.
     */
    private void classifyByJenks() {
        // All values are read from the source on every call. Any failure is logged and the table
        // keeps its current ranges.
        try (SpatialValueSource source = SpatialValueSource.open(dataSource)) {
            float[] values = source.getValues(variableType);
            List<DisplayRange> newRanges = ClassBreakGenerator.createJenksRanges(currentColors(), values);
            applyLabelsFromProperties(newRanges);
            applyRangesAndColors(newRanges, findMethod(RasterDisplayProperties.METHOD_JENKS));
        } catch (Exception e) {
            logger.log(Level.WARNING, e.getMessage());
        }
    }

    /**
     * Resets and recalculates class breaks using the Equal Interval method after syncing min and max values.
     */
    private void resetEqualInterval() {
        syncMinMaxFromData();
        classifyEqualInterval();
    }

    /**
     * Calculates class breaks using the Equal Interval method.
     */
    private void classifyEqualInterval() {
        List<DisplayRange> newRanges = ClassBreakGenerator.createEqualRanges(currentColors(),
                classifyPanel.getMinValue(), classifyPanel.getMaxValue());
        applyLabelsFromProperties(newRanges);
        applyRangesAndColors(newRanges, findMethod(RasterDisplayProperties.METHOD_EQUAL));
    }

    /**
     * Applies labels from the current properties to the provided display ranges.
     *
     * @param newRanges list of display ranges
     */
    private void applyLabelsFromProperties(List<DisplayRange> newRanges) {
        // Saved labels are copied by position, and only when the counts match. For example, 5
        // saved labels go onto 5 new ranges, but with 6 new ranges all generated labels are kept.
        List<String> labels = properties.getDisplayRangeList().stream()
                .map(DisplayRange::getLabel)
                .collect(Collectors.toList());
        if (newRanges.size() == labels.size()) {
            for (int i = 0; i < newRanges.size(); i++) {
                DisplayRange range = newRanges.get(i);
                range.setLabel(labels.get(i));
            }
        }
    }

    /**
     * Syncs the minimum and maximum values from the data or properties based on the selected method.
     */
    private void syncMinMaxFromData() {
        // This checks the saved method, not the selected one. If the saved method is Equal
        // Interval, the saved min/max come back. Otherwise the data range is used, loaded first
        // if it is still unknown; a range that cannot be loaded gives 0.
        String method = properties.getMethod();
        if (method != null && method.equals(RasterDisplayProperties.METHOD_EQUAL)) {
            classifyPanel.setMinValue(properties.getMin());
            classifyPanel.setMaxValue(properties.getMax());

        } else {
            if (dataMin == null || dataMax == null) {
                loadDataRange();
            }
            classifyPanel.setMinValue(dataMin == null ? 0f : dataMin);
            classifyPanel.setMaxValue(dataMax == null ? 0f : dataMax);
        }
    }

    /**
     * Calculates class breaks using the Manual method.
     */
    private void classifyManual() {
        List<DisplayRange> newRanges = buildManualRanges();
        applyRangesAndColors(newRanges, findMethod(RasterDisplayProperties.METHOD_MANUAL));
    }

    /**
     * Builds a list of DisplayRange for the Manual classification method.
     *
     * @return a list of DisplayRange objects used to manually adjust class breaks and display ranges.
     */
    private List<DisplayRange> buildManualRanges() {
        String method = properties.getMethod();
        List<Color> colors = currentColors();
        boolean isManual = RasterDisplayProperties.METHOD_MANUAL.equals(method);
        boolean isSame = classifyPanel.getClassCount() == properties.getDisplayRangeList().size();
        // The saved ranges are reused unchanged only when the saved method is Manual and the class
        // count has not changed.
        if (isManual && isSame) {
            return properties.getDisplayRangeList();
        }

        List<DisplayRange> ranges = classTable.getDisplayRanges();
        // The table rows are made to match the colour count. For example, with 3 colours and 5
        // rows the first 3 rows are kept. With 5 colours and 3 rows, 2 placeholder rows are
        // appended.
        int diff = colors.size() - ranges.size();

        if (diff <= 0) {
            ranges = ranges.subList(0, colors.size());
        } else {
            for (int i = 0; i < diff; i++) {
                DisplayRange range = new DisplayRange();
                range.setLabel("");
                range.setColorCode("#00FFFFFF");
                ranges.add(range);
            }
        }
        return ranges;
    }

    /**
     * Applies a preset raster style, updating the class breaks and colors.
     */
    private void applyPreset() {
        RasterStyle preset = findPreset(classifyPanel.getSelectedMethod());
        if (preset == null) {
            return;
        }
        applyPresetRanges(preset);
        applyPresetValues(preset);
    }

    /**
     * Applies the ranges from the preset to the class breaks.
     * @param preset the raster style preset
     */
    private void applyPresetRanges(RasterStyle preset) {
        applyRangesAndColors(preset.getProperties().getDisplayRangeList(), preset.getMethod());
    }

    /**
     * Applies the values from the preset (min, max, class count, and color scheme).
     * @param preset the raster style preset
     */
    private void applyPresetValues(RasterStyle preset) {
        // This local shadows the field, so every value below comes from the preset, not from the
        // dialog's own properties.
        RasterDisplayProperties properties = preset.getProperties();
        List<DisplayRange> newRanges = properties.getDisplayRangeList();
        float min = properties.getMin();
        float max = properties.getMax();

        classifyPanel.setMinValue(min);
        classifyPanel.setMaxValue(max);
        classifyPanel.setClassCount(newRanges.size());
        classifyPanel.setSelectedColorScheme(properties.getColorRamp());
    }

    /**
     * Applies the given class breaks and corresponding color scheme to the class break table based on
     * the selected classification method.
     *
     * @param newRanges list of new display ranges
     * @param method method used in the classifications
     */
    private void applyRangesAndColors(List<DisplayRange> newRanges, SymbologyMethod method) {
        // A null method means findMethod found no name match; the table is then left untouched.
        if (newRanges == null || method == null) {
            return;
        }

        classTable.setDisplayRanges(newRanges);
        final boolean colorResettable = method.isColorResettable();
        final boolean upperResettable = method.isUpperResettable();
        final boolean labelResettable = method.isLabelResettable();
        // The chosen method decides which table columns the user may edit.
        classTable.setEditableColumns(colorResettable, upperResettable, labelResettable);
    }

    /**
     * Handles changes to the out-of-range color panel and triggers the update of the apply button.
     *
     * @param evt The <code> PropertyChangeEvent</code>.
     */
    private void onOutOfRangeColorChanged(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(Messages.getText("RasterEditor_Action_OutOfRangeColorChanged"))) {
            updateApplyButton();
        }
    }

    /**
     * Handles changes to the invert colors checkbox, reversing the color ramp and updating the color.
     *
     * @param evt The <code>PropertyChangeEvent</code>.
     */
    private void onInvertedChanged(PropertyChangeEvent evt) {
        // Inverting reverses only the colour order on the existing rows; the breaks stay as they
        // are.
        String invertedChanged = Messages.getText("RasterEditor_Action_InvertedChanged");
        if (evt.getPropertyName().equals(invertedChanged)) {
            List<Color> colors = currentColors();
            classTable.setColors(colors);
        }

        // Runs for every display-panel event, so transparency and hillshade changes also refresh
        // Apply.
        updateApplyButton();
    }

    /**
     * Without inversion, the result of getColors is returned as it is. With inversion, a reversed
     * copy is returned, so the panel's own list keeps its order. For example, [blue, green, red]
     * becomes [red, green, blue].
     */
    private List<Color> currentColors() {
        List<Color> colors = classifyPanel.getColors();
        if (!displayPanel.isInverted()) {
            return colors;
        }
        ArrayList<Color> invertedColors = new ArrayList<>(colors);
        Collections.reverse(invertedColors);
        return invertedColors;
    }

    /**
     * Finds a raster preset by its name.
     *
     * @param name preset name
     * @return the raster style preset, or null if not found
     */
    private RasterStyle findPreset(String name) {
        for (RasterStyle preset : presets) {
            // Preset names must match exactly, whereas findMethod ignores case; both return the
            // first match.
            if (preset.getMethodName().equals(name)) {
                return preset;
            }
        }
        return null;
    }

    /**
     * Finds a symbology method by its name.
     *
     * @param name symbology method name
     * @return the symbology method, or null if not found
     */
    private SymbologyMethod findMethod(String name) {
        for (SymbologyMethod method : classificationMethods) {
            if (method.getName().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Returns the number of decimal places from the model, used for display and rounding.
     *
     * @return The number of decimal places.
     */
    private int modelDecimalPlaces() {
        return ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
    }

    /**
     * Refreshes the class break colors based on the current color scheme.
     */
    private void refreshClassColors() {
        classifyPanel.updateColorTooltip();
        classTable.setColors(currentColors());
    }

    /**
     * Returns true if the symbology type is the classify type.
     *
     * @param summary symbology type
     * @return true if the type is classify.
     */
    private boolean isClassifyType(String summary) {
        // The mode string must equal this localized text exactly, including case.
        return summary.equals(Messages.getText("RasterEditor_Symbology_Classify"));
    }

    /**
     * Creates the panel with buttons for OK, Cancel, and Apply.
     *
     * @return The panel with dialog buttons.
     */
    private JPanel createButtonPanel() {
        JPanel pnlBtns = new JPanel();
        FlowLayout fl_pnlBtn = new FlowLayout();
        fl_pnlBtn.setAlignment(FlowLayout.RIGHT);
        pnlBtns.setLayout(fl_pnlBtn);

        // ok button, cancel button, and apply button
        JButton okButton = new JButton(Messages.getText("RasterEditor_OK"));
        okButton.addActionListener(e -> {
            // doClick on a disabled button fires no action. With no pending changes, OK therefore
            // just closes; otherwise it applies first.
            applyButton.doClick();
            closeDialog();
        });

        JButton cancelButton = new JButton(Messages.getText("RasterEditor_Cancel"));
        cancelButton.addActionListener(e -> closeDialog());

        applyButton = new JButton(Messages.getText("RasterEditor_Apply"));
        // Clicking Apply changes nothing until addApplyListener has attached the code that writes
        // the properties.
        applyButton.setEnabled(false);

        pnlBtns.add(okButton);
        pnlBtns.add(cancelButton);
        pnlBtns.add(applyButton);

        return pnlBtns;

    }

    /**
     * Closes the raster editor dialog.
     */
    private void closeDialog() {
        setVisible(false);
        dispose();
    }

    /**
     * Updates the state of the apply button (enabled/disabled) based on whether any changes have been made.
     */
    private void updateApplyButton() {
        // Enabled as soon as any of the three groups differs from the saved properties.
        applyButton.setEnabled(hasRangeChanges() || hasOutOfRangeColorChanged() || hasDisplayChanged());
    }

    /**
     * Determines if any changes have been made to the class ranges or symbology type.
     *
     * @return true if class ranges have changed, false otherwise.
     */
    private boolean hasRangeChanges() {
        String type1 = properties.getType();
        String colorRamp1 = properties.getColorRamp();
        String method1 = properties.getMethod();
        float min1 = properties.getMin();
        float max1 = properties.getMax();
        List<DisplayRange> ranges = properties.getDisplayRangeList();

        String type2 = classifyPanel.getSelectedMode();
        boolean symbologyChanged = !type2.equalsIgnoreCase(type1);
        boolean selectedColorChanged = !classifyPanel.getSelectedColorScheme().equalsIgnoreCase(colorRamp1);
        boolean methodChanged = !classifyPanel.getSelectedMethod().equalsIgnoreCase(method1);

        float min2 = classifyPanel.getMinValue();
        float max2 = classifyPanel.getMaxValue();
        // Only the saved values are rounded, to the model's decimal places, before the exact
        // comparison. For example, with 2 places a saved 1.234 compares as 1.23.
        min1 = NumberUtils.roundFloat(min1, modelDecimalPlaces());
        max1 = NumberUtils.roundFloat(max1, modelDecimalPlaces());
        boolean minMaxChanged = min1 != min2 || max1 != max2;

        boolean classBreaksChanged = false;
        // Class breaks are compared by count only, and only in classify mode.
        if (ranges != null && isClassifyType(type2)) {
            classBreaksChanged = (ranges.size() != classifyPanel.getClassCount());
        }

        return symbologyChanged || selectedColorChanged || methodChanged || minMaxChanged || classBreaksChanged;
    }

    /**
     * Determines if any changes have been made to the colors for the low, high, and invalid ranges.
     *
     * @return true if the colors have changed, false otherwise.
     */
    private boolean hasOutOfRangeColorChanged() {
        Color lowColor1 = properties.getLowColor();
        Color highColor1 = properties.getHighColor();
        Color invalidColor1 = properties.getInvalidColor();

        // An unchecked row reads as null, so unchecking a saved colour counts as a change.
        if (lowColor1 != outOfRangePanel.getLowColor()) {
            return true;
        }
        if (highColor1 != outOfRangePanel.getHighColor()) {
            return true;
        }

        return invalidColor1 != outOfRangePanel.getInvalidColor();
    }

    private boolean hasDisplayChanged() {
        float transparency1 = properties.getTransparency();
        boolean hillShade1 = properties.isHillshaded();
        boolean inverted1 = properties.isInverted();

        // Transparency is compared exactly, with no tolerance.
        boolean transparencyChanged = displayPanel.getTransparency() != transparency1;
        boolean hillshadeChanged = displayPanel.isHillShaded() != hillShade1;
        boolean invertedChanged = displayPanel.isInverted() != inverted1;

        return transparencyChanged || hillshadeChanged || invertedChanged;
    }

    /**
     * Applies the changes made in the dialog to the RasterDisplayProperties object.
     */
    private void applyChangesToProperties() {
        properties.setType(classifyPanel.getSelectedMode());
        properties.setColorRamp(classifyPanel.getSelectedColorScheme());
        properties.setMethod(classifyPanel.getSelectedMethod());
        properties.setMin(classifyPanel.getMinValue());
        properties.setMax(classifyPanel.getMaxValue());
        properties.setLowColor(outOfRangePanel.getLowColor());
        properties.setHighColor(outOfRangePanel.getHighColor());
        properties.setInvalidColor(outOfRangePanel.getInvalidColor());
        properties.setTransparency(displayPanel.getTransparency());
        properties.setHillShaded(displayPanel.isHillShaded());
        properties.setInverted(displayPanel.isInverted());

        // apply class breaks when using any symbology method besides stretch
        classTable.stopEditing();
        // In stretch mode the saved range list is left as it was.
        if (isClassifyType(properties.getType())) {
            properties.setDisplayRangeList(classTable.getDisplayRanges());
        }

        applyButton.setEnabled(false);
    }

    /**
     * Adds a listener to the apply button and applies the changes to the RasterDisplayProperties when
     * the button is clicked.
     *
     * @param listener Listener for the the apply button, to run when changes have been applied.
     */
    public void addApplyListener(ActionListener listener) {
        // The properties are written before the caller's listener runs, so the listener sees the
        // new values. Each call adds its own wrapper, so registering twice applies twice.
        applyButton.addActionListener(evt -> {
            applyChangesToProperties();
            listener.actionPerformed(evt);
        });
    }

    /**
     * Saves the current raster properties to the specified file path.
     *
     * @param inPath The file path where the properties will be saved.
     */
    public void saveProperties(String inPath) {
        // Every save stamps version "1.0", whatever was loaded.
        properties.setSchemaVersion("1.0");
        properties.save(inPath);
    }

    /**
     * Adds a new symbology preset.
     *
     * @param preset Symbology preset
     */
    public void addPreset(RasterStyle preset) {
        presets.add(preset);
        // Going through addMethod also reselects the preset when its name equals the saved method.
        addMethod(preset.getMethod());
    }

    /**
     * Removes a set of raster ramp names from the list of available methods.
     *
     * @param removedRamps A set of raster ramp names to remove
     */
    public void setRampNames(Set<String> removedRamps) {
        // Only the panel's choices are removed; classificationMethods and presets keep these
        // entries.
        classifyPanel.removeMethods(removedRamps);
    }

    /**
     * Adds a new symbology method to the list of available methods and updates the UI accordingly.
     *
     * @param method The symbology method to add.
     */
    public void addMethod(SymbologyMethod method) {
        classifyPanel.addMethod(method);
        classificationMethods.add(method);

        String savedMethod = properties.getMethod();
        // The exact, case-sensitive name must match before the saved method is reselected.
        if (savedMethod != null && savedMethod.equals(method.getName())) {
            classifyPanel.setSelectedMethod(method.getName());
        }
    }

    /**
     * Sets the enabled state of the apply button.
     *
     * @param enabled true to enable the button, false to disable.
     */
    public void setApplyEnabled(boolean enabled) {
        applyButton.setEnabled(enabled);
    }

    /**
     * Enables or disables the mode (Stretch or Classify) selection in the dialog.
     *
     * @param enabled true to enable mode selection, false to disable.
     */
    public void setClassifyEnabled(boolean enabled) {
        classifyPanel.setModeEnabled(enabled);
    }

    public PreservedTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public static void main(String[] args) {
        try {
            // If the system look cannot be set, the trace is printed and the default look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }

        RasterDisplayProperties properties = RasterDisplayProperties.builder()
                .colorRamp("Precipitation NWS Radar")
                .type(RasterDisplayProperties.SYMBOLOGY_STRETCH)
                .max(0f)
                .min(0f)
                .transparency(Float.valueOf(0f))
                .hillshaded(Boolean.valueOf(true))
                .inverted(Boolean.valueOf(true))
                .build();

        // Opens with no variable type and no data source.
        RasterEditorDialog dialog = new RasterEditorDialog(properties, null, null);
        dialog.setVisible(true);
    }
}
