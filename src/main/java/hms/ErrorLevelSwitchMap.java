/*
 * Table indexed by ErrorLevel ordinal that gives NOTE 1, WARNING 2 and ERROR 3; a constant missing
 * at run time is skipped, and its slot stays 0.
 */
package hms;

/**
 * Maps {@link ErrorLevel} values to switch indexes.
 */
class ErrorLevelSwitchMap {
	static final int[] $SwitchMap$hms$ErrorLevel = new int[ErrorLevel.values().length];

	static {
		try {
			$SwitchMap$hms$ErrorLevel[ErrorLevel.NOTE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$hms$ErrorLevel[ErrorLevel.WARNING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$hms$ErrorLevel[ErrorLevel.ERROR.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
