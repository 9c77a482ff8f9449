/*
 * Holds one subbasin's name and lapse rate text for the table, filled from the component's
 * FixedLapseRateMethod when its mode is FIXED. The setters fire property changes, and hasChanged
 * compares the text with the model value. applyToModel writes the text back and refresh reloads
 * it. Each row owns a LapseRateRowListener, which dispose releases.
 */
package hms.gui.g.meteorology;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.met.MetComponent2;
import hms.model.met.MetListener;
import hms.model.met.pressure.BarometricPressureMethod;
import hms.model.met.temperature.FixedLapseRateMethod;
import hms.model.met.temperature.LapseRateMode;
import hms.model.met.temperature.TemperatureComponent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Table entry for the Lapse Rate Table.
 */
public class LapseRateRow implements Disposable2, ElementView
{
	private String name;
    /**
     * Left null when the component was not FIXED at construction.
     */
    private String lapseRate;

    private final BarometricPressureMethod rateModel;
    private final MetListener source;

    private final PropertyChangeSupport changes;

    LapseRateRow( MetComponent2 met) {
    	// The component must be a BarometricPressureMethod, or the cast throws.
    	this.rateModel = (BarometricPressureMethod) met;

        TemperatureComponent lapseRate = rateModel.getLapseRate();
        if(lapseRate.getTemperatureMethod().equals(LapseRateMode.FIXED))
        {
	        this.lapseRate = ((FixedLapseRateMethod) lapseRate).copyParameters().toString();
        }
        this.name = met.getName();

        // Each row gets its own listener, and dispose must be called to release it.
        source = new LapseRateRowListener(this,met);
        changes = new PropertyChangeSupport(this);
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public BasinInfo getId()
    {
        // Looked up from the name on each call, so a renamed row maps to its new name.
        return BasinLookup.find(getName());
    }

    void setName(String name)
    {
        String o = this.name;
        this.name = name;

        // PropertyChangeSupport skips the event when old and new are equal and non-null.
        changes.firePropertyChange("name", o, name);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        changes.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        changes.removePropertyChangeListener(l);
    }

    public String getLapseRate()
    {
        return lapseRate;
    }

    public void setLapseRate(final String lapseRate)
    {
        String o = this.lapseRate;
        this.lapseRate = lapseRate;

        changes.firePropertyChange("lapseRate", o, lapseRate);
    }

    /**
     * Only FIXED can differ. The text "2.5" against a model value of 2.5 gives false, "abc" fails
     * parsing and counts as changed, and modes other than FIXED always report false.
     */
    public boolean hasChanged()
    {
        TemperatureComponent lapseRate = rateModel.getLapseRate();
        if(lapseRate.getTemperatureMethod().equals(LapseRateMode.FIXED))
        {
	        FixedLapseRateMethod fixedMethod = (FixedLapseRateMethod) lapseRate;
	        try
	        {
	            double oValue = fixedMethod.copyParameters().doubleValue();
	            double nValue = Double.parseDouble(getLapseRate());
	            // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself.
	            return Double.compare(nValue, oValue) != 0;
	        }
	        catch(NumberFormatException e)
	        {
	            return true;
	        }
        }

        return false;
    }

    public void applyToModel()
    {
        TemperatureComponent temperatureComponent = rateModel.getLapseRate();

        if(temperatureComponent.getTemperatureMethod().equals(LapseRateMode.FIXED))
        {
            FixedLapseRateMethod fixedMethod = (FixedLapseRateMethod) temperatureComponent;
            // The text is handed over unparsed; the model method does any conversion.
            fixedMethod.setLapseRateText(this.lapseRate);
        }
    }

    @Override
    public void refresh()
    {
        TemperatureComponent lapseRate = rateModel.getLapseRate();
        if(lapseRate.getTemperatureMethod().equals(LapseRateMode.FIXED))
        {
            // Goes through setLapseRate so listeners learn of the reloaded value.
            setLapseRate(((FixedLapseRateMethod) lapseRate).copyParameters().toString());
        }
    }

    @Override
    public void dispose()
    {
        source.dispose();
    }
}
