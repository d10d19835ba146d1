/*
 * Turns each serialized ScholarRecordP value into a pair of its host and an unknown Decision for
 * its URL, so the shuffle brings every page of one host to the same reduce call; the input key is
 * ignored.
 */
package pl.edu.sybeto.commoncrawl.filters.wholeDomain;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

import pl.edu.sybeto.commoncrawl.filters.Decision;
import pl.edu.sybeto.generated.protobuf.commoncrawl.ScholarRecordProtos;

/**
 * Groups pages by domain: each ScholarRecordP value is emitted under its host as an undecided
 * Decision for its URL.
 */
public class DomainMapper extends Mapper<Object, BytesWritable, Text, Decision> {

    @Override
    protected void map(Object key, BytesWritable value, Context context) throws IOException, InterruptedException {
        try {
            // copyBytes takes only the value's valid length, since a BytesWritable buffer can be
            // longer than its contents.
            ScholarRecordProtos.ScholarRecordP dw = ScholarRecordProtos.ScholarRecordP.parseFrom(value.copyBytes());
            context.write(new Text(dw.getHost()), new Decision(dw.getUrl(), Decision.Verdict.unknown));
        } catch (InvalidProtocolBufferException ex) {
            // A value that fails to parse is logged and skipped, so one bad record does not fail
            // the task.
            Logger.getLogger(DomainMapper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
