package com.prilevik.framework;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils
{
    static final String TAG = "FileUtils";

    /**
     * Checks to see if the given uri represents a local file
     */
    public static boolean isLocal(String url)
    {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
        {
            return true;
        }
        return false;
    }

    /**
     * Gets the extension of a file name, like ".png" or ".jpg".
     *
     * @param uri
     * @return Extension including the dot("."); "" if there is no extension;
     * null if uri was null.
     */
    public static String getExtension(String uri)
    {
        if (uri == null)
        {
            return null;
        }

        // Finds the last dot anywhere in the string, so "dir.v2/readme" gives ".v2/readme".
        int dot = uri.lastIndexOf(".");
        return dot >= 0 ? uri.substring(dot) : "";
    }

    /**
     * Gets the extension of a file name, like "png" or "jpg".
     *
     * @param uri
     * @return Extension without the dot("."); "" if there is no extension;
     */
    public static String getExtensionWithoutDot(String uri)
    {
        String _exten = getExtension(uri);
        if (_exten.length() > 0)
        {
            // getExtension returns the text from the last dot, so only the leading dot is removed
            // here.
            _exten = _exten.replace(".", "");
        }
        return _exten;
    }

    public static boolean isMediaUri(String uri)
    {
        // Prefix match against the built-in audio and video content URIs only.
        return uri.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())
                || uri.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())
                || uri.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString())
                || uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }

    public static Uri getUri(File file)
    {
        if (file != null)
        {
            return Uri.fromFile(file);
        }
        return null;
    }

    public static File getFile(Uri uri)
    {
        if (uri != null)
        {
            String filepath = uri.getPath();
            if (filepath != null)
            {
                return new File(filepath);
            }
        }
        return null;
    }

    public static File getPathWithoutFilename(File file)
    {
        if (file != null)
        {
            if (file.isDirectory())
            {
                // no file to be split off. Return everything
                return file;
            } else
            {
                String filename = file.getName();
                String filepath = file.getAbsolutePath();

                // Construct path without file name.
                String pathwithoutname = filepath.substring(0,
                        filepath.length() - filename.length());
                // Drops the trailing separator, e.g. "/sdcard/a.txt" gives "/sdcard".
                if (pathwithoutname.endsWith("/"))
                {
                    pathwithoutname = pathwithoutname.substring(0, pathwithoutname.length() - 1);
                }
                return new File(pathwithoutname);
            }
        }
        return null;
    }

    public static File getFile(String curdir, String file)
    {
        String separator = "/";
        // Avoids a doubled slash when curdir already ends with "/".
        if (curdir.endsWith("/"))
        {
            separator = "";
        }
        return new File(curdir + separator + file);
    }

    public static File getFile(File curdir, String file)
    {
        return getFile(curdir.getAbsolutePath(), file);
    }

    /**
     * Convert file to byte array
     */
    public static byte[] GetFileData(File localFile) throws IOException
    {
        FileInputStream is = new FileInputStream(localFile);
        try
        {
            long length = localFile.length();

            // The buffer is sized from the file length at the time of the call.
            byte[] bytes = new byte[(int) length];

            int offset = 0;
            int numRead = 0;
            // A single read may return fewer bytes than asked, so this loops until the buffer is full
            // or the stream ends.
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)
            {
                offset += numRead;
            }

            // Reached when the stream ends early, e.g. because the file shrank after its length was
            // taken.
            if (offset < bytes.length)
            {
                throw new IOException("Could not completely read file " + localFile.getName());
            }

            return bytes;
        } finally
        {
            is.close();
        }
    }

}
