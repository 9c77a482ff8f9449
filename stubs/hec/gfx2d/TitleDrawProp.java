// Stand-in for hec.gfx2d.TitleDrawProp (outside library, not served): plot title settings (text, font size, colour).
package hec.gfx2d;

import java.awt.Color;

public class TitleDrawProp {
    public String text = "";
    public int fontSize = 14;
    public Color color = Color.BLACK;
}
