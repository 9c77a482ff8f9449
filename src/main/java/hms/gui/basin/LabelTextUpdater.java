package hms.gui.basin;

/**
 * Sets the element name label of the DcoPanel on the event thread.
 */
class LabelTextUpdater implements Runnable
{
  final String text;
  final DcoPanel parent;

  LabelTextUpdater(DcoPanel panel, String name)
  {
    parent = panel;
    text = name;
  }

  @Override
  public void run()
  {
    // Skipped once the panel is released.
    if (parent.disposed)
      return;

    parent.nameLabel.setText(text);
  }
}
