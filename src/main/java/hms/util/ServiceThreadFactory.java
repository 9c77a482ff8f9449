/*
 * Creates normal-priority threads named HMS-SERVICE-0, HMS-SERVICE-1 and so on, numbered in
 * creation order per factory.
 */
package hms.util;

import java.util.concurrent.ThreadFactory;

public class ServiceThreadFactory implements ThreadFactory {
    private int threadCount = 0;

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName("HMS-SERVICE-" + threadCount++);
        t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}
