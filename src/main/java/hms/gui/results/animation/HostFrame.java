/*
 * Owner frame created for popup windows whose owner component has no enclosing window.
 */
package hms.gui.results.animation;

import java.awt.Frame;

class HostFrame extends Frame {
  final PopupHolder holder;

  HostFrame(PopupHolder holder) {
    this.holder = holder;
  }

}
