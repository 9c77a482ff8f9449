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
    final UncertaintyPanel owner;

    /**
     * Constructs the Swing event thread execution object.
     *
     * @param owner panel whose fields are updated
     * @param kappaValue kappa field text
     * @param meanValue mean field text
     * @param thirdValue third distribution field text
     * @param fourthValue fourth distribution field text
     */
    NormalParameterUpdate(UncertaintyPanel owner, String kappaValue,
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
        owner.kappaField.setValue(kappaValue);
        owner.meanField.setValue(meanValue);
        // The selection and initial value are set together so the change is not reported as
        // modified.
        owner.distributionCombo.setSelectedItem(Messages
                .getString("UncertaintyParm_Simple_Normal"));
        owner.distributionCombo.setInitialValue(Messages
                .getString("UncertaintyParm_Simple_Normal"));
        
        owner.normalThirdField.setValue(thirdValue);
        owner.normalFourthField.setValue(fourthValue);
    }
}
