/*
 * Base class for sliding menus. Each constructor inflates the layout chosen by the subclass in
 * initLayoutID, adds it as the only child, looks up the animated LinearLayout with id rl, and then
 * calls initOther, whose default installs a back-key handler. showMenu slides rl up into place and
 * closeMenu slides it down and hides the whole view. The shared animRunning flag makes either call
 * do nothing while an animation is running, and the optional MenuAnimAction is told when each
 * animation starts and ends. canClickButton is a separate time-based click filter.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.R;

/**
 * MenuView的基类
 * 
 *
 */
public class BaseMenuView extends RelativeLayout {
    private final String TAG = "BaseMenuView";

    /**
     * The layout of the View to be menued
     */
    private View layout;

    /**
     * The container inside the layout that is animated
     */
    private LinearLayout rl;

    /**
     * Read only once, during construction, so changing it afterwards has no effect on the inflated
     * layout.
     */
    private int layoutID = 0;

    /**
     * MenuAnimAction will be called when the menu is showing or hiding
     */
    private MenuAnimAction animFinish;

    /**
     * Is the ainimation related with the menu running?
     */
    private boolean animRunning = false;
    
    /**
     * Read once in init and used here only in log output.
     */
    private int screenHeight;
    
    /**
     * The menu can be clicked after the clickSleepTime
     * 
     * This will avoid a lot of menu be open
     */
    private long clickSleepTime = 2000;

    /**
     * The last time that the menu be clicked
     */
    private long clickTime = System.currentTimeMillis() - clickSleepTime;
    
    public BaseMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public BaseMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public BaseMenuView(Context context) {
        super(context);
        this.init();
    }

    /**
     * can be called to avoid quickly clicking which will cause concurrent issue
     * 
     * @return
     */
    public boolean canClickButton() {
        // With the 2000 ms window, the first call passes because clickTime starts one window in
        // the past. A call 1500 ms later returns false; one at 2000 ms or more returns true and
        // restarts the window.
        boolean ret = true;
        
        // Only accepted clicks update clickTime, so rejected clicks do not extend the wait.
        if(System.currentTimeMillis()-clickTime<clickSleepTime){
            ret = false;
        }
        else{
            clickTime = System.currentTimeMillis();
        }
        
        return ret;
    }

    /**
     * @return the rl 
     * @see   {@link BaseMenuView#rl}
     */
    public LinearLayout getRl() {
        return rl;
    }

    /**
     * @return the layout 
     * @see   {@link BaseMenuView#layout}
     */
    public View getLayout() {
        return layout;
    }

    /**
     * @param layoutID the layoutID to set 
     * @see   {@link BaseMenuView#layoutID}
     */
    public void setLayoutID(int layoutID) {
        this.layoutID = layoutID;
    }

    /**
     * add MenuAnimAction listener
     * 
     * @param animFinish
     */
    public void setAnimFinish(MenuAnimAction animFinish) {
        this.animFinish = animFinish;
    }

    /**
     * init View there
     */
    private void init() {
        screenHeight  = this.getResources().getDisplayMetrics().heightPixels;
        
        // inflate the main layout
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This must run before inflate because it supplies layoutID. It is called from the
        // superclass constructor, so a subclass's own field initializers have not run yet.
        this.initLayoutID();
        // Inflating against this parent without attaching resolves the XML layout params for a
        // RelativeLayout; the child is then added explicitly below.
        layout = li.inflate(layoutID, this, false);

        // A click on the inflated root that no child consumes closes the menu.
        layout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                closeMenu();
            }
        });

        this.addView(layout);

        // Both show and close use rl without a null check, so the layout must contain a
        // LinearLayout with this id.
        rl = (LinearLayout) layout.findViewById(R.id.rl);

        // This runs last, so subclasses can rely on layout and rl already being set.
        this.initOther();
    }

    /**
     * init other feature
     * do the logical work in your sub class
     */
    public void initOther() {
        // 按返回键时隐藏菜单
        this.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
                // The listener sees both the down and up events of a back press. The second
                // closeMenu call is ignored while the close animation runs.
                boolean ret = false;

                // Back presses reach this listener only while the view has focus, which showMenu
                // requests.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeMenu();
                    ret = true;
                }

                return ret;
            }
        });
    }

    /**
     * do nothing there, subclass should implement it
     */
    public void initLayoutID() {
    }

    /**
     * hide the menu with animation
     */
    public void closeMenu() {
        // Calls made during a running show or close animation are dropped rather than queued.
        if (!this.animRunning) {
            this.animRunning = true;
            Log.d(TAG, "closeMenu");
            Log.d("TMP"," "+screenHeight+" "+this.rl.getHeight()+" "+rl.getMeasuredWidth());
            // Moves rl from its place to one full own-height lower, which slides it out downward.
            Animation tsa = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            tsa.setFillAfter(true);
            tsa.setDuration(500);

            // Passing true makes the children share the set's interpolator, and the set's duration
            // also applies to the child.
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(tsa);
            as.setFillAfter(true);
            as.setDuration(500);

            rl.startAnimation(as);
            // The listener is attached after startAnimation, but the animation only starts on the
            // next draw pass, so onAnimationStart is still delivered.
            as.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared only after onCloseFinish returns, so a showMenu call
                    // made inside that callback is ignored.
                    rl.setVisibility(View.INVISIBLE);
                    setVisibility(false);
                    if (animFinish != null) {
                        animFinish.onCloseFinish();
                    }
                    animRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (animFinish != null) {
                        animFinish.onCloseStart();
                    }
                }

            });
        }
    }

    /**
     * closeMenuWithoutAnimation
     */
    public void closeMenuWithoutAnimation() {
        // Hides the view at once and fires onCloseFinish, without the guard that closeMenu uses.
        this.animRunning = false;
        rl.setVisibility(View.INVISIBLE);
        setVisibility(false);
        if (animFinish != null) {
            animFinish.onCloseFinish();
        }
    }

    /**
     * show the menu with animation
     */
    public void showMenu() {
        Log.d(TAG, "showMenu");
        if (!this.animRunning) {
            this.animRunning = true;
            Log.d("TMP", screenHeight+" "+this.rl.getHeight()+" "+rl.getMeasuredWidth());
            // The reverse of closeMenu: rl starts one own-height below its place and slides up
            // into it.
            Animation tsa = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            tsa.setFillAfter(true);
            tsa.setDuration(500);

            AnimationSet as = new AnimationSet(true);
            as.addAnimation(tsa);
            as.setFillAfter(true);
            as.setDuration(500);

            // Focus is taken so the back-key listener from initOther receives key events while the
            // menu is open.
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.requestFocus();
            this.requestFocusFromTouch();

            rl.startAnimation(as);

            as.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animFinish != null) {
                        animFinish.onOpenFinish();
                    }
                    animRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // The view becomes visible only when the slide actually starts, not when
                    // showMenu is called.
                    rl.setVisibility(View.VISIBLE);
                    setVisibility(true);
                    if (animFinish != null) {
                        animFinish.onOpenStart();
                    }
                }

            });
        }
    }

    /**
     * This boolean overload is what the listeners' setVisibility(true/false) calls resolve to. It
     * uses INVISIBLE rather than GONE, so the view keeps its layout space.
     */
    private void setVisibility(boolean visibility) {
        if (visibility) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.INVISIBLE);
        }
    }

}
