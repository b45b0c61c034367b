/*
 * Uploads a set of files as one HTTP POST whose body ZipContentProducer builds from the paths. It
 * counts the upload as successful only when the response body contains a line equal to "ok",
 * ignoring case. prepare creates the shared client that send and shutdown use, so it must run
 * first.
 */
package com.seltetec.tracker.sender;

import com.seltetec.tracker.contentproducer.ZipContentProducer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpSender implements Sender {


	private DefaultHttpClient httpclient = null;
	
	@Override
	public boolean send(String url, List<String> paths){
		HttpPost post = new HttpPost(url);
		post.setEntity(new EntityTemplate(new ZipContentProducer(paths)));
		
		HttpResponse reponse = null;
		try {
			// On either exception reponse stays null, and sendOk turns that into false.
			reponse = httpclient.execute(post);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sendOk(reponse);
	}

	@Override
	public void prepare() {
		httpclient = new DefaultHttpClient();
	}
	
	public void shutdown(){
		httpclient.getConnectionManager().shutdown();
	}
	
	/**
	 * Reads the body line by line and stops at the first line equal to "ok", ignoring case. A null
	 * response, a missing entity, no matching line or a read error all give false.
	 */
	protected boolean sendOk(HttpResponse reponse) {
		
		if (null == reponse)
			return false;
		
		HttpEntity entity = reponse.getEntity();
		
		if (null == entity)
			return false;
		
		BufferedReader rd;
		try {
			// InputStreamReader uses the platform default charset to decode the body.
			rd = new BufferedReader(new InputStreamReader(entity.getContent()));
			String line = "";
			while ((line = rd.readLine()) != null) {
				/* if the reponse has a line equal to "ok" return true, else false. */
				if ("ok".equalsIgnoreCase(line)) {
					rd.close();
					return true;
				}
			}
			rd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
}
