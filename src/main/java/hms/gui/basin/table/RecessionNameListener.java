/*
 * Keeps a RecessionModel's name in step with its basin: each rename stores the new name in the
 * model's field and fires a "name" property change through the model.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Listens for name changes.
 */
class RecessionNameListener extends BasinEditorBase {

	final RecessionModel model;

	RecessionNameListener(RecessionModel model,
			Identifiable owner) {
		super(owner);
		this.model = model;
	}

	@Override
	public void onPropertyChanged(String oldValue, String newValue) {
		model.name = newValue;
		model.changeSupport.firePropertyChange("name", oldValue, newValue);
	}
}
