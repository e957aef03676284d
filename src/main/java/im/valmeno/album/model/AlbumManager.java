package im.valmeno.album.model;

import im.valmeno.album.bean.AlbumFile;
import im.valmeno.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * What the running album holds: the folders AlbumLoader found, the folder on show and the files
 * checked so far. AlbumActivity sets it up and releases it; GalleryActivity reads it.
 */
public final class AlbumManager {

    private static final AlbumManager INSTANCE = new AlbumManager();

    private boolean running;
    private int currentFolder;
    private List<AlbumFolder> albumFolders = new ArrayList<>();
    private ArrayList<AlbumFile> checkedAlbumFiles = new ArrayList<>();

    private AlbumManager() {
    }

    public static AlbumManager getInstance() {
        return INSTANCE;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setCurrentFolder(int currentFolder) {
        this.currentFolder = currentFolder;
    }

    public int getCurrentFolderPosition() {
        return currentFolder;
    }

    public List<AlbumFolder> getAlbumFolders() {
        return albumFolders;
    }

    public ArrayList<AlbumFile> getCheckedAlbumFiles() {
        return checkedAlbumFiles;
    }

    /** Called by AlbumLoader with what it loaded; the checked list starts empty. */
    void setLoaded(List<AlbumFolder> folders, ArrayList<AlbumFile> checked) {
        if (running) {
            albumFolders = folders;
            checkedAlbumFiles = checked;
        }
    }

    public void release() {
        running = false;
        currentFolder = 0;
        albumFolders = new ArrayList<>();
        checkedAlbumFiles = new ArrayList<>();
    }
}
