# Shared part of the stand-ins for the TauDEM terrain programs (pitremove, d8flowdir, aread8,
# threshold, streamnet), outside programs the program starts as "mpiexec -n N PROGRAM ..." and that
# are not served here. Small working replacements: they do the real work on the rasters through
# GDAL (Debian's python3-gdal and python3-numpy, run by Debian's /usr/bin/python3). Under mpiexec
# only rank 0 works; the other copies exit at once.
import os
import sys

# Under mpiexec only rank 0 works: the other copies leave at once, before GDAL is loaded (the
# programs import this module first).
if os.environ.get("OMPI_COMM_WORLD_RANK", "0") != "0":
    sys.exit(0)

import numpy as np
from osgeo import gdal, ogr, osr

gdal.UseExceptions()

# D8 codes: 1=E, 2=NE, 3=N, 4=NW, 5=W, 6=SW, 7=S, 8=SE, as (row, column) steps with row 0 on top
STEPS = {1: (0, 1), 2: (-1, 1), 3: (-1, 0), 4: (-1, -1), 5: (0, -1), 6: (1, -1), 7: (1, 0), 8: (1, 1)}


def start(usage):
    """The program's options: -name value, or True for a flag."""
    args = sys.argv[1:]
    opts = {}
    i = 0
    while i < len(args):
        if not args[i].startswith("-"):
            sys.exit("usage: " + usage)
        if i + 1 < len(args) and not args[i + 1].startswith("-"):
            opts[args[i][1:]] = args[i + 1]
            i += 2
        else:
            opts[args[i][1:]] = True
            i += 1
    return opts


def need(opts, usage, *names):
    for n in names:
        if not isinstance(opts.get(n), str):
            sys.exit("usage: " + usage)
    return [opts[n] for n in names]


class Grid:
    """Band 1 of a raster as float64 cells, with a mask of the cells that hold data."""

    def __init__(self, path):
        ds = gdal.Open(path)
        band = ds.GetRasterBand(1)
        self.values = band.ReadAsArray().astype(np.float64)
        self.nodata = band.GetNoDataValue()
        self.valid = np.isfinite(self.values)
        if self.nodata is not None:
            self.valid &= self.values != self.nodata
        self.transform = ds.GetGeoTransform()
        self.projection = ds.GetProjection()
        self.rows, self.cols = self.values.shape

    def write(self, path, array, gdal_type, nodata):
        """A one-band GeoTIFF of this grid's size, transform and projection; nodata off the mask."""
        if os.path.exists(path):
            os.remove(path)
        ds = gdal.GetDriverByName("GTiff").Create(path, self.cols, self.rows, 1, gdal_type)
        ds.SetGeoTransform(self.transform)
        ds.SetProjection(self.projection)
        band = ds.GetRasterBand(1)
        band.SetNoDataValue(nodata)
        band.WriteArray(array)
        band.FlushCache()
        ds = None

    def cell_of(self, x, y):
        t = self.transform
        return int((y - t[3]) // t[5]), int((x - t[0]) // t[1])

    def centre(self, row, col):
        t = self.transform
        return t[0] + (col + 0.5) * t[1], t[3] + (row + 0.5) * t[5]

    def inside(self, row, col):
        return 0 <= row < self.rows and 0 <= col < self.cols

    def neighbours(self, row, col):
        for code, (dr, dc) in STEPS.items():
            r, c = row + dr, col + dc
            if self.inside(r, c) and self.valid[r, c]:
                yield code, r, c


def downstream(p):
    """Cell each cell's D8 code points to, as flat indexes; -1 where the flow leaves the data."""
    rows, cols = p.values.shape
    down = np.full(rows * cols, -1, dtype=np.int64)
    for row in range(rows):
        for col in range(cols):
            if not p.valid[row, col]:
                continue
            step = STEPS.get(int(p.values[row, col]))
            if step is None:
                continue
            r, c = row + step[0], col + step[1]
            if p.inside(r, c) and p.valid[r, c]:
                down[row * cols + col] = r * cols + c
    return down


def upstream_of(down, cells):
    """The cells whose flow passes through any of the given cells (the cells included)."""
    ups = {}
    for i, d in enumerate(down):
        if d >= 0:
            ups.setdefault(int(d), []).append(i)
    seen = set(cells)
    stack = list(cells)
    while stack:
        for u in ups.get(stack.pop(), []):
            if u not in seen:
                seen.add(u)
                stack.append(u)
    return seen


def outlet_cells(opts, grid):
    """Cells of the points of the outlets layer (-o FILE with -lyrname NAME or -lyrno N), in order."""
    if not isinstance(opts.get("o"), str):
        return None
    src = ogr.Open(opts["o"])
    if src is None:
        sys.exit("cannot open outlets " + opts["o"])
    if isinstance(opts.get("lyrname"), str):
        layer = src.GetLayerByName(opts["lyrname"])
    else:
        layer = src.GetLayer(int(opts.get("lyrno", "0")))
    cells = []
    for feature in layer:
        geometry = feature.GetGeometryRef()
        if geometry is None:
            continue
        row, col = grid.cell_of(geometry.GetX(), geometry.GetY())
        if grid.inside(row, col) and grid.valid[row, col]:
            cells.append(row * grid.cols + col)
    return cells
