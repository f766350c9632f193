/*
 * Shows up to two independent WebView overlays, each with its own static view, layout and
 * visibility flag, so the second set of methods mirrors the first. The show methods create their
 * view on the UI thread on first use, position it by pixel margins, set an initial zoom from
 * getScale, and load either a URL or an inline HTML string. The remove and visibility methods only
 * change the visibility of a view that already exists. Every change is posted with runOnUiThread,
 * so the changes run in call order.
 */
package com.mivevo.helloseafood2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Webview 
{
	/**
	 * Latest value passed to setWebviewVisibility; the posted task reads it when it runs, so
	 * queued calls all apply the last value.
	 */
	static boolean m_visible = false;
	/**
	 * Same role as m_visible, for the second view.
	 */
	static boolean m_visible2 = false;

	/**
	 * Each view gets its own layout, added to the activity's content the first time that view is
	 * shown.
	 */
	static RelativeLayout m_layout = null;
	static RelativeLayout m_layout2 = null;

    /**
     * Created lazily by showWebview and never cleared, so removeWebview only hides it and a later
     * show reuses the same view.
     */
    static WebView m_webview = null;
    static WebView m_webview2 = null;
    
    
    public static int getScale(int thisWidth)
    {
    	// Reads the size of the default display in pixels.
    	WindowManager wm = (WindowManager) Cocos2dxActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();

    	Point size = new Point();

    	// Display.getSize is missing on old platform versions; the NoSuchMethodError fallback uses
    	// the older getWidth and getHeight calls.
    	try{
    	    display.getSize(size);
    	}catch (java.lang.NoSuchMethodError ignore){
    	    size.x = display.getWidth();
    	    size.y = display.getHeight();
    	}
    	
    	Log.i("helloseafood2", "getScale. size.x is " + size.x);

    	// Scale in percent of the screen width relative to a 1100px reference width
    	int referenceWidth = 1100;
    	// Multiplying before dividing keeps integer precision. A 1080px-wide screen gives 108000 /
    	// 1100 = 98, and a 2200px-wide screen gives 200.
    	int ret = size.x * 100;
    	ret /= referenceWidth;
    	
    	Log.i("helloseafood2", "val is " + ret);

    	// The value is a percentage for WebView.setInitialScale, so 98 starts the page at 98
    	// percent zoom.
    	return ret;
    }

    public static void removeWebview()
    {
        // A view that was never shown has nothing to hide, so the call is dropped before posting.
        if(m_webview == null)
            return;
        
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// INVISIBLE keeps the view's place in the layout and its loaded page, ready for
            	// setWebviewVisibility or showWebview to show it again.
            	m_webview.setVisibility(View.INVISIBLE);
            	Log.i("helloseafood2", "removeWebview");
            }
        });
    }

    public static void removeWebview2()
    {
        if(m_webview2 == null)
            return;
        
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Hides only the second view; the first is unaffected.
            	m_webview2.setVisibility(View.INVISIBLE);
            	Log.i("helloseafood2", "removeWebview2");
            }
        });
    }

    public static void setWebviewVisibility(final boolean visible)
    {
        // Checked on the calling thread, so calls made before the first showWebview task has run
        // are ignored.
        if(m_webview == null)
            return;
        
        m_visible = visible;
        
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_visible)
                	m_webview.setVisibility(View.VISIBLE);
                else
                	m_webview.setVisibility(View.INVISIBLE);
                
                Log.i("helloseafood2", "setWebviewVisibility. m_visible is " + m_visible);
            }
        });
    }

    public static void setWebviewVisibility2(final boolean visible2)
    {
        // Checked on the calling thread, so calls made before the first showWebview2 task has run
        // are ignored.
        if(m_webview2 == null)
            return;
        
        m_visible2 = visible2;
        
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_visible2)
                	m_webview2.setVisibility(View.VISIBLE);
                else
                	m_webview2.setVisibility(View.INVISIBLE);
                
                Log.i("helloseafood2", "setWebviewVisibility2. m_visible2 is " + m_visible2);
            }
        });
    }
    
    public static void showWebview(final String url, final String html, final int x, final int y, final int width, final int height)
    {
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		if(m_webview == null)
        		{
        			m_webview = new WebView(HelloSeafood2.getInstance());
        			// The view takes no focus, and the transparent background shows what lies
        			// behind wherever the page draws nothing.
        			m_webview.setFocusable(false);
        			m_webview.setBackgroundColor(Color.TRANSPARENT);


        			if(m_layout == null)
        			{
        				m_layout = new RelativeLayout(HelloSeafood2.getInstance());
        				HelloSeafood2.getInstance().addContentView(m_layout, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        			}
                	m_layout.addView(m_webview);
        		}
        		
        		// The zoom is recomputed on every show, so it follows the current display width.
        		int scale = getScale(width);
        		m_webview.setInitialScale(scale);
        		
        		m_webview.setVisibility(View.VISIBLE);
        		
               	// Sets the pixel size and top-left offset inside the layout; each show call can
               	// move or resize the existing view.
               	RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(width,height);
               	margin.leftMargin = x;
               	margin.topMargin = y;
                m_webview.setLayoutParams(margin);
                // JavaScript is enabled and the cache, including disk files, is cleared before
                // each load, so the page is fetched anew.
                m_webview.getSettings().setJavaScriptEnabled(true);
                m_webview.clearCache(true);

                // Any exception from loading is caught and ignored, leaving the view shown with
                // whatever it held before.
                try
                {
					// A non-empty url takes priority. Otherwise html is loaded as UTF-8 text/html
					// with no base URL, so relative links in it have nothing to resolve against.
					if(url != null && url.length() > 0)
					{
               			m_webview.loadUrl(url);
					}
					else
						m_webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
				catch (Exception ex)
				{   
				}
        	}
        });
    }


    public static void showWebview2(final String url, final String html, final int x, final int y, final int width, final int height)
    {
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		// Same steps as showWebview, applied to the second view and its own layout, so
        		// both overlays can be on screen at once.
        		if(m_webview2 == null)
        		{
        			m_webview2 = new WebView(HelloSeafood2.getInstance());
        			m_webview2.setFocusable(false);
        			m_webview2.setBackgroundColor(Color.TRANSPARENT);


        			if(m_layout2 == null)
        			{
        				m_layout2 = new RelativeLayout(HelloSeafood2.getInstance());
        				HelloSeafood2.getInstance().addContentView(m_layout2, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        			}
                	m_layout2.addView(m_webview2);
        		}
        		
        		// Both views take their zoom from getScale, so they start at the same scale.
        		int scale = getScale(width);
        		m_webview2.setInitialScale(scale);
        		
        		m_webview2.setVisibility(View.VISIBLE);
        		
               	RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(width,height);
               	margin.leftMargin = x;
               	margin.topMargin = y;
                m_webview2.setLayoutParams(margin);
                m_webview2.getSettings().setJavaScriptEnabled(true);
                m_webview2.clearCache(true);

                try
                {
					// A non-empty url is loaded; otherwise the html string is shown the same way
					// as in showWebview.
					if(url != null && url.length() > 0)
					{
               			m_webview2.loadUrl(url);
					}
					else
						m_webview2.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
				catch (Exception ex)
				{   
				}
        	}
        });
    }

}
