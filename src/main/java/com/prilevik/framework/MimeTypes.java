/*
 * Resolves a MIME type for a file name by asking the platform's MimeTypeMap first, then falling
 * back to a table filled through put.
 */
package com.prilevik.framework;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes{
	private Map<String, String> m_mimeTypes;

	public MimeTypes() {
		m_mimeTypes = new HashMap<String, String>();
	}

	public void put(String type, String extension) {
		String _extension = extension.toLowerCase();

		m_mimeTypes.put(_extension, type);
	}

	public String getMimeType(String filename) {
		String _mimetype = null;

		String _extension = FileUtils.getExtension(filename);
		if (_extension.length() > 0) {
			// The platform lookup drops the extension's first character, while the fallback table
			// is keyed by the whole lowercased extension exactly as FileUtils.getExtension returns
			// it.
			if ((_mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(_extension.substring(1))) != null)
				return _mimetype;
		}

		_extension = _extension.toLowerCase();
		_mimetype = m_mimeTypes.get(_extension);
		return _mimetype;
	}
}
