/*
 * Edits how a meteorology method interpolates station data: interpolation method, adjustment
 * method, the bias grid or lapse rate that goes with the adjustment, and a table of stations with
 * search radii. The constructor finds the interpolation computer behind the method, creates the
 * station-name and grid-data listeners, and builds the controls from the current spec. Choosing an
 * adjustment swaps the last settings row between grid and lapse-rate controls. apply gathers all
 * controls into a new spec, hands it to the interpolator and resets each control's original value;
 * the queued work in refreshGridList and setText is skipped once dispose has run.
 */
package hms.gui.basin;

import hms.Hms;
import hms.interpolation.AdjustmentType;
import hms.interpolation.InterpolationMethod;
import hms.gui.ChooserDialog;
import hms.gui.dsspath.TableLayout;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataType;
import hms.model.met.interpolation.MetStationData;
import hms.model.met.interpolation.GageRecord;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

public class MeteorologyPanel extends BasePanel implements Editor {

    static final Logger LOGGER = Logger.getLogger(MeteorologyPanel.class.getName());
    /**
     * Model whose computer supplies the interpolator and whose unit system, 1 for U.S. customary,
     * picks the lapse and radius units.
     */
    private final transient hms.model.met.MetModel controller;
    /**
     * Interpolation computer that the spec is read from and written to; fixed at construction.
     */
    private final transient hms.model.met.interpolation.MetInterpolation interpolator;
    private final transient hms.model.ModelMethod meteoModel;

    private JLabel nameLabel;
    private hms.gui.dsspath.ComboBox<InterpolationMethod> methodCombo;
    private hms.gui.dsspath.ComboBox<AdjustmentType> adjustmentCombo;
    private hms.gui.dsspath.FormLabel gridLabel;
    private hms.gui.dsspath.ComboBox<String> gridCombo;
    private JButton gridButton;
    private hms.gui.dsspath.FormLabel lapseLabel;
    private hms.gui.dsspath.ValueField lapseField;
    private JPanel settingsPanel;
    private InterpolationTable table;
    /**
     * Listeners created by createObservers and detached in dispose.
     */
    private transient DataListener dataObserver;
    private transient MetNameListener stationObserver;

    /**
     * Constructor.
     */
    public MeteorologyPanel(hms.model.met.MetModel model, hms.model.ModelMethod meteoModel) {
        this.controller = model;
        this.meteoModel = meteoModel;
        // The panel needs an interpolation computer (the interpolated dew point and humidity methods
        // hold theirs apart); any other computer type fails construction.
        if (this.controller.getComputer(meteoModel) instanceof hms.model.met.interpolation.MetInterpolation) {
            interpolator = (hms.model.met.interpolation.MetInterpolation) this.controller.getComputer(meteoModel);
        } else if (this.controller.getComputer(meteoModel) instanceof hms.model.met.gage.InterpolatedDewPointElement e) {
            interpolator = e.getInterpolation();
        } else if (this.controller.getComputer(meteoModel) instanceof hms.model.met.gage.InterpolatedHumidityController h) {
            interpolator = h.getInterpolation();
        } else {
            throw new IllegalStateException("Controller must implement InterpolationComputer");
        }

        createObservers();

        buildUi();
    }

    /**
     * Creates the observers.
     */
    private void createObservers() {
        // Both listeners are given this panel, so dispose detaches them to stop calls into it.
        this.stationObserver = new MetNameListener(this, this.controller);
        this.dataObserver = new PrecipitationNormalListener(this, ProjectDataRegistry.getGridData());
    }

    /**
     * Only the interpolation method is checked for modification.
     *
     * @return true if modified.
     */
    @Override
    public boolean needsSave(hms.NodeType type) {
        if (type.equals(hms.NodeType.MET)) {
            return this.methodCombo.isModified();
        } else {
            return false;
        }
    }

    /**
     * Un-register observers, clean up, etc.
     */
    @Override
    public void dispose() {
        // Listeners are detached only if they were created; setting disposed makes the queued
        // tasks in refreshGridList and setText return early.
        Optional.ofNullable(dataObserver).ifPresent(DataListener::detach);
        Optional.ofNullable(stationObserver).ifPresent(MetNameListener::detach);
        table.release();
        disposed = true;
    }

    /**
     * Builds the user interface.
     */
    public void buildUi() {
        // Each control starts at the value in this spec.
        MetStationData spec = interpolator.getSpec();
        Font headerFont = getFont();
        headerFont = new Font(headerFont.getName(), Font.BOLD, headerFont.getSize());
        JLabel elementField = new JLabel(hms.Messages.getText("Met_Name_L"));
        elementField.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementField.setToolTipText(hms.Messages.getText("Met_Name_TT"));
        elementField.setFont(headerFont);

        nameLabel = new JLabel(this.controller.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(headerFont);

        hms.gui.dsspath.FormLabel interpLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("InterpolationMethod_L"), true);
        interpLabel.setFont(headerFont);
        methodCombo = new hms.gui.dsspath.ComboBox<>();
        methodCombo.setModel(new DefaultComboBoxModel<>(InterpolationMethod.values()));
        methodCombo.setSelectedItem(spec.getInterpolationMethod());
        // Setting the original value to the starting selection keeps isModified false until the
        // user picks another method.
        methodCombo.setOriginalValue(spec.getInterpolationMethod());
        // Both combos rebuild the adjustment row on any selection change.
        methodCombo.addActionListener(event -> updateAdjustmentPanel());

        hms.gui.dsspath.FormLabel adjLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("AdjustmentMethod_L"),
                false);
        adjLabel.setFont(headerFont);
        adjustmentCombo = new hms.gui.dsspath.ComboBox<>();
        // Only the adjustment types supported by this meteorology method are offered.
        adjustmentCombo.setModel(new DefaultComboBoxModel<>(AdjustmentType.supportedTypes(meteoModel)));
        adjustmentCombo.setSelectedItem(spec.getAdjustmentMethod());
        adjustmentCombo.setOriginalValue(spec.getAdjustmentMethod());
        adjustmentCombo.addActionListener(event -> updateAdjustmentPanel());

        gridLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("Grid_DataName_L"), true);
        gridLabel.setToolTipText(hms.Messages.getText("Grid_DataName_TT"));
        gridCombo = new hms.gui.dsspath.ComboBox<>(hms.model.data.DataFormats.DateFormat.getFilter());
        gridButton = new JButton(hms.IconStore.getIcon("DIALOG_GridChooser"));
        // The grid button is sized from the combo's heights so it stays square and matches the
        // combo's row height.
        int height = (int) gridCombo.getMaximumSize().getHeight();
        int minHeight = (int) gridCombo.getMinimumSize().getHeight();
        int prefHeight = (int) gridCombo.getPreferredSize().getHeight();
        gridButton.setMaximumSize(new Dimension(height, height));
        gridButton.setMinimumSize(new Dimension(minHeight, minHeight));
        gridButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        int currentHeight = (int) gridCombo.getSize().getHeight();
        gridButton.setSize(currentHeight, currentHeight);
        gridButton.setToolTipText(hms.Messages.getText("Grid_DataButton_TT"));
        // The chooser lists name and description for each precipitation-normal grid in the combo,
        // sorted by the name comparator; names no longer found in the grid data are left out.
        gridButton.addActionListener(event -> {
            SortedMap<String, String> displayMap = new TreeMap<>(DataUtil.getNameComparator());
            for (int i = 1; i < gridCombo.getModel().getSize(); i++) {
                // Start at index 1 (i = 1) to skip the "no grid" entry.
                String gridName = gridCombo.getModel().getElementAt(i);
                CropGrid crop = ProjectDataRegistry.getGridData().getGrid(gridName, DataType.PRECIPITATION_NORMAL);
                if (crop != null) {
                    displayMap.put(crop.getName(), crop.getDescription());
                }
            }
            ChooserDialog dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GRID_CHOOSER, gridCombo, displayMap);
            dialog.open();
        });

        // Combo entries are the precipitation-normal grid names in name-comparator order, with the
        // no-grid entry inserted at index 0; the chooser loop and updateGridControls both rely on
        // that position.
        List<String> gridNames = ProjectDataRegistry.getGridData().getGridsOfType(DataType.PRECIPITATION_NORMAL).stream().map(CropGrid::getName).sorted(DataUtil.getNameComparator()).collect(Collectors.toList());
        gridNames.add(0, hms.Messages.getText("Grid_DataNoName"));
        // Create a ComboBoxModel to store all the grid elements currently available.
        gridCombo.setModel(new DefaultComboBoxModel<>(gridNames.toArray(size -> new String[size])));

        // Needs the model set above, since it selects an entry from it.
        loadGridSelection();

        lapseField = new hms.gui.dsspath.ValueField(hms.model.data.DataFormats.DateTextFilter.getFilter());
        // Unit system 1 is U.S. customary.
        if (this.controller.getUnitSystem() == 1) {
            lapseLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("LapseRate_USC_L"),
                    false);
            // Lapse rate is shown in degrees Fahrenheit per 1000 feet; apply reads the field back
            // in the same units.
            lapseField.setValue(String.valueOf(spec.getLapseRate(USCustomary.FAHRENHEIT, USCustomary.FOOT.multiply(1000))));
        } else {
            lapseLabel = new hms.gui.dsspath.FormLabel(hms.Messages.getText("LapseRate_Metric_L"),
                    false);
            // Lapse rate is shown in degrees Celsius per 1000 metres; apply reads the field back
            // in the same units.
            lapseField.setValue(String.valueOf(spec.getLapseRate(Units.CELSIUS, Units.METRE.multiply(1000))));
        }

        // Four rows of three columns: name, interpolation method, adjustment method and the
        // adjustment-specific row; each row gets three components, with fillers where a cell is
        // empty.
        TableLayout metDialogLayout = new TableLayout(4, 3);
        metDialogLayout.setColumnFraction(0, 0.75);
        metDialogLayout.setColumnFraction(1, 0.5);
        metDialogLayout.setColumnFraction(2, 1.0);
        metDialogLayout.setColumnAlignment(0, TableLayout.LEFT);
        metDialogLayout.setColumnAlignment(1, TableLayout.EXPAND);
        metDialogLayout.setColumnAlignment(2, TableLayout.CENTER);
        metDialogLayout.setRowAlignment(0, TableLayout.FILL);
        metDialogLayout.setRowAlignment(1, TableLayout.FILL);
        metDialogLayout.setRowAlignment(2, TableLayout.FILL);
        metDialogLayout.setRowAlignment(3, TableLayout.FILL);
        metDialogLayout.setMargins(12, 4, 4, 4);
        metDialogLayout.setHgap(2);
        metDialogLayout.setVgap(4);
        metDialogLayout.setCellAlignment(0, 0, TableLayout.LEADING);
        metDialogLayout.setCellAlignment(1, 0, TableLayout.LEADING);
        metDialogLayout.setCellAlignment(2, 0, TableLayout.LEADING);
        metDialogLayout.setCellAlignment(3, 0, TableLayout.LEADING);
        metDialogLayout.setCellAnchor(0, 0, TableLayout.LEADING);
        // Only the middle column takes extra width, so the combos and fields stretch while the
        // button column keeps its size.
        metDialogLayout.setColumnWeight(0, 0.0);
        metDialogLayout.setColumnWeight(1, 1.0);
        metDialogLayout.setColumnWeight(2, 0.0);

        settingsPanel = new JPanel();
        settingsPanel.setLayout(metDialogLayout);
        settingsPanel.add(elementField);
        settingsPanel.add(nameLabel);
        settingsPanel.add(createFiller());
        settingsPanel.add(interpLabel);
        settingsPanel.add(methodCombo);
        settingsPanel.add(createFiller());
        // The adjustment row is shown only for gridded precipitation and air temperature methods,
        // though apply reads the adjustment combo in every case.
        if ((this.meteoModel instanceof hms.model.met.gridded.PrecipMethodType) || (this.meteoModel instanceof hms.model.met.temperature.AirTemperatureType)) {
            settingsPanel.add(adjLabel);
            settingsPanel.add(adjustmentCombo);
            settingsPanel.add(createFiller());
        }
        // Called here so the row matching the starting adjustment is present before the panel is
        // shown.
        updateAdjustmentPanel();
        // The table gets the spec from the interpolator and the model's unit system.
        table = new InterpolationTable(interpolator.getSpec(), controller.getUnitSystem());
        JScrollPane interpolationScrollPanel = new JScrollPane(table);
        interpolationScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        interpolationScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        interpolationScrollPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JButton removeRowButton = new JButton(hms.IconStore.getIcon("DIALOG_Delete"));
        removeRowButton.setMaximumSize(new Dimension(height, height));
        removeRowButton.setMinimumSize(new Dimension(minHeight, minHeight));
        removeRowButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
        removeRowButton.addActionListener(event -> {
            table.finishEditing(true);
            table.getInterpolationModel().deleteRow(table.getSelectedRow());
        });
        // Starts disabled; enabled only while a row is selected and the table has more than one
        // row, so this button cannot remove the last row.
        removeRowButton.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(event -> {
            removeRowButton.setEnabled(!table.getSelectionModel().isSelectionEmpty() && table.getRowCount() > 1);
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttonPanel.add(removeRowButton);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(interpolationScrollPanel, BorderLayout.CENTER);
        tablePanel.add(buttonPanel, BorderLayout.EAST);

        this.setLayout(new BorderLayout());
        this.add(settingsPanel, BorderLayout.NORTH);
        this.add(tablePanel, BorderLayout.CENTER);
        // Runs after the combo model is loaded, so the enable rule sees the final entry count.
        updateGridControls();
    }

    /**
     * Shows the controls for the selected adjustment method.
     */
    private void updateAdjustmentPanel() {
        // With the name, method and adjustment rows in place at three cells each, index 9 starts
        // the adjustment-specific row; it is removed before the row for the current choice is
        // added.
        while (settingsPanel.getComponentCount() > 9) {
            settingsPanel.remove(9);
        }
        // BIAS shows the grid combo and chooser button, LAPSE the lapse field and a filler; any
        // other choice leaves no extra row.
        if (Objects.equals(adjustmentCombo.getSelectedItem(), AdjustmentType.BIAS)) {
            settingsPanel.add(gridLabel);
            settingsPanel.add(gridCombo);
            settingsPanel.add(gridButton);
        } else if (Objects.equals(adjustmentCombo.getSelectedItem(), AdjustmentType.LAPSE)) {
            settingsPanel.add(lapseLabel);
            settingsPanel.add(lapseField);
            settingsPanel.add(createFiller());
        }
        // Components were added or removed after layout, so the panel is revalidated and
        // repainted.
        settingsPanel.revalidate();
        settingsPanel.repaint();
    }

    /**
     * Enables the grid controls when saving is permitted and at least one
     * grid is available.
     */
    public void updateGridControls() {
        if (this.controller.savePermitted()) {
            // A size below 2 means only the no-grid entry is present, so there is nothing to
            // choose.
            if (gridCombo.getModel().getSize() < 2) {
                gridCombo.setEnabled(false);
                gridButton.setEnabled(false);
            } else {
                gridCombo.setEnabled(true);
                gridButton.setEnabled(true);
            }
        } else {
            gridCombo.setEnabled(false);
            gridButton.setEnabled(false);
        }
    }

    /**
     * Sets the selected element of the grid combo box.
     */
    private void loadGridSelection() {
        try {
            String str = interpolator.getSpec().getGridName();
            // A null or empty stored name selects the no-grid entry; otherwise the stored name is
            // selected and, if the combo then reports no selection, the no-grid entry is used
            // instead. The original value is set alongside, so the combo starts unmodified.
            if (str != null && str.length() > 0) {
                gridCombo.setSelectedItem(str);
                gridCombo.setOriginalValue(str);
                if (gridCombo.getSelectedItem() == null) {
                    gridCombo.setSelectedItem(hms.Messages.getText("Grid_DataNoName"));
                    gridCombo.setOriginalValue(hms.Messages.getText("Grid_DataNoName"));
                }
            } else {
                gridCombo.setSelectedItem(hms.Messages.getText("Grid_DataNoName"));
                gridCombo.setOriginalValue(hms.Messages.getText("Grid_DataNoName"));
            }
        } catch (NullPointerException e) {
            // A NullPointerException here is logged rather than thrown.
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Refresh the Grid list.
     */
    final void refreshGridList() {
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            try {
                // Selection and original value are saved before the model is replaced and restored
                // on the new model, so a pending grid edit stays marked as modified.
                String selection = String.valueOf(gridCombo.getSelectedItem());
                String editString = String.valueOf(gridCombo.getOriginalValue());
                List<String> gridNames = ProjectDataRegistry.getGridData().getGridsOfType(DataType.PRECIPITATION_NORMAL).stream().map(CropGrid::getName).sorted(DataUtil.getNameComparator()).collect(Collectors.toList());
                gridNames.add(0, hms.Messages.getText("Grid_DataNoName"));
                gridCombo.setModel(new DefaultComboBoxModel<>(gridNames.toArray(size -> new String[size])));
                if (!selection.isEmpty()) {
                    gridCombo.setSelectedItem(selection);
                } else {
                    gridCombo.setSelectedItem(hms.Messages.getText("Grid_DataNoName"));
                    gridCombo.setOriginalValue(hms.Messages.getText("Grid_DataNoName"));
                }
                if (!editString.isEmpty()) {
                    gridCombo.setOriginalValue(editString);
                }
                // The grid count may have changed, so the enable rule is applied again.
                updateGridControls();
            } catch (NullPointerException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });
    }

    /**
     * Commits the panel's settings to the interpolation spec.
     *
     * @return true
     */
    @Override
    public boolean apply() {
        // Gather all information from the panel.
        InterpolationMethod interpMethod = (InterpolationMethod) methodCombo.getSelectedItem();
        AdjustmentType adjMethod = (AdjustmentType) adjustmentCombo.getSelectedItem();
        String grid = String.valueOf(gridCombo.getSelectedItem());
        String lapseText = lapseField.getText();
        float lapse;
        // An empty lapse field is stored as NaN; other text goes through Float.parseFloat, which
        // throws NumberFormatException for non-numeric input.
        if (lapseText.isEmpty()) {
            lapse = Float.NaN;
        } else {
            lapse = Float.parseFloat(lapseText);
        }
        Unit tempUnit;
        Unit lapseUnit;
        // These units match those buildUi used to fill the lapse field, so the number is stored as
        // shown.
        if (controller.getUnitSystem() == 1) {
            tempUnit = USCustomary.FAHRENHEIT;
            lapseUnit = USCustomary.FOOT.multiply(1000);
        } else {
            tempUnit = Units.CELSIUS;
            lapseUnit = Units.METRE.multiply(1000);
        }
        // The data source is carried over unchanged from the interpolator.
        GageType source = interpolator.getDataSource();
        table.finishEditing(true);
        // Collect the rows of the table that have a station selected.
        Set<GageRecord> stations = new HashSet<>();
        for (InterpolationRow row : table.getInterpolationModel().getRows()) {
            // Rows without a station are skipped; each radius is recorded in miles for U.S.
            // customary and kilometres otherwise.
            if (row.hasGageName()) {
                float radius = row.getRadius();
                if (controller.getUnitSystem() == 1) {
                    stations.add(new GageRecord(row.getGageName(), radius, USCustomary.MILE));
                } else {
                    stations.add(new GageRecord(row.getGageName(), radius, MetricPrefix.KILO(Units.METRE)));
                }
            }
        }
        // The new spec bundles every control, including the grid and lapse values even when the
        // chosen adjustment uses neither.
        MetStationData spec = MetStationData.builder().interpolationMethod(interpMethod).adjustmentMethod(adjMethod).biasGrid(grid).lapseRate(lapse).lapseRateUnits(tempUnit, lapseUnit).gageType(source).gages(stations).build();
        interpolator.addSpec(spec);

        // Resetting original values to what was stored makes needsSave false again; the table
        // model is then reloaded from the same spec.
        methodCombo.setOriginalValue(spec.getInterpolationMethod());
        adjustmentCombo.setOriginalValue(spec.getAdjustmentMethod());
        gridCombo.setOriginalValue(spec.getGridName());
        lapseField.setValue(lapseText);
        table.getInterpolationModel().setStationData(spec);

        return true;
    }

    /**
     * Sets the name shown, unless the panel is disposed.
     */
    @Override
    public void setText(String name) {
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            nameLabel.setText(name);
        });
    }

    /**
     * Reloads the grid selection.
     */
    @Override
    public void reload() {
        // Only the grid selection is reloaded, and its original value is reset too, so an
        // unapplied grid choice is dropped.
        SwingUtilities.invokeLater(this::loadGridSelection);
    }

}
