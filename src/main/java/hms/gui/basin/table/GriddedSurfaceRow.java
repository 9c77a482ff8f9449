/*
 * Represents one grid cell of a gridded simple surface as an editable table row. The storage
 * capacity is kept as a string and is taken from the cell's ParameterSet at construction. It is
 * changed through setValue or setAttribute and compared with the surface's value at this cell to
 * flag a modified cell. getParameterSet turns it back into a ParameterSet keyed by the cell's id.
 */
package hms.gui.basin.table;

import app.grid.GridCell;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.Descriptor;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.SurfaceParameter;
import hms.db.ParameterSet;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class GriddedSurfaceRow implements ParameterValueSetter, ElementView, AttributeSetter {

	private final GriddedSimpleSurface element;
	private final GridCell gridRecord;

	private final PropertyChangeSupport changes;

	private String storageCapacity;

	public GriddedSurfaceRow(GriddedSimpleSurface element, GridCell gridRecord, ParameterSet parameters) {
		this.element = element;
		this.gridRecord = gridRecord;
		this.changes = new PropertyChangeSupport(this);
		// The starting text comes from the ParameterSet, while storageCapacityChanged reads
		// element.valueAt for the same cell; both are formatted with NumberUtils.formatObject.
		this.storageCapacity = NumberUtils.formatObject(parameters.getValue(SurfaceParameter.STORAGE_CAPACITY));
	}

	@Override
	public String getName() {
		return this.element.getBasin().getName();
	}

	int getRowIndex() {
		return this.gridRecord.getIndexI();
	}

	int getColumnIndex() {
		return this.gridRecord.getIndexJ();
	}

	@Override
	public BasinInfo getId() {
		return this.gridRecord.getCell();
	}

	String getStorageCapacity() {
		return this.storageCapacity;
	}

	void setStorageCapacity(String value) {
		String old = this.storageCapacity;
		// The normalized text is what storageCapacityChanged compares and what getParameterSet
		// parses.
		this.storageCapacity = NumberUtils.normalizeNumberString(value);
		this.changes.firePropertyChange("storageCapacity", old, this.storageCapacity);
	}

	boolean storageCapacityChanged() {
		// Objects.equals treats two null strings as equal, so a cell that has a value on neither
		// side is not flagged.
		return !Objects.equals(this.storageCapacity,
			NumberUtils.formatObject(this.element.valueAt(this.gridRecord)));
	}

	boolean hasParameter(Descriptor e) {
		return this.element.isPersisted(e);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.changes.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.changes.removePropertyChangeListener(listener);
	}

	@Override
	public void dispose() {
		throw new IllegalStateException("Values are saved in GriddedDeficitConstantTableModel");
	}

	@Override
	public void setAttribute(String parameter, String value) {
		SurfaceParameter name = SurfaceParameter.fromName(parameter);
		// Parameters that the surface does not persist are ignored, so setValue is called only for
		// persisted ones.
		if(!hasParameter(name)) {
			return;
		}
		setValue(name, value);
	}

	@Override
	public void setValue(Descriptor parameter, String value) {
		// Storage capacity is the only supported parameter; any other descriptor throws.
		if(parameter == SurfaceParameter.STORAGE_CAPACITY) {
			setStorageCapacity(value);
		}
		else {
			throw new IllegalArgumentException("Invalid parameter = " + parameter);
		}
	}

	@Override
	public ParameterSet getParameterSet() {
		// Builds a new set keyed by this cell's id that holds only the storage capacity, parsed
		// back to a number.
		ParameterSet out = ParameterSet.of(getId());
		out.setValue(SurfaceParameter.STORAGE_CAPACITY, NumberUtils.parseNumber(this.storageCapacity));
		return out;
	}

}
