package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * This class contains methods for creating and managing the variome database.
 * 
 * There is a master locator collection in the database that contains a list
 * of the variomes in the database with their locations and the last access time
 * for each variome.
 * 
 * This class can also create a locator collection on the database, delete
 * the locator collection, archive and restore variomes, etc.
 * 
 */
public class VariomeDatabaseManager
{
    // ----------------------------------------------------------------------
    // static data members
    
    // process options
    enum INPUT_OPTIONS
    {
        /**
         * Each constant's name, lowercased and with dashes for underscores, is the flag typed on
         * the command line. The string is the name of the handler method it runs.
         */
        ARCHIVING_TIME_PERIOD ("procArchivingTimePeriod"),
        ARCHIVING_LOCATION ("procArchiveLocation"),
        LOCATOR_SERVER_ADDRESS ("procLocatorServer"),
        MONGO_SERVER_ADDRESS ("procMongoServer"),
        TEMP_DIRECTORY ("procTempDirectory"),
        TEST ("procTest"),
        VARIOME ("procVariome"),
        VARIOME_LOCATION ("procVariomeLocation"),
        
        // operations
        ARCHIVE_VARIOME ("procArchiveVariome"),
        COMPACT_VARIOME ("procCompactVariome"),
        CREATE_ARCHIVE_DIRECTORY ("procCreateArchiveDir"),
        CREATE_LOCATOR_TABLE ("procCreateLocatorTable"),
        DELETE_VARIOME ("procDeleteVariome"),
        RESTORE_VARIOME ("procRestoreVariome"),
        DELETE_LOCATOR_TABLE ("procDeleteLocatorTable"),
        LIST_LOCATOR_TABLE ("procListLocatorTable"),
        LIST_VARIOMES ("procListVariomes"),
        MANAGE_VARIOMES ("procManageVariomes"),
        QUERY_VARIOME ("procQueryVariome"),
        SET_VARIOME_ACCES_TIMES ("procSetVariomeAccessTimes"),
        SET_VARIOME_LOCATION ("procSetVariomeLocation"),
        SET_VARIOME_LOCATIONS ("procSetVariomeLocations");

        /**
         * Looked up by reflection in processOptions, so renaming a handler without updating this
         * string breaks the flag only at run time.
         */
        public final String processMethod;       // method name for processing input
        
        /**
         * constructor
         * 
         * @param  method  method for processing input
         */
        private INPUT_OPTIONS (String method) {
            processMethod = method;
        }
        
    }
    
    public static String m_VARIOME_DB_NAME = "Variome";
    public static String m_LOCATOR_NAME = "locator";
    /**
     * Multiply milliseconds by this to get days. One day is 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    public static double m_TIME_MS_TO_DAYS = 1.0 / (1000 * 60 * 60 * 24);
    public static double m_BYTES_TO_MB = 1.0 / (1024 * 1024);
    // extensions for files used in archiving a variome
    public static String m_BSON_EXTENSION = ".bson";
    public static String m_METADATE_EXTENSION = ".metadata.json";
    public static String m_TAR_EXTENSION = ".tar.bz2";
    // executables
    public static String m_MONGO_EXE = "mongo";
    public static String m_MONGODUMP_EXE = "mongodump";
    public static String m_MONGORESTORE_EXE = "mongorestore";
    public static String m_TAR_EXE = "tar";
    // options
    public static String m_MONGO_EVAL_OPTION = "--eval";
    public static String m_MONGO_HOST_OPTION = "--host";
    public static String m_MONGO_DB_OPTION = "--db";
    public static String m_MONGO_COLLECTION_OPTION = "--collection";
    public static String m_MONGO_OUT_OPTION = "--out";
    public static String m_MONGO_DROP_CMD_FORMAT = "db.%s.drop()";
    public static String m_TAR_CHANGE_DIR_OPTION = "-C";
    public static String m_TAR_CREATE_FILE_OPTION = "-cjf";
    public static String m_TAR_EXTRACT_FILES_OPTION = "-xf";
    public static String m_TAR_REMOVE_FILES_OPTION = "--remove-files";
    public static String m_TAR_STRIP_OPTION = "--strip-components";
    // defaults
    public static String m_MANAGER_DIR = "/data/IR/data/VariomeDatabaseManager";
    public static String m_ARCHIVE_DIR = m_MANAGER_DIR + File.separator + "archive";
    public static String m_EXPORT_VARIOME_DIR = m_ARCHIVE_DIR + File.separator + m_VARIOME_DB_NAME;
    // maximum number of variomes archived in one run
    public static Integer m_ARCHIVE_VARIOMES_LIMIT = 3;
    /**
     * The default is 30 days, about 2,592,000,000 ms. Dividing by the day factor gives a double,
     * and the cast truncates it.
     */
    public static long m_ArchivingTimePeriod = (long) (30 / m_TIME_MS_TO_DAYS);  // 30 days in ms
    // input
    private boolean m_ArchiveToLocal = true;
    /**
     * Static, so the value set by the archiving-location option is shared by all instances.
     */
    public static String m_ArchivingLocation = null;
    public static String m_TempDirectory = null;

    private String m_MongoServerAddress = null;
    private String m_LocatorServerAddress = null;

    private String m_VariomeName = null;
    private String m_VariomeLocation = null;

    private boolean m_Test = false;

    public static String m_SPACE = " ";
    public static String m_PAREN = "\"";
    public static String m_UNITS_MS = "ms";
    public static String m_BIN = "bin";
    public static String m_COLON = ":";
    // output
    public static String m_ERROR = " **** ERROR: ";
    public static String m_ERROR_ARCHIVE_LOC = m_ERROR + "An archive location must be given.";
    public static String m_ERROR_ARCHIVE_LOC_DIR = m_ERROR + "Location %s is not a directory.\n";
    public static String m_ERROR_ARCHIVE_LOC_EXISTS = m_ERROR + "Location %s does not exist.\n";
    public static String m_ERROR_ARCHIVE_LOC_FORMAT = m_ERROR + "Unknown archive location format %s: must start with s3: or file:";
    public static String m_ERROR_SERVER_ADDRESS = m_ERROR + "A mongo server address must be given.";
    public static String m_ERROR_TEMP_LOC = m_ERROR + "A temporary directory must be given when archiving to S3.";
    public static String m_ERROR_VARIOME_NAME = m_ERROR + "A variome name must be given.";
    public static String m_ERROR_VARIOME_LOC = m_ERROR + "A variome location must be given.";
    // logger
    public static Logger log = Logger.getLogger(VariomeDatabaseManager.class);
    
    
    
    // ----------------------------------------------------------------------
    // constructors
    
    /**
     * constructor
     * 
     * create the VariomeDatabaseManager
     * 
     */
    public VariomeDatabaseManager() {
        // The default mongo server address comes from Config. A later --mongo-server option
        // replaces it.
        m_MongoServerAddress =  (String) Config.get(Config.SERVER);
        System.out.println(">>> mongo server address: " + m_MongoServerAddress);
    }
    

    // ----------------------------------------------------------------------
    // private methods
    
    /**
     * process the options
     * 
     * @param    args  array of arguments
     */
    private void processOptions(String[] args) throws Exception
    {
        int numArgs = args.length;
        
        int i = 0;
        // Options run strictly left to right, and each operation runs the moment it is reached.
        // Value options such as the variome name, archive location or test flag must therefore
        // come before the operation that reads them.
        while (i < numArgs) {
            
            // get the input command
            String arg = args[i]; 
            // Turns a command-line flag into an enum constant name: "--archiving-time-period"
            // becomes "ARCHIVING_TIME_PERIOD", and "--set-variome-acces-times" becomes
            // "SET_VARIOME_ACCES_TIMES". Every dash becomes an underscore, so a flag written with
            // a single leading dash, such as "-variome", becomes "_VARIOME" and matches nothing.
            String convArg = arg.replace("--", "").replace("-", "_").toUpperCase();
            try {

                // execute the processing method for the option
                INPUT_OPTIONS proc = INPUT_OPTIONS.valueOf(convArg);
                // The processMethod string must name a method of this class that takes (int,
                // String[]) and returns an int. A mismatched name throws NoSuchMethodException,
                // which is not caught here and ends the run.
                Method method = this.getClass().getDeclaredMethod(proc.processMethod, int.class, String[].class);
                // A handler returns the index of the last argument it consumed. Value options
                // return i+1 so their value is skipped, operations return i, and the increment
                // then moves to the next flag. Exceptions thrown inside a handler arrive wrapped
                // in InvocationTargetException and are not caught here.
                i = (Integer) method.invoke(this, i, args);
                i++;
            
            } catch (IllegalArgumentException e) {
                System.err.format("**** ERROR: unknown option \"%s\"  \n", arg);
                break;
            }
        }
        return;
    }
    
    
    /**
     *  archiving time period
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procArchivingTimePeriod(int i, String[] args)
    {
        // A value option given as the last argument has no args[i+1] and fails with
        // ArrayIndexOutOfBoundsException.
        String value = args[i+1];
        
        // A value containing "ms" is read as milliseconds, and any other value as whole days. For
        // example, "500ms" gives 500, and "7" gives 7 * 86,400,000 = 604,800,000 ms. A value that
        // cannot be parsed as a long throws NumberFormatException.
        if (value.contains(m_UNITS_MS)) {
            value = value.replace(m_UNITS_MS, "");
            m_ArchivingTimePeriod = Long.parseLong(value);
        } else {
            long days = Long.parseLong(value);
            m_ArchivingTimePeriod = (long) (days / m_TIME_MS_TO_DAYS);  // convert to ms
        }
        return i+1;
    }

    
    
    /**
     *  archive dir
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procCreateArchiveDir(int i, String[] args)
    {
        // The archiving location must be given by an earlier option.
        if (m_ArchivingLocation == null) {
            System.err.println(m_ERROR_ARCHIVE_LOC);
            System.exit(1);
        }
        createArchiveDir(m_ArchivingLocation);
        return i;
    }

    
    /**
     * Drops the locator collection. It takes no value, so it returns i unchanged.
     */
    private int procDeleteLocatorTable(int i, String[] args) throws Exception
    {
        deleteLocatorTable();
        return i;
    }
    
    
    
    /**
     *  create the variome locator table
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procCreateLocatorTable(int i, String[] args) throws Exception
    {
        if (m_LocatorServerAddress == null) {
            System.err.println(m_ERROR_SERVER_ADDRESS);
            System.exit(1);
        }
        createLocatorTable(m_LocatorServerAddress);
        return i;
    }
    
    
    
    /**
     *  delete a variome
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procDeleteVariome(int i, String[] args) throws Exception
    {
        if (m_VariomeName == null) {
            System.err.println(m_ERROR_VARIOME_NAME);
            System.exit(1);
        }
        // The locator entry is removed only if the mongo drop command exited successfully, so a
        // failed drop leaves the variome listed.
        if (executeMongoDrop(m_VariomeName, m_MongoServerAddress)) {
           removeVariomeLocation(m_VariomeName);
        }
        return i;
    }

    
    /**
     *  archive location
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procArchiveLocation(int i, String[] args)
    {
        String location = args[i+1];
        // An S3 location is accepted without checks and switches archiving to the temp-directory
        // path. A file location keeps m_ArchiveToLocal true and must already exist as a directory.
        // Any other prefix exits the process.
        if (location.startsWith(LocationPrefix.S3.name)) {
            m_ArchiveToLocal = false;
        } else if (location.startsWith(LocationPrefix.FILE.name)) {
            // Every occurrence of the file prefix is removed, not only the leading one, to get the
            // filesystem path.
            String path = location.replace(LocationPrefix.FILE.name, "");
            File file = new File(path);
            if (! file.exists()) {
                System.err.printf(m_ERROR_ARCHIVE_LOC_EXISTS, location);
                System.exit(1);
            } else if (! file.isDirectory()) {
                System.err.printf(m_ERROR_ARCHIVE_LOC_DIR, location);
                System.exit(1);
            }
        } else {
            System.err.printf(m_ERROR_ARCHIVE_LOC_FORMAT, location);
            System.exit(1);
        }
        m_ArchivingLocation = location;
        System.out.println(">>> archiving location: " + location);
        return i+1;
    }


    /**
     *  archive a variome
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procArchiveVariome(int i, String[] args) throws Exception
    {
        if (m_ArchivingLocation == null) {
            System.err.println(m_ERROR_ARCHIVE_LOC);
            System.exit(1);
        }
        // An S3 archive is dumped and tarred in the temp directory first, so one must be given by
        // an earlier option.
        if (m_ArchivingLocation.startsWith(LocationPrefix.S3.name) && (m_TempDirectory == null)) {
            System.err.println(m_ERROR_TEMP_LOC);
            System.exit(1);
        }
        if (m_VariomeName == null) {
            System.err.println(m_ERROR_VARIOME_NAME);
            System.exit(1);
        }
        archiveVariome(m_VariomeName, m_ArchivingLocation, m_TempDirectory, m_ArchiveToLocal);
        return i;
    }

    
    /**
     *  compact a variome
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procCompactVariome(int i, String[] args) throws Exception
    {
        if (m_VariomeName == null) {
            System.err.println(m_ERROR_VARIOME_NAME);
            System.exit(1);
        }
        compactVariome(m_VariomeName);
        return i;
    }
    
    
    /**
     *  restore a variome
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procRestoreVariome(int i, String[] args) throws Exception
    {
        if (m_VariomeName == null) {
            System.err.println(m_ERROR_VARIOME_NAME);
            System.exit(1);
        }
        if (m_ArchivingLocation == null) {
            System.err.println(m_ERROR_ARCHIVE_LOC);
            System.exit(1);
        }
        // The restore target is the server that MongoServer maps this collection to, written as
        // host:port. For example, host "db1" and port 27017 give "db1:27017".
        Mongo mongoServer = MongoServer.getMongoForCollection(m_VARIOME_DB_NAME, m_VariomeName);
        @SuppressWarnings("deprecation")
        String host = mongoServer.getAddress().getHost();
        String port = mongoServer.getAddress().getPort() + "";
        String serverAddress = host + m_COLON + port;

        restoreVariome(m_VariomeName, m_ArchivingLocation, serverAddress);
        return i;
    }
    
    
    /**
     *  list the variome locator table
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procListLocatorTable(int i, String[] args) throws Exception
    {
        listLocatorTable();
        return i;
    }
    
    
    /**
     *  list the variomes in the database
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procListVariomes(int i, String[] args) throws Exception
    {
        listVariomes();
        return i;
    }

    
    
    /**
     *  temp directory
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procTempDirectory(int i, String[] args)
    {
        m_TempDirectory = args[i+1];
        return i+1;
    }
    
    

    /**
     *  variome location
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procVariomeLocation(int i, String[] args)
    {
        m_VariomeLocation = args[i+1];
        return i+1;
    }
    
    
    /**
     *  variome locator server address
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procLocatorServer(int i, String[] args)
    {
        m_LocatorServerAddress = args[i+1];
        return i+1;
    }
    
    
    
    /**
     *  move variomes old enough to the archive location
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procManageVariomes(int i, String[] args) throws Exception
    {
        if (m_ArchivingLocation == null) {
            System.err.println(m_ERROR_ARCHIVE_LOC);
            System.exit(1);
        }
        // Checks the main mongo server address, which the constructor already took from Config
        // unless an option replaced it.
        if (m_MongoServerAddress == null) {
            System.out.println(m_ERROR_SERVER_ADDRESS);
            System.exit(1);
        }
        manageVariomes();
        return i;
    }
    
    
    /**
     *  mongo server address
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procMongoServer(int i, String[] args)
    {
        m_MongoServerAddress = args[i+1];
        return i+1;
    }


    /**
     *  query a variome
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procQueryVariome(int i, String[] args) throws Exception
    {
        if (m_VariomeName == null) {
            System.err.println(m_ERROR_VARIOME_NAME);
            System.exit(1);
        }
        queryVariome(m_VariomeName);
        return i;
    }

    
    
    /**
     *  set a variome's location
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procSetVariomeLocation(int i, String[] args) throws Exception
    {
        if (m_VariomeName == null) {
            System.err.println(m_ERROR_VARIOME_NAME);
            System.exit(1);
        }
        if (m_VariomeLocation == null) {
            System.err.println(m_ERROR_VARIOME_LOC);
            System.exit(1);
        }
        setVariomeLocation(m_VariomeName, m_VariomeLocation);
        return i;
    }
    
    
    
    /**
     *  set variome access times
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procSetVariomeAccessTimes(int i, String[] args) throws Exception
    {
        setVariomesAccessTimes();
        return i;
    }
    
    
    /**
     *  set variome locations
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procSetVariomeLocations(int i, String[] args) throws Exception
    {
        if (m_VariomeLocation == null) {
            System.err.println(m_ERROR_VARIOME_LOC);
            System.exit(1);
        }
        setVariomeLocations(m_VariomeLocation);
        return i;
    }
    
    
    /**
     *  variome name
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procVariome(int i, String[] args)
    {
        m_VariomeName = args[i+1];
        return i+1;
    }
    
    
    /**
     *  test
     * 
     * @param    i     current option in array
     * @param    args  array of options
     * 
     * @return   next position in array of options
     */
    private int procTest(int i, String[] args)
    {
        // Sets the flag only. It consumes no value and affects only operations that come after it.
        m_Test = true;
        System.out.println(">>> testing is on ");
        return i;
    }

    
    
    /**
     *  use the variome locator table to archive variomes whose last access
     *  time exceeds the archiving time period
     * 
     */
    private void manageVariomes() throws Exception
    {
        System.out.println();
        System.out.println("---------- manage variomes ----------");
        
        // archiving time period
        System.out.println(">>> archiving time period: " + m_ArchivingTimePeriod * m_TIME_MS_TO_DAYS
                + " days" + "  (" + m_ArchivingTimePeriod + " ms)");
        
        // get a variome locator object
        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            System.err.println("**** ERROR: unable to create VariomeLocator object.");
            return;
        }
        System.out.println(">>> limit on number of variomes to archive: " + m_ARCHIVE_VARIOMES_LIMIT);
        // get the locations of the variomes
        Map<String, String> locations = variomeLocator.getVariomeLocations();
        
        // current time
        long curentTime = (new Date()).getTime();  
        
        int numArchived = 0;
        for (Map.Entry<String, String> entry : locations.entrySet()) {
            
            String variomeID =  entry.getKey();  // collection name in db
            String loc = entry.getValue();
            // Entries with no location are neither archived nor counted toward the limit.
            if (loc == null) {
                // skip variomes without a location
                continue;
            }
            
            System.out.println();
            System.out.format(">>> variome %s \n", variomeID);
            System.out.format("    location: %s \n", loc);
            // Entries the locator reports as offline are skipped, so an archived variome is not
            // dumped again.
            if (! variomeLocator.isVariomeOnline(variomeID)) {
                // skip variomes already archived
                System.out.format("    variome is already archived. \n");
                continue;
            }
            
            // get the last access time
            long accessTime = variomeLocator.getLastAccessTime(variomeID);
            String accessDate = convAccessTimeToDate(accessTime);
            // age of the variome in ms
            long age = curentTime - accessTime;
            System.out.format("    age: %f days (%d ms) \n", age * m_TIME_MS_TO_DAYS, age);

            // Only an age strictly greater than the period is archived, so a variome exactly one
            // period old is kept. An access time of 0, which the other methods treat as no record,
            // gives an age equal to the whole current epoch time, far beyond the default 30 days.
            if (age <= m_ArchivingTimePeriod) {
                continue;
            }
            System.out.format("    last access time [%s] exceeds archiving time period. \n", accessDate);
            
            if (! m_Test) {
                //  archive the variome
                System.out.format("    archiving variome to %s \n", m_ArchivingLocation);
                archiveVariome(variomeID, m_ArchivingLocation, m_TempDirectory, m_ArchiveToLocal);
            } else {
                System.out.format("    variome would be archived to %s \n", m_ArchivingLocation);
            }
            
            // The count includes test runs and variomes whose archive step returned early, so the
            // limit caps attempts rather than successes. The count is already 1 when first
            // compared, so a limit of 0 or less never matches and the loop runs through every
            // entry.
            numArchived++;
            if (numArchived == m_ARCHIVE_VARIOMES_LIMIT) {
                break;
            }
        }

        System.out.println();
        if (m_Test) {
            System.out.format(">>> %d variomes would have been archived \n", numArchived);
        } else {
            System.out.format(">>> %d variomes archived \n", numArchived);
        }
    }
    
    
    /**
     * Drop the locator table
     * 
     */
    private void deleteLocatorTable() throws Exception
    {
        System.out.println();
        System.out.println("---------- delete locator table ----------");
        
        // Nothing is dropped when the locator collection is missing.
        boolean locatorExists = MongoServer.doesCollectionExist(m_VARIOME_DB_NAME, m_LOCATOR_NAME);
        if (! locatorExists) {
            System.err.println("**** WARNING: The locator collection does not exist.");
            return;
        }
                
        String msg = String.format("Unable to create the variome locator table.");
        VariomeLocator variomeLocator = new VariomeLocator();
        if (variomeLocator == null) {
            System.err.println(msg);
            return;
        }
        
        // mongo server for locator
        String server = DBUtil.getServerForCollection(m_VARIOME_DB_NAME, m_LOCATOR_NAME);
        System.out.format(">>> The locator collection is located on server %s.\n", server);
        if (! executeMongoDrop(m_LOCATOR_NAME, server)) {
            String dmsg = String.format("**** ERROR: Deleting the locator collection failed.");
            System.err.println(dmsg);
        }
    }
    
    
    
    /**
     * Create the locator table
     * 
     * @param   serverAddress   mongo server address
     * 
     */
    private void createLocatorTable(String serverAddress) throws Exception
    {
        System.out.println();
        System.out.println("---------- create locator table ----------");
        System.out.println(">>> server address: " + serverAddress);
        
        // An existing locator collection is left untouched; it is never recreated or cleared.
        boolean locatorExists = MongoServer.doesCollectionExist(m_VARIOME_DB_NAME, m_LOCATOR_NAME);
        if (locatorExists) {
            System.err.println("**** WARNING: The locator collection already exists.");
            return;
        }
        
        String msg = String.format("Unable to create the variome locator table.");
        VariomeLocator variomeLocator = new VariomeLocator(serverAddress);
        if (variomeLocator == null) {
            System.err.println(msg);
            return;
        }
        
        try {
            // create and initialize a new locator table
            variomeLocator.bootstrapTable();
        }
        catch (Exception e) {
            log.error(msg);
            System.out.println(msg);
        }
        
    }

    
    /**
     *  create a VariomeLocator object
     * 
     * @return   VariomeLocator object, null if it could not be created
     */
    private VariomeLocator createVariomeLocator() throws Exception
    {
        // get a variome locator object
        VariomeLocator variomeLocator = null;
        // Any exception from the VariomeLocator constructor is logged and turned into null, so
        // every caller must check for null before use.
        try {
            variomeLocator = new VariomeLocator();
        }
        catch (Exception e) {
            String msg = String.format("Unable to create a variomeLocator object.");
            log.error(msg);
        }
        return variomeLocator;
    }
    
    
    
    /**
     *  create the archive directory
     * 
     * @param  archivingLocation  path to archive location
     */
    private void createArchiveDir(String archivingLocation)
    {
        File archiveDir = new File(archivingLocation.replace(LocationPrefix.FILE.name, "")); 
        if (! archiveDir.exists()) {
            if (archiveDir.mkdirs()) {
                System.out.format(">>> Archive directory %s has been created.", archiveDir);
            } else {
                System.out.format("**** ERROR: Can't create archive directory %s.", archiveDir);
            }
        } else {
            System.out.format(">>> Archive directory %s already exists.", archiveDir);
        }
    }


    /**
     *  get the mongo server for the collection
     * 
     * @param   collectionName   name of the variome
     */
    private Mongo getMongoServer(String collectionName) throws Exception
    {
        // make sure collection exists
        if (! MongoServer.doesCollectionExist(m_VARIOME_DB_NAME, collectionName)) {
            // Null means the collection is not in the Variome database. Callers must check before
            // asking it for a DB.
            return null;
        }
        return MongoServer.getMongoForCollection(m_VARIOME_DB_NAME, collectionName);
    }
    
    
    
    /**
     *  compact a variome
     * 
     * @param   variomeName   name of the variome
     */
    private void compactVariome(String variomeName) throws Exception
    {
        System.out.println();
        System.out.println("---------- compact variome ----------");
        System.out.println(">>> variome: " + variomeName);
        
        Mongo mongoServer = getMongoServer(variomeName);
        if (mongoServer == null) {
            String msg = String.format(">>> variome %s is not in the database.", variomeName);
            System.out.println(msg);
            return;
        }
        
        DBCollection collection = mongoServer.getDB(m_VARIOME_DB_NAME).getCollection(variomeName);
        long numRecords = collection.getCount();
        System.out.println(">>> number of records: " + numRecords);
        
        // info about collection
        System.out.println("----- before compaction -----");
        CommandResult cmdResult = collection.getStats();
        long size = (long) cmdResult.getLong("size");
        long storageSize = cmdResult.getLong("storageSize");
        long totalIndexSize = cmdResult.getLong("totalIndexSize");
        double paddingFactor = cmdResult.getDouble("paddingFactor");
        System.out.format(">>> size: %.2fMB \n", size * m_BYTES_TO_MB);
        System.out.format(">>> padding factor: %.2f \n", paddingFactor);
        System.out.format(">>> storage size: %.2fMB \n", storageSize * m_BYTES_TO_MB);
        System.out.format(">>> total index size: %.2fMB \n", totalIndexSize * m_BYTES_TO_MB);

        // command
        DB database = collection.getDB();
        // The compact command uses a padding factor of 1.0. Its result is only printed, and the
        // stats are read again afterwards to show the change.
        DBObject cmd = new BasicDBObject();
        cmd.put("compact", variomeName);
        cmd.put("paddingFactor", 1.0);
        System.out.format(">>> cmd: %s \n", cmd.toString());
        CommandResult result = database.command(cmd);
        System.out.format(">>> result: %s \n", result.toString());
        
        // info about collection
        System.out.println("----- after compaction -----");
        cmdResult = collection.getStats();
        size = cmdResult.getLong("size");
        storageSize = cmdResult.getLong("storageSize");
        totalIndexSize = cmdResult.getLong("totalIndexSize");
        paddingFactor = cmdResult.getDouble("paddingFactor");
        System.out.format(">>> size: %.2fMB \n", size * m_BYTES_TO_MB);
        System.out.format(">>> padding factor: %.2f \n", paddingFactor);
        System.out.format(">>> storage size: %.2fMB \n", storageSize * m_BYTES_TO_MB);
        System.out.format(">>> total index size: %.2fMB \n", totalIndexSize * m_BYTES_TO_MB);
    }
    

    /**
     *  display some info about a variome
     * 
     * @param   variomeName   name of the variome
     */
    private void queryVariome(String variomeName) throws Exception
    {
        String host = null;
        
        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }
        
        System.out.println();
        System.out.println("---------- query variome ----------");
        System.out.println(">>> variome: " + variomeName);
        
        // location and last access time
        String variomeLocation = variomeLocator.getVariomeLocation(variomeName);
        // Without a location record the access time is not looked up.
        if (variomeLocation == null) {
            System.out.println(">>> no location record ");
        } else {
            System.out.println(">>> location: " + variomeLocation);
            long accessTime = variomeLocator.getLastAccessTime(variomeName);
            if (accessTime == 0) {
                System.out.println(">>> no access time record ");
            } else {
                Date date = new Date(accessTime);
                long curentTime = (new Date()).getTime();  
                System.out.println(">>> last access time: " + date.toString());
                System.out.println(">>> number of days since last access: " + 
                        m_TIME_MS_TO_DAYS * (curentTime - accessTime));
            }
        }
        
        Mongo mongoServer = getMongoServer(variomeName);
        if (mongoServer == null) {
            String msg = String.format(">>> variome %s is not in the database.", variomeName);
            System.out.println(msg);
            return;
        }
        
        DBCollection collection = mongoServer.getDB(m_VARIOME_DB_NAME).getCollection(variomeName);
        long numRecords = collection.getCount();
        System.out.println(">>> number of records: " + numRecords);

        // info about collection
        CommandResult cmdResult = collection.getStats();
        long size = (long) cmdResult.getLong("size");
        long storageSize = cmdResult.getLong("storageSize");
        long totalIndexSize = cmdResult.getLong("totalIndexSize");
        double paddingFactor = cmdResult.getDouble("paddingFactor");
        System.out.format(">>> size: %.2fMB \n", size * m_BYTES_TO_MB);
        System.out.format(">>> padding factor: %.2f \n", paddingFactor);
        System.out.format(">>> storage size: %.2fMB \n", storageSize * m_BYTES_TO_MB);
        System.out.format(">>> total index size: %.2fMB \n", totalIndexSize * m_BYTES_TO_MB);
    }


    /**
     *  archive a variome
     *  
     * @param   variomeName      name of variome 
     * @param   archiveLocation  name of directory for archived variome database
     * @param   tempDirectory    temporary location to store the archived variome
     *                           database before it is copied to S3
     * @param   archiveToLocal   true if archive is on a local filesystem, false
     *                           if archiving to amazon S3 
     */
    private void archiveVariome(String variomeName, String archiveLocation, String tempDirectory,
            boolean archiveToLocal) throws Exception
    {
        String host = null;
        
        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }

        System.out.println();
        System.out.println("---------- archive variome ----------");
        System.out.println(">>> variome: " + variomeName);
        System.out.println(">>> archive location: " + archiveLocation);
        System.out.println(">>> archive to local: " + archiveToLocal);
        
        // make sure there is an entry for the variome in the locator DB 
        String variomeLocation =  variomeLocator.getVariomeLocation(variomeName);
        if (variomeLocation == null) {
            System.out.println(">>> no location record for variome");
            System.out.println(">>> variome not exported");
            return;
        }
        System.out.println(">>> variome location: " + variomeLocation);
        
        // make sure the variome is in the mongo database
        Mongo mongoServer = getMongoServer(variomeName);
        if (mongoServer == null) {
            String msg = String.format(">>> variome %s is not in the database.", variomeName);
            System.out.println(msg);
            return;
        }
        
        // directory used in exporting a variome with mongodump
        String dumpDirectory = tempDirectory;
        // Local archives are dumped straight into the archive directory, with the prefix removed.
        // S3 archives are dumped into the temp directory first.
        if (archiveToLocal) {
            dumpDirectory = archiveLocation.replace(LocationPrefix.FILE.name, "");
        }
        System.out.println(">>> dumpDirectory: " + dumpDirectory);
        
        // dump the variome to mongo dump files
        if (! executeMongoDump(variomeName, variomeLocation, dumpDirectory)) {
            return;
        }
        
        // append the default directory for the database dump files
        dumpDirectory = dumpDirectory + File.separator + m_VARIOME_DB_NAME;
        
        // The tar file is written next to the dump files, and tar deletes those files once they
        // are archived. A null name means tar failed, and the locator is left untouched.
        String tarFileName = archiveMongoDump(variomeName, dumpDirectory);
        if (tarFileName == null)
        {
            return;
        }
        
        // The locator is updated only after the dump and tar steps succeeded. It records the
        // prefixed archive location, which restoreVariome later uses to tell file archives from
        // S3.
        if (! archiveToLocal) {
            moveToS3Archive(variomeName, archiveLocation, dumpDirectory);
            setVariomeLocation(variomeName, archiveLocation);
        } else {
            String location = ""; 
            String locationWithPreFix = "";
            if (archiveLocation.startsWith(LocationPrefix.FILE.name)) {
                locationWithPreFix = archiveLocation;
                location = archiveLocation.replace(LocationPrefix.FILE.name, "");
            }
            // For a local archive the tar file moves up out of the Variome subdirectory, for
            // example from /data/arch/Variome/v1.tar.bz2 to /data/arch/v1.tar.bz2.
            moveToLocation(tarFileName, location);
            setVariomeLocation(variomeName, locationWithPreFix);
        }
    }
    
    
    /**
     * Execute the mongo dump program
     * 
     * @param variomeName    name of the variome
     * @param mongoServer    server on which variome resides
     * @param dumpDirectory  name of the directory to hold the dumped files
     * 
     * @return  true if the method completed successfully, false otherwise.
     * 
     */
   private boolean executeMongoDump(String variomeName, String mongoServer, String dumpDirectory) throws Exception
    {
        // dump the database for the variome
        String mongodump = Config.getBuildRoot() + File.separator + m_BIN + File.separator + m_MONGODUMP_EXE;
        String outputDir = dumpDirectory;
        // Each argument is a separate element passed to Runtime.exec, so names are neither split
        // nor interpreted by a shell.
        List<String> cmdList = new ArrayList<String>();
        cmdList.add(mongodump);
        cmdList.add(m_MONGO_HOST_OPTION);
        cmdList.add(mongoServer);
        cmdList.add(m_MONGO_OUT_OPTION);
        cmdList.add(outputDir);
        cmdList.add(m_MONGO_DB_OPTION);
        cmdList.add(m_VARIOME_DB_NAME);
        cmdList.add(m_MONGO_COLLECTION_OPTION);
        cmdList.add(variomeName);
        boolean success = executeProgram(cmdList);
        return success;
    }
    
    
   
   
   /**
    *  names of the files that mongo dump creates for a variome
    *  
    * @param variomeName  name of the variome
    * 
    * @return   list of dump file names
    */
   private List<String> getMongoDumpFileNames(String variomeName)
   {
       // files in dump directory
       String bsonFileName = variomeName + m_BSON_EXTENSION;
       String metaFileName = variomeName + m_METADATE_EXTENSION;
       // list of files that mongo dump created
       List<String> fileList = new ArrayList<String>(2);
       fileList.add(bsonFileName);
       fileList.add(metaFileName);
       return fileList;
   }
   
   
   
   /**
    *  tar and compress a variome
    *  
    * @param variomeName  name of the variome
    * @param archivingLocation  directory holding the dump files
    * 
    * @return   name of the tar file, null if error
    */
   private String archiveMongoDump(String variomeName, String archivingLocation)
       throws Exception
   {
       // file commands require paths without the protocol prefix
       archivingLocation = archivingLocation.replace(LocationPrefix.FILE.name, "").replace(
               LocationPrefix.S3.name, "");
       
       List<String> cmdList = new ArrayList<String>();
       cmdList.add(m_TAR_EXE);
       // --remove-files makes tar delete the .bson and .metadata.json files after adding them, so
       // the dump directory does not keep a second copy.
       cmdList.add(m_TAR_REMOVE_FILES_OPTION);
       // -C is placed after the archive name and before the member names, so the members are
       // stored by bare file name with no directory. extractMongoDump depends on this to unpack
       // them straight into the directory it is given.
       cmdList.add(m_TAR_CREATE_FILE_OPTION);
       String archiveFileName = getArchiveFileName(variomeName);
       String tarFileName = archivingLocation + File.separator + archiveFileName;
       cmdList.add(tarFileName);
       cmdList.add(m_TAR_CHANGE_DIR_OPTION);
       cmdList.add(archivingLocation);
       List<String> fileList = getMongoDumpFileNames(variomeName);
       for (String fileName : fileList) {
           cmdList.add(fileName);
       }
       boolean success = executeProgram(cmdList);
       if (! success) {
           return null;
       }
       System.out.println(">>> variome tar'ed and compressed to: " + tarFileName);
       return tarFileName;
   }

   
   
   /**
    *  untar and decompress a variome
    *  
    * @param variomeName  name of the variome
    * @param archivingLocation  name of variome's archive directory
    * 
    * @return   true if the files were extracted, false otherwise
    */
   private boolean extractMongoDump(String variomeName, String archivingLocation)
       throws Exception
   {
       List<String> cmdList = new ArrayList<String>();
       cmdList.add(m_TAR_EXE);
       cmdList.add(m_TAR_EXTRACT_FILES_OPTION);
       String archiveFileName = getArchiveFileName(variomeName);
       String tarFileName = archivingLocation + File.separator + archiveFileName;
       cmdList.add(tarFileName);
       String tarOutputDir = archivingLocation;
       cmdList.add(m_TAR_CHANGE_DIR_OPTION);
       cmdList.add(tarOutputDir);
       boolean success = executeProgram(cmdList);
       if (! success) {
           return false;
       }
       // remove the tar file
       Files.delete(Paths.get(tarFileName));
       return true;
   }
   
   
    /**
     * Execute the mongo drop program
     * 
     * @param variomeName    name of the variome
     * @param mongoServer    server on which variome resides
     * 
     * @return  true if the method completed successfully, false otherwise.
     * 
     */
    private boolean executeMongoDrop(String variomeName, String mongoServer) throws Exception
    {
        System.out.println("---------- mongo drop ---------- ");
         
        // drop the collection for the variome
        List<String> cmdList = new ArrayList<String>();
        String mongo = Config.getBuildRoot() + File.separator + "bin" + File.separator + m_MONGO_EXE;
        cmdList.add(mongo);
        cmdList.add(m_VARIOME_DB_NAME);
        cmdList.add(m_MONGO_HOST_OPTION);
        cmdList.add(mongoServer);
        // For variome "v1" the evaluated script is "db.v1.drop()", run in the Variome database on
        // the given host.
        String dropArg = String.format(m_MONGO_DROP_CMD_FORMAT, variomeName);
        cmdList.add(m_MONGO_EVAL_OPTION);
        cmdList.add(dropArg);
        boolean success = executeProgram(cmdList);
        return success;
    }
    
 
   
    /**
     * Execute a program
     * 
     * @param cmdList  name of program followed by list of options
     * 
     * @return  true if the method completed successfully, false otherwise.
     * 
     */
    private boolean executeProgram(List<String> cmdList) throws Exception
    {
        String program = "";
        for (String s : cmdList) {
            // This joined string is only for log and error messages. The process itself is started
            // from the separate array elements.
            program += s + " ";
        }
        System.out.format(">>> execute program [%s] \n", program);
        
        try {
            String[] cmdArray = cmdList.toArray(new String[cmdList.size()]);
            Process p = new ProcessBuilder(cmdArray).redirectErrorStream(true).start();
            p.getOutputStream().close();
            // The stderr of the program is merged into its stdout, which is read to the end and
            // logged before the process is waited for.
            
            // write the stdout of the program to the log and the console
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    log.info(line);
                    System.out.println(line);
                }
            } finally {
                p.getErrorStream().close();
            }
            p.waitFor();
            
            // Only an exit code above zero counts as failure.
            if (p.exitValue() > 0) {
                String msg = String.format("**** ERROR: Program \"%s\" returned exitcode %d ", program, p.exitValue());
                log.error(msg);
                System.out.println(msg);
                return false;
            }
        } catch (Exception e) {
            String msg = String.format("**** ERROR: Exception %s when excuting program \"%s\" ", e, program);
            log.error(msg);
            System.out.println(msg);
            return false;
        }
        return true;
    }
    
    
    
    /**
     * Move a file to a directory
     * 
     * @param fileName         file to be moved
     * @param archiveLocation  store file here
     * 
     */
    private void moveToLocation(String fileName, String archiveLocation) throws Exception
    {
        System.out.println();
        System.out.println("---------- move to location ---------- ");
        System.out.println(">>> fileName: " + fileName);
        System.out.println(">>> archive location: " + archiveLocation);
        
        File locationFile = new File(archiveLocation);
        if (! locationFile.isDirectory())
        {
            String msg = String.format("**** ERROR: The location \"%s\" does not exist.", archiveLocation);
            System.out.println(msg);
            return;
        }
        
        File file = new File(fileName);
        // The tar file's parent directory is compared with the target as plain strings. When they
        // are equal the file is already in place and nothing is moved.
        if (file.getParent().equals(archiveLocation))
        {
            // archiving location is the same as the tar file location
            return;
        }
        
        // move the tarfile
        String name = file.getName();
        Path locationPath = Paths.get(archiveLocation + File.separator + name); 
        Path fileToMovePath = Paths.get(fileName);
        try
        {
            // The source is removed only after the copy succeeded, and a failed copy leaves it
            // where it was. An existing file of the same name in the target is overwritten.
            Files.copy(fileToMovePath, locationPath, StandardCopyOption.REPLACE_EXISTING);
        }
        catch (Exception e)
        {
            String msg = String.format("**** ERROR: %s ", e);
            System.out.println(msg);
            return;
        }
        Files.delete(fileToMovePath);
    }
    
    
    
    /**
     * report the archive file of a variome being moved to amazon s3
     * 
     * @param variomeName        name of variome being moved
     * @param archivingLocation  store file here
     * @param dumpDirectory      name of directory from which archive files are taken
     * 
     */
    private void moveToS3Archive(String variomeName, String archivingLocation, String dumpDirectory)
        throws Exception
    {
        System.out.println();
        System.out.println("---------- moveToS3Archive ---------- ");
        
        String archiveFileName = getArchiveFileName(variomeName);
        String fileName = archivingLocation + File.separator + archiveFileName;
        System.out.println(">>> variome: " + variomeName);
        System.out.println(">>> fileName: " + fileName);
    }
    
    
    
    /**
     * move a file from amazon s3
     * 
     * @param variomeName        name of variome being moved
     * @param archivingLocation  store file here
     * 
     */
    private void moveFromS3Archive(String variomeName, String archivingLocation)
            throws Exception
     {
         System.out.println();
         System.out.println("---------- moveFromS3Archive ---------- ");
         
         String archiveFileName = getArchiveFileName(variomeName);
         String fileName = archivingLocation + File.separator + archiveFileName;
         System.out.println(">>> file name: " + fileName);

         // fake archiving to amazon S3
         String amazonS3Dir = "/home/iruser/developer/mongo-s3-archiver/java/s3-archive";
         fileName = amazonS3Dir + File.separator + archiveFileName;
         moveToLocation(fileName, archivingLocation);
     }

    
    

    /**
     *  restore a variome
     * 
     * @param variomeName      name of variome
     * @param archiveLocation  location of archived data
     * @param server           mongo server to restore to
     * 
     */
    public void restoreVariome(String variomeName, String archiveLocation, String server) throws Exception
    {
        String host = null;
        
        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }
        
        System.out.println();
        System.out.println("---------- restore variome ----------");
        System.out.println(">>> variome: " + variomeName);
        System.out.println(">>> archive location: " + archiveLocation);
        System.out.println(">>> mongo server: " + server);

        // get the tar file to the given target directory
        if (archiveLocation.startsWith(LocationPrefix.S3.name)) {
            moveFromS3Archive(variomeName, archiveLocation);
            System.out.println(">>> S3 archive ");
        } else if (archiveLocation.startsWith(LocationPrefix.FILE.name)) {
            
            // check if tar file for variome exists
            archiveLocation = archiveLocation.replace(LocationPrefix.FILE.name, "");
            String archiveFileName = getArchiveFileName(variomeName);
            String tarFileName = archiveLocation + File.separator + archiveFileName;
            File tarFile = new File(tarFileName);
            if (! tarFile.exists()) {
                System.err.printf("**** ERROR: Variome archive file %s does not exist.\n", tarFile);
                System.exit(1);
            }
            System.out.printf(">>> local file archive is %s.\n", tarFile);
            
        } else {
            System.err.printf("**** ERROR: Unknown archive location format %s: must start with s3: or file:",
                    archiveLocation);
            return;
        }
        
        // In test mode the run stops once the archive has been located, and nothing is extracted
        // or restored.
        if (m_Test) {
            return;
        }
        
        // extract the dump files
        if (! extractMongoDump(variomeName, archiveLocation)) {
            return;
        }
        
        // restore the variome to a mongo database
        if (! executeMongoRestore(variomeName, server, archiveLocation)) {
            return;
        }
        
        // remove dump files
        deleteArchiveFiles(variomeName, archiveLocation);
        
        // set the location to on-line
        setVariomeLocation(variomeName, server);
    }
    
    
    
    /**
     * Name of the archive file of a variome
     * 
     * @param variomeName  name of the variome
     * 
     * @return  name of tar file
     * 
     */
    private String getArchiveFileName(String variomeName)
    {
        return variomeName + m_TAR_EXTENSION;
    }
    
    
    
    private void deleteArchiveFiles(String variomeName, String archivingLocation) {
        try {
            List<String> fileList = getMongoDumpFileNames(variomeName);
            for (String fileName : fileList) {
                String dumpFile = archivingLocation + File.separator + fileName;
                // The first failed delete ends the loop and is only printed, so any remaining dump
                // files are left in place.
                Files.delete(Paths.get(dumpFile));
            }
        } catch (Exception e) {
            String msg = String.format("**** ERROR removing dump files from archive: %s", e);
            System.out.println(msg);
        }
    }
    
    
    
    /**
     * Execute the mongo restore program
     * 
     * @param variomeName       name of the variome
     * @param server            server to restore to
     * @param archivingLocation archive location
     * 
     * @return  true if the method completed successfully, false otherwise.
     * 
     */
    private boolean executeMongoRestore(String variomeName, String server,
            String archivingLocation) throws Exception
    {
        // restore the collection for the variome
        String mongorestore = Config.getBuildRoot() + File.separator + m_BIN +
                File.separator + m_MONGORESTORE_EXE;
        // Only the .bson file is passed, and it is restored into the collection named after the
        // variome in the Variome database.
        String bsonFile = archivingLocation + File.separator + variomeName + m_BSON_EXTENSION;
        List<String> cmdList = new ArrayList<String>();
        cmdList.add(mongorestore);
        cmdList.add(m_MONGO_HOST_OPTION);
        cmdList.add(server);
        cmdList.add(m_MONGO_DB_OPTION);
        cmdList.add(m_VARIOME_DB_NAME);
        cmdList.add(m_MONGO_COLLECTION_OPTION);
        cmdList.add(variomeName);
        cmdList.add(bsonFile);
        
        boolean success = executeProgram(cmdList);
        return success;
    }
    
    
    /**
     *  show the variome locator table
     * 
     */
    private void listLocatorTable() throws Exception
    {
        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }
        
        System.out.println();
        String dashes = "----------------------------------------";
        String dashes1 = "-----------------------";
        System.out.print(dashes);
        System.out.print(" variome locator table ");
        System.out.println(dashes);
        System.out.println(dashes + dashes1 + dashes);
        System.out.format(" %65s       location       access time \n", "variomeID");
        System.out.println(dashes + dashes1 + dashes);
        
        // get the locations of the variomes
        Map<String, String> locations = variomeLocator.getVariomeLocations();
        for (Map.Entry<String, String> entry : locations.entrySet()) {
            String variomeID =  entry.getKey();  // collection name in db
            long accessTime = variomeLocator.getLastAccessTime(variomeID);
            String accessDate = convAccessTimeToDate(accessTime);
            String loc = entry.getValue();
            System.out.format(" %65s    %s   %s \n", variomeID, loc, accessDate);
        }
    }
    
    
    
    /**
     *  set the access times for all the variomes to current time 
     * 
     */
    private void setVariomesAccessTimes() throws Exception
    {
        System.out.println();
        System.out.println("-------------------- set variome access times --------------------");

        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }
        
        Map<String, String> locations = variomeLocator.getVariomeLocations();
        for (Map.Entry<String, String> entry : locations.entrySet()) {
            String variomeID =  entry.getKey();  // collection name in db
            // Every listed variome gets the current time, so none of them is older than the
            // archiving period on the next manage run.
            variomeLocator.setLastAccessTime(variomeID);
            long accessTime = variomeLocator.getLastAccessTime(variomeID);
            String date = convAccessTimeToDate(accessTime);
            System.out.format(">>> variome: %65s    access time: %s \n", variomeID, date);
        }
    }

    
    
    /**
     *  list all the variomes in the database
     * 
     */
    private void listVariomes() throws Exception
    {
        System.out.println();
        System.out.println("-------------------- list of variomes --------------------");
        
        Set<String> variomes = DBUtil.getDBCollections(m_VARIOME_DB_NAME);
        for (String variomeID : variomes)
        {
            // The locator collection lives in the same database as the variomes and is skipped
            // here.
            if (variomeID.equals(m_LOCATOR_NAME)) {
                // skip locator table
                continue;
            }
            
            Mongo mongoServer = getMongoServer(variomeID);
            DBCollection collection = mongoServer.getDB(m_VARIOME_DB_NAME).getCollection(variomeID);
            long numRecords = collection.getCount();
            String server = DBUtil.getServerForCollection(m_VARIOME_DB_NAME, variomeID);
            System.out.format("%70s   %10d  %10s \n", variomeID, numRecords, server);
        }
    }
    
    

    /**
     * Remove the variome from the locator
     * 
     * @param variomeName  name of variome
     * 
     */
    private void removeVariomeLocation(String variomeName) throws Exception
    {
        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }
        
        variomeLocator.removeVariomeLocation(variomeName);
    }
    
    
    
    /**
     * Set the location of the variome in the locator
     * 
     * @param variomeName  name of variome
     * @param location     location of the variome
     * 
     */
    private void setVariomeLocation(String variomeName, String location) throws Exception
    {
        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }
        
        variomeLocator.setVariomeLocation(variomeName, location);
        // Every location change also stamps the access time with the current time.
        variomeLocator.setLastAccessTime(variomeName);
    }

    

    /**
     *  set the locations for all the variomes
     * 
     * @param  location  location of the variomes
     * 
     */
    private void setVariomeLocations(String location) throws Exception
    {
        System.out.println();
        System.out.println("-------------------- set locations for all variomes --------------------");

        VariomeLocator variomeLocator = createVariomeLocator();
        if (variomeLocator == null) {
            return;
        }
        Set<String> variomes = DBUtil.getDBCollections(m_VARIOME_DB_NAME);
        for (String variomeID : variomes)
        {
            if (Variome.getVariome(variomeID) == null) {
                // skip collections that are no variome (locator, audit, Filter)
                continue;
            }
            System.out.format(">>> variome: %s  \n", variomeID);
            variomeLocator.setVariomeLocation(variomeID, location);
            variomeLocator.setLastAccessTime(variomeID);
        }
    }
    
    
    
    /**
     * Convert the access time to a date
     * 
     * @param accessTime  access time in ms
     * 
     * @return  date, "unknown" if the access time is 0
     * 
     */
    private String convAccessTimeToDate(long accessTime)
    {
        String accessDate = "";
        // An access time of 0 is treated as no record. Date.toString renders the time in the JVM's
        // default time zone.
        if (accessTime == 0) {
            accessDate = "unknown";
        } else {
            Date date = new Date(accessTime);
            accessDate = date.toString();
        }
        return accessDate;
    }

    
    // ----------------------------------------------------------------------
    // entry point
    
    
    public static void main(String[] args) throws Exception
    {
        System.out.println();
        System.out.println("---------- VariomeDatabaseManager ----------");
        
        // create the variome manager and process the options
        VariomeDatabaseManager syncher = new  VariomeDatabaseManager();
        syncher.processOptions(args);
    }
}
