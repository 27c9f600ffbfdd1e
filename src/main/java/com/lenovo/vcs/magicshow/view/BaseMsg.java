package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.MsgAnimAction;

/**消息框提示或者对话框
 * 
 *
 */
public class BaseMsg extends RelativeLayout {
    private final String TAG = "BaseMsg";

    /**
     * The layout of the View to be shown
     */
    private View layout;

    /**
     * The container inside the layout that is animated
     */
    private RelativeLayout rl;

    private int layoutID = 0;

    /**
     * MsgAnimAction will be called when the message is showing or hiding
     */
    private MsgAnimAction msgAnimAction;

    /**
     * Is the ainimation related with the message running?
     */
    private boolean animRunning = false;
    
    private int screenHeight;


    
    /**显示动画的起始纵向偏移*/
    private int startY;
    /**显示动画的结束纵向偏移*/
    private int endY;
    
    
    /**
     * Durations are in milliseconds.
     */
    private int showTranslateTime = 500;
    private int showAlphaTime = 500;
    private int hideAlphaTime = 500;
    
    public BaseMsg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init calls the overridable initLayoutID and initOther before subclass field initializers
        // run. That is why AnimMsgDialog's tv has no initializer.
        this.init();
    }

    public BaseMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public BaseMsg(Context context) {
        super(context);
        this.init();
    }

    /**
     * @return the rl 
     * @see   {@link BaseMsg#rl}
     */
    public RelativeLayout getRl() {
        // The inner rl container, measured, or null if rl was not found.
        RelativeLayout r = null;
        if(this.rl != null){
            // Both specs are 0, which is UNSPECIFIED mode with size 0. The measured size is then
            // the content's natural size, even before layout.
            rl.measure(0, 0);// 测量
            r = rl;
        }
        return r;
    }

    /**
     * @return the layout 
     * @see   {@link BaseMsg#layout}
     */
    public View getLayout() {
        return layout;
    }

    /**
     * @param layoutID the layoutID to set 
     * @see   {@link BaseMsg#layoutID}
     */
    public void setLayoutID(int layoutID) {
        this.layoutID = layoutID;
    }
    
    /**
     * @return the screenHeight 
     * @see   {@link BaseMsg#screenHeight}
     */
    public int getScreenHeight() {
        return screenHeight;
    }
    

    /**
     * init View there
     */
    private void init() {
        // Any failure here is only logged. The view may then be empty with rl null; showDialog and
        // closeDialog catch the resulting exception.
        try{
            screenHeight  = this.getResources().getDisplayMetrics().heightPixels;
            
            // inflate the main layout
            LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Must run before inflate, otherwise layoutID is still 0.
            this.initLayoutID();
            layout = li.inflate(layoutID, this, false);
    
    
            this.addView(layout);
            // R.id.rl must be a RelativeLayout. Otherwise the cast fails, is logged, and initOther
            // is skipped.
            rl = (RelativeLayout) layout.findViewById(R.id.rl);
    
            this.initOther();
        }
        catch(Exception e){
            Log.e(TAG, "error when init", e);
        }
    }

    /**
     * init other feature
     * do the logical work in your sub class
     */
    public void initOther() {
        // Default show offsets are 45% and 50% of the screen height. For example, 1920 px gives
        // 864 to 960, a 96 px drop. Multiplying before dividing keeps integer precision.
        this.startY = screenHeight*45/100;
        this.endY = screenHeight/2;
    }

    /**
     * do nothing there, subclass should implement it
     */
    public void initLayoutID() {
    }

    /**
     * hide the dialog with animation
     */
    public void closeDialog() {
        try{
            if (!this.animRunning) {
                this.animRunning = true;
                Log.d(TAG, "closeMenu");
                Log.d("TMP"," "+screenHeight+" "+this.rl.getHeight()+" "+rl.getMeasuredWidth());
    
                AlphaAnimation tsa = new AlphaAnimation(1, 0.0f);
                tsa.setFillAfter(true);
                tsa.setDuration(this.hideAlphaTime);
    
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(tsa);
                as.setFillAfter(true);
                as.setDuration(this.hideAlphaTime);
    
                rl.startAnimation(as);
                as.setAnimationListener(new Animation.AnimationListener() {
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only rl is hidden. This view is set VISIBLE and keeps its place in the
                        // parent.
                        if(rl != null)
                            rl.setVisibility(View.INVISIBLE);
                        setVisibility(View.VISIBLE);
                        if (msgAnimAction != null) {
                            msgAnimAction.onHideFinish();
                        }
                        // Cleared after onHideFinish, so a showDialog called from that callback is
                        // ignored.
                        animRunning = false;
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (msgAnimAction != null) {
                            msgAnimAction.onHideStart();
                        }
                    }
    
                });
            }
        }
        catch(Exception e){
            Log.e(TAG, "error when close dialo", e);
        }
    }


    /**
     * showDialog
     */
    public void showDialog() {
        try{
            if (!this.animRunning) {
                Log.d(TAG, "showMenu");
                // Made visible first so that rl gets drawn and the animation can start.
                this.setVisibility(View.VISIBLE);
                this.animRunning = true;
                Log.d("TMP", screenHeight+" "+this.rl.getHeight()+" "+rl.getMeasuredWidth());
                Log.d("TMP", "this.startY,this.endY:"+this.startY+","+this.endY);
                // The offsets are vertical pixel deltas from rl's layout position. The horizontal
                // delta is always 0.
                Animation tsa = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, 
                        TranslateAnimation.ABSOLUTE, this.startY,TranslateAnimation.ABSOLUTE, this.endY);
                tsa.setFillAfter(true);
                tsa.setDuration(this.showTranslateTime);
                
                /**透明度*/
                AlphaAnimation alphaA = new AlphaAnimation(0.0f,1.0f);
                alphaA.setFillAfter(true);
                alphaA.setDuration(this.showAlphaTime);
    
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(tsa);
                as.addAnimation(alphaA);
                as.setFillAfter(true);
                // The set's duration is pushed to both children, so the fade also lasts
                // showTranslateTime.
                as.setDuration(this.showTranslateTime);
    
                rl.startAnimation(as);
    
                as.setAnimationListener(new Animation.AnimationListener() {
    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Cleared before onShowFinish, unlike closeDialog, so a closeDialog called
                        // from that callback does run.
                        animRunning = false;
                        if (msgAnimAction != null) {
                            msgAnimAction.onShowFinish();
                        }
                    }
    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
    
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // rl appears only when the animation starts, already at alpha 0.
                        rl.setVisibility(View.VISIBLE);
                        if (msgAnimAction != null) {
                            msgAnimAction.onShowStart();
                        }
                    }
    
                });
            }
        }
        catch(Exception e){
            Log.e(TAG, "error when close dialog", e);
        }
    }

    /**
     * @return the startY 
     * @see   {@link BaseMsg#startY}
     */
    public int getStartY() {
        return startY;
    }

    /**
     * @param startY the startY to set 
     * @see   {@link BaseMsg#startY}
     */
    public void setStartY(int startY) {
        this.startY = startY;
    }

    /**
     * @return the endY 
     * @see   {@link BaseMsg#endY}
     */
    public int getEndY() {
        return endY;
    }

    /**
     * @param endY the endY to set 
     * @see   {@link BaseMsg#endY}
     */
    public void setEndY(int endY) {
        this.endY = endY;
    }

    /**
     * @return the showTranslateTime 
     * @see   {@link BaseMsg#showTranslateTime}
     */
    public int getShowTranslateTime() {
        return showTranslateTime;
    }

    /**
     * @param showTranslateTime the showTranslateTime to set 
     * @see   {@link BaseMsg#showTranslateTime}
     */
    public void setShowTranslateTime(int showTranslateTime) {
        this.showTranslateTime = showTranslateTime;
    }

    /**
     * @return the showAlphaTime 
     * @see   {@link BaseMsg#showAlphaTime}
     */
    public int getShowAlphaTime() {
        return showAlphaTime;
    }

    /**
     * @param showAlphaTime the showAlphaTime to set 
     * @see   {@link BaseMsg#showAlphaTime}
     */
    public void setShowAlphaTime(int showAlphaTime) {
        this.showAlphaTime = showAlphaTime;
    }

    /**
     * @return the animRunning 
     * @see   {@link BaseMsg#animRunning}
     */
    public boolean isAnimRunning() {
        return animRunning;
    }

    /**
     * @param msgAnimAction the msgAnimAction to set 
     * @see   {@link BaseMsg#msgAnimAction}
     */
    public void setMsgAnimAction(MsgAnimAction msgAnimAction) {
        this.msgAnimAction = msgAnimAction;
    }
    
}
