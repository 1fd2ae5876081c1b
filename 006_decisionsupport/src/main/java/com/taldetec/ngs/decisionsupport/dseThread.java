/*
 * Runs one public method, looked up by name and parameter types on the target object's class, on
 * its own thread and hands the return value to registered observers. Observers must be added
 * before start to see the result; they are called on this thread with the inner observable as
 * source, whose getID gives the optional id. If lookup or invocation throws, the exception is
 * logged and no observer is notified.
 */
package com.taldetec.ngs.decisionsupport;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * Thread that invokes a method by reflection and notifies its observers with
 * the result.
 */
public class dseThread extends Thread
{
	private Object classObj;
	private String methodName;
    private Class[] paramTypes;
    private Object[] params;
    private String id;
	
    private dseObservable observable = new dseObservable();

    // logger
    private static final Logger logger = Logger.getLogger(dseThread.class);

    public dseThread(Object classObj, String methodName, Class[] paramTypes, Object[] params)
	{
		this.classObj = classObj;
		this.methodName = methodName;
		this.paramTypes = paramTypes;
		this.params = params;
	}

    public dseThread(String id, Object classObj, String methodName, Class[] paramTypes, Object[] params)
	{
		this.id = id;
		this.classObj = classObj;
		this.methodName = methodName;
		this.paramTypes = paramTypes;
		this.params = params;
	}

    public void addObserver(Observer observer)
	{
		if (observer != null)
		{
			observable.addObserver(observer);
		}
	}

	public void run()
	{
		try
		{
			Method m = classObj.getClass().getMethod(methodName, paramTypes);
			Object results = m.invoke(classObj, params);
            notifyObservers(results);

		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	private void notifyObservers(Object result)
	{
        observable.setChanged();
        observable.notifyObservers(result);

	}

    public class dseObservable extends Observable
	{
		/**
		 * Widens the protected setChanged so the outer thread can mark a change; Observable
		 * notifies nobody otherwise.
		 */
		public void setChanged()
		{
			super.setChanged();
		}

		public String getID()
        {
            return id;
        }
	}



}
