package com.prilevik.framework;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the extension-to-MIME-type table of res/xml/mimetypes.xml:
 * {@code <MimeTypes><type extension=".pdf" mimetype="application/pdf"/>...</MimeTypes>}
 */
public class MimeTypeParser
{
	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException
	{
		MimeTypes mimeTypes = new MimeTypes();
		// Every event up to END_DOCUMENT is read, but only <type> start tags are used, so the root
		// and other elements are skipped.
		for (int event = in.getEventType(); event != XmlPullParser.END_DOCUMENT; event = in.next())
		{
			if (event == XmlPullParser.START_TAG && in.getName().equals("type"))
			{
				// An absent attribute reads as null and is passed to put unchanged.
				String extension = in.getAttributeValue(null, "extension");
				String mimetype = in.getAttributeValue(null, "mimetype");
				// MimeTypes looks up the lower-case extension with its leading dot, e.g. ".pdf".
				mimeTypes.put(mimetype, extension);
			}
		}
		return mimeTypes;
	}
}
