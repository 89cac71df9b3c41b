/*
 * Replacement for the XRecyclerView library's ProgressStyle: the spinner style numbers the screens
 * pass to setRefreshProgressStyle / setLoadingMoreProgressStyle.
 */
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallRotate = 7;
    public static final int BallSpinFadeLoader = 22;
}
