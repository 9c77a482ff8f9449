/*
 * Base observer of a SedimentMethod2: the constructor registers it with its owner, detach
 * unregisters it and clears the owner so a second call does nothing, and the callbacks are empty
 * for subclasses.
 */
package hms.model.basin.reservoir;

import hms.model.basin.sediment.GrainType;

import java.util.logging.Logger;

public class ReservoirObserver {
    private static final Logger LOGGER = Logger.getLogger(ReservoirObserver.class.getName());
    SedimentMethod2 owner;

    public ReservoirObserver(SedimentMethod2 e) {
        owner = e;
        owner.addListener(this);
    }

    public void detach() {
        if (owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }

    public void onAttach(SedimentMethod2 s) {
    }

    public void onBasinChanged(GrainType g, DepositionShape shape) {
    }

    public void onFlagChanged(boolean v) {
    }
}
