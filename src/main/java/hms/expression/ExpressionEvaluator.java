/*
 * Turns an expression that names grid datasets into one numeric expression per basin component.
 * Each requested subbasin polygon and discretization cell becomes a named zone reprojected to the
 * basin file's projection. Zone statistics are then computed over the raster behind each bracketed
 * variable, and every occurrence of that variable is replaced by the zone's maximum. Progress
 * events from each statistics job are re-fired on this object's own support, so listeners must be
 * added through addListener before evaluate() runs.
 */
package hms.expression;

import hms.geo.BasinFileLocator;
import hms.geo.transform.CoordinateTransform;
import hms.Strings;
import app.grid.GridCell;
import hms.basin.sqlite.CellReader;
import app.raster.io.RasterSource;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.basin.zones.NamedZone;
import hms.basin.zones.ZoneStats;
import hms.basin.zones.ZoneStatsJob;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.definition.GridIdentifier;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;

/**
 * Evaluates variables in the supplied expression and returns the expression to be evaluated by Python
 */
public class ExpressionEvaluator {

    private final static Logger logger = Logger.getLogger(ExpressionEvaluator.class.getName());

    private final BasinModel2 basinManager;
    /**
     * Each entry is a whole bracketed token as found in the expression, brackets included; it is
     * both the key into the statistics map and the literal text that gets replaced.
     */
    private final List<String> variables;
    /**
     * Mixed set of subbasin lookups and grid cell identifiers; only BasinLookup and GridIdentifier
     * entries produce zones.
     */
    private final Set<BasinInfo> components;
    private final String expression;
    private final PropertyChangeSupport support;

    ExpressionEvaluator(ExpressionEvaluatorBuilder builder) {
        this.basinManager = builder.basinManager;
        this.variables = builder.variables;
        this.components = builder.components;
        this.expression = builder.expression;
        this.support = new PropertyChangeSupport(this);
    }

    /**
     * Returns new builder for ExpressionEvaluator
     * 
     * @return {@link ExpressionEvaluatorBuilder}
     */
    public static ExpressionEvaluatorBuilder builder() {
        return new ExpressionEvaluatorBuilder();
    }

    /**
     * Computes zone stats for each component of the selected variables and returns a map of the computed value
     * substituted into the expression string
     *
     * @return {@link Map} with computed values substituted in
     */
    public Map<BasinInfo, String> evaluate() {

        String basinPath = BasinFileLocator.getPath(basinManager).toString();

        // build NamedZones to compute stats on
        List<BasinLookup> subbasins = components.stream().filter(BasinLookup.class::isInstance)
                .map(BasinLookup.class::cast).toList();
        List<GridIdentifier> cells = components.stream().filter(GridIdentifier.class::isInstance).map(GridIdentifier.class::cast)
                .toList();

        List<NamedZone> zones = new ArrayList<>();

        // All zones and the statistics job share this projection, so every geometry below is
        // transformed into it.
        String targetProjString = Strings.getProjection(basinPath);
        
        // Convert subbasins to NamedZones
        if (!subbasins.isEmpty()) {
            DatasetReader reader = DatasetReader.builder().withPath(basinPath).withLayer("subbasin2d").build();
            String sourceProjection = reader.getProjection();
            try (CoordinateTransform transform = CoordinateTransform.builder().from(sourceProjection)
                    .to(targetProjString).build()) {

                for (AttributedFeature feature : reader.getFeatures()) {
                    String name = (String) feature.getAttribute("name").getValue();
                    // Only features whose name attribute matches a requested subbasin become
                    // zones, and they keep that name.
                    if (!subbasins.contains(BasinLookup.of(name))) {
                        continue;
                    }
                    Geometry transformed = transform.transform(feature.getGeometry());
                    zones.add(NamedZone.builder().withName(name).withGeometry(transformed).build());
                }
            }
        }

        // Convert BasinCells to NamedZones
        if (!cells.isEmpty()) {
            // Cells are searched in the discretization of every subbasin in the model, not only of
            // requested subbasins.
            List<Discretization> discretizations = basinManager.getSubbasins().stream().map(Subbasin.class::cast).map(Subbasin::getDiscretization)
                    .toList();

            for (Discretization discretization : discretizations) {
                CellReader cellReader = CellReader.newBuilder().withPath(discretization.getPath()).withLayer("discretization").build();
                // Each discretization carries its own projection, so a new transform is built per
                // discretization and closed once its cells are read.
                String targetProjString2 = cellReader.getProjection();

                try (CoordinateTransform transform = CoordinateTransform.builder()
                        .from(targetProjString2).to(targetProjString).build()) {

                    for (GridCell cell : cellReader.readCells()) {
                        BasinInfo basinCell = cell.getCell();
                        if (!cells.contains(basinCell)) {
                            continue;
                        }
                        Geometry transformed = transform.transform(cell.getGeometry());
                        // Cell zones are named by the cell's toString(), the same key used later
                        // to fetch their statistics.
                        zones.add(NamedZone.builder().withName(basinCell.toString()).withGeometry(transformed).build());
                    }
                }
            }
        }

        Map<String, Map<String, ZoneStats>> characteristicResults = new HashMap<>();

        for (String variable : variables) {
            // The regex drops the first and last characters, the brackets, so a token [Type: name]
            // becomes Type: name; splitting on the colon then gives the data type label and the
            // dataset name, each trimmed before lookup.
            String[] split = variable.replaceAll("^.|.$", "").split(":");

            DataSetCollection dataSetCollection = ProjectDataRegistry.getGridData();
            DataType dataType = DataType.fromLabel(split[0].trim());
            DataSourceFactory factory = dataSetCollection.get(split[1].trim(), dataType).getSource();
            String rasterFilePath = factory.getFilePath();
            String rasterSourcePath = factory.getSourcePath();

            try (RasterSource rasterSource = RasterSource.open(rasterFilePath, rasterSourcePath)) {
                ZoneStatsJob job = ZoneStatsJob.builder().withZones(zones).withProjection(targetProjString).withRaster(rasterSource).build();
                // Only progress events are forwarded; any other events from the job are dropped.
                job.addChangeListener((PropertyChangeEvent evt) -> {
                    if (evt.getPropertyName().equals("progress")) {
                        this.support.firePropertyChange(evt);
                    }
                });
                List<ZoneStats> zoneStats = job.computeStats();
                Map<String, ZoneStats> attributes = new HashMap<>();
                // Stats are keyed by zone id so each component can find its own value; results for
                // all variables are gathered before any substitution starts.
                zoneStats.forEach(stats -> attributes.put(stats.getZoneId(), stats));
                characteristicResults.put(variable, attributes);
            } catch (Exception ex) {
                // A variable whose grid fails is logged and its cause is passed on to the caller.
                logger.log(Level.SEVERE, ex, ex::getMessage);
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }

        Map<BasinInfo, String> calculatedExpressions = new HashMap<>();

        // With no components, no zones are built and the returned map is empty.
        for (BasinInfo info : components) {
            String x = this.expression;

            for (String variable : variables) {
                Map<String, ZoneStats> attributes = characteristicResults.get(variable);
                // The component's toString() is used as the zone id, so it has to match the name
                // its zone was built with.
                ZoneStats stats = attributes.get(info.toString());
                double stat = stats.getMaximum();
                // Only the maximum is used, and String.replace swaps every literal occurrence of
                // the token: a maximum of 12.5 puts 12.5 in place of the token, while a NaN
                // maximum becomes float('nan') so the Python text still parses.
                x = x.replace(variable, Double.isNaN(stat) ? "float('nan')" : Double.toString(stat));
            }
            calculatedExpressions.put(info, x);
        }

        return calculatedExpressions;
    }

    /**
     * The listener that will receive property change events
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }
}
