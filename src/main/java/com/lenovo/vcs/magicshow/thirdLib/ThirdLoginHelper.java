/*
 * Runs a Weibo or QQ login and trades the platform token for the app's own token. authorizeDlg
 * shows a chooser. A tap calls authorize, which either reuses a token the platform already holds
 * or starts ShareSDK authorization, whose result comes back through onComplete, onCancel or
 * onError. With a token in hand, the helper stores it in LoginLogic and sends a 3rd-party login
 * request, whose reply reaches onRequestFinished and saves the app token and id. Every outcome is
 * reported to the ThirdLoginCallback, so authorizeDlg must run first to set cb, activity and the
 * loading dialog.
 */
package com.lenovo.vcs.magicshow.thirdLib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.lenovo.vcs.magicshow.MagicShowApplication;
import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.activity.helper.Interface.ThirdLoginCallback;
import com.lenovo.vcs.magicshow.bi.WeaverRecorder;
import com.lenovo.vcs.magicshow.common.utils.CommonUtils;
import com.lenovo.vcs.magicshow.dialog.BaseSwitchDialog;
import com.lenovo.vcs.magicshow.dialog.LoadingRotateDialog;
import com.lenovo.vcs.magicshow.logic.login.LoginLogic;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverAPI;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.b.logic.user.json.UserLoginBy3rdPartyJsonObject;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class ThirdLoginHelper implements WeaverRequestListener, PlatformActionListener {
    
    private static final String TAG = "ThirdLoginHelper";
	
    private Context mContext = null;
	/**
	 * The chooser dialog; it is set to null after dismissal or a back press, so
	 * authorizeDlgDestroy dismisses it at most once.
	 */
	private BaseSwitchDialog dlg;
	private Activity activity=null;
    private  ThirdLoginCallback cb = null;
    /**
     * Loading spinner shown while a login is in flight; LoadDialogDismiss dismisses it and clears
     * it.
     */
    private LoadingRotateDialog mLoadingDialog=null;
    
    public ThirdLoginHelper(Context ctx) {
        mContext = ctx;
    }

    public void authorizeDlg(Activity activity, ThirdLoginCallback cb) {
    	this.cb = cb;
    	this.activity=activity;
    	final View layout = ((LayoutInflater) MagicShowApplication.getAppContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_login, null);
    	View qqBtn = layout.findViewById(R.id.qq_login);
    	View wbBtn = layout.findViewById(R.id.weibo_login);
    	ImageView closeBtn = (ImageView)layout.findViewById(R.id.close_dlg);
    	// A new loading dialog is built on each authorizeDlg call, replacing any earlier one.
    	mLoadingDialog = new LoadingRotateDialog(activity);//创建对话框 
    	mLoadingDialog.build(activity.getResources().getString(R.string.login_onprogress));
    	View.OnClickListener mthirdClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	int rtn = 0;
                // With no network, tapping either platform button only shows a toast and leaves
                // rtn at 0. The close button skips this check and also leaves rtn at 0, because
                // neither branch below matches it.
                if (!CommonUtils.checkNetwork(mContext)
                        && v.getId() != R.id.close_dlg) {
                  Toast.makeText(
                          mContext,
                          mContext.getResources().getString(R.string.network_disconnected),
                          Toast.LENGTH_SHORT).show();
                }
                else{
                	if (v.getId() == R.id.weibo_login) {
                		rtn = ThirdLoginHelper.this.authorize(new SinaWeibo(ThirdLoginHelper.this.mContext));
                		WeaverRecorder.getInstance(ThirdLoginHelper.this.mContext).recordAct("",
    		                "PHONE", "P0016", "E0012",
    		                "P0016", "", "", true);
                	}
                	else if (v.getId() == R.id.qq_login) {
                		WeaverRecorder.getInstance(ThirdLoginHelper.this.mContext).recordAct("",
    		                "PHONE", "P0016", "E0011",
    		                "P0016", "", "", true);
                     	rtn = ThirdLoginHelper.this.authorize(new QQ(ThirdLoginHelper.this.mContext));
                	
                	}
                }
                // The callback always learns of the click: rtn 0 means no login was started,
                // otherwise it holds the platform id returned by authorize. The chooser is then
                // dismissed.
                ThirdLoginHelper.this.cb.onLoginClicked(rtn);
                ThirdLoginHelper.this.authorizeDlgDestroy(false);
                // The spinner appears only when authorize returned a positive platform id.
                if (rtn > 0 && mLoadingDialog != null) {
                	mLoadingDialog.show();
                }
            }
        };    
        qqBtn.setOnClickListener(mthirdClickListener);
        wbBtn.setOnClickListener(mthirdClickListener);
        closeBtn.setOnClickListener(mthirdClickListener);

        dlg = new BaseSwitchDialog (activity){
        	              	
        	@Override
        	public View addView() {
        		return layout;
        	}
        	
        	@Override
        	public void OnExitOver() {
        		
        	}
        	
        	@Override
        	public void onBack() {
        		// Clearing the field after a back press turns a later authorizeDlgDestroy into a
        		// no-op.
        		dlg=null;
        	}
        	 
        };
        dlg.setCancelable(true);
        Window dialogWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both dialog sides are 80% of the screen, truncated to int; for example, a 1080x1920
        // display gives 864x1536.
        lp.width = (int) (dm.widthPixels * 0.8);
    	lp.height = (int) (dm.heightPixels * 0.8);
    	
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        dlg.show();
    }
    
    public void authorizeDlgDestroy(boolean isExitOver) {
        if( null != dlg ){
	    	// isExitOver is passed to BaseSwitchDialog.dismiss unchanged.
	    	dlg.dismiss(isExitOver);
	    	dlg=null;
	    }
    }
    
    /**
     * Removes the stored account on each platform that holds a valid one, so the next authorize
     * goes through full platform authorization instead of reusing a token. It also runs when the
     * server rejects a login.
     */
    public void thirdLogout() {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (qq.isValid()) {
            qq.removeAccount();
        }
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (weibo.isValid()) {
            weibo.removeAccount();
        }
    }
    
    /**
     * Uses the same platform ids as PLATFORM2SOURCE_MAP; any other id returns false.
     */
    public boolean isValid(int platId) {
        switch (platId) {
            case 1:         //Sina Weibo
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (weibo.isValid()) {
                    return true;
                }
                break;
            case 7:         //QQ
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (qq.isValid()) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }
    
    /**
     * 授权。如果已授权，则直接用已有令牌登录
     * @param plat 平台对象
     */
    private int authorize(Platform plat) {
        // When the platform already holds a valid login with a non-empty uid, SDK authorization is
        // skipped and the stored token goes straight to the server login. If that token is null,
        // the method only logs and returns the id, and no request is sent.
        if (plat.isValid()) {
            String uid = plat.getDb().getUserId();
            String token = plat.getDb().getToken();
            if(!TextUtils.isEmpty(uid)) {
            	if( null == token ) {
            		Log.e(TAG, "Invalid  token.");
            		return plat.getId();
            	}
            	ThirdLoginOnComplete(token, uid, plat.getId()); 
            	GetWeaverTokenBy3rdToken(this);
            	return plat.getId();
            }
        }
        // Otherwise this helper becomes the listener, so the authorization result arrives in
        // onComplete, onCancel or onError.
        plat.setPlatformActionListener(this); 
        plat.SSOSetting(false);
        plat.authorize();
        return plat.getId();
    }
    
    @Override
    public void onRequestFinished(WeaverRequest req) {
        //Check API type
        if ("/3rd_party_login".equals(req.getURI().getPath())) {
        	int result=0;
            // The response is cast before the status check; in the failure branch it is
            // null-checked before use.
            UserLoginBy3rdPartyJsonObject loginData = (UserLoginBy3rdPartyJsonObject)req.getResponse();
            if (req.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String youyueToken = loginData.getToken();
                String youyueId = loginData.getUserId();
                // The returned app token and user id are kept in LoginLogic for the rest of the
                // app.
                LoginLogic.getInstance().setYouyueToken(youyueToken);
                LoginLogic.getInstance().setYouyueId(youyueId);
              
                result=ThirdLoginCallback.LOGIN_ONSUCCESS;
            } else {
                // Any reply other than HTTP 200 clears both platform accounts, so a retry asks the
                // user to authorize again.
                thirdLogout();
                if (loginData != null) {
                    loginData.getError_code();
                    loginData.getError_info();
                }
    
                result=ThirdLoginCallback.LOGIN_ONERROR;
            }   
          // The spinner is dismissed before the final result reaches the callback, for both
          // success and error.
          LoadDialogDismiss();
          cb.onLoginResponse(result);
        }
    }
    
    /**
     * 取消授权时触发此方法
     * @param platform 平台对象
     * @param action 触发操作
     */
    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled authorization only hides the spinner and reports LOGIN_ONCANCEL; no request
        // is sent.
        LoadDialogDismiss();
        cb.onLoginResponse(ThirdLoginCallback.LOGIN_ONCANCEL); 
    }

    /**
     * 授权成功时触发此方法
     * @param plat 平台对象
     * @param action 触发操作
     * @param res 获取的用户资料
     */
    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
       
        // The uid and token are read from the platform's stored data rather than from res. When
        // uid is empty, nothing is reported or sent.
        String uid = plat.getDb().getUserId();
        String token = plat.getDb().getToken();
        if(!TextUtils.isEmpty(uid)) {
            if( null == token ) {
                Log.e(TAG, "Invalid  token.");  
                LoadDialogDismiss();
                cb.onLoginResponse(ThirdLoginCallback.LOGIN_ONERROR);
                return;
            }
            ThirdLoginOnComplete(token, uid, plat.getId());            
            // LOGIN_ONPRESS is reported before the server request; the final result comes later
            // from onRequestFinished. The platform user name is stored as both the name and the
            // nickname.
            cb.onLoginResponse(ThirdLoginCallback.LOGIN_ONPRESS); 
            LoginLogic.getInstance().setYouyueName(plat.getDb().getUserName());
            LoginLogic.getInstance().setYouyueNickname(plat.getDb().getUserName());
            LoginLogic.getInstance().setYouyueHeadPic(plat.getDb().getUserIcon());
            GetWeaverTokenBy3rdToken(this);
        }
    }

    /**
     * 授权发生错误时触发此方法
     * @param platform 平台对象
     * @param action 触发操作
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Any authorization error hides the spinner and reports LOGIN_ONERROR.
        LoadDialogDismiss();
        cb.onLoginResponse(ThirdLoginCallback.LOGIN_ONERROR); 
    }
    
    private void ThirdLoginOnComplete(String token, String uid, int userSource) {
    	
      // GetWeaverTokenBy3rdToken reads the token and user source back from LoginLogic, so this
      // call must come first.
      LoginLogic.getInstance().setThirdToken(token, uid, userSource);
          
    }
    
    private void GetWeaverTokenBy3rdToken(WeaverRequestListener listener) {

        // The user source is the ShareSDK platform id, turned into a source code through the map;
        // for example, 1 becomes 3. An id missing from the map makes get return null, and intValue
        // then throws NullPointerException.
        WeaverRequest request = WeaverAPI.userLoginBy3rdParty(LoginLogic.getInstance().getThirdToken(),
                ThirdLibConstants.PLATFORM2SOURCE_MAP.get(LoginLogic.getInstance().getUserSource()).intValue(),
                "YOUR_WEAVER_APP_ID", "YOUR_WEAVER_APP_SECRET", listener);
        // The reply is delivered to the listener's onRequestFinished, which picks it out by the
        // /3rd_party_login path.
        WeaverService.getInstance().dispatchRequest(request);
    }
    
    private void LoadDialogDismiss() {
        // The work is posted to the activity's UI thread, so any callback can call this method
        // whatever thread it runs on.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if( null != mLoadingDialog ) {
                    Log.d(TAG, "dismissLoading");
                    try {
                        // Nothing is dismissed while the activity is finishing, and the field then
                        // stays set; an exception from dismiss is only logged.
                        if(!activity.isFinishing()) {
                            // 如果Window还在，不应该让Exception闪掉了
                        	mLoadingDialog.dismiss();
                        	mLoadingDialog=null;
                        }
                    } catch(Exception e) {
                        Log.v(TAG, e.toString());
                    }
                }
            }
        });
    }
     
}
