/*
 * Relays time changes of a met model to a compute as notifyInputChanged calls, until release hands
 * off to the MetAdapter release and drops the owner.
 */
package hms.model.project;

import hec.heclib.util.HecTime;

import hms.model.met.MetAdapter;
import hms.model.met.MetProxy;

public class MetComputeListener
    extends MetAdapter
{

    private ComputeBase owner;
    final ComputeBase parent;


    public MetComputeListener(ComputeBase parent, MetProxy metModel, ComputeBase owner)
    {
        super(metModel);
        this.parent = parent;
        this.owner = owner;
    }

    /**
     * Releases any external references within this object.
     */
    @Override
    public void release()
    {
        super.release();
        // Once owner is null, later time changes are ignored.
        owner = null;
    }

    @Override
    public void onTimeChanged(HecTime t) {
        if (owner != null) {
            try {
                owner.notifyInputChanged();
            }
            catch (NullPointerException e) {
                // owner was released meanwhile
            }
        }
    }

}
