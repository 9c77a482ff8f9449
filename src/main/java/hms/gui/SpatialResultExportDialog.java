/*
 * Modal dialog that exports time steps of one spatial variable, within the compute specification's
 * time window, to a grid file of a chosen type. buildUi stacks three panels. The first chooses a
 * single grid or a range of grids. The second offers start and end times generated from the window
 * and the variable's write interval. The third holds the file type, path and browse button. The
 * radio buttons and combo listeners keep the two combos at matching indexes: single-grid mode pins
 * end to start, and range mode keeps start from passing end. Export checks the path, adds the
 * type's default extension when needed and hands the rest to an ExportWorker while a modal
 * progress dialog is shown.
 */
package hms.gui;

import hec.heclib.dss.DssDataType;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.IconStore;
import hms.Messages;
import hms.gui.choice.FileTypeCombo;
import hms.gui.results.animation.ResultFileType;
import hms.gui.dsspath.ProgressDialog;
import hms.model.data.DataFormats;
import hms.model.data.SpatialVariable;
import hms.model.project.ComputeSpecification;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

/**
 * Dialog that allows exporting a series of spatial results from HMS to a grid file.
 *
 */
public class SpatialResultExportDialog extends JDialog {

    /** The logging utility. */
    static final Logger logger = Logger.getLogger(hms.gui.results.animation.AnimationToolbar.class.getName());

    /** The allowed format for user input of date/times. */
    static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("ddMMMyyyy HH:mm");

    /** The compute specification to get event name and time window from. */
    private final ComputeSpecification computeSpec;

    /** The time series to export. */
    final SpatialVariable timeSeries;

    /** THe combo for selecting the start time step. */
    JComboBox<String> startCombo;
    /** THe combo for selecting the end time step. */
    JComboBox<String> endCombo;

    private FileTypeCombo fileTypeCombo;
    private JTextField pathField;
    private FileBrowseButton browseButton;

    /**
     * Creates a new instance for the given compute specification and time series.
     *
     * @param computeSpec compute specification to get event name and time window from
     * @param timeSeries  time series to export
     */
    public SpatialResultExportDialog(ComputeSpecification computeSpec, SpatialVariable timeSeries) {
        // Turns on window-event delivery for this dialog even though no window listener is
        // registered.
        enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
        this.computeSpec = computeSpec;
        this.timeSeries = timeSeries;
        buildUi();
    }

    /**
     * Build the user interface.
     */
    private void buildUi() {
        setSize(500, 350);
        setIconImage(IconStore.getIcon("PROG_16").getImage()); //$NON-NLS-1$
        setTitle(Messages.getString("SpatialResultExport_Title")); //$NON-NLS-1$
        setModal(true);

        // The type panel is built before the time panel, but its radio listeners read startCombo
        // and endCombo only when clicked, after both exist.
        JPanel typePanel = createTypePanel();
        JPanel timePanel = createTimePanel();
        JPanel destinationPanel = createDestinationPanel();

        JButton exportButton = new JButton(Messages.getString("SpatialResultExport_Export"));
        exportButton.addActionListener(event -> export());
        JButton cancelButton = new JButton(Messages.getString("SpatialResultExport_Cancel"));
        // Cancel only disposes the dialog; no file is touched.
        cancelButton.addActionListener(event -> dispose());

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.add(typePanel);
        centerPanel.add(timePanel);
        centerPanel.add(destinationPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(exportButton);
        buttonPanel.add(cancelButton);
        add(centerPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Allows the user to interactively choose a file name to save the file.
     */
    private void chooseFile() {
        JFileChooser fileChooser = new JFileChooser(browseButton.getDirectory());
        fileChooser.setDialogTitle(Messages.getString("SpatialResultExport_FileName_ChooserTitle")); //$NON-NLS-1$
        fileChooser.setAcceptAllFileFilterUsed(false);
        ResultFileType fileType = fileTypeCombo.selectedType();
        // The only filter offered matches the file type currently selected in the combo.
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(fileType.getDescription(), fileType.getExtensions()));
        int result = fileChooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            String selectedFileStr = fileChooser.getSelectedFile().toString();
            String selectedExt = FileUtil.getExtension(selectedFileStr);
            String outPath;
            // A name without one of the type's extensions gets the default one: "rain" becomes
            // "rain." plus the default. Set.of requires the extensions to be distinct and
            // non-null.
            if (Set.of(fileType.getExtensions()).contains(selectedExt)) {
                outPath = selectedFileStr;
            } else {
                outPath = selectedFileStr + "." + fileType.getDefaultExtension();
            }
            // If the user declines to overwrite, the field keeps its previous text.
            if (!FileSaveUtil.promptFileOverride(this, Path.of(outPath))) {
                return;
            }
            pathField.setText(outPath);
            browseButton.saveLocationPath(outPath);
        }
    }

    /**
     * Export the selected spatial results to a file.
     */
    private void export() {

        // An empty field raises error 19950 as a popup and nothing is exported. A field of spaces
        // passes this check and is trimmed to empty below.
        if (pathField.getText() == null || pathField.getText().isEmpty()) {
            ErrorProcessor.notifyError(19950,
                    null, ErrorLevel.ERROR,
                    ErrorDestination.POPUP);
            return;
        }

        /** Trim whitespace from the path. */
        String pathStr = pathField.getText().trim();

        /** Selected output file type. */
        ResultFileType fileType = fileTypeCombo.selectedType();

        String selectedExt = FileUtil.getExtension(pathStr);
        String pathstr;
        // Typed paths follow the same extension rule as chooseFile, so the worker always receives
        // a name with an accepted or default extension.
        if (Set.of(fileType.getExtensions()).contains(selectedExt)) {
            pathstr = pathStr;
        } else {
            pathstr = pathStr + "." + fileType.getDefaultExtension();
        }

        /** Remember the output path. */
        browseButton.saveLocationPath(pathstr);

        /** Show progress dialog. */
        ProgressDialog dialog = new ProgressDialog();
        dialog.setTitle(Messages.getString("SpatialResultExport_Exporting_Title")); //$NON-NLS-1$
        dialog.setModal(true);
        dialog.setLocationRelativeTo(this);
        dialog.setMessage(Messages.getString("SpatialResultExport_Exporting_Status")); //$NON-NLS-1$
        // The counter starts at zero and is shared with the worker.
        AtomicInteger count = new AtomicInteger();
        ExportWorker exportWorker = new ExportWorker(this, pathstr, dialog, count, fileType);
        // The worker is started first because setVisible on the modal progress dialog blocks.
        exportWorker.execute();
        dialog.setVisible(true);
    }

    private JPanel createTypePanel() {

        JRadioButton isGrid = new JRadioButton(Messages.getString("SpatialResultExport_Grid"), true); //$NON-NLS-1$
        isGrid.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
        isGrid.addActionListener(e -> {
            // Single-grid mode locks the end combo to the start combo's index and disables it.
            endCombo.setSelectedIndex(startCombo.getSelectedIndex());
            endCombo.setEnabled(false);
        });
        JRadioButton isGridsInTimeRange = new JRadioButton(Messages.getString("SpatialResultExport_Grids"), false); //$NON-NLS-1$
        isGridsInTimeRange.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
        isGridsInTimeRange.addActionListener(e -> {
            // Start is reset while end is still disabled, which makes the start listener copy
            // index 0 to end; end is then moved to the last entry. Reversing these two lines would
            // leave end at 0.
            startCombo.setSelectedIndex(0);
            endCombo.setSelectedIndex(endCombo.getItemCount() - 1);
            endCombo.setEnabled(true);
        });
        GridLayout layout = new GridLayout(0, 1);
        layout.setVgap(2);
        JPanel selectionPanel = new JPanel(layout);
        selectionPanel.add(isGrid);
        selectionPanel.add(isGridsInTimeRange);

        String borderTitle = Messages.getString("SpatialResultExport_Type"); //$NON-NLS-1$
        selectionPanel.setBorder(new TitledBorder(borderTitle));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(isGrid);
        buttonGroup.add(isGridsInTimeRange);
        return selectionPanel;
    }

    private JPanel createTimePanel() {

        /* Array to hold start and end times for  combos*/
        String[] startTimes;
        String[] endTimes;
        
        // The write interval is in minutes and must be nonzero, since it divides the window length
        // below.
        int interval = timeSeries.getWriteInterval();
        DssDataType dataType = timeSeries.getDataType();
        
        TimeWindow timeWindow = computeSpec.getTimeWindow();
        LocalDateTime start = timeWindow.getStart().getLocalDateTime();
        LocalDateTime end = timeWindow.getEnd().getLocalDateTime();
        
        long minutesBetween = Duration.between(start, end).toMinutes();
        // Integer division drops a partial final interval. For example, a 6-hour window (360
        // minutes) at interval 60 gives 6 entries, and 350 minutes gives 5.
        int arraySize = (int) (minutesBetween / interval);
        
        startTimes = new String[arraySize];
        endTimes = new String[arraySize];
        
        //Per time type there's some tricky stuff with ordinate values and the start/end time
        //This is an attempt to handle that
        int shiftMinutes;
        // For instantaneous data each end entry equals its start entry. For other data each end
        // entry is one interval later: with interval 60, index 0 is 00:00 to 00:00 for INST_VAL
        // and 00:00 to 01:00 otherwise.
        if(dataType.equals(DssDataType.INST_VAL)) {
            shiftMinutes = 0;
        } else {
            shiftMinutes = interval;
        }

        for (int i = 0; i < arraySize; i++) {
            int minutesBetw = i * interval;
            LocalDateTime startTime = start.plusMinutes(minutesBetw);
            LocalDateTime endTime = start.plusMinutes((long) minutesBetw + shiftMinutes);
            startTimes[i] = dateFormat.format(startTime);
            endTimes[i] = dateFormat.format(endTime);
        }

        JLabel startLabel = new JLabel(Messages.getString("SpatialResultExport_StartDate"));
        JLabel endLabel = new JLabel(Messages.getString("SpatialResultExport_EndDate"));

        startCombo = new JComboBox<>(startTimes);
        endCombo = new JComboBox<>(endTimes);
        // Disabled to match the single-grid radio button, which starts selected.
        endCombo.setEnabled(false);

        // When end is disabled, or start is not before end, end jumps to start's index. For
        // INST_VAL the same index means equal times, so end keeps following start in range mode
        // until start is moved earlier.
        startCombo.addActionListener(e -> {
            LocalDateTime end1 = LocalDateTime.parse(String.valueOf(endCombo.getSelectedItem()), dateFormat);
            LocalDateTime start1 = LocalDateTime.parse(String.valueOf(startCombo.getSelectedItem()), dateFormat);
            if (!endCombo.isEnabled() || !start1.isBefore(end1)) {
                endCombo.setSelectedIndex(startCombo.getSelectedIndex());
            }
        });

        // If end is moved to or before start, start is pulled to end's index so the range never
        // runs backwards.
        endCombo.addActionListener(e -> {
            LocalDateTime end12 = LocalDateTime.parse(String.valueOf(endCombo.getSelectedItem()), dateFormat);
            LocalDateTime start12 = LocalDateTime.parse(String.valueOf(startCombo.getSelectedItem()), dateFormat);
            if (!start12.isBefore(end12)) {
                startCombo.setSelectedIndex(endCombo.getSelectedIndex());
            }
        });

        JPanel timePanel = new JPanel();
        timePanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Two rows: a label in column 0 and a combo in column 1, both left-aligned, with the end
        // row's weightx 1 taking the spare width.
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 0, 0);
        timePanel.add(startLabel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 0, 0);
        timePanel.add(startCombo, c);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 0, 0);
        timePanel.add(endLabel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 0, 0);
        timePanel.add(endCombo, c);
        
        String title = Messages.getString("SpatialResultExport_Times");
        timePanel.setBorder(new TitledBorder(title));
        
        return timePanel;
    }

    private JPanel createDestinationPanel() {

        JLabel fileTypeLabel = new JLabel(Messages.getString("SpatialResultExport_FileType_Label"));
        fileTypeLabel.setToolTipText(Messages.getString("SpatialResultExport_FileType_TT"));
        fileTypeCombo = new FileTypeCombo();

        JLabel fileLabel = new JLabel(Messages.getString("SpatialResultExport_File_L"));
        fileLabel.setToolTipText(Messages.getString("SpatialResultExport_File_TT"));
        // The column count comes from the shared default settings and sets the field's preferred
        // width.
        pathField = new JTextField(DataFormats.DefaultSettings.getColumns());
        fileLabel.setLabelFor(pathField);
        browseButton = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        // The saved directory is keyed by this class's name plus the localized browse label.
        browseButton.setPreferenceKey(SpatialResultExportDialog.class.getName() + "." + Messages.getString("SpatialResultExport_Browse")); //$NON-NLS-1$
        ComponentLinker.link(browseButton, pathField);
        browseButton.setToolTipText(Messages.getString("SpatialResultExport_Browse_TT"));
        browseButton.addActionListener(event -> chooseFile());
        
        JPanel destinationPanel = new JPanel();
        destinationPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        String title = Messages.getString("SpatialResultExport_Destination");
        destinationPanel.setBorder(new TitledBorder(title));
        
        // Rows are file type, then path; only the path field stretches (weightx 1, fill BOTH), and
        // the browse button stays fixed at the east.
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 0, 0);
        destinationPanel.add(fileTypeLabel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 0, 2);
        destinationPanel.add(fileTypeCombo, c);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 0, 0);
        destinationPanel.add(fileLabel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(2, 2, 0, 2);
        destinationPanel.add(pathField, c);
        c.gridx = 2;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 0, 0, 0);
        destinationPanel.add(browseButton, c);
        return destinationPanel;
    }
}
