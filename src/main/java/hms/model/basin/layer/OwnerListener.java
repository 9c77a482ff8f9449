/*
 * Listens to the task manager for terrain renames. When the renamed terrain's old name equals the
 * extent's terrain, the extent takes the new name quietly, with no events and no dirty flag.
 */
package hms.model.basin.layer;

import hms.geo.MathUtil;
import hms.geo.TaskListenerBase;
import hms.geo.TaskManager;

import java.util.Objects;

class OwnerListener extends TaskListenerBase {
	final BasinExtent owner;

	OwnerListener(BasinExtent owner, TaskManager manager) {
		super(manager);
		this.owner = owner;
	}

	@Override
	public void onTerrainRenamed(MathUtil terrain, String oldName) {
		// Objects.equals also matches when both names are null.
		if (Objects.equals(owner.terrain, oldName)) {
			owner.setTerrainSilently(terrain.getName());
		}
	}
}
