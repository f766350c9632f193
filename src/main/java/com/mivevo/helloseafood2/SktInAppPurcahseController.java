/*
 * Starts in-app payments through the IapPlugin library and reports each outcome to
 * InAppPurchaseController.onCompleteTransaction. Init creates the plugin on the UI thread.
 * startTransaction then maps the app's item code to a store product code, sends the payment
 * request, and handles both the immediate request result and the asynchronous response. A response
 * with result code "0000" counts as success and reports the stored transaction id with the receipt
 * and store txid; each failure reports false with a Korean and an English message.
 */
package com.mivevo.helloseafood2;

import android.os.Bundle;
import android.util.Log;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public class SktInAppPurcahseController {
	/**
	 * Set only by Init, and only once its posted runnable has run. startTransaction dereferences
	 * it, so Init must have run first.
	 */
	public static IapPlugin mPlugin;
	
	public static final String APPID = "YOUR_SKT_APP_ID";	// Skt App ID
    /**
     * Shared across calls: each startTransaction overwrites it, and the success path reports
     * whatever value it holds when the response arrives.
     */
    public static String m_transactionId;								// transction id from server
    
    /**
     * Store product codes, matched by index to itemCode2; both arrays must keep the same length
     * and order.
     */
    public static final String[] m_item_code = {
    	  "0910031592",
    	  "0910031593",
    	  "0910031594",
    	  "0910031595",
    	  "0910031596",
    	  "0910031597",
    	  "0910031598",
    	  "0910031599",
    	  "0910031600"
    	};
    
    public static final String[] itemCode2 =
    	{  "gariby_100", "gariby_200", "gariby_300", "gariby_500_2", "gariby_1000", "gariby_2000", "gariby_3000", "gariby_5000", "gariby_10000" };
    	
    

    public static void Init() {
    	HelloSeafood2.getInstance().runOnUiThread(new Runnable(){
			public void run() {
				mPlugin = IapPlugin.getPlugin(HelloSeafood2.getInstance(), "release");
			}
    	});
	}
	
    public static void startTransaction(String itemCode, String transactionId) {
		Log.i("helloseafood2", "startTransaction called. itemCode is " + itemCode);
		
		// Index of itemCode in itemCode2. For example, gariby_300 gives 2 and so m_item_code[2].
		// An unknown code keeps 0 and is charged as the first product.
		int requestCode = 0;
    	for(int i = 0; i < itemCode2.length; i++) {
			if(itemCode.equals(itemCode2[i])) {
				requestCode = i;
				break;
			}
    	}
    	
    	m_transactionId = transactionId;
    	
    	// Parameter 확인
    	//		appid 결제공통 App ID
    	//		tid 결제 Transaction ID
    	//		product_id 상품코드
    	//		api_version API Version
    	
    	String parameter = "appid=" + APPID + "&product_id=" + m_item_code[requestCode] + "&api_version=2" + "&tid=" + transactionId;
    	Log.i("helloseafood2", "parameter is " + parameter);
    	
    	// 결제 요청
    	Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {
    	    
	    	 @Override
	    	 public void onError(String code, String message, String detailMessage) {
	    	 }
	    	 @Override
	    	 public void onResponse(IapResponse data) {
	    	      /* 응답 결과를 전달 받는다. */
	    	      /* data.getContentToString() 를 통해 응답 결과를 확인 */
	    	   
	    		 // response from server
	    	      if (data != null && data.getContentLength() > 0) {
	    		     // The content is parsed by the library's converter. A null result, a missing
	    		     // body and any code other than "0000" each report failure, the last with the
	    		     // server's own message.
	    		     Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
	    		     String responseString = data.getContentToString();
	    		     Log.i("helloseafood2", "responseString: " + responseString);
	    		     
	    		     if( response == null ) {
	    		    	 InAppPurchaseController.onCompleteTransaction( false, null, null, null, null, "결제가 취소되었거나 실패하였습니다."
															 , "Payment was cacelled or failed."
															 );
						 
					} else if( response.result.code.equals( "0000" ) ) {
				         String receipt = response.result.receipt;
				         String txid = response.result.txid;
				         
				         Log.i("helloseafood2", "receipt: " + receipt);
				         Log.i("helloseafood2", "transaction id: " + txid);
				         
				         InAppPurchaseController.onCompleteTransaction(true, m_transactionId, null, receipt, txid, null, null);
					}				         
					else {
						/** errors */
						InAppPurchaseController.onCompleteTransaction( false, null, null, null, null, response.result.message
																	 , "Payment was cacelled or failed."
																	 );
	    		     }	    		     
	    	  	} 
	    	  	else {
	    	  		InAppPurchaseController.onCompleteTransaction( false, null, null, null, null, "결제가 취소되었거나 실패하였습니다."
																 , "Payment was cacelled or failed."
																 );
	    	  	}
	    	       	          
	   	 }
	 });

   	// process info
   	if( req == null ) {
   		InAppPurchaseController.onCompleteTransaction( false, null, null, null, null, "결제가 취소되었거나 실패하였습니다."
				 									 , "Payment was cacelled or failed."
				 									 );
	}
	else {
	    // Checked apart from the callback: a null Bundle or an empty req.id reports failure at
	    // once, and otherwise the outcome is left to onResponse.
	    String requestId = req.getString( "req.id" );
	    
	    if( ( requestId == null ) || (requestId.length() == 0) ) {
	    	InAppPurchaseController.onCompleteTransaction( false, null, null, null, null, "결제가 취소되었거나 실패하였습니다."
				 										 , "Payment was cacelled or failed."
				 										 );
	    }	
	    else {
	    	Log.i("helloseafood2", "startTransaction finished.");
	    }
	}
   		    	
    	
    }
    
    public static void finishTransaction() {
    	
    }
}
