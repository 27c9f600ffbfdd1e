/*
 * Draws one copy of a mask bitmap in each cell of a grid over the view. Each copy's alpha rises
 * and falls in a triangle wave with its own random phase. Whenever the view size changes, onLayout
 * splits the view into fragment-sized cells, places one copy at a random offset inside each cell,
 * and resets the show area to the whole view. onDraw draws only copies whose top-left corner lies
 * strictly inside that area and then invalidates itself, so drawing repeats every frame while the
 * view is shown. startBlink resets the time origin of the waves.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.vcs.magicshow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 闪烁遮罩视图
 *
 */
public class BlindView extends View {
    /**
     * the mask picture to the show
     */
    private Bitmap bit = null;

    /**
     * for alpha in picture
     */
    private float fraction = 0.0f;

    /**
     * 半个闪烁周期的长度（以50ms为单位）
     */
    private int duration = 40;

    /**
     * time when blinking started
     */
    private long startTime = 0;

    /**
     * 帧动画区域宽度
     */
    private int width = 0;

    /**
     * 帧动画区域高度
     */
    private int height = 0;

    /**
     * 帧动画块宽度
     */
    private int fragmentWidth = 100;

    /**
     * 帧动画块高度
     */
    private int fragmentHeight = 100;
    
    /**
     * 横向块数量
     * countHorizon
     */
    private int countHorizon = 0;
    
    /**
     * 纵向块数量
     * countVertical
     */
    private int countVertical = 0;

    /**
     * 帧动画数据
     */
    private List<BlindModel> blindList = new ArrayList<BlindModel>();
    
    
    /**
     * Reseeded from the clock on every size change, so offsets and phases differ each time.
     */
    private Random ran;

    /**
     * 构造
     * 
     * @param context
     * @param attrs
     */
    public BlindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bitmap is decoded once here and reused for every copy on every frame.
        initView();
    }

    /**
     * 闪烁块数据
     *
     */
    class BlindModel {
        
    	/** 屏幕横坐标(左上角) */
        public int mx;
        
        /** 屏幕纵坐标(左上角) */
        public int my;

        /** 随机起始位置 */
        public float startFraction;
    }

    /**
     * onDraw
     * 
     * @param canvas
     */
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < this.blindList.size(); i++) {
            BlindModel model = this.blindList.get(i);

            if(this.canDraw(model)){
                // The fraction field is scratch space, overwritten for each model on each frame.
                fraction = getFraction(duration, model.startFraction);
    
                // Maps 0..1 to an alpha of 0..255; for example, a fraction of 0.5 gives 127.
                tmpPaint.setAlpha((int) (fraction * 255.0f));
    
                // The bitmap is drawn at its natural size from the model's corner, so it can
                // spread past its cell.
                canvas.drawBitmap(bit, null,
                        new RectF(model.mx, model.my, model.mx + bit.getWidth(), model.my + bit.getHeight()),
                        tmpPaint);
            }
        }

        // Invalidating from onDraw schedules the next frame, which keeps the fade running as long
        // as the view is drawn.
        invalidate();
    }
    
    /**
     * One Paint is reused for every copy; only its alpha changes between draws.
     */
    Paint tmpPaint = new Paint();
    /**
     * 是否可以绘制
     * @param m
     * @return
     */
    private boolean canDraw(BlindModel m){
        boolean ret = true;
        // The comparisons are strict, so a copy exactly on the left or top edge is skipped. For
        // example, a column-0 copy with a random x offset of 0 is never drawn when showLeft is 0.
        if(m.mx<=showLeft || m.mx>=showLeft+showWidth){
            ret = false;
        }
        else if(m.my<=showTop || m.my>=showTop+showHeight){
            ret = false;
        }
            
        return ret;
    }
    
    /**
     * onLayout
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Relayouts at the same size keep the existing positions and phases.
        if (this.width != (right - left) || this.height != (bottom - top)) {

            this.width = (right - left);
            this.height = (bottom - top);

            // 初始化起始点
            this.initRandom();
            
            // Replaces any area a caller set before this size change; points are in the view's own coordinates.
            this.setShowArea(0, 0, this.width, this.height);
        }
    }

    private void initView() {
        // 加载遮罩图片
        bit = BitmapFactory.decodeResource(getResources(), R.drawable.blind);
    }

    /**
     * Time is counted in 50 ms steps, taken modulo 2*duration, and folded into a rise then a fall.
     * With duration 40, elapsed 2500 ms and a phase of 0.5: 2500 + 500 = 3000 ms, which is 60
     * steps, and 60 mod 80 = 60. Then 60/40 = 1.5, which folds to 2 - 1.5 = 0.5. duration must be
     * positive, because it is both a modulus and a divisor.
     */
    private float getFraction(int duration, float startFraction) {
        long nowTime = System.currentTimeMillis();

        // The phase shifts each wave by up to 1000 ms, which is 20 of the 80 steps in a full
        // default cycle.
        long tt = (long) (startFraction * 1000);

        nowTime += tt;

        // startTime is 0 until startBlink is called, but only the remainder of the step count
        // matters, so the waves run either way.
        nowTime -= this.startTime;

        // Calculate how long the animation should have gone for.

        long animTime = ((nowTime) / 50) % (duration * 2);

        float fraction = (float) animTime / duration;

        if (fraction > 1) {
            fraction = 2 - fraction;
        }

        return fraction;
    }

    private void initRandom() {
        this.ran = new Random(System.currentTimeMillis());
        this.blindList.clear();
        
        // 求得横向块数

        this.countHorizon = this.width / fragmentWidth;

        // 求得纵向块数

        this.countVertical = this.height / fragmentHeight;

        // Integer division drops the leftover strip. For example, a width of 1080 with 100 px
        // cells gives 10 columns, and the last 80 px get no copy.
        for (int i = 0; i < this.countHorizon; ++i) {
            for (int j = 0; j < this.countVertical; ++j) {
                
            	// 每个帧动画都取一个点位的偏移量
                int[] point = this.generateRandom(fragmentWidth, fragmentHeight);

                BlindModel model = new BlindModel();

                // The corner is the cell origin plus a random offset in 0..fragmentWidth-1.
                model.mx = fragmentWidth * i + point[0];
                model.my = fragmentHeight * j + point[1];

                // The phase is in [0, 1), so each copy starts at a different point in its wave.
                model.startFraction = ran.nextFloat();

                blindList.add(model);
            }
        }
    }

    /**
     * 生成随机点位
     */
    private int[] generateRandom(int width, int height) {
        // Random.nextInt rejects a bound of zero or less, so the fragment sizes must be positive.
        int x = this.ran.nextInt(width);
        int y = this.ran.nextInt(height);

        int[] r = new int[] {x, y};

        return r;
    }
    
    
    public void startBlink(){
        // Resetting startTime restarts every wave from its own phase.
        this.setVisibility(View.VISIBLE);
        startTime = System.currentTimeMillis();
    }
    
    public void stopBlink(){
        // Once the view is GONE it is not drawn, which also stops the invalidate loop in onDraw.
        this.setVisibility(View.GONE);
    }

    /**
     * setDuration
     * @param seconds
     */
    public void setDuration(int seconds){
        // The value counts 50 ms steps in half a cycle; for example, 40 means a 2 s fade in and a
        // 2 s fade out.
        duration = seconds;
    }
    
    /**
     * 显示区域左上角X轴的值
     */
    private int showLeft = 0;
    /**
     * 显示区域左上角Y轴的值
     */
    private int showTop = 0;
    
    /**
     * 需要显示的区域宽度
     */
    private int showWidth = 0;
    
    /**
     * 需要显示的区域高度
     */
    private int showHeight = 0;
    
    /**设置要显示的区域*/
    public void setShowArea(int l,int t,int w, int h){
        // This area is replaced by the full view bounds at the next size change.
        showLeft = l;
        showTop = t;
        showWidth = w;
        showHeight = h;
    }
    
    /**
     * setFragment
     * @param fragmentWidth
     * @param fragmentHeight
     */
    public void setFragment(int fragmentWidth,int fragmentHeight){
        // The new size takes effect only when the grid is rebuilt, which happens at the next size
        // change.
        this.fragmentWidth = fragmentWidth;
        this.fragmentHeight = fragmentHeight;
    }
    
}
