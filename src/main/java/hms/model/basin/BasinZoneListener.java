package hms.model.basin;

import java.util.List;

/**
 * Listener for changes to a basin zone. Registers with the zone when created; release leaves
 * it. Default (no function) implementations are provided so that subclasses only override the
 * methods they need.
 */
public class BasinZoneListener
{
    private BasinZone zone;

    /**
     * For subclasses that register with their zone themselves.
     */
    protected BasinZoneListener()
    {
    }

    public BasinZoneListener( BasinZone zone )
    {
        this.zone = zone;
        zone.addListener( this );
    }

    /**
     * Leaves the zone. A second call does nothing.
     */
    public void release()
    {
        if ( zone != null )
        {
            zone.removeListener( this );
            zone = null;
        }
    }

    public void nameChanged( String oldName, String newName )
    {
    }

    public void descriptionChanged( String description )
    {
    }

    public void elementAdded( String elementName )
    {
    }

    public void elementRenamed( String oldName, String newName )
    {
    }

    public void elementRemoved( String elementName )
    {
    }

    public void elementsCleared( List<String> zones )
    {
    }
}
