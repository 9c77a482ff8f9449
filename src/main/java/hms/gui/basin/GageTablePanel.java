package hms.gui.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryCopier;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.variant.TimeWindow;
import hms.util.DateFormatter;
import hms.util.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * <p/>
 * Panel for displaying and editing the contents of the current gage.
 * <p/>
 * <p/>
 * Column 0 contains the time of the value, column 1 contains the value.
 * </p>
 */

public class GageTablePanel extends GageUnitLabel
{
	/**
	 * Used only to ask whether saving is permitted. If it is not, the table is locked regardless
	 * of the record.
	 */
	private DataSource2 gage2;
	/** The time-series with the values to display in this panel. */
	private DataEntry entry;
	/** The time window of the displayed values. */
	TimeWindow timeWindow;
	/** The gage type of the displayed entry. */
	private GageType dataType;
	/** This class's table of values. */
	ResultsTable table;

	/** Manages update events accepted for this class. */
	private GageTableListener tableListener;

	/**
	 * <p/>
	 * Constructor.
	 * </p>
	 * <p/>
	 * <p/>
	 * Initializes members for allocation by loadTable() and sets up listener
	 * for data changes.
	 * </p>
	 *
	 * @param selectedEntry The data entry to be displayed in this instance.
	 * @param window        The time window of the displayed values.
	 * @param source        The data source that holds the entry.
	 * @see #loadTable
	 */
	public GageTablePanel(DataEntry selectedEntry, TimeWindow window, DataSource2 source)
		{
		super(selectedEntry);
		this.gage2 = source;
		this.entry = selectedEntry;
		this.timeWindow = window;
		this.dataType = this.entry.getGageType();
		// The listener is attached before loading. loadTable returns before the rows exist, so
		// table stays null until buildTable later runs on the event thread.
		this.tableListener = new GageTableListener(this, this, this.entry);
		this.loadTable();
		} // GageTablePanel

	/**
	 * <p/>
	 * Reports if there are any changes for this class.
	 * </p>
	 *
	 * @param tag Type of component to consider.
	 * @return True if values in the panel have been changed.
	 */
	@Override
	public boolean needsSave(NodeType tag)
		{
		// Only GAGE nodes can report changes. The result relies on initCellFlags returning true
		// when a cell was edited.
		if (tag.equals(NodeType.GAGE))
			{
			CachedTableModel datum = (CachedTableModel) this.table.getModel();
			if (datum.isModified())
				{
				return true;
				} // if needed
			else
				{
				return false;
				} // else nothing to do
			}
		else
			{
			return false;
			} // not gage
		} // needsSave

	/**
	 * <p/>
	 * Drops references and disposes of associated classes.
	 * </p>
	 * <p/>
	 * <p/>
	 * Releases the model update listener/client.
	 * </p>
	 *
	 * @see #tableListener
	 */
	@Override
	public void dispose()
		{
		// The listener is detached first so no model event refreshes this panel after the
		// references below are cleared.
		if (this.tableListener != null)
			{
			this.tableListener.detach();
			this.tableListener = null;
			} // listeners
		this.gage2 = null;
		this.entry = null;
		this.timeWindow = null;
		this.dataType = null;
		// Set last. Queued runnables and a late reloadRows test this flag and do nothing.
		this.disposed = true;
		} // dispose

	/**
	 * <p/>
	 * Creates a table displayed to the user to change values.
	 * </p>
	 * <p/>
	 * <p/>
	 * Column 0 displays the time of each value, column 1 displays each value.
	 * </p>
	 * <p/>
	 * <p/>
	 * Called by the constructor.
	 * </p>
	 *
	 * @see #columnNames()
	 * @see ResultsTable
	 */
	public void loadTable()
		{
		// Rows are built off the event thread. buildTable receives them later on the event thread.
		this.loadRowsAsync(this::buildTable);
		} // loadTable

	private void buildTable(Object[][] rows)
		{
		// The first load can finish after dispose. In that case the rows are discarded.
		if (this.disposed)
			{
			return;
			} // do nothing
		// Column 0 holds the time label and column 1 the value text.
		CachedTableModel model = new CachedTableModel(rows, this.columnNames());
		this.table = new ResultsTable(model);
		this.configureColumnEditors();
		this.table.setCellSelectionEnabled(true);
		// updateEditorState queues its work, so the lock state takes effect after this method
		// returns.
		this.updateEditorState(this.isTableLocked());
		this.table.applySortMode(0);
		TableColumn tickle = this.table.getColumnModel().getColumn(0);
		// Both columns use the same limits: at least 75, preferably 250, at most 600 pixels wide.
		tickle.setMinWidth(75);
		tickle.setPreferredWidth(250);
		tickle.setMaxWidth(600);
		tickle = this.table.getColumnModel().getColumn(1);
		tickle.setMinWidth(75);
		tickle.setPreferredWidth(250);
		tickle.setMaxWidth(600);
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane atlanta = new JScrollPane(this.table);
		atlanta.setMinimumSize(new Dimension(80, 80));
		atlanta.setPreferredSize(new Dimension(80, 120));
		atlanta.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		atlanta.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		atlanta.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.setLayout(new BorderLayout());
		this.add(atlanta, BorderLayout.CENTER);
		}

	private void configureColumnEditors()
		{
		// reloadRows calls this again after setDataVector, which can rebuild the columns and drop
		// their editors and renderers.
		TableColumn tickle = this.table.getColumnModel().getColumn(0);
		tickle.setCellEditor(new ComponentCellEditor(new AlignedTextField()));
		AlignedCellRenderer renderer = new AlignedCellRenderer();
		// Times are aligned to the leading edge and values to the trailing edge.
		renderer.setHorizontalAlignment(SwingConstants.LEADING);
		renderer.setEditableOnly(true);
		tickle.setCellRenderer(renderer);
		tickle = this.table.getColumnModel().getColumn(1);
		tickle.setCellEditor(new ComponentCellEditor(new AlignedTextField()));
		renderer = new AlignedCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.TRAILING);
		renderer.setEditableOnly(true);
		tickle.setCellRenderer(renderer);
		}

	/** Save the changes made to the table values into the data entry.
	 * @return Always true.
	 */
	@Override
	public boolean apply()
		{
		// Any open edit is committed first, so the loop below reads the edited text.
		this.table.stopEditing(true);
		CachedTableModel datum = (CachedTableModel) this.table.getModel();
		// A locked or unchanged table writes nothing. Every path returns true.
		if (this.isTableLocked() || (! datum.isModified()))
			{
			return true;
			} // nothing to do
		// The listener is detached while writing so change events raised by the write do not reach
		// this panel. It is attached again afterwards.
		if (this.tableListener != null)
			{
			this.tableListener.detach();
			this.tableListener = null;
			} // listeners
		// One value per table row, indexed by row.
		final int stop = this.table.getRowCount();
		final double[] proxy = new double[stop];
		DssDataType family = this.entry.getDataType();
		ParameterValue parameter = new ParameterValue();
		int digits = 0;
		// The separator comes from the project model, so text parses the way it was displayed.
		final int separator = ProjectDataRegistry.getSettings().getDecimalSeparator();
		int index;
		for (index = 0; index < stop; index++)
			{
			String cellValue = NumberUtils.formatObject(datum.getValueAt(index, 1));
			// For PER_CUM and PER_AVER data, row 0 is always written as the marker, whatever the
			// cell holds.
			if (index == 0 && (family.equals(DssDataType.PER_CUM) || family.equals(DssDataType.PER_AVER)))
				{
				// This is the same marker isValidValue rejects, so the row reads back as a blank
				// cell.
				proxy[0] = -3.4028234663852886E38;
				}
			else if (! cellValue.isEmpty())
				{
				parameter.parseValue(cellValue, separator);
				// digits ends up as the largest precision among parsed cells. If the cells parse
				// with precisions 1 and 3, all values are written with 3.
				if (parameter.getFormat().precision() > digits)
					{
					digits = parameter.getFormat().precision();
					} // update max
				proxy[index] = parameter.value();
				}
			else
				{
				// Empty cells are written as the marker and read back blank.
				proxy[index] = -3.4028234663852886E38;
				}
			} // for each row
		DataEntryCopier.create(this.entry).writeValues(this.timeWindow, proxy, digits);
		this.tableListener = new GageTableListener(this, this, this.entry);
		return true;
		} // apply

	/**
	 * Reload values into the table display.
	 */
	@Override
	public void reload()
		{
		// This is asynchronous like loadTable. The model is replaced later on the event thread.
		this.loadRowsAsync(this::reloadRows);
		}

	private void reloadRows(Object[][] rows)
		{
		// The load can finish after dispose. In that case the rows are discarded.
		if (this.disposed)
			{
			return;
			} // do nothing
		CachedTableModel datum = (CachedTableModel) this.table.getModel();
		datum.setDataVector(rows, this.columnNames());
		datum.setRows(rows);
		this.configureColumnEditors();
		// Reloaded rows use alphabetic sort mode, whereas buildTable applies sort mode 0.
		this.table.setAlphabeticSortMode();
		this.updateEditorState(this.isTableLocked());
		} // reloadRows

	final void refreshTableLater()
		{
		// Only the header refresh is queued here. The values are reloaded separately.
		SwingUtilities.invokeLater(new RefreshTableRunnable(this));
		}

	private void updateEditorState(boolean locked)
		{
		// A data source that does not permit saving forces the lock, even when the record itself
		// is writable.
		if (! this.gage2.savePermitted())
			{
			locked = true;
			}
		boolean lockTable = locked;
		DssDataType dataFamily = this.entry.getDataType();
		// The data family is read now and carried to the runnable, which runs later on the event
		// thread.
		SwingUtilities.invokeLater(new UpdateEditorStateRunnable(this, lockTable, dataFamily));
		}

	final String[] columnNames()
		{
		// Header texts are "Time (units)" and the entry description. describe() is read on every
		// call, so refreshed headers follow the current entry.
		return new String[] { Messages.getText("GageTable_Time") + " (" + Messages.getText("GageTable_Units_Time")
		                      + ")", this.describe() };
		} // columnNames

	/** Build the rows off the event thread, then hand them to the consumer on the event thread. */
	private void loadRowsAsync(Consumer<Object[][]> onLoaded)
		{
		// The wait cursor is restored only inside the event-thread task, after the consumer has
		// run.
		Hms.hmsFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Consumer<Object[][]> tail =
				(Object[][] rows) ->
				SwingUtilities.invokeLater(() ->
				                           {
				                           onLoaded.accept(rows);
				                           Hms.hmsFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				                           });
		// buildRows runs on the common fork-join pool. It must touch only model objects, never
		// Swing components.
		CompletableFuture.supplyAsync(this::buildRows).thenAccept(tail);
		}

	private Object[][] buildRows()
		{
		// dispose can clear the fields on the event thread while the rows are built here, so each
		// is read once. Once dispose has cleared them, an empty row set is returned.
		final DataEntry entry = this.entry;
		final TimeWindow timeWindow = this.timeWindow;
		if (entry == null || timeWindow == null)
			{
			return new Object[0][0];
			}
		TimeSeriesContainer container = entry.getView().toContainer(timeWindow);
		// A null time array yields an empty stream, which falls through to the computed labels
		// below.
		String[] timeValues =
				Optional.ofNullable(container.getTimes())
						.map(HecTimeArray::timeArray)
						.stream()
						.flatMap(Arrays::stream)
						.map(HecTime::getLocalDateTime)
						.map(DateFormatter::formatDateTime)
						.toArray(String[]::new);
		if (timeValues.length == 0)
			{
			timeValues = buildTimeLabels(entry, timeWindow);
			}
		// A gage with no data yet reads no values array: every row then shows blank.
		double[] numbers = Optional.ofNullable(container.getValues()).orElse(new double[0]);
		final Object[][] matrix = new Object[timeValues.length][2];
		// A positive container precision wins. Otherwise the digits come from the gage type.
		int digits = container.precision > 0 ? container.precision : precisionFor(entry.getGageType());
		ParameterValue buffer = new ParameterValue();
		int row;
		for (row = 0; row < timeValues.length; ++row)
			{
			matrix[row][0] = timeValues[row];
			// Rows beyond the values array get NaN and show blank. With 10 labels and 8 values,
			// the last 2 rows are empty.
			double datum = row < numbers.length ? numbers[row] : Double.NaN;
			if (isValidValue(datum))
				{
				buffer.setValue(datum, digits);
				matrix[row][1] = buffer.toString();
				}
			else
				{
				matrix[row][1] = "";
				}
			} // for rows
		// Periodic entries always show an empty first value. This matches apply, which writes the
		// marker at row 0 for PER_CUM and PER_AVER.
		if (entry.isPeriodic())
			{
			matrix[0][1] = "";
			}
		return matrix;
		}

	private static boolean isValidValue(double proxy)
		{
		// The marker, NaN and both infinities all count as no value and display as empty text.
		return -3.4028234663852886E38 != proxy && !Double.isNaN(proxy) && !Double.isInfinite(proxy);
		}

	private int precisionFor(GageType gType)
		{
		// Types not listed below keep 4 digits.
		int digits = 4;
		if (gType.equals(GageType.PRECIP_GAGE))
			{
			digits = ProjectDataRegistry.getSettings().getDepthDigits();
			}
		else if (gType.equals(GageType.FLOW_GAGE))
			{
			digits = ProjectDataRegistry.getSettings().getFlowDigits();
			}
		else if (gType.equals(GageType.STAGE_GAGE))
			{
			digits = ProjectDataRegistry.getSettings().getElevationDigits();
			}
		else if (gType.equals(GageType.TEMPERATURE_GAGE))
			{
			digits = ProjectDataRegistry.getSettings().getTemperatureDigits();
			}
		else if (gType.equals(GageType.SEDIMENT_LOAD))
			{
			digits = ProjectDataRegistry.getSettings().getLoadDigits();
			}
		else if (gType.equals(GageType.CONCENTRATION))
			{
			digits = ProjectDataRegistry.getSettings().getConcentrationDigits();
			}
		return digits;
		}

	private boolean isTableLocked()
		{
		// The table is locked whenever the record behind the pathname is not writable.
		EntryType entryType = this.entry.getPathname().getEntryType();
		return !(entryType.isManualEntry() || entryType.isModifiableDss());
		}

	/** Build time labels from the window start, one per step in minutes. */
	private static String[] buildTimeLabels(DataEntry theBasin, TimeWindow window)
		{
		// getCount is used as the step in minutes. With a step of 15, the labels are start,
		// start+15 min, start+30 min, and so on to the end, as the read of stored values gives them.
		int step = theBasin.getIntervalMinutes();
		int rows = window.countSteps(step) + 1;
		String[] labels = new String[rows];
		LocalDateTime cursor = window.getStartTime().getLocalDateTime();
		int i;
		for (i = 0; i < rows; ++i)
			{
			labels[i] = DateFormatter.formatDateTime(cursor.plusMinutes((long) i * step));
			}
		return labels;
		}

	} // GageTablePanel
