package hms.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel showing a list of components, each a ComponentEntry, with a field for editing the selected
 * one. Entries tell the panel when their dirty bit changes.
 */
public class ComponentListPanel extends JPanel {

    /**
     * The edit field; EnableFieldTask and DisableFieldTask switch it on the event thread.
     */
    final JTextField editField = new JTextField();

    public ComponentListPanel() {
        super(new BorderLayout());
        add(editField, BorderLayout.SOUTH);
    }

    /**
     * Called by an entry whose dirty bit changed; redraws the list so the entry shows its new state.
     */
    void dirtyStateChanged() {
        repaint();
    }
}
