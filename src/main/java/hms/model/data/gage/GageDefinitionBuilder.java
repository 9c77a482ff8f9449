package hms.model.data.gage;

import hms.ParameterValue;
import hms.geo.CoordinateValue;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.variant.TimeWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for GageDefinition fields; a field left null gets its default when build() runs.
 */
public class GageDefinitionBuilder {

    String name;

    final GageType type;

    DataSourceFactory dataSource;

    String description;

    ParameterValue elevation;

    CoordinateValue latitude;

    CoordinateValue longitude;

    ParameterValue referenceHeight;

    String stationId;

    /**
     * Boxed so that an unset interval stays null and the definition can choose the model default.
     */
    Integer interval;

    /**
     * Final and owned by the builder: setters copy into it, so later changes to a caller's list do
     * not leak in.
     */
    final List<TimeWindow> timeRanges = new ArrayList<>();

    GageDefinitionBuilder(String name, GageType type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Goes through build(), so the copy has every default already filled in rather than the nulls
     * of the source.
     */
    public static GageDefinitionBuilder copyOf(GageDefinitionBuilder builder) {
        return GageDefinition.toBuilder(builder.build());
    }

    /**
     * Changes the name of a gage.
     *
     * @param name new gage name
     * @return this builder
     */
    public GageDefinitionBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the time windows for this definition.
     *
     * @param ranges list of time windows
     * @return this builder
     */
    public GageDefinitionBuilder setTimeRanges(List<TimeWindow> ranges) {
        // A null list keeps the current ranges instead of clearing them.
        if (ranges != null) {
            timeRanges.clear();
            timeRanges.addAll(ranges);
        }
        return this;
    }

    /**
     * Sets the data source for this definition.
     *
     * @param dataSource the data source
     * @return this builder
     */
    public GageDefinitionBuilder setDataSource(DataSourceFactory dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Sets the description for this definition.
     *
     * @param description a description
     * @return this builder
     */
    public GageDefinitionBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public GageDefinitionBuilder setElevation(ParameterValue elevation) {
        this.elevation = elevation;
        return this;
    }

    public GageDefinitionBuilder setLatitude(CoordinateValue latitude) {
        this.latitude = latitude;
        return this;
    }

    public GageDefinitionBuilder setLongitude(CoordinateValue longitude) {
        this.longitude = longitude;
        return this;
    }

    public GageDefinitionBuilder setReferenceHeight(ParameterValue referenceHeight) {
        this.referenceHeight = referenceHeight;
        return this;
    }

    public GageDefinitionBuilder setStationId(String stationId) {
        this.stationId = stationId;
        return this;
    }

    /**
     * Sets the interval for this definition.
     *
     * @param interval the interval
     * @return this builder
     */
    public GageDefinitionBuilder setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    void addTimeRange(TimeWindow window) {
        timeRanges.add(window);
    }

    void clearTimeRanges() {
        timeRanges.clear();
    }

    void removeTimeRange(TimeWindow window) {
        timeRanges.remove(window);
    }

    GageDefinition build() {
        return new GageDefinition(this);
    }
}
