package hms.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.R;
import hms.ValueFilter;
import hms.geo.CoordinateValue;
import hms.geo.DataSource2;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.project.AnalysisRunner;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common name, description, location and modification tracking for model
 * elements.
 *
 * Also provides notification methods to subclasses.
 */
@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValueFilter.class)
public abstract class Identifiable implements DataSource2 {

    /**
     * Element name.
     */
    private String name;
    /**
     * User provided description.
     */
    protected String description;
    /**
     * Type specific classification value.
     */
    protected int category;
    /**
     * Latitude coordinate for this element.
     */
    protected CoordinateValue latitude;
    /**
     * Longitude coordinate for this element.
     */
    protected CoordinateValue longitude;
    /**
     * Elevation value for this element.
     */
    private ParameterValue elevation;
    /**
     * Canvas positional data
     */
    protected ElementLocation schematic;
    /**
     * Date and time that this element was last modified.
     */
    private HecTime lastModified;
    /**
     * Used to locally disable time tracking when making multiple changes.
     */
    private boolean trackingEnabled;
    /**
     * Flag indicating that model elements may not be modified.
     */
    protected static boolean readOnly = false;
    /**
     * Flag indicating that the model element is being reloaded. Normally, this
     * means that it is in a read only state.
     */
    protected static boolean reloading = false;
    /**
     * Indicates that listeners have already been notified of validation.
     */
    protected boolean warned = false;
    /**
     * Listeners that reference this element.
     */
    protected final List<BasinEditorBase> listeners;
    /**
     * Project notified when this element is marked dirty.
     */
    private AnalysisRunner linkedProject;
    /**
     * Unit system of the parameter values this element creates; a copy takes the source's.
     */
    protected int parameterContext = 2;
    /**
     * Unit system of the element's values.
     */
    protected int unitSystem;
    /**
     * Set when this element has changes not yet saved.
     */
    private boolean changed;

    /**
     * The schematic is created first and holds this element, so its position changes reach this
     * element's listeners. An override of createSchematic runs before the subclass's own field
     * initializers.
     */
    public Identifiable(String name, int category, double x, double y, double x2, double y2) {
        this.name = name;
        description = "";
        this.category = category;
        createSchematic(x, y, x2, y2);
        latitude = new CoordinateValue(this);
        longitude = new CoordinateValue(this);
        elevation = new ParameterValue(R.ELEVATION);
        lastModified = new HecTime(10);
        lastModified.setCurrent();
        trackingEnabled = true;
        listeners = new ArrayList<>();
        linkedProject = null;
    }

    /**
     * A copy starts with tracking disabled. Until setTrackingEnabled(true) is called,
     * touchModifiedTime and finishListeners do nothing. Listeners and the linked project are never
     * copied from rhs.
     */
    public Identifiable(Identifiable rhs) {
        trackingEnabled = false;
        if (rhs != null) {
            name = rhs.getName();
            description = rhs.getPath();
            category = rhs.category;
            setSchematic(rhs.getRoutingSettings());
            latitude = new CoordinateValue(this, rhs.getLatitude());
            longitude = new CoordinateValue(this, rhs.getLongitude());
            elevation = new ParameterValue(rhs.getElevation());
            lastModified = new HecTime(rhs.lastModified);
            parameterContext = rhs.parameterContext;
            unitSystem = rhs.unitSystem;
        } else {
            // With a null rhs, the element gets an empty name, a schematic at the origin and the
            // current time.
            name = "";
            description = new String();
            createSchematic(0.0, 0.0, 0.0, 0.0);
            latitude = new CoordinateValue(this);
            longitude = new CoordinateValue(this);
            elevation = new ParameterValue(R.ELEVATION);
            lastModified = new HecTime(10);
            lastModified.setCurrent();
        }
        listeners = new ArrayList<>();
        linkedProject = null;
    }

    protected void createSchematic(double x, double y, double x2, double y2) {
        schematic = new ElementLocation(this, x, y, x2, y2);
    }

    protected void setSchematic(ElementLocation prop) {
        schematic = new ElementLocation(this, prop);
    }

    /**
     * Creates a new list of the listeners that this element knows about.
     *
     * @return Copy of the listener list.
     */
    protected List<BasinEditorBase> copyListeners() {
        List<BasinEditorBase> newlist;
        // A snapshot is taken under the lock, so listeners may add or remove themselves during
        // callbacks without breaking the iteration.
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        return newlist;
    }

    /**
     * Removes references to other objects and clears references here.
     */
    public void dispose() {
        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                // detach() calls removeListener, which changes listeners. Iterating a copy avoids
                // that, and the reentrant lock lets the same thread take it again.
                List<BasinEditorBase> oldlistens = new ArrayList<>(listeners);
                for (BasinEditorBase listener : oldlistens) {
                    listener.detach();
                }
                oldlistens = null;
                listeners.clear();
            }
        }
        // After dispose, anything that uses schematic, latitude or longitude will fail.
        schematic = null;
        latitude = null;
        longitude = null;
        linkedProject = null;
    }

    /**
     * Set the name of this model element. Truncates names that are too long
     * and notifies listeners of the name change.
     *
     * @param value Element name.
     */
    public void setName(String value) {
        // Names the collator treats as equal count as unchanged, so no notification is sent.
        if (name != null && value != null && DataUtil.getCollator().equals(name, value)) {
            return;
        }
        int max = DataFormats.ForecastDefaults.getMaxLength();
        if (value != null && value.length() > max) {
            String s1 = Integer.toString(DataFormats.ForecastDefaults.getMaxLength());
            // An over-long name is reported as a warning before it is shortened.
            ErrorProcessor.notifyError(10250,
                    new Object[]{value, s1},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            value = value.substring(0, max);
        }
        String oldname = name;
        name = value;
        notifyPropertyChanged(oldname, name);
    }

    /**
     * Sets the user provided description for this element.
     *
     * @param value Description value.
     */
    public void setDescription(String value) {
        if (description != null && value != null && DataUtil.getCollator().equals(description, value)) {
            return;
        }
        description = value;
        notifyDescriptionChanged(description);
    }

    /**
     * Sets the elevation using a double value. Notifies listeners.
     *
     * @param value Elevation value.
     * @return 0 if unchanged, otherwise the status of setting the value.
     */
    public synchronized int setElevation(HecDouble value) {
        // An equal value returns 0 without notifying. Otherwise the status from setValue is
        // returned after listeners are told.
        if (elevation.getValue().equals(value)) {
            return 0;
        }
        int val = elevation.setHecDouble(value);
        notifyElevationChanged(elevation);
        return val;
    }

    /**
     * Sets a category classification for the element.
     *
     * @param value New category.
     */
    public void setCategory(int value) {
        // Setting the same category again sends no notification.
        if (category == value) {
            return;
        }
        category = value;
        notifyCategoryChanged(category);
    }

    public int getCategory() {
        return category;
    }

    /**
     * Sets the reloading state of all elements.
     *
     * @param reload true while elements are being reloaded.
     */
    public static void setReloading(boolean reload) {
        // The flag is static, so it affects every element at once.
        reloading = reload;
    }

    /**
     * Allows errors to be reported again.
     */
    public void resetWarned() {
        warned = false;
    }

    /**
     * Returns the unique name of this element.
     *
     * @return Name of element.
     */
    @JsonGetter
    public String getName() {
        return name;
    }

    /**
     * Get the name with unsafe path characters replaced.
     */
    @JsonIgnore
    public String getNameKey() {
        return hms.util.FileUtil.replaceUnsafeChars(getName());
    }
    /**
     * Returns a user provided description for this element.
     *
     * @return Element description.
     */
    public String getPath() {
        return description;
    }

    @JsonGetter("schematicProperties")
    public ElementLocation getRoutingSettings() {
        return schematic;
    }

    @JsonIgnore
    public ElementLocation getLocation() {
        return getRoutingSettings();
    }

    /**
     * Returns the read only state of the model elements.
     *
     * @return true If the content of this object shouldn't change.
     */
    public static boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Returns the state of the element. If it is being reloaded, it means it
     * should be read only.
     *
     * @return true if the element is being reloaded.
     */
    public static boolean isReloading() {
        return reloading;
    }

    /**
     * Returns the latitude value/coordinate for this element.
     *
     * @return Latitude value.
     */
    @JsonGetter("latitude")
    public CoordinateValue getLatitude() {
        return latitude;
    }

    /**
     * Returns the longitude value/coordinate for this element.
     *
     * @return Longitude value.
     */
    @JsonGetter("longitude")
    public CoordinateValue getLongitude() {
        return longitude;
    }

    /**
     * Returns the elevation value for this element.
     *
     * @return Elevation value.
     */
    public synchronized ParameterValue getElevation() {
        return elevation;
    }

    /**
     * Returns a designated type value. Base returns UNSPECIFIED.
     *
     * @return Element type.
     */
    public ElementType getProjectSettings() {
        return ElementType.UNSPECIFIED;
    }

    /**
     * Returns a string containing the enumerated type of this object.
     *
     * @return The type name of this object.
     */
    public String getTypeName() {
        ElementType comp = getProjectSettings();
        return comp.toString();
    }

    @Override
    public boolean equals(Object rhs) {
        // Two elements are equal when the collator matches their names and their types are equal.
        // Any object that is not an Identifiable gives false.
        Logger logger = Logger.getLogger(Identifiable.class.getName());
        if (rhs == null) {
            return false;
        }
        try {
            Identifiable lhs = (Identifiable) rhs;

            if (!DataUtil.getCollator().equals(getName(), lhs.getName())) {
                return false;
            }
            if (!getProjectSettings().equals(lhs.getProjectSettings())) {
                return false;
            }
            return true;
        } catch (NullPointerException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        } catch (ClassCastException cce) {
            logger.log(Level.WARNING, cce, cce::getMessage);
        }
        return false;
    }

    /**
     * Updates the last modified time to current.
     */
    public void touchModifiedTime() {
        // When tracking is disabled, neither the time nor the listeners change.
        if (!trackingEnabled) {
            return;
        }
        lastModified.setCurrent();
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        Iterator<BasinEditorBase> iter = newlist.iterator();
        //Copy the time incase one of the listeners changes it
        HecTime cplast = new HecTime(lastModified);
        while (iter.hasNext()) {
            iter.next().onTimeChanged(cplast);
        }
    }

    /**
     * Sets the last modified time. Updates to current time if a null value is
     * provided. Notifies listeners if time is updated successfully.
     *
     * @param time New last modified time.
     * @return true if this object's last modified time has been changed.
     */
    public boolean setLastModified(HecTime time) {
        // A null time is replaced by the current time. An undefined time passed in is set to
        // current, which changes the caller's object.
        if (time == null) {
            time = new HecTime(10);
            time.setCurrent();
        } else if (!time.isDefined()) {
            time.setCurrent();
        } else if (lastModified.isDefined()) {
            //Don't allow updating last modifed time if previous time
            //is later.
            if (time.lessThan(lastModified)) {
                return false;
            }
        }
        lastModified.set(time);
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        Iterator<BasinEditorBase> iter = newlist.iterator();
        //Copy the time incase one of the listeners changes it
        HecTime cplast = new HecTime(lastModified);
        while (iter.hasNext()) {
            iter.next().onTimeChanged(cplast);
        }
        return true;
    }

    /**
     * Notify listeners that a group of changes have been completed. Does not
     * restore the last modified time.
     */
    public void finishListeners() {
        // Sent only while tracking is enabled.
        if (!trackingEnabled) {
            return;
        }
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        for (BasinEditorBase listener : newlist) {
            listener.onFinish();
        }
    }

    /**
     * Sets the last modified value without notifying listeners.
     *
     * @param time Last modified time.
     */
    public void restoreLastModified(HecTime time) {
        // No check against the stored time and no notification. applyProperties relies on this
        // when it loads a saved time.
        lastModified.set(time);
    }

    /**
     * Enables or disables tracking of the last modified time.
     *
     * @param value true to enable tracking.
     */
    public void setTrackingEnabled(boolean value) {
        trackingEnabled = value;
    }

    /**
     * Returns a copy of the last modified time for this element.
     *
     * @return a copy of the last modified time for this element.
     */
    public HecTime getLastModified() {
        // A copy is returned, so callers cannot change the stored time.
        return new HecTime(lastModified);
    }

    /**
     * Creates a hash code based on the element name and type.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + getName().hashCode();
        result = 31 * result + getProjectSettings().hashCode();
        return result;
    }

    /**
     * Write the element details to a text block.
     *
     * @param pw PrintWriter for text output.
     */
    public void writeDetails(PrintWriter pw) {
        pw.println(getProjectSettings().toString() + ": " + getName());
        //Write description details
        if (description.length() > 0) {
            pw.println("     Description: " + description);
        }
        //Write last modified details
        if (getLastModified().isDefined()) {
            // The time is written in UTC, and applyProperties converts it back to local time.
            HecTime utcTime = hms.util.FileUtil.toUtcTime(getLastModified());
            pw.println("     Last Modified Date: " + utcTime.date());
            pw.println("     Last Modified Time: " + utcTime.time());
        }
        //Write coordinate details
        if (latitude.isSet()) {
            pw.println("     Latitude Degrees:  " + latitude.getDegrees());
        }
        if (longitude.isSet()) {
            pw.println("     Longitude Degrees: " + longitude.getDegrees());
        }
        //Write elevation details
        if (elevation.hasValue()) {
            pw.println("     Elevation: " + elevation.format(2));
        }
        //Write schematic details
        schematic.printDetails(pw);
    }

    /**
     * Sets properties from parsed text lines.
     *
     * @param lines List of lines.
     */
    public void applyProperties(List<ParsedLine> lines) {
        // Only the first non-empty description is applied. Later description lines stay unused.
        boolean readdesc = false;
        ParameterValue elev = new ParameterValue();
        ParsedLine line;
        //Temporary time object
        HecTime utc = new HecTime(0);
        for (ParsedLine pl : lines) {
            line = pl;
            if (line.used) {
                continue;
            }
            // Lines with no key are consumed so that no other reader tries them.
            if (line.key == null || line.key.length() < 1) {
                line.used = true;
                continue;
            }
            if (line.key.compareToIgnoreCase("description") == 0 && !readdesc) {
                if (line.value != null && line.value.length() > 0) {
                    setDescription(line.value);
                    line.used = true;
                    readdesc = true;
                }
            } else if (line.key.compareToIgnoreCase("lastmodifieddate") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    utc.setDate(line.value);
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("lastmodifiedtime") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    utc.setTime(line.value);
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("latitude") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    // Long.parseLong and Double.parseDouble throw NumberFormatException on a bad
                    // value, which stops the whole read.
                    long l = Long.parseLong(line.value);
                    getLatitude().setDmsInteger(l);
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("latitudedegrees") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    double l = Double.parseDouble(line.value);
                    getLatitude().setDegrees(l);
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("longitude") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    long l = Long.parseLong(line.value);
                    getLongitude().setDmsInteger(l);
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("longitudedegrees") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    double l = Double.parseDouble(line.value);
                    getLongitude().setDegrees(l);
                    line.used = true;
                }
            } else if (line.key.equalsIgnoreCase("Elevation")) {
                if (line.value != null && line.value.length() > 0) {
                    elev.parseValue(line.value, 2);
                    setElevation(elev.getValue());
                    line.used = true;
                }
            } else if (line.key.compareToIgnoreCase("end") == 0) {
                // "end" is consumed and ends this element.
                line.used = true;
                break;
            } else if (line.key.equalsIgnoreCase(ElementType.LAND_SURFACE_POINT.toString())) {
                //Done reading this object
                break;
            }
            //Send unknown values to the schematic class.
            getRoutingSettings().applyProperties(lines);
        }
        // The saved time is converted from UTC to local and restored without notifying listeners.
        if (utc.isDefined()) {
            HecTime localtm = hms.util.FileUtil.toLocalTime(utc);
            restoreLastModified(localtm);
        }
    }

    /**
     * Adds a listener to the list of listeners that are currently
     * referencing this object.
     *
     * @param listener Reference to the listener of this object.
     */
    public void addListener(final BasinEditorBase listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener that is no longer interested in this object.
     *
     * @param listener The listener that is no longer interested in this object.
     */
    public void removeListener(final BasinEditorBase listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Notifies listeners that the schematic data has changed.
     */
    public void notifySchematicChanged() {
        // The modified time is touched first, so listeners see the new time before the schematic
        // callback.
        touchModifiedTime();
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        for (BasinEditorBase listener : newlist) {
            listener.onSchematicChanged(schematic);
        }
    }

    /**
     * Notifies listeners that the coordinates have changed.
     */
    @Override
    public void execute() {
        // Coordinate changes arrive through the DataSource2 callback.
        touchModifiedTime();
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        for (BasinEditorBase listener : newlist) {
            listener.onCoordinatesChanged(latitude, longitude);
        }
    }

    /**
     * Reload is complete. Notify listeners that things have (probably) changed.
     */
    public void notifyListenersLoaded() {
        touchModifiedTime();
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        for (BasinEditorBase listener : newlist) {
            listener.onGeometryChanged();
        }
    }

    /**
     * Alert the listeners that the elevation value has changed.
     *
     * @param value New elevation value.
     */
    private void notifyElevationChanged(ParameterValue value) {
        touchModifiedTime();
        List<BasinEditorBase> temp = copyListeners();
        for (BasinEditorBase listener : temp) {
            listener.onElevationChanged(value);
        }
    }

    /**
     * Performs the necessary actions to complete the notification of a name
     * change.
     *
     * @param prevname Previous name of this element.
     * @param newname New name of this element.
     */
    private void notifyPropertyChanged(String prevname, String newname) {
        touchModifiedTime();
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        for (BasinEditorBase listener : newlist) {
            listener.onPropertyChanged(prevname, newname);
        }
    }

    /**
     * Performs the necessary actions to complete the notification of a
     * description change.
     *
     * @param description New description of this element.
     */
    private void notifyDescriptionChanged(String description) {
        // Description changes are delivered through onNameChanged. Name changes go through
        // onPropertyChanged.
        touchModifiedTime();
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        Iterator<BasinEditorBase> iter = newlist.iterator();
        while (iter.hasNext()) {
            iter.next().onNameChanged(description);
        }
    }

    /**
     * Performs the necessary actions to complete the notification of a category
     * change.
     *
     * @param category New category used to classify this element.
     */
    private void notifyCategoryChanged(int category) {
        touchModifiedTime();
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        for (BasinEditorBase listener : newlist) {
            listener.onCategoryChanged(category);
        }
    }

    /**
     * Reports an invalid element and notifies listeners of the validation
     * result.
     *
     * @param value true to refresh icon, otherwise set when invalid.
     */
    protected void validate(boolean value) {

        // Failure is reported on every call. Listeners, however, are told only once until
        // resetWarned() is called.
        if (!value) {
            ErrorProcessor.notifyError(10251,
                    new Object[]{getName()},
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        //Let the listeners know we've been changed. Only notify once until
        //the warning is reset.
        if (!warned) {
            warned = true;
            List<BasinEditorBase> newlist;
            synchronized (listeners) {
                newlist = new ArrayList<>(listeners);
            }
            for (BasinEditorBase listener : newlist) {
                listener.onValidate(value);
            }
        }
    }

    /**
     * Notifies the linked project and the listeners that this element has
     * changed.
     */
    protected void markDirty() {
        // The modified time is not touched. Listeners get onValidate(true).
        setChanged(true);
        if (linkedProject != null) {
            linkedProject.incrementFirstCount();
        }
        List<BasinEditorBase> newlist;
        synchronized (listeners) {
            newlist = new ArrayList<>(listeners);
        }
        for (BasinEditorBase listener : newlist) {
            listener.onValidate(true);
        }
    }

    /**
     * Returns true whenever elements are read-only. The note is reported, and the static reloading
     * flag set, only when reloading is not already on. This method never clears the flag.
     */
    public boolean beginReload() {
        boolean retval = false;
        if (isReadOnly()) {
            if (!isReloading()) {
                ErrorProcessor.notifyError(10252,
                        new Object[]{getName()},
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                setReloading(true);
            }
            retval = true;
        }
        return retval;
    }

    /**
     * @return true when this element has changes not yet saved.
     */
    @JsonIgnore
    public boolean isChanged() {
        return changed;
    }

    /**
     * Sets the change flag and notifies subclasses through notifyChangedFlag.
     *
     * @param value the new state of the change flag
     */
    public void setChanged(boolean value) {
        changed = value;
        notifyChangedFlag(value);
    }

    /**
     * Called whenever the change flag is set.
     *
     * @param changedFlag state of the change flag
     */
    protected void notifyChangedFlag(boolean changedFlag) {
        // Subclasses react here; markDirty already tells the linked project.
    }

    /**
     * Sets the unit system of the element's own values.
     *
     * @param unitSystem the unit system
     */
    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
        elevation.setUnitSystem(unitSystem);
    }

    /**
     * Writes the element to a text block.
     *
     * @param pw PrintWriter for text output.
     */
    public void print(PrintWriter pw) {
        writeDetails(pw);
    }
}
