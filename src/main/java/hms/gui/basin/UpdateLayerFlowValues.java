/*
 * Writes one layer's initial baseflow into that layer's initial text field, but only while the
 * panel's initial type is the flow entry. A disposed panel or a layer number above the current
 * count also skips the work.
 */
package hms.gui.basin;

import hms.model.basin.recession.BaseflowParameters;

/** Utility class to update layer flow text
 */
class UpdateLayerFlowValues implements java.lang.Runnable
{
    final int index;
	final LinearReservoirPanel panel;
    UpdateLayerFlowValues( LinearReservoirPanel panel, int index )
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
		
		// A nonzero compareTo means the strings differ; this keeps the shared initial fields from
		// showing a baseflow while the flow-per-area type is selected.
		if ( this.panel.getInitialType().compareTo( hms.Messages.getText("BLR_InitialType_Flow_L") ) != 0 )
			return;
		
        BaseflowParameters layer = this.panel.element.getLayer(this.index);
		if ( this.index == 1 )
		{
			if ( layer.getInitialBaseflow().isDefined() )
				this.panel.layer1Initial.setText( layer.getInitialBaseflow().toString() );
			else
				this.panel.layer1Initial.setText( "" );
		}
		else if ( this.index == 2 )
		{
			if ( layer.getInitialBaseflow().isDefined() )
				this.panel.layer2Initial.setText( layer.getInitialBaseflow().toString() );
			else
				this.panel.layer2Initial.setText( "" );
		}
		else if ( this.index == 3 )
		{
			if ( layer.getInitialBaseflow().isDefined() )
				this.panel.layer3Initial.setText( layer.getInitialBaseflow().toString() );
			else
				this.panel.layer3Initial.setText( "" );
		}
	}
}
