package hms.map;

import hms.map.ogr.OgrDataSource;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Closes every open OGR data source when the basin model stops.
 */
class MapCleanupTask extends BasinListenerAdapter3 {
	final MapPanel owner;
	MapCleanupTask(MapPanel owner, BasinModel2 model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void onStop() {
		OgrDataSource.closeAll();
	}
}
