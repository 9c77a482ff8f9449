/*
 * Runnable that puts a text value into the panel's boulder travel field, doing nothing once the
 * panel is disposed.
 */
package hms.gui.basin;

class SetSecondaryFieldTask implements Runnable
{

  final String value;

  final DepositionPanel owner;

  SetSecondaryFieldTask(DepositionPanel depositionPanel, String value)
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
    owner.boulderTravelField.setText(value);
  }
}
