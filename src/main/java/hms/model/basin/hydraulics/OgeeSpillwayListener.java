package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Adapter with empty callbacks, so subclasses override only the events they need. OgeeSpillway
 * calls these after releasing its lock and after notifyChanged.
 */
public class OgeeSpillwayListener extends SpillwayListener {
	
	/**
	 * Constructs an empty <code>OgeeSpillwayListener</code>.
	 * @param o The <code>OgeeSpillway</code> that this new listener will be associated with.
	 */
	public OgeeSpillwayListener(OgeeSpillway o){
		super(o);
	}
	
	/**
     * Sent when the abutment type for the ogee spillway has changed.
     * @param at The new <code>AbutmentType</code>.
     */
	public void onAbutmentTypeChanged(AbutmentType at){}

	/**
     * Sent when the design head for the ogee spillway has changed.
     * @param tw A <code>ParameterValue</code> containing the new design head.
     * Never null.
     */
	public void onDesignHeadChanged(ParameterValue tw){}
	
	/**
     * Sent when the apron elevation for the ogee spillway has changed.
     * @param tw A <code>ParameterValue</code> containing the new apron elevation.
     * Never null.
     */
	public void onApronElevationChanged(ParameterValue tw){}
	
	/**
     * Sent when the apron width for the ogee spillway has changed.
     * @param tw A <code>ParameterValue</code> containing the new apron width.
     * Never null.
     */
	public void onApronWidthChanged(ParameterValue tw){}
	
	/**
     * Sent when the approach loss for the ogee spillway has changed.
     * @param tw A <code>ParameterValue</code> containing the new approach loss.
     * Never null.
     */
	public void onApproachLossChanged(ParameterValue tw){}
	
	/**
     * Sent when the approach depth for the ogee spillway has changed.
     * @param tw A <code>ParameterValue</code> containing the new approach depth.
     * Never null.
     */
	public void onApproachDepthChanged(ParameterValue tw){}
	
	/**
     * Sent when the abutment count for the ogee spillway has changed.
     * @param tw A <code>ParameterValue</code> containing the new abutment count.
     * Never null.
     */
	public void onAbutmentCountChanged(ParameterValue tw){}
	
}
