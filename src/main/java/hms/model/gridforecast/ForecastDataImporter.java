package hms.model.gridforecast;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Envelope;

/**
 * Fetches the gridded forecast data of a basin: for each chosen product, the subset of its
 * variables over the basin's longitude-latitude box, from the look-back days before now
 * (analysis products) or from now to the end of the forecast (forecast products), saved as the
 * NetCDF file &lt;output directory&gt;/&lt;forecast name&gt;_&lt;product&gt;.nc. Runs on a thread
 * of its own and reports through property changes: "status" (text), "progress" (percent),
 * "error" (text) and "complete" when done. Setting the cancel flag stops it between downloads.
 */
public class ForecastDataImporter {
    private static final Logger LOGGER = Logger.getLogger(ForecastDataImporter.class.getName());

    private final String metName;
    private final String basinName;
    private final String outputDirectory;
    private final Set<GriddedVariable> variables;
    private final List<ForecastDataSource> dataSources;
    private final int lookbackDays;
    private final AtomicBoolean cancelled;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    ForecastDataImporter(ImporterBuilder builder) {
        this.metName = builder.metName;
        this.basinName = builder.basinName;
        this.outputDirectory = builder.outputDirectory;
        this.variables = EnumSet.copyOf(builder.variables);
        this.dataSources = new ArrayList<>(builder.dataSources);
        this.lookbackDays = builder.lookbackDays;
        this.cancelled = builder.cancelled;
    }

    public static ImporterBuilder builder() {
        return new ImporterBuilder();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** Starts the import on a thread of its own. */
    public void importData() {
        Thread worker = new Thread(this::run, "Forecast import " + metName);
        worker.setDaemon(true);
        worker.start();
    }

    private void run() {
        Envelope box;
        try {
            box = getBasinBox();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            fire("error", "Could not find the longitude-latitude extent of basin " + basinName);
            return;
        }

        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        int done = 0;
        for (ForecastDataSource source : dataSources) {
            if (cancelled.get()) {
                return;
            }
            ZonedDateTime start = source.isAnalysis() ? now.minusDays(lookbackDays) : now;
            ZonedDateTime end = source.isAnalysis() ? now : now.plusHours(source.getForecastHours());
            if (!start.isBefore(end)) {
                done++;
                continue;
            }
            fire("status", "Downloading " + source.getName());
            NetcdfSubsetRequest request = NetcdfSubsetRequest.builder()
                    .setBaseUrl(source.getBaseUrl())
                    .addVariables(source.getVariableNames(variables))
                    .setNorth(box.getMaxY()).setSouth(box.getMinY())
                    .setWest(box.getMinX()).setEast(box.getMaxX())
                    .setStartTime(start).setEndTime(end)
                    .build();
            request.addChangeListener(event -> fire(event.getPropertyName(), event.getNewValue()));
            request.download(outputDirectory + File.separator + metName + "_" + source.getName() + ".nc");
            done++;
            fire("progress", 100 * done / dataSources.size());
        }
        if (!cancelled.get()) {
            fire("status", "Downloaded to " + outputDirectory);
            fire("complete", Boolean.TRUE);
        }
    }

    /** The basin's extent in longitude and latitude degrees. */
    private Envelope getBasinBox() {
        BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
        BasinModel2 basin = proxy.acquireModel();
        try {
            return basin.getSpatialProperties().getFullEnvelope();
        } finally {
            proxy.releaseModel();
        }
    }

    private void fire(String property, Object value) {
        changeSupport.firePropertyChange(property, null, value);
    }
}
