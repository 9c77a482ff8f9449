package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.basin.Reservoir;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * <p/>
 * Implements a partial structure implementation of a dam top diversion (side outlet)
 */
@SuppressWarnings("unused")
public abstract class DamTopOutletBase extends BasinElement {

    protected ModelParameter model;
    protected OpeningCurve data;
    protected BreachBase outletType;
    protected double damTopElevation;

    /**
     * @param parent - parent reservoir element [not null]
     */
    public DamTopOutletBase(Reservoir parent) {
        super(parent);
        outletType = null;
        // The curve takes its data manager from the parent, so a parent must be given; model stays
        // null until set by a copy or a subclass, and getModel callers need it set.
        data = new OpeningCurve(parent.getUnitSystem());
    }

    /**
     * @param other copy from [not null]
     * @param parent - parent reservoir element [not null]
     */
    public DamTopOutletBase(DamTopOutletBase other, Reservoir parent) {
        super(other, parent);
        // Copies the model and curve instead of sharing them, so edits to the copy do not change
        // the source; outletType is reset and not copied.
        model = new ModelParameter(other.getModel());
        outletType = null;
        data = new OpeningCurve(other.data);
    }

    /**
     * dispose of structures in this element
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * @param label a label [not null]
     * @return the index found for the label
     */
    public int decorateName(String label) {
        return (assignString(this.getModel(), label));
    }

    /**
     * @param item a value [not null]
     * @return the index of the input value
     */
    public int findIndex(HecDouble item) {
        return (assignValue(this.getModel(), item));
    }

    /**
     * @param source new status [not null]
     */
    @Override
    public synchronized void onStatusChange(int source) {
        super.onStatusChange(source);
        // The status is the reservoir's unit system; the coefficient, of no standard unit and no
        // conversion of its own, keeps its number.
        getModel().getParams().setUnitSystem(source, false);
    }

    /**
     * @param link the breach whose opening narrows the dam top (the route hands it over each step)
     */
    public void applyTo(BreachBase link) {
        this.outletType = link;
    }

    /**
     * @return a copy of the model's value
     */
    public ParameterValue copyOverflowCoefficient() {
        // Holds the element lock while copying so the value is not read halfway through a change;
        // the copy can be changed freely by the caller.
        this.lock.lock();
        try {
            ParameterValue param = new ParameterValue(getModel().getValue());
            return (param);
        }
        finally {
            this.lock.unlock();
        }
    }

    // The overflow coefficient and the flow direction under the names the dam top editor uses.

    public ParameterValue getOverflowCoefficient() {
        return copyOverflowCoefficient();
    }

    public int setCoefficient(String value) {
        return decorateName(value);
    }

    /**
     * @return true when the dam top flows to the main outlet
     */
    public boolean isMainDirection() {
        return !isDiversion();
    }

    public void setMainDirection(boolean main) {
        setDiversion(!main);
    }

    /**
     * @return model
     */
    protected ModelParameter getModel() {
        return (this.model);
    }

    /**
     * @return the structure type
     */
    @Override
    public StructureType getStructureType() {
        return (StructureType.UNDEFINED_DAM_TOP);
    }

    /**
     * @return number of errors in validation
     */
    @Override
    public int getParameterCount() {
        // Reports at most one error: 40310 if the value is undefined, else 40311 if its status is
        // not zero.
        int errors = 0;
        ParameterValue val = getModel().getValue();
        if (!val.isDefined()) {
            Object[] args = new Object[2];
            args[0] = Integer.toString(getStructureNumber());
            args[1] = getBasinElement().getName();
            getBasinElement().addMessage(40310, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else {
            if (val.getStatus() != 0) {
                Object[] args = new Object[2];
                args[0] = Integer.toString(getStructureNumber());
                args[1] = getBasinElement().getName();
                getBasinElement().addMessage(40311, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        return (errors);
    }

    /**
     * reads the dam top elevation from the model
     */
    @Override
    public void update() {
        super.update();
        // Needs a defined model value; run validation first or the elevation read here may not be
        // meaningful.
        this.damTopElevation = getModel().getValue().getHecDouble().value();
    }

    @Override
    public synchronized void copyFrom(BasinElement item) {
        // Items of other types are ignored without notice, and even the base class copy is skipped
        // for them.
        if (item instanceof DamTopOutletBase) {
            super.copyFrom(item);
            DamTopOutletBase source = (DamTopOutletBase) item;
            findIndex(source.copyOverflowCoefficient().getHecDouble());
        }
    }

    @Override
    public synchronized void writeDetails(PrintWriter output) {
        output.println();
        output.println("     Dam Top: " + getStructureType().toString());
        output.println("     Dam Top Outlet: " + (isDiversion() ? "Auxiliary" : "Main"));
        getModel().print(output);
    }

    @Override
    public void readDetails(List<ParsedLine> s) {
        int n = s.size();
        for (int i = 0; i < n; i++) {
            ParsedLine ocl = s.get(i);
            // Lines already used by other readers are skipped, and each line handled here is
            // marked used so later readers skip it in turn.
            if (!ocl.used) {
                // Only "Auxiliary" marks a diversion; any other value, including "Main", sets it
                // to false.
                if (ocl.key.equalsIgnoreCase("DamTopOutlet")) {
                    setDiversion(ocl.value.equalsIgnoreCase("Auxiliary"));
                    ocl.used = true;
                }
                else if (ocl.key.compareToIgnoreCase("overflowcoefficient") == 0) {
                    ParameterValue val = new ParameterValue();
                    // The key match ignores case; the parsed value becomes the overflow coefficient.
                    val.parse(ocl.value, 2);
                    findIndex(val.getHecDouble());
                    ocl.used = true;
                }
                else if (ocl.key.compareToIgnoreCase("end") == 0) {
                    ocl.used = true;
                }
            }
        }
    }

}
