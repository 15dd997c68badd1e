package com.game.framework;

import java.util.Hashtable;

/**
 * Contract for social plugins. Scores are long values keyed by leaderboard ID. Results come back
 * through NativeInvoker.onSocialResult, which adds PluginType to the descriptor.
 */
public interface InterfaceSocial {

	/** Plugin type of Social is 4. */
	public static final int PluginType = 0x00000004;

	/**
	 * Get Social SDK version.
	 * 
	 * @return SDK version
	 */
	public String getSDKVersion();

	/**
	 * Set the debug mode. The default value is false.
	 * @param debug Open or close debug mode
	 */
	@Deprecated
	public void setDebugMode(boolean debug);

	/**
	 * Get the plugin version.
	 *
	 * @return The plugin version.
	 */
	public String getPluginVersion();

	/**
	 * Unlock the achievement.
	 * @param params Params of achievement
	 */
	public void unlockAchievement(Hashtable<String, String> params);

	/**
	 * Start achievement view window.
	 */
	public void showAchievements();

	/**
	 * Start leaderbord view window.
	 * @param leaderboardId leaderboard ID
	 */
	public void showLeaderboard(String leaderboardId);

	/**
	 * Submit your score to leaderboard.
	 * @param leaderboardId leaderboard ID
	 * @param score Your score, in long
	 */
	public void submitScore(String leaderboardId, long score);

	/**
	 * Sign in to social SDK
	 */
	public void signIn();

	/**
	 * Sign out from social SDK
	 */
	public void signOut();

}
