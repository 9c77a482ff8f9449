package hms.model.basin.snow;

import hms.model.basin.DoubleFunction;

/**
 * Surface energy balance of the snow pack at a trial surface temperature in kelvin. The pack
 * model solves it for the surface temperature at which the balance is zero.
 */
class SurfaceEnergyResidual implements DoubleFunction {
   private final SnowPackModel2 owner;
   private double step;
   private ValueSnapshot state;
   private double airTemperature;

   SurfaceEnergyResidual(SnowPackModel2 owner) {
      this.owner = owner;
   }

   /** @param step Step length in seconds */
   void setStep(double step) {
      this.step = step;
   }

   void setState(ValueSnapshot state) {
      this.state = state;
   }

   /** @param airTemperature Deep (force-restore) temperature in kelvin */
   void setAirTemperature(double airTemperature) {
      this.airTemperature = airTemperature;
   }

   @Override
   public double apply(double surfaceTemperatureKelvin) {
      return owner.surfaceEnergyResidual(step, surfaceTemperatureKelvin, airTemperature, state);
   }
}
