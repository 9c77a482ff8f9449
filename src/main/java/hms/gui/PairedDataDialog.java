/*
 * Collects a name, description and table type for a new paired-data table, then posts a
 * PairedDataStoreTask on the EventBus and closes. The type is chosen as a localized label string,
 * and onOk, defaultName and isNameUsed each turn that label into a hms.model.data.PairedDataType
 * with their own if/else chain over the same Messages keys. While the name is edited, the document
 * callbacks enable the OK button only for a non-empty name that no table of the selected type
 * already uses. GUI construction and table selection are queued onto the Swing event thread, and
 * every close path runs hiding, then the beforeClose hook, then dispose.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.PairedDataStoreTask;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The dialog is its own DocumentListener, so the name-validation callbacks below can reach the
 * fields and buttons directly without a separate listener object.
 */
public class PairedDataDialog extends JDialog 
implements DocumentListener
{

/**
 * Table name input text field.
 */
    protected NameField nameField;

/**
 * Description input text area.
 */
    protected ValueField descField;

/**
 * Table type selection combo box.
 */
    protected ComboBox < String > typeCombo;

    protected JButton editorButton;

    /**
     * insertUpdate and removeUpdate call setEnabled on this button without a null check, so it
     * must be assigned before the name field's text first changes.
     */
    protected JButton okButton;

/**
 * Button for invoking description generator.
 */
    protected JButton cancelButton;

/**
 * Creates a new PairedDataDialog object.
 *
 * @param parent a parent of this dialog box
 */
    public PairedDataDialog(Frame parent)
    {
        // The false argument creates the dialog as non-modal, so the owner frame stays usable
        // while it is open.
        super(parent, false);
        // Enabling window events makes AWT deliver them to processWindowEvent below even though no
        // WindowListener is registered; without it, the frame's close box would never reach
        // close().
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

/**
 * Creates a new PairedDataDialog object.
 *
 * @param parent a parent of this dialog box
 */
    public PairedDataDialog(Dialog parent)
    {
        // Same as the Frame constructor, but owned by another dialog so it stacks above that
        // dialog.
        super(parent, false);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

/**
 * Clean up and close this dialog.
 */
    public void close()
    {
        // Hiding first takes the dialog off screen before any subclass cleanup runs.
        setVisible(false);
        // The hook runs after hiding but before dispose, so subclasses can still read their
        // components and field values while cleaning up.
        beforeClose();
        // dispose releases the native window resources; the dialog must be rebuilt through
        // reinitialize before it can be shown again.
        dispose();
    }

/**
 * Performs any pre-close activity required of subclasses.
 *
 * This method is provided to allow subclasses to define operations
 * that take place immediately before they are closed.
 */
    protected void beforeClose()
    {
    }

/**
 * Complete construction and draw the GUI.
 */
    public void reinitialize()
    {
        // The dialog object is passed in both argument positions of the setup runnable.
        Runnable setup = new PairedDataDialogSetup(this, this);

        // invokeLater queues the setup to run on the Swing event dispatch thread after any pending
        // events, so reinitialize returns before the GUI has been built.
        SwingUtilities.invokeLater(setup);
    }

/**
 * Handle a cancel button click.
 *
 * @param e the event that has occured.
 */
    protected void onCancel(final ActionEvent e)
    {
        // Cancel goes through close() so that the beforeClose hook runs just as it does for the OK
        // button and the window close box.
        close();
    }

/**
 * Handle an ok button click.
 *
 * @param e the event that has occured.
 */
    protected void onOk(final ActionEvent e)
    {
                
        // All three values are read before any branching, so the task receives the text exactly as
        // it stood when OK was pressed.
        String pdName = nameField.getText();
        String description = descField.getText();
        // The combo holds label strings, not PairedDataType values, so the cast is needed and the
        // selection must be matched against Messages labels below; an item must be selected,
        // because type is dereferenced right away.
        String type = (String)typeCombo.getSelectedItem();
        
        // Only the empty string is rejected here; a name of only spaces has a length above zero
        // and passes this check.
        if (pdName.length() > 0)
        {
        	// pdTask stays null when the selected label matches none of the branches below, which
        	// is what the null check before posting relies on.
        	PairedDataStoreTask pdTask = null;
            // Each branch compares the selected label with a localized string, so the match
            // follows the active language's texts; the same label-to-type pairs are repeated in
            // defaultName and isNameUsed, and a new type has to be added to all three chains.
            if (type.equals(Messages.getString("PDMD_StorOut")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_ElevStor")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_ElevArea")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.ELEVATION_AREA_TABLE);
            }            
            else if (type.equals(Messages.getString("PDMD_ElevOut")))
            {
                // The label key here does not spell out the enum name: the PDMD_ElevOut label maps
                // to STAGE_FLOW_TABLE, so go by this mapping rather than by the key's wording.
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_UnitHydro")))
            {
                // PDMD_UnitHydro maps to UHG_TABLE, and the next branch maps PDMD_Sgraph to
                // PERCENT_TABLE; defaultName and isNameUsed keep the same pairs.
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.UHG_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_Sgraph")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.PERCENT_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_CrossSect")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_InflowLag")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.INFLOW_LAG_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_OutflowK")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.OUTFLOW_K_TABLE);
            }
            else if (type.equals(Messages.getString("PDMD_InfDiv")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE);            
            }
            else if (type.equals(Messages.getString("PDMD_ElevWidth")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE);            
            }
            else if (type.equals(Messages.getString("PDMD_ElevPerimeter")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE);            
            }
            else if (type.equals(Messages.getString("PDMD_DiamPercent")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);            
            }
            else if (type.equals(Messages.getString("PDMD_AreaReduce")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR);            
            }
            else if (type.equals(Messages.getString("PDMD_DurPrecip")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.DURATION_PRECIP);            
            }
            else if (type.equals(Messages.getString("PDMD_AtiMelt")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.ATI_MELTRATE);            
            }
            else if (type.equals(Messages.getString("PDMD_AtiCold")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.ATI_COLDRATE);            
            }
            else if (type.equals(Messages.getString("PDMD_PercentPattern")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.PERCENT_PATTERN);            
            }
            else if (type.equals(Messages.getString("PDMD_ParameterPattern")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN);            
            }
            else if (type.equals(Messages.getString("PDMD_StoragePattern")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.STORAGE_PATTERN);            
            }
            else if (type.equals(Messages.getString("PDMD_ElevationPattern")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.ELEVATION_PATTERN);            
            }
            else if (type.equals(Messages.getString("PDMD_DailyElevationPattern")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN);            
            }
            else if (type.equals(Messages.getString("PDMD_Probability")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION);            
            }
            else if (type.equals(Messages.getString("PDMD_ParameterValue")))
            {
                pdTask = new PairedDataStoreTask(pdName, description, hms.model.data.PairedDataType.PARAMETER_VALUE);            
            }
            // The task is posted only when a label matched; the actual table creation is left to
            // whatever handles PairedDataStoreTask on the EventBus.
            if (pdTask != null)
            	EventBus.post(pdTask);
            // The dialog closes once any non-empty name is accepted, whether or not a task was
            // posted.
            close();
        }
        else
        {
        	// An empty name leaves the dialog open and sends a warning to the display list instead
        	// of posting anything, so the user can type a name and retry.
        	ErrorProcessor.notifyError(Messages.getString("NewPairedData_Message"),
        			ErrorLevel.WARNING,
        			ErrorDestination.DISPLAYLIST);
        }
    }

/**
 * Handle a compute button click.
 *
 * @param e the event that has occured.
 */
    protected void openDescriptionEditor(final ActionEvent e)
    {
    	// The null start is overwritten immediately by the construction below.
    	DescriptionDialog descriptionDialog = null;
        // The description editor gets this dialog as owner, the description field to work on, the
        // current name text, and a localized string from the NewPairedData_CompDesc key.
        descriptionDialog =
                new DescriptionDialog(this,
                        descField,
                        nameField.getText(),
                        Messages.getString("NewPairedData_CompDesc"));

        try
        {
            // initialize is called before display, and display is called with true.
            descriptionDialog.initialize();
            descriptionDialog.display(true);
        }
        catch (NullPointerException npe)
        {
        }
    }

/**
 * Select and display the panel table based on the specified type.
 */
    public void selectTable(hms.model.data.PairedDataType typeIn)
    {
        // The selector receives this dialog and the requested type; like reinitialize, the work
        // runs later on the event dispatch thread, so the table is not yet selected when
        // selectTable returns.
        Runnable selectPanel = new TableTypeSelector(this, typeIn);

        SwingUtilities.invokeLater(selectPanel);
    }

/**
 * Create the dialog title.
 *
 * @return the dialog title.
 */
    final String dialogTitle()
    {
        // The empty start value is always replaced by the localized title two statements later.
        String title = "";

        title =
                Messages.getString("NewPairedData_Title");

        return title;
    }

/**
 * Create the default name.
 *
 * @return the default name.
 */
    final String defaultName()
    {
        // name stays empty when the selected label matches none of the branches, so an unknown
        // type yields an empty default name rather than an exception.
        String name = "";
        // Like onOk, this reads the label string and requires an item to be selected.
        String type = (String)typeCombo.getSelectedItem();

        // Each branch asks the project's paired-data container for a default name for one
        // PairedDataType, passing an empty string as the second argument; the label-to-type pairs
        // match those in onOk.
        if (type.equals(Messages.getString("PDMD_StorOut")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_ElevStor")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_ElevArea")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_ElevOut")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.STAGE_FLOW_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_UnitHydro")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.UHG_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_Sgraph")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.PERCENT_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_CrossSect")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_InflowLag")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.INFLOW_LAG_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_OutflowK")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.OUTFLOW_K_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_InfDiv")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_ElevWidth")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_ElevPerimeter")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_DiamPercent")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE, "");
        }
        else if (type.equals(Messages.getString("PDMD_AreaReduce")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR, "");
        }
        else if (type.equals(Messages.getString("PDMD_DurPrecip")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.DURATION_PRECIP, "");
        }
        else if (type.equals(Messages.getString("PDMD_AtiMelt")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.ATI_MELTRATE, "");
        }
        else if (type.equals(Messages.getString("PDMD_AtiCold")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.ATI_COLDRATE, "");
        }
        else if (type.equals(Messages.getString("PDMD_PercentPattern")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.PERCENT_PATTERN, "");
        }
        else if (type.equals(Messages.getString("PDMD_ParameterPattern")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN, "");
        }
        else if (type.equals(Messages.getString("PDMD_StoragePattern")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.STORAGE_PATTERN, "");
        }
        else if (type.equals(Messages.getString("PDMD_ElevationPattern")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.ELEVATION_PATTERN, "");
        }
        else if (type.equals(Messages.getString("PDMD_DailyElevationPattern")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN, "");
        }
        else if (type.equals(Messages.getString("PDMD_Probability")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION, "");
        }
        else if (type.equals(Messages.getString("PDMD_ParameterValue")))
        {
            name = ProjectDataRegistry.getPairedDataContainer().createDefaultName(hms.model.data.PairedDataType.PARAMETER_VALUE, "");
        }
        // Exactly one branch at most assigns name, because the labels are tested in an else-if
        // chain and the first match wins.
        return name;
    }

/**
 * Override this so the window can be closed
 * when its decorations are activated.
 * In other words, active the 'x' on the window frame.
 */
    @Override
    public void processWindowEvent(final WindowEvent e)
    {
        // Only WINDOW_CLOSING is intercepted, so the close box runs close() with its beforeClose
        // hook; all other window events keep their default handling in the superclass.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            close();
        else super.processWindowEvent(e);
    }

    /**
     * Attribute changes do not alter the typed text, so this callback leaves the OK button state
     * as it is.
     */
    @Override
    public void changedUpdate(DocumentEvent arg0)
    {
    }

    /**
     * Called after characters are inserted into the name field; the document already holds the new
     * text when nameField.getText() runs.
     */
    @Override
    public void insertUpdate(DocumentEvent arg0)
    {
    	// An empty name always disables OK, whatever the name lookup would say.
    	if (nameField.getText().length() < 1)
            okButton.setEnabled(false);
        else
        {
        	// For a non-empty name, OK depends only on whether a table of the currently selected
        	// type already has that name. For example, typing "A" into an empty field gives length
        	// 1 here, and OK turns on only if no table of that type is named "A".
        	if(isNameUsed(nameField.getText()))
        	{
                okButton.setEnabled(false);
        	}
        	else
        	{
                okButton.setEnabled(true);
        	}
        }
    }

    /**
     * Same rule as insertUpdate, run after characters are removed; deleting the last character
     * leaves length 0 and disables OK.
     */
    @Override
    public void removeUpdate(DocumentEvent arg0)
    {
    	// The check repeats insertUpdate's, so a change to the enabling rule has to be made in
    	// both callbacks.
    	if (nameField.getText().length() < 1)
            okButton.setEnabled(false);
        else
        {
        	// The lookup uses the type selected at the moment of the edit, so a name can become
        	// valid or invalid just by choosing another type and then editing the text again.
        	if(isNameUsed(nameField.getText()))
        	{
                okButton.setEnabled(false);
        	}
        	else
        	{
                okButton.setEnabled(true);
        	}
        }
    }

    /**
     * Answers whether a table of the selected type already has this exact name; the lookup is
     * scoped to one type, so the same name under a different type counts as free.
     */
    private boolean isNameUsed(String name)
	{
		// false is kept when no label matches or when findByName returns null.
		boolean nameInUse = false;
		
		
		// Only the nullness of the lookup result matters here, so the found object is held as a
		// plain Object and never used further.
		Object data = null;
		
		// Reads the label from the combo at call time rather than caching it, so each keystroke
		// checks against the current selection.
		String type = (String)typeCombo.getSelectedItem();
        // The chain pairs each label with the same PairedDataType as onOk and defaultName; a type
        // missing here would make every name look free for that type.
        if (type.equals(Messages.getString("PDMD_StorOut")))
        {
        	// findByName takes the name and the type; a non-null result means the name is already
        	// taken within that type.
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ElevStor")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ElevArea")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.ELEVATION_AREA_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ElevOut")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_UnitHydro")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.UHG_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_Sgraph")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.PERCENT_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_CrossSect")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_InflowLag")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.INFLOW_LAG_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_OutflowK")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.OUTFLOW_K_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_InfDiv")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ElevWidth")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ElevPerimeter")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_DiamPercent")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_AreaReduce")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_DurPrecip")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.DURATION_PRECIP);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_AtiMelt")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.ATI_MELTRATE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_AtiCold")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.ATI_COLDRATE);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_PercentPattern")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.PERCENT_PATTERN);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ParameterPattern")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_StoragePattern")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.STORAGE_PATTERN);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ElevationPattern")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.ELEVATION_PATTERN);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_DailyElevationPattern")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_Probability")))
        {
        	data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION);
        	if (data != null)
        	{
        		nameInUse = true;
        	}
        }
        else if (type.equals(Messages.getString("PDMD_ParameterValue")))
		{
			data = ProjectDataRegistry.getPairedDataContainer().findByName(name, hms.model.data.PairedDataType.PARAMETER_VALUE);
			if (data != null)
			{
				nameInUse = true;
			}
		}
		
		// Returns true only when one branch matched and its lookup found a table; in every other
		// case the result is false.
		return nameInUse;
	}

}
