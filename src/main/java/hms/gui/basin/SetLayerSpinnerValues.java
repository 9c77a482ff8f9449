/*
 * Copies one layer's recession factor into that layer's steps spinner, for layer 1, 2 or 3,
 * skipping the work once the panel is disposed or when the layer number exceeds the current layer
 * count.
 */
package hms.gui.basin;

import hms.model.basin.recession.BaseflowParameters;

/** Utility class to set spinner value for layer
 */
class SetLayerSpinnerValues
	implements java.lang.Runnable
{
	final int index;		
	final LinearReservoirPanel panel;
    SetLayerSpinnerValues( LinearReservoirPanel panel, int index )
    {
        this.panel = panel;
		this.index = index;
    }
    public void run()
    {
        if (this.panel.disposed)
			return;
		 
		// A layer number of 0 or less passes this check but matches none of the branches below, so
		// no spinner changes.
		if ( this.index > this.panel.getLayerCount())
			return;
		 
		BaseflowParameters layer = this.panel.element.getLayer(this.index);
		if ( this.index == 1 )
		{
			// The value is set on the spinner and then applied; an IllegalArgumentException from
			// applyValue is caught and ignored.
			Integer intval = layer.getRecessionFactor().getInteger();
			this.panel.layer1Steps.setValue( intval );
			try { this.panel.layer1Steps.applyValue(intval.intValue()); }
			catch(IllegalArgumentException illarg) { }
		}
		else if ( this.index == 2 )
		{
			Integer intval = layer.getRecessionFactor().getInteger();
			this.panel.layer2Steps.setValue( intval );
			try { this.panel.layer2Steps.applyValue(intval.intValue()); }
			catch(IllegalArgumentException illarg) { }
		}		
		else if ( this.index == 3 )
		{
			Integer intval = layer.getRecessionFactor().getInteger();
			this.panel.layer3Steps.setValue( intval );
			try { this.panel.layer3Steps.applyValue(intval.intValue()); }
			catch(IllegalArgumentException illarg) { }
		}
	}
}
