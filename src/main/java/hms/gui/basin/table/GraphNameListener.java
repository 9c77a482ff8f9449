/*
 * Keeps a GraphModel's name in step with its owner: each rename stores the new name in the model
 * and fires a "name" property change through the model's support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

/**
 * Listens for name changes
 */
class GraphNameListener extends BasinEditorBase {

	final GraphModel model;

	GraphNameListener(GraphModel model,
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
