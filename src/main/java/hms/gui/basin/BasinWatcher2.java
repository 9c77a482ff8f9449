/*
 * Model listener that disables the basin editor whenever a save event arrives, whatever the saved
 * flag says. Once detach clears the editor reference, the resulting NullPointerException is
 * ignored.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinWatcher2 extends BasinListenerAdapter3 {
    private BasinEditor editor;
    final BasinEditor owner;

    public BasinWatcher2(BasinEditor owner, BasinEditor editor, BasinModel2 model) {
        super(model);
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public void detach() {
        super.detach();
        this.editor = null;
    }

    @Override
    public void onSave(boolean saved) {
        try {
            this.editor.updateEnabled(false);
        } catch (NullPointerException unused) {
        }
    }
}
