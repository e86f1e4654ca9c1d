/*
 * Serializable holder for a photo's name and file name plus two untyped objects, a bitmap and a
 * view. Each is stored and returned exactly as given.
 */
package com.jalvenor.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable
{
	private String   Name		 = null;
	private String   FileName	 = null;
	/**
	 * Typed as Object, so callers must cast; default serialization needs both objects to be
	 * Serializable or null.
	 */
	private Object   BitMapObject= null;
	private Object   ViewObject  = null;
	
	public void setName(String name)
	{
		Name=name;
	}
	
	public String getName()
	{
		return Name;
	}
	
	public void setFileName(String filename)
	{
		FileName = filename;
	}
	
	public String getFileName()
	{
		return FileName;
	}
	
	final public Object getBitMapObject()
	{
		return BitMapObject;
	}
	
	final public void setBitMapObject(Object v)
	{
		BitMapObject = v;
	}
	
	final public Object getViewObject()
	{
		return ViewObject;
	}
	
	final public void setViewObject(Object v)
	{
		ViewObject = v;
	}

}
