/*
 * Receives files that other apps open with or share to this app, and hands them to MainActivity as
 * a list of URIs in the extra "files_to_import". For VIEW and SEND, the single incoming content is
 * copied into the app cache directory under its lower-cased display name, and the URI of that
 * cached file is forwarded. For SEND_MULTIPLE, the received URIs are forwarded as they are,
 * without copying. All work happens synchronously in onCreate, after which the activity finishes
 * without showing anything.
 */
package lanmelia.ignrando.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.annotation.Nullable;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class ReceiveFilesFromApps extends LocalizedFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        HandleIntentFilters();

        // Finishes right after handing off, so this activity never stays on screen.
        finish();
    }

    /**
     * Looks up the MIME type from the extension in the URL; returns null when there is no
     * extension or it is not recognised.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void HandleIntentFilters(){

        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();

        getContentResolver();
        ArrayList<Uri> listUri = null;

        if (Intent.ACTION_VIEW.equals(receivedAction) ) {

            // VIEW carries the file in the intent data, while SEND puts it in EXTRA_STREAM and
            // also requires a MIME type.
            Uri uri = receivedIntent.getData();

            if( uri != null ){
                Log.d("FILE_IMPORT", uri.toString() );

                File f = CacheFile(uri);

                if( f != null ) {
                    listUri = new ArrayList<>();
                    listUri.add(Uri.fromFile(f));
                }
            }

        } else if (Intent.ACTION_SEND.equals(receivedAction) && receivedType != null) {

            Uri uri = receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);

            if( uri != null ) {
                Log.d("FILE_IMPORT", uri.toString() );

                File f = CacheFile(uri);

                if( f != null ) {
                    listUri = new ArrayList<>();
                    listUri.add(Uri.fromFile(f));
                }
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(receivedAction) && receivedType != null) {

            // These URIs are passed on unchanged, unlike the single-file cases, which are copied
            // to the cache first.
            listUri = receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        // Nothing is launched when no URI was received or when copying the single file failed.
        if( listUri != null && listUri.size() > 0 ){
            getMimeType(listUri.get(0).toString());
            importExternalFiles(listUri);
        }
    }

    /**
     * Uses the DISPLAY_NAME column of the first row of the provider query. An empty cursor or a
     * missing column leaves the name empty, and then uri.getPath() is returned instead. The
     * logging in between is diagnostic only and does not change the result.
     */
    public String getFileNameFromUri(ContentResolver resolver, Uri uri) {
        String fileName = "";

        Cursor cursor = resolver.query(uri, null, null, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index > -1) {
                    fileName = cursor.getString(index);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        Log.d("INTENT-FILTER", "URI=\t'" + uri.toString() + "'\r\n" +
                               "MimeType=\t'" + resolver.getType(uri) + "'\r\n" +
                               "Fname=\t" + fileName);

        String[] mimeTypes =  resolver.getStreamTypes(uri, "*/*");
        if( mimeTypes != null ){
            for( String mime : mimeTypes )
                Log.d("INTENT-FILTER", "MimeTypes=\t" + mime);
        }else
            Log.d("INTENT-FILTER", "MimeTypes=null");


        // ContentResolver.getTypeInfo exists only from API 29.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
            String mimeType = resolver.getType(uri);
            if( mimeType != null ) {
                ContentResolver.MimeTypeInfo info = resolver.getTypeInfo(mimeType);
                Log.d("INTENT-FILTER", "MimeTypeInfo=\t" + info.getContentDescription());
            }
        }

        if( fileName != null && fileName.length() > 0 )
            return fileName;

        return uri.getPath();
    }

    /**
     * Returns null when the name is empty or when any step throws. A null name from getPath makes
     * toLowerCase throw, which the catch also turns into null. For example, "Trace.GPX" is cached
     * as "trace.gpx". The input stream is closed here in finally, not by getCacheFile.
     */
    private File CacheFile(Uri uri){

        File outfile = null;

        InputStream input = null;

        try {

            ContentResolver resolver = getContentResolver();
            String name = getFileNameFromUri(resolver, uri);
            String name_lower = name.toLowerCase();

            if( name_lower.length() == 0 )
                return null;

            input = resolver.openInputStream(uri);

            outfile = getCacheFile(input, name_lower);
        } catch (Exception ei) {
            ei.printStackTrace();
        }

        finally {
            if( input != null ) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return outfile;
    }


    private void importExternalFiles(ArrayList<Uri> listUri){

        Intent intent = new Intent(  this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one,
        // and the grant flags extend URI access to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putParcelableArrayListExtra("files_to_import", listUri);
        startActivity(intent);

    }



    /**
     * Copies the stream in 4096-byte chunks into the cache file, replacing any earlier file with
     * the same name. Returns null if opening or writing fails. The caller still owns the input
     * stream and must close it.
     */
    private File getCacheFile(InputStream input, String fileName){

        // keep only the last path segment so the copy stays inside the cache directory
        File file = new File(getCacheDir(), new File(fileName).getName());

        try(OutputStream output = new FileOutputStream(file)){

            byte[] buf = new byte[4096];
            int len =0;

            while((len=input.read(buf))!=-1){
               output.write(buf, 0, len);
            }

            output.flush();

            return file;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }
}
