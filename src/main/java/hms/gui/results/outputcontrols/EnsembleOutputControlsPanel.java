/*
 * Fills the output-controls selector lists for an ensemble analysis with only the elements and
 * series common to every member run. For each member it acquires that member's basin and met
 * models, collects element names and series, drops series kinds that the ensemble's data export
 * does not support, and labels each series by its string form. The first member seeds the
 * inherited lists and builds the PointTableModel; later members intersect them.
 */
package hms.gui.results.outputcontrols;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeSpecification;
import hms.model.project.ProjectModels;
import hms.results.TimeSeriesResultsManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

public class EnsembleOutputControlsPanel extends OutputControlsPanel {

    public EnsembleOutputControlsPanel(ComputeSpecification specification, JDialog parent){
        super(specification, parent);
    }

    @Override
    void loadSeries() {
        // The specification must be an EnsembleAnalysis, or this cast throws.
        List members = ((EnsembleAnalysis) specification).getMembers();

        for (int i = 0; i < members.size(); i++) {
            ComputeBase spec = (ComputeBase) members.get(i);

            BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(spec.getBasinName());
            BasinModel2 basin = basinProxy.acquireModel();
            MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(spec.getMetName());
            ProjectModels models = ProjectModels.create(basin, metProxy.acquireModel());

            List<String> newElementNames = new ArrayList<>();
            List<SeriesType> newSeriesTypes = new ArrayList<>();
            List<String> newDescriptionLabels = new ArrayList<>();

            try {
                newElementNames.addAll(TimeSeriesResultsManager.getElementNames(basin.getModel()));
                List elements = basin.getModel().getElements();
                newSeriesTypes.addAll(TimeSeriesResultsManager.getAllSeries(spec.getMetName(), elements));
                TimeSeriesResultsManager<?> manager = specification.getDataExport();
                newSeriesTypes.removeIf(s -> !manager.isSupported(s.getKind()));
                newSeriesTypes.forEach(s -> newDescriptionLabels.add(s.toString()));
            }
            finally{
                // Runs even if collecting throws, so the proxies are always released; the first
                // member's basin is still acquired when it is handed to PointTableModel. Example:
                // members with elements {A,B} then {B,C} leave {B}.
                if (i == 0) {
                    pointModel = new PointTableModel(basin,specification);
                    elementNames.addAll(newElementNames);
                    seriesTypes.addAll(newSeriesTypes);
                    descriptionLabels.addAll(newDescriptionLabels);
                } else {
                    elementNames.retainAll(newElementNames);
                    seriesTypes.retainAll(newSeriesTypes);
                    descriptionLabels.retainAll(newDescriptionLabels);
                }
                basinProxy.release();
                metProxy.release();
                models.detach();
            }
        }
        // Only elementNames and descriptionLabels gain the leading all-elements entry; seriesTypes
        // does not.
        elementNames.add(0, super.allElementsLabel);
        descriptionLabels.add(0, super.allElementsLabel);
    }
}
