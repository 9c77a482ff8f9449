/*
 * A PrintStream that sends every byte written to it to a delegate stream and, while logging is
 * enabled, also to a log file opened with autoflush. Logging stays enabled until the first close.
 * That close writes a timestamped closing line, closes the file and turns logging off.
 */
package hms.command;

import hec.heclib.util.HecTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogPrintStream extends PrintStream {
    private PrintStream delegate;
    private boolean enabled = true;


    public LogPrintStream(PrintStream delegate, File file) throws FileNotFoundException {
        super(new FileOutputStream(file), true);
        this.delegate = delegate;
    }

    public void logMessage(String message) {
        if (enabled) {
            println(message);
        }
    }

    public void logException(Exception ex) {
        if (enabled) {
            ex.printStackTrace();
        }
    }


    @Override
    public void close() {
        // Exceptions while writing the closing line are swallowed, so the delegate is still
        // closed. A second close skips to the delegate.
        if (enabled) {
            try {
                HecTime rightNow = new HecTime(10);
                rightNow.setCurrent();
                println("Close log: " + rightNow);
                super.close();
                enabled = false;
            } catch (Exception ex) {
            }
        }
        delegate.close();
    }

    @Override
    public void write(int b) {
        // The delegate always receives the bytes first. Text printed through this stream arrives
        // here as bytes, so it reaches both outputs while logging is enabled.
        delegate.write(b);
        if (enabled) {
            super.write(b);
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        delegate.write(buf, off, len);
        if (enabled) {
            super.write(buf, off, len);
        }
    }
}
