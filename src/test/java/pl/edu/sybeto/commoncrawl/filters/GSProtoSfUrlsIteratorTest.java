package pl.edu.sybeto.commoncrawl.filters;

import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.SequenceFile;

import pl.edu.sybeto.generated.protobuf.commoncrawl.ScholarRecordProtos.ScholarRecordP;

public class GSProtoSfUrlsIteratorTest {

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
}
