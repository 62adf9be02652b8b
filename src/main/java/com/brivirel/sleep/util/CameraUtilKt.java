/*
 * Picks a camera size from a list for a surface: an exact size match if one exists, otherwise the
 * size whose width-to-height ratio is closest.
 */
package com.brivirel.sleep.util;

import android.util.Size;

import java.util.List;

public final class CameraUtilKt {
    /**
     * 根据传入的宽度和高度获取相机最接近的尺寸
     *
     * @param isPortrait 是否返回竖屏（宽、高翻转下，便于预览）
     */
    public static final Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight, List<Size> preSizeList) {
        int ReqTmpWidth;
        int ReqTmpHeight;
        // 当屏幕为竖屏时,因为需要把宽高值进行调换，所以把宽高也进行调换(相机坐标与机子坐标不同)
        if (isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }
        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        for (Size size : preSizeList) {
            if ((size.getWidth() == ReqTmpWidth) && size.getHeight() == ReqTmpHeight) {
                return size;
            }
        }

        // 得到与传入的宽高比最接近的size
        float reqRatio = (float) ReqTmpWidth / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Size retSize = null;
        // Ties keep the earlier size, and an empty list returns null. Example: portrait 1080x1920
        // is swapped to 1920x1080, ratio about 1.78, so 1280x720 (1.78) beats 640x480 (1.33).
        for (Size size : preSizeList) {
            curRatio = (float) size.getWidth() / size.getHeight();
            deltaRatio = Math.abs(reqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }
        return retSize;
    }
}
