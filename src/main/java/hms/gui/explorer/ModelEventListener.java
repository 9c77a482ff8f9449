/*
 * Mirrors a met proxy into the explorer. A loaded model adds its entry, and a removal drops the
 * entry by the proxy's name. Failures, including a call on the null explorer after detach, are
 * logged as warnings with their stack trace.
 */
package hms.gui.explorer;

import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.MetProxyObserver;

import java.util.logging.Level;
import java.util.logging.Logger;

class ModelEventListener extends MetProxyObserver {

  private static final Logger log = Logger.getLogger(ModelEventListener.class.getName());

  private ExplorerPanel explorer;

  ModelEventListener(MetProxy proxy, ExplorerPanel explorer) {
    super(proxy);
    this.explorer = explorer;
  }

  @Override
  public void detach() {
    super.detach();
    this.explorer = null;
  }

  @Override
  public void onModelLoaded(MetModel model) {
    try {
      this.explorer.addMetModelEntry(model);
    } catch (NullPointerException e) {
      log.log(Level.WARNING, e, e::getMessage);
    }
  }

  @Override
  public void onModelRemoved() {
    try {
      // Removal carries no model, so the entry is found only by the proxy's name.
      this.explorer.removeMetModelEntry(getProxyName());
    } catch (NullPointerException e) {
      log.log(Level.WARNING, e, e::getMessage);
    }
  }
}
