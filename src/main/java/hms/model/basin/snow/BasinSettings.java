package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterKey;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.MetProvider;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one elevation band of a snow method: its band number, its elevation, percent-of-subbasin
 * and index-precipitation values, an enabled flag and a list of band listeners, all tied to a
 * parent ElementState. Each typed setter returns early when nothing changed; otherwise it stores
 * the value, calls the parent's notifyChanged and then hands every band listener a new
 * ParameterValue. Subclasses build their element set and read their parameters through the two
 * abstract methods, and route their own parameters through setTextValue or setNumberValue, which
 * report to the parent's fireUpdated. Many public methods below only forward to others under names
 * other classes call.
 */
public abstract class BasinSettings implements ParameterOwner {

    // Instance space
    private final ParameterValue elevation;
    private final ParameterValue percentOfSubbasin;
    private final ParameterValue indexPrecip;

    private int bandNumber;

    // Parent information
    private ElementState basin;
    private boolean enabled;

    // Listeners
    private final List<SnowBandListener> listeners;

    private double lowerBound;
    private double upperBound;

    /**
     * The three values are created with the parent's index; the band number starts at 0 until
     * setBandNumber.
     */
    BasinSettings(ElementState basin) {
        this.basin = basin;

        int basinNumber = this.basin.getIndex();
        this.elevation = new ParameterValue(ParameterKey.BAND_ELEVATION, basinNumber);
        this.percentOfSubbasin = new ParameterValue(ParameterKey.PERCENT_OF_SUBBASIN, basinNumber);
        this.indexPrecip = new ParameterValue(ParameterKey.INDEX_PRECIPITATION, basinNumber);

        this.enabled = true;

        this.listeners = new ArrayList<>();
    }

    /**
     * Copy constructor
     *
     * @param base       the original
     * @param parentData the parent data
     */
    BasinSettings(BasinSettings base, ElementState parentData) {
        this.basin = parentData;
        this.bandNumber = base.getBandNumber();
        this.elevation = new ParameterValue(base.elevation);
        this.percentOfSubbasin = new ParameterValue(base.percentOfSubbasin);
        this.indexPrecip = new ParameterValue(base.indexPrecip);

        this.enabled = true;

        this.listeners = new ArrayList<>();
    }

    /**
     * Listeners are released from a copy, so a release that calls removeListener does not disturb
     * the loop; after this the parent link is null, and anything that reaches the parent, such as
     * getBasinNumber or the setters' notifications, must not be called.
     */
    protected void dispose() {
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                List<SnowBandListener> local = new ArrayList<>(listeners);
                for (SnowBandListener elem : local) {
                    elem.release();
                }
                listeners.clear();
            }
        } // else nothing to do.
        this.basin = null;
    }

    public void addListener(SnowBandListener listener) {
        synchronized (this.listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SnowBandListener listener) {
        synchronized (this.listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Subclasses get a snapshot taken under the lock and can iterate it while listeners are added
     * or removed.
     */
    protected List<SnowBandListener> getListenersCopy() {
        List<SnowBandListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        return list;
    }

    /**
     * Creates an element set from the supplied meteorology provider
     *
     * @param mp the meteorology provider
     * @return the element set
     */
    public abstract ElementSet createElementSet(MetProvider mp);


    protected ElementState getBasin() {
        return this.basin;
    }

    public int getBandNumber() {
        return this.bandNumber;
    }

    public String getBandName() {
        // For band number 3 this gives "Band 3".
        return "Band " + this.getBandNumber();
    }

    public int getBasinNumber() {
        return basin.getIndex();
    }

    /**
     * Resets the index the three values carry; getIndex below returns the band number, not this
     * index.
     */
    protected void updateIndex(int index) {
        this.elevation.setIndex(index);
        this.percentOfSubbasin.setIndex(index);
        this.indexPrecip.setIndex(index);
    }

    protected abstract void loadParameters(List<ParsedLine> list);

    /**
     * Only defined values are written, each formatted to 2 decimal places, so a band with none
     * defined writes nothing.
     */
    protected void writeBandInfo(PrintWriter output) {
        if (this.elevation.isDefined()) {
            output.println("     Band Elevation: "
                    + this.elevation.format(2));
        }
        if (this.percentOfSubbasin.isDefined()) {
            output.println("     Percent of Subbasin: "
                    + this.percentOfSubbasin.format(2));
        }
        if (this.indexPrecip.isDefined()) {
            output.println("     Index Precipitation: "
                    + this.indexPrecip.format(2));
        }
    }

    protected boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The source parameter is ignored: any call sets the whole band's flag.
     */
    public void setEnabledFor(ModelParameter source, boolean flag) {
        this.setEnabled(flag);
    }


    /**
     * Defaults: a new empty list on each call, 0 from computeValue, an empty ParameterValue, and a
     * null owner from transform; subclasses can override them.
     */
    public List<ModelParameter> getLinkedItems() {
        return new ArrayList<>();
    }

    public List<Parameter<?>> getLinkedElements() {
        return new ArrayList<>();
    }

    public List<ModelParameter> getUpstreams() {
        return new ArrayList<>();
    }

    public int computeValue(Parameter<?> descriptor, HecDouble value) {
        return 0;
    }

    public ParameterValue getPrecipValue(Parameter<?> descriptor) {
        return new ParameterValue();
    }

    @Override
    public ParameterOwner transform(ModelParameter key) {
        return null;
    }

    /**
     * Each of the three values adds at most one error, so the count runs from 0 to 3; the messages
     * carry the band name and the subbasin name.
     */
    protected int countErrors() {
        int errors = 0;

        Object[] array = new Object[]{getBandName(), getBasin().getBasin().getName()};


        ParameterValue elevation = getElevation();
        // An undefined value and a defined one with nonzero status get different message numbers.
        if (!elevation.isDefined()) {
            getBasin().getBasin().logMessage(21700, array, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (elevation.getStatus() != 0) {
            getBasin().getBasin().logMessage(21701, array, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errors++;
        }

        ParameterValue percent = getPercentOfSubbasin();
        if (!percent.isDefined()) {
            getBasin().getBasin().logMessage(21702, array, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (percent.getStatus() != 0) {
            getBasin().getBasin().logMessage(21703, array, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        ParameterValue indexPrecip = getIndexPrecip();
        // A missing index precipitation is only a note and is not counted; a bad status still
        // counts as an error.
        if (!indexPrecip.isDefined()) {
            getBasin().getBasin().logMessage(21704, array, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        } else if (indexPrecip.getStatus() != 0) {
            getBasin().getBasin().logMessage(21705, array, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        return errors;
    }

    /**
     * Getters return a new ParameterValue built from the field, not the field itself; they share
     * this object's monitor with the setters.
     */
    public synchronized ParameterValue getElevation() {
        return new ParameterValue(this.elevation);
    }

    public synchronized ParameterValue getPercentOfSubbasin() {
        return new ParameterValue(this.percentOfSubbasin);
    }

    public synchronized ParameterValue getIndexPrecip() {
        return new ParameterValue(this.indexPrecip);
    }

    public void setBandNumber(int number) {
        this.bandNumber = number;
    }

    public synchronized int setElevationFromString(String value) {
        // Returns 0 with no notification when the value's current text already equals the input,
        // ignoring case.
        if (this.elevation.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        // Parsing follows the project's decimal separator mode; the change is announced even when
        // set returns an error code, and that code is passed back.
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int errorCode = this.elevation.set(value, separator);
        fireElevationChanged();
        return errorCode;
    }

    public synchronized int setElevation(HecDouble elev) {
        // Unlike setNumberValue, this compares with HecDouble.equals alone, and it always returns
        // 0.
        if (this.elevation.asHecDouble().equals(elev)) {
            return 0;
        }
        this.elevation.set(elev);
        int errorCode = 0;
        fireElevationChanged();
        return errorCode;
    }

    public synchronized int setPercentFromString(String value) {
        if (this.percentOfSubbasin.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int errorCode = this.percentOfSubbasin.set(value, separator);
        firePercentChanged();
        return errorCode;
    }

    public synchronized int setPercent(HecDouble value) {
        if (this.percentOfSubbasin.asHecDouble().equals(value)) {
            return 0;
        }
        this.percentOfSubbasin.set(value);
        int errorCode = 0;
        firePercentChanged();
        return errorCode;
    }

    public synchronized int setIndexPrecipFromString(String value) {
        if (this.indexPrecip.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int errorCode = this.indexPrecip.set(value, separator);
        // This notifier is passed the field, where the elevation and percent notifiers read theirs
        // directly.
        fireIndexPrecipChanged(this.indexPrecip);
        return errorCode;
    }

    public synchronized int setIndexPrecip(HecDouble value) {
        if (this.indexPrecip.asHecDouble().equals(value)) {
            return 0;
        }
        this.indexPrecip.set(value);
        int errorCode = 0;
        fireIndexPrecipChanged(this.indexPrecip);
        return errorCode;
    }

    protected void fireChange(Parameter<?> parameter) {

        // Goes to the parent's fireUpdated, which does nothing while the parent is suppressed.
        this.basin.fireUpdated(parameter);
    }

    protected int setTextValue(Parameter<ParameterValue> parameter, String value) {
        try {
            // A parse that reports no change returns 0 without notifying; a NumberFormatException
            // returns -3 and also skips the notification.
            if (!parameter.parse(value)) {
                return 0;
            }
        } catch (NumberFormatException nfe) {
            return -3;
        }
        fireChange(parameter);
        return 0;
    }

    protected int setNumberValue(Parameter<ParameterValue> parameter, HecDouble value) {
        HecDouble v = parameter.getValue().asHecDouble();
        // Both precision and value must match to skip: 2.5 at precision 1 against 2.50 at
        // precision 2 counts as a change and is stored and announced.
        if (v.precision() == value.precision() && v.equals(value)) {
            return 0;
        }

        parameter.getValue().set(value);
        int errorCode = 0;
        fireChange(parameter);
        return errorCode;
    }

    /**
     * The bounds are plain stored values for subclasses and start at 0.
     */
    protected void setLowerBound(double lower) {
        this.lowerBound = lower;
    }

    protected void setUpperBound(double upper) {
        this.upperBound = upper;
    }

    protected double getLowerBound() {
        return lowerBound;
    }

    protected double getUpperBound() {
        return upperBound;
    }

    private void fireElevationChanged() {

        // The parent is told first, then the band listeners.
        notifyChanged();

        List<SnowBandListener> list;
        // Listeners are copied under the lock and called outside it, so a callback may add or
        // remove listeners; the calls still run inside the synchronized setter's monitor.
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        Iterator<SnowBandListener> it = list.iterator();
        // One ParameterValue is built per event, and the same one goes to every listener.
        ParameterValue local = new ParameterValue(this.elevation);

        while (it.hasNext()) {
            try {
                SnowBandListener sbl = it.next();
                // A ClassCastException from one listener is dropped and the loop goes on; any
                // other exception ends the loop and reaches the setter's caller.
                sbl.elevationChanged(local);
            } catch (ClassCastException cce) {
                // ignored
            }
        }
    }

    private void fireIndexPrecipChanged(ParameterValue indexPrecip) {

        notifyChanged();

        List<SnowBandListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        Iterator<SnowBandListener> it = list.iterator();
        ParameterValue local = new ParameterValue(indexPrecip);

        while (it.hasNext()) {
            try {
                SnowBandListener sbl = it.next();
                sbl.indexPrecipChanged(local);
            } catch (ClassCastException cce) {
                // ignored
            }
        }
    }

    private void firePercentChanged() {

        notifyChanged();

        List<SnowBandListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        Iterator<SnowBandListener> it = list.iterator();
        ParameterValue local = new ParameterValue(this.percentOfSubbasin);

        while (it.hasNext()) {
            try {
                SnowBandListener sbl = it.next();
                sbl.percentChanged(local);
            } catch (ClassCastException cce) {
                // ignored
            }
        }
    }

    protected void notifyChanged() {
        // Goes to the parent's notifyChanged, which skips everything while the parent is
        // suppressed.
        this.basin.notifyChanged();
    }

    // The forms the bands and their snow methods use for the members above.

    public String getName() {
        return getBandName();
    }

    /**
     * These aliases, like getPercent below, return the new value built by getPercentOfSubbasin.
     */
    public synchronized ParameterValue getPercentArea() {
        return getPercentOfSubbasin();
    }

    public synchronized ParameterValue getAreaPercent() {
        return getPercentOfSubbasin();
    }

    /**
     * These pass a ModelParameter to the Parameter<ParameterValue> forms above, so they follow the
     * same return codes.
     */
    protected int applyStringValue(ModelParameter parameter, String value) {
        return setTextValue(parameter, value);
    }

    protected int applyHecValue(ModelParameter parameter, HecDouble value) {
        return setNumberValue(parameter, value);
    }

    /** The decimal places the band's parameters are built with: those of its snow method. */
    public int getBandCount() {
        // The parent's getBandCount returns its getDecimalPlaces, which is the subbasin's
        // precision.
        return getBasin().getBandCount();
    }

    protected void notifyFinished() {
        // The parent, unless suppressed, notifies its subbasin and listeners, then calls onReset
        // on each listener.
        this.basin.notifyFinished();
    }

    // The forms the basin element that holds this band calls, on the members above.

    /** The band's index, which band-indexed parameters are matched against. */
    public int getIndex() {
        return getBandNumber();
    }

    /** The band's share of the element, 0 to 100. */
    public synchronized ParameterValue getPercent() {
        return getPercentOfSubbasin();
    }

    /**
     * The list, series, precip, apply and owner forms below forward to the defaults above, or to a
     * subclass's overrides.
     */
    public List<ModelParameter> getElementList() {
        return getLinkedItems();
    }

    public List<Parameter<?>> getSeriesList() {
        return getLinkedElements();
    }

    public List<ModelParameter> getPrecipList() {
        return getUpstreams();
    }

    public void applyParameter(ModelParameter parameter, boolean flag) {
        setEnabledFor(parameter, flag);
    }

    public int applyValue(Parameter<?> parameter, HecDouble value) {
        return computeValue(parameter, value);
    }

    public ParameterOwner getParameterOwner(ModelParameter parameter) {
        return transform(parameter);
    }
}
