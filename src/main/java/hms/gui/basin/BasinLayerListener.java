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
	public void onDecayChanged( ParameterValue value )
	{
		// The new value is not passed on, since every update method takes no argument. The catch
		// also covers a NullPointerException raised inside the update method itself. Such an event
		// is dropped without notice, the same as one arriving after detach.
		try
		{
			this.panel.updateDecay();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onDeficitChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateDeficit();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onImperviousChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateImpervious();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onSeepageChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateSeepage();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

    @Override
    public void onPercolationChanged( ParameterValue value ) 
	{
		try
		{
			this.panel.updatePercolation();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onWettingChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateWetting();
		}
		catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

    @Override
    public void onConductivityChanged( ParameterValue value ) 
	{
		try
		{
			this.panel.updateConductivity();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
	}

	@Override
	public void onScaleFactorChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateScaleFactor();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onLayerOneChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerOne();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onLayerTwoChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateLayerTwo();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onThicknessChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateThickness();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onWiltingPointChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateWiltingPoint();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onFieldCapacityChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateFieldCapacity();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onInitialContentChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateInitialContent();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

	@Override
	public void onSaturatedContentChanged( ParameterValue value )
	{
		try
		{
			this.panel.updateSaturatedContent();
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
			this.panel.updateRate();
		}
 	    catch (NullPointerException nullx)
		{
			// this is safe to ignore, the panel is null once detached
			return;
		}
    }

}
