package hms.model.basin.snow;

import hms.ParameterValue;

public class SnowBandParameter extends SnowBandComponent {

    /**
     * @param owner the owning element.
     */
    public SnowBandParameter(final BandedTemperatureIndexSnow owner) {
        super(owner);
    }
    
    /**
     * Left empty here, so a change to the index precipitation has no effect unless a subclass
     * overrides this.
     */
    public void setIndexPrecipData(final ParameterValue pval){
    	//Default implementation does nothing
    }

    public void setLapseRateData(final ParameterValue pval){
    	//Default implementation does nothing
    }

}
