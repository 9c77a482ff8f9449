// Stand-in for hec.io.EndianInputStream (outside library, not served): a data input stream over a file stream.
package hec.io;

import java.io.DataInputStream;
import java.io.FileInputStream;

public class EndianInputStream extends DataInputStream {

    public EndianInputStream(FileInputStream in) {
        super(in);
    }
}
