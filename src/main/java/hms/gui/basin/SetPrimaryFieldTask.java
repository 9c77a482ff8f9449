/*
 * Runnable that puts a text value into the panel's boulder dispersion field, doing nothing once
 * the panel is disposed.
 */
package hms.gui.basin;

class SetPrimaryFieldTask implements Runnable
{

  final String value;

  final DepositionPanel owner;

  SetPrimaryFieldTask(DepositionPanel depositionPanel, String value)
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
    owner.boulderDispersionField.setText(value);
  }
}
