/*
 * Holds numeric values by descriptor for one basin key, where unset and NaN values both count as
 * missing; equality covers the key and every stored value.
 */
package hms.db;

import hms.model.Descriptor;
import hms.model.basin.definition.BasinInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ParameterSet {

  private final BasinInfo key;
  private final Map<Descriptor, Double> values = new HashMap<>();

  private ParameterSet(final BasinInfo key) {this.key = key;}

  public static ParameterSet of(final BasinInfo basinInfo) {
    return new ParameterSet(basinInfo);
  }

  public BasinInfo getKey() {
    return key;
  }

  public void setValue(final Descriptor elem, final double value) {
    values.put(elem, value);
  }

  public double getValue(final Descriptor elem) {
    // Descriptors never set read as NaN, the same marker that allMissing treats as missing.
    return values.getOrDefault(elem, Double.NaN);
  }

  /**
   * Returns true for an empty map too, since the loop then finds no non-NaN value.
   */
  public boolean allMissing() {
    for (Double v : values.values()) {
      if (!Double.isNaN(v)) {
        return false;
      }
    }
    return true;
  }

  public boolean hasValue() {
    return !allMissing();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ParameterSet that = (ParameterSet) o;
    return Objects.equals(key, that.key) && values.equals(that.values);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, values);
  }
}
