/*
 * Pairs a shortwave method with a counter that starts at zero.
 */
package hms.model.met.radiation.shortwave;

class GageStateHolder {
   final ShortwaveRadiationMethod model;
   int count;

   GageStateHolder(ShortwaveRadiationMethod model) {
      this.model = model;
      this.count = 0;
   }
}
