/*
 * Runnable that writes a value into the owner panel's temperature average field, doing nothing
 * once the panel is disposed.
 */
package hms.gui.basin;

class RefreshErosionTask implements Runnable
{

  final String value;

  final DepositionPanel owner;

  RefreshErosionTask(DepositionPanel depositionPanel, String value)
  {
    this.owner = depositionPanel;
    this.value = value;
  }

  @Override
  public void run()
  {
    if (owner.disposed) {
      return;
    }
    owner.tempAverageField.setText(value);
  }
}
