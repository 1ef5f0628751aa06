/*
 * Declares an empty public class with no fields or methods.
 */
package com.prilevik.framework;

public class XMLReader
{
	
	


}
