/*
 * Slider over an animation time range, where each step is a fixed number of minutes from a start
 * time. Every change to value, visibility or enabled state, every ancestor or focus change, and
 * every mouse press routes through refreshPopup or hidePopup, which place, show or discard a
 * tooltip-style popup above the thumb. The constructor registers global focus and mouse listeners,
 * and addNotify and removeNotify keep them registered only while the slider is displayed.
 */
package hms.gui.results.animation;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import javax.swing.JSlider;
import javax.swing.JToolTip;

public class TimeSlider extends JSlider {
  private AnimationToolbar playbackModel;
  boolean autoShow = true;
  private PopupHolder popup;
  /**
   * Read by TimeToolTip to format the time under the thumb.
   */
  ZonedDateTime startTime = ZonedDateTime.of(2020, 7, 1, 0, 0, 0, 0, ZoneId.of("GMT"));
  private ZonedDateTime endTime = ZonedDateTime.of(2020, 7, 31, 0, 0, 0, 0, ZoneId.of("GMT"));
  int minutesPerStep = 60;
  DateTimeFormatter tipFormat = DateTimeFormatter.ofPattern("HH:mm MMMM dd, yyyy");
  private JToolTip tip = new TimeToolTip(this);
  private SliderFocusListener focusListener;
  private SliderMouseListener mouseListener;

  @SuppressWarnings("MagicConstant")
  public TimeSlider(AnimationToolbar playbackModel) {
    // This placeholder 0 to 100 range is replaced by the step count a few lines below.
    super(0, 100, 0);
    setMinimumSize(new Dimension(215, 20));
    setMaximumSize(new Dimension(215, 20));
    setPreferredSize(new Dimension(215, 20));
    setAlignmentY((float) 0.5);
    setPaintTicks(true);
    setPaintTrack(true);
    this.playbackModel = playbackModel;
    // The maximum counts whole steps: a 24-hour range at 60 minutes per step gives 1440 / 60 = 24,
    // while 90 minutes gives 1, because the integer division drops the partial step.
    setMaximum((int) ChronoUnit.MINUTES.between(startTime, endTime)/minutesPerStep);
    addAncestorListener(new SliderAncestorListener(this));
    focusListener = new SliderFocusListener(this);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusListener);
    mouseListener = new SliderMouseListener(this);
    Toolkit.getDefaultToolkit().addAWTEventListener(mouseListener, AWTEvent.MOUSE_EVENT_MASK);
  }

  void setTimeRange(ZonedDateTime start, ZonedDateTime end, int minutesPerStep) {
    // The value is reset before the range changes, so the thumb goes back to the start step.
    setValue(0);
    this.startTime = start;
    this.endTime = end;
    this.minutesPerStep = minutesPerStep;
    setMaximum((int) ChronoUnit.MINUTES.between(startTime, endTime) / minutesPerStep);
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    refreshPopup();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    refreshPopup();
  }

  @Override
  public void setValue(int value) {
    super.setValue(value);
    refreshPopup();
  }

  final void refreshPopup() {
    // Change the visibility of the popup window based on the visibility of this slider.
    if (isShowing() && isEnabled() && (playbackModel.hasFocusWithin() || playbackModel.isPlaying())) {
      Point loc = getLocationOnScreen();
      // The popup is shifted 60 pixels left of the thumb's share of the width: with the slider at
      // x=100, width 215 and value 12 of 24, x = (int)(100 - 60 + 107.5) = 147.
      int x = (int) (loc.getX() - 60 + getWidth() * (getValue() / (double) getMaximum()));
      int y = (int) loc.getY() - 25; // 25 pixels above popup's trigger component
      if (popup == null) {
        popup = new PopupHolder(this, this, tip, x, y);
      } else {
        // An existing holder reuses its window and moves the same tooltip to the new spot.
        popup.setContents(this, tip, x, y);
        popup.window.repaint();
      }
      // The popup is placed but not shown while the toolbar reports an active selection.
      if (!playbackModel.isSelectionActive()) {
        popup.showPopup();
      }
    } else {
      hidePopup();
    }
  }

  final void hidePopup() {
    if (popup != null) {
      popup.hidePopup();
      // Dropping the holder makes the next refresh build a new window, because PopupHolder
      // disposes its window when hiding.
      popup = null;
    }
  }

  @Override
  public void setValueIsAdjusting(boolean b) {
    // The toolbar hears of the drag starting or ending before the slider's own change listeners
    // do.
    playbackModel.onActiveChanged(b);
    super.setValueIsAdjusting(b);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The listener is removed before it is added again, so a slider that the constructor has
    // already registered is not registered twice.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusListener);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusListener);
    Toolkit.getDefaultToolkit().removeAWTEventListener(mouseListener);
    Toolkit.getDefaultToolkit().addAWTEventListener(mouseListener, AWTEvent.MOUSE_EVENT_MASK);
  }

  @Override
  public void removeNotify() {
    // Unregistering here stops the global focus manager and toolkit from calling into a slider
    // that is no longer displayed.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusListener);
    Toolkit.getDefaultToolkit().removeAWTEventListener(mouseListener);
    super.removeNotify();
  }

}
