/*
 * Holds the sediment bookkeeping for one layer and its grade scale: seven arrays of per-grade
 * ValueArray fluxes, six whole-layer ValueArrays for inflow, outflow, storage, net storage,
 * balance and total, and per-grade concentration, velocity and fall velocity. The constructor sets
 * the layer before the grade count, so the flux arrays are built by initialize, not by setLayer.
 * Getters return the stored arrays themselves, so callers that write into them change this state.
 */
package hms.model.basin.sediment;

public class SedimentState
{
    /**
     * Number of grades; grade indexes given to the getters and setters must lie in 0 to count - 1,
     * or an ArrayIndexOutOfBoundsException is thrown.
     */
    private int count;
    private double depth;
    /**
     * Grade scale every ValueArray here is built from.
     */
    private GradeScale2 layer;
    private ValueArray[] sedimentFlux;
    private ValueArray[] erosionFlux;
    private ValueArray[] depositionFlux;
    private ValueArray[] surfaceFlux;
    private ValueArray[] bedFlux;
    private ValueArray[] suspendedFlux;
    private ValueArray[] transportFlux;
    private ValueArray inflow;
    private ValueArray outflow;
    private ValueArray storage;
    private ValueArray netStorage;
    private ValueArray balance;
    private ValueArray total;
    private double[] concentration;
    private double[] velocity;
    private double[] fallVelocity;
    private double volumeFraction;
    
    public SedimentState(final GradeScale2 layer, final int count) {
        // setLayer runs while count is still 0, so its allocateArrays call builds nothing, though
        // it does create and clear the whole-layer ValueArrays; initialize then stores the count
        // and builds the per-grade arrays.
        this.setLayer(layer);
        this.initialize(count);
    }
    
    int getCount() {
        return this.count;
    }
    
    private void initialize(final int count) {
        this.count = count;
        this.allocateArrays();
        // The double arrays are sized by count alone, while the flux arrays also need a non-null
        // layer.
        this.concentration = new double[count];
        this.velocity = new double[count];
        this.fallVelocity = new double[count];
    }
    
    double getDepth() {
        return this.depth;
    }
    
    void setDepth(final double depth) {
        this.depth = depth;
    }
    
    GradeScale2 getLayer() {
        return this.layer;
    }
    
    private void setLayer(final GradeScale2 layer) {
        this.layer = layer;
        this.allocateArrays();
        this.allocateVariables();
    }
    
    double getVolumeFraction() {
        return this.volumeFraction;
    }
    
    void setVolumeFraction(final double fraction) {
        this.volumeFraction = fraction;
    }
    
    double getConcentration(final int grade) {
        return this.concentration[grade];
    }
    
    void setConcentration(final int grade, final double value) {
        this.concentration[grade] = value;
    }
    
    double getVelocity(final int grade) {
        return this.velocity[grade];
    }
    
    void setVelocity(final int grade, final double value) {
        this.velocity[grade] = value;
    }
    
    void setFallVelocity(final int grade, final double value) {
        this.fallVelocity[grade] = value;
    }
    
    /**
     * Plain mean over all grades, with unset grades counting as 0.0; with zero grades the division
     * is 0.0 / 0 and gives NaN.
     */
    double averageFallVelocity() {
        double total = 0.0;
        for (final double value : this.fallVelocity) {
            total += value;
        }
        return total / this.fallVelocity.length;
    }
    
    ValueArray[] getSedimentFluxes() {
        return this.sedimentFlux;
    }
    
    ValueArray getSedimentFlux(final int grade) {
        return this.sedimentFlux[grade];
    }
    
    ValueArray[] getErosionFluxes() {
        return this.erosionFlux;
    }
    
    ValueArray getErosionFlux(final int grade) {
        return this.erosionFlux[grade];
    }
    
    ValueArray[] getDepositionFluxes() {
        return this.depositionFlux;
    }
    
    ValueArray getDepositionFlux(final int grade) {
        return this.depositionFlux[grade];
    }
    
    ValueArray getSurfaceFlux(final int grade) {
        return this.surfaceFlux[grade];
    }
    
    ValueArray getBedFlux(final int grade) {
        return this.bedFlux[grade];
    }
    
    ValueArray getSuspendedFlux(final int grade) {
        return this.suspendedFlux[grade];
    }
    
    ValueArray getInflow() {
        return this.inflow;
    }
    
    ValueArray getTransportFlux(final int grade) {
        return this.transportFlux[grade];
    }
    
    ValueArray getOutflow() {
        return this.outflow;
    }
    
    ValueArray getStorage() {
        return this.storage;
    }
    
    ValueArray getNetStorage() {
        return this.netStorage;
    }
    
    ValueArray getBalance() {
        return this.balance;
    }
    
    ValueArray getTotal() {
        return this.total;
    }
    
    void addVariable(final ValueArray array) {
        this.total.copyFrom(array);
    }
    
    private void allocateArrays() {
        final int grades = this.getCount();
        final GradeScale2 scale = this.getLayer();
        // With no grades or no layer the per-grade arrays stay null, and their getters then fail
        // or return null.
        if (grades > 0 && scale != null) {
            this.sedimentFlux = new ValueArray[grades];
            this.erosionFlux = new ValueArray[grades];
            this.depositionFlux = new ValueArray[grades];
            this.surfaceFlux = new ValueArray[grades];
            this.bedFlux = new ValueArray[grades];
            this.suspendedFlux = new ValueArray[grades];
            this.transportFlux = new ValueArray[grades];
            // Each grade gets its own seven ValueArrays, all built from the layer's grade scale.
            for (int i = 0; i < grades; ++i) {
                this.sedimentFlux[i] = new ValueArray(scale);
                this.erosionFlux[i] = new ValueArray(scale);
                this.depositionFlux[i] = new ValueArray(scale);
                this.surfaceFlux[i] = new ValueArray(scale);
                this.bedFlux[i] = new ValueArray(scale);
                this.suspendedFlux[i] = new ValueArray(scale);
                this.transportFlux[i] = new ValueArray(scale);
            }
        }
    }
    
    private void allocateVariables() {
        final GradeScale2 scale = this.getLayer();
        this.inflow = new ValueArray(scale);
        this.outflow = new ValueArray(scale);
        this.storage = new ValueArray(scale);
        this.netStorage = new ValueArray(scale);
        this.balance = new ValueArray(scale);
        // total is built from the same layer as the others, then all six start cleared.
        this.total = new ValueArray(this.getLayer());
        this.resetFluxes();
    }
    
    /**
     * Clears only the six whole-layer arrays; the per-grade fluxes, concentrations and velocities
     * keep their values.
     */
    void resetFluxes() {
        this.inflow.clear();
        this.outflow.clear();
        this.storage.clear();
        this.netStorage.clear();
        this.balance.clear();
        this.total.clear();
    }
}
