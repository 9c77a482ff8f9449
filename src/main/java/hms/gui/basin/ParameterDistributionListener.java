package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

import java.util.logging.Level;

/**
 * Class that listens for changes to the lists of probability distributions and
 * parameter values available.
 *
 */
class ParameterDistributionListener extends PairedDataListener {
    /** Panel that is updated when the paired data changes. */
    private UncertaintyParmPanel owner2;
    /**
     * Monte Carlo parameters panel that is manipulated when the caller of this
     * method is triggered.
     */
    final UncertaintyParmPanel owner;


    /**
     * Constructs a ParameterDistributionListener.
     *
     * @param owner the owning panel
     * @param container PairedDataContainer to which the listener listens
     * @param owner2 the panel updated on changes
     */
    public ParameterDistributionListener(UncertaintyParmPanel owner, PairedDataContainer2 container, UncertaintyParmPanel owner2) {
        super(container);
        this.owner = owner;
    	// owner and owner2 can be different panels; all updates go to owner2.
    	this.owner2 = owner2;
    }

    /**
     * Clean up resources used by this listener.
     */
    @Override
    public void refresh() {
        super.refresh();
        // After refresh, owner2 is null, so every later event raises NullPointerException, which
        // is logged as severe.
        owner2 = null;
    }

    /**
     * Method called to indicate a paired data set of given name has been added
     * to the local model.
     *
     * @param pd PairedData object name
     */
    @Override
    public void onPairedDataAdded(PairedData pd) {
        try {
            // Distribution changes rebuild both the list and the fields; parameter-value changes
            // rebuild only their list, and other types are ignored.
            if (pd.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
                owner2.updateDistributionList(false);
                owner2.updateDistributionFields(false);
            } else if (pd.getType().equals(PairedDataType.PARAMETER_VALUE)) {
                owner2.updateParameterValueList();
            }
        } catch (NullPointerException e) {
            UncertaintyParmPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Method called to indicate a paired data set of given name has been
     * removed from the local model.
     *
     * @param pd PairedData object name
     */
    @Override
    public void onPairedDataRemoved(PairedData pd) {
        try {
            if (pd.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
                // The list is rebuilt before the fields, since the fields are updated after it.
                owner2.updateDistributionList(false);
                owner2.updateDistributionFields(false);
            } else if (pd.getType().equals(PairedDataType.PARAMETER_VALUE)) {
                owner2.updateParameterValueList();
            }
        } catch (NullPointerException e) {
            UncertaintyParmPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Method called to indicate a paired data set name has changed for a given
     * paired data set.
     *
     * @param oldName old paired data set name
     * @param pd PairedData object name
     */
    @Override
    public void onPairedDataRenamed(String oldName, PairedData pd) {
        try {
            // A rename is handled by the same rebuild as an add or a remove, since the lists show
            // the names.
            if (pd.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
                owner2.updateDistributionList(false);
                owner2.updateDistributionFields(false);
            } else if (pd.getType().equals(PairedDataType.PARAMETER_VALUE)) {
                owner2.updateParameterValueList();
            }
        } catch (NullPointerException e) {
            UncertaintyParmPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }
}
