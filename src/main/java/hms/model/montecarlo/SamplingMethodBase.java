package hms.model.montecarlo;

import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SamplingMethodBase
{
    private final MonteCarloParameter spec;

    /**
     * Guarded by synchronizing on the list itself; subclasses must do the same when they iterate
     * it.
     */
    protected final List<Observer> listeners;

    public SamplingMethodBase(MonteCarloParameter owner)
    {
        spec = owner;
        listeners = new ArrayList<>();
    }

    protected MonteCarloParameter getSpec()
    {
        return spec;
    }

    protected MonteCarloAnalysis getConfig()
    {
        return getSpec().getOwner();
    }

    protected RandomValueGenerator getTimeSettings()
    {
        return getConfig().getSampler();
    }

    /**
     * Methods returning true draw one index per simulation that all parameters reuse.
     */
    boolean usesSameIndex()
    {
        return false;
    }

    List<Integer> getIndexList()
    {
        return Collections.emptyList();
    }

    String describeIndex(int index)
    {
        return "";
    }

    public abstract SamplingMethodType getType();

    /**
     * Gets the sampling method's new value for this parameter.  Each sampling method
     * has different logic for how to generate its values.
     */
    public abstract String getValue(int index, Project2 project);

    /**
     * Detaches all registered listeners from this method.
     */
    public void dispose()
    {
        // A copy is iterated because each detach removes its observer from listeners through
        // removeListener.
        copyListeners().forEach(Observer::detach);
    }

    private List<Observer> copyListeners()
    {
        List<Observer> result;
        synchronized (listeners)
        {
            // The snapshot is taken under the lock so that detaching can proceed without holding
            // it.
            result = new ArrayList<>(listeners);
        }
        return result;
    }

    /**
     * Allows a listener to be de-registered.
     *
     * @param listener The data we are no longer interested in
     */
    public void removeListener(Observer listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * Read the data from the file.
     *
     * @param lines parser to read the specs from
     */
    public abstract void parse(List<ParsedLine> lines);

    public abstract void write(PrintWriter p_writer);

    public abstract void setDecimals(int decimals);

    /**
     * @return the number of validation errors reported
     */
    public abstract int validate();

    protected void reset()
    {
        ;
    }

}
