package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.ComputeLink;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Every run callback here does nothing, so subclasses override only the events they handle.
 * Made with a project and a run, a RunLink also drives one compute of the run: compute() runs a
 * ProjectComputeRun on the run's basin and meteorologic models, over the elements chosen by name
 * (with every element upstream of them) or over the whole basin when none are chosen.
 */
public class RunLink extends ComputeLink {

    private Project project;
    private RunProject run;
    private boolean forced;
    private HecTime lastComputeTime;
    private boolean saveDownstream;
    private final List<String> elementNames = new ArrayList<>();

    public RunLink(RunManager owner) {
        super(owner);
    }

    /**
     * A compute of the run; forced computes every element whatever changed since the last one.
     */
    public RunLink(Project project, RunProject run, boolean forced) {
        super(null);
        this.project = project;
        this.run = run;
        this.forced = forced;
    }

    public void setRun(RunProject run) {
        this.run = run;
    }

    public void setLastComputeTime(HecTime time) {
        this.lastComputeTime = time;
    }

    public void setSaveDownstream(boolean saveDownstream) {
        this.saveDownstream = saveDownstream;
    }

    /**
     * Limits the compute to the named elements and those upstream of them.
     */
    public void setComputeElementNames(List<String> names) {
        elementNames.clear();
        elementNames.addAll(names);
    }

    /**
     * Computes the run on copies of its models. Returns true when the compute finished and its results were stored.
     */
    public boolean compute() {
        BasinModel3 basinProxy = project.getBasinProxy(run.getBasinName());
        MetProxy metProxy = project.getMetProxy(run.getMetName());
        if (basinProxy == null || metProxy == null) {
            return false;
        }
        // The compute releases the models it is given when it ends, so it works on copies.
        BasinModel2 basin = new BasinModel2(basinProxy.acquireModel());
        MetModel met = new MetModel(metProxy.acquire());
        // The met components find their subbasins through the pair.
        ProjectModels models = ProjectModels.create(basin, met);
        try {
            ProjectComputeRun computation = new ProjectComputeRun(project, run, forced);
            computation.setSpecification(run);
            computation.setBasin(basin);
            computation.setMeteorology(met);
            computation.setBasinElements(selectElements(basin));
            // the run's listeners (its open result windows, the main window) hear of the compute's start and end
            run.notifyStart(computation);
            final boolean computed = computation.computeSafely();
            run.notifyEnd(computation, computed);
            return computed;
        } catch (Exception e) {
            ErrorProcessor.notifyError(e);
            return false;
        } finally {
            models.detach();
            metProxy.release();
            basinProxy.release();
        }
    }

    private List<BasinElement2> selectElements(BasinModel2 basin) {
        if (elementNames.isEmpty()) {
            return basin.getElements();
        }
        Set<BasinElement2> selected = new LinkedHashSet<>();
        for (BasinElement2 element : basin.getNamedElements(elementNames)) {
            selected.addAll(basin.getUpstreamElements(element));
            selected.add(element);
        }
        return new ArrayList<>(selected);
    }

    /**
     * Ends the compute's hold on its project and run.
     */
    public void dispose() {
        project = null;
        run = null;
        elementNames.clear();
    }

    @Override
    public void detach() {
        super.detach();
    }

    public void onRunSelected(RunProject run, boolean isSelected) {
    }

    public void onRunReleased(RunProject run, boolean isSelected) {
    }

    public void onRunDeleted(RunProject run) {
    }

    public void onRunRenamed(RunProject run, String name) {
    }

    public void onRunUpdated(RunProject run, String name) {
    }

    public void onRunOpened(RunProject run) {
    }

    public void onMessage(String message) {
    }

    public void onRunClosed(RunProject run) {
    }

    public void onRunStarted(RunProject run) {
    }

    public void onRunFinished(RunProject run) {
    }
}
