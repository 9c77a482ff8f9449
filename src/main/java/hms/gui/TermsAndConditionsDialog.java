/*
 * Displays fixed terms-of-use text in a non-modal dialog that can also be printed. createTextPanel
 * fills a read-only styled text pane, giving each section title centred, underlined heading
 * attributes and each paragraph left-aligned body attributes. Both use the text-field font family
 * at the size from program settings. showDialog hands construction to a
 * TermsAndConditionsDialogBuilder on the event thread. For printing, getPageCount divides the
 * pane's current pixel height into page-height slices, and print shifts the origin so each page
 * paints the next slice. Printing needs textPane to exist and be laid out first.
 */
package hms.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import hms.model.data.ProjectDataRegistry;

public class TermsAndConditionsDialog extends JDialog implements Printable {

  /**
   * Titles end with one newline and the text after them starts with one, which leaves a blank line
   * under each heading. Body paragraphs end with two newlines to separate them.
   */
  private String termsHeader = "Terms and Conditions for Use of NWI-HMS\n";
  private String termsIntro = "\nThe Example Authority, Example Works Agency, Northwind Water Institute (\"NWI\") grants " +
          "to the user the rights to install Hydrologic Modeling System (NWI-HMS) \"the Software\" (either from a disk copy obtained from NWI, a distributor " +
          "or another user or by downloading it from a network) and to use, copy and/or distribute copies of the Software to " +
          "other users, subject to the following Terms and Conditions of Use:\n\n";
  private String ownershipText = "All copies of the Software received or reproduced by or for user pursuant to the authority of this " +
          "Terms and Conditions of Use will be and remain the property of NWI.\n\n";
  private String redistributionText = "User may reproduce and distribute the Software provided that the recipient agrees to the Terms and " +
          "Conditions for Use noted herein.\n\n";
  private String responsibilityText = "NWI is solely responsible for the content of the Software.  The Software may " +
          "not be modified, abridged, decompiled, disassembled, unobfuscated or reverse engineered.  The user is solely " +
          "responsible for the content, interactions, and effects of any and all amendments, if present, whether they be " +
          "extension modules, language resource bundles, scripts or any other amendment.\n\n";
  private String endorsementText = "The name \"NWI-HMS\" must not be used to endorse or promote products derived from " +
          "the Software.  Products derived from the Software may not be called \"NWI-HMS\" nor may any part of the " +
          "\"NWI-HMS\" name appear within the name of derived products.\n\n";
  private String modificationText = "No part of this Terms and Conditions for Use may be modified, deleted or obliterated from the " +
          "Software.\n\n";
  private String exportText = "No part of the Software may be exported or re-exported in contravention of U.S. export laws or regulations.\n\n";
  private String warrantyTitle = "Waiver of Warranty\n";
  private String warrantyText = "\nTHE EXAMPLE AUTHORITY AND ITS AGENCIES, OFFICIALS, REPRESENTATIVES, AND EMPLOYEES, INCLUDING ITS " +
          "CONTRACTORS AND SUPPLIERS PROVIDE NWI-HMS \"AS IS,\" WITHOUT ANY WARRANTY OR CONDITION, EXPRESS, IMPLIED OR " +
          "STATUTORY, AND SPECIFICALLY DISCLAIM ANY IMPLIED WARRANTIES OF TITLE, MERCHANTABILITY, FITNESS FOR A " +
          "PARTICULAR PURPOSE AND NON-INFRINGEMENT.  Depending on state law, the foregoing disclaimer may not apply to " +
          "you, and you may also have other legal rights that vary from state to state.\n\n";
  private String liabilityTitle = "Limitation of Liability\n";
  private String liabilityText = "\nIN NO EVENT SHALL THE EXAMPLE AUTHORITY AND ITS AGENCIES, OFFICIALS, REPRESENTATIVES, AND EMPLOYEES, " +
          "INCLUDING ITS CONTRACTORS AND SUPPLIERS, BE LIABLE FOR LOST PROFITS OR ANY SPECIAL, INCIDENTAL OR CONSEQUENTIAL " +
          "DAMAGES ARISING OUT OF OR IN CONNECTION WITH USE OF NWI-HMS REGARDLESS OF CAUSE, INCLUDING NEGLIGENCE.\n\n";
  private String liabilityLimitText = "THE EXAMPLE AUTHORITY'S LIABILITY, AND THE LIABILITY OF ITS AGENCIES, OFFICIALS, " +
          "REPRESENTATIVES, AND EMPLOYEES, INCLUDING ITS CONTRACTORS AND SUPPLIERS, TO YOU OR ANY THIRD PARTIES IN ANY " +
          "CIRCUMSTANCE IS LIMITED TO THE REPLACEMENT OF CERTIFIED COPIES OF NWI-HMS WITH IDENTIFIED ERRORS CORRECTED.  " +
          "Depending on state law, the above limitation or exclusion may not apply to you.\n\n";
  private String indemnityTitle = "Indemnity\n";
  private String indemnityText = "\nAs a voluntary user of NWI-HMS you agree to indemnify and hold the Example Authority, and its agencies, " +
          "officials, representatives, and employees, including its contractors and suppliers, harmless from any claim or " +
          "demand, including reasonable attorneys' fees, made by any third party due to or arising out of your use of " +
          "NWI-HMS or breach of this Agreement or your violation of any law or the rights of a third party.\n\n";
  private String assentTitle = "Assent\n";
  private String assentText = "\nBy using this program you voluntarily accept these terms and conditions.  If you do not agree to " +
          "these terms and conditions, uninstall the program and return any program materials to NWI (If you downloaded " +
          "the program and do not have disk media, please delete all copies, and cease using the program).\n";

  /**
   * Created by createTextPanel and read by getPageCount and print.
   */
  protected JTextPane textPane;

  /**
   * Passing false makes the dialog non-modal, so the terms can stay open beside the main window.
   */
  public TermsAndConditionsDialog(Frame owner) {
    super(owner, false);
  }

	public void showDialog() {
		SwingUtilities.invokeLater(new TermsAndConditionsDialogBuilder(this,this));
	}

	final Component createTextPanel() {
    textPane = new JTextPane();
    textPane.setEditable(false);
    
    Document doc = textPane.getDocument();
    // The font family comes from the look-and-feel's text-field font, but the size comes from
    // program settings, so users can scale the text.
    Font tfFont = UIManager.getFont("TextField.font");
    String fontFamily = tfFont.getFamily();
    int fontSize = ProjectDataRegistry.getSettings().getFontSize();
    SimpleAttributeSet heading = new SimpleAttributeSet();
    StyleConstants.setAlignment(heading,StyleConstants.ALIGN_CENTER);
    StyleConstants.setFontFamily(heading, fontFamily);
    StyleConstants.setFontSize(heading, fontSize);
    StyleConstants.setUnderline(heading,true);
    // A fresh panel's foreground gives the look-and-feel's default text colour, so the text
    // matches the theme.
    StyleConstants.setForeground(heading, new JPanel().getForeground());
    SimpleAttributeSet body = new SimpleAttributeSet();
    StyleConstants.setAlignment(body,StyleConstants.ALIGN_LEFT);
    StyleConstants.setFontFamily(body, fontFamily);
    StyleConstants.setFontSize(body, fontSize);
    StyleConstants.setForeground(body, new JPanel().getForeground());

    try {
      doc.insertString(doc.getLength(), termsHeader, heading);
      // Alignment is a paragraph attribute, and insertString does not apply it, so the heading
      // style is reapplied to the span just inserted. For example, with 100 characters already
      // present and a 16-character title, the length becomes 116 and the span starts at 116 - 16 =
      // 100. Passing false merges with the existing attributes rather than replacing them.
      textPane.getStyledDocument().setParagraphAttributes(doc.getLength() - termsHeader.length(), termsHeader.length(), heading, false);
      doc.insertString(doc.getLength(), termsIntro, body);
      doc.insertString(doc.getLength(), ownershipText, body);
      doc.insertString(doc.getLength(), redistributionText, body);
      doc.insertString(doc.getLength(), responsibilityText, body);
      doc.insertString(doc.getLength(), endorsementText, body);
      doc.insertString(doc.getLength(), modificationText, body);
      doc.insertString(doc.getLength(), exportText, body);
      doc.insertString(doc.getLength(), warrantyTitle, heading);
      textPane.getStyledDocument().setParagraphAttributes(doc.getLength() - warrantyTitle.length(), warrantyTitle.length(), heading, false);
      doc.insertString(doc.getLength(), warrantyText, body);
      doc.insertString(doc.getLength(), liabilityTitle, heading);
      textPane.getStyledDocument().setParagraphAttributes(doc.getLength() - liabilityTitle.length(), liabilityTitle.length(), heading, false);
      doc.insertString(doc.getLength(), liabilityText, body);
      doc.insertString(doc.getLength(), liabilityLimitText, body);
      doc.insertString(doc.getLength(), indemnityTitle, heading);
      textPane.getStyledDocument().setParagraphAttributes(doc.getLength() - indemnityTitle.length(), indemnityTitle.length(), heading, false);
      doc.insertString(doc.getLength(), indemnityText, body);
      doc.insertString(doc.getLength(), assentTitle, heading);
      textPane.getStyledDocument().setParagraphAttributes(doc.getLength() - assentTitle.length(), assentTitle.length(), heading, false);
      doc.insertString(doc.getLength(), assentText, body);
    } catch(BadLocationException ignored) {}
    // After all the inserts the caret sits at the end, so it is moved back to the start to show
    // the top of the text.
    textPane.setCaretPosition(0);

    JScrollPane scroller = new JScrollPane(textPane);
    scroller.setMinimumSize(new Dimension(300, 200));
    scroller.setMaximumSize(new Dimension(450, 400));
    scroller.setPreferredSize(new Dimension(430, 250));
    // With no horizontal scrollbar, the text wraps to the pane width.
    scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    return scroller;
  }

  /**
   * Rounds up so a partial last page still counts. For example, 1000 pixels over a 648-pixel
   * imageable height gives 1.54, which becomes 2 pages. A pane that has not been laid out has
   * height 0, which gives 0 pages.
   */
  public int getPageCount(PageFormat pageFormat) {
    int textHeight = this.textPane.getHeight();
    double pageHeight = pageFormat.getImageableHeight();
    double pageCount = Math.ceil((double)textHeight/pageHeight);
    return (int)pageCount;
  }

  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    // Any index at or past the page count reports no such page, which tells the print system to
    // stop.
    if(pageIndex>getPageCount(pageFormat)-1) {
      return Printable.NO_SUCH_PAGE;
    } else{
      Graphics2D g2 = (Graphics2D)g;
      // Moving the origin up by pageIndex times the page height brings that page's slice into the
      // imageable area. For example, page 1 at 648 pixels per page starts at imageableY - 648.
      g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY()-pageIndex*pageFormat.getImageableHeight());
      g2.setColor(Color.black);
      // The whole pane is painted each time, and the translation decides which part falls on the
      // page.
      this.textPane.paint(g);
      return Printable.PAGE_EXISTS;
    }
  }
}
