/*
 * Applies a transform graph type to a TscPanel's combo box on the Swing event thread, queued by
 * TscPanel.updateType. It maps each TscGraphType to the message key that TscPanel.initComponents
 * used to fill the combo, then both selects that string and records it through setOriginalValue,
 * so a refresh from the model also resets the combo's stored original value.
 */
package hms.gui.basin;

/**
 * Selects the appropriate default value on the combo box.
 */
class TscTypeSelector implements Runnable
{
    /** Panel owning this runnable. */
    final TscPanel owner;

    /** Graph type to select. */
    final hms.model.basin.transform.TscGraphType type;

    /**
     * Creates a new TscTypeSelector.
     *
     * @param in_owner Panel owning this runnable.
     * @param in_type TSC Type
     */
    TscTypeSelector( TscPanel in_owner,  hms.model.basin.transform.TscGraphType in_type )
    {
        owner = in_owner;
        type = in_type;
    }

    /**
     * Selects the stored type in the combo box, unless the panel has been disposed.
     */
    @Override
    public void run()
    {
        // updateType may queue this just before dispose runs; the check keeps it from touching a
        // disposed panel's combo.
        if ( owner.disposed )
            return;
        // Branches follow the combo order; a type with no branch leaves both the selection and the
        // original value unchanged. type must be non-null, since equals is called on it.
        if(type.equals( hms.model.basin.transform.TscGraphType.STANDARD))
        {
            // The two calls pass the same string: the first shows it, the second stores it as the
            // original value.
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_Standard"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_Standard"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.DELMARVA))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_Delmarva"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_Delmarva"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF100))
        {
            // Each PRF constant pairs with the TSC_Type_ key of the same number, for example
            // PRF100 with TSC_Type_100; TscPanel.apply uses the same pairing in the reverse
            // direction.
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_100"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_100"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF150))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_150"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_150"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF200))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_200"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_200"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF250))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_250"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_250"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF300))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_300"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_300"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF350))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_350"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_350"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF400))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_400"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_400"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF450))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_450"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_450"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF500))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_500"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_500"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF550))
        {
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_550"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_550"));
        }
        else if(type.equals( hms.model.basin.transform.TscGraphType.PRF600))
        {
            // A TscGraphType added later needs its own branch here as well as entries in
            // TscPanel.initComponents and apply.
            owner.typeCombo.setSelectedItem(hms.Messages.getString("TSC_Type_600"));
            owner.typeCombo.setOriginalValue(hms.Messages.getString("TSC_Type_600"));
        }
        
    }
}
