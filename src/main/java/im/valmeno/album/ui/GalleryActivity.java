/*
 * Shows a swipeable full-screen preview of album images taken from the shared AlbumManager.
 * preInit reads the launch flags from the intent extras, and initView uses them to pick which list
 * to show. initListener builds the pager adapter over that list and opens it at the requested
 * page, so it relies on previewFiles having been set by initView. Each page loads its image with
 * Glide at a fixed size derived from the screen, and the top bar offers back and complete buttons.
 */
package im.valmeno.album.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.viewpager.widget.ViewPager;

import cn.valmeno.xrb.base.ui.activity.KBUIActivity;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import im.valmeno.album.R;
import im.valmeno.album.adapter.PreviewAdapter;
import im.valmeno.album.bean.AlbumFile;
import im.valmeno.album.bean.AlbumFolder;
import im.valmeno.album.model.AlbumManager;

import java.util.ArrayList;

public class GalleryActivity extends KBUIActivity {

    private QMUITopBarLayout topBar;
    private ViewPager viewPager;
    private AppCompatCheckBox checkBox;

    private AlbumManager albumManager;
    private boolean allPreview;
    private int currentPosition;
    /**
     * Holds either every file of the current folder or only the checked files, as chosen in
     * initView.
     */
    public ArrayList<AlbumFile> previewFiles;

    @Override
    protected void initData() {
        initTopBar();
        viewPager = findViewById(R.id.view_pager);

        TextView tvDuration = findViewById(R.id.tv_duration);
        checkBox = findViewById(R.id.check_box);

    }

    @Override
    protected void preInit() {
        super.preInit();
        albumManager = AlbumManager.getInstance();
        Bundle extras = getIntent().getExtras();
        // Without extras the defaults stand: allPreview stays false and currentPosition stays 0,
        // so the checked files are shown starting from the first page.
        if (extras == null) {
            return;
        }

        boolean isCanEdit = extras.getBoolean("is_can_edit", true);
        int limitCount = extras.getInt("limit_count");
        // all_preview chooses between the whole current folder and the checked files;
        // current_position is the page opened first and defaults to 0.
        allPreview = extras.getBoolean("all_preview", false);
        currentPosition = extras.getInt("current_position", 0);

    }

    @Override
    protected void initListener() {

        // ColorStateList uses the first state set that matches, so the checked entry must come
        // before the empty array, which matches every state; the check box and its text use the
        // app colour when checked and grey otherwise.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                ContextCompat.getColor(this, R.color.kb_app_color),
                Color.parseColor("#D8D8D8")
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
        checkBox.setTextColor(colorStateList);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
            }
        });

        // Preview images are requested at the screen width and at the height left below the status
        // bar and top bar; a 1080x1920 screen with a 72 px status bar and a 168 px bar gives
        // 1080x1680.
        int screenWidth = QMUIDisplayHelper.getScreenWidth(this);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(this);
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight((Context) this);
        float barHeight = getResources().getDimension(R.dimen.topbar_height);

        PreviewAdapter<AlbumFile> previewAdapter = new PreviewAdapter<AlbumFile>(this, previewFiles) {
            @Override
            protected void loadPreview(final ImageView imageView,
                             final AlbumFile albumFile, final int maxWidth) {
                // The same default drawable is shown while the image loads and when loading fails.
                int loadingAndFailed = R.drawable.icon_default_avatar_spuare;
                Glide.with(imageView.getContext())
                   .applyDefaultRequestOptions(new RequestOptions().placeholder(loadingAndFailed).error(loadingAndFailed)
                             .override(screenWidth, (int) (screenHeight - statusBarHeight - barHeight)))
                   .load(albumFile.getPath())
                   .into(imageView);

            }
        };
        // Both listeners act on the pager's current item, not on a position carried by the clicked
        // view.
        previewAdapter.setPreviewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                previewAt(viewPager.getCurrentItem());
            }
        });
        previewAdapter.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                editAt(viewPager.getCurrentItem());

            }
        });

        // Larger lists keep more pages alive on each side of the current one: 5 files give a limit
        // of 3, 3 files give 2, and 2 or fewer keep the pager's default.
        if (previewAdapter.getCount() > 3) {
            viewPager.setOffscreenPageLimit(3);
        } else if (previewAdapter.getCount() > 2) {
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(previewAdapter);
        // The adapter is set first, so the requested position exists in the pager when it is
        // selected.
        viewPager.setCurrentItem(currentPosition);

    }

    protected void initTopBar() {
        //顶部栏
        topBar = findViewById(R.id.topbar);
        topBar.setTitle(R.string.choose_image_video);
        // The top bar gets a transparent gradient background and a back button that finishes the
        // screen; the complete button is registered under the id top_right_btn_ok.
        topBar.setBackground(ColorUtil.createGradient(Color.TRANSPARENT));
        topBar.addLeftBackImageButton()
              .setOnClickListener(v -> finish());
        topBar.addRightTextButton(R.string.kb_common_complete, R.id.top_right_btn_ok);

    }


    @Override
    protected void initView() {
        super.initView();
        // With allPreview set, the folder at the manager's current folder index supplies the list,
        // so that index must be valid for getAlbumFolders().
        if (allPreview) {
            int currentFolderPosition = albumManager.getCurrentFolderPosition();
            AlbumFolder currentFolder = albumManager.getAlbumFolders().get(currentFolderPosition);
            previewFiles = currentFolder.getAlbumFiles();

        } else {
            previewFiles = albumManager.getCheckedAlbumFiles();
        }

        int checkedAlbumFileSize = albumManager.getCheckedAlbumFiles().size();

    }

    @Override
    public int isWindowTranslucent() {
        // Returns the layout resource of the gallery screen.
        return R.layout.album_activity_gallery;
    }

    private void previewAt(int position) {


    }

    private void editAt(int position) {


    }

}
