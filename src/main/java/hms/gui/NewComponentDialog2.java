/*
 * A dialog that asks for a name and description, then queues one store task for each of the three
 * table types under that same name. open hands construction to NewComponentDialogBuilder2 on the
 * Swing event thread. The builder fills the protected field slots and registers this dialog on the
 * name field's document. Each edit re-checks the name, enabling Create only when it is non-empty
 * and no table of the three types uses it. Cancel, window closing and a successful create all end
 * in close.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.PairedDataStoreTask;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NewComponentDialog2 extends JDialog implements DocumentListener
{

	
	
	final ReachTableEoawDialog owner;

	public NewComponentDialog2(final ReachTableEoawDialog owner,final Dialog parent)
	{
		super(parent,false);
		this.owner=owner;
		// Enabling window events lets processWindowEvent receive the closing request and route it
		// to close.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	// UI Components.
	protected ValueField nameField;
	protected ValueField descriptionField;
	protected JButton viewerButton;
	protected JButton createButton;
	protected JButton cancelButton;

	/**
	 * Called by close between hiding and disposing; empty here, so a subclass can override it to
	 * release what it holds.
	 */
	protected void onDispose()
	{
}public void close()
	{
		setVisible(false);
		onDispose();
		dispose();
	}

	public void open()
	{
		// Construction is deferred to the event thread; until the builder runs, the field slots
		// are still null.
		SwingUtilities.invokeLater(new NewComponentDialogBuilder2(this,this));
	}

	protected void onCancel(final ActionEvent e)
	{
		close();
	}

	protected void onCreate(final ActionEvent e)
	{
		final String name = nameField.getText();
		final String desc = descriptionField.getText();
		// An empty name only raises a warning and leaves the dialog open. A taken name is not
		// rechecked here; it is blocked by Create being disabled.
		if(name.length() > 0)
		{
			// Submit one store task per table type.
			EventBus.submitSerial(new PairedDataStoreTask(name, desc, PairedDataType.ELEVATION_AREA_TABLE));
			EventBus.submitSerial(new PairedDataStoreTask(name, desc, PairedDataType.STAGE_FLOW_TABLE));
			EventBus.submitSerial(new PairedDataStoreTask(name, desc, PairedDataType.ELEVATION_WIDTH_TABLE));
			close();
		}else
		{
			ErrorProcessor.notifyError(Messages.getText("ReachTableEOAW_NewComp_Message"),
									   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

	}

	protected void onOpenEditor(final ActionEvent e)
	{
		Object elm = null;
		final DescriptionDialog dd = new DescriptionDialog(this, descriptionField,
										  nameField.getText(),
										  Messages.getText("ReachTableEOAW_NewComp_CompDesc"));
		try
		{
			// A NullPointerException from building or showing the editor is swallowed, so the
			// editor simply does not appear. The editor is given the description field itself to
			// write into.
			dd.build();
			dd.display(true);
		}catch(NullPointerException ex)
		{}
	}

	final String findFreeTableName()
	{
		final String aType = "Table";
		String name = "";

		// Tries "Table 1" through "Table 998" and stops at the first name free in all three types.
		// If none is free, "Table 998" is returned anyway.
		for(int i = 1; i < 999; i++)
		{
			name = aType + " " + Integer.toString(i);
			if(ProjectDataRegistry.getPairedDataContainer().isNameFree(PairedDataType.STAGE_FLOW_TABLE, name) &&
			   ProjectDataRegistry.getPairedDataContainer().isNameFree(PairedDataType.ELEVATION_AREA_TABLE, name) &&
			   ProjectDataRegistry.getPairedDataContainer().isNameFree(PairedDataType.ELEVATION_WIDTH_TABLE, name))
				break;
		}
		return(name);
	}

	/** @noinspection EmptyMethod*/
	public void changedUpdate(final DocumentEvent docEvent)
	{}

	/**
	 * Create is disabled for an empty name or one used by any of the three types, enabled
	 * otherwise. For example, typing "Table 1" while a stage–flow table of that name exists
	 * disables it. removeUpdate applies the same check.
	 */
	public void insertUpdate(final DocumentEvent docEvent)
	{
		if(nameField.getText().length() < 1) createButton.setEnabled(false);
		else if(nameExists(nameField.getText())) createButton.setEnabled(false);
		else createButton.setEnabled(true);
	}

	public void processWindowEvent(final WindowEvent e)
	{
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			/** Same as pressing Cancel. */
			close();
		}else{ super.processWindowEvent(e);}
	}

	public void removeUpdate(final DocumentEvent docEvent)
	{
		if(nameField.getText().length() < 1) createButton.setEnabled(false);
		else if(nameExists(nameField.getText())) createButton.setEnabled(false);
		else createButton.setEnabled(true);
	}
	/**
	 * True if any of the three types has an element with exactly this name; the argument is used
	 * as given.
	 */
	private boolean nameExists(final String trim)
	{
		boolean rVal=false;
		
		PairedData pData=ProjectDataRegistry.getElementFor(trim, PairedDataType.STAGE_FLOW_TABLE);
		PairedData aData=ProjectDataRegistry.getElementFor(trim, PairedDataType.ELEVATION_AREA_TABLE);
		PairedData wData=ProjectDataRegistry.getElementFor(trim, PairedDataType.ELEVATION_WIDTH_TABLE);
		if(pData!=null||aData!=null||wData!=null) rVal=true;
		
		return rVal;
	}
}
