/*
 * Builds a video player surface out of plain Android views: a bottom controller bar, a title bar
 * in fullscreen, a centered replay button, a loading spinner, a quality panel and a tip shown off
 * WiFi. The layouts, view ids and drawables all come from the static VideoInfo, so
 * VideoInfo.setResourceFn must run before any player is constructed. Taps on play, pause,
 * fullscreen and quality change icons, visibility and flags, report mode changes through
 * VideoPlayerCallback, and start or stop a one-second ticker on playTimeHandler. The host forwards
 * lifecycle events through pause, start, orienChanged, reload and release. Each method catches and
 * prints its own exceptions, so none reach the caller.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrinex.ewsdk.util.EwLog;
import com.cyrinex.ewsdk.util.EwNetWork;
import com.cyrinex.ewsdk.util.EwUtil;

import java.lang.ref.WeakReference;

public class EwVideoPlayerView extends FrameLayout {

	private static final String TAG = "VideoPlayerView";
	private static final String TIME_FORMAT_WITHOUT_HOUR = "%02d:%02d";

	/**
	 * Shared by every instance, so once it is true, initSupperPlayer returns at once for all later
	 * players in the process.
	 */
	private static boolean initedSupperPlayer = false;
	/**
	 * Static, so after the user taps play off WiFi in one player, every later player builds its
	 * controls at once without showing the data-usage tip.
	 */
	private static boolean allowAutoPlayInNoWifi = false;

	private static final int ONE_SECOND = 1000;

	// 视频播放相关变量
	private boolean addedPlayerDefinition = false; // 是否已添加清晰度设置界面
	/**
	 * Strong reference taken from the WeakReference once, in the constructor; release sets it back
	 * to null.
	 */
	private Activity context = null;
	private TextView currentPlayTime = null;
	/**
	 * Set only by user drags of the seek bar, in the milliseconds the seek bar reports.
	 */
	private int currentPostion = 0;
	private String currentTitle = null;
	private String currentVid = null;
	private VideoPlayerCallback callback;
	/**
	 * Window decor view of the activity; release removes this player from it.
	 */
	private ViewGroup decorView = null;
	private static Drawable enterFullscreenDrawable = null;
	private static Drawable exitFullscreenDrawable = null;
	private TextView definition = null;
	private DefinitionItemAdapter definitionItemAdapter = null;
	private ListView definitionList = null; //清晰度列表
	private boolean enterBackground = false; //视频是否在后台
	private ImageView fullScreenBtn = null; //全屏按钮
	private boolean fullscreen = false; // 是否全屏
	/**
	 * Set while a hide is scheduled; delayHideUi schedules a new hide only when this is null, and
	 * the runnable clears it when it runs.
	 */
	private Runnable hideUiRunnable = null; // 隐藏视频播发器Runnable
	private boolean initedMediaPlayer = false; // 播放器是否初始化
	/**
	 * Mode the player was created in. When true, the fullscreen and back buttons close the player
	 * instead of toggling, and reload puts fullscreen back to this value.
	 */
	private boolean isFullscreenBeforeSwitch = false;
	private boolean isPlayedFailed = false; // 当前视频是否播放失败
	private boolean isPlaying = false;
	/**
	 * Read by start to decide whether to resume; pause stores isPlaying here, and choosing a
	 * quality forces it to true.
	 */
	private boolean isPlayingBeforePause = true; //视频暂停前是否处于播放状态
	private boolean isPortraitFullscreen = false; // 是都是竖屏全屏
	private static Drawable loadingDrawable = null;
	private ProgressBar loading = null; // 转圈提示动画
	/**
	 * Bound to the looper of the thread that created the view; it runs the play-time ticker, the
	 * five-second hide and the spinner changes, and release clears all its messages.
	 */
	private Handler playTimeHandler = new Handler(); //设置当前播放时间
	private Runnable playTimeRunnable = null;
	private LinearLayout playerController = null; // 视频播放器控制界面，控制视频播放
	private FrameLayout playerDefinition = null; //清晰度选择
	private TextView playerTipsText = null; // 播放视频时的提示文本，比如提示是否非WIFI环境下继续播放
	private LinearLayout playerTitle = null; // 视频播放器标题
	private static Drawable playDrawable = null; // 播放按钮图片
	private static Drawable pauseDrawable = null; // 暂停按钮图片，和playDrawable可以切换，标识播放和暂停两种状态
	private static Drawable progressDrawable = null; // 视频播放器进度条滑块
	private SeekBar progressBar = null;

	// 视频播放相关资源
	private ImageView replayBtn = null; // 重播按钮，显示在播放器的中间
	private static Drawable replayDrawable = null;

	private String APP_KEY;
	private int PLAT_FORM;
	private String STDFROM;

	/**
	 * -1 means no quality chosen yet; reload and release both reset it to -1.
	 */
	private int selectedPostion = -1; //选中的视频清晰度

	private ImageView startPauseBtn = null;
	private TextView totalTime = null; // 播放总时间

	/**
	 * Lets anonymous runnables reach this view's fields, as the hide runnable does when it clears
	 * hideUiRunnable.
	 */
	private EwVideoPlayerView videoPlayerView = this;

	/**
	 * Builds the replay button first. Then it builds the full controls at once when on WiFi or
	 * after an earlier consent, or else shows the tip plus the replay button, which the user taps
	 * to start.
	 */
	public EwVideoPlayerView(WeakReference<Activity> activity, String vid, String title, boolean fullscreen, VideoPlayerCallback callback){
		super(activity.get());

		try {

			EwLog.i("new VideoPlayerView, vid:" + vid + "; title:" + title);
			this.context = activity.get();
			currentVid = vid;
			currentTitle = title;
			this.callback = callback;

			setBackgroundColor(Color.BLACK);
			// A tap on the player shows the controller and title again (closing the definition
			// panel) until the next delayed hide.
			setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						if (playerController != null) playerController.setVisibility(View.VISIBLE);
						if (playerTitle != null) playerTitle.setVisibility(View.VISIBLE);
						if (playerDefinition != null) playerDefinition.setVisibility(View.GONE);
						delayHideUi();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Copies the shared drawables under the class lock; if VideoInfo.setResourceFn has not
			// run, these are all null and the buttons show no image.
			synchronized (EwVideoPlayerView.class) {
				playDrawable = VideoInfo.playDrawable;
				pauseDrawable = VideoInfo.pauseDrawable;
				enterFullscreenDrawable = VideoInfo.enterFullscreenDrawable;
				exitFullscreenDrawable = VideoInfo.exitFullscreenDrawable;
				progressDrawable = VideoInfo.progressDrawable;
				loadingDrawable =VideoInfo.loadingDrawable;
				replayDrawable = VideoInfo.replayDrawable;
			}

			decorView = (ViewGroup) context.getWindow().getDecorView();
			this.fullscreen = fullscreen;
			// The starting mode decides, for the whole life of this player, whether the fullscreen
			// and back buttons toggle the mode or close the player.
			isFullscreenBeforeSwitch = fullscreen;

			initSupperPlayer(context);

			//重播按钮点击监听器
			replayBtn = new ImageView(context);
			replayBtn.setImageDrawable(replayDrawable);
			// Three cases: after a failed play it reloads the same video; once the controls exist
			// it acts as the play button; before that it records the user's consent to play off
			// WiFi, drops the tip and builds the player.
			replayBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						replayBtn.setVisibility(View.INVISIBLE);
						if (isPlayedFailed) reload(currentVid, currentTitle);
						else if (initedMediaPlayer) startPauseBtn.performClick();
						else {
							allowAutoPlayInNoWifi = true; // 只要点击了播放，就是默认用户允许在非WIFI环境下播放视频
							playerTipsText.setVisibility(View.GONE);
							removeView(playerTipsText);
							initCustomMediaPlayer(currentVid, currentTitle);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			LayoutParams replayBtnParams = new LayoutParams(EwUtil.dp2px(context, 80), EwUtil.dp2px(context, 80));
			replayBtnParams.gravity = Gravity.CENTER;

			// Added before the other children, and a FrameLayout draws later children on top, so
			// the controller, title and panels added later cover this button.
			addView(replayBtn, replayBtnParams);
			replayBtn.setVisibility(View.INVISIBLE);
			EwLog.i("replayBtn position, leftMargin:" + replayBtnParams.leftMargin + ";topMargin:" + replayBtnParams.topMargin + "width:"
					+ replayBtnParams.width + ";height:" + replayBtnParams.height + ";getwidth:" + replayBtn.getWidth() + ";getHeight:" + replayBtn.getHeight());

			// Created even on WiFi, so reload and the replay click can remove it without null
			// checks; removing a view that was never added changes nothing.
			playerTipsText = new TextView(context);

			// On WiFi, or after consent from any earlier player, the controls are built at once;
			// otherwise the replay button stays visible until the user taps it.
			if (isWifi(context) || allowAutoPlayInNoWifi) initCustomMediaPlayer(vid, title);
			else {
				replayBtn.setVisibility(View.VISIBLE);
				playerTipsText.setVisibility(View.VISIBLE);
				playerTipsText.setText("当前非WIFI网络环境，继续观看需要消耗流量");
				playerTipsText.setTextSize(12f);
				playerTipsText.setGravity(Gravity.CENTER);
				playerTipsText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				LayoutParams playerTipsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				playerTipsParams.gravity = Gravity.CENTER;
				playerTipsParams.topMargin = EwUtil.dp2px(context, 70);
				addView(playerTipsText, playerTipsParams);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Treats a null network type or any thrown exception as not WiFi, which sends the constructor
	 * down the tip-and-replay path.
	 */
	private boolean isWifi(Context context) {
		try {
			String netWrok = EwNetWork.getNetworkType(context);
			return netWrok != null && netWrok.equals("WIFI");
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns at once when the static flag is set. Otherwise it logs, and logs an error when
	 * APP_KEY or STDFROM is empty.
	 */
	private void initSupperPlayer(Context context) {
		try {
			EwLog.i("start initSupperPlayer");
			if (initedSupperPlayer){
				EwLog.i("SupperPlayer is inited");
				return;
			}
			context.getPackageName();
			EwLog.i("start initSupperPlayer，PLAT_FORM：" + PLAT_FORM);

			if (EwUtil.strIsEmpty(APP_KEY) || EwUtil.strIsEmpty(STDFROM)){
				EwLog.e("video APP_KEY or STDFROM is empty");
			}
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Creates the spinner view without showing it, adds the controller bar, and adds the title bar
	 * only in fullscreen. It then marks the player as built, which changes what the replay button
	 * and reload do.
	 */
	private void initCustomMediaPlayer(String vid, String title) {
		try {
			EwLog.i("start initCustomMediaPlayer");
			loading = new ProgressBar(context);
			loading.setIndeterminateDrawable(loadingDrawable);
			addMediaPlayer(vid, title);

			if (fullscreen) addPlayerTitle(title);
			initedMediaPlayer = true;
			isPlayingBeforePause = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the ticker and removes every child panel, then detaches this view from the decor view
	 * and notifies the callback. After this call the activity reference is null.
	 */
	public void release() {
		try {
			releasePlayTimeHandler();
			if (playerController != null) {
				removeView(playerController);
				playerController = null;
			}
			removeView(loading);
			loading = null;
			if (playerTitle != null) {
				removeView(playerTitle);
				playerTitle = null;
			}
			definitionList = null;
			if (playerDefinition != null) {
				removeView(playerDefinition);
				playerDefinition = null;
			}
			definitionItemAdapter = null;
			selectedPostion = -1;
			// Detaches this player from the window before onViewFinish runs, so the callback sees
			// it already removed.
			decorView.removeView(videoPlayerView);
			if (callback != null) callback.onViewFinish();
			if (context != null) context = null;
			// Clears every pending message and runnable on the handler, including a scheduled hide
			// and the ticker.
			if (playTimeHandler != null) playTimeHandler.removeCallbacksAndMessages(null);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Places the bar along the bottom and starts the five-second auto-hide right away. isWifi is
	 * only passed on to getPlayerUi.
	 */
	private void addPlayerUI(String title, boolean isWifi) {
		try {
			LayoutParams playerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			playerParams.gravity = Gravity.BOTTOM;
			// This margin and the title's top margin are raw pixels, not dp.
			playerParams.bottomMargin = 20;
			playerController = getPlayerUi(isWifi, title);
			addView(playerController, playerParams);
			delayHideUi();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//全屏模式下显示视频标题
	private void addPlayerTitle(String title) {
		try {
			// Inflated with a null root, so the layout's own root parameters are dropped and
			// ttlParams below decides the placement.
			playerTitle = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerTitle, null);
			((TextView) playerTitle.findViewById(VideoInfo.videoTitle)).setText(title);
			//返回按钮监听器
			playerTitle.findViewById(VideoInfo.backBtn).setOnClickListener(new OnClickListener() {
				// The title bar exists only in fullscreen. A player that started fullscreen
				// closes; otherwise the tap goes through the fullscreen button, which returns to
				// inline mode and removes this bar.
				public void onClick(View v) {
					try {
						//全屏模式点击返回按钮直接退出视频
						if (isFullscreenBeforeSwitch) release();
						else fullScreenBtn.performClick();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			LayoutParams ttlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ttlParams.gravity = Gravity.TOP;
			ttlParams.topMargin = 32;
			addView(playerTitle, ttlParams);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//设置视频标题文字的可见性
	public void setTitleVisible(boolean visible){
		try {
			// Changes only the title text. INVISIBLE keeps the text's layout space, so the rest of
			// the bar stays in place.
			if (playerTitle != null) {
				TextView videoTitle = (TextView) playerTitle.findViewById(VideoInfo.videoTitle);
				int intVisible = visible ? View.VISIBLE : View.INVISIBLE;
				if (videoTitle != null) videoTitle.setVisibility(intVisible);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the player began inline and is now fullscreen: any non-zero orien then
	 * switches back to inline by way of the fullscreen button.
	 */
	public void orienChanged(int orien){
		try {
			EwLog.i("orienChanged:" + orien);
			if (!isFullscreenBeforeSwitch && fullscreen && orien != 0) fullScreenBtn.performClick();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void addPlayerDefinition(){
		try {
			EwLog.i("start addPlayerDefinition");
			// The first call builds the panel, adds it over the player and shows it. Later calls
			// refresh the adapter and show it.
			if (playerDefinition == null || definitionList == null) {
				definitionItemAdapter = new DefinitionItemAdapter(selectedPostion);
				playerDefinition = (FrameLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerDefinition, null);
				playerDefinition.setVisibility(View.VISIBLE);
				addView(playerDefinition, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				definitionList = (ListView) playerDefinition.findViewById(VideoInfo.definitionList);
				definitionList.setAdapter(definitionItemAdapter);
				if (!fullscreen) EwUtil.dp2px(context, 160);
				definitionItemAdapter.setSelectedItem(selectedPostion);
				definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						try {
							// Keeps the chosen row in both the field and the adapter, so the next
							// addPlayerDefinition call can restore the selection.
							selectedPostion = position;
							definitionItemAdapter.setSelectedItem(position);
							playerDefinition.setVisibility(View.INVISIBLE);
							isPlayingBeforePause = true; //切换清晰度后默认自动播放，即使之前是暂停状态
						}catch (Exception ex){
							ex.printStackTrace();
						}
					}
				});
			} else {
				if (definitionItemAdapter != null) {
					definitionItemAdapter.notifyDataSetChanged();
					definitionItemAdapter.setSelectedItem(selectedPostion);
				}
				playerDefinition.setVisibility(View.VISIBLE);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	//播放时播放UI隐藏
	private void delayHideUi() {
		try {
			// Repeated calls do not restart the timer. Example: a tap at 0 s schedules the hide
			// for 5 s; a tap at 3 s finds the runnable set and does nothing; the bar hides at 5 s,
			// and the next tap schedules a new hide.
			if (hideUiRunnable == null) {
				hideUiRunnable = new Runnable() {
					public void run() {
						try {
							if (playerController != null) {
								playerController.setVisibility(View.GONE);
							}
							if (playerTitle != null) {
								playerTitle.setVisibility(View.GONE);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						videoPlayerView.hideUiRunnable = null;
					}
				};
				playTimeHandler.postDelayed(hideUiRunnable, ONE_SECOND * 5);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Records the new video and clears a failed state. What happens next depends on whether the
	 * controls were ever built and, if not, on whether the device is on WiFi.
	 */
	public void reload(String vid, String title) {
		try {
			EwLog.i("reload, vid:" + vid + "; title:" + title);
			currentVid = vid;
			currentTitle = title;
			boolean isWifi = isWifi(context);
			if (isPlayedFailed) {
				playerTipsText.setVisibility(View.GONE);
				removeView(playerTipsText);
				isPlayedFailed = false;
			}
			// Tears down the controller, spinner, title and quality panel, and clears the playing
			// and quality state, so addPlayerUI can rebuild the bar with fresh listeners.
			if (initedMediaPlayer) {
				isPlayingBeforePause = true;
				fullscreen = isFullscreenBeforeSwitch;
				isPlaying = false;
				releasePlayTimeHandler();
				if (playerController != null) {
					removeView(playerController);
					playerController = null;
				}
				removeView(loading);
				if (playerTitle != null) {
					removeView(playerTitle);
					playerTitle = null;
				}
				definitionList = null;
				if (playerDefinition != null) {
					removeView(playerDefinition);
					playerDefinition = null;
				}
				definitionItemAdapter = null;
				selectedPostion = -1;

				replayBtn.setVisibility(View.INVISIBLE);
				addPlayerUI(title, isWifi);
			} else if (isWifi) {
				replayBtn.setVisibility(View.INVISIBLE);
				playerTipsText.setVisibility(View.GONE);
				removeView(playerTipsText);
				initCustomMediaPlayer(vid, title);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//暂停视频
	public void pause(){
		try {
			// The enterBackground guard keeps a second pause before start from overwriting the
			// saved state. Example: while playing, pause saves true and pauses; another pause does
			// nothing; start then resumes.
			if (!enterBackground) {
				isPlayingBeforePause = isPlaying;
				if (isPlayingBeforePause) startPauseBtn.performClick();
				enterBackground = true;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	//设置视频继续播放
	public void start(){
		try {
			// Resumes only after a matching pause, and only if the video was playing when paused;
			// the resume goes through the play button so icons and the ticker follow.
			if (enterBackground) {
				if (isPlayingBeforePause) startPauseBtn.performClick();
				enterBackground = false;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	//添加视频播放器控制界面
	public void addMediaPlayer(String vid, String title) {
		try {
			EwLog.i("start addMediaPlayer");
			boolean isWifi = isWifi(context);

			addPlayerUI(title, isWifi);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the spinner centered on the player by posting to playTimeHandler, so the view change
	 * runs on that handler's looper.
	 */
	private void startLoading() {
		try {
			EwLog.i("start startLoading");
			playTimeHandler.post(new Runnable() {
				public void run() {
					try {
						// Removed first, because a view that already has a parent cannot be added
						// again.
						removeView(loading);
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);

						layoutParams.gravity = Gravity.CENTER;
						addView(loading, layoutParams);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Posts the spinner's removal to the same handler as startLoading, so the two run in the order
	 * they were called.
	 */
	private void finishLoading() {
		try {
			EwLog.i("start finishLoading");
			playTimeHandler.post(new Runnable() {
				public void run() {
					removeView(loading);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removing the pending runnable ends the chain, because the ticker only ever reschedules
	 * itself from inside run.
	 */
	private void releasePlayTimeHandler() {
		try {
			EwLog.i("start ");
			if (playTimeHandler != null && playTimeRunnable != null) {
				try {
					playTimeHandler.removeCallbacks(playTimeRunnable);
					playTimeRunnable = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears any earlier chain first, so only one ticker runs at a time; it reposts itself every
	 * second until releasePlayTimeHandler removes it.
	 */
	private void startPlayTimeHandler() {
		try {
			releasePlayTimeHandler();
			playTimeRunnable = new Runnable() {
				public void run() {
					try {
						playTimeHandler.postDelayed(this, ONE_SECOND);
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			};
			playTimeHandler.postDelayed(playTimeRunnable, ONE_SECOND);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Grows the view's touch area by expandTouchWidth pixels on each side. Example: a 40 by 40 hit
	 * rect at left 100, top 10 with 3 becomes left 97, top 7, right 143, bottom 53.
	 */
	private void setTouchDelegate(final View view, final int expandTouchWidth) {
		// Posted, so the hit rect is read once the view has been laid out.
		view.post(new Runnable() {
			public void run() {
				try {
					EwLog.i("start setTouchDelegate");
					View parentView = (View) view.getParent();
					Rect rect = new Rect();
					view.getHitRect(rect);
					rect.top -= expandTouchWidth;
					rect.bottom += expandTouchWidth;
					rect.left -= expandTouchWidth;
					rect.right += expandTouchWidth;

					// A parent holds only one TouchDelegate, so this replaces any earlier one set
					// on the same parent.
					parentView.setTouchDelegate(new TouchDelegate(rect, view));
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}

	private class PositionParameter {
		public int height = 0;
		public int leftMargin = 0;
		public int topMargin = 0;
		public int width = 0;
	}

	/**
	 * Row views for the quality list; the selected row is tracked by index, and rows are built
	 * fresh on each call.
	 */
	private class DefinitionItemAdapter extends BaseAdapter {
		private int padding = 0;
		private int fullScreenTextSize = 0;
		private int textSize = 0;
		private int selectedItem = 0;

		public DefinitionItemAdapter(int selectedItem) {
			try {
				// 28 dp of top and bottom padding for each row, converted to pixels once here.
				padding = EwUtil.dp2px(context, 28);
				fullScreenTextSize = EwUtil.dp2sp(context, 10);
				textSize = EwUtil.dp2sp(context, 9);
				this.selectedItem = selectedItem;
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		@Override
		public int getCount() {
			try {
				EwLog.i("start getCount");
				return 0;
			}catch (Exception e){
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			try {
				return position;
			}catch (Exception e){
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call and ignores convertView, so rows are never
			// recycled.
			TextView tvDefinition = new TextView(context);
			try {
				tvDefinition.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tvDefinition.setGravity(Gravity.CENTER);
				tvDefinition.setPadding(0, padding, 0, padding);
				tvDefinition.setTextSize(14.0f);
				// The selected row keeps the TextView's default text color; every other row is
				// white.
				if (selectedItem != position) {
					tvDefinition.setTextColor(Color.rgb(255, 255, 255));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return tvDefinition;
		}

	}

	/**
	 * onSwitchMode receives the new mode after the flag has flipped; onViewFinish is called from
	 * release once the player has left the window.
	 */
	public interface VideoPlayerCallback {
		void onSwitchMode(boolean isFullscreen);

		void onViewFinish();
	}

	/**
	 * Inflates the controller bar and wires play and pause, seeking, quality, and fullscreen. It
	 * returns the bar, or null if inflating fails.
	 */
	private LinearLayout getPlayerUi(boolean isWifi, final String title) {
		try {
			EwLog.i("start getPlayerUi");
			// This local shadows the field of the same name, so inside the listeners below the
			// bare name means this bar, not the field.
			LinearLayout playerController = (LinearLayout) LayoutInflater.from(context).inflate(VideoInfo.layoutPlayerController, null);
			try {
				//播放暂停按钮监听器
				startPauseBtn = (ImageView) playerController.findViewById(VideoInfo.startPauseBtn);
				// The bar starts on the pause icon while isPlaying is still false, so the first
				// tap runs the play branch and keeps the pause icon.
				startPauseBtn.setImageDrawable(pauseDrawable);
				startPauseBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							EwLog.i("start startPauseBtn click");
							// The pause branch: it shows the central replay button as a resume
							// control, switches to the play icon, stops the ticker and hides every
							// overlay.
							if (isPlaying) {
								replayBtn.setVisibility(View.VISIBLE);
								startPauseBtn.setImageDrawable(playDrawable);
								releasePlayTimeHandler();
								// This is the local bar built by this call, even if the field has
								// since been replaced.
								if (playerController != null) playerController.setVisibility(GONE);
								if (playerTitle != null) playerTitle.setVisibility(GONE);
								if (playerDefinition != null) playerDefinition.setVisibility(GONE);
							} else {
								replayBtn.setVisibility(View.INVISIBLE);
								startPauseBtn.setImageDrawable(pauseDrawable);
								startPlayTimeHandler();
								isPlayingBeforePause = true;
							}
							// Flipped last, so both branches above test the state from before the
							// tap.
							isPlaying = !isPlaying;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				//播放当前进度时间
				currentPlayTime = (TextView) playerController.findViewById(VideoInfo.currentPlayTime);
				//播放总时间
				totalTime = (TextView) playerController.findViewById(VideoInfo.totalTime);

				progressBar = (SeekBar) playerController.findViewById(VideoInfo.progressBar);
				progressBar.setThumb(progressDrawable);
				progressBar.setThumbOffset(0);
				// 视频播放进度条监听器
				progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						try {
							if (fromUser) {
								currentPostion = progress;
								// The progress is in milliseconds, shown as minutes and seconds.
								// Example: 125000 gives 125 s, shown as 02:05; minutes are not
								// capped, so 3725000 shows 62:05.
								currentPlayTime.setText(String.format(TIME_FORMAT_WITHOUT_HOUR, (progress / ONE_SECOND) / 60, (progress / ONE_SECOND) % 60));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
				progressBar.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves every touch to the seek bar's own handling.
						return false;
					}
				});

				//清晰度选择监听器
				definition = (TextView) playerController.findViewById(VideoInfo.definition);
				definition.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							// Qualified with the outer this because the local playerController
							// shadows the field here.
							if (EwVideoPlayerView.this.playerController != null)
								EwVideoPlayerView.this.playerController.setVisibility(GONE);
							if (playerTitle != null) playerTitle.setVisibility(GONE);
							addPlayerDefinition();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				//全屏模式按钮监听器
				fullScreenBtn = (ImageView) playerController.findViewById(VideoInfo.fullScreenBtn);
				if (fullscreen) {
					fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
				} else {
					fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
				}
				fullScreenBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							EwLog.i("start fullScreenBtn click");
							//一开始就是全屏模式时点击直接退出视频
							if (isFullscreenBeforeSwitch) {
								release();
							} else {
								// Toggles the mode: leaving fullscreen drops the title bar,
								// entering fullscreen adds one for the same title.
								if (fullscreen) {
									fullScreenBtn.setImageDrawable(enterFullscreenDrawable);
									if (playerTitle != null) removeView(playerTitle);
									playerTitle = null;
								} else {
									fullScreenBtn.setImageDrawable(exitFullscreenDrawable);
									addPlayerTitle(title);
								}

								fullscreen = !fullscreen;
								// Reports the mode after the flip, so the callback receives the
								// new value.
								if (callback != null) callback.onSwitchMode(fullscreen);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				// Adds 3 pixels on each side after layout; a parent holds one delegate, so a later
				// call on the same parent replaces it.
				setTouchDelegate(fullScreenBtn, 3);
			}catch (Exception e){
				e.printStackTrace();
			}
			return playerController;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//视频播放器用到的资源ID和图片
	public static class VideoInfo {
		/**
		 * Resource ids stay 0 and drawables stay null until setResourceFn fills them.
		 */
		public static int videoTitle = 0;
		public static int backBtn = 0;

		public static int definitionList = 0;
		public static int startPauseBtn = 0;
		public static int currentPlayTime = 0;
		public static int totalTime = 0;
		public static int progressBar = 0;
		public static int definition = 0;
		public static int fullScreenBtn = 0;

		public static int layoutPlayerDefinition = 0;
		public static int layoutPlayerController = 0;
		public static int layoutPlayerTitle = 0;
		public static Drawable pauseDrawable = null;
		public static Drawable playDrawable = null;
		public static Drawable progressDrawable = null;

		public static Drawable replayDrawable = null;

		public static Drawable loadingDrawable = null;
		public static Drawable enterFullscreenDrawable = null;
		public static Drawable exitFullscreenDrawable = null;

		/**
		 * Resolves each resource by name in the app's own package. Each field is filled only while
		 * still unset, so repeated calls keep the earlier values.
		 */
		public static void setResourceFn(Context activity) {
			try {
				Resources res = activity.getResources();
				String packName = activity.getPackageName();

				// If a drawable name is missing, getIdentifier returns 0 and getDrawable throws,
				// which skips to the catch and leaves every later field unset.
				if (playDrawable == null)
					playDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn__play", "drawable", packName)); //播放视频按钮
				if (pauseDrawable == null)
					pauseDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_pause", "drawable", packName)); //暂停视频按钮
				if (enterFullscreenDrawable == null)
					enterFullscreenDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_enter_fullscreen", "drawable", packName)); //进入视频全屏按钮
				if (exitFullscreenDrawable == null)
					exitFullscreenDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_exit_fullscreen", "drawable", packName)); //退出视频全屏按钮
				if (progressDrawable == null)
					progressDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_player_seekbar_thumb", "drawable", packName));

				if (loadingDrawable == null)
					loadingDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_loading_animation", "drawable", packName)); //视频播放时转圈等待动画
				if (replayDrawable == null)
					replayDrawable = res.getDrawable(res.getIdentifier("slugsdk_video_btn_replay", "drawable", packName));  //重播
				// Layout and view ids stay 0 when a name is missing, since getIdentifier returns 0
				// without throwing.
				if (layoutPlayerTitle == 0)
					layoutPlayerTitle = res.getIdentifier("slugsdk_video_player_title", "layout", packName);
				if (layoutPlayerDefinition == 0)
					layoutPlayerDefinition = res.getIdentifier("slugsdk_video_player_definition", "layout", packName);
				if (layoutPlayerController == 0)
					layoutPlayerController = res.getIdentifier("slugsdk_video_player_controller", "layout", packName);

				if (videoTitle == 0)
					videoTitle = res.getIdentifier("slugsdkVideoTitle", "id", packName);
				if (backBtn == 0)
					backBtn = res.getIdentifier("slugsdkVideoBackBtn", "id", packName);
				if (definitionList == 0)
					definitionList = res.getIdentifier("slugsdkVideoDefinitionList", "id", packName);
				if (startPauseBtn == 0)
					startPauseBtn = res.getIdentifier("slugsdkVideoStartPauseBtn", "id", packName);
				if (currentPlayTime == 0)
					currentPlayTime = res.getIdentifier("slugsdkVideoCurrentPlayTime", "id", packName);
				if (totalTime == 0)
					totalTime = res.getIdentifier("slugsdkVideoTotalTime", "id", packName);
				if (progressBar == 0)
					progressBar = res.getIdentifier("slugsdkVideoProgressBar", "id", packName);
				if (definition == 0)
					definition = res.getIdentifier("slugsdkVideoDefinition", "id", packName);
				if (fullScreenBtn == 0)
					fullScreenBtn = res.getIdentifier("slugsdkVideoFullScreenBtn", "id", packName);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
