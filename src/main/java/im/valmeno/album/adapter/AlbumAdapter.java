/*
 * Builds the grid from the list given to setAlbumFiles, with an extra leading camera cell when
 * allowCamera is true. A file cell shows its image through Glide, plus a check box in
 * multiple-choice mode, tinted with themeColor when checked. Adapter positions are turned into
 * file indexes by subtracting cameraCells(), both when binding and when calling the listeners. The
 * listeners are looked up when a tap happens, so they can be set after the holders exist.
 */
package im.valmeno.album.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import im.valmeno.album.OnCameraClickListener;
import im.valmeno.album.OnItemCheckListener;
import im.valmeno.album.OnItemClickListener;
import im.valmeno.album.R;
import im.valmeno.album.bean.AlbumFile;
import im.valmeno.album.bean.AlbumParameters;

import java.util.List;

/**
 * The album grid: the camera cell first when allowed, then the folder's files. Positions handed
 * to the listeners are indexes into the files.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_FILE = 2;

    private final LayoutInflater inflater;
    private final boolean allowCamera;
    private final int choiceMode;
    /**
     * Read in onCreateViewHolder, so it must be set before the first cells are created; holders
     * made earlier keep the old tint.
     */
    private int themeColor;
    /**
     * Held by reference and not copied; null counts as no files.
     */
    private List<AlbumFile> albumFiles;
    private OnCameraClickListener cameraClickListener;
    private OnItemCheckListener checkedClickListener;
    private OnItemClickListener itemClickListener;

    public AlbumAdapter(Context context, boolean allowCamera, int choiceMode) {
        this.inflater = LayoutInflater.from(context);
        this.allowCamera = allowCamera;
        this.choiceMode = choiceMode;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setAlbumFiles(List<AlbumFile> albumFiles) {
        this.albumFiles = albumFiles;
    }

    public void setCameraClickListener(OnCameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public void setCheckedClickListener(OnItemCheckListener checkedClickListener) {
        this.checkedClickListener = checkedClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The number of cells in front of the files: 1 with the camera, 0 without.
     */
    private int cameraCells() {
        return allowCamera ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Example: with the camera allowed and 10 files, the count is 11.
        return cameraCells() + (albumFiles == null ? 0 : albumFiles.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the camera cell, and only when it is allowed.
        return position < cameraCells() ? TYPE_CAMERA : TYPE_FILE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA) {
            View view = inflater.inflate(R.layout.item_album_content_button, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            view.setOnClickListener(v -> {
                // Passes the adapter position, which is 0 while the camera cell is shown.
                if (cameraClickListener != null) cameraClickListener.onCameraClick(v, holder.getAdapterPosition());
            });
            return holder;
        }
        View view = inflater.inflate(R.layout.item_album_content_image, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        AppCompatCheckBox checkBox = view.findViewById(R.id.check_box);
        // The check box appears only in multiple-choice mode; in single mode, a tap on the cell is
        // the only way to choose.
        checkBox.setVisibility(choiceMode == AlbumParameters.MODE_MULTIPLE ? View.VISIBLE : View.GONE);
        // The empty state set matches every other state, so an unchecked box is white.
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{themeColor, Color.WHITE}));
        checkBox.setOnClickListener(v -> {
            // Example: with the camera shown, adapter position 5 becomes file index 4. If the
            // holder has no adapter position at that moment, RecyclerView returns -1 and the value
            // passed on is negative.
            if (checkedClickListener != null) checkedClickListener.onCheckedClick(checkBox, holder.getAdapterPosition() - cameraCells());
        });
        view.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition() - cameraCells());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The camera cell has no data to bind.
        if (getItemViewType(position) == TYPE_CAMERA) {
            return;
        }
        // Uses the same offset as the listeners, so bound data and reported indexes agree.
        AlbumFile albumFile = albumFiles.get(position - cameraCells());
        ImageView imageView = holder.itemView.findViewById(R.id.iv_album_content_image);
        Glide.with(imageView).load(albumFile.getPath()).centerCrop().into(imageView);
        AppCompatCheckBox checkBox = holder.itemView.findViewById(R.id.check_box);
        checkBox.setChecked(albumFile.isChecked());
    }
}
