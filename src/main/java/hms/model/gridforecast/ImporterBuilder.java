package hms.model.gridforecast;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects the settings of a forecast import: the forecast (meteorologic model) name, the basin
 * whose extent is fetched, the output directory, the variables, the products and the days of
 * history before now.
 */
public class ImporterBuilder {
    String metName = "";
    String basinName = "";
    String outputDirectory = "";
    final Set<GriddedVariable> variables = EnumSet.noneOf(GriddedVariable.class);
    final List<ForecastDataSource> dataSources = new ArrayList<>();
    int lookbackDays;
    AtomicBoolean cancelled = new AtomicBoolean(false);

    ImporterBuilder() {
    }

    public ImporterBuilder setMetName(String name) {
        this.metName = name;
        return this;
    }

    public ImporterBuilder setBasinName(String name) {
        this.basinName = name;
        return this;
    }

    public ImporterBuilder setOutputDirectory(String directory) {
        this.outputDirectory = directory;
        return this;
    }

    public ImporterBuilder addVariable(GriddedVariable variable) {
        this.variables.add(variable);
        return this;
    }

    public ImporterBuilder setLookbackDays(int days) {
        this.lookbackDays = days;
        return this;
    }

    /** The flag the caller sets to stop the import between downloads. */
    public ImporterBuilder setCancelled(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    public ImporterBuilder addDataSource(ForecastDataSource source) {
        if (!this.dataSources.contains(source)) {
            this.dataSources.add(source);
        }
        return this;
    }

    public ForecastDataImporter build() {
        if (this.basinName == null || this.basinName.isEmpty()) {
            throw new IllegalArgumentException("No basin given.");
        }
        if (this.variables.isEmpty()) {
            throw new IllegalArgumentException("No variables given.");
        }
        return new ForecastDataImporter(this);
    }
}
