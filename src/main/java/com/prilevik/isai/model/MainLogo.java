/*
 * Builds the startup logo from a Base64 text file kept on external storage. getLogo locates the
 * file for the current domain, and LogoIcon reads it into one string with line breaks removed.
 * getIcon decodes that text into bytes and then into a Bitmap, and getLogo scales the result by
 * the caller's width factor.
 */
package com.prilevik.isai.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.prilevik.framework.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import org.apache.commons.codec.binary.Base64;

/**
 * 软件启动时的logo
 */
public class MainLogo {

	/**
	 * Returns null when no logo file exists for the current domain or it holds no image. Otherwise
	 * it returns the decoded image scaled to width*120 by width*40. For example, a width of 3
	 * gives 360 by 120.
	 */
	public Drawable getLogo(int width) {

		Drawable drawable = null;
		BitmapDrawable bmpDwLogo = null;
		String domainName = AppSettings.getDomainName();
		File sdcardDir = Environment.getExternalStorageDirectory();
		// The domain name is part of the file name, so each domain looks for its own logo file.
		String FilePath = sdcardDir + File.separator + "/ISAI/" + domainName + "Logo.txt";
		File LogoFile = new File(FilePath);
		if (!LogoFile.exists()) {			
			drawable = null;
		} else {			
			 // 设置想要的大小
		    int newWidth =  width * 120;
		    int newHeight = width * 40;
			// If reading throws, LogoIcon still returns whatever text it read before the error,
			// possibly none, and the decoded result is then checked for null.
			Bitmap bitmap = getIcon(LogoIcon(FilePath));
			if (bitmap == null)
				return null;
			int w = bitmap.getWidth();  
		    int h = bitmap.getHeight();  

		    //计算缩放比例  
		    float scaleWidth = (float) newWidth / w;  
		    float scaleHeight = (float) newHeight / h;  
		   
		    //取得想要缩放的matrix参数  
		    Matrix matrix = new Matrix();  
		    matrix.preScale(scaleWidth, scaleHeight);  
		    //得到新的图片
		    Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);  
			bmpDwLogo = new BitmapDrawable(newbm);
			drawable = bmpDwLogo;
		}
		return drawable;
	}

	// 读取logo
	private StringBuilder LogoIcon(String FilePath) {

		String line = "";
		FileReader freader = null;
		LineNumberReader lnreader = null;
		StringBuilder sb = new StringBuilder();
		try {
			freader = new FileReader(FilePath);
			lnreader = new LineNumberReader(freader);
			line = lnreader.readLine();
			while (line != null) {
				sb.append(line);
				line = lnreader.readLine();
			}
			line = null;
			freader.close();
			lnreader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb;
	}

	// 将Base64文本解码为图片
	private Bitmap getIcon(StringBuilder sb) {
		Base64 img = new Base64();
		byte[] byteimg = img.decode(sb.toString().getBytes());
		return BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length);

	}

}
