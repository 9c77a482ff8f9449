/*
 * Registers itself with a basin method when constructed and removes itself on release, which the
 * method's dispose calls for every registration; after the first release the method reference is
 * null, so a second release does nothing.
 */
package hms.model.basin.flowmethod;

import java.util.logging.Logger;

public class MethodRegistration {

  private static final Logger LOGGER = Logger.getLogger(MethodRegistration.class.getName());

  private BasinMethod method;

  public MethodRegistration(BasinMethod xperiment) {
    this.method = xperiment;
    this.method.addListener(this);

  }

  public void release() {
    if (this.method != null) {
      this.method.removeListener(this);
    }

    this.method = null;

  }

  /** The name the editors' listeners use for release. */
  public void detach() {
    release();
  }

}
