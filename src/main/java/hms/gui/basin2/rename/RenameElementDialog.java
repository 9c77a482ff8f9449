/*
 * Builds a modal dialog that lists a basin's elements for renaming and remembers its window
 * position and size between openings. The constructor only sets window flags; layoutDialog defers
 * the real setup to the event dispatch thread. There it restores the saved bounds, acquires the
 * basin model, builds the sort panel, table and buttons through a RenameTablePanel, and shows the
 * dialog. Apply and OK write pending renames through that panel, and close releases the basin that
 * was acquired during layout and then disposes the window.
 */
package hms.gui.basin2.rename;

import hms.IconStore;
import hms.Messages;
import hms.gui.WindowStateStorable;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class RenameElementDialog extends JDialog implements WindowStateStorable {
    private final transient BasinModel3 basin;
    private RenameTablePanel renameTable;

    public RenameElementDialog(BasinModel3 basin) {
            setIconImage(IconStore.getIcon("EX_Basin").getImage());
            setResizable(true);
            // Window events must be enabled so that processWindowEvent below sees the closing
            // event even when no window listener is registered.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            // This keeps Swing from hiding the dialog on its own when the close button is pressed;
            // close() does the hiding and the basin release instead.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            this.basin = basin;

            layoutDialog();
    }

    private void layoutDialog() {

        // Everything in this block runs later on the event dispatch thread, so the constructor
        // returns before the dialog is sized, populated or shown.
        SwingUtilities.invokeLater(() -> {
            setMinimumSize(new Dimension(300, 350));

            // This runs before sizing so the listener that saves state and any saved location are
            // in place first.
            restoreBounds();
            Dimension preferredSize = loadSize();

            // A stored size wins. Without one the dialog opens at 750 by 350, which the 300 by 350
            // minimum still allows.
            if (preferredSize != null) {
                setPreferredSize(preferredSize);
                setSize(getPreferredSize());
            } else {
                setSize(750, 350);
            }

            // Modal is set before the setVisible call at the end, so showing the dialog blocks
            // input to other windows until it is closed.
            setModal(true);

            setTitle(Messages.getText("RenameElementEditor_Title").concat(" [" + basin.getNameSync() + "]"));
            // The model acquired here is released in close(), so every path out of the dialog must
            // go through close().
            final BasinModel2 model = basin.acquireModel();

            // need a reference to update elements on apply change
            renameTable = new RenameTablePanel(model);

            JPanel sortPanel = renameTable.createSortPanel();
            JPanel buttonPanel = createButtonPanel();
            JScrollPane scrollPane = renameTable.createScrollPane();

            // Panel to hold the scroll pane, add some formatting to it while we are at it
            JPanel tablePanel = new JPanel();
            tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.PAGE_AXIS));
            tablePanel.add(scrollPane);
            tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            add(sortPanel, BorderLayout.PAGE_START);
            add(tablePanel, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.PAGE_END);

            setVisible(true);
        });

    }


    private JPanel createButtonPanel() {
        // button to allow update to elements without closing the window
        JButton applyButton = new JButton(Messages.getText("Global_Apply"));
        applyButton.setToolTipText(Messages.getText("Global_Apply_TT"));
        // Writes the renames and then reruns the current sort and filter, because saveEdits alone
        // reloads the full element list; the dialog stays open.
        applyButton.addActionListener(e -> {
            renameTable.saveEdits();
            renameTable.onSortChanged(renameTable.sortBox);
        });

        JButton cancelButton = new JButton(Messages.getText("RenameElementEditor_Cancel"));
        // Cancel closes without saving, so any new names typed in the table are dropped.
        cancelButton.addActionListener(e -> close());

        JButton okButton = new JButton(Messages.getText("RenameElementEditor_OK"));
        // OK saves before closing, so the renames reach the basin model while it is still
        // acquired.
        okButton.addActionListener(e -> {
            renameTable.saveEdits();
            close();
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(applyButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));

        return buttonPanel;
    }

    @Override
    public void processWindowEvent(WindowEvent evt) {
        int id = evt.getID();
        // The title-bar close is routed to close() so it also releases the basin; every other
        // window event keeps the default handling.
        switch (id) {
            case WindowEvent.WINDOW_CLOSING:
                close();
                break;
            default:
                super.processWindowEvent(evt);
                break;
        }
    }

    public void close() {
        // This is deferred to the event thread. The basin is released even if the dialog is
        // already hidden, while hiding and disposing happen only when it is visible.
        SwingUtilities.invokeLater(() -> {
            basin.release();
            if (isVisible()) {
                setVisible(false);
                dispose();
            }
        });
    }

    @Override
    public Component getComponent() {
        return this;
    }


    @Override
    public void saveState() {
        WindowStateStorable.super.saveState();
    }


    @Override
    public Point loadLocation() {
        return WindowStateStorable.super.loadLocation();
    }

    private void restoreBounds() {
        // Registers the listener that saves state on later moves and resizes, then applies any
        // saved location and size; a null from either load leaves the default.
        addComponentListener(new DialogResizeListener(this));
        Point oldLocation = loadLocation();
        if (oldLocation != null) {
            setLocation(oldLocation);
        }
        Dimension preferredSize = loadSize();
        if (preferredSize != null) {
            setPreferredSize(preferredSize);
        }
    }

}
