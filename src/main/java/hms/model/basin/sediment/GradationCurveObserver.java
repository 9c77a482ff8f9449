package hms.model.basin.sediment;

/**
 * Observer used to inform users when a gradation curve changes.
 */
public class GradationCurveObserver {
	protected GradationCurve curve;
	
	/**
	 * Constructor 
	 * 
	 * @param curve the curve we're observing
	 */
	public GradationCurveObserver(GradationCurve curve) {
		this.curve = curve;
		this.curve.addObserver(this);
	}
	
	/**
	 * Detaches this observer from the curve it is observing.
	 */
	public void detach() {
		if (this.curve != null) {
			this.curve.removeObserver(this);
			this.curve = null;
		}
	}
	
	/**
	 * Called when the data of the observed curve changes.
	 */
	public void onCurveChanged() {
	}

	/**
	 * Called when the curve name changes.
	 * 
	 * @param curveName the new name of the curve
	 */
	public void onCurveNameChanged(String curveName) {
	}
}
