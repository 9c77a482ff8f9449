package hms.map.paint;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Worker-thread loop that periodically hands a BlitTask to the event dispatch thread while one
 * paint generation is current.
 */
public class PaintTimer implements Runnable {
    private static Logger logger = Logger.getLogger(PaintTimer.class.getName());

    private MapCanvas owner;
    private int paintId;
    private int maxTicks;
    private BlitTask flusher;

    /**
     * Each fixed period in milliseconds, attempt to copy the generation buffer
     * to the screen buffer until the painting is complete or canceled.
     *
     * @param mapCanvas MapCanvas object
     * @param paintId   the id of painting. Changing indicates canceled painting
     * @param task      A blit task - invoked on the event dispatch thread
     */
    public PaintTimer(MapCanvas mapCanvas, int paintId, BlitTask task) {
        // Integer.MAX_VALUE ticks means the loop is bounded only by generation change or the owner
        // going inactive.
        this(mapCanvas, paintId, Integer.MAX_VALUE, task);
    }

    /**
     * Each fixed period in milliseconds, attempt to copy the generation buffer
     * to the screen buffer. Limit the number of times to run til the painting is
     * complete or canceled.
     *
     * @param mapCanvas MapCanvas object
     * @param paintId   the id of painting. Changing indicates canceled painting
     * @param maxTicks  number of times to run this loop
     * @param task      A blit task - invoked on the event dispatch thread
     */
    public PaintTimer(MapCanvas mapCanvas, int paintId, int maxTicks, BlitTask task) {
        owner = mapCanvas;
        this.paintId = paintId;
        this.maxTicks = maxTicks;
        this.flusher = task;
    }

    /**
     * Each fixed period in milliseconds, attempt to copy the generation buffer
     * to the screen buffer while the painting id is current and the owner is active.
     */
    @Override
    public void run() {
        // Attempt to run this BlitTask at fixed intervals
        long sleep;
        long target;

        int tick = 0;

        try {
            sleep = owner.getMinDelay();

            // Blitting is due at target, while sleep is capped at one second so generation and
            // activity are rechecked at least that often; with a 2500 ms delay the loop wakes
            // about three times before the first blit.
            target = System.currentTimeMillis() + sleep;

            // Can't sleep too long since we don't wake up to end the task (painting) if we wait too long.
            if (sleep > 1000L)
                sleep = 1000L;

            while (paintId == owner.getGeneration() && owner.isActive() && tick < maxTicks) {
                Thread.sleep(sleep);

                // Eventually we will wake or be interrupted, check generation again
                if (paintId != owner.getGeneration() || !owner.isActive())
                    break;
                if (target > System.currentTimeMillis())
                    // Not time yet. Try again
                    continue;

                // Another layer is busy or an overlapping layer is still painting: postpone by the
                // max delay without counting a tick.
                if (!owner.isReadyToPaint()) {
                    // Not ready yet. Set another target time and try again
                    sleep = owner.getMaxDelay();

                    target = System.currentTimeMillis() + sleep;

                    if (sleep > 1000L)
                        sleep = 1000L;

                    continue;
                }

                sleep = owner.getMinDelay();

                target = System.currentTimeMillis() + sleep;

                // Can't sleep too long
                if (sleep > 1000L)
                    sleep = 1000L;

                // Flushed on this thread first, and then posted to the event dispatch thread only
                // if the paint is still current.
                flusher.flushPending();

                // Blit on the event dispatch thread
                if (paintId == owner.getGeneration() && owner.isActive() && tick < maxTicks)
                    SwingUtilities.invokeLater(flusher);

                // Counts attempted blits, including ones not posted because the paint became
                // stale.
                tick++;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
