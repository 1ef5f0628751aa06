/*
 * Parses XML from a file path, a file stream or a string into a DOM Document held in one field,
 * and writes that document back to an existing file. Each public operation replaces the result
 * field and returns its success flag, so getResult gives the message. Save writes whatever the
 * last load left in doc, so a load must come first.
 */
package com.prilevik.framework;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlDocumentHelper
{
	private Document doc;
	
	
	public Result result = new Result();
	
	public Result getResult()
	{
		return result;
	}
	
	public interface ReadListener
	{
		void onRead(Document doc);
	}

	public interface WriteListener
	{
		void onWrite(Document doc);
	}
	
	public boolean Load(String xmlFile)
	{
		boolean isSuccessed = false;
		
		File f = new File(xmlFile);
		// A missing path fails with code 0 and the path in the message, for example "Can't find
		// the a.xml file!".
		if (!f.exists())
		{
			result = new Result(false, 0,
					"Can't find the %s file!", xmlFile);
			isSuccessed = result.getIsSuccessed();
		} else
		{
			FileInputStream stream = null;
			try
			{
				stream = new FileInputStream(f);
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

			// If opening the file failed, stream is null and the overload records its own
			// null-stream failure.
			isSuccessed = Load(stream);
		}

		return isSuccessed;
	}

	public boolean Load(FileInputStream stream)
	{
		if (stream == null)
		{
			result = new Result(false, "Can't find the stream of xml!");
			return result.getIsSuccessed();
		}

		// Success is recorded before parsing, so only an exception below turns the result into a
		// failure.
		result = new Result(true, "Load configuration success!");

		try
		{
			// Reads the whole file into one buffer sized from the channel's file size.
			byte[] buf = new byte[(int) stream.getChannel().size()];
			new DataInputStream(stream).readFully(buf);
			// The bytes go to a String and back with the platform default charset, so the parser
			// sees that re-encoding rather than the raw file bytes.
			String str= new String(buf);
			
			InputStream is = new ByteArrayInputStream(str.getBytes());  
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(is);
		} catch (Exception ex)
		{
			result = new Result(false, 0,
					"Load xml content fail! \r\nException:%s", ex.getMessage());
		}finally{
			// The stream is closed whether or not parsing succeeded, so callers cannot reuse it.
			if (stream != null){
				try
				{
					stream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return result.getIsSuccessed();
	}


	public boolean LoadXml(String xmlString)
	{
		result = new Result(true, "Load configuration success!");

		try
		{
			
			// The string is encoded with the platform default charset before parsing.
			InputStream is = new ByteArrayInputStream(xmlString.getBytes());  
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(is);
		} catch (Exception ex)
		{
			result = new Result(false, 0,
					"Load xml content fail! \r\nException:%s", ex.getMessage());
		}

		return result.getIsSuccessed();
	}

	public boolean Save(String xmlFile)
	{
		boolean isSuccessed = false;

		File f = new File(xmlFile);
		// Only an existing file is written; FileOutputStream truncates it before the transform
		// writes.
		if (!f.exists())
		{
			result = new Result(false, 0,
					"Can't find the %s file!", xmlFile);
			isSuccessed = result.getIsSuccessed();
		} else
		{
			try
			{
				FileOutputStream stream = new FileOutputStream(f);
				// Save(stream) already closes the stream in its finally block, so the close on the
				// next line has no further effect.
				isSuccessed = Save(stream);
				stream.close();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return isSuccessed;
	}

	public boolean Save(FileOutputStream stream)
	{
		if (stream == null)
		{
			result = new Result(false, 0,
					"The xml file stream is null!");
			return result.getIsSuccessed();
		}

		result = new Result(true, "Write xml file success!");

		try
		{
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			// A default Transformer writes doc to the stream unchanged.
			tf.transform(new DOMSource(doc), new StreamResult(stream));
		} catch (Exception ex)
		{
			result = new Result(false, 0,
					"Write xml content fail! \r\nException:{0}", ex.getMessage());
		}finally{
			if (stream != null){
				try
				{
					stream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return result.getIsSuccessed();
	}
}
