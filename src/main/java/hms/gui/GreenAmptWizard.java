/*
 * Runs a six-card Swing wizard that writes Simple Canopy and Green and Ampt loss values into a
 * basin's element tables, computed from land use, soils and Ksat input files. The user picks a
 * basin whose subbasins use those methods, then two shapefiles and three CSV tables; each browse
 * handler reads the file's field names and fills join and parameter combos on later cards,
 * preselecting fields with expected names. stepIndex mirrors the CardLayout card, and onNext
 * validates and then runs the step action for that index, with index 3 starting a worker.
 * generateModel passes every path and selected field name to a MoistureDeficitReport and keeps its
 * rows in results. applyResultsToBasin then copies those rows into the basin's editor rows by
 * element name, so generateModel must run first.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.basin.network.MoistureDeficitReport;
import hms.basin.network.MoistureDeficitRow;
import hms.gui.basin.table.ElementEditorFrame;
import hms.gui.basin.table.GreenAmptRow;
import hms.gui.basin.table.LossParamsItem;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyInitialMethod;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.vortex.geo.VectorUtils;

/**
 * Wizard that fills the Green and Ampt loss and Simple Canopy parameters of a basin
 * from land use and soils datasets.
 */
public class GreenAmptWizard extends BaseDialog implements WizardListener {
    /**
     * Part of the WizardListener contract the dialog takes on when it registers itself as the
     * basin table's double-click listener; it holds nothing to release, so the body is empty.
     */
    @Override
    public void releaseResources() {

    }

    /**
     * Also required by WizardListener; rows passed through this callback are ignored, since each
     * step reads its own widgets directly when Next is pressed.
     */
    @Override
    public void updateRows(List<?> rows, int stepIndex) {

    }

    // Step Panel
    private Container stepPanel;
    /**
     * Moves through the cards in the order buildSteps added them, so the card shown matches
     * stepIndex only while every move goes through onNext or onBack, which change both together.
     */
    private CardLayout cardLayout;

    // Navigation
    private JButton backButton;
    /**
     * Turned off by onNext when stepIndex reaches 4, which keeps the parameter step's action from
     * starting processing a second time.
     */
    private JButton nextButton;
    /**
     * Hides and disposes the dialog from any card; nothing entered in the wizard is kept after
     * that.
     */
    private JButton cancelButton;

    // Step Index
    private int stepIndex;

    // Step One Components
    private ResultsTable basinTable;
    /**
     * Basin proxy resolved by name in validateBasinStep; applyResultsToBasin hands it to both
     * element editor builders, so it must be set before results are applied.
     */
    private BasinModel3 selectedBasin;
    /**
     * Model acquired from selectedBasin during validation and used to read each subbasin's loss
     * and canopy method.
     */
    private BasinModel2 basinModel;
    /**
     * Name read from column 0 of the basin table; it is both the key for the registry lookup and
     * the basin id given to the report builder.
     */
    private String basinName;

    // Step Two Components
    private JTextField landUseShpField;
    /**
     * The five path fields are filled with the absolute path of the chosen file by their browse
     * handlers, but they stay editable, and validateInputFiles checks only that each is non-empty.
     */
    private JTextField landUseTableField;
    private JTextField soilsShpField;
    private JTextField soilsTableField;
    private JTextField ksatTableField;

    // Step Three Components
    private JComboBox<String> landUseShpJoinCombo;
    /**
     * Join combos start empty and are filled only when the matching shapefile or table is chosen
     * on the inputs card; an empty combo has a null selection, which makes generateModel return
     * without results.
     */
    private JComboBox<String> landUseTableJoinCombo;
    private JComboBox<String> soilsShpJoinCombo;
    private JComboBox<String> soilsTableJoinCombo;

    // Step Four Components
    private JComboBox<String> iaCombo;
    /**
     * Filled by the table browse handlers: the land use table feeds IA, impervious, vegetation
     * cover and condition; the soils table feeds rock out, XKSAT and effective percent; the Ksat
     * table feeds the lookup, the three initial deficits and suction head. Each combo gets its own
     * model built from its table's field list.
     */
    private JComboBox<String> impervCombo;
    private JComboBox<String> vegCoverCombo;
    private JComboBox<String> conditionCombo;
    private JComboBox<String> rockOutCombo;
    private JComboBox<String> xksatCombo;
    private JComboBox<String> effPercentCombo;
    private JComboBox<String> xksatLookupCombo;
    private JComboBox<String> initDefNormCombo;
    private JComboBox<String> initDefWetCombo;
    private JComboBox<String> initDefDryCombo;
    private JComboBox<String> suctionHeadCombo;

    // Step Five Components
    private List<MoistureDeficitRow> results;
    /**
     * Created indeterminate with a 0 to 100 range in buildProgressStep; the report's change
     * listener in generateModel switches it to a determinate bar with a percent string.
     */
    private JProgressBar progressBar;

    /** Instantiate a Logger to be used as needed. */
    private static final Logger logger = Logger.getLogger(GreenAmptWizard.class.getName());

    /**
     * Builds and shows the wizard dialog.
     */
    public void initFields() {
        // positionDialog comes from BaseDialog; setLocationRelativeTo further down centres the
        // dialog on the main frame, so that centred location is the one the user sees.
        positionDialog();

        // Set Properties.
        setTitle(Messages.getText("MaricopaGreenAmptWiz_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        // Fixed 600 by 400 size shared by every card; the basin table scrolls inside it when the
        // project has many basins.
        setSize(600, 400);
        setLayout(new BorderLayout());

        // Build & Add Steps
        buildSteps();

        // Build & Add Buttons
        buildButtons();
        // Step cards go in the centre and the button bar built just above goes in the south, both
        // before the dialog is made visible.
        add(stepPanel, BorderLayout.CENTER);

        // Center on Main Window and Show.
        setLocationRelativeTo(Hms.hmsFrame());
        // Shown last, so the dialog appears only after all six cards and the three buttons exist.
        setVisible(true);
    }

    /**
     * Builds each Wizard Step.
     */
    private void buildSteps() {
        // A plain Container hosts the cards; all six are built eagerly here, before the dialog is
        // shown, because the inputs card's browse handlers fill combos that belong to the join and
        // parameter cards.
        stepPanel = new Container();
        cardLayout = new CardLayout();
        stepPanel.setLayout(cardLayout);

        // stepIndex starts at 0 to match the first card; the add order below defines card order,
        // and the switches in validateCurrentStep and runCurrentStepAction assume 0 basin, 1
        // inputs, 2 joins, 3 parameters, 4 progress.
        stepIndex = 0;
        stepPanel.add("Step One", buildBasinStep());
        stepPanel.add("Step Two", buildLandUseStep());
        stepPanel.add("Step Three", buildJoinStep());
        stepPanel.add("Step Four", buildParameterStep());
        stepPanel.add("Step Five", buildProgressStep());
        // The completion card is added sixth; onNext stops at the fifth card, because it disables
        // Next and Back on reaching index 4.
        stepPanel.add("Step Six", buildCompleteStep());
    }

    /**
     * Builds the "Back", "Next", and "Cancel" Buttons.
     *
     * Each button is enabled/disabled based on the current step in the wizard.
     */
    private void buildButtons() {
        // Create Panel with FlowLayout for Navigation Buttons
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // Create Back Button.
        backButton = new JButton(Messages.getText("MaricopaGreenAmptWiz_Back"));
        backButton.setToolTipText(Messages.getText("MaricopaGreenAmptWiz_Back_TT"));
        // Back starts disabled because the wizard opens on the first card, index 0.
        backButton.setEnabled(false);
        backButton.addActionListener(event -> onBack());

        // Create Next Button.
        nextButton = new JButton(Messages.getText("MaricopaGreenAmptWiz_Next"));
        nextButton.setToolTipText(Messages.getText("MaricopaGreenAmptWiz_Next_TT"));
        // Every Next click goes through onNext, which validates before it runs the step action or
        // moves the card.
        nextButton.addActionListener(event -> onNext());

        // Create Cancel Button
        cancelButton = new JButton(Messages.getText("MaricopaGreenAmptWiz_Cancel"));
        cancelButton.setToolTipText(Messages.getText("MaricopaGreenAmptWiz_Cancel_TT"));
        // Cancel bypasses stepIndex entirely, so it still works on the progress card where Back
        // and Next are off.
        cancelButton.addActionListener(event -> {
            setVisible(false);
            dispose();
        });

        // Add Buttons and Panel to Interface.
        panel.add(backButton);
        panel.add(nextButton);
        panel.add(cancelButton);
        add(panel, BorderLayout.SOUTH);
    }

    /**
     * Executes actions for Next Button click.
     */
    private void onNext() {
        // A failed validation returns before stepIndex changes, so the same card stays shown; the
        // validators that can fail show their own error dialog, and an unknown index is logged.
        if (validateCurrentStep()) {
            runCurrentStepAction();
        } else {
            return;
        }

        // The index advances only after the step action ran. Example: on the parameter card, index
        // 3, runProcessing starts the worker, then the index becomes 4 and the lines below disable
        // both buttons before the progress card is shown.
        stepIndex++;
        backButton.setEnabled(true);
        // Back is enabled just above for every forward move, then switched off again at index 4,
        // leaving only Cancel on the progress card.
        if (stepIndex == 4) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        cardLayout.next(stepPanel);
    }

    /**
     * Executes actions for Back Button click.
     */
    private void onBack() {
        // Back skips validation and step actions, so an earlier card keeps every field and combo
        // as the user left it; moving forward again re-validates that card.
        stepIndex--;
        // Back can only be clicked at index 1 to 3, since onNext disables it at 4 and this check
        // disables it at 0, so the index never goes below 0.
        if (stepIndex == 0) {
            backButton.setEnabled(false);
        }
        cardLayout.previous(stepPanel);
    }

    /**
     * Validate the current step before proceeding.
     *
     * @return boolean True if all parameters are valid, false if invalid.
     */
    private boolean validateCurrentStep() {
        // Index 5 and above fall to the default case, which logs and fails; onNext cannot reach
        // them because Next is off from index 4.
        switch (stepIndex) {
            case 0:
                return validateBasinStep();
            case 1:
                return validateInputFiles();
            case 2:
                return validateJoinStep();
            case 3:
                return validateParameterStep();
            case 4:
                return validateProgressStep();
            default:
                return reportUnknownStep();
        }
    }

    /**
     * Execute the action for the current step to be processed as intended.
     */
    private void runCurrentStepAction() {
        // Runs only after validation passed for the same index; case 3 is the only one with real
        // work, the other cases call finish methods with empty bodies.
        switch (stepIndex) {
            case 0:
                finishBasinStep();
                break;
            case 1:
                finishLandUseStep();
                break;
            case 2:
                finishJoinStep();
                break;
            case 3:
                runProcessing();
                break;
            case 4:
                finishProgressStep();
                break;
            default:
                // Not reached from onNext, since validateCurrentStep has already returned false
                // for any index that lands in this default.
                reportUnknownStep();
        }
    }

    /**
     * Logs that the current wizard step is not defined.
     *
     * @return false to trigger validation failure response.
     */
    private boolean reportUnknownStep() {
        // Logged at SEVERE and returned false, so an unknown index keeps the wizard on its current
        // card instead of advancing.
        logger.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }


    /*   STEP ONE - SELECT BASIN     */

    /**
     * Builds Step One (one) - Basin Selection GUI.
     * <p>
     * The Basin selection displays a table with each project basin and allows the user
     * to select a single basin.
     *
     * @return panel JPanel - the GUI for Step One
     */
    private JPanel buildBasinStep() {
        // Create Panel and Set Layout
        JPanel panel = new JPanel();
        // BorderLayout places the introduction text on top, the basin table in the centre and the
        // closing text at the bottom, inside a 10 pixel empty border.
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Create Introduction Label/TextArea
        JTextArea info = new JTextArea(Messages.getText("MaricopaGreenAmptWiz_Basin_Info"));
        info.setEditable(false);
        info.setFont(getFont());
        // Foreground is copied from a fresh JLabel and background from the dialog, so the
        // read-only text area looks like a label while still wrapping at word boundaries.
        info.setForeground(new JLabel().getForeground());
        info.setBackground(getBackground());
        info.setLineWrap(true);
        info.setWrapStyleWord(true);

        // Build and Scale ModelTable
        String[] columnNames = new String[]{
                Messages.getText("MaricopaGreenAmptWiz_Basin_Name"),
                Messages.getText("MaricopaGreenAmptWiz_Basin_Desc")
        };

        // Sort basin proxies
        List<BasinModel3> basinProxyList = ProjectDataRegistry.getProject().getBasinProxyList();
        // The proxy list is sorted with BasinProxyComparator before rows are filled, so table row
        // i holds sorted proxy i; the selection is later resolved by name, not by this index.
        basinProxyList.sort(new BasinProxyComparator());

        // Build available basins table
        Object[][] data = new Object[basinProxyList.size()][2];
        // One row per basin proxy, name in column 0 and description in column 1; an empty project
        // gives a zero-row table and no initial selection.
        for (int i = 0; i < data.length; i++) {
            BasinModel3 basin = basinProxyList.get(i);
            data[i][0] = basin.getNameSync();
            data[i][1] = basin.getDescriptionSync();
        }

        FlaggedTableModel model = new FlaggedTableModel(data, columnNames);
        model.setColumnEditable(false, 0);  // set column 1 as non-editable
        model.setColumnEditable(false, 1);  // set column 2 as non-editable

        // Single row selection with cell selection off lets validateBasinStep read exactly one
        // selected row; type-to-search is enabled on the table.
        basinTable = new ResultsTable(model);
        basinTable.setAutoResizeMode(ResultsTable.AUTO_RESIZE_LAST_COLUMN);
        basinTable.setFont(getFont());
        basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinTable.setCellSelectionEnabled(false);
        basinTable.setRowSelectionAllowed(true);
        basinTable.setTypeToSearch(true);
        basinTable.setDoubleClickListener(this);

        // Scale basinTable
        TableColumnModel columnModel = basinTable.getColumnModel();
        // Name column is 50 to 250 pixels wide, preferring 110; the description column below takes
        // 50 to 800, preferring 275, and AUTO_RESIZE_LAST_COLUMN gives width changes to the
        // description.
        TableColumn column = columnModel.getColumn(0);
        AlignedCellRenderer2 renderer = new AlignedCellRenderer2();
        renderer.setHorizontalAlignment(SwingConstants.LEADING);
        column.setCellRenderer(renderer);
        column.setMinWidth(50);
        column.setPreferredWidth(110);
        column.setMaxWidth(250);

        column = columnModel.getColumn(1);
        renderer = new AlignedCellRenderer2();
        renderer.setHorizontalAlignment(SwingConstants.LEADING);
        column.setCellRenderer(renderer);
        column.setMinWidth(50);
        column.setPreferredWidth(275);
        column.setMaxWidth(800);

        // Selection First Basin if present.
        if (basinTable.getRowCount() > 0) {
            // Preselecting the first row lets the user press Next without clicking; the row count
            // guard avoids an out-of-range selection interval on an empty table.
            basinTable.addRowSelectionInterval(0,0);
        }

        // Create Basin Table Panel
        JScrollPane scrollPane = new JScrollPane(basinTable);
        // The horizontal scroll bar is always shown, so a wide description can be scrolled to
        // instead of being squeezed into the dialog width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel basinPanel = new JPanel();
        basinPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        basinPanel.setLayout(new BorderLayout());
        basinPanel.add(scrollPane, BorderLayout.CENTER);

        // Create Ending Text Area
        JTextArea continueText = new JTextArea(Messages.getText("MaricopaGreenAmptWiz_Basin_Continue_L"));
        continueText.setEditable(false);
        continueText.setFont(getFont());
        continueText.setForeground(new JLabel().getForeground());
        continueText.setBackground(getBackground());
        continueText.setLineWrap(true);
        continueText.setWrapStyleWord(true);

        // Add Components to GUI
        panel.add(info, BorderLayout.NORTH);
        panel.add(basinPanel, BorderLayout.CENTER);
        panel.add(continueText, BorderLayout.SOUTH);

        // Return Completed Panel for Step One (One).
        return panel;
    }

    /**
     * Validates the Step One (one) Basin Selection.
     *
     * @return isValid - boolean - true if selected basins have the required methods in select aspects.
     */
    private boolean validateBasinStep() {
        // Step One (one) Fields
        int selectedRow = basinTable.getSelectedRow();
        // getSelectedRow gives -1 when no row is selected, for example on an empty table, and the
        // wizard stays on this card.
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this,
                    "A basin must be selected.",
                    "Error: No Basin Selected",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The basin is resolved by the name in column 0, not by row index, so column 0 must stay
        // the name column. These fields are assigned before the basin checks, so a failed basin
        // check still replaces the previous selection.
        basinName = (String) basinTable.getModel().getValueAt(selectedRow, 0);
        selectedBasin = ProjectDataRegistry.getProject().getBasinProxy(basinName);
        // The model acquired here is the one the loss and canopy checks below stream over.
        basinModel = selectedBasin.acquireModel();

        // check that selected basin contains subbasins as geo-referenced elements
        if (!selectedBasin.acquireModel().hasElementType(ElementType.SUBBASIN)) {
            JOptionPane.showMessageDialog(this,
                    "The selected basin layer must contain geo-referenced subbasins.",
                    "Error: Missing Geo-referenced Elements",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check that selected basin has green and ampt loss rate method enabled
        List<LossMethod> lossMethodList = basinModel.getElementsOfType(ElementType.SUBBASIN).stream()
                .map(Subbasin.class::cast)
                .map(Subbasin::getLossMethod) // Loss Rate Methods for Each Subbasin
                .collect(Collectors.toList());
        // contains means at least one subbasin must use Green and Ampt, not every one. Example: a
        // basin with three subbasins, one on Green and Ampt and two on another method, passes this
        // check.
        if (!lossMethodList.contains(LossMethod.GREEN_AMPT)) {
            JOptionPane.showMessageDialog(this,
                    "The selected basin layer must utilize Green & Ampt Losses.",
                    "Error: Invalid Loss Rate Method",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // check that selected basin has simple canopy enabled
        List<CanopyMethod> canopyMethodList = basinModel.getElementsOfType(ElementType.SUBBASIN).stream()
                .map(Subbasin.class::cast)
                .map(Subbasin::getCanopyMethod) // Canopy Methods for Each Subbasin
                .collect(Collectors.toList());
        // Checked independently of the loss check, so a basin passes when one subbasin uses Green
        // and Ampt and a different subbasin uses Simple Canopy.
        if (!canopyMethodList.contains(CanopyMethod.SIMPLE)) {
            JOptionPane.showMessageDialog(this,
                    "The selected basin layer must utilize Simple Canopy.",
                    "Error: Invalid Canopy Method",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Reached only with basinName, selectedBasin and basinModel all set for the chosen basin.
        return true;
    }

    /**
     * Continues to Step Two (two) - Land Use and Soils Input Selection.
     */
    private void finishBasinStep() {
        // Intentionally blank
    }


    /*   STEP TWO - INPUT DATASETS     */

    /**
     * Builds Step Two (two) - Input Data Selection GUI.
     * <p>
     * The Input Data selections allow the user to select a shapefile and a table for both
     * Land Use and Soils datasets, and a Ksat table.
     *
     * @return panel JPanel - the GUI for Step Two
     */
    private JPanel buildLandUseStep() {
        // Build GUI Components of Land Use Shapefile
        JLabel landUseShpLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_LandUseShpFile_L"));
        JPanel landUseShpPanel = new JPanel();
        landUseShpPanel.setLayout(new BoxLayout(landUseShpPanel, BoxLayout.X_AXIS));
        landUseShpField = new JTextField();
        // Zero columns plus an unbounded maximum width let BoxLayout stretch the field across the
        // row while the height stays at 22 pixels, matching the 22 by 22 browse button.
        landUseShpField.setColumns(0);
        landUseShpField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        landUseShpPanel.add(landUseShpField);
        landUseShpPanel.add(Box.createRigidArea((new Dimension(8, 0))));
        FileBrowseButton landUseShpFileButton = new FileBrowseButton();
        // All five browse buttons on this card are given the same properties key, built from this
        // class name and the MaricopaGreenAmptWiz_Import message text.
        landUseShpFileButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaGreenAmptWiz_Import"));
        landUseShpFileButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        landUseShpFileButton.setPreferredSize(new Dimension(22, 22));
        // The handler writes the chosen path into landUseShpField and replaces the land use
        // shapefile join combo's contents; the other four buttons follow the same pattern with
        // their own handler and combos.
        landUseShpFileButton.addActionListener(event -> chooseLandUseShapefile(landUseShpFileButton));
        landUseShpPanel.add(landUseShpFileButton);

        JPanel fullLandUseShpPanel = new JPanel(new BorderLayout());
        fullLandUseShpPanel.add(landUseShpLabel, BorderLayout.NORTH);
        fullLandUseShpPanel.add(landUseShpPanel, BorderLayout.CENTER);

        // Build GUI Components of Land Use Table (CSV)
        JLabel landUseTableLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_LandUseTableFile_L"));
        JPanel landUseTablePanel = new JPanel();
        landUseTablePanel.setLayout(new BoxLayout(landUseTablePanel, BoxLayout.X_AXIS));
        landUseTableField = new JTextField();
        landUseTableField.setColumns(0);
        landUseTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        landUseTablePanel.add(landUseTableField);
        landUseTablePanel.add(Box.createRigidArea((new Dimension(8, 0))));
        FileBrowseButton landUseTableFileButton = new FileBrowseButton();
        landUseTableFileButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaGreenAmptWiz_Import"));
        landUseTableFileButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        landUseTableFileButton.setPreferredSize(new Dimension(22, 22));
        landUseTableFileButton.addActionListener(event -> chooseLandUseTable(landUseTableFileButton));
        landUseTablePanel.add(landUseTableFileButton);

        JPanel fullLandUseTablePanel = new JPanel(new BorderLayout());
        fullLandUseTablePanel.add(landUseTableLabel, BorderLayout.NORTH);
        fullLandUseTablePanel.add(landUseTablePanel, BorderLayout.CENTER);

        // Build GUI Components of Soils Shapefile
        JLabel soilsShpLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_SoilsShpFile_L"));
        JPanel soilsShpPanel = new JPanel();
        soilsShpPanel.setLayout(new BoxLayout(soilsShpPanel, BoxLayout.X_AXIS));
        soilsShpField = new JTextField();
        soilsShpField.setColumns(0);
        soilsShpField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        soilsShpPanel.add(soilsShpField);
        soilsShpPanel.add(Box.createRigidArea((new Dimension(8, 0))));
        FileBrowseButton soilsShpFileButton = new FileBrowseButton();
        soilsShpFileButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaGreenAmptWiz_Import"));
        soilsShpFileButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        soilsShpFileButton.setPreferredSize(new Dimension(22, 22));
        soilsShpFileButton.addActionListener(event -> chooseSoilsShapefile(soilsShpFileButton));
        soilsShpPanel.add(soilsShpFileButton);

        JPanel fullSoilsShpPanel = new JPanel(new BorderLayout());
        fullSoilsShpPanel.add(soilsShpLabel, BorderLayout.NORTH);
        fullSoilsShpPanel.add(soilsShpPanel, BorderLayout.CENTER);

        // Build GUI Components of Soils Table (CSV)
        JLabel soilsTableLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_SoilsTableFile_L"));
        JPanel soilsTablePanel = new JPanel();
        soilsTablePanel.setLayout(new BoxLayout(soilsTablePanel, BoxLayout.X_AXIS));
        soilsTableField = new JTextField();
        soilsTableField.setColumns(0);
        soilsTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        soilsTablePanel.add(soilsTableField);
        soilsTablePanel.add(Box.createRigidArea((new Dimension(8, 0))));
        FileBrowseButton soilsTableFileButton = new FileBrowseButton();
        soilsTableFileButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaGreenAmptWiz_Import"));
        soilsTableFileButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        soilsTableFileButton.setPreferredSize(new Dimension(22, 22));
        soilsTableFileButton.addActionListener(event -> chooseSoilsTable(soilsTableFileButton));
        soilsTablePanel.add(soilsTableFileButton);

        JPanel fullSoilsTablePanel = new JPanel(new BorderLayout());
        fullSoilsTablePanel.add(soilsTableLabel, BorderLayout.NORTH);
        fullSoilsTablePanel.add(soilsTablePanel, BorderLayout.CENTER);

        // Build GUI Components of Ksat Table (CSV)
        JLabel ksatTableLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_KsatTableFile_L"));
        JPanel ksatTablePanel = new JPanel();
        ksatTablePanel.setLayout(new BoxLayout(ksatTablePanel, BoxLayout.X_AXIS));
        ksatTableField = new JTextField();
        ksatTableField.setColumns(0);
        ksatTableField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
        ksatTablePanel.add(ksatTableField);
        ksatTablePanel.add(Box.createRigidArea((new Dimension(8, 0))));
        FileBrowseButton ksatTableFileButton = new FileBrowseButton();
        ksatTableFileButton.setPropertiesKey(this.getClass().getName() + "." + Messages.getText("MaricopaGreenAmptWiz_Import"));
        ksatTableFileButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        ksatTableFileButton.setPreferredSize(new Dimension(22, 22));
        ksatTableFileButton.addActionListener(event -> chooseKsatTable(ksatTableFileButton));
        ksatTablePanel.add(ksatTableFileButton);

        JPanel fullKsatTablePanel = new JPanel(new BorderLayout());
        fullKsatTablePanel.add(ksatTableLabel, BorderLayout.NORTH);
        fullKsatTablePanel.add(ksatTablePanel, BorderLayout.CENTER);

        // Create Input Panel in BoxLayout and Add Components
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
        inputPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        inputPanel.add(fullLandUseShpPanel);
        inputPanel.add(fullLandUseTablePanel);
        inputPanel.add(fullSoilsShpPanel);
        inputPanel.add(fullSoilsTablePanel);
        // Rows stack top to bottom in this order: land use shapefile, land use table, soils
        // shapefile, soils table, Ksat table.
        inputPanel.add(fullKsatTablePanel);

        return inputPanel;
    }

    /**
     * Choose input dataset based on user file dialogue selections.
     *
     * @param landUseShpFileButton - FileBrowseButton - the button chosen by the user to display the file dialogue.
     */
    private void chooseLandUseShapefile(FileBrowseButton landUseShpFileButton) {
        // The chooser opens at the button's loadLocation, and on approval the chosen file is
        // handed back to saveLocation.
        final JFileChooser chooser = new JFileChooser(landUseShpFileButton.loadLocation());
        chooser.setMultiSelectionEnabled(true);
        // With the all-files filter turned off, only the .shp filter is offered.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File shapefile = chooser.getSelectedFile();
            landUseShpField.setText(shapefile.getAbsolutePath());
            landUseShpFileButton.saveLocation(shapefile);

            // Get Shapefile Fields & Add ComboBox
            Set<String> shapefileFields = VectorUtils.getFields(Paths.get(shapefile.getAbsolutePath()));
            // Field names read by VectorUtils.getFields are copied into a Vector in the set's
            // iteration order, which becomes the combo's item order.
            Vector<String> shapefileItems = new Vector<>(shapefileFields);
            landUseShpJoinCombo.setModel(new DefaultComboBoxModel<>(shapefileItems));

            // Set Default Value
            int indexCombo = 0;
            // LUCODE is preselected when present; otherwise index 0, the first field in set order,
            // is selected. Example: fields ID, LUCODE, AREA in that order select index 1.
            if (shapefileItems.stream().anyMatch(item -> item.equals("LUCODE"))) {
                indexCombo = shapefileItems.indexOf("LUCODE");
            }
            landUseShpJoinCombo.setSelectedIndex(indexCombo);
        }
    }

    /**
     * Choose input dataset based on user file dialogue selections.
     *
     * @param landUseTableFileButton - FileBrowseButton - the button chosen by the user to display the file dialogue.
     */
    private void chooseLandUseTable(FileBrowseButton landUseTableFileButton) {
        final JFileChooser chooser = new JFileChooser(landUseTableFileButton.loadLocation());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File table = chooser.getSelectedFile();
            // Choosing a new table replaces every combo fed from it, so earlier picks in those
            // combos are lost and reset to the defaults below.
            landUseTableField.setText(table.getAbsolutePath());
            landUseTableFileButton.saveLocation(table);

            // Get Table Fields
            Set<String> tableFields = VectorUtils.getFields(Paths.get(table.getAbsolutePath()));
            Vector<String> tableItems = new Vector<>(tableFields);

            // Add Fields to "Land Use Table Join" ComboBox
            landUseTableJoinCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            // The land use table feeds five combos, its join combo and four parameter combos, each
            // preset by an exact, case-sensitive name match and falling back to the first field.
            int indexLandUseJoin = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("LUCODE"))) {
                indexLandUseJoin = tableItems.indexOf("LUCODE");
            }
            landUseTableJoinCombo.setSelectedIndex(indexLandUseJoin);

            // Add Fields to "Initial Abstraction" ComboBox
            iaCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexIa = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("IA"))) {
                indexIa = tableItems.indexOf("IA");
            }
            iaCombo.setSelectedIndex(indexIa);

            // Add Fields to "Impervious Percentage" ComboBox
            impervCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexImperv = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("RTIMP_landuse"))) {
                indexImperv = tableItems.indexOf("RTIMP_landuse");
            }
            impervCombo.setSelectedIndex(indexImperv);

            // Add Fields to "Vegetation Cover" ComboBox
            vegCoverCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexVegCover = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("vegcoverPercent"))) {
                indexVegCover = tableItems.indexOf("vegcoverPercent");
            }
            vegCoverCombo.setSelectedIndex(indexVegCover);

            // Add Fields to "Antecedent Moisture Condition" ComboBox
            conditionCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexCondition = 0;
            // The condition combo defaults to D_theta_description; any column can be picked, and
            // generateModel passes only the chosen name on to the report.
            if (tableItems.stream().anyMatch(item -> item.equals("D_theta_description"))) {
                indexCondition = tableItems.indexOf("D_theta_description");
            }
            conditionCombo.setSelectedIndex(indexCondition);
        }
    }

    /**
     * Choose input dataset based on user file dialogue selections.
     *
     * @param soilsShpFileButton - FileBrowseButton - the button chosen by the user to display the file dialogue.
     */
    private void chooseSoilsShapefile(FileBrowseButton soilsShpFileButton) {
        final JFileChooser chooser = new JFileChooser(soilsShpFileButton.loadLocation());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("Shapefiles", "shp"));
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File shapefile = chooser.getSelectedFile();
            soilsShpField.setText(shapefile.getAbsolutePath());
            soilsShpFileButton.saveLocation(shapefile);

            // Get Shapefile Fields & Add ComboBox
            Set<String> shapefileFields = VectorUtils.getFields(Paths.get(shapefile.getAbsolutePath()));
            Vector<String> shapefileItems = new Vector<>(shapefileFields);
            soilsShpJoinCombo.setModel(new DefaultComboBoxModel<>(shapefileItems));

            // Set Default Value
            int indexCombo = 0;
            // SOIL_LID is the soils join default on both the shapefile side here and the table
            // side in chooseSoilsTable, so files that share that column need no change on the join
            // card.
            if (shapefileItems.stream().anyMatch(item -> item.equals("SOIL_LID"))) {
                indexCombo = shapefileItems.indexOf("SOIL_LID");
            }
            soilsShpJoinCombo.setSelectedIndex(indexCombo);
        }
    }

    /**
     * Choose input dataset based on user file dialogue selections.
     *
     * @param soilsTableFileButton - FileBrowseButton - the button chosen by the user to display the file dialogue.
     */
    private void chooseSoilsTable(FileBrowseButton soilsTableFileButton) {
        final JFileChooser chooser = new JFileChooser(soilsTableFileButton.loadLocation());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File table = chooser.getSelectedFile();
            soilsTableField.setText(table.getAbsolutePath());
            soilsTableFileButton.saveLocation(table);

            // Get Table Fields
            Set<String> tableFields = VectorUtils.getFields(Paths.get(table.getAbsolutePath()));
            Vector<String> tableItems = new Vector<>(tableFields);

            // Add Fields to "Soils Table Join" ComboBox
            soilsTableJoinCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            // Four combos share this field list: the soils table join and the rock out, XKSAT and
            // effective percent parameters.
            int indexSoilsJoin = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("SOIL_LID"))) {
                indexSoilsJoin = tableItems.indexOf("SOIL_LID");
            }
            soilsTableJoinCombo.setSelectedIndex(indexSoilsJoin);

            // Add Fields to "Rock Out Percentage" ComboBox
            rockOutCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexRockOut = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("RockoutPercent"))) {
                indexRockOut = tableItems.indexOf("RockoutPercent");
            }
            rockOutCombo.setSelectedIndex(indexRockOut);

            // Add Fields to "Relative Saturated Hydraulic Conductivity" ComboBox
            xksatCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexXksat = 0;
            // XKSAT is matched in upper case here, while the Ksat table default is lower-case
            // xksat; both matches are exact, so neither picks up the other spelling.
            if (tableItems.stream().anyMatch(item -> item.equals("XKSAT"))) {
                indexXksat = tableItems.indexOf("XKSAT");
            }
            xksatCombo.setSelectedIndex(indexXksat);

            // Add Fields to "Effective Percentage" ComboBox
            effPercentCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexEffPercent = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("EffectivePercent"))) {
                indexEffPercent = tableItems.indexOf("EffectivePercent");
            }
            effPercentCombo.setSelectedIndex(indexEffPercent);
        }
    }

    /**
     * Choose input dataset based on user file dialogue selections.
     *
     * @param ksatTableFileButton - FileBrowseButton - the button chosen by the user to display the file dialogue.
     */
    private void chooseKsatTable(FileBrowseButton ksatTableFileButton) {
        final JFileChooser chooser = new JFileChooser(ksatTableFileButton.loadLocation());
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter("CSV Tables", "csv"));
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File table = chooser.getSelectedFile();
            ksatTableField.setText(table.getAbsolutePath());
            ksatTableFileButton.saveLocation(table);

            // Get Table Fields
            Set<String> tableFields = VectorUtils.getFields(Paths.get(table.getAbsolutePath()));
            Vector<String> tableItems = new Vector<>(tableFields);

            // Add Fields to "Xksat Lookup" ComboBox
            xksatLookupCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            // The Ksat table has no join combo; its field list feeds five parameter combos only.
            int indexXksatLookup = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("xksat"))) {
                indexXksatLookup = tableItems.indexOf("xksat");
            }
            xksatLookupCombo.setSelectedIndex(indexXksatLookup);

            // Add Fields to "Initial Deficit Normal" ComboBox
            initDefNormCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexInitDefNorm = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("Dtheta_normal"))) {
                indexInitDefNorm = tableItems.indexOf("Dtheta_normal");
            }
            initDefNormCombo.setSelectedIndex(indexInitDefNorm);

            // Add Fields to "Initial Deficit Wet" ComboBox
            initDefWetCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexInitDefWet = 0;
            if (tableItems.stream().anyMatch(item -> item.equals("Dtheta_wet"))) {
                indexInitDefWet = tableItems.indexOf("Dtheta_wet");
            }
            initDefWetCombo.setSelectedIndex(indexInitDefWet);

            // Add Fields to "Initial Deficit Dry" ComboBox
            initDefDryCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexInitDefDry = 0;
            // Dtheta_normal, Dtheta_wet and Dtheta_dry are distinct defaults, so a table with all
            // three fills the three deficit combos with different columns.
            if (tableItems.stream().anyMatch(item -> item.equals("Dtheta_dry"))) {
                indexInitDefDry = tableItems.indexOf("Dtheta_dry");
            }
            initDefDryCombo.setSelectedIndex(indexInitDefDry);

            // Add Fields to "Suction Head" ComboBox
            suctionHeadCombo.setModel(new DefaultComboBoxModel<>(tableItems));
            int indexSuctionHead = 0;
            // PSIF is the suction head default; without it the first Ksat table field is selected,
            // as for every other combo.
            if (tableItems.stream().anyMatch(item -> item.equals("PSIF"))) {
                indexSuctionHead = tableItems.indexOf("PSIF");
            }
            suctionHeadCombo.setSelectedIndex(indexSuctionHead);
        }
    }

    /**
     * Validates the Step Two (two) Input Data.
     *
     * @return boolean - true if every input dataset has been selected.
     */
    private boolean validateInputFiles() {
        // Only emptiness is checked: a path typed into a field without browsing passes, and the
        // combos fed by that file then stay empty, so generateModel returns at its first null
        // selection.
        if (landUseShpField.getText().isEmpty() || landUseTableField.getText().isEmpty() ||
            soilsShpField.getText().isEmpty() || soilsTableField.getText().isEmpty() ||
            ksatTableField.getText().isEmpty())
        {
            JOptionPane.showMessageDialog(this,
                    "Input dataset is required.",
                    "Error: Missing Field",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // All five paths present; their contents are not read until the browse handlers or the
        // report use them.
        return true;
    }

    /**
     * Continues to Step Three (three) - User Defined Join Fields.
     */
    private void finishLandUseStep() {
        // Intentionally blank
    }


    /*   STEP THREE - JOIN INPUT AND BASIN LAYERS     */

    /**
     * Builds Step Three (three) - Join Field Selection GUI.
     * <p>
     * The user defined join fields provide the information required to join the input datasets.
     *
     * @return panel JPanel - the GUI for Step Three
     */
    private JPanel buildJoinStep() {
        // Create Land Use Join Component
        JLabel landUseJoinLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_LandUseJoin_L"));
        JLabel landUseJoinShpLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_LandUseShp_L"));
        landUseShpJoinCombo = new JComboBox<>();
        // Each join combo is 50 to 120 pixels wide, preferring 100, at the 22 pixel height used on
        // the inputs card.
        landUseShpJoinCombo.setMinimumSize(new Dimension(50, 22));
        landUseShpJoinCombo.setMaximumSize(new Dimension(120, 22));
        landUseShpJoinCombo.setPreferredSize(new Dimension(100, 22));
        JLabel landUseJoinTableLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_LandUseTable_L"));
        landUseTableJoinCombo = new JComboBox<>();
        landUseTableJoinCombo.setMinimumSize(new Dimension(50, 22));
        landUseTableJoinCombo.setMaximumSize(new Dimension(120, 22));
        landUseTableJoinCombo.setPreferredSize(new Dimension(100, 22));
        JPanel landUseJoinPanel = new JPanel();
        landUseJoinPanel.setLayout(new BoxLayout(landUseJoinPanel, BoxLayout.X_AXIS));
        // 25 pixel rigid areas indent the shapefile and table pairs under their heading and
        // separate the two pairs; 5 pixel gaps sit between each label and its combo.
        landUseJoinPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        landUseJoinPanel.add(landUseJoinShpLabel);
        landUseJoinPanel.add(Box.createRigidArea((new Dimension(5, 0))));
        landUseJoinPanel.add(landUseShpJoinCombo);
        landUseJoinPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        landUseJoinPanel.add(landUseJoinTableLabel);
        landUseJoinPanel.add(Box.createRigidArea((new Dimension(5, 0))));
        landUseJoinPanel.add(landUseTableJoinCombo);
        JPanel fullLandUseJoinPanel = new JPanel(new BorderLayout());
        fullLandUseJoinPanel.add(landUseJoinLabel, BorderLayout.NORTH);
        fullLandUseJoinPanel.add(landUseJoinPanel, BorderLayout.CENTER);

        // Create Soils Join Component
        JLabel soilsJoinLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_SoilsJoin_L"));
        JLabel soilsJoinShpLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_SoilsShp_L"));
        soilsShpJoinCombo = new JComboBox<>();
        soilsShpJoinCombo.setMinimumSize(new Dimension(50, 22));
        soilsShpJoinCombo.setMaximumSize(new Dimension(120, 22));
        soilsShpJoinCombo.setPreferredSize(new Dimension(100, 22));
        JLabel soilsJoinTableLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_SoilsTable_L"));
        soilsTableJoinCombo = new JComboBox<>();
        soilsTableJoinCombo.setMinimumSize(new Dimension(50, 22));
        soilsTableJoinCombo.setMaximumSize(new Dimension(120, 22));
        soilsTableJoinCombo.setPreferredSize(new Dimension(100, 22));
        JPanel soilsJoinPanel = new JPanel();
        soilsJoinPanel.setLayout(new BoxLayout(soilsJoinPanel, BoxLayout.X_AXIS));
        soilsJoinPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        soilsJoinPanel.add(soilsJoinShpLabel);
        soilsJoinPanel.add(Box.createRigidArea((new Dimension(5, 0))));
        soilsJoinPanel.add(soilsShpJoinCombo);
        soilsJoinPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        soilsJoinPanel.add(soilsJoinTableLabel);
        soilsJoinPanel.add(Box.createRigidArea((new Dimension(5, 0))));
        soilsJoinPanel.add(soilsTableJoinCombo);
        JPanel fullSoilsJoinPanel = new JPanel(new BorderLayout());
        fullSoilsJoinPanel.add(soilsJoinLabel, BorderLayout.NORTH);
        fullSoilsJoinPanel.add(soilsJoinPanel, BorderLayout.CENTER);

        // Create Input Panel in BoxLayout and Add Components
        JPanel joinPanel = new JPanel();
        joinPanel.setLayout(new BoxLayout(joinPanel, BoxLayout.Y_AXIS));
        joinPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        joinPanel.add(fullLandUseJoinPanel);
        // A 10 pixel vertical gap separates the land use join row from the soils join row.
        joinPanel.add(Box.createRigidArea((new Dimension(0, 10))));
        joinPanel.add(fullSoilsJoinPanel);

        return joinPanel;
    }

    /**
     * Validates the Step Three (three) User Defined Join Fields.
     *
     * @return boolean - always true.
     */
    private boolean validateJoinStep() {
        // Join choices are accepted as they are; an empty join combo surfaces only later, when
        // generateModel returns on its null selection.
        return true;
    }

    /**
     * Continues to Step Four (four) - User Defined Parameters.
     */
    private void finishJoinStep() {
        // Intentionally blank
    }


    /*   STEP FOUR - USER DEFINED PARAMETERS    */

    /**
     * Builds Step Four (four) - Land Use and Soils Parameter Selection GUI.
     * <p>
     * The Land Use and Soils Parameter selections allow the user to choose the field names from the
     * land use, soils and Ksat tables that are required to load the data into the model.
     *
     * @return panel JPanel - the GUI for Step Four
     */
    private JPanel buildParameterStep() {
        // Parameter Fields
        JLabel fieldNamesLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_FieldNames_L"));
        JLabel iaLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_IA_L"));
        iaCombo = new JComboBox<>();
        iaCombo.setMinimumSize(new Dimension(50, 22));
        iaCombo.setMaximumSize(new Dimension(150, 22));
        // Every parameter combo is 50 to 150 pixels wide, preferring 120.
        iaCombo.setPreferredSize(new Dimension(120, 22));
        JPanel iaPanel = new JPanel();
        iaPanel.setLayout(new BoxLayout(iaPanel, BoxLayout.X_AXIS));
        iaPanel.add(iaLabel);
        // Each parameter row has its own gap width before the combo, from 2 to 50 pixels across
        // the rows, and horizontal glue after the combo takes any extra width on the right.
        iaPanel.add(Box.createRigidArea((new Dimension(25, 0))));
        iaPanel.add(iaCombo);
        iaPanel.add(Box.createHorizontalGlue());

        JLabel impervLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_Imperv_L"));
        impervCombo = new JComboBox<>();
        impervCombo.setMinimumSize(new Dimension(50, 22));
        impervCombo.setMaximumSize(new Dimension(150, 22));
        impervCombo.setPreferredSize(new Dimension(120, 22));
        JPanel impervPanel = new JPanel();
        impervPanel.setLayout(new BoxLayout(impervPanel, BoxLayout.X_AXIS));
        impervPanel.add(impervLabel);
        impervPanel.add(Box.createRigidArea((new Dimension(34, 0))));
        impervPanel.add(impervCombo);
        impervPanel.add(Box.createHorizontalGlue());

        JLabel vegCoverLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_VegCover_L"));
        vegCoverCombo = new JComboBox<>();
        vegCoverCombo.setMinimumSize(new Dimension(50, 22));
        vegCoverCombo.setMaximumSize(new Dimension(150, 22));
        vegCoverCombo.setPreferredSize(new Dimension(120, 22));
        JPanel vegCoverPanel = new JPanel();
        vegCoverPanel.setLayout(new BoxLayout(vegCoverPanel, BoxLayout.X_AXIS));
        vegCoverPanel.add(vegCoverLabel);
        vegCoverPanel.add(Box.createRigidArea((new Dimension(3, 0))));
        vegCoverPanel.add(vegCoverCombo);
        vegCoverPanel.add(Box.createHorizontalGlue());

        JLabel conditionLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_Condition_L"));
        conditionCombo = new JComboBox<>();
        conditionCombo.setMinimumSize(new Dimension(50, 22));
        conditionCombo.setMaximumSize(new Dimension(150, 22));
        conditionCombo.setPreferredSize(new Dimension(120, 22));
        JPanel conditionPanel = new JPanel();
        conditionPanel.setLayout(new BoxLayout(conditionPanel, BoxLayout.X_AXIS));
        conditionPanel.add(conditionLabel);
        conditionPanel.add(Box.createRigidArea((new Dimension(2, 0))));
        conditionPanel.add(conditionCombo);
        conditionPanel.add(Box.createHorizontalGlue());

        JLabel rockOutLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_RockOut_L"));
        rockOutCombo = new JComboBox<>();
        rockOutCombo.setMinimumSize(new Dimension(50, 22));
        rockOutCombo.setMaximumSize(new Dimension(150, 22));
        rockOutCombo.setPreferredSize(new Dimension(120, 22));
        JPanel rockOutPanel = new JPanel();
        rockOutPanel.setLayout(new BoxLayout(rockOutPanel, BoxLayout.X_AXIS));
        rockOutPanel.add(rockOutLabel);
        rockOutPanel.add(Box.createRigidArea((new Dimension(50, 0))));
        rockOutPanel.add(rockOutCombo);
        rockOutPanel.add(Box.createHorizontalGlue());

        JLabel xksatLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_Xksat_L"));
        xksatCombo = new JComboBox<>();
        xksatCombo.setMinimumSize(new Dimension(50, 22));
        xksatCombo.setMaximumSize(new Dimension(150, 22));
        xksatCombo.setPreferredSize(new Dimension(120, 22));
        JPanel xksatPanel = new JPanel();
        xksatPanel.setLayout(new BoxLayout(xksatPanel, BoxLayout.X_AXIS));
        xksatPanel.add(xksatLabel);
        xksatPanel.add(Box.createRigidArea((new Dimension(30, 0))));
        xksatPanel.add(xksatCombo);
        xksatPanel.add(Box.createHorizontalGlue());

        JLabel effPercentLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_EffPercent_L"));
        effPercentCombo = new JComboBox<>();
        effPercentCombo.setMinimumSize(new Dimension(50, 22));
        effPercentCombo.setMaximumSize(new Dimension(150, 22));
        effPercentCombo.setPreferredSize(new Dimension(120, 22));
        JPanel effPercentPanel = new JPanel();
        effPercentPanel.setLayout(new BoxLayout(effPercentPanel, BoxLayout.X_AXIS));
        effPercentPanel.add(effPercentLabel);
        effPercentPanel.add(Box.createRigidArea((new Dimension(2, 0))));
        effPercentPanel.add(effPercentCombo);
        effPercentPanel.add(Box.createHorizontalGlue());

        JLabel xksatLookupLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_XksatLookup_L"));
        xksatLookupCombo = new JComboBox<>();
        xksatLookupCombo.setMinimumSize(new Dimension(50, 22));
        xksatLookupCombo.setMaximumSize(new Dimension(150, 22));
        xksatLookupCombo.setPreferredSize(new Dimension(120, 22));
        JPanel xksatLookupPanel = new JPanel();
        xksatLookupPanel.setLayout(new BoxLayout(xksatLookupPanel, BoxLayout.X_AXIS));
        xksatLookupPanel.add(xksatLookupLabel);
        xksatLookupPanel.add(Box.createRigidArea((new Dimension(3, 0))));
        xksatLookupPanel.add(xksatLookupCombo);
        xksatLookupPanel.add(Box.createHorizontalGlue());

        JLabel initDefNormLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_InitDefNorm_L"));
        initDefNormCombo = new JComboBox<>();
        initDefNormCombo.setMinimumSize(new Dimension(50, 22));
        initDefNormCombo.setMaximumSize(new Dimension(150, 22));
        initDefNormCombo.setPreferredSize(new Dimension(120, 22));
        JPanel initDefNormPanel = new JPanel();
        initDefNormPanel.setLayout(new BoxLayout(initDefNormPanel, BoxLayout.X_AXIS));
        initDefNormPanel.add(initDefNormLabel);
        initDefNormPanel.add(Box.createRigidArea((new Dimension(6, 0))));
        initDefNormPanel.add(initDefNormCombo);
        initDefNormPanel.add(Box.createHorizontalGlue());

        JLabel initDefWetLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_InitDefWet_L"));
        initDefWetCombo = new JComboBox<>();
        initDefWetCombo.setMinimumSize(new Dimension(50, 22));
        initDefWetCombo.setMaximumSize(new Dimension(150, 22));
        initDefWetCombo.setPreferredSize(new Dimension(120, 22));
        JPanel initDefWetPanel = new JPanel();
        initDefWetPanel.setLayout(new BoxLayout(initDefWetPanel, BoxLayout.X_AXIS));
        initDefWetPanel.add(initDefWetLabel);
        initDefWetPanel.add(Box.createRigidArea((new Dimension(11, 0))));
        initDefWetPanel.add(initDefWetCombo);
        initDefWetPanel.add(Box.createHorizontalGlue());

        JLabel initDefDryLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_InitDefDry_L"));
        initDefDryCombo = new JComboBox<>();
        initDefDryCombo.setMinimumSize(new Dimension(50, 22));
        initDefDryCombo.setMaximumSize(new Dimension(150, 22));
        initDefDryCombo.setPreferredSize(new Dimension(120, 22));
        JPanel initDefDryPanel = new JPanel();
        initDefDryPanel.setLayout(new BoxLayout(initDefDryPanel, BoxLayout.X_AXIS));
        initDefDryPanel.add(initDefDryLabel);
        initDefDryPanel.add(Box.createRigidArea((new Dimension(14, 0))));
        initDefDryPanel.add(initDefDryCombo);
        initDefDryPanel.add(Box.createHorizontalGlue());

        JLabel suctionHeadLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_SuctionHead_L"));
        suctionHeadCombo = new JComboBox<>();
        suctionHeadCombo.setMinimumSize(new Dimension(50, 22));
        suctionHeadCombo.setMaximumSize(new Dimension(150, 22));
        suctionHeadCombo.setPreferredSize(new Dimension(120, 22));
        JPanel suctionHeadPanel = new JPanel();
        suctionHeadPanel.setLayout(new BoxLayout(suctionHeadPanel, BoxLayout.X_AXIS));
        suctionHeadPanel.add(suctionHeadLabel);
        suctionHeadPanel.add(Box.createRigidArea((new Dimension(37, 0))));
        suctionHeadPanel.add(suctionHeadCombo);
        suctionHeadPanel.add(Box.createHorizontalGlue());

        // Create GridBag Parameter Panel and ADD all Parameter Components
        JPanel parameterPanel = new JPanel(new GridBagLayout());
        // One GridBag holds three columns: land use parameters in rows 0 to 3 of column 0, a 30
        // pixel strut in row 4, Ksat parameters in rows 5 to 9, a spacer in column 1, and soils
        // parameters in rows 0 to 2 of column 2.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;

        // First Column
        parameterPanel.add(iaPanel, gbc);
        gbc.gridy = 1;
        parameterPanel.add(impervPanel, gbc);
        gbc.gridy = 2;
        parameterPanel.add(vegCoverPanel, gbc);
        gbc.gridy = 3;
        parameterPanel.add(conditionPanel, gbc);
        gbc.gridy = 4;
        // The 30 pixel vertical strut separates the land use rows from the Ksat rows in the first
        // column.
        parameterPanel.add(Box.createVerticalStrut(30), gbc);
        gbc.gridy = 5;
        parameterPanel.add(xksatLookupPanel, gbc);
        gbc.gridy = 6;
        parameterPanel.add(initDefNormPanel, gbc);
        gbc.gridy = 7;
        parameterPanel.add(initDefWetPanel, gbc);
        gbc.gridy = 8;
        parameterPanel.add(initDefDryPanel, gbc);
        gbc.gridy = 9;
        parameterPanel.add(suctionHeadPanel, gbc);

        // Second Column
        gbc.gridx = 1;
        // gridy is still 9 from the last first-column add, so the 20 pixel spacer sits in row 9,
        // yet it still sets the width of column 1 for every row.
        parameterPanel.add(Box.createHorizontalStrut(20), gbc);

        // Third Column
        gbc.gridx = 2;
        // gridy is reset to 0 so the soils parameters start at the top of column 2, beside the
        // first three land use rows.
        gbc.gridy = 0;
        parameterPanel.add(rockOutPanel, gbc);
        gbc.gridy = 1;
        parameterPanel.add(xksatPanel, gbc);
        gbc.gridy = 2;
        parameterPanel.add(effPercentPanel, gbc);

        // Build Final Panel and Add Parameter Components.
        JPanel fullPanel = new JPanel(new BorderLayout());
        fullPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        fullPanel.add(fieldNamesLabel, BorderLayout.NORTH);
        fullPanel.add(parameterPanel, BorderLayout.CENTER);

        return fullPanel;
    }

    /**
     * Validates the Step Four (four) Field Parameters.
     *
     * @return boolean - always true.
     */
    private boolean validateParameterStep() {
        // Field choices are accepted as they are; generateModel handles any combo left without a
        // selection by returning early.
        return true;
    }

    /**
     * Instantiate SwingWorker to run the moisture deficit processing in background.
     */
    private void runProcessing() {
        // The worker is constructed with this dialog and started at once; onNext then disables
        // Back and Next before showing the progress card. generateModel and applyResultsToBasin
        // are package-visible and not called from within this class.
        MuskingumWizardWorker worker = new MuskingumWizardWorker(this);
        worker.execute();
    }

    /**
     * Reads the user inputs and computes the moisture deficit rows.
     */
    final void generateModel() {
        // Selected Field Names
        Object shpLandUseJoin = landUseShpJoinCombo.getSelectedItem();
        // Each of the sixteen combos must have a selection; the first null ends the method before
        // any report is built, and results keeps its previous value, null if nothing was computed
        // before.
        if (shpLandUseJoin == null) {
            return;
        }
        Object tableLandUseJoin = landUseTableJoinCombo.getSelectedItem();
        if (tableLandUseJoin == null) {
            return;
        }
        Object shpSoilsJoin = soilsShpJoinCombo.getSelectedItem();
        if (shpSoilsJoin == null) {
            return;
        }
        Object tableSoilsJoin = soilsTableJoinCombo.getSelectedItem();
        if (tableSoilsJoin == null) {
            return;
        }
        Object iaField = iaCombo.getSelectedItem();
        if (iaField == null) {
            return;
        }
        Object impervField = impervCombo.getSelectedItem();
        if (impervField == null) {
            return;
        }
        Object vegCoverField = vegCoverCombo.getSelectedItem();
        if (vegCoverField == null) {
            return;
        }
        Object conditionField = conditionCombo.getSelectedItem();
        if (conditionField == null) {
            return;
        }
        Object rockOutField = rockOutCombo.getSelectedItem();
        if (rockOutField == null) {
            return;
        }
        Object xksatField = xksatCombo.getSelectedItem();
        if (xksatField == null) {
            return;
        }
        Object effPercentField = effPercentCombo.getSelectedItem();
        if (effPercentField == null) {
            return;
        }
        Object xksatLookupField = xksatLookupCombo.getSelectedItem();
        if (xksatLookupField == null) {
            return;
        }
        Object initDefNormField = initDefNormCombo.getSelectedItem();
        if (initDefNormField == null) {
            return;
        }
        Object initDefWetField = initDefWetCombo.getSelectedItem();
        if (initDefWetField == null) {
            return;
        }
        Object initDefDryField = initDefDryCombo.getSelectedItem();
        if (initDefDryField == null) {
            return;
        }
        // Past this check all sixteen selections exist; each is passed to the builder through
        // toString, so the exact field names shown in the combos reach the report, with the five
        // path fields passed as their raw text.
        Object suctionHeadField = suctionHeadCombo.getSelectedItem();
        if (suctionHeadField == null) {
            return;
        }

        // Build the report from the selected files and fields
        MoistureDeficitReport report = MoistureDeficitReport.builder()
                .setBasinId(basinName)
                .setReachTable(landUseShpField.getText())
                .setReachNames(landUseTableField.getText())
                .setSubbasinTable(soilsShpField.getText())
                .setSubbasinNames(soilsTableField.getText())
                .setLookupRowNames(ksatTableField.getText())
                .setReachValueColumn(shpLandUseJoin.toString())
                .setReachTargetColumn(tableLandUseJoin.toString())
                .setSubbasinValueColumn(shpSoilsJoin.toString())
                .setSubbasinTargetColumn(tableSoilsJoin.toString())
                .setSandColumn(iaField.toString())
                .setClayColumn(impervField.toString())
                .setSiltColumn(vegCoverField.toString())
                .setTextureColumn(conditionField.toString())
                .setPorosityColumn(rockOutField.toString())
                .setLambdaColumn(xksatField.toString())
                .setAirEntryColumn(effPercentField.toString())
                .setXksatColumn(xksatLookupField.toString())
                .setSaturatedThetaColumn(initDefNormField.toString())
                .setResidualThetaColumn(initDefWetField.toString())
                .setRatioColumn(initDefDryField.toString())
                .setFactorColumn(suctionHeadField.toString())
                .build();

        // Add Change Listener
        report.addChangeListener(event -> {
            // The property name must equal progress ignoring case; every other change event is
            // ignored.
            if (event.getPropertyName().equalsIgnoreCase("progress")) {
                // A progress value that is not an Integer is ignored rather than cast, leaving the
                // bar as it was.
                if (!(event.getNewValue() instanceof Integer)) {
                    return;
                }
                int progress = (Integer) event.getNewValue();
                // The first valid progress event turns the bar from indeterminate to determinate
                // and shows the value as text. Example: a new value of 42 sets the bar to 42 of
                // 100 and its text to 42%.
                progressBar.setIndeterminate(false);
                progressBar.setStringPainted(true);
                progressBar.setValue(progress);
                progressBar.setString(progress + "%");
            }
        });

        // Compute the moisture deficit rows
        results = report.buildRows();
    }

    /**
     * Builds Step Five (five) - Processing Progress GUI.
     *
     * @return panel JPanel - the GUI for Step Five
     */
    private JPanel buildProgressStep() {
        // Center Panel in Parent GUI
        JPanel centerWrapper = new JPanel(new GridBagLayout());

        // Create Progress Panel
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

        // Label in Panel
        JLabel progressLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_Processing_L"));
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelPanel.add(progressLabel);
        topPanel.add(labelPanel);

        // Progress Bar in Panel
        progressBar = new JProgressBar(0, 100);
        // Starts indeterminate with no text, because no percentage is known until the report sends
        // its first progress event.
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressBarPanel.add(progressBar);
        topPanel.add(progressBarPanel);

        // Add Progress Panel to Center
        centerWrapper.add(topPanel);
        // GridBagLayout with default constraints centres the single progress panel in the card.
        return centerWrapper;
    }

    /**
     * Validates the Step Five (five) Progress.
     *
     * @return boolean - always true.
     */
    private boolean validateProgressStep() {
        // Never runs through onNext, since Next is already disabled when the progress card is
        // shown.
        return true;
    }

    /**
     * Continues to Step Six (six) - Completion.
     */
    private void finishProgressStep() {
        // Intentionally blank
    }

    /**
     * Build Step Six (six) - Completion Message.
     *
     * @return panel JPanel - the GUI for Step Six
     */
    private JPanel buildCompleteStep() {
        // Center Panel
        JPanel centerWrapper = new JPanel(new GridBagLayout());
        JLabel completeLabel = new JLabel(Messages.getText("MaricopaGreenAmptWiz_Complete_L"));
        // Default GridBag constraints centre the completion label in the card.
        centerWrapper.add(completeLabel);
        return centerWrapper;
    }


    /*   STEP SIX - IMPORT DATA TO BASIN     */

    /**
     * Applies the generated Moisture Deficit rows to the Simple Canopy and Green and Ampt parameters of the basin.
     */
    final void applyResultsToBasin() {
        // Close Dialog/Wizard Frame
        closeWindow();

        // Apply new canopy parameter values to the basin's Simple Canopy Table
        List<LossParamsItem> updatedLossRows = ElementEditorFrame.createBuilder()
                .basin(selectedBasin)
                .canopyMethod(CanopyMethod.SIMPLE)
                .build()
                .getTable(0)
                .getRows()
                .stream()
                .map(LossParamsItem.class::cast)
                .collect(Collectors.toList());

        // The dialog is closed before the editors are built. Table 0 of an editor built for Simple
        // Canopy yields one LossParamsItem per row; each is matched to a result by exact,
        // case-sensitive name, so results must already hold the rows from generateModel.
        for (LossParamsItem lossElement : updatedLossRows) {
            String lossName = lossElement.getName();
            // findAny over results: when two result rows share a name, either one may be applied.
            Optional<MoistureDeficitRow> rowOptional = results.stream()
                    .filter(r -> r.getName().equals(lossName))
                    .findAny();
            // Without a matching result the element keeps all of its existing canopy values.
            if (rowOptional.isPresent()) {
                MoistureDeficitRow row = rowOptional.get();
                // The initial storage method is compared with the DEPTH display string;
                // depth-based rows get depth 0 and any other method gets percent 0, so initial
                // canopy storage starts at zero either way.
                if (lossElement.initialStorageMethod.equals(CanopyInitialMethod.DEPTH.getDisplayString())) {
                    lossElement.setInitialStorageDepth("0");
                } else { // Default to Percentage if DEPTH is not configured
                    lossElement.setInitialStoragePercent("0");
                }
                // Maximum storage comes from the result, while the crop coefficient is set to 1.0
                // for every matched row.
                lossElement.setMaximumStorage(row.getMaximumStorage());
                lossElement.setCropCoefficient("1.0");
            }
        }

        // Apply new Green and Ampt parameter values to the basin's LossRate Table
        List<GreenAmptRow> updatedGreenAmptRows = ElementEditorFrame.createBuilder()
                .basin(selectedBasin)
                .lossMethod(LossMethod.GREEN_AMPT)
                .build()
                .getTable(0)
                .getRows()
                .stream()
                .map(GreenAmptRow.class::cast)
                .collect(Collectors.toList());
        // A second editor built for the Green and Ampt loss method gives GreenAmptRow rows,
        // matched to results by the same exact name rule as the canopy rows.
        for (GreenAmptRow lossElement : updatedGreenAmptRows) {
            String lossName = lossElement.getName();
            Optional<MoistureDeficitRow> rowOptional = results.stream()
                    .filter(r -> r.getName().equals(lossName))
                    .findAny();
            if (rowOptional.isPresent()) {
                MoistureDeficitRow row = rowOptional.get();
                // Only these five Green and Ampt values are set from the result; any other column
                // of the row keeps what it had.
                lossElement.setInitialVariable(row.getInitialVariable());
                lossElement.setMoistureDeficit(row.getMoistureDeficit());
                lossElement.setWettingFrontSuction(row.getWettingFrontSuction());
                lossElement.setHydraulicConductivity(row.getHydraulicConductivity());
                lossElement.setPercentImpervious(row.getPercentImpervious());
            }
        }
    }
}
