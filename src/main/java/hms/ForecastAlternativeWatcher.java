/*
 * Listens to one forecast's run events and passes each change of basin model, loss, transform or
 * baseflow zone configuration, computation time step or time to the plugin's change listener. Each
 * handler builds a new HfpAlternativeDataContainer and lets the plugin fill it from the forecast.
 * It then overwrites the one changed field with the event's value and hands the container to
 * sendUpdate. Events are dropped while the plugin is updating the forecast or closing. dispose
 * clears the plugin reference that every handler dereferences, so it must be the last call.
 */
package hms;

import hec.heclib.util.HecTime;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;
import wcds.hfp.HfpHmsChangeListener;
import wcds.hfp.model.HfpAlternativeDataContainer;

/**
 * Monitor a specific model data object.
 */
class ForecastAlternativeWatcher extends NoOpRunListener {


	/**
	 * Not final so that dispose can clear it; both the handlers and getListener read it on every
	 * event.
	 */
	private CwmsPlugin plugin;
	
	/**
	 * Construct the new object to monitor a model component.
	 * 
	 * @param component to monitor.
	 * @param plugin owner of this object
	 */
	public ForecastAlternativeWatcher(final Forecast component, final CwmsPlugin plugin) {
		// The forecast goes to the superclass, and the handlers get it back through getCompute and
		// cast it to Forecast.
		super(component);
		this.plugin = plugin;
	}
		
	/*
	 * Second level methods
	 */
	
	private HfpHmsChangeListener getListener() {
		// Looked up on every call instead of cached, so each send uses whatever listener the
		// plugin holds at that moment, including none.
		return plugin.getChangeListener();
	}
	
	/*
	 * Event listeners
	 */	
	
	/**
	 * Remove this object's references.
	 */
	public void dispose() {
		// Detaching comes before the plugin is cleared because every handler dereferences plugin.
		detach();
		plugin = null;
	}
	
	/*
	 * Methods required by the listener interface
	 */
	

	/* * * * * * * * * * *
	 * 
	 * Basin model events
	 * 
	 * * * * * * * * * * */

	
	@Override
	public void basinModelChanged(String newModelName) {
		// An event that arrives while the plugin is updating the forecast or closing is discarded,
		// not queued for later.
		if (!plugin.isUpdatingForecast() && !plugin.isClosing()) {
			try {
				// A new container for each event, so no values carry over from an earlier event.
				HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
				Forecast forecast = (Forecast)getCompute();
				// Population must come before the setter below, so the event's new basin model
				// name replaces whatever the population put in that field.
				plugin.populateAlternative(container, forecast);
				container.setBasinModelName(newModelName);
				sendUpdate(container);
			} catch (RemoteException oops) {
				Logger.getLogger(ForecastAlternativeWatcher.class.getName()).log(Level.WARNING, "Could not send basin model change", oops);
			}
		}
	}


	/* * * * * * * * * * * * * 
	 * 
	 * Loss zone configuration
	 * 
	 * * * * * * * * * * * * */


	@Override
	public void lossZoneConfigChanged(String newName) {
		// Same steps as basinModelChanged, but the new loss zone configuration name replaces the
		// populated one.
		if (!plugin.isUpdatingForecast() && !plugin.isClosing()) {
			try {
				HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
				Forecast forecast = (Forecast)getCompute();
				plugin.populateAlternative(container, forecast);
				container.setLossZoneConfigName(newName);
				sendUpdate(container);
			} catch (RemoteException oops) {
				Logger.getLogger(ForecastAlternativeWatcher.class.getName()).log(Level.WARNING, "Could not send loss zone configuration change", oops);
			}
		}
	}


	/* * * * * * * * * * * * 
	 * 
	 * Transform zone events
	 * 
	 * * * * * * * * * * * */


	@Override
	public void transformZoneConfigChanged(String newValue) {
		// Same steps as basinModelChanged, but the new transform zone configuration name replaces
		// the populated one.
		if (!plugin.isUpdatingForecast() && !plugin.isClosing()) {
			try {
				HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
				Forecast forecast = (Forecast)getCompute();
				plugin.populateAlternative(container, forecast);
				container.setTransformZoneConfigName(newValue);
				sendUpdate(container);
			} catch (RemoteException oops) {
				Logger.getLogger(ForecastAlternativeWatcher.class.getName()).log(Level.WARNING, "Could not send transform zone configuration change", oops);
			}
		}
	}


	/* * * * * * * * * * * * *
	 * 
	 * Baseflow zone events
	 * 
	 * * * * * * * * * * * * */


	@Override
	public void baseflowZoneConfigChanged(String newValue) {
		// Same steps as basinModelChanged, but the new baseflow zone configuration name replaces
		// the populated one.
		if (!plugin.isUpdatingForecast() && !plugin.isClosing()) {
			try {
				HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
				Forecast forecast = (Forecast)getCompute();
				plugin.populateAlternative(container, forecast);
				container.setBaseflowZoneConfigName(newValue);
				sendUpdate(container);
			} catch (RemoteException oops) {
				Logger.getLogger(ForecastAlternativeWatcher.class.getName()).log(Level.WARNING, "Could not send baseflow zone configuration change", oops);
			}
		}
	}

    /* * * * * * * * * * * * *
     *
     * Computation time step events
     *
     * * * * * * * * * * * * * */
  

    @Override
    public void computationTimeStepChanged(int newTimeStep) {
 		// Same steps as basinModelChanged, but the integer time step replaces the populated one.
 		if (!plugin.isUpdatingForecast() && !plugin.isClosing()) {
 			try {
				HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
				Forecast forecast = (Forecast)getCompute();
				plugin.populateAlternative(container, forecast);
				container.setComputationTimeStep(newTimeStep);
				sendUpdate(container);
			} catch (RemoteException oops) {
				Logger.getLogger(ForecastAlternativeWatcher.class.getName()).log(Level.WARNING, "Could not send computation time step change", oops);
			}
 		}
    }


	/* * * * * * * * * * * * * *
	 * 
	 * Time events
	 * 
	 * * * * * * * * * * * * * */


	@Override
	public void timeChanged(HecTime newValue) {
		if (!plugin.isUpdatingForecast() && !plugin.isClosing()) {
			try {
				HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
				Forecast forecast = (Forecast)getCompute();
				plugin.populateAlternative(container, forecast);
				// No field is set from the event here; the container holds only what
				// populateAlternative read from the forecast.
				sendUpdate(container);
			} catch (RemoteException oops) {
				Logger.getLogger(ForecastAlternativeWatcher.class.getName()).log(Level.WARNING, "Could not send time change", oops);
			}
		}
	}
	
	/*
	 * Third level methods
	 */	

	private void sendUpdate(HfpAlternativeDataContainer container) throws RemoteException {
		// Make sure there is a listener
		if (getListener() != null) {
			// When the plugin has no listener, the update is skipped without any message.
			getListener().updateHfpAlternative(container);
		}
	}
}
