/*
 * Bridges basin renames to the editor header: each onNameChanged call writes the new name into the
 * panel's name field.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinNameListener extends BasinListenerAdapter3 {
    final BasinEditorPanel basinEditor;

    BasinNameListener(final BasinEditorPanel basinEditor, final BasinModel2 basinModel) {
        super(basinModel);
        this.basinEditor = basinEditor;
    }

    @Override
    public void onNameChanged(String name) {
        this.basinEditor.nameField.setLabelText(name);
    }
}
