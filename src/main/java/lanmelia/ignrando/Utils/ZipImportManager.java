/*
 * Imports an exported zip of points of interest, circuits and at most one community description
 * into the WeTrek service, on a background thread. importFromZip opens the zip through the content
 * resolver. parseZipFile sorts each entry by its top folder and buckets XML, GPX, CSV and image
 * bytes into PoiItem and TrackItem objects, keyed by the part of their folder name before the
 * first '-' or '_', plus a CommunauteItem. The community, each track and each POI are then
 * uploaded one at a time: the create*FromData methods turn the buffered text into request objects
 * and write images to temporary files, and the upload* methods block on a lock until the
 * asynchronous WeTrek callback reports back or thirty seconds pass. One ImportStatistics per
 * import collects totals and per-item outcomes, and ImportCallback gets progress before each
 * upload and one completion call at the end.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.weTrek.Models.Geometry;
import lanmelia.ignrando.APIS.weTrek.Models.GeometryPoint;
import lanmelia.ignrando.APIS.weTrek.Models.Locomotion;
import lanmelia.ignrando.APIS.weTrek.Models.WT_Category;
import lanmelia.ignrando.APIS.weTrek.Models.WT_Communaute;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourPostResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiPostResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.auth.FirebaseAuthManager;

/**
 * All members are static and the only static fields are constants. Each import builds its own
 * lists, maps and statistics inside importFromZip's thread, so two imports share no data held by
 * this class.
 */
public class ZipImportManager {
    private static final String TAG = "ZipImportManager";

    // Constants for folder and file types
    private static final String FOLDER_POIS = "mes_pois";
    /**
     * Entry names are compared against these folder names followed by a slash, starting at the zip
     * root. A zip whose content sits inside an extra top folder matches none of them and imports
     * nothing.
     */
    private static final String FOLDER_TRACKS = "mes_circuits";
    /**
     * The community is matched only as the exact path ma_communaute/communaute.xml; other files in
     * that folder are ignored.
     */
    private static final String FOLDER_COMMUNAUTE = "ma_communaute";
    private static final String FOLDER_FR = "fr";
    private static final String FOLDER_MEDIAS = "medias";
    private static final String FOLDER_IMAGES = "images";

    /**
     * Callback interface to report import progress and completion
     */
    public interface ImportCallback {
        /**
         * Gets the stage, the number of items already handled and the number of items in the whole
         * import. During UPLOADING the count runs from 0 to total minus one, because it is sent
         * before each upload starts. Only the STARTED call comes from the thread that called
         * importFromZip; every other call comes from the import thread, so a listener that touches
         * views must post to the main thread itself.
         */
        void onImportProgress(ImportStatus status, int progress, int total);
        /**
         * Called once per import from the import thread. success is true when at least one
         * community, track or POI was uploaded, even if others failed or were skipped. After an
         * exception outside the per-item uploads, success is false, message starts with "Import
         * failed: ", and statistics is a fresh all-zero object, so counts gathered before the
         * exception are not passed on.
         */
        void onImportCompleted(boolean success, String message, ImportStatistics statistics);
    }

    /**
     * Enum to track different stages of the import process
     */
    public enum ImportStatus {
        /**
         * importFromZip sends STARTED, READING_ZIP, PARSING_DATA and UPLOADING through
         * onImportProgress; the end of an import is reported through onImportCompleted rather than
         * through a status value.
         */
        NOT_STARTED,
        STARTED,
        READING_ZIP,
        PARSING_DATA,
        UPLOADING,
        COMPLETED_OK,
        COMPLETED_ERRORS
    }

    /**
     * Statistics about what was imported
     */
    public static class ImportStatistics {
        /**
         * The uploaded, skipped and failed counters are incremented by the upload methods: from
         * the WeTrek callback when a response or failure arrives, and from the import thread on a
         * timeout, an interruption or a payload that could not be built.
         */
        public int uploadedTracks = 0;
        public int uploadedPois = 0;
        public int uploadedCommunautes = 0;
        public int skippedTracks = 0;
        public int skippedPois = 0;
        public int skippedCommunautes = 0;
        public int failedTracks = 0;
        public int failedPois = 0;
        public int failedCommunautes = 0;
        /**
         * The totals are set once, right after parsing. totalTracks and totalPois are the number
         * of distinct folder ids found, and totalCommunautes is 1 only when communaute.xml had
         * content, otherwise 0.
         */
        public int totalTracks = 0;
        public int totalPois = 0;
        public int totalCommunautes = 0;
    }

    /**
     * Helper method to notify about status changes
     */
    private static void notifyStatus(ImportCallback callback, ImportStatus status, int current, int total) {
        // A null callback is accepted throughout this class; progress and completion are then
        // dropped while the import still runs.
        if (callback != null) {
            callback.onImportProgress(status, current, total);
        }
    }

    /**
     * Import tracks and POIs from a zip file
     */
    public static void importFromZip(Context context, Uri zipUri, ImportCallback callback) {
        // Reported on the caller's thread before the worker starts, so it reaches the listener
        // before any other status.
        notifyStatus(callback, ImportStatus.STARTED, 0, 0);

        // Reading, parsing and uploading all run on this new thread, because each upload blocks
        // for up to thirty seconds while it waits for its callback. The method returns as soon as
        // the thread has been started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImportStatistics statistics = new ImportStatistics();
                    notifyStatus(callback, ImportStatus.READING_ZIP, 0, 0);

                    // Read zip file contents
                    List<PoiItem> poiItems = new ArrayList<>();
                    List<TrackItem> trackItems = new ArrayList<>();
                    CommunauteItem communauteItem = new CommunauteItem();

                    // Fills both lists and the community holder in place. An unreadable URI or a
                    // broken zip throws here and ends in the catch below with an "Import failed"
                    // message.
                    parseZipFile(context, zipUri, poiItems, trackItems, communauteItem);

                    statistics.totalPois = poiItems.size();
                    statistics.totalTracks = trackItems.size();
                    // An empty or missing communaute.xml counts as no community, so no community
                    // upload is attempted.
                    statistics.totalCommunautes = (communauteItem.xmlContent != null && !communauteItem.xmlContent.isEmpty()) ? 1 : 0;

                    Log.d(TAG, String.format("Found %d POIs, %d tracks and %d communaute in zip",
                            poiItems.size(), trackItems.size(), statistics.totalCommunautes));

                    // Reading the zip has already finished at this point; the XML and CSV text is
                    // turned into request objects only inside each upload call below. Example: 1
                    // community, 2 tracks and 3 POIs give a total of 6, here and in the upload
                    // progress.
                    notifyStatus(callback, ImportStatus.PARSING_DATA, 0, statistics.totalPois + statistics.totalTracks + statistics.totalCommunautes);

                    // Upload items in the correct order: communaute first, then tracks, then POIs
                    int currentProgress = 0;
                    int totalItems = statistics.totalPois + statistics.totalTracks + statistics.totalCommunautes;

                    // 1. Import communaute first
                    if (statistics.totalCommunautes > 0) {
                        // Progress is sent before the upload. With the example total of 6, the
                        // listener sees 0 for the community, 1 and 2 for the tracks and 3 to 5 for
                        // the POIs; no progress call reports 6 of 6.
                        notifyStatus(callback, ImportStatus.UPLOADING, currentProgress, totalItems);
                        uploadCommunaute(context, communauteItem, statistics);
                        currentProgress++;
                    }

                    // 2. Import tracks as they may reference POIs
                    for (TrackItem trackItem : trackItems) {
                        notifyStatus(callback, ImportStatus.UPLOADING, currentProgress, totalItems);
                        // The full POI list is passed so that a track can embed the POIs from the
                        // same zip that it refers to by id. Those POIs are still uploaded on their
                        // own in the POI loop below.
                        uploadTrack(context, trackItem, poiItems, statistics);
                        currentProgress++;
                    }

                    // 3. Finally import standalone POIs
                    for (PoiItem poiItem : poiItems) {
                        notifyStatus(callback, ImportStatus.UPLOADING, currentProgress, totalItems);
                        uploadPoi(context, poiItem, statistics);
                        currentProgress++;
                    }

                    // Determine final status
                    boolean hasUploads = statistics.uploadedPois > 0 ||
                            statistics.uploadedTracks > 0 ||
                            statistics.uploadedCommunautes > 0;

                    // Build a detailed message about what was imported
                    StringBuilder messageBuilder = new StringBuilder("Import completed: ");
                    // addedComma becomes true once any part has been appended, so later parts get
                    // a leading ", " and "no items" is used only when nothing was uploaded.
                    // Example: 1 community, 2 tracks and no POIs give "Import completed: 1
                    // communaute, 2 tracks uploaded". Skipped and failed items never appear in the
                    // message.
                    boolean addedComma = false;

                    if (statistics.uploadedCommunautes > 0) {
                        // The plural s is added only for counts above one, so 1 gives "1
                        // communaute" and 2 gives "2 communautes".
                        messageBuilder.append(String.format("%d communaute%s", statistics.uploadedCommunautes,
                                statistics.uploadedCommunautes > 1 ? "s" : ""));
                        addedComma = true;
                    }

                    if (statistics.uploadedTracks > 0) {
                        if (addedComma) messageBuilder.append(", ");
                        messageBuilder.append(String.format("%d track%s", statistics.uploadedTracks,
                                statistics.uploadedTracks > 1 ? "s" : ""));
                        addedComma = true;
                    }

                    if (statistics.uploadedPois > 0) {
                        if (addedComma) messageBuilder.append(", ");
                        messageBuilder.append(String.format("%d POI%s", statistics.uploadedPois,
                                statistics.uploadedPois > 1 ? "s" : ""));
                        addedComma = true;
                    }

                    if (!addedComma) {
                        messageBuilder.append("no items");
                    }

                    messageBuilder.append(" uploaded");
                    String message = messageBuilder.toString();

                    if (callback != null) {
                        // Use the ImportCallback type explicitly
                        ImportCallback finalCallback = callback;
                        finalCallback.onImportCompleted(hasUploads, message, statistics);
                    }

                } catch (Exception e) {
                    // Only exceptions from parsing or from the summary code reach this point. Each
                    // upload method catches its own errors and counts them as failures, so one bad
                    // item does not stop the others.
                    Log.e(TAG, "Error importing from zip", e);
                    if (callback != null) {
                        callback.onImportCompleted(false, "Import failed: " + e.getMessage(), new ImportStatistics());
                    }
                }
            }
        }).start();
    }

    /**
     * Holds the text of ma_communaute/communaute.xml. xmlContent stays null when the zip has no
     * such entry.
     */
    private static class CommunauteItem {
        String xmlContent;  // Main data in XML format
    }

    /**
     * Parse the zip file and extract POIs, tracks, and associated resources
     */
    private static void parseZipFile(Context context, Uri zipUri, List<PoiItem> poiItems,
                                     List<TrackItem> trackItems, CommunauteItem communauteItem) throws Exception {
        // The stream comes from the content resolver, so any URI that resolver can open works
        // here. A null stream is turned into an exception that reaches importFromZip's catch.
        InputStream inputStream = context.getContentResolver().openInputStream(zipUri);
        if (inputStream == null) {
            throw new Exception("Cannot open zip file");
        }

        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry entry;

        // Maps to collect file data
        Map<String, PoiItem> poiMap = new HashMap<>();
        Map<String, TrackItem> trackMap = new HashMap<>();

        // Entries are handled in the order they are stored in the zip. A later entry with the same
        // folder id and file type replaces the text read from an earlier one.
        while ((entry = zipInputStream.getNextEntry()) != null) {
            String entryName = entry.getName();

            // Skip directories
            if (entry.isDirectory()) {
                continue;
            }

            // Handle POI files
            if (entryName.startsWith(FOLDER_POIS + "/")) {
                // The parse helpers read the current entry to its end directly from
                // zipInputStream, so they must not close the stream or wrap it in anything that
                // closes it.
                parsePoiEntry(entryName, zipInputStream, poiMap);
            }
            // Handle track files
            else if (entryName.startsWith(FOLDER_TRACKS + "/")) {
                parseTrackEntry(entryName, zipInputStream, trackMap);
            }
            // Handle community files
            else if (entryName.equals(FOLDER_COMMUNAUTE + "/communaute.xml")) {
                communauteItem.xmlContent = readStreamToString(zipInputStream);
            }

            // closeEntry skips any bytes a helper did not consume, such as an unhandled file type
            // in a POI folder, so that getNextEntry starts at the next entry header.
            zipInputStream.closeEntry();
        }

        // Convert maps to lists
        poiItems.addAll(poiMap.values());
        trackItems.addAll(trackMap.values());

        zipInputStream.close();
        inputStream.close();
    }

    /**
     * Parse POI entry from zip file
     */
    private static void parsePoiEntry(String entryName, ZipInputStream zipInputStream,
                                      Map<String, PoiItem> poiMap) throws Exception {
        // Parse path: mes_pois/61211098-croix_de_16[identifiant-nom]/fr/medias/images/photo.jpg
        String[] parts = entryName.split("/");
        // Names with fewer than three parts, such as a file lying directly in mes_pois, have no
        // item folder and are ignored.
        if (parts.length < 3) return;

        String poiFolder = parts[1]; // 61211098-croix_de_16
        String fileName = parts[parts.length - 1]; // photo.jpg or poi.xml or poi.gpx

        // Extract POI ID from folder name (before the '-')
        String idIgn = poiFolder.split("-")[0].split("_")[0];

        // Example: folder 61211098-croix_de_16 gives the id 61211098; a folder abc_def without '-'
        // gives abc; a folder with neither character is used whole. Every file under one folder
        // lands in the same PoiItem, created on first sight, whatever its subfolder.
        PoiItem poiItem = poiMap.get(idIgn);
        if (poiItem == null) {
            poiItem = new PoiItem();
            poiItem.ignId = idIgn;
            poiMap.put(idIgn, poiItem);
        }

        // XML file (POI details)
        if (fileName.endsWith(".xml")) {
            // Only the ending of the file name is checked, so any .xml at any depth in the folder
            // becomes the POI's XML, and a second one replaces the first. Endings are compared
            // case-sensitively, so FILE.XML is not picked up.
            poiItem.xmlContent = readStreamToString(zipInputStream);
        }
        // GPX file (POI location)
        else if (fileName.endsWith(".gpx")) {
            poiItem.gpxContent = readStreamToString(zipInputStream);
        }
        // CSV file (POI details)
        else if (fileName.endsWith(".csv")) {
            poiItem.csvContent = readStreamToString(zipInputStream);
        }
        // Images
        else if (entryName.contains("/medias/images/")) {
            // Images are accepted only below a medias/images folder and only with lowercase .jpg,
            // .jpeg or .png endings. They are keyed by bare file name, so two images with the same
            // name in different subfolders keep only the later one's bytes.
            if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                byte[] imageBytes = readStreamToBytes(zipInputStream);
                poiItem.images.put(fileName, imageBytes);
            }
        }
    }

    /**
     * Parse track entry from zip file
     */
    private static void parseTrackEntry(String entryName, ZipInputStream zipInputStream,
                                        Map<String, TrackItem> trackMap) throws Exception {
        // Parse path: mes_circuits/61211097-la_tete_aux_vents[identifiant-nom]/fr/medias/file.xml
        String[] parts = entryName.split("/");
        // Same rules as parsePoiEntry: a file directly in mes_circuits is ignored, and all files
        // under one folder are merged into one TrackItem.
        if (parts.length < 3) return;

        String trackFolder = parts[1]; // 61211097-la_tete_aux_vents
        String fileName = parts[parts.length - 1]; // track.xml or track.gpx

        // Extract track ID from folder name (before the '-')
        String idIgn = trackFolder.split("-")[0].split("_")[0];

        // Example: folder 61211097-la_tete_aux_vents gives the id 61211097. This id is what
        // allPois is not searched with; POIs are matched separately through the id_poi attribute
        // in the track XML.
        TrackItem trackItem = trackMap.get(idIgn);
        if (trackItem == null) {
            trackItem = new TrackItem();
            trackItem.ignId = idIgn;
            trackMap.put(idIgn, trackItem);
        }

        // XML file (track details)
        if (fileName.endsWith(".xml")) {
            // Any .xml anywhere in the track folder becomes the track XML, and a later one
            // replaces an earlier one; case matters in the ending.
            trackItem.xmlContent = readStreamToString(zipInputStream);
        }
        // GPX file (track geometry)
        else if (fileName.endsWith(".gpx")) {
            trackItem.gpxContent = readStreamToString(zipInputStream);
        }
        // CSV file (track details)
        else if (fileName.endsWith(".csv")) {
            trackItem.csvContent = readStreamToString(zipInputStream);
        }
        // Images
        else if (entryName.contains("/medias/images/")) {
            // Image bytes are keyed by bare file name. The same map later serves the track's own
            // photos and the step and path POI images looked up by URL file name.
            if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                byte[] imageBytes = readStreamToBytes(zipInputStream);
                trackItem.images.put(fileName, imageBytes);
            }
        }
    }

    /**
     * Read InputStream to String without using lambdas or streams
     */
    private static String readStreamToString(InputStream inputStream) throws Exception {
        // The reader is not closed: closing it would close the ZipInputStream and end the walk
        // over the remaining entries. Reading stops at the end of the current entry, because
        // ZipInputStream reports end of stream there.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            // readLine drops each line ending and "\n" is put back, so CRLF files come out with LF
            // only and a final newline is added even when the entry had none. An empty entry
            // yields "".
            stringBuilder.append(line).append("\n");
        }

        return stringBuilder.toString();
    }

    /**
     * Parse CSV content specifically for our POI data format
     */
    private static Map<String, String> parseCsvRow(String csvContent) {
        // Returns header-to-value pairs taken from the first data row only; any further rows are
        // ignored. A parse error is logged and gives whatever pairs were collected, usually none.
        Map<String, String> result = new HashMap<>();

        try {
            // Use a more robust CSV parser
            List<String[]> rows = parseCsvContent(csvContent);

            // Fewer than two rows, including empty text, gives an empty map, which callers treat
            // as having no CSV fields.
            if (rows.size() >= 2) { // Ensure we have at least header and one data row
                String[] headers = rows.get(0);
                String[] values = rows.get(1);

                // Map headers to values
                for (int i = 0; i < Math.min(headers.length, values.length); i++) {
                    String header = headers[i].trim();
                    String value = values[i].trim();
                    result.put(header, value);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing CSV", e);
        }

        return result;
    }

    /**
     * Parse CSV content with basic support for quoted values
     */
    private static List<String[]> parseCsvContent(String csvContent) {
        // Splits fields on ';' and rows on LF or CRLF, but only outside double quotes, so a quoted
        // field may hold semicolons and line breaks. The quote characters themselves are not kept.
        List<String[]> result = new ArrayList<>();
        List<String> currentLine = new ArrayList<>();

        StringBuilder currentField = new StringBuilder();
        boolean inQuotes = false;
        boolean escaped = false;

        // Example: the text a;"b;c"\n1;"x""y"\n gives the rows [a, b;c] and [1, x"y]. The quotes
        // around b;c only switch inQuotes; inside quotes, a doubled quote sets escaped on its
        // first half and appends one quote on its second.
        for (int i = 0; i < csvContent.length(); i++) {
            char c = csvContent.charAt(i);
            // '\0' stands in for the character after the last one, so the look-ahead never reads
            // past the end of the text.
            char nextChar = (i + 1 < csvContent.length()) ? csvContent.charAt(i + 1) : '\0';

            if (c == '"') {
                if (escaped) {
                    // Handle escaped quotes (two double quotes)
                    currentField.append('"');
                    escaped = false;
                } else if (inQuotes && nextChar == '"') {
                    // Mark that we've encountered a quote that might be escaped
                    escaped = true;
                } else {
                    // Toggle quote state
                    inQuotes = !inQuotes;
                }
            } else if (c == ';' && !inQuotes) {
                // End of field
                currentLine.add(currentField.toString());
                currentField = new StringBuilder();
                escaped = false;
            } else if (c == '\n' && !inQuotes) {
                // End of line
                currentLine.add(currentField.toString());
                if (!currentLine.isEmpty()) {
                    result.add(currentLine.toArray(new String[0]));
                }

                currentLine = new ArrayList<>();
                currentField = new StringBuilder();
                escaped = false;
            } else if (c == '\r' && nextChar == '\n' && !inQuotes) {
                // Handle CRLF line endings
                i++; // Skip the \n in the next iteration
                currentLine.add(currentField.toString());
                if (!currentLine.isEmpty()) {
                    result.add(currentLine.toArray(new String[0]));
                }

                currentLine = new ArrayList<>();
                currentField = new StringBuilder();
                escaped = false;
            } else {
                // Regular character
                currentField.append(c);
                escaped = false;
            }
        }

        // Add the last field and line if not done already
        if (currentField.length() > 0 || !currentLine.isEmpty()) {
            currentLine.add(currentField.toString());
        }
        // Text ending without a newline still yields its last row here. Text ending with a newline
        // adds nothing, since both the field and the row were just reset; readStreamToString
        // always appends a final newline, so CSV from the zip ends through the newline branch.
        if (!currentLine.isEmpty()) {
            result.add(currentLine.toArray(new String[0]));
        }

        return result;
    }

    /**
     * Parse CSV line handling quoted values
     */
    private static String[] parseCsvLine(String line) {
        List<String> values = new ArrayList<>();
        StringBuilder currentValue = new StringBuilder();
        boolean inQuotes = false;

        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);

            if (c == '"') {
                inQuotes = !inQuotes;
            } else if (c == ';' && !inQuotes) {
                values.add(currentValue.toString());
                currentValue = new StringBuilder();
            } else {
                currentValue.append(c);
            }
        }

        // Add the last value
        values.add(currentValue.toString());

        return values.toArray(new String[0]);
    }

    /**
     * Read InputStream to byte array for binary data like images
     */
    private static byte[] readStreamToBytes(InputStream inputStream) throws Exception {
        // Use ByteArrayOutputStream instead of readAllBytes()
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int bytesRead;
        byte[] data = new byte[1024];
        // Copies 1024 bytes at a time until read returns -1, which for a ZipInputStream is the end
        // of the current entry. The whole image is held in memory.
        while ((bytesRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, bytesRead);
        }
        buffer.flush();
        return buffer.toByteArray();
    }

    /**
     * Upload a POI to WeTrek
     */
    private static void uploadPoi(Context context, PoiItem poiItem, ImportStatistics statistics) {
        try {
            Log.d(TAG, "Uploading POI: " + poiItem.ignId);

            // A null result means the XML had no poi element or a value such as lng did not parse.
            // It counts as a failure and no request is sent.
            WT_PoiCreate wtPoi = createPoiFromData(poiItem);
            if (wtPoi == null) {
                Log.e(TAG, "Failed to create POI from data: " + poiItem.ignId);
                statistics.failedPois++;
                return;
            }

            // The signed-in account id goes into user_id; the id_utilisateur from the CSV is held
            // in a separate field set by createPoiFromData.
            wtPoi.setUser_id(FirebaseAuthManager.getUserID());

            // Lock used to wait for the async operation
            final Object lock = new Object();
            // The flag is a one-element array so the anonymous callback can set it. It is read and
            // written only while holding lock, which lets the wait below tell a finished call from
            // a timeout.
            final boolean[] operationComplete = {false};

            // postPoiWithImages returns before the request ends; the outcome is recorded later by
            // one of the three callbacks below.
            WeTrek.getInstance().postPoiWithImages(wtPoi, context, new WeTrek.ExtCallback<WT_PoiPostResponse>() {
                @Override
                public void onResponse(Call<WT_PoiPostResponse> call, Response<WT_PoiPostResponse> response) {
                    synchronized (lock) {
                        if (!response.isSuccessful()) {
                            // The logged JSON is the request payload built here, not the server's
                            // error body.
                            String errorBody = new Gson().toJson(wtPoi);
                            Log.e(TAG, "Error uploading POI " + poiItem.ignId + ": " + errorBody);
                            statistics.failedPois++;
                        } else {
                            Log.d(TAG, "POI " + poiItem.ignId + " uploaded successfully");
                            statistics.uploadedPois++;
                        }
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFailure(Call<WT_PoiPostResponse> call, Throwable t) {
                    synchronized (lock) {
                        Log.e(TAG, "Failed to upload POI " + poiItem.ignId, t);
                        statistics.failedPois++;
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onAlreadyExisted(Call<WT_PoiPostResponse> call) {
                    synchronized (lock) {
                        Log.d(TAG, "POI " + poiItem.ignId + " already exists, skipping");
                        statistics.skippedPois++;
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }
            });

            // Wait for the async operation to complete with timeout
            synchronized (lock) {
                try {
                    // The flag is checked before waiting because the callback may already have
                    // run. wait releases lock, so the callback can enter its synchronized block
                    // and notify; the callback must therefore run on a thread other than this
                    // import thread, which is blocked here.
                    if (!operationComplete[0]) {
                        lock.wait(30000); // 30 second timeout
                        // After thirty seconds with no callback, the POI is counted as failed and
                        // the import moves on to the next item.
                        if (!operationComplete[0]) {
                            Log.e(TAG, "Timeout uploading POI " + poiItem.ignId);
                            statistics.failedPois++;
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while uploading POI " + poiItem.ignId, e);
                    statistics.failedPois++;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error uploading POI " + poiItem.ignId, e);
            statistics.failedPois++;
        }
    }

    /**
     * Builds and posts the community with the same lock-and-wait pattern as uploadPoi. It uses a
     * plain Retrofit Callback, which has no already-existed case, so skippedCommunautes is never
     * raised here and each outcome is either uploaded or failed.
     */
    private static void uploadCommunaute(Context context, CommunauteItem communauteItem, ImportStatistics statistics) {
        try {
            Log.d(TAG, "Uploading Communaute");

            // Null here means the XML could not be parsed; an empty xmlContent never reaches this
            // method, since importFromZip only calls it when the total is 1.
            WT_Communaute communaute = createCommunauteFromData(communauteItem);
            if (communaute == null) {
                Log.e(TAG, "Failed to create communaute from data");
                statistics.failedCommunautes++;
                return;
            }

            communaute.setUserId(FirebaseAuthManager.getUserID());

            // Lock used to wait for the async operation
            final Object lock = new Object();
            final boolean[] operationComplete = {false};

            WeTrek weTrek = WeTrek.getInstance();
            weTrek.postCommune(communaute, context, new Callback<WT_CommunauteResponse>() {
                @Override
                public void onResponse(Call<WT_CommunauteResponse> call, Response<WT_CommunauteResponse> response) {
                    synchronized (lock) {
                        if (!response.isSuccessful()) {
                            String errorBody = new Gson().toJson(communaute);
                            Log.e(TAG, "Error uploading communaute: " + errorBody);
                            statistics.failedCommunautes++;
                        } else {
                            Log.d(TAG, "Communaute uploaded successfully");
                            statistics.uploadedCommunautes++;
                        }
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFailure(Call<WT_CommunauteResponse> call, Throwable t) {
                    synchronized (lock) {
                        Log.e(TAG, "Failed to upload communaute", t);
                        statistics.failedCommunautes++;
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }
            });

            // Wait for the async operation to complete with timeout
            synchronized (lock) {
                try {
                    if (!operationComplete[0]) {
                        lock.wait(30000); // 30 second timeout
                        if (!operationComplete[0]) {
                            Log.e(TAG, "Timeout uploading communaute");
                            statistics.failedCommunautes++;
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while uploading communaute", e);
                    statistics.failedCommunautes++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error uploading communaute", e);
            statistics.failedCommunautes++;
        }
    }

    /**
     * Upload a track to WeTrek
     */
    private static void uploadTrack(Context context, TrackItem trackItem, List<PoiItem> allPois, ImportStatistics statistics) {
        try {
            Log.d(TAG, "Uploading Track: " + trackItem.ignId);

            // The payload built here already carries the track's step and path POIs and the
            // temp-file paths of its images. A null result, when the XML has no circuit element or
            // does not parse, is counted as a failed track.
            WT_ParcourCreate wtParcour = createTrackFromData(trackItem, allPois);
            if (wtParcour == null) {
                Log.e(TAG, "Failed to create track from data: " + trackItem.ignId);
                statistics.failedTracks++;
                return;
            }

            wtParcour.setUser_id(FirebaseAuthManager.getUserID());

            // Lock used to wait for the async operation
            final Object lock = new Object();
            final boolean[] operationComplete = {false};

            WeTrek weTrek = WeTrek.getInstance();
            // Same wait pattern as uploadPoi; the three outcomes update the track counters, with
            // an already existing track counted as skipped.
            weTrek.postParcourWithImages(wtParcour, context, new WeTrek.ExtCallback<WT_ParcourPostResponse>() {
                @Override
                public void onResponse(Call<WT_ParcourPostResponse> call, Response<WT_ParcourPostResponse> response) {
                    synchronized (lock) {
                        if (!response.isSuccessful()) {
                            String errorBody = new Gson().toJson(wtParcour);
                            Log.e(TAG, "Error uploading track " + trackItem.ignId + ": " + errorBody);
                            statistics.failedTracks++;
                        } else {
                            Log.d(TAG, "Track " + trackItem.ignId + " uploaded successfully");
                            statistics.uploadedTracks++;
                        }
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFailure(Call<WT_ParcourPostResponse> call, Throwable t) {
                    synchronized (lock) {
                        Log.e(TAG, "Failed to upload track " + trackItem.ignId, t);
                        statistics.failedTracks++;
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onAlreadyExisted(Call<WT_ParcourPostResponse> call) {
                    synchronized (lock) {
                        Log.d(TAG, "Track " + trackItem.ignId + " already exists, skipping");
                        statistics.skippedTracks++;
                        operationComplete[0] = true;
                        lock.notifyAll();
                    }
                }
            });

            // Wait for the async operation to complete with timeout
            synchronized (lock) {
                try {
                    if (!operationComplete[0]) {
                        lock.wait(30000); // 30 second timeout
                        if (!operationComplete[0]) {
                            Log.e(TAG, "Timeout uploading track " + trackItem.ignId);
                            statistics.failedTracks++;
                        }
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted while uploading track " + trackItem.ignId, e);
                    statistics.failedTracks++;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error uploading track " + trackItem.ignId, e);
            statistics.failedTracks++;
        }
    }

    /**
     * Document builder factory with external entities disabled where the parser supports it
     */
    private static DocumentBuilderFactory newSecureDocumentBuilderFactory() {
        // Each feature is set in its own try, so a parser that rejects one still gets the other,
        // and a rejected feature keeps that parser's default. All four XML parses in this class,
        // for POIs, community, tracks and GPX, use this factory.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception e) {
            // Feature not supported by this parser
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // Feature not supported by this parser
        }
        return factory;
    }

    /**
     * Helper method to safely get text content from an XML element
     * Returns an empty string if the element doesn't exist
     */
    private static String getXMLSafeText(Element parent, String tagName, int index) {
        // Uses "" as the value returned when the element is missing.
        return getXMLSafeText(parent, tagName, index, "");
    }

    private static String getXMLSafeText(Element parent, String tagName, int index, String defaultValue) {
        if (parent == null) return defaultValue;

        // getElementsByTagName searches all descendants, not just direct children, so the first
        // matching tag anywhere under parent is used.
        NodeList nodes = parent.getElementsByTagName(tagName);
        // A null parent or an index past the end gives defaultValue. The element's text is
        // returned untrimmed, and an element that exists but is empty returns "" rather than the
        // default.
        if (nodes == null || nodes.getLength() < index) return defaultValue;

        Node node = nodes.item(index);
        if (node == null) return defaultValue;

        return node.getTextContent();
    }

    /**
     * Builds the POI payload from the CSV fields and the XML of one PoiItem; the GPX text is not
     * read. Returns null when the XML has no poi element or on any exception. With no XML at all
     * it still returns a POI that carries only the CSV fields and images, without geometry.
     */
    private static WT_PoiCreate createPoiFromData(PoiItem poiItem) {
        try {
            WT_PoiCreate wtPoi = new WT_PoiCreate();
            wtPoi.setId_ign(poiItem.ignId);

            // Parse CSV if available
            Map<String, String> csvData = new HashMap<>();
            if (poiItem.csvContent != null && !poiItem.csvContent.isEmpty()) {
                csvData = parseCsvRow(poiItem.csvContent);
            }

            // Parse XML if available
            if (poiItem.xmlContent != null && !poiItem.xmlContent.isEmpty()) {
                DocumentBuilderFactory factory = newSecureDocumentBuilderFactory();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new ByteArrayInputStream(poiItem.xmlContent.getBytes("UTF-8")));

                Element root = doc.getDocumentElement();
                // Only descendants of the root are searched, so the poi element must sit inside
                // the root element rather than be the root itself.
                Element poiElement = (Element) root.getElementsByTagName("poi").item(0);

                if (poiElement == null) {
                    return null;
                }

                // POI details
                NodeList titreList = poiElement.getElementsByTagName("titre");
                if (titreList.getLength() > 0) {
                    wtPoi.setTitre(titreList.item(0).getTextContent().trim());
                }

                // Position
                NodeList positionList = poiElement.getElementsByTagName("position");
                if (positionList.getLength() > 0) {
                    Element posElem = (Element) positionList.item(0);
                    // A missing lat or lng falls back to "0.0", giving a point at 0,0, while text
                    // that is not a number throws and makes the whole POI null. A bad altitude
                    // alone just stays 0.
                    String latStr = getXMLSafeText(posElem, "lat", 0, "0.0");
                    String lngStr = getXMLSafeText(posElem, "lng", 0, "0.0");
                    String altStr = getXMLSafeText(posElem, "altitude", 0, "0.0");

                    GeometryPoint geometry = new GeometryPoint();
                    geometry.setType("Point");
                    double altitude = 0;
                    try {
                        altitude = Double.parseDouble(altStr);
                    } catch (NumberFormatException e) {
                        // Keep default value
                    }
                    // Coordinates are ordered longitude, latitude, altitude. Example: lat 45.1,
                    // lng 5.7 and altitude 1200 give [5.7, 45.1, 1200.0].
                    geometry.setCoordinates(new double[]{Double.parseDouble(lngStr), Double.parseDouble(latStr), altitude});
                    wtPoi.setGeometry(geometry);
                }
            }

            // Description from CSV (if available)
            if (csvData.containsKey("description")) {
                wtPoi.setDescription(csvData.get("description"));
            }

            // Use CSV to set the categories can be a list seperated by ";"
            if (csvData.containsKey("sous_categories")) {
                // Because ';' also separates CSV fields, several codes arrive here only when the
                // field was quoted in the file. Each code is trimmed and converted on its own, and
                // one that throws is logged and left out.
                String categoryStr = csvData.get("sous_categories");
                if (categoryStr != null && !categoryStr.isEmpty()) {
                    // Just need to create the list of WT_Category
                    List<WT_Category> categories = new ArrayList<>();
                    String[] categoryCodes = categoryStr.split(";");
                    for (String code : categoryCodes) {
                        if (code != null && !code.trim().isEmpty()) {
                            try {
                                int codeInt = CategoryResMapPOI.PoiCategoryCode(code.trim());
                                WT_Category category = new WT_Category(codeInt);
                                categories.add(category);
                            } catch (Exception e) {
                                Log.e(TAG, "Error parsing POI category: " + code, e);
                            }
                        }
                    }
                    if (!categories.isEmpty()) {
                        wtPoi.setCategories(categories);
                    }
                }
            }

            // Set Dates from CSV
            if (csvData.containsKey("date_modification")) {
                // parse l'entier
                try {
                    // date_modification must be a whole number; anything else is logged and the
                    // date is left unset.
                    long dateModif = Long.parseLong(csvData.get("date_modification"));
                    wtPoi.setDateModification(dateModif);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error parsing date_modification", e);
                }
            }

            // Set visibility from CSV
            if (csvData.containsKey("visibilite")) {
                // Any visibilite other than public, ignoring case, including an empty value, makes
                // the POI private and unpublished. Without the column, neither flag is set.
                String visibilite = csvData.get("visibilite");
                if ("public".equalsIgnoreCase(visibilite)) {
                    wtPoi.setPublie(true);
                    wtPoi.setPrive(false);
                } else {
                    wtPoi.setPublie(false);
                    wtPoi.setPrive(true);
                }
            }

            // Set user ID from CSV
            if (csvData.containsKey("id_utilisateur")) {
                try {
                    wtPoi.setIdUtilisateur(Long.parseLong(csvData.get("id_utilisateur")));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error parsing id_utilisateur", e);
                }
            }

            // Convert images to temp files
            if (!poiItem.images.isEmpty()) {
                // HashMap iteration order decides which image becomes the main photo. The rest go
                // into photos, which stays unset when there is only one image.
                List<String> photoPaths = new ArrayList<>();
                boolean setMainPhoto = true;

                for (Map.Entry<String, byte[]> entry : poiItem.images.entrySet()) {
                    try {
                        // save to temp file
                        File tempFile = File.createTempFile("poi_img_", "_" + entry.getKey());
                        tempFile.deleteOnExit();
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        fos.write(entry.getValue());
                        fos.close();

                        if (setMainPhoto) {
                            wtPoi.setMainPhoto(tempFile.getAbsolutePath());
                            setMainPhoto = false;
                        } else {
                            photoPaths.add(tempFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        // An image that cannot be written is skipped. If it was meant to be the
                        // first one, the next image written successfully becomes the main photo
                        // instead.
                        Log.e(TAG, "Error saving image to temp file", e);
                    }
                }

                if (!photoPaths.isEmpty()) {
                    wtPoi.setPhotos(photoPaths);
                }
            }

            return wtPoi;
        } catch (Exception e) {
            Log.e(TAG, "Error creating POI from data", e);
            return null;
        }
    }

    /**
     * Returns null when there is no XML or when parsing throws. Otherwise each known tag, searched
     * anywhere under the root, sets a field from its first match, trimmed. Site, address, phone,
     * email and update date are set only when non-empty, while name, description and type are set
     * even when empty.
     */
    private static WT_Communaute createCommunauteFromData(CommunauteItem communauteItem) {
        WT_Communaute communaute = null;
        if (communauteItem.xmlContent != null && !communauteItem.xmlContent.isEmpty()) {
            communaute = new WT_Communaute();
            try {
                DocumentBuilderFactory factory = newSecureDocumentBuilderFactory();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new ByteArrayInputStream(communauteItem.xmlContent.getBytes("UTF-8")));

                Element root = doc.getDocumentElement();

                // Extract data from XML
                NodeList nomList = root.getElementsByTagName("nom");
                if (nomList.getLength() > 0) {
                    communaute.setNom(nomList.item(0).getTextContent().trim());
                }

                NodeList descList = root.getElementsByTagName("description");
                if (descList.getLength() > 0) {
                    communaute.setDescription(descList.item(0).getTextContent().trim());
                }

                NodeList siteList = root.getElementsByTagName("site_web");
                if (siteList.getLength() > 0) {
                    String siteWeb = siteList.item(0).getTextContent().trim();
                    if (!siteWeb.isEmpty()) {
                        communaute.setUrl(siteWeb);
                    }
                }

                NodeList typeList = root.getElementsByTagName("type");
                if (typeList.getLength() > 0) {
                    communaute.setTypes(typeList.item(0).getTextContent().trim());
                }

                NodeList adresseList = root.getElementsByTagName("adresse");
                if (adresseList.getLength() > 0) {
                    String adresse = adresseList.item(0).getTextContent().trim();
                    if (!adresse.isEmpty()) {
                        communaute.setAddresse(adresse);
                    }
                }

                NodeList telList = root.getElementsByTagName("telephone");
                if (telList.getLength() > 0) {
                    String telephone = telList.item(0).getTextContent().trim();
                    if (!telephone.isEmpty()) {
                        communaute.setTelephone(telephone);
                    }
                }

                NodeList emailList = root.getElementsByTagName("courriel");
                if (emailList.getLength() > 0) {
                    String email = emailList.item(0).getTextContent().trim();
                    if (!email.isEmpty()) {
                        communaute.setEmail(email);
                    }
                }

                NodeList accesList = root.getElementsByTagName("acces");
                if (accesList.getLength() > 0) {
                    String acces = accesList.item(0).getTextContent().trim();
                    // Prive est un boolean sous la forme de text (Prive, Public) donc convertir
                    communaute.setPrivate("Prive".equalsIgnoreCase(acces));

                }

                NodeList dateMajList = root.getElementsByTagName("date_mise_a_jour");
                if (dateMajList.getLength() > 0) {
                    String dateMaj = dateMajList.item(0).getTextContent().trim();
                    if (!dateMaj.isEmpty()) {
                        // The update date is passed on as the text found in the XML, with no
                        // parsing or format check.
                        communaute.setDerniereModification(dateMaj);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Error creating communaute from data", e);
                return null;
            }
        }
        else {
            // no XML data available
            return null;
        }
        return communaute;
    }

    /**
     * Create a WT_ParcourCreate from parsed track data
     */
    private static WT_ParcourCreate createTrackFromData(TrackItem trackItem, List<PoiItem> allPois) {
        try {
            WT_ParcourCreate wtParcour = new WT_ParcourCreate();
            wtParcour.setId_ign(trackItem.ignId);

            // Parse CSV content if available (mainly for description and dates)
            Map<String, String> csvData = new HashMap<>();
            if (trackItem.csvContent != null && !trackItem.csvContent.isEmpty()) {
                // The CSV provides id_utilisateur, description, date_modification, publie and
                // visibilite; only the first data row is read.
                csvData = parseCsvRow(trackItem.csvContent);
            }

            // Set user ID, before the POIs below copy it
            if (csvData.containsKey("id_utilisateur")) {
                try {
                    wtParcour.setIdUtilisateur(Long.parseLong(csvData.get("id_utilisateur")));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error parsing id_utilisateur", e);
                }
            }

            // Image names referenced by the track XML
            List<String> photoPaths = new ArrayList<>();

            if (trackItem.xmlContent != null && !trackItem.xmlContent.isEmpty()) {
                DocumentBuilderFactory factory = newSecureDocumentBuilderFactory();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new ByteArrayInputStream(trackItem.xmlContent.getBytes("UTF-8")));

                Element root = doc.getDocumentElement();
                Element circuitElement = (Element) root.getElementsByTagName("circuit").item(0);

                if (circuitElement == null) {
                    return null;
                }

                // Get title
                NodeList titreList = circuitElement.getElementsByTagName("titre");
                if (titreList.getLength() > 0) {
                    wtParcour.setTitre(titreList.item(0).getTextContent().trim());
                }

                // Parse locomotions based on the provided XML structure
                NodeList locomotionsList = circuitElement.getElementsByTagName("locomotions");
                if (locomotionsList.getLength() > 0) {
                    Element locomotionsElement = (Element) locomotionsList.item(0);
                    NodeList locomotionNodes = locomotionsElement.getElementsByTagName("locomotion");

                    if (locomotionNodes.getLength() > 0) {
                        List<Locomotion> locomotions = new ArrayList<>();

                        for (int i = 0; i < locomotionNodes.getLength(); i++) {
                            try {
                                Element locEl = (Element) locomotionNodes.item(i);
                                int type = CategoryResMap.ActivityIDFromCode(locEl.getAttribute("type")); // type est une int le leur string donc besoin de convertir
                                // A missing difficulte or duree attribute reads as "" and fails to
                                // parse, which drops only that locomotion. Example: difficulte "2"
                                // and duree "180" give a difficulty of 2 and a duration of 180.
                                int difficulte = Integer.parseInt(locEl.getAttribute("difficulte"));
                                int duree = Integer.parseInt(locEl.getAttribute("duree"));
                                locomotions.add(new Locomotion(type, difficulte, duree));
                            } catch (Exception e) {
                                Log.e(TAG, "Error parsing locomotion at index " + i, e);
                            }
                        }

                        if (!locomotions.isEmpty()) {
                            wtParcour.setLocomotions(locomotions);
                        }
                    }
                }


                // Handle info_parcours elements
                NodeList infoParcoursNodes = circuitElement.getElementsByTagName("info_parcours");
                // Each info_parcours element becomes an extra POI, and these step POIs come before
                // the path POIs in the final list.
                List<WT_PoiCreate> specialPois = new ArrayList<>();

                for (int i = 0; i < infoParcoursNodes.getLength(); i++) {
                    try {
                        Element infoPElem = (Element) infoParcoursNodes.item(i);
                        WT_PoiCreate poi = new WT_PoiCreate();

                        // Get POI identifier and other attributes
                        String numero = infoPElem.getAttribute("numero");
                        String dateModif = infoPElem.getAttribute("date_modification");

                        // A non-numeric date_modification throws and drops the whole step, because
                        // this parse has no catch of its own.
                        if (dateModif != null && !dateModif.isEmpty()) {
                            poi.setDateModification(Long.parseLong(dateModif));
                        }

                        // Get position
                        NodeList positionList = infoPElem.getElementsByTagName("position");
                        if (positionList.getLength() > 0) {
                            Element posElem = (Element) positionList.item(0);
                            // lat and lng are required here: a missing element makes item(0) null,
                            // and the step is then dropped by the catch below. Altitude is
                            // optional and defaults to 0.
                            String latStr = posElem.getElementsByTagName("lat").item(0).getTextContent();
                            String lngStr = posElem.getElementsByTagName("lng").item(0).getTextContent();

                            double lat = Double.parseDouble(latStr);
                            double lng = Double.parseDouble(lngStr);
                            double altitude = 0;

                            NodeList altList = posElem.getElementsByTagName("altitude");
                            if (altList.getLength() > 0) {
                                altitude = Double.parseDouble(altList.item(0).getTextContent());
                            }

                            GeometryPoint geometry = new GeometryPoint();
                            geometry.setType("Point");
                            geometry.setCoordinates(new double[]{lng, lat, altitude});
                            poi.setGeometry(geometry);
                        }

                        // Get categories
                        List<WT_Category> categories = new ArrayList<>();
                        NodeList categoriesList = infoPElem.getElementsByTagName("categorie");

                        for (int j = 0; j < categoriesList.getLength(); j++) {
                            Element catElem = (Element) categoriesList.item(j);
                            String idCat = catElem.getAttribute("id_categorie");
                            if (idCat != null && !idCat.isEmpty()) {
                                try {
                                    WT_Category cat = new WT_Category(Integer.parseInt(idCat));
                                    categories.add(cat);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error parsing category", e);
                                }
                            }
                        }

                        // Without any usable id_categorie, the step gets the fixed category code
                        // 18; path POIs built from XML use 83 instead.
                        if (categories.isEmpty()) {
                            // Default category if none specified
                            categories.add(new WT_Category(18));
                        }

                        poi.setCategories(categories);

                        // Get title and description from information section
                        NodeList informationList = infoPElem.getElementsByTagName("information");
                        if (informationList.getLength() > 0) {
                            Element infoElem = (Element) informationList.item(0);

                            // Get title
                            NodeList titreInfoList = infoElem.getElementsByTagName("titre");
                            if (titreInfoList.getLength() > 0) {
                                // Example: numero "3" and titre "Col du Pré" give "E3:Col du Pré".
                                // Without a numero attribute the title starts with "E:", and
                                // without a titre the POI has no title.
                                poi.setTitre(String.format("E%s:%s", numero, titreInfoList.item(0).getTextContent().trim()));
                            }

                            // Get description
                            NodeList descriptionInfoList = infoElem.getElementsByTagName("description");
                            if (descriptionInfoList.getLength() > 0) {
                                poi.setDescription(descriptionInfoList.item(0).getTextContent().trim());
                            }

                            // Get media images
                            NodeList mediasList = infoElem.getElementsByTagName("medias");
                            if (mediasList.getLength() > 0) {
                                Element mediasElem = (Element) mediasList.item(0);
                                NodeList imagesList = mediasElem.getElementsByTagName("images");

                                if (imagesList.getLength() > 0) {
                                    Element imagesElem = (Element) imagesList.item(0);
                                    NodeList imageList = imagesElem.getElementsByTagName("image");

                                    List<String> poiImagesPaths = new ArrayList<>();

                                    for (int j = 0; j < imageList.getLength(); j++) {
                                        Element imgElem = (Element) imageList.item(j);
                                        NodeList urlNodeList = imgElem.getElementsByTagName("url");

                                        if (urlNodeList.getLength() > 0) {
                                            String url = urlNodeList.item(0).getTextContent().trim();
                                            // Store image in temp file
                                            String path = cacheImageToTempFile(url, trackItem.images, "etape_img_");
                                            // Only the last URL segment is looked up among the
                                            // track's own images; an image that is not in the zip
                                            // is left out without any log.
                                            if (path != null) {
                                                poiImagesPaths.add(path);
                                            }
                                        }
                                    }

                                    if (!poiImagesPaths.isEmpty()) {
                                        poi.setPhotos(poiImagesPaths);
                                    }
                                }
                            }
                        }

                        poi.setIdUtilisateur(wtParcour.getIdUtilisateur());
                        specialPois.add(poi);

                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing info_parcours at index " + i, e);
                    }
                }

                // Handle path POIs
                NodeList pathPoiNodes = circuitElement.getElementsByTagName("poi");
                // getElementsByTagName finds poi elements at any depth under circuit, including
                // ones nested inside other elements.
                List<WT_PoiCreate> pathPois = new ArrayList<>();
                // The counter is used only for POIs matched in allPois that have a main photo. It
                // gives them their P-number in match order, independent of any numero attribute.
                int poiNumber = 1;

                for (int i = 0; i < pathPoiNodes.getLength(); i++) {
                    try {
                        Element poiElem = (Element) pathPoiNodes.item(i);
                        String idPoi = poiElem.getAttribute("id_poi");
                        WT_PoiCreate poi = null;

                        // Find matching POI in allPois
                        for (PoiItem poiItem : allPois) {
                            // ignId values are unique map keys from parseZipFile, so at most one
                            // PoiItem matches. The POI is rebuilt from its own XML and CSV, so its
                            // user id comes from that CSV rather than from the track.
                            if (Objects.equals(poiItem.ignId, idPoi)) {
                                poi = createPoiFromData(poiItem);

                                // si main photo n'est pas vide
                                if (poi.getMainPhoto() != null && !poi.getMainPhoto().isEmpty()) {
                                    // mettre dans la liste avec la main photo
                                    List<String> photoPathsTemp = poi.getPhotos();
                                    if (photoPathsTemp == null) {
                                        photoPathsTemp = new ArrayList<>();
                                        poi.setPhotos(photoPathsTemp);
                                    }
                                    // Example: the first two matched POIs with photos become
                                    // P1:Title and P2:Title. The main photo is also put first in
                                    // photos, so photos then lists every image. A matched POI
                                    // without a main photo keeps its title unchanged and does not
                                    // advance the counter.
                                    poi.setTitre(String.format("P%d:%s", poiNumber, poi.getTitre()));
                                    poi.getPhotos().add(0, poi.getMainPhoto());
                                    poiNumber++;
                                }
                            }
                        }

                        // With no match in the zip, the POI is built from the poi element itself,
                        // following the same rules as the steps above but with a P prefix taken
                        // from numero and the default category 83.
                        if (poi == null) {
                            // Create new POI from XML data
                            poi = new WT_PoiCreate();

                            // Get POI number
                            String numero = poiElem.getAttribute("numero");

                            // Get date_modification
                            String dateModif = poiElem.getAttribute("date_modification");
                            if (dateModif != null && !dateModif.isEmpty()) {
                                poi.setDateModification(Long.parseLong(dateModif));
                            }

                            // Set ID
                            if (idPoi != null && !idPoi.isEmpty()) {
                                poi.setId_ign(idPoi);
                            }

                            // Get position
                            NodeList positionList = poiElem.getElementsByTagName("position");
                            if (positionList.getLength() > 0) {
                                Element posElem = (Element) positionList.item(0);
                                String latStr = posElem.getElementsByTagName("lat").item(0).getTextContent();
                                String lngStr = posElem.getElementsByTagName("lng").item(0).getTextContent();
                                double lat = Double.parseDouble(latStr);
                                double lng = Double.parseDouble(lngStr);
                                double altitude = 0;

                                NodeList altList = posElem.getElementsByTagName("altitude");
                                if (altList.getLength() > 0) {
                                    altitude = Double.parseDouble(altList.item(0).getTextContent());
                                }

                                GeometryPoint geometry = new GeometryPoint();
                                geometry.setType("Point");
                                geometry.setCoordinates(new double[]{lng, lat, altitude});
                                poi.setGeometry(geometry);
                            }

                            // Get categories
                            List<WT_Category> categories = new ArrayList<>();
                            NodeList categoriesList = poiElem.getElementsByTagName("categorie");

                            for (int j = 0; j < categoriesList.getLength(); j++) {
                                Element catElem = (Element) categoriesList.item(j);
                                String idCat = catElem.getAttribute("id_categorie");
                                if (idCat != null && !idCat.isEmpty()) {
                                    try {
                                        WT_Category cat = new WT_Category(Integer.parseInt(idCat));
                                        categories.add(cat);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error parsing POI category", e);
                                    }
                                }
                            }

                            if (categories.isEmpty()) {
                                // Default category if none specified
                                categories.add(new WT_Category(83));
                            }
                            poi.setCategories(categories);

                            // Get title and description
                            NodeList informationList = poiElem.getElementsByTagName("information");
                            if (informationList.getLength() > 0) {
                                Element infoElem = (Element) informationList.item(0);

                                // Get title
                                NodeList titreInfoList = infoElem.getElementsByTagName("titre");
                                if (titreInfoList.getLength() > 0) {
                                    poi.setTitre(String.format("P%s:%s", numero, titreInfoList.item(0).getTextContent().trim()));
                                }

                                // Get description
                                NodeList descriptionInfoList = infoElem.getElementsByTagName("description");
                                if (descriptionInfoList.getLength() > 0) {
                                    poi.setDescription(descriptionInfoList.item(0).getTextContent().trim());
                                }

                                // Get media images
                                NodeList mediasList = infoElem.getElementsByTagName("medias");
                                if (mediasList.getLength() > 0) {
                                    Element mediasElem = (Element) mediasList.item(0);
                                    NodeList imagesList = mediasElem.getElementsByTagName("images");
                                    if (imagesList.getLength() > 0) {
                                        Element imagesElem = (Element) imagesList.item(0);
                                        NodeList imageList = imagesElem.getElementsByTagName("image");

                                        List<String> poiImagesPaths = new ArrayList<>();

                                        for (int j = 0; j < imageList.getLength(); j++) {
                                            Element imgElem = (Element) imageList.item(j);
                                            NodeList urlNodeList = imgElem.getElementsByTagName("url");

                                            if (urlNodeList.getLength() > 0) {
                                                String url = urlNodeList.item(0).getTextContent().trim();
                                                // Store image in temp file
                                                String path = cacheImageToTempFile(url, trackItem.images, "poi_img_");
                                                if (path != null) {
                                                    poiImagesPaths.add(path);
                                                }
                                            }
                                        }

                                        if (!poiImagesPaths.isEmpty()) {
                                            poi.setPhotos(poiImagesPaths);
                                        }
                                    }
                                }
                            }
                            poi.setIdUtilisateur(wtParcour.getIdUtilisateur());
                        }
                        pathPois.add(poi);
                    } catch (Exception e) {
                        Log.e(TAG, "Error parsing poi at index " + i, e);
                    }
                }

                // Combine all POIs
                List<WT_PoiCreate> allWtPois = new ArrayList<>(specialPois);
                // Step POIs are listed first, then path POIs in document order; the POI list stays
                // unset when both are empty.
                allWtPois.addAll(pathPois);

                // Set all POIs in the parcour
                if (!allWtPois.isEmpty()) {
                    wtParcour.setPois(allWtPois);
                }

                // Get image names for parcour
                NodeList informationsList = circuitElement.getElementsByTagName("informations");
                // Only the first information under the first informations block is read, and only
                // the part of each image URL after its last '/' is kept. These names choose which
                // zip images become the track's main photo and photos, and in what order.
                if (informationsList.getLength() > 0) {
                    Element informationsElem = (Element) informationsList.item(0);
                    NodeList infoList = informationsElem.getElementsByTagName("information");

                    if (infoList.getLength() > 0) {
                        Element infoElem = (Element) infoList.item(0);
                        NodeList mediasList = infoElem.getElementsByTagName("medias");

                        if (mediasList.getLength() > 0) {
                            Element mediasElem = (Element) mediasList.item(0);
                            NodeList imagesList = mediasElem.getElementsByTagName("images");

                            if (imagesList.getLength() > 0) {
                                Element imagesElem = (Element) imagesList.item(0);
                                NodeList imageList = imagesElem.getElementsByTagName("image");

                                for (int i = 0; i < imageList.getLength(); i++) {
                                    Element imgElem = (Element) imageList.item(i);
                                    NodeList urlNodeList = imgElem.getElementsByTagName("url");

                                    if (urlNodeList.getLength() > 0) {
                                        String url = urlNodeList.item(0).getTextContent().trim();
                                        photoPaths.add(url.substring(url.lastIndexOf('/') + 1));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Get description from CSV if available
            if (csvData.containsKey("description")) {
                wtParcour.setDescription(csvData.get("description"));
            }

            // Parse date_modification
            if (csvData.containsKey("date_modification")) {
                try {
                    long dateModif = Long.parseLong(csvData.get("date_modification"));
                    wtParcour.setDateModification(dateModif);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Error parsing date_modification", e);
                }
            }

            // Set visibility
            if (csvData.containsKey("publie") && csvData.containsKey("visibilite")) {
                // Both columns must be present, or neither flag is set. Example: publie 1 and
                // visibilite public give published and not private; publie 0 and visibilite prive
                // give unpublished and private.
                String visibilite = csvData.get("visibilite");
                wtParcour.setPrive(!"public".equalsIgnoreCase(visibilite));
                wtParcour.setPublie(Objects.equals(csvData.get("publie"), "1")); // publie = 1 if published
            }


            // Parse GPX for geometry
            if (trackItem.gpxContent != null) {
                // A GPX that does not parse or has no trkpt gives null, and the track is then sent
                // without geometry; the circuit XML is never used as a source of geometry.
                Geometry geometry = createGeometryFromGPX(trackItem.gpxContent);
                if (geometry != null) {
                    wtParcour.setGeometry(geometry);
                }
            }

            // If no photos were found in XML, use all images
            if (photoPaths.isEmpty()) {
                // These names come from a HashMap key set, so when the XML references no images,
                // the main photo is whichever image that order yields first.
                photoPaths = new ArrayList<>(trackItem.images.keySet());
            }

            // Convert images to temp files
            if (!photoPaths.isEmpty() && !trackItem.images.isEmpty()) {
                List<String> savedImagePaths = new ArrayList<>();
                boolean setMainPhoto = true;

                for (String imageName : photoPaths) {
                    // Names that are not among the zip images are skipped, so the main photo is
                    // the first referenced name that exists and was written successfully.
                    byte[] imageData = trackItem.images.get(imageName);
                    if (imageData != null) {
                        try {
                            // Create temporary file
                            File tempFile = File.createTempFile("track_img_", "_" + imageName);
                            tempFile.deleteOnExit();

                            // Write image data to temp file
                            FileOutputStream fos = new FileOutputStream(tempFile);
                            fos.write(imageData);
                            fos.close();

                            if (setMainPhoto) {
                                // Set first image as main photo
                                wtParcour.setMainPhoto(tempFile.getAbsolutePath());
                                setMainPhoto = false;
                            } else {
                                // Add subsequent images to the photos list
                                savedImagePaths.add(tempFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error saving image to temp file: " + imageName, e);
                        }
                    }
                }

                if (!savedImagePaths.isEmpty()) {
                    wtParcour.setPhotos(savedImagePaths);
                }
            }

            return wtParcour;
        } catch (Exception e) {
            Log.e(TAG, "Error creating track from data", e);
            return null;
        }
    }

    /**
     * Example: "a/b/photo.jpg" looks up photo.jpg; a URL without '/' is used whole, since
     * lastIndexOf gives -1. Returns the temp file path, or null when the name is not among the zip
     * images or writing fails; callers just leave out a null.
     */
    private static String cacheImageToTempFile(String url, Map<String, byte[]> imagesMap, String filePrefix) {
        try {
            String imageName = url.substring(url.lastIndexOf('/') + 1);
            if (imagesMap.containsKey(imageName)) {
                byte[] imageData = imagesMap.get(imageName);

                File tempFile = File.createTempFile(filePrefix, "_" + imageName);
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile);
                fos.write(imageData);
                fos.close();

                return tempFile.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error caching image to temp file: " + url, e);
        }
        return null;
    }

    /**
     * Helper method to parse duration strings like "2h 30m" to seconds
     */
    private static long parseDurationToSeconds(String duration) {
        long totalSeconds = 0;

        try {
            // Parse complex duration formats with days, hours, minutes
            // Formats supported: "2h 30m", "1j 3h 20m", "45m", "2h"
            duration = duration.trim().toLowerCase();

            // Handle days
            if (duration.contains("j")) {
                String[] dayParts = duration.split("j");
                if (dayParts.length > 0 && !dayParts[0].trim().isEmpty()) {
                    int days = Integer.parseInt(dayParts[0].trim());
                    totalSeconds += days * 24 * 60 * 60;
                }
                // Remove day part from string for further processing
                if (dayParts.length > 1) {
                    duration = dayParts[1].trim();
                } else {
                    return totalSeconds; // No more parts to process
                }
            }

            // Handle hours
            if (duration.contains("h")) {
                String[] hourParts = duration.split("h");
                if (hourParts.length > 0 && !hourParts[0].trim().isEmpty()) {
                    int hours = Integer.parseInt(hourParts[0].trim());
                    totalSeconds += hours * 60 * 60;
                }
                // Remove hour part from string for further processing
                if (hourParts.length > 1) {
                    duration = hourParts[1].trim();
                } else {
                    return totalSeconds; // No more parts to process
                }
            }

            // Handle minutes
            if (duration.contains("m")) {
                String[] minutePart = duration.split("m");
                if (minutePart.length > 0 && !minutePart[0].trim().isEmpty()) {
                    int minutes = Integer.parseInt(minutePart[0].trim());
                    totalSeconds += minutes * 60;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error parsing duration: " + duration, e);
        }

        return totalSeconds;
    }

    /**
     * Create a Geometry object from GPX file content
     */
    private static Geometry createGeometryFromGPX(String gpxContent) {
        try {
            // parse trkpt elements from GPX
            DocumentBuilderFactory factory = newSecureDocumentBuilderFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(gpxContent.getBytes("UTF-8")));

            // trkpt elements are taken in document order from the whole file, so several tracks or
            // segments are joined into one LineString.
            NodeList trkptList = doc.getElementsByTagName("trkpt");
            if (trkptList.getLength() == 0) {
                return null;
            }

            List<double[]> coordinates = new ArrayList<>();

            for (int i = 0; i < trkptList.getLength(); i++) {
                Element trkpt = (Element) trkptList.item(i);
                // Each point needs numeric lat and lon attributes; a single bad point makes the
                // whole geometry null. A missing or bad ele becomes 0.
                double lat = Double.parseDouble(trkpt.getAttribute("lat"));
                double lon = Double.parseDouble(trkpt.getAttribute("lon"));
                double ele = 0;

                // Get elevation if available
                NodeList eleList = trkpt.getElementsByTagName("ele");
                if (eleList.getLength() > 0) {
                    try {
                        ele = Double.parseDouble(eleList.item(0).getTextContent());
                    } catch (NumberFormatException e) {
                        // If elevation parsing fails, use 0
                    }
                }

                // Longitude comes first, matching the POI coordinates. Example: lat 45.1, lon 5.7
                // and ele 320 give [5.7, 45.1, 320.0].
                coordinates.add(new double[]{lon, lat, ele});
            }

            if (coordinates.isEmpty()) {
                return null;
            }

            // Create geometry object
            Geometry geometry = new Geometry();
            geometry.setType("LineString");
            geometry.setCoordinates(coordinates.toArray(new double[0][0]));

            return geometry;
        } catch (Exception e) {
            Log.e(TAG, "Error creating geometry from GPX", e);
            return null;
        }
    }

    /**
     * Internal class to track POI data during parsing
     */
    private static class PoiItem {
        /**
         * The folder prefix used as the map key in parseZipFile, and the value compared against
         * id_poi attributes in track XML.
         */
        String ignId;
        String xmlContent;
        String gpxContent;
        String csvContent;
        /**
         * Image bytes keyed by bare file name, filled only from medias/images entries with a .jpg,
         * .jpeg or .png ending.
         */
        Map<String, byte[]> images = new HashMap<>();
    }

    /**
     * Internal class to track track data during parsing
     */
    private static class TrackItem {
        /**
         * The folder prefix used as the map key in parseZipFile and sent as the track's id_ign.
         */
        String ignId;
        String xmlContent;
        String gpxContent;
        String csvContent;
        /**
         * Serves both the track's own photos and the step and path POI images, which are looked up
         * by the file name at the end of their URLs.
         */
        Map<String, byte[]> images = new HashMap<>();
    }
}
