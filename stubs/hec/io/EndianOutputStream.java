// Stand-in for hec.io.EndianOutputStream (outside library, not served): a data output stream over a file stream.
package hec.io;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class EndianOutputStream extends DataOutputStream {

    public EndianOutputStream(FileOutputStream out) {
        super(out);
    }
}
