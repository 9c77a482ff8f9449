/*
 * Basin listener that closes its editor frame once a model run ends.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel3;

import javax.swing.SwingUtilities;

class DisposingBasinHandler extends BasinAdapter {

    final ElementEditorFrame owner;

    DisposingBasinHandler(ElementEditorFrame owner, BasinModel3 manager) {
        super(manager);
        this.owner = owner;
    }

    @Override
    public void onRunEnded() {
        // Unregisters first so this handler gets no further basin callbacks, then queues dispose()
        // on the event dispatch thread, where Swing frames are meant to be disposed.
        super.unregister();
        final ElementEditorFrame frame = owner;
        SwingUtilities.invokeLater(() -> frame.dispose());
    }
}
