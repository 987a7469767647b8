/*
 * Moves and fades Android views. showHideLayout slides a RelativeLayout in or out so that a strip
 * the size of the open button stays on screen when hidden, or it fades the layout between 0.25 and
 * full alpha. setLayoutPosition_Y moves a layout to a given y. Both methods either jump straight
 * to the end value or run a 500 ms ObjectAnimator. The setAnimationFor* methods only install a
 * LayoutAnimationController that fades and slides a container's children; the matching restart*
 * method plays it. The int constant groups overlap in value, such as ANIM_NONE and SCROLL_LEFT
 * both being 10, so each code means something only to the method that reads it.
 */
package mxb.projects.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class AnimationTools {
    private static final String tag = "AnimationTools";

    /**
     * Show/hide modes for showHideLayout. TOGGLE is never tested directly, so it acts as hide in
     * the slide cases and as show in the fade case.
     */
    public static final int SHOWHIDE_TOGGLE = 0;
    public static final int SHOWHIDE_HIDE = 1;
    public static final int SHOWHIDE_SHOW = 2;

    public static final int NONE = -1;
    public static final int NOT_ACTIVE = -2;

    public static final int MOVE_TO_BOTTOM = 4;
    public static final int MOVE_TO_TOP = 3;
    public static final int MOVE_TO_RIGHT = 2;
    public static final int MOVE_TO_LEFT = 1;


    /**
     * Move codes read by setAnimationForLayout.
     */
    public static final int SCROLL_LEFT = 10;
    public static final int SCROLL_RIGHT = 11;
    public static final int SCROLL_UP = 12;
    public static final int SCROLL_DOWN = 13;

    public static final int EXIT_RIGHT = 15;
    public static final int EXIT_LEFT = 14;

    /**
     * Animation types read by showHideLayout; ANIM_NONE and any unlisted value fall into the
     * default branch.
     */
    public static final int ANIM_NONE = 10;
    public static final int ANIM_SLIDE_FROM_LEFT = 11;
    public static final int ANIM_SLIDE_FROM_RIGHT = 12;
    public static final int ANIM_SLIDE_FROM_BOTTOM = 13;
    public static final int ANIM_SLIDE_FROM_TOP = 14;
    public static final int ANIM_FADE = 15;

    public static void showHideLayout(Context c, int animation_type, final RelativeLayout layout, int showHide, boolean disable_animation, int button_open_width, int button_open_height) {
        // oa starts as a non-null placeholder; every animated branch replaces it with
        // ObjectAnimator.ofFloat.
        ObjectAnimator oa = new ObjectAnimator();
        float from = 0f;
        float to = 0f;

        switch(animation_type) {
            case ANIM_SLIDE_FROM_LEFT:
                int sw = DisplayTools.getScreenWidth(c);
                // The hidden position leaves button_open_width pixels showing at the left edge: a
                // 1080 screen and a 100 button give -980 hidden and 0 shown. The no-animation path
                // uses setX, an absolute position, while the animator drives translationX. The two
                // land on the same spot only when the layout's left edge is at 0.
                from = showHide == SHOWHIDE_SHOW ? 0 - sw + button_open_width : 0;
                to = showHide == SHOWHIDE_SHOW ? 0 : 0 - sw + button_open_width;

                if (disable_animation)
                    layout.setX(to);
                else {
                    oa = ObjectAnimator.ofFloat(layout, "translationX", from, to);
                }
                break;

            case ANIM_SLIDE_FROM_RIGHT:
                sw = DisplayTools.getScreenWidth(c);
                // Mirror of the left case: the layout is hidden at screen width minus button
                // width, so 1080 - 100 = 980, leaving the button strip at the right edge.
                from = showHide == SHOWHIDE_SHOW ? sw - button_open_width : 0;
                to = showHide == SHOWHIDE_SHOW ? 0 :  sw - button_open_width;

                if (disable_animation)
                    layout.setX(to);
                else {
                    oa = ObjectAnimator.ofFloat(layout, "translationX", from, to);
                }
                break;

            case ANIM_SLIDE_FROM_BOTTOM:
                int sh = DisplayTools.getVisibleScreenHeight(c);
                // getHeight returns 0 until the layout has been measured, so this branch needs a
                // laid-out view. Shown means bottom-aligned: a visible height of 1800, a layout of
                // 600 and a button of 80 give 1200 shown and 1720 hidden.
                int layH = layout.getHeight();
                from = showHide == SHOWHIDE_SHOW ? sh - button_open_height : sh - layH;
                to = showHide == SHOWHIDE_SHOW ? sh - layH : sh - button_open_height;

                if (disable_animation)
                    layout.setY(to);
                else {
                    oa = ObjectAnimator.ofFloat(layout, "translationY", from, to);
                }
                break;

            case ANIM_SLIDE_FROM_TOP:
                sh = DisplayTools.getVisibleScreenHeight(c);
                layH = layout.getHeight();
                // Hiding raises the layout by its height minus the button height, so its bottom
                // strip stays on screen.
                from = showHide == SHOWHIDE_SHOW ? 0 - layH + button_open_height : 0;
                to = showHide == SHOWHIDE_SHOW ? 0 :  0 - layH + button_open_height;


                if (disable_animation)
                    layout.setY(to);
                else {
                    oa = ObjectAnimator.ofFloat(layout, "translationY", from, to);
                }
                break;

            case ANIM_FADE:
                // Alpha is reset to 0 and the view made visible before every fade, so a gone view
                // can fade back in, and alpha never goes below 0.25. With disable_animation, a
                // hide leaves the view visible at 0.25 alpha, because only the animation listener
                // sets GONE.
                layout.setAlpha(0f);
                layout.setVisibility(View.VISIBLE);
                from = showHide == SHOWHIDE_HIDE ? 1f : 0.25f;
                to = showHide == SHOWHIDE_HIDE ? 0.25f : 1f;

                if (disable_animation)
                    layout.setAlpha(to);
                else {
                    oa = ObjectAnimator.ofFloat(layout, "alpha", from, to);
                }
                break;

            default:
                // Any other type resets translationX to 0, either at once or by animating from 0
                // to 0 over the 500 ms.
                if (disable_animation)
                    layout.setTranslationX(to);
                else {
                    oa = ObjectAnimator.ofFloat(layout, "translationX", from, to);
                }
        }

        if (! disable_animation) {
            oa.setDuration(500);
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only an animated fade-out takes the view out of the layout; the slide cases
                    // leave it visible.
                    if (animation_type == ANIM_FADE && showHide == SHOWHIDE_HIDE) {
                        layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            oa.start();
        }
    }

    public static void setLayoutPosition_Y(Context c, float y, final RelativeLayout layout, boolean disable_animation) {
        ObjectAnimator oa = new ObjectAnimator();
        float to = y;
        // Animates the absolute "y" property from the current position; with disable_animation the
        // view jumps straight to y.
        float from = layout.getY();

        if (disable_animation)
            layout.setY(to);
        else {
            oa = ObjectAnimator.ofFloat(layout, "y", from, to);
            oa.setDuration(500);
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            oa.start();
        }
    }

    public static void setAnimationForList(ListView listview) {
        // Each child fades in over 50 ms while sliding down from one of its own heights above over
        // 200 ms. The 0.5 delay staggers the children by half the set's duration.
        listview.clearAnimation();
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(200);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        listview.setLayoutAnimation(controller);
    }

    public static void restartAnimation(ListView listview) {
        // Replays the controller set by setAnimationForList on the next layout pass.
        listview.startLayoutAnimation();
    }

    public static void setAnimationForList(GridView gridview) {
        // Each grid child fades in over 10 ms while moving from its place to one of its own widths
        // to the right over 30 ms.
        gridview.clearAnimation();
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(10);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(30);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        gridview.setLayoutAnimation(controller);
    }

    public static void restartAnimation(GridView gridview) {
        gridview.startLayoutAnimation();
    }

    public static void setAnimationForList(LinearLayout linearLayout) {
        // Same shape as the ListView version, with a 20 ms fade and a slower 600 ms slide down
        // from above.
        linearLayout.clearAnimation();
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(20);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(600);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        linearLayout.setLayoutAnimation(controller);
    }

    public static void restartAnimation(LinearLayout linearLayout) {
        linearLayout.startLayoutAnimation();
    }


    public static void setAnimationForLayout(LinearLayout linearLayout, int move) {
        // SCROLL_LEFT brings each child in from one width to the right, and SCROLL_RIGHT brings it
        // in from the left. EXIT_LEFT and EXIT_RIGHT carry it out one width to that side. Any
        // other code leaves only the 50 ms fade, with no movement.
        linearLayout.clearAnimation();
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        float x1 = 0f;
        float x2 = 0f;
        float y1 = 0f;
        float y2 = 0f;

        switch(move) {
            case SCROLL_LEFT:
                x1 = 1.0f;
                break;

            case SCROLL_RIGHT:
                x1 = -1.0f;
                break;

            case EXIT_LEFT:
                x2 = -1.0f;
                break;

            case EXIT_RIGHT:
                x2 = 1.0f;
                break;
        }

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, x1, Animation.RELATIVE_TO_SELF, x2,
                Animation.RELATIVE_TO_SELF, y1, Animation.RELATIVE_TO_SELF, y2
        );
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        linearLayout.setLayoutAnimation(controller);
    }

    public static void restartAnimationForLayout(LinearLayout linearLayout) {
        // Replays the controller installed by setAnimationForLayout; with no controller set,
        // startLayoutAnimation has nothing to play.
        linearLayout.startLayoutAnimation();
    }

    public static void setAnimationForLayout(RelativeLayout relativeLayout, int move) {
        // Same as the LinearLayout version, except that any other code slides children down from a
        // tenth of their height above. Where the default label sits among the cases does not
        // change which case matches.
        relativeLayout.clearAnimation();
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        float x1 = 0f;
        float x2 = 0f;
        float y1 = 0f;
        float y2 = 0f;

        switch(move) {
            case SCROLL_LEFT:
                x1 = 1.0f;
                break;

            case SCROLL_RIGHT:
                x1 = -1.0f;
                break;

            default:
                y1 = -0.1f;
                break;

            case EXIT_LEFT:
                x2 = -1.0f;
                break;

            case EXIT_RIGHT:
                x2 = 1.0f;
                break;
        }

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, x1, Animation.RELATIVE_TO_SELF, x2,
                Animation.RELATIVE_TO_SELF, y1, Animation.RELATIVE_TO_SELF, y2
        );
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        relativeLayout.setLayoutAnimation(controller);
    }

    public static void restartAnimationForLayout(RelativeLayout relativeLayout) {
        // Replays the controller installed by the RelativeLayout overload of
        // setAnimationForLayout.
        relativeLayout.startLayoutAnimation();
    }
}
