/*
 * Maps Color to a packed ARGB integer and back for XML binding; unmarshalled colors come back
 * opaque, since new Color(int) ignores the alpha byte.
 */
package hms.map.layer;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.awt.Color;

public class ColorAdapter extends XmlAdapter<Integer, Color>
{
    @Override
    public Color unmarshal(Integer colorInt)
    {
        return new Color(colorInt);
    }

    @Override
    public Integer marshal(Color color)
    {
        return color.getRGB();
    }
}
