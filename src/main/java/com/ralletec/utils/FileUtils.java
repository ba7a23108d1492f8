/*
 * Small IO helpers: reading a whole file as UTF-8 text, fetching a URL with GET or POST and
 * returning the body as a string, and copying a stream to a file. The network helpers swallow
 * failures: GET returns whatever was read so far and POST returns null.
 */
package com.ralletec.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileUtils {

    public static String readFileText(File f) throws IOException {
        if (!f.exists()) {
            return "";
        }
        // The buffer is sized from the file length at this moment; the loop stops after that many
        // bytes or at end of stream, whichever comes first.
        int len = (int)f.length();
        int offset = 0;
        byte[] buffer = new byte[len];
        InputStream is = new FileInputStream(f);

        while (offset < len) {
            int numRead = is.read(buffer, offset, len - offset);
            if (numRead >= 0)
                offset += numRead;
            else
                break;
        }
        is.close();
        String s  = new String(buffer , "UTF-8");
        return s;

    } 

	public static String httpGet(String mediaPath) throws IOException {
		String result = null;
		InputStream inputStream = null;
		StringBuffer sbf = new StringBuffer();
		try {
			URL url = new URL(mediaPath);
			url.getHost();

			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setRequestMethod("GET");

			con.setRequestProperty("charset", "UTF-8");

			// The 9000 ms limit applies only to connecting; reads use the connection's default
			// timeout.
			con.setConnectTimeout(9000);

			inputStream = con.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

			String line = null;

			// Lines are joined without separators, so "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {

				sbf.append(line);

			}
		}
		catch (Exception e) {
			Logger.log("http_get exception " + e.toString());
		}
		finally {
			if (inputStream != null)
				inputStream.close();
		}

		// On failure, sbf holds only what was read before the error, so the result is an empty
		// string, not null, when nothing arrived.
		result = new String(sbf);

		return result;
	}

	public static String httpPost(String url, List<? extends NameValuePair> nvps) {

		String ret = null;
		//-- 创建post请求
		HttpPost httpost = new HttpPost(url);
		try {
			//-- 传递参数
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			//-- http客户端
			DefaultHttpClient httpclient = new DefaultHttpClient();

			//-- 请求HTTP
			HttpResponse response;

			// Any status other than 200, such as 204 or 302, leaves ret null and the body unread.
			response = httpclient.execute(httpost);

			//-- 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == 200) {
				//-- 获得响应信息
				ret = EntityUtils.toString(response.getEntity());
				Logger.log("http result:" + ret);
			}

		}
		catch (Exception e) {
			// request failures yield null
		}
		return ret;

	}
	
	/**
	 * Creates missing parent dirs, then copies in 4096-byte chunks until end of stream. Both the
	 * output and the caller's input stream are closed here, also when the copy fails.
	 */
	public static void copyStreamToFile(File dstFle,InputStream inputStream) throws IOException
	{
		File parent = dstFle.getParentFile();
    	if(!parent.exists()) parent.mkdirs();
    	
    	
    	final byte buffer[] = new byte[4096];
        int bytesCopied = 0;
        
    	try (inputStream; FileOutputStream fos = new FileOutputStream(dstFle)) {
            while (true){
                final int read = inputStream.read(buffer, 0, 4096);
                // A negative count from read marks end of stream.
                if (read < 0) {
                    break;
                }
                fos.write(buffer, 0, read);
                bytesCopied+=read;
            }
    	}
        
	}
}
