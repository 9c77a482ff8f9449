/*
 * Collects a new name and description for a copy of an existing project component and publishes a
 * task that asks the main GUI to create that copy. A constructor receives the source object and
 * records a numeric kind code, a typed reference and the source name. buildUi, which must be
 * called after construction, uses the kind to pick a title and a default name, and it queues the
 * building of the controls on the event dispatch thread. While the user types, a document listener
 * re-checks the name and enables Copy only for a non-empty name that is not already in use. Copy
 * and Cancel, like closing the window, end in close, which releases the stored references and
 * disposes the window.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.blend.Forecast;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.data.DataFormats;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.TrialProject;
import hms.model.project.Control;
import hms.model.project.RunProject;
import hms.geo.MathUtil;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.task.CopyTask;
import hms.task.DepthAreaValueTask;
import hms.task.AnalysisCopyTask;
import hms.task.ForecastUpdateTask;
import hms.task.FrequencyCopyTask;
import hms.task.RunScenarioUpdateTask;
import hms.task.SetMonteCarloParamTask;
import hms.task.SetOptimizationParamTask;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Window for collecting a new name for a project component that will be copied from another
 * component.
 * 
 * This component presents a dialog that allows the user to enter a new name for a project
 * component that will be copied from another project component.  Upon creation the dialog will get
 * a copy of the necessary information from the original component.  The user will be given
 * a chance to change the new component's name (or accept the default).  After the
 * user clicks on the 'Copy' button, a task that creates the new component is published.
 * 
 * @see javax.swing.JDialog
 * @see java.awt.Dialog
 */

public class CopyComponentDialog extends javax.swing.JDialog implements DocumentListener
{
	/**
	 * Widgets created inside buildUi's queued task; they stay null until that task runs, so
	 * nothing may touch them before the dialog is built.
	 */
	protected NameField nameField;
	protected ValueField descriptionField;
	protected JButton viewerButton;
	protected JButton copyButton;
	protected JButton cancelButton;
	// What type of component is it?
	private int kind = 0;
 	// The original component
	private BasinModel3 basin = null;
	/**
	 * Only the field that matches kind is set by setSource or setSourceWithZone; the rest stay
	 * null. The exception is a zone configuration, which sets both zoneConfiguration and basin.
	 */
	private MetProxy met = null;
	private Control control = null;
	private DataEntry gage = null;
	private PairedData table = null;
	private CropGrid grid = null;
	private MathUtil terrain = null;
	private RunProject run = null;
	private TrialProject trial = null;
	private DepthAreaAnalysis depthAreaAnalysis = null;
	private ZoneConfiguration zoneConfiguration = null;
	private Forecast forecast = null;
	private MonteCarloAnalysis uncertaintyAnalysis = null;
	private FrequencyAnalysis frequencyAnalysis = null;
	private EnsembleAnalysis ensembleAnalysis = null;
	/**
	 * Name of the source component, read once at construction. It seeds the default name for
	 * several kinds, is quoted in the title, and is passed to every published task as the source
	 * identifier.
	 */
	private String name;
/**
 * Specialized publicly accessible constructor.
 *
 * Creates an instance of a CopyComponentDialog window for the given component.
 *
 * @param c  The owner of this dialog.
 * @param s  The component to be copied, which is in turn passed to the setSource() method.
 *				
 * @see #setSource
 */

	public CopyComponentDialog (Frame c, Object s)
	{
		// The dialog starts non-modal; buildUi switches it to modal just before showing it.
		// setSource must run before buildUi because the title, default name and name checks all
		// branch on kind.
		super (c, false);

		setSource (s);
		// Window events are enabled so processWindowEvent receives WINDOW_CLOSING even though no
		// window listener is registered.
		enableEvents (AWTEvent.WINDOW_EVENT_MASK);
	}
	
	/**
	 * Same set-up as the Frame constructor, for a dialog owned by another dialog.
	 */
	public CopyComponentDialog (Dialog c, Object s)
	{
		super (c, false);

		setSource (s);
		enableEvents (AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Used for zone configurations, which also need their owning basin model, passed as
	 * parameterObject.
	 */
	public CopyComponentDialog(Dialog dialog, Object sourceObject, Object parameterObject) {
		super(dialog, false);

		// Only a ZoneConfiguration source is recognised here. For any other object, kind keeps its
		// initial 0 and no reference is set.
		setSourceWithZone(sourceObject, parameterObject);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Drops every reference to the source so the disposed dialog does not keep project objects
	 * reachable. Only close calls it, after the dialog is hidden.
	 */
	protected void clearReferences() { // nullify references
		basin = null;
		met = null;
		control = null;
		gage = null;
		table = null;
		grid = null;
		terrain = null;
		run = null;
		trial = null;
		depthAreaAnalysis = null;
		zoneConfiguration = null;
		forecast = null;
		uncertaintyAnalysis = null;
		frequencyAnalysis = null;
		ensembleAnalysis = null;
	}

/**
 * Hides the dialog, releases the component references and disposes of the window.
 */

	public void close()
	{
		// The dialog is hidden before its references are cleared and the window is disposed. The
		// dialogs the managers disable before a copy take input again.
		setVisible (false);
		// Cleared before dispose, and only after setVisible(false) has returned control from the
		// modal loop.
		clearReferences ();
		dispose ();
		Hms.hmsDialogManager().setDialogsEnabled(true);
	}
/**
 * Create all the visual controls (widgets).
 *
 * Builds the controls on the event dispatch thread and shows the dialog.
 *
 */
	
	public void buildUi() {
		// buildUi returns at once; the widgets, the layout and the display happen later on the
		// event dispatch thread, so a caller cannot read the fields right after calling it.
		SwingUtilities.invokeLater(() -> {
			// computeTitle and defaultName both depend on kind and name, which the constructor has
			// already set.
			setTitle(computeTitle());

			setResizable(true);

			JLabel nameLabel = new javax.swing.JLabel();
			nameLabel.setText(Messages.getString("CopyComp_Name"));
			nameLabel.setToolTipText(Messages.getString("CopyComp_Name_TT"));
			nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);

			// The field opens with the default name from the project registry; selectAll makes the
			// user's first keystroke replace that name rather than append to it.
			nameField = new NameField(defaultName(), DataFormats.NAME.value());
			nameLabel.setLabelFor(nameField);
			nameField.selectAll();
	
			JLabel descriptionLabel = new javax.swing.JLabel();
			descriptionLabel.setText(Messages.getString("CopyComp_Desc"));
			descriptionLabel.setToolTipText(Messages.getString("CopyComp_Desc_TT"));
			descriptionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
			descriptionField = new ValueField("", DataFormats.DESCRIPTION.value());
			descriptionLabel.setLabelFor(descriptionField);
				
			viewerButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
			
			// The viewer button is kept square and matched to the height of the description field.
			// For example, a preferred field height of 20 gives the button a preferred size of 20
			// by 20.
			double maxd = descriptionField.getMaximumSize().getHeight();
			double mind = descriptionField.getMinimumSize().getHeight();
			double pref = descriptionField.getPreferredSize().getHeight();
			Dimension dim = new Dimension((int)maxd, (int)maxd);
			viewerButton.setMaximumSize(dim);
			viewerButton.setMinimumSize(new Dimension((int)mind, (int)mind));
			viewerButton.setPreferredSize(new Dimension((int)pref, (int)pref));
			double fhgt = descriptionField.getSize().getHeight();
			viewerButton.setSize ((int)fhgt, (int)fhgt);

			viewerButton.setToolTipText(Messages.getString("CopyComp_Viewer"));
			viewerButton.setAlignmentX(0.5f);
			viewerButton.setAlignmentY(0.5f);
			// The viewer button opens a larger editor for the description text.
			viewerButton.addActionListener(this::openEditor);
	
			JPanel entryPanel = new javax.swing.JPanel();
			entryPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraint = new GridBagConstraints();

			// Grid layout: row 0 holds the name label and field; row 1 holds the description
			// label, the description field and the viewer button in column 2. Labels anchor EAST
			// so they line up against their fields.
			gridBagConstraint.gridx = 0;
			gridBagConstraint.gridy = 0;
			gridBagConstraint.anchor = GridBagConstraints.EAST;
			gridBagConstraint.fill = GridBagConstraints.NONE;
			gridBagConstraint.weightx = 0.0;
			gridBagConstraint.insets = new Insets(0, 0, 2, 0);
			entryPanel.add(nameLabel, gridBagConstraint);
			gridBagConstraint.gridx = 1;
			gridBagConstraint.gridy = 0;
			gridBagConstraint.anchor = GridBagConstraints.WEST;
			gridBagConstraint.fill = GridBagConstraints.NONE;
			gridBagConstraint.weightx = 0.0;
			gridBagConstraint.insets = new Insets(0, 0, 2, 0);
			entryPanel.add(nameField, gridBagConstraint);
			gridBagConstraint.gridx = 0;
			gridBagConstraint.gridy = 1;
			gridBagConstraint.anchor = GridBagConstraints.EAST;
			gridBagConstraint.fill = GridBagConstraints.NONE;
			gridBagConstraint.weightx = 0.0;
			gridBagConstraint.insets = new Insets(0, 0, 2, 0);
			entryPanel.add(descriptionLabel, gridBagConstraint);
			gridBagConstraint.gridx = 1;
			gridBagConstraint.gridy = 1;
			gridBagConstraint.anchor = GridBagConstraints.WEST;
			// Only the description field fills horizontally and has weightx 1.0, so it alone
			// absorbs any extra width when the dialog is resized.
			gridBagConstraint.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraint.weightx = 1.0;
			gridBagConstraint.insets = new Insets(0, 0, 2, 0);
			entryPanel.add(descriptionField, gridBagConstraint);
			gridBagConstraint.gridx = 2;
			gridBagConstraint.gridy = 1;
			gridBagConstraint.anchor = GridBagConstraints.CENTER;
			gridBagConstraint.fill = GridBagConstraints.NONE;
			gridBagConstraint.weightx = 0.0;
			gridBagConstraint.insets = new Insets(0, 0, 2, 0);
			entryPanel.add(viewerButton, gridBagConstraint);
	
			// Copy calls copyComponent and Cancel calls cancel; both end in close.
			copyButton = new JButton(Messages.getString("CopyComp_Copy"));
			copyButton.setAlignmentY(0.5f);
			copyButton.setToolTipText(Messages.getString("CopyComp_Copy_TT"));
			copyButton.addActionListener(this::copyComponent);
			cancelButton = new JButton(Messages.getString("CopyComp_Cancel"));
			cancelButton.setAlignmentY(0.5f);
			cancelButton.setToolTipText(Messages.getString("CopyComp_Cancel_TT"));
			cancelButton.addActionListener(this::cancel);
			JPanel buttonPanel = new JPanel();
			// TRAILING alignment places Copy and Cancel at the trailing edge, for example the
			// right edge in a left-to-right locale.
			buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			buttonPanel.add(copyButton);
			buttonPanel.add(cancelButton);
	
			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
			contentPanel.add(entryPanel);
			contentPanel.add(buttonPanel);
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	
			getContentPane().add(contentPanel);
	
			// The listener is added only after copyButton exists, because updateCopyEnabled writes
			// to that button on every edit.
			nameField.getDocument().addDocumentListener(this);
			// Sets the initial enabled state for the default name, since no document event has
			// fired yet.
			updateCopyEnabled(nameField.getText());
	
			pack();
			// The width is fixed at 520 pixels, and the height stays at the value pack computed.
			setSize(520, (int) getSize().getHeight());
	
			// Because the dialog is now modal, setVisible(true) blocks inside this queued task
			// until the dialog is hidden by close.
			setModal(true);
			// Pressing Enter triggers Copy, but only while updateCopyEnabled has left that button
			// enabled.
			getRootPane().setDefaultButton(copyButton);
			setLocationRelativeTo(getParent());
			setVisible(true);
		});
	}

	/**
	 * Opens a DescriptionDialog bound to descriptionField, labelled with the name currently typed,
	 * so text edited there goes back into the same field.
	 */
	protected void openEditor (ActionEvent event)
	{
		DescriptionDialog creator = null;
		creator = new DescriptionDialog (this, descriptionField, nameField.getText (), Messages.getString("CopyComp_CompDesc"));
		try 
		{
			creator.buildUi ();
			creator.display (true);
		}
		catch (NullPointerException ex)
		{;}
	}

/**
 * The 'Copy' button has been clicked on.
 *
 * By clicking on this button the user lets the
 * object know that the current dialog's contents should be used to create a new component.
 * Processing will continue within the main GUI.
 *
 */

	protected void copyComponent (ActionEvent event)
	{
		// The typed name is normalised with FileUtil.normalizeName before use, and the emptiness
		// test applies to the normalised value. The description is passed on as typed.
		String			s = FileUtil.normalizeName (nameField.getText ());
		String			t = descriptionField.getText ();

		if (s.length () > 0)
		{
			// Dispatches on kind. Kinds 0, 1, 2, 9 and 12 use CopyTask with a fixed NodeType;
			// kinds 3, 4 and 5 derive the NodeType from the component's own type; the other kinds
			// publish their own task classes. Each task gets the source name, the new name and the
			// description.
			if (kind == 0)
				EventBus.publishEvent(new CopyTask(NodeType.BASIN, name, s, t));
			else if (kind == 9) {
				// A zone configuration is copied within its basin model, so the task is given that
				// basin as its context.
				CopyTask task = new CopyTask(NodeType.ZONE_CONFIGURATION, name, s, t);
				task.setContext(basin);
				EventBus.publishEvent(task);
			}
			else if (kind == 1)
				EventBus.publishEvent(new CopyTask(NodeType.MET, name, s, t));
			else if (kind == 2)
				EventBus.publishEvent(new CopyTask(NodeType.CONTROL, name, s, t));
			else if (kind == 3) {
				// The node type comes from the gage's own GageType through GageType.toLegacy, so a
				// single kind code covers every gage type.
				EventBus.publishEvent(new CopyTask(GageType.toLegacy(gage.getGageType()), name, s, t));
			}
			else if (kind == 4) {
				// The paired-data table type is mapped to a NodeType with
				// PairedDataType.toParameterType.
				EventBus.publishEvent(new CopyTask(PairedDataType.toParameterType(table.getType()), name, s, t));
			}
			else if (kind == 5)
				EventBus.publishEvent(new CopyTask(DataType.toPlugin(grid.getGridType()), name, s, t));
			else if (kind == 6) {
				// Runs are not sent as a CopyTask. A RunScenarioUpdateTask keyed by the source
				// name carries the new name as the scenario name and the description as notes.
				RunScenarioUpdateTask task = new RunScenarioUpdateTask(name);
				task.setScenarioName(s);
				task.setNotes(t);
				EventBus.publishEvent(task);
			}
			else if (kind == 10) {
				// Forecasts go through a ForecastUpdateTask, with the new name set as the alias
				// and the description as the value.
				ForecastUpdateTask task = new ForecastUpdateTask(name);
				task.setAlias(s);
				task.setValue(t);
				EventBus.publishEvent(task);
			}
			else if (kind == 7) {
				// Trials go through a SetOptimizationParamTask keyed by the source name.
				SetOptimizationParamTask task = new SetOptimizationParamTask(name);
				task.setNewName(s);
				task.setValue(t);
				EventBus.publishEvent(task);
			}
			else if (kind == 8) {
				// Depth-area analyses use a DepthAreaValueTask, with the new name stored as the
				// depth key.
				DepthAreaValueTask task = new DepthAreaValueTask(name);
				task.setDepthKey(s);
				task.setValue(t);
				EventBus.publishEvent(task);
			}
			else if (kind == 11) {
				// Monte Carlo analyses use a SetMonteCarloParamTask, with the new name and the
				// description.
				SetMonteCarloParamTask task = new SetMonteCarloParamTask(name);
				task.setNewName(s);
				task.setValue(t);
				EventBus.publishEvent(task);
			}
			else if (kind == 13) {
				// Frequency analyses use a FrequencyCopyTask; setSourceName receives the new name
				// s and setValueName receives the description t.
				FrequencyCopyTask task = new FrequencyCopyTask(name);
				task.setSourceName(s);
				task.setValueName(t);
				EventBus.publishEvent(task);
				
			}
			else if (kind == 14) {
				// Ensemble analyses pass the new name to the AnalysisCopyTask constructor instead
				// of through a setter.
				AnalysisCopyTask task = new AnalysisCopyTask(name, s);
				task.setValue(t);
				EventBus.publishEvent(task);
			}
			else if (kind == 12)
				EventBus.publishEvent(new CopyTask(NodeType.TERRAIN, name, s, t));
			close ();
		}
		else
			ErrorProcessor.notifyError (Messages.getString("CopyComp_Message"), ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		close ();
	}
/**
 * The 'Cancel' button has been clicked on.
 *
 * By clicking on this button the user lets the
 * object know that the current dialog's actions should be canceled.
 *
 */

	protected void cancel (ActionEvent event)
	{
		close ();
	}

	/**
	 * Records kind 9, keeps both the zone configuration and its basin, and takes the name from the
	 * zone configuration.
	 */
	private void setSourceWithZone(Object sourceObject, Object parameterObject) {
		if (sourceObject instanceof ZoneConfiguration) {
			name = (zoneConfiguration = (ZoneConfiguration) sourceObject).getName();
			basin = (BasinModel3) parameterObject;
			kind = 9;
		}

	}
/**
 * Establishes the source component.
 *
 * The originating component is saved in an object reference.
 *
 * @param s  A type Object that is passed into this object at creation time.
 */
	
	private void setSource (Object s)
	{
 		// Each matching branch sets the kind code, keeps the typed reference and reads the source
 		// name. Codes: basin 0, met 1, control 2, gage 3, paired data 4, grid 5, run 6, trial 7,
 		// depth-area 8, forecast 10, Monte Carlo 11, MathUtil 12, frequency 13, ensemble 14; code
 		// 9 comes only from setSourceWithZone.
 		if (s instanceof BasinModel3)
 		{
 			kind = 0;
 			basin = (BasinModel3) s;
 			// For a basin model the name is read with getNameSync, while the other types use
 			// getName, name or getPatternName.
 			name = basin.getNameSync ();
 		}
 		else if (s instanceof MetProxy)
 		{
 			kind = 1;
 			met = (MetProxy) s;
 			name = met.getName ();
 		}
 		else if (s instanceof Control)
 		{
 			kind = 2;
 			control = (Control) s;
 			name = control.name ();
 		}
 		else if (s instanceof DataEntry)
 		{
 			kind = 3;
 			gage = (DataEntry) s;
 			name = gage.getName ();
 		}
 		else if (s instanceof PairedData)
 		{
 			kind = 4;
 			table = (PairedData) s;
 			name = table.getPatternName();
 		}
 		else if (s instanceof CropGrid)
 		{
 			kind = 5;
 			grid = (CropGrid) s;
 			name = grid.getName ();
 		}
 		else if (s instanceof RunProject)
 		{
 			kind = 6;
 			run = (RunProject) s;
 			name = run.getName ();
 		}
 		else if (s instanceof Forecast)
 		{
 			kind = 10;
 			forecast = (Forecast) s;
 			name = forecast.getName ();
 		}
 		else if (s instanceof TrialProject)
 		{
 			kind = 7;
 			trial = (TrialProject) s;
 			name = trial.getName ();
 		}
 		else if (s instanceof DepthAreaAnalysis)
 		{
 			kind = 8;
 			depthAreaAnalysis = (DepthAreaAnalysis) s;
 			name = depthAreaAnalysis.getName ();
 		}
 		else if (s instanceof MonteCarloAnalysis)
 		{
 			kind = 11;
 			uncertaintyAnalysis = (MonteCarloAnalysis) s;
 			name = uncertaintyAnalysis.getName ();
 		}
 		else if (s instanceof FrequencyAnalysis)
 		{
 			kind = 13;
 			frequencyAnalysis = (FrequencyAnalysis) s;
 			name = frequencyAnalysis.getName ();
 		}
 		else if (s instanceof EnsembleAnalysis)
 		{
 			kind = 14;
 			ensembleAnalysis = (EnsembleAnalysis) s;
 			name = ensembleAnalysis.getName ();
 		}
 		else if (s instanceof MathUtil)
 		{
 			kind = 12;
 			terrain = (MathUtil) s;
 			name = terrain.getName ();
 		}
	}

/*
 * Return the title of the dialog.
 */
 	private String computeTitle ()
 	{
		// This local variable shadows the name field; the source name is reached through this.name
		// when the title is assembled.
		String			name = "";

		if (kind == 0) // basin model
			name = Messages.getString("CopyComp_Title_Basin");
		else if (kind == 9) // zone configuration
			name = Messages.getString("CopyComp_Title_ZoneConfiguration");
		else if (kind == 1) // met
			name = Messages.getString("CopyComp_Title_Met");
		else if (kind == 2) // control
			name = Messages.getString("CopyComp_Title_Control");
		else if (kind == 3) // gage
		{
			// The gage title depends on the gage's GageType. A type not listed below leaves the
			// title text empty.
			if (gage.getGageType ().equals (GageType.AIR_PRESSURE))
				name = Messages.getString("CopyComp_Title_AirPressureGage");
			else if (gage.getGageType ().equals (GageType.ALTITUDE))
				name = Messages.getString("CopyComp_Title_AltitudeGage");
			else if (gage.getGageType ().equals (GageType.CONCENTRATION))
				name = Messages.getString("CopyComp_Title_ConcentrationGage");
			else if (gage.getGageType ().equals (GageType.CROP_COEFFICIENT))
				name = Messages.getString("CopyComp_Title_CropGage");
			else if (gage.getGageType ().equals (GageType.ET_GAGE))
				name = Messages.getString("CopyComp_Title_EtGage");
			else if (gage.getGageType ().equals (GageType.FLOW_GAGE))
				name = Messages.getString("CopyComp_Title_DischargeGage");
			else if (gage.getGageType ().equals (GageType.HUMIDITY))
				name = Messages.getString("CopyComp_Title_HumidityGage");
			else if (gage.getGageType ().equals (GageType.PERCENT))
				name = Messages.getString("CopyComp_Title_PercentGage");
			else if (gage.getGageType ().equals (GageType.PRECIP_GAGE))
				name = Messages.getString("CopyComp_Title_PrecipGage");
			else if (gage.getGageType ().equals (GageType.SEDIMENT_LOAD))
				name = Messages.getString("CopyComp_Title_SedimentGage");
			else if (gage.getGageType ().equals (GageType.RADIATION))
				name = Messages.getString("CopyComp_Title_RadiationGage");
			else if (gage.getGageType ().equals (GageType.STAGE_GAGE))
				name = Messages.getString("CopyComp_Title_StageGage");
			else if (gage.getGageType ().equals (GageType.SWE_GAGE))
				name = Messages.getString("CopyComp_Title_SweGage");
			else if (gage.getGageType ().equals (GageType.TEMPERATURE_GAGE))
				name = Messages.getString("CopyComp_Title_TempGage");
			else if (gage.getGageType ().equals (GageType.WINDSPEED))
				name = Messages.getString("CopyComp_Title_WindGage");
			else if (gage.getGageType ().equals(GageType.SUNSHINE_HOURS))
				name = Messages.getString("CopyComp_Title_SunshineGage");
		}
		else if (kind == 4) // paired
		{
			// The paired-data title is chosen from the table's PairedDataType; an unlisted type
			// leaves the title empty.
			if (table.getType ().equals (PairedDataType.STORAGE_OUTFLOW_TABLE))
				name = Messages.getString("CopyComp_Title_StorDisPaired");
			else if (table.getType ().equals (PairedDataType.ELEVATION_STORAGE_TABLE))
				name = Messages.getString("CopyComp_Title_ElevStorPaired");
			else if (table.getType ().equals (PairedDataType.ELEVATION_AREA_TABLE))
				name = Messages.getString("CopyComp_Title_ElevAreaPaired");
			else if (table.getType ().equals (PairedDataType.STAGE_FLOW_TABLE))
				name = Messages.getString("CopyComp_Title_ElevDisPaired");
			else if (table.getType ().equals (PairedDataType.UHG_TABLE))
				name = Messages.getString("CopyComp_Title_UHPaired");
			else if (table.getType ().equals (PairedDataType.PERCENT_TABLE))
				name = Messages.getString("CopyComp_Title_SgraphPaired");
			else if (table.getType ().equals (PairedDataType.DISTANCE_ELEVATION_TABLE))
				name = Messages.getString("CopyComp_Title_XSectPaired");
			else if (table.getType ().equals (PairedDataType.INFLOW_LAG_TABLE))
				name = Messages.getString("CopyComp_Title_InflowLag");
			else if (table.getType ().equals (PairedDataType.OUTFLOW_K_TABLE))
				name = Messages.getString("CopyComp_Title_OutflowK");
			else if (table.getType ().equals (PairedDataType.INFLOW_DIVERSION_TABLE))
				name = Messages.getString("CopyComp_Title_InDivPaired");
			else if (table.getType ().equals (PairedDataType.ELEVATION_WIDTH_TABLE))
				name = Messages.getString("CopyComp_Title_ElevWidthPaired");
			else if (table.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE))
				name = Messages.getString("CopyComp_Title_ElevPerimeterPaired");
			else if (table.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
				name = Messages.getString("CopyComp_Title_DiameterPercent");
			else if (table.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR))
				name = Messages.getString("CopyComp_Title_AreaReduce");
			else if (table.getType().equals(PairedDataType.DURATION_PRECIP))
				name = Messages.getString("CopyComp_Title_DurPrecip");
			else if (table.getType().equals(PairedDataType.ATI_MELTRATE))
				name = Messages.getString("CopyComp_Title_AtiMeltPaired");
			else if (table.getType().equals(PairedDataType.ATI_COLDRATE))
				name = Messages.getString("CopyComp_Title_AtiColdPaired");
			else if (table.getType ().equals (PairedDataType.PERCENT_PATTERN))
				name = Messages.getString("CopyComp_Title_PercentPattern");
			else if (table.getType ().equals (PairedDataType.PARAMETER_VALUE_PATTERN))
				name = Messages.getString("CopyComp_Title_ParameterPattern");
			else if (table.getType ().equals (PairedDataType.STORAGE_PATTERN))
				name = Messages.getString("CopyComp_Title_StoragePattern");
			else if (table.getType ().equals (PairedDataType.ELEVATION_PATTERN))
				name = Messages.getString("CopyComp_Title_ElevPattern");
			else if (table.getType().equals(PairedDataType.DAILY_ELEVATION_PATTERN))
				name = Messages.getString("CopyComp_Title_DailyElevPattern");
			else if (table.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION))
				name = Messages.getString("CopyComp_Title_Probability");
			else if (table.getType().equals(PairedDataType.PARAMETER_VALUE))
				name = Messages.getString("CopyComp_Title_ParameterValue");
		}
		else if (kind == 5) // gridded
		{
			// The grid title is chosen from the grid's DataType; an unlisted type leaves the title
			// empty.
			if (grid.getGridType ().equals (DataType.PRECIPITATION))
				name = Messages.getString("CopyComp_Title_PrecipGrid");
			else if (grid.getGridType ().equals (DataType.TEMPERATURE))
				name = Messages.getString("CopyComp_Title_TempGrid");
			else if (grid.getGridType ().equals (DataType.RADIATION))
				name = Messages.getString("CopyComp_Title_RadiationGrid");
			else if (grid.getGridType ().equals (DataType.CROP_COEFFICIENT))
				name = Messages.getString("CopyComp_Title_CropGrid");
			else if (grid.getGridType ().equals (DataType.STORAGE_CAPACITY))
				name = Messages.getString("CopyComp_Title_StorCapGrid");
			else if (grid.getGridType ().equals (DataType.PERCOLATION_RATE))
				name = Messages.getString("CopyComp_Title_PerRateGrid");
			else if (grid.getGridType ().equals (DataType.STORAGE_COEFFICIENT))
				name = Messages.getString("CopyComp_Title_StorCoefGrid");
			else if (grid.getGridType ().equals (DataType.MOISTURE_DEFICIT))
				name = Messages.getString("CopyComp_Title_MoistDefGrid");
			else if (grid.getGridType ().equals (DataType.IMPERVIOUS_AREA))
				name = Messages.getString("CopyComp_Title_ImpAreaGrid");
			else if (grid.getGridType ().equals (DataType.SCS_CURVE_NUMBER))
				name = Messages.getString("CopyComp_Title_SCSGrid");
			else if (grid.getGridType ().equals (DataType.ELEVATION))
				name = Messages.getString("CopyComp_Title_ElevGrid");
			else if (grid.getGridType().equals(DataType.ASPECT))
				name = Messages.getString("CopyComp_Title_AspectGrid");
			else if (grid.getGridType().equals(DataType.COLD_CONTENT))
				name = Messages.getString("CopyComp_Title_ColdContGrid");
			else if (grid.getGridType().equals(DataType.COLD_CONTENT_ATI))
				name = Messages.getString("CopyComp_Title_ColdAtiGrid");
			else if (grid.getGridType().equals(DataType.MELT_RATE_ATI))
				name = Messages.getString("CopyComp_Title_MeltAtiGrid");
			else if (grid.getGridType().equals(DataType.LIQUID_WATER_CONTENT))
				name = Messages.getString("CopyComp_Title_LiqWaterGrid");
			else if (grid.getGridType().equals(DataType.SNOW_WATER_EQUIVALENT))
				name = Messages.getString("CopyComp_Title_SnowWaterGrid");
			else if (grid.getGridType().equals(DataType.WATER_CONTENT))
				name = Messages.getString("CopyComp_Title_WaterContentGrid");
			else if (grid.getGridType().equals(DataType.WATER_POTENTIAL))
				name = Messages.getString("CopyComp_Title_WaterPotentialGrid");
			else if (grid.getGridType().equals(DataType.AIR_PRESSURE))
				name = Messages.getString("CopyComp_Title_AirPressureGrid");
			else if (grid.getGridType().equals(DataType.HUMIDITY))
				name = Messages.getString("CopyComp_Title_HumidityGrid");
			else if (grid.getGridType().equals(DataType.WIND_SPEED))
				name = Messages.getString("CopyComp_Title_WindspeedGrid");
			else if (grid.getGridType().equals(DataType.ENERGY))
				name = Messages.getString("CopyComp_Title_EnergyGrid");
			else if (grid.getGridType().equals(DataType.ALBEDO))
				name = Messages.getString("CopyComp_Title_AlbedoGrid");
			else if (grid.getGridType().equals(DataType.SNOW_DEPTH))
				name = Messages.getString("CopyComp_Title_SnowDepthGrid");
			else if (grid.getGridType().equals(DataType.FLOW_LENGTH))
				name = Messages.getString("CopyComp_Title_FlowLengthGrid");
			else if (grid.getGridType().equals(DataType.SLOPE))
				name = Messages.getString("CopyComp_Title_SlopeGrid");
			else if (grid.getGridType().equals(DataType.PRECIPITATION_FREQUENCY))
				name = Messages.getString("CopyComp_Title_PrecipitationFrequencyGrid");
			else if (grid.getGridType().equals(DataType.PRECIPITATION_NORMAL))
				name = Messages.getString("CopyComp_Title_PrecipitationNormalGrid");
			else if (grid.getGridType().equals(DataType.PRECIPITATION_STORM_DURATION))
				name = Messages.getString("CopyComp_Title_PrecipitationStormDurationGrid");
			else if (grid.getGridType().equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK))
				name = Messages.getString("CopyComp_Title_PrecipitationStormTimeToPeakGrid");
			else if (grid.getGridType().equals(DataType.ROUGHNESS))
				name = Messages.getString("CopyComp_Title_PrecipitationFrequencyGrid");
		}
		else if (kind == 6) // run
			name = Messages.getString("CopyComp_Title_Run");
		else if (kind == 10)
			name = Messages.getString("CopyComp_Title_ForecastAlt");
		else if (kind == 7)
			name = Messages.getString("CopyComp_Title_Trial");
		else if (kind == 8)
			name = Messages.getString("CopyComp_Title_DepthAreaAnalysis");
		else if (kind == 11)
			name = Messages.getString("CopyComp_Title_UncertaintyAnalysis");
		else if (kind == 13)
			name = Messages.getString("CopyComp_Title_FreqAnalysis");
		else if (kind == 14)
			name = Messages.getString("CopyComp_Title_EnsembleAnalysis");
		else if (kind == 12)
			name = Messages.getString("CopyComp_Title_Terrain");
		// The quoted source name is appended only when a title text was found. For example, kind 2
		// with the source "Run A" yields the Control title text followed by "Run A" in double
		// quotes; an unmatched gage type yields an empty title.
		if (name.length () > 0)
			name = name.concat (" " + "\"" +this.name + "\"");
		return (name);
	}
/**
 * Creates a default name.
 *
 * This calculates a default name (i.e., a name for the new component that the project can guarantee
 * to be unique).
 *
 * @return A type String containing a name that the project can accept as being unique.
 */

	private String defaultName()
	{
		// Asks the owner of the matching namespace for a name it reports as unique. Kinds 0 to 6,
		// 9 and 12 pass the source name as the seed, while kinds 7, 8, 10, 11, 13 and 14 pass an
		// empty string.
		String s = "";

		if (kind == 0)
			s = ProjectDataRegistry.getProject().defaultBasinName(name);
		else if (kind == 9)
		{
			// Zone configuration names are checked against the basin's own model. acquireModel is
			// always followed by release once the name has been read.
			s = basin.acquireModel().defaultZoneConfigurationName(name);
			basin.release ();
		}
		else if (kind == 1)
			s = ProjectDataRegistry.getProject().defaultMetName(name);
		else if (kind == 2)
			s = ProjectDataRegistry.getProject().defaultControlName(name);
		else if (kind == 3)
			s = ProjectDataRegistry.getGageData().defaultName(gage.getGageType(), name);
		else if (kind == 4)
			s = ProjectDataRegistry.getPairedDataContainer().defaultName(table.getType(), name);
		else if (kind == 5)
			s = ProjectDataRegistry.getGridData().findUniqueName(grid.getGridType(), name);
		else if (kind == 6)
			s = ProjectDataRegistry.getProject().getRunManager().makeUniqueName(name);
		else if (kind == 10)
			s = ProjectDataRegistry.getProject().getForecastManager().makeUniqueName("");
		else if  (kind == 7)
			s = ProjectDataRegistry.getProject().getOptimizationManager().uniqueName("");
		else if  (kind == 8)
			s = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager().uniqueName("");
		else if  (kind == 11)
			s = ProjectDataRegistry.getProject().getMonteCarloManager().uniqueName("");
		else if  (kind == 13)
			s = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().uniqueName("");
		else if  (kind == 14)
			s = ProjectDataRegistry.getProject().getEnsembleAnalysisManager().uniqueName("");
		else if  (kind == 12)
			s = ProjectDataRegistry.getTaskManager ().generateUniqueName(name);
		// An empty string is returned when no branch matches kind.
		return (s);
	}
	
	@Override
	public void processWindowEvent (WindowEvent e)
	{
		// The close box goes through close, so the references are cleared and the disabled dialogs
		// are re-enabled. Every other window event is handled by the superclass.
		if (e.getID () == WindowEvent.WINDOW_CLOSING)
			close ();
		else
			super.processWindowEvent (e);
	}
	
	/**
	 * Attribute changes do not alter the plain text of the name field, so no re-check is needed
	 * here.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Every insertion or removal re-evaluates the Copy button against the full current text.
		updateCopyEnabled(nameField.getText());
    }

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateCopyEnabled(nameField.getText());
    }

	/**
	 * Copy is disabled for an empty normalised name and for a name already in use, and enabled
	 * otherwise. For example, "" disables it, an existing basin name with kind 0 disables it, and
	 * a new name enables it.
	 */
	private void updateCopyEnabled(String name) {
		String value = FileUtil.normalizeName(name);
		if (value.isEmpty()) {
			copyButton.setEnabled(false);
		} else if (isNameUnique(value)) {
			copyButton.setEnabled(false);
		} else {
			copyButton.setEnabled(true);
		}
    }

	// Returns true when the name is already in use.
	private boolean isNameUnique(String name) {
		// Each branch sets unique to true when the name is free in the relevant namespace; the
		// negation on return makes the method answer "in use".
		boolean unique = false;

		if (kind == 0)
			unique = ProjectDataRegistry.getProject().isUniqueBasinName(name);
		else if (kind == 9) {
			// A zone configuration name is free when the basin model has no zone configuration by
			// that name. The model is released after the lookup.
			unique = basin.acquireModel().findZoneConfiguration(name) == null;
			basin.release();
		}
		else if (kind == 1)
			unique = ProjectDataRegistry.getProject().isUniqueMetName(name);
		else if (kind == 2)
			unique = ProjectDataRegistry.getProject().isUniqueControlName(name);
		else if (kind == 3)
			unique = ProjectDataRegistry.getGageData().isUniqueName(gage.getGageType(), name);
		else if (kind == 4)
			unique = ProjectDataRegistry.getPairedDataContainer().isUniqueName(table.getType(), name);
		else if (kind == 5)
			unique = ProjectDataRegistry.getGridData().isGridMissing(grid.getGridType(), name);
		else if (kind == 6)
			unique = ProjectDataRegistry.getProject().getRunManager().isNameUnused(name);
		else if (kind == 10)
			unique = ProjectDataRegistry.getProject().getForecastManager().isNameUnused(name);
		else if  (kind == 7)
			unique = ProjectDataRegistry.getProject().getOptimizationManager().isNameUnused(name);
		else if  (kind == 8)
			unique = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager().isNameAvailable(name);
		else if  (kind == 11)
			unique = ProjectDataRegistry.getProject().getMonteCarloManager().findComponent(name) == null;
		else if  (kind == 13)
			unique = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().isNameAvailable(name);
		else if  (kind == 14)
			unique = ProjectDataRegistry.getProject().getEnsembleAnalysisManager().isNameAvailable(name);
		else if  (kind == 12)
			unique = ProjectDataRegistry.getTaskManager ().isNameAvailable (name);
		// When no branch matches kind, unique stays false, so the name is reported as in use and
		// Copy stays disabled.
		return !unique;
	}
}
