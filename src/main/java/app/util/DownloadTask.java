/*
 * Downloads one URL to a named file on a background thread and reports the outcome to a Handler.
 * doInBackground streams the HTTP body into the download directory and returns "done", or returns
 * "false" after a URL or I/O error. onPostExecute runs on the main thread and sends that string to
 * the handler in a Bundle under "RESPONSE". getDownloadDirectory chooses external or internal
 * files storage and is used both for writing and for removing a failed file.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String>  {

    Context context;
    String urlString;
    String fileName;

    private Handler handler;

    public DownloadTask(Context context, String urlString, String fileName, Handler handler) {

        Log.v("download", "downloading");
        this.context=context;
        this.urlString=urlString;
        this.fileName=fileName;
        this.handler=handler;
    }

    @Override
    protected String doInBackground(String... parms) {
        URL url;
        try {
            url = new URL(urlString);
            Log.w("DOWNLOAD", "URL TO CALL : "+url.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.connect();
            Environment.getExternalStorageDirectory().getAbsolutePath();
            File fileRoot = getDownloadDirectory();
            if(!fileRoot.exists()){
                fileRoot.mkdir();
            }

            File file = new File(fileRoot, fileName);
            // An existing file with the same name is truncated and overwritten.
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = con.getInputStream();
            // getContentLength returns -1 when the server sends no length, so the logged total can
            // be -1.
            int totalSize = con.getContentLength();
            int downloadedSize = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // The loop stops when read returns -1 at end of stream, or 0.
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                Log.v("DOWNLOADDING","progress "+downloadedSize+" / "+totalSize);
            }
            fileOutput.close();
            inputStream.close();
            con.disconnect();
            return "done";
        } catch (MalformedURLException e) {
            Log.e("DOWNLOAD", "ERROR : "+e);
        } catch (IOException e) {
            Log.e("DOWNLOAD", "ERROR : "+e);
        }
        // Any URL or I/O error returns "false" and deletes the file, so no stale or partly written
        // copy is read as this download.
        new File(getDownloadDirectory(), fileName).delete();
        return "false";
    }

    /**
     * Uses the app's external files directory when storage is mounted and the directory is
     * available, otherwise the internal files directory.
     */
    public File getDownloadDirectory() {
        File storageDirectory = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && (storageDirectory = context.getExternalFilesDir(null)) != null) {
            storageDirectory.mkdir();
        } else {
            storageDirectory = context.getFilesDir();
        }
        return storageDirectory;
    }

    @Override
    protected void onPostExecute(String result) {
        // obtainMessage takes a pooled Message already targeted at this handler, and the result
        // string travels in its data Bundle.
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("RESPONSE", result);
        msg.setData(b);
        handler.sendMessage(msg);

    }

    @Override
    protected void onPreExecute() {
        Log.v("DOWNLOAD","Wait for downloading url : "+urlString);
    }
}
