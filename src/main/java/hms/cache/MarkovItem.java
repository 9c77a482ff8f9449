package hms.cache;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.io.PairedDataContainer;

import hms.model.ModelParameter;

/**
 * Represents a basin model element parameter with its range and paired data.
 */
public class MarkovItem {

	private String label = "";
	private ModelParameter dataSpec = null;
	private String filePath = "";
	private boolean valid = false;

	private HecDouble startValue = new HecDouble();
	private HecDouble endValue = new HecDouble();

	private HecDouble minimum = new HecDouble();
	private HecDouble maximum = new HecDouble();
	private HecDouble step = new HecDouble();

	private String units = "";
	private String pathname = "";

	MarkovItem() {}

	/**
	 * Returns the label for this Markov Item.
	 * @return The label.
	 */
	public String getLabel() {
		return label;
	}

	protected void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the name of the data spec for this Markov Item.
	 * @return The data spec name.
	 */
	public String getDataSpecName() {
		// Throws NullPointerException until setDataSpec has been called, since the spec starts out
		// null.
		return dataSpec.getDisplayName(true);
	}

	protected void setDataSpec(ModelParameter spec) {
		// The item keeps a new ModelParameter built from the argument, and getDataSpec hands out
		// another new one. The held spec object is never exposed.
		this.dataSpec = new ModelParameter(spec);
	}

	/**
	 * Returns the data spec for this Markov Item.
	 * @return The data spec.
	 */
	public ModelParameter getDataSpec() {
		return new ModelParameter(dataSpec);
	}

	/**
	 * Returns the file path for this Markov Item.
	 * @return The file path.
	 */
	public String getFilePath() {
		return filePath;
	}

	protected void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns if this Markov Item has valid information to compute.
	 * @return True or false.
	 */
	public boolean isValid() {
		return valid;
	}

	protected void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Returns the start value for this Markov Item.
	 * @return The start value.
	 */
	public HecDouble getStartValue() {
		return startValue;
	}

	protected void setStartValue(HecDouble startValue) {
		// Start and end values replace the held object with the caller's own. Minimum, maximum and
		// step are set into the existing instance instead. A caller that keeps its start or end
		// object shares it with this item.
		this.startValue = startValue;
	}

	/**
	 * Returns the end value for this Markov Item.
	 * @return The end value.
	 */
	public HecDouble getEndValue() {
		return endValue;
	}

	protected void setEndValue(HecDouble endValue) {
		this.endValue = endValue;
	}

	/**
	 * Returns the minimum value for this Markov Item.
	 * @return The minimum value.
	 */
	public HecDouble getMinimum() {
		return minimum;
	}

	protected void setMinimum(HecDouble minimum) {
		this.minimum.set(minimum);
	}

	/**
	 * Returns the maximum value for this Markov Item.
	 * @return The maximum value.
	 */
	public HecDouble getMaximum() {
		return maximum;
	}

	protected void setMaximum(HecDouble maximum) {
		this.maximum.set(maximum);
	}

	/**
	 * Returns the step value for this Markov Item.
	 * @return The step value.
	 */
	public HecDouble getStep() {
		return step;
	}

	protected void setStep(HecDouble step) {
		this.step.set(step);
	}

	/**
	 * Returns the units for this Markov Item.
	 * @return The units.
	 */
	public String getUnits() {
		return units;
	}

	protected void setUnits(String units) {
		// A null argument keeps the previous units.
		if (units != null) this.units = units;
	}

	/**
	 * Returns the pathname for this Markov Item.
	 * @return The pathname.
	 */
	public String getPathname() {
		return pathname;
	}

	protected void setPathname(String pathName) {
		this.pathname = pathName;
	}

	public PairedDataContainer getPairedData() {
		return readPairedData(1);
	}

	/**
	 * Only a start of 1 reads anything. Every other value returns an empty container.
	 */
	public PairedDataContainer readPairedData(int start) {
		PairedDataContainer thePdc = new PairedDataContainer();
		if (start == 1) {
			String pathname = getPathname();
			// pathname is null only if setPathname was given null. An empty pathname still goes to
			// the read.
			if (pathname != null) {
				HecPairedData pairedData = new HecPairedData();
				pairedData.setDSSFileName(getFilePath());
				pairedData.setPathname(pathname);
				pairedData.read(thePdc);
			}
		}
		return thePdc;
	}

}
