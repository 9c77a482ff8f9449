/*
 * Lists the surface method parameters. Each one carries an internal name, a message key for its
 * display label, a field name and an order index, and all of them belong to the simple surface
 * method. fromName turns user or file text back into a constant, and UNDEFINED (index -1) is what
 * it returns when nothing matches.
 */
package hms.model.basin.surface;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.data.grid.DataType;
import hms.util.FileUtil;

public enum SurfaceParameter implements Descriptor {

	INITIAL_STORAGE_DEPTH("Initial Surface Storage Depth", "SimSurfInitialSurfaceStorageDepthKey", "undefined", 0),
	INITIAL_STORAGE_PERCENT("Initial Surface Storage Percent", "SimSurfInitialSurfaceStoragePercentKey", "undefined", 1),
	INITIAL_STORAGE_SF("Initial Surface Storage Scale Factor", "SimSurfInitialSurfaceStorage_SFKey", "undefined", 2),
	STORAGE_CAPACITY("Surface Storage Capacity", "SimSurfSurfaceStorageCapacityKey","storage_capacity", 3),
	STORAGE_CAPACITY_SF("Surface Capacity Scale Factor", "SimSurfSurfaceStorageCapacity_SFKey", "undefined", 4),
	SURFACE_ALBEDO("Surface Albedo", "SimSurfSurfaceAlbedoKey", "undefined", 5),

	UNDEFINED("Undefined", "UndefinedParameterKey", "undefined", -1);

	private final String internalName;
	private final String noBlanksName;
	private final String displayStringKey;
	private final int orderIndex;
	private final String fieldName;

	
	SurfaceParameter(String name, String message, String field, int orderIndex) {
		internalName = name;
		displayStringKey = message;
		this.orderIndex = orderIndex;
		this.fieldName = field;
		// The blank-stripped name is computed once, so fromName can also accept the name written
		// without spaces.
		noBlanksName = FileUtil.stripBlanks(name);
	}

	/**
	 * get parameter key
	 * 
	 * @return parameter key
	 */
	@Override
	public String getKey() {
		return internalName;
	}

	@Override
	public String getDescription() {
		return fieldName;
	}

	@Override
	public int getIndex() {
		return orderIndex;
	}

	/**
	 * get parameter label
	 * 
	 * @param showCategory
	 *            true to include category
	 * @return parameter label
	 */
	@Override
	public String getLabel(boolean showCategory) {
		String label = "";
		// With the category, the label is prefixed by the surface method's message followed by a
		// dash.
		if (showCategory)
			label += Messages.get("USM_Name") + " - ";
		return label.concat(Messages.get(displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return SurfaceMethod.SIMPLE;
	}

	public static SurfaceParameter fromName(String name) {
		for (SurfaceParameter p : SurfaceParameter.values()) {
			// A name matches on the internal name, the stripped name, or either label form,
			// ignoring case; the first constant in declaration order wins.
			if (p.internalName.equalsIgnoreCase(name) || p.noBlanksName.equalsIgnoreCase(name) || p.getLabel(false).equalsIgnoreCase(name)
					|| p.getLabel(true).equalsIgnoreCase(name))
				return p;
		}
		return UNDEFINED;
	}

	@Override
	public DataType getFormat() {
		// Only storage capacity has a grid data type; every other parameter reports unknown.
		return this == STORAGE_CAPACITY ? DataType.STORAGE_CAPACITY : DataType.UNKNOWN;
	}
}
