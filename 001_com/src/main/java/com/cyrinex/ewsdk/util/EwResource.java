/*
 * Holds the drawables for the video screens as public static fields shared across the process.
 * initResource looks each one up by name with getIdentifier in the package of the given context.
 * Every field is null until initResource has run with a context, so callers must call it before
 * reading any field and should still null-check, because a failed lookup stops loading partway.
 */
package com.cyrinex.ewsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class EwResource {

    private static final String TAG = "SlugResource";

    /**
     * Playback controls and the loading image. initResource assigns sVideoBtnBack before
     * sVideoBtnPause, whatever the declaration order.
     */
    public static Drawable sVideoBtnPause = null;
    public static Drawable sVideoBtnBack = null;
    public static Drawable sVideoBtnShare = null;
    public static Drawable sVideoLoading = null;

    /**
     * Share panel icons and their background, loaded from the slugsdk_svideo_share_* drawables.
     */
    public static Drawable sVideoShareFriends = null;
    public static Drawable sVideoShareWechat = null;
    public static Drawable sVideoShareQQ = null;
    public static Drawable sVideoShareQzone = null;
    public static Drawable sVideoShareBg = null;

    /**
     * sVideoVotedIcon is loaded from the red heart drawable and sVideoVoteIcon from the white
     * heart. The names differ by one letter, so check which state each one shows.
     */
    public static Drawable sVideoVotedIcon = null;
    public static Drawable sVideoVoteIcon = null;

    /**
     * Background and button images for the tips view.
     */
    public static Drawable sVideoTipsBg = null;
    public static Drawable sVideoTipsBtn = null;

    /**
     * Nine frames with suffixes 0 to 8, matching slugsdk_svideo_animation_0 through _8. They are
     * separate fields, so code that steps through frames must choose the field for each index
     * itself.
     */
    public static Drawable sVideoAnimationPic0 = null;
    public static Drawable sVideoAnimationPic1 = null;
    public static Drawable sVideoAnimationPic2 = null;
    public static Drawable sVideoAnimationPic3 = null;
    public static Drawable sVideoAnimationPic4 = null;
    public static Drawable sVideoAnimationPic5 = null;
    public static Drawable sVideoAnimationPic6 = null;
    public static Drawable sVideoAnimationPic7 = null;
    public static Drawable sVideoAnimationPic8 = null;

    /**
     * Six text images with suffixes 0 to 5, one per slugsdk_svideo_animation_text_* drawable.
     */
    public static Drawable sVideoAnimationText0 = null;
    public static Drawable sVideoAnimationText1 = null;
    public static Drawable sVideoAnimationText2 = null;
    public static Drawable sVideoAnimationText3 = null;
    public static Drawable sVideoAnimationText4 = null;
    public static Drawable sVideoAnimationText5 = null;

    /**
     * Ten images with suffixes 0 to 9, one per slugsdk_svideo_animation_num_* drawable.
     */
    public static Drawable sVideoAnimationNum0 = null;
    public static Drawable sVideoAnimationNum1 = null;
    public static Drawable sVideoAnimationNum2 = null;
    public static Drawable sVideoAnimationNum3 = null;
    public static Drawable sVideoAnimationNum4 = null;
    public static Drawable sVideoAnimationNum5 = null;
    public static Drawable sVideoAnimationNum6 = null;
    public static Drawable sVideoAnimationNum7 = null;
    public static Drawable sVideoAnimationNum8 = null;
    public static Drawable sVideoAnimationNum9 = null;

    /**
     * Loaded last, so it is the first field to stay unset when any earlier lookup fails.
     */
    public static Drawable sVideoBtnYingdi = null;

    /**
     * Each call reloads every field with new Drawable instances. Views that already hold the old
     * instances keep them. One static Drawable shown in several views at once shares its bounds
     * and state among them.
     */
    public static void initResource (Context context) {

        try {

            EwLog.i ( "start initResource" );

            // Names are resolved in the package of the passed context, so that package must
            // contain every slugsdk_svideo_* drawable listed below.
            Resources res = context.getResources();
            String pkgName = context.getPackageName();

            // getIdentifier returns 0 for a missing name, and the single-argument getDrawable then
            // throws Resources.NotFoundException, which jumps to the catch and skips all later
            // lookups. For example, if slugsdk_svideo_tips_bg were absent, sVideoTipsBg and every
            // field after it would keep its previous value, null on a first call.
            sVideoBtnBack = res.getDrawable(res.getIdentifier("slugsdk_svideo_btn_back", "drawable", pkgName));
            sVideoBtnPause = res.getDrawable(res.getIdentifier("slugsdk_svideo_btn_pause", "drawable", pkgName));
            sVideoBtnShare = res.getDrawable(res.getIdentifier("slugsdk_svideo_btn_share", "drawable", pkgName));
            sVideoLoading = res.getDrawable(res.getIdentifier("slugsdk_svideo_loading", "drawable", pkgName));

            sVideoShareFriends = res.getDrawable(res.getIdentifier("slugsdk_svideo_share_friends", "drawable", pkgName));
            sVideoShareWechat = res.getDrawable(res.getIdentifier("slugsdk_svideo_share_wechat", "drawable", pkgName));
            sVideoShareQQ = res.getDrawable(res.getIdentifier("slugsdk_svideo_share_qq", "drawable", pkgName));
            sVideoShareQzone = res.getDrawable(res.getIdentifier("slugsdk_svideo_share_qzone", "drawable", pkgName));
            sVideoShareBg = res.getDrawable(res.getIdentifier("slugsdk_svideo_share_bg", "drawable", pkgName));

            sVideoVotedIcon = res.getDrawable(res.getIdentifier("slugsdk_svideo_vote_redheart", "drawable", pkgName));
            sVideoVoteIcon = res.getDrawable(res.getIdentifier("slugsdk_svideo_vote_whiteheart", "drawable", pkgName));

            sVideoTipsBg = res.getDrawable(res.getIdentifier("slugsdk_svideo_tips_bg", "drawable", pkgName));
            sVideoTipsBtn = res.getDrawable(res.getIdentifier("slugsdk_svideo_tips_btn", "drawable", pkgName));

            // Frames load in suffix order, so a gap in the numbering stops loading at that frame.
            sVideoAnimationPic0 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_0", "drawable", pkgName));
            sVideoAnimationPic1 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_1", "drawable", pkgName));
            sVideoAnimationPic2 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_2", "drawable", pkgName));
            sVideoAnimationPic3 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_3", "drawable", pkgName));
            sVideoAnimationPic4 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_4", "drawable", pkgName));
            sVideoAnimationPic5 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_5", "drawable", pkgName));
            sVideoAnimationPic6 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_6", "drawable", pkgName));
            sVideoAnimationPic7 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_7", "drawable", pkgName));
            sVideoAnimationPic8 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_8", "drawable", pkgName));

            sVideoAnimationText0 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_text_0", "drawable", pkgName));
            sVideoAnimationText1 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_text_1", "drawable", pkgName));
            sVideoAnimationText2 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_text_2", "drawable", pkgName));
            sVideoAnimationText3 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_text_3", "drawable", pkgName));
            sVideoAnimationText4 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_text_4", "drawable", pkgName));
            sVideoAnimationText5 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_text_5", "drawable", pkgName));

            sVideoAnimationNum0 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_0", "drawable", pkgName));
            sVideoAnimationNum1 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_1", "drawable", pkgName));
            sVideoAnimationNum2 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_2", "drawable", pkgName));
            sVideoAnimationNum3 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_3", "drawable", pkgName));
            sVideoAnimationNum4 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_4", "drawable", pkgName));
            sVideoAnimationNum5 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_5", "drawable", pkgName));
            sVideoAnimationNum6 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_6", "drawable", pkgName));
            sVideoAnimationNum7 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_7", "drawable", pkgName));
            sVideoAnimationNum8 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_8", "drawable", pkgName));
            sVideoAnimationNum9 = res.getDrawable(res.getIdentifier("slugsdk_svideo_animation_num_9", "drawable", pkgName));

            // The single-argument getDrawable loads with no theme applied.
            sVideoBtnYingdi = res.getDrawable(res.getIdentifier("slugsdk_svideo_btn_yingdi", "drawable", pkgName));

        }
        catch (Exception e) {
            // Failures are only printed, and nothing is returned or rethrown, so callers cannot
            // tell how far loading got.
            e.printStackTrace();
        }


    }

}
