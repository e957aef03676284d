package im.valmeno.album.api.facade;

import android.content.Context;
import android.content.res.Configuration;

import cn.valmeno.xrb.base.service.utils.DensityUtils;

import im.valmeno.album.bean.AlbumParameters;

/** The parameters AlbumActivity was started with, and the grid's column count for the screen. */
public class AlbumFacade {

    private final Context context;
    private final AlbumParameters albumParameters;

    public AlbumFacade(Context context, AlbumParameters albumParameters) {
        this.context = context;
        this.albumParameters = albumParameters;
    }

    public AlbumParameters getAlbumParameters() {
        return albumParameters;
    }

    /** The requested count in portrait; in landscape as many more as keep the cells' size. */
    public int getColumnCount() {
        int columnCount = albumParameters.getColumnCount();
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return columnCount;
        }
        int width = DensityUtils.getScreenWidth(context);
        int height = DensityUtils.getScreenHeight(context);
        return Math.max(columnCount, Math.round(columnCount * (float) Math.max(width, height) / Math.min(width, height)));
    }
}
