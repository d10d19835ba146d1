package pl.edu.sybeto.commoncrawl.filters.wholeDomain.onePageInDomain;

import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;

import pl.edu.sybeto.commoncrawl.filters.Decision;

/**
 * Keeps one page in each domain: the domain's first page is accepted and its other pages are
 * rejected. Pages with no host stay unknown. Accept and reject are written under decided.dir,
 * unknown under undecided.dir.
 */
public class OnePageInDomainReducer extends Reducer<Text, Decision, Text, Decision> {

    MultipleOutputs<Text, Decision> mos;
    String decidedDir;
    String undecidedDir;

    @Override
    protected void setup(Context context) {
        mos = new MultipleOutputs<Text, Decision>(context);
        decidedDir = context.getConfiguration().get("decided.dir");
        undecidedDir = context.getConfiguration().get("undecided.dir");
    }

    @Override
    protected void reduce(Text key, Iterable<Decision> values, Context context) throws IOException, InterruptedException {
        Decision.Verdict verdict = key.getLength() == 0 ? Decision.Verdict.unknown : Decision.Verdict.accept;
        for (Decision d : values) {
            String dir = verdict == Decision.Verdict.unknown ? undecidedDir : decidedDir;
            mos.write(verdict.name(), key, new Decision(d.getUrl(), verdict), dir + "/" + verdict.name());
            if (verdict == Decision.Verdict.accept) {
                verdict = Decision.Verdict.reject;
            }
        }
    }

    @Override
    protected void cleanup(Context context) throws IOException, InterruptedException {
        mos.close();
    }
}
