package hms.gui.raster;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rma.swing.RmaJColorButton;

/**
 * A panel that displays color options for "Out of Range" colors which can be toggled to show or
 * hide additional color options for low, high, and invalid values.
 */
public class OutOfRangeColorPanel extends JPanel {
    private final String showAdditionalLabel = Messages.getText("RasterEditor_Symbology_ShowAdditional");
    private final String hideAdditionalLabel = Messages.getText("RasterEditor_Symbology_HideAdditional");
    /**
     * Listeners receive only a property name; old and new values are always null.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    // controls which color buttons or checkboxes are available
    private boolean showLowRow;
    private boolean showHighRow;
    private boolean showInvalidRow;

    private JPanel colorGrid;
    private JButton toggleButton;
    private RmaJColorButton lowColorButton;
    private RmaJColorButton highColorButton;
    private RmaJColorButton invalidColorButton;
    private JCheckBox lowCheckBox;
    private JCheckBox highCheckBox;
    private JCheckBox invalidCheckBox;

    /**
     * Constructs an OutOfRangeColorPanel.
     */
    OutOfRangeColorPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        initComponents();

        JPanel togglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The negative left inset offsets FlowLayout's default 5-pixel gap, so the toggle sits
        // flush left.
        togglePanel.setBorder(BorderFactory.createEmptyBorder(0, -5, 10, 0));
        togglePanel.add(toggleButton);

        add(togglePanel, BorderLayout.NORTH);
    }

    private void showAllRows() {
        showLowRow = true;
        showHighRow = true;
        showInvalidRow = true;
    }

    /**
     * Creates a toggle button to show or hide additional rows
     */
    private void createToggleButton() {
        toggleButton = new JButton(showAdditionalLabel);
        toggleButton.setFocusPainted(false);
        toggleButton.setBorder(null);
        toggleButton.setHorizontalAlignment(SwingConstants.LEFT);

        toggleButton.addActionListener(e -> {
            // The button text holds the state: the "show" label means collapsed. The text is
            // flipped first, and then the rows are rebuilt from it.
            boolean isShowMode = toggleButton.getText().equals(showAdditionalLabel);
            toggleButton.setText(isShowMode ? hideAdditionalLabel : showAdditionalLabel);
            updateRowVisibility();
        });
    }

    /**
     * Updates the visibility of additional color rows.
     */
    private void updateRowVisibility() {
        // The grid is always emptied and detached, and it is re-added only while expanded. The
        // rows are therefore rebuilt from the current flags on every change.
        colorGrid.removeAll();
        remove(colorGrid);
        String buttonText = toggleButton.getText();
        if (buttonText.equals(hideAdditionalLabel)) {
            layoutRows();
        }
    }

    /**
     * Initializes the components of the panel.
     */
    private void initComponents() {
        // All rows start enabled, so the first expand shows all three until setRowVisibility
        // narrows them.
        showAllRows();
        createToggleButton();
        createColorButtons();
        createCheckBoxes();

        colorGrid = new JPanel(new GridBagLayout());
        colorGrid.setBorder(BorderFactory.createTitledBorder("Out Of Range Colors"));
    }

    /**
     * Creates the color buttons for low, high, and invalid colors.
     */
    private void createColorButtons() {
        lowColorButton = new RmaJColorButton();
        highColorButton = new RmaJColorButton();
        invalidColorButton = new RmaJColorButton();

        // color are not editable until enabled
        lowColorButton.setIsEditable(false);
        highColorButton.setIsEditable(false);
        invalidColorButton.setIsEditable(false);

        lowColorButton.addActionListener(e -> fireOutOfRangeChanged());
        highColorButton.addActionListener(e -> fireOutOfRangeChanged());
        invalidColorButton.addActionListener(e -> fireOutOfRangeChanged());
    }

    /**
     * Creates checkboxes for enabling/disabling low, high, and invalid colors.
     */
    private void createCheckBoxes() {
        lowCheckBox = new JCheckBox(Messages.getText("RasterEditor_Symbology_LowColor_L"));
        highCheckBox = new JCheckBox(Messages.getText("RasterEditor_Symbology_HighColor_L"));
        invalidCheckBox = new JCheckBox(Messages.getText("RasterEditor_Symbology_InvalidColor_L"));

        lowCheckBox.addActionListener(e -> {
            lowColorButton.setIsEditable(lowCheckBox.isSelected());
            fireOutOfRangeChanged();
        });

        highCheckBox.addActionListener(e -> {
            highColorButton.setIsEditable(highCheckBox.isSelected());
            fireOutOfRangeChanged();
        });

        invalidCheckBox.addActionListener(e -> {
            invalidColorButton.setIsEditable(invalidCheckBox.isSelected());
            fireOutOfRangeChanged();
        });
    }

    private void addLowRow() {
        colorGrid.add(lowCheckBox, createConstraints(0, 0));
        colorGrid.add(lowColorButton, createConstraints(0, 1));
        colorGrid.add(Box.createHorizontalGlue(), createConstraints(0, 2));
    }

    private void addHighRow() {
        colorGrid.add(highCheckBox, createConstraints(1, 0));
        colorGrid.add(highColorButton, createConstraints(1, 1));
        colorGrid.add(Box.createHorizontalGlue(), createConstraints(1, 2));
    }

    private void addInvalidRow() {
        colorGrid.add(invalidCheckBox, createConstraints(2, 0));
        colorGrid.add(invalidColorButton, createConstraints(2, 1));
        colorGrid.add(Box.createHorizontalGlue(), createConstraints(2, 2));
    }

    /**
     * Creates GridBagConstraints for component placement.
     *
     * @param row The row to place the component in.
     * @param col The column to place the component in.
     * @return GridBagConstraints configured for the given row and column.
     */
    private GridBagConstraints createConstraints(int row, int col) {
        GridBagConstraints gbc = new GridBagConstraints();
        // Column 0 holds the check box, column 1 the colour button and column 2 glue. The glue's
        // weight of 10, against 0.1 for the others, takes nearly all spare width.
        gbc.anchor = col == 0 ? GridBagConstraints.WEST : GridBagConstraints.EAST;
        gbc.fill = col == 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = col < 2 ? 0.1 : 10;
        gbc.weighty = 1;
        gbc.gridy = row;
        gbc.gridx = col;

        return gbc;
    }

    /**
     * Adds rows to the panel based on the current visibility settings.
     */
    private void layoutRows() {
        // Each row keeps its fixed gridy, so a hidden row leaves an empty grid row that takes no
        // space.
        if (showLowRow) addLowRow();
        if (showHighRow) addHighRow();
        if (showInvalidRow) addInvalidRow();
        add(colorGrid, BorderLayout.CENTER);
    }

    /**
     * Fires a property change event when the out-of-range colors change.
     */
    private void fireOutOfRangeChanged() {
        String outOfRangeChanged = Messages.getText("RasterEditor_Action_OutOfRangeColorChanged");
        // PropertyChangeSupport suppresses an event only when old and new are equal and non-null,
        // so null/null always fires.
        changeSupport.firePropertyChange(outOfRangeChanged, null, null);
    }

    /**
     * Gets the currently selected low color, if enabled.
     *
     * @return the low color, or null if low color is disabled.
     */
    public Color getLowColor() {
        // An unchecked row returns null, whatever colour its button holds.
        return lowCheckBox.isSelected() ? lowColorButton.getColor() : null;
    }

    /**
     * Gets the currently selected high color, if enabled.
     *
     * @return the high color, or null if high color is disabled.
     */
    public Color getHighColor() {
        return highCheckBox.isSelected() ? highColorButton.getColor() : null;
    }

    /**
     * Gets the currently selected invalid color, if enabled.
     *
     * @return the invalid color, or null if invalid color is disabled.
     */
    public Color getInvalidColor() {
        return invalidCheckBox.isSelected() ? invalidColorButton.getColor() : null;
    }

    /**
     * Sets the visibility of the low, high, and invalid color rows.
     *
     * @param showLow Whether to show the low color row.
     * @param showHigh Whether to show the high color row.
     * @param showInvalid Whether to show the invalid color row.
     */
    public void setRowVisibility(boolean showLow, boolean showHigh, boolean showInvalid) {
        this.showLowRow = showLow;
        this.showHighRow = showHigh;
        this.showInvalidRow = showInvalid;
        // Takes effect at once only while expanded; otherwise the new flags are used on the next
        // expand.
        updateRowVisibility();
    }

    /**
     * Sets the colors for the low, high, and invalid color buttons.
     *
     * @param low The low color.
     * @param high The high color.
     * @param invalid The invalid color.
     */
    public void setColors(Color low, Color high, Color invalid) {
        // A null or fully transparent colour counts as unset and leaves its row unchecked. doClick
        // toggles the box, so this is right only while the box is unchecked. The click also makes
        // the button editable and fires a change event.
        if (low != null && low.getAlpha() != 0) {
            lowColorButton.setColor(low);
            lowCheckBox.doClick();
        }

        if (high != null && high.getAlpha() != 0) {
            highColorButton.setColor(high);
            highCheckBox.doClick();
        }

        if (invalid != null && invalid.getAlpha() != 0) {
            invalidColorButton.setColor(invalid);
            invalidCheckBox.doClick();
        }
    }

    /**
     * Toggles the additional color options closed if they are currently shown and the flag is set.
     *
     * @param expanded true to collapse the additional options when they are shown.
     */
    public void setExpanded(boolean expanded) {
        // Only collapses. A false flag, or an already collapsed panel, does nothing.
        if (toggleButton.getText().equals(hideAdditionalLabel) && expanded) {
            toggleButton.doClick();
        }
    }

    /**
     * Adds a property change listener to listen for changes in the "Out of Range" colors.
     *
     * @param listener The property change listener.
     */
    public void addChangeListener(PropertyChangeListener listener) {
        // The event name is the localized "RasterEditor_Action_OutOfRangeColorChanged" text.
        changeSupport.addPropertyChangeListener(listener);
    }
}
