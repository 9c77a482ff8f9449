package hms.map.color;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Range labels such as "<=5.0" are escaped here, since the XML writer writes text unescaped; a
 * label read back that still holds escaped entities is restored to its plain text.
 */
public class EscapeAdapter extends XmlAdapter<String, String> {

    @Override
    public String unmarshal(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    @Override
    public String marshal(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
