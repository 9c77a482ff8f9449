package hms;

/**
 * Whether a parameter takes any real number or only whole numbers.
 */
public enum ParamType {
	REAL,
	INTEGER
}
