/*
 * Gives empty bodies for the basin model callbacks: routing, reach flow, deposition start, update
 * and end, a flag change and an event carrying an old and a new name. A listener subclass can then
 * override only the callbacks it needs. The constructor hands the basin model to
 * ComponentEventAdapter.
 */
package hms.model.basin;

import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.routing.Route;
import hms.model.basin.sediment.DepositionContext;

/**
 * Empty default implementations of the basin model callbacks.
 */
public class BasinListenerAdapter
    extends ComponentEventAdapter
    {

    /**
     *  Constructor
     */

    public BasinListenerAdapter( BasinModel basinModel )
    {super( basinModel );}

    /**
     * Called with each Route; the empty body leaves routing unobserved unless a subclass overrides
     * it.
     */
    public void onRoute( Route route )
    {}

    public void onReachFlow( ReachFlowEvent event )
    {}

    public void onDepositionUpdate(DepositionContext context)
    {}

    public void onDepositionStart( DepositionContext context )
    {}

    public void onDepositionEnd( DepositionContext context)
    {}

    public void onFlagChanged( boolean flag )
    {}

    public void onNamedEvent( String oldName, String newName )
    {}
    }
