/*
 * Six-card wizard dialog that collects a forecast name, a basin model, an optional RTMA look-back
 * window and the forecast sources, then builds a ForecastDataImporter and shows its progress.
 * nextStep drives forward movement: it validates the step being left, commits it, increments step,
 * adjusts the buttons and flips the CardLayout one card on. Card order, step numbers and
 * stepTitles keys must therefore stay aligned. Validating the basin step also enables or unchecks
 * each source check box by whether that source covers the basin extent. runForecast later reads
 * the name field, basin table, spinner and check boxes directly, and hands the cancelled flag to
 * the importer.
 */
package hms.gui;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinProxyComparator;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.layer.BasinExtent;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.gridforecast.ForecastDataImporter;
import hms.model.gridforecast.GfsDataSource;
import hms.model.gridforecast.GriddedVariable;
import hms.model.gridforecast.HrrrDataSource;
import hms.model.gridforecast.ImporterBuilder;
import hms.model.gridforecast.NamDataSource;
import hms.model.gridforecast.RtmaDataSource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * The automatic forecast wizard for gridded forecast data.
 * <p>
 * Outside Usage:
 * <p>
 * 	&nbsp;&nbsp;&nbsp;&nbsp;Use new AutoForecastWizard() to show a new instance
 * <p>
 * Inside Usage:
 * <p>
 * 	&nbsp;&nbsp;&nbsp;&nbsp;nextStep()<br>
 * 	&nbsp;&nbsp;&nbsp;&nbsp;previousStep()<br>
 * 	&nbsp;&nbsp;&nbsp;&nbsp;initialize()<br>
 */
public class AutoForecastWizard extends BaseDialog implements WizardListener
	{
	/* GUI */
	private Container cardPanel;
	/**
	 * The wizard only moves this layout one card at a time with next and previous, never by card
	 * name, so the add order in createCards decides which card each step index shows.
	 */
	private CardLayout cardLayout;
	private JButton backButton;
	private JButton nextButton;
	private JButton cancelButton;

	/** Label to display status. **/
	private JLabel statusLabel;

	/** Progress bar. **/
	private JProgressBar progressBar;

	/** Cancelled this operation? **/
	AtomicBoolean cancelled;

	/** The current step number. **/
	private int step;

	/** Wizard Screen Titles */
	private Map<Integer, String> stepTitles;

	/* Step one - name of the forecast. */
	private ValueField nameField;

	/* Step two - select basin model. */
	private ResultsTable basinTable;

	/* Step three - select look-back period and data sources. */
	private JSpinner lookBackSpinner;

	/* Step three - select look-back period and data sources. */
	private JCheckBox rtmaCheckBox;

	/* Step four - select forecast data sources. */
	private JCheckBox hrrrCheckBox;

	/* Step four - select forecast data sources. */
	private JCheckBox namCheckBox;

	/* Step four - select forecast data sources. */
	private JCheckBox gfsCheckBox;

	/** The logger associated with this class **/
	private static final Logger LOGGER = Logger.getLogger(AutoForecastWizard.class.getName());

	/**
	 * Constructing the wizard is enough to show it, because initialize ends with setVisible(true).
	 */
	public AutoForecastWizard()
		{
		initialize();
		}

	/**
	 * Builds and shows the wizard.
	 */
	public void initialize()
		{
		positionDialog();
		// A fresh cancel flag per wizard; runForecast passes it to the importer builder, so Cancel
		// setting it is visible to that importer.
		cancelled = new AtomicBoolean(false);

		// Wizard Customization
		addWindowListener(new WizardWindowListener(this));
		// The window starts with the step-zero title, matching the first card shown.
		setTitle(Messages.getMessage("AutoForecastWizNameTitle"));
		setIconImage(IconStore.getIcon("VORTEX_ICON").getImage());
		setMinimumSize(new Dimension(600, 400));
		setLayout(new BorderLayout());

		// Create the cards.
		createCards();
		// The cards must exist before the buttons, and both before the titles and setVisible,
		// because the button handlers reach nextStep, which uses every one of them.
		createButtons();

		// Set the card titles
		stepTitles = new HashMap<>();
		// Keys 0 to 5 must match the step values and card order; nextStep and previousStep look
		// titles up by step, and a missing key would give a null title.
		stepTitles.put(0, Messages.getMessage("AutoForecastWizNameTitle"));
		stepTitles.put(1, Messages.getMessage("AutoForecastWizBasinTitle"));
		stepTitles.put(2, Messages.getMessage("AutoForecastWizLookBackTitle"));
		stepTitles.put(3, Messages.getMessage("AutoForecastWizForecastTitle"));
		stepTitles.put(4, Messages.getMessage("AutoForecastWizProcessingTitle"));
		stepTitles.put(5, Messages.getMessage("AutoForecastWizCompleteTitle"));

		// Add cards
		add(cardPanel, BorderLayout.CENTER);

		// Last Thing
		setLocationRelativeTo(Hms.hmsFrame());
		// Shown last, so all cards, buttons and titles exist before any user input can reach
		// nextStep.
		setVisible(true);
		}

	private void createCards()
		{
		cardPanel = new Container();
		cardLayout = new CardLayout();
		cardPanel.setLayout(cardLayout);
		// Step zero matches the first card CardLayout shows, which is the first one added; the
		// cards below are added in step order for that reason.
		step = 0; // Start at step zero

		// Add all the cards to the deck..
		cardPanel.add("Step One", createNamePanel());
		cardPanel.add("Step Two", createBasinPanel());
		cardPanel.add("Step Three", createLookBackPanel());
		cardPanel.add("Step Four", createForecastPanel());
		cardPanel.add("Step Five", createProcessingPanel());
		cardPanel.add("Step Six", createCompletePanel());
		}

	private void createButtons()
		{
		// The buttons sit right-aligned in a strip that is added to the south edge below.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		backButton = new JButton(Messages.getMessage("AutoForecastWizBack"));
		backButton.setToolTipText(Messages.getMessage("AutoForecastWizBackTT"));
		// Back starts disabled because there is no card before step zero.
		backButton.setEnabled(false);
		backButton.addActionListener(event -> previousStep());

		nextButton = new JButton(Messages.getMessage("AutoForecastWizNext"));
		nextButton.setToolTipText(Messages.getMessage("AutoForecastWizNextTT"));
		nextButton.addActionListener(event ->
			{
			// The listener only advances while the button shows the Next label; with any other
			// text, clicks are ignored.
			if (nextButton.getText().equals(Messages.getMessage("AutoForecastWizNext")))
				{
				nextStep();
				}
			});

		cancelButton = new JButton(Messages.getMessage("AutoForecastWizCancel"));
		cancelButton.setToolTipText(Messages.getMessage("AutoForecastWizCancelTT"));
		// Hides and disposes the dialog, then sets the shared cancelled flag so an importer
		// holding it can see the request; on the last step the same handler serves as Close.
		cancelButton.addActionListener(event ->
			{
			// Shutdown and dispose of the wizard.
			setVisible(false);
			dispose();
			cancelled.set(true);
			});

		// Add buttons
		panel.add(backButton);
		panel.add(nextButton);
		panel.add(cancelButton);

		add(panel, BorderLayout.SOUTH);
		}

	final void nextStep()
		{
		// A failed validation leaves step, buttons and card untouched; several validators show
		// their own dialog before refusing.
		if (!validateStep())
			{
			return;
			}

		// Commit runs before the increment, so it acts on the step being left; leaving step 3, for
		// example, calls startProcessing before the processing card (step 4) is shown.
		commitStep();
		step++;

		// Any forward move leaves Back usable, except for the overrides below for steps 4 and 5.
		backButton.setEnabled(true);

		// Disable next button if forecast is running.
		if (step == 4)
			{
			// While step 4 is showing, both Back and Next are disabled, leaving Cancel as the only
			// button.
			backButton.setEnabled(false);
			nextButton.setEnabled(false);
			}

		// Disable all buttons other than Cancel and
		// turn Cancel into "OK/Close", since we are
		// done.
		if (step == 5)
			{
			// On step 5, Back and Next are hidden and Cancel is relabelled as Close; its handler
			// stays the same.
			backButton.setVisible(false);
			nextButton.setVisible(false);
			cancelButton.setText(Messages.getMessage("AutoForecastWizClose"));
			cancelButton.setToolTipText(Messages.getMessage("AutoForecastWizCloseTT"));
			}

		// next advances exactly one card, matching the single increment of step above.
		cardLayout.next(cardPanel);
		setTitle(stepTitles.get(step));
		}

	private void previousStep()
		{
		// Back is only enabled while steps 1 to 3 are showing, so step stays at zero or above
		// here.
		step--;

		cardLayout.previous(cardPanel);

		// Back is disabled again once the first card is reached.
		if (step == 0)
			{
			backButton.setEnabled(false);
			}
		setTitle(stepTitles.get(step));
		}

	private boolean validateStep()
		{
		// Each case number is the step being left; any other value logs through handleUnknownStep
		// and refuses to advance.
		switch (step)
			{
			case 0: // Step One - validate the name of the forecast.
				return validateName();
			case 1: // Step Two - validate the basin model.
				return validateBasin();
			case 2: // Step Three - validate the look-back period and data sources
				return validateLookBack();
			case 3: // Step Four - validate forecast data sources.
				return validateForecast();
			case 4: // Step Five - validate processing.
				return validateProcessing();
			default:
				return handleUnknownStep();
			}
		}

	private void commitStep()
		{
		// Uses the same numbering as validateStep; case 3 is where the import is launched. The
		// unknown-step result is ignored here because validateStep has already refused that case.
		switch (step)
			{
			case 0: // Step One - forecast name.
				commitName();
				break;
			case 1: // Step Two - basin model.
				commitBasin();
				break;
			case 2: // Step Three - look-back period and data sources.
				commitLookBack();
				break;
			case 3: // Step Four - start processing the forecast.
				startProcessing();
				break;
			case 4: // Step Five - processing.
				commitProcessing();
				break;
			default:
				handleUnknownStep();
				break;
			}
		}

	private boolean validateName()
		{
		// No check is made on the name at this step.
		return true;
		}

	private boolean validateBasin()
		{
		// Relies on a row being selected; with no selection getSelectedRow returns -1 and the step
		// is refused.
		int row = basinTable.getSelectedRow();
		if (row < 0)
			{
			return false;
			}
		// Column 0 holds the basin name, which is the key used to look up the proxy.
		String basinName = (String) basinTable.getModel().getValueAt(row, 0);
		BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
		// The acquired model must be released; the finally block below does that on every return
		// path, including the early refusals.
		BasinModel2 basin = proxy.acquireModel();

		try
			{
			// Only Subbasin components are kept; with no subbasins, the discretization, canopy and
			// loss checks all pass and the result depends only on the extent.
			List<Subbasin> components = basin.getComponents().stream().filter(Subbasin.class::isInstance)
						.map(Subbasin.class::cast).collect(Collectors.toList());
			BasinExtent basinExtent = basin.getExtent();

			// If the basin is not spatial, disallow it.
			Geometry extent = new GeometryFactory().toGeometry(basinExtent.getFullEnvelope());
			// An empty full envelope gives an empty geometry, which marks a basin without spatial
			// data; such a basin is refused.
			if (extent.isEmpty())
				{
				JOptionPane.showMessageDialog(this, Messages.getMessage("AutoForecastWizNotSpatialError"),
							Messages.getMessage("AutoForecastWizError"), JOptionPane.ERROR_MESSAGE);
				return false;
				}

			// If the source does not intersect the extent, disallow it.
			String standardTooltip = Messages.getMessage("AutoForecastWizNoIntersectTT");
			// Each source box is enabled only if that source intersects the basin extent, and a
			// disabled box is also unchecked, so picking another basin cannot leave an
			// out-of-range source selected.
			rtmaCheckBox.setEnabled(RtmaDataSource.getInstance().intersectsExtent(extent));
			rtmaCheckBox.setToolTipText(rtmaCheckBox.isEnabled() ? null : standardTooltip);
			rtmaCheckBox.setSelected(rtmaCheckBox.isSelected() && rtmaCheckBox.isEnabled());
			// Each time this step passes this point, the look-back resets to 7 when RTMA covers
			// the basin and to 0 otherwise, overwriting any earlier spinner value.
			lookBackSpinner.setValue(rtmaCheckBox.isEnabled() ? 7 : 0);

			// The three forecast sources get the same enable, tooltip and uncheck treatment as
			// RTMA.
			hrrrCheckBox.setEnabled(HrrrDataSource.getInstance().intersectsExtent(extent));
			hrrrCheckBox.setToolTipText(hrrrCheckBox.isEnabled() ? null : standardTooltip);
			hrrrCheckBox.setSelected(hrrrCheckBox.isSelected() && hrrrCheckBox.isEnabled());

			namCheckBox.setEnabled(NamDataSource.getInstance().intersectsExtent(extent));
			namCheckBox.setToolTipText(namCheckBox.isEnabled() ? null : standardTooltip);
			namCheckBox.setSelected(namCheckBox.isSelected() && namCheckBox.isEnabled());

			gfsCheckBox.setEnabled(GfsDataSource.getInstance().intersectsExtent(extent));
			gfsCheckBox.setToolTipText(gfsCheckBox.isEnabled() ? null : standardTooltip);
			gfsCheckBox.setSelected(gfsCheckBox.isSelected() && gfsCheckBox.isEnabled());

			// Make sure basin uses a compatible discretization.
			List<DiscretizationType> discretizationTypes = components.stream()
						.map(x -> x.getDiscretizationKind().getType())
						.collect(Collectors.toList());
			// Subbasins discretized as NONE or FILE_SPECIFIED trigger a yes/no warning; only an
			// explicit No refuses, so closing the dialog (CLOSED_OPTION) lets validation continue.
			Set<DiscretizationType> invalidTypes = new HashSet<>();
			invalidTypes.add(DiscretizationType.NONE);
			invalidTypes.add(DiscretizationType.FILE_SPECIFIED);
			if (!Collections.disjoint(discretizationTypes, invalidTypes))
				{
				if (JOptionPane.showConfirmDialog(this,
							Messages.getMessage("AutoForecastWizBasinDiscritizationWarn"),
							Messages.getMessage("AutoForecastWizInvalid"),
							JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
					{
					return false;
					}
				}

			// Gather and check for canopy methods.
			boolean isCanopyNone = components.stream()
						.map(Subbasin::getCanopyMethod)
						.collect(Collectors.toSet())
						.contains(CanopyMethod.NONE);

			// Get all loss method set.
			Set<LossMethod> subbasinLossMethods = components.stream().map(Subbasin::getLossMethod).collect(Collectors.toSet());
			// If any subbasin uses one of the listed loss methods, or any subbasin has no canopy
			// method, the second warning is raised.
			Set<LossMethod> invalidLossMethods = new HashSet<>();
			// Add all "continuous" loss methods to invalid list.
			invalidLossMethods.add(LossMethod.EXPONENTIAL);
			invalidLossMethods.add(LossMethod.GREEN_AMPT);
			invalidLossMethods.add(LossMethod.GRIDDED_GREEN_AMPT);
			invalidLossMethods.add(LossMethod.GRIDDED_SCS_LOSS);
			invalidLossMethods.add(LossMethod.INITIAL_CONSTANT);
			invalidLossMethods.add(LossMethod.LOSS_RATE_NONE);
			invalidLossMethods.add(LossMethod.SCS_LOSS);
			invalidLossMethods.add(LossMethod.SMITH_PARLANGE);
			invalidLossMethods.add(LossMethod.UNSPECIFIED_LOSS_RATE);
			// Determine if basins are using any of these methods.
			boolean containsInvalidLossMethod = !Collections.disjoint(subbasinLossMethods, invalidLossMethods);


			// Warn users about basins containing continuous methods or basins with no canopy methods.
			if (isCanopyNone || containsInvalidLossMethod)
				{
				// Unlike the discretization warning, this one advances only on Yes; No or closing
				// the dialog refuses the step.
				return JOptionPane.showConfirmDialog(this, Messages.getMessage("AutoForecastWizBasinContinuousWarn"), Messages.getMessage("AutoForecastWizWarning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				}

			// Reached for a spatial basin whose discretization passed or was accepted, and with no
			// flagged canopy or loss method.
			return true;
			}
		finally
			{
			// we are done with it...
			proxy.release();
			}
		}

	private boolean validateLookBack()
		{
		return true;
		}

	private boolean validateForecast()
		{
		// At least one needs to be checked, so check for that.
		int count = 0;
		// Counts only HRRR, NAM and GFS; RTMA is not counted, so RTMA alone fails this step, while
		// HRRR alone gives a count of 1 and passes.
		if (hrrrCheckBox.isSelected())
			{
			count++;
			}

		if (namCheckBox.isSelected())
			{
			count++;
			}

		if (gfsCheckBox.isSelected())
			{
			count++;
			}

		if (count > 0) // At least one selected satisfies this validation.
			{
			return true;
			}

		// Shown only when none of the three forecast boxes is checked.
		JOptionPane.showMessageDialog(this, Messages.getMessage("AutoForecastWizForecastInvalidSelection"), Messages.getMessage("AutoForecastWizInvalid"), JOptionPane.WARNING_MESSAGE);

		return false;
		}

	private boolean validateProcessing()
		{
		// Nothing to validate yet.
		return true;
		}

	private void commitName()
		{
		}

	private void commitBasin()
		{
		}

	private void commitLookBack()
		{
		}

	private void startProcessing()
		{
		// The task receives this wizard; nextStep then moves to the processing card with Back and
		// Next disabled.
		new ForecastTask(this).execute();
		}

	private void commitProcessing()
		{
		}


	final void runForecast()
		{
		// Reads the choices straight from the widgets, so it relies on them still holding the
		// values checked in the earlier steps.
		String name = nameField.getText();
		int basinRow = basinTable.getSelectedRow();
		// Takes the basin name from column 0 of the selected row, the same lookup validateBasin
		// used.
		String basinName = (String) basinTable.getModel().getValueAt(basinRow, 0);
		// Output goes under the project directory in data and then the forecast name; for a
		// project directory P and name F with / as separator, this gives P/data/F.
		String outputDirectory = ProjectDataRegistry.getProject().projectDirectory() + File.separator + "data" + File.separator + name;
		// The spinner model was built from int values, so the value unboxes to an int between 0
		// and 30.
		int lookBackDays = (int) lookBackSpinner.getValue();
		// Precipitation and temperature are always requested, and the shared cancelled flag lets
		// Cancel reach the importer.
		ImporterBuilder builder = ForecastDataImporter.builder().setMetName(name).setBasinName(basinName)
					.setOutputDirectory(outputDirectory).addVariable(GriddedVariable.PRECIPITATION)
					.addVariable(GriddedVariable.TEMPERATURE).setLookbackDays(lookBackDays).setCancelled(cancelled);
		// Add data sources
		if (rtmaCheckBox.isSelected())
			{
			// Every checked box adds its source instance; validateBasin has already unchecked any
			// box whose source misses the basin.
			builder.addDataSource(RtmaDataSource.getInstance());
			}
		if (hrrrCheckBox.isSelected())
			{
			builder.addDataSource(HrrrDataSource.getInstance());
			}
		if (namCheckBox.isSelected())
			{
			builder.addDataSource(NamDataSource.getInstance());
			}
		if (gfsCheckBox.isSelected())
			{
			builder.addDataSource(GfsDataSource.getInstance());
			}

		ForecastDataImporter importer = builder.build();
		// Events are matched by property name, ignoring case; a value of the wrong type is dropped
		// without changing the display.
		importer.addPropertyChangeListener(event ->
			{
			if (event.getPropertyName().equalsIgnoreCase("progress"))
				{
				if (!(event.getNewValue() instanceof Integer))
					{
					return;
					}

				int progress = (Integer) event.getNewValue();

				// The first numeric progress event switches the bar from indeterminate to
				// determinate with text, e.g. 42 sets the value to 42 and the text to "42%".
				progressBar.setIndeterminate(false);
				progressBar.setStringPainted(true);
				progressBar.setValue(progress);
				progressBar.setString(progress + "%");
				}

			if (event.getPropertyName().equalsIgnoreCase("status"))
				{
				if (!(event.getNewValue() instanceof String))
					{
					return;
					}

				// Status text from the importer replaces the label's initial processing message.
				statusLabel.setText((String) event.getNewValue());
				}

			if (event.getPropertyName().equalsIgnoreCase("complete"))
				{
				// Close the wizard
				setVisible(false);
				// A complete event hides and disposes the wizard.
				dispose();
				}

			if (event.getPropertyName().equalsIgnoreCase("error"))
				{
				// An error event shows its value as the message in a plain dialog with a single
				// default option; the wizard stays open.
				JOptionPane.showConfirmDialog(this, event.getNewValue(), Messages.getMessage("AutoForecastWizError"),
							JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
				}
			});
		// The listener is registered before the import starts, so no early event is missed.
		importer.importData();
		}

	private boolean handleUnknownStep()
		{
		// Returns false so validateStep refuses to move past an unknown step.
		LOGGER.log(Level.SEVERE, "Unknown Step in Wizard");
		return false;
		}

	/** Creates the first step on the wizard. Enter name of forecast. **/
	private JPanel createNamePanel()
		{
		JPanel page1 = new JPanel();
		page1.setLayout(new BorderLayout());
		page1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JTextArea topTextArea = new JTextArea(Messages.getMessage("AutoForecastWizNameInfo"));
		// The read-only text area borrows a label's foreground and the dialog's background and
		// font, so it reads as wrapped label text; the other panels repeat this styling.
		topTextArea.setEditable(false);
		topTextArea.setFont(getFont());
		topTextArea.setForeground(new JLabel().getForeground());
		topTextArea.setBackground(getBackground());
		topTextArea.setLineWrap(true);
		topTextArea.setWrapStyleWord(true);

		JLabel nameLabel = new JLabel(Messages.getMessage("AutoForecastWizName"));
		nameLabel.setFont(getFont());
		nameLabel.setToolTipText(Messages.getMessage("AutoForecastWizNameTT"));

		// The default name starts from the current time, formatted as day, abbreviated month,
		// year, underscore, hour and minute in the system zone; the forecast manager turns it into
		// a forecast name.
		String now = DateTimeFormatter.ofPattern("ddMMMyyyy_HHmm").withZone(ZoneId.systemDefault()).format(Instant.now());
		nameField = new ValueField(ProjectDataRegistry.getProject().getForecastManager().createForecastName(now), DataFormats.NAME.getFormatter());
		// The default name is preselected so typing replaces it.
		nameField.selectAll();
		nameLabel.setLabelFor(nameField);

		JPanel namePanel;
		namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		namePanel.add(nameLabel);
		namePanel.add(nameField);

		// Bottom Text
		JTextArea bottomTextArea = new JTextArea(Messages.getMessage("AutoForecastWizNameContinue"));
		bottomTextArea.setEditable(false);
		bottomTextArea.setFont(getFont());
		bottomTextArea.setForeground(new JLabel().getForeground());
		bottomTextArea.setBackground(getBackground());
		bottomTextArea.setLineWrap(true);
		bottomTextArea.setWrapStyleWord(true);

		page1.add(topTextArea, BorderLayout.NORTH);
		page1.add(namePanel, BorderLayout.CENTER);
		page1.add(bottomTextArea, BorderLayout.SOUTH);

		return page1;
		}

	/** Creates the second step on the wizard. Select the basin model. **/
	private JPanel createBasinPanel()
		{
		// Setup the primary panel.
		JPanel page2 = new JPanel();
		page2.setLayout(new BorderLayout());
		page2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JTextArea topTextArea = new JTextArea(Messages.getMessage("AutoForecastWizBasinInfo"));
		topTextArea.setEditable(false);
		topTextArea.setFont(getFont());
		topTextArea.setForeground(new JLabel().getForeground());
		topTextArea.setBackground(getBackground());
		topTextArea.setLineWrap(true);
		topTextArea.setWrapStyleWord(true);

		// Column names of the basin table
		String[] columnNames = new String[2];
		columnNames[0] = Messages.getMessage("AutoForecastWizBasinName");
		columnNames[1] = Messages.getMessage("AutoForecastWizBasinDesc");

		List<BasinModel3> proxies = ProjectDataRegistry.getProject().getBasinProxyList();
		// BasinProxyComparator decides the row order shown in the table.
		proxies.sort(new BasinProxyComparator());

		Object[][] rowData = new Object[proxies.size()][2];
		for (int i = 0; i < rowData.length; i++)
			{
			BasinModel3 proxy = proxies.get(i);

			// The name goes in column 0 because validateBasin and runForecast read the basin name
			// from there.
			rowData[i][0] = proxy.getNameSync();
			rowData[i][1] = proxy.getDescriptionSync();
			}

		FlaggedTableModel tmBasinModel = new FlaggedTableModel(rowData, columnNames);
		// Both columns are read-only; the table is only used to choose a row.
		tmBasinModel.setColumnEditable(false, 0);
		tmBasinModel.setColumnEditable(false, 1);

		basinTable = new ResultsTable(tmBasinModel);
		basinTable.setAutoResizeMode(ResultsTable.AUTO_RESIZE_LAST_COLUMN);
		basinTable.setFont(getFont());
		// Single selection keeps exactly one basin for the later steps.
		basinTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		basinTable.setCellSelectionEnabled(false);
		basinTable.setRowSelectionAllowed(true);
		basinTable.setSortingEnabled(true);
		// Registering this wizard lets table events reach updateRows, which advances the wizard.
		basinTable.addWizardListener(this);

		// Set the column widths
		TableColumnModel columnModel = basinTable.getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		AlignedCellRenderer2 renderer = new AlignedCellRenderer2();
		renderer.setHorizontalAlignment(SwingConstants.LEADING);
		column.setCellRenderer(renderer);
		// The name column is held between 50 and 250 pixels wide, with 110 preferred; the
		// description column below uses 50 to 800, with 275 preferred.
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

		if (basinTable.getRowCount() > 0)
			{
			// Preselects the first row when any basin exists, so Next works without a click; with
			// an empty table nothing is selected and validateBasin refuses.
			basinTable.addRowSelectionInterval(0, 0);
			}

		JScrollPane scrollPane = new JScrollPane(basinTable);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		JPanel addMetPanel = new JPanel();
		addMetPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		addMetPanel.setLayout(new BorderLayout());
		addMetPanel.add(scrollPane, BorderLayout.CENTER);

		JTextArea bottomTextArea = new JTextArea(Messages.getMessage("AutoForecastWizBasinContinue"));
		bottomTextArea.setEditable(false);
		bottomTextArea.setFont(getFont());
		bottomTextArea.setForeground(new JLabel().getForeground());
		bottomTextArea.setBackground(getBackground());
		bottomTextArea.setLineWrap(true);
		bottomTextArea.setWrapStyleWord(true);

		// Add components to panels.
		page2.add(topTextArea, BorderLayout.NORTH);
		page2.add(addMetPanel, BorderLayout.CENTER);
		page2.add(bottomTextArea, BorderLayout.SOUTH);

		return page2;
		}

	/** Creates the third step on the wizard. Selects look-back window and data sources for RTMA. **/
	private JPanel createLookBackPanel()
		{
		// Setup the primary panel.
		JPanel page3 = new JPanel();
		page3.setLayout(new BorderLayout());
		page3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JTextArea topTextArea = new JTextArea(Messages.getMessage("AutoForecastWizLookBackDurationInfo"));
		topTextArea.setEditable(false);
		topTextArea.setFont(getFont());
		topTextArea.setForeground(new JLabel().getForeground());
		topTextArea.setBackground(getBackground());
		topTextArea.setLineWrap(true);
		topTextArea.setWrapStyleWord(true);

		JLabel lookBackLabel = new JLabel(Messages.getMessage("AutoForecastWizDuration"));
		lookBackLabel.setFont(getFont());
		lookBackLabel.setToolTipText(Messages.getMessage("AutoForecastWizDurationTT"));

		// Initial value 7, minimum 0, maximum 30, step 1.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(7, 0, 30, 1);
		lookBackSpinner = new JSpinner(spinnerModel);
		// The spinner stays disabled until the RTMA box is ticked; the box's listener ties the
		// spinner's enabled state to it.
		lookBackSpinner.setEnabled(false);
		lookBackLabel.setLabelFor(lookBackSpinner);

		JPanel lookBackPanel;
		lookBackPanel = new JPanel();
		lookBackPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		lookBackPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		lookBackPanel.add(lookBackLabel);
		lookBackPanel.add(lookBackSpinner);

		JTextArea middleTextArea = new JTextArea(Messages.getMessage("AutoForecastWizLookBackSourcesInfo"));
		middleTextArea.setEditable(false);
		middleTextArea.setFont(getFont());
		middleTextArea.setForeground(new JLabel().getForeground());
		middleTextArea.setBackground(getBackground());
		middleTextArea.setLineWrap(true);
		middleTextArea.setWrapStyleWord(true);

		// Sources panel.
		Box source2Box = Box.createVerticalBox();

		rtmaCheckBox = new JCheckBox(Messages.getMessage("AutoForecastWizLookBackRtma"));
		rtmaCheckBox.setFont(getFont());
		source2Box.add(rtmaCheckBox);
		rtmaCheckBox.addActionListener(event -> lookBackSpinner.setEnabled(rtmaCheckBox.isSelected()));

		JPanel middlePanel = new JPanel();
		middlePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		middlePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		middlePanel.add(source2Box);

		// The sources text and RTMA box come first, then a 10-pixel gap, then the duration text
		// and spinner.
		Box vbox = Box.createVerticalBox();
		vbox.add(middleTextArea);
		vbox.add(middlePanel);
		vbox.add(Box.createRigidArea(new Dimension(0, 10)));
		vbox.add(topTextArea);
		vbox.add(lookBackPanel);

		JTextArea bottomTextArea = new JTextArea(Messages.getMessage("AutoForecastWizLookBackContinue"));
		bottomTextArea.setEditable(false);
		bottomTextArea.setFont(getFont());
		bottomTextArea.setForeground(new JLabel().getForeground());
		bottomTextArea.setBackground(getBackground());
		bottomTextArea.setLineWrap(true);
		bottomTextArea.setWrapStyleWord(true);

		// Add components to panels
		page3.add(vbox, BorderLayout.NORTH);
		page3.add(bottomTextArea, BorderLayout.SOUTH);

		return page3;
		}

	/** Creates the fourth step on the wizard. Selects data sources for HRRR, NAM and GFS. **/
	private JPanel createForecastPanel()
		{
		// Setup the primary panel.
		JPanel page4 = new JPanel();
		page4.setLayout(new BorderLayout());
		page4.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Main text.
		JTextArea topTextArea = new JTextArea(Messages.getMessage("AutoForecastWizForecastInfo"));
		topTextArea.setEditable(false);
		topTextArea.setFont(getFont());
		topTextArea.setForeground(new JLabel().getForeground());
		topTextArea.setBackground(getBackground());
		topTextArea.setLineWrap(true);
		topTextArea.setWrapStyleWord(true);

		// Sources panel.
		Box sourceBox = Box.createVerticalBox();
		// The HRRR, NAM and GFS boxes start unchecked; validateBasin enables each one only if its
		// source covers the basin.
		hrrrCheckBox = new JCheckBox(Messages.getMessage("AutoForecastWizForecastHrrr"));
		hrrrCheckBox.setFont(getFont());
		namCheckBox = new JCheckBox(Messages.getMessage("AutoForecastWizForecastNam"));
		namCheckBox.setFont(getFont());
		gfsCheckBox = new JCheckBox(Messages.getMessage("AutoForecastWizForecastGfs"));
		gfsCheckBox.setFont(getFont());
		sourceBox.add(hrrrCheckBox);
		sourceBox.add(namCheckBox);
		sourceBox.add(gfsCheckBox);

		JPanel sourcePanel = new JPanel();
		sourcePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		sourcePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		sourcePanel.add(sourceBox);

		// Bottom text.
		JTextArea bottomTextArea = new JTextArea(Messages.getMessage("AutoForecastWizForecastContinue"));
		bottomTextArea.setEditable(false);
		bottomTextArea.setFont(getFont());
		bottomTextArea.setForeground(new JLabel().getForeground());
		bottomTextArea.setBackground(getBackground());
		bottomTextArea.setLineWrap(true);
		bottomTextArea.setWrapStyleWord(true);

		page4.add(topTextArea, BorderLayout.NORTH);
		page4.add(sourcePanel, BorderLayout.CENTER);
		page4.add(bottomTextArea, BorderLayout.SOUTH);

		return page4;
		}

	/** Creates the fifth step on the wizard. **/
	private JPanel createProcessingPanel()
		{
		// The primary panel.
		JPanel page5 = new JPanel(new GridBagLayout());

		// Create/Setup the modal panel.
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));

		// Create and add the status label to the modal panel.
		statusLabel = new JLabel(Messages.getMessage("AutoForecastWizProcessing_L"));
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		labelPanel.add(statusLabel);
		dialogPanel.add(labelPanel);

		// create and add the progress bar to the modal panel.
		progressBar = new JProgressBar(0, 100);
		// Starts indeterminate and without text until the importer reports a numeric progress
		// value.
		progressBar.setIndeterminate(true);
		progressBar.setStringPainted(false);
		JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressPanel.add(progressBar);
		dialogPanel.add(progressPanel);

		page5.add(dialogPanel);

		return page5;
		}

	/** Creates the sixth step on the wizard. **/
	private JPanel createCompletePanel()
		{
		JPanel page6 = new JPanel(new GridBagLayout());

		// This card follows processing; nextStep turns Cancel into Close when it is reached.
		JLabel finishLabel = new JLabel(Messages.getMessage("AutoForecastWizComplete_L"));
		page6.add(finishLabel);

		return page6;
		}


	@Override
	public void releaseResources()
		{
		}

	@Override
	public void updateRows(List<?> selection, int row)
		{
		// Any callback from the basin table advances the wizard, still running the current step's
		// validation first; the selection and row arguments are not used.
		nextStep();
		}
 }
