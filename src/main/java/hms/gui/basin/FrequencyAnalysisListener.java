package hms.gui.basin;

import hms.model.frequency.FrequencyListener;

import java.util.logging.Level;

/**
 * Forwards model change events from a FrequencyAnalysis to its panel until released.
 */
class FrequencyAnalysisListener extends FrequencyListener {

    private FrequencyAnalysisPanel panel;

    /**
     *  Creates a listener that forwards analysis changes to the panel.
     */
    public FrequencyAnalysisListener(hms.model.frequency.FrequencyAnalysis info,
    		FrequencyAnalysisPanel p) {
        super(info);
        panel = p;
    }

    /**
     *  Release resources established by this object.
     */
    @Override
    public void release() {
        // After release, panel is null and any late event raises a NullPointerException, which
        // each handler catches and logs.
        super.release();
        panel = null;
    }

    /**
     *  Handler for changes to the name entity.
     */
    @Override
    public void onResult(String oldName, String newName) {
        // The new name is shown in the title label; the old name is not used.
        try { panel.setResultText(newName); }
        catch(NullPointerException e) {
            FrequencyAnalysisPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     *  Handler for changes to the description.
     */
    @Override
    public void onDescription(String newDesc) {
        try { panel.setDescriptionText(newDesc); }
        catch(NullPointerException e) {
            FrequencyAnalysisPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     *  Handler for changes to the output.
     */
    @Override
    public void onOutput(String newOutput) {
        try { panel.setOutputText(newOutput); }
        catch(NullPointerException e) {
            FrequencyAnalysisPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     *  Handler for changes to the number of ordinates.
     */
    @Override
    public void onNumOrdinates(int numOrdinates) {
        try { panel.setNumOrdinates(numOrdinates); }
        catch(NullPointerException e) {
            FrequencyAnalysisPanel.LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }
}
