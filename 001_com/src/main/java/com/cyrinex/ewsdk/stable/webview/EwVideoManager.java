/*
 * Places a native video player view over the activity's window decor view and keeps its size,
 * position and screen orientation in step with the page that asked for playback. play creates the
 * player on the first call and after that only reloads it. resize turns density independent page
 * coordinates into pixel margins relative to the web layout. Mode switch and orientation handlers
 * swap between stored layout params and restore the saved orientation. finish releases and
 * detaches the player, and the player's own finish callback also detaches it, so the next play
 * builds a new one.
 */
package com.cyrinex.ewsdk.stable.webview;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;

import com.cyrinex.ewsdk.util.EwLog;

import java.lang.ref.WeakReference;

public class EwVideoManager {

    private static final String TAG = "VideoManager";

    /**
     * Cast to Activity on most paths, for the window, orientation changes and player creation.
     */
    private Context ctx;

    /**
     * Only its position on screen is read, and that position offsets the player's margins.
     */
    private LinearLayout viewGroup;

    /**
     * Extra pixels added to the left margin in landscape or to the top margin in portrait.
     */
    private int margin = 0;

    /**
     * The player is added to the window root, not to viewGroup, so it floats above the web
     * content.
     */
    private ViewGroup decorView;

    /**
     * Orientation saved before landscape is forced; it is restored only when the player leaves
     * user-triggered full screen.
     */
    private int requestedOrientation;

    /**
     * Display density, used to scale page values into pixels; width 320 at density 3.0 gives 960.
     */
    private float scale;

    private EwVideoPlayerView nativeVideoView = null;

    private LocalReceiver localReceiver;

    /**
     * Set by play before resize runs, so that resize picks match-parent params and skips the
     * margins.
     */
    private boolean initFullScreen;

    /**
     * Set by the player's mode switch callback; while it is true, resize stores new params but
     * does not apply them.
     */
    private boolean curfullScreen;

    /**
     * Windowed params from the last resize, applied again when the player leaves full screen or
     * rotates back.
     */
    private LayoutParams layoutParams;

    /**
     * Match-parent params, created once on the first switch to full screen and reused after that.
     */
    private LayoutParams fullLayoutParams;

    private EwVideoManager videoManager = this;

    /**
     * 构造函数
     *
     * @param ctx        activity
     * @param viewGroup  webView处于的布局
     * @param margin     视频播放页固定偏移距离
     */
    public EwVideoManager(Context ctx,LinearLayout viewGroup, int margin) {
        try {
            EwLog.i("init VideoManager margin:" + margin);
            this.ctx = ctx;
            this.viewGroup = viewGroup;
            this.margin = margin;
            decorView = (ViewGroup) ((Activity)ctx).getWindow().getDecorView();
            scale = ctx.getResources().getDisplayMetrics().density;
            attachBroadCastReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new manager on every call; nothing is cached.
     */
    public static EwVideoManager getVideManager(Context ctx,LinearLayout viewGroup, int margin) {
        return new EwVideoManager(ctx,viewGroup, margin);
    }

    /**
     * 开始播放视频
     *
     * @param vid        视频id
     * @param title      标题
     * @param left       左边
     * @param top        上边
     * @param width      宽度
     * @param height     高度
     * @param fullScreen 全屏
     * @return
     */
    public boolean play(String vid, String title, int left, int top, int width, int height, boolean fullScreen) {
        try {
            EwLog.i("start play");
            // Must be set before resize, which reads it to choose between full and sized params.
            initFullScreen = fullScreen;
            if (nativeVideoView != null) {
                // With a player already present, only the video changes; the position and size
                // arguments are ignored on this path.
                nativeVideoView.reload(vid, title);
                return true;
            } else {
                if (resize(left, top, width, height)) {
                    if (initFullScreen) {
                        requestedOrientation = ((Activity) ctx).getRequestedOrientation();
                        EwLog.d(requestedOrientation+"");
                        ((Activity)ctx).setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    // The shared player drawables are loaded only when a play finds them unset.
                    if (EwVideoPlayerView.VideoInfo.playDrawable == null) {
                        EwVideoPlayerView.VideoInfo.setResourceFn(ctx);
                    }
                    // The activity is held weakly, and the callbacks send mode switches and finish
                    // events back into this manager.
                    nativeVideoView = new EwVideoPlayerView(new WeakReference<>((Activity) ctx), vid, title, initFullScreen, new EwVideoPlayerView.VideoPlayerCallback() {
                        @Override
                        public void onSwitchMode(boolean fullscreen) {
                            onSwitchModeCallback(fullscreen);
                        }
                        @Override
                        public void onViewFinish() {
                            onViewFinishCallback();
                        }
                    });
                    // Uses the params that resize has just built.
                    decorView.addView(nativeVideoView, layoutParams);
                    return true;
                } else {
                    EwLog.e("resize false");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置大小
     *
     * @param left   左边
     * @param top    上边
     * @param width  宽度
     * @param height 高度
     * @return
     */
    public boolean resize(int left, int top, int width, int height) {
        try {
            int[] location = new int[2];
            // The web layout's screen position is added to the scaled page offsets below.
            viewGroup.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            EwLog.i("start resize,left:" + left + ";top:" + top + ";width:" + width + ";height:" + height + "x:" + x + ";y:" + y);

            // Full screen fills both sides; otherwise the page size is scaled, so 200 by 150 at
            // density 2.0 gives 400 by 300 pixels.
            layoutParams = new LayoutParams(initFullScreen ? LayoutParams.MATCH_PARENT : (int) (width * scale), initFullScreen ? LayoutParams.MATCH_PARENT : (int) (height * scale));
            if (initFullScreen) {
                return true;
            }

            // Example in portrait: left 10, top 20, density 2.0, layout at (0, 100) and margin 50
            // give leftMargin 20 and topMargin 40 + 100 + 50 = 190.
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin =  (int) (left * scale) + x + margin;
                layoutParams.topMargin = (int) (top * scale) + y;
            } else {
                layoutParams.leftMargin =  (int) (left * scale) + x ;
                layoutParams.topMargin = (int) (top * scale) + y + margin;
            }
            // Before the player exists the params are only stored, for play to use when it adds
            // the view.
            if (nativeVideoView == null) {
                return true;
            }
            //set same view,change layoutParams
            if (curfullScreen) {
                return true;
            }
            nativeVideoView.setLayoutParams(layoutParams);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 横竖屏切换
     *
     * @param orien 方向
     */
    public void orienChanged(int orien) {
        try {
            if (nativeVideoView != null) {
                EwLog.i("start orienChanged：" + orien);
                boolean fullScreen = false;
                // Only the value 0 counts as full screen; any other value runs the windowed branch
                // below.
                if (orien == 0) {
                    fullScreen = true;
                }
                // Title visibility changes only for players that started full screen.
                if (initFullScreen) {
                    nativeVideoView.setTitleVisible(fullScreen);
                }
                if (!fullScreen) {
                    ((Activity) ctx).setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
                    EwLog.i("orienChanged: " + ((Activity) ctx).getRequestedOrientation());
                    if (!initFullScreen) {
                        nativeVideoView.setLayoutParams(layoutParams);
                    }
                    nativeVideoView.orienChanged(orien);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断系统是否支持
     *
     * @return
     */
    public boolean isSupport() {
        return true;
    }

    /**
     * 开始
     */
    public void reStart() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停
     */
    public void stop() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束播放
     */
    public void finish() {
        try {
            if (nativeVideoView != null) {
                nativeVideoView.release();
                // The child check skips removal when the view is no longer attached to the window
                // root.
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                // Clearing the reference makes the next play build a new player instead of
                // reloading this one.
                nativeVideoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSwitchModeCallback(boolean fullscreen) {
        try {
            EwLog.i("start onSwitchMode：" + fullscreen);
            // Recorded so that resize leaves the full screen params in place.
            curfullScreen = fullscreen;
            if (fullscreen) {
                // Saved here so that switching back can restore it.
                requestedOrientation = ((Activity) ctx).getRequestedOrientation();
                ((Activity) ctx).setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                if (fullLayoutParams == null) {
                    fullLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                nativeVideoView.setLayoutParams(fullLayoutParams);
            } else {
                ((Activity) ctx).setRequestedOrientation(requestedOrientation);
                nativeVideoView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载完成
     */
    private void onViewFinishCallback() {
        try {
            EwLog.i("start onViewFinish");
            if (nativeVideoView != null) {
                // Detaches without calling release, unlike finish, and clears the full screen flag
                // so a later resize applies its params.
                if (decorView.indexOfChild(nativeVideoView) != -1) {
                    decorView.removeView(nativeVideoView);
                }
                nativeVideoView = null;
                curfullScreen = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定
     */
    private void attachBroadCastReceiver() {
        try {
            EwLog.i("start attachBroadCastReceiver");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广播
     */
    private class LocalReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                EwLog.i("start LocalReceiver onReceive");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
