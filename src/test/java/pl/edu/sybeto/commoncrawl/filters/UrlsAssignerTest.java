/*
 * Drives an UrlsAssigner window without a user: it finds components in the content pane, fires
 * button listeners directly and reads private text fields by reflection. Three local HTML pages
 * under distinct hosts are fed through a GSProtoSfUrlsIterator with a limit of two documents, and
 * the test checks that each press writes the shown URL to the matching file, advances and counts,
 * and that the shown URL stays put once the limit is reached.
 */
package pl.edu.sybeto.commoncrawl.filters;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.test.SimpleHtmlRendererContext;
import org.lobobrowser.html.test.SimpleUserAgentContext;

public class UrlsAssignerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the first child of the given type; a label also compares Button labels, so pass null
     * for other types or the cast fails, and a miss throws AssertionError.
     */
    static Component find(UrlsAssigner window, Class<?> type, String label) {
        for (Component c : window.getContentPane().getComponents()) {
            if (type.isInstance(c) && (label == null || label.equals(((Button) c).getLabel()))) {
                return c;
            }
        }
        throw new AssertionError(type + " " + label);
    }

    static void press(UrlsAssigner window, String label) {
        Button button = (Button) find(window, Button.class, label);
        // Calling listeners directly runs them on the test thread, so their effects are done
        // before the next assertion.
        for (ActionListener l : button.getActionListeners()) {
            l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
        }
    }

    static String text(UrlsAssigner window, String field) throws Exception {
        // getDeclaredField finds fields declared in UrlsAssigner itself, private ones included.
        Field f = UrlsAssigner.class.getDeclaredField(field);
        f.setAccessible(true);
        return ((JTextField) f.get(window)).getText();
    }

    @Test
    public void buttonsAppendTheShownUrlCountItAndStopAtTheLimit() throws Exception {
        String[] urls = new String[3];
        for (int i = 0; i < urls.length; i++) {
            // Local files with file URIs let the panel render pages without a network.
            File page = tmp.newFile("page" + i + ".html");
            FileUtils.writeStringToFile(page, "<html><body><p>Page " + i + "</p></body></html>", StandardCharsets.UTF_8);
            urls[i] = page.toURI().toString();
        }
        File file = new File(tmp.getRoot(), "in.seq");
        GSProtoSfUrlsIteratorTest.writeRecords(file, "h0", urls[0], "h1", urls[1], "h2", urls[2]);

        UrlsAssigner window = new UrlsAssigner();
        HtmlPanel panel = (HtmlPanel) find(window, HtmlPanel.class, null);
        // With three distinct hosts the iterator returns the URLs in file order.
        window.urlSource = new GSProtoSfUrlsIterator(file.getAbsolutePath(), 1);
        window.acceptedUrls = new BufferedWriter(new FileWriter(file + ".accepted"));
        window.rejectedUrls = new BufferedWriter(new FileWriter(file + ".rejected"));
        window.rendererContext = new SimpleHtmlRendererContext(panel, new SimpleUserAgentContext());
        // Set before setNextUrl so the first URL comes from this file and presses write to these
        // two files.
        window.maxDocs = 2;

        window.setNextUrl(true);
        assertEquals(urls[0], text(window, "shownUrl"));
        press(window, "Scholar");
        assertEquals(urls[1], text(window, "shownUrl"));
        press(window, "Not Scholar");

        // Each file holds one line, so each press wrote only the URL shown at that moment.
        assertEquals(Arrays.asList(urls[0]), Files.readAllLines(new File(file + ".accepted").toPath()));
        assertEquals(Arrays.asList(urls[1]), Files.readAllLines(new File(file + ".rejected").toPath()));
        assertEquals("2", text(window, "numClassified"));
        // After the second press the count reached maxDocs, so no third URL was shown.
        assertEquals(urls[1], text(window, "shownUrl"));
    }
}
