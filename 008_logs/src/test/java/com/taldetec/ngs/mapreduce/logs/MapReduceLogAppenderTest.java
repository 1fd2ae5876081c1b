/*
 * Runs a one-record Hadoop job in the local job runner to check that MapReduceLogAppender writes
 * each task's log output to its own file under the analysis directory. configure is applied to the
 * Configuration before the Job is built. Each task's setup then calls setUpMapper or setUpReducer
 * with the task's copy of that configuration. Map output is read from analysis/log/task1-map.log
 * and reduce output from task1-reduce.log. An optional properties file, named through a
 * configuration key, changes the level and the layout.
 */
package com.taldetec.ngs.mapreduce.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the appender in its host, a map/reduce task, through Hadoop's local job runner. */
public class MapReduceLogAppenderTest {
	/**
	 * Mapper and reducer share this logger, so the tests tell their output apart only by file
	 * name.
	 */
	private static final Logger log = Logger.getLogger("Task");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Public and static so Hadoop can create it by reflection.
	 */
	public static class LoggingMapper extends Mapper<LongWritable, Text, Text, Text> {
		@Override
		protected void setup(Context context) {
			MapReduceLogAppender.setUpMapper(context.getConfiguration());
		}

		@Override
		protected void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {
			// One ERROR and one INFO message per record; with the default setup only the ERROR
			// line is expected in the file.
			log.error("map saw " + value);
			log.info("map detail");
			context.write(value, value);
		}
	}

	public static class LoggingReducer extends Reducer<Text, Text, Text, Text> {
		@Override
		protected void setup(Context context) {
			MapReduceLogAppender.setUpReducer(context.getConfiguration());
		}

		@Override
		protected void reduce(Text key, Iterable<Text> values, Context context) throws IOException, InterruptedException {
			log.error("reduce saw " + key);
			context.write(key, key);
		}
	}

	/**
	 * Removes the appender named ION_MAP_REDUCE from the root logger after each test, so one
	 * test's output does not reach the next test's files.
	 */
	@After
	public void removeAppender() {
		Logger.getRootLogger().removeAppender("ION_MAP_REDUCE");
	}

	private File runJob(String config) throws Exception {
		File analysis = tmp.newFolder("analysis");
		File input = tmp.newFile("input.txt");
		Files.write(input.toPath(), "record1\n".getBytes(StandardCharsets.UTF_8));
		Configuration conf = new Configuration();
		conf.set("mapreduce.framework.name", "local");
		conf.set("fs.defaultFS", "file:///");
		if (config != null) {
			// Written only when a config is given, so runJob(null) exercises the default level and
			// pattern.
			File props = tmp.newFile("mapreducelog.properties");
			Files.write(props.toPath(), config.getBytes(StandardCharsets.UTF_8));
			conf.set("ion.reporter.map.reduce.log.config.file", props.getPath());
		}
		// Called before Job.getInstance, which copies the Configuration, so the settings reach the
		// tasks.
		MapReduceLogAppender.configure(conf, analysis.getPath(), "task1");

		Job job = Job.getInstance(conf, "one record");
		job.setJarByClass(MapReduceLogAppenderTest.class);
		job.setMapperClass(LoggingMapper.class);
		job.setReducerClass(LoggingReducer.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		FileInputFormat.addInputPath(job, new Path(input.getPath()));
		FileOutputFormat.setOutputPath(job, new Path(new File(tmp.getRoot(), "out").getPath()));
		// false turns off progress output; the job must succeed before its log files are read.
		assertTrue(job.waitForCompletion(false));
		return new File(analysis, "log");
	}

	@Test
	public void mapAndReduceTasksLogErrorsToTheirOwnFiles() throws Exception {
		File logDir = runJob(null);
		List<String> map = Files.readAllLines(new File(logDir, "task1-map.log").toPath());
		assertEquals(1, map.size());
		// Default format is level, time as HH:mm:ss,SSS, logger name, then the message; the INFO
		// line is filtered out, leaving one line.
		assertTrue(map.get(0), map.get(0).matches("ERROR \\d\\d:\\d\\d:\\d\\d,\\d{3} Task - map saw record1"));
		List<String> reduce = Files.readAllLines(new File(logDir, "task1-reduce.log").toPath());
		// Holds only when the reduce file has exactly one line.
		assertEquals(Collections.singletonList(reduce.get(0)), reduce);
		assertTrue(reduce.get(0).endsWith("Task - reduce saw record1"));
	}

	@Test
	public void levelAndPatternComeFromThePropertiesFile() throws Exception {
		// Lowers the level to INFO and sets the pattern to [%p] %m%n, so both map messages appear,
		// e.g. [INFO] map detail.
		File logDir = runJob("log4j.level=INFO\nappender.layout.ConversionPattern=[%p] %m%n\n");
		List<String> map = Files.readAllLines(new File(logDir, "task1-map.log").toPath());
		assertTrue(map.toString(), map.contains("[ERROR] map saw record1"));
		assertTrue(map.toString(), map.contains("[INFO] map detail"));
		// Map output must not reach the reducer's file.
		assertFalse(Files.readAllLines(new File(logDir, "task1-reduce.log").toPath()).contains("[INFO] map detail"));
	}
}
