/*
 * A log4j file appender for map and reduce tasks that writes to a file beside a shared log root,
 * with one file per role. configure runs on the job side: it makes an analysis log directory and
 * records the root path in the Hadoop Configuration, plus a properties file path when none is set.
 * Inside a task, setUpMapper or setUpReducer reads those keys, finds or creates one named appender
 * on the root logger, and gives it the root and role. The file is made on the first appended
 * event, and a failed creation makes append drop events from then on.
 */
package com.taldetec.ngs.mapreduce.logs;

import com.apldbio.aga.analysis.GlobalConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class MapReduceLogAppender extends FileAppender {

		private static final Log log = LogFactory.getLog(MapReduceLogAppender.class);

		
		/**
		 * Level, time of day, last part of the logger name and message; used whenever no
		 * properties file supplies a pattern.
		 */
		private static final String DEFAULT_LAYOUT = "%-5p %d{ABSOLUTE} %c{1} - %m%n";


		private String fileRoot;
		private File fileName;

		// we are a mapper or a reducer?
		private boolean map;

		// set once the log file could not be created; further events are dropped
		private boolean stopTrying = false;

		@Override
		public void append(LoggingEvent event) {

			if (stopTrying) {

				return;
			}

			// With no root, the event is dropped but stopTrying stays false, so a later setUp can
			// still enable writing.
			if (fileRoot == null) {

				return;
			}

			makeFile();

			if (fileName == null) {

				stopTrying = true;

				return;
			}

			// setFile only records the path; activateOptions then opens it in append mode, so
			// earlier lines in the file are kept.
			setFile(fileName.getPath());

			setAppend(true);

			// re-apply the file settings before every write
			activateOptions();

			super.append(event);
		}

		/**
		 * The file is built once per root; setFileRoot clears fileName so the next event builds it
		 * again.
		 */
		void makeFile() {

			if (fileName == null) {

				fileName = formatFileName();
			}
		}

		public File getFileName() {
			return fileName;
		}

		
		/**
		 * For a root of /a/log/align this gives /a/log/align-map.log or /a/log/align-reduce.log; a
		 * root with no parent gives a name relative to the working directory. An existing file is
		 * reused, and null comes back only when creation throws.
		 */
		private File formatFileName() {

			File root = new File(fileRoot);

			File dir = root.getParentFile();

			String base = root.getName();

			String format = "%s-%s.log";
			
			File file = new File(dir, String.format(format, base, (map ? "map": "reduce") ));

			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					log.warn("Unable to create log file.", e);
					file = null;
				}
			}

			return file;
		}

		
		/** 
		 * make sure your properties include the path to the current runs map reduce log if you want that. null allowed
		 */
		public static void setUpMapper(Configuration conf) {
		    
            setUp(conf, true);
		
		}
		
	    public static void setUpReducer(Configuration conf) {
	        
	        setUp(conf, false);
	        
	    }

	    private static void setUp(Configuration conf, boolean forMapper) {
	        // A new appender is registered before its root is set; events arriving in between are
	        // dropped because fileRoot is still null.
	        MapReduceLogAppender appender = setUp(conf);
	        String fileRoot = conf.get("ion.reporter.map.reduce.log.file");
	        appender.setFileRoot(fileRoot, forMapper);
	    }

		private static MapReduceLogAppender setUp(Configuration config) {
		    
			Logger root = Logger.getRootLogger();

			// Reusing the appender found under this name means repeated setup in one JVM neither
			// adds a second appender nor reloads the properties.
			MapReduceLogAppender appender = (MapReduceLogAppender) root.getAppender("ION_MAP_REDUCE");

			if (appender == null) {
			
				appender = new MapReduceLogAppender();
			
				appender.setName("ION_MAP_REDUCE");
				String propFileName = config.get("ion.reporter.map.reduce.log.config.file");
				if (propFileName != null) {
				    File propfile = new File(propFileName);
				    BufferedInputStream stream = null;
				    try {
                            
				    	Properties props = new Properties();
				    	stream = new BufferedInputStream(new FileInputStream(propfile));
                            props.load(stream);
                            
                            // Missing keys fall back to ERROR and the default pattern;
                            // Level.toLevel maps an unknown level name to DEBUG.
                            appender.setThreshold(Level.toLevel(props.getProperty("log4j.level", "ERROR")));
                            appender.setLayout(new PatternLayout(props.getProperty("appender.layout.ConversionPattern", DEFAULT_LAYOUT)));
                        
                    } catch (IOException e) {
                        // An unreadable or missing properties file leaves the hard-coded ERROR
                        // threshold and default layout.
                        hardCodeDefaults(appender);
                    } finally {
                            try {
                        if (stream != null) {
                            stream.close(); 
                                }
                            } catch (IOException e) {
                                // A failed close resets the defaults only if no layout was set
                                // yet.
                                if (appender.getLayout() == null) {
                                    hardCodeDefaults(appender);
                                }
                            }
				    }
				} else {
				    hardCodeDefaults(appender);
				}
				appender.setAppend(true);
				root.addAppender(appender);
			}

			return appender;

		}

        private static void hardCodeDefaults(MapReduceLogAppender appender) {
            appender.setLayout(new PatternLayout(DEFAULT_LAYOUT));
            appender.setThreshold(Level.ERROR);
        }

		

		private void setFileRoot(String fileRoot, boolean map) {

			this.fileRoot = fileRoot;
			
			this.map = map;

			// a mapper and a reducer of one JVM each get their own file
			this.fileName = null;
		}

		public String getFileRoot() {
			return fileRoot;
		}
		
		/**
		 * For analysisDir /data/run1 and task align, the stored root is /data/run1/log/align. A
		 * config path already in conf is kept; otherwise the system root comes from the
		 * environment, then system properties, and with neither no path is set, so tasks use the
		 * hard-coded defaults.
		 */
		public static void configure(Configuration conf, String analysisDir, String taskName) {
		    
	        File logRoot = new File(analysisDir, "log");
	        
	        logRoot.mkdirs();
	        
	        String logNameInfo = new File(logRoot, taskName).getPath();
	    
	        conf.set("ion.reporter.map.reduce.log.file", logNameInfo);
	        
	        if (conf.get("ion.reporter.map.reduce.log.config.file") == null) {
	            
	            String bioscope = System.getenv(GlobalConstants.SYSTEM_ROOT_NAME);
	            
	            if (bioscope == null) {
	                bioscope = System.getProperty(GlobalConstants.SYSTEM_ROOT_NAME);
	            }
	            
	            if (bioscope != null) {
	                File propfile = new File(bioscope, "etc/analysis/mapreducelog.properties");
	                conf.set("ion.reporter.map.reduce.log.config.file", propfile.getPath());
	            }
	            
	        }
        
		}


	}
