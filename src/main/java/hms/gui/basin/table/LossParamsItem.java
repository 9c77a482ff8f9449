package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.canopy.CanopyInitialMethod;
import hms.model.basin.canopy.CanopyObserver;
import hms.model.basin.canopy.CanopyParameter2;
import hms.model.basin.canopy.PlantUptake;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.canopy.SimultaneousMode;
import hms.model.basin.canopy.UptakeMethod;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * View model for a simple canopy row.
 */
public class LossParamsItem implements Disposable2, ElementView, AttributeSetter {
  /**
   * Display strings are used as the values held by the row, and the model values are compared
   * against them by equality.
   */
  public static final String PERCENT_METHOD = CanopyInitialMethod.PERCENT.getDisplayString();
  public static final String DEPTH_METHOD = CanopyInitialMethod.DEPTH.getDisplayString();
  public static final String WET_AND_DRY_ET = SimultaneousMode.WET_AND_DRY.getDisplayString();
  public static final String DRY_ET = SimultaneousMode.DRY.getDisplayString();
  public static final String SIMPLE_UPTAKE = UptakeMethod.SIMPLE.getDisplayString();
  public static final String TENSION_FACTOR_UPTAKE = UptakeMethod.DEFAULT_TENSION_FACTOR.getDisplayString();
  public static final String NONE_UPTAKE = UptakeMethod.NONE.getDisplayString();

  private final SimpleCanopy model;
  String name;
  final PropertyChangeSupport changeSupport;
  private final CanopyObserver modelListener;
  private final BasinEditorBase nameListener;
  /**
   * This field is public and can be written directly, which skips the property change event.
   */
  public String initialStorageMethod;
  private String initialStoragePercent;
  private String initialStorageDepth;
  private String maximumStorage;
  private String cropCoefficient;
  private String simultaneousPrecipEt;
  private String uptakeMethod;

  /**
   * Constructor
   *
   * @param model The Simple Canopy for this component
   */
  public LossParamsItem(SimpleCanopy model) {
    this.model = model;
    name = model.getBasin().getName();
    changeSupport = new PropertyChangeSupport(this);
    // Only the field for the active storage method is filled; the other one stays null until it is
    // set.
    if (model.getStorageMode().equals(CanopyInitialMethod.PERCENT)) {
      initialStorageMethod = PERCENT_METHOD;
      setInitialStoragePercent(model.getInitialStoragePercentCopy().toString());
    } else {
      initialStorageMethod = DEPTH_METHOD;
      setInitialStorageDepth(model.getInitialStorageDepthCopy().toString());
    }
    maximumStorage = model.getStorageCapacityCopy().toString();
    cropCoefficient = model.getCropCoefficientCopy().toString();
    if (model.getAllowSimultaneousPrecipEt()) {
      simultaneousPrecipEt = WET_AND_DRY_ET;
    } else {
      simultaneousPrecipEt = DRY_ET;
    }
    PlantUptake t = model.getUptakeMethod();
    // Any uptake method other than simple or default tension factor is shown as none.
    if (t.getUptakeMethod().equals(UptakeMethod.SIMPLE)) {
      uptakeMethod = SIMPLE_UPTAKE;
    } else if (t.getUptakeMethod().equals(UptakeMethod.DEFAULT_TENSION_FACTOR)) {
      uptakeMethod = TENSION_FACTOR_UPTAKE;
    } else {
      uptakeMethod = NONE_UPTAKE;
    }

    // The listeners are created last, after all fields have their values.
    modelListener = new LossParamsBasinListener(this, model);
    nameListener = new NameUpdater(this, model.getBasin());
  }

  @Override
  public void refresh() {
    modelListener.detach();
    nameListener.detach();
  }

  @Override
  public void setAttribute(String name, String value) {
    if (name.equals(CanopyParameter2.INITIAL_STORAGE_PERCENT.getLabel(false))) {
      setInitialStoragePercent(value);
    } else if (name.equals(CanopyParameter2.INITIAL_STORAGE_DEPTH.getLabel(false))) {
      setInitialStorageDepth(value);
    } else if (name.equals(CanopyParameter2.STORAGE_CAPACITY.getLabel(false))) {
      setMaximumStorage(value);
    } else if (name.equals(CanopyParameter2.CROP_COEFFICIENT.getLabel(false))) {
      setCropCoefficient(value);
    } else {
      throw new IllegalArgumentException("Invalid parameter = " + name);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public BasinInfo getId() {
    return BasinLookup.of(name);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void dispose() {
    // The percent and depth values are written to the model only for the active method; a nonzero
    // result clears the field to an empty string.
    if (initialStorageMethod.equals(PERCENT_METHOD)
        && model.setInitialStoragePercent(initialStoragePercent) != 0) {
      setInitialStoragePercent("");
    }
    if (initialStorageMethod.equals(DEPTH_METHOD) &&
        model.setInitialStorageDepth(initialStorageDepth) != 0) {
      setInitialStorageDepth("");
    }
    if (model.setStorageCapacity(maximumStorage) != 0) {
      setMaximumStorage("");
    }
    if (model.setCropCoefficient(cropCoefficient) != 0) {
      setCropCoefficient("");
    }
    // The mode and uptake method are always written back; they are not checked for a failure
    // result.
    model.setAllowSimultaneousPrecipEt(simultaneousPrecipEt.equals(WET_AND_DRY_ET));
    if (uptakeMethod.equals(SIMPLE_UPTAKE)) {
      model.setUptakeMethod(UptakeMethod.SIMPLE);
    } else if (uptakeMethod.equals(TENSION_FACTOR_UPTAKE)) {
      model.setUptakeMethod(UptakeMethod.DEFAULT_TENSION_FACTOR);
    } else {
      // Any label that is not recognised is written as the none method.
      model.setUptakeMethod(UptakeMethod.NONE);
    }
  }

  /**
   * Get the initial storage method.
   *
   * @return PERCENT_METHOD or DEPTH_METHOD
   */
  public String getInitialStorageMethod() {
    return initialStorageMethod;
  }

  /**
   * Set the initial storage method and fire a property change event.
   *
   * @param initialStorageMethod PERCENT_METHOD or DEPTH_METHOD
   */
  public void setInitialStorageMethod(String initialStorageMethod) {
    final String oldMethod = this.initialStorageMethod;
    this.initialStorageMethod = initialStorageMethod;
    changeSupport.firePropertyChange("initialStorageMethod", oldMethod, initialStorageMethod);
  }

  /**
   * Get the initial storage percent, or an empty string if the percent method is not currently used.
   *
   * @return the percent value, or an empty string.
   */
  String getInitialStoragePercent() {
    // The inactive method's value is shown as an empty string, while the stored value is kept.
    return initialStorageMethod.equals(PERCENT_METHOD) ? initialStoragePercent : "";
  }

  /**
   * Set the initial storage percent and fire a property change event.
   *
   * @param initialStoragePercent the percent value.
   */
  public void setInitialStoragePercent(String initialStoragePercent) {
    final String oldPercent = this.initialStoragePercent;
    // A setter called from the constructor fires its event before any listener exists.
    this.initialStoragePercent = initialStoragePercent;
    changeSupport.firePropertyChange("initialStoragePercent", oldPercent, initialStoragePercent);
  }

  /**
   * Get the initial storage depth, or an empty string if the depth method is not currently used.
   *
   * @return the depth value, or an empty string.
   */
  String getInitialStorageDepth() {
    return initialStorageMethod.equals(DEPTH_METHOD) ? initialStorageDepth : "";
  }

  /**
   * Set the initial storage depth and fire a property change event.
   *
   * @param initialStorageDepth the depth value.
   */
  public void setInitialStorageDepth(String initialStorageDepth) {
    final String oldDepth = this.initialStorageDepth;
    this.initialStorageDepth = initialStorageDepth;
    changeSupport.firePropertyChange("initialStorageDepth", oldDepth, initialStorageDepth);
  }

  /**
   * Get the maximum storage.
   *
   * @return the maximum storage.
   */
  public String getMaximumStorage() {
    return maximumStorage;
  }

  /**
   * Set the maximum storage and fire a property change event.
   *
   * @param maximumStorage the maximum storage.
   */
  public void setMaximumStorage(String maximumStorage) {
    final String oldMaximum = this.maximumStorage;
    this.maximumStorage = maximumStorage;
    changeSupport.firePropertyChange("maximumStorage", oldMaximum, maximumStorage);
  }

  /**
   * Get the crop coefficient.
   *
   * @return the crop coefficient.
   */
  public String getCropCoefficient() {
    return cropCoefficient;
  }

  /**
   * Set the crop coefficient and fire a property change event.
   *
   * @param cropCoefficient the crop coefficient.
   */
  public void setCropCoefficient(String cropCoefficient) {
    final String oldCrop = this.cropCoefficient;
    this.cropCoefficient = cropCoefficient;
    changeSupport.firePropertyChange("cropCoefficient", oldCrop, cropCoefficient);
  }

  /**
   * Return the simultaneous precipitation and ET mode
   *
   * @return WET_AND_DRY_ET or DRY_ET
   */
  public String getSimultaneousPrecipEt() {
    return simultaneousPrecipEt;
  }

  /**
   * Set the simultaneous ET with precip and fire a property change event.
   *
   * @param simultaneousPrecipEt WET_AND_DRY_ET or DRY_ET
   */
  public void setSimultaneousPrecipEt(String simultaneousPrecipEt) {
    final String oldEt = this.simultaneousPrecipEt;
    this.simultaneousPrecipEt = simultaneousPrecipEt;
    changeSupport.firePropertyChange("simultaneousPrecipEt", oldEt, simultaneousPrecipEt);
  }

  public String getUptakeMethod() {
    return uptakeMethod;
  }

  /**
   * Set the uptake method and fire a property change event
   *
   * @param uptakeMethod the uptake method
   */
  public void setUptakeMethod(String uptakeMethod) {
    final String oldUptake = this.uptakeMethod;
    this.uptakeMethod = uptakeMethod;
    changeSupport.firePropertyChange("uptakeMethod", oldUptake, uptakeMethod);
  }

  boolean isInitialStorageMethodModified() {
    return !initialStorageMethod.equals(model.getStorageMode().getDisplayString());
  }

  public boolean isInitialStoragePercentModified() {
    // Objects.equals is used because the field for the inactive method may be null.
    return !Objects.equals(initialStoragePercent, model.getInitialStoragePercentCopy().toString());
  }

  boolean isInitialStorageDepthModified() {
    return !Objects.equals(initialStorageDepth, model.getInitialStorageDepthCopy().toString());
  }

  public boolean isMaximumStorageModified() {
    return !maximumStorage.equals(model.getStorageCapacityCopy().toString());
  }

  public boolean isCropCoefficientModified() {
    return !cropCoefficient.equals(model.getCropCoefficientCopy().toString());
  }

  public boolean isSimultaneousPrecipEtModified() {
    // fromDisplayString must recognise the stored label for this check to work.
    return (SimultaneousMode.fromDisplayString(simultaneousPrecipEt).isWetAndDry() != model.getAllowSimultaneousPrecipEt());
  }

  public boolean isUptakeMethodModified() {
    PlantUptake t = model.getUptakeMethod();
    // The row's label is compared with the label for the model's method, using the same mapping of
    // unknown methods to none as the constructor.
    if (t.getUptakeMethod().equals(UptakeMethod.SIMPLE)) {
      return(!uptakeMethod.equals(SIMPLE_UPTAKE));
    } else if (t.getUptakeMethod().equals(UptakeMethod.DEFAULT_TENSION_FACTOR)) {
      return(!uptakeMethod.equals(TENSION_FACTOR_UPTAKE));
    } else {
      return(!uptakeMethod.equals(NONE_UPTAKE));
    }
  }
}
