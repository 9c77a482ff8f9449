/*
 * Ties a handle to a DepositionLimitMethod: the constructor registers the handle with its owner,
 * and release unregisters it and clears the owner, so a second release does nothing.
 */
package hms.model.basin.sediment;

public class DepositionLimitHandle {
  private DepositionLimitMethod owner;

  public DepositionLimitHandle(DepositionLimitMethod owner) {
    this.owner = owner;
    this.owner.addHandle(this);
  }

  public void release() {
    if (owner != null) {
        owner.removeHandle(this);
    }
    owner = null;
  }

}
