package im.valmeno.album.bean;

import java.util.ArrayList;

/** A folder (bucket) of the device's media, or the folder of all files. */
public class AlbumFolder {

    private final String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }
}
