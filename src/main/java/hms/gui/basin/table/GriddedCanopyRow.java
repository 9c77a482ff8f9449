/*
 * Holds an editable copy of one gridded simple canopy's settings for a single table row. The
 * constructor copies each value from the element. The package-private setters take the strings the
 * table model or the listeners pass in, parse them, and fire a property change. The ...Changed
 * methods compare the copy with the element to flag modified cells. commit writes back only values
 * that differ, and writes a grid name only while its type is STATE_GRID. Two listeners created in
 * the constructor feed model-side edits and subbasin renames through the same setters, and dispose
 * detaches both.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecDouble;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.GridType;
import hms.model.basin.canopy.CanopyParameter;
import hms.model.basin.canopy.CanopyUpdater;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.canopy.SimultaneousMode;
import hms.model.basin.canopy.UptakeMethod;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class GriddedCanopyRow implements Disposable2, ElementView, AttributeSetter {

	private final GriddedSimpleCanopy element;
	
	/**
	 * Package-visible so CanopyNameListener can fire the "name" change on behalf of this row.
	 */
	final PropertyChangeSupport changes;
	
	/**
	 * These are edited copies of the element's values; they may differ from the element until
	 * commit writes them back.
	 */
	private double initialStoragePercent;
	private GridType storageCapacityInitType;
	private String storageCapacityGridName;
	private GridType cropCoefficientInitType;
	private String cropCoefficientGridName;
	private SimultaneousMode allowEtWithPrecip;
	private UptakeMethod plantUptakeMethod;
	
	private final BasinEditorBase nameListener;
	private final CanopyUpdater elementListener;
	
	public GriddedCanopyRow(GriddedSimpleCanopy element) {
		this.element = element;
		initialStoragePercent = element.getStorageRange().doubleValue();
		storageCapacityInitType = element.getCapacityType();
		storageCapacityGridName = element.getCapacityGrid();
		cropCoefficientInitType = element.getCropCoefficientType();
		cropCoefficientGridName = element.getCropCoefficientGrid();
		allowEtWithPrecip = SimultaneousMode.fromBoolean(element.getAllowSimultaneousPrecipEt());
		plantUptakeMethod = element.getPlantUptake().getMethod();
		// changes is created before the two listeners because their callbacks call setters that
		// fire through it.
		changes = new PropertyChangeSupport(this);
		this.nameListener = new CanopyNameListener(this, element.getSubbasin());
		this.elementListener = new CanopyElementListener(this, element);
	}
	
	@Override
	public String getName() {
		return element.getSubbasin().getName();
	}

	@Override
	public void setAttribute(String parameter, String value) {
		// Only the initial storage parameter can be set by name; any other parameter name is
		// ignored.
		CanopyParameter name = CanopyParameter.fromName(parameter);
		if(name == CanopyParameter.INITIAL_STORAGE) {
			setInitialStoragePercent(value);
		}
	}
	
	@Override
	public BasinInfo getId() {
		return BasinLookup.of(getName());
	}
	
	void setInitialStoragePercent(String value) {
		double old = initialStoragePercent;
		// The cell text is parsed into the stored double, and the getter formats it back with
		// formatDouble. The event carries the old and new values as boxed Doubles.
		this.initialStoragePercent = NumberUtils.parseNumber(value);
		changes.firePropertyChange("initialStoragePercent", Double.valueOf(old), Double.valueOf(this.initialStoragePercent)); 
	}

	String getInitialStoragePercent() {
		return NumberUtils.formatDouble(initialStoragePercent);
	}
	
	boolean initialStorageChanged() {
		// Uses an exact double comparison against the element's storage range, so re-entering an
		// equal number counts as unchanged.
		return initialStoragePercent != element.getStorageRange().doubleValue();
	}
	
	String getStorageCapacityInitType() {
		return storageCapacityInitType.getKey();
	}
	
	void setStorageCapacityInitType(String value) {
		GridType old = storageCapacityInitType;
		this.storageCapacityInitType = GridType.fromKey(value);
		changes.firePropertyChange("storageCapacityInitType", old, this.storageCapacityInitType); 
	}
	
	boolean storageCapacityInitTypeChanged() {
		return storageCapacityInitType != element.getCapacityType();
	}
	
	private boolean isStorageGridType() {
		return storageCapacityInitType == GridType.STATE_GRID;
	}
	
	/**
	 * Shows an empty cell unless the type is STATE_GRID. When the type is STATE_GRID but the name
	 * is blank, it shows the combo's NO_SELECTION marker.
	 */
	String getStorageCapacityGridName() {
		if(!isStorageGridType()) {
			return "";
		}
		return storageCapacityGridName.isBlank() ? ComboBox.NO_SELECTION : storageCapacityGridName;
	}
	
	void setStorageCapacityGridName(String value) {
		String old = storageCapacityGridName;
		// Both null and the NO_SELECTION marker are stored as an empty name, which is the inverse
		// of the getter's mapping, so the field never holds the marker.
		this.storageCapacityGridName = (value == null || ComboBox.NO_SELECTION.equals(value)) ? "" : value;
		changes.firePropertyChange("storageCapacityGridName", old, value); 
	}
	
	boolean storageCapacityGridNameChanged() {
		// Compares the name whatever the type is; commit writes the name only when the type is
		// STATE_GRID.
		return !storageCapacityGridName.equals(element.getCapacityGrid()); 
	}
	
	String getCropCoefficientInitType() {
		return cropCoefficientInitType.getKey();
	}
	
	void setCropCoefficientInitType(String value) {
		GridType old = cropCoefficientInitType;
		this.cropCoefficientInitType = GridType.fromKey(value);
		changes.firePropertyChange("cropCoefficientInitType", old, this.cropCoefficientInitType); 
	}
	
	boolean cropCoefficientInitTypeChanged() {
		return cropCoefficientInitType != element.getCropCoefficientType();
	}
	
	private boolean isCropCoefficientGridType() {
		return cropCoefficientInitType == GridType.STATE_GRID;
	}
	
	/**
	 * Follows the same rules as the storage capacity grid name: an empty cell for non-grid types,
	 * and NO_SELECTION for a blank name.
	 */
	String getCropCoefficientGridName() {
		if(!isCropCoefficientGridType()) {
			return "";
		}
		return cropCoefficientGridName.isBlank() ? ComboBox.NO_SELECTION : cropCoefficientGridName;
	}
	
	void setCropCoefficientGridName(String value) {
		String old = cropCoefficientGridName;
		// Maps null and NO_SELECTION to an empty name, just as setStorageCapacityGridName does.
		this.cropCoefficientGridName = (value == null || ComboBox.NO_SELECTION.equals(value)) ? "" : value;
		changes.firePropertyChange("cropCoefficientGridName", old, value); 
	}
	
	boolean cropCoefficientGridNameChanged() {
		return !cropCoefficientGridName.equals(element.getCropCoefficientGrid()); 
	}
	
	String getAllowEtWithPrecip() {
		return allowEtWithPrecip.getDisplayString();
	}
	
	void setAllowEtWithPrecip(String value) {
		String old = allowEtWithPrecip.getDisplayString();
		// The event's old value is the previous display string, while its new value is the parsed
		// SimultaneousMode.
		this.allowEtWithPrecip = SimultaneousMode.fromDisplayString(value);
		changes.firePropertyChange("allowEtWithPrecip", old, this.allowEtWithPrecip);		
	}
	
	boolean allowEtWithPrecipChanged() {
		return allowEtWithPrecip != SimultaneousMode.fromBoolean(element.getAllowSimultaneousPrecipEt());
	}
	
	String getPlantUptakeMethod() {
		// UNSPECIFIED is shown as the combo's NO_SELECTION marker rather than as its display name.
		return plantUptakeMethod == UptakeMethod.UNSPECIFIED 
			? ComboBox.NO_SELECTION
			: plantUptakeMethod.getDisplayName();
	}
	
	void setPlantUptakeMethod(String value) {
		String old = plantUptakeMethod.getDisplayName();
		this.plantUptakeMethod = UptakeMethod.fromString(value);
		changes.firePropertyChange("plantUptakeMethod", old, value);
	}
	
	boolean plantUptakeMethodChanged() {
		// Compares the two methods by display name rather than by enum identity.
		return !Objects.equals(plantUptakeMethod.getDisplayName(),
				element.getPlantUptake().getMethod().getDisplayName());
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}

	@Override
	public void dispose() {
		nameListener.detach();
		elementListener.detach();
	}
	
	/**
	 * The table models release their rows through refresh; this row releases its listeners in
	 * dispose.
	 */
	@Override
	public void refresh() {
		dispose();
	}

	@Override
	public void commit() {
		// Each value is written only if it differs from the element. A grid name is skipped unless
		// this row's type is STATE_GRID, so a name left over from an earlier grid choice is not
		// written under a non-grid type.
		if(initialStorageChanged()) {
			element.setStoragePercent(new HecDouble(initialStoragePercent));
		}
		if(storageCapacityInitTypeChanged()) {
			element.setCapacityType(storageCapacityInitType);
		}
		if(isStorageGridType() && storageCapacityGridNameChanged()) {
			element.setCapacityGrid(storageCapacityGridName);
		}
		if(cropCoefficientInitTypeChanged()) {
			element.setCropCoefficientType(cropCoefficientInitType);
		}
		if(isCropCoefficientGridType() && cropCoefficientGridNameChanged()) {
			element.setCropCoefficientGrid(cropCoefficientGridName);
		}
		if(allowEtWithPrecipChanged()) {
			// isWetAndDry turns the mode back into the element's boolean flag.
			element.setAllowSimultaneousPrecipEt(allowEtWithPrecip.isWetAndDry());
		}
		if(plantUptakeMethodChanged()) {
			element.setPlantUptakeMethod(plantUptakeMethod);
		}
	}
	
}
