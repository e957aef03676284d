/*
 * Shows one image from the "url" extra full screen with pinch zoom and is reachable through the
 * route path below. preInit reads the URL, and initData binds the photo view and progress bar.
 * initListener attaches the zoom handler and shows the progress bar, and afterInit starts the
 * Glide load whose target hides the bar when the load ends. A tap on the picture or the view
 * closes the screen.
 */
package im.valmeno.album.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.base.ui.activity.KBUIActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import im.valmeno.album.R;
import im.valmeno.album.widget.photoview.AttacherImageView;
import im.valmeno.album.widget.photoview.PhotoViewAttacher;

@Route(path = "/album/large/picture/preview/index")
public class LargePicturePreviewActivity  extends KBUIActivity {

   private String imageUrl; //图片url
   private AttacherImageView photoView;
   private ProgressBar progressBar;

   @Override public void afterInit() {
      super.afterInit();
      // The load-failed icon serves as both placeholder and error drawable, and
      // DiskCacheStrategy.ALL caches both the original data and the decoded result on disk.
      Glide.with(this)
         .applyDefaultRequestOptions(new RequestOptions()
            .placeholder(R.drawable.icon_load_failed)
            .error(R.drawable.icon_load_failed))
         .load(imageUrl)
         .diskCacheStrategy(DiskCacheStrategy.ALL)
         .listener(new RequestListener<Drawable>() {
            @Override public boolean onLoadFailed(@Nullable final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
               QtLog.logError("异常");
               return false;
            }

            @Override public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
               return false;
            }
         })
         .into(new CustomTarget<Drawable>() {
            @Override public void onResourceReady(@NonNull final Drawable resource, @Nullable final Transition<? super Drawable> transition) {
               progressBar.setVisibility(View.GONE);
               photoView.setImageDrawable(resource);
            }

            // On failure Glide hands over the error drawable, here the load-failed icon, and it is
            // shown in place of the photo.
            @Override public void onLoadFailed(@Nullable final Drawable placeholder) {
               super.onLoadFailed(placeholder);
               progressBar.setVisibility(View.GONE);
               photoView.setImageDrawable(placeholder);
            }

            // Clearing leaves the last drawable in the view.
            @Override public void onLoadCleared(@Nullable final Drawable placeholder) {
            }
         });
   }

   @Override protected void initData() {
      photoView = findViewById(R.id.aiv_big_avator);
      progressBar = findViewById(R.id.progress_bar);
   }

   @Override protected void preInit() {
      super.preInit();
      imageUrl=getIntent().getStringExtra("url");
   }

   @Override protected void initListener() {
      //设置手势缩放,
      PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
      attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
         @Override public void onViewTap(final View view, final float x, final float y) {
            finish();
         }
      });

      //单击关闭图片
      attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
         @Override public void onPhotoTap(final View photoView, final float v, final float v1) {
            finish();
         }

         // Taps outside the picture do nothing.
         @Override public void onOutsidePhotoTap() {

         }
      });

      attacher.setOnLongClickListener(new View.OnLongClickListener() {
         // Returning false leaves the long press unconsumed.
         @Override public boolean onLongClick(final View v) {
            return false;
         }
      });
      photoView.setAttacher(attacher);

      // The bar stays visible until the target's ready or failed callback hides it.
      progressBar.setVisibility(View.VISIBLE);

   }

    @Override
    public int isWindowTranslucent() {
        return R.layout.album_activity_show_big_avator;
    }
}
