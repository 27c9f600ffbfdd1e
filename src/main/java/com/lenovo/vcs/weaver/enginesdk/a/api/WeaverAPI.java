/*
 * Builds request objects for a client engine and hands them back to the caller without running
 * them. Each public static method logs its own name, asks StringUtility.generateUri for a URI from
 * the fixed first part "weaver", a module such as user, randomcall, picwall, contact, sip, config
 * or apkinstaller, and a path, then wraps that URI and the caller's listener in a new
 * WeaverRequest. It attaches named parameters and returns the request. Parameter values range from
 * strings and numbers to Android objects such as a Context, Notification, AlertDialog and click
 * listeners. The class holds no state beyond its log tag, so the factories can be called in any
 * order and any number of times.
 */
package com.lenovo.vcs.weaver.enginesdk.a.api;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.vcs.weaver.enginesdk.EngineSdkMsgSender;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.common.Log;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import java.net.URI;

/**
 * Static factory holder; each method returns a fresh WeaverRequest and keeps no reference to it,
 * so two calls with the same arguments give two separate request objects.
 */
public class WeaverAPI {
    /**
     * Shared log tag for every factory below; each log line also repeats the method name inside
     * the message, so the tag only groups them.
     */
    private static final String TAG = "Weaver API";

    // ///////////////////////////////////////////////////////////////////////////////////////
    // USER OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * User login.
     * 
     * @param userId
     * @param password
     * @param appKey
     * @param appSecret
     * @param listener
     * @return
     */
    public static WeaverRequest userLogin(String userId, String password, String appKey, String appSecret,
            WeaverRequestListener listener) {
        // Every factory begins with this log call, before the URI is built, so a request that
        // fails later in construction still leaves a trace naming the method that was called.
        Log.e(TAG, "[WeaverAPI] userLogin");
        // The module and path strings are the only parts of the URI that change from one factory
        // to the next, so they are what tells one request from another; here the module is user
        // and the path is /login.
        URI uri = StringUtility.generateUri("weaver", "user", "/login");

        // The listener is only stored with the request at construction; nothing in this class ever
        // calls it.
        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // Parameters go in under snake_case keys that differ from the Java argument names, for
        // example password is sent as user_password; a maintainer renaming arguments must leave
        // these key strings alone.
        weaverRequest.addParameter("user_id", userId);
        weaverRequest.addParameter("user_password", password);
        weaverRequest.addParameter("app_key", appKey);
        weaverRequest.addParameter("app_secret", appSecret);

        // The request is returned unsent; whoever receives it decides when and whether it is
        // carried out.
        return weaverRequest;
    }

    /**
     * User device login.
     * 
     * @param deviceSN
     * @param userState
     * @param listener
     * @return
     */
    public static WeaverRequest userDeviceLogin(String deviceSN, int userState, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userDeviceLogin");
        // Device login shares the user module with password login but uses its own path,
        // /device_login.
        URI uri = StringUtility.generateUri("weaver", "user", "/device_login");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("device_sn", deviceSN);
        // userState is an int and goes in under the key source, not under a key named after the
        // argument.
        weaverRequest.addParameter("source", userState);

        return weaverRequest;
    }

    /**
     * User logout.
     * 
     * @param listener
     * @return
     */
    public static WeaverRequest userLogout(WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userLogout");
        // Logout uses the user module with the path /logout.
        URI uri = StringUtility.generateUri("weaver", "user", "/logout");

        // Only the URI and listener make up this request; no token, user id or other parameter is
        // added.
        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        return weaverRequest;
    }

    /**
     * User register.
     * 
     * @param mobileNo
     * @param listener
     * @return
     */
    public static WeaverRequest userRegister(String mobileNo, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userRegister");
        // The path is /register4phone, so this registration flow is keyed by phone number.
        URI uri = StringUtility.generateUri("weaver", "user", "/register4phone");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The mobile number is sent under the key passport, the same key that the reset-password
        // factories below use for their user name argument.
        weaverRequest.addParameter("passport", mobileNo);

        return weaverRequest;
    }

    /**
     * User get activation code.
     * 
     * @param lpsUtgt
     * @param mobileNo
     * @param listener
     * @return
     */
    public static WeaverRequest userGetActivationCode(String lpsUtgt, String mobileNo, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userGetActivationCode");
        // Requests activation information under the user module at /getactivationinfo.
        URI uri = StringUtility.generateUri("weaver", "user", "/getactivationinfo");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // lpsutgt and mobile_no are the same two keys that userVerifyCheckCode adds;
        // userSavePhoneUser also sends an lpsutgt value.
        weaverRequest.addParameter("lpsutgt", lpsUtgt);
        weaverRequest.addParameter("mobile_no", mobileNo);

        return weaverRequest;
    }

    /**
     * User verify check code.
     * 
     * @param lpsUtgt
     * @param mobileNo
     * @param checkCode
     * @param listener
     * @return
     */
    public static WeaverRequest userVerifyCheckCode(String lpsUtgt, String mobileNo, String checkCode,
            WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userVerifyCheckCode");
        // Verification uses the path /verifycheckcode4phone, paired with the activation-code
        // request above by its shared keys.
        URI uri = StringUtility.generateUri("weaver", "user", "/verifycheckcode4phone");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("lpsutgt", lpsUtgt);
        weaverRequest.addParameter("mobile_no", mobileNo);
        // check_code is the only key this request adds beyond those of userGetActivationCode.
        weaverRequest.addParameter("check_code", checkCode);

        return weaverRequest;
    }

    /**
     * Get the user detail.
     * 
     * @param token
     * @param userType
     * @param userId
     * @param listener
     * @return
     */
    public static WeaverRequest userGetUserDetail(String token, int userType, String userId,
            WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userGetUserDetail");
        // The detail lookup path is /show_user_details under the user module.
        URI uri = StringUtility.generateUri("weaver", "user", "/show_user_details");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("token", token);
        // userType is an int and is added as a number, not as text.
        weaverRequest.addParameter("user_type", userType);
        weaverRequest.addParameter("user_id", userId);

        return weaverRequest;
    }

    /**
     * User login with a third party authorization.
     * 
     * @param thirdpartyAuthCode
     * @param authFrom
     * @param appKey
     * @param appSecret
     * @param listener
     * @return
     */
    public static WeaverRequest userLoginBy3rdParty(String thirdpartyAuthCode, int authFrom, String appKey,
            String appSecret, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userLoginBy3rdParty");
        // Third-party login keeps app_key and app_secret like userLogin but replaces the user id
        // and password with an authorization code.
        URI uri = StringUtility.generateUri("weaver", "user", "/3rd_party_login");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The third-party authorization code goes in under the key token, the same key other
        // factories use for the user's access token; authFrom, an int, goes under token_origin.
        weaverRequest.addParameter("token", thirdpartyAuthCode);
        weaverRequest.addParameter("token_origin", authFrom);
        weaverRequest.addParameter("app_key", appKey);
        weaverRequest.addParameter("app_secret", appSecret);

        return weaverRequest;
    }

    /**
     * User get the captcha info.
     * 
     * @param listener
     * @return
     */
    public static WeaverRequest userGetCaptchaInfo(WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userGetPicCaptcha");
        // The path is /getpiccaptcha.
        URI uri = StringUtility.generateUri("weaver", "user", "/getpiccaptcha");

        // Like logout, this request carries no parameters beyond its URI and listener.
        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        return weaverRequest;
    }

    /**
     * Get captcha image.
     * 
     * @param lpsUtgt
     * @param listener
     * @return
     */
    public static WeaverRequest userGetCaptchaImage(String lpsUtgt, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userGetCaptchaImage");
        // The captcha image path is /getcaptchaimage.
        URI uri = StringUtility.generateUri("weaver", "user", "/getcaptchaimage");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The lpsUtgt argument is sent under the key random_code, not under lpsutgt as in the
        // activation-code requests.
        weaverRequest.addParameter("random_code", lpsUtgt);

        return weaverRequest;
    }

    /**
     * User verify captcha.
     * 
     * @param lpsUtgt
     * @param mobileNo
     * @param captcha
     * @param listener
     * @return
     */
    public static WeaverRequest userVerifyCaptcha(String lpsUtgt, String mobileNo, String captcha,
            WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userVerifyCaptcha");
        URI uri = StringUtility.generateUri("weaver", "user", "/verifycaptcha4phone");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // As in userGetCaptchaImage, lpsUtgt is sent as random_code; mobile_no and captcha
        // complete the request.
        weaverRequest.addParameter("random_code", lpsUtgt);
        weaverRequest.addParameter("mobile_no", mobileNo);
        weaverRequest.addParameter("captcha", captcha);

        return weaverRequest;
    }

    /**
     * User save register account information.
     * 
     * @param lpsUtgt
     * @param randomCode
     * @param mobileNo
     * @param password
     * @param username
     * @param listener
     * @return
     */
    public static WeaverRequest userSavePhoneUser(String lpsUtgt, String randomCode, String mobileNo, String password,
            String username, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userSavePhoneUser");
        // Saves a phone-registered account under the path /savephoneuser.
        URI uri = StringUtility.generateUri("weaver", "user", "/savephoneuser");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // Both randomCode and lpsUtgt are sent, under random_code and lpsutgt respectively; the
        // keys are added in a different order from the arguments, and password comes before
        // username in the signature, so callers must match by position with care.
        weaverRequest.addParameter("random_code", randomCode);
        weaverRequest.addParameter("mobile_no", mobileNo);
        weaverRequest.addParameter("user_name", username);
        weaverRequest.addParameter("user_password", password);
        weaverRequest.addParameter("lpsutgt", lpsUtgt);

        return weaverRequest;
    }

    /**
     * Builds a profile-update request carrying the token and eighteen profile fields. user_gender
     * and area_code are boxed Integer values rather than int, so a caller may pass null for them.
     * Every other field is a String, including age and the three birth date parts. All fields are
     * added as given, with no check or conversion here.
     */
    public static WeaverRequest userModifyDetail(String token, String user_name, String pic_url, Integer user_gender,
            Integer area_code, String profession, String age, String company, String school, String marriage,
            String constellation, String email, String country, String province, String city, String birthYear,
            String birthMonth, String birthDay, String sign, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userModifyDetail");
        URI uri = StringUtility.generateUri("weaver", "user", "/modify_user_detail");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The token goes first, then the fields, in an order that differs from the argument list:
        // email through sign are added before profession, age, company, school, marriage and
        // constellation.
        weaverRequest.addParameter("token", token);
        weaverRequest.addParameter("user_name", user_name);
        weaverRequest.addParameter("pic_url", pic_url);
        weaverRequest.addParameter("user_gender", user_gender);
        weaverRequest.addParameter("area_code", area_code);
        weaverRequest.addParameter("email", email);
        weaverRequest.addParameter("country", country);
        weaverRequest.addParameter("province", province);
        weaverRequest.addParameter("city", city);
        // The birth date keys are camelCase (birthYear, birthMonth, birthDay), unlike the
        // snake_case keys around them, so they must be spelled exactly this way.
        weaverRequest.addParameter("birthYear", birthYear);
        weaverRequest.addParameter("birthMonth", birthMonth);
        weaverRequest.addParameter("birthDay", birthDay);
        weaverRequest.addParameter("sign", sign);
        weaverRequest.addParameter("profession", profession);
        weaverRequest.addParameter("age", age);
        weaverRequest.addParameter("company", company);
        weaverRequest.addParameter("school", school);
        weaverRequest.addParameter("marriage", marriage);
        weaverRequest.addParameter("constellation", constellation);

        return weaverRequest;
    }

    /**
     * Builds a password-reset request. The token argument is sent as random_code, username as
     * passport, type as sms_type, countryCode as country_code and newPwd as user_password.
     */
    public static WeaverRequest userResetPwd(String token, String username, String newPwd, String countryCode,
            String type, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userResetPwd");
        // The reset path is /reset_password under the user module.
        URI uri = StringUtility.generateUri("weaver", "user", "/reset_password");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The token argument is placed under random_code, the same key the captcha requests use.
        weaverRequest.addParameter("random_code", token);
        weaverRequest.addParameter("passport", username);
        weaverRequest.addParameter("country_code", countryCode);
        weaverRequest.addParameter("sms_type", type);
        weaverRequest.addParameter("user_password", newPwd);

        return weaverRequest;
    }

    /**
     * Requests an SMS for a password reset, identified only by the user name sent under passport.
     */
    public static WeaverRequest userGetSms4ResetPassword(String username, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userGetSms4ResetPassword");
        // The path is /getsms4resetpwd.
        URI uri = StringUtility.generateUri("weaver", "user", "/getsms4resetpwd");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("passport", username);

        return weaverRequest;
    }

    /**
     * Checks the SMS code for a password reset, pairing passport with check_code.
     */
    public static WeaverRequest userCheckSmsCode4ResetPassword(String username, String checkCode,
            WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] userCheckSmsCode4ResetPassword");
        // The path is /checksmscode4resetpwd; the passport key matches the one
        // userGetSms4ResetPassword uses.
        URI uri = StringUtility.generateUri("weaver", "user", "/checksmscode4resetpwd");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("passport", username);
        weaverRequest.addParameter("check_code", checkCode);

        return weaverRequest;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // RANDOM CALL OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Register random call.
     * 
     * @param token
     * 
     *            The access token of user.
     * @param timeoutSec
     *            The expire time of the registeration.
     * @param listener
     */
    public static WeaverRequest randomCallRegister(String token, int timeoutSec, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] randomCallRegister");
        // Random-call operations use the randomcall module; registration is at /register.
        URI uri = StringUtility.generateUri("weaver", "randomcall", "/register");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("token", token);
        // timeoutSec is an int and is sent under expire_time; the unit in the argument name is not
        // carried in the key.
        weaverRequest.addParameter("expire_time", timeoutSec);

        return weaverRequest;
    }

    /**
     * Unregister random call.
     * 
     * @param token
     *            The access token of user.
     * @param listener
     */
    public static WeaverRequest randomCallUnregister(String token, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] randomCallUnregister");
        // Unregistering needs only the token, under the path /unregister.
        URI uri = StringUtility.generateUri("weaver", "randomcall", "/unregister");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("token", token);

        return weaverRequest;
    }

    /**
     * Get the random call registered user list.
     * 
     * @param token
     *            The access token of user.
     * @param start
     *            The start index of the request list.
     * @param count
     *            The length of the request list.
     * @param listener
     */
    public static WeaverRequest randomCallList(String token, int start, int count, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] randomCallList");
        // The list request shares the randomcall module with register and unregister.
        URI uri = StringUtility.generateUri("weaver", "randomcall", "/list");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("token", token);
        // Paging is given as a start index and a count, for example start 20 and count 10 ask for
        // the entries from index 20 onward, ten at most.
        weaverRequest.addParameter("list_start", start);
        weaverRequest.addParameter("list_count", count);

        return weaverRequest;
    }

    /**
     * Get the random call picwall list.
     * 
     * @param token
     *            The access token of user.
     * @param listener
     */
    public static WeaverRequest randomCallPicwallList(String token, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] randomCallPicwallList");
        // The path is /picwall_list under randomcall, separate from the picwall module's own /list
        // used by picwallList.
        URI uri = StringUtility.generateUri("weaver", "randomcall", "/picwall_list");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // Only the token is added.
        weaverRequest.addParameter("token", token);

        return weaverRequest;
    }

    /**
     * Get the message queue.
     * 
     * @param token
     *            The access token of user.
     * @param count
     *            The count to request.
     * @param listener
     */
    public static WeaverRequest randomCallMsg(String token, int count, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] randomCallMsg");
        // The message queue path is /msg.
        URI uri = StringUtility.generateUri("weaver", "randomcall", "/msg");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("token", token);
        // Only a count is sent, under list_count, with no list_start; unlike randomCallList, this
        // request carries no start index.
        weaverRequest.addParameter("list_count", count);

        return weaverRequest;
    }

    /**
     * Do a product upgrade.
     * 
     * @param version
     * @param branch
     * @param listener
     * @return
     */
    public static WeaverRequest randomCallUpgrade(String version, String branch, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] randomCallUpgrade");
        // The upgrade request sits under the randomcall module and carries no token.
        URI uri = StringUtility.generateUri("weaver", "randomcall", "/upgrade");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // version and branch are plain strings, added as given.
        weaverRequest.addParameter("version", version);
        weaverRequest.addParameter("branch", branch);

        return weaverRequest;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // PICWALL OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the picwall list.
     * 
     * @param token
     *            The access token of user.
     * @param startTime
     *            The start time of the request list.
     * @param start
     *            The start index of the request list.
     * @param count
     *            The length of the request list.
     * @param listener
     */
    public static WeaverRequest picwallList(String token, long startTime, int start, int count,
            WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] picwallList");
        // The picwall module's list path; paging keys differ from randomCallList's.
        URI uri = StringUtility.generateUri("weaver", "picwall", "/list");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // startTime is a long and goes in under update_At, with a capital A; start and count use
        // first_number and count_number, so a page of 10 from index 20 is first_number 20,
        // count_number 10.
        weaverRequest.addParameter("update_At", startTime);
        weaverRequest.addParameter("token", token);
        weaverRequest.addParameter("first_number", start);
        weaverRequest.addParameter("count_number", count);

        return weaverRequest;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // FRIENDS OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the detailed information of the specific friend.
     * 
     * @param contactMobileNo
     *            The mobile no.
     * @param contactId
     *            The "contact id"/User id.
     * @param listener
     */
    public static WeaverRequest friendGetDetails(int contactMobileNo, int contactId, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] friendGetDetails");
        // Friend details come from the contact module at /contactDetails.
        URI uri = StringUtility.generateUri("weaver", "contact", "/contactDetails");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // contactId is added before contactMobileNo even though the arguments come in the other
        // order; both are ints, so swapping them at a call site would still compile.
        weaverRequest.addParameter("contact_id", contactId);
        weaverRequest.addParameter("contact_mobile_no", contactMobileNo);

        return weaverRequest;
    }

    /**
     * Get the online status of the Contacts/Friends.
     * 
     * @param listener
     */
    public static WeaverRequest friendGetOnlineList(WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] friendGetOnlineList");
        // The online list path is /onlineList under the contact module.
        URI uri = StringUtility.generateUri("weaver", "contact", "/onlineList");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // No parameters are added; the request holds only its URI and listener.
        return weaverRequest;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // CALL OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Make a sip call.
     * 
     */
    public static WeaverRequest sipMakeCall(String to, boolean isAudioOnly, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] sipMakeCall");
        // Call control uses the sip module; this path is /makecall.
        URI uri = StringUtility.generateUri("weaver", "sip", "/makecall");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The callee is passed as a string under the key to.
        weaverRequest.addParameter("to", to);
        // isAudioOnly is always added as a boolean value. It is not left out when false, as the
        // flags in triggerNotify are.
        weaverRequest.addParameter("is_audio_only", isAudioOnly);
        return weaverRequest;
    }

    /**
     * End a call.
     * 
     */
    public static WeaverRequest sipEndCall(int callId, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] sipEndCall");
        URI uri = StringUtility.generateUri("weaver", "sip", "/endcall");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // callId is an int and is the only parameter for ending a call.
        weaverRequest.addParameter("call_id", callId);
        return weaverRequest;
    }

    /**
     * Send text message sip to remote party.
     * 
     */
    public static WeaverRequest sipSendMessage(String to, String sendText, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] sipSendMessage");
        // Text messages use the path /sendmessage in the sip module.
        URI uri = StringUtility.generateUri("weaver", "sip", "/sendmessage");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("to", to);
        weaverRequest.addParameter("msg", sendText);
        // The MIME type is fixed here, so every message built by this method is labelled
        // text/html-fragment-1.0 whatever sendText contains.
        weaverRequest.addParameter("mime_type", "text/html-fragment-1.0");
        // sender_module takes its value from a constant in EngineSdkMsgSender; every message built
        // here carries that same sender.
        weaverRequest.addParameter("sender_module", EngineSdkMsgSender.ES_MSG_SENDER_UI_DIALOG);
        return weaverRequest;
    }

    /**
     * Init SDK.
     * 
     * @param context
     *            Android context
     * @param userAgent
     *            Application user agent
     * @param inCallActivityName
     *            In call activity name
     * @param notification
     *            Custom notification
     */
    public static WeaverRequest sipInit(Context context, String userAgent, String inCallActivityName,
            Notification notification, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] sipInit");
        // SDK initialisation is requested through the sip module at /initsdk.
        URI uri = StringUtility.generateUri("weaver", "sip", "/initsdk");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The Android Context and the Notification object are added as parameter values, so this
        // request holds those objects rather than text.
        weaverRequest.addParameter("context", context);
        weaverRequest.addParameter("user_agent", userAgent);
        weaverRequest.addParameter("incall_activity_name", inCallActivityName);
        weaverRequest.addParameter("notification", notification);
        return weaverRequest;
    }

    /**
     * Set sip user account.
     * 
     */
    public static WeaverRequest sipSetAccount(String userId, String userPassword, String userDomain,
            WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] sipSetAccount");
        // The account path is /setuseraccount; sipDeleteAccount uses /deluseraccount.
        URI uri = StringUtility.generateUri("weaver", "sip", "/setuseraccount");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // Keys user_id and user_password match those in userLogin, but this request goes to the
        // sip module, so it stays a separate request.
        weaverRequest.addParameter("user_id", userId);
        weaverRequest.addParameter("user_password", userPassword);
        weaverRequest.addParameter("user_domain", userDomain);
        return weaverRequest;
    }

    /**
     * Set audio mode.
     * 
     */
    public static WeaverRequest sipSetAudioMode(int mode, WeaverRequestListener listener) {
        // Unlike the other factories, this log line also includes the mode value, e.g. mode 2 logs
        // sipSetAudioMode: mode=2.
        Log.e(TAG, "[WeaverAPI] sipSetAudioMode: mode=" + mode);
        URI uri = StringUtility.generateUri("weaver", "sip", "/set_audio_mode");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // mode is an int, sent under audio_mode.
        weaverRequest.addParameter("audio_mode", mode);
        return weaverRequest;
    }

    /**
     * Delete sip user account.
     * 
     */
    public static WeaverRequest sipDeleteAccount(WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] sipDeleteAccount");
        // Deleting the account carries no parameters.
        URI uri = StringUtility.generateUri("weaver", "sip", "/deluseraccount");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        return weaverRequest;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Config OPERATIONS
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get Config.
     * 
     */
    public static WeaverRequest configGetConfig(String keys, WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] configGetConfig");
        // The module is config but the path string is /login, the same string userLogin uses; the
        // two requests are told apart only by the module part.
        URI uri = StringUtility.generateUri("weaver", "config", "/login");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // keys is a single string, added as given with no splitting here.
        weaverRequest.addParameter("keys", keys);

        return weaverRequest;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // ApkInstaller
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Start ApkInstaller.
     * 
     */
    public static WeaverRequest startApkInstaller(WeaverRequestListener listener) {
        Log.e(TAG, "[WeaverAPI] startApkInstaller");
        // The apkinstaller module holds the installer requests; this one, at /startApkInstaller,
        // carries no parameters.
        URI uri = StringUtility.generateUri("weaver", "apkinstaller", "/startApkInstaller");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        return weaverRequest;
    }

    /**
     * Check if apk is availale locally.
     * 
     * @param listener
     * @param packageName
     * @return
     */
    public static WeaverRequest isApkAvailable(WeaverRequestListener listener, String packageName) {
        Log.e(TAG, "[WeaverAPI] isApkAvailable");
        // The availability check uses the path /apkAvailableCheck.
        URI uri = StringUtility.generateUri("weaver", "apkinstaller", "/apkAvailableCheck");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // The package name goes under the camelCase key packageName, unlike the snake_case keys of
        // the user requests.
        weaverRequest.addParameter("packageName", packageName);

        return weaverRequest;
    }

    /**
     * Start install process for the specified package.
     * 
     * @param listener
     * @param packageName
     * @return
     */
    public static WeaverRequest startInstall(WeaverRequestListener listener, String packageName) {
        Log.e(TAG, "[WeaverAPI] startApkInstaller");
        // The install command path is /apkInstallCmd; the only parameter is packageName, as in
        // isApkAvailable.
        URI uri = StringUtility.generateUri("weaver", "apkinstaller", "/apkInstallCmd");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        weaverRequest.addParameter("packageName", packageName);

        return weaverRequest;
    }

    /**
     * Start notification process for the specified package.
     * 
     * @return
     */
    public static WeaverRequest triggerNotify(WeaverRequestListener listener, String packageName,
            boolean notifyAsUpdated, boolean notifyAsNoUpdated, AlertDialog notifyDialog,
            DialogInterface.OnClickListener notificationPostiveButton,
            DialogInterface.OnClickListener notificationNegativeButton, long notifyPeriodMs) {
        Log.e(TAG, "[WeaverAPI] triggerNotify");
        // The update-notification command path is /apkUpdateNotifyCmd.
        URI uri = StringUtility.generateUri("weaver", "apkinstaller", "/apkUpdateNotifyCmd");

        WeaverRequest weaverRequest = new WeaverRequest(uri, listener);

        // packageName is always added, before any of the optional flags.
        weaverRequest.addParameter("packageName", packageName);

        // notify parameters
        if (notifyAsUpdated != false) {
            // Reached only when notifyAsUpdated is true; the value repeats the key name and
            // carries nothing else, and when the flag is false the key is left out instead of
            // being set to false.
            weaverRequest.addParameter("notifyAsUpdated", "notifyAsUpdated");
        }

        // Same rule for the second flag; the two are independent, so true, true adds both keys and
        // false, false adds neither.
        if (notifyAsNoUpdated != false) {
            weaverRequest.addParameter("notifyAsNoUpdated", "notifyAsNoUpdated");
        }

        // The dialog and the two click listeners are added as objects, whatever the flags are.
        weaverRequest.addParameter("notifyDialog", notifyDialog);
        weaverRequest.addParameter("notificationPostiveButton", notificationPostiveButton);
        weaverRequest.addParameter("notificationNegativeButton", notificationNegativeButton);
        // notifyPeriodMs is turned into its decimal string before being added, e.g. 86400000
        // becomes "86400000"; other numeric values in this class, such as picwallList's startTime,
        // are added as numbers.
        weaverRequest.addParameter("notifyPeriodMs", Long.toString(notifyPeriodMs));

        // As with every factory here, the request is returned without being started.
        return weaverRequest;
    }

}
