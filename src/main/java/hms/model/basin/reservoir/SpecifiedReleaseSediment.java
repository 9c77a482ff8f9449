package hms.model.basin.reservoir;

import hec.heclib.util.doubleContainer;

import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradeLoadDistributor;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Sediment method of a reservoir whose release is specified: the load released in each step is
 * read from a sediment load gage and split into grain classes by a gradation curve. The release of
 * a class is capped at the mass the pool holds (its deposits plus the step's inflow); what is not
 * released stays on the bottom.
 */
public class SpecifiedReleaseSediment extends SedimentMethod2 {

    private String gageName;
    private GradationCurve gradeCurve;

    public SpecifiedReleaseSediment(Reservoir model) {
        super(model);
        gageName = "";
        gradeCurve = new GradationCurve(model, model.getGrid());
    }

    public SpecifiedReleaseSediment(SpecifiedReleaseSediment source, Reservoir model) {
        super(source, model);
        gageName = source.gageName;
        // The copy gets its own curve, so edits to it leave the source's curve alone.
        gradeCurve = new GradationCurve(model, source.gradeCurve);
    }

    @Override
    public void dispose() {
        if (gradeCurve != null) {
            gradeCurve.dispose();
            gradeCurve = null;
        }
        super.dispose();
    }

    @Override
    public SedimentMethod getMethod() {
        return SedimentMethod.SPECIFIED_RELEASE;
    }

    /**
     * The release is read from the gage in every mode, so the calculation order changes nothing.
     */
    @Override
    public void setMode(int mode) {
    }

    public String getGageName() {
        return gageName;
    }

    /** A null name is stored as empty; listeners hear of a real change only. */
    public void setGageName(String name) {
        String newName = name == null ? "" : name;
        if (newName.equals(gageName)) {
            return;
        }
        gageName = newName;
        notifyListeners();
    }

    public GradationCurve getGradeCurve() {
        return gradeCurve;
    }

    private DataEntry findGage() {
        if (gageName.isEmpty()) {
            return null;
        }
        return ProjectDataRegistry.getGageData().findEntry(gageName, GageType.SEDIMENT_LOAD);
    }

    @Override
    public void copyFrom(SedimentMethod2 method) {
        if (method instanceof SpecifiedReleaseSediment) {
            SpecifiedReleaseSediment source = (SpecifiedReleaseSediment) method;
            setGageName(source.getGageName());
            gradeCurve.setCurveName(source.getGradeCurve().getCurveName());
        }
    }

    /**
     * Reads the gage name up to the end line, then the gradation curve name.
     */
    @Override
    public int applyRecords(List<ParsedLine> records) {
        for (ParsedLine record : records) {
            if (record.used) {
                continue;
            }
            if (record.key.equalsIgnoreCase("SedimentGageName")) {
                record.used = true;
                setGageName(record.value);
            } else if (record.key.equalsIgnoreCase("EndSedimentMethod")) {
                record.used = true;
                break;
            }
        }
        gradeCurve.readProperties(records);
        return 0;
    }

    @Override
    public synchronized void printDetails(PrintWriter writer) {
        super.printDetails(writer);
        writer.println("     Sediment Gage Name: " + gageName);
        gradeCurve.writeCurveName(writer);
        writer.println("     End Sediment Method:");
    }

    /**
     * The deposits are settled in updateSediment, so nothing more is added to the bottom here.
     */
    @Override
    public int applyDeposition(TimeStep time, boolean silent) {
        ValueArray none = new ValueArray(getGrid());
        none.clear();
        getBottomSeries().accumulate(time, none);
        return 0;
    }

    /**
     * The step's inflow joins the deposits; the gage load of the step, split by the gradation
     * curve and capped per class at the mass held, leaves as the release; the rest stays on the
     * bottom.
     */
    @Override
    protected void updateSediment(TimeStep step) {
        DivertedSedimentSeries outflow = getAgSeries();
        if (outflow == null) {
            return;
        }
        DivertedSedimentSeries bottom = getBottomSeries();
        ValueArray stock = bottom.readAccumulated(step);
        stock.addAll(getCcSeries().readAssigned(step));

        ValueArray release = new ValueArray(getGrid());
        DataEntry gage = findGage();
        if (gage != null) {
            doubleContainer load = new doubleContainer();
            gage.getView().readValues(step.getStartTime(), step.getEndTime(), 2, 2, load);
            GradeLoadDistributor.distributeLoad(load.value, gradeCurve, getGrid(), release);
        }
        int classes = getGrid().getGrainCount();
        for (int i = 0; i < classes; i++) {
            double held = stock.getClassMass(i);
            double released = Math.min(release.getClassMass(i), held);
            release.setMass(i, released);
            stock.setMass(i, held - released);
        }

        bottom.assign(step, stock);
        getSuspendedSeries().assign(step, new ValueArray(getGrid()));
        outflow.assign(step, release);
    }

    @Override
    public int printSummary(PrintWriter writer) {
        super.printSummary(writer);
        writer.println("  End Sediment:");
        return 0;
    }
}
