/*
 * Builds line properties for plotted series so that all series of one parameter share a color and
 * differ by dash pattern and point symbol. styleFor reads and advances a per-parameter counter in
 * pointCounts and passes the resulting index to a per-parameter method. That method sets the
 * themed color and then calls applyLinePattern, which in turn calls applySymbolStyle; the color
 * has to be set first because symbol colors are copied from it. Step drawing is then chosen from
 * the period string. The counters belong to the instance and only ever grow, so the style a series
 * gets depends on call order, and a new LineStyler starts every parameter at index zero again;
 * colorForIndex is a separate static lookup over twelve print colors that touches no instance
 * state.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;

import hms.gui.color.SeriesColor;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Gives lines consistent styling based on what they plot. Arbitrarily defines
 * individual styles so each group of lines (flows, temperatures, etc.) get
 * separate colors, types, etc. within a group, colors are the same, but types
 * can vary. E.g. if A and B are both of type flow, they might have different
 * line styles, but will always appear in the same color
 *
 */
public class LineStyler {

    /**
     * Number of series already styled for each parameter; the stored value is the index that the
     * next styleFor call for that parameter will use. It belongs to this instance, so two
     * LineStyler objects number their series independently.
     */
    private final Map<GraphParameter, Integer> pointCounts;

    /**
     * Seeds a zero counter for each GraphParameter except UNDEFINED. The first series of every
     * seeded parameter therefore gets index 0, which applyLinePattern turns into a plain solid
     * line without point symbols.
     */
    public LineStyler() {
        pointCounts = new EnumMap<GraphParameter, Integer>(GraphParameter.class);
        for (GraphParameter x : GraphParameter.values()) {
            if (x != GraphParameter.UNDEFINED) {
                pointCounts.put(x, 0);
            }
        }
    }

    /**
     * Chooses a unique color for each line so they are easily discernable.
     * @param index which color to generate. Indices 0 and 6 give dark red
     * @return the color for the index
     */
    public  static Color colorForIndex(int index) {
        // DARK_RED is the starting value and stays when no branch below matches. That covers index
        // 0, index 6 (and 18, 30 and so on after wrapping) and any negative index, since the loop
        // only reduces values above 12.
        Color color = SeriesColor.DARK_RED.printColor();
        //use the first 12 colors and repeat from index=1 once getting past
        while (index > 12) {
            // For example, 25 becomes 13 and then 1, giving LIGHT_BLUE; 24 becomes 12 and gives
            // DARK_BROWN, because 12 itself is never wrapped down to 0.
            index -= 12;
        }

        // Each match replaces the default. These colors come from printColor(), while the
        // per-parameter styles further down use themedColor().
        if (index == 1) {
            color = SeriesColor.LIGHT_BLUE.printColor();
        } else if (index == 2) {
            color = SeriesColor.DARK_BLUE.printColor();
        } else if (index == 3) {
            color = SeriesColor.LIGHT_GREEN.printColor();

        } else if (index == 4) {
            color = SeriesColor.DARK_GREEN.printColor();

        } else if (index == 5) {
            color = SeriesColor.LIGHT_RED.printColor();

        } else if (index == 7) {
            color = SeriesColor.LIGHT_ORANGE.printColor();

        } else if (index == 8) {
            color = SeriesColor.DARK_ORANGE.printColor();

        } else if (index == 9) {
            color = SeriesColor.LIGHT_PURPLE.printColor();

        } else if (index == 10) {
            color = SeriesColor.DARK_PURPLE.printColor();

        } else if (index == 11) {
            color = SeriesColor.LIGHT_BROWN.printColor();

        } else if (index == 12) {
            color = SeriesColor.DARK_BROWN.printColor();
        }

        return color;
    }

    /**
     * Builds the line properties for the next series of the given parameter.
     * Each call for the same parameter varies the line pattern and symbols.
     * @param period the period type; "PER-AVER" and "PER-CUM" get a stepped line
     * @param x the parameter the line plots
     * @return the line properties
     */
    public synchronized G2dLineProperties styleFor(String period, GraphParameter x) {
        // A new properties object is built on every call, so changing the returned object does not
        // affect any other series.
        G2dLineProperties properties = new G2dLineProperties();
        // Baseline for every series is width 2 with the line on and points off. applySymbolStyle,
        // for indexes 5 to 44, and applyObservedFlowStyle, always, turn points back on.
        properties.setLineWidth(2);
        properties.setDrawLine(true);
        properties.setDrawPoints(false);


        // The index is read and index + 1 stored in one step. Because the method is synchronized
        // on this instance, two threads styling the same parameter cannot receive the same index.
        // For example, the third FLOW series gets index 2, which becomes a dotted dark blue line
        // without symbols.
        int index = pointCounts.get(x);
        pointCounts.put(x, index + 1);
        // Only the color depends on the parameter, and several parameters share one: RED for
        // VOLUMES, TEMPERATURES, INCREMENTAL_DEPTHS and FLUX, and CYAN for RESERVOIR_ELEVATION,
        // INFILTRATION_DEPTHS, CUMULATIVE_DEPTHS and SNOW_PACK_ENERGY. Series of such parameters
        // are told apart by pattern and symbol only when their indexes differ.
        switch (x) {
            case FLOW:
                applyFlowStyle(properties,index);
                break;
            case STAGE:

                applyStageStyle(properties,index);
                break;
            case INCREMENTAL_DEPTHS:
                applyIncrementalDepthsStyle(properties, index);
                break;
            case VOLUMES:
                applyVolumesStyle(properties, index);
                break;
            case RESERVOIR_AREA:
                applyReservoirAreaStyle(properties, index);
                break;
            case RESERVOIR_ELEVATION:
                applyReservoirElevationStyle(properties, index);
                break;
            case GATE_OPENING:
                applyGateOpeningStyle(properties, index);
                break;
            case MOISTURE_DEFICIT:
                applyMoistureDeficitStyle(properties, index);
                break;
            case ET_DEPTHS:
                applyEtDepthsStyle(properties, index);
                break;
            case INFILTRATION_DEPTHS:
                applyInfiltrationDepthsStyle(properties, index);
                break;
            case STORAGE_DEPTHS:
                applyStorageDepthsStyle(properties, index);
                break;
            case GROUNDWATER_PERCOLATION:
                applyGroundwaterPercolationStyle(properties, index);
                break;
            case GROUNDWATER_RELEASE:
                applyGroundwaterReleaseStyle(properties, index);
                break;
            case TEMPERATURES:
                applyTemperaturesStyle(properties, index);
                break;
            case SNOW_WATER_EQUIVALENT:
                applySnowWaterEquivalentStyle(properties, index);
                break;
            case SATURATION_AND_ALBEDO_FRACTION:
                applySaturationAlbedoStyle(properties, index);
                break;
            // BULK_FLOW, SEDIMENT_VOLUME and SEDIMENT_LOAD all use the brown sediment style but
            // keep separate counters. The first series of each of the three is therefore the same
            // solid brown line.
            case BULK_FLOW:
                applySedimentLoadStyle(properties, index);
                break;
            case SEDIMENT_CONCENTRATION:
                applySedimentConcentrationStyle(properties, index);
                break;
            case SEDIMENT_VOLUME:
                applySedimentLoadStyle(properties, index);
                break;
            case SEDIMENT_LOAD:
                applySedimentLoadStyle(properties, index);
                break;
            case CUMULATIVE_DEPTHS:
                applyCumulativeDepthsStyle(properties, index);
                break;
            case FLOW_VELOCITY:
                applyFlowVelocityStyle(properties, index);
                break;
            case FLUX:
                applyFluxStyle(properties, index);
                break;
            case SNOW_PACK_ENERGY:

                applySnowPackEnergyStyle(properties, index);
                break;
            case SNOW_PACK_POROSITY:
                applySnowPackPorosityStyle(properties, index);
                break;
            case SNOW_PACK_DENSITY:
                applySnowPackDensityStyle(properties, index);
                break;
            case SNOW_MELT_RATE_ATI:
                applySnowMeltRateAtiStyle(properties, index);
                break;
            case SNOW_MELT_RATE:
                applySnowMeltRateStyle(properties, index);
                break;
            case SNOW_DEPTH:
                applySnowDepthStyle(properties, index);
                break;

            case OBSERVED_AND_REFERENCE_FLOW:
                applyObservedFlowStyle(properties, index); // line patterns as for other series, plus point symbols
                break;
            case HUMIDITY:
                applyHumidityStyle(properties, index);

                break;
            case AIR_PRESSURE:
                applyAirPressureStyle(properties, index);                
                break;
            case WIND_SPEED:
                applyWindSpeedStyle(properties, index);                
                break;
            // Any constant without its own case above also ends up here and is drawn in black.
            case UNDEFINED:
            default:
                applyDefaultStyle(properties, index);
                break;
        }

        // compareTo returning 0 means an exact, case-sensitive match. Only "PER-AVER" and
        // "PER-CUM" get step style 1, and every other period, lower-case spellings included, gets
        // 0. A null period throws NullPointerException at this point, after the counter has
        // already been advanced.
        if (period.compareTo("PER-AVER") == 0 || period.compareTo("PER-CUM") == 0) {
            properties.setLineStepStyle(1);

        } else {
            properties.setLineStepStyle(0);

        }

        return properties;
    }

    /**
     * Sets the color before applyLinePattern, as every style method here does, because
     * applySymbolStyle copies the line color into the symbol outline and fill.
     */
    private void applyDefaultStyle(G2dLineProperties properties, int index) {

        properties.setLineColor(SeriesColor.BLACK.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * BLUE_GREEN is also used for FLOW_VELOCITY.
     */
    private void applyEtDepthsStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.BLUE_GREEN.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyMoistureDeficitStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.DARK_PURPLE.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyVolumesStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.RED.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyReservoirElevationStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.CYAN.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * MAGENTA is also used for WIND_SPEED, so gate opening and wind speed series match at equal
     * indexes.
     */
    private void applyGateOpeningStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.MAGENTA.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * PURPLE is shared with groundwater release and the ATI snow melt rate.
     */
    private void applyReservoirAreaStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.PURPLE.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * LIGHT_BROWN is shared with snow depth.
     */
    private void applyStorageDepthsStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.LIGHT_BROWN.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyInfiltrationDepthsStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.CYAN.themedColor());

        applyLinePattern(properties, index);
    }

    /**
     * MEDIUM_BLUE is shared with the plain snow melt rate.
     */
    private void applyGroundwaterPercolationStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.MEDIUM_BLUE.themedColor());

        applyLinePattern(properties, index);
    }

    private void applyGroundwaterReleaseStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.PURPLE.themedColor());
        applyLinePattern(properties, index);
    }





    private void applySedimentLoadStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.BROWN.themedColor());
        applyLinePattern(properties, index);
    }

    private void applySedimentConcentrationStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.GREEN.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * BLACK is the same color the default style uses, so saturation and albedo series look like
     * unclassified series with the same index.
     */
    private void applySaturationAlbedoStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.BLACK.themedColor());
        applyLinePattern(properties, index);
    }

    private void applySnowWaterEquivalentStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.DARK_PINK.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyTemperaturesStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.RED.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * DARK_BLUE is shared with snow pack porosity.
     */
    private void applyFlowStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.DARK_BLUE.themedColor());// dark blue
        applyLinePattern(properties, index);
    }
    
    /**
     * Observed and reference flow are drawn in the OBSERVED color and carry point symbols at every
     * index. Other series get symbols only from index 5 on.
     */
    private void applyObservedFlowStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.OBSERVED.themedColor());
        // applyLinePattern still picks the dash pattern and may set symbols of its own. The
        // settings that follow replace its symbol outline, size, type and fill for every
        // non-negative index.
        applyLinePattern(properties, index);
        properties.setSymbolLineColor(properties.getLineColor());
        properties.setSymbolSize(4.0f);
        // Folds the index into 0 to 5 so the six symbols repeat; only this local copy changes. For
        // example, index 8 becomes 2 and gets filled type 1, while applyLinePattern has already
        // given index 8 a dash-dot line.
        while (index > 5) {
            index -= 6;
        }
        if (index == 0) {
            properties.setSymbolType(4);
            properties.setSymbolFillColor(properties.getLineColor());
        } else if (index == 1) {
            properties.setSymbolType(0);
            properties.setSymbolFillColor(properties.getLineColor());
        } else if (index == 2) {
            properties.setSymbolType(1);
            properties.setSymbolFillColor(properties.getLineColor());
        } else if (index == 3) {
            // Indexes 3 to 5 get a white fill inside the line-colored outline set above, whereas 0
            // to 2 are filled with the line color.
            properties.setSymbolType(10);
            properties.setSymbolFillColor(Color.white);
        } else if (index == 4) {
            properties.setSymbolType(6);
            properties.setSymbolFillColor(Color.white);
        } else if (index == 5) {
            properties.setSymbolType(7);
            properties.setSymbolFillColor(Color.white);
        }            
        // Turns points on regardless of index. This overrides the drawPoints(false) that
        // applyLinePattern leaves for indexes 0 to 4 and for 45 and above. Unlike the other
        // styles, an explicit skip value of 10 is set alongside auto skip.
        properties.setAutoSkipPoints(true);
        properties.setDrawPoints(true);
        properties.setSkipPoints(10);
    }

    private void applyIncrementalDepthsStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.RED.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyCumulativeDepthsStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.CYAN.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * ORANGE is shared with snow pack density and air pressure.
     */
    private void applyStageStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.ORANGE.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyFlowVelocityStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.BLUE_GREEN.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyFluxStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.RED.themedColor());
        applyLinePattern(properties, index);
    }

    private void applySnowPackEnergyStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.CYAN.themedColor());
        applyLinePattern(properties, index);
    }

    private void applySnowPackPorosityStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.DARK_BLUE.themedColor());
        applyLinePattern(properties, index);
    }

    private void applySnowPackDensityStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.ORANGE.themedColor());
        applyLinePattern(properties, index);
    }

    private void applySnowMeltRateAtiStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.PURPLE.themedColor());
        applyLinePattern(properties, index);
    }

    private void applySnowMeltRateStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.MEDIUM_BLUE.themedColor());

        applyLinePattern(properties, index);
    }

    private void applySnowDepthStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.LIGHT_BROWN.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyHumidityStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.GRAY.themedColor());
        applyLinePattern(properties, index);
    }

    private void applyAirPressureStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.ORANGE.themedColor());
        applyLinePattern(properties, index);
    }
    
    private void applyWindSpeedStyle(G2dLineProperties properties, int index) {
        properties.setLineColor(SeriesColor.MAGENTA.themedColor());
        applyLinePattern(properties, index);
    }

    /**
     * For indexes 0 to 44 the pattern is index % 5, in the order solid, dash, dot, dash-dot,
     * dash-dot-dot, and the symbol group is index / 5. For example, 17 gives a dotted line with
     * group 3, which is symbol type 2. Index 0 reaches the default branch, which gives the same
     * result the formula would. Index 45 and above also land there, so from the 46th series of a
     * parameter onward every line is plain solid with no symbols.
     */
    private void applyLinePattern(G2dLineProperties properties, int index) {
        switch (index) {

            // Indexes 1 to 4 vary only the pattern; symbol group 0 keeps points switched off.
            case 1:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 0);
                break;

            case 2:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 0);
                break;
            case 3:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 0);

                break;
            case 4:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 0);

                break;

            // From 5 on, each run of five starts over at solid and moves to the next symbol group,
            // so point symbols appear from here up to 44.
            case 5:
                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 1);

                break;
            case 6:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 1);

                break;
            case 7:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 1);

                break;
            case 8:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 1);

                break;
            case 9:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 1);

                break;
            case 10:
                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 2);

                break;
            case 11:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 2);

                break;
            case 12:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 2);

                break;
            case 13:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 2);

                break;
            case 14:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 2);

                break;
            case 15:
                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 3);

                break;
            case 16:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 3);

                break;
            case 17:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 3);

                break;
            case 18:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 3);

                break;
            case 19:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 3);

                break;
            case 20:
                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 4);

                break;
            case 21:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 4);

                break;
            case 22:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 4);

                break;
            case 23:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 4);

                break;
            case 24:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 4);

                break;
            case 25:
                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 5);

                break;
            case 26:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 5);

                break;
            case 27:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 5);

                break;
            case 28:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 5);

                break;
            case 29:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 5);

                break;
            case 30:

                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 6);

                break;
            case 31:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 6);

                break;
            case 32:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 6);

                break;
            case 33:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 6);

                break;
            case 34:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 6);

                break;
            case 35:

                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 7);

                break;
            case 36:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 7);

                break;
            case 37:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 7);

                break;
            case 38:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 7);

                break;
            case 39:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 7);

                break;
            case 40:

                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 8);

                break;
            case 41:
                properties.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
                applySymbolStyle(properties, 8);

                break;
            case 42:
                properties.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
                applySymbolStyle(properties, 8);

                break;
            case 43:
                properties.setLinePattern(G2dLineProperties.DASHDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 8);

                break;
            case 44:
                properties.setLinePattern(G2dLineProperties.DASHDOTDOT_STYLE_PATTERN);
                applySymbolStyle(properties, 8);

                break;

            // Reached by index 0 and by any index outside 1 to 44.
            default:
                properties.setLinePattern(G2dLineProperties.SOLID_STYLE_PATTERN);
                applySymbolStyle(properties, 0);

                break;

        }
    }

    /**
     * Groups 1 to 8 turn points on with a size 4 symbol whose outline and fill both take the
     * current line color, so this must run after the line color is set. The symbol types are 0, 1,
     * 2, 3, 6, 7, 8 and 9 in group order, so these groups never use types 4 and 5. Group 0 and any
     * other value only switch points off.
     */
    private void applySymbolStyle(G2dLineProperties properties, int index) {

        switch (index) {
            case 1:
                properties.setSymbolLineColor(properties.getLineColor());
                properties.setSymbolFillColor(properties.getLineColor());

                properties.setSymbolSize(4.0f);
                properties.setSymbolType(0);
                // Auto skip is set along with every visible symbol group, with no explicit skip
                // value.
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);
                break;
            case 2:
                properties.setSymbolLineColor(properties.getLineColor());

                properties.setSymbolFillColor(properties.getLineColor());

                properties.setSymbolSize(4.0f);
                properties.setSymbolType(1);
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);

                break;
            case 3:
                properties.setSymbolLineColor(properties.getLineColor());
                properties.setSymbolFillColor(properties.getLineColor());
                properties.setSymbolSize(4.0f);
                properties.setSymbolType(2);
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);

                break;
            case 4:
                properties.setSymbolLineColor(properties.getLineColor());

                properties.setSymbolFillColor(properties.getLineColor());

                properties.setSymbolSize(4.0f);
                properties.setSymbolType(3);
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);
                break;
            case 5:
                properties.setSymbolLineColor(properties.getLineColor());

                properties.setSymbolFillColor(properties.getLineColor());

                properties.setSymbolSize(4.0f);
                // Group 5 jumps from type 3 to type 6; groups 6 to 8 continue from there.
                properties.setSymbolType(6);
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);
                break;
            case 6:
                properties.setSymbolLineColor(properties.getLineColor());

                properties.setSymbolFillColor(properties.getLineColor());

                properties.setSymbolSize(4.0f);
                properties.setSymbolType(7);
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);
                break;
            case 7:
                properties.setSymbolLineColor(properties.getLineColor());

                properties.setSymbolFillColor(properties.getLineColor());

                properties.setSymbolSize(4.0f);
                properties.setSymbolType(8);
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);
                break;
            case 8:
                properties.setSymbolLineColor(properties.getLineColor());

                properties.setSymbolFillColor(properties.getLineColor());

                properties.setSymbolSize(4.0f);
                properties.setSymbolType(9);
                properties.setAutoSkipPoints(true);
                properties.setDrawPoints(true);
                break;
            default:
                // Only points are switched off; the symbol type, size and colors are left as the
                // properties object already had them.
                properties.setDrawPoints(false);
                break;
        }
    }
}
