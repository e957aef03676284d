// Stand-in for iielse ImageViewer's ImageViewerBuilder (com.github.iielse:imageviewer, not served): show()
// opens a full-screen dialog fragment paging horizontally through the DataProvider's photos, each loaded
// from Photo.getUri() with Glide, starting at the photo whose id is initKey, under the overlay's view; a long
// press on a photo goes to the OnPhotoLongClickListener set, if any. preLoad() puts the photos in Glide's cache.
package com.github.iielse.imageviewer;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.iielse.imageviewer.core.DataProvider;
import com.github.iielse.imageviewer.core.OverlayCustomizer;
import com.github.iielse.imageviewer.core.Photo;
import com.github.iielse.imageviewer.core.Transformer;

import java.util.List;

public class ImageViewerBuilder {
    private final FragmentActivity context;
    private final FragmentManager fragmentManager;
    private final OverlayCustomizer overlayCustomizer;
    private final DataProvider dataProvider;
    /**
     * Kept but never read in this stub, so photos open and close with no transition, unlike the
     * library, which uses the view this Transformer returns to animate a photo out of its
     * thumbnail and back.
     */
    private final Transformer transformer;
    private final long initKey;
    private OnPhotoLongClickListener onPhotoLongClickListener;

    public interface OnPhotoLongClickListener {
        void onLongClick(Photo photo);
    }

    public ImageViewerBuilder(FragmentActivity context, FragmentManager fragmentManager,
                              OverlayCustomizer overlayCustomizer, DataProvider dataProvider,
                              Transformer transformer, long initKey) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.overlayCustomizer = overlayCustomizer;
        this.dataProvider = dataProvider;
        this.transformer = transformer;
        this.initKey = initKey;
    }

    public void setOnPhotoLongClickListener(OnPhotoLongClickListener listener) {
        this.onPhotoLongClickListener = listener;
    }

    /** Loads the provider's photos into Glide's cache ahead of a show(). */
    public void preLoad() {
        for (Photo photo : dataProvider.loadInitial()) {
            Glide.with(context).load(photo.getUri()).preload();
        }
    }

    public void show() {
        ViewerDialogFragment fragment = new ViewerDialogFragment();
        fragment.builder = this;
        fragment.show(fragmentManager, "ImageViewerDialogFragment");
    }

    public static class ViewerDialogFragment extends DialogFragment {
        ImageViewerBuilder builder;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                // Recreated by the system without its builder: nothing to show.
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            if (builder == null) {
                return dialog;
            }
            List<Photo> photos = builder.dataProvider.loadInitial();
            FrameLayout root = new FrameLayout(builder.context);
            root.setBackgroundColor(Color.BLACK);
            RecyclerView pager = new RecyclerView(builder.context);
            pager.setLayoutManager(new LinearLayoutManager(builder.context, RecyclerView.HORIZONTAL, false));
            new PagerSnapHelper().attachToRecyclerView(pager);
            pager.setAdapter(new PhotoAdapter(photos, builder.onPhotoLongClickListener));
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).id() == builder.initKey) {
                    pager.scrollToPosition(i);
                }
            }
            root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View overlay = builder.overlayCustomizer != null ? builder.overlayCustomizer.provideView(root) : null;
            if (overlay != null) {
                root.addView(overlay);
            }
            dialog.setContentView(root);
            return dialog;
        }
    }

    private static class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Photo> photos;
        private final OnPhotoLongClickListener onLongClick;

        PhotoAdapter(List<Photo> photos, OnPhotoLongClickListener onLongClick) {
            this.photos = photos;
            this.onLongClick = onLongClick;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Photo photo = photos.get(position);
            Glide.with(holder.itemView).load(photo.getUri()).into((ImageView) holder.itemView);
            holder.itemView.setOnLongClickListener(onLongClick == null ? null : v -> {
                onLongClick.onLongClick(photo);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
