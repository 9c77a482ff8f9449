package hms.model.basin;

import hms.model.ComputeLink;
import hms.model.data.ValueRange;

/**
 * Every callback is an empty default, so a subclass overrides only the events it cares about and
 * ignores the rest.
 */
public class BasinListenerAdapter3 extends ComputeLink {
	public BasinListenerAdapter3(BasinModel2 p) {
		super(p);
	}

	/**
	 * Adds nothing to the superclass disposal; a subclass that overrides it should still call
	 * super so the link is released.
	 */
	@Override
	public void detach() {
		super.detach();
	}

	// Other call forms of detach.
	public void dispose() {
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

	public void onBasinRemoved(BasinElement2 v) {
	}

	/**
	 * Both the event name and value arrive as plain strings and may be anything the sender passes.
	 */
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
	public void onNewBasin(ZoneConfiguration v) {
	}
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

	public void onBasinRenamed(BasinElement2 v) {
	}

	public void onBasinClosed(BasinElement2 v) {
	}

	/**
	 * The range is passed as given; an override should not assume it is non-empty.
	 */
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
}
