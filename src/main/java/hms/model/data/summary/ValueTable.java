/*
 * Holds a list of values as strings, together with a name, unit and source parameter. It hands the
 * values back either raw or, when the source is a ModelParameter, reformatted as numbers. Both
 * setValues overloads replace the whole list.
 */
package hms.model.data.summary;

import hms.model.Parameter;
import hms.model.ModelParameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ValueTable
{
  private String name = "";
  private Parameter<?> source = null;
  private final List<String> values = new ArrayList<>();
  private String unit = "";
  

  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setSource(Parameter<?> parameter)
  {
    this.source = parameter;
  }
  
  public String[] getValues()
  {
    // Returns a new array on each call, so changing it does not change the stored list.
    return this.values.toArray(i -> new String[i]);
  }
  
  public String[] getFormattedValues()
  {
    if ((this.source instanceof ModelParameter))
    {
      String[] result = new String[this.values.size()];
      // Integer parameters print with no decimals, others with three: 1.23456 becomes 1.235.
      String pattern = ((ModelParameter) this.source).isInteger() ? "#" : "0.000";
      
      NumberFormat format = new DecimalFormat(pattern);
      
      for (int i = 0; i < result.length; i++) {
        try
        {
          result[i] = format.format(Double.parseDouble(this.values.get(i)));
        }
        catch (NumberFormatException ex)
        {
          // A value that does not parse as a number shows as an empty string instead of failing
          // the whole table.
          result[i] = "";
        }
      }
      return result;
    }
    return getValues();
  }
  
  public void setValues(String[] values)
  {
    this.values.clear();
    // The elements are copied into the list, so later changes to the caller's array do not reach
    // it.
    this.values.addAll(Arrays.asList(values));
  }
  
  public void setValues(double[] values)
  {
    this.values.clear();
    for (double value : values) {
      // Stored in Java's default text form, so 1 becomes "1.0".
      this.values.add(String.valueOf(value));
    }
  }
  
  public void setUnit(String unit)
  {
    this.unit = unit;
  }
}
