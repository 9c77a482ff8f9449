/*
 * Offers the units allowed for one gage type as localized labels and converts between a selected
 * label and a measurement unit. forGageType builds the box, loading the type's labels from
 * unitsByGageType. selectUnits maps a unit, plus a precipitation type for precipitation gages, to
 * one label by comparing with equals against unit expressions built like those in unitsByLabel.
 * getUnit maps the selected label forward through unitsByLabel. A separate invalid-units label
 * stands for no match and is offered only after updateManualEntryItem adds it for entry types
 * other than manual entry.
 */
package hms.gui.choice;

import static javax.measure.MetricPrefix.KILO;
import static javax.measure.MetricPrefix.MILLI;
import static tech.units.indriya.unit.Units.CUBIC_METRE;
import static tech.units.indriya.unit.Units.GRAM;
import static tech.units.indriya.unit.Units.HOUR;
import static tech.units.indriya.unit.Units.JOULE;
import static tech.units.indriya.unit.Units.KILOGRAM;
import static tech.units.indriya.unit.Units.LITRE;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.MINUTE;
import static tech.units.indriya.unit.Units.PASCAL;
import static tech.units.indriya.unit.Units.PERCENT;
import static tech.units.indriya.unit.Units.SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;
import static tech.units.indriya.unit.Units.WATT;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.measure.Unit;

import si.uom.NonSI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.GageType;
import hms.model.met.gridded.PrecipType;

public class UnitsSelector extends ComboBox<String> {

  /**
   * The label for units that match nothing; it is in neither table, so getUnit returns ONE while
   * it is selected.
   */
  private static final String unitsInvalid         = Messages.getText("Gage_Units_Invalid");
  private static final String unitsCfs             = Messages.getText("Gage_Units_CFS");
  private static final String unitsCms             = Messages.getText("Gage_Units_CMS");
  private static final String unitsIncInch         = Messages.getText("Gage_Units_IncIN");
  private static final String unitsIncMm           = Messages.getText("Gage_Units_IncMM");
  private static final String unitsCumInch         = Messages.getText("Gage_Units_CumIN");
  private static final String unitsCumMm           = Messages.getText("Gage_Units_CumMM");
  private static final String unitsInch            = Messages.getText("Gage_Units_IN");
  private static final String unitsMm              = Messages.getText("Gage_Units_MM");
  private static final String unitsCelsius         = Messages.getText("Gage_Units_C");
  private static final String unitsFahrenheit      = Messages.getText("Gage_Units_F");
  private static final String unitsFeet            = Messages.getText("Gage_Units_FT");
  private static final String unitsMetres          = Messages.getText("Gage_Units_M");
  private static final String unitsLangley         = Messages.getText("Gage_Units_Lang");
  private static final String unitsWattsPerM2      = Messages.getText("Gage_Units_WM2");
  private static final String unitsMph             = Messages.getText("Gage_Units_MPH");
  private static final String unitsFeetPerSec      = Messages.getText("Gage_Units_FTS");
  private static final String unitsKph             = Messages.getText("Gage_Units_KPH");
  private static final String unitsMetresPerSec    = Messages.getText("Gage_Units_MS");
  private static final String unitsInchesMercury   = Messages.getText("Gage_Units_INHG");
  private static final String unitsKpa             = Messages.getText("Gage_Units_KPA");
  private static final String unitsKilometres      = Messages.getText("Gage_Units_Kilometer");
  private static final String unitsMiles           = Messages.getText("Gage_Units_Mile");
  private static final String unitsPercent         = Messages.getText("Gage_Units_Percent");
  private static final String unitsMetricTons      = Messages.getText("Gage_Units_MetricTon");
  private static final String unitsTons            = Messages.getText("Gage_Units_Ton");
  private static final String unitsDimensionless   = Messages.getText("Gage_Units_Dim");
  private static final String unitsConcentration   = Messages.getText("Gage_Units_Conc");
  private static final String unitsHours           = Messages.getText("Gage_Units_Sunshine");

  /**
   * Allowed labels per gage type, in display order; its sixteen keys are the only types the
   * constructor accepts. One label can serve several types, as inches and millimetres do for both
   * SWE and ET, and percent does for both humidity and percent gages.
   */
  private static final Map<GageType, List<String>> unitsByGageType = Map.ofEntries(
    Map.entry(GageType.PRECIP_GAGE, List.of(unitsIncMm, unitsCumMm, unitsIncInch, unitsCumInch)),
    Map.entry(GageType.FLOW_GAGE, List.of(unitsCms, unitsCfs)),
    Map.entry(GageType.TEMPERATURE_GAGE, List.of(unitsCelsius, unitsFahrenheit)),
    Map.entry(GageType.SWE_GAGE, List.of(unitsInch, unitsMm)),
    Map.entry(GageType.ET_GAGE, List.of(unitsInch, unitsMm)),
    Map.entry(GageType.STAGE_GAGE, List.of(unitsMetres, unitsFeet)),
    Map.entry(GageType.RADIATION, List.of(unitsLangley, unitsWattsPerM2)),
    Map.entry(GageType.WINDSPEED, List.of(unitsMetresPerSec, unitsKph, unitsFeetPerSec, unitsMph)),
    Map.entry(GageType.AIR_PRESSURE, List.of(unitsInchesMercury, unitsKpa)),
    Map.entry(GageType.ALTITUDE, List.of(unitsKilometres, unitsMiles)),
    Map.entry(GageType.HUMIDITY, List.of(unitsPercent)),
    Map.entry(GageType.PERCENT, List.of(unitsPercent)),
    Map.entry(GageType.SEDIMENT_LOAD, List.of(unitsTons, unitsMetricTons)),
    Map.entry(GageType.CROP_COEFFICIENT, List.of(unitsDimensionless)),
    Map.entry(GageType.CONCENTRATION, List.of(unitsConcentration)),
    Map.entry(GageType.SUNSHINE_HOURS, List.of(unitsHours)));

  /**
   * Several labels share a unit: incremental, cumulative and plain inches all map to INCH, and the
   * three millimetre labels to MILLI(METRE), so getUnit cannot tell incremental from cumulative
   * precipitation. The langley rate is stored as joules per square metre times 41840 per minute,
   * the same expression radiationUnitsKey compares against. Map.ofEntries throws when class
   * loading finds two labels whose localized texts are equal.
   */
  private static final Map<String, Unit<?>> unitsByLabel = Map.ofEntries(
    Map.entry(unitsCumInch, USCustomary.INCH)
  , Map.entry(unitsIncInch, USCustomary.INCH)
  , Map.entry(unitsInch, USCustomary.INCH)
  , Map.entry(unitsCumMm, MILLI(METRE))
  , Map.entry(unitsIncMm, MILLI(METRE))
  , Map.entry(unitsMm, MILLI(METRE))
  , Map.entry(unitsCfs, USCustomary.CUBIC_FOOT.divide(SECOND))
  , Map.entry(unitsCms, CUBIC_METRE.divide(SECOND))
  , Map.entry(unitsMetres, METRE)
  , Map.entry(unitsFeet, USCustomary.FOOT)
  , Map.entry(unitsFahrenheit, USCustomary.FAHRENHEIT)
  , Map.entry(unitsCelsius, Units.CELSIUS)
  , Map.entry(unitsLangley, JOULE.divide(SQUARE_METRE).multiply(41840).divide(MINUTE))
  , Map.entry(unitsWattsPerM2, WATT.divide(SQUARE_METRE))
  , Map.entry(unitsDimensionless, AbstractUnit.ONE)
  , Map.entry(unitsConcentration, MILLI(GRAM).divide(LITRE))
  , Map.entry(unitsPercent, PERCENT)
  , Map.entry(unitsHours, HOUR)
  , Map.entry(unitsKph, KILO(METRE).divide(HOUR))
  , Map.entry(unitsMph, USCustomary.MILE.divide(HOUR))
  , Map.entry(unitsFeetPerSec, USCustomary.FOOT.divide(SECOND))
  , Map.entry(unitsMetresPerSec, METRE.divide(SECOND))
  , Map.entry(unitsTons, USCustomary.TON)
  , Map.entry(unitsMetricTons, KILOGRAM.multiply(1000.0))
  , Map.entry(unitsMiles, USCustomary.MILE)
  , Map.entry(unitsKilometres, KILO(METRE))
  , Map.entry(unitsKpa, KILO(PASCAL))
  , Map.entry(unitsInchesMercury, NonSI.INCH_OF_MERCURY));

  /**
   * Picks which key method selectUnits calls; it is set once, in the constructor.
   */
  private final GageType gageType;

  private UnitsSelector(GageType gageType) {
    this.gageType = gageType;
    var units = unitsByGageType.getOrDefault(gageType, Collections.emptyList());
    // Types missing from the table, such as UNKNOWN, are refused here, so every built box holds at
    // least one label.
    if (units.isEmpty()) {
      throw new IllegalArgumentException("Unknown time series gage type: " + gageType);
    }
    setItems(units);
    // Requests the invalid label, which none of the loaded labels equals until
    // updateManualEntryItem adds it.
    selectItem(unitsInvalid);
  }

  public static UnitsSelector forGageType(GageType gageType) {
    return new UnitsSelector(gageType);
  }

  public void updateManualEntryItem(EntryType entryType) {
    // Removing before adding keeps the invalid entry from being added twice when this runs again;
    // for manual entry it stays removed, so only real units can be chosen.
    removeItem(unitsInvalid);
    if (entryType != EntryType.MANUAL_ENTRY) {
      addItem(unitsInvalid);
    }
  }

  /**
   * precipType is read only for precipitation gages. Whatever label the case yields is passed to
   * selectItem, so a unit outside the type's list requests the invalid label.
   */
  public void selectUnits(Unit<?> units, PrecipType precipType) {
    String labelToSelect;
    switch (gageType) {
      case FLOW_GAGE -> labelToSelect = flowUnitsKey(units);
      case PRECIP_GAGE -> labelToSelect = precipUnitsKey(units, precipType);
      case SWE_GAGE, ET_GAGE -> labelToSelect = depthUnitsKey(units);
      case TEMPERATURE_GAGE -> labelToSelect = temperatureUnitsKey(units);
      case STAGE_GAGE -> labelToSelect = stageUnitsKey(units);
      case RADIATION -> labelToSelect = radiationUnitsKey(units);
      case WINDSPEED -> labelToSelect = windUnitsKey(units);
      case AIR_PRESSURE -> labelToSelect = pressureUnitsKey(units);
      case ALTITUDE -> labelToSelect = altitudeUnitsKey(units);
      case HUMIDITY, PERCENT -> labelToSelect = percentUnitsKey(units);
      case SEDIMENT_LOAD -> labelToSelect = sedimentUnitsKey(units);
      case CROP_COEFFICIENT -> labelToSelect = cropUnitsKey(units);
      case CONCENTRATION -> labelToSelect = concentrationUnitsKey(units);
      case SUNSHINE_HOURS -> labelToSelect = sunshineUnitsKey(units);
      // Only gage types the constructor already refuses could get here, since the cases name the
      // same sixteen types as unitsByGageType.
      default -> labelToSelect = unitsInvalid;
    }
    selectItem(labelToSelect);
  }
  
  private static String flowUnitsKey(Unit<?> units) {
    // Each key method tests the argument against its candidate units in the order written and
    // returns the first matching label or the invalid label; a null unit equals none of them.
    return USCustomary.CUBIC_FOOT.divide(SECOND).equals(units)
         ? unitsCfs
         : CUBIC_METRE.divide(SECOND).equals(units)
         ? unitsCms
         : unitsInvalid;
  }

  /**
   * Example: INCH with CUMULATIVE_PRECIP gives the cumulative-inch label, and MILLI(METRE) with
   * INCREMENTAL_PRECIP the incremental-millimetre label; INCH with a null or any other
   * precipitation type gives the invalid label, as does any unit other than inches or millimetres.
   */
  private static String precipUnitsKey(Unit<?> units, PrecipType precipType) {
    boolean isCumulative = precipType == PrecipType.CUMULATIVE_PRECIP;
    boolean isIncremental = precipType == PrecipType.INCREMENTAL_PRECIP;
    boolean isIn = USCustomary.INCH.equals(units);
    boolean isMm = MILLI(METRE).equals(units);
    return isCumulative && isIn
           ? unitsCumInch
           : isCumulative && isMm
           ? unitsCumMm
           : isIncremental && isIn
           ? unitsIncInch
           : isIncremental && isMm
           ? unitsIncMm
           : unitsInvalid;
  }

  private static String depthUnitsKey(Unit<?> units) {
    // Serves both SWE and ET gages, which share the plain inch and millimetre labels.
    return USCustomary.INCH.equals(units)
         ? unitsInch
         : MILLI(METRE).equals(units)
         ? unitsMm
         : unitsInvalid;
  }
      
  private static String temperatureUnitsKey(Unit<?> units) {
    return USCustomary.FAHRENHEIT.equals(units)
         ? unitsFahrenheit
         : Units.CELSIUS.equals(units)
         ? unitsCelsius
         : unitsInvalid;
  }

  private static String stageUnitsKey(Unit<?> units) {
    return USCustomary.FOOT.equals(units)
         ? unitsFeet
         : METRE.equals(units)
         ? unitsMetres
         : unitsInvalid;
  }

  private static String radiationUnitsKey(Unit<?> units) {
    // Rebuilds the langley rate with the same operations and factor as unitsByLabel, so equals can
    // match the stored unit.
    return JOULE.divide(SQUARE_METRE).multiply(41840).divide(MINUTE).equals(units)
         ? unitsLangley
         : WATT.divide(SQUARE_METRE).equals(units)
         ? unitsWattsPerM2
         : unitsInvalid;
  }

  private static String windUnitsKey(Unit<?> units) {
    // Wind speed is the only type with four choices; each is tested against a unit built like its
    // unitsByLabel entry.
    return USCustomary.MILE.divide(HOUR).equals(units)
         ? unitsMph
         : USCustomary.FOOT.divide(SECOND).equals(units)
         ? unitsFeetPerSec
         : KILO(METRE).divide(HOUR).equals(units)
         ? unitsKph
         : METRE.divide(SECOND).equals(units)
         ? unitsMetresPerSec
         : unitsInvalid;
  }

  private static String pressureUnitsKey(Unit<?> units) {
    return NonSI.INCH_OF_MERCURY.equals(units)
         ? unitsInchesMercury
         : KILO(PASCAL).equals(units)
         ? unitsKpa
         : unitsInvalid;
  }

  private static String altitudeUnitsKey(Unit<?> units) {
    return USCustomary.MILE.equals(units)
         ? unitsMiles
         : KILO(METRE).equals(units)
         ? unitsKilometres
         : unitsInvalid;
  }

  private static String percentUnitsKey(Unit<?> units) {
    // Serves both humidity and percent gages, which share the single percent label.
    return PERCENT.equals(units)
         ? unitsPercent
         : unitsInvalid;
  }

  private static String sedimentUnitsKey(Unit<?> units) {
    // Metric tons are matched as 1000 kilograms, the same expression stored in unitsByLabel.
    return USCustomary.TON.equals(units)
         ? unitsTons
         : KILOGRAM.multiply(1000.0).equals(units)
         ? unitsMetricTons
         : unitsInvalid;
  }

  private static String cropUnitsKey(Unit<?> units) {
    // The crop coefficient's only choice is ONE, the same unit getUnit returns when nothing
    // matches.
    return AbstractUnit.ONE.equals(units)
         ? unitsDimensionless
         : unitsInvalid;
  }

  private static String concentrationUnitsKey(Unit<?> units) {
    return MILLI(GRAM).divide(LITRE).equals(units)
         ? unitsConcentration
         : unitsInvalid;
  }

  private static String sunshineUnitsKey(Unit<?> units) {
    return HOUR.equals(units)
         ? unitsHours
         : unitsInvalid;
  }

  public Unit<?> getUnit() {
    // A null selection and any label missing from unitsByLabel, the invalid label included, both
    // give ONE, so from the unit alone they look like the crop coefficient's dimensionless choice.
    String key = getSelectedValue();
    if (key == null) {
      return AbstractUnit.ONE;
    }

    return unitsByLabel.getOrDefault(key, AbstractUnit.ONE);
  }

  /** The label of the selected units, as the unit tables key them. */
  public String getSelectedUnitKey() {
    // Unlike getUnit, this keeps incremental and cumulative precipitation apart, since they share
    // one unit; it returns null when nothing is selected.
    return (String) getSelectedItem();
  }
}
