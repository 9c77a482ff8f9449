package hms.model.project;

/**
 * Callbacks for changes to a simulation run's files and components. Every callback here does
 * nothing, so subclasses override only the events they handle.
 */
public class RunListener extends ComputeListener {

    public RunListener(RunProject run) {
        super(run);
    }

    public void onDssChanged(String dssFileName) {
    }

    public void onLogChanged(String logFileName) {
    }

    public void onMetChanged(String meteorologyName) {
    }

    public void onControlChanged(String controlName) {
    }

    public void onOutputChanged(OutputControlMode outputType) {
    }
}
