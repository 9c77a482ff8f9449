package hms.gui.evapotranspiration;

import hms.model.ModelMethod;
import hms.model.met.MetModel;
import hms.model.met.evap.EtType;

/**
 * Constructs a {@link EtTableView} implementation specific to the desired Evapotranspiration
 * Calcuator.
 *
 */
public class EvapCalculatorBuilder {

    /** {@link MetModel} */
    MetModel meteorology;

    /** {@link ModelMethod} */
    ModelMethod method;

    /**
     * Sets {@link EvapCalculatorBuilder#meteorology}.
     * 
     * @param meteorology {@link MetModel}
     * @return Builder {@link EvapCalculatorBuilder}
     */
    public EvapCalculatorBuilder setMeteorology(MetModel meteorology) {
        this.meteorology = meteorology;
        return this;
    }

    /**
     * Sets {@link EvapCalculatorBuilder#method}.
     * 
     * @param method {@link ModelMethod}
     * @return Builder {@link EvapCalculatorBuilder}
     */
    public EvapCalculatorBuilder setMethod(ModelMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Constructs and returns a {@link EtTableView} specific to the desired EtTable implementation.
     * 
     * @return {@link EtTableView} the correct implementation
     */
    public EtTableView build() {
        // Both fields must be set before build; each missing one fails with its own message,
        // meteorology checked first.
        if (meteorology == null)
            throw new IllegalStateException("MeteorologyManager must be provided");
        if (method == null)
            throw new IllegalStateException("ComputationMethod must be provided");

        // A method that is not an EtType, or an EtType with no branch here, falls through to the
        // final exception, so adding a new EtType needs a branch here and in
        // EvapTableModelBuilder.
        if (method instanceof EtType) {
            if (((EtType) method).equals(EtType.MONTHLY_EVAP))
                return new GlobalEtTable(this);
            else if (((EtType) method).equals(EtType.HARGREAVES))
                return new HargreavesTableView(this);
            else if (((EtType) method).equals(EtType.HAMON))
                return new HamonTableView(this);
            else if (((EtType) method).equals(EtType.PENMAN_MONTEITH))
                return new PmAlbedoTableView(this);
            else if (((EtType) method).equals(EtType.PRIESTLEY_TAYLOR))
                return new PtDrynessTableView(this);
            else if (((EtType) method).equals(EtType.ANNUAL_EVAP))
                return new AnnualEtTableView(this);
        }

        // Reached for any non-EtType method or unmatched EtType; no default view is returned.
        throw new IllegalStateException("Method is not supported");
    }
}
