package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ParameterKeys;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.ParameterOwner;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for each one of the snow bands.
 */
@Deprecated
public abstract class SnowmeltBand implements ParameterOwner {

	/**
	 * Index of band within snow model.
	 */
	private int bandIndex;

	/**
	 * Primary series value.
	 */
	private ParameterValue primarySeries;

	/**
	 * Secondary series value.
	 */
	private ParameterValue secondarySeries;

	/**
	 * Tertiary series value.
	 */
	private ParameterValue tertiarySeries;

	/**
	 * Parent element.
	 */
	private SnowmeltElement parent;

	/**
	 * Flag indicating active.
	 */
	private boolean active;

	/**
	 * Listeners for this band.
	 */
	private List<Releasable> listeners;

	/**
	 * Create band.
	 *
	 * @param element the parent element
	 */
	public SnowmeltBand(SnowmeltElement element) {
		// The series take the parent's unit system, so the parent must be set before they are
		// built.
		super();

		parent = element;
		int unitSystem = parent.getUnitSystem();
		primarySeries = new ParameterValue(ParameterKeys.SNOW_BAND_PRIMARY, unitSystem);
		secondarySeries = new ParameterValue(ParameterKeys.SNOW_BAND_SECONDARY, unitSystem);
		tertiarySeries = new ParameterValue(ParameterKeys.SNOW_BAND_TERTIARY, unitSystem);
		active = true;
		listeners = new ArrayList<Releasable>();
	}

	/**
	 * Create band from another.
	 *
	 * @param source  the source band
	 * @param element the parent element
	 */
	public SnowmeltBand(SnowmeltBand source, SnowmeltElement element) {
		// The index and series values are copied; the copy starts active with its own empty
		// listener list.
		super();

		parent = element;
		bandIndex = source.getBandIndex();
		primarySeries = new ParameterValue(source.primarySeries);
		secondarySeries = new ParameterValue(source.secondarySeries);
		tertiarySeries = new ParameterValue(source.tertiarySeries);
		active = true;
		listeners = new ArrayList<Releasable>();
	}

	protected void release() {
		// Listeners are detached from a copy because detach may remove the listener from this list
		// while it is being walked.
		if (listeners != null && listeners.size() > 0) {
			synchronized (listeners) {
				List<Releasable> copy = new ArrayList<Releasable>(listeners);
				for (Releasable listener : copy) {
					listener.release();
				}
				listeners.clear();
			}
		}
		// The parent is dropped last; getUnitSystem and getParent are not usable after release.
		parent = null;
		return;
	}

	/**
	 * Remove the specified listener.
	 * 
	 * @param listener the snow band listener
	 */
	public void removeListener(Releasable listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Get the parent element.
	 */
	protected SnowmeltElement getParent() {
		return parent;
	}

	/**
	 * Get the band index.
	 */
	public int getBandIndex() {
		return bandIndex;
	}

	/**
	 * Get the band name.
	 */
	public String getName() {
		return "Band " + getBandIndex();
	}

	/**
	 * The unit system of the parent element's met model.
	 */
	public int getUnitSystem() {
		return parent.getUnitSystem();
	}

	/**
	 * Read settings from properties.
	 *
	 * @param props the property lines
	 */
	protected abstract void readProperties(List<ParsedLine> props);

	/**
	 * Get the primary snow band parameter.
	 */
	public synchronized ParameterValue getPrimarySeries() {
		// Getters return copies, so changing a returned value does not change the band.
		return new ParameterValue(primarySeries);
	}

	/**
	 * Get the secondary snow band parameter.
	 */
	public synchronized ParameterValue getSecondarySeries() {
		return new ParameterValue(secondarySeries);
	}

	/**
	 * Get the tertiary snow band parameter.
	 */
	public synchronized ParameterValue getTertiarySeries() {
		return new ParameterValue(tertiarySeries);
	}

	/**
	 * Set the band index.
	 *
	 * @param value the band index
	 */
	public void setBandIndex(int value) {
		bandIndex = value;
		return;
	}

	/**
	 * Set primary value.
	 *
	 * @param value the value
	 */
	public synchronized int setPrimaryValue(HecDouble value) {
		// An equal value returns 0 without calling setValue; otherwise the status from setValue is
		// returned.
		if (primarySeries.getValue().equals(value)) {
			return 0;
		}
		return primarySeries.setValue(value);
	}

	/**
	 * Set secondary value.
	 *
	 * @param value the value
	 */
	public synchronized int setSecondaryValue(HecDouble value) {
		if (secondarySeries.getValue().equals(value)) {
			return 0;
		}
		return secondarySeries.setValue(value);
	}

	/**
	 * Set tertiary value.
	 *
	 * @param value the value
	 */
	public synchronized int setTertiaryValue(HecDouble value) {
		if (tertiarySeries.getValue().equals(value)) {
			return 0;
		}
		return tertiarySeries.setValue(value);
	}

	/*
	 * The band settings under their own names: elevation, percent of the subbasin and index
	 * precipitation are the primary, secondary and tertiary values, in that order.
	 */
	public int setElevation(HecDouble value) {
		return setPrimaryValue(value);
	}

	public int setElevationBand(HecDouble value) {
		return setPrimaryValue(value);
	}

	public int setPercentOfSubbasin(HecDouble value) {
		return setSecondaryValue(value);
	}

	public int setIndexPrecipitation(HecDouble value) {
		return setTertiaryValue(value);
	}

	public ParameterValue getPercentOfSubbasin() {
		return getSecondarySeries();
	}

	public ParameterValue getIndexPrecipitation() {
		return getTertiarySeries();
	}

	/**
	 * Called when one of the model parameters of this band has changed.
	 * 
	 * @param child the child parameter
	 */
	protected void onVariableChanged(Parameter<?> child) {

	}

	/**
	 * Set the number of decimal places of the band's elevation, percent and index precipitation.
	 *
	 * @param decimalPlaces the decimal places
	 */
	public synchronized void applyPrecision(int decimalPlaces) {
		primarySeries.setPrecision(decimalPlaces);
		secondarySeries.setPrecision(decimalPlaces);
		tertiarySeries.setPrecision(decimalPlaces);
	}

	/**
	 * Hook for band index changes; does nothing by default.
	 */
	protected void onBandChanged() {
	}

	@Override
	public ParameterOwner transform(ModelParameter key) {
		// Bands do not bind model parameters; any call throws.
		throw new UnsupportedOperationException();
	}

}
