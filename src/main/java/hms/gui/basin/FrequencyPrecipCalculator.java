/*
 * Builds and shows a modal dialog in which the user picks a basin model that contains subbasins
 * and, for each of fifteen durations from 5 minutes to 10 days, either a precipitation-frequency
 * grid or the None entry. It then runs the frequency storm calculation on a background worker and
 * opens a FreqDepthsDialog with the resulting service areas. The constructor lays out one label,
 * combo box and button per duration in gridComponents and drops the rows outside the model's
 * intensity-to-storm duration range. It restores the last selections from a properties file and
 * then blocks in setVisible until the dialog closes. Every grid combo refreshes the Calculate
 * button's enabled state, and CalculatorWindowListener writes the selections back to the same file
 * on close. runCalculation resolves the chosen names to grids, picks inches or millimetres from
 * the project's unit system and waits for the ExportWorker behind a modal progress dialog.
 */
package hms.gui.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ProgressDialog;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.project.ElementType;
import hms.servicearea.ServiceArea;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Dialog for selecting precipitation frequency grids by duration and starting the
 * frequency storm calculation.
 */
public class FrequencyPrecipCalculator {
    private static final Logger LOGGER = Logger.getLogger(FrequencyPrecipCalculator.class.getName());
    /**
     * Display text of the first, no-grid entry of every grid combo box; loadSettings uses it as
     * the default for a duration whose key is missing from the settings file, and a combo left on
     * it adds nothing to enabling Calculate.
     */
    private static final String NONE_GRID_VALUE = Messages.getText("Grid_None");

    private final Dialog dialog;
    private final JPanel panel;
    /**
     * Three slots per duration, in order from 5 minutes to 10 days: label at 3k, combo box at
     * 3k+1, grid-data button at 3k+2. Row k therefore starts at index 3k, so the 1-day row, the
     * tenth duration, starts at 27; removeUnusedGridRows depends on this spacing to remove whole
     * rows.
     */
    private final Component[] gridComponents = new Component[45];
    /**
     * Lists only basin models containing at least one subbasin; its selection is saved, restored
     * and passed to FreqDepthsDialog after a calculation.
     */
    final JComboBox<String> basinModel;
    /**
     * Every grid combo lists the None entry first and then the precipitation-frequency grid names
     * in collator order, so index 0 is the no-grid choice.
     */
    private final JComboBox<String> fiveMinGrid;
    private final JComboBox<String> tenMinGrid;
    private final JComboBox<String> fifteenMinGrid;
    private final JComboBox<String> thirtyMinGrid;
    private final JComboBox<String> oneHrGrid;
    private final JComboBox<String> twoHrGrid;
    private final JComboBox<String> threeHrGrid;
    private final JComboBox<String> sixHrGrid;
    private final JComboBox<String> twelveHrGrid;
    private final JComboBox<String> oneDayGrid;
    private final JComboBox<String> twoDayGrid;
    private final JComboBox<String> threeDayGrid;
    private final JComboBox<String> fourDayGrid;
    private final JComboBox<String> sevenDayGrid;
    private final JComboBox<String> tenDayGrid;
    /**
     * Enabled only while at least one grid combo is off the None entry; it is created after the
     * rows are laid out, so updateCalculateButton must not run before this field is set.
     */
    private final JButton calculateButton;

    /**
     * Supplies the project, and the intensity and storm durations that decide which rows stay
     * visible and which selections are kept; also passed on to FreqDepthsDialog.
     */
    final FrequencyHypotheticalMethod meteorologyModel;

    /**
     * Builds the dialog, restores saved selections and shows it modally, so the constructor
     * returns only after the dialog has been closed. An intensity or storm duration that
     * removeUnusedGridRows does not list throws IllegalStateException before the dialog is shown.
     */
    @SuppressWarnings("MagicConstant")
    public FrequencyPrecipCalculator(final FrequencyHypotheticalMethod meteorologyModel) {
        this.meteorologyModel = meteorologyModel;
        this.dialog = new JDialog();
        this.dialog.setTitle(Messages.getText("FreqPrecipCalculatorTitle"));
        this.dialog.setSize(510, 510);
        this.dialog.setMinimumSize(new Dimension(470, 0));
        this.dialog.setLocationRelativeTo(Hms.hmsFrame());
        this.dialog.setIconImage(IconStore.getIcon("Calculate_24").getImage());
        // Modal, so the setVisible call at the end of the constructor blocks the caller until the
        // dialog is hidden or disposed.
        this.dialog.setModal(true);

        final FormLabel basinLabel = new FormLabel(Messages.getText("Frequency_Basin_L"));
        // Keeps only basin models that contain a subbasin; each proxy fetched for the check is
        // released in the finally block, also when hasElementType throws. If no basin qualifies,
        // the combo box starts empty.
        final String[] basinNames = meteorologyModel.getProject().getBasinModelNames().stream().filter(basinName -> {
            final BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            final BasinModel2 basin = basinProxy.getBasin();
            try {
                return basin.hasElementType(ElementType.SUBBASIN);
            } finally {
                basinProxy.release();
            }
        }).toArray(String[]::new);
        this.basinModel = new JComboBox<>(basinNames);
        // Invisible placeholder that gives the basin row three components, matching the label,
        // combo box and button added for each duration row.
        final JButton hiddenButton = new JButton();
        hiddenButton.setVisible(false);

        // The None entry must stay first, because loadSettings clears an out-of-range duration
        // with setSelectedIndex(0) and a fresh combo selects its first item.
        final List<String> gridNames = new ArrayList<>();
        gridNames.add(Messages.getText("Grid_None"));
        // Only data of the precipitation-frequency type is offered; the names are sorted with the
        // collator from DataUtil rather than in plain string order.
        gridNames.addAll(ProjectDataRegistry.getDataManager().getDataOfType(DataType.PRECIPITATION_FREQUENCY).stream()
                .map(CropGrid::getName)
                .sorted(DataUtil.getCollator())
                .toList());
        // One array shared by all fifteen combo boxes; each JComboBox builds its own model from
        // it, so their selections stay independent.
        final String[] gridOptions = gridNames.toArray(String[]::new);

        // Every duration row repeats this pattern: a label, a combo box whose action listener
        // refreshes the Calculate button, and an icon button, stored at 3k, 3k+1 and 3k+2.
        final FormLabel fiveMinLabel = new FormLabel(Messages.getText("Frequency_Duration_5min_L"), false);
        this.gridComponents[0] = fiveMinLabel;
        this.fiveMinGrid = new JComboBox<>(gridOptions);
        // JComboBox fires action events both on a user choice and on setSelectedItem or
        // setSelectedIndex from code, which is why loadSettings may only run once calculateButton
        // exists.
        this.fiveMinGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[1] = this.fiveMinGrid;
        // Its square size is set after layout from the basin combo box heights.
        final JButton fiveMinButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[2] = fiveMinButton;
        final FormLabel tenMinLabel = new FormLabel(Messages.getText("Frequency_Duration_10min_L"), false);
        this.gridComponents[3] = tenMinLabel;
        this.tenMinGrid = new JComboBox<>(gridOptions);
        this.tenMinGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[4] = this.tenMinGrid;
        final JButton tenMinButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[5] = tenMinButton;
        final FormLabel fifteenMinLabel = new FormLabel(Messages.getText("Frequency_Duration_15min_L"), false);
        this.gridComponents[6] = fifteenMinLabel;
        this.fifteenMinGrid = new JComboBox<>(gridOptions);
        this.fifteenMinGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[7] = this.fifteenMinGrid;
        final JButton fifteenMinButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[8] = fifteenMinButton;
        final FormLabel thirtyMinLabel = new FormLabel(Messages.getText("Frequency_Duration_30min_L"), false);
        this.gridComponents[9] = thirtyMinLabel;
        this.thirtyMinGrid = new JComboBox<>(gridOptions);
        this.thirtyMinGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[10] = this.thirtyMinGrid;
        final JButton thirtyMinButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[11] = thirtyMinButton;
        // The 1-hour row starts at index 12, the first duration that removeUnusedGridRows also
        // accepts as a storm duration.
        final FormLabel oneHrLabel = new FormLabel(Messages.getText("Frequency_Duration_1hr_L"), false);
        this.gridComponents[12] = oneHrLabel;
        this.oneHrGrid = new JComboBox<>(gridOptions);
        this.oneHrGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[13] = this.oneHrGrid;
        final JButton oneHrButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[14] = oneHrButton;
        final FormLabel twoHrLabel = new FormLabel(Messages.getText("Frequency_Duration_2hr_L"), false);
        this.gridComponents[15] = twoHrLabel;
        this.twoHrGrid = new JComboBox<>(gridOptions);
        this.twoHrGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[16] = this.twoHrGrid;
        final JButton twoHrButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[17] = twoHrButton;
        final FormLabel threeHrLabel = new FormLabel(Messages.getText("Frequency_Duration_3hr_L"), false);
        this.gridComponents[18] = threeHrLabel;
        this.threeHrGrid = new JComboBox<>(gridOptions);
        this.threeHrGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[19] = this.threeHrGrid;
        final JButton threeHrButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[20] = threeHrButton;
        final FormLabel sixHrLabel = new FormLabel(Messages.getText("Frequency_Duration_6hr_L"), false);
        this.gridComponents[21] = sixHrLabel;
        this.sixHrGrid = new JComboBox<>(gridOptions);
        this.sixHrGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[22] = this.sixHrGrid;
        final JButton sixHrButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[23] = sixHrButton;
        final FormLabel twelveHrLabel = new FormLabel(Messages.getText("Frequency_Duration_12hr_L"), false);
        this.gridComponents[24] = twelveHrLabel;
        this.twelveHrGrid = new JComboBox<>(gridOptions);
        this.twelveHrGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[25] = this.twelveHrGrid;
        final JButton twelveHrButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[26] = twelveHrButton;
        // The 1-day row starts at index 27, the row a 1440-minute storm duration maps to.
        final FormLabel oneDayLabel = new FormLabel(Messages.getText("Frequency_Duration_1day_L"), false);
        this.gridComponents[27] = oneDayLabel;
        this.oneDayGrid = new JComboBox<>(gridOptions);
        this.oneDayGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[28] = this.oneDayGrid;
        final JButton oneDayButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[29] = oneDayButton;
        final FormLabel twoDayLabel = new FormLabel(Messages.getText("Frequency_Duration_2day_L"), false);
        this.gridComponents[30] = twoDayLabel;
        this.twoDayGrid = new JComboBox<>(gridOptions);
        this.twoDayGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[31] = this.twoDayGrid;
        final JButton twoDayButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[32] = twoDayButton;
        final FormLabel threeDayLabel = new FormLabel(Messages.getText("Frequency_Duration_3day_L"), false);
        this.gridComponents[33] = threeDayLabel;
        this.threeDayGrid = new JComboBox<>(gridOptions);
        this.threeDayGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[34] = this.threeDayGrid;
        final JButton threeDayButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[35] = threeDayButton;
        final FormLabel fourDayLabel = new FormLabel(Messages.getText("Frequency_Duration_4day_L"), false);
        this.gridComponents[36] = fourDayLabel;
        this.fourDayGrid = new JComboBox<>(gridOptions);
        this.fourDayGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[37] = this.fourDayGrid;
        final JButton fourDayButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[38] = fourDayButton;
        final FormLabel sevenDayLabel = new FormLabel(Messages.getText("Frequency_Duration_7day_L"), false);
        this.gridComponents[39] = sevenDayLabel;
        this.sevenDayGrid = new JComboBox<>(gridOptions);
        this.sevenDayGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[40] = this.sevenDayGrid;
        final JButton sevenDayButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[41] = sevenDayButton;
        // The 10-day row starts at index 42, the last row; a 14400-minute storm leaves every
        // trailing row in place.
        final FormLabel tenDayLabel = new FormLabel(Messages.getText("Frequency_Duration_10day_L"), false);
        this.gridComponents[42] = tenDayLabel;
        this.tenDayGrid = new JComboBox<>(gridOptions);
        this.tenDayGrid.addActionListener(e -> this.updateCalculateButton());
        this.gridComponents[43] = this.tenDayGrid;
        final JButton tenDayButton = new JButton(IconStore.getIcon("EX_GridData"));
        this.gridComponents[44] = tenDayButton;

        // Seventeen rows by three columns: the basin row is added first, then the duration rows,
        // three components each in label, combo, button order.
        final TableLayout layout = new TableLayout(17, 3);
        layout.setColumnWeight(0, 0.75);
        layout.setColumnWeight(1, 0.5);
        layout.setColumnWeight(2, 1.0);
        layout.setColumnStyle(0, TableLayout.LABEL_COLUMN);
        layout.setColumnStyle(1, TableLayout.FIELD_COLUMN);
        layout.setColumnStyle(2, TableLayout.BUTTON_COLUMN);
        layout.setRowStyle(0, TableLayout.FIXED_ROW);
        layout.setRowStyle(1, TableLayout.FIXED_ROW);
        layout.setRowStyle(2, TableLayout.FIXED_ROW);
        layout.setRowStyle(3, TableLayout.FIXED_ROW);
        layout.setRowStyle(4, TableLayout.FIXED_ROW);
        layout.setRowStyle(5, TableLayout.FIXED_ROW);
        layout.setRowStyle(6, TableLayout.FIXED_ROW);
        layout.setRowStyle(7, TableLayout.FIXED_ROW);
        layout.setRowStyle(8, TableLayout.FIXED_ROW);
        layout.setRowStyle(9, TableLayout.FIXED_ROW);
        layout.setRowStyle(10, TableLayout.FIXED_ROW);
        layout.setRowStyle(11, TableLayout.FIXED_ROW);
        layout.setRowStyle(12, TableLayout.FIXED_ROW);
        layout.setRowStyle(13, TableLayout.FIXED_ROW);
        layout.setRowStyle(14, TableLayout.FIXED_ROW);
        layout.setRowStyle(15, TableLayout.FIXED_ROW);
        layout.setRowStyle(16, TableLayout.FIXED_ROW);
        layout.setInsets(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setCellStyle(0, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(1, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(2, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(3, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(4, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(5, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(6, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(7, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(8, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(9, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(10, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(11, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(12, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(13, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(14, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(15, 0, TableLayout.LABEL_CELL);
        layout.setCellStyle(16, 0, TableLayout.LABEL_CELL);
        layout.setCellAlignment(0, 0, TableLayout.LABEL_CELL);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);
        this.panel = new JPanel();
        this.panel.setLayout(layout);
        this.panel.add(basinLabel);
        this.panel.add(this.basinModel);
        this.panel.add(hiddenButton);
        // The grid-data buttons are made square from the basin combo box's maximum, minimum and
        // preferred heights, so they match the height of the combo rows.
        final int maxHeight = (int)this.basinModel.getMaximumSize().getHeight();
        final int minHeight = (int)this.basinModel.getMinimumSize().getHeight();
        final int prefHeight = (int)this.basinModel.getPreferredSize().getHeight();
        // Adds all 45 components in order, including the rows that removeUnusedGridRows takes out
        // right after.
        for (final Component component : this.gridComponents) {
            if (component instanceof JButton) {
                component.setMaximumSize(new Dimension(maxHeight, maxHeight));
                component.setMinimumSize(new Dimension(minHeight, minHeight));
                component.setPreferredSize(new Dimension(prefHeight, prefHeight));
            }
            this.panel.add(component);
        }

        this.dialog.add(this.panel, BorderLayout.CENTER);

        // Must run after the components have been added, since it removes them from the panel by
        // reference.
        this.removeUnusedGridRows();

        this.calculateButton = new JButton();
        this.calculateButton.setText(Messages.getText("FreqPrecipCalculateButton"));
        // Disposes the dialog first, which leads to windowClosed and a save of the settings, then
        // runs the calculation on this event thread behind the progress dialog. The depths dialog
        // is opened on a later event, after this listener returns. Any failure, including a worker
        // failure wrapped by runCalculation, is logged and shown in a popup.
        this.calculateButton.addActionListener(e -> {
            try {
                this.dialog.dispose();
                final ServiceArea[] serviceAreas = this.runCalculation();
                // Read after dispose; the combo box still holds its selection.
                final String selected = String.valueOf(this.basinModel.getSelectedItem());
                SwingUtilities.invokeLater(() -> new FreqDepthsDialog(serviceAreas, meteorologyModel, selected));
            } catch (final Exception ex) {
                // For a wrapped worker failure, ex.getMessage() is the cause's toString, because
                // IllegalStateException(Throwable) takes its message from the cause.
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
                ErrorProcessor.notifyError(ex.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
            }
        });
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(this.calculateButton);
        // Sets the starting state, disabled since every combo begins on None, before loadSettings
        // may change selections.
        this.updateCalculateButton();
        // Runs only now because each restored combo selection fires its listener, which reads
        // calculateButton.
        this.loadSettings();
        // Saves the selections when the dialog is closed from its frame or disposed by the
        // Calculate button.
        this.dialog.addWindowListener(new CalculatorWindowListener(this));
        this.dialog.add(buttonPanel, BorderLayout.SOUTH);
        // Blocks here until the modal dialog closes.
        this.dialog.setVisible(true);
    }

    /**
     * Enables Calculate when any grid combo, visible or removed from the panel, holds something
     * other than None. Duplicates collapse in the set: with all fifteen on None the set is {None}
     * and the button is disabled; choosing one grid for 1 hour gives {None, that grid} and enables
     * it. Removed rows count as well, which is why loadSettings resets out-of-range combos to
     * None.
     */
    private void updateCalculateButton() {
        final Set<String> names = new HashSet<>(List.of(
                String.valueOf(this.fiveMinGrid.getSelectedItem()),
                String.valueOf(this.tenMinGrid.getSelectedItem()),
                String.valueOf(this.fifteenMinGrid.getSelectedItem()),
                String.valueOf(this.thirtyMinGrid.getSelectedItem()),
                String.valueOf(this.oneHrGrid.getSelectedItem()),
                String.valueOf(this.twoHrGrid.getSelectedItem()),
                String.valueOf(this.threeHrGrid.getSelectedItem()),
                String.valueOf(this.sixHrGrid.getSelectedItem()),
                String.valueOf(this.twelveHrGrid.getSelectedItem()),
                String.valueOf(this.oneDayGrid.getSelectedItem()),
                String.valueOf(this.twoDayGrid.getSelectedItem()),
                String.valueOf(this.threeDayGrid.getSelectedItem()),
                String.valueOf(this.fourDayGrid.getSelectedItem()),
                String.valueOf(this.sevenDayGrid.getSelectedItem()),
                String.valueOf(this.tenDayGrid.getSelectedItem())
        ));
        boolean hasWork = false;
        for (final String name : names) {
            if (!name.equals(Messages.getText("Grid_None"))) {
                hasWork = true;
            }
        }
        this.calculateButton.setEnabled(hasWork);
    }

    /**
     * Removes the rows (label, combo box and button) whose durations lie outside the
     * intensity and storm durations of the meteorology model.
     */
    private void removeUnusedGridRows() {
        int durationIndex;
        // Storm minutes map to the index of that row's label, its position times three: 1440
        // minutes is the tenth duration, 9 × 3 = 27. Only 60 to 14400 minutes in the listed steps
        // are accepted; any other value throws and aborts construction.
        final int duration = this.meteorologyModel.getStormDuration().getMinutes();
        switch (duration) {
            case 60:
                durationIndex = 12;
                break;
            case 120:
                durationIndex = 15;
                break;
            case 180:
                durationIndex = 18;
                break;
            case 360:
                durationIndex = 21;
                break;
            case 720:
                durationIndex = 24;
                break;
            case 1440:
                durationIndex = 27;
                break;
            case 2880:
                durationIndex = 30;
                break;
            case 4320:
                durationIndex = 33;
                break;
            case 5760:
                durationIndex = 36;
                break;
            case 10080:
                durationIndex = 39;
                break;
            case 14400:
                durationIndex = 42;
                break;
            default:
                throw new IllegalStateException(String.format("Storm duration of %s not recognized", duration));
        }
        // Removes every row after the storm row. Example: storm 1440 gives 27, so the rows at 30,
        // 33, 36, 39 and 42 (2, 3, 4, 7 and 10 days) go; storm 14400 starts the loop at 45 and
        // removes nothing.
        for (int i = durationIndex + 3; i <= 42; i += 3) {
            this.panel.remove(this.gridComponents[i]);
            this.panel.remove(this.gridComponents[i + 1]);
            this.panel.remove(this.gridComponents[i + 2]);
        }

        int intensityIndex;
        // Intensity minutes map to row starts the same way; only values from 5 to 360 minutes in
        // the listed steps are accepted.
        final int intensity = this.meteorologyModel.getIntensityDuration().getMinutes();
        switch (intensity) {
            case 5:  intensityIndex =  0; break;
            case 10: intensityIndex =  3; break;
            case 15: intensityIndex =  6; break;
            case 30: intensityIndex =  9; break;
            case 60: intensityIndex = 12; break;
            case 120: intensityIndex = 15; break;
            case 180: intensityIndex = 18; break;
            case 360: intensityIndex = 21; break;
            default:
                throw new IllegalStateException(String.format("Intensity duration of %s not recognized", intensity));
        }
        // Removes every row before the intensity row. Example: intensity 15 gives 6, so the rows
        // at 0 and 3 (5 and 10 minutes) go; intensity 5 removes none. Together with the storm
        // limit, the rows from intensity through storm remain.
        for (int i = 0; i < intensityIndex; i += 3) {
            this.panel.remove(this.gridComponents[i]);
            this.panel.remove(this.gridComponents[i + 1]);
            this.panel.remove(this.gridComponents[i + 2]);
        }
    }

    /**
     * Inclusive minute check matching the rows removeUnusedGridRows keeps: with intensity 15 and
     * storm 1440, 15 and 1440 pass while 10 and 2880 fail. Both durations are read from the model
     * on each call.
     */
    private boolean isWithinDurations(final int duration) {
        final int intensityDuration = this.meteorologyModel.getIntensityDuration().getMinutes();
        final int stormDuration = this.meteorologyModel.getStormDuration().getMinutes();
        return duration >= intensityDuration && duration <= stormDuration;
    }

    /**
     * Writes the basin and all fifteen grid selections, removed rows included, as strings to a
     * properties file in the application data directory; loadSettings reads the same keys back.
     * I/O errors are only logged, so closing the window does not fail on them.
     */
    final void saveSettings() {
        // The runtime class's simple name gives FrequencyPrecipCalculator.properties here; a
        // subclass would get a file of its own name.
        final String type = this.getClass().getSimpleName();
        final Path path = Paths.get(FileUtil.getAppDataDirectory() + File.separator + type + ".properties");
        try {
            // A failure here is logged and writing still goes ahead; if the directory is missing,
            // newOutputStream then throws and that is logged too.
            Files.createDirectories(path.getParent());
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
        try (final OutputStream stream = Files.newOutputStream(path)) {
            final Properties properties = new Properties();
            // String.valueOf turns an empty basin selection into the text null.
            properties.setProperty("basinModel", String.valueOf(this.basinModel.getSelectedItem()));
            properties.setProperty("fiveMinGrid", String.valueOf(this.fiveMinGrid.getSelectedItem()));
            properties.setProperty("tenMinGrid", String.valueOf(this.tenMinGrid.getSelectedItem()));
            properties.setProperty("fifteenMinGrid", String.valueOf(this.fifteenMinGrid.getSelectedItem()));
            properties.setProperty("thirtyMinGrid", String.valueOf(this.thirtyMinGrid.getSelectedItem()));
            properties.setProperty("oneHrGrid", String.valueOf(this.oneHrGrid.getSelectedItem()));
            properties.setProperty("twoHrGrid", String.valueOf(this.twoHrGrid.getSelectedItem()));
            properties.setProperty("threeHrGrid", String.valueOf(this.threeHrGrid.getSelectedItem()));
            properties.setProperty("sixHrGrid", String.valueOf(this.sixHrGrid.getSelectedItem()));
            properties.setProperty("twelveHrGrid", String.valueOf(this.twelveHrGrid.getSelectedItem()));
            properties.setProperty("oneDayGrid", String.valueOf(this.oneDayGrid.getSelectedItem()));
            properties.setProperty("twoDayGrid", String.valueOf(this.twoDayGrid.getSelectedItem()));
            properties.setProperty("threeDayGrid", String.valueOf(this.threeDayGrid.getSelectedItem()));
            properties.setProperty("fourDayGrid", String.valueOf(this.fourDayGrid.getSelectedItem()));
            properties.setProperty("sevenDayGrid", String.valueOf(this.sevenDayGrid.getSelectedItem()));
            properties.setProperty("tenDayGrid", String.valueOf(this.tenDayGrid.getSelectedItem()));
            // A null comment argument means no custom comment line is written ahead of the
            // entries.
            properties.store(stream, null);
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Restores saved selections only when the settings file exists; otherwise every combo keeps
     * its first entry. A missing key selects None, and a saved name no longer in a combo's list
     * leaves its selection unchanged, since a non-editable JComboBox ignores items it does not
     * contain. Out-of-range durations are then reset to None so removed rows cannot enable
     * Calculate or feed the calculation.
     */
    private void loadSettings() {
        final String type = this.getClass().getSimpleName();
        final Path path = Paths.get(FileUtil.getAppDataDirectory() + File.separator + type + ".properties");
        if (Files.exists(path)) {
            try (final InputStream stream = Files.newInputStream(path)) {
                final Properties properties = new Properties();
                properties.load(stream);
                if (properties.containsKey("basinModel")) {
                    // The stored value is a string; a basin name no longer offered leaves the
                    // current basin selected.
                    this.basinModel.setSelectedItem(properties.get("basinModel"));
                } else {
                    this.basinModel.setSelectedIndex(0);
                }
                // Each call fires the combo's action listener, so updateCalculateButton
                // re-evaluates after every restored selection.
                this.fiveMinGrid.setSelectedItem(properties.getOrDefault("fiveMinGrid", NONE_GRID_VALUE));
                this.tenMinGrid.setSelectedItem(properties.getOrDefault("tenMinGrid", NONE_GRID_VALUE));
                this.fifteenMinGrid.setSelectedItem(properties.getOrDefault("fifteenMinGrid", NONE_GRID_VALUE));
                this.thirtyMinGrid.setSelectedItem(properties.getOrDefault("thirtyMinGrid", NONE_GRID_VALUE));
                this.oneHrGrid.setSelectedItem(properties.getOrDefault("oneHrGrid", NONE_GRID_VALUE));
                this.twoHrGrid.setSelectedItem(properties.getOrDefault("twoHrGrid", NONE_GRID_VALUE));
                this.threeHrGrid.setSelectedItem(properties.getOrDefault("threeHrGrid", NONE_GRID_VALUE));
                this.sixHrGrid.setSelectedItem(properties.getOrDefault("sixHrGrid", NONE_GRID_VALUE));
                this.twelveHrGrid.setSelectedItem(properties.getOrDefault("twelveHrGrid", NONE_GRID_VALUE));
                this.oneDayGrid.setSelectedItem(properties.getOrDefault("oneDayGrid", NONE_GRID_VALUE));
                this.twoDayGrid.setSelectedItem(properties.getOrDefault("twoDayGrid", NONE_GRID_VALUE));
                this.threeDayGrid.setSelectedItem(properties.getOrDefault("threeDayGrid", NONE_GRID_VALUE));
                this.fourDayGrid.setSelectedItem(properties.getOrDefault("fourDayGrid", NONE_GRID_VALUE));
                this.sevenDayGrid.setSelectedItem(properties.getOrDefault("sevenDayGrid", NONE_GRID_VALUE));
                this.tenDayGrid.setSelectedItem(properties.getOrDefault("tenDayGrid", NONE_GRID_VALUE));

                // Example: intensity 15 and storm 1440 reset the 5- and 10-minute combos and the
                // 2- to 10-day combos to None, matching the rows removed from the panel.
                if (!this.isWithinDurations(5)) {
                    this.fiveMinGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(10)) {
                    this.tenMinGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(15)) {
                    this.fifteenMinGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(30)) {
                    this.thirtyMinGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(60)) {
                    this.oneHrGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(120)) {
                    this.twoHrGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(180)) {
                    this.threeHrGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(360)) {
                    this.sixHrGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(720)) {
                    this.twelveHrGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(1440)) {
                    this.oneDayGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(2880)) {
                    this.twoDayGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(4320)) {
                    this.threeDayGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(5760)) {
                    this.fourDayGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(10080)) {
                    this.sevenDayGrid.setSelectedIndex(0);
                }
                if (!this.isWithinDurations(14400)) {
                    this.tenDayGrid.setSelectedIndex(0);
                }
            } catch (IOException | NumberFormatException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        }
    }

    /**
     * Resolves each selected name, None included, to precipitation-frequency data through the data
     * manager and hands all fifteen results to ExportWorker along with the output unit and the
     * progress dialog. It runs on the event thread from the Calculate listener: the modal progress
     * dialog keeps events flowing while the worker runs, and get() then waits for and returns its
     * ServiceArea array.
     */
    private ServiceArea[] runCalculation() {
        final String fiveMinName = String.valueOf(this.fiveMinGrid.getSelectedItem());
        final CropGrid fiveMinData = ProjectDataRegistry.getDataManager().getData(fiveMinName, DataType.PRECIPITATION_FREQUENCY);
        final String tenMinName = String.valueOf(this.tenMinGrid.getSelectedItem());
        final CropGrid tenMinData = ProjectDataRegistry.getDataManager().getData(tenMinName, DataType.PRECIPITATION_FREQUENCY);
        final String fifteenMinName = String.valueOf(this.fifteenMinGrid.getSelectedItem());
        final CropGrid fifteenMinData = ProjectDataRegistry.getDataManager().getData(fifteenMinName, DataType.PRECIPITATION_FREQUENCY);
        final String thirtyMinName = String.valueOf(this.thirtyMinGrid.getSelectedItem());
        final CropGrid thirtyMinData = ProjectDataRegistry.getDataManager().getData(thirtyMinName, DataType.PRECIPITATION_FREQUENCY);
        final String oneHrName = String.valueOf(this.oneHrGrid.getSelectedItem());
        final CropGrid oneHrData = ProjectDataRegistry.getDataManager().getData(oneHrName, DataType.PRECIPITATION_FREQUENCY);
        final String twoHrName = String.valueOf(this.twoHrGrid.getSelectedItem());
        final CropGrid twoHrData = ProjectDataRegistry.getDataManager().getData(twoHrName, DataType.PRECIPITATION_FREQUENCY);
        final String threeHrName = String.valueOf(this.threeHrGrid.getSelectedItem());
        final CropGrid threeHrData = ProjectDataRegistry.getDataManager().getData(threeHrName, DataType.PRECIPITATION_FREQUENCY);
        final String sixHrName = String.valueOf(this.sixHrGrid.getSelectedItem());
        final CropGrid sixHrData = ProjectDataRegistry.getDataManager().getData(sixHrName, DataType.PRECIPITATION_FREQUENCY);
        final String twelveHrName = String.valueOf(this.twelveHrGrid.getSelectedItem());
        final CropGrid twelveHrData = ProjectDataRegistry.getDataManager().getData(twelveHrName, DataType.PRECIPITATION_FREQUENCY);
        final String oneDayName = String.valueOf(this.oneDayGrid.getSelectedItem());
        final CropGrid oneDayData = ProjectDataRegistry.getDataManager().getData(oneDayName, DataType.PRECIPITATION_FREQUENCY);
        final String twoDayName = String.valueOf(this.twoDayGrid.getSelectedItem());
        final CropGrid twoDayData = ProjectDataRegistry.getDataManager().getData(twoDayName, DataType.PRECIPITATION_FREQUENCY);
        final String threeDayName = String.valueOf(this.threeDayGrid.getSelectedItem());
        final CropGrid threeDayData = ProjectDataRegistry.getDataManager().getData(threeDayName, DataType.PRECIPITATION_FREQUENCY);
        final String fourDayName = String.valueOf(this.fourDayGrid.getSelectedItem());
        final CropGrid fourDayData = ProjectDataRegistry.getDataManager().getData(fourDayName, DataType.PRECIPITATION_FREQUENCY);
        final String sevenDayName = String.valueOf(this.sevenDayGrid.getSelectedItem());
        final CropGrid sevenDayData = ProjectDataRegistry.getDataManager().getData(sevenDayName, DataType.PRECIPITATION_FREQUENCY);
        final String tenDayName = String.valueOf(this.tenDayGrid.getSelectedItem());
        final CropGrid tenDayData = ProjectDataRegistry.getDataManager().getData(tenDayName, DataType.PRECIPITATION_FREQUENCY);
        final Unit unit;
        // Unit system code 1 selects inches; any other code selects millimetres, built as the
        // milli prefix on the metre.
        if (this.meteorologyModel.getProject().getUnitSystem() == 1) {
            unit = USCustomary.INCH;
        } else {
            unit = MetricPrefix.MILLI(Units.METRE);
        }
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setModal(true);
        progressDialog.setTitle(Messages.getText("FreqPrecipCalculatorProgressTitle"));
        progressDialog.setLocationRelativeTo(Hms.hmsFrame());
        progressDialog.setMessage(Messages.getText("FreqPrecipCalculatorProgressStatus"));

        // The worker gets this instance and the progress dialog, and it must be started before
        // setVisible, because setVisible on the modal dialog does not return until that dialog is
        // closed.
        final SwingWorker worker = new ExportWorker(this, fiveMinData, tenMinData,
                fifteenMinData, thirtyMinData, oneHrData, twoHrData, threeHrData, sixHrData,
                twelveHrData, oneDayData, twoDayData, threeDayData, fourDayData, sevenDayData,
                tenDayData, unit, progressDialog);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // A worker failure is rethrown as IllegalStateException carrying the original cause,
            // which the Calculate listener logs and shows. An interruption restores the thread's
            // interrupt flag and returns an empty array, so FreqDepthsDialog then opens with no
            // service areas.
            return (ServiceArea[]) worker.get();
        } catch (final ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ServiceArea[0];
        }
    }
}
