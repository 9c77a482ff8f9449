package hms.gui.table.editor;

import hms.ErrorProcessor;
import hms.Messages;
import hms.ParameterValue;
import hms.gui.ClipboardActions;
import hms.gui.Disposable2;
import hms.gui.ResultWindowManager;
import hms.util.NumberUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ConfigurableTable extends JTable implements ClipboardActions, Disposable2, ActionListener, KeyListener, MouseListener, CellEditorListener {

    private static Logger logger = Logger.getLogger(ConfigurableTable.class.getName());

    protected int extraRows;

    protected PairedDataListener rowFactory;
    protected WizardListener doubleClickListener;
    protected ReachTableListener exportSource;

    private JPopupMenu popupMenu;

    private JMenuItem cutItem;
    private JMenuItem copyItem;
    private JMenuItem pasteItem;
    private JMenuItem insertRowItem;
    private JMenuItem deleteRowItem;
    private JMenuItem appendRowItem;
    private JMenuItem clearItem;
    private JMenuItem fillItem;
    private JMenuItem exportItem;

    private boolean typeToSearch, popupEnabled;
    private String searchPrefix;

    /** False keeps the Fill item off whatever the selection (ResultsTable's setFillAllowed). */
    protected boolean fillAllowed = true;


    private boolean selectionNumeric;

    private static final Font defaultFont = new JLabel().getFont();

    /**
     * Constructors
     */
    public ConfigurableTable(){
        initTable();
    }

    public ConfigurableTable(TableModel dm){
        super(dm);
        initTable();
    }

    public ConfigurableTable(Vector<?> rowData, Vector<?> columnNames){
        super((Vector) rowData, columnNames);
        initTable();
    }

    /**
     * Set the factory for generation of new rows in the table.
     */
    public void setRowFactory(PairedDataListener f){ rowFactory = f; }

    /**
     * Sets the double-click listener.
     */
    public void setDoubleClickListener(WizardListener dl) { doubleClickListener = dl; }

    /**
     * Sets the export source.
     */
    public void setExportSource( ReachTableListener rtl ) { exportSource = rtl; }

    /**
     * Internal convenience method. Initializes the table settings, the popup menu and the listeners.
     */
    private void initTable(){
        typeToSearch = false;
        searchPrefix = "";
        setExtraRows( 0 );
        setRowHeight( 20 );
        setRowFactory( null );
        createPopupMenu();
        addMouseListener( this );
        setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        setCellSelectionEnabled( true );
        setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        UIManager.put( "JTable.autoStartsEdit", new Boolean( true ) );
    }

    /**
     * Sets the number of additional rows to show.
     */
    public void setExtraRows(int x){
        extraRows = x;
        adjustRowCount();
    }

    public int getExtraRows(){ return extraRows; }

    /**
     * Sets the value for the headings.
     */
    public void setHeaderValues(String[] s){
        TableColumn col;
        TableColumnModel colModel = getColumnModel();

        for( int i = 0; i < s.length; i++ ){
            if( i > getColumnCount() ) return;
            if( i >= colModel.getColumnCount() ) return;

            col = colModel.getColumn(i);
            col.setHeaderValue( s[i] );
        }

        // now, just to be sure...
        getTableHeader().revalidate();
        getTableHeader().repaint();
    }

    /**
     * Keeps the configured number of empty rows at the end of the table.
     * Does nothing when the number of extra rows is not positive.
     */
    public void adjustRowCount(){
        int i = 0;
        int j = 0;
        int nRows = 0;
        int nCols = 0;

        if( extraRows <= 0 ) return;
        DefaultTableModel dtm = null;

        try{
            dtm =  (DefaultTableModel)getModel();
        }catch(ClassCastException cce){
            return;
        }

        nRows = dtm.getRowCount();
        nCols = dtm.getColumnCount();

        // count the trailing empty rows
        int emptyRows = 0;
        int content;
        int numEdit = countEditableColumns();
        for( i = 0; i < nRows; i++ ){
            content = 0;

            int iModel = convertRowIndexToModel( i );
            for( j = 0; j < nCols; j++ ){
				int jModel = convertColumnIndexToModel( j );
                if( !(dtm instanceof ColumnFlags) || ((ColumnFlags)dtm).isColumnEditable( jModel ) || numEdit == 0 ){
                    Object o = dtm.getValueAt( iModel, jModel );
                    if( o instanceof String ){
                        String s = (String) o;
                        if( rowFactory != null ){
                            String temp = (String) rowFactory.getCellValue( iModel, jModel );
                            if( s.compareTo( temp ) != 0 && s.length() > 0 ){
                                content = 1;
                                break;
                            }
                        }else if( s.length() > 0 ){
                            content = 1;
                            break;
                        }
                    }else if( o instanceof ParameterValue ){
                        if( ((ParameterValue)o).isValid() ){
                            content = 1;
                            break;
                        }
                    }else{
                        if(
                            o != null
                            && o.toString().length() > 0
                        ){
                            content = 1;
                            break;
                        }
                    }
                }
            }
            if( content == 0 ){
                emptyRows++;
            }else{
                emptyRows = 0;
            }
        }

        //clean up excess rows...
        if( emptyRows > 0 ){
            if( emptyRows < extraRows ){
                appendRows( extraRows - emptyRows );
            }else{
                removeRows( emptyRows - extraRows );
            }
        }else{
            appendRows( extraRows );
        }
    }

    /**
     * For types with column flagging, we need to know if there are any editable
     * columns in order to test them for cell content.
     * @return the number of editable columns, or -1 if the model has no column flags
     */
    private int countEditableColumns(){
        ColumnFlags cf = null;

        try{
            cf = (ColumnFlags)getModel();
        }catch(ClassCastException cce){
            return -1;
        }

        int nCols = 0;
        for( int i = 0; i < getColumnCount(); i++ ){
            if( cf.isColumnEditable( i ) ) nCols++;
        }
        return nCols;
    }

    /**
     * Appends rows to the end of the table, blank or made by the row factory.
     */
    public void appendRows( int nBlankRows ){
        DefaultTableModel dtm = null;
        try{
            dtm = (DefaultTableModel)getModel();
        }catch(ClassCastException cce){
            return;
        }
        for( int i = 0; i < nBlankRows; i++ ){
            if( rowFactory == null ){
                Vector v = new Vector( dtm.getColumnCount() );
                for( int j = 0; j < getColumnCount(); j++ ){
                    v.add( "" );
                }
                dtm.insertRow( dtm.getRowCount(), v );
            }else{
                Vector tv = rowFactory.getRowValues( getRowCount() );
                dtm.insertRow( dtm.getRowCount(), tv );
            }
        }
    }

    /**
     * Removes rows from the end of the table.
     */
    public void removeRows( int nRows ){
        DefaultTableModel dtm = null;
        try{
            dtm = (DefaultTableModel)getModel();
        }catch(ClassCastException cce){
            return;
        }
        for( int i = 0; i < nRows; i++ ){
            // java rows are 0 based
            dtm.removeRow( dtm.getRowCount() - 1 );
        }
    }

    /**
     * Sets the number of rows in the model.
     *
     * @param nRows number of rows we want.
     */
    public void truncateRows( int nRows ){
        if( getModel() instanceof DefaultTableModel ){
            ((DefaultTableModel)getModel()).setRowCount( nRows );
        }
    }

    protected void applySineFill(){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );
        int fromCol,
        toCol,
        fromRow,
        toRow;
        fromCol = cellA.getColumn();
        toCol = cellB.getColumn();
        fromRow = cellA.getRow();
        toRow = cellB.getRow();
        boolean[][] map;
        map = createSelectionMask( fromRow, toRow, fromCol, toCol );

        //loop over selected rows (allowing for interruptions by already defined cells)
        Object obj;
        for( int y = fromRow; y <= toRow; y++ ){
            for( int x = fromCol; x <= toCol; x++ ){
                if(
                    isCellEditable( y, x )
                    && map[y - fromRow][x - fromCol]
                ){
                    obj = sineInterpolate( map, fromRow, fromCol, y, x );
                    if( obj != null ){
                        setValueAt( obj, y, x );
                    }
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    protected void applyLinearFill(){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );
        int fromCol,
        toCol,
        fromRow,
        toRow;
        fromCol = cellA.getColumn();
        toCol = cellB.getColumn();
        fromRow = cellA.getRow();
        toRow = cellB.getRow();
        boolean[][] map;
        map = createSelectionMask( fromRow, toRow, fromCol, toCol );

        //loop over selected rows (allowing for interruptions by already defined cells)
        Object obj;
        for( int y = fromRow; y <= toRow; y++ ){
            for( int x = fromCol; x <= toCol; x++ ){
                if(
                    isCellEditable( y, x )
                    && map[y - fromRow][x - fromCol]
                ){
                    obj = linearInterpolate( map, fromRow, fromCol, y, x );
                    if( obj != null ){
                        setValueAt( obj, y, x );
                    }
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    protected void applyGeometricFill(){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );
        int fromCol,
        toCol,
        fromRow,
        toRow;
        fromCol = cellA.getColumn();
        toCol = cellB.getColumn();
        fromRow = cellA.getRow();
        toRow = cellB.getRow();
        boolean[][] map;
        map = createSelectionMask( fromRow, toRow, fromCol, toCol );

        //loop over selected rows (allowing for interruptions by already defined cells)
        Object obj;
        for( int y = fromRow; y <= toRow; y++ ){
            for( int x = fromCol; x <= toCol; x++ ){
                if(
                    isCellEditable( y, x )
                    && map[y - fromRow][x - fromCol]
                ){
                    obj = geometricInterpolate( map, fromRow, fromCol, y, x );
                    if( obj != null ) setValueAt( obj, y, x );
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    protected void fillWithValue( String s ){
        double r;
        if( s == null || s.length() < 1 ){
            return;
        }

        r = NumberUtils.parseNumber( s );
        if( Double.isNaN( r ) ) return;

        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );
        int fromCol,
        toCol,
        fromRow,
        toRow;
        fromCol = cellA.getColumn();
        toCol = cellB.getColumn();
        fromRow = cellA.getRow();
        toRow = cellB.getRow();
        boolean[][] map;
        map = createSelectionMask( fromRow, toRow, fromCol, toCol );
        //loop over selected rows (allowing for interruptions by already defined cells)
        for( int y = fromRow; y <= toRow; y++ ){
            for( int x = fromCol; x <= toCol; x++ ){
                if(
                    isCellEditable( y, x )
                    && map[y - fromRow][x - fromCol]
                ){
                    Object o = getValueAt( y, x );
                    if( o != null ){
                        if( o instanceof String ){
                            setValueAt( s, y, x );
                        }else if( o instanceof DoubleValue ){
                            DoubleValue dv = (DoubleValue)o;
                            dv.setValue( r );
                        }else if( o instanceof IntValue ){
                            IntValue iv = (IntValue)o;
                            iv.setValue( (int)r );
                        }else if( o instanceof ParameterValue ){
                            ParameterValue pv = (ParameterValue)o;
                            pv.setValue( r, decimalPlaces( s ) );
                        }
                    }
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    /**
     * Copies each column's top value down into the empty selected cells below it.
     * A non-empty cell becomes the value copied further down.
     */
    protected void fillDownBlanks(){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

        Vector values = new Vector();

        int startCol = cellA.getColumn();
        int endCol = cellB.getColumn();

        for( int i = startCol; i <= endCol; i++ ){
            values.add( getValueAt( cellA.getRow(), i ) );
        }

        int startRow = cellA.getRow();
        int endRow = cellB.getRow();

        for( int top = startRow + 1; top <= endRow; top++ ){
            for( int col = startCol; col <= endCol; col++ ){
                if( isCellEditable( top, col ) ){
                    Object o = values.get( col - startCol );
                    if( o == null ){
                    }else if( o instanceof String ){
                        String toCopy = (String) o;
                        if( toCopy.length() == 0 ){ // nothing to do
                        }else{
                            String target = (String) getValueAt( top, col );
                            if( target.length() == 0 ){
                                setValueAt( new String( toCopy ), top, col );
                            }else{ // the new parent is this value now.
                                values.remove( col - startCol );
                                values.add( col - startCol, target );
                            }
                        }
                    }else if( o instanceof DoubleValue ){
                        DoubleValue toCopy = (DoubleValue) o;
                        if( !toCopy.isValid() ){
                        }else{
                            DoubleValue target = (DoubleValue) getValueAt( top, col );
                            if( !target.isValid() ){
                                setValueAt( new DoubleValue( toCopy ), top, col );
                            }else{
                                values.remove( col - startCol );
                                values.add( col - startCol, target );
                            }
                        }
                    }else if( o instanceof IntValue ){
                        IntValue toCopy = (IntValue) o;
                        if( !toCopy.isValid() ){
                        }else{
                            IntValue target = (IntValue) getValueAt( top, col );
                            if( !target.isValid() ){
                                setValueAt( new IntValue( toCopy ), top, col );
                            }else{
                                values.remove( col - startCol );
                                values.add( col - startCol, target );
                            }
                        }
                    }else if( o instanceof ParameterValue ){
                        ParameterValue toCopy = (ParameterValue) o;
                        if( !toCopy.isValid() ){
                        }else{
                            ParameterValue target = (ParameterValue) getValueAt( top, col );
                            if( !target.isValid() ){
                                setValueAt( new ParameterValue( toCopy ), top, col );
                            }else{
                                values.remove( col - startCol );
                                values.add( col - startCol, target );
                            }
                        }
                    }
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    /**
     * Fills the rows between the top and bottom selected rows with values that
     * change by an equal step per row from the top value to the bottom value.
     */
    protected void applyIncrementFill(){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

        Vector topValues = new Vector();
        Vector bottomValues = new Vector();

        int startCol = cellA.getColumn();
        int endCol = cellB.getColumn();

        for( int i = startCol; i <= endCol; i++ ){
            topValues.add( getValueAt( cellA.getRow(), i ) );
            bottomValues.add( getValueAt( cellB.getRow(), i ) );
        }

        double[] increment = new double[1 + endCol - startCol];
        double[] start = new double[1 + endCol - startCol];
        int decimalPlaces = 0;

        for( int i = 0; i < topValues.size(); i++ ){
            Object top = topValues.get( i );
            Object bot = bottomValues.get( i );
            if( top instanceof String ){
                String s = (String) top;
                String t = (String) bot;
                double d = NumberUtils.parseNumber( s );
                double e = NumberUtils.parseNumber( t );
                if( Double.isNaN( d ) || Double.isNaN( e ) ){ // fill blank
                }else{
                    decimalPlaces = Math.max( decimalPlaces( s ), decimalPlaces( t ) );
                    increment[i] = d - e;
                    start[i] = d;
                }
            }else if( top instanceof DoubleValue ){
                DoubleValue t1 = (DoubleValue) top;
                DoubleValue t2 = (DoubleValue) bot;
                increment[i] = t1.getValue() - t2.getValue();
                start[i] = t1.getValue();
            }else if( top instanceof IntValue ){
                IntValue t1 = (IntValue) top;
                IntValue t2 = (IntValue) bot;
                increment[i] = t1.getValue() - t2.getValue();
                start[i] = t1.getValue();
            }else if( top instanceof ParameterValue ){
                ParameterValue pv1 = (ParameterValue) top;
                ParameterValue pv2 = (ParameterValue) bot;
                decimalPlaces = Math.max( pv1.getNumber().precision(), pv2.getNumber().precision() );
                increment[i] = pv1.toDouble() - pv2.toDouble();
                start[i] = pv1.toDouble();
            }
        }

        int offset = cellB.getRow() - cellA.getRow();
        for( int i = 0; i < increment.length; i++ ) increment[i] /= offset;
        int start_y = 1;

        for( int top = cellA.getRow() + 1; top < cellB.getRow(); top++ ){
            for( int col = 0; col < increment.length; col++ ){
                if( isCellEditable( top, col + cellA.getColumn() ) ){
                    Object o = getValueAt( top, col + cellA.getColumn() );
                    if( o instanceof String ){
                        try{
                            setValueAt( ParameterValue.fromValue( start[col] - start_y * increment[col], decimalPlaces ), top, col + cellA.getColumn() );
                        }catch( NumberFormatException nfe ){
                            continue;
                        }
                    }else if( o instanceof DoubleValue ){
                        DoubleValue dv = (DoubleValue) o;
                        dv.setValue( start[col] - start_y * increment[col] );
                    }else if( o instanceof IntValue ){
                        IntValue iv = (IntValue) o;
                        iv.setValue( (int)( start[col] - start_y * increment[col] ) );
                    }else if( o instanceof ParameterValue ){
                        ParameterValue pv = (ParameterValue) o;
                        double d = start[col] - start_y * increment[col];
                        pv.getNumber().set( d, decimalPlaces );
                    }
                }
            }
            start_y++;
        }
        this.invalidate();
        this.repaint();
    }

    /**
     * Copy the values of the top selected row to all selected rows.
     */
    protected void copyTopRowDown(){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

        Vector values = new Vector();

        int startCol = cellA.getColumn();
        int endCol = cellB.getColumn();

        for( int i = startCol; i <= endCol; i++ ){
            values.add( getValueAt( cellA.getRow(), i ) );
        }

        int startRow = cellA.getRow();
        int endRow = cellB.getRow();

        for( int top = startRow + 1; top <= endRow; top++ ){
            for( int col = startCol; col <= endCol; col++ ){
                if( isCellEditable( top, col ) ){
                    Object o = values.get( col - startCol );
                    if( o == null ){
                    }else if( o instanceof DoubleValue ){
                        DoubleValue toCopy = (DoubleValue) o;
                        setValueAt( new DoubleValue( toCopy ), top, col );
                    }else if( o instanceof ParameterValue ){
                        ParameterValue toCopy = (ParameterValue) o;
                        setValueAt( new ParameterValue( toCopy ), top, col );
                    }else if( o instanceof IntValue ){
                        IntValue toCopy = (IntValue) o;
                        setValueAt( new IntValue( toCopy ), top, col );
                    }else{ // simply set the value
                        setValueAt( o, top, col );
                    }
                }
            }
        }
        //redraw the table
        this.invalidate();
        this.repaint();
    }

    /**
     * Adds a value to the selection.
     */
    protected void addToSelection( String s ){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

        double r = NumberUtils.parseNumber( s );
        if( Double.isNaN( r ) ) return;

        int fromCol,
        toCol,
        fromRow,
        toRow;
        fromCol = cellA.getColumn();
        toCol = cellB.getColumn();
        fromRow = cellA.getRow();
        toRow = cellB.getRow();

        //loop over selected rows
        for( int y = fromRow; y <= toRow; y++ ){
            for( int x = fromCol; x <= toCol; x++ ){
                if( isCellEditable( y, x ) ){
                    Object c = getValueAt( y, x );
                    if( c != null ){
                        if( c instanceof String ){
                            String temp = (String) c;
                            if( temp.length() < 1 ){
                            }else{
                                double d1 = NumberUtils.parseNumber( temp );
                                if( !Double.isNaN( d1 ) ){
                                    d1 += r;
                                    setValueAt(
                                        ParameterValue.fromValue(
                                            d1,
                                            Math.max( decimalPlaces( s ), decimalPlaces( temp ) )
                                        ), y, x
                                    );
                                }
                            }
                        }else if( c instanceof DoubleValue ){
                            DoubleValue dv = (DoubleValue) c;
                            if( dv.isValid() ){
                                dv.setValue( dv.getValue() + r );
                            }
                        }else if( c instanceof IntValue ){
                            IntValue vi = (IntValue) c;
                            if( vi.isValid() ){
                                vi.setValue( vi.getValue() + (int)r );
                            }
                        }else if( c instanceof ParameterValue ){
                            ParameterValue pv = (ParameterValue) c;
                            if( pv.isValid() ){
                                pv.setValue( pv.getNumber().value() + r, pv.getNumber().precision() );
                            }
                        }
                    }
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    /**
     * Multiply a value to the selection.
     */
    protected void multiplySelection( String s ){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

        double r = NumberUtils.parseNumber( s );
        if( Double.isNaN( r ) ) return;

        int fromCol,
        toCol,
        fromRow,
        toRow;
        fromCol = cellA.getColumn();
        toCol = cellB.getColumn();
        fromRow = cellA.getRow();
        toRow = cellB.getRow();

        //loop over selected rows
        for( int y = fromRow; y <= toRow; y++ ){
            for( int x = fromCol; x <= toCol; x++ ){
                if( isCellEditable( y, x ) ){
                    Object c = getValueAt( y, x );
                    if( c != null ){
                        if( c instanceof String ){
                            String temp = (String) c;
                            if( temp.length() < 1 ){
                            }else{
                                double d1 = NumberUtils.parseNumber( temp );
                                if( !Double.isNaN( d1 ) ){
                                    d1 *= r;
                                    setValueAt( ParameterValue.fromValue( d1, NumberUtils.countDecimals( d1 ) ), y, x );
                                }
                            }
                        }else if( c instanceof DoubleValue ){
                            DoubleValue dv = (DoubleValue)c;
                            if( dv.isValid() ) dv.setValue( dv.getValue() * r );
                        }else if( c instanceof IntValue ){
                            IntValue vi = (IntValue) c;
                            if( vi.isValid() ) vi.setValue( vi.getValue() * (int)r );
                        }else if( c instanceof ParameterValue ){
                            ParameterValue pv = (ParameterValue)c;
                            if( pv.isValid() ) pv.setValue( pv.getNumber().value() * r, pv.getNumber().precision() );
                        }
                    }
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    /**
     * Resets the provided selection in the table.
     */
    protected void clearSelectedCells(){
        CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
        CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

        Object c;
        //clear all the selected rows
        TableModel tm = getModel();
        for( int y = cellA.getRow(); y <= cellB.getRow(); y++ ){
            for( int x = cellA.getColumn(); x <= cellB.getColumn(); x++ ){
                c = tm.getValueAt( convertRowIndexToModel( y ), convertColumnIndexToModel( x ) );
				if( tm.isCellEditable( convertRowIndexToModel( y ), convertColumnIndexToModel( x ) ) ){
                    if( c instanceof String ){
                        tm.setValueAt( "", convertRowIndexToModel( y ), convertColumnIndexToModel( x ) );
                    }else if( c instanceof DoubleValue ){
                        ((DoubleValue)c).clear();
                    }else if( c instanceof IntValue ){
                        ((IntValue)c).clear();
                    }else if( c instanceof ChoiceValue ){
                        ((ChoiceValue)c).clear();
                    }else if( c instanceof IntRangeValue ){
                        ((IntRangeValue)c).reset();
                    }else if( c instanceof ParameterValue ){
                        ((ParameterValue)c).getNumber().setUndefined();
                    }
                }
            }
        }

        //redraw the table
        this.invalidate();
        this.repaint();
    }

    /* ClipboardActions */

    @Override
    public boolean isCopyEnabled(){ return true; }

    @Override
    public boolean isCutEnabled(){
        boolean pasteable = false;

        if( hasEditableCells() ){
            pasteable = true;
        }
        return pasteable;
    }

    @Override
    public boolean canPaste(Transferable t){
        boolean pasteable = false;

        if( t.isDataFlavorSupported(DataFlavor.stringFlavor) ){
            if( hasEditableCells() ){
                pasteable = true;
            }else{
                pasteable = false;
            }
        }
        return pasteable;
    }

    public boolean hasEditableCells(){
        TableModel model = null;
        boolean data = false;
        declare:
        {
            if( !ErrorProcessor.canProjectFilesBeSaved() ){
                break declare;
            }

            model = getModel();
            for( int row = 0; row < model.getRowCount(); row++ ){
                for( int col = 0; col < model.getColumnCount(); col++ ){
                    if( model.isCellEditable( row, col ) ){
                        data = true;
                        break; //out of inner loop
                    }
                }
                if( data ){
                    break; //out of outer loop
                }
            }
        }

        return data; //defaults to false
    }

    /* Puts the selected cells in the clipboard as tab separated text. */
    @Override
    public void copyTo(Clipboard clip){
        // Ensure any edits to the cell are saved and the cell value updated
        stopEditing( true );

        StringSelection ss = null;
        Vector cells;
        Object data;
        try{
            cells = new Vector();
            CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
            CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

            for( int y = cellA.getRow(); y <= cellB.getRow(); y++ ){
                for( int x = cellA.getColumn(); x <= cellB.getColumn(); x++ ){
                    cells.addElement( new CellContents( y, x, getValueAt( y, x ) ) );
                }
            }

            StringBuffer sbf = new StringBuffer();
            int row = ((CellContents)cells.get(0)).getRow();
            for( int i = 0; i < cells.size(); i++ ){
                CellContents temp = (CellContents)cells.get(i);

                // use the rendered text where the renderer is a label
                TableColumn col = getColumnModel().getColumn( temp.getColumn() );
                if( col != null ){
                    TableCellRenderer tcr = col.getCellRenderer();
                    if( tcr == null ) tcr = getDefaultRenderer( getColumnClass( temp.getColumn() ) );
                    Component comp = tcr.getTableCellRendererComponent( this, temp.getData(), false, false, temp.getRow(), temp.getColumn()  );
                    if( comp instanceof JLabel ){
                        data = ((JLabel)comp).getText();
                    }else{
                        data = temp.getData();
                    }
                }else{
                    data = temp.getData();
                }

                if( i > 0 ){
                    if( temp.getRow() == row ) sbf.append( "\t" );
                    else{
                        row = temp.getRow();
                        sbf.append( "\n" );
                    }
                }
                String t = (data != null) ? data.toString() : null;
                if( t != null ){
                    if( t.length() < 1 ) t = " ";
                }else{
                    t = " ";
                }
                sbf.append( t );
            }
            ss = new StringSelection( sbf.toString() );
        }catch(Exception e){
            System.out.println( "Error in copy " + e.getMessage() );
        }
        try{
            clip.setContents( ss, ss );
        }catch(IllegalStateException e){
            if( e.getMessage().equalsIgnoreCase( "cannot open system clipboard" ) ){
                logger.info( e::getMessage );
            }else{
                logger.log( Level.SEVERE, e, e::getMessage );
            }
        }
    }

    /* Puts the selected cells in the clipboard, and clears them in the table. */
    @Override
    public void cutTo(Clipboard clip){
        // Ensure any edits to the cell are saved and the cell value updated
        stopEditing( true );

        StringSelection ss = null;
        Vector cells = new Vector();
        Object data;
        try{
            CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
            CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

            for( int y = cellA.getRow(); y <= cellB.getRow(); y++ ){
                for( int x = cellA.getColumn(); x <= cellB.getColumn(); x++ ){
                    cells.addElement( new CellContents( y, x, getValueAt( y, x ) ) );
                }
            }

            StringBuffer sbf = new StringBuffer();
            int row = ((CellContents)cells.get(0)).getRow();
            for( int i = 0; i < cells.size(); i++ ){
                CellContents temp = (CellContents)cells.get(i);

                // use the rendered text where the renderer is a label
                TableColumn col = getColumnModel().getColumn( temp.getColumn() );
                if( col != null ){
                    TableCellRenderer tcr = col.getCellRenderer();
                    if( tcr == null ) tcr = getDefaultRenderer( getColumnClass( temp.getColumn() ) );
                    Component comp = tcr.getTableCellRendererComponent( this, temp.getData(), false, false, temp.getRow(), temp.getColumn()  );
                    if( comp instanceof JLabel ){
                        data = ((JLabel)comp).getText();
                    }else{
                        data = temp.getData();
                    }
                }else{
                    data = temp.getData();
                }

                if( i > 0 ){
                    if( temp.getRow() == row ) sbf.append( "\t" );
                    else{
                        row = temp.getRow();
                        sbf.append( "\n" );
                    }
                }

                String t = (data != null) ? data.toString() : null;
                if( t != null ){
                    if( t.length() < 1 ) t = " ";
                }else{
                    t = " ";
                }
                sbf.append( t );
            }
            ss = new StringSelection( sbf.toString() );
        }catch(Exception e){
            System.out.println( "Error in copy " + e.getMessage() );
        }
        clip.setContents( ss, ss );

        // Once they are copied, we do delete them.
        clearSelectedCells();

        this.revalidate();
        this.repaint();
    }

    @Override
    public void pasteFrom(Transferable t){
        // null input is a common result of clipboard inquiries.
        if( t == null ) return;

        // Commit any edit in progress
        stopEditing( true );

        // Grab the data to paste
        String[][] data = parseClipboard(t);
        if( data.length == 0 ) return;

        // Selected range of cells
        int top = selectionTopRow();
        int left = selectionLeftColumn();
        int bottom = Math.min(getRowCount(), top + data.length) - 1;
        int right = Math.min(getColumnCount(), left + data[0].length) - 1;

        // Paste the cells
        writeGrid(data);

        // Re-select the original range
        selectRange(top, bottom, left, right);
    }

    private String[][] parseClipboard(Transferable t){
        try {
            String data = String.valueOf(t.getTransferData(DataFlavor.stringFlavor));
            String[] lines = data.split("\\r?\\n");
            String[][] grid = new String[lines.length][];
            for (int i = 0; i < lines.length; ++i)
                grid[i] = lines[i].split("\\t");
            return grid;
        }catch (Exception e){
            getToolkit().beep();
            return new String[0][0];
        }
    }

    private void writeGrid(String[][] data){
        // Grab the first selected cell. Values from the grid will be copied
        // beginning with this cell
        int row = selectionTopRow();
        int col = selectionLeftColumn();

        // Ensure there are enough rows for the pasted data
        truncateRows(Math.max(row + data.length, getRowCount()));

        for (int i = 0; i < data.length; ++i) {
            int r = row + i;
            for (int j = 0; j < data[i].length; ++j) {
                int c = col + j;
                if (c >= getColumnCount())
                    break;
                setCellFromText(String.valueOf(data[i][j]), r, c);
            }
        }
    }

    private void selectRange(int top, int bottom, int left, int right) {
        adjustRowCount();
        revalidate();
        repaint();
        SwingUtilities.invokeLater(() -> {
            clearSelection();
            setRowSelectionInterval(top, bottom);
            setColumnSelectionInterval(left, right);
        });
    }

    private int selectionTopRow(){
        int top = getRowCount();
        int[] values = getSelectedRows();
        if( values != null && values.length > 0 )
            for( int i = 0; i < values.length; i++ )
                if( values[i] < top )
                    top = values[i];

        if( top == getRowCount() )
            top = -1;
        return top;
    }

    private int selectionBottomRow(){
        int bot = -1;
        int[] values = getSelectedRows();
        if( values != null && values.length > 0 )
            for( int i = 0; i < values.length; i++ )
                if( values[i] > bot )
                    bot = values[i];
        return bot;
    }

    private int selectionLeftColumn(){
        int top = getColumnCount();
        int[] values = getSelectedColumns();
        if( values != null && values.length > 0 )
            for( int i = 0; i < values.length; i++ )
                if( values[i] < top )
                    top = values[i];

        if( top == getColumnCount() )
            top = -1;
        return top;
    }

    private int selectionRightColumn(){
        int bot = -1;
        int[] values = getSelectedColumns();
        if( values != null && values.length > 0 )
            for( int i = 0; i < values.length; i++ )
                if( values[i] > bot )
                    bot = values[i];

        return bot;
    }

    /**
     * Paste to a single cell and return an integer value to indicate
     * success or failure of the action.
     * @return 0 on success, 1 if the cell is not editable, -1 if the value is
     *         out of range or not allowed, -2 if the value can't be parsed
     */
    private int setCellFromText(String s, int row, int col){
        if( row < 0 || row > getRowCount() - 1 ){
            return -1;
        }
        if( col < 0 || col > getColumnCount() - 1 ){
            return -1;
        }

        String str = NumberUtils.normalizeNumberString(s);

        TableModel tm = getModel();
        if( !tm.isCellEditable(convertRowIndexToModel(row), convertColumnIndexToModel(col)) ){
            return 1;
        }

        TableColumn colModel = getColumnModel().getColumn(col);
        TableCellEditor tce = colModel.getCellEditor();
        if( tce instanceof ComponentCellEditor ){
            ComponentCellEditor cce = (ComponentCellEditor)tce;
            Component c = cce.getEditorComponent();
            if( c instanceof JComboBox ){
                Object obj = getModel().getValueAt(convertRowIndexToModel(row), convertColumnIndexToModel(col));
                if( obj instanceof ChoiceValue ){
                    ChoiceValue choice = (ChoiceValue)obj;
                    int n = choice.getItems().size();
                    boolean match = false;
                    for( int i = 0; i < n; i++ ){
                        if( str.compareTo( (String)choice.getItems().get( i ) ) == 0 ){
                            match = true;
                            break;
                        }
                    }
                    if( !match ){
                        return -1;
                    }
                }else{
                    DefaultComboBoxModel dm = (DefaultComboBoxModel) ((JComboBox) c).getModel();
                    int n = dm.getSize();
                    boolean match = false;
                    for( int i = 0; i < n; i++ ){
                        if( str.compareTo( (String)dm.getElementAt( i ) ) == 0 ){
                            match = true;
                            break;
                        }
                    }
                    if( !match ){
                        return -1;
                    }

                }
                setComboEditorValue( str, row, col );
                return 0;
            }else if( c instanceof JSpinner ){
                Object obj = getModel().getValueAt(convertRowIndexToModel(row), convertColumnIndexToModel(col));
                if( obj instanceof IntRangeValue ){
                    IntRangeValue irv = (IntRangeValue) obj;
                    DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                    try{
                        int n = (int)df.parse( str ).doubleValue();
                        if( n < 0 || n >= irv.getLimit() ){
                            return -1;
                        }
                        setSpinnerEditorValue( str, row, col );
                    }catch( NumberFormatException nfe ){
                        return -2;
                    }catch( ParseException pe ){
                        return -2;
                    }
                }else{
                    SpinnerNumberModel snm = (SpinnerNumberModel) ((JSpinner) c).getModel();

                    DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                    try{
                        Integer integer = new Integer( (int)df.parse( str ).doubleValue() );
                        if(
                            integer.compareTo( (Integer) snm.getMinimum() ) < 0
                            || integer.compareTo( (Integer) snm.getMaximum() ) > 0
                        ){
                            return -1;
                        }
                        setSpinnerEditorValue( str, row, col );
                    }catch( NumberFormatException nfe ){
                        return -2;
                    }catch( ParseException pe ){
                        return -2;
                    }catch( NullPointerException npe ){
                        // no bounds set on the spinner model
                        setSpinnerEditorValue( str, row, col );
                    }

                }
                return 0;
            }
        }
        getModel().setValueAt(str, convertRowIndexToModel(row), convertColumnIndexToModel(col));
        return 0;
    }

    private void setComboEditorValue( Object s, int r, int c ){
        if( !isEditing() || (getEditingRow() == r || getEditingColumn() == c) ){
            TableColumn colModel = getColumnModel().getColumn(c);
            TableCellEditor tce = colModel.getCellEditor();
            if( tce instanceof ComponentCellEditor ){
                ComponentCellEditor cce = (ComponentCellEditor)tce;
                Component c1 = cce.getEditorComponent();
                if( c1 instanceof JComboBox ){
                    editCellAt( r, c );
                    ((JComboBox)c1).setSelectedItem(s);
                    stopEditing( true );
                }
            }
        }
    }

    private void setSpinnerEditorValue( Object s, int r, int c ){
        if( !isEditing() || (getEditingRow() == r || getEditingColumn() == c) ){
            TableColumn colModel = getColumnModel().getColumn(c);
            TableCellEditor tce = colModel.getCellEditor();
            if( tce instanceof ComponentCellEditor ){
                ComponentCellEditor cce = (ComponentCellEditor)tce;
                Component c1 = cce.getEditorComponent();
                if( c1 instanceof JSpinner ){
                    editCellAt( r, c );
                    if( s instanceof String ){
                        String str = (String) s;
                        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
                        try{
                            Integer integer = new Integer( (int)df.parse( str ).doubleValue() );
                            ((JSpinner)c1).setValue(integer);
                        }catch( NumberFormatException nfe ){
                            // Do nothing
                        }catch( ParseException pe ){
                            // Do nothing
                        }
                    }else if( s instanceof Integer ){
                         ((JSpinner)c1).setValue(s);
                    }else{
                         ((JSpinner)c1).setValue(s);
                    }

                    stopEditing( true );
                }
            }
        }
    }

    /**
     * Overrides the superclass editCellAt so that a keyListener gets placed on the cell
     * editor component.
     */
    @Override
    public boolean editCellAt( int row, int column, EventObject e ){
        boolean success = super.editCellAt( row, column, e );
        if( !success ) return success;
        TableCellEditor x = getCellEditor();
        if( x != null ){
            try{
                ComponentCellEditor cce = (ComponentCellEditor)x;
                EventListener[] listeners = cce.getCellEditorListeners();
                if( !containsListener( listeners ) ){
                    cce.addCellEditorListener( this );
                }
                Component c = cce.getEditorComponent();
                EventListener[] kl = c.getKeyListeners();
                if( !containsListener( kl ) ){
                    c.addKeyListener( this );
                }
            }catch( ClassCastException cce ){}
        }
        return success;
    }

    /**
     * Removes this table's listeners from the editor and adjusts the row count.
     */
    @Override
    public void editingStopped( ChangeEvent ce ){
        super.editingStopped( ce );
        TableCellEditor tce = this.getCellEditor();
        if( tce != null ){
            try{
                ComponentCellEditor cce = (ComponentCellEditor) tce;
                cce.removeCellEditorListener( this );
                Component c = cce.getEditorComponent();
                c.removeKeyListener( this );
            }catch( ClassCastException cce ){}
        }
        adjustRowCount();
    }

    /**
     * Removes this table's listeners from the editor.
     */
    @Override
    public void editingCanceled( ChangeEvent ce ){
        super.editingCanceled( ce );
        TableCellEditor tce = this.getCellEditor();
        if( tce != null ){
            try{
                ComponentCellEditor cce = (ComponentCellEditor) tce;
                cce.removeCellEditorListener( this );
                Component c = cce.getEditorComponent();
                c.removeKeyListener( this );
            }catch( ClassCastException cce ){}
        }
    }

    /**
     * Provides a call that is similar ot the stopCellEditing method from the CellEditor class.
     * If the cell is not editing, then the method returns true. If the cell is edited, then the
     * method stops the cell editing and returns true. If the edit component has an invalid entry
     * then the condition is passed on to the cell editor, and that method's result is returned.
     *
     * @param t true to commit the edit, false to cancel it
     * @return the result of stopping the edit, true if there was nothing to stop or it was cancelled
     */
    public boolean stopEditing( boolean t ){
        if( !isEditing() ) return true;
        TableCellEditor tce = getCellEditor();
        if( tce == null ) return true;
        if( t ) return tce.stopCellEditing();
        else tce.cancelCellEditing();

        return true;
    }

    public void setInsertRowEnabled( boolean b ){ insertRowItem.setEnabled( b ); }

    public void setDeleteRowEnabled( boolean b ){ deleteRowItem.setEnabled( b ); }

    public void setAppendRowEnabled( boolean b ){ appendRowItem.setEnabled( b ); }

    private void createPopupMenu(){
        popupMenu = new JPopupMenu();

        cutItem = new JMenuItem(Messages.getText("HmsTable_Cut"));
        cutItem.setActionCommand("cut");
        cutItem.addActionListener(this);
        popupMenu.add(cutItem);

        copyItem = new JMenuItem(Messages.getText("HmsTable_Copy"));
        copyItem.setActionCommand("copy");
        copyItem.addActionListener(this);
        copyItem.setEnabled( true );
        popupMenu.add(copyItem);

        pasteItem = new JMenuItem(Messages.getText("HmsTable_Paste"));
            pasteItem.setActionCommand("paste");
            pasteItem.addActionListener(this);
        popupMenu.add(pasteItem);

        popupMenu.addSeparator();

        insertRowItem = new JMenuItem(Messages.getText("HmsTable_InsertRows"));
        insertRowItem.setActionCommand("insert_row");
        insertRowItem.addActionListener(this);
        insertRowItem.setEnabled( true );
        popupMenu.add(insertRowItem);

        deleteRowItem = new JMenuItem(Messages.getText("HmsTable_DeleteRows"));
        deleteRowItem.setActionCommand("delete_row");
        deleteRowItem.addActionListener(this);
        deleteRowItem.setEnabled( true );
        popupMenu.add(deleteRowItem);

        appendRowItem = new JMenuItem(Messages.getText("HmsTable_AppendRow"));
        appendRowItem.setActionCommand("append_row");
        appendRowItem.addActionListener(this);
        appendRowItem.setEnabled( true );
        popupMenu.add(appendRowItem);

        popupMenu.addSeparator();

        clearItem = new JMenuItem(Messages.getText("HmsTable_Clear"));
        clearItem.setActionCommand("clear");
        clearItem.addActionListener(this);
        popupMenu.add(clearItem);

        fillItem = new JMenuItem(Messages.getText("HmsTable_Fill") + "...");
        fillItem.setActionCommand("fill");
        fillItem.addActionListener(this);
        popupMenu.add(fillItem);

        exportItem = new JMenuItem(Messages.getText("HmsTable_Export") + "...");
        exportItem.setActionCommand("export");
        exportItem.addActionListener(this);
        popupMenu.add(exportItem);

        popupEnabled = true;
    }

    public void setPopupEnabled( boolean b ) { popupEnabled = b; }

    public void setTypeToSearch( boolean b ) { typeToSearch = b; }

    /* Handles button events */
    @Override
    public void actionPerformed(ActionEvent ae){
        String command = ae.getActionCommand();
        if( command.compareTo("cut") == 0 ){
            cutTo(getToolkit().getSystemClipboard());
        }else if( command.compareTo("copy") == 0 ){
            copyTo(getToolkit().getSystemClipboard());
        }else if( command.compareTo("paste") == 0 ){
            pasteFrom(getToolkit().getSystemClipboard().getContents(this));
        }else if( command.compareTo("insert_row") == 0 ){
            CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
            CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

            Vector tv;
            int startRow = cellA.getRow();
            int endRow = cellB.getRow();
            TableModel tm = getModel();
            try{
                DefaultTableModel dtm = (DefaultTableModel)tm ;
                for( int i = 0; i < (endRow - startRow + 1); i++ ){
                    if( rowFactory != null ){
                        tv = rowFactory.getRowValues( convertRowIndexToModel( startRow + i ) );
                    }else{
                        tv = new Vector( getColumnCount() );
                        for( int j = 0; j < getColumnCount(); j++ ){
                            Object tOb = getModel().getValueAt( convertRowIndexToModel( startRow > 0 ? startRow - 1 : startRow ), convertColumnIndexToModel( j ) );
                            if( tOb instanceof String ) tv.add( "" );
                            else if( tOb instanceof DoubleValue ){
                                DoubleValue dv = new DoubleValue( (DoubleValue) tOb );
                                dv.clear();
                                tv.add( dv );
                            }else if( tOb instanceof IntValue ){
                                IntValue iv = new IntValue( (IntValue) tOb );
                                iv.clear();
                                tv.add( iv );
                            }else if( tOb instanceof ChoiceValue ){
                                ChoiceValue cv = new ChoiceValue( (ChoiceValue) tOb );
                                cv.clear();
                                tv.add( cv );
                            }else if( tOb instanceof IntRangeValue ){
                                IntRangeValue irv = new IntRangeValue( (IntRangeValue) tOb );
                                irv.reset();
                                tv.add( irv );
                            }else if( tOb instanceof ParameterValue ){
                                ParameterValue pv = new ParameterValue( (ParameterValue) tOb );
                                pv.getNumber().setUndefined();
                                tv.add( pv );
                            }
                        }
                    }
                    dtm.insertRow( convertRowIndexToModel( startRow + i ), tv );
                }
            }catch( ClassCastException cce ){ }

        }else if( command.compareTo("delete_row") == 0 ){
            CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
            CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

            int startRow = cellA.getRow();
            int endRow = cellB.getRow();
            int modelStartRow = convertRowIndexToModel( startRow );
            if( getModel() instanceof DefaultTableModel ){
                DefaultTableModel model = (DefaultTableModel)getModel();
                for( int i = 0; i < (endRow - startRow + 1); i++ ){
                   model.getDataVector().removeElementAt(modelStartRow);
                }
                model.fireTableRowsDeleted(startRow, endRow);
            }
        }else if( command.compareTo("append_row") == 0 ){
            appendRows( 1 );
        }else if( command.compareTo("clear") == 0 ){
            clearSelectedCells();
        }else if( command.compareTo("fill") == 0 ){
            FillDialog.create(this, selectionNumeric).setVisible(true);
        }else if( command.compareTo("export") == 0 ){
            ExportDialog.create(this, exportSource != null ? Optional.of(exportSource) : Optional.empty())
                .setVisible(true);
        }
    }

    /* Mouse Listeners */
    @Override
    public void mouseClicked( MouseEvent me ){

        if( me.isConsumed() ) return;

        if( SwingUtilities.isRightMouseButton( me ) ){
            if( !popupEnabled ) return;

            if( isEditing() ){
                TableCellEditor tce = getCellEditor();
                try{
                    tce.stopCellEditing();
                }catch( NullPointerException npe ){ }
            }
            if( getSelectedRowCount() < 1 || getSelectedColumnCount() < 1 ){
                int col = this.columnAtPoint( me.getPoint() );
                int row = this.rowAtPoint( me.getPoint() );
                setRowSelectionInterval( row, row );
                setColumnSelectionInterval( col, col );
            }

            CellContents cellA = new CellContents( selectionTopRow(), selectionLeftColumn(), getValueAt( selectionTopRow(), selectionLeftColumn() ) );
            CellContents cellB = new CellContents( selectionBottomRow(), selectionRightColumn(), getValueAt( selectionBottomRow(), selectionRightColumn() ) );

            int fromCol = cellA.getColumn();
            int toCol = cellB.getColumn();

            boolean[] map = new boolean[(toCol - fromCol + 1)];
            for( int i = 0; i < map.length; i++ ) map[i] = false;

            int iter = 0;

            int iModel = convertRowIndexToModel( cellA.getRow() );
            for( int col = fromCol; col <= toCol; col++ ){
                int jModel = convertColumnIndexToModel( col );
                Object o = getModel().getValueAt( iModel, jModel );
                if( o instanceof DoubleValue ){
                    map[iter] = true;
                }else if( o instanceof IntValue ){
                    map[iter] = true;
                }else if( o instanceof ParameterValue ){
                    map[iter] = true;
                }else if( o instanceof String ){
                    String s = o.toString().trim();
                    if( s.length() == 0 ){
                        map[iter] = true;
                    }else{
                        try{
                            DecimalFormat format = new DecimalFormat();
                            if( format.parse( s ) != null ){
                                map[iter] = true;
                            }
                        }catch( Exception e ){ }
                    }
                }else if( o instanceof ParameterValue ){
                    map[iter] = true;
                }
                iter++;
            }

            selectionNumeric = true;
            for( int i = 0; i < map.length; i++ ){
                if( !map[i] ){
                    selectionNumeric = false;
                    break;
                }
            }

            if( hasEditableCells() ){
                fillItem.setEnabled( fillAllowed && getSelectedRowCount() > 0 );
            }else{
                fillItem.setEnabled( false );
            }

            exportItem.setEnabled( getSelectedRowCount() > 0 );

            // clearing is only allowed when a selected column is editable
            boolean doINeedToDisableDelete = false;
            try{
                ColumnFlags dvs = (ColumnFlags)getModel();
                int[] cols = getSelectedColumns();
                for( int j = 0; j < cols.length; j++ ){
                    if( dvs.isColumnEditable( convertColumnIndexToModel( cols[j] ) ) ){
                        doINeedToDisableDelete = true;
                        break;
                    }
                }
            }catch( ClassCastException cce ){
                doINeedToDisableDelete = true;
            }
            if( doINeedToDisableDelete ){
                clearItem.setEnabled( getSelectedRowCount() > 0 );
            }else{
                clearItem.setEnabled( false );
            }

            boolean doINeedToDisableCut = false;
            try{
                ColumnFlags dvs = (ColumnFlags)getModel();
                if( dvs.isColumnEditable( convertColumnIndexToModel( getSelectedColumn() ) )
                        && ErrorProcessor.canProjectFilesBeSaved() )
                	doINeedToDisableCut = true;
            }catch( ClassCastException cce ){
                doINeedToDisableCut = true;
            }
            if( doINeedToDisableCut ){
                cutItem.setEnabled( getSelectedRowCount() > 0 );
                if( getSelectedRowCount() >= 1 && getSelectedColumnCount() >= 1 ) pasteItem.setEnabled( true );
                else pasteItem.setEnabled( false );
            }else{
                cutItem.setEnabled( false );
                pasteItem.setEnabled( false );
            }

            if( getSelectedRowCount() > 0 && getSelectedColumnCount() > 0 )
                copyItem.setEnabled( true );
            else copyItem.setEnabled( false );

            int x = me.getX();
            int y = me.getY();

            // keep the popup above the bottom of the screen
            Dimension d = popupMenu.getPreferredSize();
            Rectangle winRec = ResultWindowManager.getDefaultScreenBounds();
            Point p = this.getLocationOnScreen();
            int dy = winRec.height - (p.y + y + d.height + 50);
            if( dy < 0 ) y += dy;

            Component parent = getEditorComponent();
            if( parent != null && me.getSource() == this ){
                parent = null;
            }

            if( parent != null && isEditing() ) popupMenu.show( parent, x, y );
            else popupMenu.show( this, x, y );
        }else{

            if( popupMenu.isVisible() ){
                popupMenu.setVisible( false );
            }
            if( me.getClickCount() >= 2 && doubleClickListener != null ){
                int rIndex = getSelectionModel().getLeadSelectionIndex();
                int cIndex = getSelectedColumn();

                List<Object> tv = new ArrayList<Object>( 5 );
                TableModel model = getModel();
                for( int i = 0; i < model.getColumnCount(); i++ ){
                    tv.add( model.getValueAt( rIndex, i ) );
                }

                doubleClickListener.updateRows( tv, cIndex );
            }
        }
        me.consume();
    }

    @Override
    public void mouseEntered( MouseEvent me ){ }

    @Override
    public void mouseExited( MouseEvent me ){ }

    @Override
    public void mousePressed( MouseEvent me ){ }

    @Override
    public void mouseReleased( MouseEvent me ){ }

    /* KeyListener listener */
    @Override
    public void keyPressed( KeyEvent ke ){ }

    @Override
    public void keyReleased( KeyEvent ke ){ }

    /**
     * Passes Ctrl+V and Delete typed in a cell editor on to the table.
     */
    @Override
    public void keyTyped( KeyEvent ke ){
        if( ke.isConsumed() ) return;

        if( ke.getID() == KeyEvent.KEY_TYPED ){
            if( ke.getKeyChar() == '\u0016' && isEditing() ){
                TableCellEditor tce = getCellEditor();
                try{
                    tce.stopCellEditing();
                    processKeyEvent( ke );
                }catch( NullPointerException npe ){  }
            }else if( ke.getKeyChar() == KeyEvent.VK_DELETE ){
                if( isEditing() ){
                    TableCellEditor tce = getCellEditor();
                    try{
                        tce.stopCellEditing();
                    }catch( NullPointerException npe ){  }
                }
                this.processKeyEvent( ke );
            }
        }
    }

    /**
     * Process key events
     */
    @Override
    public void processKeyEvent( KeyEvent ke ){
        super.processKeyEvent( ke ); // do this first to ensure all other registered listeners have been processed.

        if( ke.isConsumed() ) return;

        if( ke.getID() == KeyEvent.KEY_PRESSED ){
            if( isEditing() ){
                Component c = getEditorComponent();
                if( c instanceof Preparable )	((Preparable)c).reset();
            }
        }else if( ke.getID() == KeyEvent.KEY_RELEASED ){
            if( ke.getKeyChar() == KeyEvent.VK_DELETE ){
                stopEditing( false );
                clearSelectedCells();
                ke.consume();
            }
         }else if( ke.getID() == KeyEvent.KEY_TYPED ){ // control characters for cut, copy and paste
            if( ke.getKeyChar() == '\u0018' ){
                cutTo( getToolkit().getSystemClipboard() );
                ke.consume();
            }else if( ke.getKeyChar() == '\u0003' ){
                copyTo( getToolkit().getSystemClipboard() );
                ke.consume();
            }else if( ke.getKeyChar() == '\u0016' ){
                pasteFrom( getToolkit().getSystemClipboard().getContents( this ) );
                ke.consume();
            }else if( typeToSearch && getRowSelectionAllowed() ){
                // goes to the first row whose first column begins with the typed text.
                String s = String.valueOf( ke.getKeyChar() );
                if(
                    Pattern.compile( "[a-zA-Z0-9]" ).matcher( s ).matches()
                ){
                    if( ke.isShiftDown() ) searchPrefix = searchPrefix.concat( s );
                    else searchPrefix = s;

                    DefaultTableModel dfm = (DefaultTableModel) getModel();
                    int rows = dfm.getRowCount();
                    int row = -1;

                    for( int i = 0; i < rows; i++ ){
                        try{
                            Object o = dfm.getValueAt( i, 0 ); // first column
                            String temp = (String) o;
                            if( temp.startsWith( searchPrefix ) ){
                                row = i;
                                break;
                            }else if( temp.toLowerCase().startsWith( searchPrefix.toLowerCase() ) ){
                                row = i;
                                break;
                            }
                        }catch( ClassCastException cce ){ }
                    }
                    if( row >= 0 ){
                        setRowSelectionInterval( row, row );
                        scrollRectToVisible(
                            new Rectangle(
                                getCellRect( row, 0, true )
                            )
                        );
                    }
                }
            }
        }
    }

    private Object linearInterpolate( boolean[][] zeroedArray, int yStart, int xStart, int y, int x ){
        if( !zeroedArray[y - yStart][x - xStart] ) return getValueAt( (y - yStart), (x - xStart) );

        //find previous not-null value in y
        int upperY = -1;
        for( int i = y - yStart; i >= 0; i-- ){
            if( !zeroedArray[i][x - xStart] ){
                upperY = i;
                break;
            }
        }

        //find next not-null value in y
        int lowerY = -1;
        for( int i = y - yStart; i < zeroedArray.length; i++ ){
            if( !zeroedArray[i][x - xStart] ){
                lowerY = i;
                break;
            }
        }

        double m;
        if( upperY != -1 && lowerY != -1 ) m = ((double) (y - yStart - upperY)) / ((double) (lowerY - upperY));
        else return null;

        Object upperVal = getValueAt( upperY + yStart, x );
        Object lowerVal = getValueAt( lowerY + yStart, x );

        Object val = null;
        if( upperVal instanceof String ){
            double up = NumberUtils.parseNumber( (String) upperVal );
            double down = NumberUtils.parseNumber( (String) lowerVal );
            if( Double.isNaN( up ) || Double.isNaN( down ) ) return val;
            val = ParameterValue.fromValue(
                up + m * (down - up),
                Math.max( decimalPlaces( (String) upperVal ), decimalPlaces( (String) lowerVal ) )
            );
        }else if( upperVal instanceof DoubleValue ){
            double increment = m * (((DoubleValue) lowerVal).getValue() - ((DoubleValue) upperVal).getValue());
            double newVal = ((DoubleValue) upperVal).getValue() + increment;
            val = new DoubleValue( newVal );
        }else if( upperVal instanceof IntValue ){
            double increment = m * (((IntValue) lowerVal).getValue() - ((IntValue) upperVal).getValue());
            int newVal = ((IntValue) upperVal).getValue() + (int) increment;
            val = new IntValue( newVal );
        }else if( upperVal instanceof ParameterValue ){
            ParameterValue upper = (ParameterValue)upperVal;
            ParameterValue lower = (ParameterValue)lowerVal;
            double increment = m * (lower.getNumber().value() - upper.getNumber().value());
            double newVal = upper.getNumber().value() + increment;
            int precision = Math.max( upper.getNumber().precision(), lower.getNumber().precision() );
            val = new ParameterValue( upper );
            ((ParameterValue)val).setValue( newVal, precision );
        }
        return val;
    }

    private Object sineInterpolate( boolean[][] zeroedArray, int yStart, int xStart, int y, int x ){
        if( !zeroedArray[y - yStart][x - xStart] ) return getValueAt( (y - yStart), (x - xStart) );

        //find previous not-null value in y
        int upperY = -1;
        for( int i = y - yStart; i >= 0; i-- ){
            if( !zeroedArray[i][x - xStart] ){
                upperY = i;
                break;
            }
        }

        //find next not-null value in y
        int lowerY = -1;
        for( int i = y - yStart; i < zeroedArray.length; i++ ){
            if( !zeroedArray[i][x - xStart] ){
                lowerY = i;
                break;
            }
        }

        double m;
        if( upperY != -1 && lowerY != -1 ) m = ((double) (y - yStart - upperY)) / ((double) (lowerY - upperY));
        else return null;

        Object upperVal = getValueAt( upperY + yStart, x );
        Object lowerVal = getValueAt( lowerY + yStart, x );

        Object val = null;
        if( upperVal instanceof String ){
            double up = NumberUtils.parseNumber( (String) upperVal );
            double down = NumberUtils.parseNumber( (String) lowerVal );
            if( Double.isNaN( up ) || Double.isNaN( down ) ) return val;
            double coeff = 0;
            double previous = 0;
            if( up < down ){
                previous = up;
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                up = up + coeff * (down - up);
            }else{
                previous = down;
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                up = up - coeff * (up - down);
            }
            val = ParameterValue.fromValue(
                up,
                Math.max( decimalPlaces( (String) upperVal ), decimalPlaces( (String) lowerVal ) )
            );
        }else if( upperVal instanceof DoubleValue ){
            DoubleValue dvUpper = (DoubleValue) upperVal;
            DoubleValue dvLower = (DoubleValue) lowerVal;
            double coeff = 0;
            double newVal = 0;
            if( dvUpper.getValue() < dvLower.getValue() ){
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                newVal = dvUpper.getValue() + coeff * (dvLower.getValue() - dvUpper.getValue());
            }else{
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                newVal = dvUpper.getValue() - coeff * (dvUpper.getValue() - dvLower.getValue());
            }
            val = new DoubleValue( newVal );
        }else if( upperVal instanceof IntValue ){
            IntValue intUpper = (IntValue) upperVal;
            IntValue intLower = (IntValue) lowerVal;
            double coeff = 0;
            int newVal = 0;
            if( intUpper.getValue() < intLower.getValue() ){
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                newVal = intUpper.getValue() + (int)( coeff * (intLower.getValue() - intUpper.getValue()) );
            }else{
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                newVal = intUpper.getValue() - (int)( coeff * (intUpper.getValue() - intLower.getValue()) );
            }
            val = new IntValue( newVal );
        }else if( upperVal instanceof ParameterValue ){
            ParameterValue dvUpper =(ParameterValue) upperVal;
            ParameterValue dvLower = (ParameterValue) lowerVal;
            double coeff = 0;
            double newVal = 0;
            if( dvUpper.getNumber().value() < dvLower.getNumber().value() ){
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                newVal = dvUpper.getNumber().value() + coeff * (dvLower.getNumber().value() - dvUpper.getNumber().value());
            }else{
                coeff = 0.5 * (Math.sin( m * Math.PI - (Math.PI / 2.0f) ) + 1.0f);
                newVal = dvUpper.getNumber().value() - coeff * (dvUpper.getNumber().value() - dvLower.getNumber().value());
            }
            int precision = Math.max( dvUpper.getNumber().precision(), dvLower.getNumber().precision() );
            val = new ParameterValue( dvUpper );
            ((ParameterValue)val).setValue( newVal, precision );
        }
        return val;
    }

    private Object geometricInterpolate( boolean[][] zeroedArray, int yStart, int xStart, int y, int x ){
        if( !zeroedArray[y - yStart][x - xStart] ) return getValueAt( (y - yStart), (x - xStart) );

        //find previous not-null value in y
        int upperY = -1;
        for( int i = y - yStart; i >= 0; i-- ){
            if( !zeroedArray[i][x - xStart] ){
                upperY = i;
                break;
            }
        }

        //find next not-null value in y
        int lowerY = -1;
        for( int i = y - yStart; i < zeroedArray.length; i++ ){
            if( !zeroedArray[i][x - xStart] ){
                lowerY = i;
                break;
            }
        }

        double m;
        if( upperY != -1 && lowerY != -1 ) m = ((double) (y - yStart - upperY)) / ((double) (lowerY - upperY));
        else return null;

        Object upperVal = getValueAt( upperY + yStart, x );
        Object lowerVal = getValueAt( lowerY + yStart, x );

        Object val = null;
        if( upperVal instanceof String ){
            double up = NumberUtils.parseNumber( (String) upperVal );
            double down = NumberUtils.parseNumber( (String) lowerVal );
            if( Double.isNaN( up ) || Double.isNaN( down ) ) return val;
            double increment = m * (Math.log( down ) - Math.log( up ));
            double newVal = Math.exp( Math.log( up ) + increment );
            val = ParameterValue.fromValue(
                newVal,
                Math.max( decimalPlaces( (String) upperVal ), decimalPlaces( (String) lowerVal ) )
            );
        }else if( upperVal instanceof DoubleValue ){
            double increment = m * (Math.log( ((DoubleValue) lowerVal).getValue() ) - Math.log( ((DoubleValue) upperVal).getValue() ));
            double newVal = Math.exp( Math.log( ((DoubleValue) upperVal).getValue() ) + increment );
            val = new DoubleValue( newVal );
        }else if( upperVal instanceof IntValue ){
            double increment = m * (Math.log( ((IntValue) lowerVal).getValue() ) - Math.log( ((IntValue) upperVal).getValue() ));
            int newVal = (int) (Math.exp( Math.log( ((IntValue) upperVal).getValue() ) + increment ));
            val = new IntValue( newVal );
        }else if( upperVal instanceof ParameterValue ){
            ParameterValue upper = (ParameterValue)upperVal;
            ParameterValue lower = (ParameterValue)lowerVal;
            double increment = m * (Math.log( lower.getNumber().value() ) - Math.log( upper.getNumber().value() ));
            double newVal = Math.exp( Math.log( upper.getNumber().value() ) + increment );
            int precision = Math.max( upper.getNumber().precision(), lower.getNumber().precision() );
            val = new ParameterValue( upper );
            ((ParameterValue)val).setValue( newVal, precision );
        }
        return val;
    }

    /**
     * Create an array that represents the selected area of the grid, where
     * a cell is true if it holds no value yet.
     */
    private boolean[][] createSelectionMask( int yStart, int yFin, int xStart, int xFin ){
        Object obj;
        boolean[][] map = new boolean[yFin - yStart + 1][xFin - xStart + 1];

        for( int y = yStart; y <= yFin; y++ ){
            for( int x = xStart; x <= xFin; x++ ){
                obj = getValueAt( y, x );
                if( obj instanceof String ){
                    String temp = (String) obj;
                    if( temp.length() == 0 ) map[y - yStart][x - xStart] = true;
                    else map[y - yStart][x - xStart] = false;
                }else if( obj instanceof DoubleValue ){
                    DoubleValue dv = (DoubleValue) obj;
                    if( !dv.isValid() ) map[y - yStart][x - xStart] = true;
                    else map[y - yStart][x - xStart] = false;
                }else if( obj instanceof IntValue ){
                    IntValue vi = (IntValue) obj;
                    if( !vi.isValid() ) map[y - yStart][x - xStart] = true;
                    else map[y - yStart][x - xStart] = false;
                }else if( obj instanceof ParameterValue ){
                    ParameterValue pv = (ParameterValue)obj;
                    if( !pv.isValid() ) map[y - yStart][x - xStart] = true;
                    else map[y - yStart][x - xStart] = false;
                }
            }
        }
        return map;
    }

    private int decimalPlaces( String s ){
        int places = 0;

        if( s.indexOf( "." ) >= 0 ) places = s.length() - s.indexOf( "." ) - 1;
        else if( s.indexOf( "," ) >= 0 ) places = s.length() - s.indexOf( "," ) - 1;
        return places;
    }

    private boolean containsListener( EventListener[] el ){
        boolean contains = false;
        for( int i = 0; i < el.length; i++ ){
            if( el[i].equals( this ) ){
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public Font getFont(){ return defaultFont; }

	@Override
	public void refresh() {
		int nCol = getColumnCount();
		int nRow = getRowCount();
		
		for( int c = 0; c < nCol; c++ ) {
			for( int r = 0; r < nRow; r++ ) {
				TableCellEditor rc = getCellEditor( r, c );
				if( rc instanceof Disposable2 ) {
					((Disposable2)rc).refresh();
				}
			}
		}
		
		TableModel model = getModel();
		if( model instanceof Disposable2 ) {
			((Disposable2)model).refresh();
		}				
	}
}
