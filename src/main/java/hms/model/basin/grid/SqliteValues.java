/*
 * Reads and writes per-cell parameter values for one basin through a single lazily opened JDBC
 * connection. Every operation first goes through openConnection and isTableMissing and quietly
 * does nothing when either fails. A writable instance creates the table on first open. Copies open
 * the same file read-only. Values sit in the basin's own unit system: loadRows and getValues
 * convert them on the way out, and saveRows upserts cells that have values and deletes cells whose
 * values are all missing.
 */
package hms.model.basin.grid;

import hms.db.ParameterSet;
import hms.db.TableSchema;
import hms.geo.BasinFileLocator;
import hms.geo.GeometryUtil;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.definition.GridIdentifier;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.DataType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.IncommensurableException;
import javax.measure.Unit;
import javax.measure.UnitConverter;

import tech.units.indriya.AbstractUnit;

/**
 * Stores per-cell parameter values for one basin in a SQLite table, one row per (name, index_i,
 * index_j). A missing file or table makes reads return empty or NaN; a write to a missing file
 * first makes the basin's data source, as setting the basin's coordinate system does.
 */
class SqliteValues implements BasinDataSource, AutoCloseable {

	private static final Logger logger = Logger.getLogger(SqliteValues.class.getName());

	private final Identifiable basin;
	private final DataSourceFactory storeConfig;
	private final TableSchema columns;
	private final UnitConverters units;
	private final boolean readOnly;
	/**
	 * Shared by every operation. It is set on the first successful openConnection and reset to
	 * null by close, so the next call opens it again.
	 */
	private Connection connection;

	private SqliteValues(SqliteValuesBuilder builder) {
		this.basin = builder.basin;
		this.storeConfig = builder.storeConfig;
		this.columns = builder.columns;
		this.units = builder.units;
		this.readOnly = false;
	}

	private SqliteValues(SqliteValues other) {
		this.basin = other.basin;
		this.storeConfig = other.storeConfig;
		this.columns = other.columns;
		this.units = other.units;
		this.readOnly = true;
		this.connection = null;
	}

	static SqliteValuesBuilder builder() {
		return new SqliteValuesBuilder();
	}

	static SqliteValues copy(SqliteValues other) {
		return new SqliteValues(other);
	}

	@Override
	public void close() {
		// The field is cleared in the finally block even when closing fails, so a failed close
		// never leaves a stale connection behind.
		Connection temp = connection;
		if (temp == null) {
			return;
		}
		try {
			if (temp.isClosed()) {
				return;
			}
			temp.close();
		}
		catch (SQLException ex) {
			logger.log(Level.SEVERE, ex, ex::getMessage);
		}
		finally {
			connection = null;
		}
	}

	@Override
	public String getSourceName() {
		return "";
	}

	@Override
	public DataType getDataType() {
		return DataType.UNKNOWN;
	}

	@Override
	public Collection<String> getColumnNames() {
		return Collections.emptyList();
	}

	@Override
	public boolean isPersisted() {
		return true;
	}

	/**
	 * Returns an empty array when the file, the table or the query is unavailable. Values are
	 * converted from the basin's unit system into unitSystem.
	 */
	ParameterSet[] loadRows(int unitSystem) {
		Connection localConnection = openConnection();
		if (localConnection == null) {
			return new ParameterSet[0];
		}
		String table = storeConfig.getTableName();
		if (isTableMissing(localConnection, table)) {
			return new ParameterSet[0];
		}

		String name = basin.getName();
		String columnNames = columns.getColumnNames();
		Descriptor[] elements = columns.getElements();
		List<ParameterSet> rows = new ArrayList<>();
		// Columns 2 and 3 of the select list are read as index_i and index_j, so the schema's
		// column list must put them there. Values are found by each element's description, and a
		// SQL NULL becomes NaN.
		try (PreparedStatement queryer = localConnection.prepareStatement(
				"SELECT " + columnNames + " FROM %s WHERE name = ?".formatted(table))) {
			localConnection.setAutoCommit(false);
			queryer.setString(1, name);
			ResultSet results = queryer.executeQuery();
			int[] columnIndices = new int[elements.length];
			for (int i = 0; i < elements.length; ++i) {
				columnIndices[i] = results.findColumn(elements[i].getDescription());
			}
			while (results.next()) {
				BasinInfo basin = GridCellIdentifier.builder()
						.setName(name)
						.setIndexI(results.getInt(2))
						.setIndexJ(results.getInt(3))
						.build();
				ParameterSet row = ParameterSet.of(basin);
				for (int i = 0; i < elements.length; ++i) {
					Descriptor element = elements[i];
					double value = results.getDouble(columnIndices[i]);
					if (results.wasNull()) {
						row.setValue(element, Double.NaN);
					} else {
						row.setValue(element, value);
					}
				}
				rows.add(row);
			}
			results.close();
			localConnection.setAutoCommit(true);
		}
		catch (SQLException ex) {
			logger.severe(ex::getMessage);
			return new ParameterSet[0];
		}
		// The basin must be a BasinElement2, because its unit system is what the stored values are
		// converted from.
		int basinTypeCode = ((BasinElement2) basin).getUnitSystem();
		convertRowList(rows, basinTypeCode, unitSystem);
		return rows.toArray(ParameterSet[]::new);
	}

	void saveRows(ParameterSet[] rows) {
		if (rows.length == 0) {
			return;
		}
		// A basin with no data source yet (its cells read from a file, no coordinate system set)
		// gets one, in its coordinate system or else the SHG Albers its cells are laid in.
		if (Files.notExists(Path.of(storeConfig.getFilePath()))) {
			BasinFileLocator.createDataSource(((BasinElement2) basin).getBasinModel(), GeometryUtil.albersCrs()).delete();
		}
		Connection localConnection = openConnection();
		if (localConnection == null) {
			return;
		}
		String tableName = storeConfig.getTableName();
		if (isTableMissing(localConnection, tableName)) {
			return;
		}
		Descriptor[] elements = columns.getElements();
		String columnNames = columns.getColumnNames();
		String valuePlaceholders = columns.placeholders();
		String columnAssignments = columns.assignmentPlaceholders();
		// The statement binds name, index_i, index_j, then each element value for the insert, then
		// each element value again for the update. With 2 elements that is positions 1–3 for the
		// key, 4–5 for the insert and 6–7 for the update. The schema's placeholders must match
		// that order.
		String update = "INSERT INTO %s (%s) VALUES(%s) ON CONFLICT DO UPDATE SET %s"
				.formatted(tableName, columnNames, valuePlaceholders, columnAssignments);
		try (PreparedStatement statement = localConnection.prepareStatement(update)) {
			localConnection.setAutoCommit(false);
			for (ParameterSet params : rows) {
				// Rows with no value are left out of the upsert. deleteRows then removes those
				// cells after the commit, and vacuum compacts the file.
				if (params.allMissing()) {
					continue;
				}
				if (params.getKey() instanceof GridIdentifier info) {
					int i = 1;
					statement.setString(i++, info.getName());
					statement.setInt(i++, info.getIndexI());
					statement.setInt(i++, info.getIndexJ());
					// values are bound once for the insert and once for the update
					for (int k = 0; k < 2; ++k) {
						for (Descriptor element : elements) {
							double value = params.getValue(element);
							statement.setDouble(i++, value);
						}
					}
				}
				statement.addBatch();
			}
			statement.executeBatch();
			localConnection.commit();
			localConnection.setAutoCommit(true);
		}
		catch (SQLException ex) {
			logger.severe(ex::getMessage);
		}
		deleteRows(rows);
		vacuum();
	}

	void convertUnitSystem(int unitSystem) {
		// The other system is the opposite of the requested one: 1 gives 2, and any other number
		// gives 1.
		int otherUnitSystem = unitSystem == 1
				? 2 : 1;
		ParameterSet[] rows = loadRows(unitSystem);
		convertRows(rows, otherUnitSystem, unitSystem);
		saveRows(rows);
	}

	private void deleteRows(ParameterSet[] rows) {
		Connection localConnection = openConnection();
		if (localConnection == null) {
			return;
		}
		String tableName = storeConfig.getTableName();
		if (isTableMissing(localConnection, tableName)) {
			return;
		}
		// Only rows whose values are all missing are deleted; each is matched on its full key of
		// name, index_i and index_j.
		String delete = "DELETE FROM %s WHERE name = ? AND index_i = ? AND index_j = ?".formatted(tableName);
		try (PreparedStatement statement = localConnection.prepareStatement(delete)) {
			localConnection.setAutoCommit(false);
			for (ParameterSet params : rows) {
				if (!params.allMissing()) {
					continue;
				}
				if (params.getKey() instanceof GridIdentifier info) {
					statement.setString(1, info.getName());
					statement.setInt(2, info.getIndexI());
					statement.setInt(3, info.getIndexJ());
				}
				statement.addBatch();
			}
			statement.executeBatch();
			localConnection.commit();
			localConnection.setAutoCommit(true);
		}
		catch (SQLException ex) {
			logger.severe(ex::getMessage);
		}
	}

	@Override
	public double[] getValues(Descriptor element, Element2[] identifiers, ZonedDateTime time, Unit<?> targetUnit) {
		// Identifiers whose basin is not a grid cell are dropped, so the result holds one entry
		// per grid cell, in the order given. It can be shorter than identifiers.
		GridIdentifier[] infos = Arrays.stream(identifiers)
				.map(Element2::getBasin)
				.filter(GridIdentifier.class::isInstance)
				.map(GridIdentifier.class::cast)
				.toArray(GridIdentifier[]::new);
		double[] values = readValues(element, infos);
		int basinTypeCode = ((BasinElement2) basin).getUnitSystem();
		// The stored values are in the basin's unit system.
		Unit<?> currentUnit = units.getUnit(element, basinTypeCode);
		// Equal units skip conversion and return the values as read.
		if (currentUnit.equals(targetUnit)) {
			return values;
		}
		UnitConverter converter = getConverter(currentUnit, targetUnit);
		for (int i = 0; i < values.length; ++i) {
			double value = values[i];
			values[i] = converter.convert(value);
		}
		return values;
	}

	@Override
	public GridType getMode() {
		return GridType.SPECIFIED_VALUES;
	}

	void updateValue(Descriptor element, double value) {
		Connection localConnection = openConnection();
		if (localConnection == null) {
			return;
		}
		String tableName = storeConfig.getTableName();
		if (isTableMissing(localConnection, tableName)) {
			return;
		}
		String name = basin.getName();
		String columnName = element.getDescription();
		// The column name comes from the element's description and is placed directly into the
		// SQL. The value is written to every row of the basin's name, not to a single cell.
		String update = "UPDATE %s SET %s = ? WHERE name = ?".formatted(tableName, columnName);
		try (PreparedStatement statement = localConnection.prepareStatement(update)) {
			statement.setDouble(1, value);
			statement.setString(2, name);
			statement.executeUpdate();
		}
		catch (SQLException ex) {
			logger.severe(ex::getMessage);
		}
	}

	void deleteByName(String name) {
		Connection localConnection = openConnection();
		if (localConnection == null) {
			return;
		}
		String tableName = storeConfig.getTableName();
		if (isTableMissing(localConnection, tableName)) {
			return;
		}
		String delete = "DELETE FROM %s WHERE name = ?".formatted(tableName);
		try (PreparedStatement statement = localConnection.prepareStatement(delete)) {
			localConnection.setAutoCommit(false);
			statement.setString(1, name);
			statement.executeUpdate();
			localConnection.commit();
			localConnection.setAutoCommit(true);
		}
		catch (SQLException ex) {
			logger.severe(ex::getMessage);
		}
	}

	private Connection openConnection() {
		// The unsynchronized fast path returns an open connection. When the file is missing or not
		// a regular file, this returns null and opens nothing.
		Connection localConnection = connection;
		if (localConnection != null) {
			return localConnection;
		}
		String filePath = storeConfig.getFilePath();
		Path databaseFile = Path.of(filePath);
		if (!Files.isRegularFile(databaseFile) || Files.notExists(databaseFile)) {
			return null;
		}
		synchronized (this) {
			// Checked again inside the lock, so two threads that both saw null open only one
			// connection. If opening fails, the field stays null and null is returned.
			if (connection == null) {
				String connectionString = "jdbc:sqlite:" + filePath;
				Properties properties = new Properties();
				// The extra driver property and setReadOnly are applied only to copies made by
				// copy.
				if (this.readOnly) {
					properties.setProperty("open_mode", "1");
				}
				try {
					connection = DriverManager.getConnection(connectionString, properties);
					connection.setReadOnly(this.readOnly);
				}
				catch (SQLException ex) {
					logger.log(Level.SEVERE, ex, ex::getMessage);
				}
			}
			// Runs whenever the slow path is taken by a writable instance. The IF NOT EXISTS
			// clause makes repeated calls harmless.
			if (!this.readOnly) {
				createTable();
			}
		}
		return connection;
	}

	private void createTable() {
		if (connection == null) {
			return;
		}
		String tableName = storeConfig.getTableName();
		String columnDefinitions = columns.getColumnDefinitions();
		String keys = columns.getKeyNames();
		// The primary key on the schema's key columns is what the ON CONFLICT clause in saveRows
		// relies on to turn an insert into an update.
		String create = "CREATE TABLE IF NOT EXISTS " + tableName
				+ " (" + columnDefinitions + ", PRIMARY KEY (" + keys + "))";
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(create);
		}
		catch (SQLException ex) {
			logger.log(Level.SEVERE, ex, ex::getMessage);
		}
	}

	/**
	 * Get an array of parameter values for the given attribute of the given grid cells,
	 * in the same order as the identifiers are provided in.
	 * @param element the parameter to read for each cell
	 * @param identifiers the grid cells to read
	 * @return an array of values for the attribute of each of the given cells;
	 * {@code NaN} where no value is stored or the read fails
	 */
	private double[] readValues(Descriptor element, GridIdentifier[] identifiers) {
		double[] values = new double[identifiers.length];
		Arrays.fill(values, Double.NaN);
		Connection localConnection = openConnection();
		if (localConnection == null) {
			return values;
		}
		String tableName = storeConfig.getTableName();
		if (isTableMissing(localConnection, tableName)) {
			return values;
		}
		String valueColumn = element.getDescription();
		String query = "SELECT %s FROM %s WHERE name = ? AND index_i = ? AND index_j = ?".formatted(valueColumn, tableName);
		try (PreparedStatement select = localConnection.prepareStatement(query)) {
			// The prepared statement is reused for each cell with new parameters. A cell with no
			// row, or with a NULL value, keeps NaN.
			for (int i = 0; i < identifiers.length; ++i) {
				GridIdentifier infoI = identifiers[i];
				select.setString(1, infoI.getName());
				select.setInt(2, infoI.getIndexI());
				select.setInt(3, infoI.getIndexJ());
				ResultSet results = select.executeQuery();
				if (!results.isBeforeFirst()) {
					values[i] = Double.NaN;
				} else {
					values[i] = results.getDouble(valueColumn);
					if (results.wasNull()) {
						values[i] = Double.NaN;
					}
				}
				results.close();
			}
			return values;
		}
		catch (SQLException ex) {
			logger.severe(ex::getMessage);
			Arrays.fill(values, Double.NaN);
			return values;
		}
	}

	private void vacuum() {
		Connection localConnection = openConnection();
		if (localConnection == null) {
			return;
		}
		try (Statement statement = localConnection.createStatement()) {
			statement.execute("VACUUM");
		}
		catch (SQLException ex) {
			logger.log(Level.SEVERE, ex, ex::getMessage);
		}
	}

	private void convertRows(ParameterSet[] rows, int fromUnitSystem, int toUnitSystem) {
		convertRowList(List.of(rows), fromUnitSystem, toUnitSystem);
	}

	private void convertRowList(List<ParameterSet> rows, int fromUnitSystem, int toUnitSystem) {
		// The same system on both sides returns the rows untouched. NaN values are kept as NaN and
		// never passed to a converter.
		if (fromUnitSystem == toUnitSystem) {
			return;
		}
		for (Descriptor element : columns.getElements()) {
			UnitConverter converter = units.getConverter(element, fromUnitSystem, toUnitSystem);
			for (ParameterSet params : rows) {
				double value = params.getValue(element);
				if (Double.isNaN(value)) {
					params.setValue(element, Double.NaN);
				} else {
					params.setValue(element, converter.convert(value));
				}
			}
		}
	}

	private UnitConverter getConverter(Unit<?> sourceUnit, Unit<?> targetUnit) {
		try {
			return sourceUnit.getConverterToAny(targetUnit);
		}
		catch (IncommensurableException ex) {
			logger.log(Level.SEVERE, ex, ex::getMessage);
			return AbstractUnit.ONE.getConverterTo(AbstractUnit.ONE);
		}
	}

	/**
	 * A metadata error is logged and treated as a missing table, so the caller skips its work.
	 */
	private static boolean isTableMissing(Connection localConnection, String tableName) {
		try {
			DatabaseMetaData metaData = localConnection.getMetaData();
			ResultSet tables = metaData.getTables(null, null, tableName, new String[]{"TABLE"});
			boolean isMissing = !tables.next();
			tables.close();
			return isMissing;
		}
		catch (SQLException ex) {
			logger.severe(ex::getMessage);
			return true;
		}
	}

	static class SqliteValuesBuilder {
		private Identifiable basin;
		private DataSourceFactory storeConfig;
		private TableSchema columns;
		private UnitConverters units;

		SqliteValuesBuilder basin(Identifiable basin) {
			this.basin = basin;
			return this;
		}

		SqliteValuesBuilder storeConfig(DataSourceFactory storeConfig) {
			this.storeConfig = storeConfig;
			return this;
		}

		SqliteValuesBuilder columns(TableSchema columns) {
			this.columns = columns;
			return this;
		}

		SqliteValuesBuilder units(UnitConverters units) {
			this.units = units;
			return this;
		}

		SqliteValues build() {
			return new SqliteValues(this);
		}
	}
}
