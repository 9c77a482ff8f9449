package hms.gui.basin;

import hms.Messages;

/**
 * Class used to process events on the Swing event thread.
 *
 */
class LogNormalParameterUpdate implements Runnable {
    /** Kappa field text. */
    final String kappaValue;
    /** Mean field text. */
    final String meanValue;
    /** Third LogNormal distribution field text. */
    final String thirdValue;
    /** Fourth LogNormal distribution field text. */
    final String fourthValue;
    /** Fifth LogNormal distribution field text. */
    final String fifthValue;
    /** Uncertainty parameter panel reference. */
    final UncertaintyParmPanel owner;

    /**
     * Constructs the Swing event thread execution object.
     *
     * @param owner panel whose fields are updated
     * @param kappaValue kappa field text
     * @param meanValue mean field text
     * @param thirdValue third distribution field text
     * @param fourthValue fourth distribution field text
     * @param fifthValue fifth distribution field text
     */
    LogNormalParameterUpdate(UncertaintyParmPanel owner, String kappaValue,
                                        String meanValue, String thirdValue, String fourthValue,
                                        String fifthValue) {
        this.owner = owner;
        this.kappaValue = kappaValue;
        this.meanValue = meanValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
    }

    /**
     * This method is called by the system to execute this Runnable.
     */
    @Override
    public void run() {

        // No disposed check is made here, unlike LabelUpdateTask.
        owner.paramField1.setValue( kappaValue );
        owner.paramField2.setValue( meanValue );
        // Setting the initial value too keeps the combo from reading as modified.
        owner.distributionBox2.setSelectedItem(Messages
                .getString("UncertaintyParm_Simple_LogNormal"));
        owner.distributionBox2.setOriginalValue(Messages
                .getString("UncertaintyParm_Simple_LogNormal"));
        
        owner.logNormalField1.setValue( thirdValue );
        owner.logNormalField2.setValue( fourthValue );
        owner.logNormalField3.setValue( fifthValue );
    }
}
