package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.data.DataFormats;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.HamonEt;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Hamon Method Panel
 */
public class HamonPanel extends BasePanel implements Editor {
	/**
	 * stored reference to model
	 */
	private MetModel model;

	/**
	 * stored reference to the subbasin's evapotranspiration method
	 */
	private HamonEt method;

	/**
	 * the method name label
	 */
	JLabel nameLabel;

	/**
	 * the subbasin name label
	 */
	private JLabel subbasinLabel;

	/**
	 * binder to the met model
	 */
	private MetNameListener modelBinding;

	/**
	 * private binder to the parameter holder
	 */
	private HamonPanelListener methodBinding;

	/**
	 * text field for the coefficient field
	 */
	ValueField coefficientField;

	/**
	 * constructs a new Hamon method panel for an evapotranspiration
	 * method (sub basin)
	 *
	 * @param model related evaptranspiration model
	 * @param subbasin subbasin providing the method
	 */
	public HamonPanel(MetModel model, SubbasinMet subbasin) {
		this.model        = model;
		this.modelBinding = new MetNameListener(this, this.model);

		// The subbasin's evapotranspiration method must be a HamonEt; otherwise the cast throws
		// ClassCastException.
		this.method        = (HamonEt) subbasin.getEvapotranspiration();
		this.methodBinding = new HamonPanelListener(this, this, method);

		buildUi();
	}

	/**
	 * Releases resources used by this object.
	 */
	@Override
	public void dispose() {
		// detach listeners
		if (modelBinding != null) {
			// Bindings are released before model and method are cleared. disposed is set last so
			// queued tasks become no-ops.
			this.modelBinding.detach();
			this.modelBinding = null;
		}

		if (methodBinding != null) {
			this.methodBinding.reset();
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

	/*
	 * Updates the Save access control based on the model data state
	 *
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
	 * Creates the UI layout using an instance of {@link TableLayout}
	 */
	public void buildUi() {
		final Font font = getFont();
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

		// create the label for the method type
		JLabel methodLabel;
		methodLabel = new JLabel(Messages.getText("Met_Name_L"));
		methodLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		methodLabel.setToolTipText(Messages.getText("Met_Name_TT"));
		methodLabel.setFont(boldFont);

		// create the label for the method name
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
		text = Messages.getText("HamonET_Coefficient_L").concat(" ("
				+ method.getCoefficientValue().getUnits() + ")");
		FormLabel coefficientLabel = new FormLabel(text, true);
		coefficientLabel.setToolTipText(Messages.getText("HamonET_Coefficient_TT"));

		// create the coefficient text field
		if (method.getCoefficientValue().isDefined()) {
			// An undefined coefficient is shown as empty. The width comes from
			// DataFormats.minimalBlock.
			coefficientField =
						new ValueField(method.getCoefficientValue().toString(),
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
		// The caption is added before the subbasin name, the same order as the method row.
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
		scheduleValueUpdate();
	}

	/**
	 * Applies the field values to the method.
	 */
	@Override
	public boolean apply() {
		boolean ok = true;

		// The listener is dropped before the write, so the panel's own change does not queue a
		// value task back onto the field.
		if (methodBinding != null) {
			methodBinding.reset();
			methodBinding = null;
		}

		// A non-zero status from setCoefficientText marks the apply as failed. The listener is
		// bound again either way.
		if (method.setCoefficientText(coefficientField.getText()) != 0) {
			ok = false;
		}
		methodBinding = new HamonPanelListener(this, this, method);

		return ok;
	}

	/**
	 * Sets the text for the name label.
	 *
	 * @param text new name text
	 */
	@Override
	public void setText(String text) {
		// Posts to the event dispatch thread. The task ignores a disposed panel.
		SwingUtilities.invokeLater(new HamonNameTask(this, text));
	}

	/**
	 * Schedules an update to the value fields.
	 */
	final void scheduleValueUpdate() {
		String text;
		// Reads the coefficient on the calling thread. After dispose, method is null and this
		// throws.
		if (method.getCoefficientValue().isDefined()) {
			text = method.getCoefficientValue().toString();
		}
		else {
			text = "";
		}
		SwingUtilities.invokeLater(new HamonValueTask(this, text));
	}
}
