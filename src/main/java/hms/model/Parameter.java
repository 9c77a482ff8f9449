package hms.model;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;

import java.util.Collection;

public abstract class Parameter<T> {
	
	final Descriptor owner;
	private int index;
	private String label;
	
	Parameter(Descriptor owner) {
		// Index 0 means describe adds no numeric suffix.
		this(owner, 0);
	}
	
	Parameter(Descriptor owner, int index) {
		this.owner = owner;
		this.index = index;
		this.label = "";
	}
	
	/**
	 * The copy shares the same owner descriptor.
	 */
	Parameter(Parameter<?> item) {
		this.owner = item.getOwner();
		this.index = item.getIndex();
		this.label = item.getLabel();
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public ModelMethod getType() {
		return getOwner().getUnit();
	}
	
	public String getTypeName() {
		return getOwner().getKey();
	}

	/** The parameter's name: the key of its descriptor. */
	public String getName() {
		return getTypeName();
	}

	/** The descriptor that says which parameter this is. */
	public Descriptor getKey() {
		return getOwner();
	}

	public Descriptor getKind() {
		return getOwner();
	}

	/** The parameter's own type (its key), as a forecast tells its parameters apart by it. */
	public Descriptor getParameterType() {
		return getOwner();
	}

	public String describe(boolean useSI) {
		StringBuilder ln = new StringBuilder(getOwner().getLabel(useSI));
		int index = getIndex();
		// For example, label "Lag" with index 2 gives "Lag (2)". Index 0 or below gives just
		// "Lag".
		if (index > 0) {
			ln.append(" (");
			ln.append(index);
			ln.append(")");
		}
		return ln.toString();
	}

	public Descriptor getOwner() {
		return owner;
	}

	/** The definition (descriptor) of the parameter: the same as getDescriptor. */
	public Descriptor getDefinition() {
		return getDescriptor();
	}

	public Descriptor getDescriptor() {
		return getOwner();
	}

	public void apply(ParameterValue o) {}

	public int checkValue(HecDouble parent) {
		return 0;
	}

	public abstract boolean parse(String s);

	public abstract T getValue();

	/**
	 * @return a copy of this parameter
	 */
	public abstract Parameter<T> copy();
	
	public void setDecimals(int decimals) {}

	/**
	 * The decimal separator this parameter's values are written with: values are kept in the US
	 * form, as ModelParameter formats them.
	 */
	public char getSeparator() {
		return java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US).getDecimalSeparator();
	}

	/**
	 * Not all parameters require controlling
	 * access to changing the value, so this 
	 * method is not abstract
	 * 
	 * @return false for this type. Subclasses
	 * that need read-only behavior need to 
	 * override this method
	 */
	public boolean isSampled() {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}
	
	public int getDecimals() {
		return 0;
	}

	public String getUnits() {
		return "";
	}

	/** The unit system the value is held in; 0 where the parameter has no units. */
	public int getUnitSystem() {
		return 0;
	}

	/** Puts the value into the unit system; a parameter without units (this base) keeps its value. */
	public void setUnitSystem(int system) {
	}
	
	public String getDescription() {
		return "";
	}

	public String getSource() {
		return "";
	}

	public HecDouble getMinimum() {
		// Negative MAX_VALUE is used because Double.MIN_VALUE is the smallest positive double. The
		// default range covers every finite value.
		return new HecDouble(- Double.MAX_VALUE);
	}

	public HecDouble getMaximum() {
		return new HecDouble(Double.MAX_VALUE);
	}

	public abstract Collection<String> getOptions();

	/** The choices offered when the parameter is sampled. */
	public Collection<String> getSamplingOptions() {
		return getOptions();
	}

	/** The names of what the parameter depends on; the same as getOptions. */
	public Collection<String> getDependencies() {
		return getOptions();
	}

	/** Sets the parameter from its text form; the same as parse. */
	public boolean updateFromString(String text) {
		return parse(text);
	}

	/** The value as an Object. */
	public Object getValueObject() {
		return getValue();
	}

	/** Sets the parameter from its text form; false when the text is not taken. */
	public boolean setText(String text) {
		return parse(text);
	}
	
}
