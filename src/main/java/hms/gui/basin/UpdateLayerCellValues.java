/*
 * Writes one layer's threshold flow into that layer's fraction text field, for layer 1, 2 or 3,
 * skipping the work once the panel is disposed or when the layer number exceeds the current layer
 * count.
 */
package hms.gui.basin;

import hms.model.basin.recession.BaseflowParameters;

/** Utility class to update layer fraction text
 */
class UpdateLayerCellValues implements java.lang.Runnable
{
    final int index;

	final LinearReservoirPanel panel;
    UpdateLayerCellValues( LinearReservoirPanel panel, int index )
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
		
        BaseflowParameters layer = this.panel.element.getLayer( this.index );
		if ( this.index == 1 )
		{
			// An undefined threshold flow clears the field to an empty string; a defined one is
			// shown through its toString().
			if ( layer.getThresholdFlow().isDefined() )
				this.panel.layer1Fraction.setText( layer.getThresholdFlow().toString() );
			else
				this.panel.layer1Fraction.setText( "" );
		}
		else if ( this.index == 2 )
		{
			if ( layer.getThresholdFlow().isDefined() )
				this.panel.layer2Fraction.setText( layer.getThresholdFlow().toString() );
			else
				this.panel.layer2Fraction.setText( "" );
		}
		else if ( this.index == 3 )
		{
			if ( layer.getThresholdFlow().isDefined() )
				this.panel.layer3Fraction.setText( layer.getThresholdFlow().toString() );
			else
				this.panel.layer3Fraction.setText( "" );
		}
	}
}
