/*
 * Builds two fixed lookup tables that turn a SeriesKind or ComputeType constant into a small case
 * number, indexed by the constant's ordinal. Both arrays are filled once in the static
 * initializer. The JVM runs it on first use of the class and completes it before any thread can
 * read the fields, so readers always see the finished tables. Each assignment sits in its own try
 * block, so a constant that cannot be resolved leaves its slot at 0 without stopping the rest. The
 * class is package-private, so only code in hms.gui.results can read the tables.
 */
package hms.gui.results;

import hms.model.data.SeriesKind;
import hms.model.project.ComputeType;

/**
 * Helper holder class that contains SwitchMap enum items.
 *
 */
class SwitchMapHolder {
    /**
     * Blank final reference, assigned once near the end of the static block after every series
     * entry. It is sized to ComputeType.values().length so any ordinal is a valid index. Final
     * fixes only the reference: the four numbers are written into it there, and nothing in this
     * class writes to it again.
     */
    static final int[] computeTypeMap;
    /**
     * Holds one slot per SeriesKind constant, indexed by ordinal(), so a lookup is a single array
     * read. Slots start at 0 and only the constants named below get a nonzero number, so any
     * SeriesKind constant not named here reads back as 0. No listed constant uses 0, which lets it
     * mean no case. Example: seriesKindMap[SeriesKind.STAGE.ordinal()] yields 20 whatever STAGE's
     * ordinal happens to be.
     */
    static final int[] seriesKindMap = new int[SeriesKind.values().length];

    static {
        // The array is sized from values() when the class loads, so ordinal() of any constant of
        // the loaded enum is in range and these stores cannot go out of bounds. The only failure
        // caught is NoSuchFieldError, which the JVM raises when a named constant does not exist in
        // the loaded SeriesKind class.
        try {
            // Case numbers follow the order of these blocks, 1 for the first through 121 for the
            // last, and do not depend on the enum's declaration order. If OUTFLOW had ordinal 5,
            // slot 5 would hold 1. Giving two blocks the same number would make those two
            // constants indistinguishable to any reader of the table.
            seriesKindMap[SeriesKind.OUTFLOW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // If UNREGULATED_OUTFLOW cannot be resolved, the empty catch leaves its slot at 0 and
            // execution continues with the next block. Without a try around each constant, one
            // unresolved name would abort the whole initializer. The class would then fail with
            // ExceptionInInitializerError on first use and NoClassDefFoundError on every use after
            // that.
            seriesKindMap[SeriesKind.UNREGULATED_OUTFLOW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.COMBINED_INFLOW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.COMBINED_UNREGULATED_INFLOW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DIRECT_RUNOFF.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.AUXILIARY_FLOW.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.BASEFLOW.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            // BASEFLOW1 maps to 8 and BASEFLOW2 to 9 purely because of their order here. Adding a
            // constant to SeriesKind between them would change their ordinals, and so which slots
            // are written, but not the numbers 8 and 9 that a lookup returns for them.
            seriesKindMap[SeriesKind.BASEFLOW1.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.BASEFLOW2.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.BASEFLOW3.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.LOCAL_FLOW.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SIMULATED_LOCAL_FLOW.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SIMULATED_FLOW.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DIVERTED_FLOW.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESIDUAL_FLOW.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESIDUAL_REFERENCE_FLOW.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CHANNEL_LOSS.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.BULK_FLOW.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.COMBINED_BULK_FLOW.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            // From OUTFLOW through WIND_SPEED the numbers rise by exactly one per block, with no
            // gaps or repeats. The number for any entry therefore equals its position in this
            // list: STAGE, the twentieth block, gets 20.
            seriesKindMap[SeriesKind.STAGE.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.STAGE_SIM.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.TAILWATER_STAGE.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CHANNEL_STAGE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.OBSERVED_STAGE.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESIDUAL_STAGE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.AUX_TAILWATER_STAGE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.INCREMENTAL_PRECIP.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.PRECIP_EXCESS.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.PRECIP_LOSS.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.LWASS.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.STORAGE.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESERVOIR_EVAPORATION.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_OUTFLOW.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_OBSERVED_FLOW.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_UNREGULATED_OUTFLOW.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_REFERENCE_FLOW.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SEDIMENT_VOLUME.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.COMBINED_SEDIMENT_VOLUME.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESERVOIR_AREA.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESERVOIR_ELEVATION.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.OBSERVED_RESERVOIR_ELEVATION.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESIDUAL_RESERVOIR_ELEVATION.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.GATE_OPENING.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.MOISTURE_DEFICIT.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DEFICIT_RECOVERY.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.POTENTIAL_ET.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.REFERENCE_ET.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CANOPY_ET.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SURFACE_ET.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SOIL_ET.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CANOPY_EXCESS.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.INFILTRATION.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SOIL_SEEPAGE.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SOIL_PERCOLATION.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.AQUIFER_RECHARGE.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CANOPY_STORAGE.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SURFACE_STORAGE.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.UPPER_SOIL_STORAGE.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.LOWER_SOIL_STORAGE.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SOIL_STORAGE.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.GW1_STORAGE.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.GW2_STORAGE.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.GW1_PERCOLATION.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.GW2_PERCOLATION.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.GW1_RELEASE.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.GW2_RELEASE.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.TEMPERATURE.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.AIR_TEMPERATURE.ordinal()] = 68;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DEW_POINT_TEMPERATURE.ordinal()] = 69;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DAILY_AVERAGE_TEMPERATURE.ordinal()] = 70;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DAILY_MAXIMUM_TEMPERATURE.ordinal()] = 71;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DAILY_MINIMUM_TEMPERATURE.ordinal()] = 72;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.COLD_CONTENT_ATI.ordinal()] = 73;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_PACK_TEMPERATURE.ordinal()] = 74;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_SURFACE_TEMPERATURE.ordinal()] = 75;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.ATI.ordinal()] = 76;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RADIATION_TEMPERATURE.ordinal()] = 77;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SWE.ordinal()] = 78;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.OBSERVED_SWE.ordinal()] = 79;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.RESIDUAL_SWE.ordinal()] = 80;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.COLD_CONTENT.ordinal()] = 81;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_LIQUID_WATER.ordinal()] = 82;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_PACK_CONDENSATION.ordinal()] = 83;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_PACK_SUBLIMATION.ordinal()] = 84;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_HEAT_DEFICIT.ordinal()] = 85;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_ACCUMULATED_INTERCEPTION.ordinal()] = 86;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SOIL_SATURATION_FRACTION.ordinal()] = 87;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.UPPER_SOIL_SATURATION_FRACTION.ordinal()] = 88;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.LOWER_SOIL_SATURATION_FRACTION.ordinal()] = 89;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_ALBEDO.ordinal()] = 90;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_EFFECTIVE_ALBEDO.ordinal()] = 91;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_LIQUID_FRACTION.ordinal()] = 92;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_PACK_SATURATION_FRACTION.ordinal()] = 93;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SOLAR_SHADING_COEFFICIENT.ordinal()] = 94;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SEDIMENT_CONCENTRATION.ordinal()] = 95;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_PRECIP.ordinal()] = 96;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_EXCESS.ordinal()] = 97;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_LOSS.ordinal()] = 98;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.CUMULATIVE_LWASS.ordinal()] = 99;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.FLOW_VELOCITY.ordinal()] = 100;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.NET_RADIATION.ordinal()] = 101;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.LONG_WAVE_RADIATION.ordinal()] = 102;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SHORT_WAVE_RADIATION.ordinal()] = 103;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.DAILY_MAXIMUM_SHORTWAVE_RADIATION.ordinal()] = 104;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_LATENT_HEAT_FLUX.ordinal()] = 105;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_MELT_HEAT_FLUX.ordinal()] = 106;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_NET_SHORT_WAVE.ordinal()] = 107;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_SENSIBLE_HEAT_FLUX.ordinal()] = 108;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_EMITTED_LONG_WAVE.ordinal()] = 109;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_PACK_ENERGY.ordinal()] = 110;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_PACK_POROSITY.ordinal()] = 111;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_DENSITY.ordinal()] = 112;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.MELT_RATE_ATI.ordinal()] = 113;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_MELT_RATE.ordinal()] = 114;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_DEPTH.ordinal()] = 115;
        } catch (NoSuchFieldError e) {
        }
        try {
            // OBSERVED_FLOW gets 116, although other flow-named constants got numbers between 1
            // and 19. The numbers record only position in this list, not any grouping by meaning,
            // so a range of numbers says nothing about what kind of series a constant is.
            seriesKindMap[SeriesKind.OBSERVED_FLOW.ordinal()] = 116;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.REFERENCE_FLOW.ordinal()] = 117;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.HUMIDITY.ordinal()] = 118;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.SNOW_COVERED_AREA.ordinal()] = 119;
        } catch (NoSuchFieldError e) {
        }
        try {
            seriesKindMap[SeriesKind.AIR_PRESSURE.ordinal()] = 120;
        } catch (NoSuchFieldError e) {
        }
        try {
            // WIND_SPEED takes 121, the last series number. With 121 distinct numbers assigned, a
            // series lookup returns a value from 0 to 121. It returns 0 only for constants not
            // named here or not resolvable.
            seriesKindMap[SeriesKind.WIND_SPEED.ordinal()] = 121;
        } catch (NoSuchFieldError e) {
        }

        // Created here rather than at the declaration, because a blank static final must be
        // definitely assigned exactly once in the initializer. Placing it after the series blocks
        // is harmless, since any NoSuchFieldError there is already caught and cannot skip this
        // assignment.
        computeTypeMap = new int[ComputeType.values().length];
        try {
            // Uses the same scheme as the series table but with its own numbering from 1: RUN
            // reads back 1, TRIAL 2, DEPTH_AREA 3 and FORECAST 4, and any other ComputeType
            // constant reads back 0. The two tables are independent, so the value 1 here has
            // nothing in common with OUTFLOW's 1 above.
            computeTypeMap[ComputeType.RUN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            computeTypeMap[ComputeType.TRIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            computeTypeMap[ComputeType.DEPTH_AREA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // FORECAST is the last entry, so a lookup in this table returns 0 to 4. The static
            // block ends after it, and both tables are complete from then on.
            computeTypeMap[ComputeType.FORECAST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
