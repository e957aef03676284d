/*
 * Builds a placeholder avatar for a user and saves it under the app's files directory.
 * generateAvatar runs the steps in order: createTextDrawable renders the last two characters of
 * the name over a fixed background, drawToBitmap paints that drawable into a bitmap of its
 * intrinsic size, and getAvatarPath derives a stable file name from an MD5 of the user id and name
 * before the bitmap is written as JPEG. Every failure is reported as an empty string rather than
 * an exception. toPngBytes is a separate helper that encodes any bitmap to PNG bytes in memory.
 */
package cn.valmeno.xrb.base.service.utils.avatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;

import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.utils.DensityUtils;
import cn.valmeno.xrb.base.service.utils.Md5Utils;
import cn.valmeno.xrb.base.service.utils.QtLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarGenerator {

    /**
     * 根据传入的userId和昵称生成一个头像
     *
     * @param userName 昵称
     * @param userId   用户Id
     * @return 返回生成的头像的路径
     */
    public static String generateAvatar(String userName, String userId) {
        // The empty string is the only failure signal: a null drawable, a null bitmap, a missing
        // id or name and an I/O error all return it.
        TextDrawable textDrawable = createTextDrawable(userName);

        if (textDrawable == null) {
            QtLog.logWarn("获取 TextDrawable 失败");
            return "";
        }
        Bitmap bitmap = drawToBitmap(textDrawable);
        if (bitmap == null) {
            return "";
        }
        try {
            // The path is worked out only after drawing, so an empty userId or userName still
            // renders a bitmap before being rejected here.
            String avatarPath = getAvatarPath(userId,userName);
            QtLog.logWarn("头像图片路径：" + avatarPath);
            if (TextUtils.isEmpty(avatarPath)) {
                return "";
            }
            // append is false, so an existing file for the same id and name is overwritten. The
            // inner finally closes the stream even if compress or flush throws, and the outer
            // catches turn that into an empty result.
            FileOutputStream fos = new FileOutputStream(avatarPath, false);
            try {
                // Quality 100 is the highest JPEG setting; JPEG stores no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return avatarPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 完整的头像路径
     * <p>
     * 文件名为 userId + "!@#$%^&*" + userName 的 MD5 值，后缀 .jpg
     *
     * @param userId   用户Id
     * @param userName 昵称
     * @return 头像文件路径，参数为空时返回空字符串
     */
    private static String getAvatarPath(String userId, String userName) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            return "";
        }

        // 图片路径
        String filesDirPath = AppContext.app.getFilesDir().getAbsolutePath();
        String xrbPath = filesDirPath + File.separator + "userAvatar";
        // 文件名
        String fileName = Md5Utils.md5(userId + "!@#$%^&*" + userName);
        fileName += ".jpg";

        File avatarFolder = new File(xrbPath);
        // Anything that sits at the folder path but is not a directory is deleted so mkdirs can
        // create the directory. The results of delete and mkdirs are not checked, so a failure
        // shows up later as FileNotFoundException when the file is opened.
        if (!avatarFolder.isDirectory()) {
            avatarFolder.delete();
        }
        if (!avatarFolder.exists()) {
            avatarFolder.mkdirs();
        }

        return avatarFolder.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * A null name becomes empty, and a name longer than two characters keeps only its last two, so
     * "ABCD" shows "CD"; names of one or two characters are used whole. Sizes are converted from
     * dp, so the 55dp square covers more pixels on denser screens. The text is drawn in a fixed
     * color over the fixed background color passed to build.
     */
    private static TextDrawable createTextDrawable(String trueName) {
        if (trueName == null) {
            trueName = "";
        }
        // 获取用户真实姓名的长度，若长度大于2，则取后两个字符显示
        int nameLength = trueName.length();
        if (nameLength > 2) {
            trueName = trueName.substring(nameLength - 2, nameLength);
        }
        TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig();

        //字体颜色
        builder.textColor(Color.parseColor("#5B6276"));
        //字体大小
        builder.fontSize(DensityUtils.dp2px(AppContext.app, 18.0F));
        //宽度
        builder.width(DensityUtils.dp2px(AppContext.app, 55.0F));
        //高度
        builder.height(DensityUtils.dp2px(AppContext.app, 55.0F));
        //字体样式
        builder.fontStyle(0);

        return builder.endConfig().build(trueName, Color.parseColor("#E8E9EC"));
    }


    /**
     * The bitmap takes the drawable's intrinsic width and height. A drawable that is not opaque
     * gets ARGB_8888 so its alpha is kept; otherwise the smaller RGB_565 format is used. setBounds
     * comes before draw so the drawable fills the whole canvas.
     */
    private static Bitmap drawToBitmap(TextDrawable mDrawable) {
        int mWidth = mDrawable.getIntrinsicWidth();
        int mHeight = mDrawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, mDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config
                .ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mDrawable.setBounds(0, 0, mWidth, mHeight);
        mDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Bitmap转Byte数组（PNG格式）
     *
     * @param ifRelease 是否释放传入的Bitmap
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean ifRelease) {
        // Encoding happens before any recycle, because a recycled bitmap can no longer be
        // compressed. When ifRelease is true the caller must not use the bitmap afterwards.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // 释放资源垃圾回收
        if (ifRelease) {
            bitmap.recycle();
        }

        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

}
