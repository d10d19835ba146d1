/*
 * Runs MainForTestFilter end to end on five records written to fixed local paths, then reads back
 * its accept, reject and unknown outputs and checks that one page of each named host is accepted,
 * the rest rejected, and the empty host left unknown.
 */
package pl.edu.sybeto.commoncrawl.filters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.junit.Test;

public class MainForTestFilterTest {

    /**
     * Reads a named output into url = "host verdict".
     */
    static Map<String, String> read(String file) throws Exception {
        // A TreeMap keeps URLs sorted, so keySet prints in a fixed order.
        Map<String, String> pages = new TreeMap<String, String>();
        SequenceFile.Reader reader = new SequenceFile.Reader(new Configuration(), SequenceFile.Reader.file(new Path(file)));
        Text host = new Text();
        Decision decision = new Decision();
        // next refills the same two objects each time; put stores a new string, so reuse is
        // harmless.
        while (reader.next(host, decision)) {
            pages.put(decision.getUrl(), host + " " + decision.getVerdict());
        }
        reader.close();
        return pages;
    }

    @Test
    public void keepsOnePageOfEachHostAndLeavesPagesWithNoHostUnknown() throws Exception {
        File input = new File("/home/user/NetBeansProjects/coansys-io/coansys-io-input/part-m-00000");
        GSProtoSfUrlsIteratorTest.writeRecords(input, "a", "a1", "b", "b1", "a", "a2", "", "n1", "a", "a3");
        // Clears outputs of earlier runs so the reads below see only this run.
        FileUtils.deleteDirectory(new File("/home/user/tmp/hout"));
        FileUtils.deleteDirectory(new File("/home/user/tmp/hout-und"));

        MainForTestFilter.main(new String[0]);

        Map<String, String> accepted = read("/home/user/tmp/hout/accept-r-00000");
        Map<String, String> rejected = read("/home/user/tmp/hout/reject-r-00000");
        // Which page of host a is accepted depends on the order its values reach the reducer, so
        // only b1 is checked by URL.
        assertEquals("b accept", accepted.remove("b1"));
        assertEquals("[a accept]", accepted.values().toString());
        assertEquals("[a reject, a reject]", rejected.values().toString());
        rejected.putAll(accepted);
        // All three a pages must appear once across accept and reject.
        assertEquals("[a1, a2, a3]", rejected.keySet().toString());
        // The empty host prints as an empty string, hence the space before unknown.
        assertEquals("{n1= unknown}", read("/home/user/tmp/hout-und/unknown-r-00000").toString());
    }
}
