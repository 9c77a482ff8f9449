/*
 * Base class for listeners of a BasinExtent: a new instance registers itself with its owner at
 * construction, and each callback does nothing until a subclass overrides it. detach unregisters
 * it and forgets the owner, so a second call does nothing.
 */
package hms.model.basin.layer;

import java.util.Optional;

public class BasinStoreListener {
	private BasinExtent owner;

	public BasinStoreListener(BasinExtent owner) {
		this.owner = owner;
		this.owner.addListener(this);
	}

	public void detach() {
		Optional.ofNullable(owner).ifPresent(l -> l.removeListener(this));
		owner = null;
	}

	public void onCoordinateSystemChanged(String wkt) {
	}

	public void onTerrainChanged(String wkt) {
	}

	public void onBreakPointAdded(BasinInfo point) {
	}

	public void onBreakPointRemoved(BasinInfo point) {
	}

	public void onBreakPointUpdated(BasinInfo point) {
	}

	public void onBreakPointRenamed(String oldName, String newName) {
	}

	public void beforeTerrainChange() {
	}

	public void afterTerrainChange() {
	}

	public void onNameChanged(String name) {
	}
}
