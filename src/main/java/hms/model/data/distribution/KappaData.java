/*
 * Holds the four parameters of a kappa probability distribution for a distribution owner, builds a
 * KappaDistribution from them on demand, checks them, and reads and writes them as keyed text
 * lines. Each parameter lives in its own ParameterValue built from the owner's value. A setter
 * changes one value, calls refresh and then tells each registered KappaListener. onChange and
 * setDecimals drop the cached distribution, so the next createDistribution call builds a new one
 * from the current numbers.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.Parameter;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

public class KappaData extends ProbabilityDistribution {

    /**
     * The four distribution parameters. All of them are read when the cached distribution is
     * built, and validate requires each one to be defined.
     */
    private ParameterValue location;
    private ParameterValue scale;
    private ParameterValue shape1;
    private ParameterValue shape2;

    public KappaData(DistributionOwner parent, boolean relaxedNaN) {
        super(parent, relaxedNaN);

        // capture the owner's parameter value and use it to build internal ones.
        ParameterValue pv = (ParameterValue) parent.getDataContainer().getValue();

        // Each field gets its own ParameterValue and then an empty HecDouble, so all four start
        // without a number until a setter or applyProperties supplies one.
        location = new ParameterValue(pv);
        location.setValue(new HecDouble());

        scale = new ParameterValue(pv);
        scale.setValue(new HecDouble());

        shape1 = new ParameterValue(pv);
        shape1.setValue(new HecDouble());

        shape2 = new ParameterValue(pv);
        shape2.setValue(new HecDouble());
    }

    /**
     * Makes a copy under another owner: super(that, parent) carries over the base state, and the
     * four values are read through the source's synchronized getters.
     */
    public KappaData(KappaData that, DistributionOwner parent) {
        super(that, parent);

        // copy the source's parameter values rather than sharing them.
        location = new ParameterValue(that.getLocation());

        scale = new ParameterValue(that.getScale());

        shape1 = new ParameterValue(that.getShape1());

        shape2 = new ParameterValue(that.getShape2());
    }

    /*******************************************************************************
     * accessors for the distribution parameters.
     *******************************************************************************/
    public synchronized ParameterValue getLocation() {
        return location;
    }

    /**
     * Returns 0 when hd equals the current HecDouble, without storing it or notifying anyone.
     * Otherwise it stores hd, calls refresh and each listener's setLocation, then returns the code
     * from setValue. All of this runs while this object's lock is held.
     */
    public synchronized int setLocation(HecDouble hd) {
        // notify only listeners with a beef
        if (location.getHecDouble().equals(hd)) return 0;

        int ret = location.setValue(hd);
        notifyObservers(location);
        return ret;
    }

    /**
     * Text form of setLocation. The current text is compared case-insensitively, so entering the
     * displayed value again is a no-op that returns 0. New text is parsed with the decimal
     * separator mode from the project settings.
     */
    public synchronized int setLocation(String s) {
        // notify only listeners with a beef
        if (location.toString().equalsIgnoreCase(s)) return 0;

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int ret = location.setValue(s, separator);
        notifyObservers(location);
        return ret;
    }

    /**
     * Serves location only: it calls refresh first, then hands the location field object itself to
     * each KappaListener's setLocation.
     */
    private void notifyObservers(ParameterValue pv) {
        refresh();
        for (KappaListener l : getListeners())
            l.setLocation(pv);
    }

    public synchronized ParameterValue getScale() {
        return scale;
    }

    /**
     * Same no-op-on-equal rule and return code as setLocation, but listeners are reached through
     * propagateScale and receive setScale.
     */
    public synchronized int setScale(HecDouble hd) {
        // notify only listeners with a beef
        if (scale.getHecDouble().equals(hd)) return 0;

        int ret = scale.setValue(hd);
        propagateScale(scale);
        return ret;
    }

    public synchronized int setScale(String s) {
        // notify only listeners with a beef
        if (scale.toString().equalsIgnoreCase(s)) return 0;

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int ret = scale.setValue(s, separator);
        propagateScale(scale);
        return ret;
    }

    private void propagateScale(ParameterValue pv) {
        refresh();
        for (KappaListener l : getListeners())
            l.setScale(pv);
    }

    public synchronized ParameterValue getShape1() {
        return shape1;
    }

    /**
     * Follows the setLocation pattern; listeners receive setShape1.
     */
    public synchronized int setShape1(HecDouble hd) {
        // notify only listeners with a beef
        if (shape1.getHecDouble().equals(hd)) return 0;

        int ret = shape1.setValue(hd);
        propagateShape1(shape1);
        return ret;
    }

    public synchronized int setShape1(String s) {
        // notify only listeners with a beef
        if (shape1.toString().equalsIgnoreCase(s)) return 0;

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int ret = shape1.setValue(s, separator);
        propagateShape1(shape1);
        return ret;
    }

    private void propagateShape1(ParameterValue pv) {
        refresh();
        for (KappaListener l : getListeners())
            l.setShape1(pv);
    }

    public synchronized ParameterValue getShape2() {
        return shape2;
    }

    /**
     * Follows the setLocation pattern; listeners receive setShape2.
     */
    public synchronized int setShape2(HecDouble hd) {
        // notify only listeners with a beef
        if (shape2.getHecDouble().equals(hd)) return 0;

        int ret = shape2.setValue(hd);
        propagateShape2(shape2);
        return ret;
    }

    public synchronized int setShape2(String s) {
        // notify only listeners with a beef
        if (shape2.toString().equalsIgnoreCase(s)) return 0;

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int ret = shape2.setValue(s, separator);
        propagateShape2(shape2);
        return ret;
    }

    private void propagateShape2(ParameterValue pv) {
        refresh();
        for (KappaListener l : getListeners())
            l.setShape2(pv);
    }

    /**
     * Collects the observers that are KappaListener while holding the observers lock. Callbacks
     * then run over this private list, so an observer added or removed during a callback does not
     * disturb the loop. Observers of other types are skipped.
     */
    private List<KappaListener> getListeners() {
        List<KappaListener> listeners = new ArrayList<>();
        synchronized (observers) {
            for (DistributionObserver o : observers) {
                if (o instanceof KappaListener) {
                    listeners.add((KappaListener) o);
                }
            }
        }
        return listeners;
    }

    /*******************************************************************************
     * overrides ProbablityDistribution.
     *******************************************************************************/
    @Override
    public DistributionType getType() {
        return DistributionType.KAPPA;
    }

    /**
     * Called when the owner's parameter changes. A field whose descriptor already equals the new
     * descriptor keeps its object; any other field is replaced with a new ParameterValue built
     * from the parameter's value.
     */
    @Override
    void onChange(Parameter<?> parameter) {
        // rebuild every parameter value whose descriptor differs from the changed parameter's.
        Descriptor d = parameter.getDescriptor();
        ParameterValue pv = (ParameterValue) parameter.getValue();
        if (!location.getDescriptor().equals(d)) location = new ParameterValue(pv);
        if (!scale.getDescriptor().equals(d)) scale = new ParameterValue(pv);
        if (!shape1.getDescriptor().equals(d)) shape1 = new ParameterValue(pv);
        if (!shape2.getDescriptor().equals(d)) shape2 = new ParameterValue(pv);
        // Clearing comes after the fields are replaced, so the next createDistribution call reads
        // the new fields.
        clearDistribution();
    }

    /**
     * Starts from the base class's error count and adds at most one error per parameter; an
     * undefined value is reported instead of its range check. Example: location 5, scale 0, shape1
     * -1 and shape2 -1.5 add two errors, one for scale (not above zero) and one for shape2 (below
     * -1). Shape1 at exactly -1 passes.
     */
    @Override
    public int validate() {
        int count = super.validate();

        // location is required and may not be undefined.
        ParameterValue pv = getLocation();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15870, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (!isRelaxed() && pv.getStatus() != 0) {
            // A defined location with a nonzero status counts as an error only when isRelaxed is
            // false; the other three parameters have no status test.
            ErrorProcessor.notifyError(15871, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // scale is required, may not be undefined, and must be greater than zero.
        pv = getScale();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15872, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getDoubleValue() <= 0) {
            // Zero is rejected along with negatives, so a scale of 0 lands here.
            ErrorProcessor.notifyError(15873, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // shape1 is required, may not be undefined, and may not be less than -1.
        pv = getShape1();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15874, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getDoubleValue() < -1) {
            // The bound is strict: -1 is accepted and anything lower, such as -1.01, is reported.
            ErrorProcessor.notifyError(15875, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // shape2 is required, may not be undefined, and may not be less than -1.
        pv = getShape2();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15876, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getDoubleValue() < -1) {
            ErrorProcessor.notifyError(15877, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        return count;
    }

    @Override
    public void setDecimals(int d) {
        // d is applied through setUnitSystem to the location and scale values.
        getLocation().setUnitSystem(d);
        getScale().setUnitSystem(d);

        // reset the guts so that the distribution may be created on demand in the new precision.
        clearDistribution();
    }

    /**
     * Builds the KappaDistribution once from the four current values and returns the cached
     * instance on later calls. In this class onChange and setDecimals call clearDistribution,
     * while the setters call refresh.
     */
    @Override
    protected AbstractRealDistribution createDistribution() {

        // create the distribution on first use only.
        if (distribution == null) {
            double location = getLocation().getDoubleValue();
            double scale = getScale().getDoubleValue();
            double shape1 = getShape1().getDoubleValue();
            double shape2 = getShape2().getDoubleValue();
            distribution = new KappaDistribution(location, scale, shape1, shape2);

        }

        return distribution;

    }

    /**
     * Runs after the base class has seen the lines and skips any line already marked used.
     * Location, Scale, Shape1 and Shape2 keys are matched case-insensitively and go through the
     * HecDouble setters, so listeners hear of each value. A key given twice is applied twice and
     * the later value wins.
     */
    @Override
    public void applyProperties(List<ParsedLine> lines) {
        super.applyProperties(lines);

        // One scratch ParameterValue is reused to parse every line; only its HecDouble is handed
        // to a setter.
        ParameterValue pv = new ParameterValue();

        for (ParsedLine line : lines) {
            if (line.used) continue;

            if (line.key.equalsIgnoreCase("Location")) {
                line.used = true;
                pv.setValue(line.value, 2);
                setLocation(pv.getHecDouble());
            } else if (line.key.equalsIgnoreCase("Scale")) {
                line.used = true;
                pv.setValue(line.value, 2);
                setScale(pv.getHecDouble());
            } else if (line.key.equalsIgnoreCase("Shape1")) {
                line.used = true;
                pv.setValue(line.value, 2);
                setShape1(pv.getHecDouble());
            } else if (line.key.equalsIgnoreCase("Shape2")) {
                line.used = true;
                pv.setValue(line.value, 2);
                setShape2(pv.getHecDouble());
            } else if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                line.used = true;
                // Stopping at the end marker leaves any later lines unused for whatever reads the
                // list next.
                break;
            }
        }

    }

    @Override
    public void print(PrintWriter writer) {
        // Appends the four values after the base class's output, each indented and formatted with
        // formatValue(2), and then writes the closing end line.
        super.print(writer);
        writer.println("     Location: " + getLocation().formatValue(2));
        writer.println("     Scale: " + getScale().formatValue(2));
        writer.println("     Shape 1: " + getShape1().formatValue(2));
        writer.println("     Shape 2: " + getShape2().formatValue(2));
        writer.println("     End Probability Distribution: ");
    }
}
