/*
 * Adapts forecast compute events for subclasses by giving every event an empty body, except a few
 * that forward to differently named hooks, which are empty too. A subclass overrides either the
 * event handler or its hook: loss, transform and baseflow method changes, basin, start and end
 * time, interval, adjustment, initial baseflow and outflow, units, names and note events are
 * forwarded. Nothing here stores state, so calling any method on this class alone has no effect.
 */
package hms.model.blend;

import hec.heclib.util.HecTime;

import hms.model.MethodCategory;
import hms.model.ModelParameter;
import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.List;
import java.util.TimeZone;

/**
 * The compute listener for the forecast compute
 *
 */
public class NoOpRunListener extends ComputeListener {

	/**
	 * Initializes the listener with the given forecast.
	 *
	 * @param forecast The forecast to listen for event notifications.
	 */
	public NoOpRunListener( Forecast forecast )
	{
		// The forecast is handed to ComputeListener unchanged; this class keeps no reference of
		// its own.
		super( forecast );
	}

	/**
	 * Removes this listener from  the forecast.
	 */
	@Override
	public void detach()
	{
		// Detaching only defers to ComputeListener, so any cleanup lies there.
		super.detach();
	}

	/**
	 * Handlers with an empty body, like this one, reach a subclass only if it overrides that
	 * handler itself; no hook receives them.
	 */
	public void onNameChanged( String arg )
	{
	}

	public void onLossMethodChanged( String arg )
	{
		// Forwarded under the zone-configuration name; overriding either method catches the event,
		// but overriding this one bypasses the hook.
		lossZoneConfigChanged( arg );
	}

	public void onTransformMethodChanged( String arg )
	{
		transformZoneConfigChanged( arg );
	}

	public void onRoutingMethodChanged( String arg )
	{
	}

	public void onSnowMethodChanged( String arg )
	{
	}

	public void onBaseflowMethodChanged( String arg )
	{
		baseflowZoneConfigChanged( arg );
	}

	public void onDescriptionChanged( String arg )
	{
	}

	public void onEnabledChanged( boolean arg )
	{
	}

	public void onCurrentComputeNameChanged( String arg )
	{
	}

	public void onOverrideChanged( boolean arg )
	{
	}

	public void onCurrentBasinChanged( String arg )
	{
		basinModelChanged( arg );
	}

	public void onReadyChanged( boolean arg )
	{
	}

	public void onStartDateChanged( String arg )
	{
	}

	public void onLoadedChanged( boolean arg )
	{
	}

	public void onEndDateChanged( String arg )
	{
	}

	public void onRunningChangedFlag( boolean arg )
	{
	}

	/**
	 * Compute completed, ended and reset events are all empty, so nothing here reacts to a run
	 * finishing.
	 */
	public void onComputeCompleted()
	{
	}

	public void onMethodCategoryChanged( MethodCategory arg )
	{
	}

	public void onStartTimeChanged( HecTime arg )
	{
		// Start and end time changes both arrive at timeChanged with only the new time, so the
		// hook cannot tell which end moved.
		timeChanged( arg );
	}

	public void onEndTimeChanged( HecTime arg )
	{
		timeChanged( arg );
	}

	public void onLastExecutionUpdated( HecTime arg )
	{
	}

	public void onPrecisionChanged( int arg )
	{
	}

	public void onTimeZoneChanged( TimeZone arg )
	{
	}

	public void onStoredTimeChanged( String arg )
	{
	}

	public void onComputeEnded()
	{
	}

	public void onComputeReset()
	{
	}

	public void onElementAdded( ElementBase arg )
	{
	}

	public void onElementChanged( ElementBase arg )
	{
	}

	public void onElementRemoved( ElementBase arg )
	{
	}

	public void onElementStatusChanged( ElementBase arg )
	{
	}

	public void onElementUpdated( ElementBase arg )
	{
	}

	public void onElementRenamed( ElementBase arg )
	{
	}

	public void onElementEnabled( ElementBase arg )
	{
	}

	public void onElementDisabled( ElementBase arg )
	{
	}

	public void onNamesChanged( List<String> arg )
	{
		onListChanged( arg );
	}

	public void onReservoirAdjustmentChanged( ReservoirAdjustment arg )
	{
		// Overload resolution picks onElementChanged(ReservoirAdjustment), the most specific
		// match, not the ElementBase handler above.
		onElementChanged( arg );
	}

	public void onUnitsChanged( String arg )
	{
		// The plural units event forwards to the singular onUnitChanged hook.
		onUnitChanged( arg );
	}

	public void onTimeStringChanged( String arg )
	{
	}

	public void onSaveRequiredChanged( boolean arg )
	{
	}

	public void onInitialBaseflowChanged( InitialBaseflow arg )
	{
		// Initial baseflow changes become a generic data change, and initial outflow changes below
		// become a setting change.
		onDataChanged( arg );
	}

	public void onVersionChanged( String arg )
	{
	}

	public void onDssFileChanged( String arg )
	{
	}

	public void onMissingDataMethodChanged( MissingDataMethod arg )
	{
	}

	public void onInitialOutflowChanged( InitialReachOutflow arg )
	{
		onSettingChanged( arg );
	}

	public void onAlternativeNameChanged( String arg )
	{
	}

	public void onDescriptionTextChanged( String arg )
	{
	}

	public void onSoilMoistureChanged( SoilMoistureAdjustment arg )
	{
	}

	public void onSoilMoistureRemoved( SoilMoistureAdjustment arg )
	{
	}

	public void onSoilMoistureAdded( SoilMoistureAdjustment arg )
	{
	}

	public void onOutputControlChanged( OutputControlMode arg )
	{
	}

	public void setInterval( int arg )
	{
		// Despite its setter name this stores nothing; the interval is only passed to
		// computationTimeStepChanged.
		computationTimeStepChanged( arg );
	}

	/**
	 * This and the other set, update, reset, flag and clear methods down to setCoupled are empty,
	 * except setNote, which forwards to onNoteChanged.
	 */
	public void setLegacyName( String arg )
	{
	}

	public void setRunName( String arg )
	{
	}

	public void setControlName( String arg )
	{
	}

	public void setStartTimeOfDay( String arg )
	{
	}

	public void setEndTimeOfDay( String arg )
	{
	}

	public void setCalibrationFlag( boolean arg )
	{
	}

	public void updateLabel( String arg )
	{
	}

	public void updateFlag( boolean arg )
	{
	}

	public void resetElement( ElementBase arg )
	{
	}

	public void flagElement( ElementBase arg )
	{
	}

	public void clearElement( ElementBase arg )
	{
	}

	public void setStageName( String arg )
	{
	}

	public void setNote( String arg )
	{
		onNoteChanged( arg );
	}

	public void setData( ModelParameter arg )
	{
	}

	public void setPath( String arg )
	{
	}

	public void setCoupled( boolean arg )
	{
	}

	public void onSoilMoistureRemoving( SoilMoistureAdjustment arg )
	{
	}

	public void onInitialBaseflowRemoving( String arg )
	{
	}

	public void onInitialBaseflowRemoved( String arg )
	{
	}

	public void onInitialOutflowRemoving( String arg )
	{
	}

	public void onInitialOutflowRemoved( String arg )
	{
	}

	public void onReservoirAdjustmentRemoving( String arg )
	{
	}

	public void onReservoirAdjustmentRemoved( String arg )
	{
	}

	public void onItemsChanged()
	{
	}

	public void onComputeAdded( String arg )
	{
	}

	public void onMetNameChanged( String arg )
	{
	}

	// The hooks below receive the events above under the names the plug-in's watcher uses: the
	// forecast's loss, transform and baseflow "methods" are its zone configurations.

	public void basinModelChanged( String arg )
	{
	}

	/**
	 * The zone-configuration hooks receive the raw string from the matching method-changed handler
	 * above.
	 */
	public void lossZoneConfigChanged( String arg )
	{
	}

	public void transformZoneConfigChanged( String arg )
	{
	}

	public void baseflowZoneConfigChanged( String arg )
	{
	}

	/**
	 * Receives the value passed to setInterval.
	 */
	public void computationTimeStepChanged( int arg )
	{
	}

	public void timeChanged( HecTime arg )
	{
	}

	// The hooks below receive forecast changes under the names the main window's watcher uses
	// (the adjustment, initial baseflow and initial outflow, the units, the names list and the
	// note events above are forwarded here); the others are empty defaults.

	public void onElementChanged( ReservoirAdjustment arg )
	{
	}

	public void onDataChanged( InitialBaseflow arg )
	{
	}

	public void onSettingChanged( InitialReachOutflow arg )
	{
	}

	public void onUnitChanged( String arg )
	{
	}

	public void onListChanged( List<String> arg )
	{
	}

	public void onNoteChanged( String arg )
	{
	}

	/**
	 * Nothing in this class calls this or the remaining hooks; they do nothing unless a subclass
	 * overrides them.
	 */
	public void onCodeChanged( String arg )
	{
	}

	public void onTextChanged( String arg )
	{
	}

	public void onLabelChanged( String arg )
	{
	}

	public void onTitleChanged( String arg )
	{
	}

	public void onVisibleChanged( boolean arg )
	{
	}

	public void onLockedChanged( boolean arg )
	{
	}

	public void onSelectedChanged( boolean arg )
	{
	}

	public void onActiveChanged( boolean arg )
	{
	}
}
