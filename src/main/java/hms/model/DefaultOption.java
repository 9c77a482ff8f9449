/*
 * Supplies a single UNDEFINED descriptor that pairs with DefaultMethod.UNDEFINED as its unit.
 */
package hms.model;

import hms.Messages;
import hms.util.FileUtil;

/**
 * Descriptor that only holds UNDEFINED.
 *
 */
public enum DefaultOption implements Descriptor {
	UNDEFINED("Undefined", "UndefinedKey");

	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;

	DefaultOption(String name, String displayStringKey) {
		_internalName = name;
		_displayStringKey = displayStringKey;
		_noBlanksName = FileUtil.removeBlanks(name);
		return;
	}

	@Override
	public String getKey() {
		return _internalName;
	}

	@Override
	public String getLabel(boolean includeDelimiters) {
		// The includeDelimiters flag is ignored; the label is always the bundle string for the
		// display key.
		return Messages.getString(_displayStringKey);
	}

	@Override
	public ModelMethod getUnit() {
		return DefaultMethod.UNDEFINED;
	}

	@Override
	public int getIndex() {
		// Returns -1 rather than an ordinal.
		return -1;
	}

}
