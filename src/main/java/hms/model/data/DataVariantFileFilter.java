/*
 * Accepts files whose names end in .dsv, matched case-sensitively; DataVariantManager uses it to
 * find variant files.
 */
package hms.model.data;

import java.io.File;
import java.io.FileFilter;

public class DataVariantFileFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		String fileName = file.getName();
		if(fileName.endsWith(".dsv"))
			return true;
		else
			return false;
	}
}
