/*
 * Writes one layer's threshold-flow-to-peak ratio into that layer's coefficient text field, for
 * layer 1, 2 or 3, skipping the work once the panel is disposed or when the layer number exceeds
 * the current layer count.
 */
package hms.gui.basin;

import hms.model.basin.recession.BaseflowParameters;

/** Utility class to update layer coefficient text
 */
class UpdateLayerValueTexts implements java.lang.Runnable
{
	final int index;		
	final LinearReservoirPanel panel;
	
    UpdateLayerValueTexts( LinearReservoirPanel panel, int index )
    {
        this.panel = panel;
		this.index = index;
    }

    public void run()
    {
        if (this.panel.disposed)
			return;
		
		if ( this.index > this.panel.getLayerCount() )
			return;
		
        BaseflowParameters layer = this.panel.element.getLayer(this.index);
		if ( this.index == 1 )
		{
			// An undefined ratio clears the field to an empty string; a defined one is shown
			// through its toString().
			if ( layer.getThresholdFlowToPeakRatio().isDefined() )
				this.panel.layer1Coefficient.setText( layer.getThresholdFlowToPeakRatio().toString() );
			else
				this.panel.layer1Coefficient.setText( "" );
		}
		else if ( this.index == 2 )
		{
			if ( layer.getThresholdFlowToPeakRatio().isDefined() )
				this.panel.layer2Coefficient.setText( layer.getThresholdFlowToPeakRatio().toString() );
			else
				this.panel.layer2Coefficient.setText( "" );
		}
		else if ( this.index == 3 )
		{
			if ( layer.getThresholdFlowToPeakRatio().isDefined() )
				this.panel.layer3Coefficient.setText( layer.getThresholdFlowToPeakRatio().toString() );
			else
				this.panel.layer3Coefficient.setText( "" );
		}
	}
}
