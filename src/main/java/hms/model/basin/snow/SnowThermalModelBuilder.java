/*
 * Collects the inputs of a snow thermal model and builds the HybridSnowMeltBase subclass chosen by
 * the method. Setters return the builder so calls can be chained, as from
 * HybridSnowMeltBase.builder(). build checks the state first, then each required number in a fixed
 * order, and throws on the first one missing; the fields stay set afterwards, so a builder can
 * build again from its current values.
 */
package hms.model.basin.snow;

public class SnowThermalModelBuilder {
   ValueSnapshot state;
   /**
    * NaN marks a value as unset, so passing NaN to a setter counts as never setting it.
    */
   double lag1SurfaceTemperatureK = Double.NaN;
   double surfaceTemperatureK = Double.NaN;
   double dtHr = Double.NaN;
   /**
    * packTemperatureK is the one numeric field build does not require; left unset it reaches the
    * model as NaN.
    */
   double packTemperatureK = Double.NaN;
   double dampingDepthAdjustmentFactor = Double.NaN;
   /**
    * Not checked before the switch: with no method set, switching on null throws
    * NullPointerException instead of reaching the default branch.
    */
   private SnowThermalMethod method;
   double snowThermalConductivity = Double.NaN;
   double dayAverageSurfaceTemperature = Double.NaN;
   double dayAveragePackTemperature = Double.NaN;

   public SnowThermalModelBuilder setState(ValueSnapshot state) {
      this.state = state;
      return this;
   }

   public SnowThermalModelBuilder setLag1SurfaceTemperatureK(double lag1SurfaceTemperatureK) {
      this.lag1SurfaceTemperatureK = lag1SurfaceTemperatureK;
      return this;
   }

   public SnowThermalModelBuilder setSurfaceTemperatureK(double surfaceTemperatureK) {
      this.surfaceTemperatureK = surfaceTemperatureK;
      return this;
   }

   public SnowThermalModelBuilder setDtHr(double dtHr) {
      this.dtHr = dtHr;
      return this;
   }

   public SnowThermalModelBuilder setPackTemperatureK(double packTemperatureK) {
      this.packTemperatureK = packTemperatureK;
      return this;
   }

   public SnowThermalModelBuilder setDampingDepthAdjustmentFactor(double dampingDepthAdjustmentFactor) {
      this.dampingDepthAdjustmentFactor = dampingDepthAdjustmentFactor;
      return this;
   }

   public SnowThermalModelBuilder setMethod(SnowThermalMethod method) {
      this.method = method;
      return this;
   }

   public SnowThermalModelBuilder setSnowThermalConductivity(double snowThermalConductivity) {
      this.snowThermalConductivity = snowThermalConductivity;
      return this;
   }

   public SnowThermalModelBuilder setDayAverageSurfaceTemperature(double dayAverageSurfaceTemperature) {
      this.dayAverageSurfaceTemperature = dayAverageSurfaceTemperature;
      return this;
   }

   public SnowThermalModelBuilder setDayAveragePackTemperature(double dayAveragePackTemperature) {
      this.dayAveragePackTemperature = dayAveragePackTemperature;
      return this;
   }

   public HybridSnowMeltBase build() {
      // A missing state throws IllegalStateException, while a missing number throws
      // IllegalArgumentException naming that field.
      if (this.state == null) {
         throw new IllegalStateException("state must be set");
      } else if (Double.isNaN(this.snowThermalConductivity)) {
         throw new IllegalArgumentException("snowThermalConductivity must be set");
      } else if (Double.isNaN(this.lag1SurfaceTemperatureK)) {
         throw new IllegalArgumentException("lag1SurfaceTemperatureK must be set");
      } else if (Double.isNaN(this.surfaceTemperatureK)) {
         throw new IllegalArgumentException("surfaceTemperatureK must be set");
      } else if (Double.isNaN(this.dayAverageSurfaceTemperature)) {
         throw new IllegalArgumentException("dayAverageSurfaceTemperature must be set");
      } else if (Double.isNaN(this.dayAveragePackTemperature)) {
         throw new IllegalArgumentException("dayAveragePackTemperature must be set");
      } else if (Double.isNaN(this.dtHr)) {
         throw new IllegalArgumentException("dtHr must be set");
      } else if (Double.isNaN(this.dampingDepthAdjustmentFactor)) {
         throw new IllegalArgumentException("dampingDepthAdjustmentFactor must be set");
      } else {
         Object snowMelt;
         // GRADIENT maps to LimitedEvaporation, GRADIENT_WITH_SHALLOW_SNOW_CORRECTION to
         // ReducedEvaporation, FORCE_RESTORE_WITH_SHALLOW_SNOW_CORRECTION to
         // ConstantFluxEvaporation and MODIFIED_FORCE_RESTORE to HybridSnowMeltRate; each
         // constructor receives this builder.
         switch(this.method) {
         case GRADIENT:
            snowMelt = new LimitedEvaporation(this);
            break;
         case GRADIENT_WITH_SHALLOW_SNOW_CORRECTION:
            snowMelt = new ReducedEvaporation(this);
            break;
         case FORCE_RESTORE_WITH_SHALLOW_SNOW_CORRECTION:
            snowMelt = new ConstantFluxEvaporation(this);
            break;
         case MODIFIED_FORCE_RESTORE:
            snowMelt = new HybridSnowMeltRate(this);
            break;
         default:
            throw new IllegalArgumentException("method = " + this.method);
         }

         // The cast holds only because each of the four classes extends HybridSnowMeltBase.
         return (HybridSnowMeltBase)snowMelt;
      }
   }
}
