/*
 * Relays reference albedo changes from a MetAlbedoRecord to a MetPanel3 by calling its
 * refreshAlbedo, which queues the field update on the event thread.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.MetAlbedoListener;
import hms.model.met.evap.MetAlbedoRecord;

class MetListener extends MetAlbedoListener {

    private MetPanel3 host;

    public MetListener(final MetPanel3 owner, final MetPanel3 host, final MetAlbedoRecord model)
    {
        super(model);
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void detach()
    {
        super.detach();
        // After detach, host is null, so any later callback throws a NullPointerException that
        // onReferenceAlbedoChanged swallows and never reaches the panel.
        host = null;
    }

    @Override
    public void onReferenceAlbedoChanged(ParameterValue replaced)
    {
        try
            {
                host.refreshAlbedo();
            }
        catch (NullPointerException npe){}
    }
    
    final MetPanel3 owner;
}
