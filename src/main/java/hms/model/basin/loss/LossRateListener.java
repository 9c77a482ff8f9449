/*
 * Gives no-op callbacks for each layered Green and Ampt parameter change; subclasses override only
 * the changes they need, and a percent impervious change is passed on to onRateChanged by default.
 */
package hms.model.basin.loss;

import hms.ParameterValue;

public class LossRateListener extends BasinListenerBase {

	/**
	 * The listener is tied to a LayeredGreenAmpt method, which is handed to the base class.
	 */
	public LossRateListener(LayeredGreenAmpt basin) {
	    super(basin);
	}
	
    public void onHydraulicConductivityChanged(ParameterValue aDecay) { }

    public void onWettingFrontSuctionChanged(ParameterValue aDeficit) { }
    
    public void onLayerOneFieldCapacityChanged(ParameterValue aSeepage) { }
    
    public void onLayerOneInitialContentChanged(ParameterValue aPerc) { }
   
    public void onLayerOneSaturatedContentChanged(ParameterValue aWetting) { }
    
    public void onLayerOneThicknessChanged(ParameterValue aConductivity) { }

    public void onLayerTwoFieldCapacityChanged(ParameterValue aLayerOne) { }
    
    public void onLayerTwoInitialContentChanged(ParameterValue aLayerTwo) { }
    
    public void onLayerTwoSaturatedContentChanged(ParameterValue aThickness) { }

    public void onLayerTwoThicknessChanged(ParameterValue aWiltingPoint) { }

    public void onMaximumPercolationChanged(ParameterValue aCapacity) { }

    public void onMaximumSeepageChanged(ParameterValue aContent) { }

    public void onMinimumDryDurationChanged(ParameterValue aContent) { }
    
    public void onLayerOneWiltingPointChanged(ParameterValue aPercent) { }
    
    public void onLayerTwoWiltingPointChanged(ParameterValue aScaleFactor) { }

    /**
     * The percent impervious area changed. Some listeners take this change under onRateChanged,
     * so by default it is handed on there.
     */
    public void onPercentImperviousChanged(ParameterValue aPercent) { onRateChanged(aPercent); }

    /**
     * Receives forwarded percent impervious changes as well as any direct calls, and does nothing
     * unless overridden.
     */
    public void onRateChanged(ParameterValue aPercent) { }
    
}
