/*
 * Immutable description of a symbology method: a name plus three per-column flag sets (color,
 * upper value, label) for editable, enabled and resettable. Instances come from
 * SymbologyMethodBuilder, whose fields the package-private constructor copies, so later builder
 * changes do not reach a built method. getAvailableMethods assembles the fixed set of
 * equal-interval, Jenks and manual methods.
 */
package hms.gui.raster;

import hms.Messages;

import java.util.ArrayList;
import java.util.List;

public class SymbologyMethod {

	private final String name;

	// Editable status of columns
	private final boolean colorEditable;
	private final boolean upperEditable;
	private final boolean labelEditable;

	// Enable/disable single cells
	private final boolean colorEnabled;
	private final boolean upperEnabled;
	private final boolean labelEnabled;

	// Enable/disable reset function
	private final boolean colorResettable;
	private final boolean upperResettable;
	private final boolean labelResettable;

	/**
	 * Values are copied here once; the builder may be reused or changed afterwards without effect.
	 */
	SymbologyMethod(SymbologyMethodBuilder builder) {
		name = builder.name;

		colorEditable = builder.colorEditable;
		upperEditable = builder.upperEditable;
		labelEditable = builder.labelEditable;

		colorEnabled = builder.colorEnabled;
		upperEnabled = builder.upperEnabled;
		labelEnabled = builder.labelEnabled;

		colorResettable = builder.colorResettable;
		upperResettable = builder.upperResettable;
		labelResettable = builder.labelResettable;
	}

	public static SymbologyMethodBuilder newBuilder() {
		return new SymbologyMethodBuilder();
	}

	/**
	 * Builds a new list with three new instances and freshly looked-up names on each call.
	 */
	public static List<SymbologyMethod> getAvailableMethods() {
		List<SymbologyMethod> methods = new ArrayList<>();
		// Equal intervals: every column editable, but upper values cannot be reset.
		methods.add(newBuilder()
				.withName(Messages.getString("RasterEditor_Symbology_Method_Equal"))
				.withEditable(true, true, true)
				.withEnabled(true, true, true)
				.withResettable(true, false, true)
				.build());
		// Jenks: only the label column is editable; upper values cannot be reset.
		methods.add(newBuilder()
				.withName(Messages.getString("RasterEditor_Symbology_Method_Jenks"))
				.withEditable(false, false, true)
				.withEnabled(true, true, true)
				.withResettable(true, false, true)
				.build());
		// Manual: the only method whose upper values are resettable.
		methods.add(newBuilder()
				.withName(Messages.getString("RasterEditor_Symbology_Method_Manual"))
				.withEditable(true, true, true)
				.withEnabled(true, true, true)
				.withResettable(true, true, true)
				.build());
		return methods;
	}

	public String getName() {
		return name;
	}

	public boolean isColorEditable() {
		return colorEditable;
	}

	public boolean isUpperEditable() {
		return upperEditable;
	}

	public boolean isLabelEditable() {
		return labelEditable;
	}

	public boolean isColorEnabled() {
		return colorEnabled;
	}

	public boolean isUpperEnabled() {
		return upperEnabled;
	}

	public boolean isLabelEnabled() {
		return labelEnabled;
	}

	public boolean isColorResettable() {
		return colorResettable;
	}

	public boolean isUpperResettable() {
		return upperResettable;
	}

	public boolean isLabelResettable() {
		return labelResettable;
	}
}
