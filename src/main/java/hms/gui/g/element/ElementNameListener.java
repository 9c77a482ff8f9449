/*
 * Follows a reservoir and copies its new name into the element editor's name label each time the
 * name property changes; the old name is not used.
 */
package hms.gui.g.element;

import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;

class ElementNameListener extends StructureListenerAdapter {

    final ElementEditor editor;

    ElementNameListener(ElementEditor editor, Reservoir reservoir) {
        super(reservoir);
        this.editor = editor;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        editor.elementNameValue.setLabelText(newName);
    }

}
