package hms.model.montecarlo;

import java.io.Serializable;

/**
 * Key of a sampled value in the sampler store: the sample number and the parameter it was drawn
 * for (its target name, parameter name and instance).
 */
record SamplerKey(int sample, String target, String parameter, int instance) implements Serializable {

    static SamplerKey of(int sample, MonteCarloParameter parameter) {
        String parameterName = parameter.hasVariable() ? parameter.getDataContainer().getTypeName() : "";
        return new SamplerKey(sample, parameter.getName(), parameterName, parameter.getInstance());
    }
}
