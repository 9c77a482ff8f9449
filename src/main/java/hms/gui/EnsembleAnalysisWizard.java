/*
 * Runs a three-card dialog that names an ensemble analysis, picks its type and its members, then
 * posts a setup task on the event bus. The card index in step drives both validateCurrentStep and
 * commitCurrentStep, so Next first checks and then commits the card being left before it advances,
 * while Back only lowers the index. Committing the first card fills the source list for the chosen
 * type, and on the second card names move between the source and selected lists by arrow button or
 * double click. Finishing gathers the selected names into an AnalysisSetupTask. A project observer
 * closes the dialog when the project closes, and releaseResources detaches it.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.WizardListener;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.blend.Forecast;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.RunProject;
import hms.util.EventBus;
import hms.task.AnalysisSetupTask;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * Wizard Dialog to Guide User Through Ensemble Analysis Creation.
 */
public class EnsembleAnalysisWizard extends BaseDialog implements WizardListener {
	/**
	 * Package-visible so that ProjectListener can log through the same logger.
	 */
	static final Logger logger = Logger.getLogger(EnsembleAnalysisWizard.class.getName());

	// Components
	private Container cards;
	private CardLayout cardLayout;
	private JButton backButton;
	private JButton nextButton;

	// State
	private int step;
	/**
	 * Created in buildNameStep, so it is null until showWizard has built the cards.
	 */
	private ValueField nameField;
	/**
	 * Set in validateName from the combo's text and later matched against the same localized type
	 * strings in loadSelectableItems.
	 */
	private String analysisType;
	private final JComboBox<String> typeCombo;
	/**
	 * Holds the names not yet chosen; created in buildAnalysisStep, so any use before showWizard
	 * has run fails on null.
	 */
	private JList<String> sourceList;
	/**
	 * Holds the chosen names; the wizard needs at least two of them to pass the second card, and
	 * submitAnalysis reads them in list order.
	 */
	private JList<String> selectedList;
	
	private final transient Project project;

	/**
	 * Kept so that releaseResources can detach it; it is nulled there, so a second release does
	 * nothing.
	 */
	private transient ProjectObserver projectListener;

	/**
	 * Constructs a new Ensemble Run Wizard
	 * 
	 * @param parent Parent Frame
	 * @param project Project
	 */
	public EnsembleAnalysisWizard(Frame parent, Project project) {
		super(parent);
		typeCombo = new JComboBox<>();
		this.project = project;
		// The observer is created at construction, before the dialog is shown, so a project
		// closing early still closes the wizard.
		initProjectListener();
	}

	/**
	 * Constructs a new Ensemble Run Wizard
	 * 
	 * @param parent Parent dialog
	 * @param project Project
	 */
	public EnsembleAnalysisWizard(Dialog parent, Project project) {
		super(parent);
		typeCombo = new JComboBox<>();
		this.project = project;
		initProjectListener();
	}

	private void initProjectListener() {
		this.projectListener = new ProjectListener(this, Hms.hmsEngine());
	}

	@Override
	public void releaseResources() {
		// Uses Optional so that a repeated release, after projectListener has been nulled, still
		// detaches nothing and does not fail.
		Hms.hmsDialogManager().clearEnsembleWizard();
		Optional.ofNullable(projectListener).ifPresent(ProjectObserver::detach);
		projectListener = null;
	}
	
	@Override
	public void updateRows(List<?> list, int index) {
		// Any row update from the wizard listener advances the wizard exactly as the Next button
		// would, including its validation.
		goNext();
	}

	/**
	 * Brings the Ensemble Run Wizard dialog into view.
	 */
	public void showWizard() {
		// All building and showing happens on the event dispatch thread; each call rebuilds the
		// cards and resets step to 0.
		SwingUtilities.invokeLater(() -> {

			positionDialog();
			setTitle(Messages.getString("EnsembleAnalysisWizNameTitle"));
			setIconImage(IconStore.getIcon("PROG_16").getImage());
			setSize(600, 400);

			setLayout(new BorderLayout());
			buildCards();
			buildButtons();
			add(cards, BorderLayout.CENTER);
			setLocationRelativeTo(Hms.hmsFrame());
			setVisible(true);
		});
	}

	private void buildCards() {

		cards = new Container();

		cardLayout = new CardLayout();
		cards.setLayout(cardLayout);
		// Step 0 matches the first card added below; the step numbers must stay in step with the
		// card order, since goNext and goBack move the layout one card at a time.
		step = 0;
		cards.add("Step One", buildNameStep());
		cards.add("Step Two", buildAnalysisStep());
		cards.add("Step Three", buildCompleteStep());

	}

	private void buildButtons() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		backButton = new JButton(Messages.getString("EnsembleAnalysisWizBack"));
		backButton.setToolTipText(Messages.getString("EnsembleAnalysisWizBackTT"));
		backButton.setEnabled(false);
		// Back starts disabled because the first card has nothing before it.
		backButton.addActionListener((e) -> goBack());

		nextButton = new JButton(Messages.getString("EnsembleAnalysisWizNext"));
		nextButton.setToolTipText(Messages.getString("EnsembleAnalysisWizNextTT"));
		nextButton.addActionListener((e) -> goNext());

		JButton cancelButton = new JButton(Messages.getString("EnsembleAnalysisWizCancel"));
		cancelButton.setToolTipText(Messages.getString("EnsembleAnalysisWizCancelTT"));
		// Hides and disposes the dialog, then calls closeWindow; nothing is committed on cancel.
		cancelButton.addActionListener((ActionEvent e) -> {
			setVisible(false);
			dispose();
			closeWindow();
		});

		buttonPanel.add(backButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(cancelButton);

		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void goNext() {

		// A failed check leaves both step and the visible card unchanged; the validators show
		// their own error dialogs.
		if (!validateCurrentStep()) {
			return;
		}

		// Commit runs with the old step value, so it acts on the card being left, for example
		// loading the source list when leaving card 0.
		commitCurrentStep();

		step++;

		if (step == 0) {
			backButton.setEnabled(false);
			nextButton.setText(Messages.getString("EnsembleAnalysisWizNext"));
			nextButton.setToolTipText(Messages.getString("EnsembleAnalysisWizNextTT"));
		}

		if (step == 1) {
			backButton.setEnabled(true);
		}

		// On arriving at the last card, Next is relabelled as Finish, so the next press commits
		// step 2 and submits the analysis.
		if (step == 2) {
			nextButton.setText(Messages.getString("EnsembleAnalysisWizFinish"));
			nextButton.setToolTipText(Messages.getString("EnsembleAnalysisWizFinishTT"));
		}

		cardLayout.next(cards);

	}

	private void goBack() {
		step--;

		// Going back to the first card empties both lists, because committing card 0 again appends
		// the source names instead of replacing them; without this, each round trip would
		// duplicate entries.
		if (step == 0) {
			backButton.setEnabled(false);
			Optional.ofNullable(modelOf(sourceList)).ifPresent(DefaultListModel::clear);
			Optional.ofNullable(modelOf(selectedList)).ifPresent(DefaultListModel::clear);

		}

		// Coming back from the Finish card restores the Next label and tooltip.
		if (step == 1) {
			nextButton.setText(Messages.getString("EnsembleAnalysisWizNext"));
			nextButton.setToolTipText(Messages.getString("EnsembleAnalysisWizNextTT"));
		}

		cardLayout.previous(cards);

	}

	private boolean validateCurrentStep() {

		// Index 0 checks the name and type, 1 checks that at least two items are chosen, and 2
		// always passes; any other index is logged and treated as a failure.
		return switch (step) {
		case 0 -> validateName();
		case 1 -> validateSelection();
		case 2 -> validateFinalStep();
		default -> reportUnknownStep();
		};
	}

	private void commitCurrentStep() {

		// Only index 0 and index 2 do work: 0 loads the source list and 2 submits, while 1 calls
		// an empty method.
		switch (step) {
		case 0 -> loadSelectableItems();
		case 1 -> commitSelectionStep();
		case 2 -> submitAnalysis();
		default -> reportUnknownStep();
		}
	}

	private boolean reportUnknownStep() {
		logger.log(Level.SEVERE, "Unknown Step in Wizard");
		return false;
	}

	/* **************************************************************** */
	/* ******************* Step One: The Name Step ******************** */
	/* **************************************************************** */
	private JPanel buildNameStep() {

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// JTextArea with Information
		JTextArea info = new JTextArea(Messages.getString("EnsembleAnalysisWizNameInfo"));
		info.setEditable(false);
		info.setFont(getFont());
		info.setForeground((new JLabel()).getForeground());
		info.setBackground(getBackground());
		info.setLineWrap(true);
		info.setWrapStyleWord(true);

		// Name Field
		JLabel nameLabel = new JLabel(Messages.getString("EnsembleAnalysisWizName"));
		nameLabel.setFont(getFont());
		nameLabel.setToolTipText(Messages.getString("EnsembleAnalysisWizNameTT"));
		// The default name comes from the manager's uniqueName with an empty base and is
		// preselected so that typing replaces it.
		nameField = new ValueField(project.getEnsembleAnalysisManager().uniqueName(""), DataFormats.ForecastDefaults.format());
		nameField.selectAll();
		nameLabel.setLabelFor(nameField);
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		namePanel.add(nameLabel);
		namePanel.add(nameField);

		// Label for pull down menu with choice of analysis
		JLabel analysis = new JLabel(Messages.getString("EnsembleAnalysisWizAnalysisType"));
		analysis.setFont(getFont());
		analysis.setToolTipText(Messages.getString("EnsembleAnalysisWizAnalysisTypeTT"));

		List<String> availableAnalysis = new ArrayList<>();

		List<RunProject> availableSetups = project.getRunManager().getRuns();
		List<Forecast> availableForecasts = project.getForecastManager().getAlternatives();
		// Uncertainty analyses are offered under the same rule as runs and forecasts.
		List<MonteCarloAnalysis> availableUncertainty = project.getMonteCarloManager().getComponents();

		// A type is offered only when more than one item of it exists
		if (availableSetups.size() > 1) {
			availableAnalysis.add(Messages.getString("EnsembleAnalysis_RunType"));
		}
		if (availableForecasts.size() > 1) {
			availableAnalysis.add(Messages.getString("EnsembleAnalysis_ForecastType"));
		}
		if (availableUncertainty.size() > 1) {
			availableAnalysis.add(Messages.getString("EnsembleAnalysis_UncertaintyType"));
		}

		// Vector is created for the pull down menu
		typeCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(availableAnalysis)));
		JPanel analysisPanel = new JPanel();
		analysisPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		analysisPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		analysisPanel.add(analysis);
		analysisPanel.add(typeCombo);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
		inputPanel.add(namePanel);
		inputPanel.add(analysisPanel);

		panel.add(info, BorderLayout.NORTH);
		panel.add(inputPanel, BorderLayout.CENTER);

		return panel;
	}
	
	private boolean validateName() {
		// Only an empty string is rejected; a name of blanks passes this check.
		if (nameField.getText().isEmpty()) {
			javax.swing.JOptionPane.showMessageDialog(this, Messages.getString("EnsembleAnalysisWizErrorMessage"),
					Messages.getString("EnsembleAnalysisWizErrorTitle"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Objects.toString turns an empty combo's null selection into an empty string, which the
		// next check rejects.
		analysisType = Objects.toString(typeCombo.getSelectedItem(), "");
		
		if(analysisType.isEmpty()) {
			JOptionPane.showMessageDialog(this, Messages.getString("EnsembleAnalysisWizErrorMessage2"),
					Messages.getString("EnsembleAnalysisWizErrorTitle2"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;

	}

	/* **************************************************************** */
	/* ******************** Step Two: The Run Step ******************** */
	/* **************************************************************** */

	private void loadSelectableItems() {
		
		List<String> selectables = new ArrayList<>();
		
		// The model is fetched before the branch; if the list's model is not a DefaultListModel,
		// the names are gathered but not added anywhere.
		DefaultListModel<String> model = modelOf(sourceList);
		
		// Matching uses the same message keys as the combo, so an analysis type that matches none
		// of the three strings loads nothing.
		if (analysisType.equals(Messages.getString("EnsembleAnalysis_RunType"))) {
			List<RunProject> availableSetups = project.getRunManager().getRuns();
			for (RunProject availableSetup : availableSetups) {
				selectables.add(availableSetup.getName());
			}
		} else if (analysisType.equals(Messages.getString("EnsembleAnalysis_ForecastType"))) {
			List<Forecast> availableForecasts = project.getForecastManager().getAlternatives();
			for (Forecast forecast : availableForecasts) {
				selectables.add(forecast.getName());
			}
		} else if (analysisType.equals(Messages.getString("EnsembleAnalysis_UncertaintyType"))) {
			List<MonteCarloAnalysis> monteCarloAnalyses = project.getMonteCarloManager().getComponents();
			for (MonteCarloAnalysis monteCarloAnalysis : monteCarloAnalyses) {
				selectables.add(monteCarloAnalysis.getName());
			}
		}

		if (model != null) {
			// Appends to what is already in the list; goBack clears it first, which keeps a second
			// pass from duplicating names.
			model.addAll(selectables);
		}
	}

	/**
	 * May return {@code null}
	 * @param list The JList
	 * @return the {@code DefaultListModel} of the given list, if possible, or {@code null}
	 */
	private DefaultListModel<String> modelOf(JList<String> list) {
		
		// The list itself must be non-null; only a model of the wrong type is turned into a null
		// result.
		ListModel<String> model = list.getModel();
		
		if(!(model instanceof DefaultListModel)) {
			logger.log(Level.SEVERE, list.getName() + " may have not been initialized");
			return null;
		}
		
		// The cast is unchecked because the instanceof test cannot check the element type; both
		// lists are built with DefaultListModel of String.
		@SuppressWarnings("unchecked")
		DefaultListModel<String> m = (DefaultListModel<String>) model;
		
		return m;
	}
	
	private JPanel buildAnalysisStep() {

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		// Formatted once while the cards are built, so the label shows the combo's selection at
		// that moment, which is its first entry.
		Object[] messageParameter = { String.valueOf(typeCombo.getSelectedItem()) };
		
		MessageFormat format = new MessageFormat(Messages.getString("EnsembleAnalysisWizSelectAnalyses"));
		
		String message = format.format(messageParameter);
		JLabel selectAnalysesLabel = new JLabel(message);
		selectAnalysesLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		panel.add(selectAnalysesLabel, BorderLayout.NORTH);

		// List of Available Compute Setups
		DefaultListModel<String> sourceRuns = new DefaultListModel<>();
		sourceList = new JList<>(sourceRuns);
		// A double click on a source entry moves it right, the same as the right arrow button.
		sourceList.addMouseListener(new MoveRightListener(this));

		JScrollPane sourceRunsPane = new JScrollPane();
		sourceRunsPane.setViewportView(sourceList);

		// Selected Run List
		DefaultListModel<String> selectedRuns = new DefaultListModel<>();
		selectedList = new JList<>(selectedRuns);
		selectedList.addMouseListener(new MoveLeftListener(this));

		JScrollPane selectedRunsPane = new JScrollPane();
		selectedRunsPane.setViewportView(selectedList);

		// Panel for Buttons
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));

		JButton rightButton = new JButton(IconStore.getIcon("VORTEX_RightArrow"));
		rightButton.setPreferredSize(new Dimension(22, 22));
		rightButton.setMaximumSize(new Dimension(22, 22));
		rightButton.addActionListener((ActionEvent e) -> moveSelectedRight());

		JButton leftButton = new JButton(IconStore.getIcon("VORTEX_LeftArrow"));
		leftButton.setPreferredSize(new Dimension(22, 22));
		leftButton.setMaximumSize(new Dimension(22, 22));
		leftButton.addActionListener((ActionEvent e) -> moveSelectedLeft());

		buttonsPanel.add(rightButton);
		buttonsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		buttonsPanel.add(leftButton);

		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.X_AXIS));

		listPane.add(sourceRunsPane);
		listPane.add(Box.createRigidArea(new Dimension(4, 0)));
		listPane.add(buttonsPanel);
		listPane.add(Box.createRigidArea(new Dimension(4, 0)));
		listPane.add(selectedRunsPane);

		panel.add(listPane, BorderLayout.CENTER);

		// Each list pane is given 45 percent of the row's preferred width; for example, a
		// preferred width of 400 gives 180 for each pane, with height 0 left to the layout.
		int width = (listPane.getPreferredSize().width * 45) / 100;
		sourceRunsPane.setPreferredSize(new Dimension(width, 0));
		selectedRunsPane.setPreferredSize(new Dimension(width, 0));

		return panel;
	}

	private boolean validateSelection() {
		// Fewer than two chosen names blocks the move to the last card; two is the smallest
		// accepted ensemble.
		if (selectedList.getModel().getSize() < 2) {
			JOptionPane.showMessageDialog(this, Messages.getString("EnsembleAnalysisWizErrorMessage3"),
					Messages.getString("EnsembleAnalysisWizErrorTitle3"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	private void commitSelectionStep() {
	}

	final void moveSelectedRight() {
		// With nothing selected the list is empty, and the steps below re-sort the target list
		// without changing its contents.
		List<String> selectedValues = sourceList.getSelectedValuesList();

		DefaultListModel<String> dlm = modelOf(selectedList);
		
		if(dlm == null) {
			return;
		}
		
		// The target is rebuilt as a sorted merge; for example, chosen [D] plus selected [B] gives
		// [B, D], and the source [A, B, C] then drops B to give [A, C].
		List<String> entries = Collections.list(dlm.elements());

		entries.addAll(selectedValues);

		entries.sort(DataUtil.getNameComparator());

		dlm.clear();
		dlm.addAll(entries);
		
		dlm = modelOf(sourceList);
		
		if(dlm == null) {
			return;
		}
		
		// removeElement drops only the first equal entry, so each moved name leaves one copy
		// behind in the source if duplicates exist.
		selectedValues.forEach(dlm::removeElement);

	}

	final void moveSelectedLeft() {
		List<String> selectedValues = selectedList.getSelectedValuesList();

		// Mirror of moveSelectedRight: the chosen names are merged, sorted, back into the source
		// list and then removed from the selected list.
		DefaultListModel<String> dlm = modelOf(sourceList);
		
		if(dlm == null) {
			return;
		}
		
		List<String> entries = Collections.list(dlm.elements());
		
		entries.addAll(selectedValues);

		entries.sort(DataUtil.getNameComparator());

		dlm.clear();
		dlm.addAll(entries);

		dlm = modelOf(selectedList);
		
		if(dlm == null) {
			return;
		}
		
		selectedValues.forEach(dlm::removeElement);
	}

	/* ***************************************************************** */
	/* ****************** Step Three: The Complete Step **************** */
	/* ***************************************************************** */

	private JPanel buildCompleteStep() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel(Messages.getString("EnsembleAnalysisWizNameComplete")));
		return panel;
	}

	private boolean validateFinalStep() {
		return true;
	}

	private void submitAnalysis() {

		List<String> subbasinNames = new ArrayList<>();
		
		// Copies the selected names in their displayed, name-sorted order.
		for(int i=0, s=selectedList.getModel().getSize();i<s;i++) {
			subbasinNames.add(selectedList.getModel().getElementAt(i));
		}

		// The typed name goes to the constructor, and the chosen analysis type is passed through
		// setName.
		AnalysisSetupTask task = new AnalysisSetupTask(nameField.getText());
		task.setName(analysisType);
		task.setSubbasins(subbasinNames);
		// The task is handed off through the event bus; the wizard builds nothing else and closes
		// itself straight after posting.
		EventBus.post(task);

		closeWindow();
	}

}
