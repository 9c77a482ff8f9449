/*
 * Decides which element time series a compute writes, following one of four output modes. ALL
 * includes everything. SELECTED looks up a per-element cache, built on first query from the
 * basin's elements or their 2D boundary cells. MINIMUM includes what the compute type needs. The
 * cache is saved with writeResults and read back with loadFrom. A dirty flag makes the next write
 * delete the compute's stored DSS records first. Static helpers walk basin elements and subbasin
 * mesh cells to list names and series types.
 */
package hms.results;

import hec.heclib.dss.CombinedDataManager;
import hec.heclib.dss.HecDSSUtilities;
import hec.hecmath.DSSFile;

import hms.geometry.MeshModel;
import hms.model.Identifiable;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.OutputControlMode;
import hms.model.project.ProjectModels;
import hms.model.project.TimeWindow;
import hms.util.IntervalParser;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public abstract class TimeSeriesResultsManager<T extends ComputeBase> {
    /**
     * Set by setDirty. writeResults reads it once, purges the DSS records and clears it.
     */
    private boolean dirty = false;
    /**
     * The compute whose names, time window and DSS file this manager uses. Copies share the same
     * object.
     */
    private final T element;
    private OutputControlMode selection;
    /**
     * Keyed by the queried name, which can be a cell name or a suffixed name. One ElementSeries
     * can sit under several keys.
     */
    private final Map<String, ElementSeries> resultsByElement;

    protected TimeSeriesResultsManager(TimeSeriesResultsManager<T> from) {
        // The mode starts as ALL and copyFrom then replaces it with the source's mode.
        this.selection = OutputControlMode.ALL;
        this.resultsByElement = new HashMap<>();
        this.element = from.element;
        this.copyFrom(from);
    }

    private void copyFrom(TimeSeriesResultsManager<T> source) {
        this.selection = source.selection;

        // Every source entry is copied into a new ElementSeries. An entry held under two keys in
        // the source becomes two separate objects here.
        for (String key : source.resultsByElement.keySet()) {
            this.resultsByElement.put(key, new ElementSeries(source.resultsByElement.get(key)));
        }

    }

    protected TimeSeriesResultsManager(T element, TimeSeriesResultsManager<T> source) {
        this.selection = OutputControlMode.ALL;
        this.resultsByElement = new HashMap<>();
        this.element = element;
        // With no source, the new manager keeps ALL and an empty map until setSelection or
        // loadFrom changes them.
        if (source != null) {
            this.copyFrom(source);
        }

    }

    public boolean includes(String elementName, SeriesType seriesType, int interval, OutputControlMode mode) {
        boolean include = false;
        // MINIMUM has no break, so it falls into UNSPECIFIED, which is empty and leaves the
        // needsCompute result. UNSPECIFIED on its own yields false.
        switch (this.selection) {
            case ALL:
                include = true;
                break;
            case SELECTED:
                include = this.computeInclusion(elementName, seriesType, interval, mode);
                break;
            case MINIMUM:
                include = this.needsCompute(seriesType.getKind(), elementName, element);
            case UNSPECIFIED:
        }

        return include;
    }

    /**
     * Works like includes, but in SELECTED mode it searches the given element list and does not
     * load the project's basin.
     */
    public boolean includesInList(String elementName, SeriesType seriesType, int interval, OutputControlMode mode, List<BasinElement2> elements) {
        boolean include = false;
        switch (this.selection) {
            case ALL:
                include = true;
                break;
            case SELECTED:
                include = this.computeInclusionInList(elementName, seriesType, interval, mode, elements);
                break;
            case MINIMUM:
                include = this.needsCompute(seriesType.getKind(), elementName, element);
            case UNSPECIFIED:
        }
        return include;
    }

    /**
     * On the first query for a name the entries are built from the basin and cached. When no
     * element is found nothing is cached under the name, so a later query finds it missing and
     * looks the element up again.
     */
    private boolean computeInclusion(String elementName, SeriesType seriesType, int interval, OutputControlMode mode) {
        // The cached entry for this exact name is the answer when present. Otherwise the basin is
        // loaded.
        ElementSeries results = this.resultsByElement.get(elementName);
        if (results == null) {
            Project project = ProjectDataRegistry.getProject();
            BasinModel3 modelProxy = project.getBasinProxy(this.element.getBasinName());
            MetProxy metProxy = project.getMetProxy(this.element.getMetName());
            // With no basin, an empty entry is cached, so this name answers false from then on
            // without another lookup.
            if (modelProxy == null) {
                results = new ElementSeries(elementName);
                this.resultsByElement.put(elementName, results);
            } else {
                MetModel met = new MetModel(metProxy.acquireModel());
                BasinModel2 model = new BasinModel2(modelProxy.acquireModel());
                ProjectModels projectModels = ProjectModels.create(model, met);

                // The finally block releases both proxies and detaches the models even if the
                // lookup or createElementResults throws.
                try {
                    Identifiable candidate = findElement(elementName, model.getBasin().getElements());
                    if (candidate != null) {
                        // For example, a query for "Reach1-2" that resolves to a cached "Reach1"
                        // stores that same object under "Reach1-2". A change made through either
                        // key then shows under both.
                        if (this.resultsByElement.containsKey(candidate.getName())) {
                            results = this.resultsByElement.get(candidate.getName());
                        } else {
                            results = this.createElementResults(candidate, mode, interval);
                        }
                    }
                } finally {
                    metProxy.release();
                    modelProxy.release();
                    projectModels.detach();
                }
            }

            if (results != null) {
                this.resultsByElement.put(elementName, results);
            }
        }

        return results != null ? results.containsSeries(seriesType) : false;
    }

    private boolean computeInclusionInList(String elementName, SeriesType seriesType, int interval, OutputControlMode mode, List<BasinElement2> elements) {
        // Unlike computeInclusion, a name with no match caches nothing here and simply answers
        // false.
        ElementSeries results = this.resultsByElement.get(elementName);
        if (results == null) {
            Identifiable candidate = findElement(elementName, elements);
            if (candidate != null) {
                if (this.resultsByElement.containsKey(candidate.getName())) {
                    results = this.resultsByElement.get(candidate.getName());
                } else {
                    results = this.createElementResults(candidate, mode, interval);
                }
            }
        }

        if (results != null) {
            this.resultsByElement.put(elementName, results);
        }
        return results == null ? false : results.containsSeries(seriesType);
    }

    /**
     * Tries an exact name match, then a 2D cell name. It then cuts the name at the last "(Gage:"
     * until a name matches, and then at the last "-". For example, "Sub1-A(Gage:G1)" becomes
     * "Sub1-A" and then "Sub1". Returns null if nothing matches.
     */
    private static Identifiable findElement(String elementName, List<BasinElement2> elements) {
        Identifiable found;
        Optional<BasinElement2> match = elements.stream().filter(p -> p.getName().equals(elementName)).findFirst();
        if (match.isPresent()) {
            found = match.get();
        } else {
            found = findCell(elementName, elements);
            String match2 = elementName;

            // Strip trailing "(Gage:" and "-" suffixes until a base element name matches
            while (found == null && match2.contains("(Gage:")) {
                match2 = match2.substring(0, match2.lastIndexOf("(Gage:"));
                String x = match2;
                Optional<BasinElement2> m3 = elements.stream().filter(p -> p.getName().equals(x)).findFirst();
                if (m3.isPresent()) {
                    found = (Identifiable) m3.get();
                }
            }

            // This starts from whatever the "(Gage:" loop left, so both kinds of suffix can be
            // removed from one name.
            while (found == null && match2.contains("-")) {
                match2 = match2.substring(0, match2.lastIndexOf("-"));
                String x = match2;
                Optional<BasinElement2> m4 = elements.stream().filter(p -> p.getName().equals(x)).findFirst();
                if (m4.isPresent()) {
                    found = (Identifiable) m4.get();
                }
            }
        }

        return found;
    }

    private static Identifiable findCell(String elementName, List<BasinElement2> elements) {
        TwoDConnection found = null;

        // The break leaves only the inner loop. If two subbasins have a cell with the same name,
        // the cell from the later subbasin is returned.
        for (BasinElement2 element : elements) {
            if (element instanceof Subbasin) {
                Subbasin subbasin = (Subbasin) element;
                List<TwoDConnection> cells = getCells(subbasin);

                for (TwoDConnection cell : cells) {
                    if (elementName.equals(cell.getName())) {
                        found = cell;
                        break;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Only subbasins with the 2D diffusion-wave transform have cells. Their transform is cast to
     * BasinParameters, and the mesh boundary list gives the cells. A null mesh gives an empty
     * list, and each call builds a new list.
     */
    public static List<TwoDConnection> getCells(Subbasin subbasin) {
        List<TwoDConnection> cells = new ArrayList<>();
        if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
            BasinParameters params = (BasinParameters) subbasin.getTransform();
            MeshModel mesh = params.getMesh();
            if (mesh != null) {
                cells.addAll(mesh.getBoundaryList());
            }
        }

        return cells;
    }

    /**
     * Ensemble analyses never need a series. Otherwise, MINIMUM kinds are always needed,
     * CONDITIONAL kinds are needed only when the spec matches the kind and element name, and every
     * other kind is not needed.
     */
    public boolean needsCompute(SeriesKind seriesKind, String elementName, ComputeSpecification spec) {
        boolean needs = false;
        ComputeType computeType = spec.getType();
        if (computeType == ComputeType.ENSEMBLE_ANALYSIS) {
            needs = false;
        } else {
            OutletDataState category = OutletDataState.classify(seriesKind);
            if (OutletDataState.MINIMUM.equals(category)) {
                needs = true;
            } else if (OutletDataState.CONDITIONAL.equals(category)) {
                needs = spec.matchesSpec(seriesKind, elementName);
            }
        }

        return needs;
    }

    /**
     * For a basin element, the collected types come first, followed by each series' type not
     * already listed, so there are no duplicates. A cell gives its result types, and any other
     * object gives an empty list.
     */
    private List<SeriesType> getSeriesTypes(Identifiable element) {
        List<SeriesType> seriesTypes = new ArrayList<>();
        if (element instanceof BasinElement2) {
            BasinElement2 basinElement = (BasinElement2) element;
            seriesTypes.addAll(basinElement.collectSeriesTypesByFilter(SeriesFilter.ALL));

            for (HmsTimeSeries series : basinElement.getSeriesByFilter(SeriesFilter.ALL)) {
                if (!seriesTypes.contains(series.getSeriesType())) {
                    seriesTypes.add(series.getSeriesType());
                }
            }
        } else if (element instanceof TwoDConnection) {
            TwoDConnection cell = (TwoDConnection) element;
            seriesTypes.addAll(cell.getResultTypes());
        }

        return seriesTypes;
    }

    /**
     * True only when the project settings store supplemental results and the mode is ALL. Both
     * conditions must hold.
     */
    public static boolean usesAllSeries(OutputControlMode mode) {
        return ProjectDataRegistry.getSettings().isStoreSupplementalResults() && OutputControlMode.ALL.equals(mode);
    }

    /**
     * Only the map entry changes. The dirty flag is not touched.
     */
    public void removeSeries(String elementName, SeriesType seriesType) {
        ElementSeries results = this.resultsByElement.get(elementName);
        if (results != null) {
            results.removeEntry(seriesType);
        }

    }

    /**
     * Returns the stored interval text, raised to the compute window's interval when the stored
     * value parses lower, so the reported interval is never finer than the compute's. A name that
     * is not cached gives null.
     */
    public String getValue(String elementName, SeriesType seriesType) {
        String text = null;
        ElementSeries results = this.resultsByElement.get(elementName);
        if (results != null) {
            text = results.getValue(seriesType);
            TimeWindow window = this.element.getTimeWindow();
            int interval = window.getInterval();
            int specified = IntervalParser.parse(text);
            if (specified < interval) {
                text = IntervalParser.format(interval);
            }
        }

        return text;
    }

    public void addSeries(String elementName, TimeSeriesSpec spec) {
        // A missing name gets a new ElementSeries named by the key, and the spec is then merged
        // into it.
        this.resultsByElement.computeIfAbsent(elementName, ElementSeries::new).addOrMerge(spec);
    }

    /**
     * If the dirty flag is set, the old DSS records are deleted before the block is written.
     * Elements are written in HashMap order, which can vary from run to run.
     */
    public void writeResults(PrintWriter writer) {
        if (this.dirty) {
            this.purgeDssRecords();
            this.dirty = false;
        }

        writer.println("     Time Series Results Manager Start:");

        for (Map.Entry<String, ElementSeries> entry : this.resultsByElement.entrySet()) {
            writer.println("          Element Start: " + entry.getKey());
            entry.getValue().write(writer);
            writer.println("          Element End: " + entry.getKey());
        }

        writer.println("     Time Series Results Manager End:");
    }

    /**
     * Sets the mode and then reads only lines not yet used. Every line it consumes is marked used,
     * so other readers skip it. ElementStart counts only inside a manager block, and the lines
     * between ElementStart and ElementEnd go to addParsed. Loaded entries replace cached ones
     * under the same name, and the others stay.
     */
    public void loadFrom(List<ParsedLine> lines, OutputControlMode mode) {
        this.selection = mode;
        ElementSeries results = null;
        String elementName = null;
        boolean inElement = false;
        boolean inManager = false;

        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }

            if (line.key.equalsIgnoreCase("TimeSeriesResultsManagerStart")) {
                inManager = true;
                line.used = true;
            } else if (inManager && line.key.equalsIgnoreCase("ElementStart")) {
                elementName = line.value;
                results = new ElementSeries(elementName);
                inElement = true;
                line.used = true;
            } else if (inElement && line.key.equalsIgnoreCase("ElementEnd")) {
                if (elementName != null) {
                    this.resultsByElement.put(elementName, results);
                }

                elementName = null;
                results = null;
                inElement = false;
                line.used = true;
            } else if (inElement) {
                results.addParsed(line.key, line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("TimeSeriesResultsManagerEnd")) {
                inManager = false;
                line.used = true;
            }
        }

    }

    /**
     * Lists each basin element name, followed directly by the names of that subbasin's 2D cells.
     */
    public static List<String> getElementNames(BasinModel2 model) {
        List<String> elementNames = new ArrayList<>();

        for (String name : model.getBasin().getElementNames()) {
            elementNames.add(name);
            BasinElement2 basinElement = model.getBasin().getElement(name);
            if (basinElement instanceof Subbasin) {
                Subbasin subbasin = (Subbasin) basinElement;
                getCells(subbasin).forEach((cell) -> {
                    elementNames.add(cell.getName());
                });
            }
        }

        return elementNames;
    }

    /**
     * Conditional types are added after all the others, so they come last. Each LinkedHashSet
     * drops duplicates and keeps the order in which types were first seen.
     */
    public static List<SeriesType> getAllSeries(String metName, List<BasinElement2> elements) {
        Set<SeriesType> types = new LinkedHashSet<>();
        Set<SeriesType> conditionals = new LinkedHashSet<>();
        MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(metName);
        MetModel metModel = metProxy.acquireModel();

        for (BasinElement2 basinElement : elements) {
            collectSeries(types, conditionals, basinElement.getName(), elements, metModel);
        }

        types.addAll(conditionals);
        metProxy.release();
        return new ArrayList<>(types);
    }

    public static void collectSeries(Set<SeriesType> types, Set<SeriesType> conditionals, String elementName, List<BasinElement2> elements, MetModel metModel) {
        // Goes through findElement, so a cell name or a suffixed name finds its base element.
        Identifiable candidate = findElement(elementName, elements);
        if (candidate instanceof Subbasin) {
            Subbasin subbasin = (Subbasin) candidate;
            getCells(subbasin).forEach((cell) -> {
                types.addAll(cell.getResultTypes());
            });
        }

        if (candidate instanceof BasinElement2) {
            BasinElement2 basinElement = (BasinElement2) candidate;
            basinElement.getSeriesByFilter(SeriesFilter.ALL).forEach((series) -> {
                if (OutletDataState.CONDITIONAL.equals(OutletDataState.classify(series.getSeriesType().getKind()))) {
                    conditionals.add(series.getSeriesType());
                } else {
                    types.add(series.getSeriesType());
                }

            });
            // Collected types not yet seen in either set are added as plain types.
            basinElement.collectSeriesTypesByFilter(SeriesFilter.ALL).forEach((st) -> {
                if (!types.contains(st) && !conditionals.contains(st)) {
                    types.add(st);
                }

            });
        }

    }

    /**
     * A null mode is ignored and the current one is kept.
     */
    public void setSelection(OutputControlMode mode) {
        if (mode != null) {
            this.selection = mode;
        }

    }

    /**
     * True for ALL, MINIMUM and UNSPECIFIED.
     */
    public boolean isNotSelected() {
        return !this.selection.equals(OutputControlMode.SELECTED);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        // The compute is marked as modified even when the flag is being cleared.
        this.element.setModifiedNow();
    }

    /**
     * Opens the compute's DSS file if needed and deletes every cataloged pathname whose F part
     * starts with the compute's record pathname. It then closes the file and squeezes it.
     */
    private void purgeDssRecords() {
        CombinedDataManager dssManager = new CombinedDataManager(false);
        dssManager.setDSSFileName(this.element.getDssFileName());
        if (!dssManager.fileOpened()) {
            dssManager.open();
        }

        DSSFile dss = new DSSFile(dssManager);
        String dssPart = this.element.getRecordPathname();
        String path = "F=" + dssPart + "*";
        dss.delete(dss.getCatalogedPathnames(path));
        dss.done();
        dssManager.close();
        HecDSSUtilities dssUtils = new HecDSSUtilities();
        dssUtils.setDSSFileName(this.element.getDssFileName());
        dssUtils.squeeze();
        dssUtils.done();
    }

    T getElement() {
        return this.element;
    }

    public boolean isSupported(SeriesKind seriesKind) {
        return true;
    }

    public boolean acceptsSeries(SeriesType type) {
        return true;
    }

    /**
     * Returns the live map, so subclasses change the cache directly.
     */
    protected Map<String, ElementSeries> getResultsMap() {
        return this.resultsByElement;
    }

    /**
     * For a subbasin, includes is first called for every result type of every cell. The answers
     * are discarded; the calls only fill cell entries in the cache in SELECTED mode. Then a spec
     * is built for each type the element has.
     */
    protected ElementSeries createElementResults(Identifiable element, OutputControlMode mode, int interval) {
        ElementSeries ret = new ElementSeries(element.getName());
        if (element instanceof Subbasin) {
            Subbasin subbasin = (Subbasin) element;
            getCells(subbasin).forEach((cell) -> {
                cell.getResultTypes().forEach((st) -> {
                    this.includes(cell.getName(), st, interval, mode);
                });
            });
        }

        List<SeriesType> seriesTypes = this.getSeriesTypes(element);

        for (SeriesType st : seriesTypes) {
            // The interval text is rebuilt for each type. A null window keeps the "Unknown" text.
            String text = IntervalParser.format(interval);
            TimeWindow window = this.element.getTimeWindow();
            // Fall back to the compute time window interval when none was given
            if ("Unknown".equals(text) && window != null) {
                text = IntervalParser.format(window.getInterval());
            }

            // A type is skipped unless usesAllSeries holds or the compute needs it. For example,
            // SELECTED mode keeps only MINIMUM kinds and matching CONDITIONAL kinds.
            if (!usesAllSeries(mode) && !this.needsCompute(st.getKind(), element.getName(), this.element)) {
                continue;
            }

            ret.addOrMerge(new TimeSeriesSpec(st, text));
        }

        return ret;
    }
}
