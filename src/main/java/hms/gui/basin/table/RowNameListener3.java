/*
 * Watches an element's name and copies each rename into its KWaveTransformRow.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class RowNameListener3 extends BasinEditorBase {

	final KWaveTransformRow row;


	RowNameListener3(final KWaveTransformRow r, final Identifiable i) {
		super(i);
		this.row = r;
	}


	@Override
	public void onPropertyChanged(String oldName, String newName) {
		// The name is set before the event fires, so listeners calling getName see the new value.
		row.name = newName;
		row.changeSupport.firePropertyChange("name", oldName, newName);
	}
}
