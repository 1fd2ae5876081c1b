package com.taldetec.ngs.dataaccess.mgc.initdata;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.upgrade.InitialMGData;
import com.taldetec.ngs.dataaccess.spring.util.JAXBUtil;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.util.Properties;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Generic Class to perform Initial DB upgrade. This class will generate the application context config from install root. It will parse the initial data XML
 * file to create required Entities. Invoke the appropriate implementation of DB initialization based on version
 * 
 */
public class InitialDataUpdaterMain
{
	// IONREPORTERMANAGERROOT for BioScope ENV
	protected File lifescopeRootDir;
	/**
	 * Null when the variable is unset; init() then fails at new File(INSTALLROOT).
	 */
	protected final String INSTALLROOT = System.getenv("IONREPORTERMANAGERROOT");
	// This is used to get the latest Config based on installed version.
	protected final String INSTALLROOT_FORCONFIG = VersionConstant.BIOSCOPEROOT_VERSION_PATH;

	protected static final String DEFAULT_DATABASE_CONF_PATH = "database/conf/";
	protected static final String DEFAULT_APP_CONTEXT = DEFAULT_DATABASE_CONF_PATH + "applicationContext-hibernate.xml";
	/**
	 * Static and replaced on each init(), so getBean on any instance uses the context built last.
	 */
	protected static FileSystemXmlApplicationContext ctx = null;
	protected String version;
	protected Properties upgradeConfig;
	protected Log logger = LogFactory.getLog(InitialDataUpdaterMain.class);
	protected String operationCmd;
	protected InitialMGData initData;

	// Available Versions
	protected static enum AvailableVersions
	{
		IR40_TO_IR42("40_to_42"), IR42_TO_IR44("42_to_44");
		private String value;

		AvailableVersions(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}
	}

	protected InitialDataUpdaterMain()
	{
	}

	public InitialDataUpdaterMain(String versionStr)
	{
		this.version = versionStr;
	}
	
	protected void init(String version, boolean loadInitialDBData) throws JAXBException, GRDatabaseException, GREntityNotFoundException
	{
		// The Spring context comes from the versioned config root, while the data file comes from
		// INSTALLROOT.
		lifescopeRootDir = new File(INSTALLROOT_FORCONFIG);
		File appContextFile = new File(lifescopeRootDir, DEFAULT_APP_CONTEXT);
		if (!appContextFile.exists())
			throw new RuntimeException("Could not find the default app context!!");
		// The "file:" prefix makes Spring read the absolute path from the filesystem.
		ctx = new FileSystemXmlApplicationContext("file:" + appContextFile.getAbsolutePath());

		// Reset the root to point to where we're installed.
		lifescopeRootDir = new File(INSTALLROOT);
		// Must follow the reset above, because getFilePathForVersion resolves against
		// lifescopeRootDir.
		if (loadInitialDBData)
			initData = fetchInitDataXML(getFilePathForVersion(version));
	}

	public <T> T getBean(Class<T> entityClass, String beanName)
	{
		// Unchecked cast. entityClass only fixes T, so a bean of another type fails at the caller
		// with ClassCastException.
		return (T) ctx.getBean(beanName);
	}

	/**
	 * This API will parse the given file and create the InitialMGData object and return the same.
	 * @param filePathForVersion - File,which contains the intial data in XML format
	 * @return - InitialMGData
	 * @throws JAXBException
	 */
	private InitialMGData fetchInitDataXML(String filePathForVersion) throws JAXBException
	{
		Class[] klasses = new Class[]
		{ InitialMGData.class, ControlledVocabulary.class, AttributeMaster.class, Version.class };
		return JAXBUtil.convertXMLToObject(new File(filePathForVersion), klasses);
	}

	/**
	 * Will return initial data file name to load for a version
	 * @param version
	 * @return - String - Version specific DB initial data filepath
	 */
	private String getFilePathForVersion(String version)
	{
		// For example, "40_to_42" gives INSTALLROOT/database/conf/40_to_42_initial_data.xml.
		return new File(lifescopeRootDir, DEFAULT_DATABASE_CONF_PATH + version + "_initial_data.xml").getAbsolutePath();
	}	
	
	/**
	 * Execute the DB upgrade activity
	 * @throws Exception
	 */
	void executeUpdate() throws Exception {
		// An unknown version gives a null updater and a NullPointerException here.
		getInitDataUpdater().executeUpdate();
	}
	
	boolean isValidVersion() {
		 return getInitDataUpdater().isValidVersion();
	}
	
	/**
	 * Based on the version upgrade to be operated, appropriate implementation of InitialDataUpdaterMain will be returned.
	 * @return InitialDataUpdaterMain, or null for an unknown version
	 */
	private InitialDataUpdaterMain getInitDataUpdater() {
		InitialDataUpdaterMain updater = null;
		
		if (AvailableVersions.IR40_TO_IR42.getValue().equals(version)) {
			return new InitialDataUpdater40TO42();
		}else if (AvailableVersions.IR42_TO_IR44.getValue().equals(version)) {
			return new InitialDataUpdater42TO44();
		}
		return updater;
	}
	
	public static void main(String[] args)
	{	
		// Exit codes: 0 for valid or updated, 2 for not a valid candidate, 1 for usage, unknown
		// command or update failure.
		if(args == null || args.length < 2)
	    {
			System.out.println("Usage: InitialDataUpdater [u | t] Version");
			System.out.println("Where [u=update | t=test for valid version] Version=version of intital data [40_to_42 or 42_to_44]");
			System.exit(1);
	    }


		InitialDataUpdaterMain upgrader = null;
		System.out.println("::::::::: Target Version String is :::::::::::"+args[1] );
		if(args[0].equals("t"))
		{				
			upgrader = new InitialDataUpdaterMain(args[1]);
			if (upgrader.isValidVersion()) {
				System.out.println("+++++++++++++++++++++++ VALID VERSION");
				System.exit(0);
			}else
			{
				System.out.println("+++++++++++++++++++++++ Not a valid candidate");
				System.exit(2);
			}				
		}else if(args[0].equals("u")) {
			try
			{
				upgrader = new InitialDataUpdaterMain(args[1]);
				upgrader.executeUpdate();
				System.exit(0);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.err.print(" Exception while performing the upgrade:" +e.getMessage());
				System.exit(1);
			}
		}else {
				System.out.println("Invalid operation command");
				System.exit(1);				
		}
	}
}
