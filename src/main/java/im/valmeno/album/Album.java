package im.valmeno.album;

import android.app.Activity;
import android.content.Intent;

import im.valmeno.album.bean.AlbumParameters;
import im.valmeno.album.camera.ImageCameraRequest;
import im.valmeno.album.ui.AlbumActivity;

/**
 * Entry of the album: choose images from the device (AlbumActivity) or take a photo with the
 * camera. Results come back to the activity's onActivityResult under the given request code.
 */
public final class Album {

    private Album() {
    }

    public static Choice with(Activity activity) {
        return new Choice(activity);
    }

    public static Camera camera(Activity activity) {
        return new Camera(activity);
    }

    public static final class Choice {
        private final Activity activity;
        private final AlbumParameters parameters = new AlbumParameters();
        private int requestCode;

        private Choice(Activity activity) {
            this.activity = activity;
        }

        /** Images, several at a time: the list comes back as KEY_RETURN_CHOOSE_ALBUM_LIST. */
        public Choice imageChoice() {
            parameters.setChoiceType(AlbumParameters.CHOICE_IMAGE).setChoiceMode(AlbumParameters.MODE_MULTIPLE);
            return this;
        }

        /** One image, cropped to a square: the crop's path comes back as KEY_CROP_RESULT_PATH. */
        public Choice crop(boolean crop) {
            parameters.setChoiceType(crop ? AlbumParameters.CHOICE_IMAGE_CROP : AlbumParameters.CHOICE_IMAGE)
                    .setChoiceMode(crop ? AlbumParameters.MODE_SINGLE : AlbumParameters.MODE_MULTIPLE);
            return this;
        }

        public Choice columnCount(int columnCount) {
            parameters.setColumnCount(columnCount);
            return this;
        }

        public Choice maxCount(int maxCount) {
            parameters.setLimitCount(maxCount);
            return this;
        }

        public Choice themeColor(int themeColor) {
            parameters.setBoardThemeColor(themeColor);
            return this;
        }

        public Choice requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.putExtra(AlbumParameters.KEY, parameters);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static final class Camera {
        private final Activity activity;

        private Camera(Activity activity) {
            this.activity = activity;
        }

        public ImageCameraRequest image() {
            return new ImageCameraRequest(activity);
        }
    }
}
