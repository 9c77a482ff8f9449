package hms.model.basin.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * This class accumulates profile snapshots, and has methods
 * to provide running access to them.
 */
public class ChannelData
{
    /**
     * After reset or trimToLast, the first profile is at time zero and is the starting state for
     * iteration.
     */
    private final List<ProfileSnapshot> profiles;
    private int currentStep;
    private int subreachIndex;
    private int valueCount;

    private double[] currentValues;
    private double[] nextValues;

    public ChannelData()
    {
        profiles = new ArrayList<>();
    }

    /**
     * Eliminate all existing profiles and add the given values
     * at time zero.
     * @param startValues without dimension
     */
    void reset(double[] startValues)
    {
        // The snapshot copies startValues, so the caller may reuse its array.
        ProfileSnapshot snapshot = new ProfileSnapshot(0., startValues);
        profiles.clear();
        profiles.add(snapshot);
    }

    /**
     * Keep only the last profile, with its time set to zero.
     * <br/>Do nothing if the list is empty.
     */
    void trimToLast()
    {
        // The last profile becomes the new start, with its time reset to 0. The next run then
        // continues from the final state of the previous one.
        int last = profiles.size() - 1;
        if (last >= 0)
        {
            ProfileSnapshot snapshot = profiles.get(last);
            profiles.clear();

            snapshot = new ProfileSnapshot(0., snapshot.getValues());
            profiles.add(snapshot);
        }
    }

    /**
     * Append one profile snapshot to the accumulator list.
     * There is no checking on the profile time.
     * <br/>Both parameters are without units.
     * @param time for the values
     * @param values along the profile
     */
    void addProfile(double time, double[] values)
    {
        ProfileSnapshot snapshot = new ProfileSnapshot(time, values);
        profiles.add(snapshot);
    }

    /**
     * Start the data accumulator at the beginning of the profile list.
     * Call this method once before iterating over profiles in the local list.
     */
    public void initialize()
    {
        // Throws IndexOutOfBoundsException if no profile has been added. The current and next
        // buffers both start as the first profile, so the first advance moves to step 1.
        currentStep = 0;
        double[] values = profiles.get(currentStep).getValues();
        valueCount = values.length;

        currentValues = new double[valueCount];
        System.arraycopy(values, 0, currentValues, 0, valueCount);

        nextValues = new double[valueCount];
        System.arraycopy(values, 0, nextValues, 0, valueCount);
    }

    /**
     * Check to see if there is another profile after the current one.
     * @return true if there is a (new) value to use
     */
    public boolean hasNext()
    {
        return (currentStep < (profiles.size() - 1));
    }

    /**
     * Advance the values accumulator to the next index.
     * The step does not move past the last profile.
     */
    public void advance()
    {
        // At the last profile the step stays put and the next buffer is refilled from that same
        // profile, so extra calls are harmless. A profile longer than the first throws
        // IndexOutOfBoundsException here.
        System.arraycopy(nextValues, 0, currentValues, 0, nextValues.length);
        ++currentStep;
        currentStep = Math.min(currentStep, profiles.size() - 1);
        double[] values = profiles.get(currentStep).getValues();
        System.arraycopy(values, 0, nextValues, 0, values.length);
    }

    /**
     * Get the time of the current profile value.
     * @return the profile's time
     */
    public double getCurrentTime()
    {
        ProfileSnapshot snapshot = profiles.get(currentStep);
        return snapshot.getTime();
    }

    /**
     * Get the profile's values.
     * <br/>The caller must not alter the array.
     * @return the array of values
     */
    public double[] getCurrentValues()
    {
        // This returns the stored snapshot's own array, not the currentValues buffer. Writing to
        // it changes the recorded profile.
        return profiles.get(currentStep).getValues();
    }

    /**
     * Get the number of values in the first profile.
     * @return the count of values, zero if there are no profiles
     */
    public int getValueCount()
    {
        int valueCount = 0;
        if (profiles.size() > 0)
            valueCount = profiles.get(0).getValues().length;
        return valueCount;
    }

    /**
     * Set the index used to select values along the profile.
     * @param index to the subreach data set
     */
    public void setSubreachIndex(int index)
    {
        // Checked only when assertions are enabled. valueCount is set by initialize.
        assert(index > 0 && index <= valueCount);
        this.subreachIndex = index;
    }

    /**
     * Return the value at the selected index from the next profile.
     * @return the value without units
     */
    public double getNextValue()
    {
        assert(subreachIndex > 0);
        // Reads the buffer filled by advance, not the profile list.
        return nextValues[subreachIndex];
    }

    /**
     * Return the value at the selected index from the current profile.
     * @return the value without units
     */
    public double getCurrentValue()
    {
        assert(subreachIndex > 0);
        return currentValues[subreachIndex];
    }
}
