/*
 * Builds a raster symbology editor whose grid rows (mode, method, max, min, classes, colour
 * scheme) are shown, hidden and enabled to suit the chosen mode or method, and reports changes as
 * named property-change events. Each SymbologyMethod passed to addMethod adds a name to the method
 * combo and stores a listener that rebuilds the rows from that method's flags. Selecting the name
 * in the combo, or calling applyMethodChange, runs that listener. Stretch mode bypasses the
 * methods and shows only the max and min rows. Min and max text is parsed to float and checked for
 * min <= max before a MinMaxChanged event is fired, and listeners read values back through the
 * getters.
 */
package hms.gui.raster;

import hms.Messages;
import hms.gui.choice.ColorComboBox;
import hms.gui.dsspath.ToggleablePanel;
import hms.map.color.ColorRampLoader;
import hms.util.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class SymbologyPanel extends JPanel {

    /**
     * Carries every event this panel raises; fireAction passes null old and new values, so only
     * the property name tells listeners what changed.
     */
    private final PropertyChangeSupport propertySupport;

    private JComboBox<String> modeCombo;
    /**
     * Shared with methodCombo; addMethod appends names here, so combo entries line up with
     * methodListeners keys.
     */
    private final DefaultComboBoxModel<String> methodModel = new DefaultComboBoxModel<>();
    private JComboBox<String> methodCombo;
    private JComboBox<Integer> classesCombo;
    private ColorComboBox colorSchemeCombo;
    /**
     * Keyed by display name; adding a second method with the same name replaces its listener,
     * while the combo gets a second entry.
     */
    private final Map<String, ActionListener> methodListeners = new HashMap<>();

    private JTextField minField;
    private JTextField maxField;

    private JButton maxApplyButton;
    private JButton maxResetButton;

    private JButton minApplyButton;
    private JButton minResetButton;
    private JPanel contentPanel;
    private JPanel buttonPanel;

    /**
     * Package-visible wrappers around each value row's Apply/Reset buttons, created with their
     * content hidden.
     */
    ToggleablePanel maxPanel;
    ToggleablePanel minPanel;

    /**
     * Digits used when setMinValue and setMaxValue format text; stays 0 until setDecimalPlaces is
     * called.
     */
    private int decimalPlaces;

    // Constructor
    SymbologyPanel() {
        super();
        this.propertySupport = new PropertyChangeSupport(this);
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        this.add(createPanel(), BorderLayout.CENTER);
    }

    // Initializes panel and GUI components.
    private JPanel createPanel() {
        // Every component must exist before any row is laid out, so all builders run first and
        // applyMethodChange, which calls rebuildRows, comes last.
        contentPanel = new JPanel(new GridBagLayout());

        buildModeCombo();
        buildMethodCombo();
        // Built before the rows because addButtonRow wraps this same panel on every rebuild.
        buildButtonPanel();
        buildMaxField();
        buildMaxPanel();
        buildMinField();
        buildMinPanel();
        buildClassesCombo();
        buildColorSchemeCombo();
        // With no methods added yet, getSelectedMethod yields the string "null", the lookup misses
        // and the no-op default runs, so contentPanel stays empty here.
        applyMethodChange();

        return contentPanel;
    }

    /**
     * Switches to the row set for the currently selected method name.
     * <p>
     * When mode is Stretch the stretch layout is used and no method-driven
     * rebuild occurs.
     */
    public void applyMethodChange() {
        // Compares against the localized Stretch label, so text passed to setSelectedMode must
        // match that label exactly.
        if (getSelectedMode().equals(Messages.getString("RasterEditor_Symbology_Stretch"))) {
            setStretchLayout();
        } else {
            // Passes a null event to the stored listener; unknown names, including the "null"
            // string that String.valueOf gives for no selection, hit the empty default.
            methodListeners.getOrDefault(getSelectedMethod(), (event) -> {
            }).actionPerformed(null);
        }
    }

    /**
     * Shows and enables only the min and max rows, as used by the stretch mode.
     */
    private void setStretchLayout() {
        // Flags are in the order method, min, max, classes: the method and classes rows are
        // hidden, and both value rows are shown and editable.
        rebuildRows(false, true, true, false);
        setRowsEnabled(false, true, true, false);
    }

    // Row layout helpers
    // title
    private void addTitleRow() {
        final String titleText = Messages.getString("RasterEditor_Symbology_Title");
        final JLabel titleLabel = new JLabel(titleText);
        contentPanel.add(titleLabel, gridConstraints(0, 0));
        contentPanel.add(modeCombo, gridConstraints(0, 1));
    }

    private void addButtonRow() {
        // A new wrapper is made on each rebuild around the same buttonPanel; its content is
        // hidden, so the row only takes up grid column 2.
        final ToggleablePanel buttonRowPanel = new ToggleablePanel(buttonPanel);
        contentPanel.add(buttonRowPanel, gridConstraints(0, 2));
        contentPanel.add(Box.createGlue(), gridConstraints(0, 3));
        buttonRowPanel.setContentVisible(false);
    }

    private void addMethodRow() {
        final String methodLabelText = Messages.getString("RasterEditor_Symbology_Method_L");
        final JLabel methodLabel = new JLabel(methodLabelText);
        contentPanel.add(methodLabel, gridConstraints(1, 0));
        contentPanel.add(methodCombo, gridConstraints(1, 1));
    }

    private void addMaxRow() {
        final String maxLabelText = Messages.getString("RasterEditor_Symbology_Max_L");
        final JLabel maxLabel = new JLabel(maxLabelText);
        // Max sits on grid row 2 and min on row 3, so max is drawn above min whatever order
        // rebuildRows adds them in.
        contentPanel.add(maxLabel, gridConstraints(2, 0));
        contentPanel.add(maxField, gridConstraints(2, 1));
        contentPanel.add(maxPanel, gridConstraints(2, 2));
        contentPanel.add(Box.createGlue(), gridConstraints(2, 3));
    }

    private void addMinRow() {
        final String minLabelText = Messages.getString("RasterEditor_Symbology_Min_L");
        final JLabel minLabel = new JLabel(minLabelText);
        contentPanel.add(minLabel, gridConstraints(3, 0));
        contentPanel.add(minField, gridConstraints(3, 1));
        contentPanel.add(minPanel, gridConstraints(3, 2));
        contentPanel.add(Box.createGlue(), gridConstraints(3, 3));
    }

    private void addClassesRow() {
        final String classesLabelText = Messages.getString("RasterEditor_Symbology_Classes_L");
        final JLabel classesLabel = new JLabel(classesLabelText);
        contentPanel.add(classesLabel, gridConstraints(4, 0));
        contentPanel.add(classesCombo, gridConstraints(4, 1));
    }

    private void addColorSchemeRow() {
        final String colorLabelText = Messages.getString("RasterEditor_Symbology_ColorScheme_L");
        final JLabel colorLabel = new JLabel(colorLabelText);
        contentPanel.add(colorLabel, gridConstraints(5, 0));
        contentPanel.add(colorSchemeCombo, gridConstraints(5, 1));
    }

    // UI creation
    // Mode combo creation
    private void buildModeCombo() {
        final DefaultComboBoxModel<String> modeModel = new DefaultComboBoxModel<>();
        final List<String> modes = new ArrayList<>();
        modes.add(Messages.getString("RasterEditor_Symbology_Classify"));
        modes.add(Messages.getString("RasterEditor_Symbology_Stretch"));
        modeModel.addAll(modes);
        modeCombo = new JComboBox<>(modeModel);
        // The combo's width comes from this prototype string rather than from its own items.
        modeCombo.setPrototypeDisplayValue(Messages.getString("RasterEditor_Symbology_Method_Jenks"));
        modeCombo.setSelectedIndex(0);
        // Only notifies listeners; the rows are laid out again only when applyMethodChange runs.
        modeCombo.addActionListener(event -> {
            fireAction(Messages.getString("RasterEditor_Action_SymbologyChanged"));
        });
    }

    // Method combo creation
    private void buildMethodCombo() {
        methodCombo = new JComboBox<>(methodModel);

        // Forward the event to the listener registered for the selected method.
        methodCombo.addActionListener(event -> {
            // A selected name with no registered listener falls to the empty lambda.
            methodListeners.getOrDefault(getSelectedMethod(), (eventMethod) -> {
            }).actionPerformed(event);
        });
    }

    // Max text field
    private void buildMaxField() {
        maxField = new MaxTextField(this);
        maxField.addFocusListener(new MaxFocusListener(this));
        Border lineBorder = BorderFactory.createLineBorder(Color.GRAY);
        Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        Border compound = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
        maxField.setBorder(compound);
    }

    // Min text field
    private void buildMinField() {
        minField = new MinTextField(this);
        minField.addFocusListener(new MinFocusListener(this));
        Border lineBorder = BorderFactory.createLineBorder(Color.GRAY);
        Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        Border compound = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);
        minField.setBorder(compound);
    }

    private void buildButtonPanel() {
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JButton applyButton = new JButton(Messages.getString("RasterEditor_Button_Apply"));
        JButton resetButton = new JButton(Messages.getString("RasterEditor_Button_Reset"));
        buttonPanel.add(applyButton);
        buttonPanel.add(resetButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    }

    // Max Apply/Reset buttons
    private void buildMaxPanel() {
        JPanel rawPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        maxApplyButton = new JButton(Messages.getString("RasterEditor_Button_Apply"));

        // Validates both fields but can only report a parse error for max; on success it fires
        // MinMaxChanged and disables this row's buttons.
        maxApplyButton.addActionListener(event -> {
            if (validateRange(true)) {
                fireAction(Messages.getString("RasterEditor_Action_MinMaxChanged"));
                setMaxButtonsEnabled(false);
            }
        });
        maxResetButton = new JButton(Messages.getString("RasterEditor_Button_Reset"));
        // Fires its event without parsing or validating either field.
        maxResetButton.addActionListener(event -> {
            fireAction(Messages.getString("RasterEditor_Action_ResetMax"));
        });
        rawPanel.add(maxApplyButton);
        rawPanel.add(maxResetButton);
        // Buttons start disabled; setMaxButtonsEnabled is package-private, so other classes in the
        // package can turn them on.
        setMaxButtonsEnabled(false);
        rawPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        maxPanel = new ToggleablePanel(rawPanel);
        maxPanel.setContentVisible(false);
    }

    // Min Apply/Reset buttons
    private void buildMinPanel() {
        JPanel rawPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        minApplyButton = new JButton(Messages.getString("RasterEditor_Button_Apply"));
        // Mirrors max Apply with the dialog flag swapped, so only a bad min value is reported.
        minApplyButton.addActionListener(event -> {
            if (validateRange(false)) {
                fireAction(Messages.getString("RasterEditor_Action_MinMaxChanged"));
                setMinButtonsEnabled(false);
            }
        });
        minResetButton = new JButton(Messages.getString("RasterEditor_Button_Reset"));
        minResetButton.addActionListener(event -> {
            fireAction(Messages.getString("RasterEditor_Action_ResetMin"));
        });
        rawPanel.add(minApplyButton);
        rawPanel.add(minResetButton);
        setMinButtonsEnabled(false);
        rawPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        minPanel = new ToggleablePanel(rawPanel);
        minPanel.setContentVisible(false);
    }

    // Classes combo box
    private void buildClassesCombo() {
        // range excludes 32, giving 31 choices, 1 through 31; setClassCount with any other value
        // leaves the selection unchanged, because a non-editable JComboBox ignores items that are
        // not in its model.
        final List<Integer> ints = IntStream.range(1, 32)
                .boxed()
                .collect(Collectors.toList());
        DefaultComboBoxModel<Integer> intsModel = new DefaultComboBoxModel<>();
        intsModel.addAll(ints);
        classesCombo = new JComboBox<>(intsModel);
        classesCombo.addActionListener(event -> {
            fireAction(Messages.getString("RasterEditor_Action_ClassesChanged"));
        });
    }

    // Color scheme combo box
    private void buildColorSchemeCombo() {
        colorSchemeCombo = new ColorComboBox();
        Map<String, List<Color>> colorMapping = new ColorRampLoader().getRamps();
        // With no ramps the method returns before the tooltip and action listener are set, so the
        // combo stays empty and never fires ColorChanged.
        if (colorMapping == null) {
            // No color schemes available
            return;
        }
        colorMapping.forEach((schemeName, colorList) -> {
            colorSchemeCombo.addColorItem(schemeName, colorList.toArray(new Color[]{}));
        });

        updateColorTooltip();
        colorSchemeCombo.addActionListener(event -> {
            // Ignores events while the combo has no items.
            if (colorSchemeCombo.getItemCount() == 0) {
                return;
            }
            fireAction(Messages.getString("RasterEditor_Action_ColorChanged"));
        });
    }

    // Helper for each GridBagConstraints instantiation.
    private GridBagConstraints gridConstraints(int row, int column) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 0, 5, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridy = row;
        constraints.gridx = column;

        // Weight the glue column so it absorbs extra horizontal space.
        constraints.weightx = (column == 3) ? 1.0 : 0.5;

        return constraints;
    }

    public void updateColorTooltip() {
        String scheme = colorSchemeCombo.getSelectedName();
        // Keeps the previous tooltip when nothing is selected.
        if (scheme != null) {
            colorSchemeCombo.setToolTipText(scheme);
        }
    }

    // Parses and validates a max/min string as a float.
    private float parseValue(String text, boolean thisField) {
        try {
            // Any failure in normalizing or parsing lands in the catch and yields NaN; the dialog
            // shows only when thisField is true.
            return (float) NumberUtils.parseNumber(NumberUtils.normalizeNumberString(text));
        } catch (Exception ex) {
            if (thisField) {
                JOptionPane.showMessageDialog(this, "Max/Min Value must be a float.", "Error: Invalid Input",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        return Float.NaN;
    }

    // Validates that min <= max.
    private boolean validateRange(boolean thisField) {
        // The flag is inverted between the two parses, so validateRange(true) can only report a
        // bad max and validateRange(false) a bad min; a bad value in the other field just returns
        // false without a dialog.
        final float maxVal = parseValue(maxField.getText(), thisField);
        final float minVal = parseValue(minField.getText(), !thisField);
        if (Float.isNaN(minVal) || Float.isNaN(maxVal)) {
            return false;
        }

        // Equal values pass: min 10 with max 5 shows the dialog and returns false, while 5 with 5
        // returns true.
        if (minVal > maxVal) {
            JOptionPane.showMessageDialog(this, "Min > Max", "Error: Invalid Input",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    void setMaxButtonsEnabled(boolean enabled) {
        maxApplyButton.setEnabled(enabled);
        maxResetButton.setEnabled(enabled);
    }

    void setMinButtonsEnabled(boolean enabled) {
        minApplyButton.setEnabled(enabled);
        minResetButton.setEnabled(enabled);
    }

    // Clears and rebuilds all rows according to the supplied flags.
    private void rebuildRows(boolean methodRow, boolean minRow, boolean maxRow, boolean classesRow) {
        // Every row, including the title and button rows, is removed and added again; rows left
        // out leave their grid row empty.
        contentPanel.removeAll();
        addTitleRow();
        addButtonRow();
        if (methodRow) {
            addMethodRow();
        }
        if (minRow) {
            addMinRow();
        }
        if (maxRow) {
            addMaxRow();
        }
        if (classesRow) {
            addClassesRow();
        }
        addColorSchemeRow();
    }

    // Enables or disables the four inputs according to the supplied flags.
    private void setRowsEnabled(boolean method, boolean min, boolean max, boolean classes) {
        methodCombo.setEnabled(method);
        minField.setEnabled(min);
        maxField.setEnabled(max);
        classesCombo.setEnabled(classes);
    }

    public void fireAction(String propertyName) {
        // PropertyChangeSupport suppresses only equal non-null values, so with null old and new
        // values every call reaches all listeners.
        propertySupport.firePropertyChange(propertyName, null, null);
    }

    // Mode
    public void setSelectedMode(String text) {
        modeCombo.setSelectedItem(text);
    }

    public String getSelectedMode() {
        // Returns the string "null" when nothing is selected, never a null reference.
        return String.valueOf(modeCombo.getSelectedItem());
    }

    public void setModeEnabled(boolean enabled) {
        modeCombo.setEnabled(enabled);
    }

    public void setSelectedColorScheme(String text) {
        colorSchemeCombo.selectByName(text);
    }

    public String getSelectedColorScheme() {
        return colorSchemeCombo.getSelectedName();
    }

    public void setSelectedMethod(String method) {
        methodCombo.setSelectedItem(method);
    }

    public String getSelectedMethod() {
        return String.valueOf(methodCombo.getSelectedItem());
    }

    // MinField
    public void setMinValue(float value) {
        // Formats with decimalPlaces, so unless setDecimalPlaces was called first the value is
        // written with 0 places.
        minField.setText(NumberUtils.formatFloat(value, decimalPlaces));
    }

    public float getMinValue() {
        // Passes false, so bad text returns NaN without a dialog; callers must check Float.isNaN.
        return parseValue(minField.getText(), false);
    }

    // MaxField
    public void setMaxValue(float value) {
        maxField.setText(NumberUtils.formatFloat(value, decimalPlaces));
    }

    public float getMaxValue() {
        return parseValue(maxField.getText(), false);
    }

    public void setClassCount(int classCount) {
        classesCombo.setSelectedItem(classCount);
    }

    public int getClassCount() {
        // Falls back to 1 when the selection is not an Integer, for example when nothing is
        // selected.
        return (classesCombo.getSelectedItem() instanceof Integer)
                ? (Integer) classesCombo.getSelectedItem()
                : 1;
    }

    public List<Color> getColors() {
        // Asks the selected scheme for as many colours as the current class count.
        return colorSchemeCombo.getSelectedColors(getClassCount());
    }

    public void setDecimalPlaces(int places) {
        this.decimalPlaces = places;
    }

    /**
     * Registers a method and its combo-change listener.
     */
    public void addMethod(SymbologyMethod method) {
        String text = method.getName();
        // The method's label, upper and color flags drive the min, max and classes rows
        // respectively; visibility and enabled state are captured now, not read again on each
        // selection.
        boolean minRow = method.isLabelEditable();
        boolean maxRow = method.isUpperEditable();
        boolean classesRow = method.isColorEditable();

        boolean minEnabled = method.isLabelEnabled();
        boolean maxEnabled = method.isUpperEnabled();
        boolean classesEnabled = method.isColorEnabled();

        // When this runs the method row is always shown and enabled, and MethodChanged is fired
        // after the layout changes.
        ActionListener listener = event -> {
            rebuildRows(true, minRow, maxRow, classesRow);
            setRowsEnabled(true, minEnabled, maxEnabled, classesEnabled);
            fireAction(Messages.getString("RasterEditor_Action_MethodChanged"));
        };
        // The name goes into the model before its listener is stored, so a combo action raised by
        // this add finds no entry and does nothing.
        methodModel.addElement(text);
        methodListeners.put(text, listener);
    }

    public void removeMethods(Set<String> methodText) {
        for (String text : methodText) {
            // Removes combo entries only; their listeners stay in methodListeners.
            methodCombo.removeItem(text);
        }
    }

    public void addChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }
}
