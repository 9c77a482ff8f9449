/*
 * Pairs a storm name and depth with a view of the duration-precipitation record found under that
 * name in the project registry. The view is rebuilt when the name changes, and the copy
 * constructor loads its own view.
 */
package hms.model.met.gridded;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

class StormSelection {
	private double 			depth;
	private String 			name;
	private StormData 		storm;

	protected StormSelection(String name, double depth) {
		this.name = name;
		this.depth = depth;
		storm = loadStorm(this.name);
	}
	
	protected StormSelection(StormSelection value) {
		this.name = value.getName();
		this.depth = value.getDepth();
		this.storm = loadStorm(this.name);
	}

	protected String getName() {
		return name;
	}

	protected double getDepth() {
		return depth;
	}

	protected boolean setName(String name) {
		boolean isChanged = false;
		// Names compare with the data collator, and a null on either side always counts as a
		// change; loadStorm stores the new view in storm itself, so its return value is not needed
		// here.
		if (this.name == null || name == null
			|| DataUtil.getCollator().compare(this.name, name) != 0) {
			this.name = name;
			loadStorm(this.name);
			isChanged = true;
		}
		return isChanged;
	}

	
	/**
	 * The old view is detached first; a null or empty name, or no registry match, leaves storm
	 * null.
	 */
	private StormData loadStorm(String name) {
		if (storm != null) {
			storm.detach();
			storm = null;
		}
		if (name != null && name.length() > 0) {
			DataObserver record = ProjectDataRegistry.getTypedElement(name, PairedDataType.DURATION_PRECIP);
			if (record != null) {
				storm = new StormData(this,
					record);
			}
		}
		return storm;
	}


}
