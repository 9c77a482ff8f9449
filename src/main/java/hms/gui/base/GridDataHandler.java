/*
 * Dialog window that lists the project's terrain names, sorted by the DataUtil collator, and
 * offers new, copy, rename, delete and description actions on the selected one. Each constructor
 * wires two event handlers, then buildLayout fills the list from the TaskManager, and small
 * listener classes route button clicks back to the protected action methods. Later changes reach
 * the list only through addToList and removeFromList, which post AddItemTask and RemoveItemTask to
 * the event thread. valueChanged keeps the four selection buttons in step with the selection, and
 * releaseListeners drops the TaskManager and detaches both handlers.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.geo.MathUtil;
import hms.geo.TaskManager;
import hms.gui.CopyComponentDialog;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.actions2.MainFrame;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.task.DeleteTask;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GridDataHandler 
			extends ManagedWindow 
			implements ListSelectionListener {

	/**
	 * Read by createListModel during buildLayout, so each constructor assigns it before calling
	 * buildLayout; releaseListeners sets it to null.
	 */
	private TaskManager taskManager;
    /**
     * Package-private so AddItemTask and RemoveItemTask can edit its model directly.
     */
    JList<String> terrainList;
    private JButton copyButton;
    private JButton renameButton;
    private JButton deleteButton;
    private JButton descriptionButton;
	/**
	 * Both handlers get this dialog for both of their first two arguments; releaseListeners
	 * detaches each one and nulls the field.
	 */
	private TaskEventHandler modelListener;
	private ProjectChangeHandler engineListener;

	public GridDataHandler(Frame parent, TaskManager taskManager) {
        super(parent);
        this.taskManager = taskManager;
        modelListener = new TaskEventHandler(this, this, this.taskManager);
        engineListener = new ProjectChangeHandler(this, this, Hms.hmsEngine());

        setTitle(Messages.getText("TDMD_Title"));
        setLocationRelativeTo(getParent());
        Point location = getParent().getLocation();
        // This absolute offset from the parent's top-left corner replaces the placement
        // setLocationRelativeTo just made: a parent at (100, 50) puts the dialog at (275, 200).
        setLocation(new Point(location.x + 175, location.y + 150));

		buildLayout();
	}


	/**
	 * Same setup as the Frame constructor, for a dialog parent.
	 */
	public GridDataHandler(Dialog parent, TaskManager taskManager) {
        super(parent);
        this.taskManager = taskManager;
        modelListener = new TaskEventHandler(this, this, this.taskManager);
        engineListener = new ProjectChangeHandler(this, this, Hms.hmsEngine());

        setTitle(Messages.getText("TDMD_Title"));
        setLocationRelativeTo(getParent());
        Point location = getParent().getLocation();
        setLocation(new Point(location.x + 175, location.y + 150));

		buildLayout();
	}


	/**
	 * Used without a parent: it positions against the main frame when one exists, otherwise it
	 * centers on the screen.
	 */
	public GridDataHandler(TaskManager taskManager) {
        this.taskManager = taskManager;
        modelListener = new TaskEventHandler(this, this, this.taskManager);
        engineListener = new ProjectChangeHandler(this, this, Hms.hmsEngine());

        setTitle(Messages.getText("TDMD_Title"));

        MainFrame mainFrame = Hms.hmsFrame();
        if (mainFrame == null) {
            setLocationRelativeTo(null);
            Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            // Centering subtracts half the current size from the screen center point; the size is
            // read before buildLayout adds any content.
            setLocation(new Point(centerPoint.x - getSize().width / 2, centerPoint.y - getSize().height / 2));
        }
        else {
            setLocationRelativeTo(mainFrame);
            Point location = Hms.hmsFrame().getLocation();
            // Same 175, 150 offset the parented constructors use, measured from the main frame.
            setLocation(new Point(location.x + 175, location.y + 150));
        }

		buildLayout();
	}


    @Override
    public void releaseDialogs() {
        Hms.hmsDialogManager().terrainManagerClosed();
    }


    @Override
    public void releaseListeners() {
        taskManager = null;
        // Each detach sits in its own try, so a null handler left by an earlier call does not stop
        // the other one from being released; a repeat call only reaches the catch blocks.
        try {
            modelListener.detach();
            modelListener = null;
        }
        catch (NullPointerException ex) {
            // already released
        }
        try {
			engineListener.detach();
            engineListener = null;
		}
        catch (NullPointerException ex) {
            // already released
        }
    }


	protected void buildLayout() {
        DefaultListModel model = createListModel();
        terrainList = new JList<>(model);
        // Single selection keeps every action tied to the one value getSelectedValue returns.
        terrainList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        terrainList.setVisibleRowCount(12);
        terrainList.addListSelectionListener(this);
        JScrollPane listPane = new JScrollPane(terrainList);
        listPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // With the horizontal scroll bar turned off, names wider than the pane are clipped at its
        // edge.
        listPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        JPanel buttonPanel = new JPanel();
        // Initialize the buttons
        JButton newButton = new JButton(Messages.getText("TDMD_New"));
        newButton.setToolTipText(Messages.getText("TDMD_New_TT"));
        newButton.addActionListener(new NewTerrainListener(this));

        // If the project file cannot be saved disable the ability to add new terrain
        if(!ErrorProcessor.canProjectFilesBeSaved()) {
            newButton.setEnabled(false);
        }

        copyButton = new JButton(Messages.getText("TDMD_Copy"));
        copyButton.setToolTipText(Messages.getText("TDMD_Copy_TT"));
        // Copy, rename, delete and description start disabled; valueChanged turns them on once a
        // row is selected.
        copyButton.setEnabled(false);
        copyButton.addActionListener(new CopyTerrainListener(this));

        renameButton = new JButton(Messages.getText("TDMD_Rename"));
        renameButton.setToolTipText(Messages.getText("TDMD_Rename_TT"));
        renameButton.setEnabled(false);
        renameButton.addActionListener(new RenameTerrainListener(this));

        deleteButton = new JButton(Messages.getText("TDMD_Delete"));
        deleteButton.setToolTipText(Messages.getText("TDMD_Delete_TT"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteTerrainListener(this));

        descriptionButton = new JButton(Messages.getText("TDMD_Description"));
        descriptionButton.setToolTipText(Messages.getText("TDMD_Description_TT"));
        descriptionButton.setEnabled(false);
        descriptionButton.addActionListener(new DescriptionTerrainListener(this));

        buttonPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell; GridBagLayout copies the constraints on
        // each add, so later edits do not move components already added.
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.anchor = GridBagConstraints.CENTER;
        buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonConstraints.ipadx = 8;
        // Column 0 holds an 8-pixel strut spanning seven rows as left padding; buttons then sit in
        // column 1 at rows 0, 2, 4, 6 and 8, with 4-pixel struts in the odd rows between them.
        buttonConstraints.gridheight = 7;
        buttonPanel.add(Box.createHorizontalStrut(8), buttonConstraints);

        buttonConstraints.gridheight = 1;
        // gridx stays 1 for the following adds; only gridy changes from row to row.
        buttonConstraints.gridx = 1;
        buttonPanel.add(newButton, buttonConstraints);

        buttonConstraints.gridy = 1;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);

        buttonConstraints.gridy = 2;
        buttonPanel.add(copyButton, buttonConstraints);

        buttonConstraints.gridy = 3;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);

        buttonConstraints.gridy = 4;
        buttonPanel.add(renameButton, buttonConstraints);

        buttonConstraints.gridy = 5;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);

        buttonConstraints.gridy = 6;
        buttonPanel.add(deleteButton, buttonConstraints);

        buttonConstraints.gridy = 7;
        buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);

        buttonConstraints.gridy = 8;
        buttonPanel.add(descriptionButton, buttonConstraints);

        buttonConstraints.gridheight = 7;
        // A matching 8-pixel strut in column 2 pads the right side.
        buttonConstraints.gridx = 2;
        buttonConstraints.gridy = 0;
        buttonPanel.add(Box.createHorizontalStrut(8), buttonConstraints);


        JPanel mainPanel = new JPanel();
        Border outer = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        Border inner = BorderFactory.createTitledBorder(Messages.getText("TDMD_Current"));
        mainPanel.setBorder(BorderFactory.createCompoundBorder(outer, inner));
        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints listConstraints = new GridBagConstraints();
        listConstraints.gridx = 0;
        listConstraints.gridy = 0;
        listConstraints.gridwidth = 2;
        listConstraints.gridheight = 2;
        // The list spans two columns and two rows with weight 2.0 each way and fills its cell, so
        // it takes all extra space when the window grows, while the zero-weight button panel keeps
        // its preferred size at the top.
        listConstraints.weightx = 2.0;
        listConstraints.weighty = 2.0;
        listConstraints.insets = new Insets(4, 4, 4, 0);
        listConstraints.anchor = GridBagConstraints.NORTH;
        listConstraints.fill = GridBagConstraints.BOTH;
        mainPanel.add(listPane, listConstraints);

        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
        buttonPanelConstraints.gridx = 2;
        buttonPanelConstraints.gridy = 0;
        buttonPanelConstraints.gridwidth = 1;
        buttonPanelConstraints.gridheight = 1;
        buttonPanelConstraints.weightx = 0.0;
        buttonPanelConstraints.weighty = 0.0;
        buttonPanelConstraints.insets = new Insets(4, 0, 0, 0);
        buttonPanelConstraints.anchor = GridBagConstraints.NORTH;
        buttonPanelConstraints.fill = GridBagConstraints.NONE;
        mainPanel.add(buttonPanel, buttonPanelConstraints);

        getContentPane().add(mainPanel);
	}


	protected void newTerrain() {
        // Opens the terrain data wizard owned by this dialog; the list model is not changed here.
        Hms.hmsDialogManager().showTerrainDataWizard(this);
	}


    protected void copyTerrain() {
        // The dialog manager is set inactive before the copy dialog is built.
        Hms.hmsDialogManager().setActive(false);
        // This runs only from the copy button, which valueChanged enables only while a row is
        // selected.
        String selectedValue = terrainList.getSelectedValue();
        MathUtil original = taskManager.findTerrain(selectedValue);
        CopyComponentDialog copyTerrain = new CopyComponentDialog(this, original);
        copyTerrain.buildUi();
    }

    /**
     * rename the currently selected terrain
     */
    protected void renameTerrain(){
        String selectedValue = terrainList.getSelectedValue();
        MathUtil aTerrain = taskManager.findTerrain(selectedValue);
        // If the name no longer maps to a terrain, no dialog opens.
        if(aTerrain != null) {
            ItemPropertiesDialog editDialog = new ItemPropertiesDialog(this, aTerrain);
            editDialog.scheduleInit();
        }
    }


    protected void deleteTerrain() {
        String selectedValue = terrainList.getSelectedValue();
        
        // With confirmation on, the delete is submitted only after OK; Cancel or closing the
        // prompt submits nothing. With it off, the DeleteTask is queued at once.
        if (DataStore.getSettings().isDeleteConfirmationEnabled()) {
        
			String message = Messages.getText("PE1_DeleteMessage_Terrain");
			Object[] args = new Object[1];
			// The selected name fills placeholder {0} of the message text, and the project name
			// becomes the prompt's title.
			args[0] = selectedValue;
			int confirm = JOptionPane.showConfirmDialog(this, 
					MessageFormat.format(message, args),
					DataStore.getProject().name(),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (confirm == JOptionPane.OK_OPTION) {
                // The task is queued with submitSerial; this method does not touch the list model
                // itself.
                hms.util.EventBus.submitSerial(
                        new DeleteTask(NodeType.TERRAIN, selectedValue));
			}
        
        }
        else {
        
            hms.util.EventBus.submitSerial(
                    new DeleteTask(NodeType.TERRAIN, selectedValue));
        
        }

    }


    protected void editDescription() {
        String selectedValue = terrainList.getSelectedValue();
        MathUtil component = taskManager.findTerrain(selectedValue);
        ItemDescriptionDialog o = null;
        // A terrain that is not found opens no dialog, and a NullPointerException while building
        // or showing the description dialog is swallowed.
        try {
            if(component != null) {
                o = new ItemDescriptionDialog(this, component);
                o.showLater();
            }
        }
        catch (NullPointerException ex) {
            // ignored
        }
    }

    protected void removeFromList(String terrainName) {
        // invokeLater runs RemoveItemTask on the event thread in posting order, so callers on any
        // thread can request removals.
        SwingUtilities.invokeLater(new RemoveItemTask(this, terrainName));
    }


    protected void addToList(String terrainName) {
        // Likewise for insertion: AddItemTask places the name in collator order once the event
        // thread runs it.
        SwingUtilities.invokeLater(new AddItemTask(this, terrainName));
    }


    private DefaultListModel<String> createListModel() {
        DefaultListModel<String> model = new DefaultListModel<>();
        List<String> terrainNames = taskManager.getTerrainNames();
        // The names are sorted in place with the same collator AddItemTask uses, so later
        // insertions keep the order; an empty list gives an empty model.
        Collections.sort(terrainNames, DataUtil.getCollator());
        for (String terrainName : terrainNames) {
            model.addElement(terrainName);
        }
        return model;
    }


    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Adjusting events are skipped, so the buttons are recomputed once per finished selection
        // change.
        if (!event.getValueIsAdjusting()) {
            // All four buttons are turned off first and turned back on only when project files can
            // be saved and a row is selected; a cleared selection gives index -1 and leaves them
            // off.
            copyButton.setEnabled(false);
            renameButton.setEnabled(false);
            deleteButton.setEnabled(false);
            descriptionButton.setEnabled(false);

            if(ErrorProcessor.canProjectFilesBeSaved() && asForecastList(event.getSource()).getSelectedIndex() >= 0) {
                copyButton.setEnabled(true);
                renameButton.setEnabled(true);
                deleteButton.setEnabled(true);
                descriptionButton.setEnabled(true);
            }
        }
    }
}
