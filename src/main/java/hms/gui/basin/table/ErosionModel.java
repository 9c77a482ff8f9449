/*
 * Holds an editable string copy of one basin's sediment settings: per-grain travel time and
 * attenuation, gradation curve, erosion and deposition limits, bed geometry, active layer factor
 * and temperature source. The constructor takes a snapshot from the deposition context and the
 * grain router. Setters, also reachable by parameter name through setAttribute, update the copy
 * and fire property changes, and each isXModified compares the copy with the live value's string
 * form. dispose writes every value back to the model, refresh detaches the listener bindings made
 * at construction, and the percent-deposition observer is replaced each time that method's values
 * are loaded or written.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.DepositionLimitMethod2;
import hms.model.basin.sediment.DepositionObserver;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainMuskingumParameter;
import hms.model.basin.sediment.GrainRouterListener;
import hms.model.basin.sediment.GrainSedimentRouter;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.SedimentRouter;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class ErosionModel
        implements Disposable2, ElementView, AttributeSetter {
    /**
     * Localized labels for the two temperature sources. temperatureMethod holds one of them, and
     * applyTemperatureMethod compares against them, so a value from setTemperatureMethod takes
     * effect only if it equals one of these strings.
     */
    static final String GAGE_METHOD = Messages.getText("HMR_TempMethod_Gage");
    static final String AVERAGE_METHOD = Messages.getText("HMR_TempMethod_Average");

    /**
     * The basin's deposition context: the source of every non-grain value and the target of
     * dispose.
     */
    final DepositionContext basin;
    /**
     * The router passed to the constructor, cast to GrainSedimentRouter; it holds travel time and
     * attenuation for each grain class.
     */
    private final GrainSedimentRouter sedimentTable;
    /**
     * Taken from the basin owner at construction; getName and getId both use it.
     */
    String basinName;
    private String clayAttenuation;
    private String clayTravel;
    private String siltAttenuation;
    private String siltTravel;
    private String sandAttenuation;
    private String sandTravel;
    private String gravelAttenuation;
    private String gravelTravel;
    private String cobbleAttenuation;
    private String cobbleTravel;
    private String boulderAttenuation;
    private String boulderTravel;
    private String gradationCurve;
    private String erosionLimit;
    private String depositionMethod;
    private String percentDepositionLimit;
    private String temperatureMethod;
    private String averageTemperature;
    private String temperatureGage;
    private String bedWidth;
    private String bedDepth;
    private String activeLayerFactor;
    /**
     * Each binding gets this model and the object it follows: the basin, the project's paired-data
     * container, the grain router and the basin owner.
     */
    private final BasinListener basinBinding;
    private final PairedDataListener dataBinding;
    private final GrainRouterListener soilBinding;
    private final BasinEditorBase layerBinding;
    /**
     * Exists only once a percent deposition method has been loaded or written; it stays null until
     * then and is replaced on each refreshPercentBinding.
     */
    private DepositionObserver percentBinding;
    final PropertyChangeSupport propertyChanges;


    /**
     * The router must be a GrainSedimentRouter, or the cast throws ClassCastException. The four
     * bindings are built before any value is loaded, and loadBasinValues may attach the percent
     * observer last.
     */
    public ErosionModel(SedimentRouter router) {
        this.sedimentTable = (GrainSedimentRouter) router;
        this.basin = router.getBasin();
        this.basinName = basin.getOwner().getName();
        this.propertyChanges = new PropertyChangeSupport(this);
        this.basinBinding = createBasinBinding();
        this.dataBinding = createDataBinding();
        this.soilBinding = createSoilBinding();
        this.layerBinding = createLayerBinding();
        loadBasinValues();
    }

    private BasinListener createBasinBinding() {
        return new ErosionBasinBinding(this, basin);
    }

    private BasinEditorBase createLayerBinding() {
        return new ErosionLayerBinding(this, basin.getOwner());
    }

    private PairedDataListener createDataBinding() {
        return new ErosionDataBinding(this,
                                      ProjectDataRegistry.getPairedDataContainer());
    }

    private GrainRouterListener createSoilBinding() {
        return new SedimentFractionListener(this, sedimentTable);
    }

    // Replaces the observer on the percent deposition method, detaching the previous one.
    private void refreshPercentBinding() {
        if (null != percentBinding) {
            percentBinding.detach();
        }
        // The cast assumes the current deposition method is a DepositionLimitMethod2; both callers
        // reach this point only after checking that the method's type is PERCENT.
        percentBinding = new SedimentSingleListener(this,
                                                   (DepositionLimitMethod2) basin.getDepositionMethod());
    }

    /**
     * Detaches every binding, including the percent observer when one exists; the basin binding is
     * released through dispose rather than detach. No values are reloaded here.
     */
    @Override
    public void refresh() {
        soilBinding.detach();
        basinBinding.dispose();
        layerBinding.detach();
        dataBinding.detach();
        if (null != percentBinding) {
            percentBinding.detach();
        }
    }

    /**
     * The order matters: loadTemperatureValues resets percentDepositionLimit to empty, so
     * loadPercentDeposition must run after it to fill that value for the percent method. Average
     * temperature and gage are both read first, then the active source's value is read again.
     */
    private void loadBasinValues() {
        erosionLimit = basin
                .getErosionMethod()
                .getType()
                .getDisplayName();
        averageTemperature = basin
                .getAverageTemperature()
                .toString();
        temperatureGage = basin.getTemperatureGage();
        depositionMethod = basin
                .getDepositionMethod()
                .getType()
                .getDisplayName();
        bedWidth = basin
                .getBedWidth()
                .toString();
        bedDepth = basin
                .getBedDepth()
                .toString();
        activeLayerFactor = basin
                .getActiveLayerFactor()
                .toString();
        loadSoilFractions();
        gradationCurve = basin
                .getGradationCurve()
                .getName();
        loadTemperatureValues();
        loadPercentDeposition();
    }

    /**
     * Values are stored as the toString form of the router's values, the same form the isXModified
     * checks compare against, so an unedited value reports unmodified.
     */
    private void loadSoilFractions() {
        clayAttenuation = sedimentTable
                .getAttenuation(GrainType.CLAY)
                .toString();
        clayTravel = sedimentTable
                .getTravelTime(GrainType.CLAY)
                .toString();
        siltAttenuation = sedimentTable
                .getAttenuation(GrainType.SILT)
                .toString();
        siltTravel = sedimentTable
                .getTravelTime(GrainType.SILT)
                .toString();
        sandAttenuation = sedimentTable
                .getAttenuation(GrainType.SAND)
                .toString();
        sandTravel = sedimentTable
                .getTravelTime(GrainType.SAND)
                .toString();
        gravelAttenuation = sedimentTable
                .getAttenuation(GrainType.GRAVEL)
                .toString();
        gravelTravel = sedimentTable
                .getTravelTime(GrainType.GRAVEL)
                .toString();
        // Cobble and boulder classes exist only on the AGU 20 grade scale.
        boolean agu20 = isAgu20Standard();
        // On any other scale the four cobble and boulder fields hold empty strings, and dispose
        // still writes those empty strings to the router.
        cobbleAttenuation = agu20 ?
                            sedimentTable
                                    .getAttenuation(GrainType.COBBLE)
                                    .toString() :
                            "";
        cobbleTravel = agu20 ?
                       sedimentTable
                               .getTravelTime(GrainType.COBBLE)
                               .toString() :
                       "";
        boulderAttenuation = agu20 ?
                             sedimentTable
                                     .getAttenuation(GrainType.BOULDER)
                                     .toString() :
                             "";
        boulderTravel = agu20 ?
                        sedimentTable
                                .getTravelTime(GrainType.BOULDER)
                                .toString() :
                        "";
    }

    private void loadTemperatureValues() {
        // Cleared here for every basin; only loadPercentDeposition fills it again.
        percentDepositionLimit = "";
        // Only the active source's value is read again; the other keeps what loadBasinValues read.
        if (basin.usesTemperatureGage()) {
            temperatureMethod = ErosionModel.GAGE_METHOD;
            temperatureGage = basin.getTemperatureGage();
        } else {
            temperatureMethod = ErosionModel.AVERAGE_METHOD;
            averageTemperature = basin
                    .getAverageTemperature()
                    .toString();
        }
    }

    private void loadPercentDeposition() {
        // For any non-percent method the limit stays empty and no percent observer is attached.
        if (!basin
                .getDepositionMethod()
                .getType()
                .equals(DepositionLimit.PERCENT)) {
            return;
        }
        // The silt value stands for the single percent limit, since applyPercentSoils writes one
        // value to all six grain classes.
        percentDepositionLimit = getPercentDepositionMethod()
                .getDeposition(GrainType.SILT)
                .toString();
        refreshPercentBinding();
    }

    /**
     * Reads the grade scale from the owner's sediment configuration on every call rather than
     * caching it.
     */
    boolean isAgu20Standard() {
        return basin
                .getOwner()
                .getSedimentConfig()
                .getGradeScale()
                .getType()
                .equals(GradeScaleType.AGU_20);
    }

    @Override
    public String getName() {
        return basinName;
    }

    private DepositionLimitMethod2 getPercentDepositionMethod() {
        return (DepositionLimitMethod2) basin.getDepositionMethod();
    }

    public String getClayAttenuation() {
        return clayAttenuation;
    }

    public void setClayAttenuation(String clayAttenuation) {
        // Every setter follows this pattern: keep the old value, store the new one, then fire
        // under a fixed property name. PropertyChangeSupport sends no event when the old and new
        // values are equal and non-null, so entering the same text again notifies no one.
        String oldValue = this.clayAttenuation;
        this.clayAttenuation = clayAttenuation;
        propertyChanges.firePropertyChange("clayAttenuation",
                                           oldValue,
                                           clayAttenuation);
    }

    /**
     * Compares text, not numbers: if the router's attenuation prints as 0.5 and the field holds
     * 0.50, this reports modified.
     */
    public boolean isClayAttenuationModified() {
        return !clayAttenuation.equals(sedimentTable
                                               .getAttenuation(GrainType.CLAY)
                                               .toString());
    }

    public String getClayTravel() {
        return clayTravel;
    }

    public void setClayTravel(String clayTravel) {
        String oldValue = this.clayTravel;
        this.clayTravel = clayTravel;
        propertyChanges.firePropertyChange("clayTravel",
                                           oldValue,
                                           clayTravel);
    }

    public boolean isClayTravelModified() {
        return !clayTravel.equals(sedimentTable
                                          .getTravelTime(GrainType.CLAY)
                                          .toString());
    }

    public String getSiltAttenuation() {
        return siltAttenuation;
    }

    public void setSiltAttenuation(String siltAttenuation) {
        String oldValue = this.siltAttenuation;
        this.siltAttenuation = siltAttenuation;
        propertyChanges.firePropertyChange("siltAttenuation",
                                           oldValue,
                                           siltAttenuation);
    }

    public boolean isSiltAttenuationModified() {
        return !siltAttenuation.equals(sedimentTable
                                               .getAttenuation(GrainType.SILT)
                                               .toString());
    }

    public String getSiltTravel() {
        return siltTravel;
    }

    public void setSiltTravel(String siltTravel) {
        String oldValue = this.siltTravel;
        this.siltTravel = siltTravel;
        propertyChanges.firePropertyChange("siltTravel",
                                           oldValue,
                                           siltTravel);
    }

    public boolean isSiltTravelModified() {
        return !siltTravel.equals(sedimentTable
                                          .getTravelTime(GrainType.SILT)
                                          .toString());
    }

    public String getSandAttenuation() {
        return sandAttenuation;
    }

    public void setSandAttenuation(String sandAttenuation) {
        String oldValue = this.sandAttenuation;
        this.sandAttenuation = sandAttenuation;
        propertyChanges.firePropertyChange("sandAttenuation",
                                           oldValue,
                                           sandAttenuation);
    }

    public boolean isSandAttenuationModified() {
        return !sandAttenuation.equals(sedimentTable
                                               .getAttenuation(GrainType.SAND)
                                               .toString());
    }

    public String getSandTravel() {
        return sandTravel;
    }

    public void setSandTravel(String sandTravel) {
        String oldValue = this.sandTravel;
        this.sandTravel = sandTravel;
        propertyChanges.firePropertyChange("sandTravel",
                                           oldValue,
                                           sandTravel);
    }

    public boolean isSandTravelModified() {
        return !sandTravel.equals(sedimentTable
                                          .getTravelTime(GrainType.SAND)
                                          .toString());
    }

    public String getGravelAttenuation() {
        return gravelAttenuation;
    }

    public void setGravelAttenuation(String gravelAttenuation) {
        String oldValue = this.gravelAttenuation;
        this.gravelAttenuation = gravelAttenuation;
        propertyChanges.firePropertyChange("gravelAttenuation",
                                           oldValue,
                                           gravelAttenuation);
    }

    public boolean isGravelAttenuationModified() {
        return !gravelAttenuation.equals(sedimentTable
                                                 .getAttenuation(GrainType.GRAVEL)
                                                 .toString());
    }

    public String getGravelTravel() {
        return gravelTravel;
    }

    public void setGravelTravel(String gravelTravel) {
        String oldValue = this.gravelTravel;
        this.gravelTravel = gravelTravel;
        propertyChanges.firePropertyChange("gravelTravel",
                                           oldValue,
                                           gravelTravel);
    }

    public boolean isGravelTravelModified() {
        return !gravelTravel.equals(sedimentTable
                                            .getTravelTime(GrainType.GRAVEL)
                                            .toString());
    }

    public String getCobbleAttenuation() {
        return cobbleAttenuation;
    }

    public void setCobbleAttenuation(String cobbleAttenuation) {
        String oldValue = this.cobbleAttenuation;
        this.cobbleAttenuation = cobbleAttenuation;
        propertyChanges.firePropertyChange("cobbleAttenuation",
                                           oldValue,
                                           cobbleAttenuation);
    }

    public boolean isCobbleAttenuationModified() {
        return !cobbleAttenuation.equals(sedimentTable
                                                 .getAttenuation(GrainType.COBBLE)
                                                 .toString());
    }

    public String getCobbleTravel() {
        return cobbleTravel;
    }

    public void setCobbleTravel(String cobbleTravel) {
        String oldValue = this.cobbleTravel;
        this.cobbleTravel = cobbleTravel;
        propertyChanges.firePropertyChange("cobbleTravel",
                                           oldValue,
                                           cobbleTravel);
    }

    public boolean isCobbleTravelModified() {
        return !cobbleTravel.equals(sedimentTable
                                            .getTravelTime(GrainType.COBBLE)
                                            .toString());
    }

    public String getBoulderAttenuation() {
        return boulderAttenuation;
    }

    public void setBoulderAttenuation(String boulderAttenuation) {
        String oldValue = this.boulderAttenuation;
        this.boulderAttenuation = boulderAttenuation;
        propertyChanges.firePropertyChange("boulderAttenuation",
                                           oldValue,
                                           boulderAttenuation);
    }

    public boolean isBoulderAttenuationModified() {
        return !boulderAttenuation.equals(sedimentTable
                                                  .getAttenuation(GrainType.BOULDER)
                                                  .toString());
    }

    public String getBoulderTravel() {
        return boulderTravel;
    }

    public void setBoulderTravel(String boulderTravel) {
        String oldValue = this.boulderTravel;
        this.boulderTravel = boulderTravel;
        propertyChanges.firePropertyChange("boulderTravel",
                                           oldValue,
                                           boulderTravel);
    }

    public boolean isBoulderTravelModified() {
        return !boulderTravel.equals(sedimentTable
                                             .getTravelTime(GrainType.BOULDER)
                                             .toString());
    }

    /**
     * A blank stored name is shown as the combo box's none label, and setGradationCurve maps that
     * label back to an empty string, so choosing none stores an empty string.
     */
    public String getGradationCurve() {
        return gradationCurve.isBlank() ?
               ComboBox.NONE_LABEL :
               gradationCurve;
    }

    public void setGradationCurve(String gradationCurve) {
        String oldValue = this.gradationCurve;
        // The event carries the argument as given, so choosing none stores an empty string but
        // fires the none label as the new value; listeners key on the name gradCurve.
        this.gradationCurve = gradationCurve.equals(ComboBox.NONE_LABEL) ?
                              "" :
                              gradationCurve;
        propertyChanges.firePropertyChange("gradCurve",
                                           oldValue,
                                           gradationCurve);
    }

    /**
     * Compares the stored form, which is empty for none, with the curve name the basin holds.
     */
    public boolean isGradationCurveModified() {
        return !gradationCurve.equals(basin
                                              .getGradationCurve()
                                              .getName());
    }

    public String getErosionLimit() {
        return erosionLimit;
    }

    public void setErosionLimit(String erosionLimit) {
        String oldValue = this.erosionLimit;
        this.erosionLimit = erosionLimit;
        propertyChanges.firePropertyChange("erosionLimit",
                                           oldValue,
                                           erosionLimit);
    }

    /**
     * Judged on display names, the same form dispose converts back through fromDisplayName.
     */
    public boolean isErosionLimitModified() {
        return !erosionLimit.equals(basin
                                            .getErosionMethod()
                                            .getType()
                                            .getDisplayName());
    }

    public String getDepositionMethod() {
        return depositionMethod;
    }

    public void setDepositionMethod(String depositionMethod) {
        // Changing this label does not touch the percent limit or its observer; those follow the
        // new method only when dispose writes it to the basin.
        String oldValue = this.depositionMethod;
        this.depositionMethod = depositionMethod;
        propertyChanges.firePropertyChange("depositionMethod",
                                           oldValue,
                                           depositionMethod);
    }

    public boolean isDepositionMethodModified() {
        return !depositionMethod.equals(basin
                                                .getDepositionMethod()
                                                .getType()
                                                .getDisplayName());
    }

    public String getPercentDepositionLimit() {
        return percentDepositionLimit;
    }

    public void setPercentDepositionLimit(String percentDepositionLimit) {
        String oldValue = this.percentDepositionLimit;
        this.percentDepositionLimit = percentDepositionLimit;
        propertyChanges.firePropertyChange("percentDepositionLimit",
                                           oldValue,
                                           percentDepositionLimit);
    }

    /**
     * Reports unmodified whenever the basin's method is not a DepositionLimitMethod2; otherwise it
     * compares with the silt value, the one loadPercentDeposition reads.
     */
    public boolean isPercentDepositionLimitModified() {
        if (basin.getDepositionMethod() instanceof DepositionLimitMethod2) {
            return !percentDepositionLimit.equals(getPercentDepositionMethod()
                                                          .getDeposition(GrainType.SILT)
                                                          .toString());
        }
        return false;
    }

    public String getTemperatureMethod() {
        return temperatureMethod;
    }

    public void setTemperatureMethod(String temperatureMethod) {
        String oldValue = this.temperatureMethod;
        this.temperatureMethod = temperatureMethod;
        propertyChanges.firePropertyChange("temperatureMethod",
                                           oldValue,
                                           temperatureMethod);
    }

    public boolean isTemperatureMethodModified() {
        // The expected label follows the basin's gage flag: a basin using a gage expects
        // GAGE_METHOD and any other expects AVERAGE_METHOD; Objects.equals also handles a null
        // method.
        String expected = basin.usesTemperatureGage() ?
                          ErosionModel.GAGE_METHOD :
                          ErosionModel.AVERAGE_METHOD;
        return !Objects.equals(temperatureMethod,
                               expected);
    }

    public String getAverageTemperature() {
        return averageTemperature;
    }

    public void setAverageTemperature(String averageTemperature) {
        String oldValue = this.averageTemperature;
        this.averageTemperature = averageTemperature;
        propertyChanges.firePropertyChange("averageTemperature",
                                           oldValue,
                                           averageTemperature);
    }

    /**
     * Compared with the basin's average temperature even while a gage is in use, since
     * averageTemperature keeps its last loaded or edited value.
     */
    public boolean isAverageTemperatureModified() {
        return !averageTemperature.equals(basin
                                                  .getAverageTemperature()
                                                  .toString());
    }

    public String getTemperatureGage() {
        return temperatureGage;
    }

    public void setTemperatureGage(String temperatureGage) {
        String oldValue = this.temperatureGage;
        this.temperatureGage = temperatureGage;
        propertyChanges.firePropertyChange("temperatureGage",
                                           oldValue,
                                           temperatureGage);
    }

    /**
     * Compared directly, without toString, since the basin returns the gage as a String.
     */
    public boolean isTemperatureGageModified() {
        return !temperatureGage.equals(basin.getTemperatureGage());
    }

    public String getBedWidth() {
        return bedWidth;
    }

    public void setBedWidth(String bedWidth) {
        String oldValue = this.bedWidth;
        this.bedWidth = bedWidth;
        // Fired under the name bedWith; listeners must use that exact string.
        propertyChanges.firePropertyChange("bedWith",
                                           oldValue,
                                           bedWidth);
    }

    public boolean isBedWidthModified() {
        return !bedWidth.equals(basin
                                        .getBedWidth()
                                        .toString());
    }

    public String getBedDepth() {
        return bedDepth;
    }

    public void setBedDepth(String bedDepth) {
        String oldValue = this.bedDepth;
        this.bedDepth = bedDepth;
        propertyChanges.firePropertyChange("bedDepth",
                                           oldValue,
                                           bedDepth);
    }

    public boolean isBedDepthModified() {
        return !bedDepth.equals(basin
                                        .getBedDepth()
                                        .toString());
    }

    public String getActiveLayerFactor() {
        return activeLayerFactor;
    }

    public void setActiveLayerFactor(String activeLayerFactor) {
        String oldValue = this.activeLayerFactor;
        this.activeLayerFactor = activeLayerFactor;
        propertyChanges.firePropertyChange("activeLayerFactor",
                                           oldValue,
                                           activeLayerFactor);
    }

    public boolean isActiveLayerFactorModified() {
        return !activeLayerFactor.equals(basin
                                                 .getActiveLayerFactor()
                                                 .toString());
    }

    /**
     * Looks the basin up by the name taken at construction.
     */
    @Override
    public BasinInfo getId() {
        return BasinLookup.of(basinName);
    }

    /**
     * Commits every edited value to the router and basin instead of discarding it. The deposition
     * limit is set before applyPercentSoils runs, so the percent values go to the newly chosen
     * method, and the new observer is attached to whatever method the basin returns after that
     * change.
     */
    @Override
    public void dispose() {
        sedimentTable.setAttenuation(GrainType.CLAY,
                                     clayAttenuation);
        sedimentTable.setTravelTime(GrainType.CLAY,
                                    clayTravel);
        sedimentTable.setAttenuation(GrainType.SILT,
                                     siltAttenuation);
        sedimentTable.setTravelTime(GrainType.SILT,
                                    siltTravel);
        sedimentTable.setAttenuation(GrainType.SAND,
                                     sandAttenuation);
        sedimentTable.setTravelTime(GrainType.SAND,
                                    sandTravel);
        sedimentTable.setAttenuation(GrainType.GRAVEL,
                                     gravelAttenuation);
        sedimentTable.setTravelTime(GrainType.GRAVEL,
                                    gravelTravel);
        sedimentTable.setAttenuation(GrainType.COBBLE,
                                     cobbleAttenuation);
        sedimentTable.setTravelTime(GrainType.COBBLE,
                                    cobbleTravel);
        sedimentTable.setAttenuation(GrainType.BOULDER,
                                     boulderAttenuation);
        sedimentTable.setTravelTime(GrainType.BOULDER,
                                    boulderTravel);
        // The basin's gradation curve object is kept and only renamed; an empty name here means no
        // curve was chosen.
        basin
                .getGradationCurve()
                .setName(gradationCurve);
        // Both limits are held as display names and converted back here, so they must be names
        // fromDisplayName recognizes.
        basin.setErosionLimit(ErosionLimit.fromDisplayName(erosionLimit));
        basin.setDepositionLimit(DepositionLimit.fromDisplayName(depositionMethod));
        basin.setBedWidth(bedWidth);
        // Bed width, bed depth and active layer factor are passed back as the edited strings.
        basin.setBedDepth(bedDepth);
        basin.setActiveLayerFactor(activeLayerFactor);
        applyTemperatureMethod();
        applyPercentSoils();
    }

    // The percent deposition limit is written to every grain class.
    private void applyPercentSoils() {
        // Example: with the percent method and a limit of 40, clay, silt, sand, gravel, cobble and
        // boulder are each set to 40, then a new observer replaces the old one. Any other method
        // skips the write.
        if (basin
                .getDepositionMethod()
                .getType()
                .equals(DepositionLimit.PERCENT)) {
            getPercentDepositionMethod().setDepositionValue(GrainType.CLAY,
                                                    getPercentDepositionLimit());
            getPercentDepositionMethod().setDepositionValue(GrainType.SILT,
                                                    getPercentDepositionLimit());
            getPercentDepositionMethod().setDepositionValue(GrainType.SAND,
                                                    getPercentDepositionLimit());
            getPercentDepositionMethod().setDepositionValue(GrainType.GRAVEL,
                                                    getPercentDepositionLimit());
            getPercentDepositionMethod().setDepositionValue(GrainType.COBBLE,
                                                    getPercentDepositionLimit());
            getPercentDepositionMethod().setDepositionValue(GrainType.BOULDER,
                                                    getPercentDepositionLimit());
            refreshPercentBinding();
        }
    }

    private void applyTemperatureMethod() {
        // The edited gage name or average temperature is written for whichever method is chosen.
        // A temperatureMethod matching neither label leaves the basin's temperature settings
        // unchanged.
        if (Objects.equals(temperatureMethod,
                           ErosionModel.GAGE_METHOD)) {
            basin.setUsesTemperatureGage(true);
            basin.setTemperatureGage(temperatureGage);
        } else if (Objects.equals(temperatureMethod,
                                  AVERAGE_METHOD)) {
            basin.setUsesTemperatureGage(false);
            basin.setAverageTemperature(averageTemperature);
        }
        setTemperatureMethod(temperatureMethod);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.addPropertyChangeListener(listener);
    }

    /**
     * Routes a parameter display name to the matching setter: each _K constant sets a travel time
     * and each _X constant an attenuation, so the CLAY_K name calls setClayTravel. Percent
     * deposition, bed width, bed depth, active layer and average temperature are also routed, and
     * any other parameter throws IllegalArgumentException.
     */
    @Override
    public void setAttribute(String name,
                             String value) {
        GrainMuskingumParameter parameter = GrainMuskingumParameter.fromDisplayName(name,
                                                                                    false);
        if (parameter.equals(GrainMuskingumParameter.CLAY_K)) {
            setClayTravel(value);
        } else if (parameter.equals(GrainMuskingumParameter.CLAY_X)) {
            setClayAttenuation(value);
        } else if (parameter.equals(GrainMuskingumParameter.SILT_K)) {
            setSiltTravel(value);
        } else if (parameter.equals(GrainMuskingumParameter.SILT_X)) {
            setSiltAttenuation(value);
        } else if (parameter.equals(GrainMuskingumParameter.SAND_K)) {
            setSandTravel(value);
        } else if (parameter.equals(GrainMuskingumParameter.SAND_X)) {
            setSandAttenuation(value);
        } else if (parameter.equals(GrainMuskingumParameter.GRAVEL_K)) {
            setGravelTravel(value);
        } else if (parameter.equals(GrainMuskingumParameter.GRAVEL_X)) {
            setGravelAttenuation(value);
        } else if (parameter.equals(GrainMuskingumParameter.COBBLE_K)) {
            setCobbleTravel(value);
        } else if (parameter.equals(GrainMuskingumParameter.COBBLE_X)) {
            setCobbleAttenuation(value);
        } else if (parameter.equals(GrainMuskingumParameter.BOULDER_K)) {
            setBoulderTravel(value);
        } else if (parameter.equals(GrainMuskingumParameter.BOULDER_X)) {
            setBoulderAttenuation(value);
        } else if (parameter.equals(GrainMuskingumParameter.PERCENT_DEPOSITION)) {
            setPercentDepositionLimit(value);
        } else if (parameter.equals(GrainMuskingumParameter.BED_WIDTH)) {
            setBedWidth(value);
        } else if (parameter.equals(GrainMuskingumParameter.BED_DEPTH)) {
            setBedDepth(value);
        } else if (parameter.equals(GrainMuskingumParameter.ACTIVE_LAYER)) {
            setActiveLayerFactor(value);
        } else if (parameter.equals(GrainMuskingumParameter.TEMPERATURE_AVERAGE)) {
            setAverageTemperature(value);
        } else {
            // The message carries the name as passed in, not the resolved parameter.
            throw new IllegalArgumentException("Invalid parameter = " + name);
        }

    }
}
