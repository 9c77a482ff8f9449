package hms.model.gridforecast;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * A gridded weather product served by a THREDDS NetCDF subset service: its name, the service URL
 * of its best time series, the region it covers (longitude and latitude, degrees), the names of
 * the variables it gives, and how far it reaches: an analysis product gives past hours only, a
 * forecast product the hours ahead.
 */
public abstract class ForecastDataSource {
    /**
     * The system property naming the server (scheme, host and port, as http://127.0.0.1:8080) that
     * answers in place of the one the products' URLs name; unset, they are used as they stand.
     */
    public static final String SERVER_PROPERTY = "hms.gridforecast.server";

    private final String name;
    private final String baseUrl;
    private final Envelope coverage;
    private final boolean analysis;
    private final int forecastHours;
    private final Map<GriddedVariable, String> variables = new EnumMap<>(GriddedVariable.class);

    protected ForecastDataSource(String name, String baseUrl, Envelope coverage, boolean analysis,
                                 int forecastHours, String precipitationVariable, String temperatureVariable) {
        this.name = name;
        this.baseUrl = baseUrl;
        this.coverage = coverage;
        this.analysis = analysis;
        this.forecastHours = forecastHours;
        this.variables.put(GriddedVariable.PRECIPITATION, precipitationVariable);
        this.variables.put(GriddedVariable.TEMPERATURE, temperatureVariable);
    }

    public String getName() {
        return name;
    }

    /** The subset service URL, ending with the query separator; on the server of SERVER_PROPERTY when set. */
    public String getBaseUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null || server.isBlank() ? baseUrl : baseUrl.replaceFirst("^\\w+://[^/]+", server);
    }

    /** True for an analysis product, which gives the hours before now. */
    public boolean isAnalysis() {
        return analysis;
    }

    /** The hours after now a forecast product reaches; 0 for an analysis. */
    public int getForecastHours() {
        return forecastHours;
    }

    /** The product's names of the requested variables. */
    public Set<String> getVariableNames(Set<GriddedVariable> requested) {
        Set<String> names = new LinkedHashSet<>();
        for (GriddedVariable variable : requested) {
            String name = variables.get(variable);
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * True when the product covers part of the extent, given in longitude and latitude degrees;
     * longitudes east of 180 are taken west of Greenwich.
     */
    public boolean intersectsExtent(Geometry extent) {
        if (extent == null || extent.isEmpty()) {
            return false;
        }
        Envelope box = new Envelope(extent.getEnvelopeInternal());
        if (box.getMinX() > 180.0) {
            box = new Envelope(box.getMinX() - 360.0, box.getMaxX() - 360.0, box.getMinY(), box.getMaxY());
        }
        return coverage.intersects(box);
    }
}
