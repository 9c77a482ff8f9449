/*
 * Runnable that puts its stored text into the owner's mayField, or does nothing once the owner is
 * disposed.
 */
package hms.gui.basin;

class MayTextTask implements Runnable {

  final String text;
  final BasinPanel owner;

  MayTextTask(BasinPanel owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run() {
    if (owner.disposed) {
      return;
    }
    owner.mayField.showText(text);
  }

}
