/*
 * Shows the project's basin names in a sorted, single-selection list, with buttons to create a
 * basin and to copy, rename, delete or describe the selected one. Each constructor stores the
 * project and registers two model listeners before building the UI, because the list model is
 * filled from the project. Selection changes turn the four item buttons on or off. The item
 * operations read the selected name and look the basin up in the project or queue a delete task.
 * releaseListeners detaches both listeners and drops the project reference.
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
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.DeleteTask;

import java.awt.Container;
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
	Window managing the basin list.
*/
public class GridDataController extends ManagedWindow implements ListSelectionListener {
	/**
	 * Source of basin names and proxies; set to null in releaseListeners, so the item operations
	 * must not run after release.
	 */
	private Project project;
	/**
	 * Holds String names kept in collator order; package-visible so the entry tasks built in
	 * addBasinName and removeBasinName receive this window.
	 */
	JList<String> basinList;
	private JButton copyButton;
	private JButton renameButton;
	private JButton deleteButton;
	private JButton descriptionButton;
	private BasinModelListener2 listModelController;
	private ProjectModelListener engineListener;

	/** Creates new basins manager window. */
	public GridDataController (Frame parent, Project model) {
		super(parent);
		project = model;

		// The project must already be assigned here and before buildUi, which calls
		// buildBasinListModel and reads project.
		listModelController = new BasinModelListener2(this, this, model);
		engineListener = new ProjectModelListener(this, this, Hms.hmsEngine());

		this.setTitle(Messages.getText("BMMD_Title"));
		// setLocationRelativeTo is overridden at once by an absolute position offset 175 px right
		// and 150 px down from the parent's top-left corner, e.g. a parent at (100, 50) puts this
		// window at (275, 200).
		this.setLocationRelativeTo(this.getParent());
		Point parentPos = this.getParent().getLocation();
		setLocation(new Point(parentPos.x + 175, parentPos.y + 150));
		buildUi();
	}


	/** Creates new basins manager window. */
	public GridDataController (Dialog parent, Project model) {
		super(parent);
		project = model;

		listModelController = new BasinModelListener2(this, this, model);
		engineListener = new ProjectModelListener(this, this, Hms.hmsEngine());

		this.setTitle(Messages.getText("BMMD_Title"));
		this.setLocationRelativeTo(this.getParent());
		Point parentPos = this.getParent().getLocation();
		setLocation(new Point(parentPos.x + 175, parentPos.y + 150));
		buildUi();
	}


	/** Creates new basins manager window. */
	public GridDataController(Project model) {
		super();
		project = model;

		listModelController = new BasinModelListener2(this, this, model);
		engineListener = new ProjectModelListener(this, this, Hms.hmsEngine());

		this.setTitle(Messages.getText("BMMD_Title"));
		// With no parent, the main frame is used as the anchor when one exists; otherwise the
		// window goes to the screen centre.
		MainFrame hmsFrame = Hms.hmsFrame();
		if (hmsFrame == null) {
			this.setLocationRelativeTo(null);
			Point pos = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			// The size read here comes before buildUi has added any content, so the centring uses
			// whatever size the window has at this moment.
			setLocation(new Point(pos.x - this.getSize().width / 2,
					pos.y - this.getSize().height / 2));
		}
		else {
			this.setLocationRelativeTo(hmsFrame);
			Point parentPos = Hms.hmsFrame().getLocation();
			setLocation(new Point(parentPos.x + 175, parentPos.y + 150));
		}

		buildUi();
	}


	/** Notifies the dialog manager. */
	@Override
	public void releaseDialogs() {
		Hms.hmsDialogManager().basinManagerClosed();
	}

	/** Detaches the model listeners and drops the references held by this window. */
	@Override
	public void releaseListeners() {
		project = null;
		// Each detach is guarded separately so a missing first listener does not stop the second
		// being detached; after a first call both fields are null, so a repeated call only hits
		// and swallows the null dereferences.
		try {
			listModelController.detach();
			listModelController = null;
		}
		catch (NullPointerException e) {}

		try {
			engineListener.detach();
			engineListener = null;
		}
		catch (NullPointerException e) {}
	}


	/** Builds this window's UI. */
	@SuppressWarnings("unchecked")
	protected void buildUi() {
		DefaultListModel model = buildBasinListModel();
		basinList = new JList(model);
		// Single selection keeps getSelectedValue unambiguous for the item operations.
		basinList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		basinList.setVisibleRowCount(12);
		// The window itself receives selection events, and valueChanged keeps the button states in
		// step with the selection.
		basinList.addListSelectionListener(this);
		JScrollPane listScroller = new JScrollPane(basinList);
		listScroller.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		listScroller.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Add the action buttons
		JPanel buttonPanel = new JPanel();

		JButton newButton = new JButton(Messages.getText("BMMD_New"));
		newButton.setToolTipText(Messages.getText("BMMD_New_TT"));
		newButton.addActionListener(new EventForwarder(this));

		// New is the only button enabled from the start, and only when project files can be saved;
		// the item buttons wait for a selection.
		if (!ErrorProcessor.canProjectFilesBeSaved()) {
			newButton.setEnabled(false);
		}

		copyButton = new JButton(Messages.getText("BMMD_Copy"));
		copyButton.setToolTipText(Messages.getText("BMMD_Copy_TT"));
		copyButton.setEnabled(false);
		copyButton.addActionListener(new ProjectActionListenerOne(this));

		renameButton = new JButton(Messages.getText("BMMD_Rename"));
		renameButton.setToolTipText(Messages.getText("BMMD_Rename_TT"));
		renameButton.setEnabled(false);
		renameButton.addActionListener(new ProjectActionListenerTwo(this));

		deleteButton = new JButton(Messages.getText("BMMD_Delete"));
		deleteButton.setToolTipText(Messages.getText("BMMD_Delete_TT"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ProjectActionListenerThree(this));

		descriptionButton = new JButton(Messages.getText("BMMD_Description"));
		descriptionButton.setToolTipText(Messages.getText("BMMD_Description_TT"));
		descriptionButton.setEnabled(false);
		descriptionButton.addActionListener(new ProjectActionListenerFour(this));

		// Add buttons to button panel
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.ipadx = 8;

		// An 8-pixel strut spanning seven rows pads the left of the button column; a matching
		// strut in column 2 pads the right.
		gbc.gridheight = 7;
		buttonPanel.add(Box.createHorizontalStrut(8), gbc);

		gbc.gridheight = 1;
		gbc.gridx = 1;
		buttonPanel.add(newButton, gbc);
		// Buttons sit in column 1 on even rows with 4-pixel vertical struts on the odd rows
		// between them.
		gbc.gridy = 1;
		buttonPanel.add(Box.createVerticalStrut(4), gbc);
		gbc.gridy = 2;
		buttonPanel.add(copyButton, gbc);
		gbc.gridy = 3;
		buttonPanel.add(Box.createVerticalStrut(4), gbc);
		gbc.gridy = 4;
		buttonPanel.add(renameButton, gbc);
		gbc.gridy = 5;
		buttonPanel.add(Box.createVerticalStrut(4), gbc);
		gbc.gridy = 6;
		buttonPanel.add(deleteButton, gbc);
		gbc.gridy = 7;
		buttonPanel.add(Box.createVerticalStrut(4), gbc);
		gbc.gridy = 8;
		buttonPanel.add(descriptionButton, gbc);

		gbc.gridheight = 7;
		gbc.gridx = 2;
		gbc.gridy = 0;
		buttonPanel.add(Box.createHorizontalStrut(8), gbc);

		// Build the window's content
		JPanel panel = new JPanel();
		panel.setBorder(
			BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createTitledBorder(Messages.getText("BMMD_Current"))));

		panel.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();

		// Basin list on the left, vertical strip of buttons on the right:
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 2;
		// Only the list has nonzero weight and fills both ways, so it absorbs all resizing while
		// the button strip stays at its preferred size, pinned to the top.
		gbc.weightx = 2.0;
		gbc.weighty = 2.0;
		gbc.insets = new Insets(4,4,4,0);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(listScroller, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(4,0,0,0);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(buttonPanel, gbc);

		Container contentPane = getContentPane();
		contentPane.add(panel);
	}


	/** Create a new basin. */
	protected void createBasin() {
		(new NewComponentDialog(this, NodeType.BASIN)).display();
	}


	/** Copy the current basin model. */
	protected void copyBasin() {
		// The dialog manager is marked inactive before the copy dialog is opened.
		Hms.hmsDialogManager().setActive(false);
		// the open editors' edits reach the model before it is copied, as the explorer's copy does
		MainFrame hmsFrame = Hms.hmsFrame();
		if (hmsFrame != null) {
			hmsFrame.getEditorPanel().applyEdits();
		}

		String name = basinList.getSelectedValue();
		// If nothing is selected, name is null and the proxy lookup receives null.
		BasinModel3 bm3 = project.getBasinProxy(name);
		(new CopyComponentDialog(this, bm3)).buildUi();
	}


	/** Rename the current basin. */
	protected void renameBasin() {
		String name = basinList.getSelectedValue();
		BasinModel3 bm3 = project.getBasinProxy(name);
		// A name that no longer resolves to a basin leaves the rename with nothing to do.
		if (bm3 != null) {
			ItemPropertiesDialog d = new ItemPropertiesDialog(this, bm3);
			d.display();
		}
	}


	/** Delete the selected basin. */
	protected void deleteBasin() {
		String name = basinList.getSelectedValue();
		if (ProjectDataRegistry.getSettings().isDeleteConfirmationEnabled()) {
			// Warn the user
			String warning = Messages.getText("PE1_DeleteMessage_Basin");
			Object[] args = { name };

			// The confirmation text has the basin name filled into its placeholder and uses the
			// project name as its title; any answer other than OK, including closing the dialog,
			// cancels the delete.
			int response = JOptionPane.showConfirmDialog(this, MessageFormat.format(warning, args),
					project.name(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (response == JOptionPane.OK_OPTION) {  // Ok to delete current item
				BasinModel3 bm3 = ProjectDataRegistry.getBasinRecord();
				// If the basin being deleted is the one held as the current record (compared with
				// the collator, not String.equals), the record is cleared before the delete task
				// is queued.
				if (bm3 != null && DataUtil.getCollator().equals(bm3.getNameSync(), name)) {
					ProjectDataRegistry.setBasinRecord((BasinModel3) null, GridDataController.class);
				}
				// The delete runs as a serial task on the event bus, not on this thread; the list
				// entry goes away later through the remove path.
				EventBus.submitSerial(new DeleteTask(NodeType.BASIN, name));
			}
		}
		else {
			// No warning; just delete the item
			BasinModel3 bm3 = ProjectDataRegistry.getBasinRecord();
			// Same as the confirmed branch: clear a matching current record, then queue the serial
			// delete.
			if (bm3 != null && DataUtil.getCollator().equals(bm3.getNameSync(), name)) {
				ProjectDataRegistry.setBasinRecord((BasinModel3) null, GridDataController.class);
			}

			EventBus.submitSerial(new DeleteTask(NodeType.BASIN, name));
		}
	}


	/** Modify a item's description field. */
	protected void showDescription() {
		String name = basinList.getSelectedValue();
		BasinModel3 bm3 = project.getBasinProxy(name);
		ItemDescriptionDialog d = null;
		if (bm3 != null) {
			// A null dereference while building or showing the description dialog is swallowed, so
			// the window stays open without showing a dialog.
			try {
				d = new ItemDescriptionDialog(this, bm3);
				d.display();
			}
			catch (NullPointerException e) {
			}
		}
	}


	/**
	 * Remove a basin name entry.
	 * @param name Non-blank basin name.
	 */
	protected void removeBasinName(String name) {
		// invokeLater makes the list change happen on the event dispatch thread, whatever thread
		// calls this.
		SwingUtilities.invokeLater(new RemoveEntryTask(this, name));
	}


	/**
	 * Add a basin name entry.
	 * @param name Non-blank basin name.
	 */
	protected void addBasinName(String name) {
		// Same deferral as removeBasinName, so adds and removes reach the list model in the order
		// they were posted.
		SwingUtilities.invokeLater(new AddEntryTask(this, name));
	}


	/** Builds the list model holding the sorted basin names of the project. */
	private DefaultListModel<String> buildBasinListModel() {
		DefaultListModel model = new DefaultListModel();
		List basinNames = project.getBasinNameList();
		// The names are sorted in place with the application's collator, so the first order
		// matches the collator comparisons used when basins are matched by name.
		Collections.sort(basinNames, DataUtil.getCollator());
		for (Object basinName : basinNames) {
			model.addElement(basinName);
		}
		return model;
	}


	/** Listener for list selection events. */
	@Override
	@SuppressWarnings("unchecked")
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so the buttons update once per finished selection change.
		if (!e.getValueIsAdjusting()) {
			// All four item buttons are turned off first, so a cleared selection (index -1) or
			// unsaveable project files leave them off.
			copyButton.setEnabled(false);
			renameButton.setEnabled(false);
			deleteButton.setEnabled(false);
			descriptionButton.setEnabled(false);
			if (ErrorProcessor.canProjectFilesBeSaved()
					&& asForecastList(e.getSource()).getSelectedIndex() >= 0)
			{
				copyButton.setEnabled(true);
				renameButton.setEnabled(true);
				deleteButton.setEnabled(true);
				descriptionButton.setEnabled(true);
			}
		}
	}
}
