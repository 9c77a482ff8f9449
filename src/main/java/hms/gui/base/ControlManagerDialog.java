/*
 * Lists a project's controls by name in sorted order, with buttons to create, copy, open the
 * properties of, delete and describe the selected one. Each constructor stores the project,
 * attaches a ControlProjectListener to it and a ControlEngineListener to the application engine,
 * places the window and calls buildLayout. List edits go through AddControlItemTask and
 * RemoveControlItemTask, which are queued on the Swing event thread. Deletion is posted to the
 * EventBus as a task, and the other actions open component dialogs. releaseListeners drops the
 * project and detaches both listeners.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.CopyComponentDialog;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.NewComponentDialog;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.Control;
import hms.model.project.ProjectEntry;
import hms.model.project.ProjectEntryComparator;
import hms.task.DeleteTask;
import hms.util.EventBus;
import hms.util.FileUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to handle various control tasks including creating, copying,
 * renaming, deleting, and editing descriptions.
 */
@SuppressWarnings("serial")
public class ControlManagerDialog extends ManagedWindow implements ListSelectionListener {

    /**
     * Project whose controls are managed.
     */
    private Project project;
    /**
     * List displayed in manager.
     */
    JList<String> controlList;
    /**
     * Enabled/disabled depending on list selection.
     */
    private JButton copyButton;
    /**
     * Enabled/disabled depending on list selection.
     */
    private JButton renameButton;
    /**
     * Enabled/disabled depending on list selection.
     */
    private JButton deleteButton;
    /**
     * Enabled/disabled depending on list selection.
     */
    private JButton descriptionButton;
    /**
     * Listens to the project.
     */
    private ControlProjectListener projectListener;
    /**
     * Listens to the engine.
     */
    private ControlEngineListener engineListener;

    /**
     * Constructs dialog.
     *
     * @param frame root window used to tether dialog.
     * @param project DataModel holding current controls.
     */
    public ControlManagerDialog(Frame frame, Project project) {
        super(frame);
        this.project = project;
        // The listeners are built after project is set, because the project listener is given
        // this.project.
        this.projectListener = new ControlProjectListener(this, this, this.project);
        this.engineListener = new ControlEngineListener(this, this, Hms.hmsEngine());

        setTitle(Messages.get("CSMD_Title"));
        setLocationRelativeTo(this.getParent());
        Point p = getParent().getLocation();
        // Offsets the dialog by (175, 150) from the parent's top-left corner, so a parent at (0,
        // 0) puts it at (175, 150). This setLocation replaces the position set by
        // setLocationRelativeTo.
        setLocation(new Point(p.x + 175, p.y + 150));

        buildLayout();
    }

    /**
     * Constructs dialog.
     *
     * @param dialog root window used to tether dialog.
     * @param project DataModel holding current controls.
     */
    public ControlManagerDialog(Dialog dialog, Project project) {
        super(dialog);
        this.project = project;
        this.projectListener = new ControlProjectListener(this, this, this.project);
        this.engineListener = new ControlEngineListener(this, this, Hms.hmsEngine());

        setTitle(Messages.get("CSMD_Title"));
        setLocationRelativeTo(this.getParent());
        Point p = this.getParent().getLocation();
        // Uses the same (175, 150) offset from the parent as the Frame constructor.
        setLocation(new Point(p.x + 175, p.y + 150));

        buildLayout();
    }

    /**
     * Constructs dialog.
     *
     * @param project DataModel holding current controls.
     */
    public ControlManagerDialog(Project project) {
        this.project = project;
        this.projectListener = new ControlProjectListener(this, this, this.project);
        this.engineListener = new ControlEngineListener(this, this, Hms.hmsEngine());

        setTitle(Messages.get("CSMD_Title"));
        // Without a main frame, the dialog is centred on the screen centre by subtracting half its
        // current size: a centre of (960, 540) and a size of 400×300 give (760, 390). Otherwise it
        // sits at (175, 150) from the main frame's location.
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
     * Releases any children dialogs.
     */
    @Override
    public void releaseDialogs() {
        // Reports the close to the application's dialog manager through controlManagerClosed.
        Hms.hmsDialogManager().controlManagerClosed();
    }

    /**
     * Unsubscribes listeners resources.
     */
    @Override
    public void releaseListeners() {
        // Only the project reference is dropped here. Each listener is detached and then nulled,
        // and the caught NullPointerException skips a listener that is already null.
        project = null;
        try {
            projectListener.detach();
            projectListener = null;
        } catch (NullPointerException ignore) {
        }
        try {
            engineListener.detach();
            engineListener = null;
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Builds layout and initializes state of this window.
     */
    @SuppressWarnings("unchecked")
    protected void buildLayout() {
        // Create JList and scroll view
        DefaultListModel<String> model = buildListModel();
        controlList = new JList<>(model);
        // Single selection is used because each action reads the one selected name.
        controlList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        controlList.setVisibleRowCount(12);
        // The dialog itself listens for selection changes, so valueChanged can switch the buttons
        // on and off.
        controlList.addListSelectionListener(this);
        JScrollPane scroller = new JScrollPane(controlList);
        scroller.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Create buttons panel
        JPanel buttonPanel = new JPanel();
        JButton newButton = new JButton(Messages.get("CSMD_New"));
        newButton.setToolTipText(Messages.get("CSMD_New_TT"));
        newButton.addActionListener(new NewControlListener(this));
        // New needs no selection but is disabled when ErrorProcessor reports that project files
        // cannot be saved. valueChanged never touches this button, so it stays in the state set
        // here.
        if (!ErrorProcessor.canProjectFilesBeSaved()) {
            newButton.setEnabled(false);
        }
        copyButton = new JButton(Messages.get("CSMD_Copy"));
        copyButton.setToolTipText(Messages.get("CSMD_Copy_TT"));
        // Copy, rename, delete and description start disabled, and only valueChanged enables them.
        copyButton.setEnabled(false);
        copyButton.addActionListener(new CopyControlListener(this));
        renameButton = new JButton(Messages.get("CSMD_Rename"));
        renameButton.setToolTipText(Messages.get("CSMD_Rename_TT"));
        renameButton.setEnabled(false);
        renameButton.addActionListener(new RenameControlListener(this));
        deleteButton = new JButton(Messages.get("CSMD_Delete"));
        deleteButton.setToolTipText(Messages.get("CSMD_Delete_TT"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteControlListener(this));
        descriptionButton = new JButton(Messages.get("CSMD_Description"));
        descriptionButton.setToolTipText(Messages.get("CSMD_Description_TT"));
        descriptionButton.setEnabled(false);
        descriptionButton.addActionListener(new DescribeControlListener(this));
        // The buttons fill the even rows 0 to 8 of column 1, with 4-pixel vertical struts on the
        // odd rows and 8-pixel horizontal struts in columns 0 and 2. HORIZONTAL fill gives every
        // button the width of the widest one.
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 8;
        c.gridheight = 7;
        buttonPanel.add(Box.createHorizontalStrut(8), c);
        c.gridheight = 1;
        c.gridx = 1;
        buttonPanel.add(newButton, c);
        c.gridy = 1;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 2;
        buttonPanel.add(copyButton, c);
        c.gridy = 3;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 4;
        buttonPanel.add(renameButton, c);
        c.gridy = 5;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 6;
        buttonPanel.add(deleteButton, c);
        c.gridy = 7;
        buttonPanel.add(Box.createVerticalStrut(4), c);
        c.gridy = 8;
        buttonPanel.add(descriptionButton, c);
        c.gridheight = 7;
        c.gridx = 2;
        c.gridy = 0;
        buttonPanel.add(Box.createHorizontalStrut(8), c);

        // Build window
        JPanel rv = new JPanel();
        // An empty 10-pixel margin lies outside the titled border.
        rv.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10),
                BorderFactory.createTitledBorder(Messages.get("CSMD_Current"))));
        rv.setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 2;
        // The list alone has weight and fills both ways, so it takes all extra room on resize
        // while the button panel keeps its preferred size at the top.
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
     * Creates a new control via dialog.
     */
    protected void newControl() {
        // This method only opens a NewComponentDialog for the CONTROL node type.
        NewComponentDialog dialog
                = new NewComponentDialog(this, NodeType.CONTROL);
        dialog.display();
    }

    /**
     * Creates a copy of the selected control.
     */
    protected void copyControl() {
        // Disables the dialogs held by the application's dialog manager before the copy starts.
        Hms.hmsDialogManager().setDialogsEnabled(false);
        // the open editors' edits reach the model before it is copied, as the explorer's copy does
        MainFrame hmsFrame = Hms.hmsFrame();
        if (hmsFrame != null) {
            hmsFrame.getEditorPanel().applyEdits();
        }
        String name = controlList.getSelectedValue();
        // This relies on the selected name having an entry. saveControl runs before openControl,
        // so the copy dialog receives the control as opened after that save.
        ProjectEntry entry = project.getControlInfo(name);
        project.saveControl();
        Control control = project.openControl(entry.getName());
        CopyComponentDialog dialog = new CopyComponentDialog(this, control);
        dialog.buildUi();
    }

    /**
     * Renames selected control.
     */
    protected void renameControl() {
        String name = controlList.getSelectedValue();
        // A name with no entry does nothing; otherwise the control is opened and handed to its
        // properties dialog.
        ProjectEntry entry = project.getControlInfo(name);
        if (entry != null) {
            Control control = project.openControl(entry.getName());
            ItemPropertiesDialog dialog
                    = new ItemPropertiesDialog(this, control);
            dialog.display();
        }
    }

    /**
     * Removes selected control after prompting.
     */
    protected void deleteControl() {
        // This relies on a selection, since the delete button is enabled only while an entry is
        // selected.
        String name = controlList.getSelectedValue();

        // Prompt for delete
        if (DataStore.getSettings().isConfirmDeletes()) {
            String question = Messages.get("PE1_DeleteMessage_Control");
            // JOptionPane's OK_OPTION has the same value as YES_OPTION, so the test below accepts
            // an OK press.
            int rv = JOptionPane.showConfirmDialog(this,
                    MessageFormat.format(question, name),
                    project.name(),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (rv == JOptionPane.YES_OPTION) {
                // Posts a DeleteTask for the control's name to the EventBus, with no value
                // attached.
                EventBus.post(new DeleteTask(NodeType.CONTROL, name));
            }
        } else {
            // When confirmation is off, the task is posted at once.
            EventBus.post(new DeleteTask(NodeType.CONTROL, name));
        }
    }

    /**
     * Opens the description dialog for the selected control; controls other
     * than the open one are loaded from file and shown read-only.
     */
    protected void editControl() {
        Object dialog = null;
        Control control = null;
        String name = controlList.getSelectedValue();

        // When the selected name matches the open control under DataUtil's name comparator, the
        // description dialog opens on that control object. A NullPointerException there is
        // ignored.
        control = project.control();
        if (control != null && DataUtil.getNameComparator().equals(name, control.name())) {
            try {
                ItemDescriptionDialog d
                        = new ItemDescriptionDialog(this, control);
                d.display();
            } catch (NullPointerException ignore) {
            }
        } else {
            try {
                // Any other control is loaded from the path built by resolving its entry's id
                // against the project directory, and the dialog is set to save back to that same
                // path when it closes.
                ProjectEntry entry = project.getControlInfo(name);
                String path = FileUtil.resolvePath(project.projectDirectory(), entry.getId());
                control = Control.load(path);
                ItemDescriptionDialog d = new ItemDescriptionDialog(this, control);
                d.setSaveOnClose(true);
                d.setFilename(path);
                d.display();
            } catch (NullPointerException ex) {
                JOptionPane.showMessageDialog(this,
                        MessageFormat.format("Unable to load control \"{0}\".", name),
                        project.name(),
                        JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * Removes given item from list.
     *
     * @param name name of control to remove.
     */
    protected void removeControlName(String name) {
        // The edit is queued with invokeLater, so the list model changes on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new RemoveControlItemTask(this, name));
    }

    /**
     * Adds given item to list.
     *
     * @param name name of control to add.
     */
    protected void addControlName(String name) {
        // Queued the same way as removeControlName.
        SwingUtilities.invokeLater(new AddControlItemTask(this, name));
    }

    /**
     * Returns a model for entries in the dialog.
     */
    private DefaultListModel<String> buildListModel() {
        DefaultListModel<String> model = new DefaultListModel<>();
        // Sorts the project's control list with ProjectEntryComparator, then adds each name in
        // that order.
        List<ProjectEntry> controls = project.controlList();
        Collections.sort(controls, new ProjectEntryComparator());

        for (ProjectEntry entry : controls) {
            model.addElement(entry.getName());
        }

        return model;
    }

    /**
     * Enables/disables button states depending on list selection.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still adjusting are skipped.
        if (e.getValueIsAdjusting()) {
            return;
        }

        // Disable all buttons...
        copyButton.setEnabled(false);
        // All four buttons are disabled first, so a deselection or a project whose files cannot be
        // saved leaves them off.
        renameButton.setEnabled(false);
        deleteButton.setEnabled(false);
        descriptionButton.setEnabled(false);

        // If files can be saved and something is selected, enable the buttons
        if (ErrorProcessor.canProjectFilesBeSaved()
                && asForecastList(e.getSource()).getSelectedIndex() >= 0) {
            copyButton.setEnabled(true);
            renameButton.setEnabled(true);
            deleteButton.setEnabled(true);
            descriptionButton.setEnabled(true);
        }
    }

}
