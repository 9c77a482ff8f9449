/*
 * Swing wizard that builds a paired-data table of parameter values, such as storm pattern names or
 * precipitation grid names, writes it to a DSS file and registers it with the project. Five cards
 * in a CardLayout are walked in order, and stepIndex tracks the card on show. The steps are: pick
 * a parameter and move values into the selected list, name the table, choose the project DSS file
 * or an external one, wait while WriteTableWorker runs writeTable, then see the completion card.
 * goNext checks the step being left, runs its action and then advances. Back and Next are disabled
 * while writing, and the worker calls goNext again to reach the last card, where Next becomes
 * Restart and resets the fields.
 */
package hms.gui;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDssText;
import hec.io.TextContainer;

import hms.IconStore;
import hms.gui.choice.ParameterValueTypeBox;
import hms.gui.defaults.WizardDefaults;
import hms.load.migrate.FileMigrator;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.data.DataFormats;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.gridded.GriddedPrecipParameter;
import hms.model.met.gridded.StormParamType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import mil.army.usace.hec.vortex.ui.IconResources;

import static hms.Hms.hmsFrame;
import static hms.Messages.getMessage;
import static javax.swing.BorderFactory.createEmptyBorder;
import static javax.swing.JOptionPane.ERROR_MESSAGE;
import static mil.army.usace.hec.vortex.ui.Util.getDefaultListModel;

public class ParameterValueSampleCreator extends BaseDialog {
    private static final String className = ParameterValueSampleCreator.class.getName();
    private static final Logger logger = Logger.getLogger(className);
    /**
     * Read each time the wizard opens, so the internal file path reflects the project open at that
     * time.
     */
    private String projectDssFileName;
    /**
     * Key given to the browse button through setKey; built from the class name so it is tied to
     * this wizard.
     */
    private static final String outFileKey = className + ".outFile";
    private static final String errorTitle = getMessage("ParameterValueSampleCreator_ErrorTitle");
    private static final String warningTitle = getMessage("ParameterValueSampleCreator_WarningTitle");

    /**
     * Holds the five step panels; the next, previous and first calls on cardLayout walk them in
     * the order buildCards adds them.
     */
    private Container cards;
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    /**
     * Index of the card on show, 0 to 4; validateStep and runStepAction switch on it, so it has to
     * move in step with every cardLayout call.
     */
    private int stepIndex;
    private ParameterValueTypeBox parameterBox;
    /**
     * Values that can still be picked for the chosen parameter; selectedList holds those moved
     * across, and writeTable turns selectedList into table rows in its shown order.
     */
    private JList<String> valueList;
    private JList<String> selectedList;
    private JTextField pairedDataNameField;
    /**
     * A browse button, not a file dialog; enabled only while the external-file option is chosen.
     */
    private FileBrowseButton fileChooser;
    private JTextField fileOutField;
    /**
     * Kept as a field so restart can reselect the project-file option.
     */
    private JRadioButton internalButton;

    @Override
    public void releaseResources() {}

    /**
     * Allows user to create a new table dataset of paired data.
     */
    public void open() {
        initDialog();
        // Must run before buildCards, because buildLocationPanel copies this path into the output
        // field and the internal option's listener reuses it.
        projectDssFileName = ProjectDataRegistry.getProject().projectDSSFileName();
        setTitle(getMessage("ParameterValueSampleCreator_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());

        setSize(600, 400);
        setLayout(new BorderLayout());

        buildCards();
        buildButtons();

        add(cards, BorderLayout.CENTER);

        setLocationRelativeTo(hmsFrame());
        setVisible(true);
    }

    private void buildCards() {
        cards = new Container();
        cardLayout = new CardLayout();
        cards.setLayout(cardLayout);

        // Step 0 matches the first card added below, which CardLayout shows first.
        stepIndex = 0;
        // Insertion order is the step order: CardLayout.next and previous move through components
        // in the order added, and these names are not used elsewhere in this class.
        cards.add("Step One", buildParameterStep());
        cards.add("Step Two", buildPairedDataPanel());
        cards.add("Step Three", buildLocationPanel());
        cards.add("Step Four", buildProcessingPanel());
        cards.add("Step Five", buildCompletePanel());
    }

    private void buildButtons() {
        var buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        backButton = new JButton(getMessage("ParameterValueSampleCreator_Back"));
        backButton.setToolTipText(getMessage("ParameterValueSampleCreator_Back_TT"));
        // Back starts disabled because step 0 has nothing before it; goNext enables it and goBack
        // disables it again on returning to step 0.
        backButton.setEnabled(false);
        backButton.addActionListener(e -> goBack());

        nextButton = new JButton(getMessage("ParameterValueSampleCreator_Next"));
        nextButton.setToolTipText(getMessage("ParameterValueSampleCreator_Next_TT"));
        nextButton.addActionListener(e -> {
            // The button's label doubles as its mode: after the last step goNext relabels it
            // Restart, so a click then resets the wizard instead of advancing.
            String nextLabel = nextButton.getText();
            if (nextLabel.equals(getMessage("ParameterValueSampleCreator_Restart"))) {
                restart();
            } else {
                goNext();
            }
        });

        cancelButton = new JButton(getMessage("ParameterValueSampleCreator_Cancel"));
        cancelButton.setToolTipText(getMessage("ParameterValueSampleCreator_Cancel_TT"));
        cancelButton.addActionListener(e -> {
            setVisible(false);
            dispose();
        });

        buttonPane.add(backButton);
        buttonPane.add(nextButton);
        buttonPane.add(cancelButton);

        add(buttonPane, BorderLayout.SOUTH);
    }

    final void goNext() {
        // A failed check leaves stepIndex and the card unchanged; the checks for steps 0 to 2 show
        // their own error or confirm dialog before returning false.
        boolean isValid = validateStep();
        if (!isValid) {
            return;
        }

        // The action belongs to the step being left and runs before stepIndex moves; at step 2 it
        // starts the background write, which later calls goNext again.
        runStepAction();

        stepIndex++;
        backButton.setEnabled(true);
        // Step 3 is the processing card: Back and Next are both disabled, so the only way forward
        // is the worker's goNext call when writing ends.
        if (stepIndex == 3) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        // Step 4 is reached from the worker's call: Back is hidden, Next becomes Restart and
        // Cancel becomes Close.
        if (stepIndex == 4) { // done
            backButton.setVisible(false);
            nextButton.setEnabled(true);
            nextButton.setText(getMessage("ParameterValueSampleCreator_Restart"));
            cancelButton.setText(getMessage("ParameterValueSampleCreator_Close"));
        }

        // Trace: from step 2, a valid file starts the worker, stepIndex becomes 3 and the
        // processing card shows; the worker's done then calls goNext, which passes
        // isProcessingDone, sets stepIndex to 4 and shows the completion card.
        cardLayout.next(cards);
    }

    private void goBack() {
        // Only reachable on steps 1 and 2, since Back starts disabled at 0, is disabled at 3 and
        // hidden at 4; going back runs no check and no step action.
        stepIndex--;
        if (stepIndex == 0) {
            backButton.setEnabled(false);
        }
        cardLayout.previous(cards);
    }

    private boolean validateStep() {
        // Each case checks the step being left; step 3 always passes because it is only left
        // through the worker.
        return switch (stepIndex) {
            case 0 -> validateValues();
            case 1 -> validatePairedDataName();
            case 2 -> validateOutputFile();
            case 3 -> isProcessingDone();
            default -> reportUnknownStep();
        };
    }

    private void runStepAction() {
        // Steps 0, 1 and 3 have empty actions; only step 2 does work, by starting
        // WriteTableWorker.
        switch (stepIndex) {
            case 0 -> enterStepOne();
            case 1 -> enterStepTwo();
            case 2 -> startProcessing();
            case 3 -> enterProcessingDone();
            default -> reportUnknownStep();
        }
    }

    private boolean reportUnknownStep() {
        // Returning false makes validateStep block an out-of-range step; in runStepAction the
        // result is ignored and only the log entry remains.
        logger.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

    /**
     * Resets the wizard to the first step
     */
    private void restart() {
        // Jumps straight to the first card with cardLayout.first, so no step check or action runs.
        stepIndex = 0;
        cardLayout.first(cards);
        backButton.setVisible(true);
        backButton.setEnabled(false);
        nextButton.setEnabled(true);
        nextButton.setText(getMessage("ParameterValueSampleCreator_Next"));
        cancelButton.setText(getMessage("ParameterValueSampleCreator_Cancel"));


        // When this fires the box's action listener, refreshValueLists reloads the available
        // values and empties the selected list.
        parameterBox.setSelectedItem(WizardDefaults.parameterSelection);

        // A newly generated name replaces the last one, which step two rejects if it now matches a
        // registered pattern name.
        String newName = ProjectDataRegistry.getPairedDataContainer().generateName(PairedDataType.PARAMETER_VALUE, null);
        pairedDataNameField.setText(newName);

        // Calling setSelected does not fire the internal button's action listener, so its field
        // and browse-button settings are repeated here.
        internalButton.setSelected(true);
        this.fileOutField.setText(projectDssFileName);
        this.fileOutField.setEnabled(false);
        fileChooser.setEnabled(false);
    }

    private List<String> valuesFor(String parameterText) {
        // Storm pattern gives the distinct pattern names of every percent-table paired data; grid
        // name gives the distinct names of precipitation grids; any other label gives an empty
        // list, leaving nothing to select.
        if (parameterText.equals(ParameterValueTypeBox.stormPatternLabel)) {
            PairedDataType e = PairedDataType.PERCENT_TABLE;
            return ProjectDataRegistry.getPairedDataContainer().listAll().stream()
                    .filter(l -> l.getType().equals(e))
                    .map(PairedData::getPatternName)
            .distinct().toList();
        } else if (parameterText.equals(ParameterValueTypeBox.gridNameLabel)) {
            DataType m = DataType.PRECIPITATION;
            return ProjectDataRegistry.getGridData().listAll().stream()
                    .filter(k -> k.getDataType().equals(m))
            .map(CropGrid::getName)
            .distinct().toList();
        }
        return Collections.emptyList();
    }

    private JPanel buildParameterStep() {
        JPanel parameterPanel = buildParameterPanel();
        JPanel valuePanel = buildValuesPanel();
        valuePanel.setBorder(createEmptyBorder(0, 5, 0, 5));

        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{getPreferredSize().width, 0};
        layout.rowHeights = new int[]{50, 100};
        layout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        layout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};

        var panel = new JPanel();
        panel.setLayout(layout);
        panel.setBorder(createEmptyBorder(0, 5, 5, 5));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel.add(parameterPanel, gbc);

        gbc.gridy = 1;
        // Only the values row gets vertical weight, so the lists take any extra height while the
        // parameter row keeps its natural height.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(valuePanel, gbc);

        return panel;
    }

    private JPanel buildParameterPanel() {
        JLabel infoLabel = new JLabel(getMessage("ParameterValueSampleCreator_Parameter_Desc"));

        var infoPane = new JPanel();
        infoPane.setLayout(new FlowLayout(FlowLayout.LEADING));
        infoPane.add(infoLabel);

        // refreshValueLists reads valueList and selectedList, which buildValuesPanel creates only
        // after this panel; the listener is attached here, but those fields must exist by the time
        // it fires.
        parameterBox = new ParameterValueTypeBox();

        var parameterPane = new JPanel();
        parameterPane.setLayout(new FlowLayout(FlowLayout.LEADING));
        parameterPane.add(parameterBox);

        parameterBox.addActionListener(e -> refreshValueLists());

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(infoPane);
        panel.add(parameterPane);
        return panel;
    }

    private void refreshValueLists() {
        // String.valueOf turns a null selection into the text null, which matches neither label,
        // so the available list ends up empty instead of failing.
        String selected = String.valueOf(parameterBox.getSelectedItem());
        // Copied into an ArrayList because Stream.toList and Collections.emptyList give
        // unmodifiable lists, which Collections.sort cannot reorder.
        List<String> values = new ArrayList<>(valuesFor(selected));
        DefaultListModel<String> model = getDefaultListModel(valueList);
        if (model != null) {
            model.clear();
            // Natural String order is case-sensitive: for example, Zeta sorts before alpha because
            // uppercase letters come first.
            Collections.sort(values);
            model.addAll(values);
        }
        DefaultListModel<String> selectedModel = getDefaultListModel(selectedList);
        // The selection is emptied on every parameter change, so values picked for one parameter
        // are not carried over to another.
        if (selectedModel != null) {
            selectedModel.clear();
        }
    }

    /**
     * Components for selecting values to be included in the paired data table.
     */
    private JPanel buildValuesPanel() {
        JLabel valuesLabel = new JLabel(getMessage("ParameterValueSampleCreator_Values_L"));
        valuesLabel.setBorder(createEmptyBorder(0, 0, 5, 0));

        DefaultListModel<String> valueModel = new DefaultListModel<>();
        valueList = new JList<>(valueModel);
        // A double click moves values across through addSelectedValues, like the right-arrow
        // button.
        valueList.addMouseListener(new ValueListMouseHandler(this));

        var valueListScroller = new JScrollPane();
        valueListScroller.setViewportView(valueList);

        DefaultListModel<String> selectedModel = new DefaultListModel<>();
        selectedList = new JList<>(selectedModel);
        // A double click sends values back through removeSelectedValues, like the left-arrow
        // button.
        selectedList.addMouseListener(new SelectedListMouseHandler(this));

        var selectedListScroller = new JScrollPane();
        selectedListScroller.setViewportView(selectedList);

        var buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

        JButton addButton = new JButton(IconResources.loadIcon("images/right-arrow-24.png"));
        // Preferred and maximum size are both 22 so the vertical BoxLayout does not stretch the
        // arrow buttons.
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.addActionListener(e -> addSelectedValues());

        JButton removeButton = new JButton(IconResources.loadIcon("images/left-arrow-24.png"));
        removeButton.setPreferredSize(new Dimension(22, 22));
        removeButton.setMaximumSize(new Dimension(22, 22));
        removeButton.addActionListener(e -> removeSelectedValues());
        buttonPane.add(addButton);
        buttonPane.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPane.add(removeButton);

        var listsPane = new JPanel();
        listsPane.setLayout(new BoxLayout(listsPane, BoxLayout.X_AXIS));
        listsPane.add(valueListScroller);
        listsPane.add(Box.createRigidArea(new Dimension(4, 0)));
        listsPane.add(buttonPane);
        listsPane.add(Box.createRigidArea(new Dimension(4, 0)));
        listsPane.add(selectedListScroller);

        // force list to be smaller
        int preferredWidth = listsPane.getPreferredSize().width * 45 / 100;
        // Each list gets 45% of the row's preferred width, with zero preferred height so the
        // layout decides the height; for a 400-pixel row that is 400 * 45 / 100 = 180 pixels each,
        // measured while the lists are still empty.
        valueListScroller.setPreferredSize(new Dimension(preferredWidth, 0));
        selectedListScroller.setPreferredSize(new Dimension(preferredWidth, 0));

        var panel = new JPanel(new BorderLayout());
        panel.add(valuesLabel, BorderLayout.NORTH);
        panel.add(listsPane, BorderLayout.CENTER);
        return panel;
    }

    final void addSelectedValues() {
        // Moved items are merged with those already selected, the whole list is sorted and the
        // model rebuilt; for example, selected [B] plus chosen [C, A] becomes [A, B, C].
        List<String> newSelection = valueList.getSelectedValuesList();
        DefaultListModel<String> selectedModel = getDefaultListModel(selectedList);
        // With no DefaultListModel nothing moves, and the available list keeps its items.
        if (selectedModel == null) {
            return;
        }
        List<String> oldSelection = Collections.list(selectedModel.elements());
        oldSelection.addAll(newSelection);
        oldSelection.sort(Comparator.naturalOrder());
        selectedModel.clear();
        selectedModel.addAll(oldSelection);

        DefaultListModel<String> valueModel = getDefaultListModel(valueList);
        if (valueModel == null) {
            return;
        }
        // removeElement drops the first equal entry; valuesFor returns distinct names, so each
        // moved name has exactly one entry here to remove.
        newSelection.forEach(valueModel::removeElement);
    }

    final void removeSelectedValues() {
        // Mirror of addSelectedValues: chosen entries go back to the available list in sorted
        // order and leave the selected list.
        List<String> newSelection = selectedList.getSelectedValuesList();
        DefaultListModel<String> valueModel = getDefaultListModel(valueList);
        if (valueModel == null) {
            return;
        }
        List<String> oldSelection = Collections.list(valueModel.elements());
        oldSelection.addAll(newSelection);
        oldSelection.sort(Comparator.naturalOrder());
        valueModel.clear();
        valueModel.addAll(oldSelection);

        DefaultListModel<String> selectedModel = getDefaultListModel(selectedList);
        if (selectedModel == null) {
            return;
        }
        newSelection.forEach(selectedModel::removeElement);
    }

    private boolean validateValues() {
        DefaultListModel<String> selectedModel = getDefaultListModel(selectedList);
        // The table needs at least one row, so an empty selected list stops the wizard at step 0.
        if (selectedModel == null || selectedModel.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    getMessage("ParameterValueSampleCreator_Values_EmptyError"),
                    errorTitle, ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Nothing to do on leaving step one; writeTable reads the selected list directly when it runs.
     */
    private void enterStepOne() {

    }

    /**
     * Components for choosing the name of the new paired data
     */
    private JPanel buildPairedDataPanel() {
        String infoText = getMessage("ParameterValueSampleCreator_PairedDataName_Desc");
        JLabel descLabel = new JLabel(infoText);
        var descPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        descPane.add(descLabel);

        var nameLabel = new JLabel(getMessage("ParameterValueSampleCreator_PairedDataName_L"));
        nameLabel.setBorder(createEmptyBorder(0, 5, 0, 0));

        // The DataFormats default is only the first text; the generated name set just after
        // replaces it.
        pairedDataNameField = new JTextField(DataFormats.DEFAULT.value());
        nameLabel.setLabelFor(pairedDataNameField);
        String newName = ProjectDataRegistry.getPairedDataContainer().generateName(PairedDataType.PARAMETER_VALUE, null);
        pairedDataNameField.setText(newName);

        var namePane = new JPanel();
        namePane.setLayout(new BoxLayout(namePane, BoxLayout.X_AXIS));
        namePane.add(nameLabel);
        namePane.add(Box.createRigidArea(new Dimension(2, 0)));
        namePane.add(pairedDataNameField);

        // to align layout top
        var spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        // layout contents
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(descPane);
        panel.add(namePane);
        panel.add(spacer);

        panel.setBorder(createEmptyBorder(0, 5, 0, 5));
        return panel;
    }

    private boolean validatePairedDataName() {
        String pairedDataName = pairedDataNameField.getText();
        // isBlank rejects empty or whitespace-only names, such as three spaces.
        if (pairedDataName.isBlank()) {
            JOptionPane.showMessageDialog(this,
                    getMessage("ParameterValueSampleCreator_PairedDataName_EmptyError"),
                    errorTitle, ERROR_MESSAGE);
            return false;
        }

        // check if name exists in data registry
        Set<String> knownNames = ProjectDataRegistry.getPairedDataContainer().listAll().stream()
                .map(PairedData::getPatternName)
                .collect(Collectors.toSet());
        // Set.contains is an exact, case-sensitive match against each paired data's pattern name,
        // so Storm1 and STORM1 count as different here, though writeTable uppercases the DSS B
        // part.
        if (knownNames.contains(pairedDataName)) {
            JOptionPane.showMessageDialog(this,
                    getMessage("ParameterValueSampleCreator_PairedDataName_ExistsError"),
                    errorTitle, ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * No action on leaving step two; writeTable reads the name field itself.
     */
    private void enterStepTwo() {
    }

    /**
     * Components used to select where the new table will be saved.
     */
    private JPanel buildLocationPanel() {
        var desc = new JLabel(getMessage("ParameterValueSampleCreator_Location_L"));
        var descPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        descPane.add(desc);

        var internalLabel = getMessage("ParameterValueSampleCreator_Internal_L");
        // The project file is the default; restart reselects it with the same field settings.
        internalButton = new JRadioButton(internalLabel, true);
        internalButton.setAlignmentX(LEFT_ALIGNMENT);
        internalButton.addActionListener(e -> {
            // The project path is shown but cannot be edited, and browsing is off.
            fileOutField.setText(projectDssFileName);
            fileOutField.setEnabled(false);
            fileChooser.setEnabled(false);
        });

        var externalLabel = getMessage("ParameterValueSampleCreator_External_L");
        var externalButton = new JRadioButton(externalLabel, false);
        externalButton.setAlignmentX(LEFT_ALIGNMENT);
        externalButton.addActionListener(e -> {
            // Choosing an external file clears the field, so validateOutputFile rejects it until a
            // path ending in .dss is typed or browsed.
            fileOutField.setText("");
            fileOutField.setEnabled(true);
            fileChooser.setEnabled(true);
        });

        var locationGroup = new ButtonGroup();
        locationGroup.add(internalButton);
        locationGroup.add(externalButton);

        var fileChoicePane = new JPanel(new GridLayout(0, 1));
        fileChoicePane.add(internalButton);
        fileChoicePane.add(externalButton);
        fileChoicePane.setBorder(createEmptyBorder(0, 5, 5, 0));
        // label for the output file field
        var fileLabel = new JLabel(getMessage("ParameterValueSampleCreator_FileOut_L"));
        fileLabel.setBorder(createEmptyBorder(0, 5, 0, 0));

        fileOutField = new JTextField(DataFormats.DEFAULT.value());
        fileLabel.setLabelFor(fileOutField);
        fileOutField.setText(projectDssFileName);
        fileOutField.setEnabled(false);

        fileChooser = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        fileChooser.setKey(outFileKey);
        ComponentLinker.link(fileChooser, fileOutField);
        fileChooser.addActionListener(e -> chooseOutputFile());
        // Disabled to match the internal option, which starts selected.
        fileChooser.setEnabled(false);

        var filePane = new JPanel();
        filePane.setLayout(new BoxLayout(filePane, BoxLayout.X_AXIS));
        filePane.add(fileLabel);
        filePane.add(Box.createRigidArea(new Dimension(2, 0)));
        filePane.add(fileOutField);
        filePane.add(Box.createRigidArea(new Dimension(2, 0)));
        filePane.add(fileChooser);

        // to align layout top
        var spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(descPane);
        panel.add(fileChoicePane);
        panel.add(filePane);
        panel.add(spacer);

        panel.setBorder(createEmptyBorder(0, 5, 0, 5));
        return panel;
    }

    private boolean validateOutputFile() {
        String filePath = fileOutField.getText();
        // The whole path must end in .dss, in any case: out.DSS passes, while out.dss.bak and an
        // empty field fail.
        if (!filePath.matches("(?i).*\\.dss")) {
            JOptionPane.showMessageDialog(this,
                    getMessage("ParameterValueSampleCreator_FileOutErrorMessage"),
                    errorTitle, ERROR_MESSAGE);
            return false;
        }

        // The overwrite question is asked only for an existing file other than the project DSS
        // file; writing to the project file never prompts.
        if (!filePath.equals(projectDssFileName))
        if (Files.exists(Path.of(filePath))) {
            int response = JOptionPane.showConfirmDialog(this,
                    getMessage("ParameterValueSampleCreator_FileOutWarningMessage"),
                    warningTitle, JOptionPane.YES_NO_OPTION);
            // OK_OPTION and YES_OPTION are both 0 in JOptionPane, so Yes continues, while No or
            // closing the dialog keeps the wizard on this step.
            return response == JOptionPane.OK_OPTION;
        }
        return true;
    }

    private void startProcessing() {
        // Writing runs on a SwingWorker thread; goNext then disables Back and Next while it runs.
        var worker = new WriteTableWorker(this);
        worker.execute();
    }

    /**
     * Called from WriteTableWorker's background thread; it reads the wizard's fields, writes one
     * text table to the chosen DSS file and registers a record only if the write succeeds.
     */
    final void writeTable() {
        String fileOut = fileOutField.getText();
        // migrate output file before writing
        FileMigrator.forPath(fileOut).migrate();

        var pathPartB = pairedDataNameField.getText();

        DefaultListModel<String> model = getDefaultListModel(selectedList);
        // Rows follow the selected list's sorted order; step 0 has already made sure the list is
        // not empty.
        List<String> values = Collections.list(model.elements());

        String[][] data = new String[values.size()][2];
        // Each row pairs a 1-based ordinal with a value: values [A, B] give rows {1, A} and {2,
        // B}.
        for (int i = 0; i < values.size(); i++) {
            // ordinal
            data[i][0] = String.valueOf(i + 1);
            // value
            data[i][1] = values.get(i);
        }

        DSSPathname textPath = new DSSPathname();
        // Only the B, C and F parts are set; the name is uppercased here, while the DataRecord
        // below keeps it as typed.
        textPath.setBPart(pathPartB.toUpperCase());
        textPath.setCPart(PairedDataType.PARAMETER_VALUE.getDefaultParameter());
        textPath.setFPart("TABLE");

        // delete old data if any
        var dss = new HecDSSUtilities();
        dss.setDSSFileName(fileOut);
        dss.delete(textPath.toString());
        // This handle is finished before HecDssText opens the same file for writing.
        dss.done();

        var container = new TextContainer();
        container.setFullName(textPath.toString());
        container.setLabels(new String[]{"Ordinate", "Value"});
        container.setTextTable(data);

        HecDssText textWriter = new HecDssText();
        textWriter.setDSSFileName(fileOut);
        int status = textWriter.write(container);
        textWriter.done();
        // A non-zero status is only logged: the method returns without registering a record, and
        // the wizard still advances to the completion card.
        if (status != 0) {
            logger.warning(() -> "Non-zero DSS status: " + status);
            return;
        }

        // The record is loaded from the DSS path just written, not built from the in-memory rows.
        DataRecord newTable = new DataRecord(pathPartB, PairedDataType.PARAMETER_VALUE);
        newTable.loadDataFromDss(fileOut, false, textPath.toString(), false);
        newTable.setParameter(createMetSource());
        // Enabled only when the table went to an external file; a table in the project DSS file is
        // added disabled.
        newTable.setEnabled(!fileOut.equals(projectDssFileName));
        ProjectDataRegistry.getPairedDataContainer().add(newTable);
    }

    private Parameter<?> createMetSource() {
        // Maps the chosen label to the parameter type stored on the new record; any other label
        // throws IllegalStateException.
        String selection = String.valueOf(parameterBox.getSelectedItem());
        if (selection.equals(ParameterValueTypeBox.stormPatternLabel)) {
            return new TextParameter(StormParamType.STORM_PATTERN);
        } else if (selection.equals(ParameterValueTypeBox.gridNameLabel)) {
            return new TextParameter(GriddedPrecipParameter.PRECIPITATION_GRID);
        } else {
            throw new IllegalStateException("Unrecognized parameter");
        }
    }

    private void chooseOutputFile() {
        // The dialog starts from the file the browse button returns, with the current field text
        // preselected; Cancel leaves the field unchanged.
        File currentDirectory = fileChooser.getFile();
        final JFileChooser chooser = new JFileChooser(currentDirectory);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectedFile(new File(fileOutField.getText()));
        chooser.setDialogTitle(getMessage("ParameterValueSampleCreator_FileChooserTitle"));
        var size = new Dimension(600, 400);
        chooser.setMinimumSize(size);
        chooser.setPreferredSize(size);
        int fcValue = chooser.showSaveDialog(this);
        if (fcValue == JFileChooser.APPROVE_OPTION) {
            File outFile = chooser.getSelectedFile();
            fileOutField.setText(outFile.toString());
            fileChooser.saveLocationPath(outFile.toString());
        }
    }

    private JPanel buildProcessingPanel() {
        var panel = new JPanel(new GridBagLayout());

        var innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
        JLabel processingLabel = new JLabel(getMessage("ParameterValueSampleCreator_Processing_L"));
        JPanel labelPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelPane.add(processingLabel);
        innerPanel.add(labelPane);

        var processBar = new JProgressBar(0, 100);
        // Indeterminate because writeTable reports no progress; the bar only shows that work is
        // under way.
        processBar.setIndeterminate(true);
        processBar.setStringPainted(false);
        JPanel barPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
        barPane.add(processBar);
        innerPanel.add(barPane);

        panel.add(innerPanel);
        return panel;
    }

    private boolean isProcessingDone() {
        // Always true: step 3 is left only when the worker calls goNext after the write has
        // finished.
        return true;
    }

    /**
     * Nothing to do before the completion card shows.
     */
    private void enterProcessingDone() {

    }

    private JPanel buildCompletePanel() {
        var panel = new JPanel(new GridBagLayout());
        var label = new JLabel(getMessage("ParameterValueSampleCreator_Complete_L"));
        panel.add(label);

        return panel;
    }
}
