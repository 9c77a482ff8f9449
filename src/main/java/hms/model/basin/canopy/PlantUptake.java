package hms.model.basin.canopy;

import com.fasterxml.jackson.annotation.JsonGetter;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.loss.BasinSimulation;

import java.io.PrintWriter;

/**
 * The class to compute the plant uptake from the canopy
 */
public abstract class PlantUptake {

    /**
     * the element to which this plant uptake is attached
     */
    private Canopy element;

    /**
     * Instantiates a new plant uptake.
     *
     * @param element the element
     */
    public PlantUptake(Canopy element) {
        this.element = element;
    }

    /**
     * Detaches this plant uptake from the element
     */
    public void detach() {
        this.element = null;
    }

    /**
     * Gets the plant uptake method for this plant uptake
     *
     * @return the uptake method
     */
    @JsonGetter(value = "uptakeMethod")
    public abstract UptakeMethod getUptakeMethod();

    /**
     * Validates this plant uptake
     *
     * @return the int, number of validation errors
     */
    public abstract int validate();

    /**
     * Resets this plant uptake
     */
    protected abstract void reset();
    
    /**
     * Copies run state from another uptake of the same canopy method; implementations with no
     * state may ignore it.
     */
    public abstract void copyStateFrom(PlantUptake other);
    
    /**
     * Compute the plant uptake
     *
     * @param loss the loss for this time step
     * @param dt   the time step
     * @return the plant uptake
     */
    protected abstract double computeUptake(double loss, double dt);

    /**
     * Compute the plant uptake rate
     *
     * @param loss the loss rate
     * @return the plant uptake rate
     */
    protected abstract double computeRate(double loss);

    /**
     * Gets the element to which this plant uptake is attached
     *
     * @return the element
     */
    protected Canopy getElement() {
        // Null after detach().
        return this.element;
    }

    /**
     * Gets the simulation data for the element to which this plant uptake is attached
     *
     * @return the data
     */
    protected BasinSimulation getData() {
        // Throws NullPointerException if called after detach().
        return this.element.getSimulation();
    }

    /**
     * Write a summary for this plant uptake
     *
     * @param out the buffer to which the summary is written
     */
    public void writeSummary( PrintWriter out ) {
        out.println("     Plant Uptake Method: " + this.getUptakeMethod());
    }

    /**
     * Report a message (a validation error or other message) associated with this plant uptake
     *
     * @param messageNumber the message number
     * @param args          the replacement arguments for the message
     */
    protected void reportMessage(int messageNumber, Object[] args, ErrorLevel messageLevel, ErrorDestination destination) {
        // Messages are reported through the canopy, so this must not be called after detach().
        this.getElement().reportMessage(messageNumber, args, messageLevel, destination);
    }

    public UptakeMethod getMethod() {
        return getUptakeMethod();
    }

    public UptakeMethod getType() {
        return getUptakeMethod();
    }
}
