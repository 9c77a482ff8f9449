/*
 * Holds a text value for a parameter descriptor, starting empty and updated through setText or
 * parse. setText reports whether the value changed, writeTo emits a keyed line only for non-empty
 * text, and the sampling and option lists are the same three localized labels.
 */
package hms.model;

import hms.Messages;
import hms.model.data.DataUtil;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * This class represents a parameter value that contains text.  It contains no other elements.
 *
 */
public class TextParameter extends Parameter {

	private String text;
	
	public TextParameter(Descriptor descriptor) {
		super(descriptor);
		text = "";
		return;
	}

	/**
	 * copy constructor.
	 * 
	 * @param other
	 */
	public TextParameter(TextParameter other) {
		super(other);
		this.text = other.getText();
		return;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @param text Expected text value 
	 */
	@Override
	public boolean setText(String text) {
		boolean retval = false;
		// Returns false only when both old and new text are non-null and the collator sees them as
		// equal; a null argument is stored and reported as a change.
		if (null != this.text && null != text && DataUtil.getCollator().equals(this.text, text) ) {
			return retval;
		}
		this.text = text;
		retval = true;
		return retval;
	}
	
	/**
	 * Write the object to a stream.
	 */
	public int writeTo(PrintWriter w) {
		int count = 0;
		String text = getText();
		// Null or empty text writes nothing and returns 0; otherwise one line is written and 1 is
		// returned.
		if (null != text && text.length() > 0) {
			w.println("     " + getDescriptor().getKey() + ": " + text);
			++count;
		}
		return count;
	}
	
	@Override
	public Parameter<String> copy() {
		return new TextParameter(this);
	}

	@Override
	public Collection<String> getSamplingOptions() {
		// LinkedHashSet keeps the three labels in insertion order.
		Set<String> set = new LinkedHashSet<>();
		set.add(Messages.getString("UncertaintyParm_Sampler_SpecifiedSequence"));
		set.add(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
		set.add(Messages.getString("UncertaintyParm_Sampler_SpecifiedRandomSame"));
		return set;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TextParameter other = (TextParameter) obj;
		// Text is compared exactly here, while setText uses the collator; owner comes from the
		// superclass.
		return java.util.Objects.equals(this.text, other.text) && java.util.Objects.equals(this.owner, other.owner);
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, owner);
	}

	@Override
	public boolean parse(String s) {
		setText(s);
		return true;
	}

	@Override
	public Collection<String> getOptions() {
		return getSamplingOptions();
	}

	@Override
	public Object getValue() {
		return this.getText();
	}

}
