package hms.gui.basin;

/**
 * Sets the constant flow text of the DcoPanel on the event thread.
 */
class ConstantFlowTextUpdater implements Runnable
{
  final String text;
  final DcoPanel parent;

  ConstantFlowTextUpdater(DcoPanel panel, String flowText)
  {
    parent = panel;
    text = flowText;
  }

  @Override
  public void run()
  {
    // Skipped once the panel is released.
    if (parent.disposed)
      return;

    parent.valueField.setFieldText(text);
  }
}
