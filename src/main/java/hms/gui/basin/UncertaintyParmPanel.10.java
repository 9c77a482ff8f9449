package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hms.Messages;
import hms.gui.choice.ParameterValueChooser;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.Parameter;
import hms.model.data.Month;
import hms.model.data.distribution.BetaDistributionData;
import hms.model.data.distribution.ConstantDistributionData;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.EmpiricalDistributionData;
import hms.model.data.distribution.ExponentialDistributionData;
import hms.model.data.distribution.GammaParameter;
import hms.model.data.distribution.GevDistribution;
import hms.model.data.distribution.GumbelParameter;
import hms.model.data.distribution.IndexedParm;
import hms.model.data.distribution.KappaData;
import hms.model.data.distribution.LogNormalData;
import hms.model.data.distribution.NormalData;
import hms.model.data.distribution.TriangularDistributionModel;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.data.distribution.WeibullDistributionData;
import hms.model.montecarlo.CombinationSampling;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.MonthlySamplingMethod;
import hms.model.montecarlo.PdfSamplingMethod;
import hms.model.montecarlo.SamplingMethodType;
import hms.model.montecarlo.TableSamplingMethod;
import java.awt.event.ActionListener;
import javax.swing.JLabel;

/**
 * Panel for editing an uncertainty parameter.
 */
@SuppressWarnings("nls")
public class UncertaintyParmPanel extends BasePanel implements ActionListener
{
    /** Label of the monthly "specified random - same index" option. */
    private static final String SPECIFIED_RANDOM_SAME_LABEL = Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame");

	/** The model we are editing. **/
	protected MonteCarloAnalysis model;

	/** The parameter we are editing. **/
	protected MonteCarloParameter parameter;

	/** Description label. **/
	protected JLabel label;

	/** The combo box containing a list of elements. **/
	protected ComboBox<String> elementBox;

	/** The combo box containing a list of variables. **/
	protected ComboBox<String> variableBox;

	/** A combo box of sampling options. **/
	protected ComboBox<String> samplingBox;

    /** First value field for the simple tab **/
	protected ValueField paramField1;

	/** Second value field for the simple tab **/
    protected ValueField paramField2;
    
	/** Combo box for the simple tab. **/
	protected ComboBox<String> distributionBox2;

	/** Beta field 1. **/
	protected ValueField betaAlphaField;
	
	/** Beta field 2. **/
	protected ValueField betaBetaField;
	
	/** Beta field 3. **/
	protected ValueField betaField3;
	
	/** Beta field 4. **/
	protected ValueField betaField4;
	
	/** Exponential field 1. **/
	protected ValueField expField1;
	
	/** Exponential field 2. **/
	protected ValueField expField2;
	
	/** Gamma field 1. **/
	protected ValueField gammaField1;
	
	/** Gamma field 2. **/
	protected ValueField gammaAlphaField;
	
	/** Gamma field 3. **/
	protected ValueField gammaBetaField;
	
	/** Gumbel field 1. **/
	protected ValueField gumbelField1;
	/**
	 * Scale of the simple Gumbel distribution. apply() passes this field to setScale, not to an
	 * alpha setter.
	 */
	protected ValueField gumbelAlphaField;
	
	/** GEV field 1. **/
	protected ValueField gevField1;
	
	/** GEV field 2. **/
	protected ValueField gevAlphaField;
	/**
	 * Shape of the simple GEV distribution. apply() reads it after location and scale.
	 */
	protected ValueField gevField3;
	
	/** Kappa field 1. **/
	protected ValueField kappaField1;
	/**
	 * Scale of the simple Kappa distribution.
	 */
	protected ValueField kappaAlphaField;
	/**
	 * First shape of the simple Kappa distribution.
	 */
	protected ValueField kappaField3;
	/**
	 * Second shape of the simple Kappa distribution.
	 */
	protected ValueField kappaField4;
	
	/** Log normal field 1. **/
	protected ValueField logNormalField1;
	
	/** Log normal field 2. **/
	protected ValueField logNormalField2;
	
	/** Log normal field 3. **/
	protected ValueField logNormalField3;
	
	/** Normal field 1. **/
	protected ValueField normalField1;
	
	/** Normal field 2. **/
	protected ValueField normalField2;
	
	/** Simple triangular field 1. **/
	protected ValueField simpleTriangularFieldA;
	
	/** Simple triangular field 2. **/
	protected ValueField simpleTriangularFieldB;
	
	/** Simple triangular field 3. **/
	protected ValueField simpleTriangularFieldC;
	
	/** Simple uniform field 1. **/
	protected ValueField simpleUniformFieldA;
	
	/** Simple uniform field 2. **/
	protected ValueField simpleUniformFieldB;
	
	/** Simple weibull field 1. **/
	protected ValueField simpleWeibullFieldA;
	
	/** Simple weibull field 2. **/
	protected ValueField simpleWeibullFieldB;
	
	/** Simple weibull field 3. **/
	protected ValueField simpleWeibullFieldC;
	
	/** Empirical combo box. **/
	protected ComboBox<String> empiricalBox;
	
	/** Dependent element box. **/
	protected ComboBox<String> dependentElementBox;
	
	/** Dependent Variable combo box. **/
	protected ComboBox<String> depVariableCombo;
	
	/** Relationship combo box. **/
	protected ComboBox<String> relationshipCombo;
	
	/** Secondary parameter. **/
	protected ValueField dependentSecondField;
	
	/** Scale parameter. **/
	protected ValueField dependentScaleField;
	
	/** Distribution combo box. **/
	protected ComboBox<String> distributionCombo;
	
	/** Beta field 1. **/
	protected ValueField dependentBetaFieldA;

	/** Beta field 2. **/
	protected ValueField dependentBetaFieldB;

	/** Beta field 3. **/
	protected ValueField dependentBetaFieldC;

	/** Beta field 4. **/
	protected ValueField dependentBetaFieldD;

	/** Exponential field 1. **/
	protected ValueField dependentExpFieldA;
	
	/** Exponential field 2. **/
	protected ValueField dependentExpFieldB;
	
	/** Gamma field 1. **/
	protected ValueField dependentGammaFieldA;
	
	/** Gamma field 2. **/
	protected ValueField dependentGammaFieldB;
	
	/** Gamma field 3. **/
	protected ValueField dependentGammaFieldC;
	
	/** Gumbel field 1. **/
	protected ValueField dependentGumbelFieldA;
	
	/** Gumbel field 2. **/
	protected ValueField dependentGumbelFieldB;
	
	/** Log Normal field 1. **/
	protected ValueField dependentLogNormalFieldA;
	
	/** Log Normal field 2. **/
	protected ValueField dependentLogNormalFieldB;
	
	/** Normal field 1. **/
	protected ValueField dependentNormalFieldA;
	
	/** Normal field 2. **/
	protected ValueField dependentNormalFieldB;
	
	/** Triangular field 1. **/
	protected ValueField dependentTriangularFieldA;
	
	/** Triangular field 2. **/
	protected ValueField dependentTriangularFieldB;
	
	/** Triangular field 3. **/
	protected ValueField dependentTriangularFieldC;
	
	/** Uniform field 1. **/
	protected ValueField dependentUniformFieldA;
	
	/** Uniform field 2. **/
	protected ValueField dependentUniformFieldB;
	
	/** Weibull field 1. **/
	protected ValueField dependentWeibullFieldA;
	
	/** Weibull field 2. **/
	protected ValueField dependentWeibullFieldB;
	
	/** Weibull field 3. **/
	protected ValueField dependentWeibullFieldC;
	
	/** Constant value field. **/
	ValueField constantValueField;
	
	/** Select the distribution. **/
	protected ComboBox<String> distributionBox;

	/** The min value for the monthly sampling. **/
	protected ValueField monthlyFirstField;

	/** The max value for the monthly sampling. **/
	protected ValueField monthlyMaxField;

	/** The table for the monthly sampling tab. **/
	protected ResultsTable monthlyTable;
	
	/** The chooser used to select the table. **/
	protected ParameterValueChooser modelTable;

	/**
	 * Applies the panel's contents to <code>parameter</code>.
	 *
	 * @return always true
	 */
	@Override
	public boolean apply()
	{
        // Every branch in this method compares combo text with Messages.getText results, so the
        // items in these boxes must be built from the same message keys. A label that matches no
        // key falls past every branch without an error. Each box must also have a selection,
        // because equals is called on the selected item and a null selection would throw
        // NullPointerException.
        String targetName = (String) elementBox.getSelectedItem();
		// With no element chosen, only the target name is cleared. The variable and the sampling
		// method keep their previous values, and the method ends here.
		if(targetName.equals(Messages.getText("UncertaintyParm_NoElement")))
		{
			parameter.setTargetName("");
			return true;
		}
		else
		{
			// The stripTypePrefix result is the name that getVariables and setTargetName receive
			// further down.
			targetName = stripTypePrefix(targetName);
		}
		
		String varIdStr = (String) variableBox.getSelectedItem();
		// This return comes before setTargetName, so on this path the parameter keeps the target
		// name it had before the call. Only the variable is cleared.
		if(varIdStr.equals(Messages.getText("UncertaintyParm_NoVariable"))) {
			parameter.setVariable(null);
			return true;
		}
		
		// The target name is stored only once both an element and a variable have been chosen.
		parameter.setTargetName(targetName);
		// Variables are matched by their describe(true) text, which must be the same form the
		// variable box shows. The first match wins. If nothing matches, setVariable is not called
		// and the previous variable stays in place.
		for(Parameter p : model.getVariables(targetName)) {
			if(p.describe(true).equals(varIdStr)) {
				parameter.setVariable(p);
				break;
			}
		}

        // If the sampling label matches none of the branches below, the sampling method is left as
        // it was, and only the target and variable above have changed.
        String samplingMethodStr = (String) samplingBox.getSelectedItem();
        if (samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_Simple"))) {
        	// The cast on the next line relies on getSampling returning the kind of sampling just
        	// set, so the type has to be set before the sampling is fetched.
        	parameter.setSamplingMethod(SamplingMethodType.PDF);
        	PdfSamplingMethod pdf = (PdfSamplingMethod) parameter.getSampling();
    		String s4 = (String) distributionBox2.getSelectedItem();
    		// Each branch creates the distribution first, then reads it back through copyListeners
    		// and casts it to the matching data class. Reversing those two steps, or pairing a
    		// branch with the wrong DistributionType, would make the cast throw
    		// ClassCastException.
    		if(s4.equals(Messages.getText("UncertaintyParm_Simple_Beta"))) {
    			pdf.createDistribution(DistributionType.BETA);
    			// A bound is written only when its field is non-empty. Clearing a field therefore
    			// keeps the earlier bound instead of removing it. Every simple branch repeats this
    			// pair.
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			BetaDistributionData parmIn = (BetaDistributionData) pdf.copyListeners();
    			parmIn.setAlpha(betaAlphaField.getText());
    			parmIn.setBeta(betaBetaField.getText());
    			parmIn.setLowerLimit(betaField3.getText());
    			parmIn.setUpperLimit(betaField4.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Exponential"))) {
    			pdf.createDistribution(DistributionType.EXPONENTIAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			ExponentialDistributionData parmIn = (ExponentialDistributionData) pdf.copyListeners();
    			// The exponential distribution takes only a shift and a mean from fields 1 and 2.
    			parmIn.setShift(expField1.getText());
    			parmIn.setMean(expField2.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Gamma"))) {
    			pdf.createDistribution(DistributionType.GAMMA);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			GammaParameter parmIn = (GammaParameter) pdf.copyListeners();
    			// The gamma distribution reads shift, shape and scale from fields 1, alpha and
    			// beta in that order.
    			parmIn.setShift(gammaField1.getText());
    			parmIn.setShape(gammaAlphaField.getText());
    			parmIn.setScale(gammaBetaField.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Gumbel"))) {
    			pdf.createDistribution(DistributionType.GUMBEL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			GumbelParameter parmIn = (GumbelParameter) pdf.copyListeners();
    			// The simple Gumbel distribution sets no shift, only location and scale.
    			parmIn.setLocation(gumbelField1.getText());
    			parmIn.setScale(gumbelAlphaField.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_GEV"))) {
    			pdf.createDistribution(DistributionType.GEV);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			GevDistribution parmIn = (GevDistribution) pdf.copyListeners();
    			// The GEV distribution reads location, scale and shape.
    			parmIn.setLocation(gevField1.getText());
    			parmIn.setScale(gevAlphaField.getText());
    			parmIn.setShape(gevField3.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Kappa"))) {
    			pdf.createDistribution(DistributionType.KAPPA);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			KappaData parmIn = (KappaData) pdf.copyListeners();
    			// The Kappa distribution reads location, scale and two shapes from four fields.
    			parmIn.setLocation(kappaField1.getText());
    			parmIn.setScale(kappaAlphaField.getText());
    			parmIn.setShape1(kappaField3.getText());
    			parmIn.setShape2(kappaField4.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_LogNormal"))) {
    			pdf.createDistribution(DistributionType.LOG_NORMAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
                }
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			LogNormalData parmIn = (LogNormalData) pdf.copyListeners();
    			// The simple log-normal distribution reads its shift from a field, unlike the
    			// normal branch below, which fixes it at zero.
    			parmIn.setShift(logNormalField1.getText());
    			parmIn.setMean(logNormalField2.getText());
    			parmIn.setStandardDeviation(logNormalField3.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Normal"))) {
    			pdf.createDistribution(DistributionType.NORMAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			NormalData parmIn = (NormalData) pdf.copyListeners();
    			// The normal shift is fixed at zero here and is not read from any field. Only the
    			// mean and standard deviation come from the panel.
    			parmIn.setShift(new HecDouble(0.0, 1));
    			parmIn.setMean(normalField1.getText());
    			parmIn.setStandardDeviation(normalField2.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Triangular"))) {
    			pdf.createDistribution(DistributionType.TRIANGULAR);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			TriangularDistributionModel parmIn = (TriangularDistributionModel) pdf.copyListeners();
    			// The triangular shift is fixed at zero. Fields A, B and C supply the lower limit,
    			// mode and upper limit in that order.
    			parmIn.setShift(new HecDouble(0.0, 1));
    			parmIn.setLowerLimit(simpleTriangularFieldA.getText());
    			parmIn.setMode(simpleTriangularFieldB.getText());
    			parmIn.setUpperLimit(simpleTriangularFieldC.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Uniform"))) {
    			pdf.createDistribution(DistributionType.UNIFORM);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			UniformDistributionData parmIn = (UniformDistributionData) pdf.copyListeners();
    			// The uniform shift is fixed at zero. Only the two limits come from the panel.
    			parmIn.setShift(new HecDouble(0.0, 1));
    			parmIn.setLowerLimit(simpleUniformFieldA.getText());
    			parmIn.setUpperLimit(simpleUniformFieldB.getText());
    		}
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_Weibull"))) {
    			pdf.createDistribution(DistributionType.WEIBULL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			WeibullDistributionData parmIn = (WeibullDistributionData) pdf.copyListeners();
    			// The simple Weibull distribution reads shift, shape and scale from fields A, B
    			// and C.
    			parmIn.setShift(simpleWeibullFieldA.getText());
    			parmIn.setShape(simpleWeibullFieldB.getText());
    			parmIn.setScale(simpleWeibullFieldC.getText());
    		}	
    		else if(s4.equals(Messages.getText("UncertaintyParm_Simple_User"))) {
    			pdf.createDistribution(DistributionType.EMPIRICAL);
    			if(paramField1.getText().length() > 0) {
    				parameter.setMinimumValueText(paramField1.getText());
    			}
    			if(paramField2.getText().length() > 0) {
    				parameter.setMaximumValueText(paramField2.getText());
    			}
    			EmpiricalDistributionData parmIn = (EmpiricalDistributionData) pdf.copyListeners();
    			// A disabled empirical box stores an empty table name rather than whatever item it
    			// still displays.
    			String txt = "";
    			if(empiricalBox.isEnabled()) {
    				txt = (String) empiricalBox.getSelectedItem();
    			}
    			parmIn.setTableName(txt);
    		}
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_Dependent"))) {
        	// The cast on the next line relies on getSampling returning a CombinationSampling once
        	// this type is set.
        	parameter.setSamplingMethod(SamplingMethodType.COMBINATION);
        	CombinationSampling comb = (CombinationSampling) parameter.getSampling();

        	String txt1 = (String) dependentElementBox.getSelectedItem();
        	// With no independent element, the name is cleared and the method returns. The
        	// relationship, the coefficients and the distribution keep their earlier values.
        	if(txt1.equals(ComboBox.NONE_LABEL)) {
        		comb.setIndependentTargetName("");
        		return true;
        	}
        	else {
        		// The element name is stored as shown in the box. Unlike the main target name
        		// above, it is not passed through stripTypePrefix.
        		comb.setIndependentTargetName(txt1);
        	}
        	
        	String depVarStr = (String) depVariableCombo.getSelectedItem();
        	// With no dependent variable, the independent method is set to null and the method
        	// returns. The independent element name has already been stored above.
        	if(depVarStr.equals(ComboBox.NONE_LABEL)) {
        		comb.setIndependentMethod(null);
        		return true;
        	}
        	else {
        		// This uses the same describe(true) matching as the main variable. If nothing
        		// matches, the previous independent method is kept.
        		for(Parameter p : model.getVariables(txt1)) {
        			if(p.describe(true).equals(depVarStr)) {
        				comb.setIndependentMethod(p);
        				break;
        			}
        		}
        	}
        	
        	txt1 = (String) relationshipCombo.getSelectedItem();
        	// Any relationship label other than the log-linear one, including an unknown one,
        	// stores false.
        	if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"))) {
        		comb.setLogarithmic(true);
        	}
        	else {
        		comb.setLogarithmic(false);
        	}
        	// The scale field is stored as the combination alpha, and the secondary field is
        	// stored as the combination beta.
        	comb.setCombinationAlpha(dependentScaleField.getText());
        	comb.setCombinationBeta(dependentSecondField.getText());  //2nd field
        	
        	// Every branch returns true after filling its data. Weibull falls through to the final
        	// return, which gives the same result. A label that matches no branch leaves the
        	// combination's distribution unchanged.
        	txt1 = (String) distributionCombo.getSelectedItem();
        	if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Constant"))) {
        		comb.setDistribution(DistributionType.CONSTANT);
        		// As in the simple tab, the copyListeners cast only holds because setDistribution
        		// was just called with the same type.
        		ConstantDistributionData data = (ConstantDistributionData) comb.copyListeners();
        		data.setValue(constantValueField.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Beta"))) {
        		comb.setDistribution(DistributionType.BETA);
        		BetaDistributionData data = (BetaDistributionData) comb.copyListeners();
        		data.setAlpha(dependentBetaFieldA.getText());
        		data.setBeta(dependentBetaFieldB.getText());
        		data.setLowerLimit(dependentBetaFieldC.getText());
        		data.setUpperLimit(dependentBetaFieldD.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Exponential"))) {
        		comb.setDistribution(DistributionType.EXPONENTIAL);
        		ExponentialDistributionData data = (ExponentialDistributionData) comb.copyListeners();
        		// In dependent mode the exponential distribution reads shift and mean from fields
        		// A and B.
        		data.setShift(dependentExpFieldA.getText());
        		data.setMean(dependentExpFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Gamma"))) {
        		comb.setDistribution(DistributionType.GAMMA);
        		GammaParameter data = (GammaParameter) comb.copyListeners();
        		// In dependent mode the gamma distribution reads shift, shape and scale from
        		// fields A, B and C.
        		data.setShift(dependentGammaFieldA.getText());
        		data.setShape(dependentGammaFieldB.getText());
        		data.setScale(dependentGammaFieldC.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Gumbel"))) {
        		comb.setDistribution(DistributionType.GUMBEL);
        		GumbelParameter data = (GumbelParameter) comb.copyListeners();
        		// The dependent Gumbel distribution sets no shift, only location and scale.
        		data.setLocation(dependentGumbelFieldA.getText());
        		data.setScale(dependentGumbelFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_LogNormal"))) {
        		comb.setDistribution(DistributionType.LOG_NORMAL);
        		LogNormalData data = (LogNormalData) comb.copyListeners();
        		// In dependent mode the log-normal shift is fixed at zero. Fields A and B are the
        		// mean and standard deviation.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setMean(dependentLogNormalFieldA.getText());
        		data.setStandardDeviation(dependentLogNormalFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Normal"))) {
        		comb.setDistribution(DistributionType.NORMAL);
        		NormalData data = (NormalData) comb.copyListeners();
        		// The normal shift is fixed at zero, as in the simple tab.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setMean(dependentNormalFieldA.getText());
        		data.setStandardDeviation(dependentNormalFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Triangular"))) {
        		comb.setDistribution(DistributionType.TRIANGULAR);
        		TriangularDistributionModel data = (TriangularDistributionModel) comb.copyListeners();
        		// The triangular shift is fixed at zero. Fields A, B and C are the lower limit,
        		// mode and upper limit.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setLowerLimit(dependentTriangularFieldA.getText());
        		data.setMode(dependentTriangularFieldB.getText());
        		data.setUpperLimit(dependentTriangularFieldC.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Uniform"))) {
        		comb.setDistribution(DistributionType.UNIFORM);
        		UniformDistributionData data = (UniformDistributionData) comb.copyListeners();
        		// The uniform shift is fixed at zero. Fields A and B are the lower and upper
        		// limits.
        		data.setShift(new HecDouble(0.0, 1));
        		data.setLowerLimit(dependentUniformFieldA.getText());
        		data.setUpperLimit(dependentUniformFieldB.getText());
        		return true;
        	}
        	else if(txt1.equals(Messages.getText("UncertaintyParm_Dependent_Weibull"))) {
        		comb.setDistribution(DistributionType.WEIBULL);
        		WeibullDistributionData data = (WeibullDistributionData) comb.copyListeners();
        		// Unlike the other shift-bearing dependent distributions here, Weibull reads its
        		// shift from field A.
        		data.setShift(dependentWeibullFieldA.getText());
        		data.setShape(dependentWeibullFieldB.getText());
        		data.setScale(dependentWeibullFieldC.getText());
        	}
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_Monthly"))) {
        	// Unlike the simple tab, the monthly bounds are written even when their fields are
        	// empty.
        	parameter.setSamplingMethod(SamplingMethodType.MONTHLY_PDF);
        	MonthlySamplingMethod monthly = (MonthlySamplingMethod) parameter.getSampling();
        	parameter.setMinimumValueText(monthlyFirstField.getText());
        	parameter.setMaximumValueText(monthlyMaxField.getText());
        	
        	String s = (String) distributionBox.getSelectedItem();
        	
        	// Ends any cell edit that is still open, so the value being typed reaches the table
        	// model before the rows are read.
        	monthlyTable.stopEditing(true);
        	// This local shadows the model field. From here to the end of the monthly branch,
        	// model means the table model, not the MonteCarloAnalysis.
        	CachedTableModel model = ((CachedTableModel) monthlyTable.getModel());
        	
        	// Rows 0 to 11 hold January to December, and column 0 is never read. Every month gets
        	// a new distribution of the chosen type. For beta the columns are 1 lower limit, 2
        	// upper limit, 3 alpha and 4 beta. Each cell is cast to String, so a cell holding
        	// another type throws ClassCastException. A label that matches no branch leaves the
        	// monthly distributions unchanged.
        	if(s.equals(Messages.getText("UncertaintyParm_Monthly_Beta"))) {
        		monthly.createDistribution(Month.JAN, DistributionType.BETA);
        		BetaDistributionData bdd = (BetaDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		bdd.setLowerLimit((String) model.getValueAt(0, 1));
        		bdd.setUpperLimit((String) model.getValueAt(0, 2));
        		bdd.setAlpha((String) model.getValueAt(0, 3));
        		bdd.setBeta((String) model.getValueAt(0, 4));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.BETA);
        		BetaDistributionData bdd1 = (BetaDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		bdd1.setLowerLimit((String) model.getValueAt(1, 1));
        		bdd1.setUpperLimit((String) model.getValueAt(1, 2));
        		bdd1.setAlpha((String) model.getValueAt(1, 3));
        		bdd1.setBeta((String) model.getValueAt(1, 4));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.BETA);
        		BetaDistributionData bdd2 = (BetaDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		bdd2.setLowerLimit((String) model.getValueAt(2, 1));
        		bdd2.setUpperLimit((String) model.getValueAt(2, 2));
        		bdd2.setAlpha((String) model.getValueAt(2, 3));
        		bdd2.setBeta((String) model.getValueAt(2, 4));
        		
        		monthly.createDistribution(Month.APR, DistributionType.BETA);
        		BetaDistributionData bdd3 = (BetaDistributionData) monthly.getDistributionForMonth(Month.APR);
        		bdd3.setLowerLimit((String) model.getValueAt(3, 1));
        		bdd3.setUpperLimit((String) model.getValueAt(3, 2));
        		bdd3.setAlpha((String) model.getValueAt(3, 3));
        		bdd3.setBeta((String) model.getValueAt(3, 4));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.BETA);
        		BetaDistributionData bdd4 = (BetaDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		bdd4.setLowerLimit((String) model.getValueAt(4, 1));
        		bdd4.setUpperLimit((String) model.getValueAt(4, 2));
        		bdd4.setAlpha((String) model.getValueAt(4, 3));
        		bdd4.setBeta((String) model.getValueAt(4, 4));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.BETA);
        		BetaDistributionData bdd5 = (BetaDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		bdd5.setLowerLimit((String) model.getValueAt(5, 1));
        		bdd5.setUpperLimit((String) model.getValueAt(5, 2));
        		bdd5.setAlpha((String) model.getValueAt(5, 3));
        		bdd5.setBeta((String) model.getValueAt(5, 4));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.BETA);
        		BetaDistributionData bdd6 = (BetaDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		bdd6.setLowerLimit((String) model.getValueAt(6, 1));
        		bdd6.setUpperLimit((String) model.getValueAt(6, 2));
        		bdd6.setAlpha((String) model.getValueAt(6, 3));
        		bdd6.setBeta((String) model.getValueAt(6, 4));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.BETA);
        		BetaDistributionData bdd7 = (BetaDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		bdd7.setLowerLimit((String) model.getValueAt(7, 1));
        		bdd7.setUpperLimit((String) model.getValueAt(7, 2));
        		bdd7.setAlpha((String) model.getValueAt(7, 3));
        		bdd7.setBeta((String) model.getValueAt(7, 4));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.BETA);
        		BetaDistributionData bdd8 = (BetaDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		bdd8.setLowerLimit((String) model.getValueAt(8, 1));
        		bdd8.setUpperLimit((String) model.getValueAt(8, 2));
        		bdd8.setAlpha((String) model.getValueAt(8, 3));
        		bdd8.setBeta((String) model.getValueAt(8, 4));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.BETA);
        		BetaDistributionData bdd9 = (BetaDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		bdd9.setLowerLimit((String) model.getValueAt(9, 1));
        		bdd9.setUpperLimit((String) model.getValueAt(9, 2));
        		bdd9.setAlpha((String) model.getValueAt(9, 3));
        		bdd9.setBeta((String) model.getValueAt(9, 4));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.BETA);
        		BetaDistributionData bdd10 = (BetaDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		bdd10.setLowerLimit((String) model.getValueAt(10, 1));
        		bdd10.setUpperLimit((String) model.getValueAt(10, 2));
        		bdd10.setAlpha((String) model.getValueAt(10, 3));
        		bdd10.setBeta((String) model.getValueAt(10, 4));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.BETA);
        		BetaDistributionData bdd11 = (BetaDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		bdd11.setLowerLimit((String) model.getValueAt(11, 1));
        		bdd11.setUpperLimit((String) model.getValueAt(11, 2));
        		bdd11.setAlpha((String) model.getValueAt(11, 3));
        		bdd11.setBeta((String) model.getValueAt(11, 4));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Exponential"))) {
        		// For exponential the columns are 1 shift and 2 mean.
        		monthly.createDistribution(Month.JAN, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		ed.setShift((String) model.getValueAt(0, 1));
        		ed.setMean((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed1 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		ed1.setShift((String) model.getValueAt(1, 1));
        		ed1.setMean((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed2 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		ed2.setShift((String) model.getValueAt(2, 1));
        		ed2.setMean((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed3 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.APR);
        		ed3.setShift((String) model.getValueAt(3, 1));
        		ed3.setMean((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed4 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		ed4.setShift((String) model.getValueAt(4, 1));
        		ed4.setMean((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed5 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		ed5.setShift((String) model.getValueAt(5, 1));
        		ed5.setMean((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed6 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		ed6.setShift((String) model.getValueAt(6, 1));
        		ed6.setMean((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed7 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		ed7.setShift((String) model.getValueAt(7, 1));
        		ed7.setMean((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed8 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		ed8.setShift((String) model.getValueAt(8, 1));
        		ed8.setMean((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed9 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		ed9.setShift((String) model.getValueAt(9, 1));
        		ed9.setMean((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed10 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		ed10.setShift((String) model.getValueAt(10, 1));
        		ed10.setMean((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.EXPONENTIAL);
        		ExponentialDistributionData ed11 = (ExponentialDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		ed11.setShift((String) model.getValueAt(11, 1));
        		ed11.setMean((String) model.getValueAt(11, 2));	
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Gamma"))) {
        		// For gamma the columns are 1 shift, 2 shape and 3 scale.
        		monthly.createDistribution(Month.JAN, DistributionType.GAMMA);
        		GammaParameter gp = (GammaParameter) monthly.getDistributionForMonth(Month.JAN);
        		gp.setShift((String) model.getValueAt(0, 1));
        		gp.setShape((String) model.getValueAt(0, 2));
        		gp.setScale((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.GAMMA);
        		GammaParameter gp1 = (GammaParameter) monthly.getDistributionForMonth(Month.FEB);
        		gp1.setShift((String) model.getValueAt(1, 1));
        		gp1.setShape((String) model.getValueAt(1, 2));
        		gp1.setScale((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.GAMMA);
        		GammaParameter gp2 = (GammaParameter) monthly.getDistributionForMonth(Month.MAR);
        		gp2.setShift((String) model.getValueAt(2, 1));
        		gp2.setShape((String) model.getValueAt(2, 2));
        		gp2.setScale((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.GAMMA);
        		GammaParameter gp3 = (GammaParameter) monthly.getDistributionForMonth(Month.APR);
        		gp3.setShift((String) model.getValueAt(3, 1));
        		gp3.setShape((String) model.getValueAt(3, 2));
        		gp3.setScale((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.GAMMA);
        		GammaParameter gp4 = (GammaParameter) monthly.getDistributionForMonth(Month.MAY);
        		gp4.setShift((String) model.getValueAt(4, 1));
        		gp4.setShape((String) model.getValueAt(4, 2));
        		gp4.setScale((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.GAMMA);
        		GammaParameter gp5 = (GammaParameter) monthly.getDistributionForMonth(Month.JUN);
        		gp5.setShift((String) model.getValueAt(5, 1));
        		gp5.setShape((String) model.getValueAt(5, 2));
        		gp5.setScale((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.GAMMA);
        		GammaParameter gp6 = (GammaParameter) monthly.getDistributionForMonth(Month.JUL);
        		gp6.setShift((String) model.getValueAt(6, 1));
        		gp6.setShape((String) model.getValueAt(6, 2));
        		gp6.setScale((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.GAMMA);
        		GammaParameter gp7 = (GammaParameter) monthly.getDistributionForMonth(Month.AUG);
        		gp7.setShift((String) model.getValueAt(7, 1));
        		gp7.setShape((String) model.getValueAt(7, 2));
        		gp7.setScale((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.GAMMA);
        		GammaParameter gp8 = (GammaParameter) monthly.getDistributionForMonth(Month.SEP);
        		gp8.setShift((String) model.getValueAt(8, 1));
        		gp8.setShape((String) model.getValueAt(8, 2));
        		gp8.setScale((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.GAMMA);
        		GammaParameter gp9 = (GammaParameter) monthly.getDistributionForMonth(Month.OCT);
        		gp9.setShift((String) model.getValueAt(9, 1));
        		gp9.setShape((String) model.getValueAt(9, 2));
        		gp9.setScale((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.GAMMA);
        		GammaParameter gp10 = (GammaParameter) monthly.getDistributionForMonth(Month.NOV);
        		gp10.setShift((String) model.getValueAt(10, 1));
        		gp10.setShape((String) model.getValueAt(10, 2));
        		gp10.setScale((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.GAMMA);
        		GammaParameter gp11 = (GammaParameter) monthly.getDistributionForMonth(Month.DEC);
        		gp11.setShift((String) model.getValueAt(11, 1));
        		gp11.setShape((String) model.getValueAt(11, 2));
        		gp11.setScale((String) model.getValueAt(11, 3));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Gumbel"))) {
        		// For Gumbel the columns are 1 shift, 2 location and 3 scale. Unlike the simple
        		// and dependent tabs, this branch sets a shift.
        		monthly.createDistribution(Month.JAN, DistributionType.GUMBEL);
        		GumbelParameter gp = (GumbelParameter) monthly.getDistributionForMonth(Month.JAN);
        		gp.setShift((String) model.getValueAt(0, 1));
        		gp.setLocation((String) model.getValueAt(0, 2));
        		gp.setScale((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.GUMBEL);
        		GumbelParameter gp1 = (GumbelParameter) monthly.getDistributionForMonth(Month.FEB);
        		gp1.setShift((String) model.getValueAt(1, 1));
        		gp1.setLocation((String) model.getValueAt(1, 2));
        		gp1.setScale((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.GUMBEL);
        		GumbelParameter gp2 = (GumbelParameter) monthly.getDistributionForMonth(Month.MAR);
        		gp2.setShift((String) model.getValueAt(2, 1));
        		gp2.setLocation((String) model.getValueAt(2, 2));
        		gp2.setScale((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.GUMBEL);
        		GumbelParameter gp3 = (GumbelParameter) monthly.getDistributionForMonth(Month.APR);
        		gp3.setShift((String) model.getValueAt(3, 1));
        		gp3.setLocation((String) model.getValueAt(3, 2));
        		gp3.setScale((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.GUMBEL);
        		GumbelParameter gp4 = (GumbelParameter) monthly.getDistributionForMonth(Month.MAY);
        		gp4.setShift((String) model.getValueAt(4, 1));
        		gp4.setLocation((String) model.getValueAt(4, 2));
        		gp4.setScale((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.GUMBEL);
        		GumbelParameter gp5 = (GumbelParameter) monthly.getDistributionForMonth(Month.JUN);
        		gp5.setShift((String) model.getValueAt(5, 1));
        		gp5.setLocation((String) model.getValueAt(5, 2));
        		gp5.setScale((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.GUMBEL);
        		GumbelParameter gp6 = (GumbelParameter) monthly.getDistributionForMonth(Month.JUL);
        		gp6.setShift((String) model.getValueAt(6, 1));
        		gp6.setLocation((String) model.getValueAt(6, 2));
        		gp6.setScale((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.GUMBEL);
        		GumbelParameter gp7 = (GumbelParameter) monthly.getDistributionForMonth(Month.AUG);
        		gp7.setShift((String) model.getValueAt(7, 1));
        		gp7.setLocation((String) model.getValueAt(7, 2));
        		gp7.setScale((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.GUMBEL);
        		GumbelParameter gp8 = (GumbelParameter) monthly.getDistributionForMonth(Month.SEP);
        		gp8.setShift((String) model.getValueAt(8, 1));
        		gp8.setLocation((String) model.getValueAt(8, 2));
        		gp8.setScale((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.GUMBEL);
        		GumbelParameter gp9 = (GumbelParameter) monthly.getDistributionForMonth(Month.OCT);
        		gp9.setShift((String) model.getValueAt(9, 1));
        		gp9.setLocation((String) model.getValueAt(9, 2));
        		gp9.setScale((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.GUMBEL);
        		GumbelParameter gp10 = (GumbelParameter) monthly.getDistributionForMonth(Month.NOV);
        		gp10.setShift((String) model.getValueAt(10, 1));
        		gp10.setLocation((String) model.getValueAt(10, 2));
        		gp10.setScale((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.GUMBEL);
        		GumbelParameter gp11 = (GumbelParameter) monthly.getDistributionForMonth(Month.DEC);
        		gp11.setShift((String) model.getValueAt(11, 1));
        		gp11.setLocation((String) model.getValueAt(11, 2));
        		gp11.setScale((String) model.getValueAt(11, 3));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_LogNormal"))) {
        		// For log-normal the columns are 1 mean and 2 standard deviation. No shift is set
        		// here, whereas the simple and dependent tabs each set one.
        		monthly.createDistribution(Month.JAN, DistributionType.LOG_NORMAL);
        		LogNormalData ln = (LogNormalData) monthly.getDistributionForMonth(Month.JAN);
        		ln.setMean((String) model.getValueAt(0, 1));
        		ln.setStandardDeviation((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.LOG_NORMAL);
        		LogNormalData ln1 = (LogNormalData) monthly.getDistributionForMonth(Month.FEB);
        		ln1.setMean((String) model.getValueAt(1, 1));
        		ln1.setStandardDeviation((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.LOG_NORMAL);
        		LogNormalData ln2 = (LogNormalData) monthly.getDistributionForMonth(Month.MAR);
        		ln2.setMean((String) model.getValueAt(2, 1));
        		ln2.setStandardDeviation((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.LOG_NORMAL);
        		LogNormalData ln3 = (LogNormalData) monthly.getDistributionForMonth(Month.APR);
        		ln3.setMean((String) model.getValueAt(3, 1));
        		ln3.setStandardDeviation((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.LOG_NORMAL);
        		LogNormalData ln4 = (LogNormalData) monthly.getDistributionForMonth(Month.MAY);
        		ln4.setMean((String) model.getValueAt(4, 1));
        		ln4.setStandardDeviation((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.LOG_NORMAL);
        		LogNormalData ln5 = (LogNormalData) monthly.getDistributionForMonth(Month.JUN);
        		ln5.setMean((String) model.getValueAt(5, 1));
        		ln5.setStandardDeviation((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.LOG_NORMAL);
        		LogNormalData ln6 = (LogNormalData) monthly.getDistributionForMonth(Month.JUL);
        		ln6.setMean((String) model.getValueAt(6, 1));
        		ln6.setStandardDeviation((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.LOG_NORMAL);
        		LogNormalData ln7 = (LogNormalData) monthly.getDistributionForMonth(Month.AUG);
        		ln7.setMean((String) model.getValueAt(7, 1));
        		ln7.setStandardDeviation((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.LOG_NORMAL);
        		LogNormalData ln8 = (LogNormalData) monthly.getDistributionForMonth(Month.SEP);
        		ln8.setMean((String) model.getValueAt(8, 1));
        		ln8.setStandardDeviation((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.LOG_NORMAL);
        		LogNormalData ln9 = (LogNormalData) monthly.getDistributionForMonth(Month.OCT);
        		ln9.setMean((String) model.getValueAt(9, 1));
        		ln9.setStandardDeviation((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.LOG_NORMAL);
        		LogNormalData ln10 = (LogNormalData) monthly.getDistributionForMonth(Month.NOV);
        		ln10.setMean((String) model.getValueAt(10, 1));
        		ln10.setStandardDeviation((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.LOG_NORMAL);
        		LogNormalData ln11 = (LogNormalData) monthly.getDistributionForMonth(Month.DEC);
        		ln11.setMean((String) model.getValueAt(11, 1));
        		ln11.setStandardDeviation((String) model.getValueAt(11, 2));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Normal"))) {
        		// For normal the columns are 1 mean and 2 standard deviation. As with log-normal,
        		// no shift is set.
        		monthly.createDistribution(Month.JAN, DistributionType.NORMAL);
        		NormalData nd = (NormalData) monthly.getDistributionForMonth(Month.JAN);
        		nd.setMean((String) model.getValueAt(0, 1));
        		nd.setStandardDeviation((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.NORMAL);
        		NormalData nd1 = (NormalData) monthly.getDistributionForMonth(Month.FEB);
        		nd1.setMean((String) model.getValueAt(1, 1));
        		nd1.setStandardDeviation((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.NORMAL);
        		NormalData nd2 = (NormalData) monthly.getDistributionForMonth(Month.MAR);
        		nd2.setMean((String) model.getValueAt(2, 1));
        		nd2.setStandardDeviation((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.NORMAL);
        		NormalData nd3 = (NormalData) monthly.getDistributionForMonth(Month.APR);
        		nd3.setMean((String) model.getValueAt(3, 1));
        		nd3.setStandardDeviation((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.NORMAL);
        		NormalData nd4 = (NormalData) monthly.getDistributionForMonth(Month.MAY);
        		nd4.setMean((String) model.getValueAt(4, 1));
        		nd4.setStandardDeviation((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.NORMAL);
        		NormalData nd5 = (NormalData) monthly.getDistributionForMonth(Month.JUN);
        		nd5.setMean((String) model.getValueAt(5, 1));
        		nd5.setStandardDeviation((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.NORMAL);
        		NormalData nd6 = (NormalData) monthly.getDistributionForMonth(Month.JUL);
        		nd6.setMean((String) model.getValueAt(6, 1));
        		nd6.setStandardDeviation((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.NORMAL);
        		NormalData nd7 = (NormalData) monthly.getDistributionForMonth(Month.AUG);
        		nd7.setMean((String) model.getValueAt(7, 1));
        		nd7.setStandardDeviation((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.NORMAL);
        		NormalData nd8 = (NormalData) monthly.getDistributionForMonth(Month.SEP);
        		nd8.setMean((String) model.getValueAt(8, 1));
        		nd8.setStandardDeviation((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.NORMAL);
        		NormalData nd9 = (NormalData) monthly.getDistributionForMonth(Month.OCT);
        		nd9.setMean((String) model.getValueAt(9, 1));
        		nd9.setStandardDeviation((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.NORMAL);
        		NormalData nd10 = (NormalData) monthly.getDistributionForMonth(Month.NOV);
        		nd10.setMean((String) model.getValueAt(10, 1));
        		nd10.setStandardDeviation((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.NORMAL);
        		NormalData nd11 = (NormalData) monthly.getDistributionForMonth(Month.DEC);
        		nd11.setMean((String) model.getValueAt(11, 1));
        		nd11.setStandardDeviation((String) model.getValueAt(11, 2));
        	}
        	else if(s.equals(SPECIFIED_RANDOM_SAME_LABEL)) {
        		// The row index is m.ordinal(), so this loop relies on Month.values() listing
        		// January to December in the same order as the table rows. January is row 0 and
        		// December is row 11.
        		for(Month m : Month.values()) {
        			monthly.createDistribution(m, DistributionType.INDEXED_VALUE);
        			// The column 1 value is written twice: as the parameter value for the month's
        			// getIndex(), and as the indexed data's table name. String.valueOf turns a
        			// null cell into the text "null" instead of throwing.
        			monthly.setParameterValue(String.valueOf(model.getValueAt(m.ordinal(), 1)), m.getIndex());
        			IndexedParm ip = (IndexedParm) monthly.getDistributionForMonth(m);
        			ip.setTableName(String.valueOf(model.getValueAt(m.ordinal(), 1)));
        		}
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Triangular"))) {
        		// For triangular the columns are 1 lower limit, 2 mode and 3 upper limit. No shift
        		// is set.
        		monthly.createDistribution(Month.JAN, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.JAN);
        		tdm.setLowerLimit((String) model.getValueAt(0, 1));
        		tdm.setMode((String) model.getValueAt(0, 2));
        		tdm.setUpperLimit((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm1 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.FEB);
        		tdm1.setLowerLimit((String) model.getValueAt(1, 1));
        		tdm1.setMode((String) model.getValueAt(1, 2));
        		tdm1.setUpperLimit((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm2 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.MAR);
        		tdm2.setLowerLimit((String) model.getValueAt(2, 1));
        		tdm2.setMode((String) model.getValueAt(2, 2));
        		tdm2.setUpperLimit((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm3 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.APR);
        		tdm3.setLowerLimit((String) model.getValueAt(3, 1));
        		tdm3.setMode((String) model.getValueAt(3, 2));
        		tdm3.setUpperLimit((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm4 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.MAY);
        		tdm4.setLowerLimit((String) model.getValueAt(4, 1));
        		tdm4.setMode((String) model.getValueAt(4, 2));
        		tdm4.setUpperLimit((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm5 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.JUN);
        		tdm5.setLowerLimit((String) model.getValueAt(5, 1));
        		tdm5.setMode((String) model.getValueAt(5, 2));
        		tdm5.setUpperLimit((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm6 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.JUL);
        		tdm6.setLowerLimit((String) model.getValueAt(6, 1));
        		tdm6.setMode((String) model.getValueAt(6, 2));
        		tdm6.setUpperLimit((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm7 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.AUG);
        		tdm7.setLowerLimit((String) model.getValueAt(7, 1));
        		tdm7.setMode((String) model.getValueAt(7, 2));
        		tdm7.setUpperLimit((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm8 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.SEP);
        		tdm8.setLowerLimit((String) model.getValueAt(8, 1));
        		tdm8.setMode((String) model.getValueAt(8, 2));
        		tdm8.setUpperLimit((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm9 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.OCT);
        		tdm9.setLowerLimit((String) model.getValueAt(9, 1));
        		tdm9.setMode((String) model.getValueAt(9, 2));
        		tdm9.setUpperLimit((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm10 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.NOV);
        		tdm10.setLowerLimit((String) model.getValueAt(10, 1));
        		tdm10.setMode((String) model.getValueAt(10, 2));
        		tdm10.setUpperLimit((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.TRIANGULAR);
        		TriangularDistributionModel tdm11 = (TriangularDistributionModel) monthly.getDistributionForMonth(Month.DEC);
        		tdm11.setLowerLimit((String) model.getValueAt(11, 1));
        		tdm11.setMode((String) model.getValueAt(11, 2));
        		tdm11.setUpperLimit((String) model.getValueAt(11, 3));	
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Uniform"))) {
        		// For uniform the columns are 1 lower limit and 2 upper limit. No shift is set.
        		monthly.createDistribution(Month.JAN, DistributionType.UNIFORM);
        		UniformDistributionData udd = (UniformDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		udd.setLowerLimit((String) model.getValueAt(0, 1));
        		udd.setUpperLimit((String) model.getValueAt(0, 2));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.UNIFORM);
        		UniformDistributionData udd1 = (UniformDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		udd1.setLowerLimit((String) model.getValueAt(1, 1));
        		udd1.setUpperLimit((String) model.getValueAt(1, 2));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.UNIFORM);
        		UniformDistributionData udd2 = (UniformDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		udd2.setLowerLimit((String) model.getValueAt(2, 1));
        		udd2.setUpperLimit((String) model.getValueAt(2, 2));
        		
        		monthly.createDistribution(Month.APR, DistributionType.UNIFORM);
        		UniformDistributionData udd3 = (UniformDistributionData) monthly.getDistributionForMonth(Month.APR);
        		udd3.setLowerLimit((String) model.getValueAt(3, 1));
        		udd3.setUpperLimit((String) model.getValueAt(3, 2));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.UNIFORM);
        		UniformDistributionData udd4 = (UniformDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		udd4.setLowerLimit((String) model.getValueAt(4, 1));
        		udd4.setUpperLimit((String) model.getValueAt(4, 2));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.UNIFORM);
        		UniformDistributionData udd5 = (UniformDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		udd5.setLowerLimit((String) model.getValueAt(5, 1));
        		udd5.setUpperLimit((String) model.getValueAt(5, 2));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.UNIFORM);
        		UniformDistributionData udd6 = (UniformDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		udd6.setLowerLimit((String) model.getValueAt(6, 1));
        		udd6.setUpperLimit((String) model.getValueAt(6, 2));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.UNIFORM);
        		UniformDistributionData udd7 = (UniformDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		udd7.setLowerLimit((String) model.getValueAt(7, 1));
        		udd7.setUpperLimit((String) model.getValueAt(7, 2));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.UNIFORM);
        		UniformDistributionData udd8 = (UniformDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		udd8.setLowerLimit((String) model.getValueAt(8, 1));
        		udd8.setUpperLimit((String) model.getValueAt(8, 2));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.UNIFORM);
        		UniformDistributionData udd9 = (UniformDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		udd9.setLowerLimit((String) model.getValueAt(9, 1));
        		udd9.setUpperLimit((String) model.getValueAt(9, 2));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.UNIFORM);
        		UniformDistributionData udd10 = (UniformDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		udd10.setLowerLimit((String) model.getValueAt(10, 1));
        		udd10.setUpperLimit((String) model.getValueAt(10, 2));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.UNIFORM);
        		UniformDistributionData udd11 = (UniformDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		udd11.setLowerLimit((String) model.getValueAt(11, 1));
        		udd11.setUpperLimit((String) model.getValueAt(11, 2));	
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_Weibull"))) {
        		// For Weibull the columns are 1 shift, 2 shape and 3 scale.
        		monthly.createDistribution(Month.JAN, DistributionType.WEIBULL);
        		WeibullDistributionData wdd = (WeibullDistributionData) monthly.getDistributionForMonth(Month.JAN);
        		wdd.setShift((String) model.getValueAt(0, 1));
        		wdd.setShape((String) model.getValueAt(0, 2));
        		wdd.setScale((String) model.getValueAt(0, 3));
        		
        		monthly.createDistribution(Month.FEB, DistributionType.WEIBULL);
        		WeibullDistributionData wdd1 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.FEB);
        		wdd1.setShift((String) model.getValueAt(1, 1));
        		wdd1.setShape((String) model.getValueAt(1, 2));
        		wdd1.setScale((String) model.getValueAt(1, 3));
        		
        		monthly.createDistribution(Month.MAR, DistributionType.WEIBULL);
        		WeibullDistributionData wdd2 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.MAR);
        		wdd2.setShift((String) model.getValueAt(2, 1));
        		wdd2.setShape((String) model.getValueAt(2, 2));
        		wdd2.setScale((String) model.getValueAt(2, 3));
        		
        		monthly.createDistribution(Month.APR, DistributionType.WEIBULL);
        		WeibullDistributionData wdd3 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.APR);
        		wdd3.setShift((String) model.getValueAt(3, 1));
        		wdd3.setShape((String) model.getValueAt(3, 2));
        		wdd3.setScale((String) model.getValueAt(3, 3));
        		
        		monthly.createDistribution(Month.MAY, DistributionType.WEIBULL);
        		WeibullDistributionData wdd4 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.MAY);
        		wdd4.setShift((String) model.getValueAt(4, 1));
        		wdd4.setShape((String) model.getValueAt(4, 2));
        		wdd4.setScale((String) model.getValueAt(4, 3));
        		
        		monthly.createDistribution(Month.JUN, DistributionType.WEIBULL);
        		WeibullDistributionData wdd5 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.JUN);
        		wdd5.setShift((String) model.getValueAt(5, 1));
        		wdd5.setShape((String) model.getValueAt(5, 2));
        		wdd5.setScale((String) model.getValueAt(5, 3));
        		
        		monthly.createDistribution(Month.JUL, DistributionType.WEIBULL);
        		WeibullDistributionData wdd6 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.JUL);
        		wdd6.setShift((String) model.getValueAt(6, 1));
        		wdd6.setShape((String) model.getValueAt(6, 2));
        		wdd6.setScale((String) model.getValueAt(6, 3));
        		
        		monthly.createDistribution(Month.AUG, DistributionType.WEIBULL);
        		WeibullDistributionData wdd7 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.AUG);
        		wdd7.setShift((String) model.getValueAt(7, 1));
        		wdd7.setShape((String) model.getValueAt(7, 2));
        		wdd7.setScale((String) model.getValueAt(7, 3));
        		
        		monthly.createDistribution(Month.SEP, DistributionType.WEIBULL);
        		WeibullDistributionData wdd8 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.SEP);
        		wdd8.setShift((String) model.getValueAt(8, 1));
        		wdd8.setShape((String) model.getValueAt(8, 2));
        		wdd8.setScale((String) model.getValueAt(8, 3));
        		
        		monthly.createDistribution(Month.OCT, DistributionType.WEIBULL);
        		WeibullDistributionData wdd9 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.OCT);
        		wdd9.setShift((String) model.getValueAt(9, 1));
        		wdd9.setShape((String) model.getValueAt(9, 2));
        		wdd9.setScale((String) model.getValueAt(9, 3));
        		
        		monthly.createDistribution(Month.NOV, DistributionType.WEIBULL);
        		WeibullDistributionData wdd10 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.NOV);
        		wdd10.setShift((String) model.getValueAt(10, 1));
        		wdd10.setShape((String) model.getValueAt(10, 2));
        		wdd10.setScale((String) model.getValueAt(10, 3));
        		
        		monthly.createDistribution(Month.DEC, DistributionType.WEIBULL);
        		WeibullDistributionData wdd11 = (WeibullDistributionData) monthly.getDistributionForMonth(Month.DEC);
        		wdd11.setShift((String) model.getValueAt(11, 1));
        		wdd11.setShape((String) model.getValueAt(11, 2));
        		wdd11.setScale((String) model.getValueAt(11, 3));
        	}
        	else if(s.equals(Messages.getText("UncertaintyParm_Monthly_User"))) {
				// For empirical, column 1 holds each month's table name. A null cell is passed on
				// as null here, unlike the indexed branch, which turns it into text.
				monthly.createDistribution(Month.JAN, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.JAN);
				edd.setTableName((String) model.getValueAt(0, 1));
				
				monthly.createDistribution(Month.FEB, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd1 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.FEB);
				edd1.setTableName((String) model.getValueAt(1, 1));
				
				monthly.createDistribution(Month.MAR, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd2 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.MAR);
				edd2.setTableName((String) model.getValueAt(2, 1));
				
				monthly.createDistribution(Month.APR, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd3 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.APR);
				edd3.setTableName((String) model.getValueAt(3, 1));
				
				monthly.createDistribution(Month.MAY, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd4 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.MAY);
				edd4.setTableName((String) model.getValueAt(4, 1));
				
				monthly.createDistribution(Month.JUN, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd5 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.JUN);
				edd5.setTableName((String) model.getValueAt(5, 1));
				
				monthly.createDistribution(Month.JUL, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd6 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.JUL);
				edd6.setTableName((String) model.getValueAt(6, 1));
				
				monthly.createDistribution(Month.AUG, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd7 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.AUG);
				edd7.setTableName((String) model.getValueAt(7, 1));
				
				monthly.createDistribution(Month.SEP, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd8 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.SEP);
				edd8.setTableName((String) model.getValueAt(8, 1));
				
				monthly.createDistribution(Month.OCT, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd9 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.OCT);
				edd9.setTableName((String) model.getValueAt(9, 1));
				
				monthly.createDistribution(Month.NOV, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd10 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.NOV);
				edd10.setTableName((String) model.getValueAt(10, 1));
				
				monthly.createDistribution(Month.DEC, DistributionType.EMPIRICAL);
				EmpiricalDistributionData edd11 = (EmpiricalDistributionData) monthly.getDistributionForMonth(Month.DEC);
				edd11.setTableName((String) model.getValueAt(11, 1));
			}
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedSequence"))) {
        	// The three table-based methods differ only in the sampling type they set. The cast on
        	// the next line relies on getSampling returning a TableSamplingMethod for each of
        	// them.
        	parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_SEQUENCE);
        	TableSamplingMethod tble = (TableSamplingMethod) parameter.getSampling();
        	String name = modelTable.getSelectedValue();
        	// A null chooser selection is stored as an empty table name.
        	tble.setTableName(name == null ? "":name);
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomIndependent"))) {
        	// This uses the same table selection as the specified sequence, stored under the
        	// independent-index type.
        	parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_INDEPENDENT_INDEX);
        	TableSamplingMethod tble = (TableSamplingMethod) parameter.getSampling();
        	String name = modelTable.getSelectedValue();
        	tble.setTableName(name == null ? "":name);
        }
        else if(samplingMethodStr.equals(Messages.getText("UncertaintyParm_Sampler_SpecifiedRandomSame"))) {
        	// This uses the same table selection again, stored under the same-index type.
        	parameter.setSamplingMethod(SamplingMethodType.SPECIFIED_RANDOM_SAME_INDEX);
        	TableSamplingMethod tble = (TableSamplingMethod) parameter.getSampling();
        	String name = modelTable.getSelectedValue();
        	tble.setTableName(name == null ? "":name);
        }

		// Every path returns true, so no path reports a failed apply, including labels that match
		// no branch.
		return true;
	}

}
