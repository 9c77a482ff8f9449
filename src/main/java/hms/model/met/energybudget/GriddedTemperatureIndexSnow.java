/*
 * Per-subbasin element of the gridded temperature-index method. It holds eight settings: seven
 * grid names and a default-initial-values flag. It fills them from parsed lines or from another
 * element, and it lists the named grids as GageReferences in a DataSource2. When a data set is
 * renamed, importData updates the matching name. applyBasin copies all eight settings onto the
 * subbasin's basin-side gridded temperature-index snow object. This element only carries settings:
 * computeSnowMelt reports an error and writeReport writes nothing.
 */
package hms.model.met.energybudget;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.grid.DataType;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Logger;

/**
 * Gridded Temperature Index gridded subbasin method
 * @deprecated
 */
@Deprecated
public class GriddedTemperatureIndexSnow extends AbstractSnowMethod {
  private static Logger logger = Logger.getLogger(GriddedTemperatureIndexSnow.class.getName());
  private String coldContentGridName;
  private String coldContentATIGridName;
  /**
   * Filled from the InterceptionGridName key, registered as STORAGE_CAPACITY data, and passed to
   * the basin as the interception grid name.
   */
  private String storageCapacityGridName;
  private String liquidWaterGridName;
  private String meltRateGridName;
  private String snowWaterEquivalentGridName;
  /**
   * Starts false in a new element; the copy constructor takes the source element's value.
   */
  private boolean useDefaultInitialValues;
  private String elevationGridName;

  public GriddedTemperatureIndexSnow(int id, SubbasinMet subbasinMet, SnowmeltMethod snowmelt) {
    super(id, subbasinMet, snowmelt);
  }

  public GriddedTemperatureIndexSnow(GriddedTemperatureIndexSnow fromSnow, SubbasinMet subbasinMet, SnowmeltMethod snow) {
    // The superclass copies its own state first; then each of the eight settings here is read from
    // the source through its synchronized getter.
    super(fromSnow, subbasinMet, snow);

    coldContentGridName = fromSnow.getColdContentGridName();
    coldContentATIGridName = fromSnow.getColdContentATIGridName();
    storageCapacityGridName = fromSnow.getStorageCapacityGridName();
    liquidWaterGridName = fromSnow.getLiquidWaterGridName();
    meltRateGridName = fromSnow.getMeltRateGridName();
    snowWaterEquivalentGridName = fromSnow.getSnowWaterEquivalentGridName();
    useDefaultInitialValues = fromSnow.isUseDefaultInitialValues();
    elevationGridName = fromSnow.getElevationGridName();
  }

  @Override
  public SnowMethod getMethod() {
    return SnowMethod.GRIDDED_TEMPERATURE_INDEX;
  }

  @Override
  public void collectData(DataSource2 dataSource) {
    // The superclass adds its references first. Below, one reference is added for each grid name
    // that is non-null and non-empty, tagged with its DataType.
    super.collectData(dataSource);
    String s;
    s = getColdContentATIGridName();
    if ((s != null) && (s.length() > 0)) {
      dataSource.add(new GageReference(dataSource, s, DataType.COLD_CONTENT_ATI));
    }
    s = getColdContentGridName();
    if ((s != null) && (s.length() > 0)) {
      dataSource.add(new GageReference(dataSource, s, DataType.COLD_CONTENT));
    }
    s = getElevationGridName();
    if ((s != null) && (s.length() > 0)) {
      dataSource.add(new GageReference(dataSource, s, DataType.ELEVATION));
    }
    s = getStorageCapacityGridName();
    if ((s != null) && (s.length() > 0)) {
      // The storage-capacity name, set from the InterceptionGridName key, is registered as
      // STORAGE_CAPACITY data.
      dataSource.add(new GageReference(dataSource, s, DataType.STORAGE_CAPACITY));
    }
    s = getLiquidWaterGridName();
    if ((s != null) && (s.length() > 0)) {
      dataSource.add(new GageReference(dataSource, s, DataType.LIQUID_WATER_CONTENT));
    }
    s = getMeltRateGridName();
    if ((s != null) && (s.length() > 0)) {
      dataSource.add(new GageReference(dataSource, s, DataType.MELT_RATE_ATI));
    }
    s = getSnowWaterEquivalentGridName();
    if ((s != null) && (s.length() > 0)) {
      dataSource.add(new GageReference(dataSource, s, DataType.SNOW_WATER_EQUIVALENT));
    }
  }

  @Override
  public MetComponentType getCategory() {
    return MetComponentType.GRIDDED_TEMPERATURE_INDEX_SNOW;
  }

    /*
     * Not used to compute snowmelt for this method; reports a programmer error.
     * @return -1
     */
  @Override
  public int computeSnowMelt() {
    ErrorProcessor.notifyError(
            "Programmer Error: GriddedTemperatureIndexSnow.compute should not be called to compute snow melt.",
            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    return -1;
  }

  @Override
  public synchronized int writeReport(PrintWriter printWriter) {
    // Writes nothing to the report and returns 0.
    return 0;
  }

  @Override
  public void readProperties(List<ParsedLine> list) {
    // Notifications stay off for the whole read and are turned back on after snowParams has run.
    setNotificationsEnabled(false);
    final int size = list.size();
    for (int kk = 0; kk < size; ++kk) {
      ParsedLine pl = list.get(kk);
      if (pl.used) {
        continue;
      }
      //noinspection IfCanBeSwitch
      if (pl.key.compareToIgnoreCase("GridTimeShift") == 0) {
        // GridTimeShift is marked used but its value is not stored anywhere in this element.
        pl.used = true;
      }
      else if (pl.key.compareToIgnoreCase("TemperatureGridName") == 0) {
        // TemperatureGridName is also claimed without being stored.
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("ColdContentGridName") == 0) {
        setColdContentGridName(pl.value);
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("ColdContentATIGridName") == 0) {
        setColdContentATIGridName(pl.value);
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("LiquidWaterGridName") == 0) {
        setLiquidWaterGridName(pl.value);
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("MeltRateATIGridName") == 0) {
        // The MeltRateATIGridName key fills the field named meltRateGridName.
        setMeltRateGridName(pl.value);
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("SnowWaterEquivalentGridName") == 0) {
        setSnowWaterEquivalentGridName(pl.value);
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("ElevationGridName") == 0) {
        setElevationGridName(pl.value);
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("InterceptionGridName") == 0) {
        // InterceptionGridName fills the storage-capacity field.
        setStorageCapacityGridName(pl.value);
        pl.used = true;
      } else if (pl.key.compareToIgnoreCase("UseDefaultInitialValues") == 0) {
        // Only "yes", in any case, sets the flag; any other text clears it.
        if (pl.value.compareToIgnoreCase("yes") == 0) {
          setUseDefaultInitialValues(true);
        } else {
          setUseDefaultInitialValues(false);
        }
        pl.used = true;
      }
    }
    // Runs after the keys above are claimed and receives the full list.
    snowParams.applyProperties(list);
    setNotificationsEnabled(true);
  }

  @Override
  public int importData(String oldName, String newName, DataType dataType) {
    // The count starts with the superclass's matches, and at most one name here is checked, the
    // one whose type matches dataType. For example, with ELEVATION, oldName "demA" and a stored
    // elevation name of "demA", the name becomes newName and the count rises by 1.
    int count = super.importData(oldName, newName, dataType);

    if (dataType.equals(DataType.COLD_CONTENT)) {
      if (DataUtil.getNameComparator().equals(oldName, getColdContentGridName())) {
        setColdContentGridName(newName);
        ++count;
      }

    } else if (dataType.equals(DataType.COLD_CONTENT_ATI)) {
      if (DataUtil.getNameComparator().equals(oldName, getColdContentATIGridName())) {
        setColdContentATIGridName(newName);
        ++count;
      }
    } else if (dataType.equals(DataType.ELEVATION)) {
      if (DataUtil.getNameComparator().equals(oldName, getElevationGridName())) {
        setElevationGridName(newName);
        ++count;
      }
    } else if (dataType.equals(DataType.STORAGE_CAPACITY)) {
      // STORAGE_CAPACITY renames are checked against the storage-capacity name, which is the one
      // read from the InterceptionGridName key.
      if (DataUtil.getNameComparator().equals(oldName, getStorageCapacityGridName())) {
        setStorageCapacityGridName(newName);
        ++count;
      }
    } else if (dataType.equals(DataType.LIQUID_WATER_CONTENT)) {
      if (DataUtil.getNameComparator().equals(oldName, getLiquidWaterGridName())) {
        setLiquidWaterGridName(newName);
        ++count;
      }
    } else if (dataType.equals(DataType.MELT_RATE_ATI)) {
      if (DataUtil.getNameComparator().equals(oldName, getMeltRateGridName())) {
        setMeltRateGridName(newName);
        ++count;
      }
    } else if (dataType.equals(DataType.SNOW_WATER_EQUIVALENT)) {
      if (DataUtil.getNameComparator().equals(oldName, getSnowWaterEquivalentGridName())) {
        setSnowWaterEquivalentGridName(newName);
        ++count;
      }
    }
    // Other data types add nothing here, so only the superclass count is returned.
    return count;
  }

  public synchronized String getSnowWaterEquivalentGridName() {
    return snowWaterEquivalentGridName;
  }

  public synchronized String getColdContentGridName() {
    return coldContentGridName;
  }

  public synchronized String getColdContentATIGridName() {
    return coldContentATIGridName;
  }

  public synchronized String getLiquidWaterGridName() {
    return liquidWaterGridName;
  }

  public synchronized String getMeltRateGridName() {
    return meltRateGridName;
  }

  public synchronized String getStorageCapacityGridName() {
    return storageCapacityGridName;
  }

  public synchronized String getElevationGridName() {
    return elevationGridName;
  }

  public synchronized boolean isUseDefaultInitialValues() {
    return useDefaultInitialValues;
  }

  public synchronized void setUseDefaultInitialValues(boolean defaultInitialValues) {
    if (useDefaultInitialValues == defaultInitialValues) return;
    useDefaultInitialValues = defaultInitialValues;
  }

  public synchronized void setSnowWaterEquivalentGridName(String gridName) {
    // The name is kept only when both names are non-null and the comparator finds them equal;
    // otherwise it is replaced, even by null.
    if (snowWaterEquivalentGridName != null && gridName != null && DataUtil.getNameComparator().compare(snowWaterEquivalentGridName, gridName) == 0) {
      return;
    }
    snowWaterEquivalentGridName = gridName;
  }

  public synchronized void setColdContentATIGridName(String gridName) {
    if (coldContentATIGridName != null && gridName != null && DataUtil.getNameComparator().compare(coldContentATIGridName, gridName) == 0) {
      return;
    }
    coldContentATIGridName = gridName;
  }

  public synchronized void setColdContentGridName(String gridName) {
    if (coldContentGridName != null && gridName != null && DataUtil.getNameComparator().compare(coldContentGridName, gridName) == 0) {
      return;
    }
    coldContentGridName = gridName;
  }

  public synchronized void setLiquidWaterGridName(String gridName) {
    if (liquidWaterGridName != null && gridName != null && DataUtil.getNameComparator().compare(liquidWaterGridName, gridName) == 0) {
      return;
    }
    liquidWaterGridName = gridName;
  }

  public synchronized void setMeltRateGridName(String gridName) {
    if (meltRateGridName != null && gridName != null && DataUtil.getNameComparator().compare(meltRateGridName, gridName) == 0) {
      return;
    }
    meltRateGridName = gridName;
  }

  public synchronized void setElevationGridName(String gridName) {
    if (elevationGridName != null && gridName != null && DataUtil.getNameComparator().compare(elevationGridName, gridName) == 0) {
      return;
    }
    elevationGridName = gridName;
  }

  public synchronized void setStorageCapacityGridName(String gridName) {
    // The same guard as the other setters applies to the storage-capacity name.
    if (storageCapacityGridName != null && gridName != null && DataUtil.getNameComparator().compare(storageCapacityGridName, gridName) == 0) {
      return;
    }
    storageCapacityGridName = gridName;
  }

    /*
     * Copies the grid names and settings to the subbasin's snow method
     * @param subbasin
     */
  @Override
  protected void applyBasin(Subbasin subbasin) {

    // The superclass is applied first. The copy happens only when the subbasin's snow is the
    // basin-package class of the same simple name; any other snow type gets only the superclass
    // step.
    super.applyBasin(subbasin);
    if (subbasin.getSnow() instanceof hms.model.basin.snow.GriddedTemperatureIndexSnow variable) {
      variable.setCcGridName(getColdContentGridName());
      variable.setCcAtiGridName(getColdContentATIGridName());
      variable.setElevationGridName(getElevationGridName());
      // The storage-capacity name becomes the basin's interception grid name.
      variable.setInterceptionGridName(getStorageCapacityGridName());
      variable.setLiquidGridName(getLiquidWaterGridName());
      variable.setMeltAtiGridName(getMeltRateGridName());
      variable.setSweGridName(getSnowWaterEquivalentGridName());
      variable.setUseDefaults(isUseDefaultInitialValues());
    }
  }
} // end of GriddedTemperatureIndexSnow class
