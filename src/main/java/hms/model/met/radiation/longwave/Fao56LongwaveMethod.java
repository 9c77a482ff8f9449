package hms.model.met.radiation.longwave;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.DataSource2;
import hms.geo.CoordinateValue;
import hms.model.TimeStep;
import hms.model.Element2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Longwave method for the Fao56 calculation.
 * <p>
 * The relay stores the time zone meridian that is passed to the longwave
 * method of each child.
 */
public class Fao56LongwaveMethod extends LongwaveRadiationMethod implements DataSource2
{
    /**
     * Holds the time zone meridian that propagateMeridian copies to every FAO 56 child; it is
     * final, so copies change its value rather than replacing it.
     */
    private final CoordinateValue relay;
    private Fao56RelayListener listener;

    Fao56LongwaveMethod(MetModel model)
    {
        super(model);
        this.relay = new CoordinateValue(this);
    }

    /**
     * Constructor for creating a clone of a Fao56LongwaveMethod
     * @param source     The method to clone
     * @param model      The MetModel that will own the cloned method
     */
    Fao56LongwaveMethod(Fao56LongwaveMethod source, MetModel model)
    {
        super(source, model);
        this.relay = new CoordinateValue(this, source.getRelay());
    }

    @Override
    public void reset()
    {
        // The listener is reset and dropped before the base reset so that it cannot act on this
        // method after the reset.
        if (this.listener != null) {
            listener.reset();
            listener = null;
        }
        super.reset();
    }

    @Override
    public LongwaveMethod getMethodType()
    {
        return LongwaveMethod.FAO_56_LONGWAVE;
    }

    @Override
    public boolean isSpatial()
    {
        return true;
    }

    @Override
    public boolean isTimeZoneAware()
    {
        return true;
    }

    /**
     * Counts the validation errors of this method and of the children.
     * @param children   The children that need to be validated.
     * @return           The count, which may be zero.
     */
    @Override
    public int getMessageCount(List<? extends MetComponent> children)
    {
        int count = 0;
        CoordinateValue coordinate = getRelay();
        if (!coordinate.isValid())
        {
            // An invalid meridian is counted once, and the range check is skipped.
            addMessage(24960, new Object[]{ }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count += 1;
        }
        else
        {
            double longitude = coordinate.getDegrees();
            // Bounds are inclusive, so a meridian of exactly -180 or 180 passes.
            if (longitude < -180 || longitude > 180)
            {
                addMessage(24961, new Object[1], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += 1;
            }
        }
        // Errors from the parent class and the children are added to this method's own count.
        return count + super.getMessageCount(children);
    }

    /**
     * Passes the time zone meridian to the longwave methods of the children.
     * @param children   The children that need to be processed.
     */
    @Override
    public void initialize(List<? extends MetComponent> children)
    {
        super.initialize(children);
        double longitude = getRelay().getDegrees();

        for (MetComponent child : children)
        {
            // Only children whose method is FAO 56 radiation get the meridian; other children are
            // skipped.
            if (child.getLongwaveRadiation() instanceof Fao56LongwaveRadiation method)
            {
                method.setTimeZoneMeridian(longitude);
            }
        }
    }

    @Override
    public void setCount(int unitSystem)
    {
        // Nothing to set.
    }

    /**
     * Creates a FAO56 longwave method for the specified MetComponent.
     * @param component  The MetComponent that will own the Longwave Method.
     * @return           The created method.
     */
    @Override
    public AbstractLongwaveMethod createModel(MetComponent component)
    {
        Fao56LongwaveRadiation method = new Fao56LongwaveRadiation(component, getUnitSystem());
        // New and copied methods start with the component's own time zone; propagateMeridian later
        // replaces this with the relay value.
        method.setTimeZoneMeridian(getRelay().getDegrees());
        return method;
    }

    /**
     * Copies a Fao56LongwaveRadiation onto an element.
     * @param source     The Longwave Method to copy.
     * @param component  The MetComponent that will own the copy.
     * @return           The copy.
     */
    @Override
    public AbstractLongwaveMethod copyModel(AbstractLongwaveMethod source, MetComponent component)
    {
        Fao56LongwaveRadiation method = new Fao56LongwaveRadiation((Fao56LongwaveRadiation) source, component);
        method.setTimeZoneMeridian(getRelay().getDegrees());
        return method;
    }

    /**
     * Reads the properties from the &Longwave Radiation block.  This method will update the properties of
     * this object equal to those read from the file.  The ParsedLines that are used in this method have
     * their "used" flag set to true.
     * @param lines      The properties for the Meteorologic model.
     */
    @Override
    public void readParameters(List<ParsedLine> lines)
    {
        // Reading is switched off while the lines are parsed and switched back on at the end, even
        // if parsing throws.
        setNotificationsEnabled(false);
        try
        {
        readBaseProperties(lines);

        for (ParsedLine line : lines)
        {
            // Lines already used by readBaseProperties are skipped so they are not read twice.
            if (line.used)
                continue;
            if (line.key.equalsIgnoreCase("TimeZoneMeridian"))
            {
                double value = Double.parseDouble(line.value);
                getRelay().setValue(value);
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("End"))
            {
                line.used = true;
                // Parsing stops at the first unused End line; later lines stay unused for other
                // readers.
                break;
            }
        }
        }
        finally
        {
            setNotificationsEnabled(true);
        }
    }

    /**
     * Writes the properties of this method to the specified PrintWriter.
     * @param out        The writer for the output of this method.
     * @return           The number of errors that should be reported to the top-level writer.
     */
    @Override
    public int writeParameters(PrintWriter out)
    {
        super.writeParameters(out);
        out.println("     Time Zone Meridian: " + getRelay().getDegrees());
        out.println("End:");
        return 0;
    }

    public synchronized CoordinateValue getRelay()
    {
        return relay;
    }

    private List<Fao56ObserverListener> getFeatureListeners()
    {
        List<Fao56ObserverListener> list = new ArrayList<>();
        // The list is copied under the lock so listeners can be notified after the lock is
        // released.
        synchronized(listeners)
        {
            for (MetMethod method : listeners)
            {
                if (method instanceof Fao56ObserverListener)
                    list.add((Fao56ObserverListener) method);
            }
        }
        return list;
    }

    @Override
    public void execute()
    {
        notifyListeners(getRelay());
    }

    private void notifyListeners(CoordinateValue relay)
    {
        for (Fao56ObserverListener listener : getFeatureListeners())
            listener.onRelayUpdate(relay);
    }

    @Override
    public boolean isStandalone()
    {
        return true;
    }

    @Override
    public boolean isSimulated()
    {
        return true;
    }

    @Override
    public boolean supportsRecords()
    {
        return true;
    }

    @Override
    public final Set<MetComponentType2> getMetTypes()
    {
        Set<MetComponentType2> set = new HashSet<>();
        set.add(MetComponentType2.AIR_TEMPERATURE);
        set.add(MetComponentType2.DEW_POINT);
        set.add(MetComponentType2.SHORTWAVE_RADIATION);
        return set;
    }

    @Override
    public void computeAll(List<? extends MetComponent> children, String message, Set<MetComponentType2> types)
    {
        Project2 project = getProject();
        HecTime start = project.getStartTime();

        // If the start time is after the latest time, then there is nothing to process.
        if (start.isDefined() && start.greaterThan(getLatestTime(children)))
            return;

        // Compute the longwave radiation for each subbasin child.
        List<MetComponent> temp = new ArrayList<>();
        for (MetComponent child : children)
        {
            if (child instanceof SubbasinMet)
            {
                SubbasinMet subbasin = (SubbasinMet) child;
                // The one-element list lets getLatestTime check each subbasin on its own, so a
                // subbasin with too little data is skipped.
                temp.clear();
                temp.add(child);
                if (start.isDefined() && start.greaterThan(getLatestTime(temp)))
                    continue;

                // The cast assumes every subbasin child has an FAO 56 longwave method and throws
                // ClassCastException otherwise.
                Fao56LongwaveRadiation component = (Fao56LongwaveRadiation) subbasin.getLongwaveRadiation();
                component.prepareRun(project);
            }
        } // End of loop on children
        Thread.yield();
    }

    @Override
    public double getValue(Element2 element, TimeStep step)
    {
        // Returns NaN when the element has no method.
        AbstractLongwaveMethod method = getElement(element.getName());
        if (method != null)
            return method.getRadiation(step);
        return Double.NaN;
    }

    @Override
    public void setDataSource(hms.model.data.DataSource2 source)
    {
        // Nothing to do for this.
    }
}
