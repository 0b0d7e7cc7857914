/*
 * Loads the bitmap cached under AppConstants.CACHED_IMG_NAME in the app cache directory, the same
 * file SaveImageTask writes, and shows it in the given ImageView.
 */
package com.peltenor.freewificonnect.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peltenor.freewificonnect.application.BaseApplication;

import java.io.File;
import com.peltenor.freewificonnect.constansts.AppConstants;

public class GetCachedImageTask extends AsyncTask<Void, Void, Bitmap> {
	
	private ImageView locationImg = null;
	
	public GetCachedImageTask (ImageView imageView) {
		locationImg = imageView;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		File cacheDir = BaseApplication.getAppContext().getCacheDir();
		if(cacheDir != null && cacheDir.exists()) {
			File imgFile = new File(cacheDir, AppConstants.CACHED_IMG_NAME);
			if(imgFile.exists()){
				try {
					// An out-of-memory error while decoding is caught and leaves the result null.
					bitmap = BitmapFactory.decodeFile(imgFile.toString());
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// onPostExecute runs on the UI thread, and a null bitmap leaves the view's current image
		// untouched.
		if(bitmap != null && locationImg != null) {
			locationImg.setImageBitmap(bitmap);
		}
	}
}
