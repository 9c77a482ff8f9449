/*
 * Holds an editable, string-valued copy of one snow model's hybrid settings for a table row: a
 * name, an initialization mode, five initial-condition grid names and eight parameter values. The
 * constructor snapshots these from the model and attaches four listeners that push later model,
 * grid-data and name changes back through the setters, and each setter fires a PropertyChangeEvent
 * for the table. The is...Modified methods compare the edited copy against the model's current
 * values. dispose writes the mode and grid names back to the model and then checks each parameter
 * text against the model's index lookups.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.snow.HybridSnowListener;
import hms.model.basin.snow.HybridSnowParameterType;
import hms.model.basin.snow.SnowListener;
import hms.model.basin.snow.SnowModel2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class HybridParameterSet implements ElementView, AttributeSetter {

  /**
   * Snow model the copy is read from and written back to in dispose.
   */
  private final SnowModel2 source;
  /**
   * Fires events with this object as source to listeners added through addPropertyChangeListener.
   */
  private final PropertyChangeSupport changeSupport;

  private String name;
  /**
   * Holds DEFAULT_INITIAL_VALUES or GRID_INITIAL_VALUES; isDefaultInitialization uses equals, so
   * any other string counts as grid mode.
   */
  private String initialization;
  /**
   * Package-private so HybridGridListener can compare them with grid names; each holds a grid name
   * or the empty string for none, since the constructor and setters turn null into the empty
   * string.
   */
  String initialSweGrid;
  String initialLiquidGrid;
  String initialAlbedoGrid;
  String initialAtiGrid;
  String initialHeatDeficitGrid;
  /**
   * The eight parameter fields hold text and are replaced verbatim by their setters, with no
   * parsing.
   */
  private String rainThresholdTemperature;
  private String snowTemperature;
  private String baseTemperature;
  private String meltFactor;
  private String maxNegativeMeltFactor;
  private String atiCoefficient;
  private String windFunction;
  private String waterCapacity;

  /**
   * Kept so refresh can detach them.
   */
  private final BasinEditorBase sweListener;
  private final SnowListener gridListener;
  private final HybridSnowListener quantityListener;
  private final DataListener dataListener;

  /**
   * Localized labels for the two initialization modes; the mode field stores one of these strings,
   * so comparisons rely on these exact values.
   */
  static final String DEFAULT_INITIAL_VALUES = Messages.getMessage( "Global_GriddedHybrid_InitialValues_Defaults" ),
          GRID_INITIAL_VALUES = Messages.getMessage( "Global_GriddedHybrid_InitialValues_Grids" );

  public HybridParameterSet(SnowModel2 source) {
    this.source = source;
    this.changeSupport = new PropertyChangeSupport( this );
    name = source.getName();
    // Turns the model's boolean flag into the label stored in initialization.
    initialization = source.isUseDefaultInitialValues() ? DEFAULT_INITIAL_VALUES : GRID_INITIAL_VALUES;
    // Null grid names from the model become empty strings so the later equals and isBlank calls
    // never see null.
    initialSweGrid = Objects.toString( source.getSnowWaterEquivalentGridName(), "" );
    initialAlbedoGrid = Objects.toString( source.getAlbedoGridName(), "" );
    initialLiquidGrid = Objects.toString( source.getLiquidWaterGridName(), "" );
    initialAtiGrid = Objects.toString( source.getAntecedentTemperatureIndexGridName(), "" );
    initialHeatDeficitGrid = Objects.toString( source.getHeatDeficitGridName(), "" );
    rainThresholdTemperature = source.getAlbedoData().toString();
    snowTemperature = source.getLiquidWaterData().toString();
    baseTemperature = source.getSnowWaterData().toString();
    meltFactor = source.getColdContentData().toString();
    maxNegativeMeltFactor = source.getRadiationData().toString();
    atiCoefficient = source.getDepthData().toString();
    windFunction = source.getShadingData().toString();
    waterCapacity = source.getTemperatureData().toString();
    // Listeners are created after every field is set; each forwards later changes through this
    // object's setters.
    this.sweListener = createSweListener();
    this.quantityListener = createQuantityListener();
    this.gridListener = createGridListener();
    this.dataListener = createDataListener();
  }

  private BasinEditorBase createSweListener() {
    // Watches the model's basin so its property changes reach setName.
    return new HybridNameListener( this, source.getBasin() );
  }

  private DataListener createDataListener() {
    // Watches project grid data so removed or renamed grids update the five grid fields.
    return new HybridGridListener( this, ProjectDataRegistry.getGridData() );
  }

  private HybridSnowListener createQuantityListener() {
    return new HybridQuantityListener( this, source.getProcesses() );
  }

  private SnowListener createGridListener() {
    return new HybridParameterListener( this, source );
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setAttribute(String attribute, String value) {
    // Matches the attribute case-insensitively against each parameter type's display name (with
    // false) and routes the value to the matching setter; grid names and the mode cannot be set
    // here. Example: an attribute equal, ignoring case, to MELT_FACTOR's display name calls
    // setMeltFactor; an unknown name throws IllegalArgumentException.
    if ( HybridSnowParameterType.RAIN_THRESHOLD_TEMP.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setRainThresholdTemperature( value );
    } else if ( HybridSnowParameterType.SNOW_THRESHOLD_TEMP.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setSnowTemperature( value );
    } else if ( HybridSnowParameterType.BASE_TEMPERATURE.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setBaseTemperature( value );
    } else if ( HybridSnowParameterType.MELT_FACTOR.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setMeltFactor( value );
    } else if ( HybridSnowParameterType.MAX_NEGATIVE_MELT_FACTOR.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setMaxNegativeMeltFactor( value );
    } else if ( HybridSnowParameterType.ATI_DECAY_FACTOR.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setAtiCoefficient( value );
    } else if ( HybridSnowParameterType.WIND_FUNCTION.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setWindFunction( value );
    } else if ( HybridSnowParameterType.LIQUID_WATER_CAPACITY.getDisplayName( false ).equalsIgnoreCase( attribute ) ) {
      setWaterCapacity( value );
    } else {
      throw new IllegalArgumentException( "Invalid parameter = " + attribute );
    }
  }

  @Override
  public BasinInfo getId() {
    // Looked up by the current name, so the id follows renames made through setName.
    return BasinLookup.of( name );
  }

  public void setName(String name) {
    // PropertyChangeSupport skips the event when old and new names are equal and non-null.
    String oldName = this.name;
    this.name = name;
    changeSupport.firePropertyChange( "name", oldName, name );
  }

  private boolean isDefaultInitialization() {
    return initialization.equals( DEFAULT_INITIAL_VALUES );
  }

  public String getInitialization() {
    return initialization;
  }

  public void setInitialization(String initialization) {
    String oldInitialization = this.initialization;
    this.initialization = initialization;
    // Switching to defaults clears all five grid selections first, each with its own event, and
    // the initialization event fires last; switching to grids leaves the stored names as they are.
    if (isDefaultInitialization()) {
      setInitialSweGrid( "" );
      setInitialAlbedoGrid( "" );
      setInitialLiquidGrid( "" );
      setInitialAtiGrid( "" );
      setInitialHeatDeficitGrid("");
    }
    changeSupport.firePropertyChange( "initialization", oldInitialization, initialization );
  }

  public boolean isInitializationModified() {
    // True when the edited mode and the model's flag disagree, e.g. defaults chosen here while the
    // model still uses grids.
    return isDefaultInitialization() != source.isUseDefaultInitialValues();
  }

  public String getInitialSweGrid() {
    // In default mode the cell shows blank whatever name is stored; in grid mode an empty name is
    // shown as the combo box's none label.
    if (isDefaultInitialization() ) {
      return "";
    }
    return initialSweGrid.isBlank() ? ComboBox.NONE_LABEL : initialSweGrid;
  }

  public void setInitialSweGrid(String grid) {
    String oldGrid = initialSweGrid;
    // Null and the none label are both stored as the empty string, undoing the getter's mapping.
    initialSweGrid = (grid != null) && !grid.equals( ComboBox.NONE_LABEL ) ? grid : "";
    changeSupport.firePropertyChange( "initialSweGrid", oldGrid, grid);
  }

  public boolean isSweGridModified() {
    // A null name from the model reads as empty, matching how this object stores no grid, so an
    // untouched empty selection is not reported as modified.
    String value = Objects.toString( source.getSnowWaterEquivalentGridName(), "" );
    return !initialSweGrid.equals( value );
  }

  public String getInitialAlbedoGrid() {
    // Same display rule as the SWE grid: blank in default mode, none label for an empty name in
    // grid mode.
    if (isDefaultInitialization() ) {
      return "";
    }
    return initialAlbedoGrid.isBlank() ? ComboBox.NONE_LABEL : initialAlbedoGrid;
  }

  public void setInitialAlbedoGrid(String grid) {
    String oldGrid = this.initialAlbedoGrid;
    // Same storage rule as the SWE setter.
    this.initialAlbedoGrid = grid != null && !grid.equals( ComboBox.NONE_LABEL ) ? grid : "";
    changeSupport.firePropertyChange( "initialAlbedoGrid", oldGrid, grid);
  }

  public boolean isAlbedoGridModified() {
    String value = Objects.toString( source.getAlbedoGridName(), "" );
    return !initialAlbedoGrid.equals( value );
  }

  public String getInitialLiquidGrid() {
    if (isDefaultInitialization() ) {
      return "";
    }
    return initialLiquidGrid.isBlank() ? ComboBox.NONE_LABEL : initialLiquidGrid;
  }

  public void setInitialLiquidGrid(String grid) {
    String oldGrid = initialLiquidGrid;
    this.initialLiquidGrid = grid != null && !grid.equals( ComboBox.NONE_LABEL ) ? grid : "";
    changeSupport.firePropertyChange( "initialLiquidGrid", oldGrid, grid);
  }

  public boolean isLiquidGridModified() {
    String value = Objects.toString( source.getLiquidWaterGridName(), "" );
    return !initialLiquidGrid.equals( value );
  }

  public String getInitialAtiGrid() {
    if (isDefaultInitialization() ) {
      return "";
    }
    return initialAtiGrid.isBlank() ? ComboBox.NONE_LABEL : initialAtiGrid;
  }

  public void setInitialAtiGrid(String grid) {
    String oldGrid = initialAtiGrid;
    initialAtiGrid = grid != null && !grid.equals( ComboBox.NONE_LABEL ) ? grid : "";
    changeSupport.firePropertyChange( "initialAtiGrid", oldGrid, grid);
  }

  public boolean isAtiGridModified() {
    String value = Objects.toString( source.getAntecedentTemperatureIndexGridName(), "" );
    return !initialAtiGrid.equals( value );
  }

  public String getInitialHeatDeficitGrid() {
    if (isDefaultInitialization() ) {
      return "";
    }
    return initialHeatDeficitGrid.isBlank() ? ComboBox.NONE_LABEL : initialHeatDeficitGrid;
  }

  public void setInitialHeatDeficitGrid(String grid) {
    String oldGrid = initialHeatDeficitGrid;
    initialHeatDeficitGrid = grid != null && !grid.equals( ComboBox.NONE_LABEL ) ? grid : "";
    changeSupport.firePropertyChange( "initialHeatDeficitGrid", oldGrid, grid);
  }

  public boolean isHeatDeficitGridModified() {
    String value = Objects.toString( source.getHeatDeficitGridName(), "" );
    return !initialHeatDeficitGrid.equals( value );
  }

  public String getRainThresholdTemperature() {
    return rainThresholdTemperature;
  }

  public void setRainThresholdTemperature(String temperature) {
    String oldTemperature = rainThresholdTemperature;
    // Stored as given; the modified check calls equals on this field, so callers must pass
    // non-null text.
    rainThresholdTemperature = temperature;
    changeSupport.firePropertyChange( "rainThresholdTemperature", oldTemperature, temperature );
  }

  public boolean isRainThresholdModified() {
    // Compares the text with the model value's toString, the same form the constructor copied, so
    // a value never edited reads as unmodified.
    return !rainThresholdTemperature.equals( source.getAlbedoData().toString() );
  }

  public String getSnowTemperature() {
    return snowTemperature;
  }

  public void setSnowTemperature(String temperature) {
    String oldTemperature = snowTemperature;
    snowTemperature = temperature;
    changeSupport.firePropertyChange( "snowTemperature", oldTemperature, temperature );
  }

  public boolean isSnowTemperatureModified() {
    // Each parameter check compares against the same model getter its constructor line read from.
    return !snowTemperature.equals( source.getLiquidWaterData().toString() );
  }

  public String getBaseTemperature() {
    return baseTemperature;
  }

  public void setBaseTemperature(String temperature) {
    String oldTemperature = baseTemperature;
    baseTemperature = temperature;
    changeSupport.firePropertyChange( "baseTemperature", oldTemperature, temperature );
  }

  public boolean isBaseTemperatureModified() {
    return !baseTemperature.equals( source.getSnowWaterData().toString() );
  }

  public String getMeltFactor() {
    return meltFactor;
  }

  public void setMeltFactor(String temperature) {
    String oldTemperature = meltFactor;
    meltFactor = temperature;
    changeSupport.firePropertyChange( "meltFactor", oldTemperature, temperature );
  }

  public boolean isMeltFactorModified() {
    return !meltFactor.equals( source.getColdContentData().toString() );
  }

  public String getMaxNegativeMeltFactor() {
    return maxNegativeMeltFactor;
  }

  public void setMaxNegativeMeltFactor(String temperature) {
    String oldTemperature = maxNegativeMeltFactor;
    maxNegativeMeltFactor = temperature;
    changeSupport.firePropertyChange( "maxNegativeMeltFactor", oldTemperature, temperature);
  }

  public boolean isMaxNegativeMeltFactorModified() {
    return !maxNegativeMeltFactor.equals( source.getRadiationData().toString() );
  }

  public String getAtiCoefficient() {
    return atiCoefficient;
  }

  public void setAtiCoefficient(String temperature) {
    String oldTemperature = atiCoefficient;
    atiCoefficient = temperature;
    changeSupport.firePropertyChange( "atiCoefficient", oldTemperature, temperature);
  }

  public boolean isAtiCoefficientModified() {
    return !atiCoefficient.equals( source.getDepthData().toString() );
  }

  public String getWindFunction() {
    return windFunction;
  }

  public void setWindFunction(String temperature) {
    String oldTemperature = windFunction;
    windFunction = temperature;
    changeSupport.firePropertyChange( "windFunction", oldTemperature, temperature);
  }

  public boolean isWindFunctionModified() {
    return !windFunction.equals( source.getShadingData().toString() );
  }

  public String getWaterCapacity() {
    return waterCapacity;
  }

  public void setWaterCapacity(String temperature) {
    String oldTemperature = waterCapacity;
    waterCapacity = temperature;
    changeSupport.firePropertyChange( "waterCapacity", oldTemperature, temperature);
  }

  public boolean isWaterCapacityModified() {
    return !waterCapacity.equals( source.getTemperatureData().toString() );
  }

  @Override
  public void refresh() {
    // After these detach calls, model, grid-data and name changes no longer reach this object;
    // nothing here attaches them again.
    sweListener.detach();
    quantityListener.detach();
    gridListener.detach();
    dataListener.detach();
  }

  @Override
  public void dispose() {
    // The mode and all five grid names are written to the model; after a switch to defaults
    // setInitialization has already emptied the grid names.
    source.setUseDefaultInitialValues( initialization.equals( DEFAULT_INITIAL_VALUES ) );
    source.setSnowWaterEquivalentGridName( initialSweGrid );
    source.setLiquidWaterGridName( initialLiquidGrid );
    source.setAlbedoGridName( initialAlbedoGrid );
    source.setAntecedentTemperatureIndexGridName(initialAtiGrid);
    source.setHeatDeficitGridName(initialHeatDeficitGrid);
    // Each parameter text goes through the model's index method; any result other than zero clears
    // that field through its setter, firing an event. Example: if getColdContentIndex(meltFactor)
    // returned 2, meltFactor would become the empty string.
    if ( source.getAlbedoIndex(rainThresholdTemperature) != 0) {
      setRainThresholdTemperature("");
    }
    if ( source.getLiquidWaterIndex( snowTemperature ) != 0) {
      setSnowTemperature("");
    }
    if ( source.getSnowWaterIndex(baseTemperature) != 0) {
      setBaseTemperature("");
    }
    if ( source.getColdContentIndex(meltFactor) != 0) {
      setMeltFactor("");
    }
    if ( source.getRadiationIndex( maxNegativeMeltFactor ) != 0) {
      setMaxNegativeMeltFactor("");
    }
    if ( source.getDepthIndex(atiCoefficient) != 0) {
      setAtiCoefficient("");
    }
    if ( source.getShadingIndex(windFunction) != 0) {
      setWindFunction("");
    }
    if (source.getTemperatureIndex(waterCapacity) != 0) {
      setWaterCapacity("");
    }
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Listeners added here receive every event fired by the setters above.
    changeSupport.addPropertyChangeListener( listener );
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener( listener );
  }
}
