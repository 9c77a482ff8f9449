/*
 * Base class for the gridded data views, with a factory that picks the subclass by the runtime
 * type of the method. refreshListener re-fires any event it receives as "Refresh" to the listeners
 * added here. Subclasses register it on their GridShiftPanel so the panel's events reach the
 * delegate.
 */
package hms.gui.g.meteorology;

import hms.gui.Disposable2;
import hms.gui.editor.Committable;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.model.met.gage.DewPointGridMethod;
import hms.model.met.gage.ElementBase;
import hms.model.met.gage.HumidityGrid;
import hms.model.met.gage.PrecipIndexHumidityMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class MetDataView implements ComponentProvider, Committable, Disposable, Disposable2
{
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * Package-visible so subclasses can add it to and remove it from their panel.
     */
    final PropertyChangeListener refreshListener = evt -> fireRefresh();

    public void addListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }

    private void fireRefresh()
    {
        changeSupport.firePropertyChange("Refresh", null, null);
    }

    public static MetDataView createView(ElementBase base)
    {
        // The types are checked in this order, and the first matching instanceof decides.
        if(base instanceof DewPointGridMethod)
            return new MetRecordView((DewPointGridMethod) base);
        else if(base instanceof HumidityGrid)
            return new MetSeriesView((HumidityGrid) base);
        else if(base instanceof PrecipIndexHumidityMethod)
            return new ThresholdHumidityPanel((PrecipIndexHumidityMethod) base);
        // Any other type, and null, yields null.
        return null;
    }
}
