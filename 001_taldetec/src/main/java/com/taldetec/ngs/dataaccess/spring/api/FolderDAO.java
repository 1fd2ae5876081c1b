/*
 * Declares folder lookups, folder sharing and default-folder changes on top of GenericDAO, so any
 * implementation also carries all the generic entity operations. Lookups come in pairs: one form
 * takes a loaded entity and the other takes a plain name or id string. The string forms declare
 * extra checked exceptions for a name that fails to resolve.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.Set;

public interface FolderDAO extends GenericDAO {

    public Folder getFolderByName(String name) throws GRDatabaseException, GREntityNotFoundException;

    public Folder getDefaultFolderForUser(User user) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Unlike the User overload above, this one also declares GRAuthenticationException, so callers
     * that resolve by user name must handle it.
     */
    public Folder getDefaultFolderForUser(String userName) throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

    /**
     * Declares only GRDatabaseException, while the String overload below also declares
     * GREntityNotFoundException.
     */
    public Folder getDefaultFolderForGroup(UserGroup userGroup) throws GRDatabaseException;

    public Folder getDefaultFolderForGroup(String groupName) throws GRDatabaseException, GREntityNotFoundException;

    public Set<Folder> getAccessibleFoldersForUser(User user) throws GRDatabaseException, GREntityNotFoundException;

    public Folder getFolder(String folderId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Returns void, so a caller sees a result only through the allFolders set it passes in or
     * through other side effects.
     */
    public void getLowerHierarchyFolders(UserGroup group, Set<Folder> allFolders);

    public Set<UserGroup> getUserGroupsAssociateWithFolder(String folderId) throws GRDatabaseException, GREntityNotFoundException;

    public Set<Folder> getCollabspaceAccessibleFoldersForUser(User user, String collabspaceId) throws GRDatabaseException,
            GREntityNotFoundException;

	/**
	 * Takes ids rather than entities, while shareMyFolder below takes a loaded Folder and a set of
	 * Users.
	 */
	public void shareMyFolderWithUser(String folderId, String shareUserId) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException, GRAuthenticationException;
	
	public void shareMyFolder(Folder folder, Set<User> users) throws GRDatabaseException, GRUniqueConstraintViolationException;

	public void changeDefaultFolderForUser(User folderUser, Folder folderForMove) throws GRDatabaseException, GRUniqueConstraintViolationException;
	
	
}
