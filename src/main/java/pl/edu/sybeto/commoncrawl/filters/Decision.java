package pl.edu.sybeto.commoncrawl.filters;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableUtils;

/**
 * What a filter decided about one page: the page's URL and the verdict. The verdict names are the
 * names of the job's named outputs.
 */
public class Decision implements Writable {

    public enum Verdict {

        accept, reject, unknown
    }
    String url;
    Verdict verdict;

    public Decision() {
    }

    public Decision(String url, Verdict verdict) {
        this.url = url;
        this.verdict = verdict;
    }

    public String getUrl() {
        return url;
    }

    public Verdict getVerdict() {
        return verdict;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(url);
        WritableUtils.writeEnum(out, verdict);
    }

    @Override
    public void readFields(DataInput in) throws IOException {
        url = in.readUTF();
        verdict = WritableUtils.readEnum(in, Verdict.class);
    }
}
