/*
 * Checks that both GeoTIFF writing routes refuse a target path that already holds a file of
 * another type, and leave that file's bytes as they were. Each test writes a small text grid into
 * a fresh temporary directory, expects an IllegalStateException from the writer, then reads the
 * file back and compares it with what was written.
 */
package app.raster.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hms.Bootstrap;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Writing a GeoTIFF through TiffRasterWriter and GeoTiffWriter.
 */
class TiffRasterWriterTest {

    @Test
    void aPathOfAnotherFileTypeIsRefusedWithoutDeletingTheFileThere() throws Exception {
        Bootstrap.initialize();
        final Path grid = Files.createTempDirectory("hms-tiff").resolve("elevation.asc");
        Files.writeString(grid, "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1\n5\n");
        // A one-cell grid whose origin is its top edge: a cell height of -1 puts the single row
        // between y = 1 and y = 0.
        final GridDefinition definition = GridDefinition.builder().setOriginX(0).setOriginY(1)
                .setCellWidth(1).setCellHeight(-1).setColumns(1).setRows(1).build();
        assertThrows(IllegalStateException.class,
                () -> TiffRasterWriter.builder().path(grid.toString()).grid(definition).build());
        assertEquals("ncols 1\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1\n5\n", Files.readString(grid));
    }

    @Test
    void aGridExportedToAPathOfAnotherFileTypeLeavesTheFileThere() throws Exception {
        final Path grid = Files.createTempDirectory("hms-tiff").resolve("precip.asc");
        Files.writeString(grid, "kept");
        final FloatGrid values = FloatGrid.builder().setGrid(GridDefinition.builder().setOriginX(0).setOriginY(1)
                .setCellWidth(1).setCellHeight(-1).setColumns(1).setRows(1).build()).setBands(1)
                .setData(new float[] {5}).build();
        assertThrows(IllegalStateException.class, () -> GeoTiffWriter.open(grid.toString()).write(values));
        assertEquals("kept", Files.readString(grid));
    }
}
