/*
 * Describes one time window: an id, begin and end values, a loaded flag, and a range of step
 * numbers set after construction. PageLoader reads only windows marked loaded and uses lastStep
 * minus firstStep as the step count.
 */
package hms.geo;

public class Window2 {
    private final int id;
    private final double begin;
    private final double end;
    private boolean loaded;
    private int firstStep;
    private int lastStep;

    public Window2(int id, double begin, double end) {
        this.id = id;
        this.begin = begin;
        this.end = end;
        this.loaded = false;
        // firstStep starts at -1 and lastStep at 0 until their setters run.
        this.firstStep = -1;
    }
    
    public int getId() {
        return this.id;
    }
    
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
    
    public void setFirstStep(int firstStep) {
        this.firstStep = firstStep;
    }
    
    public int getFirstStep() {
        return firstStep;
    }
    
    public void setLastStep(int lastStep) {
        this.lastStep = lastStep;
    }
    
    public int getLastStep() {
        return lastStep;
    }
}
