package hms.model.met.evap;

import hms.ParameterValue;

/**
 * Base class for observers of {@code GriddedPriestleyTaylorEt} components.
 *
 * <p>This class has methods for coefficient changes and is empty by default.
 *
 */
public class PriestleyTaylorObserver extends EvapTask {

    /**
     * Registers this observer against the given gridded Priestley-Taylor method.
     */
    public PriestleyTaylorObserver(GriddedPriestleyTaylorEt metModel) {
        super(metModel);
    }

    /**
     * Handles model coefficient changes.
     * <p>The default implementation does nothing.
     * @param coefficient the new coefficient.
     */
    public void onCoefficientChanged(ParameterValue coefficient) {

    }
}
