/*
 * Connects the app to the Tapjoy SDK and relays its results to native code through JNI callbacks.
 * connect starts an asynchronous connection, and its notifier calls onConnectSuccess or
 * onConnectFail. On success, the shared connected flag is set and a view listener is registered.
 * showOffers and getPoints check that flag and do nothing until it is set. Point balances and
 * spend results are passed back through onCompleteGetPoints and onCompleteSpendPoints.
 */
package com.mivevo.helloseafood2;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

public class Tapjoy {
	

	// JNI 네이티브 콜백. 여기서는 선언만 하고, 구현은 네이티브 코드에 있음.
	private static native void onCompleteShowOffers();
	/**
	 * This class only calls it with true and the balance reported by the SDK, because a failed
	 * query is only logged.
	 */
	private static native void onCompleteGetPoints(boolean success, int pointTotal);
	/**
	 * Called with false and 0 when spending fails, otherwise with true and the total returned by
	 * the SDK.
	 */
	private static native void onCompleteSpendPoints(boolean success, int pointTotal);


	static void connect( Context context ) {
		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// Passed to the SDK as a connection option, and the value is the string "true" rather than
		// a boolean.
		connectFlags.put("enable_logging", "true");

		// 앱에 사용할 TapjoyAppID/SecretKey를 지정해주십시오.
		final String TapjoyAppID    = "YOUR_TAPJOY_APP_ID";  
	    final String TapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";   

	    // The request returns before the result is known, and the notifier later routes to
	    // onConnectSuccess or onConnectFail.
	    TapjoyConnect.requestTapjoyConnect(context, TapjoyAppID, TapjoySecretKey, connectFlags, new TapjoyConnectNotifier(){
				@Override
				public void connectSuccess() {
					// Proceed with in-app store/promotion
						Tapjoy.onConnectSuccess();
				}

				@Override
				public void connectFail() {
					// Fail connecting to our service; cannot proceed with in-app store/promotion
					Tapjoy.onConnectFail();
				}
	    });
	    
	}
	
	static void onConnectSuccess() {
		Log.i("helloseafood2", "tapjoy connect succeeded." );
		
		m_bTapjoyConnected = true;
		
		// Installed only after a successful connect, so view events raised before that reach no
		// listener from this class.
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier(){

            @Override
            public void viewDidClose(int viewType) {
                // Only a view of type 0 closing reports to native code, while every other view
                // type is just logged.
                if (viewType == 0) {
                	Log.i("helloseafood2", "viewDidClose" );
                	Tapjoy.onCompleteShowOffers();
                }
            }

            @Override
            public void viewDidOpen(int viewType) {
            	Log.i("helloseafood2", "viewDidOpen" );
            }

            @Override
            public void viewWillClose(int viewType) {
            	Log.i("helloseafood2", "viewWillClose" );
            }

            @Override
            public void viewWillOpen(int viewType) {
            	Log.i("helloseafood2", "viewWillOpen" );
            }
            
        });

	}
	
	/**
	 * The flag stays false, so showOffers and getPoints remain no-ops.
	 */
	static void onConnectFail() {
		Log.i("helloseafood2", "tapjoy connect failed." );
	}
	
	public static boolean isConnected() {
		return m_bTapjoyConnected;
	}
	
	public static void showOffers() {
		if( isConnected() == true ) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();	
		}
	}


	public static void getPoints()
	{
		if( isConnected() == true ) {

			// 플레이어의 현재 포인트를 요청한다.	
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier(){
				@Override
				public void getUpdatePointsFailed(String error) {
					Log.i("helloseafood2", "getUpdatePointsFailed: " + error );
				}

				@Override
				public void getUpdatePoints(String currencyName, int pointTotal) {
					Log.i("helloseafood2", "getUpdatePoints:currencyName: " + currencyName );
					Log.i("helloseafood2", "getUpdatePointspointTotal: " + pointTotal );
					
					// A failed query is only logged above, so native code hears back only on
					// success.
					Tapjoy.onCompleteGetPoints(true, pointTotal);
				}

	        });
		}
		
	}
	
		
	public static void spendPoints(int amount)
	{
		// Both the failure and the success path report to native code, unlike getPoints.
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints( amount, new TapjoySpendPointsNotifier(){
	        
	        @Override
	        public void getSpendPointsResponseFailed(String error) {
	        	Log.i("helloseafood2", "getSpendPointsResponseFailed: " + error);
	        	Tapjoy.onCompleteSpendPoints( false, 0 );
	                
	        }

	        @Override
	        public void getSpendPointsResponse(String currencyName, int pointTotal) {
	        	Log.i("helloseafood2", "getSpendPointsResponse:currencyName: " + currencyName);
	        	Log.i("helloseafood2", "getSpendPointsResponse:pointTotal: " + pointTotal);
	              
	            Tapjoy.onCompleteSpendPoints( true, pointTotal );

	        }
	    });
	}
	
	/**
	 * Set on connect success and read through isConnected, and nothing in this class sets it back
	 * to false.
	 */
	public static boolean m_bTapjoyConnected = false;
	
}
