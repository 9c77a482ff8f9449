// Stand-in for mil.army.usace.hec.vortex.ui.Util (outside library, not served): Swing list helpers.
package mil.army.usace.hec.vortex.ui;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

public final class Util {
    private Util() {
    }

    /** The list's model as a DefaultListModel, replacing another kind of model by an editable copy. */
    public static <T> DefaultListModel<T> getDefaultListModel(JList<T> list) {
        ListModel<T> model = list.getModel();
        if (model instanceof DefaultListModel<T> d) {
            return d;
        }
        DefaultListModel<T> copy = new DefaultListModel<>();
        for (int i = 0; i < model.getSize(); i++) {
            copy.addElement(model.getElementAt(i));
        }
        list.setModel(copy);
        return copy;
    }
}
