package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.StructureType;

/**
 * This class is an abstract class that defines the API of Dam Seepage
 * structures. It is implemented by the concrete classes, but is necessary where
 * specific Dam Seepage types are not known when instances are created or used.
 */

public abstract class DamSeepageBase extends BasinElement {
	public DamSeepageBase(BasinElement2 parent) {
		super(parent);
	}

	public DamSeepageBase(BasinElement source, BasinElement2 parent) {
		super(source, parent);
	}

	/**
	 * Returns the undefined seepage type unless a subclass overrides it, so code can hold a
	 * seepage before its concrete kind is known.
	 */
	@Override
	public StructureType getStructureType() {
		return StructureType.UNDEFINED_DAM_SEEPAGE;
	}

}
