package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.project.ElementType;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

/**
 * Dialog for naming a new zone configuration of a basin model. The configuration is created for
 * the subbasins of the basin and added to its model when Create is pressed.
 */
public class NewZoneDialog extends NewComponentDialog {

    private BasinModel3 basin;

    public NewZoneDialog(Dialog parent, BasinModel3 basin) {
        super(parent, NodeType.ZONE_CONFIGURATION);
        this.basin = basin;
    }

    public void showDialog() {
        display();
    }

    @Override
    protected void beforeClose() {
        basin = null;
    }

    @Override
    protected void onCreate(ActionEvent e) {
        String name = nameField.getText();
        String description = descriptionField.getText();
        // An empty name creates nothing and leaves the dialog open, as for other components.
        if (name.length() > 0) {
            BasinModel2 model = basin.acquireModel();
            try {
                model.addZoneConfiguration(new ZoneConfiguration(name, description, ElementType.SUBBASIN, model));
            } finally {
                basin.release();
            }
            close();
        } else {
            ErrorProcessor.notifyError(Messages.getString("NewComp_Message"), ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
    }
}
