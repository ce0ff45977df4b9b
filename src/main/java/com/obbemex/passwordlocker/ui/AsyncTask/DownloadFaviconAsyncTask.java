/*
 * Downloads a favicon in the background by calling DownloadFaviconUtil.download with the path
 * given at construction and the first execute argument.
 */
package com.obbemex.passwordlocker.ui.AsyncTask;

import android.os.AsyncTask;
import android.os.Environment;

import com.obbemex.passwordlocker.helpers.DownloadFaviconUtil;

public class DownloadFaviconAsyncTask extends AsyncTask<String, Void, Void>{
    
    private String imagePath = null;
    
    public DownloadFaviconAsyncTask(String imagePath){
        this.imagePath = imagePath; 
    }
    
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }
    
    @Override
    protected Void doInBackground(String... params) {
        // When external storage is not in MEDIA_MOUNTED state, nothing is downloaded and no error
        // is reported.
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            DownloadFaviconUtil.download(imagePath, params[0]);
        }
        
        return null;
    }
}
