package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.loss.LayeredGreenAmpt;
import hms.model.basin.loss.LossRateListener;

/**
 * Forwards each parameter change of a LayeredGreenAmpt loss to the matching update method of the
 * panel. After detach() the panel reference is null. Every handler then turns the resulting
 * NullPointerException into a silent return.
 */
class BasinLayerListener extends LossRateListener
{	
	/**
	 * This field is not final, unlike owner, because detach() clears it. owner keeps its reference
	 * after detach.
	 */
	private BasinPanel5 panel;
	final BasinPanel5 owner;

    public BasinLayerListener( BasinPanel5 owner, BasinPanel5 panel, LayeredGreenAmpt loss )
    {
		super( loss );
		this.owner = owner;
		this.panel = panel;
    }

	@Override
	public void detach()
	{
		// The superclass detach runs first, then the panel is dropped. An event delivered after
		// this point reaches a null panel and is ignored by the catch in each handler.
		super.detach();
		this.panel = null;
    }

	@Override
	public void onHydraulicConductivityChanged( ParameterValue value )
	{
		// The new value is not passed on, since every update method takes no argument. The catch
		// also covers a NullPointerException raised inside the update method itself. Such an event
		// is dropped without notice, the same as one arriving after detach.
		try
		{
			this.panel.updateHydraulicConductivity();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onWettingFrontSuctionChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateWettingFrontSuction();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onLayerOneWiltingPointChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerOneWiltingPoint();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onLayerOneFieldCapacityChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerOneFieldCapacity();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

    @Override
    public void onLayerOneInitialContentChanged( ParameterValue value ) 
	{
		try
		{
			this.panel.updateLayerOneInitialContent();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onLayerOneSaturatedContentChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerOneSaturatedContent();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

    @Override
    public void onLayerOneThicknessChanged( ParameterValue value ) 
	{
		try
		{
			this.panel.updateLayerOneThickness();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onLayerTwoWiltingPointChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerTwoWiltingPoint();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onLayerTwoFieldCapacityChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerTwoFieldCapacity();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onLayerTwoInitialContentChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerTwoInitialContent();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onLayerTwoSaturatedContentChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerTwoSaturatedContent();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onLayerTwoThicknessChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerTwoThickness();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onMaximumPercolationChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateMaximumPercolation();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onMaximumSeepageChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateMaximumSeepage();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onMinimumDryDurationChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateMinimumDryDuration();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onRateChanged( ParameterValue value )
	{
		try
		{
			this.panel.updatePercentImpervious();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

}
