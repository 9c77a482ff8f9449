/*
 * Runs a four-page Swing wizard that collects two optional shapefile layers, each with a cell
 * buffer and elevation offsets, runs terrain reconditioning into a fixed output path, and reports
 * the result. A CardLayout shows one page at a time, and the step counter, kept in line with the
 * card order, picks which validation and which action nextStep runs before it advances. Leaving
 * the burn page starts a ReconditionWorker; runReconditioning is the package-visible method that
 * turns the values captured by the two validate methods into Reconditioner layers and refreshes
 * the map. The processing page disables both navigation buttons, so among the shown code only the
 * updateRows listener callback, which calls nextStep, moves past it, and the final page checks
 * whether the output file exists.
 */
package hms.gui;

import hms.Bootstrap;
import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.TerrainLayer;
import hms.geo.recondition.ReconditionLayer;
import app.terrain.recondition.Reconditioner;
import hms.gui.table.editor.WizardListener;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TerrainReconditionerWizard extends BaseDialog implements WizardListener {

    /**
     * Runs once, when the class is first initialized, before any wizard instance or its task field
     * is created.
     */
    static
    {
        Bootstrap.getInstance();
    }

    final static Logger LOGGER = Logger.getLogger(TerrainReconditionerWizard.class.getName());

    /**
     * Card container and its layout. next and previous walk the cards in the order buildCards adds
     * them, so step must always match the visible card's position.
     */
    private Container cardPanel;
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    /**
     * Zero-based index of the shown page: 0 build, 1 burn, 2 processing, 3 complete. It selects
     * the cases in validateStep and runStepAction and is the key into stepTitles.
     */
    private int step;
    /**
     * Page titles keyed by the same step indexes 0 to 3; nextStep and previousStep look the title
     * up after changing step.
     */
    private Map<Integer, String> stepTitles;

    /**
     * Build-page inputs. They are only read in validateBuildStep, apart from the path, which
     * runReconditioning reads directly.
     */
    private JTextField buildFileField;
    private SpinnerNumberModel buildBufferModel;
    private JTextField buildSmoothRaiseField;
    private JTextField buildSharpRaiseField;

    private JTextField burnFileField;
    /**
     * Invisible button placed in the third grid column of the rows that have no browse button.
     */
    private JButton hiddenButton;
    private SpinnerNumberModel burnBufferModel;
    private JTextField burnSmoothDropField;
    private JTextField burnSharpDropField;

    /**
     * Parsed values captured by the validate methods. runReconditioning uses these rather than the
     * text fields, so an edit only takes effect once its page has been validated again. The burn
     * drops are stored negated.
     */
    private int buildBuffer;
    private float buildSmoothRaise;
    private float buildSharpRaise;
    private int burnBuffer;
    private float burnSmoothDrop;
    private float burnSharpDrop;

    private JProgressBar progressBar;
    /**
     * File the Reconditioner is told to write. The final page checks whether a file exists here to
     * decide which message to show.
     */
    private final String outputPath;
    private JLabel messageLabel;

    /**
     * Created with every instance. releaseResources stops it and sets it to null.
     */
    private transient DepthOrderTask task = new DepthOrderTask(this, Hms.hmsEngine());

    /**
     * The three constructors only store the output path and pick an owner; no components exist
     * until initFields runs.
     */
    TerrainReconditionerWizard(String outputPath, Frame owner) {
        super(owner);
        this.outputPath = outputPath;
    }

    TerrainReconditionerWizard(String outputPath, Dialog owner) {
        super(owner);
        this.outputPath = outputPath;
    }

    TerrainReconditionerWizard(final String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Tells the dialog manager the wizard closed, then stops the task and drops the reference. If
     * task is already null, as on a second call, the NullPointerException is logged at SEVERE
     * instead of being thrown.
     */
    @Override
    public void releaseResources() {
        Hms.hmsDialogManager().terrainReconditionerWizardClosed();

        try {
            task.stop();
            task = null;
        } catch (NullPointerException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Builds and shows the whole dialog on the event dispatch thread. Cards and navigation are
     * built before the card panel is added and before the dialog is made visible. The initial
     * title is the build title, matching step 0.
     */
    public void initFields() {
        SwingUtilities.invokeLater(() -> {
            positionDialog();

            setTitle(Messages.getText("TerrainReconditionerWizNameBuildTitle"));
            setIconImage(IconStore.getIcon("PROG_16").getImage());
            setSize(600, 400);
            setLayout(new BorderLayout());

            // buildCards creates the field components and buildNavigation creates the buttons.
            // nextStep relies on both, so they must exist before the dialog can be used.
            buildCards();    // Build the cards that will be displayed.
            buildNavigation(); // Build the navigation buttons

            // Keys match the step values and the card order added in buildCards.
            stepTitles = new HashMap<>();
            stepTitles.put(0, Messages.getText("TerrainReconditionerWizNameBuildTitle"));
            stepTitles.put(1, Messages.getText("TerrainReconditionerWizNameBurnTitle"));
            stepTitles.put(2, Messages.getText("TerrainReconditionerWizProcessingTitle"));
            stepTitles.put(3, Messages.getText("TerrainReconditionerWizCompleteTitle"));

            // Add the card container to the center of the dialog
            add(cardPanel, BorderLayout.CENTER);

            setLocationRelativeTo(Hms.hmsFrame());
            setVisible(true);
        });
    }

    private void buildCards() {
        // Use a card layout to only show one page of the dialog at a time
        cardPanel = new Container();
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        // Resetting step here keeps the counter aligned with the first card that CardLayout shows.
        step = 0;
        // The card names are not used for navigation, which only calls next and previous, so this
        // add order is what defines page order.
        cardPanel.add("Step One", buildBuildPanel());
        cardPanel.add("Step Two", buildBurnPanel());
        cardPanel.add("Step Three", buildProcessingPanel());
        cardPanel.add("Step Four", buildCompletePanel());
    }

    private void buildNavigation() {
        // Navigation buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        backButton = new JButton(Messages.getText("TerrainReconditionerWiz_Back"));
        backButton.setToolTipText(Messages.getText("TerrainReconditionerWiz_BackToolTip"));
        // Disabled because the first page has nothing before it; nextStep enables it.
        backButton.setEnabled(false);
        backButton.addActionListener(ignore -> previousStep());

        nextButton = new JButton(Messages.getText("TerrainReconditionerWiz_Next"));
        // This tooltip starts with the build-finish text; nextStep switches it at step 1 and
        // previousStep restores it at step 0.
        nextButton.setToolTipText(Messages.getText("TerrainReconditionerWizFinishBuildToolTip"));
        nextButton.addActionListener(ignore -> nextStep());

        cancelButton = new JButton(Messages.getText("TerrainReconditionerWiz_Cancel"));
        cancelButton.setToolTipText(Messages.getText("TerrainReconditionerWiz_CancelToolTip"));
        // The same button becomes Close on the final page, with the same closeWindow action.
        cancelButton.addActionListener(ignore -> closeWindow());

        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Validates and acts for the page being left, using step before it is incremented, and only
     * then advances. For example, on the burn page (step 1) validateBurnStep runs, then
     * startProcessing, then step becomes 2 and both buttons are disabled before the card moves. A
     * failed validation returns early, so neither step nor the card changes.
     */
    final void nextStep() {
        if (!validateStep())
            return;

        runStepAction();

        step++;
        backButton.setEnabled(true);

        if (step == 1) {
            nextButton.setToolTipText(Messages.getText("TerrainReconditionerWizFinishBurnToolTip"));
        }

        // Processing page: Back and Next are both disabled, so leaving it depends on updateRows
        // calling nextStep.
        if (step == 2) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        // Final page: navigation is hidden and Cancel turns into Close.
        if (step == 3) {
            backButton.setVisible(false);
            nextButton.setVisible(false);
            cancelButton.setText(Messages.getText("TerrainReconditionerWiz_Close"));
            cancelButton.setToolTipText(Messages.getText("TerrainReconditionerWiz_CloseToolTip"));
            // If no file exists at outputPath, the completion text set in buildCompletePanel is
            // replaced with the compute error text.
            if (!Files.exists(Paths.get(outputPath))) {
                messageLabel.setText(Messages.getText("TerrainReconditionerWizComputeError"));
            }
        }

        // The card moves last, so the title lookup below uses the new step.
        cardLayout.next(cardPanel);
        setTitle(stepTitles.get(step));
    }

    /**
     * Has no lower-bound check. It is kept in range by the Back button being disabled at step 0
     * and step 2 and hidden at step 3, so in practice it only goes from step 1 to step 0.
     */
    private void previousStep() {
        step--;

        if (step == 0) {
            backButton.setEnabled(false);
            nextButton.setToolTipText(Messages.getText("TerrainReconditionerWizFinishBuildToolTip"));
        }

        cardLayout.previous(cardPanel);
        setTitle(stepTitles.get(step));
    }

    /**
     * Dispatches to the page's validator. For step 3 and any other value it logs and returns
     * false, so a nextStep call on the final page changes nothing.
     */
    private boolean validateStep() {
        switch (step) {
            case 0:
                return validateBuildStep();
            case 1:
                return validateBurnStep();
            case 2:
                return validateProcessingStep();
            default:
                return reportUnknownStep();
        }
    }

    /**
     * Runs the action for the page being left. Leaving step 1 launches processing, and steps 0 and
     * 2 call empty hooks. The default branch cannot be reached from nextStep, because validateStep
     * already returns false for those steps.
     */
    private void runStepAction() {
        switch (step) {
            case 0:
                onBuildStep();
                break;
            case 1:
                startProcessing();
                break;
            case 2:
                onProcessingStep();
                break;
            default:
                reportUnknownStep();
                break;
        }
    }

    private boolean reportUnknownStep() {
        LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    /**
     * Builds the first page: a shapefile path with a browse button, then a cell buffer spinner and
     * smooth and sharp raise fields, in a three-column grid pinned to the top of the card.
     */
    private JPanel buildBuildPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 10));

        JLabel buildFileLabel = new JLabel(Messages.getText("TerrainReconditionerWizBuild_Filename_Label"));
        buildFileLabel.setFont(getFont());
        buildFileLabel.setToolTipText(Messages.getText("TerrainReconditionerWizBuild_Filename_ToolTip"));

        buildFileField = new JTextField("", DataFormats.DefaultSettings.getColumns());
        buildFileLabel.setLabelFor(buildFileField);

        FileBrowseButton fileBrowseButton = new FileBrowseButton();
        fileBrowseButton.setPropertiesKey(getClass().getName() + "." + Messages.getText("TerrainReconditionerWizBuild_Import"));
        fileBrowseButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        // The browse button is made square, using the text field's minimum, maximum and preferred
        // heights for both width and height, so it lines up with the field.
        int buttonSize = (int) buildFileField.getMinimumSize().getHeight();
        int maxButtonSize = (int) buildFileField.getMaximumSize().getHeight();
        int prefButtonSize = (int) buildFileField.getPreferredSize().getHeight();
        fileBrowseButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
        fileBrowseButton.setMaximumSize(new Dimension(maxButtonSize, maxButtonSize));
        fileBrowseButton.setPreferredSize(new Dimension(prefButtonSize, prefButtonSize));
        int size = (int) buildFileField.getSize().getHeight();
        fileBrowseButton.setSize(size, size);
        fileBrowseButton.setToolTipText(Messages.getText("TerrainReconditionerWizBuild_Filename_ToolTip"));

        fileBrowseButton.addActionListener(e -> chooseBuildFile(fileBrowseButton));

        JLabel cellBuildBufferLabel = new JLabel(Messages.getText("TerrainReconditionerWizCellBuildBufferLabel"));
        cellBuildBufferLabel.setFont(getFont());
        cellBuildBufferLabel.setToolTipText(Messages.getText("TerrainReconditionerWizCellBuildBufferToolTip"));
        // Buffer range is 0 to 50 in steps of 1, starting at 0; validateBuildStep reads it as an
        // int.
        buildBufferModel = new SpinnerNumberModel(0, 0, 50, 1);
        JSpinner buildBufferSpinner = new JSpinner(buildBufferModel);

        JLabel smoothRaiseLabel = new JLabel(Messages.getText("TerrainReconditionerWizSmoothRaiseLabel"));
        smoothRaiseLabel.setFont(getFont());
        smoothRaiseLabel.setToolTipText(Messages.getText("TerrainReconditionerWizSmoothRaiseToolTip"));
        buildSmoothRaiseField = new JTextField();
        buildSmoothRaiseField.setHorizontalAlignment(JTextField.RIGHT);
        // A default of "0" parses to 0.0, so an untouched field adds no offset.
        buildSmoothRaiseField.setText("0");
        smoothRaiseLabel.setLabelFor(buildSmoothRaiseField);

        JLabel sharpRaiseLabel = new JLabel(Messages.getText("TerrainReconditionerWizSharpRaiseLabel"));
        sharpRaiseLabel.setFont(getFont());
        sharpRaiseLabel.setToolTipText(Messages.getText("TerrainReconditionerWizSharpRaiseToolTip"));
        buildSharpRaiseField = new JTextField();
        buildSharpRaiseField.setHorizontalAlignment(JTextField.RIGHT);
        buildSharpRaiseField.setText("0");
        sharpRaiseLabel.setLabelFor(buildSharpRaiseField);

        hiddenButton = new JButton();
        hiddenButton.setVisible(false);
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(25, 25, 5, 25));

        // Each row repeats one three-column pattern: a right-aligned label with no weight, the
        // input in column 1 with weightx 1 and BOTH fill so it takes all spare width, and column 2
        // anchored east with a 20-pixel right inset.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(buildFileLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(buildFileField, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(fileBrowseButton, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(cellBuildBufferLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(buildBufferSpinner, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(hiddenButton, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(smoothRaiseLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(buildSmoothRaiseField, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(hiddenButton, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(sharpRaiseLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(buildSharpRaiseField, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(hiddenButton, gridBagConstraints);

        panel.add(fieldsPanel, BorderLayout.NORTH);

        return panel;
    }

    /**
     * Opens a chooser limited to .shp files, starting at the location the browse button supplies.
     * Multi-selection is on, but only getSelectedFile is used.
     */
    private void chooseBuildFile(FileBrowseButton fileBrowseButton) {
        JFileChooser fc = new JFileChooser(fileBrowseButton.loadLocation());
        fc.setMultiSelectionEnabled(true);
        fc.setAcceptAllFileFilterUsed(false);

        FileNameExtensionFilter shpFilter = new FileNameExtensionFilter("SHP (*.shp)", "shp");
        fc.addChoosableFileFilter(shpFilter);

        int r = fc.showDialog(this, Messages.getText("TerrainReconditionerWiz_Filename_Chooser_Select"));
        if (r == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // The regex needs a literal lowercase ".shp" at the end. A name such as "ROADS.SHP" or
            // "roads.dbf" goes to the else branch, where FileUtil.stripExtension is applied and
            // ".shp" is appended.
            if (file.toString().matches(".*\\.shp")) {
                buildFileField.setText(file.toString());
            } else {
                String filename = FileUtil.stripExtension(file.toString());
                buildFileField.setText(filename + ".shp");
            }
            // The chosen file goes to saveLocation; loadLocation is what sets the chooser's
            // starting location next time.
            fileBrowseButton.saveLocation(file);
        }
    }

    /**
     * Copies the build-page inputs into the parsed fields and rejects one combination. An empty
     * path forces all three values to zero, whatever the other fields hold.
     */
    private boolean validateBuildStep() {
        if (!buildFileField.getText().isEmpty()) {
            buildBuffer = buildBufferModel.getNumber().intValue();
            try {
                // Text that does not parse, including an empty field or "abc", counts as 0.0
                // instead of blocking the step. Float.parseFloat ignores leading and trailing
                // whitespace, so " 2.5 " gives 2.5.
                buildSmoothRaise = Float.parseFloat(buildSmoothRaiseField.getText());
            } catch (NumberFormatException e) {
                buildSmoothRaise = 0.0f;
            }
            try {
                buildSharpRaise = Float.parseFloat(buildSharpRaiseField.getText());
            } catch (NumberFormatException e) {
                buildSharpRaise = 0.0f;
            }
        } else {
            buildBuffer = 0;
            buildSmoothRaise = 0.0f;
            buildSharpRaise = 0.0f;
        }

        // A smooth raise needs a buffer to spread over. For example, buffer 0 with smooth raise
        // 2.5 shows an error and keeps the page, while buffer 0 with only a sharp raise is
        // accepted.
        if (buildBuffer == 0 && buildSmoothRaise != 0) {
            JOptionPane.showMessageDialog(this, Messages.getText("TerrainReconditionerWizInvalidComputeError2"),
                    Messages.getText("TerrainReconditionerWizInvalidComputeTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Empty hook that runStepAction calls when leaving the build page.
     */
    private void onBuildStep() {
    }

    /**
     * Builds the burn page with the same layout as the build page, using the burn fields, the burn
     * buffer spinner, and drop fields in place of raise fields.
     */
    private JPanel buildBurnPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 10));

        JLabel burnFileLabel = new JLabel(Messages.getText("TerrainReconditionerWizBurn_Filename_Label"));
        burnFileLabel.setFont(getFont());
        burnFileLabel.setToolTipText(Messages.getText("TerrainReconditionerWizBurn_Filename_ToolTip"));

        burnFileField = new JTextField("", DataFormats.DefaultSettings.getColumns());
        burnFileLabel.setLabelFor(burnFileField);

        FileBrowseButton fileBrowseButton = new FileBrowseButton();
        fileBrowseButton.setPropertiesKey(getClass().getName() + "." + Messages.getText("TerrainReconditionerWizBuild_Import"));
        fileBrowseButton.setIcon(IconStore.getIcon("DIALOG_OpenFile"));
        int buttonSize = (int) burnFileField.getMinimumSize().getHeight();
        int maxButtonSize = (int) burnFileField.getMaximumSize().getHeight();
        int prefButtonSize = (int) burnFileField.getPreferredSize().getHeight();
        fileBrowseButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
        fileBrowseButton.setMaximumSize(new Dimension(maxButtonSize, maxButtonSize));
        fileBrowseButton.setPreferredSize(new Dimension(prefButtonSize, prefButtonSize));
        int size = (int) burnFileField.getSize().getHeight();
        fileBrowseButton.setSize(size, size);
        fileBrowseButton.setToolTipText(Messages.getText("TerrainReconditionerWizBurn_Filename_ToolTip"));

        fileBrowseButton.addActionListener(e -> chooseBurnFile(fileBrowseButton));

        JLabel cellBurnBufferLabel = new JLabel(Messages.getText("TerrainReconditionerWizCellBurnBufferLabel"));
        cellBurnBufferLabel.setFont(getFont());
        cellBurnBufferLabel.setToolTipText(Messages.getText("TerrainReconditionerWizCellBurnBufferToolTip"));
        // Same 0 to 50 range as the build buffer.
        burnBufferModel = new SpinnerNumberModel(0, 0, 50, 1);
        JSpinner burnBufferSpinner = new JSpinner(burnBufferModel);

        JLabel smoothDropLabel = new JLabel(Messages.getText("TerrainReconditionerWizSmoothDropLabel"));
        smoothDropLabel.setFont(getFont());
        smoothDropLabel.setToolTipText(Messages.getText("TerrainReconditionerWizSmoothDropToolTip"));
        burnSmoothDropField = new JTextField();
        burnSmoothDropField.setHorizontalAlignment(JTextField.RIGHT);
        burnSmoothDropField.setText("0");
        smoothDropLabel.setLabelFor(burnSmoothDropField);

        JLabel sharpDropLabel = new JLabel(Messages.getText("TerrainReconditionerWizSharpDropLabel"));
        sharpDropLabel.setFont(getFont());
        sharpDropLabel.setToolTipText(Messages.getText("TerrainReconditionerWizSharpDropToolTip"));
        burnSharpDropField = new JTextField();
        burnSharpDropField.setHorizontalAlignment(JTextField.RIGHT);
        burnSharpDropField.setText("0");
        sharpDropLabel.setLabelFor(burnSharpDropField);

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        fieldsPanel.setBorder(BorderFactory.createEmptyBorder(25, 25, 5, 25));

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(burnFileLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(burnFileField, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(fileBrowseButton, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(cellBurnBufferLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(burnBufferSpinner, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(hiddenButton, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(smoothDropLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(burnSmoothDropField, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(hiddenButton, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        fieldsPanel.add(sharpDropLabel, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(1, 5, 1, 5);
        fieldsPanel.add(burnSharpDropField, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 1, 20);
        fieldsPanel.add(hiddenButton, gridBagConstraints);

        panel.add(fieldsPanel, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Same selection and extension handling as chooseBuildFile, but it fills the burn path field.
     */
    private void chooseBurnFile(FileBrowseButton fileBrowseButton) {
        JFileChooser fc = new JFileChooser(fileBrowseButton.loadLocation());
        fc.setMultiSelectionEnabled(true);
        fc.setAcceptAllFileFilterUsed(false);

        FileNameExtensionFilter shpFilter = new FileNameExtensionFilter("SHP (*.shp)", "shp");
        fc.addChoosableFileFilter(shpFilter);

        int r = fc.showDialog(this, Messages.getText("TerrainReconditionerWiz_Filename_Chooser_Select"));
        if (r == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            if (file.toString().matches(".*\\.shp")) {
                burnFileField.setText(file.toString());
            } else {
                String filename = hms.util.FileUtil.stripExtension(file.toString());
                burnFileField.setText(filename + ".shp");
            }
            fileBrowseButton.saveLocation(file);
        }
    }

    /**
     * Captures the burn inputs and checks the two pages together, because the build values from
     * the earlier validation are also tested here.
     */
    private boolean validateBurnStep() {
        if (!burnFileField.getText().isEmpty()) {
            burnBuffer = burnBufferModel.getNumber().intValue();
            try {
                // Drops are entered as positive amounts and stored negated. An entry of "2"
                // becomes -2.0 and "-1" becomes 1.0; unparseable text becomes 0.0.
                burnSmoothDrop = (Float.parseFloat(burnSmoothDropField.getText())) * -1.0f;
            } catch (NumberFormatException e) {
                burnSmoothDrop = 0.0f;
            }
            try {
                burnSharpDrop = (Float.parseFloat(burnSharpDropField.getText())) * -1.0f;
            } catch (NumberFormatException e) {
                burnSharpDrop = 0.0f;
            }
        } else {
            burnBuffer = 0;
            burnSmoothDrop = 0.0f;
            burnSharpDrop = 0.0f;
        }
        // Both paths empty means there is nothing to recondition.
        if (buildFileField.getText().isEmpty() && burnFileField.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, Messages.getText("TerrainReconditionerWizEmptyComputeError"),
                    Messages.getText("TerrainReconditionerWizEmptyComputeTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Rejects a run in which every offset on both pages is zero. For example, a build file
        // with both raises at 0 and no burn file is refused, because an empty burn path already
        // zeroed the drops.
        if ((buildSmoothRaise == 0.0f) && (buildSharpRaise == 0.0f) && (burnSmoothDrop == 0.0f) && (burnSharpDrop == 0.0f)) {
            JOptionPane.showMessageDialog(this, Messages.getText("TerrainReconditionerWizInvalidComputeError"),
                    Messages.getText("TerrainReconditionerWizInvalidComputeTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Same buffer rule as the build page: a nonzero smooth drop with buffer 0 is refused.
        if (burnBuffer == 0 && burnSmoothDrop != 0) {
            JOptionPane.showMessageDialog(this, Messages.getText("TerrainReconditionerWizInvalidComputeError2"),
                    Messages.getText("TerrainReconditionerWizInvalidComputeTitle"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Reached with an empty burn path only when a build path is present, because both-empty
        // was rejected above. The user must confirm continuing without a burn layer.
        if (burnFileField.getText().isEmpty()) {
            String msg = Messages.getText("TerrainReconditionerWizWarning");

            String title = Messages.getText("TerrainReconditionerWizWarningTitle");

            Object[] options = new Object[]{Messages.getText("TerrainReconditionerWizContinue"),
                    Messages.getText("TerrainReconditionerWiz_Cancel")};

            // The Cancel option is the default button, so pressing Enter declines.
            int option = JOptionPane.showOptionDialog(Hms.hmsFrame(), msg, title, JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

            // The option index decides the result: 0 (Continue) returns true, while 1 (Cancel) or
            // CLOSED_OPTION (-1, the dialog dismissed) returns false and keeps the burn page.
            return (option != JOptionPane.CLOSED_OPTION && option != 1);
        }
        return true;
    }

    /**
     * Starts the worker and returns at once; nextStep then switches to the processing page while
     * the work proceeds.
     */
    private void startProcessing() {
        new ReconditionWorker(this).execute();
    }

    /**
     * Builds the layer list from the captured values, reads the terrain name from the basin model,
     * runs the Reconditioner into outputPath with a progress listener, and then adds the
     * reconditioned terrain layer and refreshes the map panel.
     */
    final void runReconditioning() {
        // Both layer objects are always built, but only those with a nonempty path are added
        // below. The burn layer goes in first, so it precedes the build layer when both are
        // present.
        ReconditionLayer burnLayer = ReconditionLayer.builder()
                .path(burnFileField.getText())
                .buffer(burnBuffer)
                .smoothOffset(burnSmoothDrop)
                .sharpOffset(burnSharpDrop)
                .build();

        ReconditionLayer buildLayer = ReconditionLayer.builder()
                .path(buildFileField.getText())
                .buffer(buildBuffer)
                .smoothOffset(buildSmoothRaise)
                .sharpOffset(buildSharpRaise)
                .build();

        List<ReconditionLayer> layers = new ArrayList<>();
        if (!burnFileField.getText().isEmpty()) {
            layers.add(burnLayer);
        }
        if (!buildFileField.getText().isEmpty()) {
            layers.add(buildLayer);
        }

        // The model is acquired only long enough to read the terrain name. release sits in
        // finally, so it runs even if acquireModel or the getters throw.
        BasinModel3 record = ProjectDataRegistry.getBasinRecord();
        BasinModel2 basinModel;
        String name;
        try {
            basinModel = record.acquireModel();
            name = basinModel.getMapProperties().getTerrainName();
        } finally {
            record.release();
        }

        Reconditioner reconditioner = Reconditioner.builder()
                .terrain(name)
                .layers(layers)
                .output(outputPath)
                .build();

        // The first progress event switches the bar from indeterminate to a painted percentage.
        // Values are reduced by 5 percent: 100 shows as 95 and 60 shows as 57, with the fraction
        // truncated by the int cast.
        reconditioner.addListener(e -> {
            // Reported progress is scaled down by 5 percent
            if ("progress".equals(e.getPropertyName())) {
                progressBar.setStringPainted(true);
                progressBar.setIndeterminate(false);

                // The cast from Object to double requires the event's new value to be a Double;
                // any other type throws ClassCastException.
                double newValue = (double) e.getNewValue();
                progressBar.setValue((int) (newValue - newValue * 0.05));
            }
        });

        // The layer cache is cleared before the run, and the layers are invalidated, refreshed and
        // repainted after it, so the map is redrawn once the reconditioned terrain layer is
        // registered.
        MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
        mapPanel.clearLayerCache();

        reconditioner.run();

        // Registers the reconditioned terrain layer type with the basin model's map layers, using
        // the model obtained above.
        basinModel.getMapLayers().addLayerOfType(TerrainLayer.RECONDITIONED_TERRAIN);

        mapPanel.invalidateLayers();
        mapPanel.refreshMap();
        mapPanel.repaint();
    }

    /**
     * Processing page: a centered label above a 0 to 100 progress bar that starts indeterminate
     * and without text, until runReconditioning's listener receives progress.
     */
    private JPanel buildProcessingPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        JPanel processingPanel = new JPanel();
        processingPanel.setLayout(new BoxLayout(processingPanel, BoxLayout.Y_AXIS));

        JLabel label = new JLabel(Messages.getText("TerrainReconditionerWizProcessingTitle"));

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelPanel.add(label);
        processingPanel.add(labelPanel);

        progressBar = new JProgressBar(0, 100);
        progressBar.setPreferredSize(new Dimension(400, 24));
        progressBar.setStringPainted(false);
        progressBar.setIndeterminate(true);
        JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressPanel.add(progressBar);
        processingPanel.add(progressPanel);

        panel.add(processingPanel);

        return panel;
    }

    /**
     * The processing page never blocks advancing, so an updateRows call from step 2 always reaches
     * the final page.
     */
    private boolean validateProcessingStep() {
        return true;
    }

    /**
     * Empty hook that runStepAction calls when leaving the processing page.
     */
    private void onProcessingStep() {
    }

    /**
     * Completion page. messageLabel starts with the success text, and nextStep may replace it when
     * the output file is missing.
     */
    private JPanel buildCompletePanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        messageLabel = new JLabel(Messages.getText("TerrainReconditionerWizComputeMessage"));
        panel.add(messageLabel);

        return panel;
    }

    /**
     * Listener callback that ignores its arguments and advances one step through the normal
     * validation. On the final page validateStep logs an unknown step and returns false, so extra
     * calls change nothing.
     */
    @Override
    public void updateRows(List<?> rows, int startRow) {
        nextStep();
    }

}
