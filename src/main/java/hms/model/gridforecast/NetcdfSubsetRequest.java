/*
 * Turns a bounding box, a time window and a set of variable names taken from a NetcdfSubsetBuilder
 * into a subset query URL, then downloads the response body to a file. toString assembles the URL.
 * download sends it as an HTTP GET through a JAX-RS client and streams an OK body to disk.
 * Failures are not thrown; they are reported to registered listeners as an "error" property
 * change, so listeners must be added before download is called.
 */
package hms.model.gridforecast;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetcdfSubsetRequest {
    private static final Logger LOGGER = Logger.getLogger(NetcdfSubsetRequest.class.getName());
    private final String baseUrl;
    private final ZonedDateTime startTime, endTime;
    /**
     * This is the builder's own Set instance, so variables added to the builder after build also
     * appear in later URLs.
     */
    private final Set<String> variables;
    private final double north, west, east, south;

    /**
     * Carries error notifications to listeners, with this request as the event source.
     */
    private final PropertyChangeSupport changeSupport;

    /**
     * Creates a subset request from the specified builder.
     * @param builder the builder from which to extract the parameters.
     */
    public NetcdfSubsetRequest(NetcdfSubsetBuilder builder) {
        // Values are taken without checks; NetcdfSubsetBuilder.build validates times, bounds and
        // variables before calling this constructor.
        this.baseUrl = builder.baseUrl;
        this.variables = builder.variables;
        this.north = builder.north;
        this.west = builder.west;
        this.east = builder.east;
        this.south = builder.south;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;

        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Creates a request using a builder.
     * @return the builder that will use to create the request.
     */
    public static NetcdfSubsetBuilder builder() {
        return new NetcdfSubsetBuilder();
    }

    /**
     * Creates a URL to request the subset.
     * @return the complete URL request.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // baseUrl is appended unchanged and "var=" follows directly, so it must already end where
        // query parameters begin, such as with '?'.
        builder.append(baseUrl);

        // Each variable becomes its own var= parameter followed by '&', in HashSet iteration
        // order, so {"a","b"} may give var=a&var=b& or var=b&var=a&.
        variables.forEach(variable -> {
            builder.append("var=");
            builder.append(variable);
            builder.append("&");
        });

        builder.append("north=");
        // Doubles print via Double.toString, so 40.5 appears as 40.5 but 0.0001 appears as 1.0E-4.
        builder.append(north);
        builder.append("&");
        builder.append("west=");
        builder.append(west);
        builder.append("&");
        builder.append("east=");
        builder.append(east);
        builder.append("&");
        builder.append("south=");
        builder.append(south);
        builder.append("&");
        builder.append("disableProjSubset=on&");
        builder.append("horizStride=1&");

        builder.append("time_start=");
        // ISO_INSTANT prints the instant in UTC with a trailing Z, so a +02:00 time shows an hour
        // two earlier.
        builder.append(startTime.format(DateTimeFormatter.ISO_INSTANT));

        builder.append("&");
        builder.append("time_end=");
        builder.append(endTime.format(DateTimeFormatter.ISO_INSTANT));
        builder.append("&");

        builder.append("timeStride=1&");
        builder.append("vertCoord=&");
        // The last parameter carries no trailing '&'.
        builder.append("accept=netcdf");

        return builder.toString();
    }

    /**
     * Downloads the subset data to a NetCDF file.
     * @param filename the NetCDF filename to which to save the subsetted data.
     */
    public void download(String filename) {
        Instant start = Instant.now();
        // A new client is made per call and closed in the finally block, after the response.
        Client client = ClientBuilder.newClient();

        String request = toString();
        System.out.println(request);
        WebTarget target = client.target(request);

        Response response = null;
        try {
            // A Response-returning get does not throw on an error status, so the status is checked
            // below instead.
            response = target.request().get();

            // Only status 200 counts as success; any other code, other 2xx included, writes no
            // file and fires an error.
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {
                try (InputStream inputStream = response.readEntity(InputStream.class)) {
                    Path destinationPath = Paths.get(filename);
                    // A bare filename has no parent, so no directory is created for it.
                    Path parent = destinationPath.getParent();
                    if (parent != null) {
                        Files.createDirectories(parent); // Ensure parent directory exists
                    }
                    // REPLACE_EXISTING overwrites an earlier download at the same path rather than
                    // failing.
                    Files.copy(inputStream, destinationPath, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, ex, ex::getMessage);
                    fireError();
                }
            } else {
                fireError();
            }

        } catch (Exception ex) {
            // Exceptions from sending the request or reading the entity are logged and reported
            // like a bad status.
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            fireError();
        } finally {
            // response is still null when get threw, so only a received response is closed.
            if (response != null) {
                response.close(); // Close the response object
            }
            client.close();
        }

        long elapsed = Duration.between(start, Instant.now()).toSeconds();
        // Seconds are split into h:mm:ss, e.g. 3725 gives 3725/3600=1, (3725%3600)/60=2,
        // 3725%60=5, printed as 1:02:05.
        LOGGER.info(String.format("Retrieval time: %d:%02d:%02d%n",
                elapsed / 3600, (elapsed % 3600) / 60, (elapsed % 60)));
    }

    private void fireError() {
        // A null old value and a non-null message always differ, so the event is always delivered.
        // The message names only baseUrl, not the full query.
        changeSupport.firePropertyChange(
                "error", null, String.format("Could not access %s", baseUrl));
    }

    public void addChangeListener(PropertyChangeListener listener) {
        // Listeners get property "error" with the message string as the new value.
        changeSupport.addPropertyChangeListener(listener);
    }
}
