package hms.model.met.evap;

import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public abstract class EtMethod2 extends EvapMethodBase {
	
	private static final Logger logger = Logger.getLogger(EtMethod2.class.getName());
	
	EtMethod2(MetModel parent) {
		super(parent);
	}
	
	EtMethod2(EtMethod2 orig, MetModel parent) {
		super(orig, parent);
	}
	
	@Override
	public final Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}
	
	/**
	 * Drops what the method cached from the data source when the data change; the gridded
	 * methods say what they keep.
	 */
	public void resetData(DataSource2 source) {
	}

	@Override
	public int validateBasins(List<BasinElement2> basins) {
		// Always returns 0 for any basin list, including an empty one.
		return 0;
	}
}
