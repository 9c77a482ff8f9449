package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.LapseRateMetMethod;
import hms.MessageLog;
import hms.ParameterType;
import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Class : BasinSedimentProperties Description : data needed to calculate the
 * amount of sediment distributed to each grade class, and helper functions to
 * perform the calculations.
 *
 */

public class BasinParameters implements LapseRateMetMethod
{
    //
    // Model parameters.
    //
    private ParameterValue specificGravity;
    /**
     * These are in situ unit weights per grain group. getUnitWeightFor maps boulder, cobble,
     * gravel and sand to the sand/gravel value.
     */
    private ParameterValue unitWeightSandGravel;
    private ParameterValue unitWeightSilt;
    private ParameterValue unitWeightClay;


    /**
     * Guarded by its own monitor. The notify methods copy the list under that lock and call
     * listeners outside it, so a listener can add or remove itself during a callback.
     */
    protected List<SedimentPropertiesListener> listeners;
    /**
     * Set true by every notify method and false at the end of printSummary and loadProperties.
     */
    private boolean updating;

    /**
     * Constructor to build default object.
     */
    public BasinParameters()
    {//
        // Initialize default values for all properties.
        //
        specificGravity = new ParameterValue(ParameterType.SPECIFIC_GRAVITY, 1);
        unitWeightSandGravel = new ParameterValue(ParameterType.UNIT_WEIGHT, 1);
        unitWeightSilt = new ParameterValue(ParameterType.UNIT_WEIGHT, 1);
        unitWeightClay = new ParameterValue(ParameterType.UNIT_WEIGHT, 1);

        // Only the three unit weights get this object as listener; specific gravity does not.
        unitWeightSandGravel.setLapseRateMethod(this);
        unitWeightSilt.setLapseRateMethod(this);
        unitWeightClay.setLapseRateMethod(this);

        specificGravity.setValue(2.65, 2);
        unitWeightSandGravel.setValue(93.0, 0);
        unitWeightSilt.setValue(65.0, 0);
        unitWeightClay.setValue(30.0, 0);

        listeners = new ArrayList<>();
        updating = false;
    }

    /**
     * Constructor to build a copy.
     */
    public BasinParameters(BasinParameters source)
    {
        // The copy takes the four values but starts with an empty listener list. It does not
        // register itself on the copied unit weights as the default constructor does.
        specificGravity = new ParameterValue(source.specificGravity);
        unitWeightSandGravel = new ParameterValue(source.unitWeightSandGravel);
        unitWeightSilt = new ParameterValue(source.unitWeightSilt);
        unitWeightClay = new ParameterValue(source.unitWeightClay);

        listeners = new ArrayList<>();
        updating = false;
    }

    public void setUpdating(boolean turnOn)
    {
        updating = turnOn;
    }

    public void clearListeners()
    {
        // The unlocked size check only skips the work when the list is empty; the copy and the
        // clear happen under the lock.
        if ( listeners != null && listeners.size() > 0 )
        {
            synchronized(listeners)
            {
                // Iterate a copy because each detach calls removeListener on this same list. The
                // monitor is reentrant, so that inner removal does not block.
                ArrayList<SedimentPropertiesListener> trash = new ArrayList<>(listeners);
                for (SedimentPropertiesListener listener : trash)
                {
                    listener.detach();
                }
                listeners.clear();
            }
        }
    }

    public void addListener(SedimentPropertiesListener listener)
    {
        synchronized(listeners)
        {
            this.listeners.add(listener);
        }
    }

    public void removeListener(SedimentPropertiesListener listener)
    {
        synchronized(listeners)
        {
            this.listeners.remove(listener);
        }
    }

    /**
     * Set the display precision for all the parameter values
     *
     * @param digits An integer whose value indicates the precision for display
     *            of parameters in this method.
     */
    public synchronized void setPrecision(int digits)
    {
        specificGravity.setPrecision(digits);
        unitWeightSandGravel.setPrecision(digits);
        unitWeightSilt.setPrecision(digits);
        unitWeightClay.setPrecision(digits);

        // notify listeners, one property at a time
        this.notifySpecificGravity();
        this.notifyUnitWeightSandGravel();
        this.notifyUnitWeightSilt();
        this.notifyUnitWeightClay();
    }

    /**
     * This routine converts a parameter to its English equivalent based on a
     * given parameter heading
     *
     * @param q1 A ParameterValue object with a double value and a unit system
     *            value as fetched from the model data store.
     */
    @Override
    public HecDouble toEnglish(ParameterValue q1)
    {
        double value;
        int precision;
        HecDouble q = new HecDouble(q1.getValue());

        // Only values held in unit system 2 are converted; any other system returns an unchanged
        // copy.
        if ( q1.getUnitSystem() == 2 )
        {
            value = q1.getValue().value();
            precision = q1.getValue().precision();
            if ( q1.getParameterType().matches(ParameterType.UNIT_WEIGHT) )
            {
                // Only unit weights are scaled. Every other parameter type keeps its value and
                // precision.
                value *= HecDataConversion.conversionFactor(170, 270)
                        / HecDataConversion.conversionFactor(120, 220);
                // One more digit is kept here and toSi drops one, so a round trip keeps the
                // original precision.
                precision++;
            }
            q.set(value, precision);
        }
        return q;
    }

    /**
     * This routine converts a parameter from English units to SI units based on
     * a given parameter heading
     *
     * @param q1 A ParameterValue object with a double value and a unit system
     *            value as fetched from the model data store.
     */
    @Override
    public HecDouble toSi(ParameterValue q1)
    {
        double value;
        int precision;
        HecDouble q = new HecDouble(q1.getValue());

        if ( q1.getUnitSystem() == 1 )
        {
            value = q1.getValue().value();
            precision = q1.getValue().precision();
            if ( q1.getParameterType().matches(ParameterType.UNIT_WEIGHT) )
            {
                // Same factor codes as toEnglish with source and target swapped, so a round trip
                // returns the original value up to rounding.
                value *= HecDataConversion.conversionFactor(270, 170)
                        / HecDataConversion.conversionFactor(220, 120);
                precision--;
            }
            q.set(value, precision);
        }
        return q;
    }

    /**
     * Writes summary of sediment properties to the print writer passed as argument.
     * @param output object to write data to
     */
    public void printSummary(PrintWriter output)
    {
        output.println("     Sediment Properties: ");
        output.println("     Sediment Specific Gravity: " + specificGravity.formatValue(2));
        output.println("     Unit Weight Sand Gravel: " + unitWeightSandGravel.formatValue(2));
        output.println("     Unit Weight Silt: " + unitWeightSilt.formatValue(2));
        output.println("     Unit Weight Clay: " + unitWeightClay.formatValue(2));
        output.println("     End Sediment Properties: ");
        // Printing the summary also clears the updating flag.
        setUpdating(false);
    }

    /**
     * Load parameters from an array that was previously assembled from a model
     * input file
     *
     * @param buffer Array of strings read from an input file
     */
    public void loadProperties(List<ParsedLine> buffer)
    {
        // One parser object is reused for every key, and each value is parsed with precision 2.
        ParameterValue value = new ParameterValue();
        ParsedLine line;
        int bufferCount = buffer.size();
        boolean exitLoop = false;

        // Scans until the end key or the end of the buffer. Lines already marked used are skipped,
        // and unknown keys stay unused for other readers. If a key appears twice, the later line
        // wins.
        for (int index = 0; index < bufferCount && !exitLoop; index++)
        {
            line = buffer.get(index);
            if ( line.used == false )
            {
                if ( line.key.equalsIgnoreCase("SedimentSpecificGravity") )
                {
                    // don't parse key/value pair twice
                    line.used = true;
                    value.parse(line.value, 2);
                    this.setSpecificGravity(value.getValue());
                }
                else if ( line.key.equalsIgnoreCase("UnitWeightSandGravel") )
                {
                    // don't parse key/value pair twice
                    line.used = true;
                    value.parse(line.value, 2);
                    this.setUnitWeightSandGravel(value.getValue());
                }
                else if ( line.key.equalsIgnoreCase("UnitWeightSilt") )
                {
                    // don't parse key/value pair twice
                    line.used = true;
                    value.parse(line.value, 2);
                    this.setUnitWeightSilt(value.getValue());
                }
                else if ( line.key.equalsIgnoreCase("UnitWeightClay") )
                {
                    // don't parse key/value pair twice
                    line.used = true;
                    value.parse(line.value, 2);
                    this.setUnitWeightClay(value.getValue());
                }
                else if ( line.key.equalsIgnoreCase("EndSedimentProperties") )
                {
                    // quit reading when we find the end key.
                    exitLoop = true;
                    // The end line is consumed as well, so a later reader of the same buffer does
                    // not stop on it.
                    line.used = true;
                }
            }
        }
        this.setUpdating(false);
    }

    /**
     * Reports every invalid field to the log.
     * @param log collector for the validation messages
     * @param prefix text prefix that identifies the data owner of the control with the error
     * @return number of errors reported
     */
    public int validate(MessageLog log, String prefix)
    {
        int errorCount = 0;
        Object[] substituted = new Object[]
        { prefix };

        // At most one error is reported per parameter: invalid first, otherwise a nonzero count.
        // Reports come in the order gravity, clay, silt, sand/gravel, and the total returned is 0
        // to 4.
        if ( !specificGravity.isValid() )
        {
            log.report(43950, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        else if ( specificGravity.getCount() != 0 )
        {
            log.report(43951, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        if ( !unitWeightClay.isValid() )
        {
            log.report(43952, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        else if ( unitWeightClay.getCount() != 0 )
        {
            log.report(43953, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        if ( !unitWeightSilt.isValid() )
        {
            log.report(43954, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        else if ( unitWeightSilt.getCount() != 0 )
        {
            log.report(43955, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        if ( !unitWeightSandGravel.isValid() )
        {
            log.report(43956, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        else if ( unitWeightSandGravel.getCount() != 0 )
        {
            log.report(43957, substituted, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

// / BEGIN Data I/O

    public ParameterValue getSpecificGravity()
    {
        return specificGravity;
    }

    /**
     * Setter that tests and stores reference to data value using
     * current default unit precision
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setSpecificGravity(String inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.specificGravity.toString().compareToIgnoreCase(inValue) == 0 )
        {
            // Text that matches the stored value, ignoring case, returns 0 and sends no
            // notification.
            return 0;
        }
        int result = 0;

        // otherwise convert to double and hand off to next setter

        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        // Uses the model's default precision, not the precision 2 used by loadProperties.
        // Listeners are notified whatever parse returns.
        result = this.specificGravity.parse(inValue, precision);
        this.notifySpecificGravity();
        return result;
    }

    /**
     * Setter that stores reference to data value
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setSpecificGravity(HecDouble inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.specificGravity.getValue().equals(inValue) )
        {
            // Compared with HecDouble equals; an equal value returns 0 and sends no notification.
            return 0;
        }
        int result = 0;

        result = this.specificGravity.setValue(inValue);
        this.notifySpecificGravity();
        return result;
    }



    public ParameterValue getUnitWeightSandGravel()
    {
        return unitWeightSandGravel;
    }

    /**
     * Setter that tests and stores reference to data value using
     * current default unit precision
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setUnitWeightSandGravel(String inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.unitWeightSandGravel.toString().compareToIgnoreCase(inValue) == 0 )
        {
            // Matching text returns 0 without notifying, as in the other String setters.
            return 0;
        }
        int result = 0;

        // otherwise convert to double and hand off to next setter

        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        result = this.unitWeightSandGravel.parse(inValue, precision);
        this.notifyUnitWeightSandGravel();
        return result;
    }

    /**
     * Setter that stores reference to data value
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setUnitWeightSandGravel(HecDouble inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.unitWeightSandGravel.getValue().equals(inValue) )
        {
            return 0;
        }
        int result = 0;

        result = this.unitWeightSandGravel.setValue(inValue);
        this.notifyUnitWeightSandGravel();
        return result;
    }

    public ParameterValue getUnitWeightSilt()
    {
        return unitWeightSilt;
    }

    /**
     * Setter that tests and stores reference to data value using
     * current default unit precision
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setUnitWeightSilt(String inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.unitWeightSilt.toString().compareToIgnoreCase(inValue) == 0 )
        {
            return 0;
        }
        int result = 0;

        // otherwise convert to double and hand off to next setter

        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        result = this.unitWeightSilt.parse(inValue, precision);
        this.notifyUnitWeightSilt();
        return result;
    }

    /**
     * Setter that stores reference to data value
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setUnitWeightSilt(HecDouble inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.unitWeightSilt.getValue().equals(inValue) )
        {
            return 0;
        }
        int result = 0;

        result = this.unitWeightSilt.setValue(inValue);
        this.notifyUnitWeightSilt();
        return result;
    }

    /**
     * Provide the specific weight to use store with models of the specified grain type.
     * @param type of grain
     * @return parameter value for the in situ density of the materials
     */
    public double getUnitWeightFor(GrainType type)
    {
        double weight = 0.0;
        switch (type)
        {
        case BOULDER:
        case COBBLE:
        case GRAVEL:
        case SAND:
            // Uses the converted value rather than the stored one.
            weight = this.getUnitWeightSandGravel().getConvertedValue().value();
            break;
        case SILT:
            weight = this.getUnitWeightSilt().getConvertedValue().value();
            break;
        case CLAY:
            weight = this.getUnitWeightClay().getConvertedValue().value();
            break;
        // Any grain type not listed above gets a weight of 0.0.
        default:
            break;
        }
        return weight;
    }


    public ParameterValue getUnitWeightClay()
    {
        return unitWeightClay;
    }

    /**
     * Setter that tests and stores reference to data value using
     * current default unit precision
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setUnitWeightClay(String inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.unitWeightClay.toString().compareToIgnoreCase(inValue) == 0 )
        {
            return 0;
        }
        int result = 0;

        // otherwise convert to double and hand off to next setter
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        result = this.unitWeightClay.parse(inValue, precision);
        this.notifyUnitWeightClay();
        return result;
    }

    /**
     * Setter that stores reference to data value
     * @param inValue data value to store
     * @return 1 if the new value was successfully interpreted, otherwise 0
     */
    public synchronized int setUnitWeightClay(HecDouble inValue)
    {//
        // Check for change in stored value, return if identical
        //
        if ( this.unitWeightClay.getValue().equals(inValue) )
        {
            return 0;
        }
        int result = 0;

        result = this.unitWeightClay.setValue(inValue);
        this.notifyUnitWeightClay();
        return result;
    }



    private void notifySpecificGravity()
    {
        // pass listeners a copy of the changed value
        this.setUpdating(true);
        // Snapshot the listeners under the lock, then call them without it. Listeners may register
        // or detach during the callback without affecting this pass.
        List<SedimentPropertiesListener> animals;
        synchronized(listeners)
        {
            animals = new ArrayList<>(this.listeners);
        }
        // All listeners share this one copy, so none of them can change the stored parameter
        // through it.
        final ParameterValue after = new ParameterValue(specificGravity);
        // isInstance is false for null, so null entries in the list are skipped.
        animals.stream().filter(SedimentPropertiesListener.class::isInstance)
                .map(SedimentPropertiesListener.class::cast)
                .forEach(x -> x.onSpecificGravityChanged(after));
    }

    private void notifyUnitWeightSandGravel()
    {
        // pass listeners a copy of the changed value
        this.setUpdating(true);
        List<SedimentPropertiesListener> animals;
        synchronized(listeners)
        {
            animals = new ArrayList<>(this.listeners);
        }
        final ParameterValue after = new ParameterValue(unitWeightSandGravel);
        animals.stream().filter(SedimentPropertiesListener.class::isInstance)
                .map(SedimentPropertiesListener.class::cast)
                .forEach(x -> x.onUnitWeightSandGravelChanged(after));
    }

    private void notifyUnitWeightSilt()
    {
        // pass listeners a copy of the changed value
        this.setUpdating(true);
        List<SedimentPropertiesListener> animals;
        synchronized(listeners)
        {
            animals = new ArrayList<>(this.listeners);
        }
        final ParameterValue after = new ParameterValue(unitWeightSilt);
        animals.stream().filter(SedimentPropertiesListener.class::isInstance)
                .map(SedimentPropertiesListener.class::cast)
                .forEach(x -> x.onUnitWeightSiltChanged(after));
    }

    private void notifyUnitWeightClay()
    {
        // pass listeners a copy of the changed value
        this.setUpdating(true);
        List<SedimentPropertiesListener> animals;
        synchronized(listeners)
        {
            animals = new ArrayList<>(this.listeners);
        }
        final ParameterValue after = new ParameterValue(unitWeightClay);
        animals.stream().filter(SedimentPropertiesListener.class::isInstance)
                .map(SedimentPropertiesListener.class::cast)
                .forEach(x -> x.onUnitWeightClayChanged(after));
    }

    /*
     * The forms the sediment editor uses.
     */

    public ParameterValue specGravity()
    {
        return getSpecificGravity();
    }

    public ParameterValue clayWeight()
    {
        return getUnitWeightClay();
    }

    public ParameterValue siltWeight()
    {
        return getUnitWeightSilt();
    }

    public ParameterValue sandWeight()
    {
        return getUnitWeightSandGravel();
    }

    public int setSpecGravity(String value)
    {
        return setSpecificGravity(value);
    }

    public int setClayWeight(String value)
    {
        return setUnitWeightClay(value);
    }

    public int setSiltWeight(String value)
    {
        return setUnitWeightSilt(value);
    }

    public int setSandWeight(String value)
    {
        return setUnitWeightSandGravel(value);
    }
}
