package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.WizardListener;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.util.EventBus;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Wizard for creating a Frequency Analysis.
 *
 * The base model for the class is a classic "Card Panel" model.  We
 * walk the user through a series of panels: the first asks for the
 * name of the new analysis, the second confirms completion.
 */
public class FrequencyAnalysisWizard extends BaseDialog
        implements WizardListener
{

    // internal memory
    private Container cardPanel;
    /**
     * Cards are walked in order, so step must match the visible card for validate and apply to act
     * on the right one.
     */
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    /**
     * 0 is the name card, 1 the completion card; other values only log through reportUnknownStep.
     */
    private int step;

    // name entry
    private ValueField nameField;

    // Supporting players
    private final Project project;           // project we're talking to
    /**
     * Nulled in onClose; a second onClose only logs the caught NullPointerException.
     */
    private WizardProjectObserver projectObserver;

    static final Logger LOGGER = Logger.getLogger(FrequencyAnalysisWizard.class.getName());



    /**
     * Constructor with a parent frame.
     *
     * @param parentFrame Parent Frame for dialog
     * @param mProject the opened Project
     */
    public FrequencyAnalysisWizard(Frame parentFrame, Project mProject) {
        // The observer is made in the constructor, before the UI exists, so a project load can
        // close the wizard early.
        super(parentFrame);
        project = mProject;

        // track Project events
        projectObserver = new WizardProjectObserver(this,
                                                    Hms.hmsEngine());

    }



    /**
     * Constructor with a parent dialog.
     *
     * @param parentDialog Parent Dialog for this dialog
     * @param mProject the opened Project
     */
    public FrequencyAnalysisWizard(Dialog parentDialog, Project mProject) {
        super(parentDialog);
        project = mProject;

        // track Project events
        projectObserver = new WizardProjectObserver(this,
                                                    Hms.hmsEngine());

    }



    /**
     * Notify the dialog manager that the wizard is closing and
     * detach the project observer.
     */
    @Override
    public void releaseResources()
    {
        // The manager is told first so its state is updated even if detaching fails.
        Hms.hmsDialogManager().frequencyWizardClosed();

        try {
            projectObserver.detach();
            projectObserver = null;
        } catch (NullPointerException npe) {
            LOGGER.log(Level.SEVERE, npe, npe::getMessage);
        }
    }



    /**
     * A selection change moves the wizard to the next step.
     *
     * @param selectionList selected components
     * @param selectionType type of the selection
     */
    @Override
    public void updateRows(List<?> selectionList, int selectionType) {

        // configure the Analysis
        goNext();
    }

//--------------------------------------------------------------------------------
// Initialization

    /**
     * Actually builds the dialog window by building the contents,
     *  connecting it to its context and then making it visible.
     */
    public void showWizard() {

        // Everything is built on the event thread; nameField and the buttons stay null until this
        // task runs.
        SwingUtilities.invokeLater(() -> {
            positionDialog();

            setTitle(Messages.getString("FrequencyAnalysisWizNameTitle"));
            setIconImage(IconStore.getIcon("PROG_16").getImage());
            setSize(600, 400);
            setLayout(new BorderLayout());

            // Cards must exist before the buttons, since the buttons move between them.
            createCards();                          // what steps go here
            createButtons();                        // top-level buttons
            add(cardPanel, BorderLayout.CENTER);    // what gets put on the dialog

            setLocationRelativeTo(Hms.hmsFrame());
            setVisible(true);
        });
    }



    /**
     * Link the various cards to the underlying shell
     */
    private void createCards() {
        cardPanel = new Container();               // container for the cards
        cardLayout = new CardLayout();             // card layout manager
        cardPanel.setLayout(cardLayout);
        // Build the cards
        step = 0;

        // Insertion order is the navigation order for next() and previous().
        cardPanel.add("Step One", createNameStep());
        cardPanel.add("Step Two", createCompleteStep());
    }



    /**
     * Create the {Back} {Next} {Cancel} button set at the bottom
     * of the wizard.
     */
    private void createButtons() {
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // set up Back action
        backButton = new JButton(Messages.getString("FrequencyAnalysisWizBack"));
        backButton.setToolTipText(Messages.getString("FrequencyAnalysisWizBackTT"));
        // Back starts disabled because the wizard opens on step 0.
        backButton.setEnabled(false);
        backButton.addActionListener(e -> goBack());

        // Hook up the forward changes
        nextButton = new JButton(Messages.getString("FrequencyAnalysisWizNext"));
        nextButton.setToolTipText(Messages.getString("FrequencyAnalysisWizNextTT"));
        nextButton.addActionListener(e -> goNext());

        // Cancelation for all steps - closes the Dialog
        cancelButton = new JButton(Messages.getString("FrequencyAnalysisWizCancel"));
        cancelButton.setToolTipText(Messages.getString("FrequencyAnalysisWizCancelTT"));
        cancelButton.addActionListener(e -> {
            setVisible(false);
            dispose();
            // Hidden and disposed first, then requestClose, the same close path used after
            // creation.
            closeWindow();
        });

        // put it together
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

//--------------------------------------------------------------------------------
// Generalized state maintenance

    /**
     * Moving to the next step of the creation cycle.  Also,
     * updating the button states.
     */
    private void goNext() {
        // Validation and apply always act on the step being left, before step is incremented.
        if (!validateStep()) {
            // input needs resolution before progressing
            return;
        }

        // apply positive state for this step
        applyStep();

        // bump up a stage
        step++;

        // update button states
        if (step == 0) {
            backButton.setEnabled(false);
            nextButton.setText(Messages.getString("FrequencyAnalysisWizNext"));
            nextButton.setToolTipText(Messages.getString("FrequencyAnalysisWizNextTT"));
        }

        // Reaching step 1 turns Next into Finish; pressing it there applies step 1, which creates
        // the analysis.
        if (step == 1) {
            backButton.setEnabled(true);               // transition from Step 1 -> Step 2
            nextButton.setText(Messages.getString("FrequencyAnalysisWizFinish"));
            nextButton.setToolTipText(Messages.getString("FrequencyAnalysisWizFinishTT"));
        }

        // After Finish step becomes 2 with no card beyond, and CardLayout.next wraps to the first
        // card.
        cardLayout.next(cardPanel);
    }



    /**
     * Going back a step in the card panel
     */
    private void goBack() {
        // take one back, goNext does the validation on return
        step--;

        // update button states
        if (step == 0) {
            backButton.setEnabled(false);
            nextButton.setText(Messages.getString("FrequencyAnalysisWizNext"));
            nextButton.setToolTipText(Messages.getString("FrequencyAnalysisWizNextTT"));
        }

        // No lower bound is checked; Back is disabled on step 0, which keeps step from going
        // negative through the UI.
        cardLayout.previous(cardPanel);
    }



    /**
     * Determine which step we're in and validate its inputs
     *
     * @return true if the step is acceptable; false if not
     */
    private boolean validateStep() {
        switch (step) {
            case 0:
                return validateNameStep();
            case 1:
                return validateCompleteStep();
            default:
                // An out-of-range step fails validation, so goNext stops without moving.
                return reportUnknownStep();
        }
    }



    /**
     * Determine which step we're in and apply its inputs
     */
    private void applyStep() {
        switch (step) {
            case 0:
                applyNameStep();
                break;
            case 1:
                // Creation runs when Finish is pressed on the completion card, not when leaving
                // the name card.
                createAnalysis();
                break;
            default:
                reportUnknownStep();
                break;
        }
    }



    /**
     * Error handler for a step that has no handler.
     *
     * @return always <code>false</code>, as validation fails
     */
    private boolean reportUnknownStep() {
        LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
        return false;
    }

//--------------------------------------------------------------------------------
// Name step

    /**
     * Name definition screen.  Requires only a name for the analysis.
     *
     * @return JPanel displaying form fields
     */

    private JPanel createNameStep() {
        // Describe the panel
        JPanel wizardPane = new JPanel();
        wizardPane.setLayout(new BorderLayout());
        wizardPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // welcoming - introduce the creation event
        JTextArea welcomeArea = new JTextArea(Messages.getString("FrequencyAnalysisWizNameInfo"));
        welcomeArea.setEditable(false);
        welcomeArea.setFont(getFont());
        // The text area takes a label's colours and the dialog background so it reads as a label.
        welcomeArea.setForeground((new JLabel()).getForeground());
        welcomeArea.setBackground(getBackground());
        welcomeArea.setLineWrap(true);
        welcomeArea.setWrapStyleWord(true);

        // directions - labeling the name field
        JLabel nameLabel = new JLabel(Messages.getString("FrequencyAnalysisWizName"));
        nameLabel.setFont(getFont());
        nameLabel.setToolTipText(Messages.getString("FrequencyAnalysisWizNameTT"));
        // The default is a name not yet used in the project, selected so typing replaces it.
        nameField = new ValueField(project.getFrequencyAnalysisManager().uniqueName(""),
                                           DataFormats.ForecastDefaults.getNameFormat());
        nameField.selectAll();
        nameLabel.setLabelFor(nameField);

        // input
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
        namePanel.add(nameLabel);
        namePanel.add(nameField);

        // and what comes next
        JTextArea cleanupArea = new JTextArea(Messages.getString("FrequencyAnalysisWizNameContinue"));
        cleanupArea.setEditable(false);
        cleanupArea.setFont(getFont());
        cleanupArea.setForeground((new JLabel()).getForeground());
        cleanupArea.setBackground(getBackground());
        cleanupArea.setLineWrap(true);
        cleanupArea.setWrapStyleWord(true);

        wizardPane.add(welcomeArea, BorderLayout.NORTH);
        wizardPane.add(namePanel, BorderLayout.CENTER);
        wizardPane.add(cleanupArea, BorderLayout.SOUTH);
        return wizardPane;
    }



    /**
     * Validate the name step.  This step always passes.
     *
     * @return always <code>true</code>
     */
    private boolean validateNameStep() {
        // The name is not checked here; the posted task receives it unvalidated.
        return true;
    }



    /**
     * Apply the name step.  Nothing to do here.
     */
    private void applyNameStep() {}



    /**
     * Request creation of the analysis with the entered name
     * and close the wizard.
     */
    private void createAnalysis() {
        // Creation is posted as a task on the event bus; the wizard does not wait for a result.
        final String name = nameField.getText();
        EventBus.post(() -> project.getFrequencyAnalysisManager().createAnalysis(name));
        closeWindow();
    }


//--------------------------------------------------------------------------------
// Complete step

    /**
     * Final screen, present a goodbye message.
     *
     * @return JPanel displaying the completion message
     */
    private JPanel createCompleteStep() {
        final JPanel wizardPane = new JPanel(new GridBagLayout());
        wizardPane.add(new JLabel(Messages.getString("FrequencyAnalysisWizNameComplete")));

        return wizardPane;
    }



    /**
     * Validate the complete step.  This step always passes.
     *
     * @return always <code>true</code>
     */
    private boolean validateCompleteStep() {
        return true;
    }
}
