/*
 * Structure observer attached to a dam top outlet; its applyParameters hook is empty here.
 */
package hms.model.basin.hydraulics;

import hms.ParameterValue;

public class OrificeHydraulics extends StructureObserver {
    public OrificeHydraulics(DamTopOutletBase outlet) {
        super(outlet);
    }

    public void applyParameters(ParameterValue parameters) {
    }
}
