package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;

/**
 * 有动画的模态消息框
 * 
 *
 */
public class AnimMsgDialog extends BaseMsg{
    public AnimMsgDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimMsgDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimMsgDialog(Context context) {
        super(context);
    }
    
    // no initializer: it is assigned in initOther() during the super constructor
    private TextView tv;
    
    /**
     * initOther
     */
    @Override
    public void initOther(){
        // BaseMsg's constructor calls this, so it runs before this class's own field setup.
        // getRl returns the measured inner container, or null if inflation failed; the
        // exception is then logged by BaseMsg.
        tv = (TextView)this.getRl().findViewById(R.id.tv_msg);
        Log.d("TMP","************this.getRl().getMeasuredHeight():"+this.getRl().getMeasuredHeight());
        // The show animation moves from 45% to 40% of the screen height. For example, 1920 px
        // gives 864 to 768, a 96 px rise.
        int startY = this.getScreenHeight()*45/100;
        int endY = this.getScreenHeight()*40/100;
        this.setStartY(startY);
        this.setEndY(endY);
    }
    
    
    @Override
    public void initLayoutID(){
        this.setLayoutID(R.layout.anim_msg_dialog);
    }
    
    /**
     * setShowMsg
     * @param msg
     */
    public void setShowMsg(String msg){
        this.bringToFront();
        // tv stays null if init failed, and the message is then dropped.
        if(tv != null){
            tv.setText(msg);
        }
    }
}
