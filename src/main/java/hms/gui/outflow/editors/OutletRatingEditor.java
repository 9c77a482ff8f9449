/*
 * Edits an orifice's four values. The barrel count uses a spinner, and the centre elevation,
 * cross-section area and discharge coefficient use text fields. Each load method reads its
 * parameter from the orifice, showing 0 or empty text when the orifice or value is missing.
 * RiserOutletListener calls the matching load method when the model reports that value changed.
 * save writes all four back as strings. The elevation and area labels also show the parameter's
 * units.
 */
package hms.gui.outflow.editors;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.hydraulics.OrificeObserver;
import hms.model.basin.hydraulics.Orifice;
import hms.model.basin.hydraulics.StructureObserver;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class OutletRatingEditor extends StructureEditor {
	private final Orifice structure;
	/**
	 * Created after buildControls because its callbacks write into the controls built there.
	 */
	private final OrificeObserver listener;

	// barrels
	private FormLabel barrelsLabel;
	private SpinnerEditorWidget barrelsSpinner;

	// elevation
	private FormLabel elevLabel;
	private ValueField elevInput;

	private FormLabel areaLabel;
	private ValueField areaInput;

	private FormLabel coefLabel;
	private ValueField coefInput;

	public OutletRatingEditor(Orifice key) {
		structure = key;
		buildControls();
		listener = new RiserOutletListener(this, structure);
	}

	@Override
	public void release() {
		Optional.ofNullable(listener).ifPresent(StructureObserver::detach);
	}

	private void buildControls() {
		buildBarrels();
		buildElev();
		buildArea();
		buildCoef();
	}

	private void buildBarrels() {
		barrelsLabel = new FormLabel(Messages.get("ROR_Barrels_L"));
		barrelsLabel.setToolTipText(Messages.get("ROR_Barrels_TT"));
		barrelsSpinner = new SpinnerEditorWidget();
		// Barrel count is limited to 0 through 10.
		barrelsSpinner.setRange(0, 10);
		loadBarrels();
	}

	private void buildElev() {
		elevLabel = new FormLabel(Messages.get("ROR_Elev_L"), false);
		elevLabel.setToolTipText(Messages.get("ROR_Elev_TT"));
		elevInput = new ValueField(DataFormats.dateTextFilter.getFormat());
		loadElev();
	}

	private void buildArea() {
		areaLabel = new FormLabel(Messages.get("ROR_Area_L"), false);
		areaLabel.setToolTipText(Messages.get("ROR_Area_TT"));
		areaInput = new ValueField(DataFormats.dateTextFilter.getFormat());
		loadArea();
	}

	private void buildCoef() {
		coefLabel = new FormLabel(Messages.get("ROR_Coef_L"), false);
		coefLabel.setToolTipText(Messages.get("ROR_Coef_TT"));
		coefInput = new ValueField(DataFormats.dateTextFilter.getFormat());
		loadCoef();
	}

	/**
	 * For example, an orifice with 3 barrels shows 3, and a missing orifice or value shows 0; the
	 * loaded count is set as both the value and the default value.
	 */
	final void loadBarrels() {
		int i = Optional.ofNullable(structure)
			.map(Orifice::getNumberBarrelsValue)
			.map(ParameterValue::asInt)
			.orElse(0);
		barrelsSpinner.setValue(i);
		barrelsSpinner.setDefaultValue(i);
	}

	final void loadElev() {
		// The text and the units both come from the same parameter; with no value, both are empty.
		var maybe = Optional.ofNullable(structure).map(Orifice::getCenterElevationValue);
		String s = maybe.map(ParameterValue::toString).orElse("");
		String u = maybe.map(ParameterValue::getUnits).orElse("");
		elevLabel.setUnits(u);
		elevInput.setValueText(s);
	}

	final void loadArea() {
		var maybe = Optional.ofNullable(structure).map(Orifice::getCrossSectionAreaValue);
		String s = maybe.map(ParameterValue::toString).orElse("");
		String u = maybe.map(ParameterValue::getUnits).orElse("");
		areaLabel.setUnits(u);
		areaInput.setValueText(s);
	}

	final void loadCoef() {
		// Unlike elevation and area, no units are set on this label.
		String s = Optional.ofNullable(structure)
			.map(Orifice::getDischargeCoefficientValue)
			.map(ParameterValue::toString)
			.orElse("");
		coefInput.setValueText(s);
	}

	private Component[] barrelsComponents() {
		return new Component[] { barrelsLabel, barrelsSpinner, TableLayout.spacer() };
	}
	/**
	 * This method and the two after it each return label, field and spacer as one layout row.
	 */
	public Component[] elevComponents() {
		return new Component[] { elevLabel, elevInput, TableLayout.spacer() };
	}
	public Component[] areaComponents() {
		return new Component[] { areaLabel, areaInput, TableLayout.spacer() };
	}
	public Component[] coefComponents() {
		return new Component[] { coefLabel, coefInput, TableLayout.spacer() };
	}

	@Override
	public Component[] getComponents() {
		List<Component> list = new ArrayList<>();
		Collections.addAll(list, barrelsComponents());
		Collections.addAll(list, elevComponents());
		Collections.addAll(list, areaComponents());
		Collections.addAll(list, coefComponents());
		return list.toArray(Component[]::new);
	}

	@Override
	public void save() {
		saveBarrels();
		saveElev();
		saveArea();
		saveCoef();
	}

	private void saveBarrels() {
		// The spinner's integer is sent as text, for example 2 becomes "2".
		String s = String.valueOf(barrelsSpinner.getIntValue());
		Optional.ofNullable(structure).ifPresent(model -> model.setNumberBarrels(s));
	}

	private void saveElev() {
		// The field text is passed on as typed, including empty text.
		String s = elevInput.getText();
		Optional.ofNullable(structure).ifPresent(model -> model.setCenterElevation(s));
	}

	private void saveArea() {
		String s = areaInput.getText();
		Optional.ofNullable(structure).ifPresent(model -> model.setCrossSectionArea(s));
	}

	private void saveCoef() {
		String s = coefInput.getText();
		Optional.ofNullable(structure).ifPresent(model -> model.setDischargeCoefficient(s));
	}

	@Override
	public boolean isModified() {
		boolean a = barrelsSpinner.isModified();
		boolean b = elevInput.isModified();
		boolean c = areaInput.isModified();
		boolean d = coefInput.isModified();
		return a || b || c || d;
	}
}
