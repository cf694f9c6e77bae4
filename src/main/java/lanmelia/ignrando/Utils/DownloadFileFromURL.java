/*
 * Downloads one URL into a private app file under a given name while showing a horizontal progress
 * dialog, using AsyncTask. DownloadFile stores the context, file name and callback, shows the
 * dialog and starts the task. The background step deletes any old file, copies the stream in 128
 * KB chunks, and publishes a whole-number percentage after each chunk. It reports true when the
 * copy completes, and false after deleting the partial file. The callback runs on the worker
 * thread, and the dialog is dismissed afterwards on the UI thread.
 */
package lanmelia.ignrando.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@Deprecated
public class DownloadFileFromURL extends AsyncTask<String, String, String>
{
    private ProgressDialog pDialog;
	private Context ctx;
	private String fname;
	private DownloadCb cb;


    /**
     * AsyncTask allows one execute per instance, so each download needs a new object.
     */
    public void DownloadFile(Context context, String fUrl, String FileName, String msg, DownloadCb cb)
    {
		ctx=context;
		this.cb=cb;
		fname=FileName;

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        pDialog.show();

        this.execute(fUrl);

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... url)
    {
		// Any existing file is removed first, so a failed download never leaves the previous copy
		// behind.
		File fl=ctx.getFileStreamPath(fname);
		if(fl.exists())
			fl.delete();
		int bufSize=128*1024;
		InputStream input = null;
		OutputStream output = null;
        try {
			URL urlConnection = new URL(url[0]);
            URLConnection connection = urlConnection.openConnection();
            connection.connect();
            // The percentage below is computed against this length.
            int lenghtOfFile = connection.getContentLength();

            input = new BufferedInputStream(urlConnection.openStream(),bufSize);
			// MODE_PRIVATE writes into the app's own file area under fname, matching the path
			// checked above.
			output = ctx.openFileOutput(fname, Context.MODE_PRIVATE);

			byte data[] = new byte[bufSize];

            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
			// Called from doInBackground, so it runs on the worker thread, before onPostExecute
			// dismisses the dialog.
			cb.onResult(true);
        } catch (Exception e) {
			// Deletes a partial file so the name never refers to a truncated download.
			if(fl.exists())
				fl.delete();
			Log.e("Error: ", String.valueOf(e.getMessage()));
			cb.onResult(false);
        } finally {
			// Closing in finally also releases the streams when an exception interrupts the copy.
			FileUtils.closeQuietly(output);
			FileUtils.closeQuietly(input);
        }

        return null;
    }
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the dialog
        pDialog.dismiss();
    }

	public interface DownloadCb
	{
		void onResult(boolean b);
	}

}
