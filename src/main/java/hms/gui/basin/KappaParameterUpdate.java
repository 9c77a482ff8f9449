package hms.gui.basin;

import hms.Messages;

/**
 * Class used to process events on the Swing event thread.
 *
 */
class KappaParameterUpdate implements Runnable {
    /** Kappa field text. */
    final String kappaValue;
    /** Mean field text. */
    final String meanValue;
    /** Third Kappa distribution field text. */
    final String thirdValue;
    /** Fourth Kappa distribution field text. */
    final String fourthValue;
    /** Fifth Kappa distribution field text. */
    final String fifthValue;
    /** Sixth Kappa distribution field text. */
    final String sixthValue;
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
     * @param sixthValue sixth distribution field text
     */
    KappaParameterUpdate(UncertaintyParmPanel owner, String kappaValue,
                                String meanValue, String thirdValue, String fourthValue,
                                String fifthValue, String sixthValue) {
        this.owner = owner;
        this.kappaValue = kappaValue;
        this.meanValue = meanValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
        this.sixthValue = sixthValue;
    }

    /**
     * This method is called by the system to execute this Runnable.
     */
    @Override
    public void run() {

        // No disposed check is made here, so the owner's fields must still exist when this runs.
        owner.paramField1.setValue(kappaValue);
        owner.paramField2.setValue(meanValue);
        // The selection and initial value are set together so the distribution switch does not
        // count as a user edit.
        owner.distributionBox2.setSelectedItem(Messages
                .getString("UncertaintyParm_Simple_Kappa"));
        owner.distributionBox2.setOriginalValue(Messages
                .getString("UncertaintyParm_Simple_Kappa"));

        owner.kappaField1.setValue(thirdValue);
        owner.kappaAlphaField.setValue(fourthValue);
        owner.kappaField3.setValue(fifthValue);
        owner.kappaField4.setValue(sixthValue);
    }
}
