/*
 * Opens a local file with whatever activity handles its type, or returns it to a caller that asked
 * to pick content. Each call parses the mimetypes XML resource through MimeTypeParser, turns parse
 * failures into RuntimeException and closes the parser in every case. A missing file only shows a
 * toast. Otherwise an ACTION_VIEW intent carries the file URI and a MIME type looked up from the
 * file name.
 */
package com.prilevik.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.widget.Toast;

import com.prilevik.isai.R;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class FileViewer
{
    public static void openFile(Activity activity, File file)
    {
        MimeTypeParser mtp = new MimeTypeParser();

        XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);

        MimeTypes mimetypes = null;
        
        try
        {
            mimetypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e)
        {
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e)
        {
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally
        {
            in.close();
        }

        if (!file.exists())
        {
            Toast.makeText(activity, "File does not exists", Toast.LENGTH_SHORT).show();
        } else
        {
            // Lets open the file.
            // In most cases, open it.
            // If we are in getContent mode, then close fileview
            Intent fileintent = new Intent(Intent.ACTION_VIEW);

            Uri finaluri = FileUtils.getUri(file);

            String mimetype = mimetypes.getMimeType(file.getName());

            fileintent.setDataAndType(finaluri, mimetype);

            Intent i = activity.getIntent();
            // If the host activity was started with ACTION_GET_CONTENT, the view intent is handed
            // back as its result and the activity finishes instead of launching a viewer.
            if (i != null &&
                    i.getAction() != null &&
                    i.getAction().equals(Intent.ACTION_GET_CONTENT)) {

                activity.setResult(Activity.RESULT_OK, fileintent);
                activity.finish();
            } else {
                try {
                    activity.startActivity(fileintent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Application not available", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
