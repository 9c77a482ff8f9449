/*
 * Forwards recession host callbacks to the linear reservoir panel, mapping each change to the
 * panel's update method for the affected field and layer, always passing false as the last
 * argument. The update calls take only the layer number and that flag, not the new value from the
 * callback. Any NullPointerException raised while updating is caught and dropped, so that callback
 * then has no effect on the panel.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.TriState;
import hms.model.basin.recession.RecessionHost;

class LayerRunListener extends hms.model.basin.recession.RecessionHostAdapter
{
	final LinearReservoirPanel panel;
    LayerRunListener( LinearReservoirPanel panel, RecessionHost element )
    {
        super( element );
		this.panel = panel;
    }

	public void setCount(int newCount) 
	{
		try { this.panel.updateLayerCount(false); }
		catch(NullPointerException nullx) { }
	}

	/**
	 * A mode change refreshes the initial type box and the initial labels first, then the initial
	 * fields of all three layers, whatever the current layer count.
	 */
	public void setMode(TriState newMode) 
	{
		try 
		{
			this.panel.updateInitialType(false);
			this.panel.updateInitialLabels(false);
			// A mode matching YES by hasSameValue refreshes the flow-per-area fields; any other
			// mode refreshes the baseflow fields instead.
			if ( newMode.hasSameValue(TriState.YES) )
			{
				this.panel.updateFlowPerAreaInitial(1, false);
				this.panel.updateFlowPerAreaInitial(2, false);
				this.panel.updateFlowPerAreaInitial(3, false);
			}
			else
			{
				this.panel.updateBaseflowInitial(1, false);
				this.panel.updateBaseflowInitial(2, false);
				this.panel.updateBaseflowInitial(3, false);
			}
		}
		catch(NullPointerException nullx) { }
	}

	public void setFlag(int layer, boolean base) 
	{
		try { this.panel.updateLayerType(layer, false); }
		catch(NullPointerException nullx) { }
	}

	public void setLayerValue(int layer, ParameterValue newBaseflow) 
	{
		try { this.panel.updateBaseflowInitial(layer, false); }
		catch(NullPointerException nullx) { }
	}

	public void setLayerRate(int layer, ParameterValue newFlow) 
	{
		try { this.panel.updateFlowPerAreaInitial(layer, false); }
		catch(NullPointerException nullx) { }
	}

	public void setLayerLimit(int layer, ParameterValue newFraction) 
	{
		try { this.panel.updateFractionField(layer, false); }
		catch(NullPointerException nullx) { }
	}

	public void setLayerStorage(int layer, ParameterValue newCoefficient) 
	{
		try { this.panel.updateCoefficientField(layer, false); }
		catch(NullPointerException nullx) { }
	}

	public void setLayerParams(int layer, ParameterValue newSteps) 
	{
		try { this.panel.updateStepsField(layer, false); }
		catch(NullPointerException nullx) { }
	}

}
