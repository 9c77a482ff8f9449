/*
 * Maps chart numbers, scale numbers and shapes to the labels shown in the UI, and maps labels back
 * to numbers. Three tables are built whenever an instance is constructed: scale entries, chart
 * entries with their allowed scale numbers, and shape sets with their allowed chart numbers. The
 * list and membership queries read the shared INSTANCE. The single-value lookups each build a
 * fresh registry and scan its arrays. When nothing matches, the single-value lookups log a warning
 * and return 0 or an empty string, and the two array queries return a one-slot array holding null.
 */
package hms.model.basin.hydraulics;

import hms.Messages;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 *OblaviaChartRegistry
 * SINGLETON
 * A repository for Oblavia chart data
 * based on Oblavia shape types and Oblavia chart scale constants
 */
public class OblaviaChartRegistry {
    /**
     * Only the four single-value lookups write here, each with one warning when nothing matches.
     */
    private static final Logger LOGGER = Logger.getLogger(OblaviaChartRegistry.class.getName());

    /**
     * Each ScaleEntry constructor fills this map as a side effect, with keys like "11:4". It must
     * stay declared above scales, because instance fields initialize in textual order and the
     * entries write into it while that array is built.
     */
    protected HashMap<String, String> scaleLabels = new HashMap<String, String>(); // Oblavia scale chart labels by scale entries
    /**
     * Each entry pairs a chart with one scale number and its label fetched through Messages.
     * getScaleLabel and getScaleNumber scan this array, but getScaleLabels reads the map above.
     */
    protected final ScaleEntry[] scales ={ // Oblavia slope chart labels
        new ScaleEntry(this, 1, 1, Messages.getString("Scale1_1")),
        new ScaleEntry(this, 1, 2, Messages.getString("Scale1_2")),
        new ScaleEntry(this, 1, 3, Messages.getString("Scale1_3")),
        new ScaleEntry(this, 2, 1, Messages.getString("Scale2_1")),
        new ScaleEntry(this, 2, 2, Messages.getString("Scale2_2")),
        new ScaleEntry(this, 2, 3, Messages.getString("Scale2_3")),
        new ScaleEntry(this, 3, 1, Messages.getString("Scale3_1A")),
        new ScaleEntry(this, 3, 2, Messages.getString("Scale3_2B")),
        new ScaleEntry(this, 8, 1, Messages.getString("Scale8_1")),
        new ScaleEntry(this, 8, 2, Messages.getString("Scale8_2")),
        new ScaleEntry(this, 8, 3, Messages.getString("Scale8_3")),
        new ScaleEntry(this, 9, 1, Messages.getString("Scale9_1")),
        new ScaleEntry(this, 9, 2, Messages.getString("Scale9_2")),
        new ScaleEntry(this, 10, 1, Messages.getString("Scale10_1")),
        new ScaleEntry(this, 10, 2, Messages.getString("Scale10_2")),
        new ScaleEntry(this, 10, 3, Messages.getString("Scale10_3")),
        new ScaleEntry(this, 11, 1, Messages.getString("Scale11_1")),
        new ScaleEntry(this, 11, 2, Messages.getString("Scale11_2")),
        new ScaleEntry(this, 11, 3, Messages.getString("Scale11_3")),
        new ScaleEntry(this, 11, 4, Messages.getString("Scale11_4")),
        new ScaleEntry(this, 12, 1, Messages.getString("Scale12_1")),
        new ScaleEntry(this, 12, 2, Messages.getString("Scale12_2")),
        new ScaleEntry(this, 12, 3, Messages.getString("Scale12_3")),
        new ScaleEntry(this, 13, 1, Messages.getString("Scale13_1")),
        new ScaleEntry(this, 13, 2, Messages.getString("Scale13_2")),
        new ScaleEntry(this, 13, 3, Messages.getString("Scale13_3")),
        new ScaleEntry(this, 16, 1, Messages.getString("Scale16_1")),
        new ScaleEntry(this, 16, 2, Messages.getString("Scale16_2")),
        new ScaleEntry(this, 16, 3, Messages.getString("Scale16_3")),
        new ScaleEntry(this, 17, 1, Messages.getString("Scale17_1")),
        new ScaleEntry(this, 17, 2, Messages.getString("Scale17_2")),
        new ScaleEntry(this, 17, 3, Messages.getString("Scale17_3")),
        new ScaleEntry(this, 18, 1, Messages.getString("Scale18_1")),
        new ScaleEntry(this, 18, 2, Messages.getString("Scale18_2")),
        new ScaleEntry(this, 18, 3, Messages.getString("Scale18_3")),
        new ScaleEntry(this, 19, 1, Messages.getString("Scale19_1")),
        new ScaleEntry(this, 19, 2, Messages.getString("Scale19_2")),
        new ScaleEntry(this, 19, 3, Messages.getString("Scale19_3")),
        new ScaleEntry(this, 29, 1, Messages.getString("Scale29_1")),
        new ScaleEntry(this, 29, 2, Messages.getString("Scale29_2")),
        new ScaleEntry(this, 29, 3, Messages.getString("Scale29_3")),
        new ScaleEntry(this, 30, 1, Messages.getString("Scale30_1")),
        new ScaleEntry(this, 30, 2, Messages.getString("Scale30_2")),
        new ScaleEntry(this, 30, 3, Messages.getString("Scale30_3")),
        new ScaleEntry(this, 34, 1, Messages.getString("Scale34_1")),
        new ScaleEntry(this, 34, 2, Messages.getString("Scale34_2")),
        new ScaleEntry(this, 34, 3, Messages.getString("Scale34_3")),
        new ScaleEntry(this, 35, 1, Messages.getString("Scale35_1")),
        new ScaleEntry(this, 35, 2, Messages.getString("Scale35_2")),
        new ScaleEntry(this, 35, 3, Messages.getString("Scale35_3")),
        new ScaleEntry(this, 36, 1, Messages.getString("Scale36_1")),
        new ScaleEntry(this, 36, 2, Messages.getString("Scale36_2")),
        new ScaleEntry(this, 36, 3, Messages.getString("Scale36_3")),
        new ScaleEntry(this, 41, 1, Messages.getString("Scale41_1")),
        new ScaleEntry(this, 41, 2, Messages.getString("Scale41_2")),
        new ScaleEntry(this, 41, 3, Messages.getString("Scale41_3")),
        new ScaleEntry(this, 42, 1, Messages.getString("Scale42_1")),
        new ScaleEntry(this, 42, 2, Messages.getString("Scale42_2")),
        new ScaleEntry(this, 42, 3, Messages.getString("Scale42_3")),
        new ScaleEntry(this, 43, 1, Messages.getString("Scale43_1")),
        new ScaleEntry(this, 43, 2, Messages.getString("Scale43_2")),
        new ScaleEntry(this, 43, 3, Messages.getString("Scale43_3")),
        new ScaleEntry(this, 52, 1, Messages.getString("Scale52_1")),
        new ScaleEntry(this, 52, 2, Messages.getString("Scale52_2")),
        new ScaleEntry(this, 52, 3, Messages.getString("Scale52_3")),
        new ScaleEntry(this, 52, 4, Messages.getString("Scale52_4")),
        new ScaleEntry(this, 55, 1, Messages.getString("Scale55_1")),
        new ScaleEntry(this, 55, 2, Messages.getString("Scale55_2")),
        new ScaleEntry(this, 56, 1, Messages.getString("Scale56_1")),
        new ScaleEntry(this, 56, 2, Messages.getString("Scale56_2")),
        new ScaleEntry(this, 56, 3, Messages.getString("Scale56_3")),
        new ScaleEntry(this, 57, 1, Messages.getString("Scale57_1")),
        new ScaleEntry(this, 58, 1, Messages.getString("Scale58_1")),
        new ScaleEntry(this, 58, 2, Messages.getString("Scale58_2")),
        new ScaleEntry(this, 59, 1, Messages.getString("Scale59_1")),
        new ScaleEntry(this, 59, 2, Messages.getString("Scale59_2")),
        new ScaleEntry(this, 60, 1, Messages.getString("Scale60_1")),
        new ScaleEntry(this, 60, 2, Messages.getString("Scale60_2")),
        new ScaleEntry(this, 60, 3, Messages.getString("Scale60_3")),
        new ScaleEntry(this, 61, 1, Messages.getString("Scale61_1")),
        new ScaleEntry(this, 61, 2, Messages.getString("Scale61_2")),
        new ScaleEntry(this, 61, 3, Messages.getString("Scale61_3")),
    };

    /**
     * Each chart's scale list is what isScaleInChart and getScaleLabels consult; the scale entries
     * above only supply label text.
     */
    protected final ChartEntry[] charts = {
        new ChartEntry(this, 1, new int[]{1,2,3}, Messages.getString("Chart1")),
        new ChartEntry(this, 2, new int[]{1,2,3}, Messages.getString("Chart2")),
        new ChartEntry(this, 3, new int[]{1,2}, Messages.getString("Chart3")),
        new ChartEntry(this, 8, new int[]{1,2,3}, Messages.getString("Chart8")),
        new ChartEntry(this, 9, new int[]{1,2}, Messages.getString("Chart9")),
        new ChartEntry(this, 10, new int[]{1,2,3}, Messages.getString("Chart10")),
        new ChartEntry(this, 11, new int[]{1,2,3,4}, Messages.getString("Chart11")),
        new ChartEntry(this, 12, new int[]{1,2,3}, Messages.getString("Chart12")),
        new ChartEntry(this, 13, new int[]{1,2,3}, Messages.getString("Chart13")),
        new ChartEntry(this, 16, new int[]{1,2,3}, Messages.getString("Chart16")),
        new ChartEntry(this, 17, new int[]{1,2,3}, Messages.getString("Chart17")),
        new ChartEntry(this, 18, new int[]{1,2,3}, Messages.getString("Chart18")),
        new ChartEntry(this, 19, new int[]{1,2,3}, Messages.getString("Chart19")),
        new ChartEntry(this, 29, new int[]{1,2,3}, Messages.getString("Chart29")),
        new ChartEntry(this, 30, new int[]{1,2,3}, Messages.getString("Chart30")),
        new ChartEntry(this, 34, new int[]{1,2,3}, Messages.getString("Chart34")),
        new ChartEntry(this, 35, new int[]{1,2,3}, Messages.getString("Chart35")),
        new ChartEntry(this, 36, new int[]{1,2,3}, Messages.getString("Chart36")),
        new ChartEntry(this, 41, new int[]{1,2,3}, Messages.getString("Chart41")),
        new ChartEntry(this, 42, new int[]{1,2,3}, Messages.getString("Chart42")),
        new ChartEntry(this, 43, new int[]{1,2,3}, Messages.getString("Chart43")),
        new ChartEntry(this, 52, new int[]{1,2,3,4}, Messages.getString("Chart52")),
        new ChartEntry(this, 55, new int[]{1,2}, Messages.getString("Chart55")),
        new ChartEntry(this, 56, new int[]{1,2,3}, Messages.getString("Chart56")),
        new ChartEntry(this, 57, new int[]{1}, Messages.getString("Chart57")),
        new ChartEntry(this, 58, new int[]{1,2}, Messages.getString("Chart58")),
        new ChartEntry(this, 59, new int[]{1,2}, Messages.getString("Chart59")),
        new ChartEntry(this, 60, new int[]{1,2,3}, Messages.getString("Chart60")),
        new ChartEntry(this, 61, new int[]{1,2,3}, Messages.getString("Chart61")),
    };

    /**
     * define the shape types and their available charts
     */
    protected final ShapeChartSet[] shapeCharts = {
        new ShapeChartSet(this, OblaviaShape.CIRCULAR, new int[]{1,2,3,55,56}),
        new ShapeChartSet(this, OblaviaShape.BOX, new int[]{8,9,10,11,12,13,16,17,18,19,57,58,59}),
        new ShapeChartSet(this, OblaviaShape.PIPE_ARCH, new int[]{34,35,36}),
        new ShapeChartSet(this, OblaviaShape.ELLIPTICAL, new int[]{29,30}),
        new ShapeChartSet(this, OblaviaShape.ARCH, new int[]{41,42,43}),
        new ShapeChartSet(this, OblaviaShape.SEMI_CIRCULAR, new int[]{41,42,43}),
        new ShapeChartSet(this, OblaviaShape.LOW_PROFILE_ARCH, new int[]{52}),
        new ShapeChartSet(this, OblaviaShape.HIGH_PROFILE_ARCH, new int[]{52}),
        new ShapeChartSet(this, OblaviaShape.CON_SPAN, new int[]{60,61})
    };

    // SINGLETON Instance features
    private static OblaviaChartRegistry INSTANCE = new OblaviaChartRegistry();
    /**
     * Private, yet the static lookups below still call it for a temporary registry, and each
     * construction re-runs every table initializer and label fetch. INSTANCE itself is built when
     * the class is initialized.
     */
    private OblaviaChartRegistry() { }

    /**
     * get the UI chart labels
     * based on oblavia shape
     * @param shape - Oblavia shape type
     * @return those charts supported by the input shape
     */
    public static String [] getChartLabels( OblaviaShape shape ) {
        // A shape with no set, such as OblaviaShape.UNKNOWN, returns this one-slot array holding
        // null. A null shape throws NullPointerException at the equals call.
        String[] res = new String[1];
        for ( int i = 0; i < INSTANCE.shapeCharts.length; i++ ) {
            // OblaviaShape.equals compares indices only, and only the first matching set is used.
            // ARCH and SEMI_CIRCULAR list the same charts 41 to 43, so both give the same three
            // labels.
            if ( shape.equals(INSTANCE.shapeCharts[i].shape) ) {
                int nCharts = INSTANCE.shapeCharts[i].chartNumbers.length;
                // One slot per chart in the set's order, so BOX gives 13 labels for charts 8, 9,
                // 10, 11, 12, 13, 16, 17, 18, 19, 57, 58 and 59.
                res = new String[nCharts];
                for ( int j = 0; j < nCharts; j++ ) {
                    int chartNum = INSTANCE.shapeCharts[i].chartNumbers[j];
                    // A chart number listed for a shape but missing from the chart table would
                    // leave its slot null.
                    for ( int k = 0; k < INSTANCE.charts.length; k++ ) {
                        if ( chartNum == INSTANCE.charts[k].chartNumber) {
                            res[j] = INSTANCE.charts[k].label;
                            break;
                        }
                    }
                }
                break;
            }
        }

        return res;
    }

    /**
     * get the scale labels
     * based on chart number
     * @param chartNumber - chart number
     * @return the scale labels of the chart
     */
    public static String [] getScaleLabels( int chartNumber ) {
        // Stays a one-slot array holding null when the chart number is not in the table, since
        // nSlopes then remains 0.
        String[] res = new String[1];
        int nSlopes = 0;
        int[] scaleNumbers = null;
        for ( int i = 0; i < INSTANCE.charts.length; i++ ) {
            if ( INSTANCE.charts[i].chartNumber == chartNumber ) {
                scaleNumbers = INSTANCE.charts[i].scaleNumbers;
                nSlopes = scaleNumbers.length;
                break;
            }
        }
        if ( nSlopes > 0 ) {
            res = new String[nSlopes];
            for ( int j = 0; j < nSlopes; j++ ) {
                // The key format matches the one ScaleEntry writes. For example, chart 3 with
                // scales {1, 2} gives "3:1" and "3:2", whose labels come from Scale3_1A and
                // Scale3_2B.
                String key = Integer.toString(chartNumber) + ":" + Integer.toString(scaleNumbers[j]);
                String val = INSTANCE.scaleLabels.get(key);
                // A scale allowed by the chart but with no scale entry leaves its slot null
                // instead of failing.
                if ( val != null ) {
                    res[j] = val;
                }
            }
        }

        return res;
    }

    /**
     * is this chart in this oblavia's supported shape
     * @param shape - oblavia shape
     * @param chartNumber - chart number
     * @return true if chart number is for input shape
     */
    public static boolean isChartInShape( OblaviaShape shape, int chartNumber) {
        // Unlike getChartLabels, this does not stop at the first matching shape set. ARCH with 42
        // returns true, and CIRCULAR with 8 returns false.
        for ( int i = 0; i < INSTANCE.shapeCharts.length; i++ ) {
            if ( shape.equals(INSTANCE.shapeCharts[i].shape) ) {
                int[] chartNums = INSTANCE.shapeCharts[i].chartNumbers;
                for ( int j = 0; j < chartNums.length; j++ ) {
                    if ( chartNumber == chartNums[j] ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * are scale numbers supported in this chart
     * @param chartNumber - chart number
     * @param slopeNumber - scale number
     * @return true if scale number is in this chart
     */
    public static boolean isScaleInChart( int chartNumber, int slopeNumber) {
        // Membership comes from the chart entry's own scale list, not the scales table. Chart 55
        // with scale 3 is false because its list is {1, 2}, and an unknown chart is always false.
        for ( int i = 0; i < INSTANCE.charts.length; i++ ) {
            if ( chartNumber == INSTANCE.charts[i].chartNumber ) {
                int[] slopeNums = INSTANCE.charts[i].scaleNumbers;
                for ( int j = 0; j < slopeNums.length; j++ ) {
                    if ( slopeNumber == slopeNums[j] ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * return the integer representation for the input chart number string label as shown at UI
     * @param label - as shown at ui
     * @return the integer representation for the input chart number
     */
    public static int getChartNumber( String label ) {
        // Reads a temporary registry, not INSTANCE, so every call re-creates all three tables and
        // fetches each label again. Matching is exact and case-sensitive.
        OblaviaChartRegistry temp = new OblaviaChartRegistry();
        for ( ChartEntry chartEntry : temp.charts ) {
            if ( chartEntry.label.equals(label) ) {
                return chartEntry.chartNumber;
            }
        }
        // No chart in the table has number 0, so this result cannot be mistaken for a real chart.
        LOGGER.warning("Chart Number not found for: " + label);
        return 0;
    }

    /**
     * return a UI chart label string as shown on the UI
     * @param chartNumber - chart number
     * @return the UI chart label as shown at UI
     */
    public static String getChartLabel( int chartNumber ) {
        // Returns the label of the first entry with this number, built the same per-call way as
        // getChartNumber.
        OblaviaChartRegistry temp = new OblaviaChartRegistry();
        for ( ChartEntry chartEntry : temp.charts ) {
            if ( chartEntry.chartNumber == chartNumber ) {
                return chartEntry.label;
            }
        }
        // An unlisted number such as 4 gives an empty string, not null.
        LOGGER.warning("Chart Label not found for: " + chartNumber);
        return "";
    }

    /**
     * retrieve the oblavia scale label as defined at the UI
     * @param chartNumber - chart number
     * @param slopeNumber - scale number
     * @return the oblavia scale label as defined at the UI
     */
    public static String getScaleLabel( int chartNumber, int slopeNumber ) {
        // Scans the scales array for the exact pair. Chart 11 with scale 4 finds the Scale11_4
        // label, while chart 57 with scale 2 finds nothing.
        OblaviaChartRegistry temp = new OblaviaChartRegistry();
        for ( ScaleEntry scaleEntry : temp.scales ) {
            if ( scaleEntry.chartNumber == chartNumber && scaleEntry.scaleNumber == slopeNumber ) {
                return scaleEntry.label;
            }
        }

        LOGGER.warning("Scale Label not found for: " + chartNumber + ", " + slopeNumber);
        return "";
    }

    /**
     * retrieve the scale number based on the scale label as shown on the UI
     * @param label - scale label
     * @return the integer representation of the scale as labeled
     */
    public static int getScaleNumber( String label ) {
        // Returns only the scale number of the first entry in table order whose label equals the
        // input exactly. If label text repeats across charts, the earliest chart wins, and the
        // caller must know the chart separately.
        OblaviaChartRegistry temp = new OblaviaChartRegistry();
        for ( ScaleEntry scaleEntry : temp.scales ) {
            if ( scaleEntry.label.equals(label) ) {
                return scaleEntry.scaleNumber;
            }
        }

        // Every scale number in the table is 1 or more, so 0 marks a label with no entry.
        LOGGER.warning("Scale Number not found for: " + label);
        return 0;
    }

}
