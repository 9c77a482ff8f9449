/*
 * Event-thread task that adds one data item to the dialog's graph, which must be a ResultsGraph.
 */
package hms.gui.results;

class DisplayDataTask implements Runnable
{
  final DataDisplayInfo info;
  final GraphDialog dialog;

  DisplayDataTask(GraphDialog dialog, DataDisplayInfo info)
  {
    this.info = info;
    this.dialog = dialog;
  }

  @Override
  public void run()
  {
    ((ResultsGraph) (dialog.graphPanel)).addDisplayInfo(info);
  }
}
