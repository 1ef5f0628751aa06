/*
 * Adapts a list of Attachment records into rows that show each file's name and its size in
 * kilobytes. Every getView call inflates a new attachmentitem row and fills it from the record at
 * that position.
 */
package com.prilevik.isai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilevik.framework.data.Attachment;

import java.util.List;

public class AttachmentAdapter extends BaseAdapter{

	private List<Attachment> alAttachment;
	private Context context;
	
	private TextView filesize;
	private TextView filename;
		
	public AttachmentAdapter(Context context, List<Attachment> alAttachment) {
		this.context = context;
		this.alAttachment = alAttachment;
	}
	
	@Override
	public int getCount() {
		return alAttachment.size();
	}

	@Override
	public Object getItem(int position) {
		return alAttachment.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		v = View.inflate(context, R.layout.attachmentitem, null);

		filesize = (TextView) v.findViewById(R.id.filensize);
		filename = (TextView) v.findViewById(R.id.filename);
		Attachment at = alAttachment.get(position);
		filename.setText(at.FileName);
		// FileSize must parse as an int. Integer division truncates, so "1536" bytes shows as 1 kb
		// and anything under 1024 shows 0 kb.
		int sizeKb = Integer.parseInt(at.FileSize)/1024;
		// The other_001 resource string prefixes the number, and the number is formatted through
		// %s.
		filesize.setText(String.format(context.getString(R.string.other_001)+"%s kb",sizeKb));
		return v;
	}
}
