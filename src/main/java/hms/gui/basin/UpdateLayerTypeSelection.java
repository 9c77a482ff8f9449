/*
 * Sets one layer's type box from the model layer, for layer 1, 2 or 3, skipping the work once the
 * panel is disposed or when the layer number exceeds the current layer count. A layer whose
 * isDefined() is true is shown as Interflow, and any other layer as Baseflow.
 */
package hms.gui.basin;

import hms.model.basin.recession.BaseflowParameters;

/** Utility class to update layer type selection box
 */
class UpdateLayerTypeSelection 
    implements java.lang.Runnable
{
	final int index;
	final LinearReservoirPanel panel;
    UpdateLayerTypeSelection( LinearReservoirPanel panel, int index )
    {
        this.panel = panel;
		this.index = index;
    }
    public void run() 
    {
        if (this.panel.disposed)
            return;
		
		// A layer number of 0 or less passes this check and reaches getLayer, but matches none of
		// the branches below.
		if ( this.index > this.panel.getLayerCount() )
			return;
		
		BaseflowParameters layer = this.panel.element.getLayer(this.index);
		if ( this.index == 1 )
		{
			// For example, a defined layer 2 makes layer2TypeBox show the Interflow entry, and an
			// undefined one the Baseflow entry.
			if ( layer.isDefined() )
			{
				// setSelectedItem is called only when the box shows a different entry, while
				// selectValue is always called with the chosen entry; the same two steps repeat
				// for every layer and type.
				if ( ! this.panel.getLayer1Type().equals( hms.Messages.getText("BLR_LayerType_Interflow_L") ) )
					this.panel.layer1TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Interflow_L") );
				
				this.panel.layer1TypeBox.selectValue( hms.Messages.getText("BLR_LayerType_Interflow_L") );
			}
			else
			{
				if ( ! this.panel.getLayer1Type().equals( hms.Messages.getText("BLR_LayerType_Baseflow_L") ) )
					this.panel.layer1TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
				
				this.panel.layer1TypeBox.selectValue( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
			}
		}
		else if ( this.index == 2 )
		{
			if ( layer.isDefined() )
			{
				if ( ! this.panel.getLayer2Type().equals( hms.Messages.getText("BLR_LayerType_Interflow_L") ) )
					this.panel.layer2TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Interflow_L") );
				
				this.panel.layer2TypeBox.selectValue( hms.Messages.getText("BLR_LayerType_Interflow_L") );
			}
			else
			{
				if ( ! this.panel.getLayer2Type().equals( hms.Messages.getText("BLR_LayerType_Baseflow_L") ) )
					this.panel.layer2TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
				
				this.panel.layer2TypeBox.selectValue( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
			}
		}
		else if ( this.index == 3 )
		{
			if ( layer.isDefined() )
			{
				if ( ! this.panel.getLayer3Type().equals( hms.Messages.getText("BLR_LayerType_Interflow_L") ) )
					this.panel.layer3TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Interflow_L") );
				
				this.panel.layer3TypeBox.selectValue( hms.Messages.getText("BLR_LayerType_Interflow_L") );
			}
			else
			{
				if ( ! this.panel.getLayer3Type().equals( hms.Messages.getText("BLR_LayerType_Baseflow_L") ) )
					this.panel.layer3TypeBox.setSelectedItem( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
				
				this.panel.layer3TypeBox.selectValue( hms.Messages.getText("BLR_LayerType_Baseflow_L") );
			}
		}
	}
}
