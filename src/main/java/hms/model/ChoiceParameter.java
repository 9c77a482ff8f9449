/*
 * Wraps a Choice as a model parameter. The choice can be set directly or parsed from text; parsing
 * calls fromInternalString by reflection on the current choice's runtime class. The parameter can
 * also be copied, compared by its chosen value, and printed as one line when the choice is active.
 * parse and updateFromString follow the same path. getOptions returns the same empty set as
 * getDependencies.
 */
package hms.model;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Model parameter holding a choice value
 *
 */
public class ChoiceParameter extends Parameter {

	private static final Logger logger =
		Logger.getLogger(ChoiceParameter.class.getName());

	/**
	 * The current choice. updateFromString needs it non-null, because the conversion method is
	 * looked up on its runtime class.
	 */
	Choice value;
		
	/**
	 * @param descriptor The parameter descriptor
	 * @param value The initial choice
	 */
	public ChoiceParameter(Descriptor descriptor, Choice value) {
		super(descriptor);
		this.value = value;
	}
  
	public ChoiceParameter(ChoiceParameter cp) {
		super(cp);
		// The copy refers to the same Choice object as the source.
		this.value = cp.getValue();
	}

	public Choice getValue() {
		return value;
	}

	/**
	 * Update the value of the parameter from a string value.
	 * 
	 * @param newString The new string of the parameter
	 * @return True if the parameter was updated, false otherwise
	 */
	@Override
	public boolean updateFromString(String newString) {
		Class<?> clazz = value.getClass();
		Choice result;
		try {
			// getMethod finds only public methods, so the choice class must expose
			// fromInternalString(String) publicly.
			Method method = clazz.getMethod("fromInternalString", String.class);
			// The class object is passed as the receiver, and the result is cast to the current
			// value's class.
			Object stripped = method.invoke(clazz, newString);
			result = (Choice) clazz.cast(stripped);
			// An equal choice leaves the field as it is and reports no change.
			if (value.equals(result)) return false;
			value = result;
			return true;
		} catch (NoSuchMethodException nsme) {
			// Any reflection failure is logged and printed, the value keeps its old choice, and
			// the method falls through to return false.
			logger.log(Level.WARNING, nsme, nsme::getMessage);
			nsme.printStackTrace();
		} catch (InvocationTargetException ite) {
			logger.log(Level.WARNING, ite, ite::getMessage);
			ite.printStackTrace();
		} catch (IllegalArgumentException iae) {
			logger.log(Level.WARNING, iae, iae::getMessage);
			iae.printStackTrace();
		} catch (IllegalAccessException iae) {
			logger.log(Level.WARNING, iae, iae::getMessage);
			iae.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes one indented "key: label" line only for an active choice, and returns the number of
	 * lines written (0 or 1).
	 */
	public int printValue(PrintWriter out) {
		Choice choice = getValue();
		int i = 0;
		if (choice.isActive()) {
			out.println("     " + getDescriptor().getKey() + ": " + choice.getLabel());
			++i;
		}
		return i;
	}

	@Override
	public Parameter<Choice> copy() {
		return new ChoiceParameter(this);
	}
	
	@Override
	public Collection<String> getDependencies() {
		return Collections.emptySet();
	}

	public void setValue(Choice choice) {
		value = choice;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Equality and the hash use only the chosen value, so two parameters with different
		// descriptors but the same choice are equal.
		if (o == null || getClass() != o.getClass()) return false;
		ChoiceParameter that = (ChoiceParameter)o;
		return Objects.equals(value, that.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value);
	}

	@Override
	public boolean parse(String s) {
		return updateFromString(s);
	}

	@Override
	public Collection<String> getOptions() {
		// There are no options to offer, so this returns the same empty set as getDependencies.
		return getDependencies();
	}

	@Override
	public Object getValueObject() {
		return getValue();
	}
}
