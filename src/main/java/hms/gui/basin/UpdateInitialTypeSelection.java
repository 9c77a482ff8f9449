/*
 * Moves the initial type box to match a TriState mode, skipping the work once the panel is
 * disposed.
 */
package hms.gui.basin;

import hms.TriState;

class UpdateInitialTypeSelection
	implements java.lang.Runnable
{
	final TriState mode;		
	final LinearReservoirPanel panel;
 
    UpdateInitialTypeSelection( LinearReservoirPanel panel, TriState mode )
    {
        this.panel = panel;
		this.mode = mode;
    }

    public void run() 
    {
        if ( this.panel.disposed )
            return;

        String currentType = this.panel.getInitialType();
 
        // Only a mode matching YES by hasSameValue selects the flow-per-area entry; any other mode
        // selects the flow entry.
        boolean isFlowPerArea = this.mode.hasSameValue(TriState.YES);

        if ( isFlowPerArea )
		{
			// setSelectedItem runs only when the box shows a different entry, but selectValue runs
			// every time.
			if ( ! currentType.equals( hms.Messages.getText("BLR_InitialType_FlowPerArea_L") ) )
				this.panel.initialTypeBox.setSelectedItem( hms.Messages.getText("BLR_InitialType_FlowPerArea_L") );
			
			this.panel.initialTypeBox.selectValue( hms.Messages.getText("BLR_InitialType_FlowPerArea_L") );
		}
        else
		{
			if ( ! currentType.equals( hms.Messages.getText("BLR_InitialType_Flow_L") ) )
				this.panel.initialTypeBox.setSelectedItem( hms.Messages.getText("BLR_InitialType_Flow_L") );
			
			this.panel.initialTypeBox.selectValue( hms.Messages.getText("BLR_InitialType_Flow_L") );
		}
	}
}
