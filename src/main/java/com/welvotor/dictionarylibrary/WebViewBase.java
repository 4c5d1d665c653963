/*
 * WebView that enables JavaScript and injects a word-selection script into HTML passed to
 * loadDataWithBaseURL. A tap, meaning a touch released without moving past the slop distance,
 * calls the script's selectWordAt at the touch point. The script reports the word to the bridge
 * registered as "TextSelection". Taps select nothing until setSelectionBridge has been called, and
 * long presses are consumed.
 */
package com.welvotor.dictionarylibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.promo.JsBridge;

public class WebViewBase extends WebView {
    private float density = 1.0f;
    private final float touchSlop;
    private boolean touchMoved;
    private JsBridge selectionBridge;

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 20 dp in device pixels, for example 60 px at density 3.
        this.touchSlop = 20 * getResources().getDisplayMetrics().density;

        initSettings();

    }

    /**
     * Divides by densityDpi/160: at 480 dpi the scale is 3, so 300 px becomes 100.
     */
    private float toCssPixels(final float size)
    {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float scale = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return  size / scale;
    }

    private void selectWordAtTouch()
    {

        if(selectionBridge != null)
        {
            // Uses the last ACTION_DOWN point. With density 3 at 480 dpi, x=300 gives
            // toCssPixels(300)=100 divided by toCssPixels(3)=1, which is 100.
            loadUrl("javascript:android.selection.selectWordAt("+toCssPixels(touchDownX)/toCssPixels(density)+","+toCssPixels(touchDownY)/toCssPixels(density)+")");
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    protected void initSettings()
    {
        final Context context = getContext();
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics =   resources.getDisplayMetrics();
        // Replaces the 1.0 default before any touch can reach selectWordAtTouch.
        density = displayMetrics.density;
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);

        setLongClickable(false);
        setOnLongClickListener(new LongPressConsumer(this));
    }
    public void setSelectionBridge(JsBridge selectionBridge) {
        this.selectionBridge = selectionBridge;
        // The name must match window.TextSelection, which the injected script calls.
        addJavascriptInterface(selectionBridge, "TextSelection");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {


        // selectWordAt clears any selection and takes the caret range at the point. A link is
        // followed, and audio, input, select and option elements are ignored. Otherwise it expands
        // the range to a word, skips blank text, reports the word through jsSelectWord, highlights
        // it and clears the highlight after 500 ms. Errors go to jsError.
        String ret = "<script>"
                +"var android={};"
                +"android.selection={},"
                +"android.selection.clearSelected=function(){window.getSelection().removeAllRanges()},"
                +"android.selection.timeoutCallBack=0,"
                +"android.selection.selectWordAt=function(e,o){try{window.clearTimeout(android.selection.timeoutCallBack);var n=window.getSelection();n.removeAllRanges();var t=document.caretRangeFromPoint(e,o),i=document.elementFromPoint(e,o),l='',a=i.nodeName;if('A'==a)l=i.href,window.location.href=l;else if('AUDIO'==a || 'INPUT' == a || 'SELECT' == a|| 'OPTION' == a)return;if(null!=t){t.expand('word');var d=t.toString();if(0==d.trim().length)return;window.TextSelection.jsSelectWord(d),n.addRange(t),android.selection.timeoutCallBack=window.setTimeout(android.selection.clearSelected,500)}}catch(e){console.log(e.message),window.TextSelection.jsError(e.message)}};"
                +"</script>";

        // inject the word selection script into the page head
        int index = -1;
        // The script is inserted right after the six-character "<head>" tag only when that tag
        // occurs past index 0. Otherwise the page loads without it.
        if((index = data.indexOf("<head>"))>0)
        {
            data = data.substring(0,index+6)+ret+data.substring(index+6,data.length());
        }


        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }



    float touchDownX;
    float touchDownY;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                touchMoved = false;

                break;

            case MotionEvent.ACTION_MOVE:

                float dx = event.getX() - touchDownX;
                float dy = event.getY() - touchDownY;

                // keep horizontal swipes inside the web view
                if (Math.abs(dx) > Math.abs(dy) + 20) {
                    requestDisallowInterceptTouchEvent(true);
                }

                float distX = Math.abs(event.getX() - touchDownX);
                float distY = Math.abs(event.getY() - touchDownY);

                // Once set, touchMoved stays true until the next ACTION_DOWN.
                if(distX > touchSlop || distY > touchSlop)
                {
                        touchMoved = true;
                }

                break;

            case MotionEvent.ACTION_UP:


                // Only an unmoved touch counts as a tap that selects a word.
                if(!touchMoved)
                {
                    performClick();
                    return super.onTouchEvent(event);
                }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {


        // Any performClick call, not only a touch, selects at the last stored down point.
        selectWordAtTouch();

        return super.performClick();
    }

}
