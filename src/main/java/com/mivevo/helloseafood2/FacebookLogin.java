/*
 * Signs in through the Facebook SDK and passes the signed-in user's id and name to native code.
 * openSession reuses an active session that is already open or opens one with PERMISSIONS. Both
 * routes end in getProfile, whose asynchronous me request calls the native
 * onCompleteFacebookLogin. closeSession closes the active session and clears its token, so the
 * next openSession has to go through login again.
 */
package com.mivevo.helloseafood2;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FacebookLogin {
	/**
	 * Permissions asked for when a new session is opened; an instance initializer fills the list
	 * with two entries.
	 */
	static final List<String> PERMISSIONS = new ArrayList<String>() {
        {
            add("user_friends");
            add("public_profile");
        }
    };
	
	public static void closeSession() {
		Log.i("helloseafood2", "closeSession called.");
		Session session = Session.getActiveSession();
        if (session != null) {
        	session.closeAndClearTokenInformation();
        }
	}
	
	public static void openSession() {
		Log.i("helloseafood2", "openSession called.");
		
		// Session work is posted to the UI thread of the HelloSeafood2 instance, so openSession
		// returns before the session is checked or opened.
		HelloSeafood2.getInstance().runOnUiThread(new Runnable(){
			public void run() {
				
				Session session = Session.getActiveSession();
		        if (session != null && session.isOpened()) {
		        	FacebookLogin.getProfile();
		        } else {
			        Session.openActiveSession(HelloSeafood2.getInstance(), true, PERMISSIONS, new Session.StatusCallback() {
			            public void call(Session session, SessionState state, Exception exception) {
			                Log.i("helloseafood2", "call called. state is " + state );
			                // OPENING is an intermediate state and is ignored. Only OPENED without
			                // an exception leads to getProfile; a token update or a close is only
			                // logged.
			                if (state != SessionState.OPENING) {
			                	
			                	if(exception != null) {
			                		Log.i("helloseafood2", "exception is " + exception.getMessage());
				                } else {
					                if (state == SessionState.OPENED) {
					                	Log.i("helloseafood2", "session opened.");
					                	getProfile();
					                	
					                	
					                } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
					                	Log.i("helloseafood2", "session state is OPENED_TOKEN_UPDATED.");
					                	
					                	
					                } else if (state.isClosed()) {
					                	Log.i("helloseafood2", "session closed.");
					                	
					                }
				                }
			                }
			            }
			        });
		        }
			}
		});
		
        
	}
	
	public static void getProfile() {
		Log.i("helloseafood2", "getProfile starts.");
		
		Session session = Session.getActiveSession();
        Request request = Request.newMeRequest(session,
            new Request.GraphUserCallback() {
            	public void onCompleted(GraphUser user, Response response) {
                	// On an error, or when no user comes back, nothing reaches native code, so the
                	// caller gets no completion signal.
                	if (response.getError() != null) {
                		Log.i("helloseafood2", "Error:" + response.getError().getErrorMessage());
                	} else if (user != null) {
                		Log.i("helloseafood2", "facebooId is " + user.getId() + ", name is " +  user.getName());
                		
                		onCompleteFacebookLogin(user.getId(), user.getName());
                	}
            	}
            });
        request.executeAsync();
	}
	
	private static native void onCompleteFacebookLogin(String id, String username);
	
	
}
