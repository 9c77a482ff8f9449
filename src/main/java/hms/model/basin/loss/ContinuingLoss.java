/*
 * Receives deficit-and-constant loss parameters for a DeficitConstantMethod, which the constructor
 * passes to the base class. Every setter has an empty body, so calls have no effect. This holds
 * whether the setter takes a ParameterValue, a PatternType or a pattern name. Because the class
 * and its methods are not final, a subclass can override just the setters it needs.
 */
package hms.model.basin.loss;

import hms.ParameterValue;
import hms.PatternType;

public class ContinuingLoss extends BasinListenerBase {

    public ContinuingLoss(DeficitConstantMethod event) {
        super(event);
    }

    public void setInitialDeficit(ParameterValue value) {
    }

    public void setMaximumDeficit(ParameterValue value) {
    }

    public void setPercolationRate(ParameterValue value) {
    }

    public void setRecoveryFactor(ParameterValue value) {
    }

    public void setPercentImpervious(ParameterValue value) {
    }

    public void setInitialDeficit(PatternType temporalPattern) {
    }

    public void setInitialDeficit(String temporalPattern) {

    }

    public void setMaximumDeficit(PatternType temporalPattern) {
    }

    public void setMaximumDeficit(String temporalPattern) {
    }

    public void setPercolationRate(PatternType temporalPattern) {
    }


    public void setPercolationRate(String temporalPattern) {
    }

    public void setPercentImpervious(PatternType temporalPattern) {
    }

    public void setPercentImpervious(String temporalPattern) {
    }
}
