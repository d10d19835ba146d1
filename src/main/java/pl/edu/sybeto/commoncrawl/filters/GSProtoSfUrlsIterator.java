/*
 * Yields URLs sampled at random gaps from a local Hadoop sequence file whose values hold
 * serialized ScholarRecordP records. hasNext reads ahead into the shared key and value objects and
 * sets the has flag. next consumes that record and returns its URL, or samples again when the host
 * was already returned or the bytes fail to decode. Both methods lock the iterator, so callers on
 * different threads do not interleave reads.
 */
package pl.edu.sybeto.commoncrawl.filters;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.util.ReflectionUtils;

import pl.edu.sybeto.generated.protobuf.commoncrawl.ScholarRecordProtos;

public class GSProtoSfUrlsIterator implements Iterator<String> {

    HashSet<String> processedDomains = new HashSet<String>();
    /**
     * Counts records rejected for a repeated host since the last returned URL. Once it reaches
     * maxProbesFromLastSuccess, the next record passes whatever its host, and the count resets to
     * zero.
     */
    int probesFromLastSuccess = 0;
    int maxProbesFromLastSuccess = 30;
    /**
     * Upper bound for the random skip in hasNext; any value of 2 or less gives a skip of exactly
     * one record.
     */
    int maxJump = 1;
    Configuration conf;
    Random rnd = new Random();
    String file;
    Writable value;

    /**
     * Opens the file through a local file URI and creates key and value instances of the classes
     * named in the file header, which reader.next then fills in place. hasNext calls this again to
     * restart at the first record.
     */
    void open() throws URISyntaxException, IOException {
        reader = new SequenceFile.Reader(FileSystem.get(new URI("file:///" + file), conf), new Path("file:///" + file), conf);
        key = (Writable) ReflectionUtils.newInstance(reader.getKeyClass(), conf);
        System.out.println(key.getClass());
        value = (Writable) ReflectionUtils.newInstance(reader.getValueClass(), conf);
    }

    public GSProtoSfUrlsIterator(String file, int maxJump) throws URISyntaxException, IOException {
        conf = new Configuration();

        this.maxJump = maxJump;
        this.file = file;
        open();
    }
    Writable key = null;
    boolean has = false;
    SequenceFile.Reader reader;

    @Override
    public synchronized boolean hasNext() {
        if (!has) {

            try {
                // skip a random number of records; at end of file start over
                int skip = this.rnd.nextInt(Math.max(maxJump - 1, 1)) + 1;

                for (int i = 0; i < skip; i++) {
                    has = reader.next(key, value);
                    if (i % 100 == 0) {
                        System.out.println("HAs is: " + has + " i: " + i + " skip: " + skip);
                    }
                    // At end of file the file is reopened and the step that met the end reads its
                    // first record, so this call returns false only for a file with no records.
                    if (!has) {
                        try {
                            reader.close();
                            open();
                            has = reader.next(key, value);
                        } catch (URISyntaxException ex) {
                            Logger.getLogger(GSProtoSfUrlsIterator.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(GSProtoSfUrlsIterator.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        return has;
    }

    @Override
    public synchronized String next() {
        if (!has) {
            if (!hasNext()) {
                throw new RuntimeException("Endo of file");
            }
        }
        // Clearing the flag makes the next hasNext read a fresh record instead of offering this
        // one again.
        has = false;
        if (value instanceof org.apache.hadoop.io.BytesWritable) {

            try {
                ScholarRecordProtos.ScholarRecordP dw = ScholarRecordProtos.ScholarRecordP.parseFrom(ByteString.copyFrom(((org.apache.hadoop.io.BytesWritable) value).copyBytes()));
                String dom = dw.getHost();
                // Example: a host seen before, after 30 straight rejections, still passes here,
                // and its URL is returned.
                if (!processedDomains.contains(dom) || probesFromLastSuccess >= maxProbesFromLastSuccess) {
                    probesFromLastSuccess = 0;
                    processedDomains.add(dom);
                    return dw.getUrl();
                } else {
                    probesFromLastSuccess++;
                }
            } catch (InvalidProtocolBufferException ex) {
                Logger.getLogger(GSProtoSfUrlsIterator.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return next();


    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
