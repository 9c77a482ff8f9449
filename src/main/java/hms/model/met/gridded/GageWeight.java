package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.model.data.DataSeriesModel;
import hms.model.data.DataStore;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A gage proxy for the WeightedGagesMet precipitation method.
 *
 */
public class GageWeight
implements Comparable
{
    /**
     * enabled is cleared by printParameters and set again by any weight change.
     */
    private boolean enabled;
    /**
     * This starts true. Only a validate call that adds no messages clears it.
     */
    private boolean needsValidation;
    private String tableName;
    /**
     * The cached factors stay 0 until updateVolumeFactor or updateTemporalFactor is called.
     */
    private double volumeFactor;
    private ParameterValue volumeWeight;
    private double temporalFactor;
    private ParameterValue temporalWeight;
    private DataSeriesModel gage;

    private List<GageWeightListener> listeners;

    public GageWeight(DataSeriesModel gage)
    {
        // Both weights use the managed gage's unit system.
        this.volumeWeight = new ParameterValue( ParameterDefinitions.GAGE_WEIGHT, gage.getUnitSystem() );
        this.temporalWeight = new ParameterValue( ParameterDefinitions.GAGE_WEIGHT, gage.getUnitSystem() );
        this.volumeFactor = 0.0;
        this.temporalFactor = 0.0;
        this.gage = gage;
        this.enabled = true;
        this.needsValidation = true;

        this.listeners = new ArrayList<GageWeightListener>();
    }

    /**
     * The factors restart at 0 instead of being copied, so they must be updated before use.
     * Listeners and the table name are not carried over, and the gage object is shared with the
     * source.
     */
    public GageWeight(GageWeight source)
    {
        this.volumeWeight = new ParameterValue(source.volumeWeight);
        this.temporalWeight = new ParameterValue(source.temporalWeight);
        this.volumeFactor = 0.0;
        this.temporalFactor = 0.0;
        this.gage = source.gage;
        this.enabled = source.enabled;
        this.needsValidation = source.needsValidation;

        this.listeners = new ArrayList<GageWeightListener>();
    }

    /**
     * Dispose resources associated with this proxy.
     */
    protected void dispose()
    {
        gage = null;
        if (listeners != null && listeners.size() > 0) {
            // Each listener's detach calls removeListener, which locks this same list. Java
            // monitors are re-entrant, so this thread does not block itself.
            synchronized(listeners) {
                // iterate over a copy since detach removes from the list
                List<GageWeightListener> tmp = new ArrayList<GageWeightListener>(listeners);

                for (GageWeightListener x : tmp) {
                    x.detach();
                }

                listeners.clear();
            }
        }
    }

    /**
     * Compares the gage names of GageWeights.
     *
     * @param element GageWeight to compare the name to this one's.
     * @return Positive value if this GageWeight has the gage following the other's alphabetically, negative
     * if it comes before, 0 if both are the same gage.
     */
    public int compareGage(GageWeight element)
    {
        String me = this.getGage().getName();
        String you = element.getGage().getName();
        // Order and equality follow the shared collator, the same rule equals uses for names.
        return hms.model.data.DataUtil.getCollator().compare(me, you);
    }

    /**
     * Change the parameter value for the volume weight.
     *
     * @param newWeight new Weight
     * @return status of setting the value, 0 if unchanged.
     */
    public synchronized int setVolumeWeight( HecDouble newWeight ) {
        // An equal value returns 0 with no notification. A 0 status from setValue looks the same
        // to callers.
        if( volumeWeight.getHecDouble().equals(newWeight) ) {
            return 0;
        }

        int status = volumeWeight.setValue( newWeight );
        notifyVolumeChanged();

        return status;
    }

    /**
     * Change a string representing the volume weight.
     *
     * @param newWeight new Weight as a string.
     * @return status of setting the value, 0 if unchanged.
     */
    public synchronized int setVolumeWeightFromText( String newWeight )
    {
        // The check compares formatted text, ignoring case. Text that parses to the same number
        // but is written differently still counts as a change and notifies listeners.
        if( volumeWeight.toString().compareToIgnoreCase(newWeight) == 0 ) {
            return 0;
        }

        // The model's text precision governs how the string is parsed into the weight.
        int precision = DataStore.getSettings().getDecimalSeparatorMode();
        int status = volumeWeight.setValue( newWeight, precision );
        notifyVolumeChanged();

        return status;
    }

    /**
     * Update factor for volume.
     *
     * @param factor double The factor by which to multiply the volume weight.
     */
    protected synchronized void updateVolumeFactor(double factor) {
        // Example: a weight of 0.4 and a factor of 2.5 cache 1.0.
        volumeFactor = volumeWeight.getHecDouble().value() * factor;
    }

    /**
     * Set the temporal distribution weight parameter.
     *
     * @param newWeight HecDouble to set as parameter value.
     * @return status of setting the value, 0 if unchanged.
     */
    public synchronized int setTemporalWeight( HecDouble newWeight )
    {
        if( temporalWeight.getHecDouble().equals(newWeight) ) {
            return 0;
        }

        int status = temporalWeight.setValue( newWeight );
        notifyTemporalChanged();

        return status;
    }

    /**
     * Set a string representing the temporal distribution weight.
     *
     * @param addWeight String to set as parameter value.
     * @return status of setting the value, 0 if unchanged.
     */
    public synchronized int setTemporalWeightFromText( String addWeight )
    {
        if( temporalWeight.toString().compareToIgnoreCase(addWeight) == 0 ) {
            return 0;
        }

        int precision = DataStore.getSettings().getDecimalSeparatorMode();
        int status = temporalWeight.setValue( addWeight, precision );
        notifyTemporalChanged();

        return status;
    }

    /**
     * Update factor for the temporal distribution.
     *
     * @param factor double The factor by which to multiply the temporal weight.
     */
    protected synchronized void updateTemporalFactor(double factor)
    {
        temporalFactor = temporalWeight.getHecDouble().value() * factor;
    }

    /**
     * Set the number of digits to show on parameters.
     *
     * @param precision int The number of digits after the decimal point in the parameters.
     */
    public synchronized void setPrecision(int precision)
    {
        volumeWeight.setPrecision( precision );
        temporalWeight.setPrecision( precision );
    }

    /**
     * Retrieves the temporal distribution factor.
     *
     * @return A cached value of the weighted temporal distribution.
     */
    public synchronized double getTemporalFactor() { return temporalFactor; }

    /**
     * Retrieves the volume factor.
     *
     * @return A cached value of the weighted volume.
     */
    public synchronized double getVolumeFactor() { return volumeFactor; }

    /**
     * Retrieves the volume weight for an gage.
     *
     * @return Volume Weight for the specified gage.
     */
    public synchronized ParameterValue getVolumeWeight()
    {
        // A copy is returned, so callers cannot change the stored weight without going through the
        // setters that notify.
        return new ParameterValue(volumeWeight);
    }

    /**
     * Retrieves the temporal distribution parameter for an gage.
     *
     * @return Temporal weight for the specified gage.
     */
    public synchronized ParameterValue getTemporalWeight()
    {
        return new ParameterValue(temporalWeight);
    }

    // The card import's names: the time weight is the temporal weight, the total weight the
    // volume weight.

    public int setTimeWeight(HecDouble newWeight) {
        return setTemporalWeight(newWeight);
    }

    public int setTimeWeightText(String newWeight) {
        return setTemporalWeightFromText(newWeight);
    }

    public ParameterValue getTimeWeight() {
        return getTemporalWeight();
    }

    public int setTotalWeight(HecDouble newWeight) {
        return setVolumeWeight(newWeight);
    }

    public int setTotalWeightText(String newWeight) {
        return setVolumeWeightFromText(newWeight);
    }

    public ParameterValue getTotalWeight() {
        return getVolumeWeight();
    }

    /**
     * Returns the gage this object is managing the volume and temporal weights.
     *
     * @return the managed gage.
     */
    public DataSeriesModel getGage() {
        return gage;
    }

    /**
     * Method to indicate if two GageWeight instances are functionally equal.
     *
     * @param obj Other object to test.
     * @return True if both the gage names and the weights are equal.
     */
    @Override
    public boolean equals( Object obj ) {
        if (obj == null) {
            return false;
        }

        // An object that is not a GageWeight fails the cast and falls back to identity comparison.
        try {
            GageWeight gd = (GageWeight)obj;
            // Names are compared with the collator first, then the temporal and volume weights.
            if (hms.model.data.DataUtil.getCollator().equals( this.gage.getName(), gd.getGage().getName() ) == false) {
                return false;
            }
            if( this.temporalWeight.equals( gd.getTemporalWeight() ) == false ) {
                return false;
            }
            if ( this.volumeWeight.equals( gd.getVolumeWeight() ) == false ) {
                return false;
            }

        } catch( ClassCastException ex ) {
            return super.equals(obj);
        }

        return true;
    }

    /**
     * Adds a listener for this object's events.
     *
     * @param listener listener to add
     */
    public void addListener(GageWeightListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener for this object's events.
     *
     * @param listener listener to remove
     */
    public void removeListener(GageWeightListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Validate this gage weight proxy.
     *
     * <p>Nothing is done unless the proxy needs validation. Changing a weight
     * marks the proxy as needing a new validation.</p>
     *
     * <ul>
     * <li>Volume weight is undefined.</li>
     * <li>Volume weight fails the check against zero.</li>
     * <li>Temporal distribution weight fails the check against zero.</li>
     * </ul>
     *
     * @param logger log the messages are added to.
     * @return number of messages added.
     */
    public int validate(MessageLog logger) {
        // After a run with errors the flag stays set, so the next call reports the same problems
        // again.
        if (needsValidation == false) {
            return 0;
        }

        int add = 0;
        // tableName is whatever setTableName last stored. Both message arguments are shared by
        // every report below.
        Object[] messageArgs = {gage.getName(),tableName};

        // An undefined volume weight is an error. An undefined temporal weight is not.
        if (volumeWeight.isDefined() == true) {
            if (volumeWeight.isAtOrBelow(0.) == true) {
                logger.report(21250, messageArgs,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++add;
            }

        } else {
            logger.report(21251, messageArgs,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++add;
        }

        if (temporalWeight.isDefined() == true && temporalWeight.isAtOrBelow(0.) == true) {
            logger.report(21252, messageArgs,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++add;
        }

        if (add == 0) {
            needsValidation = false;
        }

        return add;
    }

    /**
     * Method to print the set parameters for this instance.
     *
     * <p>Sets enabled to false.</p>
     *
     * @param out PrintWriter to write the data to.
     * @return 0
     */
    public synchronized int printParameters( PrintWriter out )
    {
        out.println( "     Gage: " + gage.getName() );

        // Weights print with 2 decimals whatever precision setPrecision set.
        if( volumeWeight.isDefined() ) {
            out.println( "     Volume Weight: " + volumeWeight.format(2) );
        }

        if( temporalWeight.isDefined() ) {
            out.println( "     Temporal Distribution Weight: " + temporalWeight.format(2) );
        }
        // The proxy is disabled after printing. The next weight change enables it again.
        enabled = false;
        return 0;
    }

    /*
     * Signal that the temporal weight has been changed.
     *
     */
    private void notifyTemporalChanged() {
        // Flags are set before listeners run, so a listener already sees the proxy as enabled and
        // needing validation.
        setNeedsValidation(true);
        setEnabled(true);

        List<GageWeightListener> tmpList;

        // Listeners are called on a snapshot taken outside the list lock. They can then add or
        // remove listeners during the callback without changing the list being iterated.
        synchronized (listeners) {
            tmpList = new ArrayList<GageWeightListener>(listeners);
        }

        // Each listener gets a copy, so changing it does not reach the stored weight.
        ParameterValue tmpWeight = new ParameterValue(temporalWeight);

        for (GageWeightListener x : tmpList) {
            x.onTemporalChanged(tmpWeight);
        }
    }

    /*
     * Signal that the volume weight has been changed.
     *
     */
    private void notifyVolumeChanged() {
        setNeedsValidation(true);
        setEnabled(true);

        List<GageWeightListener> tmpList;

        synchronized (listeners) {
            tmpList = new ArrayList<GageWeightListener>(listeners);
        }

        ParameterValue tmpWeight = new ParameterValue(volumeWeight);

        for (GageWeightListener x : tmpList) {
            x.onVolumeChanged(tmpWeight);
        }
    }

    /**
     * Compare an GageWeight to this one by comparing gage IDs.
     *
     * @param element GageWeight to compare against.
     * @return Positive value if this element has the gage following the other's alphabetically, negative
     * if it comes before, 0 if both are the same gage.
     */
    @Override
    public int compareTo( Object element ) { return compareGage( (GageWeight)element ); }

    /**
     * Sets whether the GageWeight is enabled.
     *
     * @param enable Whether the GageWeight is used.
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Sets whether validation must be done.
     *
     * @param needsValidation Whether compute validation must be done.
     */
    public void setNeedsValidation(boolean needsValidation) {
        this.needsValidation = needsValidation;
    }

    /**
     * Sets the table name used in messages.
     *
     * @param table Name of the percent table used in this compute.
     */
    public void setTableName(String table) {
        tableName = table;
    }
}
