/*
 * Edits the single exponent of a Richardson–Zaki hindered settling model as one label, field and
 * spacer row. The field is loaded from the model at construction and again whenever
 * HinderedSettlingListener reports an exponent change. apply hands the field text to the model's
 * setExponent, and dispose releases the listener so the model stops calling this panel.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.sediment.RichardsonZakiSettling;
import hms.model.basin.sediment.RichardsonZakiListener;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Hindered settling velocity editing panel.
 */
public class HinderedSettlingPanel
        extends SettingPanel
{
    /** Hindered settling model. */
    private final RichardsonZakiSettling settlingModel;

    //
    // Hindered settling model listener.
    //

    private final RichardsonZakiListener settlingListener;

    private FormLabel exponentLabel;

    /**
     * Its text is what apply passes to setExponent; refreshExponent overwrites it from the model.
     */
    private ValueField exponentField;

    /**
     * Constructor.
     *
     * @param settlingModel hindered settling model
     */
    public HinderedSettlingPanel(final RichardsonZakiSettling settlingModel)
    {
        this.settlingModel = settlingModel;

        // Create listener.
        settlingListener = createListener();

        // initExponent ends with refreshExponent, so the field opens with the model's current
        // exponent.
        initComponents();
    }

    private RichardsonZakiListener
            createListener()
    {
        return new HinderedSettlingListener(this, settlingModel);
    }

    @Override
    public void dispose() {
        settlingListener.release();
    }

    private void initComponents()
    {
        initExponent();
    }

    private void initExponent()
    {
        exponentLabel = new FormLabel(
                Messages.get("BasinSed_HinderedSettlingVelocity_Exponent_L"));
        exponentLabel.setToolTipText(
                Messages.get("BasinSed_HinderedSettlingVelocity_Exponent_TT"));

        exponentField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshExponent();
    }

    //
    // Refresh.
    //

    final void refreshExponent()
    {
        final ParameterValue q = settlingModel.getExponent();
        // The ParameterValue's text form is what the field shows and what the user edits.
        exponentField.setValueText(q.toString());
    }

    @Override
    public Component[] getComponents() {
        // One row yields three components for the three-column table.
        return new ArrayList<Component>(List.of(exponentRow()))
                .toArray(Component[]::new);
    }

    //
    // Layout.
    //

    private Component[] exponentRow()
    {
        return new Component[] {
                exponentLabel,
                exponentField,
                TableLayout.spacer()
        };
    }

    @Override
    public boolean isModified()
    {
        // The panel counts as modified exactly when the exponent field reports an edit.
        return exponentField.isModified();
    }

    @Override
    public void apply()
    {
        applyExponent(exponentField.getText());
    }

    private void applyExponent(String text)
    {
        // Raw field text is passed on without any check in this panel.
        settlingModel.setExponent(text);
    }
}
