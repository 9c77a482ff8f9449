/*
 * Runnable that puts its stored text into the owner's thirdTextField, or does nothing once the
 * owner is disposed.
 */
package hms.gui.basin;

class ThirdTextTask implements Runnable  {

  final String text;
  final TextHost owner;

  ThirdTextTask(TextHost owner, String text) {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run() {
    if (owner.disposed) {
      return;
    }
    owner.thirdTextField.showText(text);
  }
}
