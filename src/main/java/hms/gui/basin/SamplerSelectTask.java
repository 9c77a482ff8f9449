/*
 * Sets the sampler box to the localized label that matches a sampling method type, and records the
 * same label as the box's last selection. The selection and the last selection are always set to
 * the same label, so the two stay in step. Each listed type has its own label. PDF and any type
 * not listed both get the simple sampler label.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.montecarlo.SamplingMethodType;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.selectSamplerForType: it runs
 * later on the event dispatch thread.
 */
class SamplerSelectTask implements Runnable {

    final UncertaintyParmPanel owner;
    final SamplingMethodType ftype;

    SamplerSelectTask(UncertaintyParmPanel owner, SamplingMethodType ftype) {
        this.owner = owner;
        this.ftype = ftype;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        // ftype is the receiver of every equals call, so it must not be null. The types are tested
        // in a fixed order, and the first match wins.
        if (ftype.equals(SamplingMethodType.PDF)) {
            owner.samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
            owner.samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
        } else if (ftype.equals(SamplingMethodType.MONTHLY_PDF)) {
            owner.samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Monthly"));
            owner.samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Monthly"));
        } else if (ftype.equals(SamplingMethodType.COMBINATION)) {
            owner.samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Dependent"));
            owner.samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Dependent"));
        } else if (ftype.equals(SamplingMethodType.SPECIFIED_SEQUENCE)) {
            owner.samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"));
            owner.samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"));
        } else if (ftype.equals(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX)) {
            owner.samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
            owner.samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
        } else if (ftype.equals(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX)) {
            owner.samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"));
            owner.samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"));
        } else {
            // Any type not named above gets the same label as PDF.
            owner.samplerBox.setSelectedItem(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
            owner.samplerBox.setLastSelection(hms.Messages.getText("UncertaintyParm_Sampler_Simple"));
        }

    }
}
