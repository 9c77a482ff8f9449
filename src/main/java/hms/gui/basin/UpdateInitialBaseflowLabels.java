/*
 * Appends a bracketed parameter description to the three layer initial-value labels, chosen by the
 * panel's current initial type. The description comes from a model parameter that
 * LinearReservoirMethod creates for the subbasin's model type, using getOptions() for model type 2
 * and getValues() for any other type.
 */
package hms.gui.basin;

import hms.model.basin.recession.LinearReservoirMethod;

class UpdateInitialBaseflowLabels 
    implements java.lang.Runnable
{
	final LinearReservoirPanel panel;		

    UpdateInitialBaseflowLabels( LinearReservoirPanel panel )
    {
        this.panel = panel;
    }

    public void run() 
    {
        String initialType = this.panel.getInitialType();
        // An initial type matching neither the flow entry nor the flow-per-area entry leaves all
        // three labels unchanged. This runnable has no disposed check.
        if ( initialType.equals( hms.Messages.getText("BLR_InitialType_Flow_L") ) )
        {
			hms.model.ModelParameter base = (hms.model.ModelParameter)LinearReservoirMethod.createParameter
				( "GW-1 Initial Baseflow", this.panel.subbasin.getModelType() );
			
			// The suffix is built once and shared by all three labels; with a description "X",
			// each label becomes its layer message followed by " (X)".
			StringBuilder bld = new StringBuilder( " (" );
			if ( this.panel.subbasin.getModelType() == 2 )
			{
				bld.append( base.getParams().getOptions() );
			}
			else
			{
				bld.append( base.getParams().getValues() );
			}
			bld.append( ")" );
			
            // All three labels are set even when fewer layers are shown on the panel.
            this.panel.layer1InitialLabel.setText( hms.Messages.getText("BLR_Layer1Initial_L") + bld.toString() );
            this.panel.layer2InitialLabel.setText( hms.Messages.getText("BLR_Layer2Initial_L") + bld.toString() );
            this.panel.layer3InitialLabel.setText( hms.Messages.getText("BLR_Layer3Initial_L") + bld.toString() );
         }
		else if ( initialType.equals( hms.Messages.getText("BLR_InitialType_FlowPerArea_L") ) )
		{
			hms.model.ModelParameter base =(hms.model.ModelParameter)LinearReservoirMethod.createParameter
				( "GW-1 Initial Flow/Area Ratio", this.panel.subbasin.getModelType() );			
			
			StringBuilder bld = new StringBuilder( " (" );
			if ( this.panel.subbasin.getModelType() == 2 )
			{
				bld.append( base.getParams().getOptions() );
			}
			else
			{
				bld.append( base.getParams().getValues() );
			}
			bld.append( ")" );
			
			this.panel.layer1InitialLabel.setText( hms.Messages.getText("BLR_Layer1Initial_L") + bld.toString() );
			this.panel.layer2InitialLabel.setText( hms.Messages.getText("BLR_Layer2Initial_L") + bld.toString() );
			this.panel.layer3InitialLabel.setText( hms.Messages.getText("BLR_Layer3Initial_L") + bld.toString() );
		}
    }
}
