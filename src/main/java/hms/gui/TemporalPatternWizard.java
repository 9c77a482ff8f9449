/*
 * Walks the user through importing temporal patterns in five cards: choose a .csv input, tick
 * which quartile and all-case patterns to take, choose the output .dss file (the project's own or
 * another), wait while processing, then see completion. The step counter mirrors the card on view.
 * goNext validates the current step, runs its finish action, advances the counter and the card,
 * and then sets the Back, Next and Cancel buttons for the new step. Leaving the output step starts
 * an ImportWorker, and runImport reads the input field, check boxes and output field to build and
 * run a PercentGraphImporter. showDialog must run first, since it creates every component the
 * other methods use.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.task.PercentGraphImporter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Wizard that imports temporal patterns from a .csv file and writes them to a .dss file.
 */
public class TemporalPatternWizard extends BaseDialog {
    /**
     * This name is the logger's name and also the prefix of the two browse-button keys below.
     */
    private static final String className = TemporalPatternWizard.class.getName();
    private static final Logger logger = Logger.getLogger(className);
    
    /**
     * Keys handed to the input and output browse buttons; the different suffixes keep the two
     * apart.
     */
    private static final String inFileKey = className + ".inFile";
    private static final String outFileKey = className + ".outFile";
    /**
     * The DSS file of the project open when the wizard is made; validateOutFile compares against it
     * to skip the overwrite warning, and the internal option copies it into the output field.
     */
    private final String defaultOutFile = ProjectDataRegistry.getProject().projectDSSFileName();
    
    /**
     * Holds the five cards in insertion order. CardLayout moves through them only by next,
     * previous and first, so that order must match the step numbers.
     */
    private Container cards;
    private CardLayout cardLayout;
    
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    
    /**
     * Card on view: 0 input file, 1 quartiles, 2 output, 3 processing, 4 complete. goNext, goBack
     * and restart change it together with the card layout, and validateStep and finishStep switch
     * on it.
     */
    private int step;
    
    private FileBrowseButton inBrowseButton;
    private JTextField inFileField;
    
    /**
     * Quartile and all-cases choices; validateQuartiles needs at least one ticked, and runImport
     * passes each one to the importer builder.
     */
    private JCheckBox q1Box;
    private JCheckBox q2Box;
    private JCheckBox q3Box;
    private JCheckBox q4Box;
    private JCheckBox acBox;
    
    /**
     * Kept as a field, unlike the internal option, so restart can select it again.
     */
    private JRadioButton externalButton;
    private FileBrowseButton outBrowseButton;
    private JTextField outFileField;
    
    /**
     * Builds the cards before the buttons, puts the card container in the centre and shows the
     * wizard near the main frame, with a starting size of 600 by 400.
     */
    public void showDialog() {
        positionDialog();
        setTitle(Messages.get("A14TemporalPatternImporter_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setSize(600, 400);
        setLayout(new BorderLayout());
        initCards();
        initButtons();
        add(cards, BorderLayout.CENTER);
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }
    
    private void initCards() {
        cards = new Container();
        cardLayout = new CardLayout();
        cards.setLayout(cardLayout);
        step = 0;
        // The names are only labels; navigation never uses them, so a new step must be inserted at
        // the matching position in this sequence.
        cards.add("Step One", createFilePanel());
        cards.add("Step Two", createQuartilePanel());
        cards.add("Step Three", createOutputPanel());
        cards.add("Step Four", createProcessingPanel());
        cards.add("Step Five", createCompletePanel());
    }
    
    private void initButtons() {
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        backButton = new JButton(Messages.get("A14TemporalPatternImporter_Back"));
        backButton.setToolTipText(Messages.get("A14TemporalPatternImporter_Back_TT"));
        backButton.setEnabled(false);
        // Back starts disabled because step 0 has nothing before it.
        backButton.addActionListener(e -> goBack());
        
        nextButton = new JButton(Messages.get("A14TemporalPatternImporter_Next"));
        nextButton.setToolTipText(Messages.get("A14TemporalPatternImporter_Next_TT"));
        nextButton.addActionListener(e -> {
            // Next doubles as Restart on the last card; comparing its label with the localized
            // restart text decides which action runs.
            if (nextButton.getText().equals(Messages.get("A14TemporalPatternImporter_Restart"))) {
                restart();
            } else {
                goNext();
            }
        });
        
        cancelButton = new JButton(Messages.get("A14TemporalPatternImporter_Cancel"));
        cancelButton.setToolTipText(Messages.get("A14TemporalPatternImporter_Cancel_TT"));
        // Hides and disposes the wizard at any step; on the complete card this same button is
        // labelled Close.
        cancelButton.addActionListener(e -> {
            setVisible(false);
            dispose();
        });

        buttonPane.add(backButton);
        buttonPane.add(nextButton);
        buttonPane.add(cancelButton);
        
        add(buttonPane, BorderLayout.SOUTH);
    }
    
    /**
     * Package-visible, so other code in the package can advance the wizard. While step is 3, both
     * Back and Next are disabled, so leaving the processing card depends on such a call. A failed
     * validation returns early and leaves the step, card and buttons unchanged.
     */
    final void goNext() {
        if (!validateStep()) {
            return;
        }
        
        // Finishes the step being left, before step is incremented; e.g. at step 2 this starts the
        // import.
        finishStep();
        
        step++;
        backButton.setEnabled(true);
        
        // Entering the processing card: neither Back nor Next can be used while it shows, but
        // Cancel stays enabled.
        if (step == 3) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
        
        // Entering the complete card: Back is hidden, Next is enabled again and relabelled
        // Restart, and Cancel becomes Close.
        if (step == 4) {
            backButton.setVisible(false);
            nextButton.setEnabled(true);
            nextButton.setText(Messages.get("A14TemporalPatternImporter_Restart"));
            cancelButton.setText(Messages.get("A14TemporalPatternImporter_Close"));
        }
        
        cardLayout.next(cards);
    }
    
    private void goBack() {
        // Back is disabled whenever step is 0, which keeps step from going below zero.
        step--;
        if (step == 0) {
            backButton.setEnabled(false);
        }
        
        cardLayout.previous(cards);
    }
    
    private boolean validateStep() {
        // Each case checks the card on view before the wizard leaves it; the processing card
        // always passes.
        return switch (step) {
            case 0 -> validateInFile();
            case 1 -> validateQuartiles();
            case 2 -> validateOutFile();
            case 3 -> validateProcessing();
            // Any other step value, 4 included, logs an error and returns false, so goNext goes no
            // further.
            default -> handleUnknownStep();
        };
    }
    
    private void finishStep() {
        switch (step) {
            case 0 -> finishFileStep();
            case 1 -> finishQuartileStep();
            case 2 -> startImport();
            case 3 -> finishProcessing();
            // goNext never reaches this case, because validateStep has already rejected the same
            // step value.
            default -> handleUnknownStep();
        }
    }
    
    private boolean handleUnknownStep() {
        logger.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }
    
    /**
     * Returns the wizard to its first card with an empty input, no boxes ticked and the external
     * output option selected. It also restores the buttons that goNext changed at steps 3 and 4.
     */
    private void restart() {
        step = 0;
        cardLayout.first(cards);
    
        backButton.setVisible(true);
        backButton.setEnabled(false);
        nextButton.setEnabled(true);
        nextButton.setText(Messages.get("A14TemporalPatternImporter_Next"));
        cancelButton.setText(Messages.get("A14TemporalPatternImporter_Cancel"));
    
        inFileField.setText("");
        q1Box.setSelected(false);
        q2Box.setSelected(false);
        q3Box.setSelected(false);
        q4Box.setSelected(false);
        acBox.setSelected(false);
        // setSelected fires no action event, so the external option's listener does not run; the
        // next three lines do its work by hand.
        externalButton.setSelected(true);
        updateOutFileName();
        outFileField.setEnabled(true);
        outBrowseButton.setEnabled(true);
    }
    
    private JPanel createFilePanel() {
        JLabel description = new JLabel(Messages.get("A14TemporalPatternImporter_FileDesc"));
        JPanel descriptionPane = new JPanel();
        descriptionPane.setLayout(new FlowLayout(FlowLayout.LEADING));
        
        descriptionPane.add(description);
        
        JLabel inputLabel = new JLabel(Messages.get("A14TemporalPatternImporter_FileIn_L"));
        inputLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // The field's width in columns comes from the shared default settings.
        inFileField = new JTextField(DataFormats.DefaultSettings.getColumns());
        inputLabel.setLabelFor(inFileField);
        inBrowseButton = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        inBrowseButton.setKey(inFileKey);
        ComponentLinker.link(inBrowseButton, inFileField);
        inBrowseButton.addActionListener(event -> chooseInFile());
    
        JPanel inputPane = new JPanel();
        inputPane.setLayout(new BoxLayout(inputPane, BoxLayout.X_AXIS));
        inputPane.add(inputLabel);
        inputPane.add(Box.createRigidArea(new Dimension(2, 0)));
        inputPane.add(inFileField);
        inputPane.add(Box.createRigidArea(new Dimension(2, 0)));
        inputPane.add(inBrowseButton);
        inputPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 5));
    
        JPanel fillerPane = new JPanel();
        // A filler with a huge preferred size that pushes the rows above toward the top of the
        // card.
        fillerPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    
        JPanel filePanel = new JPanel();
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.Y_AXIS));
        filePanel.add(descriptionPane);
        filePanel.add(inputPane);
        filePanel.add(fillerPane);
    
        return filePanel;
    }
    
    /**
     * Opens the chooser at the button's stored location, with the current field text preselected.
     * On approval, the path goes into the field and back to the button as its new location;
     * cancelling changes nothing.
     */
    private void chooseInFile() {
        File currentPath = inBrowseButton.getFile();
        JFileChooser fileChooser = new JFileChooser(currentPath);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setSelectedFile(new File(inFileField.getText()));
        fileChooser.setDialogTitle(Messages.get("A14TemporalPatternImporter_FileChooserTitle"));
        Dimension d = new Dimension(600, 400);
        fileChooser.setMinimumSize(d);
        fileChooser.setPreferredSize(d);
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selected = fileChooser.getSelectedFile();
            inFileField.setText(selected.toString());
            inBrowseButton.saveLocationPath(selected.toString());
        }
    }
    
    private boolean validateInFile() {
        // input must be a regular file with a .csv extension
        final Path inPath = Path.of(inFileField.getText());
        // The match is case-insensitive and covers the whole path, so data.CSV passes but
        // data.csv.bak does not.
        final boolean inValid = Files.isRegularFile(inPath)
                && Files.exists(inPath)
                && inPath.toString().matches("(?i).*\\.csv");
        
        if (!inValid) {
            final String message = Messages.get("A14TemporalPatternImporter_FileInErrorMessage");
            final String title = Messages.get("A14TemporalPatternImporter_FileInErrorTitle");
            final int type = JOptionPane.ERROR_MESSAGE;
            
            // On failure the user is told, and goNext stays on this step.
            JOptionPane.showMessageDialog(TemporalPatternWizard.this, message, title, type);
        }
        
        return inValid;
    }
    
    private void finishFileStep() {
        // While external output is selected, the output path is derived from the input path each
        // time the wizard leaves the file step, replacing any earlier output choice with the
        // default for the new input.
        if (externalButton.isSelected()) {
            updateOutFileName();
        }
    }
    
    private JPanel createQuartilePanel() {
        JPanel quartilePanel = new JPanel();
        quartilePanel.setLayout(new BorderLayout());
        
        JLabel question = new JLabel(Messages.get("A14TemporalPatternImporter_QuartileSelect_L"));
        question.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        
        q1Box = new JCheckBox(Messages.get("A14TemporalPatternImporter_Q1_L"));
        q2Box = new JCheckBox(Messages.get("A14TemporalPatternImporter_Q2_L"));
        q3Box = new JCheckBox(Messages.get("A14TemporalPatternImporter_Q3_L"));
        q4Box = new JCheckBox(Messages.get("A14TemporalPatternImporter_Q4_L"));
        acBox = new JCheckBox(Messages.get("A14TemporalPatternImporter_AC_L"));
        
        q1Box.setToolTipText(Messages.get("A14TemporalPatternImporter_Q1_TT"));
        q2Box.setToolTipText(Messages.get("A14TemporalPatternImporter_Q2_TT"));
        q3Box.setToolTipText(Messages.get("A14TemporalPatternImporter_Q3_TT"));
        q4Box.setToolTipText(Messages.get("A14TemporalPatternImporter_Q4_TT"));
        acBox.setToolTipText(Messages.get("A14TemporalPatternImporter_AC_TT"));
        
        Box checkboxArea = Box.createVerticalBox();
        checkboxArea.add(q1Box);
        checkboxArea.add(q2Box);
        checkboxArea.add(q3Box);
        checkboxArea.add(q4Box);
        checkboxArea.add(acBox);
        checkboxArea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        
        quartilePanel.add(question, BorderLayout.NORTH);
        quartilePanel.add(checkboxArea, BorderLayout.CENTER);
        
        quartilePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        
        return quartilePanel;
    }
    
    private boolean validateQuartiles() {
        // At least one box must be ticked; e.g. the all-cases box alone is enough.
        boolean someSelected = q1Box.isSelected() ||
                q2Box.isSelected() ||
                q3Box.isSelected() ||
                q4Box.isSelected() ||
                acBox.isSelected();
    
        if (!someSelected) {
            String message = Messages.get("A14TemporalPatternImporter_QuartileErrorMessage");
            String title = Messages.get("A14TemporalPatternImporter_QuartileErrorTitle");
            int type = JOptionPane.ERROR_MESSAGE;
        
            JOptionPane.showMessageDialog(this, message, title, type);
        }
    
        return someSelected;
    }
    
    /**
     * Nothing to do on leaving the quartiles card; runImport reads the boxes later.
     */
    private void finishQuartileStep() {
        //does nothing
    }
    
    private JPanel createOutputPanel() {
        String question = Messages.get("A14TemporalPatternImporter_Location_L");
        JLabel questionLabel = new JLabel(question);
    
        JPanel questionPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        questionPane.add(questionLabel);
    
        String opt1Text = Messages.get("A14TemporalPatternImporter_Internal_L");
        // Internal option: writes the project's DSS file name into the output field and locks the
        // field and its browse button. validateOutFile's equality test then matches, so no
        // overwrite warning appears.
        JRadioButton opt1 = new JRadioButton(opt1Text, false);
        opt1.setAlignmentX(Component.LEFT_ALIGNMENT);
        opt1.addActionListener(e -> {
            outFileField.setText(defaultOutFile);
            outFileField.setEnabled(false);
            outBrowseButton.setEnabled(false);
        });
    
        String opt2Text = Messages.get("A14TemporalPatternImporter_External_L");
        externalButton = new JRadioButton(opt2Text, true);
        externalButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        // External option: derives the output name again from the input path, replacing any name
        // typed earlier, and unlocks editing.
        externalButton.addActionListener(event -> {
            updateOutFileName();
            outFileField.setEnabled(true);
            outBrowseButton.setEnabled(true);
        });
    
        // The group keeps exactly one option selected, and the external option starts selected.
        ButtonGroup opts = new ButtonGroup();
        opts.add(opt1);
        opts.add(externalButton);
    
        JPanel optionsPane = new JPanel(new GridLayout(0, 1));
        optionsPane.add(opt1);
        optionsPane.add(externalButton);
        optionsPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
    
        JLabel outlineLabel = new JLabel(Messages.get("A14TemporalPatternImporter_FileOut_L"));
        outlineLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        outFileField = new JTextField(DataFormats.DefaultSettings.getColumns());
        outlineLabel.setLabelFor(outFileField);
        outBrowseButton = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
        outBrowseButton.setKey(outFileKey);
        ComponentLinker.link(outBrowseButton, outFileField);
        outBrowseButton.addActionListener(event -> chooseOutFile());
    
        JPanel outlinePane = new JPanel();
        outlinePane.setLayout(new BoxLayout(outlinePane, BoxLayout.X_AXIS));
        outlinePane.add(outlineLabel);
        outlinePane.add(Box.createRigidArea(new Dimension(2, 0)));
        outlinePane.add(outFileField);
        outlinePane.add(Box.createRigidArea(new Dimension(2, 0)));
        outlinePane.add(outBrowseButton);
    
        JPanel fillerPane = new JPanel();
        fillerPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    
        JPanel outputPanel = new JPanel();
        outputPanel.setLayout(new BoxLayout(outputPanel, BoxLayout.Y_AXIS));
        outputPanel.add(questionPane);
        outputPanel.add(optionsPane);
        outputPanel.add(outlinePane);
        outputPanel.add(fillerPane);
        outputPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    
        return outputPanel;
    }
    
    /**
     * The derived name comes wholly from PercentGraphImporter.buildOutputPath. It is called on
     * leaving the file step, on choosing the external option, and on restart.
     */
    private void updateOutFileName() {
        String outPath = PercentGraphImporter.buildOutputPath(inFileField.getText());
        outFileField.setText(outPath);
    }
    
    private void chooseOutFile() {
        File currentPath = outBrowseButton.getFile();
        JFileChooser fileChooser = new JFileChooser(currentPath);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setSelectedFile(new File(outFileField.getText()));
        fileChooser.setDialogTitle(Messages.get("A14TemporalPatternImporter_FileChooserTitle"));
        Dimension d = new Dimension(600, 400);
        fileChooser.setMinimumSize(d);
        fileChooser.setPreferredSize(d);
        // A save dialog, so a file that does not yet exist can be named; validateOutFile checks
        // the extension and any overwrite.
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selected = fileChooser.getSelectedFile();
            outFileField.setText(selected.toString());
            outBrowseButton.saveLocationPath(selected.toString());
        }
    }
    
    private boolean validateOutFile() {
        final String outText = outFileField.getText();
        
        // output must have a .dss extension
        if (!outText.matches("(?i).*\\.dss")) {
            final String message = Messages.get("A14TemporalPatternImporter_FileOutErrorMessage");
            final String title = Messages.get("A14TemporalPatternImporter_FileOutErrorTitle");
            final int type = JOptionPane.ERROR_MESSAGE;
            
            JOptionPane.showMessageDialog(TemporalPatternWizard.this, message, title, type);
            return false;
        }
        
        // don't warn about overwriting project file
        // warn if output exists
        if (!outText.equals(defaultOutFile) && Files.exists(Path.of(outText))) {
            String message = Messages.get("A14TemporalPatternImporter_FileOutWarningMessage");
            String title = Messages.get("A14TemporalPatternImporter_FileOutWarningTitle");
            int type = JOptionPane.YES_NO_OPTION;
            
            int choice = JOptionPane.showConfirmDialog(TemporalPatternWizard.this, message, title, type);
            // Yes continues; No, or closing the prompt, keeps the user on the output card.
            return JOptionPane.YES_OPTION == choice;
        }
        
        return true;
    }
    
    /**
     * Runs from finishStep while step is still 2, so the worker is started before the card
     * switches to processing; the worker receives this wizard.
     */
    private void startImport() {
        ImportWorker worker = new ImportWorker(this);
        worker.execute();
    }
    
    private JPanel createProcessingPanel() {
        JPanel processingPanel = new JPanel(new GridBagLayout());
    
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
    
        JLabel processingLabel = new JLabel(Messages.get("A14TemporalPatternImporter_Processing_L"));
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        labelPanel.add(processingLabel);
        
        innerPanel.add(labelPanel);
    
        JProgressBar progressBar = new JProgressBar(0, 100);
        // Indeterminate, because nothing here reports a percentage.
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);
        
        JPanel progressPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressPane.add(progressBar);
        
        innerPanel.add(progressPane);
        
        processingPanel.add(innerPanel);
        
        return processingPanel;
    }
    
    /**
     * The processing card never blocks leaving it.
     */
    private boolean validateProcessing() {
        return true;
    }
    
    private void finishProcessing() {
        //does nothing
    }
    
    /**
     * Reads every choice from the Swing fields at call time. These keep their values while the
     * processing card shows, because the cards that edit them are hidden and Back is disabled.
     */
    final void runImport() {
        PercentGraphImporter importer = PercentGraphImporter
                .newBuilder()
                .parseRegionNumber(inFileField.getText())
                .shouldProcess(q1Box.isSelected())
                .setUseQ2(q2Box.isSelected())
                .setUseQ3(q3Box.isSelected())
                .setUseQ4(q4Box.isSelected())
                .setUseAllCases(acBox.isSelected())
                .parseDurationHours(outFileField.getText())
                .build();
        
        try {
            importer.run();
        } catch (Exception ex) {
            // Any failure is logged at SEVERE with the exception, its message built lazily by the
            // supplier, and goes no further.
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }
    
    /**
     * The final card, reached from processing; it only shows a message.
     */
    private JPanel createCompletePanel() {
        JPanel completePanel = new JPanel(new GridBagLayout());
        
        JLabel completeLabel = new JLabel(Messages.get("A14TemporalPatternImporter_Complete_L"));
        
        completePanel.add(completeLabel);
        
        return completePanel;
    }

    /**
     * No field here refers to a stream or a worker, so there is nothing to free.
     */
    @Override
    public void releaseResources() {
        // Does nothing
    }
}
