/*
 * Shows each subbasin that uses BaseflowMethod LINEAR_RESERVOIR or MESH_LINEAR_RESERVOIR_INTERFLOW
 * as one row of 21 columns. The columns are the name, the layer count, the initial type, and then
 * a six-column block (type, initial flow, initial rate, fraction, coefficient, steps) for each of
 * three layers. reload rebuilds the headers, rows and listeners. getValueAt, setValueAt and
 * isCellModified map a column index to the matching getter, setter or change flag of the row's
 * LinResEditModel. isCellEditable locks the blocks of unused layers and the initial-value columns
 * that the chosen initial type does not use.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.LinearReservoirParameter;
import hms.model.basin.transform.TransformMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * LinearReservoirTableModel is table model for baseflow linear reservoir method model events.
 */
public class LinearReservoirTableModel extends BasinElementTableModel2 {

  /**
   * LinearReservoirTableModel constructor.
   *
   * @param context the table container context
   */
  LinearReservoirTableModel(ComputationBuilder context) {
    super(context);
  }

  /**
   * Rows exist only after this runs. Each call clears items and rebuilds the headers, column
   * classes, rows and listeners from the current basin.
   */
  @Override
  public void reload() {
    // A unit system of 1 picks the _EN keys for the three initial-flow and three initial-rate
    // headers, and any other value picks _SI. Both arrays hold 21 entries in the same order, and
    // the index tests below depend on that order.
    if (basinManager.getUnitSystem() == 1) {
      this.columnNames = new String[] {
          Messages.getText("Global_LinRes_Subbasin"),
          Messages.getText("Global_LinRes_Layers"),
          Messages.getText("Global_LinRes_InitialType"),
          Messages.getText("Global_LinRes_Layer1Type"),
          Messages.getText("Global_LinRes_InitialFlow1_EN"),
          Messages.getText("Global_LinRes_InitialRate1_EN"),
          Messages.getText("Global_LinRes_Fraction1"),
          Messages.getText("Global_LinRes_Coefficient1"),
          Messages.getText("Global_LinRes_Steps1"),
          Messages.getText("Global_LinRes_Layer2Type"),
          Messages.getText("Global_LinRes_InitialFlow2_EN"),
          Messages.getText("Global_LinRes_InitialRate2_EN"),
          Messages.getText("Global_LinRes_Fraction2"),
          Messages.getText("Global_LinRes_Coefficient2"),
          Messages.getText("Global_LinRes_Steps2"),
          Messages.getText("Global_LinRes_Layer3Type"),
          Messages.getText("Global_LinRes_InitialFlow3_EN"),
          Messages.getText("Global_LinRes_InitialRate3_EN"),
          Messages.getText("Global_LinRes_Fraction3"),
          Messages.getText("Global_LinRes_Coefficient3"),
          Messages.getText("Global_LinRes_Steps3")
      };
    } else {
      this.columnNames = new String[] {
          Messages.getText("Global_LinRes_Subbasin"),
          Messages.getText("Global_LinRes_Layers"),
          Messages.getText("Global_LinRes_InitialType"),
          Messages.getText("Global_LinRes_Layer1Type"),
          Messages.getText("Global_LinRes_InitialFlow1_SI"),
          Messages.getText("Global_LinRes_InitialRate1_SI"),
          Messages.getText("Global_LinRes_Fraction1"),
          Messages.getText("Global_LinRes_Coefficient1"),
          Messages.getText("Global_LinRes_Steps1"),
          Messages.getText("Global_LinRes_Layer2Type"),
          Messages.getText("Global_LinRes_InitialFlow2_SI"),
          Messages.getText("Global_LinRes_InitialRate2_SI"),
          Messages.getText("Global_LinRes_Fraction2"),
          Messages.getText("Global_LinRes_Coefficient2"),
          Messages.getText("Global_LinRes_Steps2"),
          Messages.getText("Global_LinRes_Layer3Type"),
          Messages.getText("Global_LinRes_InitialFlow3_SI"),
          Messages.getText("Global_LinRes_InitialRate3_SI"),
          Messages.getText("Global_LinRes_Fraction3"),
          Messages.getText("Global_LinRes_Coefficient3"),
          Messages.getText("Global_LinRes_Steps3")
      };
    }

    // Every column reports String, but setValueAt casts columns 1, 8, 14 and 20 to Integer. Those
    // columns' editors must therefore return Integer values, or the cast throws
    // ClassCastException.
    this.columnClasses = new Class[this.columnNames.length];
    Arrays.fill(this.columnClasses, String.class);

    // 1 -- Dispose of all old entries
    this.items.clear();

    // 2 -- repopulate the list
    BaseflowMethod[] methods = new BaseflowMethod[] {
        BaseflowMethod.LINEAR_RESERVOIR,
        BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW
    };

    // A subbasin found under both methods is kept only once, and non-subbasin elements are
    // filtered out. LinkedHashSet keeps row order: all LINEAR_RESERVOIR subbasins come first, then
    // any new MESH_LINEAR_RESERVOIR_INTERFLOW ones.
    Set<Subbasin> subbasins = new LinkedHashSet<>();
    for (BaseflowMethod method : methods) {
      subbasins.addAll(basinManager.getElementsByMethod(method).stream()
          .filter(Subbasin.class::isInstance)
          .map(Subbasin.class::cast)
          .toList());
    }

    // A subbasin whose getBaseflow returns null gets no row. Every other method casts rows to
    // LinResEditModel, so this factory must return that type for these baseflows.
    subbasins.forEach(subbasin -> Optional.ofNullable(subbasin.getBaseflow())
        .ifPresent(baseflow -> this.items.add(
            ElementView.createBaseflowView(baseflow))));

    // 3 -- listen to every element of the basin
    basinManager.getAllElements().forEach(this::addListener);

    // Row listeners are added only after the element listeners.
    this.items.forEach(x -> x.addPropertyChangeListener(this));
  }

  /**
   * Returns a new list of twelve parameter labels, four per layer in the order fraction, initial
   * baseflow, initial flow ratio, route coefficient. These are not the 21 headers held in
   * columnNames.
   */
  @Override
  public List<String> getColumnNames() {
    return new ArrayList<>(Arrays.asList(

        LinearReservoirParameter.GW1_BASEFLOW_FRACTION.getLabel(false),
        LinearReservoirParameter.GW1_INITIAL_BASEFLOW.getLabel(false),
        LinearReservoirParameter.GW1_INITIAL_FLOW_RATIO.getLabel(false),
        LinearReservoirParameter.GW1_ROUTE_COEFFICIENT.getLabel(false),

        LinearReservoirParameter.GW2_BASEFLOW_FRACTION.getLabel(false),
        LinearReservoirParameter.GW2_INITIAL_BASEFLOW.getLabel(false),
        LinearReservoirParameter.GW2_INITIAL_FLOW_RATIO.getLabel(false),
        LinearReservoirParameter.GW2_ROUTE_COEFFICIENT.getLabel(false),

        LinearReservoirParameter.GW3_BASEFLOW_FRACTION.getLabel(false),
        LinearReservoirParameter.GW3_INITIAL_BASEFLOW.getLabel(false),
        LinearReservoirParameter.GW3_INITIAL_FLOW_RATIO.getLabel(false),
        LinearReservoirParameter.GW3_ROUTE_COEFFICIENT.getLabel(false)
    ));
  }

  /**
   * Column 0 (the name) and any index past 20 are ignored. Layer n's block starts at column 3 +
   * 6(n-1). For example, column 16 is 15 + 1, the second field of layer 3, so it goes to
   * setInitialFlow3. A row index outside items throws from List.get.
   */
  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    LinResEditModel linResEditModel = (LinResEditModel) this.items
        .get(rowIndex);

    if (1 == columnIndex) {
      linResEditModel.setNumberOfLayers((Integer)value);

    } else if (2 == columnIndex) {
      linResEditModel.setInitialMethod((String)value);

    } else if (3 == columnIndex) {
      linResEditModel.setLayer1Type((String)value);

    } else if (4 == columnIndex) {
      linResEditModel.setInitialFlow1((String)value);

    } else if (5 == columnIndex) {
      linResEditModel.setInitialRate1((String)value);

    } else if (6 == columnIndex) {
      linResEditModel.setFraction1((String)value);

    } else if (7 == columnIndex) {
      linResEditModel.setCoefficient1((String)value);;

    } else if (8 == columnIndex) {
      linResEditModel.setSteps1((Integer)value);

    } else if (9 == columnIndex) {
      linResEditModel.setLayer2Type((String)value);

    } else if (10 == columnIndex) {
      linResEditModel.setInitialFlow2((String)value);

    } else if (11 == columnIndex) {
      linResEditModel.setInitialRate2((String)value);

    } else if (12 == columnIndex) {
      linResEditModel.setFraction2((String)value);

    } else if (13 == columnIndex) {
      linResEditModel.setCoefficient2((String)value);

    } else if (14 == columnIndex) {
      linResEditModel.setSteps2((Integer)value);

    } else if (15 == columnIndex) {
      linResEditModel.setLayer3Type((String)value);

    } else if (16 == columnIndex) {
      linResEditModel.setInitialFlow3((String)value);

    } else if (17 == columnIndex) {
      linResEditModel.setInitialRate3((String)value);

    } else if (18 == columnIndex) {
      linResEditModel.setFraction3((String)value);

    } else if (19 == columnIndex) {
      linResEditModel.setCoefficient3((String)value);

    } else if (20 == columnIndex) {
      linResEditModel.setSteps3((Integer)value);
    }
  }

  /**
   * Uses the same column layout as setValueAt. Any index above 20 returns null.
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    LinResEditModel linResEditModel = (LinResEditModel) this.items
        .get(rowIndex);
    if (0 == columnIndex) {
      return linResEditModel.getName();

    // ------  Layer Specific Model Data Set -----------------------------
    } else if (1 == columnIndex) {
      return linResEditModel.getNumberOfLayers();

    } else if (2 == columnIndex) {
      return linResEditModel.getInitialMethod();

    } else if (3 == columnIndex) {
      return linResEditModel.getLayer1Type();

    } else if (4 == columnIndex) {
      return linResEditModel.getInitialFlow1();

    } else if (5 == columnIndex) {
      return linResEditModel.getInitialRate1();

    } else if (6 == columnIndex) {
      return linResEditModel.getFraction1();

    } else if (7 == columnIndex) {
      return linResEditModel.getCoefficient1();

    } else if (8 == columnIndex) {
      return linResEditModel.getSteps1();

    } else if (9 == columnIndex) {
      return linResEditModel.getLayer2Type();

    } else if (10 == columnIndex) {
      return linResEditModel.getInitialFlow2();

    } else if (11 == columnIndex) {
      return linResEditModel.getInitialRate2();

    } else if (12 == columnIndex) {
      return linResEditModel.getFraction2();

    } else if (13 == columnIndex) {
      return linResEditModel.getCoefficient2();

    } else if (14 == columnIndex) {
      return linResEditModel.getSteps2();

    } else if (15 == columnIndex) {
      return linResEditModel.getLayer3Type();

    } else if (16 == columnIndex) {
      return linResEditModel.getInitialFlow3();

    } else if (17 == columnIndex) {
      return linResEditModel.getInitialRate3();

    } else if (18 == columnIndex) {
      return linResEditModel.getFraction3();

    } else if (19 == columnIndex) {
      return linResEditModel.getCoefficient3();

    } else if (20 == columnIndex) {
      return linResEditModel.getSteps3();
    }
    return null;
  }

  /**
   * Column 0 is never reported as modified. Columns 1 to 20 use the row's change flag for that
   * field, and any other index returns true.
   */
  @Override
  public boolean isCellModified(int rowIndex, int columnIndex) {
    LinResEditModel linResEditModel = (LinResEditModel) this.items
        .get(rowIndex);
    if (0 == columnIndex) {
      return false;
    }
    if (1 == columnIndex) {
      return linResEditModel.isNumberOfLayersChanged();
    }
    if (2 == columnIndex) {
      return linResEditModel.isInitialMethodChanged();
    }
    if (3 == columnIndex) {
      return linResEditModel.isLayer1TypeChanged();
    }
    if (4 == columnIndex) {
      return linResEditModel.isInitialFlow1Changed();
    }
    if (5 == columnIndex) {
      return linResEditModel.isInitialRate1Changed();
    }
    if (6 == columnIndex) {
      return linResEditModel.isFraction1Changed();
    }
    if (7 == columnIndex) {
      return linResEditModel.isCoefficient1Changed();
    }
    if (8 == columnIndex) {
      return linResEditModel.isSteps1Changed();
    }
    if (9 == columnIndex) {
      return linResEditModel.isLayer2TypeChanged();
    }
    if (10 == columnIndex) {
      return linResEditModel.isInitialFlow2Changed();
    }
    if (11 == columnIndex) {
      return linResEditModel.isInitialRate2Changed();
    }
    if (12 == columnIndex) {
      return linResEditModel.isFraction2Changed();
    }
    if (13 == columnIndex) {
      return linResEditModel.isCoefficient2Changed();
    }
    if (14 == columnIndex) {
      return linResEditModel.isSteps2Changed();
    }
    if (15 == columnIndex) {
      return linResEditModel.isLayer3TypeChanged();
    }
    if (16 == columnIndex) {
      return linResEditModel.isInitialFlow3Changed();
    }
    if (17 == columnIndex) {
      return linResEditModel.isInitialRate3Changed();
    }
    if (18 == columnIndex) {
      return linResEditModel.isFraction3Changed();
    }
    if (19 == columnIndex) {
      return linResEditModel.isCoefficient3Changed();
    }
    if (20 == columnIndex) {
      return linResEditModel.isSteps3Changed();
    }
    return true;
  }

  /**
   * Checks run in order. The name column is always locked. Next, columns beyond the layer count
   * are locked: 1 layer locks 9 and up, and 2 layers lock 15 and up. Then the initial type
   * decides. FlowPerArea locks the initial-flow columns 4, 10 and 16, and Flow locks the
   * initial-rate columns 5, 11 and 17. If the subbasin transform is not TWO_D_DIFFUSION_WAVE, the
   * layer-type columns 3, 9 and 15 are locked too. Any other initial type leaves the column
   * editable.
   */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex == 0) { // subbasin name
      return false;
    }

    LinResEditModel linResEditModel = (LinResEditModel) this.items.get(
        rowIndex);
    // adjust for number of layers
    if (linResEditModel.getNumberOfLayers() == 1 && columnIndex > 8) {
      return false;
    } else if (linResEditModel.getNumberOfLayers() == 2 && columnIndex > 14) {
      return false;
    }

    // Example: with two layers, the Flow initial type and a transform that is not 2D, column 10 is
    // editable, column 11 is not, and column 16 was already locked by the layer check.
    // getInitialMethod must not return null here, because equals is called on it.
    if (linResEditModel.getInitialMethod().equals(
        Messages.getText("BLR_InitialType_FlowPerArea_L")) && !TransformMethod.TWO_D_DIFFUSION_WAVE.equals(
        linResEditModel.getSubbasin().getTransformMethod())) {
      return columnIndex != 4 && columnIndex != 10 && columnIndex != 16 && columnIndex != 3 && columnIndex != 9 && columnIndex != 15;
    } else if (linResEditModel.getInitialMethod().equals(
        Messages.getText("BLR_InitialType_Flow_L")) && !TransformMethod.TWO_D_DIFFUSION_WAVE.equals(
        linResEditModel.getSubbasin().getTransformMethod())) {
      return columnIndex != 5 && columnIndex != 11 && columnIndex != 17 && columnIndex != 3 && columnIndex != 9 && columnIndex != 15;
    } else if (linResEditModel.getInitialMethod().equals(
        Messages.getText(
            "BLR_InitialType_FlowPerArea_L"))) {
      return columnIndex != 4 && columnIndex != 10 && columnIndex != 16;
    } else if (linResEditModel.getInitialMethod().equals(
        Messages.getText("BLR_InitialType_Flow_L"))) {
      return columnIndex != 5 && columnIndex != 11 && columnIndex != 17;
    } else {
      return true;
    }
  }
}
