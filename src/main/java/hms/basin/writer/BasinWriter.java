/*
 * Base for writers that save a basin model to a file path. Each writer is made through the
 * builder, and running one as a Runnable just calls write on the calling thread.
 */
package hms.basin.writer;

import hms.model.basin.BasinModel2;

public abstract class BasinWriter implements Runnable {

    BasinModel2 basinManager;
    String destination;

    BasinWriter(BasinWriterBuilder builder) {
        this.basinManager = builder.basinManager;
        this.destination = builder.destination;
    }

    public abstract void write();

    @Override
    public void run() {
        this.write();
    }

    public static BasinWriterBuilder builder() {
        return new BasinWriterBuilder();
    }
}
