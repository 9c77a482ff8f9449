/*
 * Shows the project's met names in a collator-sorted, single-selection list, next to New, Copy,
 * Rename, Delete and Description buttons; each button's listener class calls back into this
 * dialog. Every constructor creates a ProjectListener and a ProjectManagerListener before buildUi.
 * Project changes reach the list through addName and removeName, which queue AddNameTask or
 * RemoveNameTask on the Swing event thread, and a closing project closes the window. valueChanged
 * turns the item buttons on or off as the selection changes. releaseListeners detaches both
 * listeners and drops the project reference.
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
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.util.EventBus;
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

@SuppressWarnings("serial")
public class ProjectListDialog extends ManagedWindow implements ListSelectionListener
{
	
			
	/**
	 * Source of the met names and proxies the handlers look up; releaseListeners sets it to null.
	 */
	private Project project;

	
	
	/**
	 * Package-private so AddNameTask and RemoveNameTask can edit its DefaultListModel, the one
	 * built by createListModel.
	 */
	JList<String> metList;
	
	/**
	 * These four buttons start disabled and are switched together by valueChanged.
	 */
	private JButton copyButton;
	
	private JButton renameButton;
	
	private JButton deleteButton;
	
	private JButton descriptionButton;
	
	/**
	 * Both listeners are built with this dialog passed as owner and as dialog.
	 */
	private ProjectListener projectListener;	
	
	private ProjectManagerListener managerListener;
	
	
	
	
	/**
	 * setLocation overrides the preceding relative placement with an offset of (175, 150) from the
	 * parent's corner; e.g. a parent at (100, 50) puts the dialog at (275, 200).
	 */
	public ProjectListDialog(Frame parent, Project project)
	{	
	    super(parent);
	    
	    this.project = project;
	    
	    this.projectListener = new ProjectListener(this, this, this.project);
	    this.managerListener = new ProjectManagerListener(this, this, Hms.hmsEngine());
	    
	    setTitle(Messages.getText("MMMD_Title"));
	    setLocationRelativeTo(getParent());
	    Point parentLocation = getParent().getLocation();
	    setLocation(new Point(parentLocation.x+175, parentLocation.y+150));
	    
	    buildUi();
	}
	
	
	/**
	 * Same setup and offset as the Frame constructor, for a dialog parent.
	 */
	public ProjectListDialog(Dialog parent, Project project)
	{	
	    super(parent);
	    
	    this.project = project;
	    
	    this.projectListener = new ProjectListener(this, this, this.project);
	    this.managerListener = new ProjectManagerListener(this, this, Hms.hmsEngine());
	    
	    setTitle(Messages.getText("MMMD_Title"));
	    setLocationRelativeTo(getParent());
	    Point parentLocation = getParent().getLocation();
	    setLocation(new Point(parentLocation.x+175, parentLocation.y+150));
	    
	    buildUi();
	}
	
	
	/**
	 * Without a parent, the dialog is placed by the main frame when there is one, or at the screen
	 * centre otherwise.
	 */
	public ProjectListDialog(Project project)
	{	
	    this.project = project;
	    
	    this.projectListener = new ProjectListener(this, this, this.project);
	    this.managerListener = new ProjectManagerListener(this, this, Hms.hmsEngine());
	    
	    setTitle(Messages.getText("MMMD_Title"));
	    MainFrame mainFrame = Hms.hmsFrame();
	    if (mainFrame == null)
	    {
	        // No main frame: center the dialog on the screen
	        setLocationRelativeTo(null);
	        Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
	        setLocation(new Point(centerPoint.x - getSize().width/2, centerPoint.y - getSize().height/2));
	    }
	    else
	    {
	        setLocationRelativeTo(mainFrame);
	        Point frameLocation = Hms.hmsFrame().getLocation();
	        setLocation(new Point(frameLocation.x+175, frameLocation.y+150));
	    }
	    
	    buildUi();
	}


    /**
     * Tells the dialog manager that this met manager has closed.
     */
    @Override
    public void releaseDialogs()
    {
        Hms.hmsDialogManager().metManagerClosed();
    }
    
    
    /**
     * A NullPointerException from either detach step is swallowed, for instance when a listener is
     * already null after an earlier call, so a repeated call does nothing more. A reference is
     * cleared only after its detach succeeds.
     */
    @Override
	public void releaseListeners()
	{
	    this.project = null;
	    
	    
	    try
	    {
	        this.projectListener.detach();
	        this.projectListener = null;
	    }
	    catch (NullPointerException npe)
	    {
	    }
	    
	    try
	    {
	        this.managerListener.detach();
	        this.managerListener = null;
	    }
	    catch (NullPointerException npe)
	    {
	    }
	}
	
	
	/**
	 * Builds the list from the project's names, the button column and the titled outer panel, and
	 * registers this dialog as the list's selection listener.
	 */
	protected void buildUi()
	{
	    DefaultListModel<String> listModel = createListModel();
	    metList = new JList<String>(listModel);
	    metList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    metList.setVisibleRowCount(12);
	    metList.addListSelectionListener(this);
	    
	    
	    JScrollPane newForecastPanel = new JScrollPane(metList);
	    newForecastPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    newForecastPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    
		
		
	    JPanel buttonPanel = new JPanel();
	    
	    
		JButton newButton = new JButton(Messages.getText("MMMD_New"));
		newButton.setToolTipText(Messages.getText("MMMD_New_TT"));
		newButton.addActionListener(new NewButtonListener2(this));
		
			// valueChanged never touches the New button, so once disabled here for unsavable
			// project files it stays disabled.
			if (!ErrorProcessor.canProjectFilesBeSaved()) newButton.setEnabled(false);
		    
		
		
		this.copyButton = new JButton(Messages.getText("MMMD_Copy"));
		copyButton.setToolTipText(Messages.getText("MMMD_Copy_TT"));
		copyButton.setEnabled(false);
		copyButton.addActionListener(new CopyButtonListener2(this));
		
		this.renameButton = new JButton(Messages.getText("MMMD_Rename"));
		renameButton.setToolTipText(Messages.getText("MMMD_Rename_TT"));
		renameButton.setEnabled(false);
		renameButton.addActionListener(new RenameButtonListener2(this));
		
		
		this.deleteButton = new JButton(Messages.getText("MMMD_Delete"));
		deleteButton.setToolTipText(Messages.getText("MMMD_Delete_TT"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new DeleteButtonListener3(this));
		
		
		this.descriptionButton = new JButton(Messages.getText("MMMD_Description"));
		descriptionButton.setToolTipText(Messages.getText("MMMD_Description_TT"));
		descriptionButton.setEnabled(false);
		descriptionButton.addActionListener(new DescriptionButtonListener(this));
		
		
	    
	    
	 	// The button column sits in column 1, between 8-pixel horizontal struts in columns 0 and
	 	// 2. The buttons take rows 0, 2, 4, 6 and 8, with 4-pixel vertical struts in the odd rows
	 	// between them.
	 	buttonPanel.setLayout(new GridBagLayout());
	 	GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
	 	gridBagConstraints.anchor = GridBagConstraints.CENTER;
	 	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	 	gridBagConstraints.ipadx = 8;
	 	
	 	
		int totalStruts = 7;
		gridBagConstraints.gridheight = totalStruts;
		buttonPanel.add( Box.createHorizontalStrut(8), gridBagConstraints);
										
												
				
						
	 	gridBagConstraints.gridheight = 1;
	 	gridBagConstraints.gridx = 1;
	 	buttonPanel.add(newButton, gridBagConstraints);
	 	gridBagConstraints.gridy = 1;
	 	buttonPanel.add(Box.createVerticalStrut(4), gridBagConstraints);
	 			
	 	
	 	gridBagConstraints.gridy = 2;
	 	buttonPanel.add(this.copyButton, gridBagConstraints);
	 	gridBagConstraints.gridy = 3;
		buttonPanel.add(Box.createVerticalStrut(4), gridBagConstraints);
		
		
	 	gridBagConstraints.gridy = 4;
	 	buttonPanel.add(this.renameButton, gridBagConstraints);
	 	gridBagConstraints.gridy = 5;
		buttonPanel.add(Box.createVerticalStrut(4), gridBagConstraints);
		
		
	 	gridBagConstraints.gridy = 6;
	 	buttonPanel.add(this.deleteButton, gridBagConstraints);
	 	gridBagConstraints.gridy = 7;
		buttonPanel.add(Box.createVerticalStrut(4), gridBagConstraints);
		
		
	 	gridBagConstraints.gridy = 8;
	 	buttonPanel.add(this.descriptionButton, gridBagConstraints);
											
				
						
		gridBagConstraints.gridheight = totalStruts;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		buttonPanel.add(Box.createHorizontalStrut(8), gridBagConstraints);
	    
		
		
		JPanel findByNamePanel = new JPanel();
		findByNamePanel.setBorder(BorderFactory.createCompoundBorder(
		    BorderFactory.createEmptyBorder(10,10,10,10),
		    BorderFactory.createTitledBorder(Messages.getText("MMMD_Current"))));
		
		findByNamePanel.setLayout(new GridBagLayout());
		GridBagConstraints gridbagConstraints;
		
		
		// The list's scroll pane spans two columns and two rows and is the only component with
		// weight, so it takes all extra space when the dialog grows.
		gridbagConstraints = new GridBagConstraints();
		gridbagConstraints.gridx = 0; gridbagConstraints.gridy = 0;
		gridbagConstraints.gridwidth = 2; gridbagConstraints.gridheight = 2;
		gridbagConstraints.weightx = 2.0; gridbagConstraints.weighty = 2.0;
		gridbagConstraints.insets = new Insets(4,4,4,0);
		gridbagConstraints.anchor = GridBagConstraints.NORTH;
		gridbagConstraints.fill = GridBagConstraints.BOTH;
		findByNamePanel.add(newForecastPanel, gridbagConstraints);
		
		
		// The button panel keeps its preferred size and stays at the top of column 2.
		gridbagConstraints = new GridBagConstraints();
		gridbagConstraints.gridx = 2; gridbagConstraints.gridy = 0;
		gridbagConstraints.gridwidth = 1; gridbagConstraints.gridheight = 1;
		gridbagConstraints.weightx = 0.0; gridbagConstraints.weighty = 0.0;
		gridbagConstraints.insets = new Insets(4,0,0,0);
		gridbagConstraints.anchor = GridBagConstraints.NORTH;
		gridbagConstraints.fill = GridBagConstraints.NONE;
		findByNamePanel.add(buttonPanel, gridbagConstraints);
	    
				
		getContentPane().add(findByNamePanel);
	}
	
	
		
	/**
	 * Opens a new-component dialog for the MET node type, owned by this dialog.
	 */
	protected void openNewDialog()
	{
 		NewComponentDialog quasidialog = new NewComponentDialog(this, NodeType.MET);
 		quasidialog.display();
	}
	
	
	/**
	 * Other dialogs are disabled before the copy dialog opens. The proxy is looked up from the
	 * selected name, which the Copy button only has while a row is selected.
	 */
	protected void openCopyDialog()
	{
	    Hms.hmsDialogManager().setDialogsEnabled(false);
	    // the open editors' edits reach the model before it is copied, as the explorer's copy does
	    MainFrame mainFrame = Hms.hmsFrame();
	    if (mainFrame != null) mainFrame.getEditorPanel().applyEdits();
	    
		String oldName = (String)metList.getSelectedValue();
		MetProxy met = project.getMetProxy(oldName);
		
		new CopyComponentDialog(this, met).buildUi();
	}
	
	
	/**
	 * Opens the properties dialog only when the selected name still maps to a met proxy.
	 */
	protected void openRenameDialog()
	{
		String oldName = (String)metList.getSelectedValue();
		MetProxy met = project.getMetProxy(oldName);
		if (met != null)
		{
			new ItemPropertiesDialog(this, met).scheduleInit();
		}
	}
	
	
	/**
	 * Confirms the deletion first when the settings ask for confirmation. If the registry's
	 * current met record has the same name, it is cleared before a DeleteTask is submitted to run
	 * serially on the EventBus. The list itself is not changed here.
	 */
	protected void deleteSelected()
	{
	    String name = (String) metList.getSelectedValue();
	    
	    if (ProjectDataRegistry.getSettings().isDeleteConfirmationEnabled())
	    {
	        String text = Messages.getText("PE1_DeleteMessage_Met");
	        Object args[] = {name};
	        
	        // MessageFormat fills the localized text's placeholder with the selected name.
	        int option = JOptionPane.showConfirmDialog(this, MessageFormat.format(text , args),
	                project.name(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	    	
	        if (option == JOptionPane.OK_OPTION)
	    	{
	    	    MetProxy selectedMetProxy = ProjectDataRegistry.getMetRecord();
	    	    if (selectedMetProxy != null)
	    	    	if (selectedMetProxy.getName().equals(name))
	    	    		ProjectDataRegistry.setMetRecord(null);
	    	    
	    		EventBus.submitSerial(new DeleteTask(NodeType.MET, name));
	    	    
	    	}
	    }
	    else
	    {
    	    MetProxy selectedMetProxy = ProjectDataRegistry.getMetRecord();
    	    if (selectedMetProxy != null)
    	    	if (selectedMetProxy.getName().equals(name))
    	    		ProjectDataRegistry.setMetRecord(null);
    	    
    		EventBus.submitSerial(new DeleteTask(NodeType.MET, name));
	    }
	}
	
	
	/**
	 * Shows the description dialog later, only for an existing proxy; a NullPointerException while
	 * creating or scheduling it is ignored.
	 */
	protected void openDescriptionDialog()
	{
		String oldName = (String)metList.getSelectedValue();
		MetProxy met = project.getMetProxy(oldName);
		
		if (met != null)
		{		
			try {
				hms.gui.ItemDescriptionDialog dialog =
					new ItemDescriptionDialog(this, met);
				dialog.showLater();
			}
			catch (NullPointerException neverHappens) { }
		}
	}
	
	
	/**
	 * invokeLater runs tasks in submission order on the event thread, so callers on any thread see
	 * their removes and adds applied in the order they were called.
	 */
	protected void removeName(String name)
	{
		
		SwingUtilities.invokeLater(new RemoveNameTask(this, name));
	}
	
	
	protected void addName(String name)
	{
		SwingUtilities.invokeLater(new AddNameTask(this, name));
	}
	
	
	/**
	 * Sorts the project's name list with the same collator that AddNameTask and RemoveNameTask
	 * use, so later insertions keep the order.
	 */
	private DefaultListModel<String> createListModel()
	{
		DefaultListModel<String> listModel = new DefaultListModel<String>();
		List<String> metNames = project.getMetNameList();
		Collections.sort(metNames, DataUtil.getCollator());
		for (Iterator<String> i = metNames.iterator(); i.hasNext(); ) {
			listModel.addElement(i.next());
		}
		return listModel;
	}


	
	
	/**
	 * Ignores events while the selection is still adjusting. Otherwise it disables the four item
	 * buttons and re-enables them only when project files can be saved and a row is selected;
	 * after RemoveNameTask clears the selection, the index is -1 and they stay disabled.
	 */
	@Override
	public void valueChanged(ListSelectionEvent ste)
	{
		if (ste.getValueIsAdjusting()) return;
		
		copyButton.setEnabled(false);
		renameButton.setEnabled(false);
		deleteButton.setEnabled(false);
		this.descriptionButton.setEnabled(false);
		
		if (ErrorProcessor.canProjectFilesBeSaved())
		{
			
		    if (asForecastList(ste.getSource()).getSelectedIndex() >= 0)
			{
			    copyButton.setEnabled(true);
				renameButton.setEnabled(true);
				deleteButton.setEnabled(true);
				descriptionButton.setEnabled(true);
			}
				
		}
	}
	
}
