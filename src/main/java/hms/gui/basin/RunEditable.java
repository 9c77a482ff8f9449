package hms.gui.basin;

/**
 * An editor that shows the name of a simulation run and is told when the run is renamed.
 */
public interface RunEditable {

    /**
     * Shows the run's new name.
     */
    void setRunName(String name);
}
