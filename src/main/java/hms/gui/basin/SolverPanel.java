/*
 * Builds a Swing form that edits a subbasin's solver settings, a BasinParameters taken from its
 * transform, and writes them back on apply. The constructor attaches listeners for the element and
 * for the settings, then builds fields prefilled from the settings. updateVisibleRows keeps the
 * first fourteen components and re-adds only the rows that fit the chosen time step method and
 * warm-up option. Model changes come back through SolverListener into the refresh and select
 * methods, which read the value at once and post the field update to the Swing event thread. The
 * disposed flag makes posted updates that run after dispose do nothing.
 */
package hms.gui.basin;

import java.awt.Font;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TimeStepMethod;
import hms.model.data.DataFormats;

/**
 * Panel for setting parameters that control the accuracy and
 * performance of the computational engine.
 */
public class SolverPanel extends BasinElementPanel {

	/**
	 * Shared with SolverListener, which logs through it when a callback reaches a detached panel.
	 */
	static final Logger LOGGER = Logger
			.getLogger(SolverPanel.class.getName());

	/** Object containing model parameters */
	protected BasinParameters settings;

	/** Element name display */
	protected JLabel statusLabel;

	/** Theta title */
	protected FormLabel thetaLabel;

	/** Theta field */
	protected ValueField thetaField;

	/** Water surface tolerance title */
	protected FormLabel waterSurfaceLabel;

	/** Water surface tolerance field */
	protected ValueField waterSurfaceField;

	/** Volume tolerance title */
	protected FormLabel volumeLabel;

	/** Volume tolerance field */
	protected ValueField volumeField;

	/** Maximum number of iterations title */
	protected FormLabel maxIterationsLabel;

	/** Maximum number of iterations field */
	protected ValueField maxIterationsField;

	/** Warm up period title */
	protected FormLabel warmUpPeriodLabel;

	/** Warm up period field */
	protected ValueField warmUpPeriodField;

	/** Warm up period fraction title */
	protected FormLabel warmUpFractionLabel;

	/** Warm up period fraction field */
	protected ValueField warmUpFractionField;

	/** Maximum Courant number title */
	protected FormLabel maxCourantLabel;

	/** Maximum Courant number field */
	protected ValueField maxCourantField;

	/** Maximum time step title */
	protected FormLabel maxTimeStepLabel;

	/** Maximum time step field */
	protected ValueField maxTimeStepField;

	/** Fixed time step title */
	protected FormLabel fixedTimeStepLabel;

	/** Fixed time step field */
	protected ValueField fixedTimeStepField;

	/** Number of cores */
	protected FormLabel coresLabel;

	/** Number of cores */
	protected ComboBox<String> coresCombo;

	/** Use warm up period */
	protected FormLabel warmUpToggleLabel;

	/** Toggles use of warm up period */
	protected ComboBox<String> warmUpToggleCombo;

	/** Time step method */
	protected FormLabel timeStepMethodLabel;

	/** Time step method selector */
	protected ComboBox<String> timeStepMethodCombo;

	/** Listens for changes to the solver parameters */
	private SolverListener solverListener;

	/** Listens for changes to the basin element */
	private BasinListener basinListener;

	/**
	 * Constructor for class.
	 *
	 * @param basinElement <code>Subbasin</code> shown in the panel.
	 * @param basinModel <code>BasinModel2</code> holding the element.
	 */
	public SolverPanel(Subbasin basinElement, BasinModel2 basinModel) {
		super(basinElement, basinModel);
		// The cast requires the element's transform to be a BasinParameters; any other type throws
		// ClassCastException and the panel is never built.
		settings = (BasinParameters)subbasin.getTransform();
		basinListener = new BasinListener(this, this, subbasin);
		// Passes this panel as both owner and target; apply replaces this listener and dispose
		// detaches it.
		solverListener = new SolverListener(this, this, settings);
		// Must follow the settings assignment, because building the fields reads every value from
		// settings.
		initComponents();
	}

	/* (non-Javadoc)
	 * @see hms.gui.basin.BasinElementPanel#hasUnsavedChanges(hms.NodeType)
	 */
	@Override
	public boolean needsSave(NodeType type) {

		// Only a BASIN-type query can report unsaved work; for it, any one of the twelve editors
		// having a modified flag is enough.
		if (type.equals(NodeType.BASIN) &&
			(thetaField.isModified() ||
			 waterSurfaceField.isModified() ||
			 volumeField.isModified() ||
			 maxIterationsField.isModified() ||
			 warmUpToggleCombo.isModified() ||
			 warmUpPeriodField.isModified() ||
			 warmUpFractionField.isModified() ||
			 timeStepMethodCombo.isModified() ||
			 maxCourantField.isModified() ||
			 maxTimeStepField.isModified() ||
			 fixedTimeStepField.isModified() ||
			 coresCombo.isModified())) {
			return true;
		}

		return false;
	}

	/** Clean up. */
	@Override
	public void dispose() {
		// Each listener is detached and nulled, so a second dispose skips both blocks instead of
		// detaching twice.
		super.dispose();
		if (basinListener != null) {
			basinListener.detach();
			basinListener = null;
		}
		if (solverListener != null) {
			solverListener.detach();
			solverListener = null;
		}
		// disposed is set after settings is cleared, and every runnable posted by this class
		// checks it before touching fields or settings.
		settings = null;
		disposed = true;
	}

	@Override
	public void initComponents() {

		super.initComponents();

		Font f = this.getFont();
		// Bold version of the panel's current font, shared by the element name label and its
		// value.
		Font boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
		JLabel statusLabel2 = new JLabel(Messages.getString(
				"Element_Name_L"));
		statusLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
		statusLabel2.setToolTipText(Messages.getString(
				"Element_Name_TT"));
		statusLabel2.setFont(boldFont);

		// Starts with the element's current name; onNameChanged updates it later.
		statusLabel = new JLabel(subbasin.getName());
		statusLabel.setHorizontalAlignment(SwingConstants.LEADING);
		statusLabel.setFont(boldFont);

		String thetaText = Messages.getString("TDW_Theta");
		thetaLabel = new FormLabel(thetaText, true);
		thetaLabel.setToolTipText(Messages.getString("TDW_Theta_TT"));
		// Each field starts from the model's text when the parameter has a value, otherwise from
		// an empty string; the refresh methods below follow the same rule.
		if (settings.getTheta().hasValue()) {
			thetaField = new ValueField(settings.getTheta().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			thetaField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String waterSurfaceTolerance = Messages.getString("TDW_WaterSurfaceTolerance");
		// A unit system of 1 puts the English unit label in the caption; any other value uses the
		// metric label.
		if (basin.getUnitSystem() == 1) {
			waterSurfaceTolerance += " (" + settings.getWaterSurfaceTolerance().getEnglishUnits() +")";
		} else {
			waterSurfaceTolerance += " (" + settings.getWaterSurfaceTolerance().getMetricUnits() +")";
		}
		waterSurfaceLabel = new FormLabel(waterSurfaceTolerance, true);
		waterSurfaceLabel.setToolTipText(Messages.getString("TDW_WaterSurfaceTolerance_TT"));
		if (settings.getWaterSurfaceTolerance().hasValue()) {
			waterSurfaceField = new ValueField(
					settings.getWaterSurfaceTolerance().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			waterSurfaceField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String volumeTolerance = Messages.getString("TDW_VolumeTolerance");
		if (basin.getUnitSystem() == 1) {
			volumeTolerance += " (" + settings.getWaterSurfaceTolerance().getEnglishUnits() +")";
		} else {
			volumeTolerance += " (" + settings.getWaterSurfaceTolerance().getMetricUnits() +")";
		}
		volumeLabel = new FormLabel(volumeTolerance, true);
		volumeLabel.setToolTipText(Messages.getString("TDW_VolumeTolerance_TT"));
		if (settings.getVolumeTolerance().hasValue()) {
			volumeField = new ValueField(settings.getVolumeTolerance().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			volumeField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String maxIterations = Messages.getString("TDW_MaxIterations");
		maxIterationsLabel = new FormLabel(maxIterations, true);
		maxIterationsLabel.setToolTipText(Messages.getString("TDW_MaxIterations_TT"));
		if (settings.getMaxIterations().hasValue()) {
			maxIterationsField = new ValueField(
					settings.getMaxIterations().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			maxIterationsField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String timeStepMethod = Messages.getString("TDW_TimeStepMethod");
		timeStepMethodLabel = new FormLabel(timeStepMethod, true);
		timeStepMethodLabel.setToolTipText(Messages.getString("TDW_TimeStepMethod_TT"));
		// The combo is filled before a selection is made, because selectTimeStepMethod picks from
		// the choices populateTimeStepMethods loads.
		timeStepMethodCombo = new ComboBox<String>(DataFormats.DateFormat.create());
		populateTimeStepMethods();
		// true applies the model's method immediately, since the form is still being built on the
		// calling thread.
		selectTimeStepMethod(true);

		String maxCourantNumber = Messages.getString("TDW_MaxCourantNumber");
		maxCourantLabel = new FormLabel(maxCourantNumber, true);
		maxCourantLabel.setToolTipText(Messages.getString("TDW_MaxCourantNumber_TT"));
		if (settings.getMaxCourantNumber().hasValue()) {
			maxCourantField = new ValueField(
					settings.getMaxCourantNumber().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			maxCourantField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		// Maximum and fixed time step captions and fields both come from the single time step
		// parameter; apply decides which field is written back.
		String maxTimeStep = Messages.getString("TDW_MaxTimeStep") +
				" (" + settings.getTimeStep().getUnits() + ")";
		maxTimeStepLabel = new FormLabel(maxTimeStep, true);
		maxTimeStepLabel.setToolTipText(Messages.getString("TDW_MaxTimeStep_TT"));
		if (settings.getTimeStep().hasValue()) {
			maxTimeStepField = new ValueField(
					settings.getTimeStep().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			maxTimeStepField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String fixedTimeStep = Messages.getString("TDW_FixedTimeStep") +
				" (" + settings.getTimeStep().getUnits() + ")";
		fixedTimeStepLabel = new FormLabel(fixedTimeStep, true);
		fixedTimeStepLabel.setToolTipText(Messages.getString("TDW_FixedTimeStep_TT"));
		// Starts with the same text as maxTimeStepField, because both read settings.getTimeStep().
		if (settings.getTimeStep().hasValue()) {
			fixedTimeStepField = new ValueField(
					settings.getTimeStep().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			fixedTimeStepField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String warmUpToggle = Messages.getString("TDW_UseWarmUpPeriod");
		warmUpToggleLabel = new FormLabel(warmUpToggle, true);
		warmUpToggleLabel.setToolTipText(Messages.getString("TDW_UseWarmUpPeriod_TT"));
		warmUpToggleCombo = new ComboBox<String>(DataFormats.DateFormat.create());
		populateWarmUpOptions();
		// Immediate selection so that updateVisibleRows, called at the end of this method, sees
		// the model's warm-up choice.
		selectWarmUp(true);

		String warmUpPeriod = Messages.getString("TDW_WarmUpPeriod") +
				" (" + settings.getWarmUpPeriod().getUnits() + ")";
		warmUpPeriodLabel = new FormLabel(warmUpPeriod, true);
		warmUpPeriodLabel.setToolTipText(Messages.getString("TDW_WarmUpPeriod_TT"));
		if (settings.getWarmUpPeriod().hasValue()) {
			warmUpPeriodField = new ValueField(
					settings.getWarmUpPeriod().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			warmUpPeriodField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String warmUpFraction = Messages.getString("TDW_WarmUpPeriodFraction");
		warmUpFractionLabel = new FormLabel(warmUpFraction, true);
		warmUpFractionLabel.setToolTipText(Messages.getString("TDW_WarmUpPeriodFraction_TT"));
		if (settings.getWarmUpFraction().hasValue()) {
			warmUpFractionField = new ValueField(
					settings.getWarmUpFraction().toString(),
					DataFormats.DateTextFilter.create());
		} else {
			warmUpFractionField = new ValueField("", DataFormats.DateTextFilter.create());
		}

		String coresText = Messages.getString("TDW_NumberOfCores");
		coresLabel = new FormLabel(coresText, true);
		coresLabel.setToolTipText(Messages.getString("TDW_NumberOfCores_TT"));
		coresCombo = new ComboBox<String>(DataFormats.DateFormat.create());
		populateCores();
		// The model's core count is selected only after populateCores has listed the counts this
		// machine offers.
		selectCores(true);

		// Configure panel layout
		TableLayout layout = new TableLayout(13, 2);
		// The layout has 13 rows of two columns, one for each label and editor pair added below;
		// updateVisibleRows later shows fewer pairs.
		layout.setColumnFraction(0, 0.75d);
		layout.setColumnFraction(1, 0.5d);
		layout.setColumnAlignment(0, TableLayout.ALIGN_LEFT);
		layout.setColumnAlignment(1, TableLayout.ALIGN_FILL);
		layout.setRowHeight(0, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(1, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(2, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(3, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(4, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(5, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(6, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(7, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(8, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(9, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(10, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(11, TableLayout.PREFERRED_SIZE);
		layout.setRowHeight(12, TableLayout.PREFERRED_SIZE);
		layout.setInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);

		// Column 0 holds the captions; every row's caption cell gets the same centre alignment.
		layout.setCellAlignment(0, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(1, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(2, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(3, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(4, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(5, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(6, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(7, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(8, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(9, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(10, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(11, 0, TableLayout.ALIGN_CENTER);
		layout.setCellAlignment(12, 0, TableLayout.ALIGN_CENTER);

		layout.setCellAnchor(0, 0, TableLayout.ALIGN_CENTER);
		// Column 0 gets no extra-space weight and column 1 gets all of it.
		layout.setColumnWeight(0, 0.0d);
		layout.setColumnWeight(1, 1.0d);

		setLayout(layout);

		// Components are added in label, editor order, which updateVisibleRows relies on: indices
		// 0 to 13 are the name, status, theta, water surface, volume, iterations and time step
		// method pairs.
		add(nameLabel);
		add(valueLabel);

		add(statusLabel2);
		add(statusLabel);

		add(thetaLabel);
		add(thetaField);

		add(waterSurfaceLabel);
		add(waterSurfaceField);

		add(volumeLabel);
		add(volumeField);

		add(maxIterationsLabel);
		add(maxIterationsField);

		add(timeStepMethodLabel);
		add(timeStepMethodCombo);

		add(maxCourantLabel);
		add(maxCourantField);

		add(maxTimeStepLabel);
		add(maxTimeStepField);

		add(fixedTimeStepLabel);
		add(fixedTimeStepField);

		add(warmUpToggleLabel);
		add(warmUpToggleCombo);

		add(warmUpPeriodLabel);
		add(warmUpPeriodField);

		add(warmUpFractionLabel);
		add(warmUpFractionField);

		add(coresLabel);
		add(coresCombo);

		// Changing the method rebuilds the rows, so the adaptive rows are swapped for the fixed
		// step row or back.
		timeStepMethodCombo.addActionListener(evt -> updateVisibleRows());

		// false defers re-enabling to the event thread, after the row rebuild triggered by the
		// listener above.
		timeStepMethodCombo.addActionListener(evt -> setFieldsEnabled(false));

		// Changing the warm-up option shows or hides the warm-up period and fraction rows.
		warmUpToggleCombo.addActionListener(evt -> updateVisibleRows());

		warmUpToggleCombo.addActionListener(evt -> setFieldsEnabled(false));

		// The constructor adds all 13 pairs, so the first rebuild drops the rows that do not fit
		// the initial selections.
		updateVisibleRows();

		setFieldsEnabled(true);
	}

	/** Displays rows based on current parameter choices. */
	final void updateVisibleRows() {
		String choice;
		// For example, with all 13 pairs present the count is 26, and the loop below removes index
		// 14 twelve times, leaving 14.
		int numberOfComponents = this.getComponentCount();
		// The first 14 components are always shown; the rest are rebuilt
		if (numberOfComponents > 14) {
			// Removing index 14 repeatedly shifts each later component down, so n - 14 removals
			// clear everything past the fixed rows.
			for (int i = numberOfComponents; i > 14; i--) {
				this.remove(14);
			}
		}
		choice = (String)timeStepMethodCombo.getSelectedItem();
		// Adaptive shows the Courant and maximum step pairs; any other choice shows only the fixed
		// step pair.
		if (Messages.getString("TDW_TimeStepMethodAdaptive").equalsIgnoreCase(choice)) {
			this.add(maxCourantLabel);
			this.add(maxCourantField);
			this.add(maxTimeStepLabel);
			this.add(maxTimeStepField);
		} else {
			this.add(fixedTimeStepLabel);
			this.add(fixedTimeStepField);
		}
		// The warm-up toggle is always re-added, so a user can turn the period rows back on.
		this.add(warmUpToggleLabel);
		this.add(warmUpToggleCombo);
		choice = (String)warmUpToggleCombo.getSelectedItem();
		// For example, adaptive with warm-up Yes rebuilds 14 + 4 + 2 + 4 + 2 = 26 components;
		// fixed with No rebuilds 14 + 2 + 2 + 2 = 20.
		if (Messages.getString("TDW_WarmUpPeriod_Yes").equalsIgnoreCase(choice)) {
			this.add(warmUpPeriodLabel);
			this.add(warmUpPeriodField);
			this.add(warmUpFractionLabel);
			this.add(warmUpFractionField);
		}
		// Cores is re-added last so it stays at the bottom whatever rows precede it.
		this.add(coresLabel);
		this.add(coresCombo);
		// Components were added and removed directly, so the layout must be redone and the panel
		// repainted for the change to show.
		this.invalidate();
		this.validate();
		this.repaint();
	}

	/** Sets enabling based on whether user can save parameters. */
	public void setFieldsEnabled(boolean busyFlag) {
		// Save permission is read once here, before any deferral, so the posted runnable applies
		// the value as it was at call time.
		final boolean selectedBasinAcquiredSnapshot = basin.savePermitted();
		// true sets all twelve editors now; false posts the same work to the event thread, as the
		// combo listeners do.
		if (busyFlag) {
			if (selectedBasinAcquiredSnapshot) {
				thetaField.setEnabled(true);
				waterSurfaceField.setEnabled(true);
				volumeField.setEnabled(true);
				maxIterationsField.setEnabled(true);
				warmUpToggleCombo.setEnabled(true);
				warmUpPeriodField.setEnabled(true);
				warmUpFractionField.setEnabled(true);
				timeStepMethodCombo.setEnabled(true);
				maxCourantField.setEnabled(true);
				maxTimeStepField.setEnabled(true);
				fixedTimeStepField.setEnabled(true);
				coresCombo.setEnabled(true);
			} else {
				thetaField.setEnabled(false);
				waterSurfaceField.setEnabled(false);
				volumeField.setEnabled(false);
				maxIterationsField.setEnabled(false);
				warmUpToggleCombo.setEnabled(false);
				warmUpPeriodField.setEnabled(false);
				warmUpFractionField.setEnabled(false);
				timeStepMethodCombo.setEnabled(false);
				maxCourantField.setEnabled(false);
				maxTimeStepField.setEnabled(false);
				fixedTimeStepField.setEnabled(false);
				coresCombo.setEnabled(false);
			}
		} else {
			// Unlike the select and refresh methods, this runnable does not check disposed.
			SwingUtilities.invokeLater(() -> {
				if (selectedBasinAcquiredSnapshot) {
					thetaField.setEnabled(true);
					waterSurfaceField.setEnabled(true);
					volumeField.setEnabled(true);
					maxIterationsField.setEnabled(true);
					warmUpToggleCombo.setEnabled(true);
					warmUpPeriodField.setEnabled(true);
					warmUpFractionField.setEnabled(true);
					timeStepMethodCombo.setEnabled(true);
					maxCourantField.setEnabled(true);
					maxTimeStepField.setEnabled(true);
					fixedTimeStepField.setEnabled(true);
					coresCombo.setEnabled(true);
				} else {
					thetaField.setEnabled(false);
					waterSurfaceField.setEnabled(false);
					volumeField.setEnabled(false);
					maxIterationsField.setEnabled(false);
					warmUpToggleCombo.setEnabled(false);
					warmUpPeriodField.setEnabled(false);
					warmUpFractionField.setEnabled(false);
					timeStepMethodCombo.setEnabled(false);
					maxCourantField.setEnabled(false);
					maxTimeStepField.setEnabled(false);
					fixedTimeStepField.setEnabled(false);
					coresCombo.setEnabled(false);
				}
			});
		}
	}

	/** Load available time step selections into list. */
	protected void populateTimeStepMethods() {

		Vector<String> timeStepMethods = new Vector<String>();
		// Index 0 is adaptive and index 1 fixed; updateVisibleRows and apply tell them apart by
		// comparing the combo text.
		timeStepMethods.add(0, Messages.getString("TDW_TimeStepMethodAdaptive"));
		timeStepMethods.add(1, Messages.getString("TDW_TimeStepMethodFixed"));
		timeStepMethodCombo.setModel(new DefaultComboBoxModel<String>(timeStepMethods));
	}

	/**
	 * Adjusts time step method when it changes.
	 * @param busyFlag <code>true</code> to update immediately, <code>false</code>
	 *  to update later on the Swing event thread.
	 */
	protected void selectTimeStepMethod(boolean busyFlag) {

		TimeStepMethod method;
		String choice;

		// The original value is recorded in both branches, so after a model-driven change the
		// combo counts as unmodified for needsSave.
		if (busyFlag) {
			method = settings.getTimeStepMethod();
			choice = (String)timeStepMethodCombo.getSelectedItem();
			if (TimeStepMethod.ADAPTIVE.equals(method)) {
				// The selection is only changed when it differs from the model, ignoring case.
				if (!Messages.getString("TDW_TimeStepMethodAdaptive").equalsIgnoreCase(choice)) {
					timeStepMethodCombo.setSelectedItem(Messages.getString("TDW_TimeStepMethodAdaptive"));
				}
				timeStepMethodCombo.setOriginalValue(Messages.getString("TDW_TimeStepMethodAdaptive"));
			} else {
				if (!Messages.getString("TDW_TimeStepMethodFixed").equalsIgnoreCase(choice)) {
					timeStepMethodCombo.setSelectedItem(Messages.getString("TDW_TimeStepMethodFixed"));
				}
				timeStepMethodCombo.setOriginalValue(Messages.getString("TDW_TimeStepMethodFixed"));
			}
		} else {
			// The model method and the current choice are read now; the runnable compares those
			// captured values, not the state when it runs.
			method = settings.getTimeStepMethod();
			choice = (String)timeStepMethodCombo.getSelectedItem();
			SwingUtilities.invokeLater(() -> {
				// Skips the update when dispose ran before the queued task executed.
				if (disposed) {
					return;
				}
				if (TimeStepMethod.ADAPTIVE.equals(method)) {
					if (!Messages.getString("TDW_TimeStepMethodAdaptive").equalsIgnoreCase(choice)) {
						timeStepMethodCombo.setSelectedItem(Messages.getString("TDW_TimeStepMethodAdaptive"));
					}
					timeStepMethodCombo.setOriginalValue(Messages.getString("TDW_TimeStepMethodAdaptive"));
				} else {
					if (!Messages.getString("TDW_TimeStepMethodFixed").equalsIgnoreCase(choice)) {
						timeStepMethodCombo.setSelectedItem(Messages.getString("TDW_TimeStepMethodFixed"));
					}
					timeStepMethodCombo.setOriginalValue(Messages.getString("TDW_TimeStepMethodFixed"));
				}
			});
		}
	}

	/** Load warm up period choices into list. */
	protected void populateWarmUpOptions() {

		Vector<String> options = new Vector<String>();
		// Index 0 is No and index 1 is Yes; only the Yes text turns on the warm-up rows and flag.
		options.add(0, Messages.getString("TDW_WarmUpPeriod_No"));
		options.add(1, Messages.getString("TDW_WarmUpPeriod_Yes"));
		warmUpToggleCombo.setModel(new DefaultComboBoxModel<String>(options));
	}

	/**
	 * Adjusts warm up period choice as it changes.
	 * @param busyFlag <code>true</code> to update immediately, <code>false</code>
	 *  to update later on the Swing event thread.
	 */
	protected void selectWarmUp(boolean busyFlag) {

		if (busyFlag) {
			// Selection and original value are set together, so the toggle reads as unmodified
			// after this call.
			if (settings.isWarmUpUsed()) {
				warmUpToggleCombo.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_Yes"));
				warmUpToggleCombo.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_Yes"));
			} else {
				warmUpToggleCombo.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_No"));
				warmUpToggleCombo.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_No"));
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				// The disposed check must come first, because this runnable reads settings, which
				// dispose sets to null.
				if (disposed) {
					return;
				}
				if (settings.isWarmUpUsed()) {
					warmUpToggleCombo.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_Yes"));
					warmUpToggleCombo.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_Yes"));
				} else {
					warmUpToggleCombo.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_No"));
					warmUpToggleCombo.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_No"));
				}
			});
		}
	}

	/** Load available core counts into list. */
	protected void populateCores() {

		Vector<String> numberOfCores = new Vector<String>();
		// Offers 1 through the processor count reported by the JVM; with 8 processors the list is
		// "1" to "8".
		int cores = Runtime.getRuntime().availableProcessors();
		for (int i = 1; i <= cores; i++) {
			numberOfCores.add(String.valueOf(i));
		}
		coresCombo.setModel(new DefaultComboBoxModel<String>(numberOfCores));
	}

	/**
	 * Selects the number of cores held by the model.
	 * @param busyFlag <code>true</code> to update immediately, <code>false</code>
	 *  to update later on the Swing event thread.
	 */
	protected void selectCores(boolean busyFlag) {

		String choice;

		if (busyFlag) {
			// The model's core count is turned into text to match the combo entries; empty text
			// falls back to "1".
			choice = String.valueOf(settings.getNumberOfCores().getValue());
			if (choice.length() > 0) {
				coresCombo.setSelectedItem(choice);
				coresCombo.setOriginalValue(choice);
			} else {
				coresCombo.setSelectedItem(String.valueOf(1));
				coresCombo.setOriginalValue(String.valueOf(1));
			}
		} else {
			// The value is captured before posting, so the runnable uses the count as it was at
			// call time.
			choice = String.valueOf(settings.getNumberOfCores().getValue());
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				if (choice.length() > 0) {
					coresCombo.setSelectedItem(choice);
					coresCombo.setOriginalValue(choice);
				} else {
					coresCombo.setSelectedItem(String.valueOf(1));
					coresCombo.setOriginalValue(String.valueOf(1));
				}
			});
		}
	}

	/**
	 * Initialize model parameters from values entered by user.
	 *
	 * @return <code>boolean</code> always <code>true</code>.
	 */
	@Override
	public boolean apply() {
		// The settings listener is detached before writing back, so it cannot refresh the form
		// while the fields are being read; a new one is attached at the end.
		if (solverListener != null) {
			solverListener.detach();
			solverListener = null;
		}
		// Nothing below changes result, so apply returns true.
		boolean result = true;
		settings.setTheta(thetaField.getText());
		settings.setWaterSurfaceTolerance(waterSurfaceField.getText());
		settings.setVolumeTolerance(volumeField.getText());
		settings.setMaxIterations(maxIterationsField.getText());
		String timeStepMethod = (String)timeStepMethodCombo.getSelectedItem();
		// Adaptive is chosen when the combo text matches ADAPTIVE's display name, ignoring case;
		// any other text selects FIXED and writes the fixed step field instead.
		if (TimeStepMethod.ADAPTIVE.getDisplayName().equalsIgnoreCase(timeStepMethod)) {
			settings.setTimeStepMethod(TimeStepMethod.ADAPTIVE);
			settings.setTimeStep(maxTimeStepField.getText());
		} else {
			settings.setTimeStepMethod(TimeStepMethod.FIXED);
			settings.setTimeStep(fixedTimeStepField.getText());
		}
		// The Courant number is written whichever method is selected, as are the warm-up period
		// and fraction below whatever the toggle says.
		settings.setMaxCourantNumber(maxCourantField.getText());
		String warmUpString = warmUpToggleCombo.getSelectedItem().toString();
		// Only the Yes text turns warm-up on; any other selection turns it off.
		if (Messages.getString("TDW_WarmUpPeriod_Yes").equalsIgnoreCase(warmUpString)) {
			settings.setWarmUpUsed(true);
		} else {
			settings.setWarmUpUsed(false);
		}
		settings.setWarmUpPeriod(warmUpPeriodField.getText());
		settings.setWarmUpFraction(warmUpFractionField.getText());
		// Stored as the selected text, for example "4".
		settings.setNumberOfCores((String)coresCombo.getSelectedItem());
		// Rebuilt last, so refresh callbacks resume for any later changes to settings.
		solverListener = new SolverListener(this, this, settings);
		return result;
	}

	@Override
	public void onNameChanged(String name) {
		// Posted to the event thread, with a disposed check, so a rename cannot update a panel
		// that has since been disposed.
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			statusLabel.setText(name);
		});
	}

	@Override
	public void reload() {
		// Each refresh and select call here reads the model now and queues its field update, so
		// the updates run later on the event thread in this order.
		refreshThetaField();
		refreshWaterSurfaceTolerance();
		refreshVolumeTolerance();
		refreshMaxIterations();
		// false because reload may run off the event thread; the combo update is queued like the
		// field refreshes.
		selectTimeStepMethod(false);
		refreshMaxCourant();
		refreshMaxTimeStep();
		selectWarmUp(false);
		refreshWarmUpPeriod();
		refreshWarmUpFraction();
		selectCores(false);
	}

	/** Refresh theta display. */
	final void refreshThetaField() {
		String value;
		// A parameter with no value is shown as an empty field rather than as its text.
		if (settings.getTheta().hasValue()) {
			value = settings.getTheta().toString();
		} else {
			value = "";
		}
		// The value is read on the calling thread and only the setInitialText call is posted to
		// the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			// setInitialText takes the place of a plain setText here, as in every refresh method.
			thetaField.setInitialText(value);
		});
	}

	/** Refresh water surface tolerance display. */
	final void refreshWaterSurfaceTolerance() {
		String value;
		if (settings.getWaterSurfaceTolerance().hasValue()) {
			value = settings.getWaterSurfaceTolerance().toString();
		} else {
			value = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			waterSurfaceField.setInitialText(value);
		});
	}

	/** Refresh volume tolerance display. */
	final void refreshVolumeTolerance() {
		String value;
		if (settings.getVolumeTolerance().hasValue()) {
			value = settings.getVolumeTolerance().toString();
		} else {
			value = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			volumeField.setInitialText(value);
		});
	}

	/** Refresh maximum iterations display. */
	final void refreshMaxIterations() {
		String value;
		if (settings.getMaxIterations().hasValue()) {
			value = settings.getMaxIterations().toString();
		} else {
			value = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			maxIterationsField.setInitialText(value);
		});
	}

	/** Refresh courant display. */
	final void refreshMaxCourant() {
		String value;
		if (settings.getMaxCourantNumber().hasValue()) {
			value = settings.getMaxCourantNumber().toString();
		} else {
			value = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			maxCourantField.setInitialText(value);
		});
	}

	/** Refresh maximum time step display. */
	final void refreshMaxTimeStep() {
		String value;
		// The maximum time step refresh shows the shared time step value in both the maximum and
		// fixed step fields.
		if (settings.getTimeStep().hasValue()) {
			value = settings.getTimeStep().toString();
		} else {
			value = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			// The same text goes to both step fields, so whichever one updateVisibleRows shows
			// matches the model.
			maxTimeStepField.setInitialText(value);
			fixedTimeStepField.setInitialText(value);
		});
	}

	/** Refresh warm period display. */
	final void refreshWarmUpPeriod() {
		String value;
		if (settings.getWarmUpPeriod().hasValue()) {
			value = settings.getWarmUpPeriod().toString();
		} else {
			value = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			warmUpPeriodField.setInitialText(value);
		});
	}

	/** Refresh warm up period fraction display. */
	final void refreshWarmUpFraction() {
		String value;
		if (settings.getWarmUpFraction().hasValue()) {
			value = settings.getWarmUpFraction().toString();
		} else {
			value = "";
		}
		// Same read-then-post pattern as the other refresh methods, skipped when disposed.
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				return;
			}
			warmUpFractionField.setInitialText(value);
		});
	}
}
