/*
 * Receives each tile that BasinTileIndex.processTile passes to its layers.
 */
package hms.map.layer.tile;

public interface Layer2 {
    void visit(Tile tile);
}
