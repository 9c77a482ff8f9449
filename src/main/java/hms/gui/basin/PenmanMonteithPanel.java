package hms.gui.basin;

import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataSetCollection;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.MetAlbedoRecord;
import hms.model.met.evap.GriddedPenmanMonteithMethod;
import hms.Messages;
import hms.NodeType;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Penman-Monteith method panel
 */
public class PenmanMonteithPanel extends BasePanel
		implements Editor, ActionListener {
	/**
	 * stored reference to model
	 */
	protected MetModel model;

	/**
	 * method associated with this panel
	 */
	protected GriddedPenmanMonteithMethod method;

	/**
	 * name label
	 */
	protected JLabel 	   nameLabel;

	/**
	 * albedo label
	 */
	protected FormLabel     albedoInput;

	/**
	 * albedo value
	 */
	protected ValueField    albedoField;

	/**
	 * binding to the model
	 */
	private MetNameListener modelBinding;

	/**
	 * binding to the method
	 */
	private PenmanMonteithPanelListener methodBinding;

	/**
	 * binding to the gridded data
	 */
	private AlbedoDataBinding  albedoBinding;

	/**
	 * constructs a new panel from the specified model
	 *
	 * @param model related evaptranspiration model
	 */
	public PenmanMonteithPanel(MetModel model, SubbasinMet subbasin) {
		super();
		this.model = model;
		this.modelBinding = new MetNameListener(this, this.model);
		// The subbasin's evapotranspiration must be the Penman-Monteith record; its reference
		// albedo is edited in the albedo field.
		this.subbasinMethod = (MetAlbedoRecord) subbasin.getEvapotranspiration();
		buildUi();
	}

	/**
	 * The subbasin's Penman-Monteith record when the panel edits one subbasin, else null.
	 */
	protected MetAlbedoRecord subbasinMethod;

	/**
	 * The albedo the panel edits: the subbasin's reference albedo or the method's.
	 */
	private hms.ParameterValue albedo() {
		return subbasinMethod != null ? subbasinMethod.copyReferenceAlbedo() : method.getReferenceAlbedo();
	}

	public PenmanMonteithPanel(MetModel model) {
		super();

		this.model = model;
		this.modelBinding = new MetNameListener(this, this.model);

		// The cast requires the model's evaporation method to be a GriddedPenmanMonteithMethod.
		// Any other type throws ClassCastException here.
		this.method = (GriddedPenmanMonteithMethod) this.model.getEvapMethod();
		this.methodBinding = new PenmanMonteithPanelListener(this, this, method);

		// bind to the gridded data
		DataSetCollection gridData = ProjectDataRegistry.getGridData();

		// The grid-data binding is kept in a field so dispose can detach it again.
		this.albedoBinding = new AlbedoDataBinding(this, this,  gridData);

		buildUi();
	}

	/**
	 * Releases resources used by this object.
	 */
	@Override
	public void dispose() {
		// detach listeners
		if (modelBinding != null) {
			// Listeners are released before model and method are cleared. The disposed flag is set
			// last, so tasks already queued with invokeLater see it and do nothing.
			modelBinding.detach();
			modelBinding = null;
		}

		if (methodBinding != null) {
			methodBinding.detach();
			methodBinding = null;
		}

		if (albedoBinding != null) {
			albedoBinding.detach();
			albedoBinding = null;
		}

		this.model  = null;
		this.method = null;
		this.subbasinMethod = null;

		this.disposed = true;
	}

	/**
	 * Reports whether the panel holds unsaved changes.
	 *
	 * @param type node type being queried
	 * @return true if the albedo field was modified
	 */
	@Override
	public boolean needsSave(NodeType type) {
		// Only MET queries can report changes. A null type throws NullPointerException.
		if (type.equals(NodeType.MET)) {
			// changes to the albedo field are still possible
			if (albedoField.isModified()) {
				return true;
			}
		}

		// nothing changed
		return false;
	}

	/**
	 * Enables the albedo field only when the model may be saved.
	 */
	public void updateSaveEnabled() {
		// Needs albedoField to exist, so buildUi calls this only after the field is created.
		if (model.savePermitted()) {

			albedoField.setEnabled(true);
		}
		else {
			albedoField.setEnabled(false);
		}
	}

	/**
	 * Rebuilds the components of the UI panel
	 *
	 * @param reposition true to rebuild immediately, false to defer the
	 *                   rebuild to the event dispatch thread
	 */
	private void rebuildComponents(boolean reposition) {
		// Keeps the first 3 components, drops the rest and appends the albedo label, field and a
		// hidden spacer. Example: starting from the 3 header components, every call leaves
		// 6 components.
		if (reposition) {
			try {
				while (getComponentCount() > 3) {
					remove(3);
				}

				add(albedoInput);
				add(albedoField);

				JButton blankCell = new JButton();
				blankCell.setVisible(false);
				add(blankCell);

				// The layout is invalidated and validated for the changed component list before
				// repainting.
				invalidate();
				validate();
				repaint();
			}
			catch (java.lang.NullPointerException e) {
				// ignored
			}
		}
		else {
			// The same rebuild is deferred to the event dispatch thread through
			// PenmanMonteithRelayoutTask.
			SwingUtilities.invokeLater(new PenmanMonteithRelayoutTask(this));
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

		// create tableLayout spacer
		JButton blankCell = new JButton();
		blankCell.setVisible(false);

		// create the albedo label
		albedoInput = new FormLabel(Messages.getText("GridPenmanMonteithET_Albedo_L"),
									true);
		albedoInput.setToolTipText(Messages.getText("GridPenmanMonteithET_Albedo_TT"));

		// create the albedo text field
		if (albedo().isDefined()) {
			// An undefined reference albedo is shown as an empty field.
			albedoField =
						new ValueField(albedo().toString(),
									   DataFormats.fullBlock.getSize());
		}
		else {
			albedoField = new ValueField("", DataFormats.fullBlock.getSize());
		}

		// create the table layout
		TableLayout tableLayout = new TableLayout(6, 3);
		tableLayout.setRowWeight(0, 0.75);
		tableLayout.setRowWeight(1, 0.5);
		tableLayout.setRowWeight(2, 1.0);

		tableLayout.setColumnAlignment(0, tableLayout.ALIGN_LEFT);
		tableLayout.setColumnAlignment(1, tableLayout.ALIGN_CENTER);
		tableLayout.setColumnAlignment(2, tableLayout.ALIGN_RIGHT);

		tableLayout.setRowFill(0, tableLayout.FILL);
		tableLayout.setRowFill(1, tableLayout.FILL);
		tableLayout.setRowFill(2, tableLayout.FILL);
		tableLayout.setRowFill(3, tableLayout.FILL);
		tableLayout.setRowFill(4, tableLayout.FILL);
		tableLayout.setRowFill(5, tableLayout.FILL);

		tableLayout.setPadding(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);

		tableLayout.setCellAlignment(0, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(1, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(2, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(3, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(4, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellAlignment(5, 0, tableLayout.ALIGN_MIDDLE);
		tableLayout.setCellFill(0, 0, tableLayout.ALIGN_MIDDLE);

		tableLayout.setColumnWeight(0, 0);
		tableLayout.setColumnWeight(1, 1);
		tableLayout.setColumnWeight(2, 0);
		setLayout(tableLayout);

		// add the components
		add(methodLabel);
		// Header components go in first; rebuildComponents appends the albedo row after them.
		add(nameLabel);
		add(blankCell);

		// Rebuilds at once rather than deferring. updateSaveEnabled must follow so the new field
		// gets its enabled state.
		rebuildComponents(true);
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
		// success stays true on every path.
		boolean success = true;

		// The listener is dropped before the albedo text is written, so the panel's own write does
		// not queue a value task back onto the field. A new listener is bound afterwards.
		if (methodBinding != null) {
			methodBinding.detach();
			methodBinding = null;
		}

		if (subbasinMethod != null) {
			return subbasinMethod.setReferenceAlbedo(albedoField.getText()) == 0;
		}
		method.setReferenceAlbedoText(albedoField.getText());
		methodBinding = new PenmanMonteithPanelListener(this, this, method);

		return success;
	}

	/**
	 * Sets the text for the name label.
	 *
	 * @param text new name text
	 */
	@Override
	public void setText(String text) {
		// Posts to the event dispatch thread, so any thread may call this. The task skips disposed
		// panels.
		SwingUtilities.invokeLater(new PenmanMonteithNameTask(this, text));
	}

	/**
	 * Schedules an update to the value fields.
	 */
	public void scheduleValueUpdate() {
		String text;

		// The text is read from the method on the calling thread; only the field update is
		// deferred.
		if (albedo().isDefined()) {
			text = albedo().toString();
		}
		else {
			text = "";
		}
		SwingUtilities.invokeLater(new PenmanMonteithValueTask(this, text));
	}

	/**
	 * Rebuilds the components when the vapor method changes.
	 *
	 * @param ae {@link ActionEvent} to be delivered
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();

		// Only the vapor_method command rebuilds; other commands are ignored.
		if (ae.getActionCommand().compareTo("vapor_method") == 0) {
			rebuildComponents(true);
		}
	}
}
