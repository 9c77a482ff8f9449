/*
 * Edits the initial storage percentage, storage capacity type and capacity grid name of one
 * gridded simple surface as a table row. It copies the surface's values when built. Table edits
 * and surface events both go through the setters, which fire property-change events. dispose
 * writes back to the surface only the values that differ from it. Two relays forward the basin's
 * name changes and the surface's storage events into this row until refresh detaches them.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecDouble;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.GridType;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.surface.GriddedSimpleListener;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.SurfaceParameter;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

class InitialStorageRow implements Disposable2, ElementView, AttributeSetter {

	private final GriddedSimpleSurface subbasin;
	/**
	 * Package-visible because NameChangeRelay fires its "name" events through this row's change
	 * support.
	 */
	final PropertyChangeSupport changeSupport;
	private double initialStorage;
	private GridType storageInitType;
	private String gridName;
	private final BasinEditorBase nameRelay;
	private final GriddedSimpleListener storageRelay;

	public InitialStorageRow(GriddedSimpleSurface subbasin) {
		this.subbasin = subbasin;
		this.initialStorage = subbasin.getInitialStorage().value();
		this.storageInitType = subbasin.getStorageCapacityType();
		this.gridName = subbasin.getStorageCapacityGrid();

		changeSupport = new PropertyChangeSupport(this);
		// The relays are created after changeSupport because the events they forward are fired
		// through it.
		nameRelay = new NameChangeRelay(this, subbasin.getBasin());
		storageRelay = new StorageTypeListener(this, subbasin);
	}

	@Override
	public String getName() {
		return subbasin.getBasin().getName();
	}

	@Override
	public void setAttribute(String name, String value) {
		SurfaceParameter attribute = SurfaceParameter.fromName(name);
		if (attribute == SurfaceParameter.INITIAL_STORAGE_PERCENT)
			setInitialStorage(value);
	}

	@Override
	public BasinInfo getId() {
		return BasinLookup.of(getName());
	}

	void setInitialStorage(String newValue) {
		double oldValue = initialStorage;
		// The old value is kept as a double, so the event carries boxed numbers rather than text.
		initialStorage = NumberUtils.parseNumber(newValue);
		changeSupport.firePropertyChange("initialStoragePercent", oldValue, initialStorage);
	}

	String getInitialStorageText() {
		return NumberUtils.formatDouble(initialStorage);
	}

	boolean isInitialStorageChanged() {
		// An exact double comparison against the surface's current initial storage.
		return initialStorage != subbasin.getInitialStorage().value();
	}

	String getStorageInitTypeName() {
		return storageInitType.getName();
	}

	void setStorageInitType(String name) {
		GridType oldTypeVal = storageInitType;
		storageInitType = GridType.fromName(name);
		// GridType.fromName turns the combo box text back into a type before the change is
		// announced.
		changeSupport.firePropertyChange("storageCapacityInitType", oldTypeVal, storageInitType);
	}

	boolean isStorageInitTypeChanged() {
		return storageInitType != subbasin.getStorageCapacityType();
	}

	private boolean isStateGrid() {
		return storageInitType == GridType.STATE_GRID;
	}

	String getGridNameText() {
		if (!isStateGrid())
			return "";
		// Outside STATE_GRID the cell shows empty text. Within it, a blank name shows as
		// ComboBox.EMPTY_TEXT so the combo box has a visible choice.
		return gridName.isBlank() ? ComboBox.EMPTY_TEXT : gridName;
	}

	void setGridName(String newValue) {
		String oldName = gridName;
		// null and ComboBox.EMPTY_TEXT are both stored as "", the inverse of getGridNameText. The
		// event reports the raw newValue, not the stored one.
		gridName = newValue != null && !ComboBox.EMPTY_TEXT.equals(newValue)
				? newValue
				: "";
		changeSupport.firePropertyChange("storageCapacityGridName", oldName, newValue);
	}

	boolean isGridNameChanged() {
		return !gridName.equals(subbasin.getStorageCapacityGrid());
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
	public void refresh() {
		// Stops both relays forwarding basin and surface events into this row.
		nameRelay.detach();
		storageRelay.detach();
	}

	@Override
	public void dispose() {
		// Writes back only what differs from the surface. The grid name is written only while the
		// type is STATE_GRID.
		if (isInitialStorageChanged())
			subbasin.updateValue(new HecDouble(initialStorage));
		if (isStorageInitTypeChanged())
			subbasin.setStorageCapacityType(storageInitType);
		if (isStateGrid() && isGridNameChanged())
			subbasin.setStorageCapacityGrid(gridName);
	}
}
