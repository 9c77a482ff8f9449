/*
 * Gives a compute listener default no-op callbacks and keeps its link to a ComputeBase. The
 * constructor registers with the compute. detach records the compute's name and type before
 * unregistering, so the getters can still answer afterwards.
 */
package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * This is an adapter class, intended to be base class for
 * various listeners. Can be attached to an instance of a
 * ComputeBase. Listens for changes in that ComputeBase.
 *
 *
 */

public class ComputeListener
{

    public ComputeBase compute;
    private String computeName;
    private ComputeType savedSpec;

    public ComputeListener(ComputeBase c) {
        compute = c;
        compute.addListener(this);
        computeName = "";
        savedSpec = null;
    }

    public void detach() {
        try {
            // A second detach fails here on the null compute, and the exception is ignored.
            computeName = compute.getName();
            savedSpec = compute.getComputeType();
            compute.removeListener(this);
            compute = null;
        }
        catch (NullPointerException npe) {
            // already detached
        }
    }

    /**
     * Reads the live name while attached, and the name saved by detach once compute is null.
     */
    public String getComputeName() {
        try {
            return compute.getName();
        }
        catch (NullPointerException npe) {
            return computeName;
        }
    }

     /**
      * Same fallback as getComputeName, for the compute type.
      */
     public ComputeType getComputeSpec() {
         try {
             return compute.getComputeType();
         }
         catch (NullPointerException npe) {
             return savedSpec;
         }
        }


    protected ComputeBase getCompute() {
        return compute;
    }

    public void onNamePairChanged(String newName, String oldName) {
    }
    ;

    public void onNameChanged(String name) {
    }
    ;

    public void onLastModifiedChanged(HecTime t) {
    }
    ;

    public void onInputChanged() {
    }
    ;

    public void onLastExecutionChanged(HecTime t) {
    }
    ;

    public void onStatusChanged(SimulationVariant sim, HecTime t) {
    }
    ;

    public void onComputeEvent(Project2 e)
    {
    }

    public void onComputeEventFlag(Project2 e, boolean interruptedStatus)
    {
    }

    public void onRunningChanged(boolean flag)
    {
    }

}
