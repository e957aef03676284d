/*
 * Adapts a list of files to a ViewPager, one inflated page per file. The subclass's loadPreview
 * puts the file into the page's image, given the container's width as the limit. The listeners are
 * looked up when a gesture happens, so they can be set or changed at any time. Each page view is
 * itself the key object returned to the pager.
 */
package im.valmeno.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import im.valmeno.album.R;

import java.util.List;

/**
 * One page per file; subclasses load the file into the page's image. A tap on the image calls the
 * preview listener, a long press the edit listener.
 */
public abstract class PreviewAdapter<T> extends PagerAdapter {

    private final Context context;
    private final List<T> previewFiles;
    private View.OnClickListener previewClickListener;
    private View.OnClickListener editClickListener;

    public PreviewAdapter(Context context, List<T> previewFiles) {
        this.context = context;
        this.previewFiles = previewFiles;
    }

    public void setPreviewClickListener(View.OnClickListener previewClickListener) {
        this.previewClickListener = previewClickListener;
    }

    public void setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    protected abstract void loadPreview(ImageView imageView, T item, int maxWidth);

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return previewFiles == null ? 0 : previewFiles.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_preview_image, container, false);
        ImageView imageView = page.findViewById(R.id.iv_gallery_preview_image);
        imageView.setOnClickListener(v -> {
            if (previewClickListener != null) previewClickListener.onClick(v);
        });
        imageView.setOnLongClickListener(v -> {
            if (editClickListener != null) editClickListener.onClick(v);
            // The long press is consumed only when an edit listener is set.
            return editClickListener != null;
        });
        // The container's width is 0 until it has been laid out, so loadPreview can receive 0 as
        // maxWidth.
        loadPreview(imageView, previewFiles.get(position), container.getWidth());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
