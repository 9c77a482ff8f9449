package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.radiation.shortwave.HargreavesMethod;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel with input parameters for Hargreaves Method.
 */
public class HargreavesPanel extends BasePanel
	implements Editable {
	// Data members
	/**
	 * Current MetModel to configure.
	 */
	protected MetModel model;

	/**
	 * Meteorological method, edited by this panel.
	 */
	protected HargreavesMethod method;

	/**
	 * Shows the name of the meteorologic model.
	 */
	protected JLabel nameLabel;

	/**
	 * Longitude degrees.
	 */
	protected FormLabel longitudeDegreesLabel;
	protected ValueField longitudeDegrees;

	/**
	 * Longitude minutes.
	 */
	protected FormLabel longitudeMinutesLabel;
	protected ValueField longitudeMinutes;

	/**
	 * Longitude seconds.
	 */
	protected FormLabel longitudeSecondsLabel;
	protected ValueField longitudeSeconds;

	/**
	 * 0 = deg, min, sec.
	 * 1 = deg only.
	 */
	int mode;

	/**
	 * Coefficient.
	 */
	protected FormLabel coefficientLabel;
	protected ValueField coefficientField;

	// Members
	/**
	 * Detect changes in the Hargreaves method.
	 */
	private RadiationGridListener radiationListener;

	/**
	 * Detect changes in the met model.
	 */
	private StationWatcher stationWatcher;

	/**
	 * Detect changes in the program settings.
	 */
	private TempGridListener tempListener;

	// Constructors
	/**
	 * Creates the panel for the shortwave method of the given model.
	 *
	 * @param model  met model to edit
	 */
	public HargreavesPanel(MetModel model) {
		// Order matters: model, method and mode must all be set before buildUi runs, because it
		// reads the name, the time zone coordinate, the coefficient and the save permission, and
		// it picks the fields by mode.
		this.model = model;
		stationWatcher = new StationWatcher(this, this.model);
		// The cast assumes the model's shortwave method is a HargreavesMethod; any other type
		// throws a ClassCastException here.
		method = (HargreavesMethod) this.model.getShortwaveMethod();
		radiationListener = new RadiationGridListener(this, this, method);

		// Get the lat-long display mode
		mode = ProjectDataRegistry.getSettings().getLatitudeLongitudeDisplay();

		// Detect changes in program settings
		tempListener = new TempGridListener(this, this, ProjectDataRegistry.getSettings());

		// Add all components to the panel
		buildUi();
	}

	// Begin Editable implementation
	/** {@inheritDoc} */
	@Override
	public boolean needsSave(NodeType nodeType) {
		// Only MET nodes are saved through this panel, and any other node type reports no pending
		// change. All four fields are checked in every mode, hidden ones included.
		if (nodeType.equals(NodeType.MET)) {
			if (longitudeDegrees.isModified() ||
				longitudeMinutes.isModified() ||
				longitudeSeconds.isModified() ||
				coefficientField.isModified()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean apply() {
		// This becomes false when either the longitude or the coefficient setter returns a
		// non-zero code. Whatever the setters accept is still written.
		boolean result = true;

		// Release the radiation listener
		if (radiationListener != null) {
			// The listener stays detached while the method is written and a new one is attached
			// before returning.
			radiationListener.release();
			radiationListener = null;
		}

		// This stays 0 unless mode 0 fails to parse or setDms returns a code. Mode 1 never changes
		// it.
		int retLon = 0;

		if (mode == 0) {
			// Integer.MIN_VALUE marks an empty field. If all three are empty the coordinate is
			// reset. Otherwise each blank part counts as 0, so "12" with blank minutes and seconds
			// becomes 12, 0, 0.
			int longitudeDegrees = Integer.MIN_VALUE;
			int longitudeMinutes = Integer.MIN_VALUE;
			int longitudeSeconds = Integer.MIN_VALUE;

			// The parts are written through the CoordinateValue returned by getTimeZone.
			CoordinateValue longitude = method.getTimeZone();

			try {
				// Fields could be empty
				if (this.longitudeDegrees.getText().length() > 0) {
					longitudeDegrees = Integer.parseInt(this.longitudeDegrees.getText());
				}
				if (this.longitudeMinutes.getText().length() > 0) {
					longitudeMinutes = Integer.parseInt(this.longitudeMinutes.getText());
				}
				if (this.longitudeSeconds.getText().length() > 0) {
					longitudeSeconds = Integer.parseInt(this.longitudeSeconds.getText());
				}
				// All three fields could be empty
				if (longitudeDegrees == Integer.MIN_VALUE &&
					longitudeMinutes == Integer.MIN_VALUE &&
					longitudeSeconds == Integer.MIN_VALUE) {
					longitude.reset();
				} else {
					if (longitudeDegrees == Integer.MIN_VALUE) {
						longitudeDegrees = 0;
					}
					if (longitudeMinutes == Integer.MIN_VALUE) {
						longitudeMinutes = 0;
					}
					if (longitudeSeconds == Integer.MIN_VALUE) {
						longitudeSeconds = 0;
					}
					// A non-zero return from setDms makes apply report failure.
					retLon = longitude.setDms(longitudeDegrees,
						longitudeMinutes, longitudeSeconds);
				}
			} catch (NumberFormatException e) {
				// Any non-integer text, a decimal included, makes the longitude fail with -1, and
				// nothing is written to the coordinate.
				retLon = -1;
			}
		} else if (mode == 1) {
			double longitudeDecimalDegrees = -3.4028234663852886E38;

			CoordinateValue longitude = method.getTimeZone();

			// In decimal mode only the degrees field is read. Text that ParameterValue cannot
			// parse resets the coordinate instead of failing apply.
			if (this.longitudeDegrees.getText().length() > 0) {
				ParameterValue longitudeValue = new ParameterValue();
				// The separator comes from the program settings, so the same text can parse
				// differently under another setting.
				int decimalSeparator =
					ProjectDataRegistry.getSettings().getDecimalSeparator();
				longitudeValue.parse(this.longitudeDegrees.getText(),
					decimalSeparator);
				if (longitudeValue.hasValue()) {
					longitude.setDegrees(longitudeValue.getValue());
				} else {
					longitude.reset();
				}
			} else {
				longitude.reset();
			}
		}

		// Set the coefficient
		int retCoefficient = method.setCoefficientFromString(coefficientField.getText());

		// Pass a false up to the GUI if one of the methods returns non-zero
		if (retLon != 0) {
			result = false;
		}
		if (retCoefficient != 0) {
			result = false;
		}

		// Create a new radiation listener
		radiationListener = new RadiationGridListener(this, this, method);

		return result;
	} // apply()

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// Begin: Release listeners
		if (radiationListener != null) {
			radiationListener.release();
			radiationListener = null;
		}
		if (stationWatcher != null) {
			stationWatcher.release();
			stationWatcher = null;
		}
		if (tempListener != null) {
			tempListener.detach();
			tempListener = null;
		}
		// End: Release listeners

		model = null;
		// Once model and method are null, reload, refreshCoordinates and updateEnabledState would
		// throw a NullPointerException.
		method = null;

		// Runnables already queued on the event thread read this flag and return without touching
		// the fields.
		disposed = true;
	} // dispose()
	// End Editable implementation

	// Implementation methods
	/**
	 * Builds the panel components.
	 */
	public void buildUi() {
		// Bold variant of the default font
		Font defaultFont = getFont();
		Font panelFont = new Font(defaultFont.getName(),
			Font.BOLD, defaultFont.getSize());

		// Node name label
		JLabel nameTitleLabel = new JLabel(Messages.getText("Met_Name_L"));
		nameTitleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameTitleLabel.setToolTipText(Messages.getText("Met_Name_TT"));
		nameTitleLabel.setFont(panelFont);
		nameLabel = new JLabel(model.name());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(panelFont);

		// Longitude fields
		longitudeDegreesLabel =
			new FormLabel(Messages.getText("Hargreaves_LonDeg_L"), true);
		longitudeDegreesLabel.setToolTipText(
			Messages.getText("Hargreaves_LonDeg_TT"));
		this.longitudeMinutesLabel =
			new FormLabel(Messages.getText("Hargreaves_LonMin_L"), true);
		this.longitudeMinutesLabel.setToolTipText(
			Messages.getText("Hargreaves_LonMin_TT"));
		longitudeSecondsLabel =
			new FormLabel(Messages.getText("Hargreaves_LonSec_L"), true);
		longitudeSecondsLabel.setToolTipText(
			Messages.getText("Hargreaves_LonSec_TT"));
		// In modes 0 and 1 all three longitude fields are created. In mode 1 minutes and seconds
		// stay empty and are hidden by updateVisibility.
		if (mode == 0) {
			CoordinateValue longitude = method.getTimeZone();

			if (longitude.isSet()) {
				longitudeDegrees = new ValueField(longitude.getDegreesText(),
					DataFormats.DateTextFilter.getFormat());
			} else {
				longitudeDegrees =
					new ValueField("", DataFormats.DateTextFilter.getFormat());
			}
			if (longitude.isSet()) {
				longitudeMinutes = new ValueField(longitude.getMinutesText(),
					DataFormats.DateTextFilter.getFormat());
			} else {
				longitudeMinutes =
					new ValueField("", DataFormats.DateTextFilter.getFormat());
			}
			if (longitude.isSet()) {
				longitudeSeconds = new ValueField(longitude.getSecondsText(),
					DataFormats.DateTextFilter.getFormat());
			} else {
				longitudeSeconds =
					new ValueField("", DataFormats.DateTextFilter.getFormat());
			}
		} else if (mode == 1) {
			CoordinateValue longitude = method.getTimeZone();

			if (longitude.isSet()) {
				double longitudeValue = longitude.getDegrees();
				ParameterValue longitudeFormatted = new ParameterValue();
				// This uses the same formatting as CoordinateDisplayUpdater, so a reload shows the
				// same text that buildUi showed.
				longitudeFormatted.setValue(longitudeValue, 5);
				longitudeDegrees =
					new ValueField(longitudeFormatted.toString(),
						DataFormats.DateTextFilter.getFormat());
			} else {
				longitudeDegrees =
					new ValueField("", DataFormats.DateTextFilter.getFormat());
			}
			longitudeMinutes = new ValueField("", DataFormats.DateTextFilter.getFormat());
			longitudeSeconds = new ValueField("", DataFormats.DateTextFilter.getFormat());
		}

		// Coefficient
		final String coefficientString = Messages.getText("Hargreaves_Coefficient_L");
		// The units of the coefficient value are appended in parentheses to the label text.
		final String str = coefficientString.concat(" (" +
			method.getCoefficientValue().getUnits() + ")");
		coefficientLabel = new FormLabel(str, true);
		coefficientLabel.setToolTipText(Messages.getText("Hargreaves_Coefficient_TT"));
		if (method.getCoefficientValue().hasValue()) {
			coefficientField = new ValueField(method.getCoefficientValue().toString(),
				DataFormats.DateTextFilter.getFormat());
		} else {
			coefficientField = new ValueField("", DataFormats.DateTextFilter.getFormat());
		}

		// Five rows of label and field pairs, matching the ten add calls below.
		TableLayout layout = new TableLayout(5, 2);
		layout.setRowWeight(0, 0.75);
		layout.setRowWeight(1, 0.5);
		layout.setColumnAlignment(0, TableLayout.RIGHT);
		layout.setColumnAlignment(1, TableLayout.LEFT);
		layout.setRowAlignment(0, TableLayout.CENTER);
		layout.setRowAlignment(1, TableLayout.CENTER);
		layout.setRowAlignment(2, TableLayout.CENTER);
		layout.setRowAlignment(3, TableLayout.CENTER);
		layout.setRowAlignment(4, TableLayout.CENTER);
		layout.setMargins(12, 4, 4, 4);
		layout.setRowGap(2);
		layout.setColumnGap(4);

		// Cells are addressed as (row, column), zero based.
		layout.setCellAlignment(0, 0, TableLayout.FILL);
		layout.setCellAlignment(1, 0, TableLayout.FILL);
		layout.setCellAlignment(2, 0, TableLayout.FILL);
		layout.setCellAlignment(3, 0, TableLayout.FILL);
		layout.setCellAlignment(4, 0, TableLayout.FILL);
		layout.setCellFill(0, 0, TableLayout.FILL);

		// The label column keeps its width and the field column takes all extra width.
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);

		setLayout(layout);

		// Components are added in label, field pairs, one pair per layout row.
		add(nameTitleLabel);
		add(nameLabel);
		add(longitudeDegreesLabel);
		add(longitudeDegrees);
		add(longitudeMinutesLabel);
		add(longitudeMinutes);
		add(longitudeSecondsLabel);
		add(longitudeSeconds);
		add(coefficientLabel);
		add(coefficientField);

		// Update the look
		updateVisibility(true);
		// Both calls pass true, so they apply directly on the calling thread rather than queueing
		// a runnable.
		updateEnabledState(true);
	} // buildUi()

	/**
	 * Sets the lat-long display mode.
	 *
	 * @param mode  int
	 */
	protected void setMode(int mode) {
		this.mode = mode;
	}

	/** {@inheritDoc} */
	@Override
	public void reload() {
		// Both refreshes queue their field updates on the event thread.
		refreshCoordinates();
		refreshCoefficient();
	}

	/**
	 * Update the Coordinate fields shown on screen.
	 */
	protected void refreshCoordinates() {
		// Only the coordinate object is captured here. Its values are read when the runnable runs,
		// so changes made before then are shown.
		CoordinateValue longitude = method.getTimeZone();
		SwingUtilities.invokeLater(new CoordinateDisplayUpdater(this, longitude));
	}

	/**
	 * The coefficient text is taken now. An unset value shows as an empty field.
	 */
	protected void refreshCoefficient() {
		String coefficientText;
		if (method.getCoefficientValue().hasValue()) {
			coefficientText = method.getCoefficientValue().toString();
		} else {
			coefficientText = "";
		}
		SwingUtilities.invokeLater(new CoefficientFieldUpdater(this, coefficientText));
	}

	/** {@inheritDoc} */
	@Override
	public void setText(String nodeName) {
		// Queued on the event thread, and ignored if the panel is disposed before it runs.
		SwingUtilities.invokeLater(new NameLabelUpdater(this, nodeName));
	}

	/**
	 * True applies visibility now on the calling thread; false queues a VisibilityUpdater. Mode 0
	 * shows degrees, minutes and seconds, mode 1 shows degrees only, and other modes leave the
	 * longitude fields as they are. The coefficient row is always shown.
	 */
	public void updateVisibility(boolean async) {
		if (async) {
			if (mode == 0) {
				longitudeDegreesLabel.setVisible(true);
				longitudeDegrees.setVisible(true);
				longitudeMinutesLabel.setVisible(true);
				longitudeMinutes.setVisible(true);
				longitudeSecondsLabel.setVisible(true);
				longitudeSeconds.setVisible(true);
			} else if (mode == 1) {
				longitudeDegreesLabel.setVisible(true);
				longitudeDegrees.setVisible(true);
				longitudeMinutesLabel.setVisible(false);
				longitudeMinutes.setVisible(false);
				longitudeSecondsLabel.setVisible(false);
				longitudeSeconds.setVisible(false);
			}
			coefficientLabel.setVisible(true);
			coefficientField.setVisible(true);
		} else {
			SwingUtilities.invokeLater(new VisibilityUpdater(this));
		}
	}

	/**
	 * Enables the fields when the model may be saved.
	 *
	 * @param async  boolean
	 */
	public void updateEnabledState(boolean async) {
		// True sets the state now. False reads savePermitted now and queues the change, so the
		// state matches the permission at the time of the call.
		if (async) {
			if (model.savePermitted()) {
				longitudeDegrees.setEnabled(true);
				longitudeMinutes.setEnabled(true);
				longitudeSeconds.setEnabled(true);
				coefficientField.setEnabled(true);
			} else {
				longitudeDegrees.setEnabled(false);
				longitudeMinutes.setEnabled(false);
				longitudeSeconds.setEnabled(false);
				coefficientField.setEnabled(false);
			}
		} else {
			boolean savePermitted = model.savePermitted();
			SwingUtilities.invokeLater(new ButtonEnabler2(this, savePermitted));
		}
	}
}
