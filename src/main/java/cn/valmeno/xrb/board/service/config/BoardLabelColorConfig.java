/*
 * Holds the board label color strings read from "board_label_color_default_config.json" through
 * BaseConfig's loader.
 */
package cn.valmeno.xrb.board.service.config;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class BoardLabelColorConfig extends BaseConfig {
    @SerializedName("boardLabels")
    public List<String> boardLabelColors;

    public static BoardLabelColorConfig getDefaultInstance() {
        BoardLabelColorConfig config = getDefaultConfig(BoardLabelColorConfig.class, "board_label_color_default_config.json");
        // A failed load yields an empty instance instead of null, though boardLabelColors may then
        // be null.
        if (config == null) {
            config = new BoardLabelColorConfig();
        }
        return config;
    }
}
