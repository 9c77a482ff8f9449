/*
 * Shows a project's run names in a sorted single-selection list, with buttons that act on the
 * selected run by matching its name against the run manager's runs. Each constructor registers a
 * RunManagerListener and a ProjectEventListener before building the UI, and releaseListeners
 * detaches both. Run manager events reach the list through addRunItem and removeRunItem, which
 * queue InsertRunItem and RemoveRunItem on the Swing thread. Selection changes decide which
 * buttons are enabled, so the button actions normally run with a run selected.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.gui.CopyComponentDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.ProjectView;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ProjectRunComparator;
import hms.model.project.RunProject;
import hms.util.EventBus;
import hms.task.RunRemoveTask;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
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

public class RunListDialog extends ManagedWindow implements ListSelectionListener
{
	private Project project;
	/**
	 * Package-visible so InsertRunItem and RemoveRunItem can edit its model, which they cast to
	 * DefaultListModel; createListModel supplies one. It stays null until buildUI runs.
	 */
	JList<String> runList;
	private JButton copyButton;
	private JButton renameButton;
	private JButton deleteButton;
	private JButton messagesButton;
	private JButton editButton;
	private RunManagerListener runManagerListener;
	private ProjectEventListener projectListener;

	public RunListDialog(Frame parent, Project proj)
	{
		super(parent);
		project = proj;
		// Listeners are attached before buildUI, so the dialog is registered with the run manager
		// and the engine from construction onward.
		runManagerListener = new RunManagerListener(this, this, project.getRunManager());
		projectListener = new ProjectEventListener(this, this, Hms.hmsEngine());
		setTitle(Messages.getText("RunMD_Title"));
		// Move this dialog down and to the right of the parent window
		setLocationRelativeTo(getParent());
		Point pt = getParent().getLocation();
		// This replaces the placement from setLocationRelativeTo: the dialog's corner lands 310
		// right and 150 below the parent's corner, e.g. a parent at (100, 50) puts it at (410,
		// 200).
		setLocation(new Point(pt.x + 310, pt.y + 150));
		buildUI();
	}

	public RunListDialog(Dialog parent, Project proj)
	{
		super(parent);
		project = proj;
		runManagerListener = new RunManagerListener(this, this, project.getRunManager());
		projectListener = new ProjectEventListener(this, this, Hms.hmsEngine());
		setTitle(Messages.getText("RunMD_Title"));
		setLocationRelativeTo(getParent());
		Point pt = getParent().getLocation();
		setLocation(new Point(pt.x + 310, pt.y + 150));
		buildUI();
	}

	/**
	 * Owner-less variant, placed relative to the main frame when one exists and otherwise centred
	 * on the primary display.
	 */
	public RunListDialog(Project proj)
	{
		project = proj;
		runManagerListener = new RunManagerListener(this, this, project.getRunManager());
		projectListener = new ProjectEventListener(this, this, Hms.hmsEngine());
		setTitle(Messages.getText("RunMD_Title"));
		MainFrame hmsFrame = Hms.hmsFrame();
		if (hmsFrame == null)
		{
			setLocationRelativeTo(null); // Center on primary display
			Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			// Half the dialog's current size is subtracted so its centre, not its corner, sits on
			// the screen's centre point.
			setLocation(new Point(p.x - (getSize().width / 2), p.y - (getSize().height / 2)));
		}
		else
		{
			setLocationRelativeTo(hmsFrame);
			Point pt = Hms.hmsFrame().getLocation();
			// Offset from the main frame's corner by (175, 150), a smaller horizontal shift than
			// the parented constructors use.
			setLocation(new Point(pt.x + 175, pt.y + 150));
		}
		buildUI();
	}

	@Override
	public void releaseDialogs()
	{
		Hms.hmsDialogManager().clearRunListDialog();
	}

	@Override
	public void releaseListeners()
	{
		// If this runs twice, the listener fields are already null, so detach throws
		// NullPointerException, which is swallowed; each listener is detached at most once.
		project = null;
		try
		{
			runManagerListener.detach();
			runManagerListener = null;
		} catch (NullPointerException npe)
		{ /* no-op */ }
		try
		{
			projectListener.detach();
			projectListener = null;
		} catch (NullPointerException npe)
		{ /* no-op */ }
	}

	/**
	 * Populates the dialog with all of its UI components.
	 */
	protected void buildUI()
	{
		// The model starts as a snapshot of the run manager's runs in ProjectRunComparator order;
		// later changes arrive only through addRunItem and removeRunItem.
		DefaultListModel<String> listModel = createListModel();
		runList = new JList<>(listModel);
		// Single selection matters because every action reads one name with getSelectedValue.
		runList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		runList.setVisibleRowCount(12);
		runList.addListSelectionListener(this);
		JScrollPane scroller = new JScrollPane(runList);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		JPanel buttonPanel = new JPanel();

		JButton button = new JButton(Messages.getText("RunMD_New"));
		button.setToolTipText(Messages.getText("RunMD_New_TT"));
		button.addActionListener(new NewRunListener(this));
		// New is the only button enabled at first, and only while project files can be saved; the
		// other five wait for a selection in valueChanged.
		if (!ErrorProcessor.canProjectFilesBeSaved())
		{
			button.setEnabled(false);
		}
		copyButton = new JButton(Messages.getText("RunMD_Copy"));
		copyButton.setToolTipText(Messages.getText("RunMD_Copy_TT"));
		copyButton.setEnabled(false);
		copyButton.addActionListener(new CopyRunListener(this));
		renameButton = new JButton(Messages.getText("RunMD_Rename"));
		renameButton.setToolTipText(Messages.getText("RunMD_Rename_TT"));
		renameButton.setEnabled(false);
		renameButton.addActionListener(new RenameRunListener(this));
		deleteButton = new JButton(Messages.getText("RunMD_Delete"));
		deleteButton.setToolTipText(Messages.getText("RunMD_Delete_TT"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new DeleteRunListener(this));
		editButton = new JButton(Messages.getText("RunMD_Edit"));
		editButton.setToolTipText(Messages.getText("RunMD_Edit_TT"));
		editButton.setEnabled(false);
		editButton.addActionListener(new EditRunListener(this));
		messagesButton = new JButton(Messages.getText("RunMD_Messages"));
		messagesButton.setToolTipText(Messages.getText("RunMD_Messages_TT"));
		messagesButton.setEnabled(false);
		messagesButton.addActionListener(new MessagesRunListener(this));

		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBag = new GridBagConstraints();
		gridBag.anchor = GridBagConstraints.CENTER;
		gridBag.fill = GridBagConstraints.HORIZONTAL;
		gridBag.ipadx = 8;
		// Column 0 is an 8-pixel strut spanning several rows as a left margin; column 1 stacks the
		// six buttons on even rows with 4-pixel vertical struts on the odd rows between them.
		gridBag.gridheight = 7;
		buttonPanel.add(Box.createHorizontalStrut(8), gridBag);
		gridBag.gridheight = 1;
		gridBag.gridx = 1;
		buttonPanel.add(button, gridBag);
		gridBag.gridy = 1;
		buttonPanel.add(Box.createVerticalStrut(4), gridBag);
		gridBag.gridy = 2;
		buttonPanel.add(copyButton, gridBag);
		gridBag.gridy = 3;
		buttonPanel.add(Box.createVerticalStrut(4), gridBag);
		gridBag.gridy = 4;
		buttonPanel.add(renameButton, gridBag);
		gridBag.gridy = 5;
		buttonPanel.add(Box.createVerticalStrut(4), gridBag);
		gridBag.gridy = 6;
		buttonPanel.add(deleteButton, gridBag);
		gridBag.gridy = 7;
		buttonPanel.add(Box.createVerticalStrut(4), gridBag);
		gridBag.gridy = 8;
		buttonPanel.add(editButton, gridBag);
		gridBag.gridy = 9;
		buttonPanel.add(Box.createVerticalStrut(4), gridBag);
		gridBag.gridy = 10;
		buttonPanel.add(messagesButton, gridBag);
		gridBag.gridheight = 7;
		// A matching strut in column 2 gives the buttons a right margin.
		gridBag.gridx = 2;
		gridBag.gridy = 0;
		buttonPanel.add(Box.createHorizontalStrut(8), gridBag);

		JPanel listPane = new JPanel();
		// The empty border adds a 10-pixel margin outside the titled frame around the list and
		// buttons.
		listPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory.createTitledBorder(Messages.getText("RunMD_Current"))));
		listPane.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 2;
		// Only the scroller has weight, so it takes all extra space on resize while the button
		// panel keeps its preferred size, pinned to the top.
		constraints.weightx = 2.0;
		constraints.weighty = 2.0;
		constraints.insets = new Insets(4, 4, 4, 0);
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		listPane.add(scroller, constraints);
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(4, 0, 0, 0);
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.NONE;
		listPane.add(buttonPanel, constraints);

		getContentPane().add(listPane);
	}

	protected void newRun()
	{
		ProjectView pv = new ProjectView(this, project);
		pv.buildUI();
	}

	protected void copyRun()
	{
		// All managed dialogs are hidden before the lookup and before the copy dialog opens.
		Hms.hmsDialogManager().setDialogsVisible(false);
		String selectedVal = runList.getSelectedValue();
		RunProject selectedRun = null;
		// Linear scan for the first run whose name equals the selection under the shared collator;
		// if none matches, no dialog opens.
		Iterator<RunProject> rpit = project.getRunManager().getRuns().iterator();
		while (rpit.hasNext())
		{
			RunProject rp = rpit.next();
			if (DataUtil.getCollator().equals(rp.getName(), selectedVal))
			{
				selectedRun = rp;
				break;
			}
		}
		if (selectedRun != null)
		{
			CopyComponentDialog ccd = new CopyComponentDialog(this, selectedRun);
			ccd.buildUi();
		}
	}

	protected void renameRun()
	{
		String selectedVal = runList.getSelectedValue();
		RunProject selectedRun = null;
		Iterator<RunProject> rpit = project.getRunManager().getRuns().iterator();
		while (rpit.hasNext())
		{
			RunProject rp = rpit.next();
			if (DataUtil.getCollator().equals(rp.getName(), selectedVal))
			{
				selectedRun = rp;
				break;
			}
		}
		if (selectedRun != null)
		{
			ItemPropertiesDialog scd = new ItemPropertiesDialog(this, selectedRun);
			// Rename is handled through the item properties dialog for the matched run,
			// initialised via scheduleInit.
			scd.scheduleInit();
		}
	}

	protected void deleteRun()
	{
		String selectedVal = runList.getSelectedValue();
		// Asks for confirmation only when the settings require it; the run name fills the
		// message's first placeholder.
		if (ProjectDataRegistry.getSettings().confirmDeletes())
		{
			String mess = Messages.getText("PE2_DeleteMessage_Run");
			if (JOptionPane.showConfirmDialog(this, MessageFormat.format(mess, selectedVal), project.name(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION)
			{
				// Removal runs as a serial task on the event bus by name, not directly on the run
				// manager; Cancel or closing the prompt submits nothing.
				EventBus.submitSerial(new RunRemoveTask(selectedVal));
			}
		}
		else
		{
			EventBus.submitSerial(new RunRemoveTask(selectedVal));
		}
	}

	protected void editRun()
	{
		String selectedVal = runList.getSelectedValue();
		RunProject selectedRun = null;
		Iterator<RunProject> rpit = project.getRunManager().getRuns().iterator();
		while (rpit.hasNext())
		{
			RunProject rp = rpit.next();
			if (DataUtil.getCollator().equals(rp.getName(), selectedVal))
			{
				selectedRun = rp;
				break;
			}
		}
		if (selectedRun != null)
		{
			Point pt = getLocation();
			Dimension dim = getSize();
			// The run editor is given this dialog's centre, e.g. a dialog at (100, 200) sized 300
			// by 400 yields (250, 400).
			pt = new Point(pt.x + dim.width / 2, pt.y + dim.height / 2);
			Hms.hmsDialogManager().showRunEditor(selectedRun, pt);
		}
	}

	// Performs the remove on the Swing thread.
	protected void removeRunItem(String name)
	{
		RemoveRunItem rri = new RemoveRunItem(this, name);
		SwingUtilities.invokeLater(rri);
	}

	protected void addRunItem(String name)
	{
		// invokeLater runs tasks in the order queued, so a removal followed by an insertion
		// reaches the model in that same order.
		InsertRunItem iri = new InsertRunItem(this, name);
		SwingUtilities.invokeLater(iri);
	}

	protected void showMessages()
	{
		String selectedVal = runList.getSelectedValue();
		// Messages appear only for a run that exists and has a last execution; its log lines are
		// passed to a ForecastDialog shown asynchronously.
		RunProject selectedRun = project.getRunManager().findRun(selectedVal);
		if (selectedRun != null && selectedRun.hasLastExecution())
		{
			List lastExecMsgs = selectedRun.getLogLines();
			ForecastDialog emld = new ForecastDialog(this, 0, selectedRun.getName(), lastExecMsgs);
			emld.showAsync();
		}
	}

	// -----------------------------------------------------
	// Implementation of ListSelectionListener
	// -----------------------------------------------------
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag are skipped; the buttons are recomputed once the
		// selection settles.
		if (!e.getValueIsAdjusting())
		{
			// All five selection buttons are reset first, so clearing the selection leaves them
			// disabled.
			copyButton.setEnabled(false);
			renameButton.setEnabled(false);
			deleteButton.setEnabled(false);
			editButton.setEnabled(false);
			messagesButton.setEnabled(false);
			JList list = asForecastList(e.getSource());
			if (list.getSelectedIndex() >= 0)
			{
				// Copy, rename, delete and edit need both a selection and saveable project files,
				// while Messages depends only on the run having a last execution.
				if (ErrorProcessor.canProjectFilesBeSaved())
				{
					copyButton.setEnabled(true);
					renameButton.setEnabled(true);
					deleteButton.setEnabled(true);
					editButton.setEnabled(true);
				}
				String selectedVal = runList.getSelectedValue();
				RunProject selectedRun = project.getRunManager().findRun(selectedVal);
				if (selectedRun != null && selectedRun.hasLastExecution())
				{
					messagesButton.setEnabled(true);
				}
			}
		}
	}

	// -----------------------------------------------------
	// Private Methods
	// -----------------------------------------------------
	private DefaultListModel<String> createListModel()
	{
		DefaultListModel<String> retList = new DefaultListModel<>();
		List<RunProject> runs = project.getRunManager().getRuns();
		// Runs are sorted with ProjectRunComparator before their names are copied into the model
		// in that order.
		Collections.sort(runs, new ProjectRunComparator());
		for (RunProject pr : runs)
		{
			retList.addElement(pr.getName());
		}
		return retList;
	}

}
