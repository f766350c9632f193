/*
 * Manages one on-screen EditText overlay for the activity, driven by static calls that may come
 * from any thread. Each view change is posted to the UI thread with runOnUiThread, so the changes
 * run in the order they were called. showTextView must run first to create the field; while no
 * field exists, the other calls do nothing. The field and a shared RelativeLayout live in static
 * fields, and the layout is added to the activity's content only once. getText reads the field
 * directly on the calling thread.
 */
package com.mivevo.helloseafood2;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class TextView 
{
	/**
	 * Last value passed to setVisible. The posted task reads this field rather than its argument,
	 * so when several calls are queued, each one applies the latest value.
	 */
	static boolean m_visible = false;
    /**
     * Added to the activity's content on first use and never removed. removeTextView hides its
     * field but leaves it attached here.
     */
    static RelativeLayout m_layout = null;
    /**
     * Null until the first showTextView task runs, and null again after removeTextView's task.
     */
    static EditText m_textView = null;
    
    public static String getText()
    {
        // With no field this returns an empty string; otherwise it returns the typed content, and
        // a hint from showTextView is not part of it.
        if(m_textView == null)
            return "";
        
        return m_textView.getText().toString();
    }

    public static void removeTextView()
    {
        if(m_textView == null)
            return;
        
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // An earlier call may have removed it since the check above.
                if(m_textView == null)
                    return;
                m_textView.setVisibility(View.GONE);
                // Clearing the reference makes the next showTextView build a fresh field instead
                // of reusing the hidden one.
                m_textView = null;
            }
        });
    }
    
    public static void setText(final String str)
    {
        // Posted like the other view changes, so it follows a pending showTextView. Without a
        // text field it does nothing.
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_textView != null)
                    m_textView.setText(str);
            }
        });
    }
    
    public static void setVisible(final boolean visible)
    {
        // Checked on the caller's thread, so a call made before the first showTextView task has
        // run is dropped.
        if(m_textView == null)
            return;
        
        m_visible = visible;
        
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_visible)
                    m_textView.setVisibility(View.VISIBLE);
                else
                    m_textView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void showTextView(final String text, final boolean hint, final int x, final int y, final int width, final int height, final int maxlines)
    {
        HelloSeafood2.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_textView == null)
                {
                	m_textView = new EditText(HelloSeafood2.getInstance());
                	if(m_layout == null)
                	{
                		m_layout = new RelativeLayout(HelloSeafood2.getInstance());
                		HelloSeafood2.getInstance().addContentView(m_layout, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                	}
                	m_layout.addView(m_textView);
                }
                    
                // Width, height and margins are raw pixels. For example, x=40, y=200, width=300,
                // height=60 gives a box spanning 40..340 across and 200..260 down.
                RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(width,height);
                margin.leftMargin = x;
                margin.topMargin = y;
                m_textView.setGravity(Gravity.TOP);
                
                m_textView.setLayoutParams(margin);
                m_textView.setPadding(0, 0, 0, 0);
                // The size is in scaled pixels, the unit setTextSize uses when none is given.
                m_textView.setTextSize(14);
                m_textView.setBackgroundColor(Color.TRANSPARENT);
                m_textView.setVisibility(View.VISIBLE);
                m_textView.setEnabled(true);
                m_textView.setTextColor(Color.rgb(0, 0, 0));
                m_textView.setHintTextColor(Color.rgb(77, 77, 77));
                
                // In hint mode the text shows greyed in an empty field and goes away once the user
                // types; otherwise it becomes editable content.
                if(hint)
                {
                    m_textView.setText("");
                    m_textView.setHint(text);
                }
                else
                    m_textView.setText(text);
                
                // Rejects input appended at the end once the text exceeds maxlines
                InputFilter oFilter = new InputFilter()
                {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                    {
                        // An empty source is a deletion, which is always allowed; returning null
                        // keeps the change as proposed.
                        if(source.length() == 0)
                            return null;
                        
                        String sInput = source.subSequence(start, end).toString();
                        StringBuffer sBuffer = new StringBuffer(dest);
                        // Only insertions at the very end are checked; edits earlier in the text
                        // pass through unchanged.
                        if(sBuffer.length() == dstart)
                        {
                            sBuffer.append(sInput);
                            // Returning an empty string discards the typed characters, while null
                            // accepts them.
                            if(m_textView.getLineCount() > maxlines)
                                return "";
                            else
                                return null;
                        }
                        
                        return null;
                    }
                };
                // Replaces any earlier filters, so repeated showTextView calls leave one filter
                // that uses the latest maxlines.
                m_textView.setFilters(new  InputFilter[] {oFilter});
            }
        });
    }
    
}
