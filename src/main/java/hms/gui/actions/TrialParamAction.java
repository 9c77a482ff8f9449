/*
 * Action bound to one trial name and index that shows that trial parameter view when it fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TrialParamAction extends AbstractAction {
	
	/**
	 * Both fields are set once in the constructor and passed unchanged to the dialog manager.
	 */
	private int trialIndex;
	private String trialName;

    public TrialParamAction( final String trialName, final int trialIndex ) {
        // The label is the bundle text, a space, and the index. For example, index 3 gives the
        // text followed by " 3".
        super( Messages.get( "PE2_TrialParam" ) + " " + Integer.toString( trialIndex ), IconStore.getIcon( "EX_Graph" ) );
    	this.trialName = trialName;
    	this.trialIndex = trialIndex;
    }

    public void actionPerformed( final ActionEvent ae ) {
    	Hms.hmsDialogManager().showTrialParam( trialName, trialIndex );
    }
}
