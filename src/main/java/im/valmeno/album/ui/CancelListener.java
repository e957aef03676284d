package im.valmeno.album.ui;

import com.lxj.xpopup.interfaces.OnCancelListener;

/**
 * The type Cancel listener.
 */
class CancelListener implements OnCancelListener {
    /**
     * The Album activity.
     */
    final AlbumActivity albumActivity;

    /**
     * Instantiates a new Cancel listener.
     *
     * @param albumActivity the album activity
     */
    CancelListener(AlbumActivity albumActivity) {
        this.albumActivity = albumActivity;
    }

    /**
     * Cancelling the popup closes the whole album screen, not just the popup.
     */
    @Override
    public void onCancel() {
        albumActivity.finish();
    }
}
