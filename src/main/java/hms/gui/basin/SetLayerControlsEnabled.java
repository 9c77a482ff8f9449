/*
 * Turns the linear reservoir panel's layer controls on or off as a group. Enabling also decides,
 * from the subbasin's transform method, whether the three layer type boxes may be edited, and
 * resets their tooltips; disabling switches every listed control off and leaves tooltips and
 * selections as they are.
 */
package hms.gui.basin;

/** Asynch runnable to set controls.
 */
class SetLayerControlsEnabled
	implements java.lang.Runnable
{
	final boolean enabled;
	final LinearReservoirPanel panel;
	SetLayerControlsEnabled( LinearReservoirPanel panel, boolean enabled )
	{
		this.panel = panel;
		this.enabled = enabled;
	}
    public void run() 
    {
		if ( this.enabled )
		{
			// The layer count control and initial type box follow the flag directly, independent
			// of the transform method.
			this.panel.layerCount.setEnabled( true );
			
			this.panel.initialTypeBox.setEnabled( true );
			
			// the layer type can be chosen only with the 2D diffusion wave transform;
			// otherwise all layers are set to Baseflow and the choice is disabled
			if ( hms.model.basin.transform.TransformMethod.TWO_D_DIFFUSION_WAVE.equals(this.panel.subbasin.getTransformMethod()) )
			{
				this.panel.layer1TypeBox.setEnabled( true );
				this.panel.layer1TypeLabel.setToolTipText( hms.Messages.getText("BLR_LayerType_TT") );
				this.panel.layer2TypeBox.setEnabled( true );
				this.panel.layer2TypeLabel.setToolTipText( hms.Messages.getText("BLR_LayerType_TT") );
				this.panel.layer3TypeBox.setEnabled( true );
				this.panel.layer3TypeLabel.setToolTipText( hms.Messages.getText("BLR_LayerType_TT") );
			}
			else
			{
				// Each box is forced to the Baseflow entry before it is disabled, so a locked box
				// shows Baseflow; its label tooltip switches to the BLR_LayerType_TT2 message.
				this.panel.layer1TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
				this.panel.layer1TypeBox.setEnabled( false );
				this.panel.layer1TypeLabel.setToolTipText( hms.Messages.getText("BLR_LayerType_TT2") );
				this.panel.layer2TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
				this.panel.layer2TypeBox.setEnabled( false );
				this.panel.layer2TypeLabel.setToolTipText( hms.Messages.getText("BLR_LayerType_TT2") );
				this.panel.layer3TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
				this.panel.layer3TypeBox.setEnabled( false );
				this.panel.layer3TypeLabel.setToolTipText( hms.Messages.getText("BLR_LayerType_TT2") );
			}
			
			// activate the entire row for each layer
			this.panel.layer1Initial.setEnabled( true );
			this.panel.layer2Initial.setEnabled( true );
			this.panel.layer3Initial.setEnabled( true );
			
			// All three layer rows are enabled regardless of the current layer count;
			// RebuildLayerPanel decides which rows are actually on the panel.
			this.panel.layer1Fraction.setEnabled( true );
			this.panel.layer1Coefficient.setEnabled( true );
			this.panel.layer1Steps.setEnabled( true );
			
			this.panel.layer2Fraction.setEnabled( true );
			this.panel.layer2Coefficient.setEnabled( true );
			this.panel.layer2Steps.setEnabled( true );
			
			this.panel.layer3Fraction.setEnabled( true );
			this.panel.layer3Coefficient.setEnabled( true );
			this.panel.layer3Steps.setEnabled( true );
		}
		else 
		{
			// The disabled branch does not change selections, so each type box keeps the item it
			// held.
			this.panel.layerCount.setEnabled( false );
			
			this.panel.initialTypeBox.setEnabled( false );
			
			this.panel.layer1TypeBox.setEnabled( false );
			this.panel.layer2TypeBox.setEnabled( false );
			this.panel.layer3TypeBox.setEnabled( false );
			
			this.panel.layer1Initial.setEnabled( false );
			this.panel.layer2Initial.setEnabled( false );
			this.panel.layer3Initial.setEnabled( false );
			
			this.panel.layer1Fraction.setEnabled( false );
			this.panel.layer1Coefficient.setEnabled( false );
			this.panel.layer1Steps.setEnabled( false );
			
			this.panel.layer2Fraction.setEnabled( false );
			this.panel.layer2Coefficient.setEnabled( false );
			this.panel.layer2Steps.setEnabled( false );
			
			this.panel.layer3Fraction.setEnabled( false );
			this.panel.layer3Coefficient.setEnabled( false );
			this.panel.layer3Steps.setEnabled( false );
		}
    }
}
