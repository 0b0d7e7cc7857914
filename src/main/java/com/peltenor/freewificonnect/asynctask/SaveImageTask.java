/*
 * Writes the bitmap given to the constructor into the app cache directory under
 * AppConstants.CACHED_IMG_NAME, replacing any earlier file, so GetCachedImageTask can reload it. A
 * null bitmap or a null cache directory makes the task do nothing.
 */
package com.peltenor.freewificonnect.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.peltenor.freewificonnect.application.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import com.peltenor.freewificonnect.constansts.AppConstants;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {
	
	private Bitmap imgBitmap = null;
	
	public SaveImageTask(Bitmap bitmap) {
		imgBitmap = bitmap;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if(imgBitmap != null) {
			File imgFilePath = BaseApplication.getAppContext().getCacheDir();
			if(imgFilePath != null) {
				if(!imgFilePath.exists()) {
					// The directory is created if missing so that the FileOutputStream can open
					// the file.
					imgFilePath.mkdirs();
				}
				File fileUri = new File(imgFilePath, AppConstants.CACHED_IMG_NAME);
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(fileUri);
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closed whether or not compress or flush threw.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
}
