package hms.model.basin.loss;

import hms.ParameterValue;

/**
 * Receives parameter changes of a layered Green-Ampt loss method. Every callback here does
 * nothing, so a subclass overrides only the changes it needs.
 */
public class LossRateListener extends BasinListenerBase {

	public LossRateListener(LayeredGreenAmpt basin) {
	    super(basin);
	}
	
    /**
     * Each callback takes the new value of the changed parameter.
     */
    public void onDecayChanged(ParameterValue aDecay) { }

    public void onDeficitChanged(ParameterValue aDeficit) { }
    
    public void onSeepageChanged(ParameterValue aSeepage) { }
    
    public void onPercolationChanged(ParameterValue aPerc) { }
   
    public void onWettingChanged(ParameterValue aWetting) { }
    
    public void onConductivityChanged(ParameterValue aConductivity) { }

    public void onLayerOneChanged(ParameterValue aLayerOne) { }
    
    public void onLayerTwoChanged(ParameterValue aLayerTwo) { }
    
    public void onThicknessChanged(ParameterValue aThickness) { }

    public void onWiltingPointChanged(ParameterValue aWiltingPoint) { }

    public void onFieldCapacityChanged(ParameterValue aCapacity) { }

    public void onInitialContentChanged(ParameterValue aContent) { }

    public void onSaturatedContentChanged(ParameterValue aContent) { }
    
    public void onImperviousChanged(ParameterValue aPercent) { }
    
    public void onScaleFactorChanged(ParameterValue aScaleFactor) { }

    /**
     * The percent impervious area changed. Some listeners take this change under onRateChanged,
     * so by default it is handed on there.
     */
    public void onPercentImperviousChanged(ParameterValue aPercent) { onRateChanged(aPercent); }

    public void onRateChanged(ParameterValue aPercent) { }
    
}
