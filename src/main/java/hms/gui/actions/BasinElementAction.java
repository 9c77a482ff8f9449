/*
 * Opens the basin element dialog for the first selected name in the registry's current basin
 * record. Any other selected names are ignored.
 */
package hms.gui.actions;

import hms.Hms;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Display the basin element dialog for the first selected element.
 */
public class BasinElementAction extends AbstractAction {
    public BasinElementAction( final String name ) {
        super( name );
    }

    public void actionPerformed( final ActionEvent ae ) {
    	final BasinModel3 bmr = ProjectDataRegistry.getBasinRecord();
    	final String[] names = ProjectDataRegistry.getSelectedNames();
    	// The model is acquired only for the element lookup, and the finally block releases it
    	// even if the lookup or the dialog call throws.
    	final BasinModel2 bm = bmr.acquireModel();
    	try {
    		final BasinElement2 be = bm.getElement( names[0] );
    		Hms.hmsDialogManager().showBasinElementDialog( null, bmr, be.getRecord() );    		
    	} finally {
    		bmr.release();
    	}
    }
}
