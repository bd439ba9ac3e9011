/* Stand-in for Aviary's FilterLoaderFactory: only the tool names the app passes in "tools-list". */
package com.aviary.android.feather.library.filters;

public class FilterLoaderFactory {

    public enum Filters {
        EFFECTS, DRAWING, TEXT, MEME, STICKERS, ENHANCE, CROP, BRIGHTNESS, CONTRAST, SATURATION, SHARPNESS,
        COLORTEMP, RED_EYE, WHITEN, ADJUST, BLEMISH
    }
}
