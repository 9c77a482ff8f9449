/*
 * Global mouse listener that hides the slider's popup on any press outside the animation toolbar.
 */
package hms.gui.results.animation;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

class SliderMouseListener implements AWTEventListener {
  final TimeSlider slider;

  SliderMouseListener(TimeSlider slider) {
    this.slider = slider;
  }

  @Override
  public void eventDispatched(AWTEvent event) {
    // The cast holds because the slider registers this listener with MOUSE_EVENT_MASK only.
    Component component = ((MouseEvent) event).getComponent();
    if (event.getID() == MouseEvent.MOUSE_PRESSED) {
      // Only the toolbar and its direct children count as inside; a press on a deeper nested
      // component hides the popup.
      if (component == null || !(component instanceof AnimationToolbar || component.getParent() instanceof AnimationToolbar)) {
        slider.hidePopup();
      }
    }
  }

}
