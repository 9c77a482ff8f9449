/*
 * Holds one grid cell's ten soil-moisture-account parameters as editable text for a table row. The
 * constructor formats the starting values from a ParameterSet. Each setter normalizes the typed
 * text, stores it and fires a property-change event. Each isXChanged method formats the value the
 * account currently holds for the cell the same way, then compares strings, so an untouched value
 * reads as unchanged. setAttribute and setValue route a parameter to its setter, and
 * toParameterSet parses the text back into a new ParameterSet keyed by the cell, which is how
 * edits leave the row, since dispose refuses to run.
 */
package hms.gui.basin.table;

import app.grid.GridCell;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.Descriptor;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.loss.BasinParameter;
import hms.model.basin.loss.GriddedSoilMoistureAccount;
import hms.db.ParameterSet;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

import static hms.model.basin.loss.BasinParameter.GW1_PERC_RATE;
import static hms.model.basin.loss.BasinParameter.GW1_ROUTE_COEFF;
import static hms.model.basin.loss.BasinParameter.GW1_STORAGE_CAPACITY;
import static hms.model.basin.loss.BasinParameter.GW2_PERC_RATE;
import static hms.model.basin.loss.BasinParameter.GW2_ROUTE_COEFF;
import static hms.model.basin.loss.BasinParameter.GW2_STORAGE_CAPACITY;
import static hms.model.basin.loss.BasinParameter.SOIL_INFILTRATION_RATE;
import static hms.model.basin.loss.BasinParameter.SOIL_PERC_RATE;
import static hms.model.basin.loss.BasinParameter.SOIL_STORAGE_CAPACITY;
import static hms.model.basin.loss.BasinParameter.SOIL_TENSION_CAPACITY;

public class GriddedSoilMoistureRow implements ParameterValueSetter, ElementView, AttributeSetter {

	/**
	 * The account this cell belongs to. It supplies the row's name, the supported-parameter check
	 * and the committed values that edits are compared against.
	 */
	private final GriddedSoilMoistureAccount subbasin;
	private final GridCell params;
	/**
	 * Events are fired with this row as source to listeners registered through
	 * addPropertyChangeListener.
	 */
	private final PropertyChangeSupport changeSupport;

	/**
	 * The ten values are kept as text, not doubles, so the table shows the normalized text and
	 * change checks compare formatted strings.
	 */
	private String infiltration;
	private String soilStorage;
	private String tensionStorage;
	private String soilPercolation;
	private String gw1Storage;
	private String gw1Percolation;
	private String gw1Coefficient;
	private String gw2Storage;
	private String gw2Percolation;
	private String gw2Coefficient;

	/**
	 * values is read once for each of the ten parameters, so it must not be null.
	 */
	public GriddedSoilMoistureRow(GriddedSoilMoistureAccount subbasin, GridCell cell, ParameterSet values) {
		this.subbasin = subbasin;
		this.params = cell;
		this.changeSupport = new PropertyChangeSupport(this);

		// Formatting with formatDouble, the same formatter the isXChanged methods apply to the
		// account's values, means a row built from the committed values reports no changes.
		this.infiltration = NumberUtils.formatDouble(values.getValue(SOIL_INFILTRATION_RATE));
		this.soilStorage = NumberUtils.formatDouble(values.getValue(SOIL_STORAGE_CAPACITY));
		this.tensionStorage = NumberUtils.formatDouble(values.getValue(SOIL_TENSION_CAPACITY));
		this.soilPercolation = NumberUtils.formatDouble(values.getValue(SOIL_PERC_RATE));
		this.gw1Storage = NumberUtils.formatDouble(values.getValue(GW1_STORAGE_CAPACITY));
		this.gw1Percolation = NumberUtils.formatDouble(values.getValue(GW1_PERC_RATE));
		this.gw1Coefficient = NumberUtils.formatDouble(values.getValue(GW1_ROUTE_COEFF));
		this.gw2Storage = NumberUtils.formatDouble(values.getValue(GW2_STORAGE_CAPACITY));
		this.gw2Percolation = NumberUtils.formatDouble(values.getValue(GW2_PERC_RATE));
		this.gw2Coefficient = NumberUtils.formatDouble(values.getValue(GW2_ROUTE_COEFF));
	}

	@Override
	public String getName() {
		// Every cell of one account reports the owning subbasin's name, so many rows share one
		// name.
		return subbasin.getSubbasin().getName();
	}

	int getIndex() {
		return params.getIndexI();
	}

	int getSubIndex() {
		return params.getIndexJ();
	}

	@Override
	public BasinInfo getId() {
		// The id is the cell's own identifier, not the subbasin's, so each row has a distinct key.
		return params.getCell();
	}

	String getInfiltration() {
		return infiltration;
	}

	String getSoilStorage() {
		return soilStorage;
	}

	String getTensionStorage() {
		return tensionStorage;
	}

	String getSoilPercolation() {
		return soilPercolation;
	}

	String getGw1Storage() {
		return gw1Storage;
	}

	String getGw1Percolation() {
		return gw1Percolation;
	}

	String getGw1Coefficient() {
		return gw1Coefficient;
	}

	String getGw2Storage() {
		return gw2Storage;
	}

	String getGw2Percolation() {
		return gw2Percolation;
	}

	String getGw2Coefficient() {
		return gw2Coefficient;
	}

	void setInfiltration(String infiltration) {
		// The old value is read before the field is overwritten so the event carries both. This
		// property is fired as "maxInfiltration", not "infiltration", and listeners must use that
		// name. PropertyChangeSupport fires nothing when old and new are equal and non-null.
		String newValue = NumberUtils.normalizeNumberString(infiltration);
		String oldValue = this.infiltration;
		this.infiltration = newValue;
		changeSupport.firePropertyChange("maxInfiltration", oldValue, newValue);
	}

	void setSoilStorage(String soilStorage) {
		// Same pattern as setInfiltration: normalize, swap, then fire under "soilStorage".
		String newValue = NumberUtils.normalizeNumberString(soilStorage);
		String oldValue = this.soilStorage;
		this.soilStorage = newValue;
		changeSupport.firePropertyChange("soilStorage", oldValue, newValue);
	}

	void setTensionStorage(String tensionStorage) {
		String newValue = NumberUtils.normalizeNumberString(tensionStorage);
		String oldValue = this.tensionStorage;
		this.tensionStorage = newValue;
		changeSupport.firePropertyChange("tensionStorage", oldValue, newValue);
	}

	void setSoilPercolation(String soilPercolation) {
		String newValue = NumberUtils.normalizeNumberString(soilPercolation);
		String oldValue = this.soilPercolation;
		this.soilPercolation = newValue;
		changeSupport.firePropertyChange("soilPercolation", oldValue, newValue);
	}

	void setGw1Storage(String gw1Storage) {
		String newValue = NumberUtils.normalizeNumberString(gw1Storage);
		String oldValue = this.gw1Storage;
		this.gw1Storage = newValue;
		changeSupport.firePropertyChange("gw1Storage", oldValue, newValue);
	}

	void setGw1Percolation(String gw1Percolation) {
		String newValue = NumberUtils.normalizeNumberString(gw1Percolation);
		String oldValue = this.gw1Percolation;
		this.gw1Percolation = newValue;
		changeSupport.firePropertyChange("gw1Percolation", oldValue, newValue);
	}

	void setGw1Coefficient(String gw1Coefficient) {
		String newValue = NumberUtils.normalizeNumberString(gw1Coefficient);
		String oldValue = this.gw1Coefficient;
		this.gw1Coefficient = newValue;
		changeSupport.firePropertyChange("gw1Coefficient", oldValue, newValue);
	}

	void setGw2Storage(String gw2Storage) {
		String newValue = NumberUtils.normalizeNumberString(gw2Storage);
		String oldValue = this.gw2Storage;
		this.gw2Storage = newValue;
		changeSupport.firePropertyChange("gw2Storage", oldValue, newValue);
	}

	void setGw2Percolation(String gw2Percolation) {
		String newValue = NumberUtils.normalizeNumberString(gw2Percolation);
		String oldValue = this.gw2Percolation;
		this.gw2Percolation = newValue;
		changeSupport.firePropertyChange("gw2Percolation", oldValue, newValue);
	}

	void setGw2Coefficient(String gw2Coefficient) {
		String newValue = NumberUtils.normalizeNumberString(gw2Coefficient);
		String oldValue = this.gw2Coefficient;
		this.gw2Coefficient = newValue;
		changeSupport.firePropertyChange("gw2Coefficient", oldValue, newValue);
	}

	boolean isInfiltrationChanged() {
		// The committed value is formatted the same way the field was, so a rate of 2.0 in both
		// compares equal as text even though one side came from user input.
		String oldValue = NumberUtils.formatDouble(subbasin.getSoilInfiltrationRateAt(params));
		return !Objects.equals(infiltration, oldValue);
	}

	boolean isSoilStorageChanged() {
		// Each remaining check follows the same pattern with its own account getter for this cell.
		String oldValue = NumberUtils.formatDouble(subbasin.getSoilStorageCapacityAt(params));
		return !Objects.equals(soilStorage, oldValue);
	}

	boolean isTensionStorageChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getSoilTensionCapacityAt(params));
		return !Objects.equals(tensionStorage, oldValue);
	}

	boolean isSoilPercolationChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getSoilPercRateAt(params));
		return !Objects.equals(soilPercolation, oldValue);
	}

	boolean isGw1StorageChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getGw1StorageCapacityAt(params));
		return !Objects.equals(gw1Storage, oldValue);
	}

	boolean isGw1PercolationChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getGw1PercRateAt(params));
		return !Objects.equals(gw1Percolation, oldValue);
	}

	boolean isGw1CoefficientChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getGw1RouteCoeffAt(params));
		return !Objects.equals(gw1Coefficient, oldValue);
	}

	boolean isGw2StorageChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getGw2StorageCapacityAt(params));
		return !Objects.equals(gw2Storage, oldValue);
	}

	boolean isGw2PercolationChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getGw2PercRateAt(params));
		return !Objects.equals(gw2Percolation, oldValue);
	}

	boolean isGw2CoefficientChanged() {
		String oldValue = NumberUtils.formatDouble(subbasin.getGw2RouteCoeffAt(params));
		return !Objects.equals(gw2Coefficient, oldValue);
	}

	boolean isEditable(Descriptor attribute) {
		// A parameter the account does not support is not editable; setAttribute uses this to drop
		// such edits.
		return subbasin.isSupported(attribute);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void dispose() {
		// Calling dispose always throws, so callers must not commit this row by disposing it; its
		// values leave through toParameterSet.
		throw new IllegalStateException("Values are saved in GriddedSoilMoistureAccountTableModel");
	}

	@Override
	public void setAttribute(String attr, String value) {
		// The attribute name is turned into a BasinParameter; a parameter the account does not
		// support is ignored without an event.
		BasinParameter parameter = BasinParameter.fromName(attr);
		if (!isEditable(parameter))
			return;

		setValue(parameter, value);
	}

	@Override
	public void setValue(Descriptor attr, String value) {
		// A descriptor that is not a BasinParameter is silently ignored, while a BasinParameter
		// outside the ten listed cases throws IllegalArgumentException.
		if (!(attr instanceof BasinParameter))
			return;
		BasinParameter parameter = (BasinParameter) attr;

		switch (parameter) {
		case SOIL_INFILTRATION_RATE -> setInfiltration(value);
		case SOIL_STORAGE_CAPACITY -> setSoilStorage(value);
		case SOIL_TENSION_CAPACITY -> setTensionStorage(value);
		case SOIL_PERC_RATE -> setSoilPercolation(value);
		case GW1_STORAGE_CAPACITY -> setGw1Storage(value);
		case GW1_PERC_RATE -> setGw1Percolation(value);
		case GW1_ROUTE_COEFF -> setGw1Coefficient(value);
		case GW2_STORAGE_CAPACITY -> setGw2Storage(value);
		case GW2_PERC_RATE -> setGw2Percolation(value);
		case GW2_ROUTE_COEFF -> setGw2Coefficient(value);
		default -> throw new IllegalArgumentException("Invalid parameter = " + parameter);
		}
	}

	@Override
	public ParameterSet toParameterSet() {
		// A fresh set keyed by this cell's id is filled by parsing each text field back into a
		// number, so the result reflects the current edits, not the values passed to the
		// constructor.
		ParameterSet values = ParameterSet.of(getId());
		values.setValue(SOIL_INFILTRATION_RATE, NumberUtils.parseNumber(infiltration));
		values.setValue(SOIL_STORAGE_CAPACITY, NumberUtils.parseNumber(soilStorage));
		values.setValue(SOIL_TENSION_CAPACITY, NumberUtils.parseNumber(tensionStorage));
		values.setValue(SOIL_PERC_RATE, NumberUtils.parseNumber(soilPercolation));
		values.setValue(GW1_STORAGE_CAPACITY, NumberUtils.parseNumber(gw1Storage));
		values.setValue(GW1_PERC_RATE, NumberUtils.parseNumber(gw1Percolation));
		values.setValue(GW1_ROUTE_COEFF, NumberUtils.parseNumber(gw1Coefficient));
		values.setValue(GW2_STORAGE_CAPACITY, NumberUtils.parseNumber(gw2Storage));
		values.setValue(GW2_PERC_RATE, NumberUtils.parseNumber(gw2Percolation));
		values.setValue(GW2_ROUTE_COEFF, NumberUtils.parseNumber(gw2Coefficient));

		return values;
	}
}
