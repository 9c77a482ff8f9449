package hms.gui.results;

import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.AnalysisPointListener;
import hms.model.met.MetProxy;

import java.util.logging.Level;

/**
 * An event listener on an analysis point that refreshes the owning SummaryTablePanel when the
 * analysis point's inputs change. Met and basin changes also mark the affected model as modified.
 */
class ResultsModelListener
  extends AnalysisPointListener
{
/**
 * The analysis point whose basin model is marked modified on basin changes.
 */
  final AnalysisPoint model;

/**
 * The owner whose panel and table are refreshed.
 */
  final SummaryTablePanel owner;

/**
 * INTERNAL -- A custom listener class that updates the panel and table when changes are
 * observed. The parent is registered with the superclass.
 *
 * @param owner The SummaryTablePanel that owns this listener object, used to trigger the refreshes.
 * @param parent The AnalysisPoint passed to the superclass.
 * @param analysis The AnalysisPoint whose basin model name is used on basin changes.
 */
  ResultsModelListener (SummaryTablePanel owner, AnalysisPoint parent, AnalysisPoint analysis)
    {super(parent);

    this.owner = owner;

    model = analysis;

    return;
  }

/**
 * Reloads the panel data and refreshes the table.
 *
 * @param filename The name given with the event.
 */
  @Override
    public void onFileChanged (String filename)
    {
      try {
          // A missing panel or owner shows up as a NullPointerException, which is logged, not
          // thrown to the caller.
          ((FrequencySumTableModel) owner.table.getModel()).reloadSummaries();

          owner.refreshTime();
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }

/**
 * Receives notice of a Met model change.
 *
 * @param evt The name of the Met model.
 */
  @Override
    public void onMetChanged (String evt)
    {
      try {
        // The event text is used as the Met model name for the lookup.
        MetProxy proxy = ProjectDataRegistry.getProject().getMetProxy (evt);

        try {
          // This forces a modelModified event to be sent.
            proxy.acquireModel().modelModified();
        }
        finally {
          // Release is in finally so the proxy acquired above is given back even if modelModified
          // throws.
          proxy.release();
        }

        owner.refreshTime();
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }

/**
 * Receives notice of a Basin model change. The basin model of the analysis point is marked
 * modified and the table is refreshed.
 *
 * @param evt The name given with the event.
 */
  @Override
    public void onBasinChanged (String evt)
    {
      try {
          // The event text is ignored; the basin name comes from the analysis point given to the
          // constructor.
          BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy (model.getBasinModelName());

        try {
          // This forces a modelModified event to be sent.
            proxy.acquireModel().modelModified();
        }
        finally {
          // Release in finally, as for the Met proxy, so the acquire is always matched.
          proxy.release();
        }

        // Refresh the table to show the changes.
          owner.refreshTime();
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }

/**
 * Reloads the panel data and refreshes the table.
 */
  @Override
    public void onLinkChanged (String evt)
    {
      try {
        // Update the underlying panel.
          ((FrequencySumTableModel) owner.table.getModel()).reloadSummaries();

          owner.refreshTime();
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }

/**
 * Reloads the panel data and refreshes the table.
 */
  @Override
    public void onSelectionChanged (SeriesType type)
    {
      try {
          ((FrequencySumTableModel) owner.table.getModel()).reloadSummaries();

          owner.refreshTime();
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }
}
