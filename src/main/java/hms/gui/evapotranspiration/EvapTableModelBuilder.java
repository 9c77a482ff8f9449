package hms.gui.evapotranspiration;

import hms.model.ModelMethod;
import hms.model.met.MetModel;
import hms.model.met.evap.EtType;

/**
 * Constructs a {@link EvapTableModel} implementation specific to the desired Evapotranspiration
 * Calcuator.
 *
 */
public class EvapTableModelBuilder {

    /** {@link MetModel} */
    MetModel meteorology;

    /** {@link ModelMethod} */
    ModelMethod method;

    /**
     * Sets {@link EvapTableModelBuilder#meteorology}.
     * 
     * @param meteorology {@link MetModel}
     * @return Builder {@link EvapTableModelBuilder}
     */
    public EvapTableModelBuilder setMeteorology(MetModel meteorology) {
        this.meteorology = meteorology;
        return this;
    }

    /**
     * Sets {@link EvapTableModelBuilder#method}.
     * 
     * @param method {@link ModelMethod}
     * @return Builder {@link EvapTableModelBuilder}
     */
    public EvapTableModelBuilder setMethod(ModelMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Constructs and returns a {@link EvapTableModel} specific to the desired EtTable implementation.
     * 
     * @return {@link EvapTableModel} the correct implementation
     */
    public EvapTableModel build() {
        // Meteorology and method are both required; meteorology is checked first, so with both
        // missing only its message is seen.
        if (meteorology == null)
            throw new IllegalStateException("MeteorologyManager must be provided");
        if (method == null)
            throw new IllegalStateException("ComputationMethod must be provided");

        // Must cover the same EtType values as EvapCalculatorBuilder; an EtType with no branch, or
        // a non-EtType method, reaches the exception.
        if (method instanceof EtType) {
            if (((EtType) method).equals(EtType.MONTHLY_EVAP))
                return new MonthlyEvapTableModel(this);
            else if (((EtType) method).equals(EtType.HARGREAVES))
                return new HargreavesTableModel(this);
            else if (((EtType) method).equals(EtType.HAMON))
                return new HamonTableModel(this);
            else if (((EtType) method).equals(EtType.PENMAN_MONTEITH))
                return new PmAlbedoTableModel(this);
            else if (((EtType) method).equals(EtType.PRIESTLEY_TAYLOR))
                return new PtDrynessTableModel(this);
            else if (((EtType) method).equals(EtType.ANNUAL_EVAP))
                return new AnnualRateTableModel(this);
        }

        // Thrown for a non-EtType method or an EtType with no table model.
        throw new IllegalStateException("Method is not supported");
    }
}
