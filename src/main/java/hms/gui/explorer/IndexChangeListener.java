/*
 * Refreshes the explorer's tabs whenever the program settings report an index change. The index
 * value itself is ignored, and after detach the null explorer makes the refresh fail silently.
 */
package hms.gui.explorer;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

class IndexChangeListener extends DisplayListener {

  private ExplorerPanel explorer;

  IndexChangeListener(ProgramSettings programSettings, ExplorerPanel explorer) {
    super(programSettings);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onIndexChanged(int index) {
    try {
      this.explorer.refreshTabs();
    } catch (NullPointerException e) {
    }
  }

}
