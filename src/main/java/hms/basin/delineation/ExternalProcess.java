package hms.basin.delineation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Launches an external process and waits for completion.  StdIn, StdOut, and StdErr
 * are redirected to the main process for reuse.
 */
public class ExternalProcess {

    private final ReentrantLock lock = new ReentrantLock();
    private static final Logger logger = Logger.getLogger(ExternalProcess.class.getName());

    /**
     * Default constructor
     */
    public ExternalProcess() {
    }

    {
        // The logger is static, so every new instance sets its level again.
        logger.setLevel(Level.ALL);
    }

    /**
     * Run a command line process.  (Only one call at a time is allowed using the current thread lock.)<br>
     * @param command Complete command with arguments to run
     */
    public void runCommand(List<String> command) {
        // The lock belongs to this instance, so separate ExternalProcess objects can run commands
        // at the same time.
        lock.lock();

        ProcessBuilder processBuilder = new ProcessBuilder(command);

        logger.info(() -> String.join(" ", processBuilder.command()));

        try {
            // With inheritIO, the child's output goes straight to this process's console.
            final Process process = processBuilder.inheritIO().start();
            StringBuilder textBuilder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                textBuilder.append(line).append("\n");
            }

            int exitCode = process.waitFor();
            // A nonzero exit code is logged and reported to the caller as an exception.
            if ( exitCode == 0) {
                logger.info(() -> "ProcessBuilder successfully executed the command");
                logger.info(textBuilder::toString);
            } else {
                logger.severe(() -> "ProcessBuilder failed to execute command");
                throw new IllegalStateException("Command exited with code " + exitCode);
            }

        } catch (InterruptedException ex) {
            // The interrupt flag is restored so callers can still see the interruption.
            Thread.currentThread().interrupt();
            logger.log(Level.SEVERE, ex, ex::getMessage);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
            throw new UncheckedIOException(ex);
        } finally {
            lock.unlock();
        }
    }

}
