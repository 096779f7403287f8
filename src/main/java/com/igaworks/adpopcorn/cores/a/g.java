/*
 * Background task that fetches one page of campaigns over HTTP and reports the outcome only by
 * broadcast intent. For page 1, a(Void...) either requests at once when f.j() is true or first
 * asks for the advertising id, with callback h and TimerTask i as a 3-second fallback; other pages
 * request at once. a() posts the query and hands the response text, or null on failure, to b(),
 * which picks one of four action strings. Fields m and n are shared with h and i so that only one
 * of them starts the request.
 */
package com.igaworks.adpopcorn.cores.a;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.igaworks.adpopcorn.cores.a_2;
import com.igaworks.adpopcorn.cores.k;
import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class g extends AsyncTask<Void, Void, String> {
	private final String b = "APGetCampaignListTask";
	com.igaworks.adpopcorn.cores.common.h a = new com.igaworks.adpopcorn.cores.common.h();
	/**
	 * c holds showServerError and decides in b between the FAIL action and the SERVER_ERROR or
	 * ALERT actions.
	 */
	private boolean c = false;
	/**
	 * d is set only by a connect or socket timeout in a(); when c is true it turns a null response
	 * into ALERT.
	 */
	private boolean d = false;
	private String g = "com.IGAWorks.AdPOPcorn.SUCCESS";
	private String h = "com.IGAWorks.AdPOPcorn.FAIL";
	private String i = "com.IGAWorks.AdPOPcorn.ALERT";
	private String j = "com.IGAWorks.AdPOPcorn.SERVER_ERROR";
	a_2 f;
	Context e_3;
	private int k_2;
	private String l;
	/**
	 * m stays true until h or i starts the request; n counts runs of i, and h proceeds only while
	 * n is 0.
	 */
	boolean m = true;
	int n = 0;
	
	public g(boolean showServerError,
			Context context,
			int pageIndex,
			String campaignQuery) {
		
		this.c = showServerError;
		this.e_3 = context;
		k adPOPcornContext = k
				.c(this.e_3);
		this.f = adPOPcornContext.f();
		this.d = false;
		this.k_2 = pageIndex;
		this.l = campaignQuery;
		this.n = 0;
		this.m = true;
	}
	
	void a() {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, 10000);
			
			HttpConnectionParams.setSoTimeout(httpParameters, 10000); 
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					System.getProperty("http.agent"));
			String url = this.f.g();
			HttpPost httpPost = new HttpPost(url);
			String querystring = this.f.a(e_3,
					this.k_2, this.l);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole query string goes in one form field named querystring, URL-encoded as
			// UTF-8.
			nameValuePairs.add(new BasicNameValuePair("querystring", querystring));
			a.a("IGAW_QA", "ApGetCampaignListTask: querystring : "+querystring, 2);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
			HttpResponse httpResponse = client.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// When the response has no entity, b is called with null so a failure broadcast is sent.
			if (httpEntity != null) {
				String httpResponseString = null;
				try {
					httpResponseString = EntityUtils.toString(httpEntity);

					b(httpResponseString);
				} finally {
					httpEntity.consumeContent();
				}
			} else {
				b(null);
			}
			
		}
		catch(ConnectTimeoutException cEx) {
			d = true;
			b(null);
		} 
		catch(SocketTimeoutException stEx) {
			d = true;
			b(null);
		}
		catch (Exception ex) {
			// Any other failure leaves d false, so when c is true b sends SERVER_ERROR rather than
			// ALERT.
			ex.printStackTrace();
			b(null);
		}
		finally {
			// A new client is made on each call, and shutting its connection manager down in
			// finally closes it on every path.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Parsed response sends SUCCESS; a JSONException sends FAIL, or SERVER_ERROR when c is true. A
	 * null response sends FAIL, or when c is true, ALERT after a timeout and SERVER_ERROR
	 * otherwise. Example: showServerError true with a connect timeout gives d true, so ALERT is
	 * broadcast.
	 */
	private void b(String httpResponseString) {
		// Runs first on every outcome, pairing with the f.a(true) call at the start of a(Void...).
		this.f.a(false);
		if(httpResponseString != null) {
			a.a("IGAW_QA", "ApGetCampaignListTask: httpResponseString : "+httpResponseString, 2);
			try {
				k aps = k
						.c(e_3);
				
				// Parsing and the k.a call both finish before the SUCCESS broadcast; a
				// JSONException from either skips SUCCESS.
				aps.a(com.igaworks.adpopcorn.cores.c.e.a(e_3, httpResponseString), this.k_2);
				
				Intent intent = new Intent();
				intent.setAction(g);
				e_3.sendBroadcast(intent);
			}
			catch (JSONException e) {
				e.printStackTrace();
				
				if(this.c != true) {
					Intent intent = new Intent();
					intent.setAction(h);
					e_3.sendBroadcast(intent);
				}
				else {
					Intent intent = new Intent();
					intent.setAction(j);
					e_3.sendBroadcast(intent);
				}
			}
		}
		else {
			if(this.c != true) {
				Intent intent = new Intent();
				intent.setAction(h);
				e_3.sendBroadcast(intent);
			}
			else {
				if(d) {
					Intent intent = new Intent();
					intent.setAction(i);
					e_3.sendBroadcast(intent);
				}else {
					Intent intent = new Intent();
					intent.setAction(j);
					e_3.sendBroadcast(intent);
				}
				
			}
		}
	}
	/**
	 * Always returns null, since the outcome goes out by broadcast and not as the AsyncTask
	 * result.
	 */
	protected String a(Void... params) {
		try {
			this.f.a(true);
			if (this.k_2 == 1) {
				if (this.f.j()) {
					a.a(b, "AdPOPcornParameter already initialized", 2);
					this.f.a(this.e_3, this.f.h());
					this.a();
				} else {
					a.a(b, "AdPOPcornParameter creating...", 2);
					AdvertisingIdClient.AdInfo adInfo = DeviceIDManger
							.getInstance(this.e_3)
							.getAndroidADID(this.e_3, new h(this));
					
					// fall back to an empty advertising id if the callback does not arrive in time
					if(adInfo == null) {
						
						// The fallback is armed only when getAndroidADID returns null: after 3000
						// ms, i runs once and acts only if h has not yet cleared m.
						try
						{
							final Timer t = new Timer();
							final TimerTask fallback = new i(this);
						    t.schedule(new TimerTask() {
						    	public void run() {
						    		try {
						    			fallback.run();
						    		} finally {
						    			// Cancelling in finally stops the Timer thread after its
						    			// single run, even when the fallback throws.
						    			t.cancel();
						    		}
						    	}
						    }, 3000);
						}
						catch(Exception e) {}
					}
					
				}
			}else {//  1번째 페이지가 아닐 경우
				a.a(b, "page index > 1 && already initialized", 2);
				this.a();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	protected void a(String result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return a(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		a(result);
	}
}
