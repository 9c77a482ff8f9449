/*
 * Watches the global keyboard focus manager and refreshes the slider's popup when the focus owner
 * changes, since the popup is shown only while the toolbar holds focus or is playing.
 */
package hms.gui.results.animation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SliderFocusListener implements PropertyChangeListener {
  final TimeSlider slider;

  SliderFocusListener(TimeSlider slider) {
    this.slider = slider;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    if (event != null && "focusOwner".equals(event.getPropertyName())) {
      slider.refreshPopup();
    }
  }

}
