/*
 * Wraps a given set of QC protocol metrics in one locked default protocol: each metric is pointed
 * back at the new protocol before the set is attached, so both sides of the link agree, and the
 * result is a one-element list, even for an empty set.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.common.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QCParser
{

	public static List<QCProtocol> getFactoryProtocols(Set<QCProtocolMetric> metrics) throws Exception
	{
		List<QCProtocol> qcpLI  = new ArrayList<QCProtocol>();
		try 
	    {
			QCProtocol qcp = new QCProtocol("Ion_QC_Protocol", "Default QC Protocol", Constants.GenericPublishStatus.LOCKED.getValue(),
					"PGM/Proton", "All", true);
			for (QCProtocolMetric qcPM : metrics) 
			{
				qcPM.setQcProtocol(qcp);
			}
			qcp.setQcMetrics(metrics);
			qcpLI.add(qcp);
			return qcpLI;
	    }
	    catch (Exception e)
	    {
	        throw e;
	    }
	    
	}
	
}
