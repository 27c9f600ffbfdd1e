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
    private int startX;
    /**显示动画的结束纵向偏移*/
    private int endX;
    
    
    /**
     * Durations are in milliseconds.
     */
    private int shwoTranslateTime = 500;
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
        this.startX = screenHeight*45/100;
        this.endX = screenHeight/2;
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
                Log.d("TMP", "this.startX,this.endX:"+this.startX+","+this.endX);
                // The offsets are vertical pixel deltas from rl's layout position, despite the X
                // in the names. The horizontal delta is always 0.
                Animation tsa = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, 
                        TranslateAnimation.ABSOLUTE, this.startX,TranslateAnimation.ABSOLUTE, this.endX);
                tsa.setFillAfter(true);
                tsa.setDuration(this.shwoTranslateTime);
                
                /**透明度*/
                AlphaAnimation aphlaA = new AlphaAnimation(0.0f,(float)1.0);
                aphlaA.setFillAfter(true);
                aphlaA.setDuration(this.showAlphaTime);
    
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(tsa);
                as.addAnimation(aphlaA);
                as.setFillAfter(true);
                // The set's duration is pushed to both children, so the fade also lasts
                // shwoTranslateTime.
                as.setDuration(this.shwoTranslateTime);
    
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
     * @return the startX 
     * @see   {@link BaseMsg#startX}
     */
    public int getStartX() {
        return startX;
    }

    /**
     * @param startX the startX to set 
     * @see   {@link BaseMsg#startX}
     */
    public void setStartX(int startX) {
        this.startX = startX;
    }

    /**
     * @return the endX 
     * @see   {@link BaseMsg#endX}
     */
    public int getEndX() {
        return endX;
    }

    /**
     * @param endX the endX to set 
     * @see   {@link BaseMsg#endX}
     */
    public void setEndX(int endX) {
        this.endX = endX;
    }

    /**
     * @return the shwoTranslateTime 
     * @see   {@link BaseMsg#shwoTranslateTime}
     */
    public int getShwoTranslateTime() {
        return shwoTranslateTime;
    }

    /**
     * @param shwoTranslateTime the shwoTranslateTime to set 
     * @see   {@link BaseMsg#shwoTranslateTime}
     */
    public void setShwoTranslateTime(int shwoTranslateTime) {
        this.shwoTranslateTime = shwoTranslateTime;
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
