/*
 * Describes one USGS instantaneous-values request. toString builds the query URL from the site
 * codes, a parameter code and a time window, and fetch sends it and returns the JSON text.
 * Failures are logged and reported as an error property change, and fetch then returns null.
 */
package hms.model.io;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.Response.Status;

import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class UsgsRequest {

    private static final Logger logger = Logger.getLogger(UsgsRequest.class.getName());

    private final Set<String> siteCodes;
    private final String parameterCode;
    private final ZonedDateTime start;
    private final ZonedDateTime end;
    private final Duration period;
    private final PropertyChangeSupport changeSupport;

    /**
     * The site set is the builder's own set, not a copy.
     */
    UsgsRequest(UsgsRequestBuilder builder) {

        siteCodes = builder.siteCodes;
        parameterCode = builder.parameterCode;
        start = builder.start;
        end = builder.end;
        period = builder.period;
        changeSupport = new PropertyChangeSupport(this);
    }

    static UsgsRequestBuilder builder() {
        return new UsgsRequestBuilder();
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("https://waterservices.usgs.gov/nwis/iv/?");
        sb.append("sites=");
        // Codes are comma-joined in set iteration order.
        sb.append(String.join(",", siteCodes));
        sb.append("&parameterCd=");
        sb.append(parameterCode);
        // A period takes precedence over start and end, and end without start adds no time range;
        // Duration prints in ISO-8601, so one day is sent as PT24H.
        if (period != null) {
            sb.append("&period=");
            sb.append(period);
        } else if (start != null && end != null) {
            sb.append("&startDT=");
            // toLocalDateTime drops the zone, so the wall-clock time is sent as written in start's
            // own zone.
            sb.append(start.toLocalDateTime());
            sb.append("&endDT=");
            sb.append(end.toLocalDateTime());
        } else if (start != null) {
            sb.append("&startDT=");
            sb.append(start.toLocalDateTime());
        }
        sb.append("&format=json");
        return sb.toString();
    }

    String fetch() {

        // This start is the timing Instant and shadows the start field; toString still reads the
        // field.
        final Instant start = Instant.now();
        final Client client = ClientBuilder.newClient();
        final String uri = this.toString();

        logger.info(uri);

        final WebTarget targetUrl = client.target(uri);
        try {
            final Response response = targetUrl.request().get();
            if (response.getStatus() == Status.OK.getStatusCode()) {
                try (final InputStream inputStream = response.readEntity(InputStream.class)) {
                    // new String decodes the body with the platform default charset.
                    return new String(inputStream.readAllBytes());
                }
            } else {
                fireError();
            }
            response.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
            fireError();
        } finally {
            client.close();
        }
        final long downloadDuration = Duration.between(start, Instant.now()).toSeconds();
        // For 3725 seconds the format gives 1:02:05.
        logger.info(() -> String.format("Retrieval time: %d:%02d:%02d%n", downloadDuration / 3600, (downloadDuration % 3600) / 60, (downloadDuration % 60)));
        return null;
    }

    private void fireError() {
        // The old value is null, so PropertyChangeSupport fires the event whenever the message is
        // non-null.
        changeSupport.firePropertyChange("error", null, String.format("Could not access: %s", this));
    }
}
