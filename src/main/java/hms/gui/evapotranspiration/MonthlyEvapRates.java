package hms.gui.evapotranspiration;

import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.met.evap.EvapListener;
import hms.model.met.evap.MonthlyEvapState;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Row view of one MonthlyEvapState holding the twelve monthly pan rates and coefficients as
 * editable strings. Months are indexed 1 to 12 in the state. Edits stay local until commit writes
 * them back, and the binder keeps these fields in step with later state changes until dispose.
 */
public class MonthlyEvapRates implements Disposable2, ElementView {

    private final static Logger logger = Logger.getLogger(MonthlyEvapRates.class.getName());
    private final MonthlyEvapState state;
    private final PropertyChangeSupport changeSupport;
    private String name;
    private String janRate;
    private String janCoefficient;
    private String febRate;
    private String febCoefficient;
    private String marRate;
    private String marCoefficient;
    private String aprRate;
    private String aprCoefficient;
    private String mayRate;
    private String mayCoefficient;
    private String junRate;
    private String junCoefficient;
    private String julRate;
    private String julCoefficient;
    private String augRate;
    private String augCoefficient;
    private String sepRate;
    private String sepCoefficient;
    private String octRate;
    private String octCoefficient;
    private String novRate;
    private String novCoefficient;
    private String decRate;
    private String decCoefficient;
    private final EvapListener syncer;

    /**
     * Builds and binds this model to its {@link MonthlyEvapState}.
     *
     * @param state the underlying State for Monthly Evapotranspiration.
     */
    public MonthlyEvapRates(MonthlyEvapState state) {
        this.state = state;
        this.changeSupport = new PropertyChangeSupport(this);
        this.name = state.getName();
        // Every value is copied as its toString text; a null from either getter throws here, so
        // the state must hold all twelve months of both series.
        this.janRate = state.getPanEvap(1).toString();
        this.janCoefficient = state.getCoefficient(1).toString();
        this.febRate = state.getPanEvap(2).toString();
        this.febCoefficient = state.getCoefficient(2).toString();
        this.marRate = state.getPanEvap(3).toString();
        this.marCoefficient = state.getCoefficient(3).toString();
        this.aprRate = state.getPanEvap(4).toString();
        this.aprCoefficient = state.getCoefficient(4).toString();
        this.mayRate = state.getPanEvap(5).toString();
        this.mayCoefficient = state.getCoefficient(5).toString();
        this.junRate = state.getPanEvap(6).toString();
        this.junCoefficient = state.getCoefficient(6).toString();
        this.julRate = state.getPanEvap(7).toString();
        this.julCoefficient = state.getCoefficient(7).toString();
        this.augRate = state.getPanEvap(8).toString();
        this.augCoefficient = state.getCoefficient(8).toString();
        this.sepRate = state.getPanEvap(9).toString();
        this.sepCoefficient = state.getCoefficient(9).toString();
        this.octRate = state.getPanEvap(10).toString();
        this.octCoefficient = state.getCoefficient(10).toString();
        this.novRate = state.getPanEvap(11).toString();
        this.novCoefficient = state.getCoefficient(11).toString();
        this.decRate = state.getPanEvap(12).toString();
        this.decCoefficient = state.getCoefficient(12).toString();
        // The state is passed as both listened-to object and read source, so the binder always
        // reads from the state it listens on.
        this.syncer = new MonthlyEvapBinder(this, state, state);
    }

    /* Start of Set and Get Methods */
    /**
     * Returns {@link MonthlyEvapRates#name}.
     *
     * @return {@link String}
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns {@link MonthlyEvapRates}'s key as a {@link BasinInfo} for {@link BasinLookup}.
     *
     * @return {@link BasinInfo}
     */
    @Override
    public BasinInfo getId() {
        // Looked up by the current name on every call, so after a rename it resolves the new name.
        return BasinLookup.of(name);
    }

    /**
     * Sets {@link MonthlyEvapRates}'s Name.
     *
     * @param name {@link String} Subbasin Name.
     */
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        // PropertyChangeSupport fires only when old and new differ, so setting the same value
        // twice notifies once.
        changeSupport.firePropertyChange("name", oldName, name);
    }

    /**
     * Returns {@link MonthlyEvapRates#janRate}.
     *
     * @return {@link String}
     */
    public String getJanRate() {
        return janRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#janRate}.
     *
     * @param janRate {@link String} January Rate.
     */
    public void setJanRate(String janRate) {
        String oldJanRate = this.janRate;
        this.janRate = janRate;
        // No validation happens here; any string, including a non-numeric one, is stored and only
        // reaches the state on commit.
        changeSupport.firePropertyChange("janRate", oldJanRate, janRate);
    }

    /**
     * Compares the edited text with the state's current text, so true means an uncommitted edit; a
     * null rate throws.
     */
    public boolean isJanRateChanged() {
        // Text comparison, not numeric: an entry of 1.0 against a stored value printing as 1
        // counts as changed.
        return !janRate.equals(state.getPanEvap(1).toString());
    }

    /**
     * REturns {@link MonthlyEvapRates#febRate}.
     *
     * @return {@link String}
     */
    public String getFebRate() {
        return febRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#febRate}.
     *
     * @param febRate {@link String} February Rate.
     */
    public void setFebRate(String febRate) {
        String oldFebRate = this.febRate;
        this.febRate = febRate;
        changeSupport.firePropertyChange("febRate", oldFebRate, febRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#febRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isFebRateChanged() {
        // Month 2 of the state; each isXChanged below follows the same pattern with its own month
        // index.
        return !febRate.equals(state.getPanEvap(2).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#marRate}.
     *
     * @return {@link String}
     */
    public String getMarRate() {
        return marRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#marRate}.
     *
     * @param marRate {@link String} March Rate.
     */
    public void setMarRate(String marRate) {
        String oldMarRate = this.marRate;
        this.marRate = marRate;
        changeSupport.firePropertyChange("marRate", oldMarRate, marRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#marRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isMarRateChanged() {
        return !marRate.equals(state.getPanEvap(3).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#aprRate}.
     *
     * @return {@link String}
     */
    public String getAprRate() {
        return aprRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#aprRate}.
     *
     * @param aprRate {@link String} April Rate.
     */
    public void setAprRate(String aprRate) {
        String oldAprRate = this.aprRate;
        this.aprRate = aprRate;
        changeSupport.firePropertyChange("aprRate", oldAprRate, aprRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#aprRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isAprRateChanged() {
        return !aprRate.equals(state.getPanEvap(4).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#mayRate}.
     *
     * @return {@link String}
     */
    public String getMayRate() {
        return mayRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#mayRate}.
     *
     * @param mayRate {@link String} May Rate.
     */
    public void setMayRate(String mayRate) {
        String oldMayRate = this.mayRate;
        this.mayRate = mayRate;
        changeSupport.firePropertyChange("mayRate", oldMayRate, mayRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#mayRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isMayRateChanged() {
        return !mayRate.equals(state.getPanEvap(5).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#junRate}.
     *
     * @return {@link String}
     */
    public String getJunRate() {
        return junRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#junRate}.
     *
     * @param junRate {@link String} June Rate.
     */
    public void setJunRate(String junRate) {
        String oldJunRate = this.junRate;
        this.junRate = junRate;
        changeSupport.firePropertyChange("junRate", oldJunRate, junRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#junRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isJunRateChanged() {
        return !junRate.equals(state.getPanEvap(6).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#julRate}.
     *
     * @return {@link String}
     */
    public String getJulRate() {
        return julRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#julRate}.
     *
     * @param julRate {@link String} July Rate.
     */
    public void setJulRate(String julRate) {
        String oldJulRate = this.julRate;
        this.julRate = julRate;
        changeSupport.firePropertyChange("julRate", oldJulRate, julRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#julRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isJulRateChanged() {
        return !julRate.equals(state.getPanEvap(7).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#augRate}.
     *
     * @return {@link String}
     */
    public String getAugRate() {
        return augRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#augRate}.
     *
     * @param augRate {@link String} August Rate.
     */
    public void setAugRate(String augRate) {
        String oldAugRate = this.augRate;
        this.augRate = augRate;
        changeSupport.firePropertyChange("augRate", oldAugRate, augRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#augRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isAugRateChanged() {
        return !augRate.equals(state.getPanEvap(8).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#sepRate}.
     *
     * @return {@link String}
     */
    public String getSepRate() {
        return sepRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#sepRate}.
     *
     * @param sepRate {@link String} September Rate.
     */
    public void setSepRate(String sepRate) {
        String oldSepRate = this.sepRate;
        this.sepRate = sepRate;
        changeSupport.firePropertyChange("sepRate", oldSepRate, sepRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#sepRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isSepRateChanged() {
        return !sepRate.equals(state.getPanEvap(9).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#octRate}.
     *
     * @return {@link String}
     */
    public String getOctRate() {
        return octRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#octRate}.
     *
     * @param octRate {@link String} October Rate.
     */
    public void setOctRate(String octRate) {
        String oldOctRate = this.octRate;
        this.octRate = octRate;
        changeSupport.firePropertyChange("octRate", oldOctRate, octRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#octRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isOctRateChanged() {
        return !octRate.equals(state.getPanEvap(10).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#novRate}.
     *
     * @return {@link String}
     */
    public String getNovRate() {
        return novRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#novRate}.
     *
     * @param novRate {@link String} November Rate.
     */
    public void setNovRate(String novRate) {
        String oldNovRate = this.novRate;
        this.novRate = novRate;
        changeSupport.firePropertyChange("novRate", oldNovRate, novRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#novRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isNovRateChanged() {
        return !novRate.equals(state.getPanEvap(11).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#decRate}.
     *
     * @return {@link String}
     */
    public String getDecRate() {
        return decRate;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#decRate}.
     *
     * @param decRate {@link String} December Rate.
     */
    public void setDecRate(String decRate) {
        String oldDecRate = this.decRate;
        this.decRate = decRate;
        changeSupport.firePropertyChange("decRate", oldDecRate, decRate);
    }

    /**
     * Returns if {@link MonthlyEvapRates#decRate} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isDecRateChanged() {
        return !decRate.equals(state.getPanEvap(12).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#janCoefficient}.
     *
     * @return {@link String}
     */
    public String getJanCoefficient() {
        return janCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#janCoefficient}.
     *
     * @param janCoefficient {@link String} January Coefficient.
     */
    public void setJanCoefficient(String janCoefficient) {
        String oldJanCoefficient = this.janCoefficient;
        this.janCoefficient = janCoefficient;
        changeSupport.firePropertyChange("janCoefficient", oldJanCoefficient, janCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#janCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isJanCoefficientChanged() {
        // Coefficient checks read getCoefficient with the same 1 to 12 month index as the rates.
        return !janCoefficient.equals(state.getCoefficient(1).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#febCoefficient}.
     *
     * @return {@link String}
     */
    public String getFebCoefficient() {
        return febCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#febCoefficient}.
     *
     * @param febCoefficient {@link String} February Coefficient.
     */
    public void setFebCoefficient(String febCoefficient) {
        String oldFebCoefficient = this.febCoefficient;
        this.febCoefficient = febCoefficient;
        changeSupport.firePropertyChange("febCoefficient", oldFebCoefficient, febCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#febCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isFebCoefficientChanged() {
        return !febCoefficient.equals(state.getCoefficient(2).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#marCoefficient}.
     *
     * @return {@link String}
     */
    public String getMarCoefficient() {
        return marCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#marCoefficient}.
     *
     * @param marCoefficient {@link String} March Coefficient.
     */
    public void setMarCoefficient(String marCoefficient) {
        String oldMarCoefficient = this.marCoefficient;
        this.marCoefficient = marCoefficient;
        changeSupport.firePropertyChange("marCoefficient", oldMarCoefficient, marCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#marCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isMarCoefficientChanged() {
        return !marCoefficient.equals(state.getCoefficient(3).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#aprCoefficient}.
     *
     * @return {@link String}
     */
    public String getAprCoefficient() {
        return aprCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#aprCoefficient}.
     *
     * @param aprCoefficient {@link String} April Coefficient.
     */
    public void setAprCoefficient(String aprCoefficient) {
        String oldAprCoefficient = this.aprCoefficient;
        this.aprCoefficient = aprCoefficient;
        changeSupport.firePropertyChange("aprCoefficient", oldAprCoefficient, aprCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#aprCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isAprCoefficientChanged() {
        return !aprCoefficient.equals(state.getCoefficient(4).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#mayCoefficient}.
     *
     * @return {@link String}
     */
    public String getMayCoefficient() {
        return mayCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#mayCoefficient}.
     *
     * @param mayCoefficient {@link String} May Coefficient.
     */
    public void setMayCoefficient(String mayCoefficient) {
        String oldMayCoefficient = this.mayCoefficient;
        this.mayCoefficient = mayCoefficient;
        changeSupport.firePropertyChange("mayCoefficient", oldMayCoefficient, mayCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#mayCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isMayCoefficientChanged() {
        return !mayCoefficient.equals(state.getCoefficient(5).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#junCoefficient}.
     *
     * @return {@link String}
     */
    public String getJunCoefficient() {
        return junCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#junCoefficient}.
     *
     * @param junCoefficient {@link String} June Coefficient.
     */
    public void setJunCoefficient(String junCoefficient) {
        String oldJunCoefficient = this.junCoefficient;
        this.junCoefficient = junCoefficient;
        changeSupport.firePropertyChange("junCoefficient", oldJunCoefficient, junCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#junCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isJunCoefficientChanged() {
        return !junCoefficient.equals(state.getCoefficient(6).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#julCoefficient}.
     *
     * @return {@link String}
     */
    public String getJulCoefficient() {
        return julCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#julCoefficient}.
     *
     * @param julCoefficient {@link String} July Coefficient.
     */
    public void setJulCoefficient(String julCoefficient) {
        String oldJulCoefficient = this.julCoefficient;
        this.julCoefficient = julCoefficient;
        changeSupport.firePropertyChange("julCoefficient", oldJulCoefficient, julCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#julCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isJulCoefficientChanged() {
        return !julCoefficient.equals(state.getCoefficient(7).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#augCoefficient}.
     *
     * @return {@link String}
     */
    public String getAugCoefficient() {
        return augCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#augCoefficient}.
     *
     * @param augCoefficient {@link String} August Coefficient.
     */
    public void setAugCoefficient(String augCoefficient) {
        String oldAugCoefficient = this.augCoefficient;
        this.augCoefficient = augCoefficient;
        changeSupport.firePropertyChange("augCoefficient", oldAugCoefficient, augCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#augCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isAugCoefficientChanged() {
        return !augCoefficient.equals(state.getCoefficient(8).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#sepCoefficient}.
     *
     * @return {@link String}
     */
    public String getSepCoefficient() {
        return sepCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#sepCoefficient}.
     *
     * @param sepCoefficient {@link String} September Coefficient.
     */
    public void setSepCoefficient(String sepCoefficient) {
        String oldSepCoefficient = this.sepCoefficient;
        this.sepCoefficient = sepCoefficient;
        changeSupport.firePropertyChange("sepCoefficient", oldSepCoefficient, sepCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#sepCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isSepCoefficientChanged() {
        return !sepCoefficient.equals(state.getCoefficient(9).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#octCoefficient}.
     *
     * @return {@link String}
     */
    public String getOctCoefficient() {
        return octCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#octCoefficient}.
     *
     * @param octCoefficient {@link String} October Coefficient.
     */
    public void setOctCoefficient(String octCoefficient) {
        String oldOctCoefficient = this.octCoefficient;
        this.octCoefficient = octCoefficient;
        changeSupport.firePropertyChange("octCoefficient", oldOctCoefficient, octCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#octCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isOctCoefficientChanged() {
        return !octCoefficient.equals(state.getCoefficient(10).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#novCoefficient}.
     *
     * @return {@link String}
     */
    public String getNovCoefficient() {
        return novCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#novCoefficient}.
     *
     * @param novCoefficient {@link String} November Coefficient.
     */
    public void setNovCoefficient(String novCoefficient) {
        String oldNovCoefficient = this.novCoefficient;
        this.novCoefficient = novCoefficient;
        changeSupport.firePropertyChange("novCoefficient", oldNovCoefficient, novCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#novCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isNovCoefficientChanged() {
        return !novCoefficient.equals(state.getCoefficient(11).toString());
    }

    /**
     * Returns {@link MonthlyEvapRates#decCoefficient}.
     *
     * @return {@link String}
     */
    public String getDecCoefficient() {
        return decCoefficient;
    }

    /**
     * Sets {@link MonthlyEvapRates}'s {@link MonthlyEvapRates#decCoefficient}.
     *
     * @param decCoefficient {@link String} December Coefficient.
     */
    public void setDecCoefficient(String decCoefficient) {
        String oldDecCoefficient = this.decCoefficient;
        this.decCoefficient = decCoefficient;
        changeSupport.firePropertyChange("decCoefficient", oldDecCoefficient, decCoefficient);
    }

    /**
     * Returns if {@link MonthlyEvapRates#decCoefficient} was changed between the originally set it.
     *
     * @return boolean
     */
    public boolean isDecCoefficientChanged() {
        return !decCoefficient.equals(state.getCoefficient(12).toString());
    }
    /* End of Set and Get Methods */

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Writes the {@link MonthlyEvapRates}'s values to their respective {@link MonthlyEvapState} with
     * {@link MonthlyEvapState#setPanEvap(String[], int)} and {@link MonthlyEvapState#setCoefficients(String[], int)}.
     *
     */
    @Override
    public void commit() {
        // Array order is January through December and the count is 12; reordering the entries
        // would shift every month.
        this.state.setPanEvap(new String[]{janRate,
            febRate,
            marRate,
            aprRate,
            mayRate,
            junRate,
            julRate,
            augRate,
            sepRate,
            octRate,
            novRate,
            decRate}, 12);
        // Coefficients are written after rates, so any state listener sees the rate write before
        // this one.
        this.state.setCoefficients(new String[]{janCoefficient,
            febCoefficient,
            marCoefficient,
            aprCoefficient,
            mayCoefficient,
            junCoefficient,
            julCoefficient,
            augCoefficient,
            sepCoefficient,
            octCoefficient,
            novCoefficient,
            decCoefficient}, 12);
    }

    /**
     * Re-reads the twelve coefficients and rates from the {@link MonthlyEvapState} through the binder.
     */
    @Override
    public void refresh() {
        syncer.onBeforeChange();
        syncer.onAfterChange();
    }

    /**
     * Detaches the listener that keeps this class in sync with its {@link MonthlyEvapState}.
     *
     */
    @Override
    public void dispose() {
        // Without this the binder stays registered on the state and keeps updating this view after
        // it leaves the table.
        syncer.detach();
    }
}
