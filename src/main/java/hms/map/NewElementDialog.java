package hms.map;

import hec.map.WorldPt;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;
import hms.util.EventBus;
import hms.task.ElementCreateTask;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for naming and creating a new basin element.
 */
public class NewElementDialog extends JDialog implements DocumentListener {
    private static Logger logger = Logger.getLogger(NewElementDialog.class.getName());

    protected NameField nameField;
    protected ValueField descriptionField;
    protected JButton editorButton,createButton, cancelButton;

    /** basin the new element will be added to */
    private BasinModel2 basin;

    /** type of element (subbasin, reach, etc) */
    private ElementType elementType;

    /** start of element */
    private WorldPt startPoint;

    /** end of element */
    private WorldPt endPoint;

    /**
     * Creates element editor dialog box.
     *
     * @param parent parent frame.
     * @param b basin that the element will belong to.
     * @param type element type.
     * @param start start point to places the element.
     * @param end end point to place the element.
     */
    public NewElementDialog(Frame parent, BasinModel2 b,ElementType type, WorldPt start, WorldPt end) {
        // Created non-modal. The init runnable makes it modal just before showing it.
        super(parent, false);

        basin = b;
        elementType = type;
        startPoint = start;
        endPoint = end;

    } // end of constructor
    

    /**
     * Order is hide, then the onClose hook, then dispose, so subclasses see the dialog hidden but
     * not yet disposed.
     */
    protected void close(){
        setVisible(false);
        onClose();
        dispose();
    }
    
    // overridable hook that gets called by close()
    protected void onClose(){ }

    //////////////////////////////////////////////////////////////////////////
    // Initializes all window components
    //////////////////////////////////////////////////////////////////////////
    protected void initDialog() {
       // Components are built later on the event dispatch thread. nameField, descriptionField and
       // the buttons stay null until that runnable runs.
       SwingUtilities.invokeLater(new NewElementDialogInit(this,this));
    } // end of initDialog()



    /**
     * Closes dialog.
     * @param e event.
     */
    protected void onCancel(ActionEvent e) {
        this.close();
    } // end of onCancel(ActionEvent)

    /**
     * Submits a task creating the new element with the entered name and
     * description, then closes the dialog. Warns if no name was entered.
     *
     * @param e event that resulted in the method call.
     */
    protected void onCreate(ActionEvent e) {

        String name = nameField.getText();
        String description = descriptionField.getText();

        // An empty name leaves the dialog open and posts a warning to the display list.
        if( name.length() > 0 ) {

            ElementCreateTask task;
            // break points only need the start point
            if(elementType.equals(ElementType.BREAK_POINT)) {
                // Break points use only the start point. All other types pass both start and end
                // coordinates.
                task = new ElementCreateTask(name,elementType,startPoint.e,startPoint.n);
                task.setComment(description);
                EventBus.submitSerial(task);

            } else {
                task = new ElementCreateTask(name,elementType,startPoint.e,
                        startPoint.n,endPoint.e,endPoint.n);
                task.setComment(description);
                EventBus.submitSerial(task);
                
            }

            this.close();
        } else {
            ErrorProcessor.notifyError(Messages.getText("NewElement_Message"),ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);
        }
    } // end of onCreate(ActionEvent)

    /**
     * Opens text editor dialog for element description.
     * @param e event.
     */
    protected void onOpenEditor(ActionEvent e) {
        String msg = null;

        DescriptionDialog dialog = new DescriptionDialog(this,descriptionField,nameField.getText(),Messages.getText("NewElement_CompDesc"));

        try {
            dialog.buildDialog();
            dialog.showDialog(true);
        } catch (NullPointerException ex) {
            // A NullPointerException while building or showing the editor is logged as a warning,
            // and this dialog stays open.
            logger.log(Level.WARNING,ex,ex::getMessage);
        }

    }

    /**
     * Returns an empty title for any element type not listed here.
     */
    final String titleForType(){
        // dialog title based on element type
        String validation = "";

        if( elementType.equals(ElementType.SUBBASIN) ) {
            validation = Messages.getText("NewElement_Title_Subbasin");
        } else if( elementType.equals(ElementType.REACH) ) {
            validation = Messages.getText("NewElement_Title_Reach");
        } else if( elementType.equals(ElementType.RESERVOIR) ) {
            validation = Messages.getText("NewElement_Title_Reservoir");
        } else if( elementType.equals(ElementType.JUNCTION) ) {
            validation = Messages.getText("NewElement_Title_Junction");
        } else if( elementType.equals(ElementType.DIVERSION) ) {
            validation = Messages.getText("NewElement_Title_Diversion");
        } else if( elementType.equals(ElementType.SOURCE) ) {
            validation = Messages.getText("NewElement_Title_Source");
        } else if( elementType.equals(ElementType.SINK) ) {
            validation = Messages.getText("NewElement_Title_Sink");
        } else if( elementType.equals(ElementType.BREAK_POINT) ) {
            validation = Messages.getText("NewElement_Title_Breakpoint");
        }
        return validation;
    }

    /**
     * Break point names come from the basin's spatial properties and other elements from the basin
     * itself. nameExists checks the same split.
     */
    final String defaultName() {
            String suggestedName;

            if(elementType.equals(ElementType.BREAK_POINT)) {
                suggestedName = basin.getSpatialProperties().uniqueBreakPointName("");
            } else {
                suggestedName = basin.generateElementName(elementType, "");
            }
            return suggestedName;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Start of Document Listener Implementation
    //////////////////////////////////////////////////////////////////////////////////


    /**
     * The method is call when attributes are change in the name field
     */

    public void changedUpdate(DocumentEvent event) {
     // not used

    }

    /**
     * This method is call when ever there is an insertion in the name field
     */

    public void insertUpdate(DocumentEvent event) {
         // Create is enabled only while the name is non-empty and not already taken for this
         // element type.
         if (nameField.getText().length() < 1) {
             createButton.setEnabled(false);
         } else if (nameExists(nameField.getText())) {
             createButton.setEnabled(false);
         } else {
             createButton.setEnabled(true);
         }
    }

    /**
     * This method is call when ever there is an Deletion in the name field
     */
    public void removeUpdate(DocumentEvent event) {
       // Same rule as insertUpdate, applied after deletions.
       if (nameField.getText().length() < 1) {
           createButton.setEnabled(false);
       } else if (nameExists(nameField.getText())) {
            createButton.setEnabled(false);
       } else {
           createButton.setEnabled(true);
       }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // End of Document listener Implementation
    ///////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////
    // Start of Private Methods
    //////////////////////////////////////////////////////////////////////////////

    private boolean nameExists(String name) {
        // A break point name counts as existing when the spatial properties report it unavailable.
        // For other types it counts when the basin finds an element by that name.
        boolean exisited = false;
        if (elementType.equals(ElementType.BREAK_POINT)) {
            boolean check = basin.getSpatialProperties().isNameAvailable(name);
            if (check == false) {
                exisited = true;
            }
        } else if(basin.findElementByName(name) != null){
            exisited = true;
        }
        return exisited;
    }
   //////////////////////////////////////////////////////////////////////////////
   // End of Private Methods
   /////////////////////////////////////////////////////////////////////////////


} // end of class NewElementDialog
