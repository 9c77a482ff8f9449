package hms.gui.choice;

import hms.gui.dsspath.ComboBox;
import hms.model.data.VariableUnits;
import hms.model.data.grid.DataType;

import java.util.Set;

import javax.measure.Unit;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * A list of the units that can be used with a given quantity.
 * Quantity specified in {@link DataType}
 */
public class UnitComboBox extends ComboBox<String>
{
    private final VariableUnits model;

    /**
     * Creates a unit combo box from the provided data type.
     * The dimensionless unit is shown as the none item.
     * @param quantity type where the unit is stored in
     */
    public UnitComboBox(DataType quantity)
    {
        this.model = VariableUnits.forType(quantity);

        //Temperature units
        boolean supportsTemp = getFont().canDisplayUpTo(Units.CELSIUS.toString()) == -1;
        setItems(units().stream()
                         .map(Unit::toString)
                         .map(name -> {
                             if (!supportsTemp)
                             {
                                 // When the symbol cannot be drawn, the Celsius label is rewritten
                                 // with a degree sign and a space before "C".
                                 return name.replace(Units.CELSIUS.toString(), "°" + " C");
                             }
                             return name;
                         })
                         .map(name -> name.replace("one", noneItem))
                         .sorted()
                         .toList());
        setValue(noneItem);
    }

    private Set<Unit<?>> units()
    {
        return this.model.supportedUnits();
    }

    public Unit<?> selectedUnit()
    {
        String selected = value();
        // Selections with no matching unit label fall back to the dimensionless unit ONE.
        return units().stream()
                .filter(unit -> label(unit).equals(selected))
                .findFirst()
                .orElse(AbstractUnit.ONE);
    }

    public void select(Unit<?> unit)
    {
        // Selects by the unit's label as shown in the list, including a changed Celsius or "none".
        setValue(label(unit));
    }

    private String label(Unit<?> unit)
    {
        String name = unit.toString();
        if (getFont().canDisplayUpTo(Units.CELSIUS.toString()) != -1)
        {
            name = name.replace(Units.CELSIUS.toString(), "°" + " C");
        }
        return name.replace("one", noneItem);
    }


}
