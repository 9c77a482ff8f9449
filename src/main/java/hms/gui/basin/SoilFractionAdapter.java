/*
 * Passes per-grain changes from a GrainSedimentRouter to EmuModel so that only the affected
 * grain's value is reloaded. Attenuation events and travel-time events each dispatch on the grain
 * type to the matching load method for clay, silt, sand, gravel, cobble or boulder.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GrainRouterListener;
import hms.model.basin.sediment.GrainSedimentRouter;
import hms.model.basin.sediment.GrainType;
import hms.ParameterValue;

class SoilFractionAdapter extends GrainRouterListener {
    private final EmuModel controller;

    SoilFractionAdapter(EmuModel controller, GrainSedimentRouter model) {
        super(model);
        this.controller = controller;
    }

    @Override
    public void onAttenuationChanged(GrainType grainId, ParameterValue newPara) {
        // A null grain id throws NullPointerException at this first check, and an id matching none
        // of the six constants reloads nothing.
        if (grainId.equals(GrainType.CLAY)) {
            controller.loadClayAttenuation();
        }
        if (grainId.equals(GrainType.SILT)) {
            controller.loadSiltAttenuation();
        }
        if (grainId.equals(GrainType.SAND)) {
            controller.loadSandAttenuation();
        }
        if (grainId.equals(GrainType.GRAVEL)) {
            controller.loadGravelAttenuation();
        }
        if (grainId.equals(GrainType.COBBLE)) {
            controller.loadCobbleAttenuation();
        }
        if (grainId.equals(GrainType.BOULDER)) {
            controller.loadBoulderAttenuation();
        }
    }

    @Override
    public void onTravelTimeChanged(GrainType grainId, ParameterValue newPara) {
        // Same dispatch as for attenuation; for example, a SAND event reloads only the sand travel
        // time through loadSandTravel.
        if (grainId.equals(GrainType.CLAY)) {
            controller.loadClayTravel();
        }
        if (grainId.equals(GrainType.SILT)) {
            controller.loadSiltTravel();
        }
        if (grainId.equals(GrainType.SAND)) {
            controller.loadSandTravel();
        }
        if (grainId.equals(GrainType.GRAVEL)) {
            controller.loadGravelTravel();
        }
        if (grainId.equals(GrainType.COBBLE)) {
            controller.loadCobbleTravel();
        }
        if (grainId.equals(GrainType.BOULDER)) {
            controller.loadBoulderTravel();
        }
    }
}
