package hms.util;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory which creates the engine threads named HMS-ENGINE-n.
 */
public class EngineThreadFactory implements ThreadFactory {
  private int threadCount;

  /**
   * constructor.
   */
  public EngineThreadFactory() {
    threadCount= 0;
  }

  /**
   * Creates a thread with the engine thread name pattern and priority 7.
   * 
   * @param r runnable to associate with the thread.
   * @return a Thread instance.
   */
  @Override
  public Thread newThread(Runnable r) {
    Thread thread = new Thread(r);
    // Names are numbered from 0: HMS-ENGINE-0, HMS-ENGINE-1, and so on.
    thread.setName("HMS-ENGINE-" + threadCount++);
    int priority = 7;
    if (priority>Thread.MAX_PRIORITY) priority= Thread.MAX_PRIORITY;
    // Priority 7 is above Thread.NORM_PRIORITY (5), favoring engine threads where the platform
    // honors priorities.
    thread.setPriority(priority);
    return thread;
  }
}
