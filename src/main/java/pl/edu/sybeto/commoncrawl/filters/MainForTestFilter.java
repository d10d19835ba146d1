/*
 * Configures and runs a local MapReduce job that reads a sequence file with DomainMapper and
 * OnePageInDomainReducer, whose map output is Text keys with Decision values. Through
 * MultipleOutputs, tasks can write to three named sequence-file outputs: accept, reject and
 * unknown.
 */
package pl.edu.sybeto.commoncrawl.filters;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.SequenceFileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;
import org.apache.hadoop.mapreduce.lib.output.SequenceFileOutputFormat;

import pl.edu.sybeto.commoncrawl.filters.wholeDomain.DomainMapper;
import pl.edu.sybeto.commoncrawl.filters.wholeDomain.onePageInDomain.OnePageInDomainReducer;

public class MainForTestFilter {

    public static void main(String[] args) throws IOException, InterruptedException, ClassNotFoundException {

        Configuration conf = new Configuration();
        // These keys are handed to the tasks through the job configuration. decided.dir names the
        // same directory as the job's output path.
        conf.set("decided.dir", "file:////home/user/tmp/hout");
        conf.set("undecided.dir", "file:////home/user/tmp/hout-und");


        Path inputPath = new Path("file:///home/user/NetBeansProjects/coansys-io/coansys-io-input/part-m-00000");


        Job job = new Job(conf);
        job.setJarByClass(MainForTestFilter.class);

        SequenceFileInputFormat.setInputPaths(job, inputPath);
        // Hadoop refuses to start the job if this output directory already exists.
        SequenceFileOutputFormat.setOutputPath(job, new Path("file:////home/user/tmp/hout"));
        job.setInputFormatClass(SequenceFileInputFormat.class);

        job.setMapperClass(DomainMapper.class);
        job.setReducerClass(OnePageInDomainReducer.class);
        job.setMapOutputKeyClass(Text.class);
        job.setMapOutputValueClass(Decision.class);
        MultipleOutputs.addNamedOutput(job, "accept", SequenceFileOutputFormat.class, Text.class, Decision.class);
        MultipleOutputs.addNamedOutput(job, "reject", SequenceFileOutputFormat.class, Text.class, Decision.class);
        MultipleOutputs.addNamedOutput(job, "unknown", SequenceFileOutputFormat.class, Text.class, Decision.class);

        // Blocks until the job ends and prints progress to the console.
        job.waitForCompletion(true);

    }
}
