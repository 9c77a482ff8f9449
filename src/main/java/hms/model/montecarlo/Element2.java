package hms.model.montecarlo;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;

import hms.model.project.ElementType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An output element of an uncertainty analysis: a basin element whose chosen series are kept from
 * every realization, so that their statistics can be computed.
 */
public class Element2 {
    private final MonteCarloAnalysis analysis;
    private String name;
    private final List<SeriesType> seriesTypes;

    public Element2(String name, MonteCarloAnalysis analysis) {
        this.name = name;
        this.analysis = analysis;
        this.seriesTypes = new ArrayList<>();
    }

    public Element2(Element2 source, MonteCarloAnalysis analysis) {
        this(source.name, analysis);
        for (SeriesType type : source.seriesTypes) {
            seriesTypes.add(new SeriesType(type));
        }
    }

    public String getName() {
        return name;
    }

    /** @return the name of the basin element. */
    public String getElementName() {
        return name;
    }

    void setName(String newName) {
        name = newName;
    }

    public MonteCarloAnalysis getAnalysis() {
        return analysis;
    }

    public List<SeriesType> getSeriesTypes() {
        return seriesTypes;
    }

    public List<SeriesType> getSeriesList() {
        return getSeriesTypes();
    }

    public void addSeries(SeriesType type) {
        if (type != null && !seriesTypes.contains(type)) {
            seriesTypes.add(type);
            analysis.fireChanged(this);
        }
    }

    public void removeSeries(SeriesType type) {
        if (seriesTypes.remove(type)) {
            analysis.fireChanged(this);
        }
    }

    void write(PrintWriter out) {
        out.println("     Output Element: " + name);
        for (SeriesType type : seriesTypes) {
            out.println("     Output Series: " + type.getType());
        }
    }

    void readSeries(String kindName) {
        SeriesType type = SeriesType.create(SeriesKind.parse(kindName));
        if (type != null && !seriesTypes.contains(type)) {
            seriesTypes.add(type);
        }
    }

    /**
     * @return the type of the basin element of this name in the analysis' basin model, or null
     *         when the basin has no such element.
     */
    public ElementType getElementType() {
        BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(analysis.getBasinName());
        try {
            BasinModel2 basin = proxy.acquireModel();
            BasinElement2 element = basin.findElementByName(name);
            return element == null ? null : element.getElementType();
        } finally {
            proxy.release();
        }
    }
}
