/*
 * Maps the ordinals of four ElementType constants to the case numbers 1 to 4, and every other type
 * stays at 0.
 */
package hms.geo;

import hms.model.project.ElementType;

// Ordinal lookup used when switching over project element types.
class ProjectElementSwitchMap {
	/**
	 * Sized by the number of constants when the class loads. A NoSuchFieldError for an absent
	 * constant is swallowed, which leaves that slot at 0.
	 */
	static final int[] $SwitchMap$hms$model$project$ElementType = new int[ElementType.values().length];

	static {
		try {
			$SwitchMap$hms$model$project$ElementType[ElementType.SUBBASIN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$hms$model$project$ElementType[ElementType.SUBBASIN_OUTLET_POINT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$hms$model$project$ElementType[ElementType.REACH.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$hms$model$project$ElementType[ElementType.RESERVOIR.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
