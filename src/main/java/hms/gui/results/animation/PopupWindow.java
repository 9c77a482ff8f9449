package hms.gui.results.animation;

import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JWindow;

class PopupWindow extends JWindow {
  final PopupHolder holder;

  PopupWindow(PopupHolder holder, Window owner) {
    super(owner);
    this.holder = holder;
    // Non-focusable, so showing the popup leaves keyboard focus where it is.
    setFocusableWindowState(false);
    setType(Window.Type.POPUP);
  }

  @Override
  public void update(Graphics g) {
    // Paints directly without clearing the background first.
    paint(g);
  }

  /**
   * Overridden to ensure that a pack occurs before the window
   * is made visible.
   */
  @Override
  public void show() {
    pack();
    // A window that packs to zero size, for example with empty contents, is never shown.
    if (getWidth() > 0 && getHeight() > 0) {
      super.show();
    }
  }

}
