/*
 * Routes data change notifications to the main frame. Basin and basin-element events are skipped
 * when their source class has the same name as MainFrame, so the frame does not react to changes
 * raised from its own class. Compute specification events update the compute view, then refresh
 * its list, settings and state. Most handlers drop a NullPointerException, which covers calls
 * after unregister clears the view and a null source; onMetChanged has no such guard.
 */
package hms.gui.actions2;

import hms.model.basin.Basin;
import hms.model.basin.BasinModel3;
import hms.model.data.DataChangeListener;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeSpecification;

import java.util.Set;

class DataListener extends DataChangeListener
{
    private MainFrame view;

    DataListener(MainFrame view)
    {
        this.view = view;
    }

    @Override
    public void unregister()
    {
        super.unregister();
        this.view = null;
    }

    @Override
    public void onBasinEvent(hms.geo.MathUtil event, Class<?> source)
    {
        try
        {
            // A nonzero compareTo means the names differ; a null source makes getName throw, and
            // the event is then dropped.
            if(source.getName().compareTo(MainFrame.class.getName()) != 0)
            {
                this.view.onTerrainChanged(event);
            }
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

    @Override
    public void onBasinElementChanged(BasinModel3 element, Class<?> source)
    {
        try
        {
            if(source.getName().compareTo(MainFrame.class.getName()) != 0)
            {
                this.view.onBasinChanged(element);
            }
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

    @Override
    public void onMetChanged(MetProxy event)
    {
        // Unlike the other handlers, a null view here lets the exception reach the caller.
        this.view.onMetChanged(event);
    }

    @Override
    public void onBasinElementsChanged(Set<Basin> basins, Class<?> source)
    {
        try
        {
            this.view.refreshBasinElements();
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

    @Override
    public void onNamedDataAdded(String value, Class<?> source)
    {
        try
        {
            this.view.addNamedData(value);
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

    @Override
    public void onComputeSpecification(ComputeSpecification event, Class<?> source)
    {
        try
        {
            // The cast needs the specification to be a ComputeBase; any other type throws
            // ClassCastException, which this catch does not drop.
            this.view.onComputeSpecification((ComputeBase) event);
            this.view.refreshComputeList();
            this.view.refreshComputeSettings();
            this.view.refreshComputeState();
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

    @Override
    public void onNamedDataChanged(String name, Class<?> source)
    {
        try
        {
            this.view.refreshComputeList();
            this.view.refreshComputeSettings();
            this.view.refreshComputeState();
        }
        catch (NullPointerException e)
        {
            //mute any NPEs
        }
    }

}
