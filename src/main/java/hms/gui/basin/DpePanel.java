package hms.gui.basin;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.GridFormLayout;
import hms.gui.dsspath.ValueField;

/**
 * Form panel for the sediment efficiency of a diversion. Four grain classes are always present;
 * cobble and boulder appear only on the AGU_20 grade scale.
 */
public class DpePanel extends AbstractBasinPanel
{
    /** The sediment efficiency model of the diversion being edited. */
    private hms.model.basin.diverter.EfficiencySediment dpeModel;

    /** Displays the element name. */
    JLabel nameLabel4;

    /** Input value field for clay */
    ValueField clayField;

    /** Input value field for silt */
    ValueField siltField;

    /** Input value field for sand */
    ValueField sandField;

    /** Input value field for gravel */
    ValueField gravelField;

    /** Additional binding for cobble for the 20 bin AGU model */
    ValueField cobbleField;
    
    /** Label for the Cobble field*/
    FormLabel cobbleLabel;

    /** Additional binding for boulder for the 20 bin AGU model */
    ValueField boulderField;
    
    /** Label for the Boulder field*/
    FormLabel boulderLabel;

    /** Whenever the model is changed, this panel will be updated by basinWatcher. */
    private BasinEventListener basinWatcher = new BasinEventListener(this, this, basinElement);

    /** Follows changes to the diversion model. */
    private DeferredCommandModel modelWatcher;

    /** Follows changes to the element. */
    private DeferredToggleModel elementListener = new DeferredToggleModel( this, this, basin.getSedimentConfig() );

    /**
     * Creates a new DpePanel on the given BasinModel2 for the
     * given Diversion.
     *
     * @param in_element The Diversion to edit.
     * @param in_basin The BasinModel2 containing the element.
     */
    public DpePanel( hms.model.basin.Diversion in_element, hms.model.basin.BasinModel2 in_basin )
    {
        super(in_element, in_basin);

        // Must run after super, which sets basinElement, and before initComponents, which reads
        // dpeModel.
        dpeModel =
                (hms.model.basin.diverter.EfficiencySediment)basinElement.getSediment();

        // Listens for changes to the model made elsewhere.
        modelWatcher = new DeferredCommandModel( this, this, dpeModel );

        buildLabels();
    }


    @Override
public boolean needsSave( hms.NodeType in_nodeType )
    {
        if ( in_nodeType.equals( hms.NodeType.BASIN ) )
        {
            // cobbleField and boulderField are null unless the scale was AGU_20 when the panel was
            // built, so they are only checked when present.
            if ( ( boulderField != null && boulderField.isModified() )  ||
                 clayField.isModified() ||
                 ( cobbleField != null && cobbleField.isModified() ) ||
                 gravelField.isModified() ||
                 sandField.isModified() ||
                 siltField.isModified() )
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
        // The disposed flag is set last; queued runnables check it before touching widgets.
        super.dispose();

        if ( basinWatcher != null )
        {
            basinWatcher.dispose();
            basinWatcher = null;
        }

        if ( modelWatcher != null )
        {
            modelWatcher.detach();
            modelWatcher = null;
        }

        if ( elementListener != null )
        {
            elementListener.detach();
            elementListener = null;
        }

        dpeModel = null;

        disposed = true;
    }


    /**
     * Initializes the GUI components.
     */
    @Override
public void buildLabels()
    {
        super.buildLabels();

        Font font = this.getFont();
        Font newFont = new Font( font.getName(), Font.BOLD, font.getSize() );

        JLabel nameTitle = new JLabel( hms.Messages.getString("Element_Name_L") );
        nameTitle.setHorizontalTextPosition( JLabel.RIGHT );
        nameTitle.setToolTipText( hms.Messages.getString("Element_Name_TT") );
        nameTitle.setFont( newFont );
        nameLabel4 = new JLabel( basinElement.getName() );
        nameLabel4.setHorizontalAlignment( JLabel.LEADING );
        nameLabel4.setFont( newFont );

        // Efficiency indexes run 0 clay, 1 silt, 2 sand, 3 gravel, 4 cobble, 5 boulder, the same
        // order applyEdits uses.
        String clayString = hms.Messages.getString("DPE_Clay_L").concat(" (" + dpeModel.getEfficiency(0).getUnits() + ")");
        FormLabel clayLabel = new FormLabel( clayString, true );
        clayLabel.setToolTipText( hms.Messages.getString("DPE_Clay_TT") );

        if ( dpeModel.getEfficiency(0).hasValue() )
        {
            clayField = new ValueField( dpeModel.getEfficiency(0).toString(), hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }
        else
        {
            clayField = new ValueField( "", hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }

        String siltString = hms.Messages.getString("DPE_Silt_L").concat(" (" + dpeModel.getEfficiency(1).getUnits() + ")");
        FormLabel siltLabel = new FormLabel( siltString, true );
        siltLabel.setToolTipText( hms.Messages.getString("DPE_Silt_TT") );

        if ( dpeModel.getEfficiency(1).hasValue() )
        {
            siltField = new ValueField( dpeModel.getEfficiency(1).toString(), hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }
        else
        {
            siltField = new ValueField( "", hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }

        String sandString = hms.Messages.getString("DPE_Sand_L").concat(" (" + dpeModel.getEfficiency(2).getUnits() + ")");
        FormLabel sandLabel = new FormLabel( sandString, true );
        sandLabel.setToolTipText( hms.Messages.getString("DPE_Sand_TT") );

        if ( dpeModel.getEfficiency(2).hasValue() )
        {
            sandField = new ValueField( dpeModel.getEfficiency(2).toString(), hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }
        else
        {
            sandField = new ValueField( "", hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }

        String gravelString = hms.Messages.getString("DPE_Gravel_L").concat(" (" + dpeModel.getEfficiency(3).getUnits() + ")");
        FormLabel gravelLabel = new FormLabel( gravelString, true );
        gravelLabel.setToolTipText( hms.Messages.getString("DPE_Gravel_TT") );

        if ( dpeModel.getEfficiency(3).hasValue() )
        {
            gravelField = new ValueField( dpeModel.getEfficiency(3).toString(), hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }
        else
        {
            gravelField = new ValueField( "", hms.model.data.DataFormats.DateTextFilter.getFilter() );
        }

        // Indexes 4 and 5 are read only for AGU_20; on other scales the cobble and boulder widgets
        // stay null.
        if (basinElement.getGradeScale().getType().equals(hms.model.basin.sediment.GradeScaleType.AGU_20))
        {
            String cobbleString = hms.Messages.getString("DPE_Cobble_L").concat(" (" + dpeModel.getEfficiency(4).getUnits() + ")");

            cobbleLabel = new FormLabel( cobbleString, true );
            cobbleLabel.setToolTipText( hms.Messages.getString("DPE_Cobble_TT") );

            if ( dpeModel.getEfficiency(4).hasValue() )
            {
                cobbleField = new ValueField( dpeModel.getEfficiency(4).toString(),
                                              hms.model.data.DataFormats.DateTextFilter.getFilter() );
            }
            else
            {
                cobbleField = new ValueField( "", hms.model.data.DataFormats.DateTextFilter.getFilter() );
            }

            String boulderString = hms.Messages.getString("DPE_Boulder_L").concat(" (" + dpeModel.getEfficiency(5).getUnits() + ")");

            boulderLabel = new FormLabel( boulderString, true );
            boulderLabel.setToolTipText( hms.Messages.getString("DPE_Boulder_TT") );

            if ( dpeModel.getEfficiency(5).hasValue() )
            {
                boulderField = new ValueField( dpeModel.getEfficiency(5).toString(),
                                               hms.model.data.DataFormats.DateTextFilter.getFilter() );
            }
            else
            {
                boulderField = new ValueField( "", hms.model.data.DataFormats.DateTextFilter.getFilter() );
            }
        }

        // Eight rows: title, name, four grain classes, then room for cobble and boulder.
        GridFormLayout layout = new GridFormLayout( 8, 2 );
        layout.setColumnFraction(0, 0.75 );
        layout.setColumnFraction(1, 0.5 );
        layout.setColumnAlignment(0, GridFormLayout.COLUMN_LABEL);
        layout.setColumnAlignment(1, GridFormLayout.COLUMN_FIELD);
        layout.setRowHeight(0, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(1, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(2, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(3, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(4, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(5, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(6, GridFormLayout.ROW_DEFAULT);
        layout.setRowHeight(7, GridFormLayout.ROW_DEFAULT);
        layout.setMargins(12, 4, 4, 4);
        layout.setHorizontalGap( 2 );
        layout.setVerticalGap( 4 );
        layout.setCellAlignment( 0, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 1, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 2, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 3, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 4, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 5, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 6, 0, GridFormLayout.CELL_LABEL );
        layout.setCellAlignment( 7, 0, GridFormLayout.CELL_LABEL );
        layout.setCellVerticalAlignment( 0, 0, GridFormLayout.CELL_LABEL );
        layout.setColumnWeight( 0, 0.0 );
        layout.setColumnWeight( 1, 1.0 );
        setLayout( layout );

        // These twelve adds give the fixed component count that setExtendedFieldsVisible treats as
        // its base; anything past index 11 is the optional part.
        add( titleLabel );
        add( nameLabel );
        add( nameTitle );
        add( nameLabel4 );
        add( clayLabel );
        add( clayField );
        add( siltLabel );
        add( siltField );
        add( sandLabel );
        add( sandField );
        add( gravelLabel );
        add( gravelField );

        // Run inline, since construction already happens on the caller's thread.
        setExtendedFieldsVisible( true );
        setFieldsEnabled( true );
    }





    /**
     * Removes the optional cobble and boulder components and adds them back when the grade
     * scale uses them.
     */
    public void setExtendedFieldsVisible( boolean in_enable )
    {
        if ( in_enable)
        {
            if ( disposed )
                return;

            // Trims everything past the fixed 12 components so the optional rows are never added
            // twice. For example, 16 components lose 4.
            int count = this.getComponentCount();

            if ( count > 12 )
            {
                // Removing at index 12 each pass shifts the rest down, so count minus 12 passes
                // clear the tail.
                for ( int i = count ; i > 12 ; i-- )
                    this.remove( 12 );
            }

            // When the scale has become AGU_20 but the panel was built without it, these widgets
            // are null.
            if (basinElement.getGradeScale().getType().equals(hms.model.basin.sediment.GradeScaleType.AGU_20)
                && cobbleField != null)
            {
                add( cobbleLabel );
                add( cobbleField );
                add( boulderLabel );
                add( boulderField );
            }
        }
        else
        {
            // false means queue the change on the event thread.
            SwingUtilities.invokeLater( new ExtendedFieldsRefresher( this ) );
        }
    }

    /**
     * Enables or disables the editable fields depending on permissions.
     * @param in_enable If true, the change is made now; otherwise it is queued on the event thread.
     */
    public void setFieldsEnabled( boolean in_enable )
    {
        boolean saveAllowed = basin.savePermitted();

        if ( in_enable )
        {
            if ( saveAllowed )
            {
                clayField.setEnabled( true );
                siltField.setEnabled( true );
                sandField.setEnabled( true );
                gravelField.setEnabled( true );

                // The cobble and boulder fields are null on non-AGU_20 scales; the
                // NullPointerException is ignored so the four base fields still update.
                try
                {
                    cobbleField.setEnabled( true );
                    boulderField.setEnabled( true );
                }
                catch (NullPointerException ex){}
            }
            else
            {
                clayField.setEnabled( false );
                siltField.setEnabled( false );
                sandField.setEnabled( false );
                gravelField.setEnabled( false );

                try
                {
                    cobbleField.setEnabled( false );
                    boulderField.setEnabled( false );
                }
                catch (NullPointerException ex){}
            }
        }
        else
        {
            // Thread-safe way to do this, because it could be called from a non-event-dispatching
            // thread.
            SwingUtilities.invokeLater( new DpeEnabler( this, saveAllowed ) );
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
            // Stops the panel's own writes from echoing back into refresh while saving.
            modelWatcher.detach();
            modelWatcher = null;
        }

        int clayResult = 0;
        int siltResult = 0;
        int sandResult = 0;
        int gravelResult = 0;
        int cobbleResult = 0;
        int boulderResult = 0;
        boolean ok = true;

        hms.model.basin.sediment.GradeScale2 gs= basinElement.getGradeScale();

        // Grade count is set before the efficiencies so that indexes 4 and 5 exist on AGU_20. A
        // scale that is neither type saves nothing and returns true.
        if (gs.getType().equals(hms.model.basin.sediment.GradeScaleType.AGU_20))
        {
            dpeModel.resize(6);

            clayResult = dpeModel.setEfficiencyText(0, clayField.getText());
            siltResult = dpeModel.setEfficiencyText(1, siltField.getText());
            sandResult = dpeModel.setEfficiencyText(2, sandField.getText());
            gravelResult = dpeModel.setEfficiencyText(3, gravelField.getText());
            if ( cobbleField != null )
            {
                cobbleResult = dpeModel.setEfficiencyText(4, cobbleField.getText());
                boulderResult = dpeModel.setEfficiencyText(5, boulderField.getText());
            }
        }
        else if (gs.getType().equals(hms.model.basin.sediment.GradeScaleType.SIMPLE_4))
        {
            dpeModel.resize(4);

            clayResult = dpeModel.setEfficiencyText(0, clayField.getText());
            siltResult = dpeModel.setEfficiencyText(1, siltField.getText());
            sandResult = dpeModel.setEfficiencyText(2, sandField.getText());
            gravelResult = dpeModel.setEfficiencyText(3, gravelField.getText());
        }

        // Listening resumes only after every write is done.
        modelWatcher = new DeferredCommandModel( this, this, dpeModel );

        // Any nonzero result makes the save fail, but the values that were accepted stay written.
        if ( clayResult != 0
             || siltResult != 0
             || sandResult != 0
             || gravelResult != 0
             || cobbleResult != 0
             || boulderResult != 0)
            ok = false;

        return ok;
    }

 
    /**
     * Updates the nameLabel4.
     */
    @Override
public void onNameChanged( String in_name )
    {
        SwingUtilities.invokeLater( new DpeLabelUpdater( this, in_name ) );
    }



    /**
     * Updates the clay field to reflect what is in the model. The component is updated on the
     * event dispatch thread.
     */
    protected void updateClay()
    {
        String toSet;

        if ( dpeModel.getEfficiency(0).hasValue() )
        {
            toSet = dpeModel.getEfficiency(0).toString();
        }
        else
        {
            toSet = "";
        }

        SwingUtilities.invokeLater( new ClayTextUpdater( this, toSet ) );
    }
    
    
    /**
     * Updates the silt field to reflect what is in the model. The component is updated on the
     * event dispatch thread.
     */
    protected void updateSilt()
    {
        String toSet;

        if ( dpeModel.getEfficiency(1).hasValue() )
        {
            toSet = dpeModel.getEfficiency(1).toString();
        }
        else
        {
            toSet = "";
        }

        SwingUtilities.invokeLater( new ListenerCallI( this, toSet ) );
    }
    
    /**
     * Updates the sand field to reflect what is in the model. The component is updated on the
     * event dispatch thread.
     */
    protected void updateSand()
    {
        String toSet;

        if ( dpeModel.getEfficiency(2).hasValue() )
        {
            toSet = dpeModel.getEfficiency(2).toString();
        }
        else
        {
            toSet = "";
        }

        SwingUtilities.invokeLater( new ListenerCallJ( this, toSet ) );
    }
    
    /**
     * Updates the gravel field to reflect what is in the model. The component is updated on the
     * event dispatch thread.
     */
    protected void updateGravel()
    {
        String toSet;

        if ( dpeModel.getEfficiency(3).hasValue() )
        {
            toSet = dpeModel.getEfficiency(3).toString();
        }
        else
        {
            toSet = "";
        }

        SwingUtilities.invokeLater( new ListenerCallK( this, toSet ) );
    }
    
    /**
     * Updates the cobble field to reflect what is in the model. The component is updated on the
     * event dispatch thread.
     */
    protected void updateCobble()
    {
        // Skipped on other scales, where cobbleField may be null.
        if (basinElement.getGradeScale().getType().equals(hms.model.basin.sediment.GradeScaleType.AGU_20))
        {
        String toSet;

        if ( dpeModel.getEfficiency(4).hasValue() )
        {
            toSet = dpeModel.getEfficiency(4).toString();
        }
        else
        {
            toSet = "";
        }

        SwingUtilities.invokeLater( new ListenerCallL( this, toSet ) );
        }
    }
    
    /**
     * Updates the boulder field to reflect what is in the model. The component is updated on the
     * event dispatch thread.
     */
    protected void updateBoulder()
    {
        if (basinElement.getGradeScale().getType().equals(hms.model.basin.sediment.GradeScaleType.AGU_20))
        {
        String toSet;

        if ( dpeModel.getEfficiency(5).hasValue() )
        {
            toSet = dpeModel.getEfficiency(5).toString();
        }
        else
        {
            toSet = "";
        }

        SwingUtilities.invokeLater( new ListenerCallN( this, toSet ) );
        }
    }

    /**
     * Reloads all fields from the model.
     */
    @Override
public void reload()
    {
        // Each call queues its own update; order only sets the queue order.
        updateClay();
        updateSilt();
        updateSand();
        updateGravel();
        updateCobble();
        updateBoulder();
    }
}
