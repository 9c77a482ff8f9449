// Stand-in for hec.update.util.HecUpdateUtil (outside library, not served): reads the update feed, an XML file named by the system property hec.update.products (a file path or URL on this machine) or else by the caller's URL.
package hec.update.util;

import hec.update.schema.Build;
import hec.update.schema.Channel;
import hec.update.schema.Link;
import hec.update.schema.Product;
import hec.update.schema.Products;
import hec.update.schema.Version;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The feed looks like:
 * <pre>
 * &lt;products&gt;
 *   &lt;product name="(the product name the caller asks for)"&gt;
 *     &lt;channel id="(the channel id the caller asks for)"&gt;
 *       &lt;build message="..."&gt;
 *         &lt;version major="4" minor="13" patch="1" beta=""/&gt;
 *         &lt;link name="download-linux" url="file:///..."/&gt;
 *       &lt;/build&gt;
 *     &lt;/channel&gt;
 *   &lt;/product&gt;
 * &lt;/products&gt;
 * </pre>
 */
public final class HecUpdateUtil {
    public static final String PRODUCTS_PROPERTY = "hec.update.products";
    private static final Logger LOGGER = Logger.getLogger(HecUpdateUtil.class.getName());

    private HecUpdateUtil() {
    }

    /** The feed, or null when it cannot be read. */
    public static Products parseProductsXml(URL url) {
        String setting = System.getProperty(PRODUCTS_PROPERTY);
        try {
            URL source = url;
            if (setting != null && !setting.isBlank()) {
                File f = new File(setting);
                source = f.exists() ? f.toURI().toURL() : new URL(setting);
            }
            Document doc;
            try (InputStream in = source.openStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                doc = factory.newDocumentBuilder().parse(in);
            }
            List<Product> products = new ArrayList<>();
            for (Element p : children(doc.getDocumentElement(), "product")) {
                List<Channel> channels = new ArrayList<>();
                for (Element c : children(p, "channel")) {
                    List<Build> builds = new ArrayList<>();
                    for (Element b : children(c, "build")) {
                        Version version = null;
                        for (Element v : children(b, "version")) {
                            version = new Version(number(v, "major"), number(v, "minor"), number(v, "patch"), number(v, "beta"));
                        }
                        List<Link> links = new ArrayList<>();
                        for (Element l : children(b, "link")) {
                            links.add(new Link(l.getAttribute("name"), l.getAttribute("url")));
                        }
                        builds.add(new Build(version, b.getAttribute("message"), links));
                    }
                    channels.add(new Channel(c.getAttribute("id"), builds));
                }
                products.add(new Product(p.getAttribute("name"), channels));
            }
            return new Products(products);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Update feed not readable: {0}", e.toString());
            return null;
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element e && e.getTagName().equals(tag)) {
                out.add(e);
            }
        }
        return out;
    }

    private static Integer number(Element e, String attribute) {
        String s = e.getAttribute(attribute).trim();
        return s.isEmpty() ? null : Integer.valueOf(s);
    }
}
