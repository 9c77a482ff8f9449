/*
 * Listener view that passes a Modified Puls route to ReservoirListener.
 */
package hms.model.basin.reservoir;

public class PulReservoirRouteView extends ReservoirListener {

    public PulReservoirRouteView(PulReservoirRoute ptr) {
        super(ptr);
    }
}
