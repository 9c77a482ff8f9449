package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.data.DataFormats;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.HargreavesEt;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.radiation.shortwave.HargreavesMethod;

/**
 * Hargreaves Method Panel
 */
public class HargreavesPanel extends BasePanel implements Editor {
	/**
	 * stored reference to model
	 */
	protected MetModel model;

	/**
	 * stored reference to the subbasin's evapotranspiration method
	 */
	protected HargreavesEt method;

	/**
	 * the method name label
	 */
	protected JLabel nameLabel;

	/**
	 * the subbasin name label
	 */
	protected JLabel subbasinLabel;

	/**
	 * binder to the met model
	 */
	private MetNameListener modelBinding;

	/**
	 * private binder to the parameter holder
	 */
	private HargreavesPanelListener methodBinding;

	/**
	 * text field for the coefficient field
	 */
	ValueField coefficientField;

	/**
	 * Shortwave method, edited by this panel.
	 */
	protected HargreavesMethod shortwaveMethod;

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

	// Members
	/**
	 * Detect changes in the Hargreaves shortwave method.
	 */
	private RadiationGridListener radiationListener;

	/**
	 * Detect changes in the met model.
	 */
	private MetNameListener stationWatcher;

	/**
	 * Detect changes in the program settings.
	 */
	private TempGridListener tempListener;

	/**
	 * Constructs a new Hargreaves method panel for an evaptranspiration
	 * method (sub basin).
	 *
	 * @param model related evaptranspiration model
	 * @param subbasin subbasin providing the method
	 */
	 public HargreavesPanel(MetModel model, SubbasinMet subbasin){
		this.model        = model;
		this.modelBinding = new MetNameListener(this, this.model);

		// The subbasin's evapotranspiration method must be a HargreavesEt; otherwise the cast
		// throws ClassCastException.
		this.method		   = (HargreavesEt) subbasin.getEvapotranspiration();
		this.methodBinding = new HargreavesPanelListener(this, this, method);

		buildUi();
	}


	// Constructors
	/**
	 * Creates the panel for the shortwave method of the given model.
	 *
	 * @param model  met model to edit
	 */
	public HargreavesPanel(MetModel model) {
		// Order matters: model, shortwaveMethod and mode must all be set before buildUi runs, because it
		// reads the name, the time zone coordinate, the coefficient and the save permission, and
		// it picks the fields by mode.
		this.model = model;
		stationWatcher = new MetNameListener(this, this.model);
		// The cast assumes the model's shortwave method is a HargreavesMethod; any other type
		// throws a ClassCastException here.
		shortwaveMethod = (HargreavesMethod) this.model.getShortwaveMethod();
		radiationListener = new RadiationGridListener(this, this, shortwaveMethod);

		// Get the lat-long display mode
		mode = ProjectDataRegistry.getSettings().getLatitudeLongitudeDisplay();

		// Detect changes in program settings
		tempListener = new TempGridListener(this, this, ProjectDataRegistry.getSettings());

		// Add all components to the panel
		buildUi();
	}

	/**
	 * Releases resources used by this object.
	 */
	@Override
	public void dispose() {
		if (shortwaveMethod != null) {
			// Begin: Release listeners
			if (radiationListener != null) {
				radiationListener.detach();
				radiationListener = null;
			}
			if (stationWatcher != null) {
				stationWatcher.detach();
				stationWatcher = null;
			}
			if (tempListener != null) {
				tempListener.detach();
				tempListener = null;
			}
			// End: Release listeners
	
			model = null;
			// Once model and shortwaveMethod are null, reload, refreshCoordinates and updateEnabledState would
			// throw a NullPointerException.
			shortwaveMethod = null;
	
			// Runnables already queued on the event thread read this flag and return without touching
			// the fields.
			disposed = true;
			return;
		}
		// detach listeners
		if (modelBinding != null) {
			// Bindings are released before model and method are cleared. disposed is set last so
			// queued tasks become no-ops.
			this.modelBinding.detach();
			this.modelBinding = null;
		}

		if (methodBinding != null) {
			this.methodBinding.detach();
			this.methodBinding = null;
		}

		this.model  = null;
		this.method = null;

		this.disposed = true;
	}

	/**
	 * Reports whether the panel holds unsaved changes.
	 *
	 * @param type node type being queried
	 * @return true if the coefficient field was modified
	 */
	@Override
	public boolean needsSave(NodeType type) {
		if (shortwaveMethod != null) {
			// Only MET nodes are saved through this panel, and any other node type reports no pending
			// change. All four fields are checked in every mode, hidden ones included.
			if (type.equals(NodeType.MET)) {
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
		// Only MET queries can report changes. A null type throws NullPointerException.
		if (type.equals(NodeType.MET)) {
			// changes to the coefficient field are still possible
			if (coefficientField.isModified()) {
				return true;
			}
		}

		// nothing changed
		return false;
	}

	/**
	 * Enables the coefficient field only when the model may be saved.
	 */
	public void updateSaveEnabled() {
		// Needs coefficientField to exist, so buildUi calls this last.
		if (model.savePermitted()) {

			coefficientField.setEnabled(true);
		}
		else {
			coefficientField.setEnabled(false);
		}
	}

	/**
	 * Builds the UI controls and lays them out.
	 */
	 public void buildUi() {
		if (shortwaveMethod != null) {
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
				CoordinateValue longitude = shortwaveMethod.getTimeZoneMeridian();
	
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
				CoordinateValue longitude = shortwaveMethod.getTimeZoneMeridian();
	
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
				shortwaveMethod.getCoefficientValue().getUnits() + ")");
			coefficientLabel = new FormLabel(str, true);
			coefficientLabel.setToolTipText(Messages.getText("Hargreaves_Coefficient_TT"));
			if (shortwaveMethod.getCoefficientValue().hasValue()) {
				coefficientField = new ValueField(shortwaveMethod.getCoefficientValue().toString(),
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
			return;
		}
		// create the label for the method type
		final Font font = getFont();
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

		JLabel methodLabel;
		methodLabel = new JLabel(Messages.getText("Met_Name_L"));
		methodLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		methodLabel.setToolTipText(Messages.getText("Met_Name_TT"));
		methodLabel.setFont(boldFont);

		nameLabel = new JLabel(model.name());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);

		nameLabel.setFont(boldFont);

		// create the subbasin name label (row 1)
		JLabel subbasinLabel;
		// This local shadows the subbasinLabel field. It is the caption, while this.subbasinLabel
		// shows the subbasin's name.
		subbasinLabel = new JLabel(Messages.getText("Met_Subbasin_Name_L"));
		subbasinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		subbasinLabel.setToolTipText(Messages.getText("Met_Subbasin_Name_TT"));
		subbasinLabel.setFont(boldFont);

		// create the subbasin name label
		this.subbasinLabel = new JLabel(method.getSubbasinName());
		this.subbasinLabel.setHorizontalAlignment(SwingConstants.LEADING);
		this.subbasinLabel.setFont(boldFont);

		// create the coefficient label (a label for row 2)
		String text;
		// Units are appended in parentheses: label text L and units U give "L (U)".
		text = Messages.getText("HargreavesET_Coefficient_L").concat(" ("
				+ method.getCoefficientRecord().getUnits() + ")");
		FormLabel coefficientLabel = new FormLabel(text, true);
		coefficientLabel.setToolTipText(Messages.getText("HargreavesET_Coefficient_TT"));

		// create the coefficient text field
		if (method.getCoefficientRecord().isDefined()) {
		// An undefined coefficient is shown as empty. The width comes from
		// DataFormats.minimalBlock.
		coefficientField =
					new ValueField(method.getCoefficientRecord().toString(),
								   DataFormats.minimalBlock.getSize());

		}
		else {
			coefficientField = new ValueField("", DataFormats.minimalBlock.getSize());
		}

		// create the table layout
		TableLayout tableLayout = new TableLayout(3, 2);
		tableLayout.setRowWeight(0, 0.75);
		tableLayout.setRowWeight(1, 0.50);

		tableLayout.setColumnAlignment(0, tableLayout.ALIGN_LEFT);
		tableLayout.setColumnAlignment(1, tableLayout.ALIGN_CENTER);

		tableLayout.setRowFill(0, tableLayout.FILL);
		tableLayout.setRowFill(1, tableLayout.FILL);
		tableLayout.setRowFill(2, tableLayout.FILL);

		tableLayout.setPadding(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);

		tableLayout.setCellAlignment(0, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(1, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(2, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellFill(0, 0, tableLayout.ALIGN_MIDDLE);

		tableLayout.setColumnWeight(0, 0);
		tableLayout.setColumnWeight(1, 1);

		setLayout(tableLayout);

		// add the components
		add(methodLabel);
		add(nameLabel);

		add(subbasinLabel);
		add(this.subbasinLabel);

		add(coefficientLabel);
		add(coefficientField);

		updateSaveEnabled();
	}


	/**
	 * Reloads the field values from the method.
	 */
	@Override
	public void reload() {
		if (shortwaveMethod != null) {
			// Both refreshes queue their field updates on the event thread.
			refreshCoordinates();
			refreshCoefficient();
			return;
		}
		scheduleValueUpdate();
	}

	/**
	 * Applies the field values to the method.
	 */
	@Override
	public boolean apply() {
		if (shortwaveMethod != null) {
			// This becomes false when either the longitude or the coefficient setter returns a
			// non-zero code. Whatever the setters accept is still written.
			boolean result = true;
	
			// Release the radiation listener
			if (radiationListener != null) {
				// The listener stays detached while the method is written and a new one is attached
				// before returning.
				radiationListener.detach();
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
				CoordinateValue longitude = shortwaveMethod.getTimeZoneMeridian();
	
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
	
				CoordinateValue longitude = shortwaveMethod.getTimeZoneMeridian();
	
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
						longitude.setDegrees(longitudeValue.value());
					} else {
						longitude.reset();
					}
				} else {
					longitude.reset();
				}
			}
	
			// Set the coefficient
			int retCoefficient = shortwaveMethod.setCoefficientFromString(coefficientField.getText());
	
			// Pass a false up to the GUI if one of the methods returns non-zero
			if (retLon != 0) {
				result = false;
			}
			if (retCoefficient != 0) {
				result = false;
			}
	
			// Create a new radiation listener
			radiationListener = new RadiationGridListener(this, this, shortwaveMethod);
	
			return result;
		}
		boolean ok = true;

		// The listener is dropped before the write, so the panel's own change does not queue a
		// value task back onto the field.
		if (methodBinding != null) {
			methodBinding.detach();
			methodBinding = null;
		}

		// A non-zero status from setCoefficientText marks the apply as failed. The listener is
		// bound again either way.
		if (method.setCoefficientText(coefficientField.getText()) != 0) {
			ok = false;
		}
		methodBinding = new HargreavesPanelListener(this, this, method);

		return ok;
	}

	/**
	 * Sets the text for the name label.
	 *
	 * @param text new name text
	 */
	@Override
	public void setText(String text) {
		if (shortwaveMethod != null) {
			// Queued on the event thread, and ignored if the panel is disposed before it runs.
			SwingUtilities.invokeLater(new NameLabelUpdater(this, text));
			return;
		}
		// Posts to the event dispatch thread. The task ignores a disposed panel.
		SwingUtilities.invokeLater(new HargreavesNameTask(this, text));
	}

	/**
	 * Schedules an update to the value fields.
	 */
	final void scheduleValueUpdate() {
		String text;
		// Reads the coefficient on the calling thread. After dispose, method is null and this
		// throws.
		if (method.getCoefficientRecord().isDefined()) {
			text = method.getCoefficientRecord().toString();
		}
		else {
			text = "";
		}
		SwingUtilities.invokeLater(new HargreavesValueTask(this, text));
	}
 // buildUi()

	/**
	 * Sets the lat-long display mode.
	 *
	 * @param mode  int
	 */
	protected void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Update the Coordinate fields shown on screen.
	 */
	protected void refreshCoordinates() {
		// Only the coordinate object is captured here. Its values are read when the runnable runs,
		// so changes made before then are shown.
		CoordinateValue longitude = shortwaveMethod.getTimeZoneMeridian();
		SwingUtilities.invokeLater(new CoordinateDisplayUpdater(this, longitude));
	}

	/**
	 * The coefficient text is taken now. An unset value shows as an empty field.
	 */
	protected void refreshCoefficient() {
		String coefficientText;
		if (shortwaveMethod.getCoefficientValue().hasValue()) {
			coefficientText = shortwaveMethod.getCoefficientValue().toString();
		} else {
			coefficientText = "";
		}
		SwingUtilities.invokeLater(new CoefficientFieldUpdater(this, coefficientText));
	}

	/**
	 * True applies visibility now on the calling thread; false queues a VisibilityUpdater. Mode 0
	 * shows degrees, minutes and seconds, mode 1 shows degrees only, and other modes leave the
	 * longitude fields as they are. The coefficient row is always shown.
	 */
	public void updateVisibility(boolean immediate) {
		if (immediate) {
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
	 * @param immediate  boolean
	 */
	public void updateEnabledState(boolean immediate) {
		// True sets the state now. False reads savePermitted now and queues the change, so the
		// state matches the permission at the time of the call.
		if (immediate) {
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
