package hms.gui.basin;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.distribution.BetaDistributionData;
import hms.model.data.distribution.ConstantDistributionData;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ExponentialDistributionData;
import hms.model.data.distribution.GammaParameter;
import hms.model.data.distribution.GumbelParameter;
import hms.model.data.distribution.LogNormalData;
import hms.model.data.distribution.NormalData;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.data.distribution.TriangularDistributionModel;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.data.distribution.WeibullDistributionData;
import hms.model.montecarlo.CombinationSampling;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.SamplingMethodBase;
import hms.model.montecarlo.SamplingMethodType;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Editor panel for one Monte Carlo parameter. It picks the element and variable and, for
 * combination sampling, shows the dependent target, relationship and independent distribution.
 * Methods that take a synch flag update the combos directly when it is true, and otherwise post a
 * task to the event dispatch thread.
 */
public class UncertaintyParmPanel extends BasePanel implements ActionListener {
	protected MonteCarloAnalysis model;
	protected int index;
	protected MonteCarloParameter parameter;

	protected JLabel label;

	// Element combo
	protected ComboBox<String> elementBox;

	// Variable combo
	protected ComboBox<String> variableBox;

	// description
	protected FormLabel descriptionField;
	protected ComboBox<String> samplingBox;

	protected JPanel panel;
	protected FormLabel dependentBox;

	protected ValueField paramField1;

	protected FormLabel betaBetaLabel2;

	protected ValueField betaBetaField;

	protected FormLabel betaLowerLabel2;

	protected ValueField betaField3;

	protected ComboBox<String> dependentElementBox;

	protected ComboBox<String> depVariableCombo;

	protected ComboBox<String> relationshipCombo;

	protected ValueField dependentSecondField;

	protected ValueField dependentScaleField;

	protected ComboBox<String> distributionCombo;

	protected ValueField dependentBetaFieldA;

	protected ValueField dependentBetaFieldB;

	protected ValueField dependentBetaFieldC;

	protected ValueField dependentBetaFieldD;

	protected ValueField dependentExpFieldA;

	protected ValueField dependentExpFieldB;

	protected ValueField dependentGammaFieldA;

	protected ValueField dependentGammaFieldB;

	protected ValueField dependentGammaFieldC;

	protected ValueField dependentGumbelFieldA;

	protected ValueField dependentGumbelFieldB;

	protected ValueField dependentLogNormalFieldA;

	protected ValueField dependentLogNormalFieldB;

	protected ValueField dependentNormalFieldA;

	protected ValueField dependentNormalFieldB;

	protected ValueField dependentTriangularFieldA;

	protected ValueField dependentTriangularFieldB;

	protected ValueField dependentTriangularFieldC;

	protected ValueField dependentUniformFieldA;

	protected ValueField dependentUniformFieldB;

	protected ValueField dependentWeibullFieldA;

	protected ValueField dependentWeibullFieldB;

	protected ValueField dependentWeibullFieldC;

	ValueField constantValueField;

	/**
	 * Loads the combination sampling settings into the dependent controls, now
	 * or later on the event thread.
	 */
	private void setRowsEnabled(boolean synch) {
		SamplingMethodBase <?> sampler = parameter.getSampling();
		SamplingMethodType type = SamplingMethodType.UNDEFINED;
		if (sampler != null) {
			type = sampler.getType();
		}
		// A null sampling counts as undefined, so only combination sampling loads the dependent
		// controls.
		if (!type.equals(SamplingMethodType.COMBINATION)) {
			return;
		}
		CombinationSampling combinem = (CombinationSampling) sampler;
		// Order matters: refreshTargets reads the element that setCheckEnabled just selected, and
		// updateTargetBox selects from the list refreshTargets built.
		if (synch) {
			refreshCombinations();
			setCheckEnabled(true);
			refreshTargets();
			updateTargetBox(true);
			// The relationship combo shows loglinear only when the combination is logarithmic, and
			// linear otherwise.
			if (combinem.isLogarithmic()) {
				relationshipCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
				relationshipCombo
						.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Relationship_Loglinear"));
			} else {
				relationshipCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
				relationshipCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Relationship_Linear"));
			}
			// The second field shows the combination beta and the scale field shows alpha.
			dependentSecondField.resetText(combinem.getCombinationBeta().toString());
			dependentScaleField.resetText(combinem.getCombinationAlpha().toString());
			fillDistributionFields(combinem);
		} else {
			// The sampler found now is handed to the task, which runs later on the event dispatch
			// thread.
			SwingUtilities.invokeLater(new DependentRefreshTask(this, combinem));

		}
	}

	/**
	 * Shows the independent distribution of the combination in the matching
	 * fields.
	 */
	private void fillDistributionFields(CombinationSampling combinem) {
		// With no independent distribution, the combo and fields keep their current contents.
		ProbabilityDistribution dist = combinem.getIndependent();
		if (dist == null) {
			return;
		}
		// Each branch shows unset values as an empty string. A type not listed here leaves the
		// combo and fields unchanged.
		if (dist.getType().equals(DistributionType.CONSTANT)) {
			ConstantDistributionData distm = (ConstantDistributionData) dist;
			String value = "";
			if (distm.getValue().isSet()) {
				value = distm.getValue().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Constant"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Constant"));
			constantValueField.resetText(value);
		} else if (dist.getType().equals(DistributionType.BETA)) {
			BetaDistributionData thisModel = (BetaDistributionData) dist;
			String lower = "";
			if (thisModel.getLowerLimit().isSet()) {
				lower = thisModel.getLowerLimit().toString();
			}
			String upper = "";
			if (thisModel.getUpperLimit().isSet()) {
				upper = thisModel.getUpperLimit().toString();
			}
			String param1 = "";
			if (thisModel.getAlpha().isSet()) {
				param1 = thisModel.getAlpha().toString();
			}
			String param2 = "";
			if (thisModel.getBeta().isSet()) {
				param2 = thisModel.getBeta().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Beta"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Beta"));
			// Beta fields: A holds alpha, B beta, C the lower limit and D the upper limit.
			dependentBetaFieldA.resetText(param1);
			dependentBetaFieldB.resetText(param2);
			dependentBetaFieldC.resetText(lower);
			dependentBetaFieldD.resetText(upper);
		} else if (dist.getType().equals(DistributionType.EXPONENTIAL)) {
			ExponentialDistributionData thisModel = (ExponentialDistributionData) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String mean = "";
			if (thisModel.getMean().isSet()) {
				mean = thisModel.getMean().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Exponential"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Exponential"));
			dependentExpFieldA.resetText(shift);
			dependentExpFieldB.resetText(mean);
		} else if (dist.getType().equals(DistributionType.GAMMA)) {
			GammaParameter thisModel = (GammaParameter) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String shape = "";
			if (thisModel.getShape().isSet()) {
				shape = thisModel.getShape().toString();
			}
			String scale = "";
			if (thisModel.getScale().isSet()) {
				scale = thisModel.getScale().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Gamma"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Gamma"));
			dependentGammaFieldA.resetText(shift);
			dependentGammaFieldB.resetText(shape);
			dependentGammaFieldC.resetText(scale);
		} else if (dist.getType().equals(DistributionType.GUMBEL)) {
			GumbelParameter thisModel = (GumbelParameter) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String loc = "";
			if (thisModel.getLocation().isSet()) {
				loc = thisModel.getLocation().toString();
			}
			String scale = "";
			if (thisModel.getScale().isSet()) {
				scale = thisModel.getScale().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Gumbel"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Gumbel"));
			// Only location and scale are shown for Gumbel.
			dependentGumbelFieldA.resetText(loc);
			dependentGumbelFieldB.resetText(scale);
		} else if (dist.getType().equals(DistributionType.LOG_NORMAL)) {
			LogNormalData thisModel = (LogNormalData) dist;
			String mean = "";
			if (thisModel.getMean().isSet()) {
				mean = thisModel.getMean().toString();
			}
			String sd = "";
			if (thisModel.getStandardDeviation().isSet()) {
				sd = thisModel.getStandardDeviation().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_LogNormal"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_LogNormal"));
			dependentLogNormalFieldA.resetText(mean);
			dependentLogNormalFieldB.resetText(sd);
		} else if (dist.getType().equals(DistributionType.NORMAL)) {
			NormalData thisModel = (NormalData) dist;
			String mean = "";
			if (thisModel.getMean().isSet()) {
				mean = thisModel.getMean().toString();
			}
			String sd = "";
			if (thisModel.getStandardDeviation().isSet()) {
				sd = thisModel.getStandardDeviation().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Normal"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Normal"));
			dependentNormalFieldA.resetText(mean);
			dependentNormalFieldB.resetText(sd);
		} else if (dist.getType().equals(DistributionType.TRIANGULAR)) {
			TriangularDistributionModel thisModel = (TriangularDistributionModel) dist;
			String lower = "";
			if (thisModel.getLowerLimit().isSet()) {
				lower = thisModel.getLowerLimit().toString();
			}
			String upper = "";
			if (thisModel.getUpperLimit().isSet()) {
				upper = thisModel.getUpperLimit().toString();
			}
			String mode = "";
			if (thisModel.getMode().isSet()) {
				mode = thisModel.getMode().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Triangular"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Triangular"));
			// Triangular fields: A holds the lower limit, B the mode and C the upper limit.
			dependentTriangularFieldA.resetText(lower);
			dependentTriangularFieldB.resetText(mode);
			dependentTriangularFieldC.resetText(upper);
		} else if (dist.getType().equals(DistributionType.UNIFORM)) {
			UniformDistributionData thisModel = (UniformDistributionData) dist;
			String lower = "";
			if (thisModel.getLowerLimit().isSet()) {
				lower = thisModel.getLowerLimit().toString();
			}
			String upper = "";
			if (thisModel.getUpperLimit().isSet()) {
				upper = thisModel.getUpperLimit().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Uniform"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Uniform"));
			dependentUniformFieldA.resetText(lower);
			dependentUniformFieldB.resetText(upper);
		} else if (dist.getType().equals(DistributionType.WEIBULL)) {
			WeibullDistributionData thisModel = (WeibullDistributionData) dist;
			String shift = "";
			if (thisModel.getShift().isSet()) {
				shift = thisModel.getShift().toString();
			}
			String shape = "";
			if (thisModel.getShape().isSet()) {
				shape = thisModel.getShape().toString();
			}
			String scale = "";
			if (thisModel.getScale().isSet()) {
				scale = thisModel.getScale().toString();
			}
			distributionCombo.setSelectedItem(Messages.getText("UncertaintyParm_Dependent_Weibull"));
			distributionCombo.setOriginalValue(Messages.getText("UncertaintyParm_Dependent_Weibull"));
			dependentWeibullFieldA.resetText(shift);
			dependentWeibullFieldB.resetText(shape);
			dependentWeibullFieldC.resetText(scale);
		}
	}

	@Override
	public void postMessage(String title, String message) {
		// Posting through invokeLater lets this be called from any thread; the message is shown
		// later on the event dispatch thread.
		SwingUtilities.invokeLater(new MessagePostTask(this, title, message));
	}

	/**
	 * Fills the element combo from the analysis' element names.
	 */
	private void fillElementList() {
		try {
			List<String> list = model.getElementNames();
			if (list == null || list.size() <= 0) {
				list = new Vector<String>();
			} else {
				// Wrapping also yields a fresh mutable list, so the insert at index 0 below never
				// changes the list held by the analysis.
				list = wrapTypeHeaders(list);
			}
			// The no-element placeholder always sits at index 0. A null or empty name list gives
			// only the placeholder.
			list.add(0, Messages.getText("UncertaintyParm_NoElement"));
			Vector<String> listVector = new Vector<String>(list);
			elementBox.setModel(new DefaultComboBoxModel<String>(listVector));
		} catch (NullPointerException excp) {
			Vector<String> emptyVector = new Vector<String>();
			emptyVector.add(0, Messages.getText("UncertaintyParm_NoElement"));
			elementBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
		}
	}

	/**
	 * Selects the parameter's element in the element combo, now or later on the
	 * event thread.
	 */
	private void setElementEnabled(boolean synch) {
		String typedName = null;
		try {
			typedName = parameter.getName();
		} catch (NullPointerException excp) {
			typedName = null;
		}
		if (typedName != null && typedName.length() > 0) {
			List<String> nameList = new ArrayList<String>();
			nameList.add(typedName);
			// The name is wrapped the same way as the combo entries, so a header name matches its
			// "--name--" entry.
			nameList = wrapTypeHeaders(nameList);
			typedName = nameList.get(0);
		}
		final String actualName = typedName;
		if (synch) {
			if (actualName != null && actualName.length() > 0) {
				String selectedName = (String) elementBox.getSelectedItem();
				// A collator-equal item counts as already selected and is not set again. The
				// original value is recorded either way.
				if (DataUtil.getCollator().compare(selectedName, actualName) != 0) {
					elementBox.setSelectedItem(actualName);
				}
				elementBox.setOriginalValue(actualName);
			} else {
				elementBox.setSelectedIndex(0);
				elementBox.setOriginalValue((String) elementBox.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new ElementSelectTask(this, actualName));
		}
	}

	/**
	 * Surrounds the category header entries with dashes.
	 */
	private List<String> wrapTypeHeaders(List<String> inputList) {
		// Always returns a new list of the same size and order, so callers can insert into it
		// without changing the list they passed in.
		List<String> modList = new ArrayList<String>(inputList.size());
		for (String name : inputList) {
			if (name.equals(Messages.getText("UncertaintyParm_Type_Shortwave"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_Longwave"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_Precip"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_ET"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_Snow"))
					|| name.equals(Messages.getText("UncertaintyParm_Type_ComputeSpec"))) {
				// Category headers are shown as "--name--" so they stand apart from element names.
				// stripTypePrefix undoes this.
				modList.add("--" + name + "--");
			} else {
				modList.add(name);
			}
		}
		return modList;
	}

	/**
	 * Returns the plain category name for a dash-wrapped header entry.
	 */
	private String stripTypePrefix(String name) {
		String modName = "";
		// Null gives an empty string. Any name without a header at index 2 is returned unchanged.
		if (name == null) {
			return modName;
		}
		// Index 2 means the header text starts right after the leading "--", so "--X--" maps back
		// to "X". The trailing dashes are not checked.
		if (name.indexOf(Messages.getText("UncertaintyParm_Type_Shortwave")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Shortwave");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_Longwave")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Longwave");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_Precip")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Precip");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_ET")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_ET");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_Snow")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_Snow");
		} else if (name.indexOf(Messages.getText("UncertaintyParm_Type_ComputeSpec")) == 2) {
			modName = Messages.getText("UncertaintyParm_Type_ComputeSpec");
		} else {
			modName = name;
		}
		return modName;
	}

	/**
	 * Fills the variable combo with the selected element's variables that are
	 * not used by another parameter yet.
	 */
	private void fillVariableList() {
		try {
			String elementName = stripTypePrefix((String) elementBox.getSelectedItem());
			// Stripping the dashes turns a header entry back into the name the analysis expects.
			if (DataUtil.getCollator().equals(elementName, Messages.getText("UncertaintyParm_NoElement"))) {
				Vector<String> emptyVector = new Vector<String>();
				emptyVector.add(0, Messages.getText("UncertaintyParm_NoVariable"));
				variableBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
			} else {
				List<? extends Parameter<?>> varList = model.getVariables(elementName);
				if (varList == null || varList.size() < 1) {
					Vector<String> emptyVector = new Vector<String>();
					emptyVector.add(0, Messages.getText("UncertaintyParm_NoVariable"));
					variableBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
				} else {
					Parameter<?> candidate = null;
					Vector<String> modList = new Vector<String>();
					List<MonteCarloParameter> existList = model.getParameters();
					Iterator<? extends Parameter<?>> it = varList.iterator();
					while (it.hasNext()) {
						candidate = it.next();
						// This parameter is also in existList, so its own variable would count as
						// used; this check keeps the current choice listed.
						if (parameter.getDataContainer() != null && parameter.getDataContainer().describe(true)
								.equals(candidate.describe(true))) {
							modList.add(candidate.describe(true));
						} else if (!this.isVariableUsed(existList, elementName, candidate)) {
							modList.add(candidate.describe(true));
						}
					}
					Collections.sort(modList, DataUtil.getCollator());
					// The placeholder is inserted after sorting so it always stays at index 0.
					modList.add(0, Messages.getText("UncertaintyParm_NoVariable"));
					variableBox.setModel(new DefaultComboBoxModel<String>(modList));
				}
			}
		} catch (NullPointerException excp) {
			Vector<String> emptyVector = new Vector<String>();
			emptyVector.add(0, Messages.getText("UncertaintyParm_NoVariable"));
			variableBox.setModel(new DefaultComboBoxModel<String>(emptyVector));
		}
	}

	/**
	 * Tells whether another parameter already uses the candidate variable of
	 * the element.
	 */
	private boolean isVariableUsed(List<MonteCarloParameter> existList, String elementName, Parameter<?> candidate) {
		boolean found = false;
		// if we have nothing, then we are not used!
		if (existList == null || existList.size() < 1) {
			return found;
		}
		String checkName = null;
		MonteCarloParameter parm = null;
		if (candidate == null) {
			return found;
		}
		checkName = candidate.describe(true);
		Iterator<MonteCarloParameter> it = existList.iterator();
		while (it.hasNext()) {
			parm = it.next();
			// Matches on element name by collator and on the variable description by exact
			// equality. Only the first match is needed.
			if (DataUtil.getCollator().equals(parm.getName(), elementName) && parm.getDataContainer() != null
					&& parm.getDataContainer().describe(true).equals(checkName)) {
				found = true;
				break;
			}
		}
		return found;

	}

	/**
	 * Selects the parameter's variable in the variable combo, now or later on
	 * the event thread.
	 */
	private void setVariableEnabled(boolean synch) {
		String typedName = null;
		try {
			typedName = parameter.getDataContainer().describe(true);
		} catch (NullPointerException excp) {
			typedName = null;
		}
		final String actualName = typedName;
		if (synch) {
			if (actualName != null && actualName.length() > 0) {
				String selectedName = (String) variableBox.getSelectedItem();
				if (DataUtil.getCollator().compare(selectedName, actualName) != 0) {
					variableBox.setSelectedItem(actualName);
				}
				variableBox.setOriginalValue(actualName);
			} else {
				variableBox.setSelectedIndex(0);
				variableBox.setOriginalValue((String) variableBox.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new VariableSelectTask(this, actualName));
		}
	}

	/**
	 * Fills the dependent element combo with the names of the analysis'
	 * parameters.
	 */
	final void refreshCombinations() {
		SamplingMethodBase <?> sampler = parameter.getSampling();
		SamplingMethodType type = SamplingMethodType.UNDEFINED;
		if (sampler != null) {
			type = sampler.getType();
		}
		// Does nothing unless the parameter uses combination sampling.
		if (!type.equals(SamplingMethodType.COMBINATION)) {
			return;
		}
		try {
			Vector<String> nameVector = new Vector<String>();
			List<MonteCarloParameter> parameterList = model.getParameters();
			MonteCarloParameter thisParm = null;
			// With one parameter or fewer, no names are listed and only the none entry is shown.
			if (parameterList.size() > 1) {
				Iterator<MonteCarloParameter> it = parameterList.iterator();
				while (it.hasNext()) {
					thisParm = it.next();
					// Several parameters can share an element name; each name is listed once.
					// Vector.contains uses exact equality, while sorting uses the collator.
					if (nameVector.contains(thisParm.getName())) {
						continue;
					}
					nameVector.add(thisParm.getName());
				}
				Collections.sort(nameVector, DataUtil.getCollator());
			}
			// Inserted after sorting so the none entry always stays first.
			nameVector.add(0, ComboBox.NONE_LABEL);
			dependentElementBox.setModel(new DefaultComboBoxModel<String>(nameVector));
		} catch (NullPointerException excp) {
			Vector<String> nameVector = new Vector<String>();
			nameVector.add(0, ComboBox.NONE_LABEL);
			dependentElementBox.setModel(new DefaultComboBoxModel<String>(nameVector));
		}
	}

	/**
	 * Selects the independent target element of the combination, now or later
	 * on the event thread.
	 */
	final void setCheckEnabled(boolean synch) {
		String indyName = null;
		try {
			indyName = ((CombinationSampling) parameter.getSampling()).getIndependentTargetName();
		} catch (NullPointerException excp) {
			return;
		} catch (ClassCastException cc) {
			return;
		}
		final String checkName = indyName;
		if (synch) {
			if (checkName != null && checkName.length() > 0) {
				String selectedName = (String) dependentElementBox.getSelectedItem();
				if (DataUtil.getCollator().compare(selectedName, checkName) != 0) {
					dependentElementBox.setSelectedItem(checkName);
				}
				dependentElementBox.setOriginalValue(checkName);
			} else {
				// With no target name, the first entry, the none entry, is selected.
				dependentElementBox.setSelectedIndex(0);
				dependentElementBox.setOriginalValue((String) dependentElementBox.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new CombinationSelectTask(this, checkName));
		}
	}

	/**
	 * Fills the dependent variable combo with the variables of the selected
	 * dependent element, leaving out this parameter's own.
	 */
	final void refreshTargets() {
		SamplingMethodBase <?> sampler = parameter.getSampling();
		SamplingMethodType type = SamplingMethodType.UNDEFINED;
		if (sampler != null) {
			type = sampler.getType();
		}
		// Does nothing unless the parameter uses combination sampling.
		if (!type.equals(SamplingMethodType.COMBINATION)) {
			return;
		}
		try {
			String elementName = (String) dependentElementBox.getSelectedItem();
			// With no dependent element chosen, only the none entry is offered.
			if (DataUtil.getCollator().equals(elementName, ComboBox.NONE_LABEL)) {
				Vector<String> nameVector = new Vector<String>();
				nameVector.add(0, ComboBox.NONE_LABEL);
				depVariableCombo.setModel(new DefaultComboBoxModel<String>(nameVector));
			} else {
				List<MonteCarloParameter> modelList = model.getParameters();
				if (modelList == null || modelList.size() < 1) {
					Vector<String> nameVector = new Vector<String>();
					nameVector.add(0, ComboBox.NONE_LABEL);
					depVariableCombo.setModel(new DefaultComboBoxModel<String>(nameVector));
				} else {
					MonteCarloParameter aModel = null;
					Vector<String> variableList = new Vector<String>();
					Iterator<MonteCarloParameter> modit = modelList.iterator();
					while (modit.hasNext()) {
						aModel = modit.next();
						// Skips this parameter itself, matched by element name and variable, so it
						// cannot be chosen as its own target.
						if (DataUtil.getCollator().equals(aModel.getName(), parameter.getName()) && DataUtil
								.getCollator().equals(aModel.getDataContainer().describe(true), parameter
										.getDataContainer().describe(true))) {
							continue;
						}
						if (DataUtil.getCollator().equals(elementName, aModel.getName())) {
							variableList.add(aModel.getDataContainer().describe(true));
						}
					}
					Collections.sort(variableList, DataUtil.getCollator());
					// Inserted after sorting so the none entry always stays first.
					variableList.add(0, ComboBox.NONE_LABEL);
					depVariableCombo.setModel(new DefaultComboBoxModel<String>(variableList));
				}
			}
		} catch (NullPointerException excp) {
			Vector<String> nameVector = new Vector<String>();
			nameVector.add(0, ComboBox.NONE_LABEL);
			depVariableCombo.setModel(new DefaultComboBoxModel<String>(nameVector));
		}
	}

	/**
	 * Selects the independent variable of the combination, now or later on the
	 * event thread.
	 */
	final void updateTargetBox(boolean synch) {

		// Defaults to the none entry, so a non-combination sampling or a missing independent
		// method selects none.
		String checkName = ComboBox.NONE_LABEL;
		if (parameter.getSampling() instanceof CombinationSampling) {
			CombinationSampling combo = (CombinationSampling) parameter.getSampling();
			Parameter<?> indy = combo.getIndependentMethod();
			if (indy != null) {
				checkName = indy.describe(true);
			}
		}
		if (synch) {
			if (checkName != null && checkName.length() > 0) {
				String selectedName = (String) depVariableCombo.getSelectedItem();
				if (DataUtil.getCollator().compare(selectedName, checkName) != 0) {
					depVariableCombo.setSelectedItem(checkName);
				}
				depVariableCombo.setOriginalValue(checkName);
			} else {
				depVariableCombo.setSelectedIndex(0);
				depVariableCombo.setOriginalValue((String) depVariableCombo.getSelectedItem());
			}
		} else {
			SwingUtilities.invokeLater(new TargetSelectTask(this, checkName));
		}
	}

}
