/*
 * Abstract base of the snow thermal models that SnowThermalModelBuilder creates; its constructor
 * copies the builder's values into final fields, so a model is fixed once built. Subclasses supply
 * computeHeatFlux. The shared helpers split a depth between a snow layer and a soil layer using
 * depths derived from each layer's diffusivity.
 */
package hms.model.basin.snow;

public abstract class HybridSnowMeltBase {
   final ValueSnapshot state;
   final double lag1SurfaceTemperatureK;
   final double surfaceTemperatureK;
   final double dtHr;
   final double packTemperatureK;
   final double dampingDepthAdjustmentFactor;
   final double snowThermalConductivity;
   final double dayAverageSurfaceTemperature;
   final double dayAveragePackTemperature;

   /**
    * Reads the density of the state snapshot.
    */
   private double getStateValue() {
      return state.getDensity();
   }

   private double getThermalConductivity() {
      return snowThermalConductivity;
   }

   protected double getSoilDiffusivity() {
      return 0.001125809175344779D;
   }

   protected double getSnowDiffusivity() {
      // conductivity / (density * heat capacity), with a fixed value for an empty pack
      if (getStateValue() <= 0.0D) {
         // A density of zero or below gets this fixed value instead of a division by zero or a
         // negative.
         return 15.0D;
      } else {
         // Example: conductivity 0.2 and density 200 give 0.2 / (200 * 2090), about 4.8e-7.
         return getThermalConductivity() / (getStateValue() * 2090.0D);
      }
   }

   HybridSnowMeltBase(SnowThermalModelBuilder builder) {
      this.state = builder.state;
      this.lag1SurfaceTemperatureK = builder.lag1SurfaceTemperatureK;
      this.surfaceTemperatureK = builder.surfaceTemperatureK;
      this.dtHr = builder.dtHr;
      this.packTemperatureK = builder.packTemperatureK;
      this.dampingDepthAdjustmentFactor = builder.dampingDepthAdjustmentFactor;
      this.snowThermalConductivity = builder.snowThermalConductivity;
      this.dayAverageSurfaceTemperature = builder.dayAverageSurfaceTemperature;
      this.dayAveragePackTemperature = builder.dayAveragePackTemperature;
   }

   public static SnowThermalModelBuilder builder() {
      return new SnowThermalModelBuilder();
   }

   public abstract double computeHeatFlux();

   double computeSnowFlux(double k, double dztime, double dayHrs) {
      double snowDepth = Math.sqrt(2.0D * this.getSnowDiffusivity() / dayHrs);
      double adt = Math.sqrt(2.0D * this.getSoilDiffusivity() / dayHrs);
      // The part of dztime up to k / snowDepth is scaled by the snow term and the rest by the soil
      // term; example: snowDepth 2, soil term 1, k 4, dztime 3 gives 2 * 2 + 1 * 1 = 5.
      return Math.min(dztime, k / snowDepth) * snowDepth + Math.max(0.0D, dztime - k / snowDepth) * adt;
   }

   double computeEffectiveDiffusivity(double k, double dztime, double dayHrs) {
      double snowDepth = Math.sqrt(2.0D * this.getSnowDiffusivity() / dayHrs);
      double adt = Math.sqrt(2.0D * this.getSoilDiffusivity() / dayHrs);
      double p1 = Math.min(dztime, k / snowDepth) * snowDepth;
      double p2 = Math.max(0.0D, dztime - k / snowDepth) * adt;
      // weighted harmonic mean over the snow and soil parts
      adt = (p1 / this.snowThermalConductivity + p2 / 4000.0D) / (p1 + p2);
      // A mean of exactly zero is returned as zero rather than inverted; example: p1 4, p2 1,
      // conductivity 0.5 gives (8 + 0.00025) / 5, inverted to about 0.625.
      if (adt != 0.0D) {
         adt = 1.0D / adt;
      }

      return adt;
   }
}
