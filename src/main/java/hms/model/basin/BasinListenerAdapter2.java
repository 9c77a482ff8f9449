/*
 * Gives a Subbasin a component listener whose per-event hooks all do nothing, so a subclass
 * overrides only the events it needs. The one inherited event handled here, schematicChanged, is
 * passed on to onDiscretization.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.model.basin.canopy.Canopy;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.snow.ElementState;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.transform.Transform;

/**
 * Listener for basin objects.
 */
public class BasinListenerAdapter2 extends ComponentEventAdapter {
    /**
     * The subbasin is handed to ComponentEventAdapter.
     */
    public BasinListenerAdapter2(final Subbasin explorerTask) {
        super(explorerTask);
    }

    public void onDiscretization(final Discretization item) {
    }

    /**
     * Overriding onDiscretization is enough to react to schematic changes, because within this
     * class this forwarding is its only caller.
     */
    @Override
    public void schematicChanged(final Discretization item) {
        onDiscretization(item);
    }

    public void onAttach(final Canopy item) {
    }

    public void onEnable(final boolean enable) {
    }

    public void onReset(boolean kind) {
    }

    public void onSurface(final ComponentSource value) {
    }

    public void onSoilMoisture(final HydrologyEvent event) {
    }

    public void onSave(boolean kind) {
    }

    public void onRoute(final Transform routeItem) {
    }

    public void onBaseflow(final BaseflowState routeItem) {
    }

    public void onLoss(final AbstractErosion lossValue) {
    }

    public void onTime(final HecDouble timeStep) {
    }

    public void onName(final String name) {
    }

    public void onFlag(final boolean flag) {
    }

    public void onSettings(final ElementState state) {
    }
}
