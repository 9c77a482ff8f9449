/*
 * Lists the names of the break points in a basin's extent in sorted order, with buttons to import,
 * open the properties of, delete and describe the selected one. Each constructor acquires the
 * basin model from its holder, registers a BasinChangeListener that closes the window on a basin
 * change and a BasinModelListener that follows added, removed and renamed break points, then
 * places the window and calls buildLayout. The model listener's list edits run through
 * AddBasinItemTask and RemoveBasinItemTask on the Swing event thread. releaseListeners releases
 * the project's proxy for the basin, drops the model and detaches both listeners.
 */
package hms.gui.base;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.actions2.MainFrame;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinInfo;
import hms.model.basin.layer.BasinInfoComparator;
import hms.model.data.DataStore;
import hms.task.DeleteTask;
import hms.util.EventBus;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for managing the break points of a basin, including importing,
 * renaming, deleting, and editing their descriptions.
 */

@SuppressWarnings("serial")
public class BasinManagerDialog extends ManagedWindow implements ListSelectionListener {

    /**
     * Basin whose break points are managed.
     */
    private BasinModel2 basin;
    /**
     * List displayed in manager.
     */
    JList<String> basinList;
    /** Enabled/disabled depending on list selection */
    private JButton renameButton;
    /** Enabled/disabled depending on list selection */
    private JButton deleteButton;
    /** Enabled/disabled depending on list selection */
    private JButton descriptionButton;
    /** Closes this window when the basin changes */
    private BasinChangeListener basinEventListener;
    /** Updates the list as break points are added, removed or renamed */
    private BasinModelListener basinModelListener;

    /**
     * Constructs dialog.
     *
     * @param frame root window used to tether dialog.
     * @param basinModel holder of the basin whose break points are managed.
     */
    public BasinManagerDialog(Frame frame, BasinModel3 basinModel) {
        super(frame);
        // The model is acquired before the listeners are built, because BasinModelListener takes
        // the model's extent and the title uses its name.
        this.basin = basinModel.acquireModel();
        this.basinEventListener = new BasinChangeListener(this, this);
        this.basinModelListener = new BasinModelListener(this, this, basin.getExtent());
        StringBuilder sb = new StringBuilder(Messages.get("BPMD_Title"));
        sb.append(" [");
        sb.append(basin.name());
        sb.append("]");
        this.setTitle(sb.toString());
        this.setLocationRelativeTo(this.getParent());
        // Places the dialog 175 pixels right of and 150 pixels below the parent's top-left corner;
        // a parent at (100, 50) puts it at (275, 200). This setLocation replaces the position set
        // by setLocationRelativeTo just above.
        Point p = this.getParent().getLocation();
        this.setLocation(new Point(p.x + 175, p.y + 150));
        buildLayout();
    }

    /**
     * Constructs dialog.
     *
     * @param dialog root window used to tether dialog.
     * @param basinModel holder of the basin whose break points are managed.
     */
    public BasinManagerDialog(Dialog dialog, BasinModel3 basinModel) {
        super(dialog);
        this.basin = basinModel.acquireModel();
        this.basinEventListener = new BasinChangeListener(this, this);
        this.basinModelListener = new BasinModelListener(this, this, basin.getExtent());
        StringBuilder sb = new StringBuilder(Messages.get("BPMD_Title"));
        sb.append(" [");
        sb.append(basin.name());
        sb.append("]");
        this.setTitle(sb.toString());
        this.setLocationRelativeTo(this.getParent());
        // Uses the same (175, 150) offset from the parent as the Frame constructor.
        Point p = this.getParent().getLocation();
        this.setLocation(new Point(p.x + 175, p.y + 150));
        buildLayout();
    }

    /**
     * Constructs dialog.
     *
     * @param basinModel holder of the basin whose break points are managed.
     */
    public BasinManagerDialog(BasinModel3 basinModel) {
        this.basin = basinModel.acquireModel();
        this.basinEventListener = new BasinChangeListener(this, this);
        this.basinModelListener = new BasinModelListener(this, this, basin.getExtent());
        StringBuilder sb = new StringBuilder(Messages.get("BPMD_Title"));
        sb.append(" [");
        sb.append(basin.name());
        sb.append("]");
        setTitle(sb.toString());
        // Without a main frame, the dialog is centred on the screen centre by subtracting half its
        // current size: a centre of (960, 540) and a size of 400×300 give (760, 390). Otherwise it
        // sits at the main frame's location plus (175, 150).
        MainFrame f = Hms.hmsFrame();
        if (f == null) {
            this.setLocationRelativeTo(null);
            Point homePoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            this.setLocation(new Point(
                    homePoint.x - this.getSize().width / 2,
                    homePoint.y - this.getSize().height / 2));
        } else {
            this.setLocationRelativeTo(f);
            Point p = Hms.hmsFrame().getLocation();
            this.setLocation(new Point(p.x + 175, p.y + 150));
        }
        buildLayout();
    }

    /**
     * Unsubscribes listeners resources.
     */
    @Override
    public void releaseListeners() {
        // The proxy is looked up by the basin's name, so this call must come before basin is
        // cleared on the next line.
        DataStore.getProject().getBasinProxy(basin.name()).release();
        basin = null;
        // The caught NullPointerException skips a listener whose field is already null.
        try {
            basinEventListener.unregister();
            basinEventListener = null;
        } catch (NullPointerException ignore) {
        }
        try {
            basinModelListener.detach();
            basinModelListener = null;
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Releases any children dialogs.
     */
    @Override
    public void releaseDialogs() {
        // Reports the close to the application's dialog manager through breakPointsManagerClosed.
        Hms.hmsDialogManager().breakPointsManagerClosed();
    }

    /**
     * Builds layout and initializes state of this window.
     */
    @SuppressWarnings("unchecked")
    protected void buildLayout() {
        // Create JList and scroll view
        DefaultListModel<String> model = buildListModel();
        // basinList has package visibility because AddBasinItemTask and RemoveBasinItemTask edit
        // its model through the owner.
        basinList = new JList<>(model);
        // Single selection is used because each button action reads the one selected value.
        basinList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        basinList.setVisibleRowCount(12);
        // The dialog itself listens for selection changes, so valueChanged can switch the buttons
        // on and off.
        basinList.addListSelectionListener(this);
        JScrollPane scroller = new JScrollPane(basinList);
        scroller.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Create buttons panel
        JPanel buttonPanel = new JPanel();
        JButton importButton = new JButton(Messages.get("BPMD_Import"));
        importButton.setToolTipText(Messages.get("BPMD_Import_TT"));
        importButton.setEnabled(true);
        // Import stays enabled because it needs no selection; it opens an ImportBasinDialog for
        // the whole basin next to this window.
        importButton.addActionListener((ActionEvent evt) -> {
            JDialog dialog = new ImportBasinDialog(basin);
            dialog.setLocationRelativeTo(BasinManagerDialog.this);
            dialog.setVisible(true);
        });
        renameButton = new JButton(Messages.get("BPMD_Rename"));
        renameButton.setToolTipText(Messages.get("BPMD_Rename_TT"));
        // Rename, delete and description start disabled, and only valueChanged enables them.
        renameButton.setEnabled(false);
        renameButton.addActionListener(new BasinRenameListener(this));
        deleteButton = new JButton(Messages.get("BPMD_Delete"));
        deleteButton.setToolTipText(Messages.get("BPMD_Delete_TT"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new BasinDeleteListener(this));
        descriptionButton = new JButton(Messages.get("BPMD_Description"));
        descriptionButton.setToolTipText(Messages.get("BPMD_Description_TT"));
        descriptionButton.setEnabled(false);
        descriptionButton.addActionListener(new BasinDescriptionListener(this));
        // The buttons run down column 1 on even rows, with 4-pixel vertical struts on the odd rows
        // between them and 8-pixel horizontal struts in columns 0 and 2. HORIZONTAL fill stretches
        // each button to the column's width, so all buttons are as wide as the widest one.
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 8;
        c.gridheight = 5;
        buttonPanel.add(Box.createHorizontalStrut(8), c);
        c.gridheight = 1;
        c.gridx = 1;
        buttonPanel.add(importButton, c);
        c.gridy = 1;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 2;
        buttonPanel.add(renameButton, c);
        c.gridy = 3;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 4;
        buttonPanel.add(deleteButton, c);
        c.gridy = 5;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 6;
        buttonPanel.add(descriptionButton, c);
        c.gridheight = 5;
        c.gridx = 2;
        c.gridy = 0;
        buttonPanel.add(Box.createHorizontalStrut(8), c);

        // Build window
        JPanel rv = new JPanel();
        // An empty 10-pixel margin lies outside the titled border that surrounds the list and the
        // buttons.
        rv.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10),
                BorderFactory.createTitledBorder(Messages.get("BPMD_Current"))));
        rv.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 2;
        // Only the list has weight and fills both ways, so it takes all extra space on resize; the
        // button panel has zero weight and no fill, so it keeps its preferred size at the top.
        c.weightx = 2.0;
        c.weighty = 2.0;
        c.insets = new Insets(4, 4, 4, 0);
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        rv.add(scroller, c);
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(4, 0, 0, 0);
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.NONE;
        rv.add(buttonPanel, c);

        getContentPane().add(rv);
    }

    /**
     * Opens the properties dialog of the selected break point.
     */
    protected void renameBasin() {
        // This relies on a selection, since the rename button is enabled only while an entry is
        // selected. The properties dialog receives the break point found under that name together
        // with the project's proxy for the basin.
        String name = basinList.getSelectedValue();
        BasinInfo info
                = basin.getExtent().findBreakPoint(name);
        ItemPropertiesDialog dialog
                = new ItemPropertiesDialog(this, info, DataStore.getProject().getBasinProxy(basin.name()));
        dialog.display();
    }

    /**
     * Removes selected break point.
     */
    protected void deleteBasin() {
        String name = basinList.getSelectedValue();
        if (DataStore.getSettings().isConfirmDeletes()) {
            // Prompt for delete
            String question = Messages.get("PE1_DeleteMessage_BreakPoint");
            // JOptionPane's OK_OPTION has the same value as YES_OPTION, so the test below accepts
            // an OK press.
            int rv = JOptionPane.showConfirmDialog(this,
                    MessageFormat.format(question, name),
                    basin.name(),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (rv == JOptionPane.YES_OPTION) {
                // The deletion is posted to the EventBus as a DeleteTask for the break point's
                // name, with the basin attached as the task's value.
                DeleteTask task = new DeleteTask(NodeType.BREAK_POINT, name);
                task.setValue(basin);
                EventBus.post(task);
            }
        } else {
            // When confirmation is off, the same task is posted at once.
            DeleteTask task = new DeleteTask(NodeType.BREAK_POINT, name);
            task.setValue(basin);
            EventBus.post(task);
        }
    }

    /**
     * Shows description of selected break point.
     */
    protected void showDescription() {
        String name = basinList.getSelectedValue();
        BasinInfo info
                = basin.getExtent().findBreakPoint(name);

        Object wnd = null;
        // Nothing opens when no break point has the selected name. A NullPointerException while
        // the dialog is built or shown is caught and ignored.
        if (info != null) {
            try {
                ItemDescriptionDialog dialog
                        = new ItemDescriptionDialog(this, info);
                dialog.setSource(basin);
                dialog.display();
            } catch (NullPointerException ignore) {
            }
        }
    }

    /**
     * Removes given item from list.
     *
     * @param name name of break point to remove.
     */
    protected void removeBasinName(String name) {
        // The edit is queued with invokeLater, so the list model changes on the event dispatch
        // thread whichever thread reports the removal.
        SwingUtilities.invokeLater(new RemoveBasinItemTask(this, name));
    }

    /**
     * Adds given item to list.
     *
     * @param name name of break point to add.
     */
    protected void addBasinName(String name) {
        // Queued the same way as removeBasinName; the task inserts the name at its sorted place.
        SwingUtilities.invokeLater(new AddBasinItemTask(this, name));
    }

    /**
     * Builds model for list of break points.
     */
    private DefaultListModel<String> buildListModel() {
        // The break points from copyBreakPoints are sorted with BasinInfoComparator before their
        // names are added, while later inserts keep the order with DataUtil's name comparator.
        DefaultListModel<String> model = new DefaultListModel<>();
        List<BasinInfo> basins
                = basin.getExtent().copyBreakPoints();
        Collections.sort(basins, new BasinInfoComparator());

        for (BasinInfo basin : basins) {
            model.addElement(basin.getName());
        }

        return model;
    }

    /**
     * Enables/disables button states depending on list selection.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still adjusting are skipped, so only the final event
        // is acted on.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Disable all buttons...
        renameButton.setEnabled(false);
        // All buttons are disabled first, so a deselection or a basin that may not be saved leaves
        // them off.
        deleteButton.setEnabled(false);
        descriptionButton.setEnabled(false);

        // If saving is permitted and something is selected, enable the buttons
        if (basin.savePermitted()
                && asForecastList(e.getSource()).getSelectedIndex() >= 0) {
            renameButton.setEnabled(true);
            deleteButton.setEnabled(true);
            descriptionButton.setEnabled(true);
        }
    }

}
