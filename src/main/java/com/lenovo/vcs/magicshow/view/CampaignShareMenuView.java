/*
 * Sliding menu that supplies the campaign_share_menu layout to BaseMenuView. The base class
 * handles inflation, the slide animations, and the default back-key handling.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.vcs.magicshow.R;

/**
 * CampaignShareMenuView
 *
 */
public class CampaignShareMenuView extends BaseMenuView {

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CampaignShareMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }

    /**
     * @param context
     * @param attrs
     */
    public CampaignShareMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     */
    public CampaignShareMenuView(Context context) {
        super(context);
    }

    /**
     * initLayoutID
     */
    @Override
    public void initLayoutID(){
        // This is called from the base constructor before inflation, so the layout must contain
        // the LinearLayout with id rl.
        this.setLayoutID(R.layout.campaign_share_menu);
    }
}
