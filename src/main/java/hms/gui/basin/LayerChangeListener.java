/*
 * Reacts to a change of baseflow method by pointing the linear reservoir panel at the subbasin's
 * new recession host, attaching a fresh LayerRunListener to that host and reloading the panel.
 */
package hms.gui.basin;

import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.RecessionHost;

class LayerChangeListener extends ComponentEventAdapter
{
	final LinearReservoirPanel panel;

    LayerChangeListener( LinearReservoirPanel panel, BasinElement2 basin )
    {
        super( basin );
		this.panel = panel;
	}

    public void onMethodChanged( BaseflowMethod method )
    {
        // When the new baseflow is not a RecessionHost, the panel keeps its current element and
        // observer and is not reloaded.
        if ( ! ( this.panel.subbasin.getBaseflow() instanceof RecessionHost ) )
            return;
        
        this.panel.element      = (RecessionHost) (this.panel.subbasin.getBaseflow());
        this.panel.modelObserver = new LayerRunListener( this.panel, this.panel.element );
        this.panel.reload();
	}

}
