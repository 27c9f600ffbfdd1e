/*
 * Supplies the list of picture URLs shown in rotation. RotateInitialize starts a thread that reads
 * the stored config version, asks the server for the list with that version, then publishes the
 * cached database list to the FileLoadCallback. When the server answers with a different update
 * time, onRequestFinished stores the new version and rows and publishes again. The lock guards
 * mUrl across that thread, the response handler and cleanData, and instanceLock/instanceUnlock let
 * callers hold it while reading the live list from getUrlList. The callback should be set before
 * RotateInitialize, or the first publish reaches no one.
 */
package com.lenovo.vcs.magicshow.activity.helper.rotate;

import android.content.Context;

import com.lenovo.vcs.magicshow.activity.helper.Interface.FileLoadCallback;
import com.lenovo.vcs.magicshow.base.BaseConstants;
import com.lenovo.vcs.magicshow.base.RequestGen;
import com.lenovo.vcs.magicshow.base.json.MagicShowTurnShowList;
import com.lenovo.vcs.magicshow.common.utils.Log;
import com.lenovo.vcs.magicshow.model.RotateFiles;
import com.lenovo.vcs.magicshow.model.ServerInterfaceVersion;
import com.lenovo.vcs.weaver.enginesdk.a.api.WeaverService;
import com.lenovo.vcs.weaver.enginesdk.a.interfaces.WeaverRequestListener;
import com.lenovo.vcs.weaver.enginesdk.a.model.WeaverRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class RotatePlay implements WeaverRequestListener {
	private static final String TAG = "RotatePlay";
	private static RotatePlay mRotate;
	
	private Context mCtx;
	private FileLoadCallback mFileLoadCallback;
	private final ReentrantLock lock = new ReentrantLock();
	
	private ArrayList<String> mUrl;
	private static final String VERSION_NAME = "RotateConfig";
	/**
	 * Update time of the stored config, sent with each request; it stays 0 until a stored version
	 * is read.
	 */
	private long mConfigVersion = 0;
	
	private RotatePlay(Context ctx) {
		mCtx = ctx.getApplicationContext();
		mUrl = new ArrayList<String>();
	}
	
	public static RotatePlay getInstance(Context ctx){
		if(mRotate == null){
			mRotate = new RotatePlay(ctx);
		}
		return mRotate;
	}
	
	public void setFileLoadCallback(FileLoadCallback cb) {
		mFileLoadCallback = cb;
	}
	
	public void RotateInitialize() {
		loadlocalDBConfig();
	}
	
	public void instanceLock(){
		lock.lock();
	}
	public void instanceUnlock(){
		lock.unlock();
	}
	public void cleanData() {
		lock.lock();
		try{
			// Clears the cached lists in memory only; the stored rows and version remain.
			mUrl.clear();
			DBOperator.getInstance(mCtx).cleanData();
		}
		finally
		{
			lock.unlock();
		}
	}

	
	private Runnable mLoadLocalDB = new Runnable() {
		@Override
		public void run() {
			lock.lock();
			try{
				ServerInterfaceVersion version = DBOperator.getInstance(mCtx).getVersion();
				if (version != null) {
					 // A stored null version string counts as 0.
					 mConfigVersion = Long.parseLong(version.getVersion() == null ? "0" : version.getVersion());
				}
				//request to server whether configuration is changing
				getRotateServerConfig();
				ArrayList<RotateFiles> tempList = DBOperator.getInstance(mCtx).getRotateList();
				if(tempList==null || tempList.isEmpty())
				{
					// Returning inside try still releases the lock in finally.
					return;
				}
				publishUrls(tempList);
			}
			finally{
				lock.unlock();
			}
		}
	};
	
	/**
	 * Rebuilds mUrl from the files' picture URLs, in their order, and hands it to the callback.
	 * The caller holds lock.
	 */
	private void publishUrls(ArrayList<RotateFiles> files) {
		mUrl.clear();
		for (int i = 0; i< files.size();i++) {
			mUrl.add(files.get(i).getPicUrl());
		}
		if (mFileLoadCallback != null) {
			mFileLoadCallback.onFileLoaded(mUrl);
		}
	}

	public ArrayList<String> getUrlList()
	{
		// Returns the live list, which publishUrls clears and refills; hold instanceLock while
		// iterating.
		return mUrl;
	}
	private void loadlocalDBConfig() {	
		new Thread(mLoadLocalDB).start();
	}
	
	// Parses the sort order sent by the server; missing or malformed values count as 0.
	private static float parseSortOrder(String value) {
		if (value == null) {
			return 0.0f;
		}
		try {
			// Only whole numbers parse: " 7 " gives 7.0f, while "3.5" throws and gives 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0.0f;
		}
	}
	
	//server request
	public void getRotateServerConfig() {		
		WeaverRequest req = RequestGen.magicshowGetTurnshowList(null, mConfigVersion, 0, Integer.MAX_VALUE, this);
		WeaverService.getInstance().dispatchRequest(req);
	}
	@Override
	public void onRequestFinished(WeaverRequest req) {
		// Responses for other paths are ignored, as are non-200 codes.
		if(BaseConstants.LogicPath.GET_TURNSHOW_LIST.equals(req.getURI().getPath())){
			MagicShowTurnShowList rotateData = (MagicShowTurnShowList)req.getResponse();
			if(req.getResponseCode() == 200){
				// An equal update time means nothing is stored or republished; with no stored
				// version, any nonzero update time triggers a full save.
				if(rotateData.getUpdateAt() == mConfigVersion){
					Log.v(TAG,"The current configuration is the latest");
				}
				else{
					ServerInterfaceVersion serverModel = new ServerInterfaceVersion();
					serverModel.setId(1);
					serverModel.setInterfaceName(VERSION_NAME);					
					serverModel.setVersion(String.valueOf(rotateData.getUpdateAt()));
					DBOperator.getInstance(mCtx).saveVersion(serverModel);		
					List<MagicShowTurnShowList.TurnShowItem> items = rotateData.getList();
					ArrayList<RotateFiles> listRotateFile = new ArrayList<RotateFiles>();
					int i = 0;
					for(i = 0; i<items.size();i++){
						// Each row's id is its position in the server list.
						RotateFiles tmpRotateFiles = new RotateFiles(i,
								items.get(i).getPicurl(),
								items.get(i).getType(),
								items.get(i).getUrl(),
								parseSortOrder(items.get(i).getSortOrder()),
								items.get(i).getCreateAt(),"");
						listRotateFile.add(tmpRotateFiles);
					}
					// The table is replaced before mUrl is rebuilt, so a reload from the database
					// sees the same list.
					DBOperator.getInstance(mCtx).saveRotateList(listRotateFile);
					// mUrl is rebuilt in the same order as the server list, under the readers' lock.
					lock.lock();
					try{
						publishUrls(listRotateFile);
					}
					finally{
						lock.unlock();
					}				
				}
			}
		}
	}
	
}
