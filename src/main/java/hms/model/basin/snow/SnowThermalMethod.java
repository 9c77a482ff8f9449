/*
 * Lists the four thermal models that SnowThermalModelBuilder.build can create, each mapped to one
 * HybridSnowMeltBase subclass.
 */
package hms.model.basin.snow;

public enum SnowThermalMethod {
   GRADIENT,
   GRADIENT_WITH_SHALLOW_SNOW_CORRECTION,
   FORCE_RESTORE_WITH_SHALLOW_SNOW_CORRECTION,
   MODIFIED_FORCE_RESTORE;
}
