/*
 * Lets the user pick photos or videos from the device's media folders in a grid, take a new photo
 * with the camera, or crop a single image, and returns the result to the calling screen. Setup
 * reads the album parameters from the launching intent, builds the top bar and grid, and asks for
 * storage permission. Only once permission is granted does the loader fill the folders and call
 * back into folder selection. Taps go to single-pick, multi-select or crop handling depending on
 * choice mode and type. The camera, crop and permission-settings screens report back through
 * onActivityResult before the activity finishes with its result.
 */
package im.valmeno.album.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.FileTypeUtils;
import cn.valmeno.xrb.base.service.utils.MediaScannerHelper;
import cn.valmeno.xrb.base.ui.activity.KBUIActivity;
import cn.valmeno.xrb.base.ui.helper.ColorUtil;
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration;
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper;
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView;
import cn.valmeno.xrb.file.service.util.FileHelper;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import im.valmeno.album.Album;
import im.valmeno.album.OnCameraClickListener;
import im.valmeno.album.OnItemCheckListener;
import im.valmeno.album.R;
import im.valmeno.album.adapter.AlbumAdapter;
import im.valmeno.album.api.facade.AlbumFacade;
import im.valmeno.album.bean.AlbumFile;
import im.valmeno.album.bean.AlbumFolder;
import im.valmeno.album.camera.ImageCameraRequest;
import im.valmeno.album.model.AlbumLoader;
import im.valmeno.album.model.AlbumManager;
import im.valmeno.album.util.FilePathUtils;
import im.valmeno.album.widget.FolderPopupView;
import im.valmeno.permission.QTPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state: albumFolders and selectedFiles stay null until the loader calls back.
 * currentFolderIndex chooses which folder's file list the adapter positions refer to.
 */
public class AlbumActivity extends KBUIActivity {

    protected QMUITopBarLayout topBar;
    private Button completeButton;
    private RecyclerView recyclerView;
    private LinearLayout bottomSheet;
    private AppCompatTextView switchDirView;
    private LinearLayout loadingLayout;

    private AlbumLoader albumLoader;
    private AlbumManager albumManager;
    private AlbumFacade albumFacade;
    private FolderPopupView folderPopup;

    private GridLayoutManager gridLayoutManager;
    private AlbumAdapter albumAdapter;

    private List<AlbumFolder> albumFolders;
    private List<AlbumFile> selectedFiles;

    /**
     * Index into albumFolders. 0 is the folder that openCamera treats as having no single parent
     * directory.
     */
    private int currentFolderIndex = 0;

    private MediaScannerHelper imageCacheManager;
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void preInit() {
        super.preInit();
        // Everything later reads the picker options through albumFacade, so this must run before
        // initTopBar and initListener use it. The intent must carry the "AlbumParameters" extra.
        albumFacade = new AlbumFacade(this, getIntent().getParcelableExtra("AlbumParameters"));
        // Choice type 3 picks an avatar, which goes through cropping
        if (albumFacade.getAlbumParameters().getChoiceType() == 3){
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        albumManager = AlbumManager.getInstance();
        // The shared manager is marked running here and released in onDestroy, so the two calls
        // bracket the activity's life.
        albumManager.setRunning(true);
    }

    @Override
    public void afterInit() {
        super.afterInit();
        albumLoader = new AlbumLoader(this);
        // The listener is set before requestPermissions so that a load started by the permission
        // callback always has somewhere to deliver.
        albumLoader.setLoadListener(new AlbumLoader.LoadListener() {
            @Override
            public void onLoaded(List<AlbumFolder> folders, List<AlbumFile> selection) {
                // Results that arrive while the activity is closing are dropped so views that are
                // going away are not touched.
                if (isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                albumFolders = folders;
                selectedFiles = selection;
                // Opens the first folder after every load. This needs at least one folder, since
                // selectFolder indexes the list directly.
                selectFolder(0);
            }
        });
        requestPermissions();
    }

    @Override
    public int isWindowTranslucent() {
        // Supplies the layout resource that the base activity inflates for this screen.
        return R.layout.album_activity_album;
    }

    @Override
    protected void initData() {
        // The top bar comes first because it creates completeButton, which initListener then
        // checks and wires.
        initTopBar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        bottomSheet = (LinearLayout) findViewById(R.id.ll_sheetBottom);
        switchDirView = (AppCompatTextView) findViewById(R.id.tv_switch_dir);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
    }

    @Override
    protected void initListener() {
        // The button found by id is the same one initTopBar added under top_right_btn_ok. It
        // starts disabled until updateCompleteButton sees a selection. In avatar mode it is hidden
        // but still not null.
        if (completeButton != null) {
            View complete = findViewById(R.id.top_right_btn_ok);
            complete.setEnabled(false);
            setThrottledClickListener(completeButton, v -> returnSelectedAlbums());
        }
        setThrottledClickListener(switchDirView, v -> showFolderPopup());

        gridLayoutManager = new GridLayoutManager(this, albumFacade.getColumnCount(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Spacing is added only when none exists yet, so running this again does not stack extra
        // 4dp gaps between cells.
        if (recyclerView.getItemDecorationCount() == 0) {
            GridSpacingItemDecoration.Builder builder = GridSpacingItemDecoration.newBuilder();
            builder.verticalSpacing(DensityUtils.dp2px(this, 4.0F));
            builder.horizontalSpacing(DensityUtils.dp2px(this, 4.0F));
            builder.includeEdge(true);
            recyclerView.addItemDecoration(builder.build());
        }

        // The camera tile and the click behaviour are set at construction from the parameters. The
        // adapter stays empty until showFolder gives it a folder's files.
        albumAdapter = new AlbumAdapter(this, albumFacade.getAlbumParameters().isAllowCamera(), albumFacade.getAlbumParameters().getChoiceMode());
        albumAdapter.setThemeColor(albumFacade.getAlbumParameters().getBoardThemeColor());
        albumAdapter.setCameraClickListener((OnCameraClickListener) (v, adapterPosition) -> openCamera());
        albumAdapter.setCheckedClickListener((OnItemCheckListener) (compoundButton, position) -> toggleSelection(compoundButton, position));
        albumAdapter.setItemClickListener((v, position) -> onItemChecked(v, position));

        recyclerView.setAdapter(albumAdapter);
        // The loading view stays visible until onLoaded hides it. Choice types with no loader
        // branch never hide it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void showFolderPopup() {
        // The popup is built once and reused. Its folder list is refreshed on every call, so it
        // reflects the latest load.
        if (folderPopup == null) {
            folderPopup = new FolderPopupView(this, (v, position) -> {
                currentFolderIndex = position;
                selectFolder(position);
            });
        }
        folderPopup.setAlbumFolders(albumFolders);
        // This guard keeps a second tap from showing the popup again while it is already open.
        if (!folderPopup.isShowing()) {
            folderPopup.showAtLocation(bottomSheet, Gravity.BOTTOM, 0, 0);
        }
    }

    protected void initTopBar() {
        topBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        ImageButton imageButton = topBar.addLeftBackImageButton();
        completeButton = topBar.addRightTextButton(R.string.kb_common_complete, R.id.top_right_btn_ok);
        // Avatar mode gets a plain white bar and hides the complete button, because picking an
        // image goes straight to cropping. Other modes get a white back icon over a gradient in
        // the board theme colour.
        if (albumFacade.getAlbumParameters().getChoiceType() == 3) {
            topBar.setTitle("更换头像").setTextColor(ContextCompat.getColor(this, R.color.text_color_030E2C_85));
            completeButton.setVisibility(View.GONE);
            topBar.setBackgroundColor(Color.WHITE);
        } else {
            imageButton.setColorFilter(0xFFFFFFFF);
            topBar.setTitle("添加照片");
            topBar.setBackground(ColorUtil.createGradient(albumFacade.getAlbumParameters().getBoardThemeColor()));
        }
        imageButton.setOnClickListener(v -> finish());
    }

    public void onItemChecked(View itemView, int position) {
        // Choice mode 2 picks the tapped file at once. Mode 1 toggles the item's own check box.
        // Any other mode throws.
        switch (albumFacade.getAlbumParameters().getChoiceMode()) {
            case 2: {
                selectItem(position);
                break;
            }
            case 1: {
                AppCompatCheckBox checkBox = itemView.findViewById(R.id.check_box);
                toggleCheckBox(checkBox, position);
                break;
            }
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    /**
     * The position must be a valid index into albumFolders. It is stored locally and in the
     * manager before the folder's files are shown.
     */
    private void selectFolder(int position) {
        currentFolderIndex = position;
        albumManager.setCurrentFolder(currentFolderIndex);
        AlbumFolder albumFolder = albumFolders.get(currentFolderIndex);
        showFolder(albumFolder);
    }

    /**
     * The check box has already changed state when this runs, so isChecked gives the new state. A
     * refused selection is undone by unchecking it again.
     */
    public void toggleSelection(CompoundButton compoundButton, int position) {
        AlbumFile albumFile = albumFolders.get(currentFolderIndex).getAlbumFiles().get(position);
        if (compoundButton.isChecked()) {
            int count = selectedFiles.size();
            int limitCount = albumFacade.getAlbumParameters().getLimitCount();
            // The limit is inclusive. With limit 9 and 9 files selected, a tenth check is refused
            // and the message is formatted with 9.
            if (count >= limitCount) {
                int msgResId;
                // The choice type only selects the wording of the limit message. Any type other
                // than 0, 1 or 2 throws here, type 3 included.
                switch (albumFacade.getAlbumParameters().getChoiceType()) {
                    case 0: {
                        msgResId = R.string.album_check_image_limit;
                        break;
                    }
                    case 1: {
                        msgResId = R.string.album_check_video_limit;
                        break;
                    }
                    case 2: {
                        msgResId = R.string.album_check_album_limit;
                        break;
                    }
                    default:
                        throw new AssertionError("This should not be the case.");
                }
                String str = this.getResources().getString(msgResId, limitCount);
                ToastHelper.showWarning(this, str);
                compoundButton.setChecked(false);
            } else {
                // Single files above 500 × 1024 × 1024 = 524,288,000 bytes are refused before they
                // enter the selection.
                if (albumFile.getSize() > 500L * 1024 * 1024) {
                    ToastHelper.showWarning(this, "附件大小超出上限，最多支持500M的单个文件");
                    compoundButton.setChecked(false);
                    return;
                }
                albumFile.setChecked(true);
                selectedFiles.add(albumFile);
                updateCompleteButton();
            }
        } else {
            // Unchecking is never refused. remove drops the first entry equal to this file.
            albumFile.setChecked(false);
            selectedFiles.remove(albumFile);
            updateCompleteButton();
        }
    }

    /**
     * Unlike toggleSelection, this runs on a tap on the item, before the box has changed. The code
     * sets the box itself, so a refused selection simply leaves it unchecked.
     */
    private void toggleCheckBox(AppCompatCheckBox compoundButton, int position) {
        AlbumFile albumFile = albumFolders.get(currentFolderIndex).getAlbumFiles().get(position);
        if (compoundButton.isChecked()) {
            compoundButton.setChecked(false);
            albumFile.setChecked(false);
            selectedFiles.remove(albumFile);
            updateCompleteButton();
        } else {
            int count = selectedFiles.size();
            int limitCount = albumFacade.getAlbumParameters().getLimitCount();
            if (count >= limitCount) {
                int msgResId;
                switch (albumFacade.getAlbumParameters().getChoiceType()) {
                    case 0: {
                        msgResId = R.string.album_check_image_limit;
                        break;
                    }
                    case 1: {
                        msgResId = R.string.album_check_video_limit;
                        break;
                    }
                    case 2: {
                        msgResId = R.string.album_check_album_limit;
                        break;
                    }
                    default:
                        throw new AssertionError("This should not be the case.");
                }
                String str = this.getResources().getString(msgResId, limitCount);
                ToastHelper.showWarning(this, str);
            } else {
                if (albumFile.getSize() > 1024 * 1024 * 500L) {
                    ToastHelper.showWarning(this, "附件大小超出上限，最多支持500M的单个文件");
                    return;
                }
                compoundButton.setChecked(true);
                albumFile.setChecked(true);
                selectedFiles.add(albumFile);
                updateCompleteButton();
            }
        }
    }

    private void updateCompleteButton() {
        // With an empty selection the label is plain and the button is disabled. Otherwise a count
        // is appended, e.g. 3 of 9 shows the label followed by "(3/9)".
        if (selectedFiles.size() == 0) {
            completeButton.setText(R.string.kb_common_complete);
            completeButton.setEnabled(false);
        } else {
            completeButton.setText(getString(R.string.kb_common_complete) + String.format("(%d/%d)", selectedFiles.size(), albumFacade.getAlbumParameters().getLimitCount()));
            completeButton.setEnabled(true);
        }
    }

    private void selectItem(int position) {
        AlbumFile albumFile = albumFolders.get(currentFolderIndex).getAlbumFiles().get(position);
        // In avatar mode the tapped image goes to cropping, and its result arrives with request
        // code 2. In other single-pick modes the file is added and returned at once.
        if (albumFacade.getAlbumParameters().getChoiceType() == 3) {
            startCrop(albumFile.getPath());
        } else {
            selectedFiles.add(albumFile);
            returnSelectedAlbums();
        }
    }

    private void openCamera() {
        String actionDirectory;
        // For folder 0 the image path comes from the default location.
        if (currentFolderIndex == 0) {
            actionDirectory = FilePathUtils.createImagePath();
        } else {
            // Store the photo next to the files of the current folder
            actionDirectory = FilePathUtils.createImagePath(new File(albumFolders.get(currentFolderIndex).getAlbumFiles().get(0).getPath()).getParentFile());
        }
        ImageCameraRequest cameraRequest = Album.camera(this).image();
        cameraRequest.filePath(actionDirectory);
        // Request code 3 routes the camera result into the first branch of onActivityResult.
        cameraRequest.requestCode(3);
        cameraRequest.start();
    }

    // Request codes: 1 returns from the permission settings, 2 from cropping, 3 from the camera
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan lets the media store pick up the newly taken photo. The scanner helper is
        // created on first use only.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String actionPath = data.getStringExtra("KEY_RETURN_TAKE_IMAGE");
            if (imageCacheManager == null) {
                imageCacheManager = new MediaScannerHelper(this);
            }
            imageCacheManager.scanFile(actionPath);
            if (albumFacade.getAlbumParameters().getChoiceType() == 3) {
                startCrop(actionPath);
            } else {
                // The selection is cleared so that only the new photo is returned. Any files
                // checked before opening the camera are discarded.
                selectedFiles.clear();
                AlbumFile albumFile = new AlbumFile();
                albumFile.setPath(actionPath);
                albumFile.setMimeType(FileHelper.getMimeType(actionPath));
                File file = new File(actionPath);
                albumFile.setName(file.getName());
                albumFile.setSize(file.length());
                // The helper returns dimensions as a two-element array, read as width then height.
                int[] size = FileTypeUtils.Companion.getImageSize(actionPath);
                albumFile.setWidth(size[0]);
                albumFile.setHeight(size[1]);
                selectedFiles.add(albumFile);
                returnSelectedAlbums();
            }
        } else if (requestCode == 1) {
            // Coming back from the system settings, permission is checked again whatever the
            // result code. The same load as on first grant follows, or the activity finishes if
            // access is still missing.
            if (QTPermission.hasPermissions(this, PERMISSIONS)) {
                int choiceType = albumFacade.getAlbumParameters().getChoiceType();
                switch (choiceType) {
                    case 0:
                    case 3: {
                        albumLoader.loadImages(albumFacade.getAlbumParameters().isFilterGif());
                        break;
                    }
                    case 1: {
                        albumLoader.loadVideos();
                        break;
                    }
                    case 2: {
                        albumLoader.loadAll();
                        break;
                    }
                }
            } else {
                finish();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The crop screen returns its file path under "crop_path". It is handed on unchanged
            // under the result key this activity uses.
            String cropPath = data.getStringExtra("crop_path");
            returnCropResult(cropPath);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showFolder(AlbumFolder albumFolder) {
        switchDirView.setText(albumFolder.getName());
        // The adapter gets the folder's list itself, and the positions it later reports index into
        // that list. After a full refresh the grid returns to the top.
        albumAdapter.setAlbumFiles(albumFolder.getAlbumFiles());
        albumAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is requested from the facade again, so the grid can reflow after a
        // configuration change without being rebuilt.
        gridLayoutManager.setSpanCount(albumFacade.getColumnCount());
        albumAdapter.notifyDataSetChanged();
    }

    private void returnCropResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("KEY_CROP_RESULT_PATH", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void returnSelectedAlbums() {
        Intent intent = new Intent();
        // The cast requires selectedFiles to be an ArrayList at runtime, since the loader supplies
        // that list.
        intent.putParcelableArrayListExtra("KEY_RETURN_CHOOSE_ALBUM_LIST", (ArrayList<? extends Parcelable>) selectedFiles);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Request code 2 marks the crop screen's result in onActivityResult.
     */
    private void startCrop(String path) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 2);
    }

    private void requestPermissions() {
        QTPermission.with(this)
                .permission(PERMISSIONS)
                .onGranted(permissions -> {
                    // Types 0 and 3 load images, with GIFs filtered per the parameters. Type 1
                    // loads videos and type 2 loads everything. Any other type starts no load.
                    int choiceType = albumFacade.getAlbumParameters().getChoiceType();
                    switch (choiceType) {
                        case 3:
                        case 0: {
                            albumLoader.loadImages(albumFacade.getAlbumParameters().isFilterGif());
                            break;
                        }
                        case 1: {
                            albumLoader.loadVideos();
                            break;
                        }
                        case 2: {
                            albumLoader.loadAll();
                            break;
                        }
                    }
                })
                .onDenied(permissions -> {
                    // When the user has permanently denied access, a dialog offers the settings
                    // screen with request code 1, which comes back through onActivityResult.
                    // Cancelling closes the picker. A plain denial closes it at once.
                    if (QTPermission.hasAlwaysDeniedPermission(AlbumActivity.this, permissions)) {
                        TwoBtnConfirmPopupView popup = new TwoBtnConfirmPopupView(AlbumActivity.this);
                        popup.setTitle(getString(R.string.permission_title));
                        popup.setContent(getString(R.string.permission_storage_tip));
                        popup.setCancelText("取消");
                        popup.setConfirmText("去设置");
                        popup.setConfirmListener(() -> QTPermission.permissionSetting(AlbumActivity.this).execute(1));
                        popup.setCancelListener(() -> finish());
                        popup.setThemeColor(albumFacade.getAlbumParameters().getBoardThemeColor());
                        new com.lxj.xpopup.XPopup.Builder(AlbumActivity.this).asCustom(popup);
                        popup.show();
                    } else {
                        finish();
                    }
                }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is cancelled so no further load work continues after the screen is gone.
        // onLoaded also drops results while finishing.
        albumManager.release();
        albumLoader.cancel();
    }

}
