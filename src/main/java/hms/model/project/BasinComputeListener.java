/*
 * Relays time changes of a basin model to a compute: each onTimeChanged call becomes
 * owner.notifyInputChanged, until release unregisters from the basin and drops the owner.
 */
package hms.model.project;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

public class BasinComputeListener
    extends BasinAdapter
{

    private ComputeBase owner;
    final ComputeBase parent;


    public BasinComputeListener(ComputeBase parent, BasinModel3 basinModel, ComputeBase owner)
    {
        super(basinModel);
        this.parent = parent;
        this.owner = owner;
    }

    /**
     * Releases any external references within this object.
     */
    public void release()
    {
        unregister();
        owner = null;
    }

    @Override
    public void onTimeChanged(HecTime t)
    {
        if (owner != null) {
            try {
                // A release on another thread can null owner after the check above; the caught
                // NullPointerException covers that case.
                owner.notifyInputChanged();
            }
            catch (NullPointerException e) {
                // owner was released meanwhile
            }
        }
    }

}
