/*
 * Keeps an element editor's basin-name label in step with the basin model by copying each new
 * basin name into the editor's basinNameValue label.
 */
package hms.gui.g.element;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinNameListener extends BasinListenerAdapter3 {

    final ElementEditor editor;

    BasinNameListener(ElementEditor editor, BasinModel2 model) {
        super(model);
        this.editor = editor;
    }

    @Override
    public void onNameChanged(String basinName) {
        editor.basinNameValue.setLabelText(basinName);
    }

}
