/*
 * Drives Kakao login, logout and unlink for native callers, each posted to the UI thread of the
 * HelloSeafood2 instance. Every entry point first calls Session.initializeSession with a callback,
 * then branches on the current session. An open session goes straight to the next request. A
 * closed one is opened with KAKAO_TALK authentication, leaving that request to the callback's
 * onSessionOpened. requestMe and requestUnlink report success through the native
 * onCompleteKakaoLogin and onCompleteUnlinkApp; their failures are only logged, so native code
 * hears nothing then.
 */
package com.mivevo.helloseafood2;

import android.util.Log;

import com.kakao.APIErrorResult;
import com.kakao.AuthType;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UnlinkResponseCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;

public class KakaoLogin {
	
	/**
	 * Logs out and returns to login. A true result from initialization or an already closed
	 * session leads straight to openSession, an open session is closed, and the onSessionClosed
	 * registered here also calls openSession.
	 */
	public static void closeSession() {
		Log.i("helloseafood2", "kakaoCloseSession called.");
		
		HelloSeafood2.getInstance().runOnUiThread(new Runnable(){
			public void run() {
				Log.i("helloseafood2", "closeSession initializeSession.");
				if(Session.initializeSession(HelloSeafood2.getInstance(), new SessionCallback() { // open 시도하기 전에 꼭 call해야 함. session 적용있을 때는 리턴값 false, 없을때는 true
					@Override
					public void onSessionOpened() {
						Log.i("helloseafood2", "closeSession. onSessionOpened.");
					}

					@Override
					public void onSessionClosed(final KakaoException exception) {
						Log.i("helloseafood2", "closeSession. onSessionClosed");
						
						// display Kakao dialog
						openSession();
						
					}
	
			
				}) == true) {
					Log.i("helloseafood2", "closeSession. initializeSession returns true.");
					
					openSession();
				} else {
					// A session that is neither opened nor closed falls through both checks, and
					// this call does nothing more.
					if(Session.getCurrentSession().isOpened()) {
						Log.i("helloseafood2", "closeSession. Session.getCurrentSession is opened.");
						
						// This branch does not call openSession itself, so the return to login
						// depends on the onSessionClosed callback registered above.
						Session.getCurrentSession().close(null); 
						
						
					} 
					else if(Session.getCurrentSession().isClosed()) {
						Log.i("helloseafood2", "closeSession. Session.getCurrentSession is not opened.");
						
						// go to initializing state
						openSession();
					}
				}
			}
		});
	}
	
	public static void openSession() {
		Log.i("helloseafood2", "openSession called.");
		
		HelloSeafood2.getInstance().runOnUiThread(new Runnable(){
			
			public void run() {
				// When initializeSession returns true this method only logs, so the profile is
				// requested only once onSessionOpened fires.
				if(Session.initializeSession(HelloSeafood2.getInstance(), new SessionCallback() { // open 시도하기 전에 꼭 call해야 함. session 적용있을 때는 리턴값 false, 없을때는 true
					@Override
					public void onSessionOpened() {
						Log.i("helloseafood2", "openSession. onSessionOpened.");
						requestMe();
						
					}

					@Override
					public void onSessionClosed(final KakaoException exception) {
						Log.i("helloseafood2", "openSession. onSessionClosed.");
					}
	
			
				}) == true) {
					Log.i("helloseafood2", "openSession. initializeSession returns true.");
				} else {
					if(Session.getCurrentSession().isOpened()) {
						Log.i("helloseafood2", "openSession. Session.getCurrentSession is opened.");
						
						requestMe();
						
					} 
					else if(Session.getCurrentSession().isClosed()) {
						Log.i("helloseafood2", "openSession. Session.getCurrentSession is not opened.");
						
						// Opens with KAKAO_TALK authentication; success arrives in onSessionOpened
						// above, which calls requestMe.
						Session.getCurrentSession().open(AuthType.KAKAO_TALK);
					}
				}
			}
		});
	}
	
	public static void requestMe() {
		Log.i("helloseafood2", "requestMe called.");
		
		UserManagement.requestMe(new MeResponseCallback() {
			@Override
			protected void onSuccess(final UserProfile userProfile) {
				// The profile is cached before native code is told. The numeric id becomes a
				// string through "" + id, so id 12345 reaches native code as "12345".
				userProfile.saveUserToCache();

				Log.i("helloseafood2", "requestMe. onSuccess. " + userProfile.getId() + "," + userProfile.getNickname() + "," + userProfile.getProfileImagePath());
	            
	            onCompleteKakaoLogin("" + userProfile.getId(), userProfile.getNickname(), userProfile.getProfileImagePath(), userProfile.getThumbnailImagePath());
			}
			
			@Override
			protected void onNotSignedUp() {
				Log.i("helloseafood2", "requestMe. onNotSignedUp.");
			}
			
			@Override
			protected void onSessionClosedFailure(final APIErrorResult errorResult) {
				Log.i("helloseafood2", "requestMe. onSessionClosedFailure. " + errorResult.getErrorMessage());
			}
			
			@Override
			protected void onFailure(final APIErrorResult errorResult) {
				Log.i("helloseafood2", "requestMe. onFailure. " + errorResult.getErrorMessage());
			}
		});
	}
	
	/**
	 * Implemented in native code; it receives the id as a string plus the nickname and the two
	 * image paths.
	 */
	static native void onCompleteKakaoLogin(String id, String nickname, String profileURL, String thumbnailURL);
	
	public static void unlinkApp() {
		Log.i("helloseafood2", "unlinkApp called.");
		
		HelloSeafood2.getInstance().runOnUiThread(new Runnable(){
			public void run() {
				Log.i("helloseafood2", "unlinkApp initializeSession.");
				// Same initialize-then-branch flow as openSession, with requestUnlink in place of
				// requestMe in both the open branch and onSessionOpened.
				if(Session.initializeSession(HelloSeafood2.getInstance(), new SessionCallback() { // open 시도하기 전에 꼭 call해야 함. session 적용있을 대는 리턴값 false, 없을때는 true
					@Override
					public void onSessionOpened() {
						Log.i("helloseafood2", "unlinkApp. onSessionOpened.");
						
						requestUnlink();
					}

					@Override
					public void onSessionClosed(final KakaoException exception) {
						Log.i("helloseafood2", "unlinkApp. onSessionClosed");
					}
	
			
				}) == true) {
					Log.i("helloseafood2", "unlinkApp. initializeSession returns true.");
				} else {
					if(Session.getCurrentSession().isOpened()) {
						Log.i("helloseafood2", "unlinkApp. Session.getCurrentSession is opened.");
						
						requestUnlink(); 
						
						
					} 
					else if(Session.getCurrentSession().isClosed()) {
						Log.i("helloseafood2", "unlinkApp. Session.getCurrentSession is not opened.");
						
						// go to initializing state
						Session.getCurrentSession().open(AuthType.KAKAO_TALK);
					}
				}
			}
		});
	}
	
	public static void requestUnlink() {
		Log.i("helloseafood2", "requestUnlink called.");
		// Only onSuccess notifies native code, and the unlinked user id it receives is not passed
		// on.
		UserManagement.requestUnlink(new UnlinkResponseCallback() {
	        @Override
	        protected void onSuccess(final long userId) {
	        	Log.i("helloseafood2", "requestUnlink onSuccess.");
	        	onCompleteUnlinkApp();
	        }

	        @Override
	        protected void onSessionClosedFailure(final APIErrorResult errorResult) {
	        	Log.i("helloseafood2", "requestUnlink onSessionClosedFailure.");
	        }

	        @Override
	        protected void onFailure(final APIErrorResult errorResult) {
	        	Log.i("helloseafood2", "requestUnlink onFailure.");
	        }
	    });
	}
	
	static native void onCompleteUnlinkApp();
	
}
