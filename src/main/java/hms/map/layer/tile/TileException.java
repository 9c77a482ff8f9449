/*
 * A checked exception for tile errors that carries only a message.
 */
package hms.map.layer.tile;

import java.util.logging.Logger;

public class TileException extends Exception {

    private static Logger logger = Logger.getLogger(TileException.class.getName());

    public TileException(String message) {
        super(message);
    }
}
