package hms.gui.basin;

import hms.model.basin.Diversion;
import hms.model.basin.DiversionLink;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.SedimentMethod;

/**
 * This class listens for basin changes relevant to the attributes of the
 * current basin model element and keeps the attributes panel current.
 *
 */

class BasinListener3 extends hms.model.basin.BasinVisitor
{
    /** A pointer to the parent panel. */

    protected BasePanel panel;

    /**
     * Constructor.
     */

    public BasinListener3(DiversionPanel editor, BasePanel panel, Diversion element)
    {
        super(element);
        // The panel is nulled on dispose. Every visit swallows the resulting NullPointerException,
        // so late events are ignored.
        this.panel = panel;
    }

/**
 * Disposes of local resources.
 */

    @Override
    public void dispose()
    {
        super.dispose();
        panel = null;
    }

    /**
     * Called whenever a parameter event is changed on the visited flow
     * diverter link.
     */

    @Override
    public void visit(DiversionLink link)
    {
        // A change on the diversion link resyncs only the connected-flow selection.
        try
        {
            ((DiversionPanel)panel).syncConnectFlow(false);
        }
        catch (NullPointerException ignored) {}
    }

    /**
     * Called whenever a parameter event is changed on the visited diversion
     * cap event.
     */

    @Override
    public void visit(DiversionCapEvent event)
    {
        // The watcher is refreshed before the method box is synced and before the enabled state is
        // recomputed; the explorer's divert tab and the diversion's nodes follow the new method.
        try
        {
            ((DiversionPanel)panel).refreshElementWatcher();
            ((DiversionPanel)panel).syncDivertMethod(false);
            ((DiversionPanel)panel).updateEnabled(false);
            hms.Hms.hmsFrame().getExplorer().scheduleDiversionUpdate(((DiversionPanel)panel).getBasinName(),
                    ((DiversionPanel)panel).getElement().getName());
        }
        catch (NullPointerException ignored) {}
    }

    /**
     * Called whenever a parameter event is changed on the visited sediment
     * method.
     */

    @Override
    public void visit(SedimentMethod method)
    {
        // A sediment method change resyncs its box and then the enabled state.
        try
        {
            ((DiversionPanel)panel).syncSedimentMethod(false);
            ((DiversionPanel)panel).updateEnabled(false);
        }
        catch (NullPointerException ignored) {}
    }
}
