/*
 * Runs a WeTrek data transfer as an Android foreground service and mirrors its progress in one
 * notification and in local broadcasts. An ACTION_START_TRANSFER intent puts the service in the
 * foreground and hands a callback to DataTransferManager.SyncAndUpdateSilentForService. Each
 * progress call updates the notification and broadcasts status, current and total. Completion
 * makes the notification dismissible, broadcasts the statistics and stops the service three
 * seconds later, unless a new transfer has started by then. ACTION_STOP_TRANSFER clears the
 * running flag and stops the service. Bound clients read the flag and the last status through
 * DataTransferBinder.
 */
package lanmelia.ignrando.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DataTransferManager;

/**
 * Background service for WeTrek data transfer operations
 * Runs in the background with notification updates showing progress
 */
public class DataTransferService extends Service {

    private static final String TAG = "DataTransferService";

    /**
     * Intent actions matched in onStartCommand; any other action is ignored.
     */
    public static final String ACTION_START_TRANSFER = "start_transfer";
    public static final String ACTION_STOP_TRANSFER = "stop_transfer";

    /**
     * Local broadcast actions; receivers read the EXTRA_ keys below from them.
     */
    public static final String BROADCAST_PROGRESS = "lanmelia.ignrando.DATA_TRANSFER_PROGRESS";
    public static final String BROADCAST_COMPLETED = "lanmelia.ignrando.DATA_TRANSFER_COMPLETED";

    /**
     * EXTRA_STATUS carries the TransferStatus enum name as a string, not the enum itself.
     */
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_CURRENT = "extra_current";
    public static final String EXTRA_TOTAL = "extra_total";
    public static final String EXTRA_SUCCESS = "extra_success";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_UPLOADED_TRACKS = "extra_uploaded_tracks";
    public static final String EXTRA_UPLOADED_POIS = "extra_uploaded_pois";
    public static final String EXTRA_SKIPPED_TRACKS = "extra_skipped_tracks";
    public static final String EXTRA_SKIPPED_POIS = "extra_skipped_pois";
    public static final String EXTRA_FAILED_TRACKS = "extra_failed_tracks";
    public static final String EXTRA_FAILED_POIS = "extra_failed_pois";

    private static final String CHANNEL_ID = "data_transfer_channel";
    /**
     * The same id is used for startForeground, every update and the cancel in onDestroy, so each
     * update replaces a single notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final IBinder binder = new DataTransferBinder();
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Set on start and cleared on completion or stop. It stops a second start while one is
     * running, silences progress callbacks after a stop, and is checked by the delayed stop.
     */
    private boolean isTransferRunning = false;
    /**
     * Holds the last status passed to a progress callback; completion does not change it.
     */
    private DataTransferManager.TransferStatus currentStatus = DataTransferManager.TransferStatus.NOT_STARTED;

    /**
     * Binder class for activity binding
     */
    public class DataTransferBinder extends Binder {
        public DataTransferService getService() {
            return DataTransferService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DataTransferService created");

        // Fetched before the channel is created, because createNotificationChannel uses it; every
        // later use tolerates null.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
        setupNotificationBuilder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_START_TRANSFER.equals(action)) {
                // A start request while a transfer is running is ignored rather than queued.
                if (!isTransferRunning) {
                    startDataTransfer();
                }
            } else if (ACTION_STOP_TRANSFER.equals(action)) {
                stopDataTransfer();
            }
        }

        // With START_STICKY the system may recreate the service with a null intent, which the
        // check above turns into a no-op.
        return START_STICKY; // Restart if killed
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Create notification channel for Android 8.0+
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Data Transfer",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Shows progress of data transfer to WeTrek");
            channel.setShowBadge(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Setup the notification builder with default settings
     */
    private void setupNotificationBuilder() {
        // Main app activity intent
        Intent mainIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later; FLAG_UPDATE_CURRENT
        // refreshes an existing matching intent instead of creating another.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(
                this,
                0,
                mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // This single builder is kept and changed by later updates, so settings made here remain
        // until a later call overrides them.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Data Transfer")
                .setContentText("Preparing to transfer data...")
                .setSmallIcon(R.drawable.icon_sync)
                .setContentIntent(mainPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true) // Cannot be swiped away
                .setProgress(100, 0, false); // Initial progress
    }

    /**
     * Start the data transfer process
     */
    private void startDataTransfer() {
        Log.d(TAG, "Starting data transfer");
        // Set before the transfer begins so that a second start intent arriving meanwhile is
        // ignored.
        isTransferRunning = true;

        // Check if we have notification permission (Android 13+). Without it the notification is
        // not shown, but the service must still enter the foreground.
        if (!hasNotificationPermission()) {
            Log.w(TAG, "Notification permission not granted, starting without notifications");
        }
        startForeground(NOTIFICATION_ID, notificationBuilder.build());

        // Start the actual transfer with silent callback implementation
        DataTransferManager.SyncAndUpdateSilentForService(this, new DataTransferManager.DataTransferCallback() {
            @Override
            public void onTransferProgress(DataTransferManager.TransferStatus status, int current, int total) {
                // After a stop request the transfer cannot be halted, but it no longer posts the
                // ongoing notification that the destroyed service would leave behind.
                if (!isTransferRunning)
                    return;
                // Status is recorded only while running; after a stop, the early return leaves
                // currentStatus unchanged.
                currentStatus = status;
                updateNotification(status, current, total);
                broadcastProgress(status, current, total);
            }

            @Override
            public void onTransferCompleted(boolean success, String message, DataTransferManager.TransferStatistics statistics) {
                // Cleared before the delayed stop is scheduled so that its check sees the transfer
                // as finished.
                isTransferRunning = false;
                updateNotificationCompleted(success, message);
                broadcastCompleted(success, message, statistics);

                // Stop service after delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTransferRunning) {
                            stopSelf();
                        }
                    }
                }, 3000); // 3 seconds delay
            }
        });
    }

    /**
     * Stop the data transfer process (if possible)
     */
    private void stopDataTransfer() {
        Log.d(TAG, "Stopping data transfer");
        // Only the flag and the service stop here; the work already handed to DataTransferManager
        // keeps running.
        isTransferRunning = false;
        stopSelf();
    }

    /**
     * Update the ongoing notification with current progress
     */
    private void updateNotification(DataTransferManager.TransferStatus status, int current, int total) {
        // Without the permission, posting would show nothing, so the builder is left untouched.
        if (!hasNotificationPermission()) {
            return; // Can't update notification without permission
        }

        String title = "Data Transfer";
        String text = getStatusText(status);
        String bigText = getDetailText(status, current, total);

        // Calculate progress percentage
        int progress = calculateProgress(status, current, total);

        notificationBuilder
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text + "\n" + bigText))
                .setProgress(100, progress, status == DataTransferManager.TransferStatus.SYNCING_FAVORITES);

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Update notification when transfer completes
     */
    private void updateNotificationCompleted(boolean success, String message) {
        if (!hasNotificationPermission()) {
            return; // Can't update notification without permission
        }

        String title = success ? "Transfer Completed" : "Transfer Failed";

        notificationBuilder
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setProgress(0, 0, false) // Remove progress bar
                .setOngoing(false); // Allow dismissal

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Get human-readable status text
     */
    private String getStatusText(DataTransferManager.TransferStatus status) {
        switch (status) {
            case NOT_STARTED: return "Ready to transfer";
            case STARTED: return "Starting transfer...";
            case SYNCING_FAVORITES: return "Syncing favorites";
            case DOWNLOADING: return "Downloading data";
            case UPLOADING: return "Uploading to WeTrek";
            case COMPLETED_OK: return "Transfer completed successfully";
            case COMPLETED_ERRORS: return "Transfer completed with errors";
            default: return "Processing...";
        }
    }

    /**
     * Get detailed status text with progress info
     */
    private String getDetailText(DataTransferManager.TransferStatus status, int current, int total) {
        // current is zero-based and shown plus one: current 0 with total 5 gives "item 1 of 5". A
        // total of zero or less falls back to a text without numbers.
        switch (status) {
            case SYNCING_FAVORITES:
                return "Preparing data for transfer";
            case DOWNLOADING:
                if (total > 0) {
                    return String.format("Downloading item %d of %d", current + 1, total);
                }
                return "Downloading...";
            case UPLOADING:
                if (total > 0) {
                    return String.format("Uploading item %d of %d", current + 1, total);
                }
                return "Uploading...";
            case COMPLETED_OK:
                return "All data has been transferred";
            case COMPLETED_ERRORS:
                return "Some items may not have been transferred";
            default:
                return "";
        }
    }

    /**
     * Calculate progress percentage for notification
     */
    private int calculateProgress(DataTransferManager.TransferStatus status, int current, int total) {
        // Overall progress through all phases
        switch (status) {
            case NOT_STARTED: return 0;
            case STARTED: return 0;
            case SYNCING_FAVORITES: return 0;
            case DOWNLOADING:
                if (total > 0) {
                    return (current * 50) / total; // Downloads are first 50%
                }
                return 25;
            case UPLOADING:
                if (total > 0) {
                    return 50 + (current * 50) / total; // Uploads are second 50%
                }
                return 75;
            case COMPLETED_OK:
            case COMPLETED_ERRORS:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * Send progress broadcast to any listening activities
     */
    private void broadcastProgress(DataTransferManager.TransferStatus status, int current, int total) {
        Intent intent = new Intent(BROADCAST_PROGRESS);
        // Sent as the enum name, so receivers must convert it back with TransferStatus.valueOf.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_CURRENT, current);
        intent.putExtra(EXTRA_TOTAL, total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Send completion broadcast to any listening activities
     */
    private void broadcastCompleted(boolean success, String message, DataTransferManager.TransferStatistics statistics) {
        // statistics is dereferenced directly, so the manager must pass a non-null object; null
        // would throw a NullPointerException here.
        Intent intent = new Intent(BROADCAST_COMPLETED);
        intent.putExtra(EXTRA_SUCCESS, success);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_UPLOADED_TRACKS, statistics.uploadedTracks);
        intent.putExtra(EXTRA_UPLOADED_POIS, statistics.uploadedPois);
        intent.putExtra(EXTRA_SKIPPED_TRACKS, statistics.skippedTracks);
        intent.putExtra(EXTRA_SKIPPED_POIS, statistics.skippedPois);
        intent.putExtra(EXTRA_FAILED_TRACKS, statistics.failedTracks);
        intent.putExtra(EXTRA_FAILED_POIS, statistics.failedPois);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "DataTransferService destroyed");

        // Cancel any ongoing notifications
        if (notificationManager != null) {
            // Removes the notification so that it does not outlive the service, including the
            // completed one.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Check if we have notification permission (Android 13+)
     * @return true if notifications are allowed, false otherwise
     */
    private boolean hasNotificationPermission() {
        // TIRAMISU is API 33, where POST_NOTIFICATIONS became a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ requires explicit permission for notifications
            return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        // Below Android 13, notifications are allowed by default
        return true;
    }

    /**
     * Check if the data transfer is currently running
     */
    public boolean isTransferRunning() {
        // Read by bound clients; it turns false on completion or after a stop request.
        return isTransferRunning;
    }

    /**
     * Check if notifications are enabled and available for this service
     * @return true if notifications can be posted
     */
    public boolean areNotificationsEnabled() {
        return hasNotificationPermission();
    }

    /**
     * Get the current transfer status
     */
    public DataTransferManager.TransferStatus getCurrentStatus() {
        // After completion this still returns the last progress status, because
        // onTransferCompleted does not update it.
        return currentStatus;
    }
}
