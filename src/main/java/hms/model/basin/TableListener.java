package hms.model.basin;

import hms.util.ParsedLine;

/**
 * Holds one table value plus the storage state used to pick the current value between steps.
 */
public abstract class TableListener {
	protected double value;
	protected double fallback;	// default value, current when no storage is available
	protected double current;	// best available current value
	protected double storage;	// internal storage, saved state
	private boolean useStorage;
	/**
	 * Not set by either constructor, so it is 0.0 until saveCurrent() is called.
	 */
	protected double stored;	// temporary copy of the current value
	/**
	 * Also 0.0 until savePrior() is called, so isStable() before that compares against 0.
	 */
	protected double prior;	// prior value, compared by isStable
	protected double limit;
	
	public TableListener() {
		// Every tracked value starts at the same sentinel until set or read from input.
		value = -3.4028234663852886E38;
		fallback = -3.4028234663852886E38;
		current = -3.4028234663852886E38;
		storage = -3.4028234663852886E38;
		useStorage = true;
		limit = -3.4028234663852886E38;
	}

	/**
	 * Copy only saved values from the input listener.
	 *
	 * @param listener
	 */
	public TableListener(TableListener listener) {
		// stored and prior are not copied and start at 0.0; useStorage is reset to true whatever
		// the source had.
		value = listener.value;
		fallback = listener.fallback;
		current = listener.current;
		storage = listener.storage;
		useStorage = true;
		limit = listener.limit;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setFallback(double fallback) {
		this.fallback = fallback;
	}

	public double getValue() {
		return value;
	}

	public double getCurrent() {
		return current;
	}

	/**
	 * @param newValue The internal current to set.
	 */
	public void setCurrent(double newValue) {
		current = newValue;
	}

	/**
	 * Return the type of storage for this listener either NONE (default), CANOPY, SURFACE, SOIL or GROUNDWATER
	 */
	public StoreType getStoreType() {
		return StoreType.NONE;
	}

	/**
	 * Update the internal current to the most recent value,
	 * either the current storage or fallback value (default).
	 *
	 * @param preferStorage
	 * @return status of the update (0 is no error)
	 */
	public int updateCurrent(boolean preferStorage) {
		// Storage is used only when the caller asks for it and storage use is enabled; otherwise
		// the fallback wins.
		if (preferStorage && isUseStorage()) {
			current = storage;
		} else {
			current = fallback;
		}
		return 0;
	}

	/**
	 * @return If updateCurrent may take the storage value.
	 */
	private boolean isUseStorage() {
		return useStorage;
	}

	/**
	 * @param  doUse  If updateCurrent may take the storage value.
	 */
	public void setUseStorage(boolean doUse) {
		useStorage = doUse;
	}

	/**
	 * Attempt to read a storage parameter from the given line
	 * if it matches the current storage type, and mark it used.
	 *
	 * @param line parsed line from import
	 * @return 0 for no error, <0 for errors
	 */
	public int readParameter(ParsedLine line) {
		if (!line.used) {
			// A line is consumed only if its key matches this listener's store type; with the base
			// type NONE nothing is read. A non-numeric value throws NumberFormatException from
			// parseDouble.
			if (line.key.compareToIgnoreCase("CanopyStorage") == 0 && getStoreType().equals(StoreType.CANOPY)) {
				storage = Double.parseDouble(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("SurfaceStorage") == 0 && getStoreType().equals(StoreType.SURFACE)) {
				storage = Double.parseDouble(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("SoilStorage") == 0 && getStoreType().equals(StoreType.SOIL)) {
				storage = Double.parseDouble(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("GroundwaterStorage") == 0 && getStoreType().equals(StoreType.GROUNDWATER)) {
				storage = Double.parseDouble(line.value);
				line.used = true;
			}
		}
		return 0;
	}

	/**
	 * Save the current value into the temporary 'stored'
	 * location.
	 */
	public void saveCurrent() {
		// Pair with restoreCurrent(); only one saved copy is kept, so a second save overwrites the
		// first.
		stored = current;
	}

	/**
	 * Restore the current value from the temporary 'stored'
	 * location.
	 */
	public void restoreCurrent() {
		current = stored;
	}

	/**
	 * Save the current value into the temporary 'prior'
	 * location.
	 */
	public void savePrior() {
		prior = current;
	}

	/**
	 * Test the difference between the saved 'prior'/initial
	 * value and the current value.
	 *
	 * @return true if the difference is small enough to
	 * constitute 'stable'.
	 */
	public boolean isStable() {
		boolean ret = false;
		// Absolute tolerance: prior 5.0 and current 5.0005 are stable, 5.0 and 5.002 are not.
		if (Math.abs(prior-current) < 0.001) {
			ret = true;
		}
		return ret;
	}
}
