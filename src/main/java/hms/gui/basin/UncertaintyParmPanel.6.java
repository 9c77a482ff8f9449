package hms.gui.basin;
import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.gui.choice.ParameterValueChooser;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.Month;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.MonthlySamplingMethod;
import hms.model.montecarlo.SamplingMethodBase;
import hms.model.montecarlo.SamplingMethodType;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * The UncertaintyParmPanel provides the distribution details of the chosen
 * uncertainty parameter.
 */
public class UncertaintyParmPanel extends BasePanel implements ActionListener {

    /**
     * The label is looked up once, when the class loads, and reused for every panel. The
     * indexed-value branch selects the box item by this exact text.
     */
    private static final String SPECIFIED_RANDOM_SAME_LABEL = Messages.getText(
            "UncertaintyParm_Monthly_SpecifiedRandomSame");
    /** The Monte Carlo analysis being edited. */
    protected MonteCarloAnalysis model;
    /**
     * This is the Uncertainty parameter being viewed.  Uncertainty parameters
     * are used to identify the parameter being sampled by the Monte Carlo
     * analysis.
     */
    protected MonteCarloParameter parameter;
    // Independent Choice Input
    protected ComboBox<String> elementBox;
    protected ComboBox<String> variableBox;
    /**
     * The distribution label.
     */
    protected FormLabel distributionLabel; // Independent Label
    // Beta Alpha Value Text Field
    protected ValueField betaAlphaField;
    // Start Dependent Specific
    /**
     * The dependent element label.
     */
    protected FormLabel depElementLabel;
    /**
     * The combo box for dependent elements.
     */
    protected ComboBox<String> dependentElementBox;
    /**
     * The dependent parameter label.
     */
    protected FormLabel depParamLabel;
    /**
     * The combo box for dependent parameters.
     */
    protected ComboBox<String> depVariableCombo;
    /**
     * The first dependent label for the relationship.
     */
    protected FormLabel dependentFirstLabel;
    /**
     * The relationship combo box.
     */
    protected ComboBox<String> relationshipCombo;
    /**
     * The slope label.
     */
    protected FormLabel dependentSecondLabel;
    /**
     * The slope text.
     */
    protected ValueField dependentSecondField;
    /**
     * The dependent intercept label.
     */
    protected FormLabel dependentThirdLabel;
    /**
     * The dependent intercept text.
     */
    protected ValueField dependentScaleField;
    // Start Generic Dependent Values
    /**
     * The distribution type label.
     */
    protected FormLabel dependentLabel;
    /**
     * The distribution type combo box.
     */
    protected ComboBox<String> distributionCombo;
    // End Generic Dependent Values
    // Distribution Specific
    // Beta
    /**
     * The Beta Alpha label.
     */
    protected FormLabel betaAlphaLabel;
    /**
     * The Beta Alpha value.
     */
    protected ValueField dependentBetaFieldA;
    /**
     * The Beta Beta label.
     */
    protected FormLabel betaBetaLabel;
    /**
     * The Beta Beta value.
     */
    protected ValueField dependentBetaFieldB;
    /**
     * The Beta Lower label.
     */
    protected FormLabel betaLowerLabel;
    /**
     * The Beta Lower value.
     */
    protected ValueField dependentBetaFieldC;
    /**
     * The Beta Upper label.
     */
    protected FormLabel betaUpperLabel;
    /**
     * The Beta Upper value.
     */
    protected ValueField dependentBetaFieldD;
    // Exponential
    /**
     * The Exponential Shift label.
     */
    protected FormLabel dependentExponentialLabelA;
    /**
     * The Exponential Shift value.
     */
    protected ValueField dependentExpFieldA;
    /**
     * The Exponential Mean label.
     */
    protected FormLabel dependentExponentialLabelB;
    /**
     * The Exponential Mean value.
     */
    protected ValueField dependentExpFieldB;
    // Gamma
    /**
     * The Gamma Shift label.
     */
    protected FormLabel dependentGammaLabelA;
    /**
     * The Gamma Shift value.
     */
    protected ValueField dependentGammaFieldA;
    /**
     * The Gamma Alpha label.
     */
    protected FormLabel dependentGammaLabelB;
    /**
     * The Gamma Alpha value.
     */
    protected ValueField dependentGammaFieldB;
    /**
     * The Gamma Beta label.
     */
    protected FormLabel dependentGammaLabelC;
    /**
     * The Gamma Beta value.
     */
    protected ValueField dependentGammaFieldC;
    // Gumbel
    /**
     * The Gumbel Xi label.
     */
    protected FormLabel dependentGumbelLabelA;
    /**
     * The Gumbel Xi value.
     */
    protected ValueField dependentGumbelFieldA;
    /**
     * The Gumbel Alpha label.
     */
    protected FormLabel dependentGumbelLabelB;
    /**
     * The Gumbel Alpha value.
     */
    protected ValueField dependentGumbelFieldB;
    // Log Normal
    /**
     * The Log Normal Mu label.
     */
    protected FormLabel dependentLogNormalLabelA;
    /**
     * The Log Normal Mu value.
     */
    protected ValueField dependentLogNormalFieldA;
    /**
     * The Log Normal Sigma label.
     */
    protected FormLabel dependentLogNormalLabelB;
    /**
     * The Log Normal Sigma value.
     */
    protected ValueField dependentLogNormalFieldB;
    // Normal
    /**
     * The Normal Mu label.
     */
    protected FormLabel dependentNormalLabelA;
    /**
     * The Normal Mu value.
     */
    protected ValueField dependentNormalFieldA;
    /**
     * The Normal Sigma label.
     */
    protected FormLabel dependentNormalLabelB;
    /**
     * The Normal Sigma value.
     */
    protected ValueField dependentNormalFieldB;
    // Triangular
    /**
     * The Triangular Min label.
     */
    protected FormLabel dependentTriangularLabelA;
    /**
     * The Triangular Min value.
     */
    protected ValueField dependentTriangularFieldA;
    /**
     * The Triangular Mode label.
     */
    protected FormLabel dependentTriangularLabelB;
    /**
     * The Triangular Mode value.
     */
    protected ValueField dependentTriangularFieldB;
    /**
     * The Triangular Max label.
     */
    protected FormLabel dependentTriangularLabelC;
    /**
     * The Triangular Max value.
     */
    protected ValueField dependentTriangularFieldC;
    // Uniform
    /**
     * The Uniform Min label.
     */
    protected FormLabel dependentUniformLabelA;
    /**
     * The Uniform Min value.
     */
    protected ValueField dependentUniformFieldA;
    /**
     * The Uniform Max label.
     */
    protected FormLabel uniformMaxLabel;
    /**
     * The Uniform Max value.
     */
    protected ValueField dependentUniformFieldB;
    // Weibull
    /**
     * The Weibull Shift label.
     */
    protected FormLabel weibullShiftLabel;
    /**
     * The Weibull Shift value.
     */
    protected ValueField dependentWeibullFieldA;
    /**
     * The Weibull Alpha label.
     */
    protected FormLabel weibullAlphaLabel;
    /**
     * The Weibull Alpha value.
     */
    protected ValueField dependentWeibullFieldB;
    /**
     * The Weibull Lambda label.
     */
    protected FormLabel weibullLambdaLabel;
    /**
     * The Weibull Lambda value.
     */
    protected ValueField dependentWeibullFieldC;
    // End Dependent Specific

    // Constant Dependent Specific
    FormLabel constantValueLabel;
    ValueField constantValueField;
    // End Constant Dependent Specific

    protected ComboBox<String> distributionBox;
    /**
     * This field holds the parameter's minimum value as text, or an empty string when the minimum
     * is not set.
     */
    protected ValueField monthlyFirstField;

    /**
     * This field holds the parameter's maximum value as text, or an empty string when the maximum
     * is not set.
     */
    protected ValueField monthlyMaxField;

    /**
     * This chooser receives the selected data in refreshDependentTable before the specified table
     * is refreshed.
     */
    protected ParameterValueChooser modelTable;

    /**
     * Sets up the monthly distribution components from the distribution of the
     * monthly sampling method, creating Beta distributions for every month when
     * none exist yet.
     *
     * @param stable when true, the components are updated immediately; otherwise
     *               the update is queued on the event dispatch thread
     */
    private void setDistributionEnabled(boolean stable) {
        // The sampling may be null. In that case the type stays UNDEFINED and the method returns
        // before touching any component.
        SamplingMethodBase sb = parameter.getSampling();
        SamplingMethodType type = SamplingMethodType.UNDEFINED;
        if (sb != null) {
            type = sb.getType();
        }
        // Only monthly PDF sampling has per-month distributions. Any other type, including a
        // missing sampling, leaves the panel unchanged.
        if (!type.equals(SamplingMethodType.MONTHLY_PDF)) {
            return;
        }

        // Both texts are computed once, before any branch, so the queued updates below get the
        // bounds as they were at call time rather than when the task finally runs. An unset bound
        // shows as an empty field. The two locals are final so the indexed-value lambda can
        // capture them.
        final String ff = parameter.getMinimumValue().isSet()?
                parameter.getMinimumValue().toString(): "";
        final String sf = parameter.getMaximumValue().isSet()?
                parameter.getMaximumValue().toString(): "";

        // This cast relies on the MONTHLY_PDF check above. A sampling of that type that is not a
        // MonthlySamplingMethod would throw ClassCastException here.
        MonthlySamplingMethod monthlySamplingMethod = (MonthlySamplingMethod)sb;
        // Only January's distribution decides which type the box shows. The other eleven months
        // are never examined, so a mix of types across months is shown as January's type.
        ProbabilityDistribution dd = monthlySamplingMethod.getDistributionForMonth(Month.JAN);

        // A missing January distribution is taken to mean nothing has been set up yet. All twelve
        // months get a Beta distribution, so the box shows Beta and the table has a distribution
        // for every month.
        if (dd == null) {
            monthlySamplingMethod.createDistribution(Month.JAN, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.FEB, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.MAR, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.APR, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.MAY, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.JUN, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.JUL, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.AUG, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.SEP, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.OCT, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.NOV, DistributionType.BETA);
            monthlySamplingMethod.createDistribution(Month.DEC, DistributionType.BETA);
            // Read January again so the type checks below work on the Beta distribution just
            // created instead of the null found above.
            dd = monthlySamplingMethod.getDistributionForMonth(Month.JAN);
        }

        // A January type that matches none of these branches leaves the box, the fields and the
        // table exactly as they were. For every listed type except indexed value, the selected
        // item and the original value are set from the same localized text, so the two always
        // agree after this call.
        if (dd.getType().equals(DistributionType.BETA)) {
            // When stable is true the components change right away on the calling thread.
            // Otherwise a runnable is queued with SwingUtilities.invokeLater and runs on the event
            // dispatch thread after the events already pending. In both paths the box and the two
            // bound fields are set before the sampler list and the monthly table are refreshed.
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Beta"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Beta"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new BetaMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.EXPONENTIAL)) {
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Exponential"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Exponential"));
                monthlyFirstField.resetText(ff);

                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new ExponentialMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.GAMMA)) {
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Gamma"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Gamma"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new GammaMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.GUMBEL)) {
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Gumbel"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Gumbel"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new GumbelMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.LOG_NORMAL)) {
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_LogNormal"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_LogNormal"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new LogNormalMonthlyUpdate(this, ff, sf));
            }

        } else if (dd.getType().equals(DistributionType.NORMAL)) {
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Normal"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Normal"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new NormalMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.INDEXED_VALUE)) {
            // Indexed value is the only type that selects through selectItem with the class-level
            // label and leaves the original value alone. One lambda body serves both the immediate
            // and the queued path, so the two cannot drift apart.
            Runnable indexedValueUpdater = () -> {
                distributionBox.selectItem(SPECIFIED_RANDOM_SAME_LABEL);
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            };
            if (stable) {
                indexedValueUpdater.run();
            } else {
                SwingUtilities.invokeLater(indexedValueUpdater);
            }
        } else if (dd.getType().equals(DistributionType.TRIANGULAR)) {
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Triangular"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Triangular"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new TriangularMonthlyUpdate(this, ff, sf));
            }
        } else if (dd.getType().equals(DistributionType.UNIFORM)) {
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Uniform"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Uniform"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new UniformMonthlyUpdate(this, ff, sf));
            }

        }
        else if (dd.getType().equals(DistributionType.WEIBULL)){
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_Weibull"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_Weibull"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new WeibullMonthlyUpdate(this, ff, sf));
            }
        }
        else if (dd.getType().equals(DistributionType.EMPIRICAL)){
            if (stable) {
                distributionBox.setSelectedItem(Messages.getText("UncertaintyParm_Monthly_User"));
                distributionBox.setOriginalValue(Messages.getText("UncertaintyParm_Monthly_User"));
                monthlyFirstField.resetText(ff);
                monthlyMaxField.resetText(sf);
                fillSamplerList();
                updateMonthlyTable();
            } else {
                SwingUtilities.invokeLater(new EmpiricalMonthlyUpdate(this, ff, sf));
            }
        }
    }
    /**
     * Gives the value chooser the selected data and refreshes the table.
     */
    private void refreshDependentTable(boolean isConstant) {
        // The chooser is given the selected data before the table is refreshed, so the refresh
        // works from the current selection.
        modelTable.setModel(findSelectedData());
        // The flag is passed through unchanged: true refreshes the specified table for a constant,
        // false for a distribution.
        if(isConstant){
            refreshSpecifiedTable(true);
        } else{
            refreshSpecifiedTable(false);
        }
    }

    /**
     * Creates the components for modifying dependent parameters.
     */
    private void createDependentControls() {

        /******************** Top ********************/

        depElementLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_DepElement_L"), true);
        // This method only builds the components and registers listeners. Nothing is placed in a
        // container or given a value from the parameter here.
        depElementLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_DepElement_TT"));
        // The element box starts with the constructor's items. What it lists afterwards depends on
        // whatever later sets its model.
        dependentElementBox = new ComboBox<>(DataFormats.DateFormat.getFormats());
        dependentElementBox.setActionCommand("dependent_element");
        // The panel listens to the element box, the parameter box and the distribution box. Each
        // tells its events apart by the action command set just before it.
        dependentElementBox.addActionListener(this);

        depParamLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_DepParam_L"), true);
        depParamLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_DepParam_TT"));
        depVariableCombo = new ComboBox<>(DataFormats.DateFormat.getFormats());
        depVariableCombo.setActionCommand("dependent_variable");
        depVariableCombo.addActionListener(this);

        /**** Labels ****/
        dependentFirstLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Relationship_L"), true);
        dependentFirstLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Relationship_TT"));

        /**** Relationship ****/
        relationshipCombo = new ComboBox<>(DataFormats.DateFormat.getFormats());
        // The items are sorted with the collator, so their order follows the localized text rather
        // than the order they are added. Linear may come after Loglinear in some languages, so
        // code reading this box has to go by the item text, not its index.
        Vector v = new Vector();
        v.add(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
        v.add(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
        Collections.sort(v,DataUtil.getCollator());
        // The constructor's initial items are replaced by this model. No action command or
        // listener is set on this box, so changing the relationship raises no event for this
        // panel.
        relationshipCombo.setModel(new DefaultComboBoxModel<String>(v));

        /**** Slope ****/
        dependentSecondLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Slope_L"), true);
        dependentSecondLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Slope_TT"));

        // Every value field in this method starts empty and uses the same text filter, whatever
        // the distribution parameter it holds.
        dependentSecondField = new ValueField("", DataFormats.DateTextFilter.instance());

        /**** Intercept ****/
        dependentThirdLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Intercept_L"), true);
        dependentThirdLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Intercept_TT"));
        dependentScaleField = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Dependent Distribution ****/
        dependentLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_L"));
        dependentLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_TT"));

        /**** Distribution Type ****/
        Vector dependentDistributionTypes = new Vector();
        // Constant is added first but is sorted with the others below. Its final position depends
        // on the localized text, like every other entry.
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Constant"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Beta"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Exponential"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Gamma"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Gumbel"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_LogNormal"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Normal"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Triangular"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Uniform"));
        dependentDistributionTypes.add(Messages.getText("UncertaintyParm_Dependent_Weibull"));

        // The collator decides the order shown in the box. An index into this list therefore means
        // different types in different locales, and a type must be matched by its text.
        Collections.sort(dependentDistributionTypes,DataUtil.getCollator());
        distributionCombo = new ComboBox<>(DataFormats.DateFormat.getFormats());
        // This model replaces the items passed to the constructor on the line above.
        distributionCombo.setModel(new DefaultComboBoxModel<>(dependentDistributionTypes));
        // The action command is the string this panel receives in the ActionEvent from this box.
        // Renaming it changes what the handler sees, and the same applies to the element and
        // parameter boxes.
        distributionCombo.setActionCommand("dependent_distribution");
        distributionCombo.addActionListener(this);


        /**** Constant Value ****/
        constantValueLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Constant_Value_L"), true);
        constantValueLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Constant_Value_TT"));
        // The constant value field starts empty, like the distribution parameter fields below it.
        constantValueField = new ValueField("", DataFormats.DateTextFilter.instance());

        /**** Beta ****/
        // Alpha
        betaAlphaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Alpha_L"), true);
        betaAlphaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Alpha_TT"));
        dependentBetaFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Beta
        betaBetaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Beta_L"), true);
        betaBetaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Beta_TT"));
        dependentBetaFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Beta Lower
        betaLowerLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Lower_L"), true);
        betaLowerLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Lower_TT"));
        dependentBetaFieldC = new ValueField("", DataFormats.DateTextFilter.instance());

        // Beta Upper
        betaUpperLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Beta_Upper_L"), true);
        betaUpperLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Beta_Upper_TT"));
        dependentBetaFieldD = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Exponential ****/
        // Exponential Shift
        dependentExponentialLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Exponential_Shift_L"), true);
        dependentExponentialLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Exponential_Shift_TT"));
        dependentExpFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Exponential Mean
        dependentExponentialLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Exponential_Mean_L"), true);
        dependentExponentialLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Exponential_Mean_TT"));
        dependentExpFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Gamma ****/
        // Gamma Shift
        dependentGammaLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gamma_Shift_L"), true);
        dependentGammaLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gamma_Shift_TT"));
        dependentGammaFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Gamma Alpha
        dependentGammaLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gamma_Alpha_L"), true);
        dependentGammaLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gamma_Alpha_TT"));
        dependentGammaFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Gamma Beta
        dependentGammaLabelC = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gamma_Beta_L"), true);
        dependentGammaLabelC.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gamma_Beta_TT"));
        dependentGammaFieldC = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Gumbel ****/
        // Gumbel Xi
        dependentGumbelLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gumbel_Xi_L"), true);
        dependentGumbelLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gumbel_Xi_TT"));
        dependentGumbelFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Gumbel Alpha
        dependentGumbelLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Gumbel_Alpha_L"), true);
        dependentGumbelLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Gumbel_Alpha_TT"));
        dependentGumbelFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Log Normal ****/
        // Log Normal Mu
        dependentLogNormalLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_LogNormal_Mu_L"), true);
        dependentLogNormalLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_LogNormal_Mu_TT"));
        dependentLogNormalFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Log Normal Sigma
        dependentLogNormalLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_LogNormal_Sigma_L"), true);
        dependentLogNormalLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_LogNormal_Sigma_TT"));
        dependentLogNormalFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Normal ****/
        // Normal Mu
        dependentNormalLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Normal_Mu_L"), true);
        dependentNormalLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Normal_Mu_TT"));
        dependentNormalFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Normal Sigma
        dependentNormalLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Normal_Sigma_L"), true);
        dependentNormalLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Normal_Sigma_TT"));
        dependentNormalFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        /**** Triangular ****/
        // Triangular Min
        dependentTriangularLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Triangular_Min_L"), true);
        dependentTriangularLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Triangular_Min_TT"));
        dependentTriangularFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Triangular Mode
        dependentTriangularLabelB = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Triangular_Mode_L"), true);
        dependentTriangularLabelB.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Triangular_Mode_TT"));
        dependentTriangularFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Triangular Max
        dependentTriangularLabelC = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Triangular_Max_L"), true);
        dependentTriangularLabelC.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Triangular_Max_TT"));
        dependentTriangularFieldC = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Uniform ****/
        // Uniform Min
        dependentUniformLabelA = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Uniform_Min_L"), true);
        dependentUniformLabelA.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Uniform_Min_TT"));
        dependentUniformFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Uniform Max
        uniformMaxLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Uniform_Max_L"), true);
        uniformMaxLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Uniform_Max_TT"));
        dependentUniformFieldB = new ValueField("", DataFormats.DateTextFilter.instance());


        /**** Weibull ****/
        // Weibull Shift
        weibullShiftLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Weibull_Shift_L"), true);
        weibullShiftLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Weibull_Shift_TT"));
        dependentWeibullFieldA = new ValueField("", DataFormats.DateTextFilter.instance());

        // Weibull Alpha
        weibullAlphaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Weibull_Alpha_L"), true);
        weibullAlphaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Weibull_Alpha_TT"));
        dependentWeibullFieldB = new ValueField("", DataFormats.DateTextFilter.instance());

        // Weibull Lambda
        weibullLambdaLabel = new FormLabel(Messages.getText("UncertaintyParm_Dependent_Weibull_Lambda_L"), true);
        weibullLambdaLabel.setToolTipText(Messages.getText("UncertaintyParm_Dependent_Weibull_Lambda_TT"));
        dependentWeibullFieldC = new ValueField("", DataFormats.DateTextFilter.instance());

    }

}
