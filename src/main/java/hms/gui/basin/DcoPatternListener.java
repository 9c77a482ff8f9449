/*
 * Watches the paired data container and asks the DcoPanel to rebuild its pattern list later
 * whenever a percent pattern is added, removed or renamed; other data types are ignored. Calling
 * refresh() releases the listener by clearing its panel reference.
 */
package hms.gui.basin;

import hms.model.data.PairedDataType;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

/**
 * Refreshes the DcoPanel pattern list when percent patterns change.
 */
class DcoPatternListener extends PairedDataListener
{
  /**
   * Set to null by refresh; each callback then throws NullPointerException inside its try block,
   * and the catch makes events after release do nothing.
   */
  private DcoPanel parent;
  final DcoPanel panel;

  public DcoPatternListener(DcoPanel panel, DcoPanel parent, PairedDataContainer2 controller)
  {
    super(controller);
    this.panel = panel;
    this.parent = parent;
  }

  @Override
  public void refresh()
  {
    super.refresh();
    parent = null;
  }

  @Override
  public void onPairedDataAdded(PairedData collection)
  {
    try
    {
      // Only PERCENT_PATTERN data appears in the panel's combo, so only it triggers a rebuild.
      if (collection.getType().equals(PairedDataType.PERCENT_PATTERN))
        parent.refreshPatternsLater();
    }
    catch (NullPointerException e)
    {
      // parent is null once this listener has been released
    }
  }

  @Override
  public void onPairedDataRemoved(PairedData collection)
  {
    try
    {
      if (collection.getType().equals(PairedDataType.PERCENT_PATTERN))
        parent.refreshPatternsLater();
    }
    catch (NullPointerException e)
    {
    }
  }

  @Override
  public void onPairedDataRenamed(String oldName, PairedData collection)
  {
    try
    {
      if (collection.getType().equals(PairedDataType.PERCENT_PATTERN))
        parent.refreshPatternsLater();
    }
    catch (NullPointerException e)
    {
    }
  }
}
