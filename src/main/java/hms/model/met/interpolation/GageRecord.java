/*
 * Holds a named gage with an optional search radius and its length unit, reads it from keyed
 * lines, and prints it back in the same block layout. fromLines walks the ParsedLine items and
 * marks each one it consumes as used. It builds a record when it reaches the End Gage key, or at
 * once when a Gage value holds a comma, which is the compact "name,radius" form. Float.MAX_VALUE
 * stands for "no radius" in parsing, printing and conversion, and replaces any radius that is
 * non-positive, infinite or NaN. Equality and hashing depend only on the name.
 */
package hms.model.met.interpolation;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.format.MeasurementParseException;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;

import tech.units.indriya.format.SimpleUnitFormat;
import tech.units.indriya.unit.Units;

public class GageRecord {
    static {
        // Forces USCustomary to initialize when this class loads, before fromLines parses any unit
        // text.
        USCustomary.getInstance();
    }

    private final String name;

    private final float radius;

    private final Unit<Length> units;

    public GageRecord(String name, float radius, Unit<Length> units) {
        this.name = name;
        this.radius = radius;
        this.units = units;
    }

    public String getName() {
        return name;
    }

    public float getRadiusIn(Unit<Length> units) {
        // The marker is returned unconverted because converting it would overflow. For example,
        // kilometres to metres multiplies by 1000, and the float cast gives infinity. An ordinary
        // radius of 2 km asked for in METRE gives 2000.
        if(radius == Float.MAX_VALUE)
            return radius;

        return (float)this.units.getConverterTo(units).convert(radius);
    }

    public float getRadius(Unit<Length> units) {
        return getRadiusIn(units);
    }

    public void print(PrintWriter out) {
        out.println("     Gage: " + name);

        // Only the printed copy is normalized, so a record built directly with radius 0 prints
        // MAX_VALUE.
        float r = radius;
        if(Float.isInfinite(r) || Float.isNaN(r) || r <= 0)
            r = Float.MAX_VALUE;
        out.println("          Radius: " + r);

        out.println("          Radius Units: " + units);
        out.println("     End Gage: ");
    }

    public static GageRecord fromLines(List<ParsedLine> lines) {
        // Labels are compared without whitespace and ignoring case, so the units key that matches
        // is RadiusUnits.
        final String gageLabel = "Gage".replaceAll("\\s", "");
        final String radiusLabel = "Radius".replaceAll("\\s", "");
        final String unitsLabel = "Radius Units".replaceAll("\\s", "");
        final String endGageLabel = "End Gage".replaceAll("\\s", "");

        String name = null;
        // Defaults apply when the block omits a line: no radius limit and kilometres.
        float radius = Float.MAX_VALUE;
        Unit<Length> units = MetricPrefix.KILO(Units.METRE);

        for (ParsedLine line : lines) {
            // Lines that are already used are skipped, so a second call over the same list
            // continues with the next gage block.
            if(!line.used) {
                if(line.key.equalsIgnoreCase(gageLabel)) {
                    // The compact form returns at once and ignores the rest of the lines,
                    // including End Gage.
                    if(line.value.contains(",")) {
                        line.used = true;
                        return fromCompactText(line.value);
                    }

                    // A later Gage line before End Gage overwrites the name.
                    name = line.value;
                    line.used = true;
                }

                if(line.key.equalsIgnoreCase(radiusLabel)) {
                    try {
                        radius = Float.parseFloat(line.value);
                    } catch (NumberFormatException ex) {
                        // On a bad number the radius keeps its earlier value. The error names the
                        // gage read so far, which is null if Radius came before Gage.
                        ErrorProcessor.notifyError(25603, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    }

                    // For example, "-5" or "0" becomes MAX_VALUE.
                    if(radius <= 0 || Float.isInfinite(radius) || Float.isNaN(radius))
                        radius = Float.MAX_VALUE;

                    line.used = true;
                }

                if(line.key.equalsIgnoreCase(unitsLabel)) {
                    try {
                        units = SimpleUnitFormat.getInstance().parse(line.value).asType(Length.class);
                    } catch (MeasurementParseException | ClassCastException ex) {
                        // A text that does not parse, or a unit that is not a length, is reported,
                        // and the previous unit is kept.
                        ErrorProcessor.notifyError(25607, new Object[] {line.value, name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    }

                    line.used = true;
                }

                if(line.key.equalsIgnoreCase(endGageLabel)) {
                    line.used = true;
                    // A record is built only here, so a block with no End Gage line yields
                    // nothing.
                    return new GageRecord(name, radius, units);
                }
            }
        }

        // Null when the list runs out without an unused End Gage or compact Gage line.
        return null;
    }

    private static GageRecord fromCompactText(String line) {
        // For example, "G1,12.5" gives gage G1 with radius 12.5 in metres, not the kilometre
        // default. "G1" alone, or three or more tokens, leaves no radius limit and reports no
        // error.
        String [] tokens = line.split(",");
        String name = tokens[0];
        float radius = Float.MAX_VALUE;

        if(tokens.length == 2) {
            try {
                radius = Float.parseFloat(tokens[1]);
                if(radius <= 0 || Float.isInfinite(radius) || Float.isNaN(radius))
                    radius = Float.MAX_VALUE;
            } catch (NumberFormatException ex) {
                ErrorProcessor.notifyError(25603, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        return new GageRecord(name, radius, Units.METRE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GageRecord that = (GageRecord) o;
        // Radius and units are ignored, so two records with the same name are equal.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
