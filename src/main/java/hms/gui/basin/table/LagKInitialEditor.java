/*
 * Edits a lag route's initial condition type, initial outflow and lag time as strings for one
 * table row, and commits them to the route in dispose. The constructor takes a text snapshot of
 * the three values and creates two listeners: LagKReachListener pushes route changes back through
 * the setters, and LagKNameListener updates the name field when the basin is renamed. Every setter
 * fires a property change on the shared changes field.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;

import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.LagParameter;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.RouteListener;
import hms.model.basin.routing.VariableType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class LagKInitialEditor implements Disposable2, ElementView, AttributeSetter
{
    private final LagRoute reach;
    private String initialType;
    private String initialOutflow;
    private String lagTime;
    /**
     * Package-private and not final because LagKNameListener overwrites it on rename; getName and
     * getId read it.
     */
    String name;
    final PropertyChangeSupport changes;
    private final RouteListener reachListener;
    private final BasinEditorBase nameListener;

    public LagKInitialEditor(final LagRoute reach)
    {
        this.reach = reach;
        this.name = reach.getBasin().getName();
        this.changes = new PropertyChangeSupport(this);
        // All three values are kept as text: the type by its display string, and outflow and lag
        // by the toString of the route values, which is also the form the is...Changed methods
        // compare against.
        this.initialType = reach.getInitialVariable().getDisplayString();
        this.initialOutflow = reach.getElementValues().toString();
        this.lagTime = reach.copyLagValue().toString();
        this.reachListener = new LagKReachListener(this, reach);
        this.nameListener = new LagKNameListener(this, reach.getBasin());
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public BasinInfo getId()
    {
        // Follows renames because it reads the name field rather than the basin.
        return BasinLookup.of(this.name);
    }

    public String getInitialType()
    {
        return this.initialType;
    }

    public void setInitialType(final String type)
    {
        final String previous = this.initialType;
        this.initialType = type;
        this.changes.firePropertyChange("initialType", previous, type);
    }

    /**
     * Compares text with the route's current display string, not with the snapshot.
     */
    public boolean isInitialTypeChanged()
    {
        return !this.initialType.equals(this.reach.getInitialVariable().getDisplayString());
    }

    public String getInitialOutflow()
    {
        return this.initialOutflow;
    }

    public void setInitialOutflow(final String outflow)
    {
        final String previous = this.initialOutflow;
        this.initialOutflow = outflow;
        this.changes.firePropertyChange("initialOutflow", previous, outflow);
    }

    public boolean isInitialOutflowChanged()
    {
        return !this.initialOutflow.equals(this.reach.getElementValues().toString());
    }

    public String getLagTime()
    {
        return this.lagTime;
    }

    public void setLagTime(final String time)
    {
        final String previous = this.lagTime;
        this.lagTime = time;
        this.changes.firePropertyChange("lagTime", previous, time);
    }

    public boolean isLagTimeChanged()
    {
        return !this.lagTime.equals(this.reach.copyLagValue().toString());
    }

    @Override
    public void dispose()
    {
        // The initial type is written every time, whether or not it changed, and the two numeric
        // values are handed to the route as text.
        this.reach.setInitialVariable(VariableType.fromDisplayString(this.initialType));

        // A non-zero result clears the value
        if (this.reach.updateValueFromString(this.initialOutflow) != 0)
        {
            this.reach.updateValueFromString("");
        }

        // Lag time is handled the same way and runs whether or not the outflow update returned
        // non-zero.
        if (this.reach.setLagFromText(this.lagTime) != 0)
        {
            this.reach.setLagFromText("");
        }
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        this.changes.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        this.changes.addPropertyChangeListener(listener);
    }

    @Override
    public void refresh()
    {
        // Only detaches both listeners; the stored values are not re-read.
        this.reachListener.detach();
        this.nameListener.detach();
    }

    @Override
    public void setAttribute(final String key, final String value)
    {
        // Keys are matched against LagParameter labels from getLabel(false); the initial type has
        // no key here, and any unmatched key throws IllegalArgumentException.
        if (key.equals(LagParameter.LAG.getLabel(false)))
        {
            setLagTime(value);
        }
        else if (key.equals(LagParameter.INITIAL_OUTFLOW.getLabel(false)))
        {
            setInitialOutflow(value);
        }
        else
        {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
    }
}
