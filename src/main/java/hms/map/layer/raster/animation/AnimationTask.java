package hms.map.layer.raster.animation;

import java.util.TimerTask;

/**
 * This class advances the animation player by one step on each run.
 */
class AnimationTask extends TimerTask {

  final AnimationPlayer player;

  /**
   * Creates a task for the given player.
   * @param player the animation player.
   */
  AnimationTask(AnimationPlayer player) {
    this.player = player;
  }

  /**
   * Steps the player forward. At the end time the player goes back to the
   * start time if loopPlay is true, and stops otherwise.
   */
  @Override
  public void run() {
    // Because the player clamps at the end time, stepping forward always lands exactly on it; the
    // equality test depends on that clamping.
    player.stepForward();
    if (player.currentTime.equals(player.endTime)) {
      if (player.loopPlay) {
        // When looping, the end frame is shown for only one tick before playback jumps back to the
        // start.
        player.setCurrentTime(player.startTime);
      } else {
        player.stop();
      }
    }
  }
}
