/*
 * Downloads an update APK while showing progress in a notification, then hands the file to the
 * system installer. onStartCommand takes the file name and URL from the intent, prepares the
 * target file, posts a custom notification and starts the request; the listener from
 * createDownloadCallback updates that notification as bytes arrive, and on success or failure
 * finishDownload puts it in a dismissable final state and stops the service. Every update reuses
 * one notification id, the layout resource id, and shares the remoteViews, builder and manager
 * fields, so showNotification has to run before any callback fires.
 */
package cn.valmeno.xrb.mine.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.http.HttpClientFactory;
import cn.valmeno.xrb.base.service.utils.FileUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.mine.R;

import im.valmeno.httpmanager.HttpException;
import im.valmeno.httpmanager.HttpManager;
import im.valmeno.httpmanager.HttpResult;
import im.valmeno.httpmanager.RequestListener;
import im.valmeno.httpmanager.RequestParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下载服务
 */
public class DownloadService extends Service {

    /**
     * Cleared when the server reports no content length, after which progress callbacks are
     * ignored for the rest of that download.
     */
    private boolean downloading = true;
    private Notification notification;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private android.widget.RemoteViews remoteViews;
    private PendingIntent pendingIntent;

    private static String downloadUrl;

    private String fileName;
    private static int statusSuccess = 1;
    private static int statusFailed = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can pass when it restarts the service, starts nothing.
        if (null != intent) {
            fileName = intent.getStringExtra("Key_Name");
            downloadUrl = intent.getStringExtra("Key_Down_Url");
            intent.getStringExtra("downloadPath");
            FileUtils.initDownloadDir(this);
            FileUtils.createDownloadFile(fileName);
            File targetFile = FileUtils.targetFile;
            // The notification is posted before the request starts because every callback writes
            // to remoteViews and notificationManager, which showNotification creates.
            showNotification();
            startDownload(downloadUrl, targetFile);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onDownloadComplete(File file) {
        // The progress notification is removed through its id before the installer opens.
        notificationManager.cancel(R.layout.download_flie_notification_item);
        installApk(this, file);
    }

    public void showNotification() {
        // The custom layout starts at 0% with an empty bar whose maximum is 100, and the time
        // shown as HH:mm, e.g. 14:05.
        remoteViews = new RemoteViews(getPackageName(), R.layout.download_flie_notification_item);
        remoteViews.setTextViewText(R.id.notificationTitle, fileName);
        remoteViews.setTextColor(R.id.notificationTitle, Color.BLACK);
        remoteViews.setTextViewText(R.id.notificationDownStatus, "正在下载");
        remoteViews.setTextColor(R.id.notificationDownStatus, Color.BLACK);
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        remoteViews.setTextColor(R.id.notificationPercent, Color.BLACK);
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        remoteViews.setTextViewText(R.id.notificationTime, time);
        remoteViews.setTextColor(R.id.notificationTime, Color.BLACK);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification must name a channel, so one is created here; it is high
        // importance but silent, without lights or vibration, so progress updates do not alert the
        // user each time. Older versions use the builder without a channel and setContent for the
        // same layout.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "kb_download_notification_channel";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "下载通知", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.kb_launcher)
                    .setTicker(fileName)
                    .setWhen(AppContext.getCurrentTime())
                    .setContentTitle("下载")
                    .setContentText("正在下载中")
                    .setCustomContentView(remoteViews);
        } else {
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.kb_launcher)
                    .setTicker(fileName)
                    .setWhen(AppContext.getCurrentTime())
                    .setContentTitle("下载")
                    .setContentText("正在下载中")
                    .setContent(remoteViews);
        }
        notification = notificationBuilder.build();
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the download
        // runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(R.layout.download_flie_notification_item, notification);
    }


    public void setupNotificationIntent() {
        // Sets auto-cancel and a content intent on the builder; this must happen before
        // finishDownload, which rebuilds the notification from the builder, or these settings
        // would not appear.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
    }

    public void startDownload(String url, File file) {
        // Each start resets the flag, so a new download shows progress again even if an earlier
        // one had no known length.
        downloading = true;
        HttpManager httpManager = HttpClientFactory.getSslClient(getApplicationContext());
        RequestListener callback = createDownloadCallback(file);
        enqueueDownload(url, httpManager, file.getAbsolutePath(), callback);
    }

    private void enqueueDownload(String url, HttpManager httpManager, String path, RequestListener callback) {
        RequestParams requestParams = new RequestParams();
        // The file goes to the target's absolute path, with a RequestParams on which nothing is
        // set.
        httpManager.download(url, path, requestParams, callback);
    }

    public RequestListener createDownloadCallback(File file) {
        return new RequestListener<File>() {

            int percent = 0;
            int lastPercent = 0;

            @Override
            public void onProgress(long total, long current) {
                QtLog.logInfo("下载进度", String.format("total = %d,current = %s", total, current));
                if (downloading) {
                    // A total of -1 means the length is unknown: the percent text and the bar are
                    // hidden once, and clearing the flag stops further updates.
                    if (total == -1) {
                        downloading = false;
                        remoteViews.setViewVisibility(R.id.notificationPercent, View.INVISIBLE);
                        remoteViews.setViewVisibility(R.id.notificationProgress, View.INVISIBLE);
                        notificationManager.notify(R.layout.download_flie_notification_item, notification);
                    } else {
                        // For total 1000 and current 257, percent is 25; when current equals total
                        // the previous value is kept, and a notification is posted only when
                        // percent grows, so it refreshes at most once per percent point.
                        if (current < total) {
                            percent = (int) (((double) current) / total * 100);
                        }
                        if (percent > 0 && percent <= 100 && percent > lastPercent) {
                            lastPercent = percent;
                            remoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
                            remoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
                            notificationManager.notify(R.layout.download_flie_notification_item, notification);
                        }
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(HttpResult<File> httpResult) {
                // The notification is put into its final state before onDownloadComplete cancels
                // it and opens the installer.
                finishDownload(statusSuccess);
                onDownloadComplete(file);
            }

            @Override
            public void onError(HttpException exception, String s) {
                setupNotificationIntent();
                finishDownload(statusFailed);
            }
        };
    }

    public void finishDownload(int stats) {
        // Rebuilt from the builder so settings made after showNotification, such as the failure
        // content intent, take effect; AUTO_CANCEL replaces the ongoing flag so the final
        // notification can be dismissed.
        notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        remoteViews.setTextViewText(R.id.notificationTitle, fileName);
        // Failure keeps the status line reading 下载失败 and hides the bar, success hides both, and
        // the percent text is hidden in either case.
        if (stats == statusFailed) {
            remoteViews.setTextViewText(R.id.notificationDownStatus, "下载失败");
            remoteViews.setViewVisibility(R.id.notificationProgress, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.notificationDownStatus, View.GONE);
            remoteViews.setViewVisibility(R.id.notificationProgress, View.GONE);
        }
        remoteViews.setViewVisibility(R.id.notificationPercent, View.GONE);
        notificationManager.notify(R.layout.download_flie_notification_item, notification);
        stopSelf();
    }


    public void installApk(Context context, File file) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        Uri uri;
        // From Android N, file URIs handed to another app throw FileUriExposedException, so a
        // content URI comes from a FileProvider whose authority is the package name plus
        // .provider; the grant flags let the installer read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider",
                    file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);

    }
}
