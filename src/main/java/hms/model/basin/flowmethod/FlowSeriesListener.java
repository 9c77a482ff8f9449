/*
 * Relays name, file path and reset events from a gage data entry to its flow method, which
 * refreshes the basin; detach drops the method after the base detach.
 */
package hms.model.basin.flowmethod;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class FlowSeriesListener extends DataEntryListener
{
  private FlowMethod method;

  public FlowSeriesListener(FlowMethod method, DataEntry owner)
  {
    super(owner);
    this.method = method;
  }

  @Override
  public void detach()
  {
    super.detach();

    this.method = null;
  }

  @Override
  public void onNameChanged2(String oldName)
  {
    this.method.notifyBasinChanged();
  }

  @Override
  public void onFilePathChanged(String oldPath) {
    this.method.notifyBasinChanged();
  }

  @Override
  public void onReset() {
    this.method.notifyBasinChanged();
  }
}
