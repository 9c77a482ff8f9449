package hms.gui.basin;

import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DatasetType;
import hms.model.data.Month;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.distribution.BetaDistributionData;
import hms.model.data.distribution.EmpiricalDistributionData;
import hms.model.data.distribution.ExponentialDistributionData;
import hms.model.data.distribution.GammaParameter;
import hms.model.data.distribution.GumbelParameter;
import hms.model.data.distribution.IndexedParm;
import hms.model.data.distribution.LogNormalData;
import hms.model.data.distribution.NormalData;
import hms.model.data.distribution.TriangularDistributionModel;
import hms.model.data.distribution.UniformDistributionData;
import hms.model.data.distribution.WeibullDistributionData;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.MonthlySamplingMethod;
import hms.model.montecarlo.SamplingMethodBase;
import hms.model.montecarlo.SamplingMethodType;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JLabel;

/**
 * Panel to display the parameters for uncertainty framework and allow the user
 * to specify the uncertainty framework and/or characterize the model
 * parameters.
 */
public class UncertaintyParmPanel extends BasePanel implements ActionListener {

	/**
	 * This label is looked up once, when the class loads. The other labels are fetched from
	 * Messages on every call. The equals test in updateMonthlyTable compares against this stored
	 * text.
	 */
	private static final String SPECIFIED_RANDOM_SAME_LABEL = Messages.getText("UncertaintyParm_Monthly_SpecifiedRandomSame");

    /**
     * This is the parameter whose sampling the panel shows. updateMonthlyTable reads it on every
     * call, so it must be set before then.
     */
    protected MonteCarloParameter parameter;
    
    protected JLabel label;
    
    protected ComboBox<String> elementBox;

    protected ComboBox<String> distributionBox2;
    /**
     * The selected label in this box chooses which distribution layout updateMonthlyTable writes
     * into the monthly table.
     */
    protected ComboBox<String> distributionBox;
    /**
     * updateMonthlyTable writes twelve rows here, one per month in January-to-December order. Its
     * model must be a CachedTableModel.
     */
    protected ResultsTable monthlyTable;
    
    /**
     * Refreshes the monthly table from the parameter's monthly sampling, writing both the
     * displayed and the cached value of each cell. It does nothing unless the sampling type is
     * MONTHLY_PDF. The selected distribution label must match the class of the data stored for
     * every month, or the refresh stops partway with a ClassCastException.
     */
    final void updateMonthlyTable() {

        // Don't worry about the monthly table if we're not in monthly mode.
        SamplingMethodBase sampling = this.parameter.getSampling();
        // Starting from UNDEFINED lets a null sampling reach the early return below instead of
        // throwing on getType.
        SamplingMethodType samplingType = SamplingMethodType.UNDEFINED;
        if (sampling != null)
            samplingType = sampling.getType();
        // Only the MONTHLY_PDF sampling type uses the monthly table. For any other type, and for a
        // parameter with no sampling at all (treated as UNDEFINED), the table is left untouched.
        if (!samplingType.equals(SamplingMethodType.MONTHLY_PDF))
            return;

        // Editing is stopped before any cell is rewritten, so no edit in progress stays open over
        // a cell that the branches below replace.
        this.monthlyTable.stopEditing(true);
        // The cast holds as long as every sampling that reports MONTHLY_PDF is a
        // MonthlySamplingMethod. Otherwise it throws ClassCastException before anything is
        // written.
        MonthlySamplingMethod monthlySampling = (MonthlySamplingMethod) sampling;
        // Only distributionBox is read here, never distributionBox2. The selected item must be
        // non-null, because it is the receiver of every equals test below. Each test compares it
        // with a label from Messages, so the box must hold those same strings.
        String distributionChoice = (String) distributionBox.getSelectedItem();

        this.monthlyTable.stopEditing(true);
        // All writes go straight to the CachedTableModel. The cast throws ClassCastException if
        // the monthly table holds any other model type.
        CachedTableModel model = (CachedTableModel) this.monthlyTable.getModel();

        // Each branch fills row r (0 = January through 11 = December) with the parameters of that
        // month's distribution, starting at column 1. Column 0 is never written here. If the label
        // matches no branch, the table keeps its previous contents.
        if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Beta"))) {
            // Beta layout: column 1 is the minimum, 2 the maximum, 3 alpha and 4 beta. Every
            // month's distribution must be a BetaDistributionData. A mismatch throws
            // ClassCastException partway through, leaving the earlier months already rewritten.
            BetaDistributionData distributionParameters = (BetaDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            // Each getter's result must be non-null, because toString is called on it. A null
            // parameter throws NullPointerException with the rows before it already filled.
            model.setValueAt(distributionParameters.getMinimum().toString(), 0, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 0, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 0, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 0, 4);
            // The cached value of each cell gets the same string as its displayed value, so right
            // after this refresh every written cell matches its cache. Every numeric branch below
            // follows this same pairing.
            model.setCachedValue(distributionParameters.getMinimum().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 0, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMinimum().toString(), 1, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 1, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 1, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 1, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 1, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 2, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 2, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 2, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 2, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 2, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 3, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 3, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 3, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 3, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 3, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMinimum().toString(), 4, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 4, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 4, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 4, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 4, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 5, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 5, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 5, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 5, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 5, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMinimum().toString(), 6, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 6, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 6, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 6, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 6, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMinimum().toString(), 7, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 7, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 7, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 7, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 7, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMinimum().toString(), 8, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 8, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 8, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 8, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 8, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMinimum().toString(), 9, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 9, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 9, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 9, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 9, 4);

            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMinimum().toString(), 10, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 10, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 10, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 10, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 10, 4);

            // December is row 11, the last row written, so the table needs rows 0 through 11.
            distributionParameters = (BetaDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMinimum().toString(), 11, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 11, 2);
            model.setValueAt(distributionParameters.getAlpha().toString(), 11, 3);
            model.setValueAt(distributionParameters.getBeta().toString(), 11, 4);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getAlpha().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getBeta().toString(), 11, 4);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Exponential"))) {
            // Exponential layout: column 1 is the shift and 2 the scale. Columns 3 and 4 are not
            // written, so values left there by a wider layout such as Beta stay in the model.
            ExponentialDistributionData distributionParameters = (ExponentialDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 2);

            distributionParameters = (ExponentialDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 2);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Gamma"))) {
            // Gamma layout: column 1 is the shift, 2 the scale and 3 the shape. Every month must
            // be a GammaParameter.
            GammaParameter distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 0, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 1, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 2, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 3, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 4, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 5, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 6, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 7, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 8, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 9, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 10, 3);

            distributionParameters = (GammaParameter) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Gumbel"))) {
            // Gumbel layout: column 1 is the shift, 2 the location and 3 the scale. Column 2 holds
            // location here, whereas in Gamma and Weibull it holds scale.
            GumbelParameter distributionParameters = (GumbelParameter) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 0, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 1, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 2, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 3, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 4, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 5, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 6, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 7, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 8, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 9, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 10, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 3);

            distributionParameters = (GumbelParameter) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getLocation().toString(), 11, 2);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getLocation().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_LogNormal"))) {
            // Log-normal layout: column 1 is the mean and 2 the standard deviation, column for
            // column the same as the Normal branch. Every month must be LogNormalData.
            LogNormalData distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMean().toString(), 0, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 0, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMean().toString(), 1, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 1, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMean().toString(), 2, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 2, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMean().toString(), 3, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 3, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMean().toString(), 4, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 4, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMean().toString(), 5, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 5, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMean().toString(), 6, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 6, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMean().toString(), 7, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 7, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMean().toString(), 8, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 8, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMean().toString(), 9, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 9, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMean().toString(), 10, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 10, 2);

            distributionParameters = (LogNormalData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMean().toString(), 11, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 11, 2);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Normal"))) {
            // Normal layout: column 1 is the mean and 2 the standard deviation. Every month must
            // be NormalData.
            NormalData distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMean().toString(), 0, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 0, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMean().toString(), 1, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 1, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMean().toString(), 2, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 2, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMean().toString(), 3, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 3, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMean().toString(), 4, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 4, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMean().toString(), 5, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 5, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMean().toString(), 6, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 6, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMean().toString(), 7, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 7, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMean().toString(), 8, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 8, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMean().toString(), 9, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 9, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMean().toString(), 10, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 10, 2);

            distributionParameters = (NormalData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMean().toString(), 11, 1);
            model.setValueAt(distributionParameters.getStandardDeviation().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMean().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getStandardDeviation().toString(), 11, 2);
        } else if (distributionChoice.equals(SPECIFIED_RANDOM_SAME_LABEL)) {

            // Don't bother if there is not a dataset for the value of the parm
            // we want.
            if (!(ProjectDataRegistry.getInstance().hasDataset(DatasetType.PARAMETER_VALUE))) {
                // With no PARAMETER_VALUE dataset in the project registry, the method returns
                // without writing any cell. Whatever an earlier refresh left in column 1 stays
                // there.
                return;
            }

            // Rows here come from Month.values() order, while every other branch hard-codes JAN as
            // row 0 through DEC as row 11. The two layouts agree only while Month declares its
            // constants in calendar order. The loop writes one row per constant, so the table
            // needs at least as many rows as Month has constants.
            Month [] months = Month.values();
            for (int row = 0; row < months.length; row++) {
                // Every month must hold an IndexedParm here, or the cast throws ClassCastException
                // with the earlier rows already rewritten.
                IndexedParm parm = (IndexedParm)(monthlySampling.getDistributionForMonth(months[row]));
                // The parameter's name, not a numeric value, goes into column 1 and its cache, and
                // the same string is used for both.
                String s = parm.getName();
                model.setValueAt(s, row, 1);
                model.setCachedValue(s, row, 1);
            }
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Triangular"))) {
            // Triangular layout: column 1 is the minimum, 2 the most likely value and 3 the
            // maximum.
            TriangularDistributionModel distributionParameters = (TriangularDistributionModel) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 0, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 0, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 0, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMinimum().toString(), 1, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 1, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 1, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 2, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 2, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 2, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 3, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 3, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 3, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMinimum().toString(), 4, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 4, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 4, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 5, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 5, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 5, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMinimum().toString(), 6, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 6, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 6, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMinimum().toString(), 7, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 7, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 7, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMinimum().toString(), 8, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 8, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 8, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMinimum().toString(), 9, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 9, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 9, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMinimum().toString(), 10, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 10, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 10, 3);

            distributionParameters = (TriangularDistributionModel) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMinimum().toString(), 11, 1);
            model.setValueAt(distributionParameters.getMostLikely().toString(), 11, 2);
            model.setValueAt(distributionParameters.getMaximum().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getMostLikely().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Uniform"))) {
            // Uniform layout: column 1 is the minimum and 2 the maximum. Columns 3 and 4 are not
            // written.
            UniformDistributionData distributionParameters = (UniformDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 0, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 0, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getMinimum().toString(), 1, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 1, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 2, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 2, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getMinimum().toString(), 3, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 3, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getMinimum().toString(), 4, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 4, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getMinimum().toString(), 5, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 5, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getMinimum().toString(), 6, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 6, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getMinimum().toString(), 7, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 7, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getMinimum().toString(), 8, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 8, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getMinimum().toString(), 9, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 9, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getMinimum().toString(), 10, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 10, 2);

            distributionParameters = (UniformDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getMinimum().toString(), 11, 1);
            model.setValueAt(distributionParameters.getMaximum().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getMinimum().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getMaximum().toString(), 11, 2);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_Weibull"))) {
            // Weibull layout: column 1 is the shift, 2 the scale and 3 the shape. Every month must
            // be WeibullDistributionData.
            WeibullDistributionData distributionParameters = (WeibullDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            model.setValueAt(distributionParameters.getShift().toString(), 0, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 0, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 0, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 0, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 0, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 0, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            model.setValueAt(distributionParameters.getShift().toString(), 1, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 1, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 1, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 1, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 1, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 1, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            model.setValueAt(distributionParameters.getShift().toString(), 2, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 2, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 2, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 2, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 2, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 2, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            model.setValueAt(distributionParameters.getShift().toString(), 3, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 3, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 3, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 3, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 3, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 3, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            model.setValueAt(distributionParameters.getShift().toString(), 4, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 4, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 4, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 4, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 4, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 4, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            model.setValueAt(distributionParameters.getShift().toString(), 5, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 5, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 5, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 5, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 5, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 5, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            model.setValueAt(distributionParameters.getShift().toString(), 6, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 6, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 6, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 6, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 6, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 6, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            model.setValueAt(distributionParameters.getShift().toString(), 7, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 7, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 7, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 7, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 7, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 7, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            model.setValueAt(distributionParameters.getShift().toString(), 8, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 8, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 8, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 8, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 8, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 8, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            model.setValueAt(distributionParameters.getShift().toString(), 9, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 9, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 9, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 9, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 9, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 9, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            model.setValueAt(distributionParameters.getShift().toString(), 10, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 10, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 10, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 10, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 10, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 10, 3);

            distributionParameters = (WeibullDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            model.setValueAt(distributionParameters.getShift().toString(), 11, 1);
            model.setValueAt(distributionParameters.getScale().toString(), 11, 2);
            model.setValueAt(distributionParameters.getShape().toString(), 11, 3);
            model.setCachedValue(distributionParameters.getShift().toString(), 11, 1);
            model.setCachedValue(distributionParameters.getScale().toString(), 11, 2);
            model.setCachedValue(distributionParameters.getShape().toString(), 11, 3);
        } else if (distributionChoice.equals(Messages.getText("UncertaintyParm_Monthly_User"))) {
            // If this list is empty, contains is false for every month, and tableNames.get(0)
            // throws ArrayIndexOutOfBoundsException for January before any cell of this branch is
            // written. The list is fetched once and used for all twelve months, so every month is
            // checked against the same set of names.
            Vector<String> tableNames = getUserDistributionNames();

            // Every month must hold EmpiricalDistributionData, or the cast throws
            // ClassCastException with the earlier months already written.
            EmpiricalDistributionData distributionParameters = (EmpiricalDistributionData) monthlySampling
                    .getDistributionForMonth(Month.JAN);
            // A stored table name is shown only if it is still in the current list of user
            // distribution names. Otherwise the first listed name is shown in its place. The
            // cached value two lines down still gets the stored name. For example, a stored name
            // "X" with a list of ["A", "B"] leaves the cell showing "A" while its cache holds "X",
            // so the cell and its cache disagree right after the refresh.
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 0, 1);
            } else {
                // This is the substitute shown when the stored name is missing from the list. It
                // is always the first entry, whatever the stored name was.
                model.setValueAt(tableNames.get(0), 0, 1);
            }
            // The stored name is cached even when the cell shows the substitute, so the cache
            // always reflects the distribution data and not the displayed choice.
            model.setCachedValue(distributionParameters.getTableName(), 0, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.FEB);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 1, 1);
            } else {
                model.setValueAt(tableNames.get(0), 1, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 1, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.MAR);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 2, 1);
            } else {
                model.setValueAt(tableNames.get(0), 2, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 2, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.APR);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 3, 1);
            } else {
                model.setValueAt(tableNames.get(0), 3, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 3, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.MAY);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 4, 1);
            } else {
                model.setValueAt(tableNames.get(0), 4, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 4, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.JUN);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 5, 1);
            } else {
                model.setValueAt(tableNames.get(0), 5, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 5, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.JUL);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 6, 1);
            } else {
                model.setValueAt(tableNames.get(0), 6, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 6, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.AUG);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 7, 1);
            } else {
                model.setValueAt(tableNames.get(0), 7, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 7, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.SEP);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 8, 1);
            } else {
                model.setValueAt(tableNames.get(0), 8, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 8, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.OCT);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 9, 1);
            } else {
                model.setValueAt(tableNames.get(0), 9, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 9, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.NOV);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 10, 1);
            } else {
                model.setValueAt(tableNames.get(0), 10, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 10, 1);

            distributionParameters = (EmpiricalDistributionData) monthlySampling.getDistributionForMonth(Month.DEC);
            if (tableNames.contains(distributionParameters.getTableName())) {
                model.setValueAt(distributionParameters.getTableName(), 11, 1);
            } else {
                model.setValueAt(tableNames.get(0), 11, 1);
            }
            model.setCachedValue(distributionParameters.getTableName(), 11, 1);
        }
    }
}
