/*
 * Queries the MediaStore for images, videos or both on an io thread, groups the rows into folders,
 * and delivers them on the main thread. It passes the folders, together with an empty selection
 * list, both to AlbumManager and to the listener. Each load disposes the previous one, so only the
 * latest result arrives. A failed query still delivers the "all" folder, empty, so callers always
 * get a result. The first folder holds every file; the rest hold one bucket each.
 */
package im.valmeno.album.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import im.valmeno.album.R;
import im.valmeno.album.bean.AlbumFile;
import im.valmeno.album.bean.AlbumFolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images and/or videos from the MediaStore off the main thread and hands them
 * back by folder: the first folder holds every file, the others one bucket each, newest first.
 */
public class AlbumLoader {

    public interface LoadListener {
        void onLoaded(List<AlbumFolder> folders, List<AlbumFile> selection);
    }

    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    private final Context context;
    private LoadListener loadListener;
    /**
     * The subscription of the running load; cancel disposes it.
     */
    private Disposable loading;

    public AlbumLoader(Context context) {
        // Keeps the application context, so a running query holds no activity.
        this.context = context.getApplicationContext();
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void loadImages(boolean filterGif) {
        load(true, false, filterGif, R.string.album_all_images);
    }

    public void loadVideos() {
        load(false, true, false, R.string.album_all_videos);
    }

    public void loadAll() {
        load(true, true, false, R.string.album_all_images_videos);
    }

    public void cancel() {
        if (loading != null) {
            loading.dispose();
        }
    }

    private void load(boolean images, boolean videos, boolean filterGif, int allName) {
        // Disposes any earlier load, so a slower earlier result cannot arrive after a newer one.
        cancel();
        loading = Observable.fromCallable(() -> {
            List<AlbumFile> files = new ArrayList<>();
            if (images) {
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MEDIA_TYPE_IMAGE, filterGif, files);
            }
            if (videos) {
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MEDIA_TYPE_VIDEO, false, files);
            }
            return group(files, context.getString(allName));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(folders -> {
            // A new empty selection for each load; AlbumManager and the listener receive the same
            // list instance.
            ArrayList<AlbumFile> selection = new ArrayList<>();
            AlbumManager.getInstance().setLoaded(folders, selection);
            if (loadListener != null) {
                loadListener.onLoaded(folders, selection);
            }
        }, error -> {
            // On failure, grouping an empty list gives only the empty "all" folder.
            List<AlbumFolder> folders = group(new ArrayList<>(), context.getString(allName));
            ArrayList<AlbumFile> selection = new ArrayList<>();
            AlbumManager.getInstance().setLoaded(folders, selection);
            if (loadListener != null) {
                loadListener.onLoaded(folders, selection);
            }
        });
    }

    private void query(Uri uri, int mediaType, boolean filterGif, List<AlbumFile> files) {
        // The order of these columns is what the index reads below depend on: 0 path, 1 name, 2
        // bucket, up to 7 height. Videos add duration at 8.
        String[] columns = mediaType == MEDIA_TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        // When filterGif is set, GIFs are excluded through a bound argument on the MIME type.
        String selection = filterGif ? MediaStore.MediaColumns.MIME_TYPE + " != ?" : null;
        String[] args = filterGif ? new String[]{"image/gif"} : null;
        // Rows arrive newest-added first. A null cursor adds nothing, and the cursor is closed
        // when the block ends.
        try (Cursor cursor = context.getContentResolver().query(uri, columns, selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                AlbumFile file = new AlbumFile();
                file.setPath(cursor.getString(0));
                file.setName(cursor.getString(1));
                file.setFolderName(cursor.getString(2));
                file.setTimestamp(cursor.getLong(3));
                file.setSize(cursor.getLong(4));
                file.setMimeType(cursor.getString(5));
                file.setWidth(cursor.getInt(6));
                file.setHeight(cursor.getInt(7));
                file.setMediaType(mediaType);
                if (mediaType == MEDIA_TYPE_VIDEO) {
                    file.setDuration(cursor.getLong(8));
                }
                files.add(file);
            }
        }
    }

    private static List<AlbumFolder> group(List<AlbumFile> files, String allName) {
        // Images and videos come from separate queries, each sorted on its own, so the merged list
        // is put in AlbumFile's own order before grouping.
        Collections.sort(files);
        AlbumFolder all = new AlbumFolder(allName);
        // Insertion order keeps buckets in the order their first file appears. Example: files from
        // Camera, Screenshots, Camera give [all(3), Camera(2), Screenshots(1)].
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        for (AlbumFile file : files) {
            all.getAlbumFiles().add(file);
            // A file with no bucket name is placed in a bucket named "".
            String name = file.getFolderName() == null ? "" : file.getFolderName();
            AlbumFolder folder = buckets.get(name);
            if (folder == null) {
                folder = new AlbumFolder(name);
                buckets.put(name, folder);
            }
            folder.getAlbumFiles().add(file);
        }
        List<AlbumFolder> folders = new ArrayList<>();
        // The "all" folder always comes first, even when there are no files.
        folders.add(all);
        folders.addAll(buckets.values());
        return folders;
    }
}
