package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;

/**
 * Listens to the program settings and reloads the summaries of the owner's frequency summary table
 * when the index changes.
 */
class ResultsTableEventAdapter
  extends DisplayListener
{

/**
 * The owner object for the current listener.
 */
  final SummaryTablePanel owner;

/**
 * INTERNAL -- Create a listener for settings changes.
 *
 * @param owner The SummaryTablePanel instance that owns this listener.
 * @param settings The ProgramSettings object to listen to.
 */
  ResultsTableEventAdapter (SummaryTablePanel owner, ProgramSettings settings)
    {super(settings);

    this.owner = owner;

    return;
  }

/**
 * This should detach the listener.
 */
  @Override
    public void detach()
      {super.detach();
  }

/**
 * Called when the index in the settings has been changed.
 */
  @Override
    public void onIndexChanged (int data)
    {
    try {
      // Expects the table model to be a FrequencySumTableModel; any other model throws
      // ClassCastException, which is not caught.
      final FrequencySumTableModel model = (FrequencySumTableModel)owner.table.getModel();
        model.reloadSummaries();
    }
    catch (NullPointerException np) {
      SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
    }

    return;
  }
}
