package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.mongodb.DB;
import com.mongodb.Mongo;
import com.mongodb.MongoOptions;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/** 
 * This class is for handling one or more MongoDB connections.<br><br>
 *
 * A default mongodb server connection is created from {@link Config#SERVER}. 
 * Databases may additionally have their own server lists configured 
 * (specified as &lt;PRODUCT&gt;.mongodb.server property, servers separated by ';').<br><br>
 * 
 * In case of multiple mongodb server hosts for one database, one server will be picked up 
 * for a collection when the collection is not found in mongodb. The server selected will be 
 * the one that has least amount of collections hosted.
 *                    
 * @see Config
 * 
 */
public class MongoServer
{
    private static Mongo mongo;
    private static Logger logger = Logger.getLogger(MongoServer.class);  
    private static boolean useLocalAnnotationServer = false;
    private static Map<String, List<Mongo>> mongoServerMap = null;
    private static Map<String, Mongo> collectionsToServerMap = null;

    public static void setUseLocalAnnotationServer(boolean useLocal) {
        useLocalAnnotationServer=useLocal;
    }
    
    public static boolean getUseLocalAnnotationServer() {
        return useLocalAnnotationServer;
    }    
    
    /**
     * 
     * @param address i.e., &lt;machine name&gt;[:&lt;port&gt;][,&lt;machine name&gt;[:&lt;port&gt;]]*
     * 
     * @return Mongo connected to the given servers
     * @throws UnknownHostException
     */
    private static Mongo createMongo(String address) throws UnknownHostException
    {
        Mongo mg = null;
        List<ServerAddress> addrs = new ArrayList<ServerAddress>();

        String[] addrArray = address.split(",");

        for (String addr : addrArray) {
            String host;
            int port = 27017; //MongoDB default port
            
            // "db1:27018,db2" gives db1 on port 27018 and db2 on 27017. A non-numeric port makes
            // parseInt throw NumberFormatException.
            int index = addr.indexOf(':');
            if (index >= 0) {
                host = addr.substring(0, index);
                port = Integer.parseInt(addr.substring(index + 1, addr.length()));
             } else {
                host = addr;
            }
             
            addrs.add(new ServerAddress(host, port));
        }
        
        MongoOptions mop = new MongoOptions();
        mop.connectionsPerHost=100;
        // Timeout in milliseconds.
        mop.setConnectTimeout(5000);
        
        mg = new Mongo(addrs, mop); 
        
        
        logger.info("using connection pool of 100 with multipler 5 for servers: "+ addrs.toString());
        
        // Only a multi-host address allows reads from secondaries and requires replica
        // acknowledgement of writes.
        if (addrArray.length > 1) {
            mg.slaveOk(); 
            mg.setWriteConcern(WriteConcern.REPLICAS_SAFE);
        }
        
        return mg;
        
    }

    
    private static String getConfigServer() 
    {

        String host = (String) Config.get(com.taldetec.ngs.decisionsupport.Config.SERVER);        
        return host;
    }
    
    /**
     * @return Mongo for the servers in the mongodb.server property
     * @throws Exception
     */
    private static Mongo getDefaultMongo() throws Exception
    {
    	// Created lazily on first use and reused afterwards.
    	if (mongo == null) {
    		mongo = createMongo((String) Config.get(Config.SERVER));
    	}
    	
        if (mongo == null) {
            throw new Exception(dseResource.EXCEPTION_2005);
        }
        
        return mongo;
        
        
    }
    
    /**
     * @param dbName
     * @return Mongo servers configured for a given database, in shuffled order. If no servers are 
     * configured for the database, return the one defined in mongodb.server
     * @throws Exception
     */
    public static List<Mongo> getMongoServersForDB(String dbName) throws Exception
    {
        initMongoServerMap();
        
        List<Mongo> dbServers = mongoServerMap.get(dbName);
        if (dbServers == null) {
            // A database with no servers of its own gets a one-element list holding the shared
            // default connection.
            dbServers = new ArrayList<Mongo>();
            dbServers.add(MongoServer.getDefaultMongo());
        }
        else {
            // The cached list is copied before shuffling so the list stored in mongoServerMap
            // keeps its order for every caller.
            List<Mongo> copyDbServers = new ArrayList<Mongo>(dbServers);
            Collections.shuffle(copyDbServers);
            dbServers = copyDbServers;
        }       
        
        return dbServers;
    }
    
    /**
     * @param address i.e., &lt;machine name&gt;[:&lt;port&gt;][,&lt;machine name&gt;[:&lt;port&gt;]]*
     * @return Mongo for the servers defined in address
     * @throws Exception
     */
    public static Mongo getMongoForAddress(String address) throws Exception
    {
    	Mongo mongo = MongoServer.createMongo(address);
    	if (mongo == null) {
    		throw new Exception("No live mongo server found for address "+address);
    	}
     	
    	return mongo;
    }

    
    /**
     * initialize mongoServerMap for configured shard servers.
     * 
     * @throws Exception
     */
    private synchronized static void initMongoServerMap() throws Exception
    {
        // Built once under the class lock; later calls return at once and configuration changes
        // are not picked up. A build that fails leaves it unset, so the next call builds it again.
        if (mongoServerMap != null) {
            //already initialized
            return;
        }
        
        collectionsToServerMap = Collections.synchronizedMap(new HashMap<String, Mongo>());
        Map<String, List<Mongo>> serverMap = new HashMap<String, List<Mongo>>();
        
        for (String key : com.taldetec.ngs.decisionsupport.Config.getAllKeys()) {
            if (key.endsWith("." + Config.SERVER)) {
                // The database name is the text before the first dot of the key.
                String dbName = key.split("\\.")[0];
                String allServersForDB = (String)Config.get(key);
                if (allServersForDB == null) {
                    continue;
                }
                else {
                    // Servers for one database are separated by ';', and each entry may itself be
                    // a ',' replica list. For example "a:1;b,c" gives two connections, one to a:1
                    // and one to b and c together.
                    String[] servers = allServersForDB.split(";");
                    List<Mongo> mongoServers= new ArrayList<Mongo>();
                    for (String s : servers) {
                        mongoServers.add(createMongo(s));
                    }
                    serverMap.put(dbName, mongoServers);
                }
            }
        }
        mongoServerMap = serverMap;
        
    }
    
    public static void removeCollection(String collectionName) 
    {
        collectionsToServerMap.remove(collectionName);
    }
    
    private static Mongo getMongoForExistingCollection(String dbName, String collectionName) throws Exception
    {
        List<Mongo> dbServers = getMongoServersForDB(dbName);
        // With a single server it is returned straight away, whether or not it holds the
        // collection, and nothing is cached; doesCollectionExist therefore checks existence again
        // itself.
        if (dbServers.size() == 1) {
            return dbServers.get(0);          
        }
        
        Mongo s = collectionsToServerMap.get(collectionName);
        if (s != null) {
            logger.debug("found "+collectionName+" in map. server: "+s.getAddress().toString());
            return s;
        }
        
        for (Mongo m : dbServers) {
            // The cached server is returned without checking again that the collection still
            // exists there; removeCollection drops the entry so the next call searches the servers
            // again.
            if (m.getDB(dbName) != null && m.getDB(dbName).collectionExists(collectionName)) {
                collectionsToServerMap.put(collectionName, m);
                logger.debug("found collection "+ collectionName+" in server "+m.getAddress().toString());
                return m;
            }
        }
        
        return null;        
    }
    
    private static Mongo getMongoForNewCollection(String dbName) throws Exception
    {

        List<Mongo> dbServers = getMongoServersForDB(dbName);

        Mongo minMongo = null;
        int minCollections = -1;
        for (Mongo m : dbServers) {
            if (m.getDB(dbName) != null) {
                DB db = m.getDB(dbName);
              
                int numCollections = db.getCollectionNames().size();
                // The value -1 means no server has been counted yet. Ties keep the earlier server,
                // and the list is shuffled, so ties break randomly: counts 3, 1, 1 pick whichever
                // 1-server comes first.
                if (minCollections == -1 || numCollections < minCollections) {
                    minCollections = numCollections;
                    minMongo = m;
                }
            }  
            else {
                logger.warn("*** No db "+dbName +" found in mongo server "+m.getAddress().toString()); 
            }
        }
        
        if (minMongo == null) {
            throw new Exception("No live mongo server found for database "+dbName);
        }
        return minMongo;      
    }
    
    public static boolean doesCollectionExist(String dbName, String collName) throws Exception 
    {
        Mongo m = getMongoForExistingCollection(dbName, collName);
        if (m != null && m.getDB(dbName) != null && m.getDB(dbName).collectionExists(collName)) {
            return true;
        }
        
        return false;
    }
    
    
    /**
     * if exists in mongodb for a shard server --  find that server 
     * 
     * @param dbName
     * @param collName
     * @return MongoDB server for collection
     * @throws Exception 
     */
    public static Mongo getMongoForCollection(String dbName, String collName) throws Exception 
    {
        
        Mongo m = null;
        
        // A null collection name skips the lookup and always picks the server with the fewest
        // collections.
        if (collName != null) {
        	m = getMongoForExistingCollection(dbName, collName);
        }

        if (m == null) {
            /*
             * no matching collection exists in shard servers
             * 
             * pick the server hosting the fewest collections
             */
        	m = getMongoForNewCollection(dbName);       	
        }  
        
        return m;
        
    }
    
    public static Set<String> getAllCollectionsInDB(String dbName) throws Exception
    {
        List<Mongo> dbServers = getMongoServersForDB(dbName);

        Set<String> allCollections = new HashSet<String>(); 
        // Names found on several servers appear once in the result.
        for (Mongo m : dbServers) {
        	allCollections.addAll(getAllCollectionsInDB(m, dbName));
        }
        
    	return allCollections;
    }

    public static Set<String> getAllCollectionsInDB(Mongo m, String dbName) throws Exception
    {

        Set<String> allCollections = new HashSet<String>(); 
        
        if (m != null && m.getDB(dbName) != null) {
            DB db = m.getDB(dbName);
        	Set<String> set = db.getCollectionNames();
        	if (set != null) {
        		// Index metadata is kept in this collection, so it is removed from the names
        		// returned.
        		set.remove("system.indexes");
              	allCollections.addAll(set);
        	}
        }
        
    	return allCollections;
    }
    
    public static String getServerPID() throws IOException
    {
        String pid = null;
        Process p = Runtime.getRuntime().exec("ps -e");  
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line=in.readLine()) != null) {
            // Any process line containing "mongod" matches, whatever port it uses; the first match
            // wins and null is returned when none is found.
            if (line.indexOf("mongod") < 0) {
                continue;
            }
            StringTokenizer token = new StringTokenizer(line, " ");
            if (token.hasMoreTokens()) {
                // The first column of "ps -e" output is the process id.
                pid = token.nextToken();
                break;
            }
        }
        in.close();
        
        return pid;
    }

    public static boolean startLocalServer() throws Exception
    {  
        String port = "27017";
        String localServer = (String)Config.get(Config.SERVER);
        // "localhost:27020" gives port "27020"; with no ':' the port stays 27017.
        int index = localServer.indexOf(':');
        if (index >= 0) {
            port = localServer.substring(index + 1, localServer.length());
        }
        return startLocalServer(port);
    }
    
    /**
     * Start the local server
     * @throws Exception if there is any exception during the startup or if
     * the local server process has already terminated right after launch.
     */
    public static boolean startLocalServer(String port) throws Exception 
    {
        boolean serverStarted = false;
        
        logger.info("received request to start local server");
        
        // When a mongod process is already found, nothing is started and false is returned.
        if (getServerPID() == null) {
            
            File dbDir = new File((String)Config.get(Config.DBPATH));
            dbDir.mkdirs();
            String cmd = Config.getBuildRoot() + File.separator + "bin" + File.separator + "mongod";
            
            logger.info("Starting mongod with cmd: "+cmd+" --port "+port+" --dbpath "+dbDir.getCanonicalPath());
            // Nothing reads mongod's log, so it is discarded instead of filling a pipe that stops mongod.
            Process p = new ProcessBuilder(cmd, "--port", port, "--dbpath", dbDir.getCanonicalPath())
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();

            int returnCode = -1;
            // exitValue throws while the process is still running, leaving returnCode at -1; any
            // exit value of 0 or more means mongod stopped right after launch.
            try {
                returnCode = p.exitValue();
            } catch (IllegalThreadStateException e) {
                //process still running
            }
            
            if (returnCode > -1) {
                logger.info("Cannot start the MongoDB server, return code " + returnCode);
                throw new Exception(dseResource.EXCEPTION_2006);
            }
            
            // Returns only after a two-second pause following launch.
            Thread.sleep(2*1000);
            serverStarted = true;
        }
        else {
            logger.info("Local MongoDB server is already running!");
        }
        return serverStarted;
    }
    
    public static void shutdownLocalServer() throws IOException
    {
    	String pid = MongoServer.getServerPID();
        if (pid != null) {
        	// Sends the default signal of kill to the first mongod found; does nothing when none
        	// is running.
        	Runtime.getRuntime().exec("kill " + pid);
        	logger.info("Shutdown local mongo server");
        }
    }
}
