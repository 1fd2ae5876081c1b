/*
 * Provides command-line maintenance operations over the database, the search index and the file
 * system. These cover encrypting and decrypting single strings and whole CSV files, building a
 * base organization directory tree, rebuilding search indexes, soft-deleting an organization,
 * resetting a password, writing token CSVs and toggling an _AUDIT suffix on factory-provided
 * names. The DAOs, search utility, encryptors and Hibernate session factory arrive through setters
 * and must be set before the methods that use them run. Many operations route failures into
 * handleException, which ends the JVM, so each call behaves as a one-shot command. Both index
 * refresh paths share getIndexableEntities, which derives the indexable classes from Hibernate's
 * mapped entities.
 */
package com.taldetec.ngs.dataaccess.ver.spring.util;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.jasypt.hibernate4.encryptor.HibernatePBEStringEncryptor;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class VerDataUtilsImpl implements VerDataUtils {

    private static Logger logger = Logger.getLogger(VerDataUtilsImpl.class);
    /**
     * When true, handleException prints the full stack trace before logging the message.
     */
    private static boolean debug = true;
    /**
     * Resolved as a child of the root directory passed to createBaseOrgStructure, so the leading
     * slash does not make it absolute.
     */
    private static final String SERVER_PROPS_FILEPATH = "/server/server.properties";
    /**
     * Key read from the loaded server properties to find the directory under which the
     * organization tree is created.
     */
    private static final String LIFESCOPE_PROJ_PROP = "lifescope.projects"; 

    /**
     * Collaborators are injected through the setters below and are not checked for null, so a
     * missing one fails only when a method dereferences it.
     */
    private SearchUtil searchUtil;
    private PasswordUtils passwordUtils;
    private UserDAO userDAO;
    private UserGroupDAO userGroupDAO;
    private HibernatePBEStringEncryptor hibernateStringEncryptor;
    private SessionFactory sessionFactory;
    private AttributeDAO attributeDAO;
   
    public void setAttributeDAO(AttributeDAO attributeDAO) {
		this.attributeDAO = attributeDAO;
	}
    public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
    public void setHibernateStringEncryptor(
            HibernatePBEStringEncryptor hibernateStringEncryptor) {
        this.hibernateStringEncryptor = hibernateStringEncryptor;
    }

    public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
        this.userGroupDAO = userGroupDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public void setSearchUtil(SearchUtil searchUtil) {
        this.searchUtil = searchUtil;
    }

    public void setPasswordUtils(PasswordUtils passwordUtils) {
        this.passwordUtils = passwordUtils;
    }

    @Override
    public void handleException(Exception e) {
        if(debug)   e.printStackTrace();
        logger.info(String.format("Error: %s",e.getMessage()) );
        System.exit(1);
    }

    @Override
    public void printUsage() {
        logger.info("Invalid choice. Please choose from amongst  [ x=refresh search indexes |  s=sanitize mongodb |  z=create org structure |  e <plain text> =encrypt the given string |  d <encrypted text> =decrypt the given string |  i <demo_sample_csv_filePath or NA (to pick demo_sample_file from installed location)> <username or NA (to create demo samples for all organizations)> |  o=to sof delete given organization <organization_name> |  r=reset password for given user <username> <newPassword> | t=refresh index for given table <table name> ]" );
    }

    @Override
    @Transactional(readOnly = true,  propagation = Propagation.REQUIRED, isolation = Isolation.DEFAULT)
    public void encrypt(String plainText) {
            logger.info(passwordUtils.encrypt(plainText));
    }

    @Override
    @Transactional(readOnly = true,  propagation = Propagation.REQUIRED, isolation = Isolation.DEFAULT)
    public void decrypt(String encryptedText) {
        try {
            logger.info(hibernateStringEncryptor.decrypt(encryptedText));
        } catch(Exception e) {
                logger.error( String.format("** I could not decrypt '%s', was it encrypted? **" , encryptedText ),e);
        }
    }

    @Override
    public void createBaseOrgStructure(File lifescopeRootDir) {
        File serverPropertiesFile = new File(lifescopeRootDir, SERVER_PROPS_FILEPATH);
        if(!serverPropertiesFile.isFile()) {
            logger.error( String.format("** Could not find the file [%s] that is needed to create base org structure. Discontinuing **", serverPropertiesFile.getAbsolutePath() ));
            return;
        }
        Properties serverProps = new Properties();
        try { 
        	logger.info("Trying to create IR org structure directories..");
            try (FileReader propsReader = new FileReader(serverPropertiesFile)) {
                serverProps.load(propsReader);
            }
            String projectDirPath = (String)serverProps.get(LIFESCOPE_PROJ_PROP);
            // If the property is absent the cast yields null and new File throws
            // NullPointerException, which the catch below turns into an exit.
            File projDir = new File(projectDirPath);
            if(!projDir.exists()) {
                throw new Exception(String.format("The directory [%s] does not exist. Discontinuing." , projDir));
            } 
            String organization = "Acme Sequencing Division"; 
            // Whitespace runs become single underscores, so "A  B C" yields the folder name
            // "A_B_C".
            organization = organization.replaceAll("\\s+", "_"); 
            File bizGroupDir = new File(projDir,organization );
            File bizGroupDataDir = new File(bizGroupDir,"data");
            File bizGroupRefDir = new File(bizGroupDir,"reference"); 
            // Each directory is checked separately so a rerun on a partly built tree creates only
            // what is missing.
            if(!bizGroupDir.exists()) {
                logger.info( String.format("Creating directory ... [%s]",bizGroupDir) );
                bizGroupDir.mkdirs();
            }
        	if(!bizGroupDataDir.exists()) {
                logger.info( String.format("Creating directory ... [%s]",bizGroupDataDir) );
                bizGroupDataDir.mkdirs();
            }
            if(!bizGroupRefDir.exists()) {
                logger.info( String.format("Creating directory ... [%s]",bizGroupRefDir) );
                bizGroupRefDir.mkdirs();
            }
            
            File dummyDataDir = new File(lifescopeRootDir,"database/orgdata/data");
            copyContents(dummyDataDir,bizGroupDataDir);
            File dummyRefDir = new File(lifescopeRootDir,"database/orgdata/ref");
            copyContents(dummyRefDir,bizGroupRefDir);
            logger.info("..Done"); 
        } catch (Exception e) {
            handleException(e);
        } 
    }

    @Override
    public void copyContents(File srcDir,File destDir){
        if(!srcDir.exists() && !destDir.exists()){
            logger.error("Source / destination directory does not exist");
            return;
        }  
        // listFiles returns null when srcDir is missing or not a directory, and the null check
        // then makes the call a no-op.
        File[] files = srcDir.listFiles();
        if(files!=null && files.length >0){
            // The try wraps the whole loop, so the first failing file stops the copying of all
            // remaining files, and the error is logged rather than rethrown.
            try {
                for (File file:files){
                    FileUtils.copyFileToDirectory(file,destDir);
                }
            } catch (Exception e) {
                logger.error(String.format("Exception while copying file: [%s] ",e.getMessage()),e);
            }
        }
    }

    @Override
    public void cleanupMongo() {
       logger.info("Yet to be implemented"); 
    }

    @Override
    @Transactional(readOnly = true,  propagation = Propagation.REQUIRED, isolation = Isolation.DEFAULT)
    public void refreshIndexes() {
        try {
        	 logger.info("** **************************** ***");
             logger.info("** Performing search reindexing ***");
             logger.info("** **************************** ***");
             // Every indexable entity is passed to the search utility in one call; any failure
             // exits via handleException before the final Done line is logged.
             Class[] klasses = getIndexableEntities();
             searchUtil.performIndxing(klasses);
        } catch(Exception e) {
            handleException(e);
        }
        logger.info("** Done ***");
    }

	@Override
	public void encryptFile(String filePath, String fileName) {
		
		try (CSVReader reader = new CSVReader(new FileReader(filePath  + File.separator + fileName ))) {
			 int i = 0;
			 String [] nextLine;
			 // Rows are buffered keyed by their zero-based index, and LinkedHashMap keeps
			 // insertion order so the output rows match the input order.
			 Map<Integer, String[]> enValue = new LinkedHashMap<Integer,String[]>();
			 
			 while ((nextLine = reader.readNext()) != null) {
				 String[] row = new String[nextLine.length];
                // header row is copied as is; in data rows the first column stays in clear text
                if(i == 0){
                	for(int j=0;j<nextLine.length;j++){
                		String val = nextLine[j];
                		row[j] = val;
                	}
                	
                }else{
                	for(int j=0;j<nextLine.length;j++){
                		 String val = nextLine[j];
			                // Blank or null cells become the literal text "null" in every column,
			                // including the first. For example, the data row [u1, alice, ""]
			                // becomes [u1, encrypted alice, "null"].
			                if(val == null || val.trim().isEmpty()){
			                	val = "null";
			                }else{
			                	if(j > 0){
			                	val = passwordUtils.encrypt(val);
			                	}
			                }
			                row[j] = val;
                	}
                }
             
             enValue.put(i, row);
             i++;
			 }
			 
			 CSVWriter writer = new CSVWriter(new FileWriter(filePath + File.separator + "en_"+fileName), ',', '\'');
			Set<Integer> keys = enValue.keySet();
			for(Integer key : keys){
				String[] values = enValue.get(key);
				writer.writeNext(values);
			}
			writer.close();
		} 
		catch (Exception e) {
			handleException(e);
		}
		
	}
	
	@Override
	@Transactional(readOnly = false ,  propagation = Propagation.REQUIRED)
	public void generateToken(String userName,String filePath) {
		try{
			User user = userDAO.getUser(userName);
			// The authentication and export tokens come from two separate DAO calls, and the write
			// transaction lets those calls persist changes.
			String authToken = userDAO.generateAuthenticationToken(user);
			String exportToken = userDAO.generateAuthenticationTokenForExport(user);
			
			String header[] = new String[] { "USER ID","USER NAME", "AUTHENTICATION TOKEN", "EXPORT TOKEN" };
	        String values[] = new String[] { user.getId() , user.getUserName() , authToken, exportToken};
	        CSVWriter writer = new CSVWriter(new FileWriter(filePath + File.separator + user.getFirstName() + "_"+user.getLastName()+ "_token_details.csv"), ',', '\'');
		       writer.writeNext(header);
		       writer.writeNext(values);
		       writer.close();
		}catch(Exception e){
			handleException(e);
		}
		
	}

	@Override
	public void decryptFile(String filePath, String fileName) {
			try (CSVReader reader = new CSVReader(new FileReader(filePath  + File.separator + fileName ), ',', '\'')) {
				 int i = 0;
				 String [] nextLine;
				 Map<Integer, String[]> enValue = new LinkedHashMap<Integer,String[]>();

				 while ((nextLine = reader.readNext()) != null) {
					  String[] row = new String[nextLine.length];
	                // header row is copied as is; in data rows the first column is not encrypted
	                if(i == 0){
	                	for(int j=0;j<nextLine.length;j++){
	                		String val = nextLine[j];
	                		row[j] = val;
	                	}
	                	
	                }else{
	                	for(int j=0;j<nextLine.length;j++){
	                		String val = nextLine[j];
				                 // Blank cells and the literal "null" in any case become empty
				                 // strings, so the "null" markers that encryptFile writes for
				                 // blanks turn back into empty cells.
				                 if(val ==null || val.trim().isEmpty() || val.trim().equalsIgnoreCase("null")){
				                		val = "";
				                	}else{
				                	if(j > 0){
				                	// Decrypts with the Hibernate string encryptor, and a value it
				                	// cannot decrypt throws and ends the process through
				                	// handleException.
				                	val = hibernateStringEncryptor.decrypt(val);
				                	}
				                	}
				                row[j] = val;
	                	}
	                }
	             
	             enValue.put(i, row);
	             i++;
				 }
				 
				 CSVWriter writer = new CSVWriter(new FileWriter(filePath + File.separator +"dec_" + fileName), ',', '\'');
				Set<Integer> keys = enValue.keySet();
				for(Integer key : keys){
					String[] values = enValue.get(key);
					writer.writeNext(values);
				}
				writer.close();
			} 
			catch (Exception e) {
				handleException(e);
			}	
	}
	
	@Override
	@Transactional(readOnly = false ,propagation = Propagation.REQUIRED)
	public void disableOrganization(String organizationName) {
		try {
			UserGroup organization = userGroupDAO.getUserGroup(organizationName);
			// Rejects both an unknown name and a group that exists but is not flagged as an
			// organization.
			if(organization==null || !organization.getIsOrganization()) {
				throw new Exception("Not a valid organization");
			}
			Map<String, Object> params = new HashMap<String, Object>();
			// Users are selected by the organization's id, and the whole list is saved in one call
			// after all statuses are set.
			params.put("organizationId", organization.getId());
			List<User> users =  userDAO.getUsers(params);
			if( (users != null) &&(!users.isEmpty())){
				for(User user :users){
					logger.info("Deleteing user : " + user.getFullName() + ", UserName : " + user.getUserName());
					user.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				}
				userDAO.saveOrUpdate(users);
			}
			logger.info("Deleteing Organization : " + organization.getGroupName());
			organization.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
			userGroupDAO.saveOrUpdate(organization);
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	@Transactional(readOnly = false,propagation = Propagation.REQUIRED)
	public void resetUserPassword(String userName,String newPassword) {
		try {

			if(null == userName || userName.trim().isEmpty()){
				throw new Exception("Username cannot be null");
			}


			// A null password fails here too, because hasMinimumCharacterLength returns false for
			// null.
			if(!hasMinimumCharacterLength(newPassword, 6)){
				throw new Exception("Invaild password : New password should contain at least minimum {"+6+"} allowed number of characters");
			}



			if(isContainsWhitespace(newPassword)){
				throw new Exception("Invaild password : New password should not contain spaces");
			}
			User user = userDAO.getUser(userName); 
			// Encrypts with a PasswordUtils constructed here rather than the injected
			// passwordUtils field.
			user.setPassword(new PasswordUtils().encrypt(newPassword));  
			user.setLastPasswordChangedDate(new Date()); 
			user.setPasswordExpired(false); 
			user.setLastUpdatedOn(new Date()); 
			user.setLockDate(null); 
			user.setLoginFailedDate(null); 
			// Only a LOCKED status, compared ignoring case, is switched to ENABLED, so a DELETED
			// or other status is kept after the reset.
			if(null != user.getStatus() && user.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())){
				user.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
			} 
			userDAO.saveOrUpdate(user);
		} catch (Exception e) {
			handleException(e);
		}
	}
	 
	/**
	 * Returns false for null; otherwise compares the raw length, so "abc12" (5) fails a minimum of
	 * 6 while "abc 12" (6) passes.
	 */
	private boolean hasMinimumCharacterLength(String str,int minLength){
		if(null != str){
			return str.length() >= minLength;
		}
		return false;
	}

	/**
	 * Detects only the space character, not tabs or other whitespace, and treats null or empty as
	 * containing none.
	 */
	private boolean isContainsWhitespace(String str) {
		if(str != null && !str.isEmpty()){
			return  (str.indexOf(" ")!= -1);
		}
		return false;
	}
	@Override
	@Transactional(readOnly = true,   propagation = Propagation.REQUIRED)
	public void refreshTableIndex(String tableName) {
		Class[] klasses = getIndexableEntities();
		boolean indexClassFound = false;
		if(klasses !=null && klasses.length > 0){
			for(Class klass : klasses){
				try {
					String classTableName = ReflectionUtil.getTableName(klass);
					if(tableName.equalsIgnoreCase(classTableName)){
						indexClassFound = true;
						searchUtil.performIndxing(klass);
						break; 
						}
				} catch (IllegalArgumentException e) {
					logger.error(e,e);
				} catch (IllegalAccessException e) {
					logger.error(e,e);
				} catch (InvocationTargetException e) {
					logger.error(e,e);
				}
			}
		}
		if(!indexClassFound){
			logger.info("Given table (" + tableName+ ") is not indexable" );
		}
	}
	/**
	 * Builds the list from every class Hibernate has mapped, so an entity is indexable only if it
	 * is both mapped and flagged by ReflectionUtil. Returns an empty array when none qualify.
	 */
	private  Class[] getIndexableEntities(){
		List<Class> klasses = new ArrayList<Class>();
		Map<String, ClassMetadata>  allClassMetadata = sessionFactory.getAllClassMetadata();
		Collection<ClassMetadata>  values = allClassMetadata.values();
		for(ClassMetadata classMeta: values){
			Class entityClass = classMeta.getMappedClass();
			// Skips mapped entries whose class has the simple name Map before asking
			// ReflectionUtil about them.
			if(!entityClass.getSimpleName().equals(Map.class.getSimpleName())){
				boolean isIndx = ReflectionUtil.isIndexable(entityClass);
				if(isIndx){
					klasses.add(entityClass);
				}
			}
		}
		return klasses.toArray(new Class[]{});
	}
	

	
	 
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW )
	public void insertAuditEntries(){
		auditFactoryShippedControlledVocabulary();
		auditFactoryShippedAttributes();
	}
	
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW )
	public void insertDummyAuditEntries(){ 
		auditFactoryShippedControlledVocabulary();
		auditFactoryShippedAttributes();
	}
	 
	 

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW )
	public void auditFactoryShippedControlledVocabulary() {
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("factoryProvided", true);
			List<ControlledVocabulary> controlledVocabularies =  attributeDAO.getList(ControlledVocabulary.class, parameters);
			
			if(controlledVocabularies != null && !controlledVocabularies.isEmpty()){
				for(ControlledVocabulary cv : controlledVocabularies){
					String name = cv.getName();
					// toggles the _AUDIT suffix on entries with short ids
					if(cv.getId().length() < 32){
					if(name.endsWith("_AUDIT")){
						// Cutting at the last "_AUDIT" removes only the suffix, so
						// "A_AUDIT_B_AUDIT" becomes "A_AUDIT_B".
						cv.setName(name.substring(0, name.lastIndexOf("_AUDIT")));
					}else{
						// For example, "Gender" becomes "Gender_AUDIT", and the next run turns it
						// back into "Gender".
						cv.setName( name + "_AUDIT");
					}
					}
				}
			}
			// Called even when the query returned null or an empty list.
			attributeDAO.saveOrUpdate(controlledVocabularies);
		} catch (Exception e) {
			handleException(e);
		}
	}
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW )
	public void auditFactoryShippedAttributes(){ 
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("factoryProvided", true);
			List<AttributeMaster> attributesList = attributeDAO.getList(AttributeMaster.class, parameters);
			if(attributesList != null && 
					!attributesList.isEmpty()){
				for(AttributeMaster attr : attributesList){
					String name = attr.getName();
					
					// toggles the _AUDIT suffix on entries with short ids
					if(attr.getId().length() < 32){
					if(name.endsWith("_AUDIT")){
						attr.setName(name.substring(0, name.lastIndexOf("_AUDIT")));
					}else{
						attr.setName(name + "_AUDIT");
					}
					}
				}
			}
			// The whole fetched list is saved, including entries whose names were not changed.
			attributeDAO.saveOrUpdate(attributesList);
		} catch (Exception e) {
			handleException(e);
		}
	} 
}
