/*
 * Hibernate-backed data access for ContainerDistribute rows, built on the helpers inherited from
 * GenericDAOImpl. The list and by-id lookups turn HibernateException into GRDatabaseException, and
 * a by-id lookup that finds nothing raises GREntityNotFoundException. getContainerDistribute
 * returns the set of container ids whose distribute flag matches the argument.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDistributeDAO;
import com.taldetec.ngs.ver.entities.ContainerDistribute;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class ContainerDistributeDAOImpl extends GenericDAOImpl implements ContainerDistributeDAO
{

    private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(ContainerDistributeDAOImpl.class);

	/*
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDistributeDAO#getContainerDistributes(java.util.Map, org.hibernate.criterion.Criterion[])
	 */
	@Override
	public List<ContainerDistribute> getContainerDistributes(Map<String, Object> params, Criterion... criterion) throws GRDatabaseException
	{
		LOGGER.info("Entering getContainerDistributes");
		List<ContainerDistribute> containerDistribute= null;
		try
		{
			// Filtering is left to the inherited getList, which receives the params map and any
			// extra criteria. A HibernateException is logged and rethrown as GRDatabaseException
			// with the cause kept.
			containerDistribute=getList(ContainerDistribute.class, params, criterion);
		}
		catch(HibernateException e)
		{
			LOGGER.error(e.getMessage(),e);
			throw new GRDatabaseException(e);
		}
		LOGGER.info("Exiting getContainerDistributes");
		return containerDistribute;
	}

	/*
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDistributeDAO#getContainerDistributeById(java.lang.String)
	 */
	@Override
	public ContainerDistribute getContainerDistributeById(String id) throws GRDatabaseException, GREntityNotFoundException
	{
		LOGGER.info("Entering getContainerDistributeById");
		ContainerDistribute containerDistribute=null;
		try
		{
			containerDistribute=getById(ContainerDistribute.class, id);
		}
		catch(HibernateException e)
		{
			LOGGER.error(e.getMessage(),e);
			throw new GRDatabaseException(e);
		}
		// A null result becomes GREntityNotFoundException, so callers never receive null from this
		// method.
		if(containerDistribute==null)
		{
			throw new GREntityNotFoundException("CONTAINER DISTRIBUTE",id);
		}
		LOGGER.info("Entering getContainerDistributeById");
		return containerDistribute;
	}

	/*
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDistributeDAO#saveOrUpdateContainerDistribute(com.taldetec.ngs.ver.entities.ContainerDistribute)
	 */
	@Override
	public void saveOrUpdateContainerDistribute(ContainerDistribute containerDistribute) throws GRDatabaseException
	{
		LOGGER.info("Entering saveOrUpdateContainerDistribute");
		// Validate.notNull throws NullPointerException with this message before any persistence
		// work starts.
		Validate.notNull(containerDistribute, "Container Distribute is Null.");
		saveOrUpdate(containerDistribute);
		LOGGER.info("Entering saveOrUpdateContainerDistribute");
		
	}
	
	/*
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDistributeDAO#getContainerDistribute(java.lang.Boolean)
	 */
	@Override
	public Set<String> getContainerDistribute(Boolean distributeFlag) 
	{
		LOGGER.info("Entering getContainerDistribute");
		// This method works on the current session directly and does not catch HibernateException,
		// unlike the lookups above.
		Criteria criteria= getCurrentSession().createCriteria(ContainerDistribute.class);
		criteria.add(Restrictions.eq("distribute", distributeFlag));
		ProjectionList proList = Projections.projectionList();
        proList.add(Projections.property("containerId"));
        // The projection keeps only the containerId property, so each element of the list is an id
        // rather than an entity.
        criteria.setProjection(proList);
		List<String> list1=criteria.list();
		LOGGER.info("Entering getContainerDistribute");
		// Copying into a HashSet collapses repeated ids when several rows share a container, and
		// does not keep the query's order.
		return new HashSet<String>(list1);
	}

}
