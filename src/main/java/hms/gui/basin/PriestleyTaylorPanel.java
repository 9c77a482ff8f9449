package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.GriddedPriestleyTaylorEt;
import hms.model.met.evap.MetDrynessRecord;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Priestley-Taylor method panel
 */
public class PriestleyTaylorPanel extends BasePanel
		implements Editor {
	/**
	 * stored reference to model
	 */
	protected MetModel model;
	/**
	 * stored reference to method
	 */
	protected GriddedPriestleyTaylorEt method;
	/**
	 * name label
	 */
	protected JLabel        nameLabel;
	/**
	 * coefficient value
	 */
	protected ValueField    coefficientField;
	/**
	 * (private) coefficient binding listener
	 */
	private PriestleyTaylorPanelListener methodBinding;
	/**
	 * (private) model binding listener
	 */
	private MetNameListener modelBinding;

	/**
	 * constructs a new panel from the specified model
	 *
	 * @param model related evaptranspiration model
	 */
	public PriestleyTaylorPanel(MetModel model, SubbasinMet subbasin) {
		this.model        = model;
		this.modelBinding = new MetNameListener(this, this.model);
		// The subbasin's evapotranspiration must be the Priestley-Taylor record; its dryness
		// coefficient is edited in the coefficient field.
		this.subbasinMethod = (MetDrynessRecord) subbasin.getEvapotranspiration();
		buildUi();
	}

	/**
	 * The subbasin's Priestley-Taylor record when the panel edits one subbasin, else null.
	 */
	protected MetDrynessRecord subbasinMethod;

	/**
	 * The coefficient the panel edits: the subbasin's dryness coefficient or the method's.
	 */
	private hms.ParameterValue coefficient() {
		return subbasinMethod != null ? subbasinMethod.getDrynessCoefficient() : method.getCoefficient();
	}

	public PriestleyTaylorPanel(MetModel model) {
		this.model        = model;
		this.modelBinding = new MetNameListener(this, this.model);

		// The cast requires the model's evaporation method to be a GriddedPriestleyTaylorEt. Any
		// other type throws ClassCastException.
		this.method        = (GriddedPriestleyTaylorEt) this.model.getEvapMethod();
		this.methodBinding = new PriestleyTaylorPanelListener(this, this,
				method);
		ProjectDataRegistry.getGridData();
		buildUi();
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
			// changes to the coefficient are still possible
			if (coefficientField.isModified()) {
				return true;
			}
		}

		// nothing changed
		return false;
	}

	/**
	 * Releases the bindings and marks the panel disposed.
	 */
	@Override
	public void dispose() {
		// detach listeners
		if (methodBinding != null) {
			// Bindings are released before model and method are cleared. disposed is set last so
			// queued tasks become no-ops.
			methodBinding.detach();
			methodBinding = null;
		}

		if (modelBinding != null) {
			modelBinding.detach();
			modelBinding = null;
		}

		this.model  = null;
		this.method = null;
		this.subbasinMethod = null;

		this.disposed = true;
	}

	/**
	 * Builds the UI controls and lays them out.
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

		// create tableLayout spacer
		JButton blankCell = new JButton();
		blankCell.setVisible(false);

		// create the Coefficient label
		FormLabel coefficientLabel;
		coefficientLabel = new FormLabel(Messages.getText(subbasinMethod != null
				? "PriestTaylorET_Dryness_L" : "GridPriestTaylorET_Coef_L"), true);
		coefficientLabel.setToolTipText(Messages.getText(subbasinMethod != null
				? "PriestTaylorET_Dryness_TT" : "GridPriestTaylorET_Coef_TT"));

		// create the coefficient text field
		if (coefficient().isDefined()) {
			// An undefined coefficient is shown as an empty field.
			coefficientField =
						new ValueField(coefficient().toString(),
									   DataFormats.fullBlock.getSize());
		}
		else {
			coefficientField = new ValueField("", DataFormats.fullBlock.getSize());
		}

		JButton blankCell3 = new JButton();
		blankCell3.setVisible(false);

		// create the table layout
		TableLayout tableLayout = new TableLayout(2, 3);
		tableLayout.setRowWeight(0, 0.75);
		tableLayout.setRowWeight(1, 0.50);
		tableLayout.setRowWeight(2, 1.0);

		tableLayout.setColumnAlignment(0, tableLayout.ALIGN_LEFT);
		tableLayout.setColumnAlignment(1, tableLayout.ALIGN_CENTER);
		tableLayout.setColumnAlignment(2, tableLayout.ALIGN_RIGHT);

		tableLayout.setRowFill(0, tableLayout.FILL);
		tableLayout.setRowFill(1, tableLayout.FILL);

		tableLayout.setPadding(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);

		tableLayout.setCellAlignment(0, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(1, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellFill(0, 0, tableLayout.ALIGN_MIDDLE);

		tableLayout.setColumnWeight(0, 0);
		tableLayout.setColumnWeight(1, 1);
		tableLayout.setColumnWeight(2, 0);

		setLayout(tableLayout);

		// add the components
		add(methodLabel);
		add(nameLabel);
		add(blankCell);

		add(coefficientLabel);
		add(coefficientField);

		add(blankCell3);

		// Needs coefficientField to exist, so it runs after the field is created.
		updateSaveEnabled();
	}

	/**
	 * Updates the Save access control based on the model data state
	 *
	 */
	public void updateSaveEnabled() {
		if (model.savePermitted()) {

			coefficientField.setEnabled(true);
		}
		else {
			coefficientField.setEnabled(false);
		}
	}

	/**
	 * Sets the text for the name label.
	 *
	 * @param text new name text
	 */
	@Override
	public void setText(String text) {
		// Posts to the event dispatch thread. The task ignores a disposed panel.
		SwingUtilities.invokeLater(new PriestleyTaylorNameTask(this, text));
	}

	/**
	 * Reloads the field values from the method.
	 */
	@Override
	public void reload() {
		scheduleValueUpdate();
	}

	/**
	 * Schedules an update to the value fields.
	 */
	final void scheduleValueUpdate() {
		String text;

		// Reads the coefficient on the calling thread. After dispose, method is null and this
		// throws.
		if (coefficient().isDefined()) {
			text = coefficient().toString();
		}
		else {
			text = "";
		}
		SwingUtilities.invokeLater(new PriestleyTaylorValueTask(this,
				text));
	}

	/**
	 * Applies the field values to the method.
	 */
	@Override
	public boolean apply() {
		boolean success = true;

		// The listener is dropped before the write, so the panel's own change does not queue a
		// value task back onto the field.
		if (methodBinding != null) {
			methodBinding.detach();
			methodBinding = null;
		}

		// A non-zero status from setCoefficientText marks the apply as failed. The listener is
		// bound again either way.
		if (subbasinMethod != null) {
			success = subbasinMethod.setDrynessText(coefficientField.getText()) == 0;
			return success;
		}
		if (method.setCoefficientText(coefficientField.getText()) != 0) {
			success = false;
		}
		methodBinding = new PriestleyTaylorPanelListener(this, this,
				method);
		return success;
	}
}
