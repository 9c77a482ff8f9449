/*
 * Asks the slider to recompute its time popup whenever an ancestor is added, removed or moved, so
 * the popup follows the slider on screen.
 */
package hms.gui.results.animation;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class SliderAncestorListener implements AncestorListener {
  final TimeSlider slider;

  SliderAncestorListener(TimeSlider slider) {
    this.slider = slider;
  }

  @Override
  public void ancestorAdded(AncestorEvent event) {
    slider.refreshPopup();
  }

  @Override
  public void ancestorRemoved(AncestorEvent event) {
    slider.refreshPopup();
  }

  @Override
  public void ancestorMoved(AncestorEvent event) {
    slider.refreshPopup();
  }

}
