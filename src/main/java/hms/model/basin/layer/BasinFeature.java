/*
 * Describes one map layer drawn from a file and a layer index inside it, with a display name, a
 * scale range, a shown flag and an optional style file. Paths under the working directory are
 * stored relative to it and resolved again by getRasterName, so a project stays valid when moved.
 * GDAL OGR is opened only to find a table's layer index or a layer's geometry type, and each data
 * source is freed right after. Changes to the scales or the shown flag are reported to the owning
 * BasinLayers, and the layer reads and writes its own "Map Layer:" text block.
 */
package hms.model.basin.layer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hms.model.data.DataUtil;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.ogr;

public class BasinFeature implements ElementGroup, Named {
	private static final Logger LOG = Logger.getLogger(BasinFeature.class.getName());
	private BasinLayers basin;
	private String displayName;
	private String path;
	/**
	 * Index of the layer inside the file; 0 unless a table name or a "Layer" line picks another.
	 */
	private int layerIndex;
	/**
	 * Integer.MIN_VALUE means no scale limit, written and read as "Undefined".
	 */
	private int minScale;
	private int maxScale;
	private boolean shown;
	/**
	 * Cached style file; built lazily by getKind and not carried over by the copy constructor.
	 */
	private TimestampedFile style;

	public BasinFeature(BasinLayers basin) {
		this.basin = basin;
		this.path = "";
		this.layerIndex = 0;
		this.minScale = Integer.MIN_VALUE;
		this.maxScale = Integer.MIN_VALUE;
		this.shown = false;
		this.style = null;
	}

	/**
	 * The layer starts shown only when FileUtil.isHostReachable accepts the resolved path.
	 */
	public BasinFeature(BasinLayers basin, String path) {
		this(basin);
		setPath(path);

		if (FileUtil.isHostReachable(getRasterName())) {
			shown = true;
		}
	}

	/**
	 * Looks up tableName among the file's layers with the SQLite driver; if several match the last
	 * one wins, and if none match the index stays 0.
	 */
	public BasinFeature(BasinLayers basin, String sqliteFileName, String tableName, String displayName) {
		this(basin, sqliteFileName);
		Driver driver = ogr.GetDriverByName("SQLITE");
		DataSource dataSource = driver.Open(sqliteFileName);
		int layerNum = dataSource.GetLayerCount();

		for (int i = 0; i < layerNum; i++) {
			if (dataSource.GetLayer(i).GetName().equals(tableName)) {
				layerIndex = i;
			}
		}
		dataSource.delete();
		driver.delete();
		// Set after the chained constructor, so it replaces the file-name default that setPath
		// filled in.
		this.displayName = displayName;
	}

	/**
	 * Copies path, name, index, scales and shown flag for another owner; the style is rebuilt on
	 * demand.
	 */
	public BasinFeature(BasinLayers basin, BasinFeature feature) {
		this.basin = basin;
		this.path = feature.getPath();
		this.displayName = feature.getDisplayName();
		this.layerIndex = feature.getLayerIndex();
		this.minScale = feature.getMinScale();
		this.maxScale = feature.getMaxScale();
		this.shown = feature.isShown();
		this.style = null;
	}

	@Override
	public ElementGroup copyFor(BasinLayers basinInfo) {
		return new BasinFeature(basinInfo, this);
	}

	@Override
	public void detach() {
		basin = null;
	}

	private BasinLayers getBasin() {
		return basin;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		try {
			if (object instanceof BasinFeature feature) {
				return this.getRasterName().equals(feature.getPath()) && this.getLayerIndex() == feature.getLayerIndex();
			}
		} catch (NullPointerException e) {
			LOG.log(Level.SEVERE, e, e::getMessage);
			return false;
		}
		return false;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	@JsonIgnore
	@Override
	public String getDisplayName() {
		updateDisplayName();
		return displayName;
	}

	/**
	 * A path under the working directory is stored through FileUtil.stripParentPath, and any other
	 * path is stored as given.
	 */
	public void setPath(String newValue) {
		String workingDir = DataUtil.getWorkingDir();

		if (FileUtil.pathStringStartsWith(newValue, workingDir)) {
			path = FileUtil.stripParentPath(workingDir, newValue);
		} else {
			path = newValue;
		}

		updateDisplayName();
	}

	private void updateDisplayName() {
		// Only a missing, blank or literal "null" name is replaced; for "maps/rivers.sqlite" the
		// name becomes "rivers.sqlite".
		if (displayName == null || displayName.isBlank() || displayName.equals("null")) {
			displayName = Path.of(getRasterName()).getFileName().toString();
		}
	}

	// Relative paths are resolved against the working directory.
	@Override
	public String getRasterName() {
		if (Path.of(path).isAbsolute()) {
			return path;
		}

		return Paths.get(DataUtil.getWorkingDir(), path).toString();
	}

	@JsonIgnore
	public int getLayerIndex() {
		return layerIndex;
	}

	@JsonIgnore
	@Override
	public int getLayerOrder() {
		// Returns the OGR geometry type of the chosen layer, or 0 when the file cannot be opened
		// or has no such layer.
		int geomType = 0;
		String file = getRasterName();

		if (file != null && !file.isEmpty()) {
			var dataSource = ogr.Open(file, false);
			if (dataSource != null) {
				var layer = dataSource.GetLayer(layerIndex);
				if (layer != null) {
					geomType = layer.GetGeomType();
				}
				dataSource.delete();
			}
		}

		return geomType;
	}

	/**
	 * Both scale setters ignore an unchanged value; otherwise they notify the owner through
	 * notifyLayerDisabled.
	 */
	public void setMinScale(int newValue) {
		if (this.minScale == newValue) {
			return;
		}
		this.minScale = newValue;
		getBasin().notifyLayerDisabled(this);
	}

	public int getMinScale() {
		return minScale;
	}

	public void setMaxScale(int newValue) {
		if (this.maxScale == newValue) {
			return;
		}
		this.maxScale = newValue;
		getBasin().notifyLayerDisabled(this);
	}

	public int getMaxScale() {
		return maxScale;
	}

	/**
	 * The stored flag becomes newValue only when the file is reachable, else false; the owner is
	 * notified even when the request was not granted.
	 */
	@Override
	public void setShown(boolean newValue) {
		if (this.shown == newValue) {
			return;
		}

		String sf = getRasterName();

		if (sf == null || sf.isEmpty()) {
			this.shown = false;
		} else if (FileUtil.isHostReachable(sf)) {
			this.shown = newValue;
		} else {
			this.shown = false;
		}

		getBasin().notifyLayerLoaded(this);
	}

	@Override
	public boolean isShown() {
		return shown;
	}

	@Override
	public boolean isFlowLayer() {
		// Any file not ending in ".sqlite", in any letter case, counts as a flow layer.
		return !getRasterName().toLowerCase(Locale.ROOT).endsWith(".sqlite");
	}

	/**
	 * Builds the style from the file name without its extension and the extension "gdr", and
	 * returns its file path.
	 */
	@Override
	public String getKind() {
		if (style == null) {
			String fileName = FileUtil.stripExtension(FileUtil.getFileName(getRasterName()));
			style = new TimestampedFile(fileName, "gdr");
		}
		return style.getFilePath();
	}

	@Override
	public String getName() {
		// Clearing the cache makes getKind rebuild the style from the current path.
		style = null;
		return getKind();
	}

	@Override
	public boolean isDerived() {
		return true;
	}

	@Override
	public boolean hasLegend() {
		return false;
	}

	@Override
	public boolean isRasterOnly() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	/**
	 * Keys match in any case, and lines already marked used are skipped. A "Layer" or
	 * "MinimumScale" value that is not a number throws NumberFormatException.
	 */
	@Override
	public void readEntries(List<ParsedLine> lines, String lineTerminator, String path) {
		for (ParsedLine line : lines) {
			if (line.used)
				continue;

			if (line.key.compareToIgnoreCase("MapLayer") == 0) {
				line.used = true;
			} else if (line.key.compareToIgnoreCase("Filename") == 0) {
				if (null != line.value && line.value.length() > 0) {
					setPath(FileUtil.normalizeSeparators(line.value, path));
				}
				line.used = true;
			} else if (line.key.compareToIgnoreCase("Layer") == 0) {
				layerIndex = Integer.parseInt(line.value);
				line.used = true;
			} else if (line.key.compareToIgnoreCase("DisplayName") == 0) {
				if (null != line.value && line.value.length() > 0) {
					displayName = line.value;
				}
				line.used = true;
			} else if (line.key.compareToIgnoreCase("MinimumScale") == 0) {
				if (line.value.compareToIgnoreCase("undefined") == 0) {
					minScale = Integer.MIN_VALUE;
				} else {
					minScale = Integer.parseInt(line.value);
				}
				line.used = true;
			} else if (line.key.compareToIgnoreCase("MaximumScale") == 0) {
				if (null != line.value && line.value.length() > 0) {
					if (line.value.compareToIgnoreCase("undefined") == 0) {
						maxScale = Integer.MIN_VALUE;
					} else {
						maxScale = Integer.parseInt(line.value);
					}
				}
				line.used = true;
			} else if (line.key.compareToIgnoreCase("LayerShown") == 0) {
				if (null != line.value && line.value.length() > 0) {
					// Any value other than "no", in any case, counts as shown.
					shown = line.value.compareToIgnoreCase("no") != 0;
				}
				line.used = true;
			} else if (line.key.compareToIgnoreCase("EndLayer") == 0) {
				line.used = true;
			}

		}

		// The style reads from the same lines afterwards and is kept only if it found a file name.
		var kind = new TimestampedFile();
		kind.readEntries(lines, lineTerminator, path);
		if (kind.hasFileName()) {
			style = kind;
		}
	}

	@Override
	public void writeSummary(PrintWriter pw) {
		pw.println("     Map Layer:");

		String file = getRasterName();

		if (file != null && !file.isEmpty()) {
			// Writes the path as stored, which may be relative, while the check above uses the
			// resolved path.
			pw.println("          Filename: " + path);
			pw.println("          Layer:" + Integer.toString(layerIndex));
			pw.println("          Display name: " + getDisplayName());

			if (minScale == Integer.MIN_VALUE) {
				pw.println("          Minimum Scale: Undefined");
			} else {
				pw.println("          Minimum Scale: " + Integer.toString(minScale));
			}

			if (maxScale == Integer.MIN_VALUE) {
				pw.println("          Maximum Scale: Undefined");
			} else {
				pw.println("          Maximum Scale: " + Integer.toString(maxScale));
			}

			if (shown) {
				pw.println("          Layer shown: Yes");
			} else {
				pw.println("          Layer shown: No");
			}

			if (style != null) {
				style.writeSummary(pw);
			}
		}

		pw.println("     End Layer:");
	}
}
