// Stand-in for rma.util.WildCardFileFilter (outside library, not served): accepts file names matching a pattern with * and ? wildcards (case-insensitive).
package rma.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class WildCardFileFilter implements FileFilter {
    private final Pattern pattern;

    public WildCardFileFilter(String wildCard) {
        StringBuilder re = new StringBuilder();
        for (char c : (wildCard == null || wildCard.isEmpty() ? "*" : wildCard).toCharArray()) {
            if (c == '*') {
                re.append(".*");
            } else if (c == '?') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        pattern = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
    }

    @Override
    public boolean accept(File file) {
        return pattern.matcher(file.getName()).matches();
    }
}
