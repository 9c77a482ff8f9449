/*
 * Shows the gages of one chosen type from a DataSource2 and lets the user create, copy, rename,
 * delete and describe them, and open or delete their time windows. The type combo box sets
 * gageType and rebuilds a sorted list model. Selecting a gage enables the action buttons. Each
 * button's listener calls a protected method here that finds the selected DataEntry by name, then
 * opens a dialog or posts a DeleteTask. Store changes arrive through GageDataListener, which calls
 * addListItem, removeListItem and refreshDeleteWindowState; these run their work on the Swing
 * event thread.
 */
package hms.gui.base;

import hms.ErrorProcessor;
import hms.Hms;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.NewTimeSeriesDialog;
import hms.gui.CopyComponentDialog;
import hms.gui.actions2.MainFrame;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.task.DeleteTask;
import hms.util.EventBus;
import hms.Messages;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog box containing the list of gages of the selected type in the project.
 */
public class GageListDialog extends ManagedWindow implements ActionListener, ListSelectionListener {

	/**
	 * Store searched by every lookup and by buildListModel; releaseListeners sets it to null.
	 */
	private DataSource2 gageStore;	
	/**
	 * Type whose gages the list shows; it starts as precipitation to match the combo's first
	 * selection and changes only in actionPerformed.
	 */
	private GageType gageType;
	/**
	 * Package-private so AddListItemTask and RemoveListItemTask can edit its model, which they
	 * cast to DefaultListModel; every model set here is one.
	 */
	JList<String> gageList;
	private JComboBox<String> gageTypeCombo;
	private JButton newButton, copyButton, renameButton, deleteButton, 
					descriptionButton, newWindowButton, deleteWindowButton;
	/**
	 * Created in each constructor against gageStore and detached in releaseListeners.
	 */
	private GageDataListener gageDataListener;
	private ProjectChangeListener projectChangeListener;
	
	/**
	 * Owned by a frame: placed relative to the parent and then moved 175 pixels right and 150 down
	 * from the parent's corner, before the components are built.
	 */
	public GageListDialog(Frame frame, DataSource2 dataSource)
	{
	    super(frame);
		
		gageStore = dataSource;
		gageType = GageType.PRECIP_GAGE;
		
		// The dialog passes itself as both owner and dialog, and the listener filters events by
		// this dialog's gageType.
		gageDataListener = new GageDataListener(this,this,gageStore);
		projectChangeListener = new ProjectChangeListener(this, this, Hms.hmsEngine());
		
		setTitle(Messages.get("GAMD_Title"));
		this.setLocationRelativeTo(this.getParent());
		Point parentLocation = this.getParent().getLocation();
		this.setLocation(new Point(parentLocation.x + 175, parentLocation.y + 150));
		buildLayout();
	}//end constructor
	
	/**
	 * Same setup as the frame constructor, but owned by another dialog.
	 */
	public GageListDialog(Dialog dialog, DataSource2 dataSource)
	{
	    super(dialog);
	    
	    gageStore = dataSource;
	    gageType = GageType.PRECIP_GAGE;
	    
	    gageDataListener = new GageDataListener(this,this,gageStore);
	    projectChangeListener = new ProjectChangeListener(this, this, Hms.hmsEngine());
	    
	    setTitle(Messages.get("GAMD_Title"));
	    this.setLocationRelativeTo(this.getParent());
	    Point parentLocation = this.getParent().getLocation();
	    this.setLocation(new Point(parentLocation.x + 175, parentLocation.y + 150));
	    buildLayout();
	}//end constructor
	
	/**
	 * Unowned variant: it is placed relative to the main frame when one exists, and centered on
	 * the screen otherwise.
	 */
	public GageListDialog(DataSource2 dataSource)
	{
		
		gageStore = dataSource;
		gageType = GageType.PRECIP_GAGE;
		
		gageDataListener = new GageDataListener(this,this,gageStore);
		projectChangeListener = new ProjectChangeListener(this, this, Hms.hmsEngine());
		
		setTitle(Messages.get("GAMD_Title"));
        MainFrame mainFrame = Hms.hmsFrame();
        if (null == mainFrame){
            setLocationRelativeTo(null);
            Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            // Subtracts half the window's current size from the screen center; for example, center
            // (960, 540) and size 400x300 give (760, 390).
            setLocation(new Point(centerPoint.x - (this.getSize().width/2), centerPoint.y -(this.getSize().height/2)));
        }else{
    		this.setLocationRelativeTo(mainFrame);
    		// Uses the same 175/150 offset as the owned constructors, taken from the main frame's
    		// corner.
    		Point parentLocation = Hms.hmsFrame().getLocation();
    		this.setLocation(new Point(parentLocation.x + 175, parentLocation.y + 150));
    	}
		buildLayout();
	}//end constructor

	@Override
	public void releaseDialogs(){
        // Tells the dialog manager that the gage manager has closed.
        Hms.hmsDialogManager().gageManagerClosed();
    }

	@Override
	public void releaseListeners() {
		// Dropping the store reference first means later lookups in this dialog no longer reach
		// the store.
		gageStore = null;
		// Each detach has its own try, so a listener already set to null (as after an earlier
		// call) skips only that step and the other listener is still detached.
		try { 
			gageDataListener.detach();
			gageDataListener = null;
		}
		catch( NullPointerException ignored ) {}
		
		try {
			projectChangeListener.detach();
			projectChangeListener = null;
		}
		catch( NullPointerException ignored ) {}
	}
	/**
	 * Initializes and adds components to actual window dialog. 
	 */
	protected void buildLayout()
	{
		//create pane that contains the gage type drop down
		JPanel powPrecipPanel = new JPanel();
		powPrecipPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		JLabel gageTypeLabel = new JLabel(Messages.get("GAMD_GageType"));
		gageTypeLabel.setToolTipText(Messages.get("GAMD_GageType_TT"));
		// The combo is filled with these labels in this order; actionPerformed maps each label
		// back to a GageType by string comparison, so a label added here needs a matching branch
		// there.
		Vector<String> optionList = new Vector<>();
		optionList.add(Messages.get("GAMD_Precip"));
		optionList.add(Messages.get("GAMD_Flow"));
		optionList.add(Messages.get("GAMD_Stage"));
		optionList.add(Messages.get("GAMD_Temp"));
		optionList.add(Messages.get("GAMD_Radiation"));
		optionList.add(Messages.get("GAMD_Wind"));
		optionList.add(Messages.get("GAMD_AirPressure"));
		optionList.add(Messages.get("GAMD_Humidity"));
		optionList.add(Messages.get("GAMD_Altitude"));
		optionList.add(Messages.get("GAMD_Crop"));
		optionList.add(Messages.get("GAMD_Swe"));
		optionList.add(Messages.get("GAMD_SedLoad"));
		optionList.add(Messages.get("GAMD_Conc"));
		optionList.add(Messages.get("GAMD_Percent"));
		optionList.add(Messages.get("GAMD_Et"));
		optionList.add(Messages.get("GAMD_Sunshine"));
		gageTypeCombo = new JComboBox<String>(new DefaultComboBoxModel(optionList));
		// Precipitation is selected first to match the initial gageType.
		gageTypeCombo.setSelectedItem(Messages.get("GAMD_Precip"));
		// actionPerformed checks this command before switching the type.
		gageTypeCombo.setActionCommand("gage_type");
		gageTypeCombo.addActionListener(this);
		gageTypeLabel.setLabelFor(gageTypeCombo);
		powPrecipPanel.add(gageTypeLabel);
		powPrecipPanel.add(gageTypeCombo);
		
		//create list of gages
		DefaultListModel<String> gageListModel = buildListModel();
		gageList = new JList<String>(gageListModel);
		// Single selection means every action works on the one name from getSelectedValue.
		gageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		gageList.setVisibleRowCount(12);
		gageList.addListSelectionListener(this);
		JScrollPane gageListScrollPane = new JScrollPane(gageList);
		gageListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		gageListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
		//create button pane
		JPanel buttonPanel = new JPanel();
		newButton = new JButton(Messages.get("GAMD_New"));
		newButton.setToolTipText(Messages.get("GAMD_New_TT"));
		newButton.addActionListener(new NewGageListener(this));
		// New is disabled when project files cannot be saved; the other buttons start disabled and
		// valueChanged enables them once a gage is selected.
		if (!ErrorProcessor.canProjectFilesBeSaved())newButton.setEnabled(false);
		copyButton = new JButton(Messages.get("GAMD_Copy"));
		copyButton.setToolTipText(Messages.get("GAMD_Copy_TT"));
        copyButton.setEnabled(false);
		copyButton.addActionListener(new CopyGageListener(this));
		renameButton = new JButton(Messages.get("GAMD_Rename"));
		renameButton.setToolTipText(Messages.get("GAMD_Rename_TT"));
        renameButton.setEnabled(false);
		renameButton.addActionListener(new RenameGageListener(this));
		deleteButton = new JButton(Messages.get("GAMD_Delete"));
		deleteButton.setToolTipText(Messages.get("GAMD_Delete_TT"));
        deleteButton.setEnabled(false);
		deleteButton.addActionListener(new DeleteGageListener(this));
		descriptionButton = new JButton(Messages.get("GAMD_Description"));
		descriptionButton.setToolTipText(Messages.get("GAMD_Description_TT"));
        descriptionButton.setEnabled(false);
		descriptionButton.addActionListener(new DescriptionGageListener(this));
		newWindowButton = new JButton(Messages.get("GAMD_New_Window"));
		newWindowButton.setToolTipText(Messages.get("GAMD_New_Window_TT"));
		newWindowButton.setEnabled(false);
		newWindowButton.addActionListener(new NewWindowListener(this));
		deleteWindowButton = new JButton(Messages.get("GAMD_Delete_Window"));
		deleteWindowButton.setToolTipText(Messages.get("GAMD_Delete_Window_TT"));
		deleteWindowButton.setEnabled(false);
		deleteWindowButton.addActionListener(new DeleteWindowListener(this));
		
		//next 2 are padding on sides of the button panel
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.anchor = GridBagConstraints.CENTER;
		buttonConstraints.fill = GridBagConstraints.HORIZONTAL;
		buttonConstraints.ipadx = 8;
		// The left strut spans the button rows in column 0. Buttons sit in column 1 at even rows 0
		// to 12, with 4-pixel vertical struts on the odd rows between them.
		buttonConstraints.gridheight = 11;
		buttonPanel.add(Box.createHorizontalStrut(8), buttonConstraints);
		buttonConstraints.gridheight = 1;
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
		buttonConstraints.gridy = 9;
		buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
		buttonConstraints.gridy = 10;
		buttonPanel.add(newWindowButton, buttonConstraints);
		buttonConstraints.gridy = 11;
		buttonPanel.add(Box.createVerticalStrut(4), buttonConstraints);
		buttonConstraints.gridy = 12;
		buttonPanel.add(deleteWindowButton, buttonConstraints);
		// The right-hand strut in column 2 mirrors the left one.
		buttonConstraints.gridheight = 11;
		buttonConstraints.gridx = 2;
		buttonConstraints.gridy = 0;
		buttonPanel.add(Box.createHorizontalStrut(8), buttonConstraints);
		
		//create gage list pane
		JPanel currentPanel = new JPanel();
		currentPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("GAMD_Current")));
		currentPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 0;
		gridConstraints.gridwidth = 2;
		gridConstraints.gridheight = 2;
		// The list pane takes all extra space, while the button pane at column 2 has zero weight
		// and keeps its preferred size.
		gridConstraints.weightx = 2.0;
		gridConstraints.weighty = 2.0;
		gridConstraints.insets = new Insets(4, 4, 4, 0);
		gridConstraints.anchor = GridBagConstraints.NORTH;
		gridConstraints.fill = GridBagConstraints.BOTH;
		currentPanel.add(gageListScrollPane, gridConstraints);
	
		//add button pane to gage list pane
		gridConstraints = new GridBagConstraints();
		gridConstraints.gridx = 2;
		gridConstraints.gridy = 0;
		gridConstraints.gridwidth = 1;
		gridConstraints.gridheight = 1;
		gridConstraints.weightx = 0;
		gridConstraints.weighty = 0;
		gridConstraints.insets = new Insets(4, 0, 0, 0);
		gridConstraints.anchor = GridBagConstraints.NORTH;
		gridConstraints.fill = GridBagConstraints.NONE;
		currentPanel.add(buttonPanel, gridConstraints);
	
		//add gage type pane and gage list pane
		JPanel parentPanel = new JPanel();
		parentPanel.setLayout(new BoxLayout(parentPanel,BoxLayout.Y_AXIS));
		parentPanel.add(powPrecipPanel);
		parentPanel.add(currentPanel);
		parentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(parentPanel);
	}//end method
	
	protected void newGage()
	{
		// Opens the new time-series dialog for the current type.
		new NewTimeSeriesDialog(this,gageType).display();
	}
	
	/**
	 * Disables the other dialogs first, then looks up the selected gage by name among entries of
	 * the current type and opens the copy dialog for it.
	 */
	protected void copyGage()
	{
		//disable other dialogs
		Hms.hmsDialogManager().setDialogsEnabled(false);
		String gageName = (String)gageList.getSelectedValue();
		DataEntry gage = null;
		Iterator<DataEntry> iter = gageStore.entriesOf(gageType).iterator();
		while(iter.hasNext())
		{
			gage = iter.next();
			// Names are matched with the equality of DataUtil's comparator, the same comparator
			// the list tasks use.
			if(DataUtil.getComparator().equals(gage.getName(),gageName))
				break;
			
			// Reset on every miss, so gage is still null after the loop when no name matched, and
			// then nothing is opened.
			gage = null;
		}
		if (gage != null)
			new CopyComponentDialog(this, gage).buildUi();
	}//end method
	
	/**
	 * Uses the same lookup as copyGage and opens the properties dialog for the found gage; it does
	 * nothing when no entry matches the selection.
	 */
	protected void renameGage()
	{
		String gageName = (String)gageList.getSelectedValue();
		DataEntry gage = null;
		Iterator<DataEntry> iter = gageStore.entriesOf(gageType).iterator();
		while(iter.hasNext())
		{
			gage = iter.next();
			if(DataUtil.getComparator().equals(gage.getName(),gageName))
				break;
			gage = null;
		}
		if (gage != null)
			new ItemPropertiesDialog(this, gage).display();
	}
	
	/**
	 * Finds the selected gage like copyGage, then posts a DeleteTask on the EventBus with the
	 * legacy form of the type and the name; this method does not change the list model itself.
	 */
	protected void deleteGage()
	{
		//get gage name
		String gageName = (String)gageList.getSelectedValue();
		DataEntry gage = null;
		Iterator<DataEntry> iter = gageStore.entriesOf(gageType).iterator();
		while(iter.hasNext())
		{
			gage = iter.next();
			if(DataUtil.getComparator().equals(gage.getName(),gageName))
				break;
			gage = null;
		}

		//make sure gage isn't null
		if (gage != null)
		{
			//if the model has been modified, ask for confirmation first
			if(DataStore.getSettings().isModified())
			{
				// When project settings are modified, the user must confirm. The message pattern
				// gets the gage name as its argument and the project name as the title, and Cancel
				// or closing the box posts nothing.
				String message = Messages.get("PE1_DeleteMessage_Gage");
				if(JOptionPane.showConfirmDialog(this, MessageFormat.format(
					message,new Object[]{gageName}), DataStore.getProject().name(),
					JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION)
					{

					EventBus.post( new DeleteTask(GageType.toLegacy(gageType),gageName) );
								
				}
			}
			//if not, just delete gage
			else { 

				// Unmodified settings: the task is posted without asking.
				EventBus.post( new DeleteTask(GageType.toLegacy(gageType),gageName) );
				
			}
		}
	}//end method
	
	/**
	 * Opens the description dialog for the selected gage, found the same way as in copyGage.
	 */
	protected void editDescription()
	{
		String gageName = (String)gageList.getSelectedValue();
		DataEntry gage = null;
		Iterator<DataEntry> iter = gageStore.entriesOf(gageType).iterator();
		while(iter.hasNext())
		{
			gage = iter.next();
			if(DataUtil.getComparator().equals(gage.getName(),gageName))
				break;
			gage = null;
		}

		if (gage != null)
		{
			ItemDescriptionDialog dialog = null;
			try
			{
				dialog = new ItemDescriptionDialog(this, gage);
				dialog.display();
			}
			catch(NullPointerException npe)
			{
				// A NullPointerException while building or showing the description dialog ends the
				// method without further action.
				return;
			}
		}
	}
	
	/**
	 * Called for time-range events. The work runs later on the Swing event thread and only changes
	 * the Delete Window button when the selected list item has the entry's name.
	 */
	protected void refreshDeleteWindowState(DataEntry entry){
	    SwingUtilities.invokeLater( () -> 
	    {
    	    
            // Read inside the queued task so it reflects the selection at the time it runs.
            int selectedIndex = gageList.getSelectedIndex();
            if(selectedIndex>= 0)
            {
                String gageName = (String)gageList.getSelectedValue();
                //only react if this is the selected gage
                if (DataUtil.getComparator().equals(gageName, entry.getName()))
                {
                    //delete window is only possible with more than one time window
                	boolean enableDeleteWindow = Optional.of(entry)
                										 .map(DataEntry::getTimeWindows)
                										 .map(List::size)
                										 .orElse(Integer.valueOf(0))
                										 .intValue() > 1;
    	            // The Optional chain counts time windows, treating a null list as 0; the
    	            // button is enabled only for more than one, so 2 windows enable it and 1
    	            // disables it. Optional.of requires a non-null entry.
    	            deleteWindowButton.setEnabled(enableDeleteWindow);
                }    	            
            }    	        
	    });
	}
	
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Only the combo's gage_type command is handled; other commands change nothing.
		if(ae.getActionCommand().equals("gage_type"))
		{
			// Maps the shown label back to a GageType by comparing it with each localized label; a
			// label that matches none leaves gageType unchanged, but the list is still rebuilt.
			String selectedType = (String)gageTypeCombo.getSelectedItem();
			if(selectedType.compareTo(Messages.get("GAMD_Precip")) == 0)
				gageType = GageType.PRECIP_GAGE;
			else if(selectedType.compareTo(Messages.get("GAMD_Flow")) == 0)
				gageType = GageType.FLOW_GAGE;
			else if(selectedType.compareTo(Messages.get("GAMD_Stage")) == 0)
				gageType = GageType.STAGE_GAGE;
			else if(selectedType.compareTo(Messages.get("GAMD_Temp")) == 0)
				gageType = GageType.TEMPERATURE_GAGE;
			else if(selectedType.compareTo(Messages.get("GAMD_Radiation")) == 0)
				gageType = GageType.RADIATION;	
			else if(selectedType.compareTo(Messages.get("GAMD_Wind")) == 0)
				gageType = GageType.WINDSPEED;	
			else if(selectedType.compareTo(Messages.get("GAMD_Crop")) == 0)
				gageType = GageType.CROP_COEFFICIENT;
			else if(selectedType.compareTo(Messages.get("GAMD_Swe")) == 0)
				gageType = GageType.SWE_GAGE;
			else if(selectedType.compareTo(Messages.get("GAMD_SedLoad")) == 0)
				gageType = GageType.SEDIMENT_LOAD;
			else if(selectedType.compareTo(Messages.get("GAMD_Conc")) == 0)
				gageType = GageType.CONCENTRATION;
			else if(selectedType.compareTo(Messages.get("GAMD_AirPressure")) == 0)
				gageType = GageType.AIR_PRESSURE;
			else if(selectedType.compareTo(Messages.get("GAMD_Humidity")) == 0)
				gageType = GageType.HUMIDITY;
			else if(selectedType.compareTo(Messages.get("GAMD_Altitude")) == 0)
				gageType = GageType.ALTITUDE;
			else if(selectedType.compareTo(Messages.get("GAMD_Percent")) == 0)
				gageType = GageType.PERCENT;
			else if(selectedType.compareTo(Messages.get("GAMD_Et")) == 0)
				gageType = GageType.ET_GAGE;
			else if(selectedType.compareTo(Messages.get("GAMD_Sunshine")) == 0)
				gageType = GageType.SUNSHINE_HOURS;
			
			//refresh gage list
			DefaultListModel<String> gageListModel = buildListModel();
			// Setting a new model also clears the selection; the model is a DefaultListModel, as
			// the list tasks require.
			gageList.setModel(gageListModel);
		}//end if
	}//end actionPerformed
	
	/**
	 * GageDataListener reads this to filter store events to the type being shown.
	 */
	protected GageType getGageType()
	{
		return gageType;
	}
	
	protected void removeListItem(String gageName)
	{
		// Queued with invokeLater so the list model is only edited on the Swing event thread,
		// whichever thread calls this.
		SwingUtilities.invokeLater(new RemoveListItemTask(this,gageName));
	}
	
	/**
	 * Opens a TimeWindowDialog for the selected gage, positioned over this dialog.
	 */
	protected void openNewWindow(){
		String gageName = (String)gageList.getSelectedValue();
		DataEntry gage = null;
		Iterator<DataEntry> iter = gageStore.entriesOf(gageType).iterator();
		while(iter.hasNext()) {
			gage = iter.next();
			if(DataUtil.getComparator().equals(gage.getName(),gageName))
				break;
			gage = null;
		}//end while
		 
		 if (gage != null) {
                TimeWindowDialog newWindow = new TimeWindowDialog(this, gage);
                newWindow.setLocationRelativeTo(this);
                newWindow.showDialog();
	      }//end if
	}//end method
	
	/**
	 * Opens a ForecastWindow for the selected gage; its layout is built after it has been
	 * positioned.
	 */
	protected void deleteWindow() {
	    String gageName = (String)gageList.getSelectedValue();
	    DataEntry gage = null;
	    Iterator<DataEntry> iter = gageStore.entriesOf(gageType).iterator();
	    while(iter.hasNext()) {
	        gage = iter.next();
	        if(DataUtil.getComparator().equals(gage.getName(),gageName))
	           break;
	        gage = null;
	    }//end while
			
	    if (gage != null) {
	                    ForecastWindow deleteGage = new ForecastWindow(this, gage, null);
	                    deleteGage.setLocationRelativeTo(this);
	                    deleteGage.buildLayout();
		}//end if		
	}//end method
	
	protected void addListItem(String gageName)
	{
		// Queues a sorted insert on the Swing event thread; the ordering rules are in
		// AddListItemTask.
		SwingUtilities.invokeLater(new AddListItemTask(this,gageName));
	}
	
	/**
	 * Fetches the entries of the current type, sorts that list in place with DataEntry.byName(),
	 * and copies the names into a new model, so the list starts sorted before AddListItemTask
	 * inserts further names with DataUtil's comparator.
	 */
	private DefaultListModel<String> buildListModel()
	{
		DefaultListModel<String> model = new DefaultListModel<String>();
		List<DataEntry> entries = gageStore.entriesOf(gageType);
		Collections.sort(entries, DataEntry.byName());		
		for (DataEntry entry : entries){
			model.addElement(entry.getName());
		}//end for
		return model;
	}//end method
	
	@Override
	public void valueChanged(ListSelectionEvent lse)
	{
		//get the selected gage
		String gageName = gageList.getSelectedValue();
		// This lookup runs for every event, before the adjusting check.
		DataEntry gage = gageStore.findEntry(gageName, gageType);
		//ignore intermediate selection events
		if (lse.getValueIsAdjusting())
			return;
					
		 
		//disable all buttons
		copyButton.setEnabled(false);
		renameButton.setEnabled(false);
		deleteButton.setEnabled(false);
		descriptionButton.setEnabled(false);
		newWindowButton.setEnabled(false);
		deleteWindowButton.setEnabled(false);
		// buttons stay disabled if project files cannot be saved
		if(!ErrorProcessor.canProjectFilesBeSaved())
			return;
		//if there's a selected element, enable buttons
		int selectedIndex = ((JList<?>)lse.getSource()).getSelectedIndex();
		
		// With a selection, every action is enabled. Delete Window also needs more than one time
		// window: 3 windows enable it, and 1 leaves it disabled.
		if(selectedIndex >= 0)
		{
			copyButton.setEnabled(true);
			renameButton.setEnabled(true);
			deleteButton.setEnabled(true);
			descriptionButton.setEnabled(true);
			newWindowButton.setEnabled(true);
			boolean enableDeleteWindow = gage.getTimeWindows().size() > 1;
 			deleteWindowButton.setEnabled(enableDeleteWindow);		
		}//end if
	}//end valueChanged
}//end the class
