/*
 * Runs a modal dialog where the user sets a start and end date and time for a data entry, then
 * submits an AdvanceTimeWindowTask on the event bus. The times are either typed in or copied from
 * a project control chosen in a combo box. showDialog builds every component and must run before
 * any other method, because the fields are created there. The three small listeners send combo and
 * button actions back here. The dialog also listens to the field documents to toggle the Add
 * button, and to focus loss on the time fields to flag times off the entry's interval. On Add,
 * validateWindow checks order and alignment, may correct the fields, and then refuses until Add is
 * pressed again.
 */
package hms.gui.base;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.project.Control;
import hms.model.project.ProjectEntry;
import hms.task.AdvanceTimeWindowTask;
import hms.util.EventBus;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TimeWindowDialog extends JDialog implements FocusListener, DocumentListener {

	/**
	 * The date fields use the date filter and the time fields the date-text filter; only the time
	 * fields are ever marked invalid by the interval checks.
	 */
	protected ValueField startDate, startTime, endDate, endTime;
	/**
	 * The entry's name and gage type go into the submitted task, and its interval in minutes
	 * drives every alignment check; closeDialog sets it to null.
	 */
	private DataEntry window;
	protected JButton addButton,closeButton;
	/**
	 * After a successful loadControls, item 0 is the manual-entry text and the remaining items are
	 * control names.
	 */
	protected JComboBox< String > controlCombo;

	/**
	 * Both constructors only record the entry; no components exist until showDialog is called.
	 */
	public TimeWindowDialog(Dialog owner, DataEntry window) {
	   super(owner);
	   this.window = window;
	}

	public TimeWindowDialog(Frame owner, DataEntry window) {
	   super(owner);
	   this.window = window;
	}
	/**
	 * Shows the Time Window Dialog.
	 */
	public void showDialog() {
	   // initialize the dialog properties
		setTitle(Messages.getString("GAMD_TimeWindow_Title"));
		//
		// create the contents for the dialog
		//
		
		// control specification chooser
		JLabel controlLabel = new JLabel(Messages.getString("GAMD_TimeWindow_ChooseSpec"));
		controlLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		controlLabel.setToolTipText(Messages.getString("GAMD_TimeWindow_ChooseSpec_TT"));
		
		controlCombo = new JComboBox<>();
		loadControls();
		
		// The listener is attached only after loadControls, so filling the combo cannot reach
		// onControlSelected while the date and time fields are still null.
		controlCombo.addActionListener(new ControlSelectListener(this));
		
		// now, the date and time.
		JLabel startDateLabel = new JLabel(Messages.getString("GAMD_TimeWindow_StartDate"));
		startDateLabel.setToolTipText(Messages.getString("GAMD_TimeWindow_StartDate_TT"));
		startDateLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		// Starts empty; date text is passed through FileUtil.normalizeDate before it is used in
		// validateWindow and in the task.
		startDate = new ValueField("", DataFormats.DateFilter.getFilter());
		startDateLabel.setLabelFor(startDate);

		JLabel startTimeLabel = new JLabel(Messages.getString("GAMD_TimeWindow_StartTime"));
		startTimeLabel.setToolTipText(Messages.getString("GAMD_TimeWindow_StartTime_TT"));
		startTimeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		startTime = new ValueField("", DataFormats.DateTextFilter.getFilter());
		// The name lets focusLost tell which time field lost focus; only the two time fields get
		// this dialog as a focus listener.
		startTime.setName("start");
		startTime.addFocusListener(this);
		startTimeLabel.setLabelFor(startTime);
		
		JLabel endDateLabel = new JLabel(Messages.getString("GAMD_TimeWindow_EndDate"));
		endDateLabel.setToolTipText(Messages.getString("GAMD_TimeWindow_EndDate_TT"));
		endDateLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		endDate = new ValueField("", DataFormats.DateFilter.getFilter());
		endDateLabel.setLabelFor(endDate);

		JLabel endTimeLabel = new JLabel(Messages.getString("GAMD_TimeWindow_EndTime"));
		endTimeLabel.setToolTipText(Messages.getString("GAMD_TimeWindow_EndTime_TT"));
		endTimeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		endTime = new ValueField("", DataFormats.DateTextFilter.getFilter());
		endTime.setName("end");
		endTime.addFocusListener(this);
		endTimeLabel.setLabelFor(endTime);

	   // buttons
	   addButton = new JButton(Messages.getString("GAMD_TimeWindow_Add"));
	   addButton.setAlignmentY((float) 0.5);
	   addButton.setToolTipText(Messages.getString("GAMD_TimeWindow_Add_TT"));
	   // Starts disabled because all four fields are empty; updateAddButton enables it once every
	   // field has text.
	   addButton.setEnabled(false);
	   addButton.addActionListener(new AddButtonListener(this));
	   closeButton = new JButton(Messages.getString("GAMD_TimeWindow_Close"));
	   closeButton.setAlignmentY((float) 0.5);
	   closeButton.setToolTipText(Messages.getString("GAMD_TimeWindow_Close_TT"));
	   closeButton.addActionListener(new CloseButtonListener(this));

	   // button panel
	   JPanel buttonPanel = new JPanel();
	   // Trailing alignment places Add and then Close at the end edge of the panel.
	   FlowLayout buttonLayout = new FlowLayout();
	   buttonLayout.setAlignment(FlowLayout.TRAILING);
	   buttonPanel.setLayout(buttonLayout);
	   buttonPanel.add(addButton);
	   buttonPanel.add(closeButton);
	   

	   // data panel
	   JPanel dataPanel = new JPanel();
	   TableLayout dataLayout = new TableLayout(6, 2, TableLayout.FILL,
			   TableLayout.PREFERRED, 3, 0);
	   dataLayout.setColumnFraction(0, 0.75);
	   dataLayout.setColumnFraction(1, 0.5);
	   dataLayout.setColumnMode(0, TableLayout.FIXED);
	   dataLayout.setColumnMode(1, TableLayout.EXPAND);
	   dataLayout.setRowMode(0, TableLayout.PREFERRED);
	   dataLayout.setRowMode(1, TableLayout.PREFERRED);
	   dataLayout.setRowMode(2, TableLayout.PREFERRED);
	   dataLayout.setRowMode(3, TableLayout.PREFERRED);
	   dataLayout.setRowMode(4, TableLayout.PREFERRED);
	   dataLayout.setRowMode(5, TableLayout.PREFERRED);
	   dataLayout.setMargins(0, 0, 0, 0);
	   dataLayout.setColumnGap(2);
	   dataLayout.setRowGap(4);
	   dataLayout.setCellAlignment(0, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setCellAlignment(1, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setCellAlignment(2, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setCellAlignment(3, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setCellAlignment(4, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setCellAlignment(5, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setCellHorizontalAlignment(0, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setCellVerticalAlignment(0, 0, TableLayout.ALIGN_LEFT);
	   dataLayout.setColumnGrowth(0, 0.0);
	   dataLayout.setColumnGrowth(1, 1.0);
	   dataPanel.setLayout(dataLayout);
	   // Components are added in label, field pairs, in the order control, start date, start time,
	   // end date, end time.
	   dataPanel.add(controlLabel);
	   dataPanel.add(controlCombo);
	   
	   dataPanel.add(startDateLabel);
	   dataPanel.add(startDate);
	   dataPanel.add(startTimeLabel);
	   dataPanel.add(startTime);
	   dataPanel.add(endDateLabel);
	   dataPanel.add(endDate);
	   dataPanel.add(endTimeLabel);
	   dataPanel.add(endTime);
 
	   // top Level
	   JPanel topPanel = new JPanel();
	   topPanel.setLayout(new BorderLayout());
	   topPanel.add(dataPanel, BorderLayout.CENTER);
	   topPanel.add(buttonPanel, BorderLayout.SOUTH);
	   topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	   
	   // dialog contents
	   Container dialogPane = getContentPane();
	   dialogPane.setLayout(new BorderLayout());
	   dialogPane.add(topPanel, BorderLayout.CENTER);

	   // Document listeners are attached only here, after all four fields exist; each insert or
	   // removal re-runs updateAddButton.
	   startDate.getDocument().addDocumentListener(this);
	   startTime.getDocument().addDocumentListener(this);
	   endDate.getDocument().addDocumentListener(this);
	   endTime.getDocument().addDocumentListener(this);

	   // show the dialog
	   pack();
	   // The fixed size replaces the size that pack computed; pack still runs first to lay out the
	   // components.
	   setSize(410,210);
	   // Because the dialog is modal, the following setVisible blocks the caller until closeDialog
	   // hides the dialog.
	   setModal(true);
	   setResizable(true); 
	   // Pressing Enter triggers Add, but only while the button is enabled.
	   getRootPane().setDefaultButton(addButton);
	   setVisible(true);
	}
	/**
	 * Populates the combo box with the names of the project's controls,
	 * preceded by the manual entry item.
	 */
	protected void loadControls(){
		// A NullPointerException anywhere while building the list is swallowed, leaving the
		// combo's model unchanged (empty on the first call).
		try {
			Vector<String > names = new Vector<String>();
			for (ProjectEntry ent : ProjectDataRegistry.getProject().controlList()) {
				names.add(ent.getName());
			}
			Collections.sort(names,DataUtil.getNameComparator());
			// The manual-entry item is inserted after sorting, so it always stays first, at index
			// 0.
			names.add(0, Messages.getString("GAMD_TimeWindow_ManualEntry"));
			controlCombo.setModel(new DefaultComboBoxModel<String>(names));
			// Fewer than two items means there are no controls and only manual entry is left, so
			// the combo is disabled.
			if (controlCombo.getModel().getSize() < 2) {
				controlCombo.setEnabled(false);
				controlCombo.setEnabled(false);
			} else {
				controlCombo.setEnabled(true);
				controlCombo.setEnabled(true);
			}
		} catch (NullPointerException npe) {
			// just don't load the controls...
		}
	}
	/**
	 * Closes the dialog. 
	 */
   protected void closeDialog() {
	   setVisible(false);
	   // Drops the entry reference before dispose releases the window's resources.
	   window = null;
	   dispose();
   }
   /**
    * Invoked when the add button is pressed.
	* @param evt The ActionEvent that prompted the call.
	*/
   protected void onAdd(ActionEvent evt) {
	   // validateWindow returns false whenever it showed a message, even after correcting fields,
	   // so the user must review the values and press Add again.
	   if (validateWindow()) {
		   AdvanceTimeWindowTask task= new AdvanceTimeWindowTask(
				   window.getName(), window.getGageType());
		   // The dates reach the task in the same normalized form that validateWindow checked.
		   task.setStartTime(FileUtil.normalizeDate(startDate.getText()),
				   startTime.getText());
		   task.setEndTime(FileUtil.normalizeDate(endDate.getText()),
				   endTime.getText());
		   EventBus.submit(task);
		   // Clearing the fields fires removeUpdate, which disables Add until new values are
		   // entered.
		   startDate.setText("");
		   startTime.setText("");
		   endDate.setText("");
		   endTime.setText("");
		   String manual = Messages.getString("GAMD_TimeWindow_ManualEntry");
		   // Returning the combo to manual entry lets onControlSelected re-enable the fields for
		   // the next window.
		   controlCombo.setSelectedItem(manual);
		   updateAddButton();
	   }
   }
/**
 * Enable/disable the add button based upon whether all the information
 * has been provided.
 */
private void updateAddButton() {
	// Only checks that each field has text; order and interval alignment are checked by
	// validateWindow when Add is pressed.
	if ( startDate.getText().length() > 0 && startTime.getText().length() > 0 &&
		 endDate.getText().length() > 0 && endTime.getText().length() > 0) {
		addButton.setEnabled(true);
	} else {
		addButton.setEnabled(false);
	}
}
   /**
    * Ensures that the dates are valid. 	
    * @return true if the endTime is not before the startTime and both fall
    *         on the interval of the data entry
    */
   private boolean validateWindow() {
	   // Builds start and end HecTime values from the fields and applies three checks in order:
	   // end not before start, start on the interval, end on the interval. Only the first failing
	   // check is reported, and any failure makes the result false.
	   boolean ret = true;
	   HecTime s = new HecTime();
	   s.setDate(FileUtil.normalizeDate(startDate.getText()));
	   s.setTime(startTime.getText());
	   HecTime e = new HecTime();
	   e.setDate(FileUtil.normalizeDate(endDate.getText()));
	   e.setTime(endTime.getText());
	   if (e.lessThan(s)) {
		   int choice = JOptionPane.showConfirmDialog(this,
				   Messages.getString("GAMD_Error_EndBeforeStart"),
				   Messages.getString("GAMD_Error"),
				   JOptionPane.YES_NO_OPTION,
				   JOptionPane.ERROR_MESSAGE);
		   // OK_OPTION and YES_OPTION are both 0, so answering Yes swaps the start and end pairs;
		   // answering No leaves them as they are, and either way the add is refused.
		   if (choice == JOptionPane.OK_OPTION) {
			   String nuEndDate = endDate.getText();
			   String nuEndTime = endTime.getText();
			   String nuStartDate = startDate.getText();
			   String nuStartTime = startTime.getText();
			   startDate.setText(nuEndDate);
			   startTime.setText(nuEndTime);
			   endDate.setText(nuStartDate);
			   endTime.setText(nuStartTime);
		   }
		   ret = false;
	   } else { // OK, end is after start
		   // The interval comes from the entry in minutes; the end is checked only once the start
		   // is aligned.
		   int timeInterval = window.getIntervalMinutes();
		   if (! FileUtil.isOnInterval(s,timeInterval)) {
			   int choice = JOptionPane.showConfirmDialog(this,
					   Messages.getString("GAMD_Error_InvalidStartForInterval"),
					   Messages.getString("GAMD_Error"),
					   JOptionPane.YES_NO_OPTION,
					   JOptionPane.ERROR_MESSAGE);
			   if (choice == JOptionPane.OK_OPTION) {
				   // need to try to find the previous valid time, with 1 min
				   // resolution
				   HecTime ns = new HecTime();
				   ns.setDate(startDate.getText());
				   ns.setTime(startTime.getText());
				   // Walks back one minute at a time. For example, if 10:00 is the nearest aligned
				   // time before 10:37, 37 steps reach it; once numTries passes 1441, roughly a
				   // day of steps, the search gives up.
				   int numTries = 0;
				   boolean found = true;
				   while (! FileUtil.isOnInterval(ns,timeInterval)) {
					   ns.subtractMinutes(1);
					   numTries ++;
					   if (numTries > ((24*60)+1)) {
						   found = false;
						   break;
					   }
				   }
				   // If no aligned time was found, the start falls back to 00:00 on its own date.
				   if (found) {
					   startDate.setText(DataUtil.formatDate(ns));
					   startTime.setText(DataUtil.formatTime(ns));
				   } else {
					   // try again, set to 0000 on startDate
					   HecTime ns0000 = new HecTime();
					   ns0000.setDate(startDate.getText());
					   ns0000.setTime("00:00");
					   startDate.setText(DataUtil.formatDate(ns0000));
					   startTime.setText(DataUtil.formatTime(ns0000));
				   }
			   }
			   ret = false;
		   } else {
			   if (! FileUtil.isOnInterval(e,timeInterval)) {
				   int choice = JOptionPane.showConfirmDialog(this,
						   Messages.getString("GAMD_Error_InvalidEndForInterval"),
						   Messages.getString("GAMD_Error"),
						   JOptionPane.YES_NO_OPTION,
						   JOptionPane.ERROR_MESSAGE);
				   if (choice == JOptionPane.OK_OPTION) {
					   // need to try to find the next valid time, with 1 min
					   // resolution
					   HecTime ne = new HecTime();
					   ne.setDate(endDate.getText());
					   ne.setTime(endTime.getText());
					   int numTries = 0;
					   boolean found = true;
					   // The same search runs forward for the end, rounding it up. For example,
					   // 10:37 becomes 11:00 if 11:00 is the next aligned time; if none is found
					   // within the limit, the end falls back to 00:00 on its date.
					   while (! FileUtil.isOnInterval(ne,timeInterval)) {
						   ne.addMinutes(1);
						   numTries ++;
						   if (numTries > ((24*60)+1)) {
							   found = false;
							   break;
						   }
					   }
					   if (found) {
						   endDate.setText(DataUtil.formatDate(ne));
						   endTime.setText(DataUtil.formatTime(ne));
					   } else {
						   // try again, set to 0000 on endDate
						   HecTime ne0000 = new HecTime();
						   ne0000.setDate(endDate.getText());
						   ne0000.setTime("00:00");
						   endDate.setText(DataUtil.formatDate(ne0000));
						   endTime.setText(DataUtil.formatTime(ne0000));
					   }
				   }
				   ret = false;
			   } // end if-else
		   } // end if-else
	   }  // end if-else
	   // Both markers are refreshed on every path, so the time fields show their state after any
	   // swap or correction.
	   validateStart();
	   validateEnd();
	   return ret;
   }
   /**
    * Invoked when the user selects a control in the combo.
    */
   protected void onControlSelected() {
	   String ctrlName = (String) controlCombo.getSelectedItem();
	   String manualEntry = Messages.getString("GAMD_TimeWindow_ManualEntry");
	   if (ctrlName.equals(manualEntry)) {
		   startDate.setEnabled(true);
		   startTime.setEnabled(true);
		   endDate.setEnabled(true);
		   endTime.setEnabled(true);
	   } else {
		   // Opens the chosen control and copies its start and end times into the fields, then
		   // locks the fields so the window matches the control exactly.
		   Control ctrl = ProjectDataRegistry.getProject().openControl(ctrlName);
		   // These local names hide the startTime and endTime fields, so the fields below are
		   // reached through this.
		   HecTime startTime = ctrl.getStartTime();
		   this.startDate.setText(DataUtil.formatDate(startTime));
		   this.startTime.setText(DataUtil.formatTime(startTime));
		   this.startDate.setEnabled(false);
		   this.startTime.setEnabled(false);
		   HecTime endTime = ctrl.getEndTime();
		   this.endDate.setText(DataUtil.formatDate(endTime));
		   this.endTime.setText(DataUtil.formatTime(endTime));
		   this.endDate.setEnabled(false);
		   this.endTime.setEnabled(false);
	   }
	   // Setting the text already fires document events; this call also covers the manual-entry
	   // branch, where no text changes.
	   updateAddButton();
   }
   
   /**
    * Only focus loss matters here; gaining focus does nothing.
    */
   public void focusGained(FocusEvent evt) {
   }
   public void focusLost(FocusEvent evt) {
	   // Only the two time fields carry the names start and end; focus loss from any other source
	   // is ignored.
	   JComponent source = (JComponent) evt.getComponent();
	   String name = source.getName();
	   if (name != null && name.equals("start")) {
		   validateStart();
	   } else if (name != null && name.equals("end")) {
		   validateEnd();
	   }
   }
   /**
    * Marks the start time field invalid when the combined date and time are off the entry's
    * interval. This changes only the field's appearance and never disables Add.
    */
   private void validateStart() {
	   HecTime s = new HecTime();
	   s.set(startDate.getText(), startTime.getText());
	   boolean validCountTime = FileUtil.isOnInterval(s,window.getIntervalMinutes());
	   startTime.setInvalid(! validCountTime);
	   startTime.updateAppearance();
   }
   /**
    * Same check as validateStart, applied to the end date and end time.
    */
   private void validateEnd() {
	   HecTime e = new HecTime();
	   e.set(endDate.getText(), endTime.getText());
	   boolean validCountTime = FileUtil.isOnInterval(e,window.getIntervalMinutes());
	   endTime.setInvalid(! validCountTime);
	   endTime.updateAppearance();
   }
   
   
/**
 * Plain text fields report typing only through insert and remove events, so attribute changes need
 * no handling.
 */
public void changedUpdate(DocumentEvent arg0) {
	
}
public void insertUpdate(DocumentEvent arg0) {
	updateAddButton();
	
}
public void removeUpdate(DocumentEvent arg0) {
	updateAddButton();
	
}
   
}
