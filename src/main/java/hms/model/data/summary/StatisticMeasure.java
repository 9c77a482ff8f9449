/*
 * Holds one summary statistic: a StatisticType, a value that is either an HecDouble or an HecTime,
 * and a units label. Measures are built directly by summary classes, copied, or read back from an
 * XML element. appendTo writes them as XML after converting numeric values in place to the
 * requested unit system. Conversion maps each known unit label to its metric or English
 * counterpart and scales the value by a factor from HecDataConversion. Ordering and equality go by
 * type first, then value, then units for numbers.
 */
package hms.model.data.summary;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.data.DataUtil;

import org.jdom.Element;

public class StatisticMeasure
  implements Comparable {
  private StatisticType type;
  private Object value;
  private String units;

  /**
   * A null units label is stored as an empty string, which later makes convertUnits leave the
   * value alone.
   */
  public StatisticMeasure(StatisticType type, Object value, String units) {
    this.type = type;
    this.value = value;
    this.units = units;
    if (this.units == null) {
      this.units = "";
    }
  }

  /**
   * Values are copied into new HecDouble or HecTime objects, so converting the copy leaves the
   * source unchanged. A value of any other kind becomes null.
   */
  public StatisticMeasure(StatisticMeasure aMeasure) {
    this.type = aMeasure.getType();

    Object aValue = aMeasure.getValue();
    if (aValue instanceof HecDouble) {
      this.value = new HecDouble( (HecDouble) aMeasure.getValue());
    }
    else if (aValue instanceof HecTime) {
      this.value = new HecTime( (HecTime) aMeasure.getValue());
    }
    else {
      this.value = null;
    }

    this.units = aMeasure.getUnits();
    if (this.units == null) {
      this.units = "";
    }
  }

  /**
   * A value that parses as a defined time becomes an HecTime and leaves units null. Anything else
   * is parsed as a number with unit system 2 and takes its units from the units attribute, or an
   * empty string when that is absent.
   */
  public StatisticMeasure(Element element) {
    this.type = StatisticType.fromInternalName(element.getAttributeValue("type"));
    String temp = element.getAttributeValue("value");

    HecTime aTime = null;
    // Text that is not a time throws NumberFormatException here; it is caught so the numeric path
    // below runs instead.
    try {
      aTime = new HecTime(temp);
    }
    catch(NumberFormatException e) {

    }
    if (aTime != null && aTime.isDefined()) {
      this.value = aTime;
    }
    else {
      ParameterValue pValue = new ParameterValue();
      pValue.setUnitSystem(2);
      if (pValue.parse(temp, 2) < -1) {
        this.value = new HecDouble();
      }
      this.value = new HecDouble(pValue.getValue());
      this.units = element.getAttributeValue("units");
      if (this.units == null) {
        this.units = "";
      }
    }
  }

  /**
   * True only for another StatisticMeasure of the same type whose values are either two equal
   * numbers with units equal ignoring case, or two times that are equalTo each other, with units
   * ignored. A null or non-measure argument gives false.
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    try {
      StatisticMeasure aMeasure = (StatisticMeasure) obj;
      if (aMeasure != null && this.type.equals(aMeasure.getType())) {
        if (this.value instanceof HecDouble &&
            aMeasure.getValue() instanceof HecDouble) {
          if ( ( (HecDouble) this.value).equals( (HecDouble) aMeasure.getValue()) &&
              this.units.toUpperCase().equals(aMeasure.getUnits().toUpperCase())) {
            result = true;
          }
        }
        else if (this.value instanceof HecTime &&
                 aMeasure.getValue() instanceof HecTime) {
          if ( ( (HecTime) this.value).equalTo( (HecTime) aMeasure.getValue())) {
            result = true;
          }
        }
      }
    }
    catch (ClassCastException e) {
    }
    return result;
  }

  /**
   * Orders by type, then by numeric value and case-insensitive units, or by time. A
   * ClassCastException from mixed value kinds is caught, and the result reached so far, the type
   * comparison, is returned.
   */
  public int compareMeasure(StatisticMeasure aMeasure) {
    int result = -1;
    try {
      result = this.type.compareTo(aMeasure.getType());
      if (result == 0) {
        if (this.value instanceof HecDouble) {
          result = ( (HecDouble) this.value).compareTo(
              (HecDouble) aMeasure.getValue());
          if (result == 0) {
            result = this.units.toUpperCase().compareTo(aMeasure.getUnits().toUpperCase());
          }
        }
        else if (this.value instanceof HecTime) {
          result = ( (HecTime) this.value).compareTimes( (HecTime) aMeasure.getValue());
        }
      }
    }
    catch (ClassCastException e) {
    }

    return result;
  }

  /**
   * Converts this measure in place before writing, so its value and units remain in the new system
   * after the call. Numbers are written with precision 7 plus a units attribute; times get no
   * units attribute.
   */
  public void appendTo(Element rootElement, int units) {
    this.convertUnits(units);

    Element element = new Element("StatisticMeasure");
    element.setAttribute("type", this.type.toString());
    element.setAttribute("displayString", this.type.getDisplayName());

    if (this.value instanceof HecDouble) {
      ParameterValue pValue = new ParameterValue();
      pValue.setValue( (HecDouble) this.value);
      pValue.setPrecision(7);
      element.setAttribute("value", pValue.format(2));
      if (this.units != null) {
        element.setAttribute("units", this.units);
      }
    }
    else if (this.value instanceof HecTime) {
      element.setAttribute("value", ( (HecTime) value).toString(4));
    }
    rootElement.addContent(element);
  }

  /**
   * Only a number with a non-empty units label that HecDataConversion places in a different unit
   * system is converted. The label is then replaced by its counterpart.
   */
  public void convertUnits(int newUnits) {
    if (this.units == null || this.units.length() == 0) {
      return;
    }

    if (value instanceof HecTime) {
      return;
    }

    if (HecDataConversion.getUnitSystem(units)==newUnits) {

        return;
   }

    String newUnitName = this.convertedUnits(this.units);
    double conversionFactor = this.conversionFactor(this.units);

    // The multiply works in place, so any other holder of this HecDouble sees the changed value.
    HecDouble currentValue = (HecDouble) this.value;
    currentValue.multiply(conversionFactor);

    this.units = newUnitName;
  }

  /**
   * Labels not listed keep a factor of 1.0, leaving the value unchanged.
   */
  private double conversionFactor(String unitName) {
    double result = 1.0;

    if (unitName.equals("MM")) {
      result = HecDataConversion.conversionFactor(101, 201);
    }
    else if (unitName.equals("M")) {
      result = HecDataConversion.conversionFactor(100, 200);
    }
    else if (unitName.equals("M3")) {
      result = HecDataConversion.conversionFactor(122, 222) / 1000.0;
    }
    else if (unitName.equals("M3/S")) {
      result = HecDataConversion.conversionFactor(120, 220);
    }
    else if (unitName.equals("TONNES")) {
      result = HecDataConversion.conversionFactor(171, 271);
    }
    else if (unitName.equals("IN")) {
      result = HecDataConversion.conversionFactor(201, 101);
    }
    else if (unitName.equals("FT")) {
      result = HecDataConversion.conversionFactor(200, 100);
    }
    else if (unitName.equals("AC-FT")) {
      result = HecDataConversion.conversionFactor(222, 122) * 1000.0;
    }
    else if (unitName.equals("CFS")) {
      result = HecDataConversion.conversionFactor(220, 120);
    }
    else if (unitName.equals("TONS")) {
      result = HecDataConversion.conversionFactor(271, 171);
    }
    return result;
  }

  /**
   * MG/L maps to itself, and any other unlisted label maps to an empty string.
   */
  private String convertedUnits(String unitName) {
    String result = "";

    if (unitName.equals("MM")) {
      result = "IN";
    }
    else if (unitName.equals("M")) {
      result = "FT";
    }
    else if (unitName.equals("M3")) {
      result = "AC-FT";
    }
    else if (unitName.equals("M3/S")) {
      result = "CFS";
    }
    else if (unitName.equals("TONNES")) {
      result = "TONS";
    }
    else if (unitName.equals("IN")) {
      result = "MM";
    }
    else if (unitName.equals("FT")) {
      result = "M";
    }
    else if (unitName.equals("AC-FT")) {
      result = "M3";
    }
    else if (unitName.equals("CFS")) {
      result = "M3/S";
    }
    else if (unitName.equals("TONS")) {
      result = "TONNES";
    }
  else if (unitName.equals("MG/L")) {
    result = "MG/L";
  }
    return result;
  }

  public StatisticType getType() {
    return this.type;
  }

  public Object getValue() {
    return this.value;
  }

  public String getUnits() {
    return this.units;
  }

  /**
   * Numbers are formatted through ParameterValue, times through DataUtil.formatTime, and anything
   * else through toString.
   */
  public String getDisplayValue() {
    String result = "";

    if (value instanceof HecDouble) {
      ParameterValue pValue = new ParameterValue();
      pValue.setValue( (HecDouble) this.value);
      result = pValue.toString();
    }
    else if (value instanceof HecTime) {
      result = DataUtil.formatTime( (HecTime) value, false);
    }
    else {
      result = value.toString();
    }
    return result;
  }

  /**
   * Casts without a check, so comparing with an object that is not a StatisticMeasure throws
   * ClassCastException.
   */
  @Override
  public int compareTo(Object o) {
    return this.compareMeasure( (StatisticMeasure) o);
  }
}
