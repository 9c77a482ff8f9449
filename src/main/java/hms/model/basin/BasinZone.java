/*
 * Holds a named zone: a description and a list of element names under a parent ZoneConfiguration,
 * with change events sent to registered BasinZoneListener objects. Element-list changes run under
 * a ReentrantLock, name and description changes under the object's monitor, and listener-list
 * changes under that list's own monitor. Each change event first calls the parent's
 * fireElementUpdated, then each listener from a snapshot of the listener list. Zones order by
 * parent, then by collator-compared name. They are written to a PrintWriter as "Zone:" records and
 * read back from ParsedLine records up to an "EndZone" key.
 */
package hms.model.basin;

import hms.model.data.DataUtil;
import hms.util.ParsedLine;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Defines the implementation of Zones.
 */
public class BasinZone implements Comparable
{
    /**
     * Owner used for ordering and update notification; while loading, it also rejects element
     * names that are also zone names.
     */
    private ZoneConfiguration parent;
    private String name;
    private String description;
    /**
     * Element names in insertion order; the collator-based element methods treat names the
     * collator calls equal as the same element.
     */
    private List<String> elements;
    /**
     * Guards changes and lookups of elements in the element methods; name and description use the
     * object monitor instead.
     */
    private ReentrantLock lock;
    /**
     * Also serves as its own monitor for adding, removing, clearing and snapshotting listeners.
     */
    private List<BasinZoneListener> listeners;

    /**
     * Creates a BasinZone object.
     */
    public BasinZone( String ppName, ZoneConfiguration ppParent )
    {
        // The description defaults to an empty string.
        this( ppName, "", ppParent );
    }

    /**
     * Creates a BasinZone object.
     */
    public BasinZone( String ppName, String ppDesc,
                      ZoneConfiguration ppParent )
    {
        name = ppName;
        description = ppDesc;
        parent = ppParent;
        elements = new ArrayList<String>();
        lock = new ReentrantLock();
        listeners = new ArrayList<BasinZoneListener>();
    }

    /**
     * Creates a BasinZone object and copies the zone attributes from ppZone.
     */
    public BasinZone( BasinZone ppZone, ZoneConfiguration ppParent )
    {
        // Only the name, description and element names are copied; the new zone gets its own lock
        // and an empty listener list, so listeners of ppZone are not carried over.
        name = ppZone.getName();
        description = ppZone.getDescription();
        parent = ppParent;
        elements = new ArrayList<String>();

        for ( String e : ppZone.getElements() )
        {
            elements.add( e );
        }

        lock = new ReentrantLock();
        listeners = new ArrayList<BasinZoneListener>();
    }

    /**
     * Compares the supplied zone with the current zone.
     * Compares parents first followed by names if parents are equivalent.
     */
    public int compareZones( BasinZone ppZone )
    {
        int compare;

        //Compare the parents of the zones.
        compare = parent.compareZone( ppZone.getParent() );
        // A nonzero parent comparison decides the order; names are compared only for zones whose
        // parents compare equal.
        if ( compare != 0 )
        {
            return parent.compareZone( ppZone.getParent() );
        }

        //Compare the names of the zones.
        String lsThis = getName();
        String lsThat = ppZone.getName();

        return DataUtil.getCollator().compare( lsThis, lsThat );
    }

    /**
     * Releases and removes all change listeners.
     */
    public void clearListeners()
    {
        synchronized ( listeners )
        {
        // Iterates a copy, so a listener whose release removes it from this zone on the same
        // thread does not disturb the loop.
        for (  BasinZoneListener l :
            new ArrayList<BasinZoneListener>( listeners ) )
        {
            l.release();
        }
        listeners.clear();
        }
    }

    /**
     * Adds a listener to this zone.
     *
     * @param ppListener The new listener.
     */
    public void addListener( BasinZoneListener ppListener )
    {
        synchronized ( listeners )
        {
            listeners.add( ppListener );
        }
    }

    /**
     * Removes a listener from this zone.
     *
     * @param ppListener The listener to remove.
     */
    public void removeListener( BasinZoneListener ppListener )
    {
        synchronized ( listeners )
        {
            listeners.remove( ppListener );
        }
    }

    /**
     * Returns the list of element names in this zone.
     *
     * @return The list of element names.
     */
    public List<String> getElements()
    {
        // Returns the live list, not a copy; changes made through it skip the lock and send no
        // events.
        return elements;
    }

    /** The same as getElements: the names of the elements in this zone. */
    public List<String> getElementNames()
    {
        return getElements();
    }

    /**
     * Returns true if ppName is an element in this zone, otherwise false.
     */
    public boolean containsElement( String ppName )
    {
        boolean lbRet = false;

        lock.lock();

        try
        {
            List<String> laElementNames = getElements();
            Collator laCollator = DataUtil.getCollator();

            for ( String lsName : laElementNames )
            {
                // Matching uses the shared collator, so a name can match a stored spelling that
                // String.equals would reject.
                if ( laCollator.equals( lsName, ppName ) )
                {
                    lbRet = true;
                    break;
                }
            }
        }
        finally
        {
            lock.unlock();
        }

        return lbRet;
    }

    /**
     * Adds an element name.
     *
     * @param ppName The element name to add.
     */
    public void addElement( String ppName )
    {
        lock.lock();

        try
        {
            List<String> laElementNames = getElements();
            Collator laCollator = DataUtil.getCollator();
            boolean lbContains = false;

            for ( String lsName : laElementNames )
            {
                if ( laCollator.equals( lsName, ppName ) )
                {
                    lbContains = true;
                    break;
                }
            }

            // A name the collator already matches is ignored and no event is sent, so adding "A"
            // twice leaves one entry and fires one elementAdded event.
            if ( !lbContains )
            {
                laElementNames.add( ppName );
                // The event is sent while the lock is still held.
                fireElementAdded( ppName );
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Removes an element name.
     *
     * @param ppName The element name to remove.
     */
    public void removeElement( String ppName )
    {
        lock.lock();
        String lsRemoved = null;

        try
        {
            List<String> laElementNames = getElements();
            Collator laCollator = DataUtil.getCollator();

            for ( String lsName : laElementNames )
            {
                if ( laCollator.equals( lsName, ppName ) )
                {
                    // Keeps the stored spelling, which may differ from ppName, so the list removes
                    // that exact entry and listeners are given the stored name.
                    lsRemoved = lsName;
                    break;
                }
            }

            if ( lsRemoved != null )
            {
                laElementNames.remove( lsRemoved );
                fireElementRemoved( lsRemoved );
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Removes all elements.
     */
    public void clearElements()
    {
        lock.lock();

        try
        {
            List<String> laElementNames = getElements();
            // Listeners are notified before the clear and receive the live list, so one that keeps
            // the reference will see it empty once this method returns.
            fireElementsCleared( laElementNames );
            laElementNames.clear();
        }
        finally
        {
            lock.unlock();
        }
    }

    public ZoneConfiguration getParent()
    {
        return parent;
    }

    public void renameElement( String ppOldName, String ppNewName )
    {
        lock.lock();
        boolean lbRenamed = false;

        try
        {
            List<String> laElementNames = getElements();
            // Unlike the other element methods, matching here is exact String equality rather than
            // the collator.
            if ( laElementNames.contains( ppOldName ) )
            {
                lbRenamed = laElementNames.remove( ppOldName );
                if ( lbRenamed )
                {
                    // The new name goes to the end of the list, with no check for an existing
                    // entry of that name.
                    laElementNames.add( ppNewName );
                }
            }
        }
        finally
        {
            lock.unlock();
        }

        if ( lbRenamed )
        {
            // Fired after the lock is released, and only if an entry was actually removed.
            fireElementRenamed( ppOldName, ppNewName );
        }
    }

    void writeZone( PrintWriter ppWriter )
    {
        // Writes a blank line, the name and description lines, one line per element, then the end
        // marker.
        ppWriter.println();
        ppWriter.println( "     Zone: " + getName() );
        ppWriter.println( "     Zone Description: " + getDescription() );

        for ( String lsElementName : getElements() )
        {
            ppWriter.println( "     Element Name: " + lsElementName );
        }

        ppWriter.println( "     End Zone: " );
    }

    void loadFromRecords( List<ParsedLine> ppRecords )
    {
        for ( ParsedLine lData : ppRecords )
        {
            // Records already consumed by another reader are skipped, so several zones can read
            // from one shared record list in turn.
            if ( lData.used )
            {
                continue;
            }

            if ( lData.key.equalsIgnoreCase( "Zone" ) )
            {
                setName( lData.value );
                lData.used = true;
            }
            else if ( lData.key.equalsIgnoreCase( "ZoneDescription" ) )
            {
                setDescription( lData.value );
                lData.used = true;
            }
            else if ( lData.key.equalsIgnoreCase( "ElementName" ) )
            {
                ZoneConfiguration laZoneSet = parent;

                // An element name that is also a zone name in the parent is not added, but its
                // record is still marked used.
                if ( !laZoneSet.containsZone( lData.value ) )
                {
                    addElement( lData.value );
                }
                lData.used = true;
            }
            else if ( lData.key.equalsIgnoreCase( "EndZone" ) )
            {
                lData.used = true;
                // Stops at the first unused end record, leaving later records for the next zone.
                break;
            }
        }
    }

    public synchronized String getName()
    {
        return name;
    }

    public synchronized void setName( String ppName )
    {
        // The name changes, and an event with the old and new names fires, only when the collator
        // judges the two names different.
        if ( !DataUtil.getCollator().equals( name, ppName ) )
        {
            String lsOldName = name;
            name = ppName;
            fireNameChanged( lsOldName, name );
        }
    }

    public synchronized String getDescription()
    {
        return description;
    }

    public synchronized void setDescription( String ppDesc )
    {
        // Same collator test as setName; the event carries only the new description.
        if ( !DataUtil.getCollator().equals( description, ppDesc ) )
        {
            description = ppDesc;
            fireDescriptionChanged( description );
        }
    }

    private List<BasinZoneListener> getListeners()
    {
        synchronized ( listeners )
        {
            // Returns a snapshot so the fire methods can call listeners without holding the
            // listener monitor.
            return new ArrayList<BasinZoneListener>( listeners );
        }
    }

    private void notifyParent()
    {
        // Each fire method calls this before notifying the zone's own listeners.
        getParent().fireElementUpdated( this );
    }

    private void fireNameChanged( String ppOldName, String ppNewName )
    {
        notifyParent();

        for (  BasinZoneListener l :
            new ArrayList<BasinZoneListener>( getListeners() ) )
        {
            l.nameChanged( ppOldName, ppNewName );
        }
    }

    private void fireDescriptionChanged( String ppDescription )
    {
        notifyParent();

        for (  BasinZoneListener l :
            new ArrayList<BasinZoneListener>( getListeners() ) )
        {
            l.descriptionChanged( ppDescription );
        }
    }

    private void fireElementAdded( String ppElementName )
    {
        notifyParent();

        for (  BasinZoneListener l :
            new ArrayList<BasinZoneListener>( getListeners() ) )
        {
            l.elementAdded( ppElementName );
        }
    }

    private void fireElementRenamed( String ppOldName, String ppNewName )
    {
        notifyParent();

        for (  BasinZoneListener l :
            new ArrayList<BasinZoneListener>( getListeners() ) )
        {
            l.elementRenamed( ppOldName, ppNewName );
        }
    }

    private void fireElementRemoved( String ppElementName )
    {
        notifyParent();

        for (  BasinZoneListener l :
            new ArrayList<BasinZoneListener>( getListeners() ) )
        {
            l.elementRemoved( ppElementName );
        }
    }

    private void fireElementsCleared( List<String> ppZones )
    {
        notifyParent();

        for (  BasinZoneListener l :
            new ArrayList<BasinZoneListener>( getListeners() ) )
        {
            l.elementsCleared( ppZones );
        }
    }

    @Override
    public int compareTo( Object ppOther )
    {
        // Throws ClassCastException for any argument that is not a BasinZone.
        return this.compareZones( (BasinZone) ppOther );
    }
}
