package hms.model.basin.sediment;

import hms.model.basin.BasinModel;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for sediment routing methods: holds the owning basin context
 * and the components attached to this router.
 */
public abstract class SedimentRouter
{


    protected final DepositionContext basin;
    /**
     * Guarded by its own monitor. copyListeners hands out a snapshot so callers can iterate
     * without holding the lock.
     */
    private final List<RouterComponent> listeners;


    SedimentRouter(DepositionContext inBasin)
    {
        basin = inBasin;
        listeners = new ArrayList<>();
    }

    /**
     * Detach and drop all attached components.
     */

    void clearListeners()
    {
        // The unlocked check only skips the work when the list is empty; the copy and the clear
        // are done under the lock.
        if ( listeners.isEmpty() )
        {
            return;
        }
        synchronized(listeners)
        {
            // Iterate a copy because each detach calls removeListener on this list. The monitor is
            // reentrant, so that inner removal does not block.
            ArrayList<RouterComponent> trash = new ArrayList<>(listeners);
            for (RouterComponent object : trash)
            {
                object.detach();
            }
            listeners.clear();
        }
    }

    public abstract SedimentMethod getMethod();

    public abstract int getParameterCount();

    public abstract void setTimeStep(int step);

    public abstract void loadProperties(List<ParsedLine> buffer);

    public abstract void attachElement(int index, SedimentState totals);

    public abstract int route(int timeStep, double volume, ValueArray inflows, ValueArray outflow);

    /**
     * Check the method's parameters.
     * @return the number of errors found
     */
    public int validate()
    {
        return 0;
    }


    public void printSummary(PrintWriter writer)
    {
        writer.println("     Sediment Route Method: " + this.getMethod());
    }

    /**
     * The basin context that owns this router.
     * @return owning basin context
     */
    public DepositionContext getBasin()
    {
        return this.basin;
    }


    protected GradeScale2 getElement()
    {
        return getBasin().getGradeScale();
    }

    protected BasinModel getBasinData()
    {
        return this.getBasin().getBasinModel();
    }

    public void addListener(RouterComponent object)
    {
        synchronized(listeners)
        {
            listeners.add(object);
        }
    }

    /**
     * Remove component from broadcast list.
     * @param object
     */
    public void removeListener(RouterComponent object)
    {
        synchronized(listeners)
        {
            listeners.remove(object);
        }
    }

    /**
     * Iterating the returned copy lets components add or remove themselves while a broadcast is in
     * progress.
     */
    protected List<RouterComponent> copyListeners()
    {
        ArrayList<RouterComponent> trash;
        synchronized(listeners)
        {
            trash = new ArrayList<>(listeners);
        }
        return trash;
    }




}
