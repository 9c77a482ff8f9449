/*
 * Shows a grid mapping as a table of raster values and mapped values, and writes edits back
 * through a data source. The constructor picks the table by mapping mode. Indexed mappings use
 * their stored values or, when those are empty, the distinct cell values read from the raster.
 * Range mappings get a fixed placeholder table, and any other mode leaves the panel empty. On
 * apply, an indexed table is read back into a map, set on the mapping and saved to the data
 * source.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gridmapping.GridMapping;
import hms.model.data.gridmapping.GridMappingType;
import hms.model.data.gridmapping.IndexedGridMapping;
import app.raster.io.AbstractRaster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ValueMapperPanel
	extends BasePanel
  {
    private static final Logger logger =
    	Logger.getLogger(ValueMapperPanel.class.getName());
    /**
     * These headers are also lookup keys: readMappingTable finds its columns by these same
     * strings, so buildTable must name the model's columns with them.
     */
    private static final String rasterValueHeader =
    		Messages.getText("ValueMapperTable_RasterValue");
    private static final String mappedValueHeader =
    		Messages.getText("ValueMapperTable_MappedValue");
    private final GridMapping source;
    private final DataSourceFactory dataSource;
    private final JTable table;

    public ValueMapperPanel(
    		final GridMapping mappingCopy,
    		final DataSourceFactory dataSource)
    {
    	this.source= mappingCopy;
    	this.dataSource= dataSource;
    	final GridMappingType type= mappingCopy.getMode();

    	// Only the indexed branch builds a ResultsTable. storeMapping casts the table to that
    	// type, which holds because apply calls it only for indexed mappings.
    	if(GridMappingType.INDEXED.equals(type))
    		table= tableFromSource((IndexedGridMapping)mappingCopy);
    	else if(GridMappingType.RANGES.equals(type))
    		table= emptyTable();
    	else table= null;

      // For modes other than indexed and ranges, no components are added and the panel stays
      // blank.
      if(table == null)
        return;
      final JScrollPane scroll= new JScrollPane(table);
      scroll.getVerticalScrollBar().setUnitIncrement(15);
      setLayout(new BorderLayout());
      add(scroll, BorderLayout.CENTER);
    }

    @Override
    public void reload()
    {/*nop*/}

    @Override
    public void dispose()
    {/*nop*/}

    /**
     * Reports if the panel's given NodeType needs saving; this panel
     * always reports that it does.
     *
     * @param type not used
     */
    @Override
    public boolean needsSave(final NodeType type)
    {return true;}

    /**
     * Stores the indexed value mapping into its data source.
     */
    @Override
    public boolean apply()
    {
    	// Range tables are never read back, so a ranges mapping keeps its stored state.
    	if(GridMappingType.INDEXED.equals(source.getMode()))
	    	storeMapping();
      return true;
    }

  	@SuppressWarnings("boxing") // row index & mapped double
  	private Map<Integer,Double> readMappingTable()
  	{
  		final TableModel model= table.getModel();
  		final int rasterValueCol=
  			table.getColumn(rasterValueHeader).getModelIndex();
  		final int mappedValueCol=
  			table.getColumn(mappedValueHeader).getModelIndex();
  		final Map<Integer,Double> map=
  			new HashMap<Integer,Double>();
  		Object rasterVal, mappedVal;
  		int intRasterVal;
  		double doubleMppedVal;

  		// Builds one entry per row, and a later row with the same raster value overwrites an
  		// earlier one.
  		for(int row=0; row<model.getRowCount(); row++)
  		{
  			rasterVal= model.getValueAt(row,rasterValueCol);
  			if(rasterVal instanceof Integer)
  				intRasterVal= (Integer)rasterVal;
  			else
  			{
  				// Every row whose raster cell is not an Integer shares the key Integer.MIN_VALUE,
  				// so several such rows collapse into the last one's mapped value.
  				intRasterVal= Integer.MIN_VALUE;
  				logger.log(Level.WARNING, "Raster Value not Found, or Invalid");
  			}

  			mappedVal= model.getValueAt(row,mappedValueCol);
  			if(mappedVal instanceof Double)
  				doubleMppedVal= (Double)mappedVal;
  			else
  			{
  				// Edited cells may hold text. "2.5" parses to 2.5, while a blank cell or a null
  				// cell (String.valueOf gives "null") throws and becomes NaN.
  				try
  				{doubleMppedVal= Double.parseDouble(String.valueOf(mappedVal));}
  				catch(final NumberFormatException nx)
  				{doubleMppedVal= Double.NaN;}
  				// NaN marks a missing or unparseable mapped value
  			}

  			map.put(intRasterVal, doubleMppedVal);
  		}

  		return map;
  	}

    @SuppressWarnings("boxing")
  	private ResultsTable tableFromSource(final IndexedGridMapping gridMapping)
  	{
  		final Map<Integer,Double> indexedMap= gridMapping.getValues();
  		// An empty stored mapping is seeded from the raster's own cell values, so the user has
  		// rows to fill in.
  		final Map<Integer,Double> effectiveMap=
  			indexedMap.isEmpty()? defaultIndexMap(): indexedMap;

  		return buildTable(effectiveMap);
  	}

  	private void storeMapping()
  	{
  		final ResultsTable resultsTable= (ResultsTable)table;
  		// Editing is stopped and the model snapshotted before the table is read, so the saved map
  		// reflects the model's latest values.
  		resultsTable.stopEditing(true);
  		((CachedTableModel)resultsTable.getModel()).snapshotCache();
  		revalidate();
  		repaint();
  		final Map<Integer,Double> map= readMappingTable();
  		final IndexedGridMapping gridMapping= (IndexedGridMapping)source;
  		gridMapping.setValues(map);
  		gridMapping.save(dataSource);
  	}

  	private Map<Integer,Double> defaultIndexMap()
  	{
  		// Without a valid data source there is no raster to read, so the table starts with no
  		// rows.
  		if(!DataSourceFactory.isValid(dataSource))
  		{
  			logger.warning(()->"No Index Map: Invalid Data Source");
  			return Collections.emptyMap();
  		}
  		final Set<Integer> rasterValues= new HashSet<>();

  		try(final AbstractRaster raster= AbstractRaster.open(dataSource);)
  		{
  			final double[] data= raster.readDoubleData();
  			// The cast truncates toward zero and the set drops repeats. For example, cells 2.0,
  			// 2.7 and -1.5 give the keys 2 and -1.
  			for(final double cell: data)
  				rasterValues.add((int)cell);
  		}
  		catch(final IOException iox)
  		{logger.log(Level.SEVERE, iox, iox::getMessage);}

  		// After a read error, the values gathered so far are still used. Each key maps to null,
  		// which buildTable shows as a blank mapped value.
  		final Map<Integer, Double> freshValueMap= new HashMap<>();
  		rasterValues.forEach((v)->freshValueMap.put(v, null));

  		return freshValueMap;
  	}

  	private ResultsTable buildTable(final Map<Integer,Double> valueMap)
  	{
  		// The TreeMap orders keys ascending, and its values iterate in the same order, so row i of
  		// both columns belongs to one entry.
  		final Map<Integer,Double> sortedMap= new TreeMap<>(valueMap);
  		final Vector<Integer> rasterValues= new Vector<>(sortedMap.keySet());
  		// Null, NaN and -3.4028234663852886E38 are all shown blank. A blank cell is read back as
  		// NaN, not as the value it replaced.
  		final Vector<String> mappedValues=
  			sortedMap.values().stream()
  				.map((v)->
  					(v==null || v.isNaN() || v.equals(Double.valueOf(-3.4028234663852886E38)))?
  						"": v.toString())
  				.collect(Collectors.toCollection(Vector::new));;
  		final CachedTableModel tableModel= new CachedTableModel();
  		tableModel.addColumn(rasterValueHeader, rasterValues);
  		tableModel.addColumn(mappedValueHeader, mappedValues);
  		// Raster values are the map keys, so only the mapped column accepts edits.
  		tableModel.setColumnEditable(false, 0);
  		tableModel.snapshotCache();

  		final ResultsTable newTable= new ResultsTable(tableModel);

  		newTable.applySortMode(0);

  		final DefaultTableCellRenderer tableHeaderCellRenderer=
  			new DefaultTableCellRenderer();
  		try
  		{tableHeaderCellRenderer.setBackground(
  			UIManager.getColor("TableHeader.background"));}
  		catch (NullPointerException e)
  		{tableHeaderCellRenderer.setBackground(Color.lightGray);}

  		final TableColumn col0= newTable.getColumnModel().getColumn(0);
  		col0.setCellRenderer(tableHeaderCellRenderer);

  		final TableColumn col1= newTable.getColumnModel().getColumn(1);
  		col1.setCellEditor(
	  		new ComponentCellEditor(new AlignedTextField()));
  		final AlignedCellRenderer cellRenderer= new AlignedCellRenderer();
  		cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
  		cellRenderer.setEditableOnly(true);
  		col1.setCellRenderer(cellRenderer);

  		col0.setMinWidth(75);
  		col0.setPreferredWidth(250);
  		col0.setMaxWidth(600);

  		col1.setMinWidth(75);
  		col1.setPreferredWidth(250);
  		col1.setMaxWidth(600);
  		newTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

  		return newTable;
  	}

    private JTable emptyTable()
    {
    	final DefaultTableModel model= new DefaultTableModel();
    	// Builds 100 strings from 1000 to 20800 in steps of 200, and the same list fills all three
    	// columns, so each row repeats one number three times.
    	final List<String> rangeMap=	// placeholder rows; ranges are not read from the source
    		IntStream.iterate(1000, (v)->v+200)
    			.limit(100)
    			.mapToObj(Integer::toString)
    			.collect(Collectors.toList());
    	model.addColumn("Raster Value > or =", new Vector<String>(rangeMap));
    	model.addColumn("Raster Value <", new Vector<String>(rangeMap));
    	model.addColumn("Mapped Value", new Vector<String>(rangeMap));
    	return new JTable(model);
    }
  }
