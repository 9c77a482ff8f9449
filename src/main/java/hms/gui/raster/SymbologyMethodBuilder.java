/*
 * Mutable collector of the values a SymbologyMethod is built from; its fields are package-private
 * so the SymbologyMethod constructor reads them directly. Every setter returns this for chaining,
 * and any flag never set stays false while the name stays null. The alias methods delegate to the
 * with and build forms, so behaviour changes belong there.
 */
package hms.gui.raster;

public class SymbologyMethodBuilder {

	/**
	 * Stays null unless a name setter is called; the last call wins.
	 */
	String name;

	// Editable status of columns
	boolean colorEditable;
	boolean upperEditable;
	boolean labelEditable;

	// Enable/disable single cells
	boolean colorEnabled;
	boolean upperEnabled;
	boolean labelEnabled;

	// Enable/disable reset function
	boolean colorResettable;
	boolean upperResettable;
	boolean labelResettable;

	public SymbologyMethodBuilder withName(String methodName) {
		name = methodName;
		return this;
	}

	/**
	 * Sets all three columns together; there is no setter for a single column.
	 */
	public SymbologyMethodBuilder withEditable(boolean colorEditable, boolean upperEditable, boolean labelEditable) {
		this.colorEditable = colorEditable;
		this.upperEditable = upperEditable;
		this.labelEditable = labelEditable;
		return this;
	}

	public SymbologyMethodBuilder withEnabled(boolean colorEnabled, boolean upperEnabled, boolean labelEnabled) {
		this.colorEnabled = colorEnabled;
		this.upperEnabled = upperEnabled;
		this.labelEnabled = labelEnabled;
		return this;
	}

	public SymbologyMethodBuilder withResettable(boolean colorResettable, boolean upperResettable, boolean labelResettable) {
		this.colorResettable = colorResettable;
		this.upperResettable = upperResettable;
		this.labelResettable = labelResettable;
		return this;
	}

	/**
	 * Each call takes a new snapshot, so one builder can yield several methods with different
	 * settings in between.
	 */
	public SymbologyMethod build() {
		return new SymbologyMethod(this);
	}

	// The same setters under the forms the callers use.

	public SymbologyMethodBuilder name(String methodName) {
		return withName(methodName);
	}

	/**
	 * Sets the name only, not any flag.
	 */
	public SymbologyMethodBuilder setMethod(String methodName) {
		return withName(methodName);
	}

	public SymbologyMethodBuilder editable(boolean colorEditable, boolean upperEditable, boolean labelEditable) {
		return withEditable(colorEditable, upperEditable, labelEditable);
	}

	public SymbologyMethodBuilder setEditable(boolean colorEditable, boolean upperEditable, boolean labelEditable) {
		return withEditable(colorEditable, upperEditable, labelEditable);
	}

	public SymbologyMethodBuilder enabled(boolean colorEnabled, boolean upperEnabled, boolean labelEnabled) {
		return withEnabled(colorEnabled, upperEnabled, labelEnabled);
	}

	public SymbologyMethodBuilder setEnabled(boolean colorEnabled, boolean upperEnabled, boolean labelEnabled) {
		return withEnabled(colorEnabled, upperEnabled, labelEnabled);
	}

	public SymbologyMethodBuilder resettable(boolean colorResettable, boolean upperResettable, boolean labelResettable) {
		return withResettable(colorResettable, upperResettable, labelResettable);
	}

	public SymbologyMethodBuilder setResettable(boolean colorResettable, boolean upperResettable, boolean labelResettable) {
		return withResettable(colorResettable, upperResettable, labelResettable);
	}

	public SymbologyMethodBuilder methodName(String methodName) {
		return withName(methodName);
	}

	/**
	 * Same as build, a new instance each call.
	 */
	public SymbologyMethod create() {
		return build();
	}
}
