/*
 * Editable string copy of a banded temperature index snow method's parameters for a GUI table. The
 * constructor snapshots every value from the basin, reading possibly null pattern and table names
 * as empty strings, then creates three listeners that receive this editor. Setters fire property
 * changes, and the wet, dry and ground melt method setters also blank the fields the chosen method
 * does not use. The pattern and table getters show "" for an unused field and ComboBox.NONE_LABEL
 * for an unset one. dispose writes everything back and blanks fields the basin rejects.
 */
package hms.gui.basin.table;

import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.basin.snow.ParameterListener;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowBandParameter;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.TemperatureIndexParameters;
import hms.model.basin.snow.WetMeltMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.logging.Logger;

public class SnowMeltEditor implements ElementView, AttributeSetter {
    static final Logger LOGGER =
            Logger.getLogger(SnowMeltEditor.class.getName());

    /**
     * The snow method this editor reads at construction and in every is...Changed check, and
     * writes to in dispose.
     */
    private final BandedTemperatureIndexSnow basin;
    private final PropertyChangeSupport changeSupport;
    /**
     * Package-private; setName changes it with a "name" event, and getId looks up the basin info
     * by it.
     */
    String name;
    private String indexPrecip;
    private String rainVsSnowTemperature;
    private String baseTemperature;
    private String ccAtiDecayFactor;
    private String wetMeltMethod;
    /**
     * The pattern and table names among these are stored with "" for none, and their getters turn
     * "" into ComboBox.NONE_LABEL for display.
     */
    private String wetMeltRate, wetMeltRatePatternName,
            dryMeltRainRateLimit, dryMeltMethod, mrAtiMeltRateTableName,
            dryMeltRatePatternName, dryMeltRateConstant, ccAtiSnowRateLimit,
            mrAtiColdValueRateTableName, ccAtiMeltRateFactor,
            liquidWaterHoldCapacity;
    private String
            groundMeltMethod, groundMeltConstant, groundMeltPatternName;
    /**
     * All three are attached in the constructor and detached together in refresh.
     */
    private final BasinEditorBase primaryModel;
    private final SnowBandParameter secondaryModel;
    private final ParameterListener tableModel;

    public SnowMeltEditor(BandedTemperatureIndexSnow snowMeltBasin) {
        basin = snowMeltBasin;
        changeSupport = new PropertyChangeSupport(this);
        name = basin.getName();
        indexPrecip = basin.getIndexPrecip().toString();
        rainVsSnowTemperature = basin.getRainVsSnowTemperature().toString();
        baseTemperature = basin.getBaseTemperature().toString();
        ccAtiDecayFactor = basin.getCcAtiDecayFactor().toString();
        wetMeltMethod = basin.getWetMeltMethod().getDisplayName();
        wetMeltRate = basin.getWetMeltRate().toString();

        // Objects.toString with a default keeps these name fields non-null, so the is...Changed
        // checks can call equals on them.
        wetMeltRatePatternName = Objects.toString(basin.getTemperatureIndexParameters().getWetMeltPattern(), "");

        dryMeltRainRateLimit = basin.getDryMeltRainRateLimit().toString();
        dryMeltMethod = basin.getDryMeltMethod().getDisplayName();
        mrAtiMeltRateTableName = Objects.toString(basin.getMrAtiMeltRateTableName(), "");
        dryMeltRatePatternName = Objects.toString(basin.getTemperatureIndexParameters().getDryMeltRatePatternName(), "");
        dryMeltRateConstant = basin.getDryMeltRateConstant().toString();
        ccAtiSnowRateLimit = basin.getCcAtiSnowRateLimit().toString();
        mrAtiColdValueRateTableName = Objects.toString(basin.getMrAtiColdValueRateTableName(), "");
        ccAtiMeltRateFactor = basin.getCcAtiMeltRateFactor().toString();
        liquidWaterHoldCapacity = basin.getLiquidWaterHoldCapacity().toString();

        // The ground melt method is held by display name although the basin stores an integer
        // index; isGroundMeltMethodChanged and dispose map it back.
        groundMeltMethod =
                GroundMeltMethod.fromIntegerKey(basin.getGroundMeltMethodIndex()).getDisplayName();
        groundMeltConstant = basin.getGroundMeltConstant().toString();
        groundMeltPatternName = Objects.toString(basin.getGroundMeltPatternName(), "");

        // The listeners are built after every field is set, so this editor is fully populated when
        // it is handed to them.
        primaryModel = createPrimaryModel();
        secondaryModel = createSecondaryModel();
        tableModel = createTableModel();
    }

    private BasinEditorBase createPrimaryModel() {
        // This listener is attached to the basin's element rather than to the snow method itself.
        return new ReloadListener(this, basin.getElement());
    }

    private SnowBandParameter createSecondaryModel() {
        // This listener is attached to the snow method itself.
        return new TypeChangeListener(this, basin);
    }

    private ParameterListener createTableModel() {
        // This listener is attached to the method's temperature index parameter set, the same
        // object the wet and dry pattern names are read from.
        TemperatureIndexParameters parm = basin.getTemperatureIndexParameters();
        return new SnowMeltParameterListener(this, parm);
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setAttribute(String attribute, String value) {
        // Labels are mapped to an enum. Parameters that are not listed fall to default and are
        // ignored rather than rejected.
        ParameterName parameterName = ParameterName.fromLabel(attribute);
        switch (parameterName) {
            case PX_TEMPERATURE:
                setRainVsSnowTemperature(value);
                break;
            case BASE_TEMPERATURE:
                setBaseTemperature(value);
                break;
            case MR_ATI_DECAY_FACTOR:
                setCcAtiMeltRateFactor(value);
                break;
            case WET_MELT_RATE:
                setWetMeltRate(value);
                break;
            case DRY_MELT_PRECIP_LIMIT:
                setDryMeltRainRateLimit(value);
                break;

            case CC_ATI_SNOW_LIMIT:
                setCcAtiSnowRateLimit(value);
                break;
            case CC_ATI_DECAY_FACTOR:
                setCcAtiDecayFactor(value);
                break;
            case LIQUID_WATER_CAPACITY:
                setLiquidWaterHoldCapacity(value);
                break;
            case GROUND_MELT_RATE:
                setGroundMeltConstant(value);
                break;

            default:
                break;
        }
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.of(name);
    }


    /**
     * Public counterpart of the name field; fires "name" with the old and new values.
     */
    public void setName(String name) {
        String old = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", old, name);
    }

    public String getIndexPrecip() {
        return indexPrecip;
    }

    public void setIndexPrecip(String indexPrecip) {
        String old = this.indexPrecip;
        this.indexPrecip = indexPrecip;
        changeSupport.firePropertyChange("indexPrecip", old, indexPrecip);
    }

    public boolean isIndexPrecipChanged() {
        // Like the other scalar checks, this compares the held text with the basin value's
        // toString, so a blanked field differs from any non-empty basin text.
        return !indexPrecip.equals(basin.getIndexPrecip().toString());
    }

    public String getRainVsSnowTemperature() {
        return rainVsSnowTemperature;
    }

    public void setRainVsSnowTemperature(String rainVsSnowTemperature) {
        String old = this.rainVsSnowTemperature;
        this.rainVsSnowTemperature = rainVsSnowTemperature;
        changeSupport.firePropertyChange("rainVsSnowTemperature",
                old, rainVsSnowTemperature);
    }

    public boolean isRainVsSnowTemperatureChanged() {
        return !rainVsSnowTemperature.equals(basin.getRainVsSnowTemperature().toString());
    }

    public String getBaseTemperature() {
        return baseTemperature;
    }

    public void setBaseTemperature(String baseTemperature) {
        String old = this.baseTemperature;
        this.baseTemperature = baseTemperature;
        changeSupport.firePropertyChange("baseTemperature", old, baseTemperature);
    }

    public boolean isBaseTemperatureChanged() {
        return !baseTemperature.equals(basin.getBaseTemperatureValue().toString());
    }

    public String getCcAtiDecayFactor() {
        return ccAtiDecayFactor;
    }

    public void setCcAtiDecayFactor(String ccAtiDecayFactor) {
        String old = this.ccAtiDecayFactor;
        this.ccAtiDecayFactor = ccAtiDecayFactor;
        changeSupport.firePropertyChange("ccAtiDecayFactor", old, ccAtiDecayFactor);
    }

    public boolean isCcAtiDecayFactorChanged() {
        return !ccAtiDecayFactor.equals(basin.getCcAtiDecayFactorValue().toString());
    }

    public String getWetMeltMethod() {
        // Resolves the stored display name and falls back to the fixed value method when it is
        // UNDEFINED, so the table always shows a concrete method.
        WetMeltMethod value = WetMeltMethod.fromDisplayName(wetMeltMethod);
        if(value.equals(WetMeltMethod.UNDEFINED)){
            return WetMeltMethod.FIXED_VALUE.getDisplayName();
        }
        else return value.getDisplayName();
    }

    /**
     * The field is set before the checks. A fixed value method blanks the pattern name, an annual
     * pattern blanks the rate, and the method event fires after those clearing events. For
     * example, choosing annual pattern fires "wetMeltRate" with "" first and then "wetMeltMethod".
     */
    public void setWetMeltMethod(String value) {
        String old = this.wetMeltMethod;
        wetMeltMethod = value;

        WetMeltMethod method = WetMeltMethod.fromDisplayName(value);
        if(method.equals(WetMeltMethod.FIXED_VALUE)){
            setWetMeltRatePatternName("");
        }
        if(method.equals(WetMeltMethod.ANNUAL_PATTERN)){
            setWetMeltRate("");
        }

        changeSupport.firePropertyChange("wetMeltMethod", old, wetMeltMethod);
    }

    public boolean isWetMeltMethodChanged() {
        return !wetMeltMethod.equals(basin.getWetMeltMethod().getDisplayName());
    }

    public String getWetMeltRate() {
        return wetMeltRate;
    }

    /**
     * Routes an enum through the display-name setter so the same clearing rules and events apply.
     */
    private void applyWetMeltMethod(WetMeltMethod method) {
        setWetMeltMethod(method.getDisplayName());
    }

    public void setWetMeltRate(String wetMeltRate) {
        String old = this.wetMeltRate;
        this.wetMeltRate = wetMeltRate;
        changeSupport.firePropertyChange("wetMeltRate", old, wetMeltRate);
    }

    public boolean isWetMeltRateChanged() {
        return !wetMeltRate.equals(basin.getWetMeltRateValue().toString());
    }

    public String getWetMeltRatePatternName() {
        // Shows "" when the wet melt method is not an annual pattern, and ComboBox.NONE_LABEL when
        // it is but no pattern is chosen.
        if(!isAnnualWetMelt()){ return "";}
        return wetMeltRatePatternName.isBlank() ? ComboBox.NONE_LABEL : wetMeltRatePatternName;
    }

    public void setWetMeltRatePatternName(String value) {
        String old = this.wetMeltRatePatternName;
        // null and ComboBox.NONE_LABEL are both stored as "", but the event carries the value as
        // passed, so listeners may see NONE_LABEL while the field holds "".
        wetMeltRatePatternName = (value == null || value.equals(ComboBox.NONE_LABEL)) ? "" : value;
        changeSupport.firePropertyChange("wetMeltRatePatternName", old, value);
    }


    public boolean isWetMeltRatePatternNameChanged() {
        // The basin side is read as in the constructor, with null as "", so a never-set pattern
        // compares equal to the stored "".
        String basinName = Objects.toString(basin.getTemperatureIndexParameters().getWetMeltPattern(), "");
        return !wetMeltRatePatternName.equals(basinName);
    }


    public String getDryMeltRainRateLimit() {
        return dryMeltRainRateLimit;
    }

    public void setDryMeltRainRateLimit(String dryMeltRainRateLimit) {
        String old = this.dryMeltRainRateLimit;
        this.dryMeltRainRateLimit = dryMeltRainRateLimit;
        changeSupport.firePropertyChange("dryMeltRainRateLimit",
                old, dryMeltRainRateLimit);
    }

    public boolean isDryMeltRainRateLimitChanged() {
        return !dryMeltRainRateLimit.equals(basin.getDryMeltRainRateLimitValue().toString());
    }

    public String getDryMeltMethod() {
        // Falls back to the ATI function method when the stored name resolves to UNDEFINED.
        SnowMethodType value = SnowMethodType.fromDisplayString(dryMeltMethod);
        if(value.equals(SnowMethodType.UNDEFINED)){
            return SnowMethodType.ATI_FUNCTION.getDisplayName();
        }
        else return value.getDisplayName();
    }

    /**
     * Same role as applyWetMeltMethod, for the dry melt method.
     */
    private void applyDryMeltMethod(SnowMethodType method) {
        setDryMeltMethod(method.getDisplayName());
    }

    public void setDryMeltMethod(String value) {
        String old = this.dryMeltMethod;
        dryMeltMethod = value;
        // Each dry melt method keeps only its own input and blanks the other two: fixed value
        // keeps the rate constant, ATI function keeps the melt rate table, and annual pattern
        // keeps the pattern name. Any other method clears nothing.
        SnowMethodType method = SnowMethodType.fromDisplayString(dryMeltMethod);
        if(method.equals(SnowMethodType.FIXED_VALUE)){
            setDryMeltRatePatternName("");
            setMrAtiMeltRateTableName("");
        }
        if(method.equals(SnowMethodType.ATI_FUNCTION)){
            setDryMeltRateConstant("");
            setDryMeltRatePatternName("");
        }
        if(method.equals(SnowMethodType.ANNUAL_PATTERN)){
            setMrAtiMeltRateTableName("");
            setDryMeltRateConstant("");
        }
        changeSupport.firePropertyChange("dryMeltMethod", old, dryMeltMethod);
    }

    public boolean isDryMeltMethodChanged() {
        return !dryMeltMethod.equals(basin.getDryMeltMethod().getDisplayName());
    }

    public String getMrAtiMeltRateTableName() {
        // Hidden as "" unless the dry melt method is the ATI function.
        if(!isAtiFunctionMelt()){ return "";}
        return mrAtiMeltRateTableName.isBlank() ? ComboBox.NONE_LABEL : mrAtiMeltRateTableName;
    }

    public void setMrAtiMeltRateTableName(String value) {
        String old = this.mrAtiMeltRateTableName;
        // null or NONE_LABEL is held as "", while the event carries the raw value.
        mrAtiMeltRateTableName = (value == null || value.equals(ComboBox.NONE_LABEL)) ? "" : value;
        changeSupport.firePropertyChange("mrAtiMeltRateTableName", old, value);
    }

    public boolean isMrAtiMeltRateTableNameChanged() {
        String basinName = Objects.toString(basin.getMrAtiMeltRateTableName(), "");
        return !mrAtiMeltRateTableName.equals(basinName);
    }

    public String getDryMeltRatePatternName() {
        // Hidden as "" unless the dry melt method is an annual pattern.
        if(!isAnnualDryMelt()){ return "";}
        return dryMeltRatePatternName.isBlank() ? ComboBox.NONE_LABEL : dryMeltRatePatternName;
    }

    public void setDryMeltRatePatternName(String value) {
        String old = this.dryMeltRatePatternName;
        // Same storage rule as setWetMeltRatePatternName: null or NONE_LABEL is held as "".
        dryMeltRatePatternName = (value == null || value.equals(ComboBox.NONE_LABEL)) ? "" : value;
        changeSupport.firePropertyChange("dryMeltRatePatternName", old, value);
    }

    public boolean isDryMeltRatePatternNameChanged() {
        String basinName = Objects.toString(basin.getTemperatureIndexParameters().getDryMeltRatePatternName(), "");
        return !dryMeltRatePatternName.equals(basinName);
    }


    public String getDryMeltRateConstant() { return dryMeltRateConstant;}

    public void setDryMeltRateConstant(String dryMeltRateConstant) {
        String old = this.dryMeltRateConstant;
        this.dryMeltRateConstant = dryMeltRateConstant;
        changeSupport.firePropertyChange("dryMeltRateConstant",
                old, dryMeltRateConstant);
    }

    public boolean isDryMeltRateConstantChanged() {
        return !dryMeltRateConstant.equals(basin.getDryMeltRateConstant().toString());
    }

    public String getCcAtiSnowRateLimit() {
        return ccAtiSnowRateLimit;
    }

    public void setCcAtiSnowRateLimit(String ccAtiSnowRateLimit) {
        String old = this.ccAtiSnowRateLimit;
        this.ccAtiSnowRateLimit = ccAtiSnowRateLimit;
        changeSupport.firePropertyChange("ccAtiSnowRateLimit",
                old, ccAtiSnowRateLimit);
    }

    public boolean isCcAtiSnowRateLimitChanged() {
        return !ccAtiSnowRateLimit.equals(basin.getCcAtiSnowRateLimitValue().toString());
    }

    public String getMrAtiColdValueRateTableName() {
        // Unlike the other table and pattern getters, this one is not gated by a method; it only
        // maps "" to ComboBox.NONE_LABEL.
        return mrAtiColdValueRateTableName.isBlank() ? ComboBox.NONE_LABEL : mrAtiColdValueRateTableName;
    }

    public void setMrAtiColdValueRateTableName(String value) {
        String oldValue = this.mrAtiColdValueRateTableName;
        // null or NONE_LABEL is held as "", while the event carries the raw value.
        this.mrAtiColdValueRateTableName = (value == null || value.equals(ComboBox.NONE_LABEL)) ? "" : value;
        changeSupport.firePropertyChange("mrAtiColdValueRateTableName", oldValue, value);
    }

    boolean isMrAtiColdValueRateTableNameChanged() {
        String basinName = Objects.toString(basin.getMrAtiColdValueRateTableName(), "");
        return !mrAtiColdValueRateTableName.equals(basinName);
    }

    public String getCcAtiMeltRateFactor() {
        return ccAtiMeltRateFactor;
    }

    public void setCcAtiMeltRateFactor(String ccAtiMeltRateFactor) {
        String old = this.ccAtiMeltRateFactor;
        this.ccAtiMeltRateFactor = ccAtiMeltRateFactor;
        changeSupport.firePropertyChange("ccAtiMeltRateFactor",
                old, ccAtiMeltRateFactor);
    }

    public boolean isCcAtiMeltRateFactorChanged() {
        return !ccAtiMeltRateFactor.equals(basin.getCcAtiMeltRateFactor().toString());
    }

    public String getLiquidWaterHoldCapacity() {
        return liquidWaterHoldCapacity;
    }

    public void setLiquidWaterHoldCapacity(String liquidWaterHoldCapacity) {
        String old = this.liquidWaterHoldCapacity;
        this.liquidWaterHoldCapacity = liquidWaterHoldCapacity;
        changeSupport.firePropertyChange(
                "liquidWaterHoldValueingCapacity",
                old, liquidWaterHoldCapacity);
    }

    public boolean isLiquidWaterHoldCapacityChanged() {
        return !liquidWaterHoldCapacity.equals(basin.getLiquidWaterHoldCapacity().toString());
    }

    public String getGroundMeltMethod() {
        // Falls back to the fixed value method when the stored name is UNDEFINED.
        GroundMeltMethod value = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        if(value.equals(GroundMeltMethod.UNDEFINED)){
            return GroundMeltMethod.FIXED_VALUE.getDisplayName();
        }
        return value.getDisplayName();
    }

    /**
     * Converts the basin's integer key to a method and applies it through setGroundMeltMethod.
     */
    private void applyGroundMeltMethodIndex(int index) {
        applyGroundMeltMethod(GroundMeltMethod.fromIntegerKey(index));
    }

    private void applyGroundMeltMethod(GroundMeltMethod method) {
        setGroundMeltMethod(method.getDisplayName());
    }

    public void setGroundMeltMethod(String value) {
        String old = groundMeltMethod;
        this.groundMeltMethod = value;
        // The new name is stored first so setGroundMeltConstant, which checks the current method,
        // sees it. An annual pattern blanks the constant, fixed value blanks the pattern name, and
        // any other method blanks both.
        GroundMeltMethod method = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        if(method.equals(GroundMeltMethod.ANNUAL_PATTERN)){
            setGroundMeltConstant("");
        }
        else if(method.equals(GroundMeltMethod.FIXED_VALUE)){
            setGroundMeltPatternName("");
        }
        else{
            setGroundMeltConstant("");
            setGroundMeltPatternName("");
        }
        changeSupport.firePropertyChange("groundMeltMethod", old, groundMeltMethod);
    }

    public boolean isGroundMeltMethodChanged() {
        // Uses the same mapping as dispose: annual pattern is 1, fixed value is 2, and anything
        // else is 0. For example, a fixed value method with a basin index of 2 reports no change.
        GroundMeltMethod method = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        int index = 0;
        if(method.equals(GroundMeltMethod.ANNUAL_PATTERN)){
            index =1;
        }
        else if(method.equals(GroundMeltMethod.FIXED_VALUE)){
            index= 2;
        }
        return index != basin.getGroundMeltMethodIndex();
    }

    private boolean isGroundMeltAnnualPattern() {
        GroundMeltMethod method = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        return method.equals(GroundMeltMethod.ANNUAL_PATTERN);
    }

    public String getGroundMeltConstant() {
        // Hidden as "" unless the ground melt method is fixed value.
        GroundMeltMethod method = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        if (!method.equals(GroundMeltMethod.FIXED_VALUE)) {
            return "";
        }
        return groundMeltConstant;
    }

    public void setGroundMeltConstant(String groundMeltConstant) {
        String old = this.groundMeltConstant;

        // Any value is stored as "" unless the method is fixed value, though the event still
        // carries the value passed in. For example, setting "0.5" under an annual pattern stores
        // "" and fires "0.5".
        GroundMeltMethod method = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        if (!method.equals(GroundMeltMethod.FIXED_VALUE)) {
            this.groundMeltConstant = "";
        } else {
            this.groundMeltConstant = groundMeltConstant;
        }
        changeSupport.firePropertyChange("groundMeltConstant",
                old, groundMeltConstant);
    }

    public boolean isGroundMeltConstantChanged() {
        // Compares the raw field, not the gated getter, so a constant blanked under a non-fixed
        // method counts as changed whenever the basin's constant text is not empty.
        return !groundMeltConstant.equals(basin.getGroundMeltConstant().toString());
    }

    public String getGroundMeltPatternName() {
        // Hidden as "" unless the ground melt method is an annual pattern, and shown as
        // ComboBox.NONE_LABEL when no pattern is set.
        if (!isGroundMeltAnnualPattern()) {
            return "";
        }
        return groundMeltPatternName.isBlank() ? ComboBox.NONE_LABEL : groundMeltPatternName;
    }

    public void setGroundMeltPatternName(String value) {
        String oldValue = this.groundMeltPatternName;
        // null or NONE_LABEL is held as "", while the event carries the raw value.
        groundMeltPatternName = (value == null || value.equals(ComboBox.NONE_LABEL)) ? "" : value;
        changeSupport.firePropertyChange("groundMeltPatternName", oldValue, value);
    }


    public boolean isGroundMeltPatternNameChanged() {
        String basinName = Objects.toString(basin.getGroundMeltPatternName(), "");
        return !groundMeltPatternName.equals(basinName);
    }

    /**
     * Detaches the three listeners created in the constructor; property listeners registered on
     * this editor are kept.
     */
    @Override
    public void refresh() {
        primaryModel.detach();
        secondaryModel.detach();
        tableModel.detach();
    }

    /**
     * Writes values back in field order. For each checked setter, a nonzero return blanks the
     * editor's copy through its own setter, which fires a change. The method names and the pattern
     * and table names are written without a check.
     */
    @Override
    public void dispose() {

        if(basin.setIndexPrecipByName(indexPrecip) != 0){
            setIndexPrecip("");
        }
        if(basin.setRainVsSnowTemperature(rainVsSnowTemperature) != 0){
            setRainVsSnowTemperature("");
        }
        if(basin.setBaseTemperature(baseTemperature) != 0){
            setBaseTemperature("");
        }
        if(basin.setCcAtiDecayFactor(ccAtiDecayFactor) != 0){
            setCcAtiDecayFactor("");
        }

        // Each method is written to the basin before the values that depend on it.
        basin.setWetMeltMethod(WetMeltMethod.fromDisplayName(wetMeltMethod));
        if(basin.setWetMeltRate(wetMeltRate) != 0){
            setWetMeltRate("");
        }

        // Written without a check; once setWetMeltMethod has chosen fixed value, this name is "".
        basin.setWetMeltRatePatternName(wetMeltRatePatternName);


        if(basin.setDryMeltRainRateLimit(dryMeltRainRateLimit) != 0){
            setDryMeltRainRateLimit("");
        }
        // A rejected dry method is replaced by "" through setDryMeltMethod, which also runs its
        // clearing rules for whatever method "" resolves to.
        if(basin.setDryMeltMethod(SnowMethodType.fromDisplayString(dryMeltMethod)) != 0){
            setDryMeltMethod("");
        }
        basin.setMrAtiMeltRateTableName(mrAtiMeltRateTableName);

        basin.setDryMeltRatePatternName(dryMeltRatePatternName);
        if(basin.setDryMeltRateConstant(dryMeltRateConstant) != 0){
            setDryMeltRateConstant("");
        }

        if(basin.setCcAtiSnowRateLimit(ccAtiSnowRateLimit) != 0){
            setCcAtiSnowRateLimit("");
        }

        basin.setMrAtiColdValueRateTableName(mrAtiColdValueRateTableName);
        if(basin.setCcAtiMeltRateFactor(ccAtiMeltRateFactor) != 0){
            setCcAtiMeltRateFactor("");
        }
        if(basin.setLiquidWaterHoldCapacity(liquidWaterHoldCapacity) != 0){
            setLiquidWaterHoldCapacity("");
        }

        // Same 0, 1, 2 index mapping as isGroundMeltMethodChanged; for example, an annual pattern
        // is stored as index 1.
        GroundMeltMethod method = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        int index = 0;
        if(method.equals(GroundMeltMethod.ANNUAL_PATTERN)){
            index =1;
        }
        else if(method.equals(GroundMeltMethod.FIXED_VALUE)){
            index= 2;
        }
        basin.setGroundMeltMethodIndex(index);

        // Here setGroundMeltConstant("") stores "" whatever the method is.
        if(basin.setGroundMeltConstant(groundMeltConstant) != 0){
            setGroundMeltConstant("");
        }

        // Written as held, with "" for none; the NONE_LABEL from getGroundMeltPatternName is for
        // display only.
        basin.setGroundMeltPatternName(groundMeltPatternName);

    }

    /**
     * The three checks below resolve the stored display name on each call, so they always reflect
     * the latest set...Method value.
     */
    private boolean isAtiFunctionMelt() {
        SnowMethodType method = SnowMethodType.fromDisplayString(dryMeltMethod);
        return method.equals(SnowMethodType.ATI_FUNCTION);
    }

    private boolean isAnnualDryMelt() {
        SnowMethodType method = SnowMethodType.fromDisplayString(dryMeltMethod);
        return method.equals(SnowMethodType.ANNUAL_PATTERN);
    }

    private boolean isAnnualWetMelt() {
        WetMeltMethod method = WetMeltMethod.fromDisplayName(wetMeltMethod);
        return method.equals(WetMeltMethod.ANNUAL_PATTERN);
    }

    /**
     * Listeners registered here receive every event fired by the setters above, including those
     * fired from dispose.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

}
