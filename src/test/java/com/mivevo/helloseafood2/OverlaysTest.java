/*
 * Checks the overlays that native code places over the game: the text field that TextView holds
 * and the two web views that Webview holds. Changes made through these calls show only after the
 * main looper runs, so each step is followed by idle before the views are read. Showing, editing,
 * hiding and removing run in turn on the same views, so the steps depend on their order.
 */
package com.mivevo.helloseafood2;

import static com.mivevo.helloseafood2.Start.idle;
import static com.mivevo.helloseafood2.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    @Test
    public void textViewShowsEditsAndRemovesTheTextField() throws InterruptedException {
        launch();
        // The second argument decides whether the text is a hint; the next four become the left
        // and top margins, the width and the height.
        TextView.showTextView("Kim", false, 10, 20, 300, 200, 2);
        idle(0);
        EditText field = TextView.m_textView;
        assertEquals("Kim", TextView.getText());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);

        // With the hint flag set, the field is expected to start empty and show the text as its
        // hint; getText reads whatever is typed.
        TextView.showTextView("Your name", true, 10, 20, 300, 200, 2);
        idle(0);
        assertEquals("", TextView.getText());
        assertEquals("Your name", field.getHint().toString());
        field.append("Lee");
        assertEquals("Lee", TextView.getText());

        // After setText with three lines and 20 ms, appending "d" is expected to change nothing,
        // while inserting "x" at the front is kept.
        TextView.setText("a\nb\nc");
        idle(20);
        field.append("d");
        assertEquals("a\nb\nc", TextView.getText());
        field.getText().insert(0, "x");
        assertEquals("xa\nb\nc", TextView.getText());

        // Hiding leaves the field INVISIBLE; removing makes it GONE and clears its text.
        TextView.setVisible(false);
        idle(0);
        assertEquals(View.INVISIBLE, field.getVisibility());
        TextView.removeTextView();
        idle(0);
        assertEquals(View.GONE, field.getVisibility());
        assertEquals("", TextView.getText());

        // Calls from another thread, as the game thread makes them, must still reach the field.
        // The join ensures both calls are made before the looper runs.
        Thread game = new Thread(() -> {
            TextView.showTextView("", false, 10, 20, 300, 200, 2);
            TextView.setText("Park");
        });
        game.start();
        game.join();
        idle(0);
        assertEquals("Park", TextView.getText());
    }

    @Test
    public void webviewsLoadPagesAndHide() {
        launch();
        // An empty html argument loads the url; an empty url with html loads that html into the
        // same first view.
        Webview.showWebview("https://www.example.com/notice", "", 0, 0, 400, 300);
        idle(0);
        WebView first = Webview.m_webview;
        assertEquals("https://www.example.com/notice", shadowOf(first).getLastLoadedUrl());
        Webview.showWebview("", "<p>50% off #1 고등어</p>", 0, 0, 400, 300);
        idle(0);
        assertEquals("<p>50% off #1 고등어</p>", shadowOf(first).getLastLoadDataWithBaseURL().data);

        // The second web view is a different WebView from the first and has its own visibility.
        Webview.showWebview2("https://www.example.com/event", "", 0, 0, 400, 300);
        idle(0);
        assertNotSame(first, Webview.m_webview2);
        assertEquals("https://www.example.com/event", shadowOf(Webview.m_webview2).getLastLoadedUrl());
        Webview.setWebviewVisibility2(false);
        Webview.setWebviewVisibility(false);
        idle(0);
        assertEquals(View.INVISIBLE, Webview.m_webview2.getVisibility());
        assertEquals(View.INVISIBLE, first.getVisibility());
        Webview.setWebviewVisibility(true);
        idle(0);
        assertEquals(View.VISIBLE, first.getVisibility());
        // Removing the first view is expected to leave it INVISIBLE rather than GONE.
        Webview.removeWebview();
        Webview.removeWebview2();
        idle(0);
        assertEquals(View.INVISIBLE, first.getVisibility());

        // On a display 1920 dp wide at mdpi, getScale(400) is expected to give 174.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w1920dp-h1080dp-mdpi");
        assertEquals(174, Webview.getScale(400));
    }
}
