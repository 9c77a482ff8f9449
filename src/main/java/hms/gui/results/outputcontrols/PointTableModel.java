/*
 * Table model for ensemble analyses whose rows are the element and series pairs present in every
 * member run. Its populate override walks each member, acquiring that member's basin and met
 * models to build candidate rows, and intersects them with the rows kept so far. hasPendingChanges
 * compares the surviving rows against the export catalog, using the ensemble's own basin and met.
 * Filtering, editing and save come from OutputTableModel.
 */
package hms.gui.results.outputcontrols;

import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeSpecification;
import hms.model.project.OutputControlMode;
import hms.model.project.ProjectModels;
import hms.results.TimeSeriesResultsManager;
import hms.util.IntervalParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PointTableModel extends OutputTableModel {
    public PointTableModel(BasinModel2 basin,
                           ComputeSpecification specification) {
        // The superclass constructor calls the populate override below; basin is stored there, but
        // populate uses each member's own basin.
        super(basin, specification);
    }

    /**
     * Unlike the base populate, this skips acceptsSeries and needsCompute, discards label series
     * so no ReadOnlyRow is made, and formats the fallback interval from the ensemble time window.
     * The specification must be an EnsembleAnalysis, or the cast throws.
     */
    @Override
    protected void populate() {
        /*
         * Compile a list of all output locations across all member runs, e.g., a location may be included
         * in one run but not in another. It is the responsibility of the client to interpret these results properly.
         */
        List members = ((EnsembleAnalysis) specification).getMembers();
        for (int i = 0; i < members.size(); i++) {
            ComputeBase spec = (ComputeBase) members.get(i);

            BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(spec.getBasinName());
            BasinModel2 basin = basinProxy.acquireModel();
            List elements =  basin.getModel().getElements();

            MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(spec.getMetName());
            MetModel met = metProxy.acquireModel();

            ProjectModels models = ProjectModels.create(basin, met);
            List<ControlRow> newRows = new ArrayList<>();

            try  {
                Set<SeriesType> series;
                Set<String> elementNames = new LinkedHashSet<>(TimeSeriesResultsManager.getElementNames(basin));
                for (String element : elementNames) {
                    series = new LinkedHashSet<>();
                    TimeSeriesResultsManager.collectSeries(series, new LinkedHashSet<>(), element, elements, met);
                    int timeInterval = specification.getTimeWindow().getInterval();
                    for (SeriesType seriesType : series) {
                        if (catalogView.isSupported(seriesType.getKind())) {
                            boolean included = catalogView.includesInList(element, seriesType, timeInterval, OutputControlMode.ALL, elements);
                            String interval = catalogView.getValue(element, seriesType);
                            if (interval == null) {
                                interval = IntervalParser.format(timeInterval);
                            }
                            ControlRow row = new ControlRow(included, element, seriesType, interval);
                            newRows.add(row);
                        }
                    }
                }
            } finally {
                /*
                 * When compiling the list of output locations, ensure that only locations in all member runs are kept.
                 */
                if (i == 0) {
                    // The first member seeds rows and later members only remove from it, so the
                    // kept rows carry the first member's include state and interval.
                    rows.addAll(newRows);
                } else {
                    // Removals are gathered first because rows cannot be modified while it is
                    // being iterated.
                    List<ControlRow> removeRows = new ArrayList<>();
                    for (ControlRow row : rows) {
                        boolean isPresent = false;
                        for (ControlRow newRow : newRows) {
                            // Example: if the first member gives (A,S) and (B,S) and the second
                            // gives (B,S) and (C,S), only the first member's (B,S) row remains.
                            if (Objects.equals(row.element, newRow.element) && Objects.equals(row.timeSeries, newRow.timeSeries)) {
                                isPresent = true;
                                break;
                            }
                        }
                        if (!isPresent) {
                            removeRows.add(row);
                        }
                    }
                    // ControlRow does not override equals, so removeAll drops these exact
                    // instances.
                    rows.removeAll(removeRows); // Removed elements not present in all member runs.
                }
                // Released even when collecting fails.
                basinProxy.release();
                metProxy.release();
                models.detach();
            }
        }
    }

    /**
     * Stops at the first row whose include flag disagrees with the catalog list, or whose interval
     * differs while it is included; no rows means no pending change. Every row is checked, visible
     * or not, and the list test uses the ensemble basin's elements and time window.
     */
    @Override
    public boolean hasPendingChanges() {
        boolean changes_pending;
        Project project = ProjectDataRegistry.getProject();
        BasinModel3 basinProxy = project.getBasinProxy(specification.getBasinName());
        BasinModel2 basin = basinProxy.acquireModel();
        List elements =  basin.getModel().getElements();
        MetProxy metProxy = project.getMetProxy(specification.getMetName());
        ProjectModels models = ProjectModels.create(basin, metProxy.acquireModel());

        try {
            changes_pending = false;
            for (ControlRow row : rows) {
                boolean isSelected = row.include;
                String element = row.element;
                SeriesType timeSeries = row.timeSeries;
                boolean wasSelected = catalog.includesInList(element, timeSeries, specification.getTimeWindow().getInterval(), OutputControlMode.ALL, elements);
                if ((isSelected != wasSelected) || (isSelected && (!(row.interval.equals(catalog.getValue(element, timeSeries)))))) {
                    changes_pending = true;
                    break;
                }
            }
        } finally {
            metProxy.release();
            basinProxy.release();
            models.detach();
        }

        return changes_pending;
    }
}
