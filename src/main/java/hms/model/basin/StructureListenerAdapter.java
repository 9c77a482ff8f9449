/*
 * Gives empty bodies for the reservoir callbacks: reservoir events and changes, a basin method,
 * sediment method set and changed, a hydraulics element, a refresh and a diversion link change. A
 * subclass can then override only the callbacks it needs. The constructor passes the reservoir to
 * ComponentEventAdapter.
 */
package hms.model.basin;

import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.reservoir.BasinMethod;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.basin.reservoir.SedimentMethod2;

/**
 * Empty default implementations of the reservoir callbacks.
 */
public class StructureListenerAdapter
    extends ComponentEventAdapter
{

    /**
     * Constructor
     */

    public StructureListenerAdapter( Reservoir reservoir )
    {super( reservoir );}

    public void onReservoirEvent( ReservoirEvent event )
    {}

    public void onReservoirChanged( ReservoirEvent event )
    {}

    public void onMethod( BasinMethod method )
    {}

    public void onSedimentMethod( SedimentMethod2 sedMethod )
    {}

    public void onSedimentMethodChanged( SedimentMethod2 sedMethod )
    {}

    public void onBasinElement( BasinElement hydraulics )
    {}

    /**
     * Takes no argument, unlike the other callbacks here.
     */
    public void onRefresh()
    {}

    public void onDiversionChanged( DiversionLink link )
    {}
}
