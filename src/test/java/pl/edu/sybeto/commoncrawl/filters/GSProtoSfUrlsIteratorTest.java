package pl.edu.sybeto.commoncrawl.filters;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.edu.sybeto.generated.protobuf.commoncrawl.ScholarRecordProtos.ScholarRecordP;

public class GSProtoSfUrlsIteratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a SequenceFile with one serialized ScholarRecordP a value, from host, url pairs.
     */
    static void writeRecords(File file, String... hostsAndUrls) throws Exception {
        SequenceFile.Writer writer = SequenceFile.createWriter(new Configuration(), SequenceFile.Writer.file(new Path(file.getAbsolutePath())),
                SequenceFile.Writer.keyClass(LongWritable.class), SequenceFile.Writer.valueClass(BytesWritable.class));
        for (int i = 0; i < hostsAndUrls.length; i += 2) {
            ScholarRecordP record = ScholarRecordP.newBuilder().setHost(hostsAndUrls[i]).setUrl(hostsAndUrls[i + 1]).build();
            writer.append(new LongWritable(i), new BytesWritable(record.toByteArray()));
        }
        writer.close();
    }

    @Test
    public void unseenHostsFirstThenGoesOnPastTheEndAndLetsARepeatThrough() throws Exception {
        File file = new File(tmp.getRoot(), "in.seq");
        writeRecords(file, "a", "u1", "b", "u2", "a", "u3", "c", "u4");
        GSProtoSfUrlsIterator it = new GSProtoSfUrlsIterator(file.getAbsolutePath(), 1);

        assertEquals("u1", it.next());
        assertEquals("u2", it.next());
        assertEquals("u4", it.next());
        // past the end the file is read round again: 30 records of seen hosts are skipped (u1 to
        // u4 seven times, then u1 and u2) and the next one, u3, is let through
        assertEquals("u3", it.next());
    }
}
