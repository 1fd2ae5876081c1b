/*
 * Keeps in-memory caches, keyed by user id, of the folders each user can access: one map holds the
 * Folder sets from FolderDAO, the other a space-separated string of the same ids.
 * populateMapForUser fills both entries and must run for a user before getUserFolders or
 * getUserFolderIds return anything but null; addToCachedSet reloads each sharing user and then
 * appends a new folder to both entries. The three DAOs come from setters and must be set before
 * loading.
 */
package com.taldetec.ngs.dataaccess.spring.util;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FolderAccessMap extends GenericDAOImpl {

  private static final long serialVersionUID = 1L;

  private UserDAO userDAO = null;
  private FolderDAO folderDAO = null;
  private UserGroupDAO userGroupDAO = null;



  public void setUserDAO(UserDAO userDAO) {
    this.userDAO = userDAO;
  }

  public void setFolderDAO(FolderDAO folderDAO) {
    this.folderDAO = folderDAO;
  }

  public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
    this.userGroupDAO = userGroupDAO;
  }


  private Log logger = LogFactory.getLog(FolderAccessMap.class);

  /**
   * Entries here and in userFolderStringMap for one user are written together by
   * populateMapForUser and addToCachedSet; the map setters replace one map without touching the
   * other.
   */
  private Map<String, Set<Folder>> userFolderMap = new HashMap<String, Set<Folder>>();

  private Map<String, String> userFolderStringMap = new HashMap<String, String>();

  /**
   * Populate map for user id
   * 
   * @param userid
   * @throws GRDatabaseException
   * @throws GREntityNotFoundException
   */
  public void populateMapForUser(String userid) throws GRDatabaseException, GREntityNotFoundException {
    logger.info("ENTERED");
    logger.info("==================== Entered in populateMapForUser with USER ID = " + userid);
    User user = userDAO.getUserById(userid);

    Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);
    // An existing entry is replaced, not merged, so the cache holds only the latest DAO result for
    // the user.
    userFolderMap.put(userid, folderSet);

    String folderString = getFolderString(folderSet);
    logger.info("===================== Folder String : " + folderString + "\n" + " of USER ID = "
        + userid);
    userFolderStringMap.put(userid, folderString);
    logger.info("EXIT");

  }

  /**
   * @return the userFolderMap
   */
  public Map<String, Set<Folder>> getUserFolderMap() {
    return userFolderMap;
  }


  public void setUserFolderMap(Map<String, Set<Folder>> userFolderMap) {
    this.userFolderMap = userFolderMap;
  }


  /**
   * @return the userFolderStringMap
   */
  public Map<String, String> getUserFolderStringMap() {
    return userFolderStringMap;
  }


  public void setUserFolderStringMap(Map<String, String> userFolderStringMap) {
    this.userFolderStringMap = userFolderStringMap;
  }


  /**
   * @param folderSet
   * @return space separated folder ids
   */
  private String getFolderString(Set<Folder> folderSet) {
    // Every id is followed by one space, so ids a and b give "a b " with a trailing space, and an
    // empty set gives an empty string.
    StringBuffer buffer = new StringBuffer();
    for (Folder folder : folderSet) {
      buffer.append(folder.getId());
      buffer.append(" ");
    }
    return buffer.toString();
  }


  /**
   * Get all folders for user id
   * 
   * @param userId
   * @return
   */
  public Set<Folder> getUserFolders(String userId) {
    return userFolderMap.get(userId);
  }

  /**
   * Get folder ids for user id
   * 
   * @param userId
   * @return
   */
  public Set<String> getUserFolderIds(String userId) {
    Set<Folder> folders = getUserFolders(userId);
    // Null is returned both for a user never loaded and for one whose cached set is empty, so
    // callers cannot tell these cases apart.
    if (folders != null && !folders.isEmpty()) {
      Set<String> folderIds = new HashSet<String>();
      for (Folder folder : folders) {
        folderIds.add(folder.getId());
      }
      return folderIds;

    }
    return null;
  }


  /**
   * @param newFolder
   * @param usersToShareWith
   * @throws GRDatabaseException
   */
  public void addToCachedSet(Folder newFolder, Set<User> usersToShareWith)
      throws GRDatabaseException {

    for (User u : usersToShareWith) {

      // refresh the cached folders for the user
      try {
        // The reload comes first so the new folder is added to a fresh set; a missing user is
        // rethrown as GRDatabaseException to fit this method's signature.
        populateMapForUser(u.getId());
      } catch (GREntityNotFoundException e) {
        throw new GRDatabaseException(e);
      }

      // add to folder map
      Map<String, Set<Folder>> fMap = getUserFolderMap();
      Set<Folder> folders = fMap.get(u.getId());
      boolean added = folders.add(newFolder);
      fMap.put(u.getId(), folders);

      // add to folder query string
      Map<String, String> stringMap = getUserFolderStringMap();

      String s = stringMap.get(u.getId());
      // The id is appended only when the set did not already hold the folder, so the string never
      // gets the same id twice; for "a " and new folder b the result is "a b ".
      if (added) {
        s = s.concat(newFolder.getId() + " ");
      }
      stringMap.put(u.getId(), s);

    }

  }


  public String getFolderStringForCollab(String collaborationId) throws GRDatabaseException,
      GREntityNotFoundException {

    UserGroup collaboration = userGroupDAO.getGroupById(collaborationId);
    UserGroup ltgr_ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");

    // Null is returned when either the collaboration or the fixed named group is not found.
    if (null != collaboration && ltgr_ug != null) {
      String folderQueryString = getFolderStringForCollab(collaboration.getFolderSet(),
          collaboration.getDefaultFolder(), ltgr_ug.getDefaultFolder());

      return folderQueryString;
    }

    return null;
  }

  /**
   * @param folderSet
   * @return space separated folder ids
   */
  private String getFolderStringForCollab(Set<Folder> folderSet, Folder collabDefaultFolder,
      Folder ltgrFolder) {

    // The collaboration's default folder id comes first, then the named group's default folder id,
    // then each id in the set, each followed by a space; a folder that is both in the set and a
    // default appears twice.
    StringBuffer buffer = new StringBuffer();
    // Add collab's default folder
    buffer.append(collabDefaultFolder.getId());
    buffer.append(" ");

    // Add LTGR default folder
    buffer.append(ltgrFolder.getId());
    buffer.append(" ");

    for (Folder folder : folderSet) {
      buffer.append(folder.getId());
      buffer.append(" ");
    }


    return buffer.toString();
  }



}
