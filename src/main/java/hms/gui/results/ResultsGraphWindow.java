package hms.gui.results;

import hec.gfx2d.G2dObject;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A graph window that displays curves supplied by the caller.
 */
public class ResultsGraphWindow
        extends AbstractGraphDialog
        implements GraphOwner {

    public ResultsGraphWindow() throws HeadlessException {
        super();
        setIconImage(IconStore.getIcon("EX_Graph").getImage());
        setResizable(true);
        // Window events reach processWindowEvent even when no window listener is registered.
        enableEvents(WindowEvent.WINDOW_EVENT_MASK);
        // The frame never closes itself; WINDOW_CLOSING is handled in processWindowEvent.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    @Override
    public void close() {
        // Deferred to the EDT. Because of the isVisible guard, only the first call after showing
        // tears down. The panel is disposed before being dropped, as in closeNow.
        SwingUtilities.invokeLater(() -> {
            if (isVisible()) {
                this.setVisible(false);
                graphPanel.dispose();
                this.graphPanel = null;
                this.dispose();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. Disposes the panel before dropping the reference.
     * Does nothing when hidden.
     */
    public void closeNow() {
        if (isVisible()) {
            this.setVisible(false);
            graphPanel.dispose();
            this.graphPanel = null;
            this.dispose();
        }
    }

    /**
     * Removes the edit menu's separator and the two items after it (positions 2 to 4), as
     * AbstractGraphDialog.initialize does; createContent alone leaves the menus as built.
     */
    public void removeEditMenuItems() {
        JPopupMenu editMenu = getEditMenu().getPopupMenu();
        // Highest position first, so the lower positions do not shift.
        editMenu.remove(4);
        editMenu.remove(3);
        editMenu.remove(2);
    }

    @Override
    public void processWindowEvent(WindowEvent e) {
        // Closing is consumed here and never passed to the superclass; every other event is.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.closeNow();
        } else {
            super.processWindowEvent(e);
        }
    }

    /**
     * Prints the graph.
     */
    public void print() {
        PrintManager.print(graphPanel, true);
    }

    /**
     * Sets the curves on the graph.
     *
     * @param newCurves List of data sets to graph.
     */
    public void setCurves(List<G2dObject> newCurves) {
        // Run on the EDT
        SwingUtilities.invokeLater(() -> {
            ((ResultsGraphPanel2) graphPanel).setCurves(newCurves);
        });
    }

    @Override
    public void createContent() {
        // Run on EDT
        SwingUtilities.invokeLater(() -> {
            // Title
            this.setTitle(Messages.getText("Graph_Title"));
            // Contents
            Container panel = getContentPane();
            panel.removeAll();
            // Each createContent call replaces the panel with a new ResultsGraphPanel2.
            graphPanel = new ResultsGraphPanel2(this);
            panel.setLayout(new BorderLayout());
            panel.add(graphPanel, BorderLayout.CENTER);
            // initializePanel queues its work, so it runs after this task ends, once the panel and
            // toolbar are in place.
            initializePanel();

            JToolBar toolbar = createToolBar();
            panel.add(toolbar, BorderLayout.WEST);
            setSize(600, 500);
            // Location
            int top = 250;
            int left = 250;
            // Without a main frame the window opens at 250,250; otherwise it opens at the main
            // frame's top-left corner.
            if (Hms.hmsFrame() != null) {
                Point location = Hms.hmsFrame().getLocation();
                left = location.x;
                top = location.y;
            }
            setLocation(left, top);
            // Visibility
            setVisible(true);
            getContentPane().setVisible(true);
        });
    }

    public void initializePanel() {
        // Run on the EDT
        SwingUtilities.invokeLater(() -> {
            graphPanel.initialize();
            // initGraph is queued again so that it runs after initialize and after any events
            // queued in between.
            SwingUtilities.invokeLater(() -> {
                initGraph();
            });
        });
    }

    /**
     * Creates the vertical toolbar with the pointer and zoom buttons.
     */
    protected JToolBar createToolBar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setOrientation(SwingConstants.VERTICAL);

        JToggleButton btnPointer = new JToggleButton();
        btnPointer.setIcon(hms.IconStore.getIcon("TOOLBAR_Pointer_Default"));
        btnPointer.setRolloverIcon(hms.IconStore.getIcon("TOOLBAR_Pointer_MouseOver"));
        btnPointer.setPressedIcon(hms.IconStore.getIcon("TOOLBAR_Pointer_Selected"));
        btnPointer.setSelectedIcon(hms.IconStore.getIcon("TOOLBAR_Pointer_Selected"));
        btnPointer.setBorderPainted(false);
        btnPointer.setFocusPainted(false);
        btnPointer.setContentAreaFilled(false);
        // The 26x26 size is pinned as minimum, maximum and preferred so the toolbar layout cannot
        // resize the button.
        Dimension size = new Dimension(26, 26);
        btnPointer.setMinimumSize(size);
        btnPointer.setMaximumSize(size);
        btnPointer.setPreferredSize(size);
        btnPointer.setToolTipText(hms.Messages.getText("Graph_Arrow_TT"));
        btnPointer.addActionListener(a -> {
            graphPanel.usePointerAdapter();
        });

        JToggleButton btnZoom = new JToggleButton();
        btnZoom.setIcon(hms.IconStore.getIcon("TOOLBAR_Zoom_Default"));
        btnZoom.setRolloverIcon(hms.IconStore.getIcon("TOOLBAR_Zoom_MouseOver"));
        btnZoom.setPressedIcon(hms.IconStore.getIcon("TOOLBAR_Zoom_Selected"));
        btnZoom.setSelectedIcon(hms.IconStore.getIcon("TOOLBAR_Zoom_Selected"));
        btnZoom.setBorderPainted(false);
        btnZoom.setFocusPainted(false);
        btnZoom.setContentAreaFilled(false);
        size = new Dimension(26, 26);
        btnZoom.setMinimumSize(size);
        btnZoom.setMaximumSize(size);
        btnZoom.setPreferredSize(size);
        btnZoom.setToolTipText(hms.Messages.getText("Graph_Zoom_TT"));
        btnZoom.addActionListener(a -> {
            graphPanel.useZoomAdapter();
        });

        // The group makes pointer and zoom mutually exclusive. Selecting the pointer here fires no
        // action event, so this call does not invoke usePointerAdapter.
        ButtonGroup group = new ButtonGroup();
        group.add(btnPointer);
        group.add(btnZoom);
        btnPointer.setSelected(true);
        toolbar.add(btnPointer);
        toolbar.add(btnZoom);
        return toolbar;
    }

    // The curves come from the caller, so the window belongs to no compute and has no keys.

    @Override
    public ComputeType getProject() {
        return null;
    }

    @Override
    public String getProjectKey() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getKeyName() {
        return "";
    }

    @Override
    public String getTableId() {
        return "";
    }
}
