/*
 * Links a basin model as a ComputeLink and relays the model's element registry add and remove
 * events to its own onElementAdded and onElementRemoved hooks. All other callbacks are empty
 * defaults, so a subclass overrides only those it needs. The constructor subscribes through an
 * ElementListener on the registry; detach and its four aliases stop that listener before detaching
 * the link itself.
 */
package hms.model.basin;

import hms.model.ComputeLink;
import hms.model.data.ValueRange;

public class BasinListenerAdapter3 extends ComputeLink {
	/** Hands the element registry's add and remove events on to this listener's hooks. */
	private final ElementListener elementEvents;

	/**
	 * The model goes to the superclass first; the relay is then built on the same model's
	 * registry.
	 */
	public BasinListenerAdapter3(BasinModel2 p) {
		super(p);
		this.elementEvents = new ElementListener(p.getElementRegistry()) {
			@Override
			public void onElementAdded(BasinElement2 n) {
				// Qualified with the outer instance because a bare call would resolve to this
				// anonymous class's own onElementAdded and recurse; through the outer instance, a
				// subclass override runs.
				BasinListenerAdapter3.this.onElementAdded(n);
			}

			@Override
			public void onElementRemoved(BasinElement2 n) {
				// Same qualification as above, for removals.
				BasinListenerAdapter3.this.onElementRemoved(n);
			}
		};
	}

	@Override
	public void detach() {
		// Stops the registry relay first, then lets the superclass detach the link; a subclass
		// overriding detach should call super to keep both steps.
		this.elementEvents.detach();
		super.detach();
	}

	// Other call forms of detach.
	public void dispose() {
		// Each alias calls the overridable detach, so a subclass override also runs through
		// dispose, release, removeListener and unregister.
		detach();
	}

	public void release() {
		detach();
	}

	public void removeListener() {
		detach();
	}

	public void unregister() {
		detach();
	}

	/**
	 * Empty default, like every hook below; this class itself calls only onElementAdded and
	 * onElementRemoved, from the registry relay.
	 */
	public void onBasinRemoved(BasinElement2 v) {
	}

	public void onNamedEvent(String name,String v) {
	}
	public void onBasinElement(BasinElement2 v) {
	}
	public void onStart() {
	}
	public void onStop() {
	}
	public void onBasinChanged(ZoneConfiguration v) {
	}
	public void onNamedChange(String name,String v) {
	}
	public void onZoneConfigurationRemoved(ZoneConfiguration v) {
	}
	/**
	 * Overloaded with onBasinUpdated(BasinElement2); the argument's static type picks which one
	 * runs.
	 */
	public void onBasinUpdated(ZoneConfiguration v) {
	}


	public void onBasinRetired(BasinElement2 v) {
	}

	public void onBasinDisabled(BasinElement2 v) {
	}

	public void onBasinEnabled(BasinElement2 v) {
	}

	public void onBasinFinalized(BasinElement2 v) {
	}

	public void onBasinDetached(BasinElement2 v) {
	}

	public void onBasinLoaded(BasinElement2 v) {
	}

	public void onBasinSaved(BasinElement2 v) {
	}

	public void onBasinSynced(BasinElement2 v) {
	}

	public void onBasinReloaded(BasinElement2 v) {
	}

	public void onBasinValidated(BasinElement2 v) {
	}

	public void onBasinCleared(BasinElement2 v) {
	}

	public void onBasinLocked(BasinElement2 v) {
	}

	public void onBasinUnlocked(BasinElement2 v) {
	}

	/**
	 * Overloaded with onBasinRenamed(String); a caller passing the element gets this one.
	 */
	public void onBasinRenamed(BasinElement2 v) {
	}

	public void onBasinClosed(BasinElement2 v) {
	}

	public void onDataChanged(ValueRange v) {
	}

	public void onIndexChanged(int v) {
	}

	public void onFlagChanged(boolean v) {
	}

	public void onVisibleChanged(boolean v) {
	}

	public void onActiveChanged(boolean v) {
	}

	public void onDirtyChanged(boolean v) {
	}

	public void onBasinOpenedFlag(BasinElement2 v) {
	}

	public void onBasinSwitchedFlag(BasinElement2 v) {
	}

	public void onEvent(LandSurfacePoint v) {
	}

	public void onEnabledChanged(boolean v) {
	}

	// The element events that the listeners of the basin model override.

	public void onBasinElementAdded(BasinElement2 v) {
	}

	public void onBasinRenamed(String v) {
	}

	public void onBasinUpdated(BasinElement2 v) {
	}

	public void onBusyChanged(boolean v) {
	}

	public void onChanged(BasinElement2 v) {
	}

	public void onDiversionSedimentChanged(BasinElement2 v) {
	}

	public void onDivertChanged(BasinElement2 v) {
	}

	/**
	 * Called from the registry relay's onElementAdded; onBasinElementAdded above is a separate
	 * hook the relay does not call.
	 */
	public void onElementAdded(BasinElement2 v) {
	}

	public void onElementChanged(BasinElement2 v) {
	}

	public void onElementCleared(BasinElement2 v) {
	}

	public void onElementConnected(BasinElement2 v) {
	}

	public void onElementCopied(BasinElement2 v) {
	}

	public void onElementDeleted(BasinElement2 v) {
	}

	public void onElementDisconnected(BasinElement2 v) {
	}

	public void onElementModified(BasinElement2 v) {
	}

	public void onReachSedimentMethodChanged(BasinElement2 v) {
	}

	/**
	 * Called from the relay's onElementRemoved; onElementRemoving, onElementDeleted and
	 * onSubbasinRemoved are separate hooks it does not call.
	 */
	public void onElementRemoved(BasinElement2 v) {
	}

	public void onElementRemoving(BasinElement2 v) {
	}

	public void onElementRenamed(BasinElement2 v) {
	}

	/**
	 * Overload taking two strings rather than the element; the relay calls neither form.
	 */
	public void onElementRenamed(String v1, String v2) {
	}

	public void onElementReset(BasinElement2 v) {
	}

	public void onElementSelected(BasinElement2 v) {
	}

	public void onChannelLossMethodChanged(BasinElement2 v) {
	}

	public void onElementUpdated(BasinElement2 v) {
	}

	public void onFifthCategoryChange(BasinElement2 v) {
	}

	public void onFirstCategoryChange(BasinElement2 v) {
	}

	public void onFourthCategoryChange(BasinElement2 v) {
	}

	public void onInflowChanged(BasinElement2 v) {
	}

	public void onItemAdded(BasinElement2 v) {
	}

	public void onItemCleared(BasinElement2 v) {
	}

	public void onItemClosed(BasinElement2 v) {
	}

	public void onItemExported(BasinElement2 v) {
	}

	public void onItemImported(BasinElement2 v) {
	}

	public void onItemLoaded(BasinElement2 v) {
	}

	public void onItemMoved(BasinElement2 v) {
	}

	public void onItemRemoved(BasinElement2 v) {
	}

	public void onItemRenamed(BasinElement2 v) {
	}

	public void onItemReset(BasinElement2 v) {
	}

	public void onItemSaved(BasinElement2 v) {
	}

	public void onItemStarted(BasinElement2 v) {
	}

	public void onItemStopped(BasinElement2 v) {
	}

	public void onRefreshNeeded(boolean v) {
	}

	public void onRouteChanged(BasinElement2 v) {
	}

	public void onRunChanged(boolean v) {
	}

	public void onSave(boolean v) {
	}

	public void onSecondCategoryChange(BasinElement2 v) {
	}

	public void onSelectionChanged(BasinElement2 v) {
	}

	public void onSourceSedimentChanged(BasinElement2 v) {
	}

	public void onSubbasinRemoved(BasinElement2 v) {
	}

	public void onThirdCategoryChange(BasinElement2 v) {
	}

	public void onTitleChanged(String v) {
	}

	public void onWaveTypeChange(BasinElement2 v) {
	}

	/**
	 * Pairs with onZoneConfigurationRemoved and onZoneConfigurationRenamed; all three stay empty
	 * here, so zone changes are ignored unless a subclass overrides them.
	 */
	public void onZoneConfigurationAdded(ZoneConfiguration v) {
	}

	public void onZoneConfigurationRenamed(String v1, String v2) {
	}
}
