package hms.gui.basin;

import hms.Messages;

/**
 * Class used to process events on the Swing event thread.
 *
 */
class NormalParameterUpdate implements Runnable {
    /** Kappa field text. */
    final String kappaValue;
    /** Mean field text. */
    final String meanValue;
    /** Third Normal distribution field text. */
    final String thirdValue;
    /** Fourth Normal distribution field text. */
    final String fourthValue;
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
     */
    NormalParameterUpdate(UncertaintyParmPanel owner, String kappaValue,
                                     String meanValue, String thirdValue, String fourthValue) {
        this.owner = owner;
        this.kappaValue = kappaValue;
        this.meanValue = meanValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    /**
     * This method is called by the system to execute this Runnable.
     */
    @Override
    public void run() {

        // Only the two Normal-specific fields are set after the shared kappa and mean fields.
        owner.paramField1.setValue(kappaValue);
        owner.paramField2.setValue(meanValue);
        // The selection and initial value are set together so the change is not reported as
        // modified.
        owner.distributionBox2.setSelectedItem(Messages
                .getString("UncertaintyParm_Simple_Normal"));
        owner.distributionBox2.setOriginalValue(Messages
                .getString("UncertaintyParm_Simple_Normal"));
        
        owner.normalField1.setValue(thirdValue);
        owner.normalField2.setValue(fourthValue);
    }
}
