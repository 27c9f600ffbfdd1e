/*
 * Holds one call's report values in public string fields. Each field starts as the four-letter
 * text "null", not a null reference, so an unset field prints as null without any null check.
 * Callers assign the fields directly; nothing is validated or converted, so numbers and times must
 * be turned into strings first. toString joins every field as name=value pairs, in declaration
 * order, after a "BICallParam:" prefix.
 */
package com.lenovo.vcs.magicshow.bi;

public class BICallParam {

	/**
	 * Because the default is a string, an unset field is never a null reference; testing whether
	 * it was set means comparing it with "null".
	 */
	public String userID = "null";
	public String remoteID = "null";

	public String deviceType = "null";
	public String sessionId = "null";
	public String callType = "null";
	public String videoFPS = "null";
	public String videoRate = "null";
	public String maxAudioDelay = "null";
	public String maxVideoDelay = "null";
	public String lostFPS = "null";
	public String videoLostPackage = "null";

	public String AudioLostPackage = "null";

	public String videoRes = "null";
	public String videoScreenMode = "null";
	public String listenMode = "null";
	public String cameraMode = "null";
	public String micMode = "null";

	public String invite = "null";
	public String arrive = "null";
	public String knowArrive = "null";
	public String callAnswer = "null";
	public String callDrop = "null";
	public String inviteCallOK = "null";
	public String answerCallOK = "null";
	public String selfState = "null";
	public String remoteState = "null";
	public String failReason = "null";

	public String callDirection = "null";
	public String netTypeTime = "null";
	public String callerFirstFrameTime = "null";
	public String hungupTime = "null";
	public String transport = "null";

	@Override
	public String toString() {
		// The output reads like "BICallParam: userID=u1, remoteID=r2, deviceType=null, ...". Each
		// label is spelled exactly as its field name, including AudioLostPackage.
		StringBuffer sb = new StringBuffer();
		sb.append("BICallParam: userID=");
		sb.append(userID);
		
		sb.append(", remoteID=");
		sb.append(remoteID);
		
		sb.append(", deviceType=");
		sb.append(deviceType);
		
		sb.append(", sessionId=");
		sb.append(sessionId);
		
		sb.append(", callType=");
		sb.append(callType);

		sb.append(", videoFPS=");
		sb.append(videoFPS);

		sb.append(", videoRate=");
		sb.append(videoRate);

		sb.append(", maxAudioDelay=");
		sb.append(maxAudioDelay);

		sb.append(", maxVideoDelay=");
		sb.append(maxVideoDelay);

		sb.append(", lostFPS=");
		sb.append(lostFPS);

		sb.append(", videoLostPackage=");
		sb.append(videoLostPackage);

		sb.append(", AudioLostPackage=");
		sb.append(AudioLostPackage);

		sb.append(", videoRes=");
		sb.append(videoRes);

		sb.append(", videoScreenMode=");
		sb.append(videoScreenMode);

		sb.append(", listenMode=");
		sb.append(listenMode);

		sb.append(", cameraMode=");
		sb.append(cameraMode);

		sb.append(", micMode=");
		sb.append(micMode);

		sb.append(", invite=");
		sb.append(invite);

		sb.append(", arrive=");
		sb.append(arrive);

		sb.append(", knowArrive=");
		sb.append(knowArrive);

		sb.append(", callAnswer=");
		sb.append(callAnswer);

		sb.append(", callDrop=");
		sb.append(callDrop);

		sb.append(", inviteCallOK=");
		sb.append(inviteCallOK);

		sb.append(", answerCallOK=");
		sb.append(answerCallOK);

		sb.append(", selfState=");
		sb.append(selfState);

		sb.append(", remoteState=");
		sb.append(remoteState);

		sb.append(", failReason=");
		sb.append(failReason);

		sb.append(", callDirection=");
		sb.append(callDirection);

		sb.append(", netTypeTime=");
		sb.append(netTypeTime);

		sb.append(", callerFirstFrameTime=");
		sb.append(callerFirstFrameTime);

		sb.append(", hungupTime=");
		sb.append(hungupTime);

		sb.append(", transport=");
		sb.append(transport);
		// There is no trailing separator, because each pair after the first supplies its own
		// leading ", ".
		return sb.toString();
	}
}
