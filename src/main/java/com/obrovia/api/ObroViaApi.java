/*
 * Wraps the store's HTTP API for the app. The static methods build a new Apache HttpClient for
 * each request and sign it with WSSE headers, using either a store token made from the store
 * secret or the customer token held in Variables. Each sends a GET or a form POST under the base
 * URL and returns the response body as a string. The nested AsyncTasks run the customer calls off
 * the UI thread: redeeming a promo code, buying issues and subscriptions, and posting or restoring
 * purchases. They then refresh the stored issue list through getStoreIssues and show a toast or
 * notify the static callback. buyIssue hands off to restorePurchases with a receipt built from
 * Variables.purchases.
 */
package com.obrovia.api;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovia.data.Crypto;
import com.presspadapp.ObroViaApp;
import com.presspadapp.enduromagazine.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ObroViaApi {
	private static final String TAG = "API";
	/**
	 * Static and shared by every instance: the most recently constructed ObroViaApi decides who
	 * gets updateUI calls from the tasks below.
	 */
	public static TaskListener callback;
	/**
	 * Constructing an instance only replaces the static callback, so any running task reports to
	 * whichever listener was set last; c may be null, which every task checks before calling
	 * updateUI.
	 */
	public ObroViaApi( TaskListener c) {
		callback = c;
	}
	
	String time = "";
	/**
     * Makes a relative URL absolute by prepending the server base url.
     * @param relativeUrl
     */
    public static String absoluteUrl(String relativeUrl) {
        
    	String baseUrl = "https://api.newsstand.example";
    	
        // Every path passed in starts with "/", so plain concatenation is enough, e.g. "/time"
        // becomes the base followed by "/time".
        return baseUrl + relativeUrl;
    }
    
    /**
     * A new client and connection manager are built on every call, so no connections or cookies
     * carry over between requests. The user agent is package name, a slash, the versionName, then
     * " Android/" and the OS release, with "Err" as the version when the package lookup fails.
     */
    public static HttpClient createHttpClient()
    {
		Context context = ObroViaApp.getAppContext();
		String packageName = context.getPackageName();
		String versionInfo = "";
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionInfo = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionInfo = "Err";
		}
		
    	HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		// With Expect: 100-continue, POST requests send their headers first and wait for the
		// server's go-ahead before sending the form body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, packageName + "/" + versionInfo + " Android/" + Build.VERSION.RELEASE);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		
		// Registers both schemes on their default ports so the client can execute absolute URLs of
		// either kind.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// A thread-safe manager lets the client be driven from the AsyncTask background threads
		// below.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return (new DefaultHttpClient(manager, params));
    }
    
	/**
	 * Unsigned GET whose raw body is returned whatever the status code; network failures surface
	 * as IOException to the caller.
	 */
	public static String getTime() throws ClientProtocolException, IOException {

    	String r = "";
		
		HttpClient client = createHttpClient();
		HttpGet request = new HttpGet(absoluteUrl("/time"));
		
        HttpResponse response;
		response = client.execute(request);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
      
		return r;
    }
    
    /**
     * Returns false both when no network exists and when the active one is not yet connected.
     */
    public static boolean isNetworkAvailable() {
    	Context context = ObroViaApp.getAppContext();
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    // Builds a WSSE header value; PasswordDigest = Base64(SHA1(nonce + created + password))
    public static String generateToken(String profile, String username, String password) {

    	// If any step below throws NullPointerException, the empty string is returned, so the
    	// caller then sends an empty X-WSSE header.
    	String r = "";

    	try {
    		SecureRandom random = new SecureRandom();
            // A new nonce per call means two tokens built in the same instant still differ.
            String Nonce = Crypto.MD5(String.valueOf(random.nextInt()));
            // Created comes from Time.getAdjustedTime with Variables.timeDiff, so the timestamp
            // carries that stored offset rather than the raw device clock.
            String Created = Time.getAdjustedTime(Variables.timeDiff);
            
            // The hashed string must join nonce, created and password in exactly this order; any
            // change alters every digest the server checks.
            String sha1sum = Crypto.Base64Encode(Crypto.SHA1(Nonce+Created+password));
            // For profile "StoreToken" and username "u" this yields StoreToken Username="u",
            // PasswordDigest="…", Nonce="…", Created="…"; the values are inserted as they are,
            // without escaping.
            r = profile+" Username=\""+username+"\", PasswordDigest=\""+sha1sum+"\", Nonce=\""+Nonce+"\", Created=\""+Created+"\"";
            
    	} catch (NullPointerException e) {
    	}
    	
        return r;
    }
    /**
     * Signed with a store token generated for this request; the profile in Authorization must name
     * the same profile passed to generateToken.
     */
    public static String getStore() throws ClientProtocolException, IOException {
        
    	String r = "";
    	
    	String token = generateToken("StoreToken", "YOUR_STORE_ID", Variables.STORE_SECRET);
    	
    	HttpClient client = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.0/store"));
        
        get.setHeader("Authorization", "WSSE profile=\"StoreToken\"");
        get.setHeader("X-WSSE", token);
        get.setHeader("Accept", "application/json");
        
        HttpResponse response;
		response = client.execute(get);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
        
        return r;
    }
    
    /**
     * Same signing and body handling as getStore, for the panel resource.
     */
    public static String getPanel() throws ClientProtocolException, IOException {
        
    	String r = "";
    	
    	String token = generateToken("StoreToken", "YOUR_STORE_ID", Variables.STORE_SECRET);
    	
    	HttpClient client = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.0/panel"));
        
        get.setHeader("Authorization", "WSSE profile=\"StoreToken\"");
        get.setHeader("X-WSSE", token);
        get.setHeader("Accept", "application/json");
        
        HttpResponse response;
		
		response = client.execute(get);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
        
        return r;
    }
    
    /**
     * Signed with the stored customer token instead of a freshly generated store token.
     */
    public static String getSubscriptions() throws ClientProtocolException, IOException {
        
    	String r = "";
    	
    	HttpClient client = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.0/subscriptions"));
        
        get.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        get.setHeader("X-WSSE", Variables.getCustomerToken());
        get.setHeader("Accept", "application/json");
        
        HttpResponse response;
        
		response = client.execute(get);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
        
        return r;
    }
    /**
     * Posts one receipt as a form field and returns the body whatever the status; the body is also
     * logged at error level.
     */
    public static String getCustomerIssues(String receipt) throws ClientProtocolException, IOException {
        
    	String r = "";
    	
    	HttpClient client = createHttpClient();
		HttpPost post = new HttpPost(absoluteUrl("/app/1.0/customer/issues"));
		
		post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
		post.setHeader("X-WSSE", Variables.getCustomerToken());
		post.setHeader("Accept", "application/json");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("receipt", receipt));
        
        HttpResponse response;
        
		// Without an explicit charset UrlEncodedFormEntity encodes with ISO-8859-1; its
		// UnsupportedEncodingException is an IOException and propagates.
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		response = client.execute(post);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
        Log.e("SKLEP",r);
        
        return r;
    }
    
    public static String getCustomerSubscriptions() throws ClientProtocolException, IOException {
        
    	String r = "";
    	
    	HttpClient client = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.0/customer/subscriptions"));
        
        get.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        get.setHeader("X-WSSE", Variables.getCustomerToken());
        get.setHeader("Accept", "application/json");
        
        HttpResponse response;
        
		response = client.execute(get);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
        
        return r;
    }
    
    /**
     * Fetches the issue list with the customer token; the tasks below feed its body to
     * JSON.getIssues to refresh Variables.
     */
    public static String getStoreIssues() throws ClientProtocolException, IOException {
    	String r = "";
    	
    	HttpClient client = createHttpClient();
        HttpGet get = new HttpGet(absoluteUrl("/app/1.0/issues"));
        get.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
        get.setHeader("X-WSSE", Variables.getCustomerToken());
        get.setHeader("Accept", "application/json");
        
        HttpResponse response;
        
		response = client.execute(get);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
        
    	return r;
    }
	/**
	 * Registers a customer for the given device identity, signed with the store token, and sends
	 * device_type as the fixed value "2".
	 */
	public static String createUser(String udid) throws ClientProtocolException, IOException {
        
    	String r = "";
    	
    	String token = generateToken("StoreToken", "YOUR_STORE_ID", Variables.STORE_SECRET);
    	
    	HttpClient client = createHttpClient();
		HttpPost post = new HttpPost(absoluteUrl("/app/1.0/customer"));
		
		post.setHeader("Authorization", "WSSE profile=\"StoreToken\"");
		post.setHeader("X-WSSE", token);
		post.setHeader("Accept", "application/json");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("identity", udid));
        nameValuePairs.add(new BasicNameValuePair("device_type", "2"));
        
        HttpResponse response;
        
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		response = client.execute(post);
		HttpEntity entity = response.getEntity();
        r = EntityUtils.toString(entity);
        
        return r;
    }
	public static String registerPush(String pushToken) throws ClientProtocolException, IOException {
		String r = "";
		
		HttpClient client = createHttpClient();
		HttpPost post = new HttpPost(absoluteUrl("/app/1.0/customer/push"));
		
		post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
		post.setHeader("X-WSSE", Variables.getCustomerToken());
		post.setHeader("Accept", "application/json");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("token", pushToken));
        
        HttpResponse response;
        
    	post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		response = client.execute(post);
		HttpEntity entity = response.getEntity();
		// The body is returned once the server accepted the push token; a refusal throws.
		int rsp = response.getStatusLine().getStatusCode();
		Log.i(TAG,String.valueOf(rsp));
        // The body is read before the status check so the thrown HttpResponseException carries the
        // server's reply as its message.
        r = EntityUtils.toString(entity);
		Log.i(TAG,r);
		if (rsp >= 300) { throw new HttpResponseException(rsp, r); }
		
		return r;
	}

	/**
	 * onPreExecute shows a non-cancelable wait dialog. doInBackground posts the code, turns the
	 * answer into a message and refreshes the issues. onPostExecute then dismisses the dialog,
	 * toasts the message and calls updateUI. Execute it with the promo code as its first argument.
	 */
	public static class RedeemPromocode extends AsyncTask<Object, Void, String> {

		Dialog dialog;
		Context context;
		
		public RedeemPromocode(Context c) {
			super();
			this.context = c;
		}
		
		
		@Override
		protected String doInBackground(Object... args) {

			// args[0] must be a String; anything else fails this cast.
			String promocode = (String) args[0];
			String r = "";
			
	    	HttpClient client = ObroViaApi.createHttpClient();
			HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.0/customer/promocode"));
			
			post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
			post.setHeader("X-WSSE", Variables.getCustomerToken());
			post.setHeader("Accept", "application/json");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair("code", promocode));
	        
	        HttpResponse response;
	        
	        try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				HttpEntity entity = response.getEntity();
		        int rsp = response.getStatusLine().getStatusCode();
		        String rspCode = String.valueOf(rsp);
		        String body;
		        
		        body = EntityUtils.toString(entity);
		        // Only status 201 counts as success; every other code, 200 included, yields the
		        // invalid-code message.
		        if (rspCode.equals("201")) {
		        	String[] promo = null;
		        	
		        	try {
						// promo[0] is read as the type and promo[1] as either an expiry date or an
						// issue id; if parsing throws, promo stays null and r stays "", so the
						// toast is empty.
						promo = JSON.getPromoCode(body);
						Log.e("PROMO","Type: "+promo[0]+", "+promo[1]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        	
		        	if (promo != null) {
			        	if (promo[0].equals("subscription")) {
			        		Date d = null;
			        		// Z expects a numeric offset such as +0100; a value that does not
			        		// match raises ParseException and falls back to a plain accepted
			        		// message.
			        		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
							try {
								d = df.parse(promo[1]);
								
								// Date and time are rendered in the device's own locale formats.
								r = "Subscription valid till: " + DateFormat.getDateFormat(context).format(d) + " " + DateFormat.getTimeFormat(context).format(d);
								
							} catch (ParseException e) {
								r = "Subscription code accepted.";
								e.printStackTrace();
							}
							
			        	} else if (promo[0].equals("issue")) {
			        		// Looks the issue up in the locally stored list by id; when no id
			        		// matches, r is still "" and the generic accepted message is used.
			        		Issue[] i = Variables.getIssues(false);
			        		for (Issue iss : i) {
			        			if (iss.id.equals(promo[1])) {
			        				r = "Issue: " + iss.title + " accepted.";
			        				break;
			        			}
			        		}
			        		if (r.equals("")) { r = "Promo code accepted."; }
			        	} else {
			        		// A type other than subscription or issue leaves the message empty.
			        		r = "";
			        	}
		        	}
		        } else {
		        	Log.e("PROMO","Promocode is invalid.");
		        	r = "Promocode is invalid.";
		        }
		        
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				r = context.getString(R.string.enable_internet);
				e1.printStackTrace();
			}
	        
	        try {
	        	// The refresh runs whether or not redemption succeeded; its failures are only
	        	// printed and leave the stored issues unchanged.
	        	Variables.setIssues(JSON.getIssues(ObroViaApi.getStoreIssues()));
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        
	        return r;
		}
		
		protected void onPostExecute(String r) {
			// dialog is created in onPreExecute, so it is normally set here.
			if (dialog != null) { dialog.dismiss(); }	// zatrzymaj loader
			
			Toast.makeText(context,r,Toast.LENGTH_LONG).show();
			
			if (ObroViaApi.callback!=null) { ObroViaApi.callback.updateUI(); }
			
			super.onPostExecute(r);
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
			dialog.setContentView(R.layout.dialog_wait_layout);
			
			LinearLayout dialogView = (LinearLayout) dialog.findViewById(R.id.sideView);
			LinearLayout titleLayout = (LinearLayout) dialogView.findViewById(R.id.dialogTitleLayout);
			LinearLayout contentLayout = (LinearLayout) dialogView.findViewById(R.id.dialogContentLayout);
			
			TextView t = (TextView) titleLayout.findViewById(R.id.dialogTitle);
			t.setText(R.string.please_wait);
			
			TextView text = (TextView) contentLayout.findViewById(R.id.dialogText);
			text.setText("");
			
		    dialog.setCancelable(false);
			dialog.show();
			
			super.onPreExecute();
		}

	}

	public static class buyIssue extends AsyncTask<Object, Void, String> {

		/**
		 * context stays null unless the caller assigns it, and it is passed on to
		 * restorePurchases, which needs it to show its toast.
		 */
		Context context;
		
		@Override
		protected String doInBackground(Object... args) {
			
	    	HttpClient client = ObroViaApi.createHttpClient();
			HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.0/customer/issues"));
			
			post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
			post.setHeader("X-WSSE", Variables.getCustomerToken());
			post.setHeader("Accept", "application/json");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// args[0] must be the receipt String.
			nameValuePairs.add(new BasicNameValuePair("receipt", (String)args[0]));
	        
	        HttpResponse response;
	        String body = "";
	        
	        try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				HttpEntity entity = response.getEntity();
		        
				int rsp = response.getStatusLine().getStatusCode();
				
				Log.i("API",String.valueOf(rsp));
		        body = EntityUtils.toString(entity);
		        Log.i("API",body);
		        
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
			// body starts as "" and is never null, so onPostExecute starts restorePurchases even
			// when this request failed.
			return body;
		}

		protected void onPostExecute(String r) {
			if (r!= null) {
				try {
					// Sends the receipt of every stored purchase, not just this one, with context
					// as the second argument so restorePurchases can show its toast; a
					// JSONException from createReceipt skips the restore.
					new restorePurchases().execute(JSON.createReceipt(Variables.purchases), context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(r);
		}
	}

	/**
	 * Returns the response body, or null on any encoding, protocol or network failure; the status
	 * code is only logged.
	 */
	public static class buySubscription extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			
			String r = null;
			
			HttpClient client = ObroViaApi.createHttpClient();
			HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.0/customer/subscriptions"));

			post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
			post.setHeader("X-WSSE", Variables.getCustomerToken());
			post.setHeader("Accept", "application/json");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("receipt", arg0[0]));
	        
	        HttpResponse response;
	        
	        try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				HttpEntity entity = response.getEntity();
		        
				int rsp = response.getStatusLine().getStatusCode();
				Log.i("API",String.valueOf(rsp));
				r = EntityUtils.toString(entity);
		        
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        Log.i("API",String.valueOf(r));
	        
	        return r;
		}
	}

	public static class postPurchases extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... args) {
			// Run with the Activity and the id of what was bought; sends the receipt of all purchases.
			String r = null;
			try {
				// args[0] is not read; args[1] must exist or the log line below throws
				// ArrayIndexOutOfBoundsException, which is not caught.
				r = ObroViaApi.getCustomerIssues(JSON.createReceipt(Variables.purchases));
				Log.i("API", args[1] + ": " + r);
				
				Variables.setIssues(JSON.getIssues(ObroViaApi.getStoreIssues()));
				// This must follow the line above, because getIssues(true) reads the list just
				// stored there before the result is stored again.
				Variables.setIssues(Variables.getIssues(true));
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return r;
		}

		protected void onPostExecute(String r) {
			// updateUI runs even when r is null after a failure.
			if (ObroViaApi.callback!=null) { ObroViaApi.callback.updateUI(); }
			super.onPostExecute(r);
		}
	}

	public static class restorePurchases extends AsyncTask<Object, Void, String> {

		Context context = null;
		
		@Override
		protected String doInBackground(Object... arg0) {
			// arg0[0] is the receipts string; an optional arg0[1] supplies the Context used for
			// the toast.
			String purchases = (String) arg0[0];
			
			// Without a second argument context stays null and no toast is shown.
			if (arg0.length > 1) {
				context = (Context) arg0[1];
			}
			
			String r = null;
			HttpClient client = ObroViaApi.createHttpClient();
			HttpPost post = new HttpPost(ObroViaApi.absoluteUrl("/app/1.0/customer/inapps"));
			
			post.setHeader("Authorization", "WSSE profile=\"CustomerToken\"");
			post.setHeader("X-WSSE", Variables.getCustomerToken());
			post.setHeader("Accept", "application/json");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("receipts", purchases));
	        
	        HttpResponse response;
	        
	        try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = client.execute(post);
				HttpEntity entity = response.getEntity();
		        // r is set only when the server accepted the receipts; if refreshing the issues then
		        // fails, onPostExecute still shows the restored toast.
		        r = response.getStatusLine().getStatusCode() < 300 ? EntityUtils.toString(entity) : null;
		        // The issue refresh runs even when the receipts were refused, so stored purchase
		        // flags still follow the server.
		        Issue[] fresh = JSON.getIssues(ObroViaApi.getStoreIssues());
		        Issue[] old = Variables.getIssues(true);
		       
		        // copy the purchase state onto the stored issues, matched by id
		        for (int i=0; i<old.length; i++) {
		        	for (Issue f : fresh) {
		        		if (f.id.equals(old[i].id)) { old[i].has_bought = f.has_bought; }
		        	}
		        }
		        
		        Variables.setIssues(old);
		        
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return r;
		}

		protected void onPostExecute(String r) {
			if (r != null && context!=null) {
				Toast.makeText(context,context.getString(R.string.purchases_restored),Toast.LENGTH_LONG).show();
				Log.i("API","Purchases successfully restored..");
			}
			// The callback fires whether or not the restore succeeded, so the UI redraws from
			// whatever Variables now holds.
			if (ObroViaApi.callback!=null) { ObroViaApi.callback.updateUI(); }
			
			super.onPostExecute(r);
		}
	}
}
