package hms.gui.basin;

import java.awt.event.ActionListener;

// Panel for editing the sampling method and probability distribution of an uncertain parameter.
public class UncertaintyParmPanel extends hms.gui.basin.BasePanel
		implements ActionListener {
	protected hms.model.montecarlo.MonteCarloAnalysis model;

	protected hms.model.montecarlo.MonteCarloParameter parameter;

	private static final String SPECIFIED_RANDOM_SAME_LABEL = hms.Messages
			.getText("UncertaintyParm_Monthly_SpecifiedRandomSame");

	protected javax.swing.JLabel label;
	protected hms.gui.dsspath.ComboBox<String> elementBox;

	protected hms.gui.dsspath.ComboBox<String> variableBox;
	protected hms.gui.dsspath.FormLabel descriptionField;

	protected javax.swing.JPanel panel;

	protected hms.gui.dsspath.FormLabel dependentBox;

	protected hms.gui.dsspath.ValueField paramField1;
	protected hms.gui.dsspath.FormLabel dependentDistBox;
	protected hms.gui.dsspath.ValueField paramField2;

	protected hms.gui.dsspath.ComboBox<String> distributionBox2;

	protected hms.gui.dsspath.ValueField betaAlphaField;
	protected hms.gui.dsspath.ValueField betaBetaField;
	protected hms.gui.dsspath.ValueField betaField3;
	protected hms.gui.dsspath.ValueField betaField4;

	protected hms.gui.dsspath.ValueField expField1;
	protected hms.gui.dsspath.ValueField expField2;

	protected hms.gui.dsspath.ValueField gammaField1;
	protected hms.gui.dsspath.ValueField gammaAlphaField;
	protected hms.gui.dsspath.ValueField gammaBetaField;

	protected hms.gui.dsspath.ValueField gumbelField1;
	protected hms.gui.dsspath.ValueField gumbelAlphaField;

	protected hms.gui.dsspath.ValueField gevField1;
	protected hms.gui.dsspath.ValueField gevAlphaField;
	protected hms.gui.dsspath.ValueField gevField3;

	protected hms.gui.dsspath.ValueField kappaField1;
	protected hms.gui.dsspath.ValueField kappaAlphaField;
	protected hms.gui.dsspath.ValueField kappaField3;
	protected hms.gui.dsspath.ValueField kappaField4;

	protected hms.gui.dsspath.ValueField logNormalField1;
	protected hms.gui.dsspath.ValueField logNormalField2;
	protected hms.gui.dsspath.ValueField logNormalField3;

	protected hms.gui.dsspath.ValueField normalField1;
	protected hms.gui.dsspath.ValueField normalField2;

	protected hms.gui.dsspath.ValueField simpleTriangularFieldA;
	protected hms.gui.dsspath.ValueField simpleTriangularFieldB;
	protected hms.gui.dsspath.ValueField simpleTriangularFieldC;

	protected hms.gui.dsspath.ValueField simpleUniformFieldA;
	protected hms.gui.dsspath.ValueField simpleUniformFieldB;

	protected hms.gui.dsspath.ValueField simpleWeibullFieldA;
	protected hms.gui.dsspath.ValueField simpleWeibullFieldB;
	protected hms.gui.dsspath.ValueField simpleWeibullFieldC;

	protected hms.gui.dsspath.ComboBox<String> empiricalBox;

	protected hms.gui.dsspath.FormLabel monthlyLabel;
	protected hms.gui.dsspath.ComboBox<String> distributionBox;

	protected hms.gui.dsspath.FormLabel monthlyMinLabel;
	protected hms.gui.dsspath.ValueField monthlyFirstField;
	protected hms.gui.dsspath.FormLabel monthlyMaxLabel;
	protected hms.gui.dsspath.ValueField monthlyMaxField;
	protected hms.gui.table.editor.ResultsTable monthlyTable;
	protected javax.swing.JScrollPane monthlyScrollPane;

	protected hms.gui.dsspath.FormLabel specifiedTableLabel;
	protected hms.gui.choice.ParameterValueChooser modelTable;

	protected hms.gui.button.ParameterValueChooserButton specifiedTableButton;

	// Loads the limits and distribution parameters of a PDF sampling method
	// into the fields, either now or later on the event dispatch thread.
	private void setNameEnabled(boolean immediate) {
		// When immediate is false, the values are still read here on the calling thread. Only the
		// resulting strings go to a task queued on the event dispatch thread, so the fields later
		// show the model as it was at call time.
		hms.model.montecarlo.SamplingMethodBase samplingMethod = parameter
				.getSampling();
		hms.model.montecarlo.SamplingMethodType type = hms.model.montecarlo.SamplingMethodType.UNDEFINED;
		if (samplingMethod != null) {
			type = samplingMethod.getType();
		}
		// A null sampling method counts as UNDEFINED. It and every non-PDF method return here
		// without touching any field.
		if (!type.equals(hms.model.montecarlo.SamplingMethodType.PDF))
			return;
		// An undefined limit becomes an empty string, so its field shows blank rather than keeping
		// old text. Every value read below follows the same empty-for-undefined rule.
		String logEntry0 = parameter.getMinimumValue().isDefined() ? parameter
				.getMinimumValue().toString() : "";
		String logEntry1 = parameter.getMaximumValue().isDefined() ? parameter
				.getMaximumValue().toString() : "";
		// The cast relies on the PDF type always being carried by a PdfSamplingMethod; otherwise
		// it throws ClassCastException.
		hms.model.montecarlo.PdfSamplingMethod pdfSamplingMethod = (hms.model.montecarlo.PdfSamplingMethod) samplingMethod;
		hms.model.data.distribution.ProbabilityDistribution copyListeners = pdfSamplingMethod
				.copyListeners();
		// With no distribution, only the two limit fields are reset; the distribution combo and
		// the parameter fields keep what they showed before. A distribution whose type matches
		// none of the branches below resets nothing at all, not even the limits.
		if (copyListeners == null) {
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new ResetParamTextsTask(this, logEntry0,
								logEntry1));
			}

		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.BETA)) {
			hms.model.data.distribution.BetaDistributionData pd = (hms.model.data.distribution.BetaDistributionData) copyListeners;
			String initialData0 = pd.getAlpha().isDefined() ? pd.getAlpha()
					.toString() : "";
			String initialData1 = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			String initListener1 = pd.getLowerLimit().isDefined() ? pd.getLowerLimit()
					.toString() : "";
			String exponent = pd.getUpperLimit().isDefined() ? pd.getUpperLimit()
					.toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				// Selection and original value are set to the same label, so the loaded
				// distribution is also the combo's original value. Every branch below repeats this
				// pair.
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Beta"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Beta"));
				betaAlphaField.resetText(initialData0);
				betaBetaField.resetText(initialData1);
				betaField3.resetText(initListener1);
				betaField4.resetText(exponent);
			} else {
				// The deferred task gets the same six strings the immediate path applies, limits
				// first, then the beta values in the order of the four beta fields.
				javax.swing.SwingUtilities
						.invokeLater(new BetaPresetApplier(this, logEntry0,
								logEntry1, initialData0, initialData1,
								initListener1, exponent));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.EXPONENTIAL)) {
			hms.model.data.distribution.ExponentialDistributionData pd = (hms.model.data.distribution.ExponentialDistributionData) copyListeners;
			String valueA = pd.getParameters().isDefined() ? pd.getParameters()
					.toString() : "";
			String valueB = pd.getMean().isDefined() ? pd.getMean().toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Exponential"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Exponential"));
				expField1.resetText(valueA);
				expField2.resetText(valueB);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new ExponentialPresetApplier(this,
								logEntry0, logEntry1, valueA, valueB));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.GAMMA)) {
			hms.model.data.distribution.GammaParameter pd = (hms.model.data.distribution.GammaParameter) copyListeners;
			String initialData2 = pd.getParameters().isDefined() ? pd.getParameters()
					.toString() : "";
			String locator = pd.getShape().isDefined() ? pd.getShape().toString() : "";
			String initialData0 = pd.getScale().isDefined() ? pd.getScale().toString()
					: "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Gamma"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Gamma"));
				gammaField1.resetText(initialData2);
				gammaAlphaField.resetText(locator);
				gammaBetaField.resetText(initialData0);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new GammaPresetApplier(this, logEntry0,
								logEntry1, initialData2, locator, initialData0));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.GUMBEL)) {
			hms.model.data.distribution.GumbelParameter pd = (hms.model.data.distribution.GumbelParameter) copyListeners;
			String valueA = pd.getParameters().isDefined() ? pd.getParameters()
					.toString() : "";
			String location = pd.getLocation().isDefined() ? pd.getLocation()
					.toString() : "";
			String string = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Gumbel"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Gumbel"));
				gumbelField1.resetText(location);
				gumbelAlphaField.resetText(string);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new GumbelPresetApplier(this, logEntry0,
								logEntry1, location, string));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.GEV)) {
			hms.model.data.distribution.GevDistribution pd = (hms.model.data.distribution.GevDistribution) copyListeners;
			String valueA = pd.getParameters().isDefined() ? pd.getParameters()
					.toString() : "";
			String location = pd.getLocation().isDefined() ? pd.getLocation()
					.toString() : "";
			String string = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			String exponent = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_GEV"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_GEV"));
				gevField1.resetText(location);
				gevAlphaField.resetText(string);
				gevField3.resetText(exponent);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new GEVPresetApplier(this, logEntry0,
								logEntry1, location, string, exponent));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.KAPPA)) {
			hms.model.data.distribution.KappaData pd = (hms.model.data.distribution.KappaData) copyListeners;
			String valueA = pd.getParameters().isDefined() ? pd.getParameters()
					.toString() : "";
			String initialData1 = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			String motion = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			String element = pd.getShape1().isDefined() ? pd.getShape1().toString() : "";
			String velocity = pd.getShape2().isDefined() ? pd.getShape2().toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Kappa"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Kappa"));
				kappaField1.resetText(initialData1);
				kappaAlphaField.resetText(motion);
				kappaField3.resetText(element);
				kappaField4.resetText(velocity);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new KappaParameterUpdate(this, logEntry0,
								logEntry1, initialData1, motion, element,
								velocity));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.LOG_NORMAL)) {
			hms.model.data.distribution.LogNormalData pd = (hms.model.data.distribution.LogNormalData) copyListeners;
			String logEntry4 = pd.getParameters().isDefined() ? pd.getParameters()
					.toString() : "";
			String motion = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			String averageDirection = pd.getStandardDeviation().isDefined() ? pd
					.getStandardDeviation().toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_LogNormal"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_LogNormal"));
				logNormalField1.resetText(logEntry4);
				logNormalField2.resetText(motion);
				logNormalField3.resetText(averageDirection);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new LogNormalParameterUpdate(this,
								logEntry0, logEntry1, logEntry4, motion,
								averageDirection));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.NORMAL)) {
			hms.model.data.distribution.NormalData pd = (hms.model.data.distribution.NormalData) copyListeners;
			String velocity = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			String exponent = pd.getStandardDeviation().isDefined() ? pd
					.getStandardDeviation().toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Normal"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Normal"));
				normalField1.resetText(velocity);
				normalField2.resetText(exponent);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new NormalParameterUpdate(this, logEntry0,
								logEntry1, velocity, exponent));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.TRIANGULAR)) {
			hms.model.data.distribution.TriangularDistributionModel pd = (hms.model.data.distribution.TriangularDistributionModel) copyListeners;
			String length = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			String valueC = pd.getUpperLimit().isDefined() ? pd.getUpperLimit()
					.toString() : "";
			String mode = pd.getMode().isDefined() ? pd.getMode().toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Triangular"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Triangular"));
				// Field B holds the mode and field C the upper limit, so the fields are written A,
				// C, B here. The deferred task takes the values as lower value, upper limit, mode.
				simpleTriangularFieldA.resetText(length);
				simpleTriangularFieldC.resetText(valueC);
				simpleTriangularFieldB.resetText(mode);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new TriangularPresetApplier(this,
								logEntry0, logEntry1, length, valueC, mode));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.UNIFORM)) {
			hms.model.data.distribution.UniformDistributionData pd = (hms.model.data.distribution.UniformDistributionData) copyListeners;
			String initListener1 = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			String exponent = pd.getUpperLimit().isDefined() ? pd.getUpperLimit()
					.toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Uniform"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Uniform"));
				simpleUniformFieldA.resetText(initListener1);
				simpleUniformFieldB.resetText(exponent);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new UniformPresetApplier(this, logEntry0,
								logEntry1, initListener1, exponent));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.WEIBULL)) {
			hms.model.data.distribution.WeibullDistributionData pd = (hms.model.data.distribution.WeibullDistributionData) copyListeners;
			String representedVariable = pd.getParameters().isDefined() ? pd
					.getParameters().toString() : "";
			String motion = pd.initListener().isDefined() ? pd.initListener()
					.toString() : "";
			String string = pd.getScale().isDefined() ? pd.getScale().toString() : "";
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_Weibull"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_Weibull"));
				simpleWeibullFieldA.resetText(representedVariable);
				simpleWeibullFieldB.resetText(motion);
				simpleWeibullFieldC.resetText(string);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new WeibullPresetApplier(this, logEntry0,
								logEntry1, representedVariable, motion, string));
			}
		} else if (copyListeners.getType().equals(
				hms.model.data.distribution.DistributionType.EMPIRICAL)) {
			hms.model.data.distribution.EmpiricalDistributionData pd = (hms.model.data.distribution.EmpiricalDistributionData) copyListeners;
			// The table name is taken as returned, with no defined check, unlike the numeric
			// values above.
			String representedVariable = pd.getTableName();
			if (immediate) {
				paramField1.resetText(logEntry0);
				paramField2.resetText(logEntry1);
				distributionBox2.setSelectedItem(hms.Messages
						.getText("UncertaintyParm_Simple_User"));
				distributionBox2.setOriginalValue(hms.Messages
						.getText("UncertaintyParm_Simple_User"));
				// The empirical table list is refreshed before the stored name is selected, so the
				// selection is made against the current set of tables.
				refreshSimpleCombo(true);
				empiricalBox.setSelectedItem(representedVariable);
				empiricalBox.setOriginalValue(representedVariable);
			} else {
				javax.swing.SwingUtilities
						.invokeLater(new EmpiricalPresetApplier(this,
								logEntry0, logEntry1, representedVariable));
			}
		}
	}

	private void createMonthlyControls() {
		monthlyMinLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Monthly_Min_L"), true);
		monthlyMinLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Monthly_Min_TT"));

		monthlyFirstField = new hms.gui.dsspath.ValueField("",
				hms.model.data.DataFormats.minimalBlock.getSize());

		monthlyMaxLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Monthly_Max_L"), true);
		monthlyMaxLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Monthly_Max_TT"));

		monthlyMaxField = new hms.gui.dsspath.ValueField("",
				hms.model.data.DataFormats.minimalBlock.getSize());

		monthlyLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Monthly_L"));
		monthlyLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Monthly_TT"));

		// These labels are sorted below with the collator, so their order follows the current
		// locale, not the order they are added here. A label's position in the combo is therefore
		// not fixed.
		java.util.Vector<String> elements = new java.util.Vector<String>();
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Beta"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Exponential"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Gamma"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Gumbel"));
		elements
				.add(hms.Messages.getText("UncertaintyParm_Monthly_LogNormal"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Normal"));
		elements.add(SPECIFIED_RANDOM_SAME_LABEL);
		elements
				.add(hms.Messages.getText("UncertaintyParm_Monthly_Triangular"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Uniform"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_Weibull"));
		elements.add(hms.Messages.getText("UncertaintyParm_Monthly_User"));

		java.util.Collections.sort(elements,
				hms.model.data.DataUtil.getCollator());

		distributionBox = new hms.gui.dsspath.ComboBox<String>(
				hms.model.data.DataFormats.mediumBlock.getSize());
		distributionBox.setModel(new javax.swing.DefaultComboBoxModel<String>(
				elements));
		// The panel listens to this combo itself; the action command lets actionPerformed tell
		// this combo's events apart.
		distributionBox.setActionCommand("monthly_distribution");
		distributionBox.addActionListener(this);

		// The model is built from the fixed 12-by-5 data and the 5 headings; both must keep the
		// same column count.
		hms.gui.table.editor.CachedTableModel tableModel = new hms.gui.table.editor.CachedTableModel(
				monthlyTableData(), monthlyTableHeadings());

		monthlyTable = new hms.gui.table.editor.ResultsTable(tableModel);

		// These run only after monthlyTable exists because they configure it.
		// configureMonthlyTable also casts the table model back to CachedTableModel.
		configureColumnRenderers();
		configureColumnWidths();
		configureMonthlyTable();

		monthlyScrollPane = new javax.swing.JScrollPane(monthlyTable);
		monthlyScrollPane.setMinimumSize(new java.awt.Dimension(80, 80));
		monthlyScrollPane.setPreferredSize(new java.awt.Dimension(160, 120));
		monthlyScrollPane
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		monthlyScrollPane
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		monthlyScrollPane.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(2, 2, 2, 2));
	}

	private void createSpecifiedControls() {
		specifiedTableLabel = new hms.gui.dsspath.FormLabel(
				hms.Messages.getText("UncertaintyParm_Specified_Table_L"), true);
		specifiedTableLabel.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Specified_Table_TT"));

		// The chooser is built from findSelectedData() before the button, which is constructed
		// around it.
		modelTable = new hms.gui.choice.ParameterValueChooser(
				findSelectedData());

		specifiedTableButton = new hms.gui.button.ParameterValueChooserButton(
				modelTable);
		specifiedTableButton.setToolTipText(hms.Messages
				.getText("UncertaintyParm_Specified_Table_Button"));

		// Called last so the chooser already exists when the stored table name is selected.
		refreshSpecifiedTable(true);
	}

	protected void refreshSpecifiedTable(boolean immediate) {
		// Only table sampling selects anything. With any other sampling method, or none, the
		// chooser is left as it is.
		if (parameter.getSampling() instanceof hms.model.montecarlo.TableSamplingMethod tableSampleMethod) {
			String representedVariable = tableSampleMethod.getTableName();
			int count = modelTable.getItemCount();

			// With zero or one table there is nothing to choose, so the chooser is disabled.
			modelTable.setEnabled(count > 1);

			// The stored name is selected even when the chooser is disabled.
			modelTable.selectItem(representedVariable);
		}

	}

	private Object[][] monthlyTableData() {
		// Twelve rows, one per month, from January at row 0 to December at row 11. Five columns:
		// the month name, then four parameter values.
		Object[][] monthlyTableData = new Object[12][5];

		monthlyTableData[0][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Jan");
		monthlyTableData[1][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Feb");
		monthlyTableData[2][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Mar");
		monthlyTableData[3][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Apr");
		monthlyTableData[4][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_May");
		monthlyTableData[5][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Jun");
		monthlyTableData[6][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Jul");
		monthlyTableData[7][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Aug");
		monthlyTableData[8][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Sep");
		monthlyTableData[9][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Oct");
		monthlyTableData[10][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Nov");
		monthlyTableData[11][0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Dec");

		// Parameter cells start as empty strings rather than null.
		monthlyTableData[0][1] = "";
		monthlyTableData[1][1] = "";
		monthlyTableData[2][1] = "";
		monthlyTableData[3][1] = "";
		monthlyTableData[4][1] = "";
		monthlyTableData[5][1] = "";
		monthlyTableData[6][1] = "";
		monthlyTableData[7][1] = "";
		monthlyTableData[8][1] = "";
		monthlyTableData[9][1] = "";
		monthlyTableData[10][1] = "";
		monthlyTableData[11][1] = "";

		monthlyTableData[0][2] = "";
		monthlyTableData[1][2] = "";
		monthlyTableData[2][2] = "";
		monthlyTableData[3][2] = "";
		monthlyTableData[4][2] = "";
		monthlyTableData[5][2] = "";
		monthlyTableData[6][2] = "";
		monthlyTableData[7][2] = "";
		monthlyTableData[8][2] = "";
		monthlyTableData[9][2] = "";
		monthlyTableData[10][2] = "";
		monthlyTableData[11][2] = "";

		monthlyTableData[0][3] = "";
		monthlyTableData[1][3] = "";
		monthlyTableData[2][3] = "";
		monthlyTableData[3][3] = "";
		monthlyTableData[4][3] = "";
		monthlyTableData[5][3] = "";
		monthlyTableData[6][3] = "";
		monthlyTableData[7][3] = "";
		monthlyTableData[8][3] = "";
		monthlyTableData[9][3] = "";
		monthlyTableData[10][3] = "";
		monthlyTableData[11][3] = "";

		monthlyTableData[0][4] = "";
		monthlyTableData[1][4] = "";
		monthlyTableData[2][4] = "";
		monthlyTableData[3][4] = "";
		monthlyTableData[4][4] = "";
		monthlyTableData[5][4] = "";
		monthlyTableData[6][4] = "";
		monthlyTableData[7][4] = "";
		monthlyTableData[8][4] = "";
		monthlyTableData[9][4] = "";
		monthlyTableData[10][4] = "";
		monthlyTableData[11][4] = "";

		return monthlyTableData;
	}

	private Object[] monthlyTableHeadings() {
		Object[] monthlyHeadings = new Object[5];

		monthlyHeadings[0] = hms.Messages
				.getText("UncertaintyParm_Monthly_Month_Heading");

		// The four parameter headings are literal text. Their count must stay at four to match
		// columns 1 to 4 of the data.
		monthlyHeadings[1] = "Param 1";
		monthlyHeadings[2] = "Param 2";
		monthlyHeadings[3] = "Param 3";
		monthlyHeadings[4] = "Param 4";

		return monthlyHeadings;
	}

	protected void configureMonthlyTable() {
		// The analysis field decides editability only in this condition. Inside each branch, the
		// local model is the table model and hides the field of the same name.
		if (model.isEditable()) {
			monthlyTable
					.setCellSelectionEnabled(true);

			hms.gui.table.editor.CachedTableModel model = (hms.gui.table.editor.CachedTableModel) monthlyTable
					.getModel();

			// The month column is never editable; in an editable analysis, only the four parameter
			// columns accept input.
			model.setColumnEditable(false, 0);
			model.setColumnEditable(true, 1);
			model.setColumnEditable(true, 2);
			model.setColumnEditable(true, 3);
			model.setColumnEditable(true, 4);
			// Rows can never be inserted, deleted or appended in either mode, so the table always
			// keeps exactly twelve months.
			monthlyTable.setInsertAllowed(false);
			monthlyTable.setDeleteAllowed(false);
			monthlyTable.setAppendAllowed(false);
		} else {
			// A read-only analysis still allows cell selection, but no column is editable.
			monthlyTable
					.setCellSelectionEnabled(true);

			hms.gui.table.editor.CachedTableModel model = (hms.gui.table.editor.CachedTableModel) monthlyTable
					.getModel();

			model.setColumnEditable(false, 0);
			model.setColumnEditable(false, 1);
			model.setColumnEditable(false, 2);
			model.setColumnEditable(false, 3);
			model.setColumnEditable(false, 4);
			monthlyTable.setInsertAllowed(false);
			monthlyTable.setDeleteAllowed(false);
			monthlyTable.setAppendAllowed(false);
		}
	}

}
