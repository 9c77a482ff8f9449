package hms.gui;

import hms.Messages;
import hms.gui.dsspath.ValueField;
import hms.model.ModelBase;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.layer.BasinInfo;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;
import hms.model.blend.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.Control;
import hms.model.project.RunProject;
import hms.model.optimization.TrialProject;
import hms.geo.MathUtil;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing description fields of HMS components.
 */
public class ItemDescriptionDialog extends JDialog
{
	/** Component name label */
	protected JLabel nameLabel;

	/** Component description textfield */
	protected ValueField descriptionField;

	/** Button to open big description entry dialog */
	protected JButton viewerButton;

	/** Button to approve changes and close dialog */
	protected JButton approveButton;

	/** Button to cancel and close dialog */
	protected JButton cancelButton;

	/** Component that is being edited */
	private Object target=null;
	/** Reference to the component containing the target. */
	private Object context=null;
	/** flag indicating if the new description should be saved to a file. */
	private boolean saveOnClose = false;
	/* The file name for saveOnClose */
	private String fieldName="";

/**
 * Constructor: Sets the component and parent using params. <BR>
 * @param parent	Parent for this dialog.
 * @param item		Component for this dialog.
 */
public ItemDescriptionDialog(Dialog parent, Object item)
{
	// Built modeless here; DialogInitializer2 switches it to modal just before showing, so this
	// constructor returns without blocking.
	super(parent, false);

	// set properties
	target = item;

	// With window events enabled, WINDOW_CLOSING reaches processWindowEvent below even with no
	// listener, so the close box also runs close() and saveChanges.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);

}

/**
 * Hides this dialog, saves changes if requested, and disposes it.
 */
public void close()
{
	// The window is hidden first, then the save runs on the same thread before the resources are
	// released.
	setVisible(false);						// hide window
	saveChanges();	// save changes
	dispose();								// return resources
}

/**
 * Read only when the target is a BasinInfo, and it must then be a BasinModel2, or onApprove throws
 * ClassCastException.
 */
public void setContext(Object c){
		context = c;
	}

/** Allow caller to change this class's saveOnClose state */
public void setSaveOnClose (boolean f){
	saveOnClose = f;
}

/**
 * Used by saveChanges as the file name to write; stays empty unless set here.
 */
public void setFieldName(String fname){
	fieldName = fname;
}

/**
 * Runs on every close, cancel included, and writes only when setSaveOnClose(true) was called;
 * target types not listed are not saved.
 */
protected void saveChanges(){
	if(saveOnClose){
		if(target instanceof BasinModel3){
			// A NullPointerException anywhere in the block ends the save silently; the release still
			// runs once the model has been acquired.
			try{
				// get the component
				BasinModel3 b = (BasinModel3)target;
				// get the basin model
				var base = b.acquireModel();
				try{
					// save the file
					base.saveToFile(fieldName);
					}
				finally{
					// release our hold on the component
					b.release();
					}
				}
			catch(NullPointerException ne){}	// ignore missing references
			}
		else if(target instanceof MetProxy){
			try{
				// get the component
				MetProxy m = (MetProxy)target;
				// get the met model
				var met = m.acquire();

				// save the file
				met.saveToFile(fieldName,true);
				// release our hold on the component
				m.release();
				}
			catch(NullPointerException ne){}	// ignore missing references
			}
		// Control object
		else if(target instanceof Control){
			// releaseReferences runs only after saveToFile returns normally.
			try{
				Control c = (Control)target;
				c.saveToFile(fieldName);
				c.releaseReferences();
				}
	        catch(NullPointerException ne){}	// ignore missing references
			}
		}
	}

/**
 * Builds and displays the dialog on the event dispatch thread.
 */
public void showLater()
{
	// All components are built inside the Runnable on the event dispatch thread; nameLabel,
	// descriptionField and the buttons stay null until it runs.
	SwingUtilities.invokeLater(new DialogInitializer2(this));	
}

// Other names callers use for showLater, setContext and setFieldName.
public void display() { showLater(); }

public void showDialog() { showLater(); }

public void buildUi() { showLater(); }

public void setSource(Object c) { setContext(c); }

public void setFilename(String fname) { setFieldName(fname); }

/**
 * Cancel button handler.
 *
 * @param event ActionEvent event
 * @see JButton
 */
protected void onCancel(ActionEvent event)
{
	close();						// close editor
}

/**
 * Approve button handler.
 *
 * @param event ActionEvent event
 * @see JButton
 */
protected void onApprove(ActionEvent event)
{
	// The type checks are tested in order, so a target matching ModelBase never reaches a later
	// branch; an unlisted type is left unchanged.
	String newDescription = descriptionField.getText();
	// A null field text is stored as an empty string, so the setters below never receive null.
	if(newDescription == null)
		newDescription = "";

	// get the object and apply it's new description
	if(target instanceof ModelBase)
		((ModelBase)target).setDescription(newDescription);
	else if(target instanceof BasinModel3){
		// cast the object
		BasinModel3 b = (BasinModel3)target;
		// get the basinmodel instance
		var base = b.acquireModel();
		// set its new description
		base.setDescription(newDescription);
		// release our held reference
		b.release();
		}
	else if(target instanceof MetProxy){
		// cast it
		MetProxy m = (MetProxy)target;
		// get the object
		var met = m.acquire();
		// set its new description
		met.setDescription(newDescription);
		// release our held reference
		m.release();
		}
	else if(target instanceof BasinElement2){
		// cast the object and set the newDescription
		BasinElement2 elem = (BasinElement2)target;
		elem.setDescription(newDescription);
		}
	else if(target instanceof ZoneConfiguration){
		((ZoneConfiguration) target).setDescription(newDescription);
		}
	else if(target instanceof BasinZone){
		((BasinZone)target).setDescription(newDescription);
		}
	else if(target instanceof hms.model.basin.layer.BasinInfo){
		// set the information here
		hms.model.basin.layer.BasinInfo info = (hms.model.basin.layer.BasinInfo)target;
		// store the description under info's name in the context's spatial properties
		((BasinModel2)context).getSpatialProperties().setBreakPointDescription(info.getName(),newDescription);
		}
	else if(target instanceof DataEntry){
		DataEntry entry = (DataEntry)target;
		// For a DataEntry the approved text is written to its D part.
		entry.setDescription(newDescription);
		}
	else if(target instanceof hms.model.data.PairedData){
		((hms.model.data.PairedData)target).setDescription(newDescription);
		}
	else if(target instanceof CropGrid){
		CropGrid c = (CropGrid)target;
		c.setDescription(newDescription);
		}
	else if(target instanceof RunProject)
		((RunProject)target).setDescription(newDescription);
	else if(target instanceof TrialProject)
		((TrialProject)target).setDescription(newDescription);
	else if(target instanceof DepthAreaAnalysis)
		((DepthAreaAnalysis)target).setDescription(newDescription);
	else if(target instanceof Forecast)
		((Forecast)target).setControlName(newDescription);
	else if(target instanceof MathUtil)
		((MathUtil)target).setDescription(newDescription);
	return;
}

/**
 * Viewer button handler.  Opens a generic textarea input dialog.
 *
 * @param event ActionEvent event
 * @see JButton
 */
protected void onOpenViewer(ActionEvent event)
{
	// The larger editor works on descriptionField itself, so nothing reaches the target until
	// Approve is pressed.
	DescriptionDialog descEditor = null;					// temporarily hold reference to description dialog

	// create generic textarea input editor
	descEditor = new DescriptionDialog(this, descriptionField,
			nameLabel.getText(),			// display current temp component name
			Messages.getText("NewComp_CompDesc"));	// generic description title

	// try and show the dialog if we can get the resources we need to do so
	try
		{
		// A NullPointerException from either call is swallowed and the description dialog simply
		// stays as it was.
		descEditor.initDialog();
		descEditor.showDialog(true);
		}
	catch (NullPointerException npe) {}			// resources not ready
}

/**
 * Returns the component name to be used for as the component name in this dialog.
 *
 * @return Returns the name of the component to be edited.
 */
final String getComponentName()
{
	// Stays empty for a target of an unlisted type; the type order matches onApprove.
	String name = "";

	if(target instanceof ModelBase)
		name = ((ModelBase)target).name();
	else if(target instanceof BasinModel3)
		name = ((BasinModel3)target).getNameSync();
	else if(target instanceof MetProxy)
		name = ((MetProxy)target).getName();
	else if(target instanceof BasinElement2)
		name = ((BasinElement2)target).getName();
	else if(target instanceof ZoneConfiguration)
		name = ((ZoneConfiguration)target).getName();
	else if(target instanceof BasinZone)
		name = ((BasinZone)target).getName();
	else if(target instanceof BasinInfo){
		BasinInfo info = (BasinInfo)target;
		name = info.getName();
		}
	else if(target instanceof hms.model.data.gage.DataEntry){
		name = ((hms.model.data.gage.DataEntry)target).getName();
		}
	else if(target instanceof hms.model.data.PairedData){
		// PairedData is shown by its pattern name.
		name = ((hms.model.data.PairedData)target).getPatternName();
		}
	else if(target instanceof hms.model.data.grid.CropGrid){
		CropGrid c = (CropGrid)target;
		name = c.getName();
		}
	else if(target instanceof RunProject)
		name = ((RunProject)target).getName();
	else if(target instanceof TrialProject)
		name = ((TrialProject)target).getName();
	else if(target instanceof DepthAreaAnalysis)
		name = ((DepthAreaAnalysis)target).getName();
	else if(target instanceof Forecast)
		name = ((Forecast)target).getRunName();
	else if(target instanceof MathUtil)
		name = ((MathUtil)target).getName();

	// return the name
	return name;
}

/**
 * Returns the component description to be used for as the component description in this dialog.
 *
 * @return Returns the description of the component to be edited.
 */
final String getComponentDescription()
{
	// Stays empty for an unlisted type, so the field then opens blank.
	String description = "";

	if(target instanceof ModelBase)
		description = ((ModelBase)target).description();
	else if(target instanceof BasinModel3)
		description = ((BasinModel3)target).getDescriptionSync();
	else if(target instanceof MetProxy)
		description = ((MetProxy)target).getDescription();
	else if(target instanceof BasinElement2)
		description = ((BasinElement2)target).getDescription();
	else if(target instanceof ZoneConfiguration)
		description = ((ZoneConfiguration)target).getDescription();
	else if(target instanceof BasinZone)
		description = ((BasinZone)target).getDescription();
	else if(target instanceof BasinInfo){
		BasinInfo info = (BasinInfo)target;
		description = info.getDescription();
		}
	else if(target instanceof hms.model.data.gage.DataEntry){
		// A DataEntry shows its B part as the description.
		description = ((hms.model.data.gage.DataEntry)target).getBPart();
		}
	else if(target instanceof hms.model.data.PairedData){
		// PairedData shows its label as the description.
		description = ((hms.model.data.PairedData)target).getLabel();
		}
	else if(target instanceof hms.model.data.grid.CropGrid){
		CropGrid c = (CropGrid)target;
		description = c.getDescription();
		}
	else if(target instanceof RunProject)
		description = ((RunProject)target).getDescription();
	else if(target instanceof TrialProject)
		description = ((TrialProject)target).getDescription();
	else if(target instanceof DepthAreaAnalysis)
		description = ((DepthAreaAnalysis)target).getDescription();
	else if(target instanceof Forecast)
		description = ((Forecast)target).getControlName();
	else if(target instanceof MathUtil)
		description = ((MathUtil)target).getDescription();

	// return the description
	return description;
}

/**
 * Returns the dialog title.
 *
 * @return String - dialog title
 */
final String buildTitle()
{
	// The name goes in brackets after the title text; for an unlisted target type the title ends
	// in " []".
	return Messages.getText("CompDescEditor_Title").concat(" [" + getComponentName() + "]");
}

/**
 * Overrides the default JDialog processWindowEvent for handling close window events.
 *
 * @param we WindowEvent we
 */
@Override
public void processWindowEvent(WindowEvent we)
{
	// if user presses the window close button -- close the dialog
	if(we.getID() == WindowEvent.WINDOW_CLOSING)
		close();
	else
		super.processWindowEvent(we);

	return;
}

} /* End class */
