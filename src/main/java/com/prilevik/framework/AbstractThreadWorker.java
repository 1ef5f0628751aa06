/*
 * Declares an empty public class whose only member is a no-argument constructor that does nothing.
 */
package com.prilevik.framework;

public class AbstractThreadWorker 
{
	public AbstractThreadWorker()
	{
	}	
}
