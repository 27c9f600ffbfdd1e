/*
 * Uploads local files and string parameters to a URL as one multipart/form-data POST, and can also
 * send a plain form-encoded POST, passing results to an ITaskListener. doFile stores the listener
 * and progress flag and, when progress is wanted, sums the file sizes. It then opens an
 * HttpURLConnection, through the system HTTP proxy when one is set, and writes the string parts,
 * one part per file and the closing boundary before reading the whole response body. The listener,
 * the progress flag and the two length totals are instance fields shared by doFile and its
 * helpers, and the totals are never reset, so each upload needs a fresh instance. Failures reach
 * the listener as the negative codes NETWORK_ERROR or FILE_NOT_FOUND_ERROR with null data.
 */
package com.lenovo.vcs.magicshow.logic.uploadfile;

import android.net.Proxy;

import com.google.gson.Gson;
import com.lenovo.vcs.magicshow.common.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpPostFile {

    private static final String TAG = "HttpPostFile";

    private static final int BUFFER_SIZE = 1024;

    private static final String mTwoHyphens = "--";

    private static final String HTTP_END = "\r\n";

    /**
     * Inside the body every delimiter line is "--" followed by this value, while the Content-Type
     * header carries the value alone.
     */
    private static final String mBoundary = "--------" + "httpmagicshow";    // 内容分隔符

    public static final String CHAR_ENCODE = "UTF-8";

    public static final int DEFAULT_TIME_OUT = 10 * 1000; // 连接超时时间

    public static final int DEFAULT_READ_TIME_OUT = 20 * 1000; // setReadTimeOut

    public static final int HTTP_OK = 200;

    /**
     * The error codes are negative so they cannot be mistaken for HTTP status codes passed to the
     * same callback.
     */
    public static final int NETWORK_ERROR = -100; // 网络异常

    public static final int FILE_NOT_FOUND_ERROR = -101; // 文件不存在错误

    public static final int TIMEOUT_ERROR = -102; // 超时异常

    public static final String HTTP_GET = "GET";

    public static final String HTTP_POST = "POST";

    /**
     * Kept as a field so the finally block can disconnect whatever connection was opened.
     */
    HttpURLConnection mHttpURLConnection;

    private ITaskListener mListener;

    /**
     * When false, file sizes are not checked up front and onProgressChanged is never called.
     */
    private boolean mIsNeedProgress;

    // 已上传文件的总大小
    private long mCurrentLength;

    // 所有文件的总大小
    private long mTotalLength;

    /**
     * 支持同时上传多个文件
     */
    public void doFile(String netUrl, List<FileInfo> fileInfos,
            HashMap<String, String> stringParams,
            ITaskListener listener, boolean isNeedProgress) {
        Log.d(TAG, "start upload file......");
        long start = System.currentTimeMillis();
        // A null URL or a null or empty file list returns at once without calling the listener at
        // all.
        if (netUrl != null && fileInfos != null && !fileInfos.isEmpty()) {
            mIsNeedProgress = isNeedProgress;
            mListener = listener;
            // mIsNeedProgress and mListener must be set first, because caculateFileLength only
            // sums when progress is requested and reports a missing file through mListener,
            // which ends the upload.
            if (!caculateFileLength(fileInfos)) {
                return;
            }
            OutputStream out = null;
            DataOutputStream dos = null;
            try {
                URL url = new URL(netUrl);
                // 代理服务器ip
                String hostIP = android.net.Proxy.getDefaultHost();
                if (hostIP != null) {
                    // 代理服务器port
                    int port = android.net.Proxy.getDefaultPort();
                    java.net.Proxy proxy = new java.net.Proxy(
                            java.net.Proxy.Type.HTTP,
                            new InetSocketAddress(hostIP, port));
                    mHttpURLConnection = (HttpURLConnection) url
                            .openConnection(proxy);
                } else {
                    // 不适用代理
                    mHttpURLConnection = (HttpURLConnection) url
                            .openConnection();
                }
                // These setters must all run before connect(), because HttpURLConnection refuses
                // request changes once connected; that exception would land in the generic catch
                // as NETWORK_ERROR.
                mHttpURLConnection.setDoOutput(true);
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setConnectTimeout(DEFAULT_TIME_OUT);
                mHttpURLConnection.setReadTimeout(DEFAULT_READ_TIME_OUT);
                mHttpURLConnection.setRequestMethod(HTTP_POST);
                mHttpURLConnection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + mBoundary);
                mHttpURLConnection.addRequestProperty("Accept-Encoding",
                        CHAR_ENCODE);
                mHttpURLConnection.setDoOutput(true);
                mHttpURLConnection.connect();
                out = mHttpURLConnection.getOutputStream();
                dos = new DataOutputStream(out);
                // 发送字符串数据
                if (stringParams != null) {
                    writeStringParams(stringParams, dos);
                }
                // 发送附件数据
                long starttime = System.currentTimeMillis();
                // Each file becomes its own part in list order, and writeFile leaves out a file
                // that no longer exists.
                for (FileInfo fileInfo : fileInfos) {
                    writeFile(dos, fileInfo.getLocalPath(), fileInfo.getType());
                }
                // Without the closing delimiter the server cannot find the end of the last part.
                paramsEnd(dos);
                dos.flush();
                long costTime = System.currentTimeMillis() - starttime;
                // Blocks until the server answers, bounded by the 20 second read timeout.
                int responseCode = mHttpURLConnection.getResponseCode();
                Log.d(TAG, "upload end! cust time= "
                        + (System.currentTimeMillis() - start));
                Log.d(TAG, "upload file responseCode = " + responseCode);
                // 响应字符串
                InputStream in = mHttpURLConnection.getInputStream();
                byte[] buf = new byte[512];
                int ch;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole body is buffered in memory and handed to the listener in one array.
                while ((ch = in.read(buf)) > 0) {
                    baos.write(buf, 0, ch);
                }
                listener.OnTaskFinished(responseCode, baos.toByteArray());
            } catch (IOException e) {
                // 文件上传失败
                listener.OnTaskFinished(NETWORK_ERROR, null);
                Log.w(TAG, "upload file failed! ", e);
            } catch (Exception e) {
                // 文件上传失败
                listener.OnTaskFinished(NETWORK_ERROR, null);
                Log.w(TAG, "upload file failed! Unknow error ", e);
            } finally {
                // Runs after success and after either failure path, so streams are closed and the
                // connection dropped in every case; a failed close is only logged.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.w(TAG, "close OutputStream failed! ", e);

                    }
                }

                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        Log.w(TAG, "close DataOutputStream failed! ", e);
                    }
                }
                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
            }
        }
    }
    
    /**
     * Sends the parameters as an application/x-www-form-urlencoded POST through a new
     * DefaultHttpClient, with no files and no progress, and passes the status code and the body as
     * UTF-8 bytes to the listener.
     */
    public void changeURL(String netUrl,
            HashMap<String, String> stringParams,
            ITaskListener listener) {
        if (netUrl != null) {
            mIsNeedProgress = false;
            mListener = listener;
            HttpPost request = null;
            try {
                request = new HttpPost(netUrl);
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // 请求数据
                if (stringParams != null) {
                    Set<Entry<String, String>> stringSet = stringParams
                            .entrySet();
                    for (Entry<String, String> entry : stringSet) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        parameters.add(new BasicNameValuePair(key, value));
                    }
                }
                // Pairs are UTF-8 encoded into the body, so a map holding a=b c is sent as a=b+c.
                request.setEntity(new UrlEncodedFormEntity(parameters, CHAR_ENCODE));
                HttpResponse httpResponse = new DefaultHttpClient().execute(request);
                
                // Reads the complete response entity into one string before the callback.
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                listener.OnTaskFinished(httpResponse.getStatusLine().getStatusCode(), strResult.getBytes("utf-8"));
                
            } catch (IOException e) {
                // 文件上传失败
                listener.OnTaskFinished(NETWORK_ERROR, null);
                Log.w(TAG, "upload file failed! ", e);
            } catch (Exception e) {
                // 文件上传失败
                listener.OnTaskFinished(NETWORK_ERROR, null);
                Log.w(TAG, "upload file failed! Unknow error ", e);
            }
        }
    }

    /**
     * 计算所有文件的总大小
     * 
     * @param fileList
     */
    private boolean caculateFileLength(List<FileInfo> fileList) {
        // Totals start at zero because each upload task uses a new instance. Two files of 300000
        // and 200000 bytes give mTotalLength = 500000. A missing file (or a null path) reports
        // FILE_NOT_FOUND_ERROR, stops the sum and returns false.
        if (mIsNeedProgress) {
            for (FileInfo fileInfo : fileList) {
                File file = fileInfo.getLocalPath() == null ? null : new File(fileInfo.getLocalPath());
                if (file == null || !file.exists()) {
                    Log.d(TAG, "file not exist, upload failed!");
                    mListener.OnTaskFinished(FILE_NOT_FOUND_ERROR, null);
                    return false;
                }
                mTotalLength += file.length();
            }
        }
        return true;
    }

    /**
     * Decodes the bytes as UTF-8 and maps the JSON onto the given class with Gson, returning null
     * if the encoding is unsupported.
     */
    private static <T> T bytesToJsonObject(byte[] src, Class<T> classOfT) {
        T target = null;
        try {
            Gson gson = new Gson();
            target = gson.fromJson(new String(src, CHAR_ENCODE), classOfT);
        } catch (UnsupportedEncodingException e) {
        }
        return target;
    }

    // 发送字符串数据
    private void writeStringParams(HashMap<String, String> stringParams,
            DataOutputStream dos) throws IOException {
        // Each entry becomes one part: the delimiter line, a Content-Disposition header naming the
        // key, a blank line, then the URL-encoded value and CRLF, so key uid with value a b yields
        // a part whose body is a+b.
        if (stringParams != null) {
            Set<Entry<String, String>> stringSet = stringParams.entrySet();
            for (Entry<String, String> entry : stringSet) {
                String key = entry.getKey();
                String value = entry.getValue();
                dos.writeBytes(mTwoHyphens + mBoundary + HTTP_END); // 分隔符
                dos.writeBytes("Content-Disposition: form-data; name=\"" + key
                        + "\"" + HTTP_END);
                dos.writeBytes(HTTP_END);
                // URL-encoding keeps the value ASCII, which matters because writeBytes writes only
                // the low byte of each character.
                dos.writeBytes(encode(value) + HTTP_END);
            }
        }
    }

    /**
     * The final delimiter is the usual one followed by "--", then one more CRLF.
     */
    private void paramsEnd(DataOutputStream dos) throws IOException {
        dos.writeBytes(mTwoHyphens + mBoundary + mTwoHyphens + HTTP_END);
        dos.writeBytes(HTTP_END);
    }

    /**
     * Only a type equal to FileInfo.IMAGE_NAME is labelled image/png; any other value, including
     * null, falls back to application/octet-stream.
     */
    private String getContentType(String type) {
        if (FileInfo.IMAGE_NAME.equals(type)) {
            return "image/png";
        } else {
            return "application/octet-stream";
        }
    }

    /**
     * dos以上传文件之前的请求写入
     */
    private void uploadBefore(DataOutputStream dos, String name)
            throws IOException {
        // 分隔符
        dos.writeBytes(mTwoHyphens + mBoundary + HTTP_END);
        // 文件内容头信息，name为form中input的属性,filename为上传文件的名称
        dos.writeBytes("Content-Disposition: form-data; " + "name=\""
                + encode(name) + "\"; filename=\"" + encode(name) + "\"" + HTTP_END);
        // Content-Type头信息，必须
        dos.writeBytes("Content-Type: " + getContentType(name) + HTTP_END);
        // The empty line ends the part headers, so the raw file bytes written next start the part
        // body.
        dos.writeBytes(HTTP_END);
    }

    /**
     * dos写入文件信息
     */
    private void writeFile(DataOutputStream dos, String filePath, String type)
            throws IOException {
        // The type string is passed on as the part name, so it becomes the URL-encoded form field
        // name, the filename and the key for the Content-Type choice.
        File file = new File(filePath);
        // A missing file is only logged and its part is left out while the other parts still go
        // out; this is normally reached only when progress is off, since otherwise
        // caculateFileLength has already ended the upload.
        if (!file.exists()) {
            // 文件不存在
            com.lenovo.vcs.weaver.enginesdk.common.Log.e(HttpPostFile.class, "file not exist, upload failed!");
        } else {
            // 文件内容头部信息
            uploadBefore(dos, type);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                byte[] buffer = new byte[BUFFER_SIZE];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1, so memory use does not grow
                // with file size.
                while ((len = fis.read(buffer)) != -1) {
                    // 将输入流读取的数据写入到输出流
                    dos.write(buffer, 0, len);
                    // mCurrentLength keeps counting across files, so the callback reports overall
                    // progress: with files of 300000 and 200000 bytes, the first chunk of the
                    // second file reports 301024 of 500000.
                    if (mIsNeedProgress && mListener != null) {
                        mCurrentLength += len;
                        mListener.onProgressChanged(mTotalLength,
                                mCurrentLength);
                    }
                }
            } finally {
                // Closed even when writing to the connection fails, and the IOException still
                // propagates to doFile.
                if (fis != null) {
                    fis.close();
                }
            }
            // 换行（文件流写入后，必须换行）
            dos.writeBytes(HTTP_END);
        }
    }

    /**
     * Returns the UTF-8 URL-encoded form of the input, where a space becomes +, or null if
     * encoding throws.
     */
    private String encode(String input) {
        String encode = null;
        try {
            encode = URLEncoder.encode(input, CHAR_ENCODE);
        } catch (Exception e) {
        }
        return encode;
    }

    // 发送字符串数据
    private void writeStringParams(Map<String, Object> stringParams,
            DataOutputStream dos) throws IOException {
        // Same part layout as the HashMap overload, but entries whose value is not a String are
        // skipped without any output.
        if (stringParams != null) {
            Set<Entry<String, Object>> stringSet = stringParams.entrySet();
            for (Entry<String, Object> entry : stringSet) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    dos.writeBytes(mTwoHyphens + mBoundary + HTTP_END); // 分隔符
                    dos.writeBytes("Content-Disposition: form-data; name=\""
                            + key + "\"" + HTTP_END);
                    dos.writeBytes(HTTP_END);
                    dos.writeBytes(encode((String) value) + HTTP_END);
                }
            }
        }
    }
}
