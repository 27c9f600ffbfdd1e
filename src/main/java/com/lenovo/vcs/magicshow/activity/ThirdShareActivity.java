/*
 * Lets the user share a video to three social platforms through ThirdShareSDKHelper. initView
 * reads the play URL and image path from intent extras and wires one button per platform. Each
 * button passes the same common hint text, play URL and image, and all buttons report to the
 * shared mPlatListener. The listener turns completion, failure and cancel into short toasts on the
 * UI thread.
 */
package com.lenovo.vcs.magicshow.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.thirdLib.ThirdShareSDKHelper;

import java.util.HashMap;

public class ThirdShareActivity extends MoreBaseActivity {
    private static final String TAG = "ThirdShareActivity";
    private String mShareMp4Url;
    private String mSharePlayUrl;
    private String mImgPath;
    /**
     * One string, share_hint_common, fills every text argument of all three share calls.
     */
    private String mShareHint;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_third_share);
        // Missing extras leave these fields null, and they are passed to the helper unchecked.
        Intent intent = getIntent();
        mShareMp4Url = intent.getStringExtra("Mp4Url");
        mSharePlayUrl = intent.getStringExtra("PlayUrl");
        mImgPath = intent.getStringExtra("imgPath");
        mShareHint = this.getResources().getString(R.string.share_hint_common);
        TextView wxText = (TextView) this.findViewById(R.id.share_btn_wx);
        TextView weiboText = (TextView) this.findViewById(R.id.share_btn_weibo);
        TextView qzoneText = (TextView) this.findViewById(R.id.share_btn_qzone);
        wxText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThirdShareSDKHelper.ShareToWeixinFriendVideo(mShareHint,
                        mShareHint, mImgPath, mSharePlayUrl, mPlatListener);
            }
        });

        weiboText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThirdShareSDKHelper.ShareToWeibo(mShareHint, mSharePlayUrl,
                        mImgPath, mPlatListener);
            }
        });

        qzoneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ThirdShareSDKHelper.ShareToQzone(mShareHint, mSharePlayUrl,
                        mShareHint, mImgPath, mShareHint, mSharePlayUrl,
                        mPlatListener);
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.setUpTitleBar(R.string.more_titlebar_left_default, 0, 0);
    }

    /**
     * Created by a field initializer, so it exists before initView wires the buttons. Each toast
     * is posted through runOnUiThread so it shows on the main thread whichever thread the callback
     * arrives on.
     */
    private PlatformActionListener mPlatListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action,
                HashMap<String, Object> res) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The toast text means "shared successfully".
                    Toast.makeText(ThirdShareActivity.this, "分享成功",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            // Logs the platform before choosing a message.
            Log.v(TAG, plat.toString());
            Log.v(TAG, plat.getName());
            // The message depends on the action code. ACTION_SHARE shows "please install the
            // client first", ThirdShareSDKHelper.ERRNO_FILE_NOT_SUPPORT shows "sharing to this
            // platform is not supported yet", and any other value shows "an error occurred, please
            // try again".
            if (action == Platform.ACTION_SHARE) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ThirdShareActivity.this, "请先安装客户端",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (action == ThirdShareSDKHelper.ERRNO_FILE_NOT_SUPPORT) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ThirdShareActivity.this, "暂不支持分享对此平台",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ThirdShareActivity.this, "有错误发生了，您再重试下",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onCancel(Platform plat, int action) {
            // The toast text means "share cancelled".
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ThirdShareActivity.this, "取消分享",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
