/*
 * Hibernate entity for a role, mapped to MG_ROLE, versioned by Envers with related entities left
 * unaudited, and indexed by Hibernate Search. It links to users as the inverse side of User's
 * roleSet, and to permissions through the MG_ROLEPERMISSION join table, which this side owns.
 * setRoleName also fills roleName_search, a copy of the name that is indexed for partial matching
 * but not audited. Equality and hashing use only the name, so roles compare by name, not by id.
 */
package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.mgc.util.VersionConstant;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OrderBy;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/**
 * @Description A Role entity in the application MUST correspond to a User's
 * Role (see User's entity ). A Role entity stores the user's Role details
 * associated by the Roles in the database
 * 
 * 
 */

@SequenceGenerator(name = "SEQ_GEN", sequenceName = "mg_gr_role_seq", allocationSize = 1)
@Entity
@Table(name = "MG_ROLE")
@Indexed(index = "MG_ROLE")
@Audited(targetAuditMode=RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(true)
public class Role {

    /**
     * UUID string assigned by Hibernate's "uuid" generator on persist; it also serves as the
     * search document id.
     */
    private String id;
    private String roleName;
    private Set<User> userSet;
    /**
     * Starts as an empty set, like userSet in the constructor, so permissions can be added to a
     * new role before it is saved.
     */
    private Set<Permission> permissionSet = new LinkedHashSet<Permission>();
    private String roleName_search;

    public Role() {
        userSet = new LinkedHashSet<User>();
    }

    /**
     * @return the id
     */
    @Id
    @DocumentId
    @Column(name = "ROLEID", unique = true, nullable = false)
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the roleName
     */
    @Column(name = "ROLENAME", unique = false, nullable = false)
    public String getRoleName() {
        return roleName;
    }

    /**
     * @param roleName
     *            the roleName to set
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
        // The search copy is recomputed on every name change. Because the mapping annotations sit
        // on getters, Hibernate also goes through this setter when loading a row.
        roleName_search = VersionConstant.replaceSpaces(roleName);
    }

    /**
     * Inverse side of User.roleSet, so the join rows are written from the User side. Saving or
     * merging a role cascades to the users in this set, which load lazily in id order.
     */
    @ManyToMany(mappedBy = "roleSet", targetEntity = User.class, fetch = FetchType.LAZY)
    @Cascade( { CascadeType.SAVE_UPDATE, CascadeType.MERGE })
    @OrderBy(clause = "id asc")
    public Set<User> getUserSet() {
        return userSet;
    }

    /**
     * Owning side: each entry becomes a MG_ROLEPERMISSION row of ROLEID and PERMISSIONID. Only
     * merge cascades to permissions, which load lazily in id order.
     */
    @ManyToMany(targetEntity = Permission.class, fetch = FetchType.LAZY)
    @Cascade( { CascadeType.MERGE })
    @JoinTable(name = "MG_ROLEPERMISSION", joinColumns = @JoinColumn(name = "ROLEID"), inverseJoinColumns = @JoinColumn(name = "PERMISSIONID"))
    @OrderBy(clause = "id asc")
    public Set<Permission> getPermissionSet() {
        return permissionSet;
    }

    /**
     * @param permissionSet
     *            the permissionSet to set
     */
    public void setPermissionSet(Set<Permission> permissionSet) {
        this.permissionSet = permissionSet;
    }

    /**
     * @param userSet
     *            the userSet to set
     */
    public void setUserSet(Set<User> userSet) {
        this.userSet = userSet;
    }
    
    /**
     * Indexed under the field name "roleName" with the "ngram" analyzer so searches can match
     * parts of a name. The value is not stored in the index, and Envers does not audit it.
     */
    @Field(name="roleName",store=Store.NO)
    @Analyzer(definition="ngram")
    @Column(name="ROLENAME_SEARCH")
    @NotAudited
	/**
	 * @return the roleName_search
	 */
	public String getRoleName_search() {
		return roleName_search;
	}

	/**
	 * @param roleName_search the roleName_search to set
	 */
    @Deprecated
	public void setRoleName_search(String roleName_search) {
		// Deprecated in favour of setRoleName, which derives this value from the name.
		this.roleName_search = roleName_search;
	}

    @Override
    public int hashCode() {

        // Uses only the name, in line with equals. With a null name the result is 31 * 7 = 217.
        int hash = 7;
        hash = 31 * hash + (null == roleName ? 0 : roleName.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        if (!(other instanceof Role)) {
            return false;
        }
        Role r = (Role) other;

        // Only the names are compared, so two roles with different ids but the same name are
        // equal, and two roles with null names are equal too.
        return roleName == null ? r.getRoleName() == null : roleName.equals(r.getRoleName());
    }

    @Override
    public String toString() {
        // Object's toString prints the class name and the hex hashCode, which here depends on the
        // name; a role with a null name ends in "@d9", since 217 is 0xd9.
        return super.toString();
    }
}
