package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import mil.army.usace.hec.vortex.ui.ImportMetWizard;

/**
 * Action to initiate the wizard to import weather data
 */
public class ImportGriddedDataAction extends AbstractAction {

    /**
     * Constructor for initiating process that allows user to import weather data
     */
    public ImportGriddedDataAction() {

        super(Messages.get("FI_ImportGriddedDataImporter_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The wizard is owned by the main frame and builds its own interface. This action only
        // opens it.
        ImportMetWizard wizard = new ImportMetWizard(Hms.hmsFrame());
        wizard.buildAndShowUI();
    }
}
