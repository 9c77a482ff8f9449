/*
 * Edits the limits of a general outlet's controlled element: the min and max stage-flow table
 * selections, each with a chooser button, plus the rows of a ControlTimeSeriesPanel for the same
 * element. Selections load on construction and again when StageFlowListener reports onStart (min)
 * or onEnd (max). They are written back only by save. A missing outlet or outlet model gives empty
 * selections and no time-series rows. release detaches the listener and releases the three nested
 * editors.
 */
package hms.gui.outflow.editors;

import hms.Messages;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.FormLabel;
import hms.gui.g.element.hydraulics.ControlTimeSeriesPanel;
import hms.model.basin.hydraulics.ControlledElement;
import hms.model.basin.hydraulics.GeneralOutletListener;
import hms.model.basin.hydraulics.GeneralOutlet;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Component to show controlled route limits.
 * Min discharge, max discharge, and stage / flow relationship.
 */
public class DischargeLimitsEditor extends StructureEditor {
	/**
	 * May be null; every read and write goes through Optional.
	 */
	private final GeneralOutlet structure;
	/**
	 * Created after buildControls because its callbacks write into the two tables.
	 */
	private final GeneralOutletListener listener;

	private FormLabel minDischargeLabel;
	private PercentTableEditor minStageFlowTable;
	private PairedDataChooserButton minTablePanel;

	private FormLabel maxDischargeLabel;
	private PercentTableEditor maxStageFlowTable;
	private PairedDataChooserButton maxTablePanel;

	/**
	 * Stays null when the outlet has no model; stageFlowComponents, save and isModified all allow
	 * for that.
	 */
	private ControlTimeSeriesPanel stageFlowEditor;

	public DischargeLimitsEditor(GeneralOutlet key) {
		structure = key;
		buildControls();
		listener = new StageFlowListener(this, structure);
	}

	@Override
	public void release() {
		Optional.ofNullable(listener).ifPresent(GeneralOutletListener::detach);
		Optional.ofNullable(stageFlowEditor).ifPresent(ControlTimeSeriesPanel::release);
		Optional.ofNullable(minStageFlowTable).ifPresent(PercentTableEditor::release);
		Optional.ofNullable(maxStageFlowTable).ifPresent(PercentTableEditor::release);
	}

	private void buildControls() {
		buildMinDischarge();
		buildMaxDischarge();
		buildStageFlow();
	}

	private void buildMinDischarge() {
		minDischargeLabel = new FormLabel(Messages.get("RGO_MinDischarge_L"), true);
		minDischargeLabel.setToolTipText(Messages.get("RGO_MinDischarge_TT"));
		minStageFlowTable = new PercentTableEditor(PairedDataType.STAGE_FLOW_TABLE);
		loadMinDischarge();
		minTablePanel = new PairedDataChooserButton(minStageFlowTable);
	}

	private void buildMaxDischarge() {
		maxDischargeLabel = new FormLabel(Messages.get("RGO_MaxDischarge_L"), true);
		maxDischargeLabel.setToolTipText(Messages.get("RGO_MaxDischarge_TT"));
		maxStageFlowTable = new PercentTableEditor(PairedDataType.STAGE_FLOW_TABLE);
		loadMaxDischarge();
		maxTablePanel = new PairedDataChooserButton(maxStageFlowTable);
	}

	private void buildStageFlow() {
		ControlledElement x = Optional.ofNullable(structure)
			.map(GeneralOutlet::getOutletModel)
			.orElse(null);
		if (x == null) {
			return;
		}
		stageFlowEditor = new ControlTimeSeriesPanel(x);
		// Re-fires the nested panel's Refresh so it reaches the conduit panel and then the hosting
		// editor.
		stageFlowEditor.addRefreshListener(event -> fireRefresh());
	}

	/**
	 * Package-visible so StageFlowListener can call it; with no outlet or model the empty name is
	 * selected.
	 */
	final void loadMinDischarge() {
		String s = Optional.ofNullable(structure)
			.map(GeneralOutlet::getOutletModel)
			.map(ControlledElement::getMinStageFlow)
			.orElse("");
		minStageFlowTable.setSelectedName(s);
	}

	final void loadMaxDischarge() {
		String s = Optional.ofNullable(structure)
			.map(GeneralOutlet::getOutletModel)
			.map(ControlledElement::getMaxStageFlow)
			.orElse("");
		maxStageFlowTable.setSelectedName(s);
	}

	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<>();
		Collections.addAll(list, minComponents());
		Collections.addAll(list, maxComponents());
		Collections.addAll(list, stageFlowComponents());
		return list.toArray(Component[]::new);
	}

	private Component[] minComponents() {
		return new Component[] { minDischargeLabel, minStageFlowTable, minTablePanel };
	}

	private Component[] maxComponents() {
		return new Component[] { maxDischargeLabel, maxStageFlowTable, maxTablePanel };
	}

	private Component[] stageFlowComponents() {
		return Optional.ofNullable(stageFlowEditor)
			.map(ControlTimeSeriesPanel::getComponents)
			.orElse(new Component[] {});
	}

	@Override
	public void save() {
		saveMinDischarge();
		saveMaxDischarge();
		saveStageFlow();
	}

	private void saveMinDischarge() {
		// A null selection is stored as "", so the model never receives null.
		String s = minStageFlowTable.getSelectedName();
		Optional.ofNullable(structure)
			.map(GeneralOutlet::getOutletModel)
			.ifPresent(x -> x.setMinStageFlow(s == null ? "" : s));
	}

	private void saveMaxDischarge() {
		// Same as the minimum: a null selection becomes "".
		String s = maxStageFlowTable.getSelectedName();
		Optional.ofNullable(structure)
			.map(GeneralOutlet::getOutletModel)
			.ifPresent(x -> x.setMaxStageFlow(s == null ? "" : s));
	}

	private void saveStageFlow() {
		// Skipped when no time-series panel was built.
		Optional.ofNullable(stageFlowEditor).ifPresent(ControlTimeSeriesPanel::save);
	}

	@Override
	public boolean isModified() {
		boolean a = minStageFlowTable.isModified();
		boolean b = maxStageFlowTable.isModified();
		// stageFlowEditor may be null here, as allowed for in save and release.
		boolean c = stageFlowEditor != null && stageFlowEditor.isModified();
		return a || b || c;
	}
}
