package hms.gui.basin.table;

import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import app.grid.GridCell;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * Table row for one grid cell of a gridded simple canopy. Values are kept as normalized number
 * strings.
 */
public class GriddedSimpleCanopyCell implements ParameterValueSetter, ElementView, AttributeSetter
{
	private final GriddedSimpleCanopy element;
	private final GridCell source;
	private final PropertyChangeSupport changeSupport;

	private String storageCapacity;
	private String cropCoefficient;

	/**
	 * Create new instance.
	 *
	 * @param element canopy instance
	 */
	public GriddedSimpleCanopyCell(GriddedSimpleCanopy element, GridCell cell, hms.db.ParameterSet parameters) {

		this.element = element;
		this.source = cell;

		this.changeSupport = new PropertyChangeSupport(this);

		this.storageCapacity = hms.util.NumberUtils.formatDouble(parameters.getValue(hms.model.basin.canopy.CanopyParameter2.STORAGE_CAPACITY));
		this.cropCoefficient = hms.util.NumberUtils.formatDouble(parameters.getValue(hms.model.basin.canopy.CanopyParameter2.CROP_COEFFICIENT));
	}

	/**
	 * A canopy identifier.
	 *
	 * @return name value
	 */
	@Override
	public String getName() {

		return element.getOwner().getName();
	}

	// First index of the grid cell
	int getIndexI() {

		return source.getIndexI();
	}

	// Second index of the grid cell
	int getIndexJ() {

		return source.getIndexJ();
	}

	@Override
	public hms.model.basin.definition.BasinInfo getId() {

		return source.getCell();
	}

	/**
	 * A storage capacity value for currently selected grid cell.
	 *
	 * @return capacity value
	 */
	String getStorageCapacity() {

		return storageCapacity;
	}

	/**
	 * Set storage capacity value for currently selected grid cell.
	 *
	 * @param value capacity value
	 */
	void setStorageCapacity(String value) {

		// The value is normalized the same way as the computed value, so isStorageCapacityModified
		// compares like with like.
		value = hms.util.NumberUtils.normalizeNumberString(value);

		String oldValue = this.storageCapacity;
		this.storageCapacity = value;
		changeSupport.firePropertyChange("storageCapacity", oldValue, value);
	}

	/**
	 * Storage capacity value was modified.
	 *
	 * @return true if value was modified
	 */
	boolean isStorageCapacityModified() {

		String value = hms.util.NumberUtils.formatDouble(element.calcStorageCapacity(source));
		// Objects.equals lets a null on either side be compared without an exception.
		return !Objects.equals(storageCapacity, value);
	}

	/**
	 * Crop coefficient to display; "1.0" when the basin has no crop-coefficient grid.
	 *
	 * @return crop coefficient value
	 */
	String getDefaultStorageCapacity() {
		// look up crop-coefficient type for basin and for currently selected cell
		hms.model.basin.GridType basin = element.getCropCoefficientType();
		boolean useDefault = basin == hms.model.basin.GridType.NONE
				|| (basin == hms.model.basin.GridType.STATE_GRID && element.getCropCoefficientGrid().isBlank());

		return useDefault ? String.valueOf(1.0) : cropCoefficient;
	}

	/**
	 * Set crop-coefficient for currently selected grid cell.
	 *
	 * @param value crop coefficient value
	 */
	void setCropCoefficient(String value) {

		value = hms.util.NumberUtils.normalizeNumberString(value);

		String oldValue = this.cropCoefficient;
		this.cropCoefficient = value;
		changeSupport.firePropertyChange("cropCoefficient", oldValue, value);
	}

	/**
	 * A crop coefficient value was modified.
	 *
	 * @return true if value was modified
	 */
	boolean isCropCoefficientModified() {

		String value = hms.util.NumberUtils.formatDouble(element.calcCropCoefficient(source));
		return !Objects.equals(cropCoefficient, value);
	}

	/**
	 * Check table model should display current parameter.
	 *
	 * @param p domain value
	 *
	 * @return true if parameter is allowed
	 */
	boolean supportsParameter(hms.model.Descriptor p) {

		return element.hasParameterValue(p);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener p) {

		changeSupport.addPropertyChangeListener(p);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener p) {

		changeSupport.removePropertyChangeListener(p);
	}

	@Override
	public void dispose() {
		// Changes are applied by the table model. Calling this always throws.
		throw new IllegalStateException("Values are saved in GriddedSimpleCanopyTableModel");
	}

	@Override
	public void setAttribute(String attName, String attValue) {

		hms.model.basin.canopy.CanopyParameter2 param = hms.model.basin.canopy.CanopyParameter2.fromName(attName);
		// Param may not be supported by this object instance or implementation
		if(!supportsParameter(param)) {
			return;
		}
		setValue(param, attValue);
	}

	@Override
	public void setValue(hms.model.Descriptor p, String string) {
		if(p == hms.model.basin.canopy.CanopyParameter2.STORAGE_CAPACITY) {
			setStorageCapacity(string);
		} else if(p == hms.model.basin.canopy.CanopyParameter2.CROP_COEFFICIENT) {
			setCropCoefficient(string);
		} else {
			throw new IllegalArgumentException("Invalid parameter = " + p);
		}
	}

	@Override
	public hms.db.ParameterSet getDescriptor() {
		// The strings are parsed back to numbers, with the cell's identity as the key.
		hms.db.ParameterSet values = hms.db.ParameterSet.of(this.getId());
		values.setValue(hms.model.basin.canopy.CanopyParameter2.STORAGE_CAPACITY, hms.util.NumberUtils.parseNumber(storageCapacity));
		values.setValue(hms.model.basin.canopy.CanopyParameter2.CROP_COEFFICIENT, hms.util.NumberUtils.parseNumber(cropCoefficient));
		return values;
	}
}
