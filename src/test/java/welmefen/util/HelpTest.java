/*
 * Checks the shipped help: the default JavaHelp help set must resolve two map ids that the editors
 * ask for, and HelpInfo must turn a topic name into an absolute URL of a page that opens and can
 * be read.
 */
package welmefen.util;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import javax.help.HelpSet;

import org.junit.Test;

/**
 * The shipped help: the JavaHelp help set with its ids, and the topic pages HelpInfo points at.
 */
public class HelpTest {
    @Test
    public void theDefaultHelpSetResolvesTheIdsTheEditorsAskFor() {
        HelpSet hs = new JavaHelp(null).getHelpBroker().getHelpSet();
        assertTrue(hs.getCombinedMap().isValidID("O606", hs));
        assertTrue(hs.getCombinedMap().isValidID("O8329", hs));
    }

    @Test
    public void helpInfoGivesTheAbsoluteUrlOfATopicPage() throws Exception {
        DSIProductInfo.setVersionInfo(1, 0);
        String url = HelpInfo.getAbsoluteTopicURL("GeneralPreference");
        assertTrue(url, url.endsWith("welmefen/html/Editor/index-tp.htm"));
        InputStream in = new URL(url).openStream();
        // A first read of -1 would mean the page is empty, so any other value shows the URL
        // reaches a page with content.
        assertTrue(in.read() != -1);
        in.close();
    }
}
