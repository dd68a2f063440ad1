/*
 * Loads a resource XML document once with JAXB and filters its function items by role. getResource
 * unmarshals the file into a static cache, which later calls return directly. getItems and
 * getItemsByRegexp take that Resource, or any other, and select items by their forWho attribute.
 */
package tw.com.jaltetix.core.cp.common.jaxb;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

public class ResUtil {

    private static final Logger logger = Logger.getLogger(ResUtil.class);

    /**
     * This is a relative path, so the file is looked up in the process's working directory.
     */
    private static final String RES_FILE = "res";
    private static final String RES_PACKAGE = "tw.com.jaltetix.core.cp.common.jaxb";
    /**
     * This stays null until an unmarshal succeeds; if reading fails, the exception propagates and
     * the next call tries again.
     */
    private static Resource resource;

    private ResUtil() {}

    public static Resource getResource() throws JAXBException, FileNotFoundException {
        // loaded once and cached for later calls
        if (resource == null) {
            // Building the context from the package name makes JAXB find the bound classes through
            // ObjectFactory.
            JAXBContext jc = JAXBContext.newInstance(RES_PACKAGE);
            Unmarshaller u = jc.createUnmarshaller();

            FileInputStream in = new FileInputStream(RES_FILE);
            try {
                resource = (Resource) u.unmarshal(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.warn("cannot close " + RES_FILE, e);
                }
            }
        }
        return resource;
    }

    public static List<Item> getItems(Resource resource, String who) {
        if (resource == null)
            return null;

        // only a single-character role is accepted
        if (who != null && who.length() > 1)
            return null;

        // A null or empty who returns the whole item list unfiltered. Otherwise, items whose
        // forWho contains who are kept in order; for example, who B matches forWho AB but not CD.
        List<Item> items = resource.getFunction().getItem();
        if (who != null && !who.equals("")) {
            List<Item> matchItems = new LinkedList<Item>();
            for (Iterator iter = items.iterator(); iter.hasNext();) {
                Item item = (Item) iter.next();
                if (item.getForWho().indexOf(who) != -1) {
                    matchItems.add(item);
                }
            }
            return matchItems;
        }
        return items;
    }

    public static List<Item> getItemsByRegexp(Resource resource, String regexp) {
        if (resource == null)
            return null;

        List<Item> items = resource.getFunction().getItem();
        if (regexp != null && !regexp.equals("")) {
            List<Item> matchItems = new LinkedList<Item>();
            for (Iterator iter = items.iterator(); iter.hasNext();) {
                Item item = (Item) iter.next();
                // matches needs the whole forWho string to fit, so A matches only A, while .*A.*
                // also matches BAC; a malformed pattern throws PatternSyntaxException.
                if (item.getForWho().matches(regexp)) {
                    matchItems.add(item);
                }
            }
            return matchItems;
        }
        return items;
    }

}
