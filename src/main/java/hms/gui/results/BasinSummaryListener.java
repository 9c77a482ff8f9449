package hms.gui.results;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ZoneConfiguration;

import java.util.logging.Level;

/**
 * The event listener managing changes to the underlying basin model. Refreshes the panel data on
 * changes.
 */
class BasinSummaryListener
extends BasinListenerAdapter3
{
/**
 * The panel owns this object's description and existence.
 */
  private ElementSummaryPanel panel;

/**
 * INTERNAL -- Creates an instance of the summary listener for a specific basin model.
 *
 * @param model The basin model being listened to for events.
 * @param panel The ElementSummaryPanel that owns this object, allowing a callback for data
 * updates.
 */
  public BasinSummaryListener(BasinModel2 model, ElementSummaryPanel panel)
    {super(model);
    this.panel = panel;
    return;
  }

/**
 * Breaks the listener away from the Basin events being received.
 */
  @Override
    public void release()
    {super.release();
      // After release the panel is gone, so a late event throws NullPointerException and is
      // logged.
      this.panel = null;
    return;
  }

/**
 * Signals that the zone configuration has changed.
 *
 * @param basin The changed ZoneConfiguration.
 */
  @Override
    public void onBasinUpdated (ZoneConfiguration basin)
      {
      try {
        panel.relayout();
      }
      catch (NullPointerException np) {
        ElementSummaryPanel.LOGGER.log(java.util.logging.Level.SEVERE, np, np::getMessage);
      }
    return;
  }

/**
 * Signals that one of the BasinElements has changed.
 */
  @Override
    public void onBasinUpdated (BasinElement2 bme)
      {
      try {
        panel.relayout();
      }
      catch (NullPointerException np) {
        ElementSummaryPanel.LOGGER.log(java.util.logging.Level.SEVERE, np, np::getMessage);
      }
    return;
  }
}
