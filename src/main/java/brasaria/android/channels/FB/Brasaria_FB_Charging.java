/*
 * Connects the game's channel interface to the Facebook SDK for login, sharing, friend lists and
 * game requests. Init has to run first. It creates the CallbackManager that both the login
 * callback and the GameRequestDialog use, and onActivityResultBrasariaPay must forward activity
 * results to it so those callbacks receive outcomes. Login outcomes are routed by the CallbackFlag
 * and FBLoginFlag fields: a game login fetches the user with a Graph me request, fills
 * Brasaria_Statics.mHashMap_Login and runs Brasaria_LoginAuth on a new thread, while FBlogin_SDK
 * hands the Graph result to a listener. Channel_Spreads runs string commands chosen by data[0],
 * and results go back through Brasaria_Statics callbacks as status strings.
 */
package brasaria.android.channels.FB;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Every SDK and UI call takes its activity from Brasaria_Entry_Model.mActivity, so that activity
 * has to be set before Init reads its application context.
 */
public class Brasaria_FB_Charging 
{
	private static final String     Log                      = "FBPlay ==>";
	
	/**
	 * Platform id given to Brasaria_LoginAuth when a game login checks the Facebook token.
	 */
	public static final String userPlatformId = "0231";
	
	/**
	 * Created in Init and shared by the login callback and the game request dialog;
	 * onActivityResultBrasariaPay passes activity results into it.
	 */
	public CallbackManager callbackManager;
	
	/**
	 * Values of FBLoginFlag: Game runs the brasaria account check after login, SDK only hands the
	 * Graph result to the listener.
	 */
	private static final int FBLoginFlag_Game = 0;
	private static final int FBLoginFlag_SDK = 1;
	
	private Facebook_SDK mFacebook_SDK;
	private Brasaria_FB_GetFriends mBrasaria_FB_GetFriends;
	
	/**
	 * Arguments of the last share or PhotoShare command, including the command name, kept so the
	 * login callback can resume the share while CallbackFlag holds the permissions value.
	 */
	private String[] ShareData ;
	/**
	 * Values of CallbackFlag. Login, the Login command and FBlogin_SDK set the login value; both
	 * share commands set the permissions value, which stays until the next login sets it back.
	 */
	private static final int ISlogincallback = 0 ;
	private static final int ISPermissionscallback = 1 ;
	private int CallbackFlag = ISlogincallback;
	private int FBLoginFlag = FBLoginFlag_Game;
	private static final String PICTURE = "picture";
	
	private static final String FIELDS = "fields";
	/**
	 * Joins to "id,name,picture" and is sent as the fields parameter of the me request in
	 * updateUI.
	 */
	private static final String REQUEST_FIELDS =  TextUtils.join(",", new String[] {"id","name",PICTURE});
	private static final String NAME = "name";
	private static final String ID = "id";
	/**
	 * Only logs token changes; onStart starts it and Destroyed stops it.
	 */
	private AccessTokenTracker  accessTokenTracker;
	/**
	 * Receives Graph me results. setBrasariaFBOnCompleteListener and FBlogin_SDK set it, and each
	 * game login clears it to null.
	 */
	private BrasariaFBOnCompleteListener mBrasariaFBOnCompleteListener = null;
	public static final int Brasaria_sdk_Flage_Default = 0;
	public static final int Brasaria_sdk_Flage_NewTw = 1;
	/**
	 * Forwarded to Brasaria_FB_GetFriends by setSdkFlage; 0 and 1 are the only named values.
	 */
	private int CurrentSdkFlage = Brasaria_sdk_Flage_Default;
	
	/**
	 * updateUI calls this on the Graph callback with the me result, or with null and null when no
	 * current token exists.
	 */
	public interface BrasariaFBOnCompleteListener {
		/**
		 * @param object
		 *          成功返回JSONObject，错误返回null 
		 * @param response
		 *          返回失败或错误request的值
		 */
		void onCompleted(JSONObject object, GraphResponse response);
	}
	public void setBrasariaFBOnCompleteListener(BrasariaFBOnCompleteListener Listener) 
	{
		mBrasariaFBOnCompleteListener = Listener;
	}
	/**
	 * Built in Init on the current activity. The Friend_Invitation command shows it, and its
	 * callback reports results as Friend_Invitation spreads.
	 */
	private GameRequestDialog requestDialog;
	
	// brasaria user info
	private Brasaria_LoginAuth mLoginAuth = null;

    /**
     * Stores the flag and forwards it to the friend loader only if Init has already created that
     * loader. Init builds a new loader without passing the flag, so call this after Init for the
     * loader to get it.
     */
    public void setSdkFlage(int flage)
    {
        CurrentSdkFlage = flage;
        if(mBrasaria_FB_GetFriends != null) {
            mBrasaria_FB_GetFriends.setSdkFlage(CurrentSdkFlage);
        }
    }
	/**
	 * Initializes the SDK, builds the callback manager and registers the shared login callback,
	 * then creates the Facebook_SDK helper, token tracker, friend loader and request dialog.
	 * Methods that use mFacebook_SDK or mBrasaria_FB_GetFriends depend on these objects, so this
	 * runs before them.
	 */
	public void Init()
	{
		FacebookSdk.sdkInitialize(Brasaria_Entry_Model.mActivity.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, 
				new FacebookCallback<LoginResult>() 
			    {
			        @Override
			        public void onSuccess(LoginResult loginResult) 
			        {
			        	Logs.i("info", "callbackManager = "+loginResult.toString());
			        	// One login callback serves both login and share. CallbackFlag picks the
			        	// path: the login flow goes to updateUI, the share flow resumes the share
			        	// with the ShareData saved by Channel_Spreads.
			        	if(CallbackFlag == ISlogincallback)
			        	{
							updateUI();
			        	}
			        	else
			        	{
			        		ShareFaceBook(ShareData);
			        	}
			        }

			        @Override
			        public void onCancel() 
			        {
			        	Logs.i("info", "onCancelonCancelonCancelonCancel");
			        	// A cancelled login clears IsExecute and reports login fail code 11; a
			        	// cancelled share reports PhotoShare status 2. onError below uses code 10
			        	// and status 1 in the same way.
			        	if(CallbackFlag == ISlogincallback)
			        	{
			        		Brasaria_Statics.IsExecute = false;
			        		Brasaria_Statics.LoginFail(11, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
			        	}
			        	else
			        	{
			        		if (Brasaria_Statics.mSpreadsCallBack!=null) 
							{
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "2");
							}
			        	}
			        }

			        @Override
			        public void onError(FacebookException exception) 
			        {
						Logs.i("info", "onErroronErroronErroronError = "+exception.getMessage());
						if(CallbackFlag == ISlogincallback)
						{
							Brasaria_Statics.IsExecute = false;
							Brasaria_Statics.LoginFail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
						}
						else
						{
							if (Brasaria_Statics.mSpreadsCallBack!=null) 
							{
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "1");
							}
						}
			        }
			    }
			);
		mFacebook_SDK = new Facebook_SDK();
		// user_friends is the only read permission set here for login.
		mFacebook_SDK.setReadPermissions("user_friends");
		accessTokenTracker = new AccessTokenTracker() 
		{
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) 
			{
			    Logs.i("info", " accessTokenTracker  ");
			}
		};
		
		mBrasaria_FB_GetFriends = new Brasaria_FB_GetFriends();
		requestDialog = new GameRequestDialog(Brasaria_Entry_Model.mActivity);
		// Each outcome first stops the loading view that the Friend_Invitation command showed. It
		// then reports status 0 with the text of the recipients list on success, 2 on cancel or 1
		// on error.
		requestDialog.registerCallback(callbackManager,
		        new FacebookCallback<GameRequestDialog.Result>() {
		            public void onSuccess(GameRequestDialog.Result result) 
		            {
		            	String id = result.getRequestId();
		                Logs.i("info", "Brasaria_FB_Charging Friend_Invitation onSuccess 邀请成功id = " +id+"  getRequestRecipients = "+result.getRequestRecipients().toString());
		                Brasaria_Loading.stop_Loading();
		                if (Brasaria_Statics.mSpreadsCallBack!=null) 
		            	{
		            		Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Friend_Invitation", "0",result.getRequestRecipients().toString());
		            	}
		            }

		            public void onCancel() 
		            {
		                Logs.i("info", "Brasaria_FB_Charging Friend_Invitation onCancel 取消邀请");
		                Brasaria_Loading.stop_Loading();
		                if (Brasaria_Statics.mSpreadsCallBack!=null) 
		            	{
		            		Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Friend_Invitation", "2");
		            	}
		            }

		            public void onError(FacebookException error) 
		            {
		                Logs.i("info", "Brasaria_FB_Charging Friend_Invitation error 错误邀请" + error);
		                Brasaria_Loading.stop_Loading();
		                if (Brasaria_Statics.mSpreadsCallBack!=null) 
		            	{
		            		Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Friend_Invitation", "1");
		            	}
		            }

		        });
	}
	/**
	 * Runs after a successful login. With a current token it sends an async me request for id,
	 * name and picture. Without one it stops loading and then either fails the game login or hands
	 * null to the SDK listener.
	 */
	private void updateUI() 
	{
        Logs.i("info", "FBPlay ==> onUserInfoFetched  updateUI updateUIupdateUI");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) 
        {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() 
            {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) 
                {
                    Logs.i("info", "FBPlay ==> onUserInfoFetched  updateUI FBLoginFlag = "+FBLoginFlag);

                    // FBLoginFlag picks the consumer. With FBLoginFlag_Game the user goes through
                    // the brasaria account check; with FBLoginFlag_SDK the raw Graph result only
                    // goes to the listener.
                    if(FBLoginFlag == FBLoginFlag_Game)
                    {
                        // A game login clears the listener FBlogin_SDK left, so only a listener
                        // set after the game login began takes the result here.
                        if(mBrasariaFBOnCompleteListener != null) {
                            mBrasariaFBOnCompleteListener.onCompleted(object, response);
                        } else {
                            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);
                            Profile profile = Profile.getCurrentProfile();
                            Logs.i("info", "FBPlay ==>DK_LOGIN_SUCCESS DkErrorCode.DK_LOGIN_SUCCESS");
                            // A new map replaces the data of any earlier login. NickName is only
                            // added when the SDK has a current Profile, while Uid and accessToken
                            // come from the token read before the request was sent.
                            Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
                            if (profile!=null) 
                            {
                                Brasaria_Statics.mHashMap_Login.put("NickName", profile.getName());
                            }
                            Brasaria_Statics.mHashMap_Login.put("Uid", accessToken.getUserId());
                            Brasaria_Statics.mHashMap_Login.put("accessToken", accessToken.getToken());   

                            // The auth object is built with mOnCompleteListener and started on a
                            // new thread through check, so the account check does not run on the
                            // Graph callback's thread.
                            mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity, userPlatformId,mOnCompleteListener);
                            new Thread(check).start();
                        }
                    } else {
                        if(mBrasariaFBOnCompleteListener != null) {
                            mBrasariaFBOnCompleteListener.onCompleted(object, response);
                        }
                    }

                }
            });
            Bundle parameters = new Bundle();
            parameters.putString(FIELDS, REQUEST_FIELDS);
            request.setParameters(parameters);
            // executeBatchAsync returns at once, and the result arrives later in the callback
            // above.
            GraphRequest.executeBatchAsync(request);
        } 
        else 
        {
            // With no token the login counts as failed. A game login logs out of Facebook and
            // reports code 10 with the cancel message.
            Brasaria_Loading.stop_Loading();
            if(FBLoginFlag == FBLoginFlag_Game)
            {
                Brasaria_Statics.IsExecute = false;
                mFacebook_SDK.Logout();
                Brasaria_Statics.LoginFail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
            } else {
                if(mBrasariaFBOnCompleteListener != null) {
                    mBrasariaFBOnCompleteListener.onCompleted(null, null);
                }
            }
        }
    }
	/**
	 * Always returns false and does nothing else.
	 */
	public boolean Pay() 
	{
		return false;
	}

	/**
	 * Logs out first and then starts the login. It returns true at once, because the outcome only
	 * comes later through the login callback registered in Init.
	 */
	public boolean Login() 
	{
		// The flags are set, and an earlier FBlogin_SDK listener dropped, before the login starts,
		// so the shared callback routes the result to the game login.
		CallbackFlag = ISlogincallback;
        FBLoginFlag = FBLoginFlag_Game;
        mBrasariaFBOnCompleteListener = null;
		mFacebook_SDK.Logout();
		mFacebook_SDK.Login_OnClick();
		return true;
	}
	/**
	 * Stops the tracker if one exists and releases the friend loader. The loader is called without
	 * a null check, so Init has to have run first.
	 */
	public void Destroyed() 
	{
		if (accessTokenTracker!=null) 
		{
			accessTokenTracker.stopTracking();
		}
        mBrasaria_FB_GetFriends.Destroyed();
	}

	public void SwitchAccount() 
	{
	}

	public void Goto_UserCenter() 
	{
		Logs.i("info", "FBPlay ==> Goto_UserCenterGoto_UserCenter  ");
	}

	/**
	 * Logs out of Facebook and reports the logout through Brasaria_Statics.LogoutSuccess;
	 * brasaria_logout below only logs out and reports nothing.
	 */
	public void logout() 
	{
		mFacebook_SDK.Logout();
		Brasaria_Statics.LogoutSuccess();
	}
	public void brasaria_logout() 
	{
		mFacebook_SDK.Logout();
	}

	public boolean Analysis_ChargrInfo(JSONObject data) 
	{
		return false;
	}

	public String GetEnableInterface() 
	{
		// Passes the fixed flags false, false, true; Brasaria_Statics.GetEnableInterface decides
		// what each flag enables.
		return Brasaria_Statics.GetEnableInterface(false, false, true);
	}

	public void ShowFloatFrame() 
	{
	}

	public void CloseFloatFrame() 
	{
	}

	public void onStart() 
	{
		// Starts the tracker only if it exists and is not already tracking, so repeated onStart
		// calls start it once.
		if (accessTokenTracker!=null && !accessTokenTracker.isTracking()) 
		{
			accessTokenTracker.startTracking();
		}
	}

	public void onResume() 
	{
		
	}

	public void onPause() 
	{
		Logs.i("info", Log+" onPause =  ");
	}

	public void onStop() 
	{
		
	}

	public void onRestart() 
	{
		
	}

	public void onConfigurationChanged(Configuration newConfig) 
	{
		
	}

	public boolean Exit() 
	{
		return false;
	}

	/**
	 * Picks the command from data[0], and the later entries are that command's arguments. It
	 * always returns an empty string, results arrive later through mSpreadsCallBack or the login
	 * path, and an unknown command does nothing.
	 */
	public String Channel_Spreads(String... data) 
	{
        Logs.i("info",Log+" Channel_Spreads data ="+data[0]);
		// Does the same flag setup, listener clearing, logout and login as Login().
		if (data[0].equals("Login")) 
		{
			CallbackFlag = ISlogincallback;
            FBLoginFlag = FBLoginFlag_Game;
            mBrasariaFBOnCompleteListener = null;
			mFacebook_SDK.Logout();
			mFacebook_SDK.Login_OnClick();
		}
		else if (data[0].equals("FB_Logout")) 
		{
			mFacebook_SDK.Logout();
			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("FB_Logout");
		}
		else if (data[0].equals("share")) 
		{
			// Saves the arguments and sets the permissions flag before sharing. CheckFbPermissions
			// returns true, so the share starts right away; the saved data is only used again if a
			// login callback fires while the flag is still set.
			ShareData = data;
			CallbackFlag = ISPermissionscallback ;

			if(CheckFbPermissions())
			{
				ShareFaceBook(ShareData);
			}
		}
		else if (data[0].equals("PhotoShare")) 
		{
			// When the app is not installed it shows a toast and reports PhotoShare status 1
			// without sharing.
			if (!checkFBApkIsInstall()) 
			{
				Toast.makeText(Brasaria_Entry_Model.mActivity, 
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_fblib_string_noinstallfbapk"), Toast.LENGTH_SHORT).show();
				if (Brasaria_Statics.mSpreadsCallBack!=null) 
				{
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "1");
				}
			}
			else
			{
				ShareData = data;
				CallbackFlag = ISPermissionscallback;
				if(CheckFbPermissions())
				{
					ShareFaceBook(ShareData);
				}
			}
		}
		else if (data[0].equals("GetFriendInfo")) 
		{
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			final AccessToken accesstoken = AccessToken.getCurrentAccessToken();
			// Requests the taggable_friends path of the current user's id. The callback stops the
			// loading view, and requestCompleted reports the result.
			final GraphRequest requestfriends = GraphRequest.newGraphPathRequest(accesstoken, accesstoken.getUserId()+"/taggable_friends", 
					new GraphRequest.Callback() 
						{
			                public void onCompleted(GraphResponse response) {
			                    Brasaria_Loading.stop_Loading();
			                    Logs.i("info", "GraphResponse: " + response);
			                    requestCompleted(response);	
			                }
			            });
			Bundle requestparams = requestfriends.getParameters();
			requestfriends.setParameters(requestparams);
			final GraphRequestBatch requestBatch = new GraphRequestBatch(requestfriends);
			GraphRequest.executeBatchAsync(requestBatch);
		}
		else if (data[0].equals("Friend_Invitation"))
		{
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			// data[1] is the title, data[2] the message, and data[3] onward are recipient ids
			// joined with commas. For example {"Friend_Invitation","T","M","a","b"}: i=3 appends
			// "a" and i=4 appends ",b", so setTo gets "a,b"; with only four entries the comma is
			// never added.
			if (data.length>1 && data[1] != null) 
			{
				Logs.i("info", " Friend_Invitation applinkurl = "+data[1]);
				
				if (GameRequestDialog.canShow()) 
				{
					StringBuffer mto = new StringBuffer();
					for (int i = 3; i < data.length; i++) 
					{
						if (i>3) 
						{
							mto.append(",");
						}
						mto.append(data[i]);
					}
					Logs.i("info", " Friend_Invitation mto.toString() = "+mto.toString());
					GameRequestContent content = new GameRequestContent.Builder()
				    .setMessage(data[2])
				    .setTitle(data[1])
				    .setTo(mto.toString())
				    .build();
					// Returns right after showing the dialog; the dialog callback registered in
					// Init stops the loading view and reports the result.
					requestDialog.show(content);
					return "";
				} 
				else 
				{  
					Logs.i("info", " Friend_Invitation applinkurl 检测不能显示对话框 = "+data[1]);
					if (Brasaria_Statics.mSpreadsCallBack!=null) 
					{
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Friend_Invitation", "1");  
					}
				} 
			}
			else
			{
				if (Brasaria_Statics.mSpreadsCallBack!=null) 
				{
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Friend_Invitation", "1");
				}
			}
		}
		else if (data[0].equals("FB_GetFriendList"))
		{
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
            String friends = "/friends";
            // When data[1] is given and not empty by IsNull, it becomes a limit query. With
            // data[1] = "25" the path is "/<userId>/friends?limit=25". The taggable and invitable
            // branches below build their paths the same way.
            if(data.length > 1  && !Brasaria_Statics.IsNull(data[1]))
            {
                friends = friends + "?limit="+data[1];
                } 

            mBrasaria_FB_GetFriends.FB_GetFriendList(data[0], "/"+AccessToken.getCurrentAccessToken().getUserId()+friends);
            
        }
		else if (data[0].equals("FB_GetFriendList_taggable"))
		{
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
            String friends = "/taggable_friends";
            if(data.length > 1 && !Brasaria_Statics.IsNull(data[1]))
            {
                friends = friends + "?limit="+data[1];
            } 

            mBrasaria_FB_GetFriends.FB_GetFriendList(data[0], "/"+AccessToken.getCurrentAccessToken().getUserId()+friends);
            
        }else if (data[0].equals("FB_GetFriendList_invitable"))
        {
			Logs.i("info", Log+" FB_GetFriendList_invitable data[data.length] ="+data[data.length - 1]);
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
            String friends = "/invitable_friends";
            if(data.length > 1 && !Brasaria_Statics.IsNull(data[1]))
            {
                friends = friends + "?limit="+data[1];
            }

            mBrasaria_FB_GetFriends.FB_GetFriendList(data[0], "/"+AccessToken.getCurrentAccessToken().getUserId()+friends);

        } else if(data[0].equals("FB_GetFriendList_next"))
        {
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

            // The paging commands take no arguments here; Brasaria_FB_GetFriends decides which
            // page it loads.
            mBrasaria_FB_GetFriends.FB_GetFriendList_next();

        } else if(data[0].equals("FB_GetFriendList_previous"))
        {
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

            mBrasaria_FB_GetFriends.FB_GetFriendList_previous();

        }else if(data[0].equals("FB_GetFriendList_after")) {
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

            mBrasaria_FB_GetFriends.FB_GetFriendList_after();
        } else if(data[0].equals("FB_GetFriendList_invitable_after")) {
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

            mBrasaria_FB_GetFriends.FB_GetFriendList_invitable_after();
        } else if(data[0].equals("FB_GetFriendList_before")) {
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

            mBrasaria_FB_GetFriends.FB_GetFriendList_before();

        } else if(data[0].equals("FB_GetFriendList_invitable_before")) {
            Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);

            mBrasaria_FB_GetFriends.FB_GetFriendList_invitable_before();

        }

		return "";
	}
	
	/**
	 * Every share, including one resumed from the login callback, goes to
	 * Brasaria_FB_ShareActivity with the whole argument array, command name first.
	 */
	private void ShareFaceBook(String... data)
	{
		Brasaria_FB_ShareActivity.StartShareActivity(Brasaria_Entry_Model.mActivity, data);
	}
	
	private boolean CheckFbPermissions()
	{
        // Always true, so both share commands start sharing at once.
        return true;
	}
	
	/**
	 * Reports GetFriendInfo with an empty string when the response has no JSON body or carries an
	 * error exception. Otherwise it reports the text of the body's data array.
	 */
	private void requestCompleted(GraphResponse response) 
	{
        FacebookRequestError error = response.getError();
        // An error with no exception leaves exception null, so such a response is judged only by
        // whether it has a body.
        FacebookException exception = (error == null ? null : error.getException());
        
        if (response.getJSONObject()==null && exception == null) 
	    {
        	if (Brasaria_Statics.mSpreadsCallBack!=null) 
        	{
        		Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", "");
        	}
		}
        else if (exception != null) 
	    {
        	if (Brasaria_Statics.mSpreadsCallBack!=null) 
        	{
        		Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", "");
        	}
		} 
	    else 
	    {
	    	JSONArray data = response.getJSONObject().optJSONArray("data");
	    	if (Brasaria_Statics.mSpreadsCallBack!=null) 
        	{
        		Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GetFriendInfo", data.toString());
        	}
		}
	}

	

	/**
	 * Forwards activity results once Init has created the callback manager. Login and game request
	 * outcomes only reach their callbacks this way, so the host activity has to call this from
	 * onActivityResult.
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,Intent data) 
	{
		Logs.i("info", " Brasaria_FB_Charging >  requestCode = "+requestCode+" resultCode = "+resultCode+"  data = "+data);
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void GoSnsShare(int thirdType, String shareTitle,
			String shareContent, String shareLocalImgPath, String shareNetUrl) {
		
		// Only thirdType 0 does anything. With no net url it sends PhotoShare with the local image
		// path; with a url it sends share with title, content, url and image path, in that order.
		if (thirdType == 0) {
			if (Brasaria_Statics.IsNull(shareNetUrl)) {// 只发图
				Channel_Spreads("PhotoShare", shareLocalImgPath);
			} else {// 发文字
				Channel_Spreads("share", shareTitle, shareContent, shareNetUrl,
						shareLocalImgPath);
			}
		}
	}
	
	public boolean IsFbLogin()
	{
		// Logged in means a current token exists and its user id is not empty by
		// Brasaria_Statics.IsNull.
		return !(AccessToken.getCurrentAccessToken()==null || Brasaria_Statics.IsNull(AccessToken.getCurrentAccessToken().getUserId()));
	}

    /**
     * Facebook SDK API 版本 <br/>
     * 登录,获取授权回调数据.获取好友信息
     * @param Listener
     */
    public void FBlogin_SDK(BrasariaFBOnCompleteListener Listener) {
        // Unlike Login, this keeps the given listener, so updateUI hands it the Graph result, or
        // null and null when no token exists, instead of running the account check.
        mBrasariaFBOnCompleteListener = Listener;

        CallbackFlag = ISlogincallback;
        FBLoginFlag = FBLoginFlag_SDK;
        mFacebook_SDK.Logout();
        mFacebook_SDK.Login_OnClick();
    }

    private boolean checkFBApkIsInstall()
    {
        PackageInfo packageInfo = null;
        try {
            // Looks the package up by its fixed name. A NameNotFoundException leaves packageInfo
            // null, so the method returns false.
            packageInfo = Brasaria_Entry_Model.mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo != null;
    }

	/*************************************************brasaria 接口登录**********************************************************************************************************************/
	private Runnable check = new Runnable()
	{
		public void run()
		{
			// Runs on the thread updateUI starts, which sets mLoginAuth just before starting it.
			mLoginAuth.start();
		}
	};

	/**
	 * Created as a field, so it already exists when updateUI passes it to Brasaria_LoginAuth. Both
	 * outcomes drop mLoginAuth, and success passes the brasaria token and user info to
	 * LoginSuccess.
	 */
	private Brasaria_LoginAuth.OnCompleteListener mOnCompleteListener = new Brasaria_LoginAuth.OnCompleteListener()
	{
		
		public void onComplete_Success(String brasaria_token, String userinfo)
		{
			mLoginAuth = null;// 内存回收
			Brasaria_Statics.LoginSuccess(brasaria_token, userinfo);
		}

		public void onComplete_Fail(int code, String message)
		{
			mLoginAuth = null;// 内存回收
			// A failed brasaria account check also logs out of Facebook, so the next login starts
			// over.
			mFacebook_SDK.Logout();
			Brasaria_Statics.LoginFail(code, message);
		}
	};
	
}
