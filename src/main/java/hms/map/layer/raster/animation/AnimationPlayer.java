package hms.map.layer.raster.animation;

import hms.map.paint.Drawable;

import java.awt.Graphics;
import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * This class maintains a time which can only be between two fixed times and updates
 * whenever setCurrentTime or stepForward is called.
 * <p>
 * AnimationListeners registering via addListener will be notified of time changes.
 */
public class AnimationPlayer implements Drawable {
  private static Logger logger = Logger.getLogger(AnimationPlayer.class.getName());

  private Set<AnimationListener> listeners = new HashSet<>();
  ZonedDateTime startTime;
  ZonedDateTime endTime;
  private long stepMinutes;
  ZonedDateTime currentTime;
  private long frameDelayMillis;
  boolean loopPlay;
  private Timer timer = null;

  /**
   * Adds a listener if it is not already added to the player.
   * @param listener the listener to be added.
   */
  public void addListener(AnimationListener listener) {
    listeners.add(listener);
  }

  public void jumpToStart() {
    setCurrentTime(startTime);
  }

  public void stepBack() {
    setCurrentTime(currentTime.minusMinutes(stepMinutes));
  }

  public void play() {
    notifyLoopChanged(true);
    // Cancels any running timer first, so calling play twice never runs two tickers at once.
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer("Animation Player Thread");
    // A delay of zero makes scheduleAtFixedRate throw IllegalArgumentException.
    timer.scheduleAtFixedRate(new AnimationTask(this), 0, frameDelayMillis);
  }

  public void stop() {
    // A cancelled timer cannot be reused, which is why play always makes a new one.
    if (timer != null) {
      timer.cancel();
    }
    notifyLoopChanged(false);
  }

  public void reset() {
   stop();
   jumpToStart();
  }

  public void stepForward() {
    setCurrentTime(currentTime.plusMinutes(stepMinutes));
  }

  public void jumpToEnd() {
    setCurrentTime(endTime);
  }

  /**
   * Notifies listeners that time has been changed.
   */
  private void notifyTimeChanged() {
    listeners.stream().forEach(listener -> listener.onTimeChanged(currentTime));
  }

  /**
   * Notifies listeners that playing has started or stopped.
   * @param play true if playing has started, or false
   *             if it has stopped.
   */
  private void notifyLoopChanged(boolean play) {
    listeners.stream().forEach(listener -> listener.onLoopChanged(play));
  }

  /**
   * Gets the current time of the player.
   * @return the current time.
   */
  public ZonedDateTime getCurrentTime() {
    return currentTime;
  }

  /**
   * Gets the start of the player's time range.
   * @return the start time.
   */
  public ZonedDateTime getStartTime() {
    return startTime;
  }

  /**
   * Sets the time of the player, clamped to the time range.
   * @param time the new time to set to.
   */
  public synchronized void setCurrentTime(ZonedDateTime time) {
    // A null time is ignored and listeners are not notified.
    if (time == null) {
      return;
    } else if(time.isBefore(startTime)) {
      time = startTime;
    } else if (time.isAfter(endTime)) {
      time = endTime;
    }
    currentTime = time;
    notifyTimeChanged();
  }

  /**
   * Sets the time range of the player from all the parameters.
   * @param startTime the start time.
   * @param endTime the end time.
   * @param stepMinutes the step time.
   * @param frameRate the frame rate.
   * @param loopPlay the loopPlay field.
   */
  public void setTimeRange(ZonedDateTime startTime, ZonedDateTime endTime, long stepMinutes, int frameRate, boolean loopPlay) {
    this.startTime = startTime;
    // Each new range restarts playback at its start time, without notifying listeners.
    this.currentTime = startTime;
    this.endTime = endTime;
    this.stepMinutes = stepMinutes;
    // Integer division: 24 fps gives 41 ms, rates above 1000 give 0, and a frame rate of 0 throws
    // ArithmeticException.
    this.frameDelayMillis = (long) (1000/frameRate);
    this.loopPlay = loopPlay;
  }

  /**
   * Paints all the listeners.
   * @param g2 the graphics to paint to.
   */
  @Override
  public void paint(Graphics g2) {
    listeners.stream().forEach(listener -> listener.paint(currentTime, g2));
  }

  /**
   * Sets the frame rate.
   * @param frameRate the frame rate to set to.
   */
  public void setFrameRate(int frameRate) {
    this.frameDelayMillis = (long) (1000/frameRate);
  }

  public void setLoopPlay(boolean loopPlay) {this.loopPlay = loopPlay;}
}
