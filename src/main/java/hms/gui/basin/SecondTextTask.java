/*
 * Runnable that puts its stored text into the owner's secondTextField, or does nothing once the
 * owner is disposed.
 */
package hms.gui.basin;

class SecondTextTask implements Runnable {

  final String text;
  final TextHost owner;

  SecondTextTask(TextHost owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run() {
    if (owner.disposed) {
      return;
    }
    owner.secondTextField.showText(text);
  }

}
