/*
 * Builds and runs a form that edits a subbasin's transform through a graph-type combo box and a
 * lag field. The field initializers read the transform from the subbasin and attach a
 * BasinListener and a ModelWatcher; the watcher calls updateType and updateLagText when the
 * transform changes elsewhere, and those methods queue TscTypeSelector and LagTextUpdater on the
 * Swing event thread. apply detaches the watcher, writes the combo selection and lag text back to
 * the transform, then attaches a fresh watcher. dispose releases both listeners and sets disposed,
 * which every queued runnable checks before touching a component.
 */
package hms.gui.basin;

import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.GridFormLayout;
import hms.gui.dsspath.ValueField;

public class TscPanel extends BasinElementPanel
{
    /** The transform being edited. */
    private hms.model.basin.transform.ScsTransform tsc =
            (hms.model.basin.transform.ScsTransform) subbasin.getTransform();

    /**
     * Package-visible so ValueTextUpdater can set the subbasin name on the event thread.
     */
    JLabel subbasinNameLabel;
    /**
     * Holds the graph-type display strings in the order added in initComponents; TscTypeSelector
     * and SavePermittedEnabler reach it directly, and apply maps its selected string back to a
     * TscGraphType.
     */
    ComboBox<String> typeCombo;
    /**
     * Lag entry; LagTextUpdater resets its initial value from the model, and apply passes its text
     * to setLag.
     */
    ValueField lagField;

    /** Whenever the model is changed, this panel will be updated by BasinListener. */
    private BasinListener basinListener = new BasinListener(this, this, subbasin);

    /** Refreshes the panel whenever the transform is changed from elsewhere. */
    private ModelWatcher modelWatcher = new ModelWatcher(this, this, tsc);



    /**
     * Creates a new TscPanel on the given BasinModel2 for the
     * given Subbasin.
     *
     * @param in_subbasin The Subbasin to edit.
     * @param in_basin The BasinModel2 containing the in_subbasin.
     */
    public TscPanel( hms.model.basin.Subbasin in_subbasin, hms.model.basin.BasinModel2 in_basin )
    {
        // The superclass constructor runs first, so subbasin and basin are set before the field
        // initializers read them.
        super(in_subbasin, in_basin);

        // Runs after the field initializers, so tsc is already set when initComponents reads its
        // lag and graph type.
        initComponents();
    }


    @Override
public boolean needsSave( hms.NodeType in_nodeType )
    {
        // Only basin-node saves depend on this panel; any other node type reports nothing to save.
        if ( in_nodeType.equals( hms.NodeType.BASIN ) )
        {
            // Either component alone is enough to need a save.
            if ( lagField.isModified() || typeCombo.isModified() )
                return true;
            else
                return false;
        }

        return false;
    }



    /**
     * Disconnects this panel from its model.
     */
    @Override
public void dispose()
    {
        super.dispose();

        // Each listener is nulled after disposal, so a repeated dispose call skips it.
        if ( basinListener != null )
        {
            basinListener.dispose();
            basinListener = null;
        }

        if ( modelWatcher != null )
        {
            modelWatcher.dispose();
            modelWatcher = null;
        }

        // Cleared only after the watchers are gone, so no model event arrives that would read it.
        tsc = null;

        // Set last; LagTextUpdater, TscTypeSelector and ValueTextUpdater return early once this is
        // true.
        disposed = true;
    }


    /**
     * Initializes the GUI components.
     */
    @Override
public void initComponents()
    {
        // nameLabel and valueLabel, added to the grid below, are inherited fields.
        super.initComponents();

        Font font = this.getFont();
        // Same face and size as the panel font, made bold; shared by the title and subbasin name
        // labels.
        Font newFont = new Font( font.getName(), Font.BOLD, font.getSize() );

        JLabel typeTitle = new JLabel( hms.Messages.getString("Element_Name_L") );
        typeTitle.setHorizontalTextPosition( JLabel.RIGHT );
        typeTitle.setToolTipText( hms.Messages.getString("Element_Name_TT") );
        typeTitle.setFont( newFont );
        subbasinNameLabel = new JLabel( subbasin.getName() );
        subbasinNameLabel.setHorizontalAlignment( JLabel.LEADING );
        subbasinNameLabel.setFont( newFont );

        FormLabel typeLabel = new FormLabel( hms.Messages.getString("TSC_Type_L"), false );
        typeLabel.setToolTipText( hms.Messages.getString("TSC_Type_TT") );

        //add all the elements to the JComboBox
        Vector v1 = new Vector();
        // These 13 entries fix the combo order, and apply and TscTypeSelector match against the
        // same message keys, so a new graph type needs an entry in all three places.
        v1.add(hms.Messages.getString("TSC_Type_Standard"));
        v1.add(hms.Messages.getString("TSC_Type_Delmarva"));
        v1.add(hms.Messages.getString("TSC_Type_100"));
        v1.add(hms.Messages.getString("TSC_Type_150"));
        v1.add(hms.Messages.getString("TSC_Type_200"));
        v1.add(hms.Messages.getString("TSC_Type_250"));
        v1.add(hms.Messages.getString("TSC_Type_300"));
        v1.add(hms.Messages.getString("TSC_Type_350"));
        v1.add(hms.Messages.getString("TSC_Type_400"));
        v1.add(hms.Messages.getString("TSC_Type_450"));
        v1.add(hms.Messages.getString("TSC_Type_500"));
        v1.add(hms.Messages.getString("TSC_Type_550"));
        v1.add(hms.Messages.getString("TSC_Type_600"));

        typeCombo = new ComboBox<>( hms.model.data.DataFormats.DateFormat.getFilter() );
        typeCombo.setModel( new DefaultComboBoxModel<>( v1 ) );
        // Only queues a TscTypeSelector, so the combo shows the model's type after initComponents
        // returns, not at this point.
        updateType();
        
        // Appends the lag's units in parentheses; a units string of MIN, for example, yields the
        // label text followed by " (MIN)".
        String lagLabelString = hms.Messages.getString("TSC_Lag_L").concat(" (" + tsc.getLag().getUnits() + ")");
        FormLabel lagLabel = new FormLabel( lagLabelString, true );
        lagLabel.setToolTipText( hms.Messages.getString("TSC_Lag_TT") );
        // An unset lag shows as an empty field.
        if ( tsc.getLag().hasValue() )
        {
            lagField = new ValueField( tsc.getLag().toString(),
                                       hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }
        else
        {
            lagField = new ValueField( "",
                                       hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }
        
        
        GridFormLayout layout = new GridFormLayout( 4, 2 );
        layout.setColumnFraction(0, 0.75 );
        layout.setColumnFraction(1, 0.5 );
        layout.setColumnAlignment(0, GridFormLayout.COLUMN_LABEL);
        layout.setColumnAlignment(1, GridFormLayout.COLUMN_FIELD);
        layout.setRowHeight(0, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(1, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(2, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(3, GridFormLayout.ROW_DEFAULT);
        layout.setMargins(12, 4, 4, 4);
        layout.setHorizontalGap( 2 );
        layout.setVerticalGap( 4 );
        layout.setCellAlignment( 0, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 1, 0, GridFormLayout.CELL_LABEL );
       layout.setCellAlignment( 2, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 3, 0, GridFormLayout.CELL_LABEL );
        layout.setCellVerticalAlignment( 0, 0, GridFormLayout.CELL_LABEL );
        // Column 0 keeps its width while column 1 takes all extra horizontal space.
        layout.setColumnWeight( 0, 0.0 );
        layout.setColumnWeight( 1, 1.0 );
        setLayout( layout );

        // Eight components fill the 4 by 2 grid in add order: nameLabel and valueLabel, typeTitle
        // and subbasinNameLabel, typeLabel and typeCombo, lagLabel and lagField.
        add( nameLabel );
        add( valueLabel );
        add( typeTitle );
        add( subbasinNameLabel );
        add( typeLabel );
        add( typeCombo );
        add( lagLabel );
        add( lagField );

        // true applies enablement on the current thread rather than queuing it.
        setSaveEnabled( true );
    }



    /**
     * Enable/disable editable components
     */
    public void setSaveEnabled(boolean enable)
    {
        // Permission is read once at call time; the deferred path carries this snapshot instead of
        // checking again later.
        boolean saveAllowed = basin.savePermitted();

        // true changes the components immediately; false defers the same change to the event
        // thread through SavePermittedEnabler.
        if(enable)
        {
            if(saveAllowed)
            {
                typeCombo.setEnabled(true);
                lagField.setEnabled(true);
            }
            else
            {
                typeCombo.setEnabled(false);
                lagField.setEnabled(false);
            }
        }
        else
        {
            // Thread-safe way to do this, because it could be called from a non-event-dispatching
            // thread.
            SwingUtilities.invokeLater(new SavePermittedEnabler( this, saveAllowed ));
        }
    }



    /**
     * Save changes to the parameters.
     */
    @Override
public boolean apply()
    {
        //disconnect the ModelWatcher listener, since you are going to be changing the Model.
        if ( modelWatcher != null )
        {
            // Left attached, the watcher would react to setGraphType and setLag below by queuing
            // updateType and updateLagText while the edit is still being written.
            modelWatcher.dispose();
            modelWatcher = null;
        }

        boolean ok = true;
        
        //Save the data from the ComboBox
        String ss = (String) (typeCombo.getSelectedItem());
        // Compared by the same message keys used to fill the combo; a string that matches none of
        // them leaves the graph type unchanged.
        if(ss.compareTo(hms.Messages.getString("TSC_Type_Standard")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.STANDARD); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_Delmarva")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.DELMARVA); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_100")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF100); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_150")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF150); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_200")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF200); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_250")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF250); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_300")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF300); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_350")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF350); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_400")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF400); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_450")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF450); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_500")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF500); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_550")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF550); }
        else if(ss.compareTo(hms.Messages.getString("TSC_Type_600")) == 0){ tsc.setGraphType(hms.model.basin.transform.TscGraphType.PRF600); }

        // A nonzero result marks the lag text as rejected; the graph type set above stays applied
        // either way.
        int result = tsc.setLag(lagField.getText());
        
        //re-listen to the tsc object now that you're done editing
        modelWatcher = new ModelWatcher( this, this, tsc );

        // Only the lag result can make apply return false.
        if(result != 0){ ok = false; }

        return ok;
    }


    /**
     * Updates the subbasinNameLabel.
     */
    @Override
public void onNameChanged( String in_name )
    {
        // ValueTextUpdater drops the change if the panel has been disposed by the time it runs.
        SwingUtilities.invokeLater( new ValueTextUpdater( this, in_name ) );
    }




    /**
     * Reloads the type and lag from the model.
     */
    @Override
public void reload()
    {
        // Both calls only queue work, so the fields refresh on the next event-thread pass.
        updateType();
        updateLagText();
    }
    
    /**
     * Updates the type combo box.
     */
    public void updateType()
    {
        // The type is read now on the calling thread; only the combo change is deferred.
        hms.model.basin.transform.TscGraphType transformType = tsc.getGraphType();
        SwingUtilities.invokeLater( new TscTypeSelector( this, transformType ) );
    }



    /**
     * Updates the gui based on the current lag value. If the gui needs to be updated, it will be
     * done the next time the event thread processes its events.
     */
    public void updateLagText()
    {
        String toSet;

        // An unset lag becomes an empty string, so the field is cleared rather than left with a
        // stale value.
        if ( tsc.getLag().hasValue() )
        {
            toSet = tsc.getLag().toString();
        }
        else
        {
            toSet = "";
        }

        SwingUtilities.invokeLater( new LagTextUpdater( this, toSet ) );
    }

}
