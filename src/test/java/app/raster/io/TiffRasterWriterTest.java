package app.raster.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hms.Bootstrap;
import hms.grid.GridDefinition;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Writing a GeoTIFF through TiffRasterWriter.
 */
class TiffRasterWriterTest {

    @Test
    void aPathOfAnotherFileTypeIsRefusedWithoutDeletingTheFileThere() throws Exception {
        Bootstrap.initialize();
        final Path grid = Files.createTempDirectory("hms-tiff").resolve("elevation.asc");
        Files.writeString(grid, "ncols 1\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1\n5\n");
        final GridDefinition definition = GridDefinition.builder().setOriginX(0).setOriginY(1)
                .setCellWidth(1).setCellHeight(-1).setColumns(1).setRows(1).build();
        assertThrows(IllegalStateException.class,
                () -> TiffRasterWriter.builder().path(grid.toString()).grid(definition).build());
        assertEquals("ncols 1\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 1\n5\n", Files.readString(grid));
    }
}
