/*
 * Edits the exponential loss parameters of a subbasin: initial range, initial coefficient,
 * coefficient ratio, exponent and impervious percent, each shown as a label beside a text field.
 * The constructor picks the loss object by mode, attaches one listener to the basin model and one
 * to the loss object, and then builds the components. reload queues one Runnable per field on the
 * Swing event thread, and apply writes the field text back into the loss object, returning true
 * only when every setter returned 0. dispose detaches both listeners and sets disposed, which
 * queued updaters such as LabelTextUpdater2 check before they touch components.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.data.DataFormats;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ExponentialLossPanel extends ElementPanel {
    /**
     * Null when the chosen loss does not exist or, in mode 2, when loadBasin finds the event loss
     * unavailable or not exponential. Every update method and apply checks for this case.
     */
    protected ExponentialLoss element;
    /**
     * 1 edits the basin's loss rate and 2 its event loss, and only mode 2 follows loadBasin. Any
     * other constructor argument leaves mode at 0 and element null.
     */
    protected int mode;

    /**
     * Shadows the inherited nameValueLabel. buildComponents adds both labels: the inherited one
     * beside nameTitleLabel, and this one showing the basin model name.
     */
    protected JLabel nameValueLabel;
    protected FormLabel rangeField;
    protected ValueField rangeValue;
    protected FormLabel coefField;
    protected ValueField coefValue;
    protected ValueField ratioValue;
    protected ValueField exponentValue;
    protected FormLabel imperviousField;
    protected ValueField imperviousValue;

    private BasinObserver elementListener;
    /**
     * Listens to the current loss object. It is null while element is null, and it is replaced
     * whenever element changes or apply writes new values.
     */
    private BasinCallbackAdapter basinListener;

    
    public ExponentialLossPanel(Subbasin basin, int mode, BasinModel2 element) {
        super(basin, element);

        if (mode == 1) {
            // The cast throws ClassCastException if the basin's loss rate is not an
            // ExponentialLoss.
            this.element = (ExponentialLoss) basinModel.getLossRate();
            this.mode = 1;
        }
        else if (mode == 2) {
            this.element = (ExponentialLoss) basinModel.getEventLoss();
            this.mode = 2;
        }

        elementListener = new BasinObserver(this, this, this.basinModel);
        
        // If the element actually existed...
        if (this.element != null) {
            basinListener = new BasinCallbackAdapter(this, this, this.element);
        }

        // Runs last because the field labels and initial texts read units and values from element,
        // which must already be chosen.
        buildComponents();
    }

    @Override
    public boolean needsSave(NodeType element) {
        // The parameter shadows the element field. Only basin saves are checked, and a change in
        // any one of the five fields means the basin needs saving.
        if (element.equals(NodeType.BASIN)) {
            return (this.ratioValue.isModified() || this.exponentValue.isModified() ||
                    this.imperviousValue.isModified() || this.coefValue.isModified() ||
                    this.rangeValue.isModified());
        } else 
            return false;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        
        if (elementListener != null) {
            elementListener.dispose();
            elementListener = null;
        }

        if (basinListener != null) {
            basinListener.detach();
            basinListener = null;
        }

        element = null;
        // Set after both listeners are gone, so updaters already queued on the event thread see it
        // and skip their work.
        disposed = true;
    }

    @Override
    protected void loadBasin(Subbasin basin) {
        // A mode 1 panel keeps the loss rate it chose at construction; only event-loss panels
        // switch to a newly loaded basin's loss.
        if (mode == 1) return;

        // Detached before element is replaced, so the previous loss object stops notifying this
        // panel.
        if (basinListener != null) {
            basinListener.detach();
            basinListener = null;
        }

        // The event loss is used only if it is available and exponential; otherwise element becomes
        // null and the fields go blank.
        HydrologyEvent event = basin.getEventLoss();
        // The cast below relies on this method-type check; an event loss of any other type leaves
        // element null.
        if (event.isAvailable() && event.getMethodType().equals(getLossRateType())) {
            element = (ExponentialLoss) event;
        } else element = null;

        // If the element actually exists...
        if (element != null) {
            basinListener = new BasinCallbackAdapter(this, this, element);
        }

        // Update the contents of the gui components.
        updateBasinName();
        // updateBasinName and reload only queue work on the event thread, so the label and fields
        // change after this method returns.
        reload();

        // With false, setEditable does not disable anything directly; it queues FieldsEnabler with
        // the basin's save permission.
        setEditable(false);
    }

    @Override
    public LossMethod getLossRateType() { return LossMethod.EXPONENTIAL; }

    @Override
    public void buildComponents() {
        super.buildComponents();
        
        Font font = this.getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        JLabel nameLabel = new JLabel(Messages.getString("Element_Name_L"));
        nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
        nameLabel.setFont(boldFont);
        
        // Update the label to match the model.
        nameValueLabel = new JLabel(basinModel.getName());
        nameValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameValueLabel.setFont(boldFont);

        // Units come from the loss object. If getUnits returned mm, the label would read the
        // message text plus " (mm)"; with no element it ends in " ()".
        String labelText = Messages.getString("LEX_InitialRange_L");
        if (this.element != null)
            labelText = labelText.concat(" (" + this.element.getInitialRange().getUnits()+ ")");
        else
            labelText = labelText.concat(" ()");

        rangeField = new FormLabel(labelText, true);
        rangeField.setToolTipText(Messages.getString("LEX_InitialRange_TT"));

        // A parameter with no value shows an empty field rather than its toString text.
        if (element != null && element.getInitialRange().hasValue())
            rangeValue = new ValueField(element.getInitialRange().toString(), DataFormats.DateTextFilter.instance());
        else
            rangeValue = new ValueField("", DataFormats.DateTextFilter.instance());
        
        labelText = Messages.getString("LEX_InitialCoef_L");
        if (element != null)
            labelText = labelText.concat(" (" + this.element.getInitialCoefficient().getUnits() + ")");
        else
            labelText = labelText.concat(" ()");
        
        coefField = new FormLabel(labelText, true);
        coefField.setToolTipText(Messages.getString("LEX_InitialCoef_TT"));

        if (element != null && element.getInitialCoefficient().hasValue())
            coefValue = new ValueField(element.getInitialCoefficient().toString(), DataFormats.DateTextFilter.instance());
        else
            coefValue = new ValueField("", DataFormats.DateTextFilter.instance());

        // The ratio and exponent labels carry no units, unlike range, coefficient and impervious.
        FormLabel ratioField = new FormLabel(Messages.getString("LEX_CoefRatio_L"), true);
        ratioField.setToolTipText(Messages.getString("LEX_CoefRatio_TT"));

        if (element != null && element.getCoefficientRatio().hasValue())
            ratioValue = new ValueField(element.getCoefficientRatio().toString(), DataFormats.DateTextFilter.instance());
        else
            ratioValue = new ValueField("", DataFormats.DateTextFilter.instance());

        FormLabel exponentField = new FormLabel(Messages.getString("LEX_Exponent_L"), true);
        exponentField.setToolTipText(Messages.getString("LEX_Exponent_TT"));

        if (element != null && element.getExponent().hasValue()) 
            exponentValue = new ValueField(element.getExponent().toString(), DataFormats.DateTextFilter.instance());
        else
            exponentValue = new ValueField("", DataFormats.DateTextFilter.instance());

        labelText = Messages.getString("LEX_Imperv_L");
        if (element != null)
            labelText = labelText.concat(" (" + this.element.getImperviousPercent().getUnits() + ")");
        else
            labelText = labelText.concat(" ()");

        imperviousField = new FormLabel(labelText, true);
        imperviousField.setToolTipText(Messages.getString("LEX_Imperv_TT"));

        if (element != null && element.getImperviousPercent().hasValue()) 
            imperviousValue = new ValueField(element.getImperviousPercent().toString(), DataFormats.DateTextFilter.instance());
        else
            imperviousValue = new ValueField("", DataFormats.DateTextFilter.instance());
        
        // Seven rows by two columns, one row for each of the seven label and value pairs added
        // below.
        TableLayout layout = new TableLayout(7, 2);
        layout.setColumnFraction(0, 0.75);
        layout.setColumnFraction(1, 0.5);
        layout.setColumnSizing(0, TableLayout.MINIMUM);
        layout.setColumnSizing(1, TableLayout.FILL);

        layout.setRowSizing(0, TableLayout.PREFERRED);
        layout.setRowSizing(1, TableLayout.PREFERRED);
        layout.setRowSizing(2, TableLayout.PREFERRED);
        layout.setRowSizing(3, TableLayout.PREFERRED);
        layout.setRowSizing(4, TableLayout.PREFERRED);
        layout.setRowSizing(5, TableLayout.PREFERRED);
        layout.setRowSizing(6, TableLayout.PREFERRED);
        layout.setInsets(12, 4, 4, 4);

        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);

        layout.setHorizontalAlignment(0, 0, TableLayout.START);
        layout.setHorizontalAlignment(1, 0, TableLayout.START);
        layout.setHorizontalAlignment(2, 0, TableLayout.START);
        layout.setHorizontalAlignment(3, 0, TableLayout.START);
        layout.setHorizontalAlignment(4, 0, TableLayout.START);
        layout.setHorizontalAlignment(5, 0, TableLayout.START);
        layout.setHorizontalAlignment(6, 0, TableLayout.START);
        layout.setVerticalAlignment(0, 0, TableLayout.START);

        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        this.setLayout(layout);

 
        // Components are added in pairs, each label directly followed by its value, so the add
        // order decides where each one is placed.
        add(nameTitleLabel);
        add(super.nameValueLabel);

        add(nameLabel);
        add(nameValueLabel);

        add(rangeField);
        add(rangeValue);

        add(coefField);
        add(coefValue);

        add(ratioField);
        add(ratioValue);

        add(exponentField);
        add(exponentValue);

        add(imperviousField);
        add(imperviousValue);

        
        // Fields become enabled only if element exists, is available and the basin permits saving.
        setEditable(true);
    }

    @Override
    public void setNameText(String aName) {
        // Queued so the label changes on the event thread; LabelTextUpdater2 skips the change if
        // the panel has been disposed by then.
        SwingUtilities.invokeLater(new LabelTextUpdater2(this, aName));
    }

    private void updateBasinName() {
        SwingUtilities.invokeLater(new BasinLabelRefresher(this));
    }

    @Override
    public void reload() {
        // Each field's text is computed now and set later. Because invokeLater runs tasks in the
        // order they were queued, the text from the latest reload is what each field keeps.
        updateRangeText();
        updateCoefText();
        updateRatioText();
        updateExponentText();
        updateImperviousText();
    }

    final void updateRangeText() {
        String aValue;
        // Unavailable or missing values show as an empty field rather than a stale number.
        if (element != null && element.isAvailable() && element.getInitialRange().hasValue()) {
            aValue = element.getInitialRange().toString();
        } else {
            aValue = "";
        }

        SwingUtilities.invokeLater(new TextSetter4(this, aValue));
    }

    final void updateCoefText() {
        String aValue;
        if (element != null && element.isAvailable() && element.getInitialCoefficient().hasValue()) {
            aValue = element.getInitialCoefficient().toString();
        } else {
            aValue = "";
        }
        SwingUtilities.invokeLater(new TextSetter5(this, aValue));
    }

    final void updateRatioText() {
        String aValue;
        if (element != null && element.isAvailable() && element.getCoefficientRatio().hasValue()) {
            aValue = element.getCoefficientRatio().toString();
        } else {
            aValue = "";
        }
        SwingUtilities.invokeLater(new TextSetter6(this, aValue));
    }

    final void updateExponentText() {
        String aValue;
        if (element != null && element.isAvailable() && element.getExponent().hasValue()) {
            aValue = element.getExponent().toString();
        } else {
            aValue = "";
        }
        SwingUtilities.invokeLater(new TextSetter7(this, aValue));
    }

    final void updateImperviousText() {
        String aValue;
        if (element != null && element.isAvailable() && element.getImperviousPercent().hasValue()) {
            aValue = element.getImperviousPercent().toString();
        } else {
            aValue = "";
        }
        SwingUtilities.invokeLater(new TextSetter8(this, aValue));
    }

    public void setEditable(boolean editable) {
        // Read from the basin, so a basin that forbids saving keeps every field disabled even when
        // editable is true.
        boolean mayEdit = basin.savePermitted();

        // True applies the state at once on the calling thread; false defers it to the event
        // thread through FieldsEnabler.
        if (editable) {
            if (element != null && element.isAvailable() && mayEdit) {
                coefValue.setEnabled(true);
                // Opacity follows the enabled state, so disabled fields draw without their own
                // background.
                coefValue.setOpaque(true);
                rangeValue.setEnabled(true);
                rangeValue.setOpaque(true);
                exponentValue.setEnabled(true);
                exponentValue.setOpaque(true);
                ratioValue.setEnabled(true);
                ratioValue.setOpaque(true);
                imperviousValue.setEnabled(true);
                imperviousValue.setOpaque(true);
            } else {
                coefValue.setEnabled(false);
                coefValue.setOpaque(false);
                rangeValue.setEnabled(false);
                rangeValue.setOpaque(false);
                exponentValue.setEnabled(false);
                exponentValue.setOpaque(false);
                ratioValue.setEnabled(false);
                ratioValue.setOpaque(false);
                imperviousValue.setEnabled(false);
                imperviousValue.setOpaque(false);
            }
        } else {
            // Update the fields on the AWT event thread.
            SwingUtilities.invokeLater(new FieldsEnabler(this, mayEdit));
        }
    }

    @Override
    public boolean apply() {
        boolean isUnchanged = true;

        // With no available loss object, nothing is written and apply returns true.
        if (this.element != null && this.element.isAvailable()) {

            // The listener is detached while the five setters run, so any notifications they raise
            // do not reach this panel. A new listener is attached once all values are written.
            if (this.basinListener != null) {
                basinListener.detach();
                basinListener = null;
            }

            int rValue = 0, dValue = 0, exValue = 0, cValue = 0, 
                impValue = 0;

            // Each setter takes the raw field text; below, only whether each return value is zero
            // matters.
            rValue = this.element.setInitialRange(this.rangeValue.getText());
            dValue = this.element.setInitialCoefficient(this.coefValue.getText());
            exValue = this.element.setCoefficientRatio(this.ratioValue.getText());
            cValue = this.element.setExponent(this.exponentValue.getText());
            impValue = this.element.setImperviousPercent(this.imperviousValue.getText());

            basinListener = 
                    new BasinCallbackAdapter(this, this, this.element);
 
            // Any nonzero result makes apply return false. For example, returns of 0, 0, 2, 0, 0
            // give false, while all zeros give true.
            if (rValue != 0 || dValue != 0 || exValue != 0 || cValue != 0 || 
                impValue != 0)
                isUnchanged = false;
        }
        return isUnchanged;
    }
}
