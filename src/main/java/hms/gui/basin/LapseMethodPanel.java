/*
 * Adds a lapse-rate method choice to the gage assignment panel for temperature. The initial choice
 * comes from any one station's temperature time-series component, or no lapse rate when there are
 * no stations. Changing the choice rebuilds the table model, which has a third lapse-rate column
 * only in the fixed mode. apply sets the chosen mode on every station's component and then commits
 * the rows.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.choice.LapseRateComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.ModelMethod;
import hms.model.met.MetModel;
import hms.model.met.temperature.LapseRateMode;
import hms.model.met.temperature.TemperatureComponent;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;

import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

public class LapseMethodPanel extends MetGagePanel3 {

	private LapseRateComboBox methodCombo;

	public LapseMethodPanel(MetModel metModel, ModelMethod method) {
		super(metModel, method);
	}

	@Override
	public void buildUi() {
		// Every station component is cast to TemperatureTimeSeriesMethod, so any other component
		// type throws ClassCastException.
		LapseRateMode mode1 = controller.listStations().stream().map(subbasin -> subbasin.getComponent(this.gage))
				.map(s -> (TemperatureTimeSeriesMethod) s).map(TemperatureTimeSeriesMethod::getLapseRateMethod)
				.map(TemperatureComponent::getTemperatureMethod).findAny().orElse(LapseRateMode.NO_LAPSE_RATE);

		methodCombo = new LapseRateComboBox();
		methodCombo.setSelectedItem(mode1.getDisplayName());
		methodCombo.selectByName(mode1.getDisplayName());
		methodCombo.addActionListener(event -> {
			// toggle column visibility
			table.setModel(createTableModel());
			// The new model can have a different column count, so renderers and editors are set up
			// again for its columns.
			configureColumns(table);
		});

		super.buildUi();

		JLabel label = new JLabel(Messages.getText("Lapse_Method_L"));
		label.setToolTipText(Messages.getText("Lapse_Method_TT"));

		panel.add(label);
		panel.add(methodCombo);
	}

	@Override
	GageAssignmentTableModel createTableModel() {
		// The previous model's rows are refreshed and removed before the model is replaced.
		Optional.ofNullable(tableModel).ifPresent(GageAssignmentTableModel::removeAllRows);

		int columns = methodCombo.selectedLapseRate().equals(LapseRateMode.FIXED) ? 3 : 2;
		tableModel = new LapseTableModel(controller, gage, columns);
		return tableModel;
	}

	private boolean createListener() {
		return methodCombo.selectedLapseRate().equals(LapseRateMode.FIXED);
	}

	@Override
	void configureColumns(ResultsTable table) {
		super.configureColumns(table);

		// Column 2 exists only in the fixed mode, so it is configured only then.
		if (createListener()) {
			TableColumn column = table.getColumnModel().getColumn(2);
			AlignedCellRenderer renderer = new AlignedCellRenderer();
			renderer.setHorizontalAlignment(AlignedCellRenderer.LEADING);
			renderer.setEditableOnly(true);
			column.setCellRenderer(renderer);
			column.setHeaderRenderer(new HeaderRenderer());
			AlignedTextField textField = new AlignedTextField();
			column.setCellEditor(new ComponentCellEditor(textField));
		}
	}

	@Override
	public boolean apply() {
		table.stopEditing(true);
		table.getSelectionModel().clearSelection();

		LapseRateMode mode = methodCombo.selectedLapseRate();

		controller.listStations().stream().map(subbasin -> subbasin.getComponent(this.gage))
				.map(s -> (TemperatureTimeSeriesMethod) s).forEach(method -> method.setLapseRateType(mode));

		methodCombo.selectByName(mode.getDisplayName());

		// Rows are applied after the mode is set, because a lapse-rate row writes its value back
		// only when its component's current lapse method is the fixed one.
		tableModel.applyAllRows();
		return true;
	}
}
