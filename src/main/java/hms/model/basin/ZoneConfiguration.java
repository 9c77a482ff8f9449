/*
 * Manages the BasinZone zones of one element type in a basin model, plus an Unassigned zone
 * listing names of that type's basin elements found in no zone. Zone names are matched with the
 * DataUtil collator, so uniqueness and lookups follow its rules. Adding, removing or renaming a
 * zone marks the basin modified and then notifies each ZoneConfigObserver. Each zone gets a
 * ZoneElementListener, and a ZoneConfigModelListener follows the basin's elements; dispose
 * detaches all of them. writeConfiguration prints the configuration, and readConfiguration loads
 * it from parsed records.
 */
package hms.model.basin;

import hms.model.data.DataUtil;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class ZoneConfiguration implements Comparable {
    private BasinModel2 basin;
    private String name;
    private String description;
    private ElementType elementType;
    /**
     * Zones are kept in insertion order, and their names are unique under the collator when added
     * through addElement.
     */
    private List<BasinZone> elements;
    /**
     * The zone named Unassigned holds names of basin elements of elementType found in no zone;
     * initUnassignedElement rebuilds it.
     */
    private BasinZone unassignedElement;
    /**
     * Holds one ZoneElementListener for each zone added through addElement or the copy
     * constructor.
     */
    private List<ZoneElementListener> elementObservers;
    private ZoneConfigModelListener modelListener;
    /**
     * Add and remove lock on this list; the fire methods iterate over a copy.
     */
    private List<ZoneConfigObserver> observers;

    public ZoneConfiguration(String name, ElementType elementType, BasinModel2 basin) {

        this(name, "", elementType, basin);
    }

    public ZoneConfiguration(String name, String description, ElementType elementType, BasinModel2 basin) {

        this.name = name;
        this.description = description;
        this.elementType = elementType;
        this.basin = basin;
        this.elements = new ArrayList<BasinZone>();
        // Runs after basin and elementType are set, because it reads the basin's elements of that
        // type; with no zones yet, every such element starts unassigned.
        this.initUnassignedElement();
        this.elementObservers = new ArrayList();
        this.modelListener = new ZoneConfigModelListener(this, basin);
        this.observers = new ArrayList();
    }

    public ZoneConfiguration(ZoneConfiguration zone, BasinModel2 basin) {

        this.name = zone.getName();
        this.description = zone.getDescription();
        this.elementType = zone.getElementType();
        this.basin = basin;
        this.elements = new ArrayList<>();
        // Each zone is copied with this configuration as its owner. Observers are not copied, and
        // the basin comes from the argument, not from the source.
        for (final BasinZone element : zone.getElements()) {

            final BasinZone copy = new BasinZone(element, this);
            this.elements.add(copy);
        }
        this.elementObservers = new ArrayList<>();
        for (final BasinZone element : this.elements) {
            this.addElementObserver(element);
        }
        // Runs after the zones are copied, so names held by copied zones stay out of the
        // unassigned zone.
        this.initUnassignedElement();
        this.modelListener = new ZoneConfigModelListener(this, basin);
        this.observers = new ArrayList<>();
    }

    public int compareZone(final ZoneConfiguration zone) {

        // Basins are ordered by compareByName first; configurations whose basins compare equal are
        // then ordered by name with the collator.
        if (this.basin.compareByName(zone.getBasin()) != 0) {
            return this.basin.compareByName(zone.getBasin());
        } else {
            String n1 = this.getName();
            String n2 = zone.getName();
            return DataUtil.getCollator().compare(n1, n2);
        }
    }

    public void dispose() {

        // Iterates over a copy, because ZoneConfigObserver.detach calls removeObserver, which
        // changes this list during the loop.
        for (final ZoneConfigObserver observer : new ArrayList<ZoneConfigObserver>(this.observers)) {
            observer.detach();
        }
        this.observers.clear();
        for (final ZoneElementListener listener : new ArrayList<ZoneElementListener>(this.elementObservers)) {
            listener.detach();
        }
        this.elementObservers.clear();
        this.modelListener.detach();
    }

    public void addObserver(final ZoneConfigObserver observer) {

        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    public void removeObserver(final ZoneConfigObserver observer) {

        synchronized (this.observers) {
            this.observers.remove(observer);
        }
    }

    public BasinModel2 getBasin() {
        return this.basin;
    }

    public ElementType getElementType() {
        return this.elementType;
    }

    private void setElementType(final ElementType elementType) {
        this.elementType = elementType;
    }

    /**
     * Returns the live list. Adding or removing through it skips the name check, events and
     * listeners that addElement and removeElement apply.
     */
    public List<BasinZone> getElements() {
        return this.elements;
    }

    public List<String> getElementNames() {

        final List<String> names = new ArrayList<>();
        for (final BasinZone element : this.getElements()) {
            names.add(element.getName());
        }
        return names;
    }

    /**
     * Returns the first zone whose name equals name under the collator, or null.
     */
    public BasinZone getElementByName(final String name) {

        final List<BasinZone> elements = this.getElements();
        final Collator collator = DataUtil.getCollator();
        for (final BasinZone element : elements) {
            if (collator.equals(element.getName(), name)) {
                return element;
            }
        }
        return null;
    }

    public String nextZoneName() {

        // Tries Zone 1 up to Zone 998 and returns the first free name; with Zone 1 and Zone 3
        // taken, it returns Zone 2. If all are taken, it returns an empty string.
        for (int i = 1; i < 999; i++) {
            String name = "Zone " + i;
            if (this.isNameAvailable(name)) {
                return name;
            }
        }
        return "";
    }

    public boolean isNameAvailable(final String name) {

        boolean available = true;
        List<BasinZone> elements = this.getElements();
        final Collator collator = DataUtil.getCollator();
        for (final BasinZone element : elements) {
            // Names the collator treats as equal count as taken.
            if (collator.equals(element.getName(), name)) {
                available = false;
                break;
            }
        }
        return available;
    }

    public BasinZone createElement(final String name, final String description) {

        final BasinZone element = new BasinZone(name, description, this);
        this.addElement(element);
        return element;
    }

    public void addElement(final BasinZone element) {

        // A name already in use turns the call into a silent no-op: no event fires and no listener
        // is attached.
        if (!this.isNameAvailable(element.getName())) {
            return;
        }
        this.getElements().add(element);
        // Observers hear of the zone before its ZoneElementListener is attached.
        this.fireElementAdded(element);
        this.addElementObserver(element);
    }

    public void removeElement(final BasinZone element, final boolean disposeElement) {

        final List<BasinZone> elements = this.getElements();
        final Collator collator = DataUtil.getCollator();
        for (final BasinZone elem : elements) {
            // The match is by name, but the steps act on the passed object. Its member names are
            // cleared while its listener is still attached, then it is removed, observers are
            // notified, and the listener is detached. The loop breaks at once, so the list is not
            // iterated after the removal.
            if (collator.equals(elem.getName(), element.getName())) {
                element.clearElements();
                elements.remove(element);
                this.fireElementRemoved(element);
                this.removeElementObserver(element);
                if (disposeElement) {
                    element.clearListeners();
                }
                break;
            }
        }
    }

    public boolean renameElement(final String oldName, final String newName) {

        boolean success = false;
        // The rename fails when newName is already taken, which includes renaming a zone to its
        // own name, or when no zone is named oldName. Only a successful rename fires the event.
        if (this.getElementByName(newName) == null) {
            final List<BasinZone> elements = this.getElements();
            final Collator collator = DataUtil.getCollator();
            for (final BasinZone element : elements) {
                if (collator.equals(element.getName(), oldName)) {
                    element.setName(newName);
                    success = true;
                    break;
                }
            }
        }
        if (success) {
            this.fireElementRenamed(oldName, newName);
        }
        return success;
    }

    public void updateElement(final String oldName, final String newName) {

        // Looks for the zone that holds the member oldName, not a zone named oldName, and renames
        // the member in that first zone only.
        BasinZone zoneElement = this.findElementByKey(oldName);
        if (zoneElement != null) {
            zoneElement.renameElement(oldName, newName);
        }
    }

    public void resetElement(final String name) {

        // Removes the member name from the first zone that holds it; other zones are left alone.
        BasinZone zoneElement = this.findElementByKey(name);
        if (zoneElement != null) {
            zoneElement.removeElement(name);
        }
    }

    private void addElementObserver(final BasinZone element) {

        // The listener is kept so that removeElementObserver and dispose can detach it later.
        final ZoneElementListener listener = new ZoneElementListener(this, element);
        this.elementObservers.add(listener);
    }

    private void removeElementObserver(final BasinZone element) {

        for (final ZoneElementListener listener : new ArrayList<ZoneElementListener>(this.elementObservers)) {
            // Only the first listener for the zone is removed and detached.
            if (listener.getElement().equals(element)) {
                this.elementObservers.remove(listener);
                listener.detach();
                break;
            }
        }
    }

    private void initUnassignedElement() {

        // Each call replaces the previous Unassigned zone with a new one. For example, basin
        // elements A, B and C of the type, with B in a zone, leave A and C unassigned. List.remove
        // drops one occurrence for each zone that lists a name.
        this.unassignedElement = new BasinZone("Unassigned", this);
        final List<BasinElement2> elements = this.getBasin().getElementsOfType(this.getElementType());
        final List<String> unassignedElements = new ArrayList<>();
        for (final BasinElement2 element : elements) {
            unassignedElements.add(element.getName());
        }

        for (final BasinZone element : this.elements) {
            for (final String name : element.getElements()) {
                unassignedElements.remove(name);
            }
        }

        for (final String name : unassignedElements) {
            this.unassignedElement.addElement(name);
        }
    }

    final BasinZone getUnassignedElement() {
        return this.unassignedElement;
    }

    public List<String> getUnassignedNames() {
        return this.unassignedElement.getElements();
    }

    public void writeConfiguration(final PrintWriter out) {

        // Prints a blank line and the header lines, then each zone through writeZone, then the
        // closing line.
        out.println();
        out.println("Zone Configuration: " + this.getName());
        out.println("     Description: " + this.getDescription());
        out.println("     Element Type: " + this.getElementType());
        for (final BasinZone element : this.getElements()) {
            element.writeZone(out);
        }
        out.println("End Zone Configuration: ");
    }

    public void readConfiguration(final List<ParsedLine> records) {

        // Parses records in order. It skips any record already used, marks each record it consumes
        // as used, and compares keys ignoring case.
        List<ParsedLine> zoneRecs = new ArrayList<ParsedLine>();
        BasinZone element = null;
        for (ParsedLine rec : records) {
            if (rec.used) {
                continue;
            }
            if (rec.key.equalsIgnoreCase("ZoneConfiguration")) {
                // Header values go through the setters, so a changed value marks the basin
                // modified and notifies observers.
                this.setName(rec.value);
                rec.used = true;
                continue;
            }
            if (rec.key.equalsIgnoreCase("Description")) {
                this.setDescription(rec.value);
                rec.used = true;
                continue;
            }
            if (rec.key.equalsIgnoreCase("ElementType")) {
                this.setElementType(ElementType.fromInternalName(rec.value));
                rec.used = true;
                continue;
            }
            if (rec.key.equalsIgnoreCase("Zone")) {
                // A Zone record starts a new zone and restarts zoneRecs, so records before the
                // first zone or between zones are discarded.
                zoneRecs.clear();
                zoneRecs.add(rec);
                element = new BasinZone(rec.value, this);
                this.addElement(element);
                rec.used = true;
                continue;
            }
            if (rec.key.equalsIgnoreCase("EndZone")) {
                // EndZone hands the zone's records, from its Zone record through this EndZone
                // record, to the zone to load.
                zoneRecs.add(rec);
                element.loadFromRecords(zoneRecs);
                rec.used = true;
                continue;
            }
            if (rec.key.equalsIgnoreCase("EndZoneConfiguration")) {
                rec.used = true;
                // EndZoneConfiguration stops parsing, and later records stay unused.
                break;
            }
            zoneRecs.add(rec);
        }
        // The unassigned zone is rebuilt last, because the element type and the zones may have
        // changed while reading.
        this.initUnassignedElement();
    }

    public synchronized String getName() {
        return this.name;
    }

    public synchronized void setName(final String name) {

        // A name equal under the collator changes nothing and fires no event.
        if (DataUtil.getCollator().equals(this.name, name)) {
            return;
        }
        final String oldName = this.name;
        this.name = name;
        this.fireNameChanged(oldName, this.name);
    }

    public synchronized String getDescription() {
        return this.description;
    }

    public synchronized void setDescription(final String description) {

        if (DataUtil.getCollator().equals(this.description, description)) {
            return;
        }
        this.description = description;
        this.fireDescriptionChanged(this.description);
    }

    private List<ZoneConfigObserver> getObservers() {
        return this.observers;
    }

    private void notifyModified() {
        // Every fire method calls this first, so the basin is marked modified before any observer
        // runs.
        this.basin.modelModified();
    }

    private void fireNameChanged(final String oldName, final String newName) {

        this.notifyModified();
        final List<ZoneConfigObserver> listeners = this.getObservers();
        if (listeners != null && listeners.size() > 0) {
            // Observers run on a copy of the list, so one may detach itself inside its callback.
            for (final ZoneConfigObserver listener : new ArrayList<ZoneConfigObserver>(listeners)) {
                listener.onNameChanged(oldName, newName);
            }
        }
    }

    private void fireDescriptionChanged(final String description) {

        this.notifyModified();
        final List<ZoneConfigObserver> listeners = this.getObservers();
        if (listeners != null && listeners.size() > 0) {
            for (final ZoneConfigObserver listener : new ArrayList<ZoneConfigObserver>(listeners)) {
                listener.onDescriptionChanged(description);
            }
        }
    }

    private void fireElementAdded(final BasinZone element) {

        this.notifyModified();
        final List<ZoneConfigObserver> listeners = this.getObservers();
        if (listeners != null && listeners.size() > 0) {
            for (final ZoneConfigObserver listener : new ArrayList<ZoneConfigObserver>(listeners)) {
                listener.onElementAdded(element);
            }
        }
    }

    private void fireElementRemoved(final BasinZone element) {

        this.notifyModified();
        final List<ZoneConfigObserver> listeners = this.getObservers();
        if (listeners != null && listeners.size() > 0) {
            for (final ZoneConfigObserver listener : new ArrayList<ZoneConfigObserver>(listeners)) {
                listener.onElementRemoved(element);
            }
        }
    }

    private void fireElementRenamed(final String oldName, final String newName) {

        this.notifyModified();
        final List<ZoneConfigObserver> listeners = this.getObservers();
        if (listeners != null && listeners.size() > 0) {
            for (final ZoneConfigObserver listener : new ArrayList<ZoneConfigObserver>(listeners)) {
                listener.onElementRenamed(oldName, newName);
            }
        }
    }

    /**
     * Observers receive onElementReset for the given zone.
     */
    protected void fireElementUpdated(final BasinZone element) {
        this.notifyModified();
        final List<ZoneConfigObserver> listeners = this.getObservers();
        if (listeners != null && listeners.size() > 0) {
            for (final ZoneConfigObserver listener : new ArrayList<ZoneConfigObserver>(listeners)) {
                listener.onElementReset(element);
            }
        }
    }

    public BasinZone findElementByKey(final String key) {

        final List<BasinZone> elements = this.getElements();
        // The key is a member name, and the first zone listing it wins. The unassigned zone is not
        // searched, so an unassigned name gives null.
        for (final BasinZone element : elements) {
            if (element.containsElement(key)) {
                return element;
            }
        }
        return null;
    }

    public List<BasinZone> getZones() {
        return this.getElements();
    }

    public BasinZone getZone(final String name) {
        return this.getElementByName(name);
    }

    /**
     * The zone of the first name takes the second name (the rename dialog's task); with no zone of
     * the first name, a zone of the second name is made.
     */
    public BasinZone addZone(final String name, final String newName) {
        if (this.getElementByName(name) == null) {
            return this.createElement(newName, "");
        }
        // If the rename fails because newName is taken, the zone already named newName is
        // returned.
        this.renameElement(name, newName);
        return this.getElementByName(newName);
    }

    public BasinZone getZoneForElement(final String key) {
        return this.findElementByKey(key);
    }

    /**
     * True when some zone of this configuration holds the member key.
     */
    public boolean containsZone(final String key) {
        return this.findElementByKey(key) != null;
    }

    @Override
    public int compareTo(Object zone) {
        // An argument that is not a ZoneConfiguration throws ClassCastException.
        return this.compareZone((ZoneConfiguration) zone);
    }
}
