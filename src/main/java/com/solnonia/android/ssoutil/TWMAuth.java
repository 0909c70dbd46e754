/*
 * Runs a single-sign-on login and logout for a host Activity and reports the results through a
 * TWMAuthListener. getLoginData restores a stored token. If there is one, a background thread asks
 * the login-data endpoint whether it still holds; if there is none, or that check fails, a WebView
 * dialog loads the login page and shouldOverrideUrlLoading watches for the twm-scheme result URL,
 * saves the new token and queries the login data. logout sends the stored token to the logout
 * endpoint on a background thread. Worker threads only post MEG_* messages to myhandler, which
 * closes the dialogs and calls onComplete, onLogout or onError.
 */
package com.solnonia.android.ssoutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One instance carries the state of one flow at a time: the spinner, dialog, WebView, token and
 * LoginData fields are overwritten by every getLoginData or logout call, so overlapping calls on
 * one instance share them.
 */
public class TWMAuth{
	static final String   TAG2 = "TWMSSO";
	private Activity      ctSSO;
	private TWMAuthListener ctListener;
	/**
	 * Gates most Log.d lines and the error Toast in onReceivedError; exception logs and the sizes
	 * logged in NotifyOrientationChanged are written regardless.
	 */
	private boolean DEBUG_MODE            = true;
	private String STAGING_MODE           = "Production";
	
	/**
	 * Recreated by startLogin and logout, shown at every page start, and dismissed when a page
	 * finishes (unless a background query runs) or when myhandler handles a result.
	 */
	private ProgressDialog mSpinner;
	private WebView       myWebView;
    /**
     * Built by initMDialog; its dismiss listener sets this back to null, which is why every use
     * first checks for null.
     */
    private Dialog        mDialog;
    private LinearLayout  ssodialog;
    private String        net_type;
    
    private String        appid;
    /**
     * Plain token in memory, where null means no session: filled from preferences by
     * restorePrefs_Token or from the success URL, and set to null on logout or when the server
     * rejects it.
     */
    private String        login_token;
    private int           keep_alive;
    /**
     * Stays null with the one-argument constructor, and queryLoginDataFromSSO then leaves
     * service_id out of its request.
     */
    private String        service_id;
    /**
     * Full login-page URL built by getLoginData; it is loaded first and reloaded after a
     * white-listed link has been handed to the browser.
     */
    private String        url_req_login;
    /**
     * The login dialog takes these fractions of the screen width and height; they are static, so
     * changing them affects every instance.
     */
    static float          fScaleX = 0.9f;
    static float          fScaleY = 0.8f;
    static final String   LOGIN_TITLE = "會員登入";
    /**
     * onPageFinished shows the dialog only while this is true; it turns false once a twm result
     * URL or a load error ends the web flow, so a page that finishes later cannot reopen the
     * dialog.
     */
    private boolean       bShowDialog = true;
    /**
     * True while a background query is running; onPageFinished then leaves the spinner up instead
     * of dismissing it.
     */
    private boolean       bLoadingSSOData = false;
    
    /**
     * Preference file holding the token entries; clearPrefs_Token wipes every key in it at once.
     */
    private final String  PREF_XML               = "COM.TWM.ANDROID.SSOUTIL";
	/**
	 * Key of the encoded token, the only entry restorePrefs_Token reads; the three keys below hold
	 * strings derived from it in savePrefs_Token.
	 */
	private final String  PREF_TOKEN             = "B0425";
	private final String  PREF_TOKEN_D1          = "B0504";
	private final String  PREF_TOKEN_D2          = "B1125";
	private final String  PREF_TOKEN_D3          = "B0302";
	
	/**
	 * setStagingMode replaces these endpoint strings, so they are not final.
	 */
	private String        URL_REQ_LOGIN          = "https://www.sso-auth.example/auth/member_login_client.jsp";
	private String        URL_REQ_LOGOUT         = "https://www.sso-auth.example/auth/logout_client.jsp";
	/**
	 * The login page ends its flow by navigating to one of these; shouldOverrideUrlLoading matches
	 * them by prefix.
	 */
	private String        URL_RSP_LOGIN_SUCCESS   = "twmconn://success";
	private String        URL_RSP_LOGIN_CANCEL   = "twmconn://cancel";
	private String        URL_REQ_GETLOGINDATA   = "https://www.sso-auth.example/auth/get_login_data.jsp";
	/**
	 * What codes for myhandler: 801 follows the startup check of a stored token, 802 follows a web
	 * login; for both, arg1 1 means valid login data and 0 sends the user to the web login.
	 */
	public static final int MEG_LOGIN_ENDCALL    = 801;
	public static final int MEG_QUERYDATA_ENDCALL    = 802;
	public static final int MEG_LOGOUT_ENDCALL   = 803;
	public static final int MEG_ON_ERROR   = 804;
	public static final String TWMAuth_VersionInfo   = "1.0.3L";
	
	/**
	 * Reused across getLoginData calls and created with ret_code "9" only when null; a successful
	 * logout sets it to null so the next call starts fresh.
	 */
	LoginData logindata;
	
	// URL white list
	private String[] url_white_list = {"https://member.sso-portal.example/MemberCenter/register_Mobile/begin.do",
									   "https://member.sso-portal.example/MemberCenter/forgetPassword_Mobile/begin.do",
									   "https://member.sso-portal.example/MemberCenter/setPasswordSSO_Mobile/begin.do",
									   "https://member.sso-portal.example/MemberCenter/changePasswordSSO_Mobile/begin.do",
									   "https://member.sso-portal.example/MemberCenter/resources/jsp/service_Mobile.jsp?BrowserSize=320"};
	
	/**
	 * One shared error record: every error path fills it before posting MEG_ON_ERROR and myhandler
	 * reads it on delivery, so a second error posted before the first is handled overwrites it.
	 */
	TWMAuth.Info_onError onErrorInfo = new TWMAuth.Info_onError();  
	class Info_onError
	{
		int errorType;
		String message;
		Throwable throwable;
		Info_onError(){}
	}
	
	/**
	 * k_alive goes into the login URL as keep_alive; svcID is added to the login-data query as
	 * service_id.
	 */
	public TWMAuth(int k_alive, String svcID)
	{
		keep_alive = k_alive;   
		service_id = svcID;
	}
	public TWMAuth(int k_alive)
	{
		keep_alive = k_alive;   
	}
	
	
	
	
	/**
	 * Only the exact value "Staging" changes anything; other values keep production. It overwrites
	 * the endpoints and white-list entries in place, so the instance cannot switch back, and it
	 * has to run before getLoginData, which builds the login URL from them. A null Mode throws.
	 */
	public void setStagingMode(Activity ctA, String Mode){
		if(Mode.equals("Staging")){
			URL_REQ_LOGIN          = "http://ssostaging.sso-auth.example/auth/member_login_client.jsp";
			URL_REQ_LOGOUT         = "http://ssostaging.sso-auth.example/auth/logout_client.jsp";
			URL_RSP_LOGIN_SUCCESS   = "twmconn://success";
			URL_RSP_LOGIN_CANCEL   = "twmconn://cancel";
			URL_REQ_GETLOGINDATA   = "http://ssostaging.sso-auth.example/auth/get_login_data.jsp";
			
			// URL white list
			url_white_list[0] = "http://203.0.113.10/MemberCenter/register_Mobile/begin.do";
			url_white_list[1] = "http://203.0.113.10/MemberCenter/forgetPassword_Mobile/begin.do";
			url_white_list[2] = "http://203.0.113.10/MemberCenter/setPasswordSSO_Mobile/begin.do";
			url_white_list[3] = "http://203.0.113.10/MemberCenter/changePasswordSSO_Mobile/begin.do";
			url_white_list[4] = "http://203.0.113.10/MemberCenter/resources/jsp/service_Mobile.jsp?BrowserSize=320";
			
			Toast.makeText(ctA, "注意! 目前是使用測試環境", Toast.LENGTH_LONG).show();
			Log.w("TWMSSO", " ==================================================================]");
			Log.w("TWMSSO", " = Becareful ! Current version is connected to STAGING Server ! ! =]");
			Log.w("TWMSSO", " ==================================================================]");
			
			Log.w("TWMSSO", " ==================================================================]");
			Log.w("TWMSSO", " = Becareful ! Current version is connected to STAGING Server ! ! =]");
			Log.w("TWMSSO", " ==================================================================]");
		}
	}
		
	/**
	 * Entry point for login: stores the Activity and listener, restores the token, builds the
	 * login URL and hands over to startLogin, which ends in exactly one of onComplete or onError
	 * through myhandler. An exception here is turned into an error message instead of reaching the
	 * caller.
	 */
	public void getLoginData(Activity ctA, TWMAuthListener ctL, String NetType)
	{
	  try{
		if(DEBUG_MODE)
			Log.d(TAG2, "Activity Context: [" + ctA.toString() + "]");
	    // Init
		setCtSSO(ctA);
		
		// Has to run before startLogin, because isTokenValid only sees a token loaded here.
		restorePrefs_Token();  // Get login_token from Preference
		
		appid = ctA.getPackageName();
		net_type = NetType;
		if(DEBUG_MODE)
			Log.d(TAG2, "Application PackageName: [" + appid + "]");
		
		// For example, package com.example.app, keep_alive 1 and NetType "wifi" give
		// ?app_id=com.example.app&from_ch=com.example.app&keep_alive=1&net_type=wifi appended to
		// the login endpoint.
		url_req_login = URL_REQ_LOGIN + "?app_id=" + appid + "&from_ch=" + appid + "&keep_alive=" + keep_alive + "&net_type=" + net_type;
		
		// An existing LoginData is kept, so fields from an earlier query stay until a new response
		// overwrites them.
		if(logindata == null){
		  if(DEBUG_MODE)
			Log.d(TAG2, "getLoginData(): logindata is null");
		  
		  logindata = new LoginData();
		  logindata.token = login_token;
		  logindata.ret_code = "9";
		}
		ctListener = ctL;
		
		startLogin();   
	  }catch(Exception ex){
	      Log.d(TAG2, "getLoginData"); 
	      ctListener = ctL;
	      onErrorInfo.errorType = 1;    // Error Type Code: 1:Main Program Exception
	      onErrorInfo.message = "getLoginData Exception";
	      onErrorInfo.throwable = ex;
	      // Posted rather than called directly, so onError runs on myhandler's thread after the
	      // current call returns.
	      Message m = new Message();
	      m.what = MEG_ON_ERROR;
	      myhandler.sendMessage(m);
	  }	
  }
	
	/**
	 * Shows a non-cancelable spinner, then either checks a stored token with the server on a
	 * worker thread or goes straight to the web login when no token is stored.
	 */
	private void startLogin()
	{
		bShowDialog = true;
		mSpinner = new ProgressDialog(getCtSSO());
		mSpinner.setCancelable(false);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		if(DEBUG_MODE)
			Log.d(TAG2, "startLogin(): Begin");
		mSpinner.show();
		
		// Check login_Token
		if(isTokenValid()){
		   if(DEBUG_MODE)
			Log.d(TAG2, "startLogin(): isTokenValid()==true");
			// queryLogin Data, if true then call listener.onComplete and return to Main
			Thread UpdateThread = new Thread() {
		  	public void run() {
		  	  Message m = new Message();
		  	  boolean bGetLogin;
		  	  // Network, JSON or number-parsing failures inside queryLoginDataFromSSO all land in
		  	  // this catch and end the flow with onError.
		  	  try{
		  	    if(DEBUG_MODE)
			  	   Log.d(TAG2, "startLogin(): Step 1.2");
		  	    bLoadingSSOData = true;
	  			bGetLogin = queryLoginDataFromSSO(); 
	  			bLoadingSSOData = false;
	  			if(DEBUG_MODE)
				   Log.d(TAG2, "startLogin(): Step 1.2.1");
			  }catch(Throwable th){
				 if(DEBUG_MODE)
				   Log.d(TAG2, "startLogin(): Step 1.2.2");
				 bShowDialog = false;
				 bLoadingSSOData = false;
				 if(mSpinner!=null) mSpinner.dismiss();
				
				 // Call TWMAuthListener:onError (on Token invalid Status)
				 onErrorInfo.errorType = 1;    // Error Type Code: 1:Main Program Exception
				 onErrorInfo.message = "queryLoginDataFromSSO on Token invalid Status";
				 onErrorInfo.throwable = th;
				 
				 m.what = MEG_ON_ERROR;
				 myhandler.sendMessage(m);
				 return;
			  }
	  				
	  		  // arg1 0 makes myhandler clear the token and open the web login; arg1 1 makes it
	  		  // call onComplete with the queried data.
	  		  m.what = MEG_LOGIN_ENDCALL;
	  		  if(bGetLogin){
	  		    if(DEBUG_MODE)
	  			  Log.d(TAG2, "startLogin(): isTokenValid(): queryLoginDataFromSSO==true");
			    m.arg1 = 1;
	  		  }else{
	  			m.arg1 = 0;
	  		  }
	  		  myhandler.sendMessage(m);
	  		  if(DEBUG_MODE)
	  		   Log.d(TAG2, "myhandler.sendMessage(MEG_LOGIN_ENDCALL);");
		  	}
		  };  
		  // Set before the thread starts, so the flag is already true before the query begins.
		  bLoadingSSOData = true;
	  		UpdateThread.start();
	  			  		
		}else{
		  mSpinner.show();
		  launchWebLogin();
		}
	
	} 	
	/**
	 * Builds a fresh dialog and starts loading the login page; the dialog itself appears only when
	 * onPageFinished sees the first page done with bShowDialog true.
	 */
	private void launchWebLogin() 
	{
		bShowDialog = true;
		if(DEBUG_MODE)
			Log.d(TAG2, "launchWebLogin(): isTokenValid()==false or queryLoginDataFromSSO==false");
    	
    	initMDialog();
    	myWebView.loadUrl(url_req_login);
	    
	    bShowDialog = true;
	}
	
	

	/**
	 * Asks the login-data endpoint about login_token and copies the JSON answer into logindata.
	 * Returns true only when the answer has ret_code "0"; network, JSON and number errors are
	 * thrown to the calling thread.
	 */
	private boolean queryLoginDataFromSSO() throws Throwable
	{
		String strResult;
		String tmpStr;
		// Reset first, so a non-200 status, an empty entity or a reply without ret_code all leave
		// "9" and give false.
		logindata.ret_code = "9";
		final HttpParams httpParams = new BasicHttpParams();
        // Connect and read each time out after 10 seconds, and the thrown timeout reaches the
        // caller's catch.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
		
		String uriAPI = URL_REQ_GETLOGINDATA + "?token=" + login_token;
		if(service_id != null){
		  uriAPI = URL_REQ_GETLOGINDATA + "?token=" + login_token + "&service_id=" + service_id;
		}
		
		HttpGet httpRequest = new HttpGet(uriAPI);
				
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		// A response counts as OK when the text of its status line contains 200, as in "HTTP/1.1
		// 200 OK".
		if(httpResponse.getStatusLine().toString().indexOf("200")!=-1)
		{
		   if(DEBUG_MODE)
			Log.d(TAG2, "queryLoginDataFromSSO: getStatusLine = [" + httpResponse.getStatusLine().toString() + "]");		
		   
		   HttpEntity entity = httpResponse.getEntity();
		   if (entity != null) {
			 strResult = EntityUtils.toString(entity);
			 if(DEBUG_MODE)
			   Log.d(TAG2, "queryLoginDataFromSSO: HttpEntity = [" + strResult + "]");	
				
			 JSONObject json = new JSONObject( strResult );
		     // Each field changes only when its key is present and not JSON null; missing keys
		     // keep the values of an earlier query.
		     if( !json.isNull( "subscr_id" ) )	logindata.subscr_id = json.getString( "subscr_id" );
		     if( !json.isNull( "service_status" ) )	
		    	logindata.service_status = json.getString( "service_status" );
		     if( !json.isNull( "op" ) )	 logindata.op = json.getString( "op" );
		     if( !json.isNull( "pay_method" ) )	logindata.pay_method = json.getString( "pay_method" );
		     
		     if( !json.isNull( "keep_alive" ) ){
		    	 tmpStr = json.getString( "keep_alive" );
		    	 // An empty string is skipped, but any other non-numeric text throws
		    	 // NumberFormatException out of this method.
		    	 if(tmpStr.equals("")==false) logindata.setKeep_alive( new Integer(tmpStr) );
		     }	
			 if( !json.isNull( "expire_in" ) ){
				tmpStr = json.getString( "expire_in" );
				if(tmpStr.equals("")==false) logindata.setExpire_time( new Integer(tmpStr) );
		     }	
			 if( !json.isNull( "user_kind" ) )	logindata.user_kind = json.getString( "user_kind" );
			 if( !json.isNull( "uid" ) )	logindata.uid = json.getString( "uid" );
			 if( !json.isNull( "ret_code" ) )	logindata.ret_code = json.getString( "ret_code" );
			 if( !json.isNull( "status" ) )	logindata.status = json.getString( "status" );
			 
			 if( !json.isNull( "company_id" ) )	logindata.company_id = json.getString( "company_id" );
			 if( !json.isNull( "subscr_no" ) )	logindata.subscr_no = json.getString( "subscr_no" );
			 if( !json.isNull( "hbg_service_status" ) )	logindata.hbg_service_status = json.getString( "hbg_service_status" );
			 if( !json.isNull( "hbg_user_status" ) )	logindata.hbg_user_status = json.getString( "hbg_user_status" );
			
			 if(DEBUG_MODE){
			   if( !json.isNull( "subscr_id" ) ) Log.d(TAG2, "JASON: subscr_id = [" + logindata.subscr_id + "]");
			   if( !json.isNull( "service_status" ) )
			   Log.d(TAG2, "JASON: service_status = [" + logindata.service_status + "]");	
			   if( !json.isNull( "op" ) )	Log.d(TAG2, "JASON: op = [" + logindata.op + "]");
			   if( !json.isNull( "pay_method" ) )	Log.d(TAG2, "JASON: pay_method = [" + logindata.pay_method + "]");
			   if( !json.isNull( "keep_alive" ) ) Log.d(TAG2, "JASON: keep_alive = [" + logindata.getKeep_alive() + "]");	
			   if( !json.isNull( "expire_in" ) ) Log.d(TAG2, "JASON: expire_in = [" + logindata.getExpire_time() + "], CurrentTime=[" + System.currentTimeMillis() + "]");
			   if( !json.isNull( "user_kind" ) ) Log.d(TAG2, "JASON: user_kind = [" + logindata.user_kind + "]");
			   if( !json.isNull( "uid" ) ) Log.d(TAG2, "JASON: uid = [" + logindata.uid + "]");	
			   if( !json.isNull( "ret_code" ) ) Log.d(TAG2, "JASON: ret_code = [" + logindata.ret_code + "]");
			   if( !json.isNull( "status" ) )  Log.d(TAG2, "JASON: status = [" + logindata.status + "]");
			   
			   if( !json.isNull( "company_id" ) )  Log.d(TAG2, "JASON: company_id = [" + logindata.company_id + "]");
			   if( !json.isNull( "subscr_no" ) )  Log.d(TAG2, "JASON: subscr_no = [" + logindata.subscr_no + "]");
			   if( !json.isNull( "hbg_service_status" ) )  Log.d(TAG2, "JASON: hbg_service_status = [" + logindata.hbg_service_status + "]");
			   if( !json.isNull( "hbg_user_status" ) )  Log.d(TAG2, "JASON: hbg_user_status = [" + logindata.hbg_user_status + "]");
			 }
			 
			 if(logindata.ret_code.equals("0")){
			    return true;
			 }
		   }
		}
		
		 
	    if(DEBUG_MODE)
	       Log.d(TAG2, "queryLoginDataFromSSO: Return  --*** False ***--");
	    return false;
	}	
	
	
	/**
	 * The host calls this after a rotation to resize an open login dialog to the new screen, for
	 * example 1080x1920 pixels giving 972x1536; with no dialog open it does nothing.
	 */
	public final void NotifyOrientationChanged() 
	{
		 if(mDialog!=null){           
             DisplayMetrics  dm = new DisplayMetrics(); 
             ctSSO.getWindowManager().getDefaultDisplay().getMetrics(dm); 
             int vWidth = dm.widthPixels; 
             int vHeight = dm.heightPixels;
             Log.d(TAG2, "vWidth = [" + vWidth + "]");
             Log.d(TAG2, "vHeight = [" + vHeight + "]");
		 
		     mDialog.setContentView(ssodialog, new LinearLayout.LayoutParams((int)(vWidth*fScaleX), (int)(vHeight*fScaleY)));
		     mDialog.show();
		 }
	}
	
	
	/**
	 * Starts a logout for the stored token and reports the result code to onLogout through
	 * myhandler.
	 */
	public final void logout(Activity ctA, TWMAuthListener ctL)
	{
		setCtSSO(ctA);
		ctListener = ctL;
		
		restorePrefs_Token();  // get login_token from Preference
		
		mSpinner = new ProgressDialog(getCtSSO());
		mSpinner.setCancelable(false);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		mSpinner.show();
		
		// Check login_Token
		if(isTokenValid()==false){
			Message m = new Message();
			m.what = MEG_LOGOUT_ENDCALL;
			m.arg1 = 0;
			myhandler.sendMessage(m);
			return;   // nothing happened
		}
		
		Thread UpdateThread = new Thread() {
  		public void run() {
  		  Message m = new Message();
  		  int ret_code;
  		  ret_code = requestLogout(); 
  		  m.what = MEG_LOGOUT_ENDCALL;
  		  m.arg1 = ret_code;
  		  myhandler.sendMessage(m);
  		  if(DEBUG_MODE)
  		       Log.d(TAG2, "myhandler.sendMessage(MEG_LOGOUT_ENDCALL);");
  		}
  		};  		
		
  		UpdateThread.start();
  		
	}
	
	/**
	 * Calls the logout endpoint and maps the reply to 0 or 1. Only a 200 reply with JSON ret_code
	 * 0 returns 0 and clears the token, the preferences and logindata; every other outcome,
	 * exceptions included, returns 1.
	 */
	private int requestLogout()
	{
	    int ret_code=1;   // Logout Failure
		try{
		    String strResult;
		    final HttpParams httpParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        // The read timeout is 11 seconds here, against 10 for connecting.
	        HttpConnectionParams.setSoTimeout(httpParams, 11000);       
	        HttpClient httpclient = new DefaultHttpClient(httpParams);
			String uriAPI = URL_REQ_LOGOUT + "?token=" + login_token;
			HttpGet httpRequest = new HttpGet(uriAPI);
			    	
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().toString().indexOf("200")!=-1)
			{
			    if(DEBUG_MODE)
			      Log.d(TAG2, "logout(): getStatusLine = [" + httpResponse.getStatusLine().toString() + "]");		    	    	
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
				  strResult = EntityUtils.toString(entity);
				  if(DEBUG_MODE)
				    Log.d(TAG2, "logout(): HttpEntity = [" + strResult + "]");	
			    			    			    			    
		          JSONObject json = new JSONObject( strResult );
		          // A ret_code that is not a number makes getInt throw, and the catch below
		          // returns 1.
		          if( !json.isNull( "ret_code" ) )	{ret_code = json.getInt( "ret_code" );}
		        
		          if(DEBUG_MODE)
		             if( !json.isNull( "ret_code" ) )	 Log.d(TAG2, "JASON: ret_code = [" + ret_code + "]");	
		          
		          if(ret_code==0){    // Logout Success !
		        	  login_token = null;
		        	  clearPrefs_Token();   // Clear login_Token on Preferences
		        	  logindata=null;
		        	  return 0;
		          }else{
		        	  // Any other non-zero server code, such as 2, is reported as 1; only codes
		        	  // other than 1 are logged.
		        	  if(ret_code!=1)
		        	  if(DEBUG_MODE)
		        		  Log.d(TAG2, "logout(): Return Code = " + ret_code);
		        	  return 1;     // Logout Failure !
		          }
				}
			}	
	
		}
		catch(Exception e){	
	      Log.d(TAG2, "logout(): Return  --*** Exception ***-- [" + e.getMessage() + "]");
	      return 1;
		}
		if(DEBUG_MODE)
	       Log.d(TAG2, "logout(): Return  --*** False ***--");
	    return 1;
	}
	
	
	/**
	 * A Handler made with no arguments binds to the Looper of the thread that creates TWMAuth, so
	 * the instance has to be built on a thread with a Looper, normally the UI thread, where all
	 * listener callbacks and dialog work from messages then run.
	 */
	Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {      
   	        switch (msg.what){
   	  	    case MEG_LOGIN_ENDCALL:               		  
   		      if(DEBUG_MODE)
   		        Log.d(TAG2, "myhandler.handleMessage():MEG_LOGIN_ENDCALL, arg1=" + msg.arg1);
   		      // The stored token still holds, so the caller gets the queried data without ever
   		      // seeing the login dialog.
   		      if(msg.arg1 == 1){
   		    	  if(mSpinner!=null) mSpinner.dismiss();
   		    	  ctListener.onComplete(logindata);
   		      }else{
   		    	  // The server rejected the stored token: it is removed from preferences and
   		    	  // memory, so the following web login starts from no session.
   		    	  clearPrefs_Token();   // Clear login_Token on Preference
   		    	  login_token = null;
   		    	  mSpinner.setMessage("Loading...");
   		        mSpinner.show();
   		        launchWebLogin();   // Launch Web Login
   		      }
   		      break;
   		    case MEG_QUERYDATA_ENDCALL:               		  
   	  		  if(DEBUG_MODE)
   	  		    Log.d(TAG2, "myhandler.handleMessage():MEG_QUERYDATA_ENDCALL, arg1=" + msg.arg1);
   	  		  if(msg.arg1 == 1){
   	  			  if(mSpinner!=null) mSpinner.dismiss();
   	  			  ctListener.onComplete(logindata);
   	  		   }else{
   	  			  clearPrefs_Token();   // Clear login_Token on Preference
   	  			  login_token = null;
   	  			  // The old dialog's dismiss listener is removed before it closes, so it cannot
   	  			  // set mDialog to null after launchWebLogin has stored the new dialog there.
   	  			  if(mDialog!=null){ mDialog.setOnDismissListener(null); mDialog.dismiss(); }   // the web login dialog makes way for the new one
   	  			  mSpinner.setMessage("Loading...");
   	  			  mSpinner.show();
   	  			  launchWebLogin();   // Launch Web Login
   	  		   }
   		       break;
   		    case MEG_LOGOUT_ENDCALL:
   		      if(DEBUG_MODE)
   		        Log.d(TAG2, "myhandler.handleMessage():MEG_LOGOUT_ENDCALL, arg1=" + msg.arg1);
   	  	      // The code from requestLogout, or 0 from the no-token path, is passed on unchanged.
   	  	      ctListener.onLogout(msg.arg1);   // 1: failed; 0:success
   	  	      
   	  	      if(mSpinner!=null) mSpinner.dismiss();
   		       break;
   		    case MEG_ON_ERROR:
  	  	      // onError
   		      if(mSpinner!=null) mSpinner.dismiss();
  	  		  if(mDialog!=null)  mDialog.dismiss();
  	  		  ctListener.onError(onErrorInfo.errorType, onErrorInfo.message, onErrorInfo.throwable);
	  		  break;
		    default:
		      break;
   		    }
   	        super.handleMessage(msg);
        }
	};  
	
	
	/**
	 * Builds the login dialog from a vertical LinearLayout holding a ScrollView that holds the
	 * WebView, sized from the current screen metrics, and wires the WebView to the client classes
	 * below.
	 */
	private void initMDialog(){
 		DisplayMetrics  dm = new DisplayMetrics();
 		ctSSO.getWindowManager().getDefaultDisplay().getMetrics(dm); 
        int vWidth = dm.widthPixels; 
        int vHeight = dm.heightPixels;
        
        if(DEBUG_MODE){
          Log.d(TAG2, "vWidth(getMetrics) = [" + vWidth + "]");
          Log.d(TAG2, "vHeight(getMetrics) = [" + vHeight + "]"); 
        }
                         	 		
	  	mDialog = new Dialog(getCtSSO());
        ssodialog = new LinearLayout(getCtSSO());       
        ssodialog.setOrientation(LinearLayout.VERTICAL);
        ssodialog.setBackgroundColor(0xeeeeeeee);	
        ssodialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        
        ScrollView sv = new ScrollView(getCtSSO());
        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        
        WebView wv = new WebView(getCtSSO());
        wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
        sv.addView(wv);
        ssodialog.addView(sv);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For a 480x800 screen the content area is 432x640 pixels (0.9 by 0.8).
        mDialog.setContentView(ssodialog, new LinearLayout.LayoutParams((int)(vWidth*fScaleX), (int)(vHeight*fScaleY)));
    	// The back key cannot close the dialog; it closes only on a result URL, an error or a
    	// message in myhandler.
    	mDialog.setCancelable(false);    
    	
    	mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            	// Clearing the field on every dismissal makes later null checks skip dialog calls
            	// after the dialog is gone.
            	mDialog = null;
     		    if(DEBUG_MODE)
 			        Log.d(TAG2, "onDismiss(): mDialog");
            }
        });

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    			// Consumes the first press of the search key; repeats and all other keys pass on
    			// to the dialog's default handling.
    			if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount()==0)
    			  return true;   // Disable SEARCH key on the login dialog
    			else
    			  return false;
            }
        });
    
    	
 		myWebView= wv;         		
 		WebSettings webSettings = myWebView.getSettings();
 		webSettings.setJavaScriptEnabled(true);         		
 		// The WebViewClient routes navigation and load errors to the login logic; the
 		// WebChromeClient routes page alert() calls to a native dialog.
 		myWebView.setWebViewClient(new MyWebViewClient());
 		myWebView.setWebChromeClient(new MyWebChromeClient());
 		
        myWebView.setVerticalScrollbarOverlay(true);
        myWebView.setHorizontalScrollbarOverlay(true);
        // Clears cached pages, including disk files, so the login page is fetched anew each time
        // the dialog is built.
        myWebView.clearCache(true);
	}
	
	/**
	 * Drives the login flow from WebView events: pages starting and finishing control the spinner
	 * and dialog, result URLs end the flow, and load errors end it with onError.
	 */
	class MyWebViewClient extends WebViewClient 
    {
		public MyWebViewClient(){
			super();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {	
            try{
              if(DEBUG_MODE)
              Log.d(TAG2, "onPageStarted(): Webview loading URL: " + url);
            
              super.onPageStarted(view, url, favicon);
            
              // Every page load, including redirects, shows the spinner again; onPageFinished
              // takes it down.
              mSpinner.setMessage("Loading...");
              mSpinner.show();
            }catch(Exception ex){
            	 Log.d(TAG2, "onPageStarted() Exception: " + ex);
            	 
            	 // Close mDialog, mSpinner, 
            	 if(mSpinner!=null) mSpinner.dismiss();
		    	 if(mDialog!=null)  mDialog.dismiss();
            	 
		    	 // run  TWMAuthListener on Error
				 onErrorInfo.errorType = 1;    // Error Type Code: 1:Main Program Exception
				 onErrorInfo.message = "onPageStarted() Exception";
				 onErrorInfo.throwable = ex;
				 Message m = new Message();
				 m.what = MEG_ON_ERROR;
				 myhandler.sendMessage(m);
			}
            
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			try{
			  if(DEBUG_MODE) Log.d(TAG2, "onPageFinished():[" + url + "]");
            
			  super.onPageFinished(view, url);
              
			  view.requestFocus();
              
			 // While a token query runs on a worker thread the spinner stays up; myhandler
			 // dismisses it when the result arrives.
			 if(bLoadingSSOData == false)
		         if(mSpinner!=null) mSpinner.dismiss();
			 if(bShowDialog && mDialog!=null)
		     { 	
			   // The dialog is shown when the first page finishes, and later pages leave it as it
			   // is.
			   if(mDialog.isShowing() == false) mDialog.show();
		     }
           }catch(Exception ex){
        	   Log.d(TAG2, "onPageFinished() Exception: " + ex);

        	   // Close mDialog, mSpinner, 
        	   if(mSpinner!=null) mSpinner.dismiss();
		       if(mDialog!=null && mDialog.isShowing()) mDialog.dismiss();
               
		    	// run  TWMAuthListener on Error
				 onErrorInfo.errorType = 1;    // Error Type Code: 1:Main Program Exception
				 onErrorInfo.message = "onPageFinished() Exception";
				 onErrorInfo.throwable = ex;
				 Message m = new Message();
				 m.what = MEG_ON_ERROR;
				 myhandler.sendMessage(m);
			}			
		}
		
		/**
		 * Decides where each navigation goes: twm result URLs end the web flow, white-listed links
		 * open in the browser, and all other URLs stay in the dialog. Returning true stops the
		 * WebView from loading the URL itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
			boolean bResult = true;
			try {
			  if(DEBUG_MODE)
			    Log.d(TAG2, "shouldOverrideUrlLoading(): url : [" + url.replaceAll("token=[^&]*", "token=***") + "]" );
            
			  // Any URL beginning with twm ends the web flow; those matching neither result prefix
			  // are reported with ret_code "9".
			  if(url.startsWith("twm"))
			  {
                  bShowDialog = false;
			      // Success url; ret_code=0 means SSO auth. success
			      if(url.startsWith(URL_RSP_LOGIN_SUCCESS)){
			          if(DEBUG_MODE)
					    Log.d(TAG2, "url.startsWith():[" + URL_RSP_LOGIN_SUCCESS + "]");
			    	  
			    	  Bundle values = Util.parseUrl(url);
			    	  String ret_code = values.getString("ret_code");      // get ret_code from SSO
			    	  if(DEBUG_MODE)
			    	    Log.d(TAG2, "url ret_code=[" + ret_code + "]");
			    	  // A success URL without a ret_code parameter makes this equals call throw,
			    	  // and the catch below reports an error.
			    	  if(ret_code.equals("0")){    // SSO auth. success, keep on
			    		login_token = values.getString("token");      // get token from SSO
			    		logindata.setIsAutoLogin(values.getString("is_auto_login"));
			    		logindata.token    = login_token;     // Token Update
			    				    		
			    		// The token is saved before the query runs; if the server then rejects it,
			    		// myhandler removes it again.
			    		savePrefs_Token();     // Update SharedPreference "token"
			    			    		
				        if(DEBUG_MODE){
				    	  Log.d(TAG2, "login_token=[" + (login_token != null ? "***" : "null") + "]");
				    	  Log.d(TAG2, "is_auto_login=[" + logindata.getIsAutoLogin() + "]");
				        }
			                             
			    		// Query the login data from SSO on a new thread
				        if(mSpinner!=null) mSpinner.show();
				        
			    		// The query runs off the UI thread, and its result returns as
			    		// MEG_QUERYDATA_ENDCALL, or as MEG_ON_ERROR if it throws.
			    		Thread UpdateThread = new Thread() {
			    		public void run() {
			    		  boolean bGetLogin;
			    		  Message m;
			    		  
			    		  try{
			    			bLoadingSSOData = true;
			    		    bGetLogin = queryLoginDataFromSSO(); 
			    		    bLoadingSSOData = false;
			    	  	  }catch(Throwable th){
			    	  		 if(DEBUG_MODE)
			    	  		    Log.d(TAG2, "queryLoginDataFromSSO: Throwable:[ " + th.getMessage() + " ]");
			    	  		 bShowDialog = false;
			    	  		 bLoadingSSOData = false;
			    	  					    	  				
			    	  		 m = new Message();
			    	  		 
			    	  		 // Call TWMAuthListener:onError (on WebView:shouldOverrideUrlLoading Status)
			    	  		 onErrorInfo.errorType = 1;    // Error Type Code: 1:Main Program Exception
			    	  		 onErrorInfo.message = "queryLoginDataFromSSO on WebView:shouldOverrideUrlLoading Status";
			    	  		 onErrorInfo.throwable = th;
			    	  		 
			    	  		 m.what = MEG_ON_ERROR;
			    	  		 myhandler.sendMessage(m);
			    	  		 return;
			    	  	  }
			    	  					    		  
			    	  	  m = new Message();
			    	  	  m.what = MEG_QUERYDATA_ENDCALL;
			    		  if(bGetLogin){
			    		  	// On success the dialog is closed here, so myhandler only needs to
			    		  	// dismiss the spinner and call onComplete.
			    		  	if(mDialog!=null)  mDialog.dismiss();
			    		  	m.arg1 = 1;
			    		  }else{
			    			m.arg1 = 0;
			    		  }
			    		  
			    	  	  myhandler.sendMessage(m);
			    	  	  if(DEBUG_MODE)
			    	  		  Log.d(TAG2, "myhandler.sendMessage(MEG_QUERYDATA_ENDCALL);");
			    	  	  
			    		}
					  };
					  bLoadingSSOData = true;
					  UpdateThread.start();
	    				    		
			    		return bResult;
			    	  }else{
					    // A non-zero code from the success URL is passed to the caller through the
					    // onComplete below, not through onError.
					    logindata.ret_code = ret_code;
			    	  }			    	  
			      }else if(url.startsWith(URL_RSP_LOGIN_CANCEL)){
			          Bundle values = Util.parseUrl(url);
			    	  String ret_code = values.getString("ret_code");              // get ret_code from SSO
				      // The cancel URL's ret_code is handed on as given, and is null if the URL
				      // does not carry one.
				      logindata.ret_code = ret_code;
					  bShowDialog = false;
			      }else{
					 logindata.ret_code = "9";
			      }
			      
			      // Return to Main 
			      if(mDialog!=null)  mDialog.dismiss();
			      if(DEBUG_MODE)
					Log.d(TAG2, "shouldOverrideUrlLoading: onComplete= Step 1.0");
				  if(mSpinner!=null) mSpinner.dismiss();
				  // The cancel and failed-login paths also end in onComplete, so the caller tells
				  // the outcomes apart by logindata.ret_code.
				  ctListener.onComplete(logindata);
			    }else if(isUrlInWhiteList(url)){
			      Uri uri = Uri.parse(url); 	
			      // Opens the link in whatever app handles ACTION_VIEW for it, while the dialog
			      // goes back to the login page.
			      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			      ctSSO.startActivity(intent);  
			      // Go back to Login Page when "register, forgot" is launched from Browser.
			      view.loadUrl(url_req_login);  
			      
			    }else{
			      // The URL is loaded into the same WebView, so the whole login sequence stays
			      // inside the dialog.
			      view.loadUrl(url);
			      bResult = false;
			    }
			    
			    return bResult;
			  
			} catch (Exception ex) {
				 Log.d(TAG2, "shouldOverrideUrlLoading() Exception: " + ex);

				 // Close mDialog, mSpinner, 
				 if(mSpinner!=null) mSpinner.dismiss();
				 if(mDialog!=null)  mDialog.dismiss();
				 
				 // run  TWMAuthListener on Error
				 onErrorInfo.errorType = 1;    // Error Type Code: 1:Main Program Exception
				 onErrorInfo.message = "shouldOverrideUrlLoading() Exception";
				 onErrorInfo.throwable = ex;
				 Message m = new Message();
				 m.what = MEG_ON_ERROR;
				 myhandler.sendMessage(m);
			}
			
			return bResult;
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	try{
              if(DEBUG_MODE){
              	Log.d(TAG2, "onReceivedError:errorCode= " + errorCode + ", [" + description + "]" + ", URL=" + failingUrl);
                Toast.makeText(ctSSO, "Oh no! " + description, Toast.LENGTH_SHORT).show();
              }
              bShowDialog = false;																			
              
      	      // Close mDialog, mSpinner
  		      if(mSpinner!=null) mSpinner.dismiss();
  		      if(mDialog!=null)  mDialog.dismiss();
  		    	
  			  // run  TWMAuthListener on Error
  		      onErrorInfo.errorType = 2;    // Error Type Code: 2:WebView Network Connection Exception
  		      onErrorInfo.message = "on WebView:onReceivedError Status";
  		      onErrorInfo.throwable = null;
			  
			  Message m = new Message();
			  m.what = MEG_ON_ERROR;
			  myhandler.sendMessage(m);
          }catch(Exception ex){
           	  Log.d(TAG2, "onReceivedError() Exception: " + ex);
           	 
           	  // Close mDialog, mSpinner, 
           	  if(mSpinner!=null) mSpinner.dismiss();
		      if(mDialog!=null)  mDialog.dismiss();
           	 
		      // run  TWMAuthListener on Error
			  onErrorInfo.errorType = 1;    // Error Type Code: 1:Main Program Exception
			  onErrorInfo.message = "onReceivedError() Exception";
			  onErrorInfo.throwable = ex;
			  Message m = new Message();
			  m.what = MEG_ON_ERROR;
			  myhandler.sendMessage(m);
		  }
        }
    }
	
	/**
	 * Replaces the WebView's JavaScript alert with a native AlertDialog.
	 */
	class MyWebChromeClient extends WebChromeClient
	{
		 public MyWebChromeClient() { }
		 
	     public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	     {
			if(DEBUG_MODE)
		        Log.d(TAG2, message);
			new AlertDialog.Builder(view.getContext())
              	.setMessage(message)
              	.setPositiveButton("OK",
    				new DialogInterface.OnClickListener() {
              		public void onClick(DialogInterface dialog, int id) {
              			dialog.dismiss();          			
              		}
              	})
              	.show();

            // The result is confirmed at once, so the page's script continues without waiting for
            // the user to press OK.
            result.confirm();
          return true;
	     }
	}
	
    public void setCtSSO(Activity ctSSO) {
		this.ctSSO = ctSSO;
	}
	private Context getCtSSO() {
		return ctSSO;
	}
	
	/**
	 * True for any non-null token; whether the server still accepts it is decided only by
	 * queryLoginDataFromSSO.
	 */
	boolean isTokenValid()
	{
		// Check Token
		if(login_token==null){
			if(DEBUG_MODE)	
			Log.d(TAG2, "isTokenValid()==null");
			return false;
		}else{
		    return true;
		}
	}
	
	/**
	 * Prefix match, so a white-listed address followed by extra query parameters still matches; an
	 * empty list always gives false.
	 */
	boolean isUrlInWhiteList(String url)
	{
		 for(int i=0; i<url_white_list.length; i++){
			 if(url.startsWith(url_white_list[i]))
			   return true;
		}
		return false;
	}
    
	
	// Common methods to access data
	private void restorePrefs_Token()
	{ 
		// Mode 0 is Context.MODE_PRIVATE. With no stored entry login_token becomes null, which
		// leads startLogin to the web login.
		SharedPreferences settings = ctSSO.getSharedPreferences(PREF_XML, 0);      	  
   	    String encodedToken = null;
   	    if(settings!=null){
   	       encodedToken = settings.getString(PREF_TOKEN, null);      	  
   	       if(encodedToken==null)
   	         login_token = null;
   	       else
   	         login_token = decodeToken(encodedToken);
   	       if(DEBUG_MODE)	
   	         Log.d(TAG2, "get Preferences --> login_token =" + (login_token != null ? "***" : "null"));
   	    }
   }
   /**
    * Writes the encoded token and three strings derived from it, each in its own commit. It needs
    * a non-null login_token, because encodeToken reads its length.
    */
   private void savePrefs_Token() 
   {
   	  SharedPreferences settings = ctSSO.getSharedPreferences(PREF_XML, 0);
   	  String encodedToken = encodeToken();
   	  settings.edit().putString(PREF_TOKEN, encodedToken).commit();
   	  
   	  // Dummy tokens derived from the encoded token
   	  String DToken_1, DToken_2, DToken_3;
   	  // For the encoded string "efghfedcabcd" (length 12, a third is 4): DummyStr_2 is "efgh",
   	  // DummyStr_1 is "fedcabcd", and DToken_1 becomes "dcbacdef" + "efgh".
   	  String DummyStr_1 = encodedToken.substring(encodedToken.length()/3);
   	  String DummyStr_2 = encodedToken.substring(0, encodedToken.length()/3);
   	  DToken_1 = new StringBuffer(DummyStr_1).reverse().toString() + DummyStr_2;
   	  DToken_2 = new StringBuffer(DummyStr_2).reverse().toString() + DummyStr_1;
   	  DToken_3 = DummyStr_1 +  new StringBuffer(DummyStr_2).reverse().toString();
   	  settings.edit().putString(PREF_TOKEN_D1, DToken_1).commit();
   	  settings.edit().putString(PREF_TOKEN_D2, DToken_2).commit();
   	  settings.edit().putString(PREF_TOKEN_D3, DToken_3).commit();
   	  
       if(DEBUG_MODE){	
   	      Log.d(TAG2, "savePrefs_Token()");
       }
   }
   
   private void clearPrefs_Token() 
   {
	  SharedPreferences settings = ctSSO.getSharedPreferences(PREF_XML, 0);
	  // clear() removes every key in the file, the three derived strings included, not just the
	  // token.
	  settings.edit().clear().commit();
	  
	  if(DEBUG_MODE)	
	    Log.d(TAG2, "clearPrefs_Token()");
  }
   
  /**
   * Encodes login_token as everything after its first four characters, then a four-character key,
   * then those first four characters. For "abcdefgh" the key is characters 2 to 5 reversed,
   * "fedc", giving "efghfedcabcd".
   */
  private String encodeToken()
  {
  	  String tmpKey;
  	  // Moves the first four characters to the end, with a key in between
  	  final int intKeyLen = 4;
  	  boolean firstCharIsASCII;   
  	  
	  // Tokens longer than six characters take their key from the token itself; shorter ones get
	  // one of two fixed keys, chosen by whether the first character parses as a decimal digit.
	  if(login_token.length()>(intKeyLen+2)){
	    tmpKey = new StringBuffer(login_token.substring(2, 2+intKeyLen)).reverse().toString();
	  }
  	  else{
  		// Check if the first char of login_token is not a digit
  	    firstCharIsASCII = false;
  	    try{
  		   int tmpKeyInt = new Integer(login_token.substring(0,1));  
  		   // The flag stays false for a leading digit; parsing anything else throws, and the catch
  		   // sets it to true.
  		   if(tmpKeyInt>=0 && tmpKeyInt<=9) 
	  		    firstCharIsASCII = false;
  	    }catch(Exception e){
  		    firstCharIsASCII = true;
  	    }
  		
          if(firstCharIsASCII)
            tmpKey = "jhli";
          else
            tmpKey = "1121";
  	  }
  	  return login_token.substring(intKeyLen) + tmpKey +  login_token.substring(0, intKeyLen);
  }
	  
  /**
   * Reverses encodeToken without knowing the key: the last four characters go to the front and the
   * four-character key in the middle is dropped.
   */
  private String decodeToken(String encoded_token)
  {
  	  final int intKeyLen = 4;
	  
  	  int srcTokenLen = encoded_token.length();
  	  // For "efghfedcabcd" (length 12) this takes "abcd" plus the first 12 - 8 = 4 characters,
  	  // "efgh", which gives back "abcdefgh".
  	  return encoded_token.substring(srcTokenLen-intKeyLen) + encoded_token.substring(0, srcTokenLen-(intKeyLen*2));
  }
}
