/*
 * Shows the album folders in a RecyclerView inside a focusable full-width PopupWindow. Each row
 * has the folder name with its file count, a radio button and the first file as cover. The adapter
 * reads the albumFolders list, which may be null until setAlbumFolders is called. A tap stores the
 * position in checked, redraws the rows, closes the popup and then calls the listener.
 */
package im.valmeno.album.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import im.valmeno.album.OnItemClickListener;
import im.valmeno.album.R;
import im.valmeno.album.bean.AlbumFolder;

import java.util.List;

/**
 * The list of folders shown from the bottom of the album; a tapped folder is handed to the
 * listener, marked as the current one, and the list closes.
 */
public class FolderPopupView extends PopupWindow {

    private final OnItemClickListener listener;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private List<AlbumFolder> albumFolders;
    /**
     * Position of the row with its radio button on. It starts at 0, so the first folder shows as
     * checked before any tap.
     */
    private int checked;

    public FolderPopupView(Context context, OnItemClickListener listener) {
        // The layout is inflated with no parent. The popup supplies the width (match parent) and
        // height (wrap content), and true makes it focusable.
        super(LayoutInflater.from(context).inflate(R.layout.album_pop_floder, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        RecyclerView recyclerView = getContentView().findViewById(R.id.rv_content_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_pop_folder, parent, false);
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
                };
                // The position is read from the holder when the tap happens, not when the view is
                // created, so a recycled view reports the row it currently shows.
                item.setOnClickListener(v -> select(v, holder.getAdapterPosition()));
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AlbumFolder folder = albumFolders.get(position);
                TextView title = holder.itemView.findViewById(R.id.tv_gallery_preview_title);
                // The title reads name(count), for example a folder "Camera" with 12 files shows
                // "Camera(12)".
                title.setText(folder.getName() + "(" + folder.getAlbumFiles().size() + ")");
                RadioButton check = holder.itemView.findViewById(R.id.rb_gallery_preview_check);
                // Only the row whose position equals checked is marked, so exactly one radio
                // button is on while checked is in range.
                check.setChecked(position == checked);
                ImageView cover = holder.itemView.findViewById(R.id.iv_gallery_preview_image);
                if (!folder.getAlbumFiles().isEmpty()) {
                    Glide.with(cover).load(folder.getAlbumFiles().get(0).getPath()).centerCrop().into(cover);
                }
            }

            @Override
            public int getItemCount() {
                // A null list counts as empty, so the popup can be built and shown before any
                // folders are set.
                return albumFolders == null ? 0 : albumFolders.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * The list is kept by reference and checked is not reset, so the mark stays on the same index
     * even if the new list is ordered differently.
     */
    public void setAlbumFolders(List<AlbumFolder> albumFolders) {
        this.albumFolders = albumFolders;
        adapter.notifyDataSetChanged();
    }

    /**
     * The popup is dismissed before the listener runs, so a listener that opens something else
     * does not have this popup on top of it. The view passed on is the tapped row.
     */
    private void select(View view, int position) {
        checked = position;
        adapter.notifyDataSetChanged();
        dismiss();
        listener.onItemClick(view, position);
    }
}
