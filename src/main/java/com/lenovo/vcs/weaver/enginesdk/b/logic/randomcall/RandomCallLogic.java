/*
 * Serves requests sent to the weaver "randomcall" logic URI by forwarding them to WeaverBaseAPI
 * calls. The constructor registers the instance with WeaverService. doHandleRequest then selects
 * one private method per RandomCallConstants.LogicPath value. Each method reads its typed
 * parameters, calls the matching WeaverBaseAPI method and passes the result to the inherited
 * handleResponse. A NetworkErrorException becomes response code 700 with a null payload, and an
 * unknown path is only logged.
 */
package com.lenovo.vcs.weaver.enginesdk.b.logic.randomcall;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;
import com.lenovo.vcs.weaver.enginesdk.b.logic.WeaverAbstractLogic;
import com.lenovo.vcs.weaver.enginesdk.c.http.WeaverBaseAPI;
import com.lenovo.vcs.weaver.enginesdk.common.Log;
import com.lenovo.vcs.weaver.enginesdk.common.StringUtility;

import java.net.URI;

public class RandomCallLogic extends WeaverAbstractLogic 
{

    /**
     * Key for the WeaverService registration in the constructor. Field initializers run before the
     * constructor body, so it is set in time.
     */
    private URI mRandomCallLogicUri = StringUtility.generateUri("weaver", RandomCallConstants.LOGIC_HOST, null);
    
    public RandomCallLogic(Context context) 
    {
        super(context);
        
        Log.e(getClass(), "RandomCallLogic init~");

        WeaverService.getInstance().registerLogicHandler(mRandomCallLogicUri, this);
    }

    @Override
    public void doHandleRequest(WeaverRequest request) 
    {
        Log.e(getClass(), "RandomCallLogic handle request:" + request.toString());
        String path = request.getURI().getPath();
        // The paths are tested in order with exact equality, so a value such as "/register/" falls
        // through to the final else branch.
        if (RandomCallConstants.LogicPath.REGISTER.equals(path)) 
        {
            register(request);
        } 
        else if (RandomCallConstants.LogicPath.UNREGISTER.equals(path)) 
        {
            unregister(request);
        } 
        else if (RandomCallConstants.LogicPath.LIST.equals(path)) 
        {
            getList(request);
        } 
        else if (RandomCallConstants.LogicPath.PICWALL_LIST.equals(path)) 
        {
            getPicwallList(request);
        } 
        else if (RandomCallConstants.LogicPath.MSG.equals(path)) 
        {
            getMsgList(request);
        } 
        else if (RandomCallConstants.LogicPath.UPGRADE.equals(path)) 
        {
            upgrade(request);
        } 
        else 
        {
            // No response is set here, so the request ends with whatever response it already had.
            Log.e(getClass(), "RandomCallLogic request abondoned:" + request.toString());
        }
    }

    private void register(WeaverRequest request) 
    {
        String userToken = (String) (request.getParameter(RandomCallConstants.LogicParam.TOKEN));
        // The cast unboxes to int, so a null value throws NullPointerException and a non-Integer
        // throws ClassCastException. Both happen outside the try and are not turned into 700.
        int expireTime =  (Integer)(request.getParameter(RandomCallConstants.LogicParam.EXPIRE_TIME_IN_S));
        try 
        {
            handleResponse(request, WeaverBaseAPI.randomCallRegister(userToken, expireTime));
        } 
        catch (NetworkErrorException e) 
        {
            // Only NetworkErrorException is mapped to 700. Any other exception from the API call
            // propagates to the caller.
            request.setResponse(700, null);
        }
    }

    private void unregister(WeaverRequest request) 
    {
        String userToken = (String) (request.getParameter(RandomCallConstants.LogicParam.TOKEN));
        try 
        {
            handleResponse(request, WeaverBaseAPI.randomCallUnregister(userToken));
        } 
        catch (NetworkErrorException e) 
        {
            request.setResponse(700, null);
        }
    }

    private void getList(WeaverRequest request) 
    {
        // Both values are unboxed, so either being null throws before any network call is made.
        int start = (Integer) (request.getParameter(RandomCallConstants.LogicParam.LIST_START));
        int count = (Integer) (request.getParameter(RandomCallConstants.LogicParam.LIST_COUNT));
        String token = (String) (request.getParameter(RandomCallConstants.LogicParam.TOKEN));
        try 
        {
            // The arguments are passed in the order token, start, count, which differs from the
            // order they were read.
            handleResponse(request, WeaverBaseAPI.randomCallList(token, start, count));
        } 
        catch (NetworkErrorException e) 
        {
            request.setResponse(700, null);
        }
    }

    private void getPicwallList(WeaverRequest request) 
    {
        String token = (String) (request.getParameter(RandomCallConstants.LogicParam.TOKEN));
        try 
        {
            handleResponse(request, WeaverBaseAPI.randomCallPicwallList(token));
        } 
        catch (NetworkErrorException e) 
        {
            request.setResponse(700, null);
        }
    }

    private void getMsgList(WeaverRequest request) 
    {
        String token = (String) (request.getParameter(RandomCallConstants.LogicParam.TOKEN));
        // This reads the same list_count key as getList.
        int count = (Integer) (request.getParameter(RandomCallConstants.LogicParam.LIST_COUNT));
        try 
        {
            handleResponse(request, WeaverBaseAPI.randomCallMsg(token, count));
        } 
        catch (NetworkErrorException e) 
        {
            request.setResponse(700, null);
        }
    }

    private void upgrade(WeaverRequest request) 
    {
        // Version and branch are passed through unchecked and may be null.
        String version = (String) (request.getParameter(RandomCallConstants.LogicParam.VERSION));
        String branch = (String) (request.getParameter(RandomCallConstants.LogicParam.BRANCH));
        try {
            handleResponse(request, WeaverBaseAPI.randomCallUpgrade(version, branch));
        } catch (NetworkErrorException e) {
            request.setResponse(700, null);
        }
    }

}
