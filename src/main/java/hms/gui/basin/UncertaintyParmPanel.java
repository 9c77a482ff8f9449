package hms.gui.basin;
import hms.Messages;
import hms.NodeType;
import hms.gui.choice.ParameterValueChooser;
import hms.gui.button.ParameterValueChooserButton;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataSettings;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Logger;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Form for one parameter of a Monte Carlo analysis, picked by its position in the analysis's
 * parameter list. The panel is its own action listener for the element, variable and sampler combo
 * boxes.
 */
public class UncertaintyParmPanel extends BasePanel
                                  implements ActionListener {

    static final Logger LOGGER = Logger.getLogger(UncertaintyParmPanel.class.getName());
    
    /**
     * Looked up once when the class loads, so every panel shares the same text.
     */
    private static final String SPECIFIED_RANDOM_SAME_LABEL =
        Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame");
    protected MonteCarloAnalysis _analysis;
    protected int _index;
    protected MonteCarloParameter _parameter;
    protected JLabel _nameOfAnalysis;
    protected ComboBox<String> _component;
    protected ComboBox<String> _parameter2;
    protected FormLabel _sampler;
    protected ComboBox<String> _dependency;
    protected JPanel _container;
    protected FormLabel _dependent;
    protected ValueField _betaAlpha;
    protected FormLabel _dependentDist;
    protected ValueField _betaBeta;
    protected FormLabel _distribution;
    protected ComboBox<String> _sampler2;
    protected FormLabel _betaAlpha2;
    protected ValueField _beta2Alpha;
    protected FormLabel _betaBeta2;
    protected ValueField _beta2Beta;
    protected FormLabel _betaLower2;
    protected ValueField _beta2Lower;
    protected FormLabel _betaUpper2;
    protected ValueField _beta2Upper;
    protected FormLabel _exponentialMean2;
    protected ValueField _exponentialMeanField2;
    protected FormLabel _exponentialMean3;
    protected ValueField _exponentialMeanField3;
    protected FormLabel _gammaShape2;
    protected ValueField _gammaShapeField2;
    protected FormLabel _gammaScale2;
    protected ValueField _gammaScaleField2;
    protected FormLabel _gumbelShape2;
    protected ValueField _gumbelShapeField2;
    protected FormLabel _gumbelScale2;
    protected ValueField _gumbelScaleField2;
    protected FormLabel _gevLocation2;
    protected ValueField _gevLocationField2;
    protected FormLabel _gevShape2;
    protected ValueField _gevShapeField2;
    protected FormLabel _gevScale2;
    protected ValueField _gevScaleField2;
    protected FormLabel _gevShape3;
    protected ValueField _gevShapeField3;
    protected FormLabel _kappaLocation2;
    protected ValueField _kappaLocationField2;
    protected FormLabel _kappaScale2;
    protected ValueField _kappaScaleField2;
    protected FormLabel _kappaProbabilityPlotPosition2;
    protected ValueField _kappaProbabilityPlotPositionField2;
    protected FormLabel _kappaExponent2;
    protected ValueField _kappaExponentField2;
    protected FormLabel _lognormalLocationParameterZeta2;
    protected ValueField _lognormalLocationParameterField2;
    protected FormLabel _lognormalScaleParameterSigma2;
    protected ValueField _lognormalScaleParameterField2;
    protected FormLabel _normalMean2;
    protected ValueField _normalMeanField2;
    protected FormLabel _normalStandardDeviation2;
    protected ValueField _normalStandardDeviationField2;
    protected FormLabel _triangularMin2;
    protected ValueField _triangularMinField2;
    protected FormLabel _triangularMax2;
    protected ValueField _triangularMaxField2;
    protected FormLabel _triangularMostLikely2;
    protected ValueField _triangularMostLikelyField2;
    protected FormLabel _uniformMin2;
    protected ValueField _uniformMinField2;
    protected FormLabel _uniformMax2;
    protected ValueField _uniformMaxField2;
    protected FormLabel _weibullShape2;
    protected ValueField _weibullShapeField2;
    protected FormLabel _deriatePlotPosition2;
    protected ValueField _weibullPlotPositionField2;
    protected FormLabel _weibullScale2;
    protected ValueField _weibullScaleField2;
    protected FormLabel _distributionParameterLabel2;
    protected ValueField _distributionParameterField2;
    protected FormLabel _empiricalUser2;
    protected ComboBox<String> _userCurve2;
    protected JButton _userPlot2;
    protected FormLabel _dependent3;
    protected ComboBox<String> _module_bandCombo3;
    protected FormLabel _module_bandLabel3;
    protected ComboBox<String> _parameterCombo3;
    protected FormLabel _depSamplerLabel3;
    protected ComboBox<String> _depVariableCombo3;
    protected FormLabel _depParmLabel3;
    protected ValueField _depParmField3;
    protected FormLabel _depValueLabel3;
    protected ValueField _depValueField3;
    protected FormLabel _dependent4;
    protected ComboBox<String> _distCombo4;
    protected FormLabel _betaAlpha4;
    protected ValueField _betaAlpha4Data;
    protected FormLabel _betaBeta4;
    protected ValueField _betaBeta4Data;
    protected FormLabel _betaLower4;
    protected ValueField _betaLower4Data;
    protected FormLabel _betaUpper4;
    protected ValueField _betaUpper4Data;
    protected FormLabel _exponential4;
    protected ValueField _exponential4Data;
    protected FormLabel _exponential5;
    protected ValueField _exponential5Data;
    protected FormLabel _gamma4;
    protected ValueField _gammaFirstData4;
    protected FormLabel _gamma5;
    protected ValueField _gammaSecondData4;
    protected FormLabel _gamma6;
    protected ValueField _gammaThirdData4;
    protected FormLabel _gumbel4;
    protected ValueField _gumbelFirstData4;
    protected FormLabel _gumbel5;
    protected ValueField _gumbelSecondData4;
    protected FormLabel _logNormal4;
    protected ValueField _logNormalFirstData4;
    protected FormLabel _logNormal5;
    protected ValueField _logNormalSecondData4;
    protected FormLabel _normal4;
    protected ValueField _normalFirstData4;
    protected FormLabel _normal5;
    protected ValueField _normalSecondData4;
    protected FormLabel _triangular4;
    protected ValueField _triangularFirstData4;
    protected FormLabel _triangular5;
    protected ValueField _triangularSecondData4;
    protected FormLabel _triangular6;
    protected ValueField _triangularThirdData4;
    protected FormLabel _uniform4;
    protected ValueField _uniformFirstData4;
    protected FormLabel _uniformA2;
    protected ValueField _uniformSecondData4;
    protected FormLabel _weibull4;
    protected ValueField _weibullFirstData4;
    protected FormLabel _weibull5;
    protected ValueField _weibullSecondData4;
    protected FormLabel _weibull6;
    protected ValueField _weibullThirdData4;
    protected FormLabel _monthly;
    protected ComboBox<String> _monthlyCombo;
    protected FormLabel _monthlyMin;
    protected ValueField _monthlyMinData;
    protected FormLabel _monthlyMax;
    protected ValueField _monthlyMaxData;
    protected ResultsTable _monthlyTable;
    protected JScrollPane _monthlyScroll;
    
    protected FormLabel _specifiedLabel;
    protected ParameterValueChooser _tableInputBox;
    protected ParameterValueChooserButton _tableInputButton;

    FormLabel _constantDist;
    ValueField _constantDistData;
    
    private UncertaintyListener _samplerEditor;
    private ParameterDistributionListener _valueEditor;

    /**
     * The index must be a valid position in analysis.getParameters(), and that entry must be a
     * MonteCarloParameter, or the lookup or the cast throws. _analysis and _parameter are assigned
     * before buildLayout because it reads the analysis name and the parameter's dependency names.
     */
    public UncertaintyParmPanel(MonteCarloAnalysis analysis, int index) {
        super();
        _analysis = analysis;
        _index = index;
        _parameter = (MonteCarloParameter)_analysis.getParameters().get(_index);

        // Add listener
        _samplerEditor = new UncertaintyListener(this, _analysis, this);
        // Bound to the element store from ProjectDataRegistry, not to this analysis.
        _valueEditor   = new ParameterDistributionListener(this, ProjectDataRegistry.getElementStore(),  this);
        
        buildLayout();
    }

    
    /**
     * Reports unsaved edits only for the uncertainty-parameter node type and returns false for
     * every other type. Only the element and variable combos are checked. A null type throws
     * NullPointerException, since equals is called on it.
     */
    @Override
	public boolean needsSave(NodeType theTreeNodeType) {
        if (theTreeNodeType.equals(NodeType.UNCERTAINTY_PARAMETER)) {
            boolean elementChanged = _component.isModified();
            boolean variableChanged = _parameter2.isModified();
            if (elementChanged || variableChanged) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Each listener reference is cleared after it is handled, so calling dispose again skips both
     * listener steps. After this, _analysis and _parameter are null, so buildLayout cannot run
     * again on this panel.
     */
    @Override
    public void dispose() {
        if (_samplerEditor != null) {
            _samplerEditor.dispose();
            _samplerEditor = null;
        }
         if (_valueEditor != null) {
            _valueEditor.refresh();
            _valueEditor = null;
        }
       _analysis = null;
        _parameter = null;
        disposed = true;
    }

    /**
     * Creates every control and places it. It needs _analysis and _parameter to be set, as the
     * constructor does before calling it.
     */
    public void buildLayout() {
        Font f = getFont();
        // Bold form of the panel's own font, with the same family and size, used for the name row.
        Font fBold = new Font(f.getName(), Font.BOLD, f.getSize());
        
        JLabel nameLabel = new JLabel(Messages.getText("UncertaintyAnalysis_Name_L"));
        nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
        nameLabel.setFont(fBold);
        nameLabel.setToolTipText(Messages.getText("UncertaintyAnalysis_Name_TT"));
        
        _nameOfAnalysis = new JLabel(_analysis.getName());
        _nameOfAnalysis.setHorizontalAlignment(JLabel.LEADING);
        _nameOfAnalysis.setFont(fBold);
        
        JLabel elementLabel = new JLabel(Messages.getText("UncertaintyParm_Element_L"));
        elementLabel.setHorizontalTextPosition(JLabel.RIGHT);
        elementLabel.setToolTipText(Messages.getText("UncertaintyParm_Element_TT"));
        
        _component = new ComboBox<String>(DataSettings.COMBO.get());
        // The list is filled and enabled before this panel registers as a listener, so filling it
        // does not trigger the "element" action.
        fillElementList();
        setElementEnabled(true);
        // The command string tells this shared listener which combo fired.
        _component.setActionCommand("element");
        _component.addActionListener(this);
        
        JLabel parameterLabel = new JLabel(Messages.getText("UncertaintyParm_Variable_L"));
        parameterLabel.setHorizontalTextPosition(JLabel.RIGHT);
        parameterLabel.setToolTipText(Messages.getText("UncertaintyParm_Variable_TT"));

        _parameter2 = new ComboBox<String>(DataSettings.COMBO.get());
        // Filled before the listener is added, for the same reason as the element combo.
        fillVariableList();
        setVariableEnabled(true);
        _parameter2.setActionCommand("variable");
        _parameter2.addActionListener(this);

        _sampler = new FormLabel(Messages.getText("UncertaintyParm_Sampler_L"), true);
        _sampler.setToolTipText(Messages.getText("UncertaintyParm_Sampler_TT"));
        
        _dependency = new ComboBox<String>(DataSettings.COMBO.get());
        // Copies the parameter's dependency names, so sorting reorders only the combo's list and
        // not the parameter's own collection. DataUtil's collator sets the order instead of plain
        // string comparison.
        Vector dependency = new Vector<>(_parameter.getDependencyNames());
        Collections.sort(dependency, DataUtil.getCollator());
        _dependency.setModel(new DefaultComboBoxModel<String>(dependency));
        // The selection is made before the "sampler" listener is attached, so it does not fire
        // that action.
        selectSamplerForType(true);
        _dependency.setActionCommand("sampler");
        _dependency.addActionListener(this);

        layoutElementRow();
        createDependentControls();
        createMonthlyControls();
        createSpecifiedControls();

        // 25 rows by 3 columns. Each form row uses all three columns.
        TableLayout tableLayout = new TableLayout(25, 3);
        // Rows 0 to 2 are sized again further down, and so are all three columns.
        tableLayout.setRowSize(0, 0.75);
        tableLayout.setRowSize(1, 0.50);
        tableLayout.setRowSize(2, 1.0);

        tableLayout.setColumnSize(0, TableLayout.MINIMUM);
        tableLayout.setColumnSize(1, TableLayout.FIXED);
        tableLayout.setColumnSize(2, TableLayout.FILL);
        
        tableLayout.setRowSize(0, TableLayout.PREFERRED);
        tableLayout.setRowSize(1, TableLayout.PREFERRED);
        tableLayout.setRowSize(2, TableLayout.PREFERRED);
        tableLayout.setRowSize(3, TableLayout.PREFERRED);
        tableLayout.setRowSize(4, TableLayout.PREFERRED);
        tableLayout.setRowSize(5, TableLayout.PREFERRED);
        tableLayout.setRowSize(6, TableLayout.PREFERRED);
        tableLayout.setRowSize(7, TableLayout.PREFERRED);
        tableLayout.setRowSize(8, TableLayout.PREFERRED);
        tableLayout.setRowSize(9, TableLayout.PREFERRED);
        tableLayout.setRowSize(10, TableLayout.PREFERRED);
        tableLayout.setRowSize(11, TableLayout.PREFERRED);
        tableLayout.setRowSize(12, TableLayout.PREFERRED);
        tableLayout.setRowSize(13, TableLayout.PREFERRED);
        tableLayout.setRowSize(14, TableLayout.PREFERRED);
        tableLayout.setRowSize(15, TableLayout.PREFERRED);
        tableLayout.setRowSize(16, TableLayout.PREFERRED);
        tableLayout.setRowSize(17, TableLayout.PREFERRED);
        tableLayout.setRowSize(18, TableLayout.PREFERRED);
        tableLayout.setRowSize(19, TableLayout.PREFERRED);
        tableLayout.setRowSize(20, TableLayout.PREFERRED);
        tableLayout.setRowSize(21, TableLayout.PREFERRED);
        tableLayout.setRowSize(22, TableLayout.PREFERRED);
        tableLayout.setRowSize(23, TableLayout.PREFERRED);
        tableLayout.setRowSize(24, TableLayout.PREFERRED);
        
        tableLayout.setMargins(12, 4, 4, 4);
        tableLayout.setHorizontalGap(2);
        tableLayout.setVerticalGap(4);
        
        tableLayout.setCellAlignment(0, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(1, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(2, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(3, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(4, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(5, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(6, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(7, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(8, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(9, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(10, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(11, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(12, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(13, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(14, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(15, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(16, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(17, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(18, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(19, 0, TableLayout.RIGHT);        
        tableLayout.setCellAlignment(20, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(21, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(22, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(23, 0, TableLayout.RIGHT);
        tableLayout.setCellAlignment(24, 0, TableLayout.RIGHT);
        tableLayout.setCellJustification(0, 0, TableLayout.RIGHT);
        
        tableLayout.setColumnSize(0, 0.0);
        tableLayout.setColumnSize(1, 1.0);
        tableLayout.setColumnSize(2, 0.0);
        
        _container = new JPanel();
        _container.setLayout(tableLayout);

        // Components go in three per row, in column order. The hidden button fills the third cell,
        // so the next label starts a new row.
        _container.add(nameLabel);
        _container.add(_nameOfAnalysis);
        _container.add(createHiddenButton());
        _container.add(elementLabel);
        _container.add(_component);
        _container.add(createHiddenButton());
        _container.add(parameterLabel);
        _container.add(_parameter2);
        _container.add(createHiddenButton());
        
        // Set the initial enabled state once the layout is created
        setNameEnabled(true);
        setRowsEnabled(true);

        setDistributionEnabled(true);
        setValuesEnabled(true);
        setLimitsEnabled(true);
        
        setLayout(new BorderLayout());
        add(_container, BorderLayout.NORTH);
        // _monthlyScroll must be non-null by this point. As the center component, it takes the
        // space left below the form in the north.
        add(_monthlyScroll, BorderLayout.CENTER);
    }
    
}
