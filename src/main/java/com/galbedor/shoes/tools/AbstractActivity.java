/*
 * Base activity that subclasses extend for shared UI helpers: an alert dialog with optional yes/no
 * buttons, immersive full-screen toggling, soft keyboard show and hide, a centered custom toast,
 * and Firebase Analytics event logging. onCreate snapshots the decor view's starting system UI
 * flags so showSystemUI can restore exactly that state after hideSystemUI. Subclasses must
 * implement initialize and installEvent.
 */
package com.galbedor.shoes.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galbedor.shoes.R;
import com.galbedor.shoes.tools.utils.UtilsString;

public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Snapshot taken in onCreate, before any hideSystemUI call, and used as the restore target by
     * showSystemUI.
     */
    protected int originSystemUiVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

    }

    protected abstract void initialize() throws Exception;
    protected abstract void installEvent();

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 메시지 다이얼로그 생성
     * @param title
     * @param message
     */
    public void showDialog(String title, String message, boolean cancelable,
                           String yes, final DialogInterface.OnClickListener yesListener,
                           String no, final DialogInterface.OnClickListener noListener){

        AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.MyDialogTheme );

        ad.setTitle( title )
                .setMessage(message);


        // Each button is added only when its label is non-empty, so an empty label leaves that
        // button off the dialog.
        if( UtilsString.isNotEmpty( yes ) ) {
            ad.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The wrapper dismisses the dialog first and only then calls the caller's
                    // listener, which may be null.
                    dialogInterface.dismiss();
                    if( yesListener != null )
                        yesListener.onClick(dialogInterface, i);
                }
            });
        }

        if( UtilsString.isNotEmpty( no ) ) {
            ad.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if( noListener != null )
                        noListener.onClick(dialogInterface, i);
                }
            });

        }

        ad.setCancelable(cancelable);

        // 메시지형식의 다이어로그 생성한다.
        AlertDialog alert = ad.create();
        alert.show();
    }

    protected void hideSystemUI() {
        // Immersive mode plus hide-navigation and fullscreen hides both bars, while the LAYOUT_*
        // flags lay content out as if the bars were absent, so it does not resize when they
        // reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }


    protected void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                originSystemUiVisibility
        );
    }


    protected void showKeyboard() {
        View view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    protected void hideKeyboard() {
        // The hide runs 200 ms later on a Handler bound to the calling thread's looper, after
        // whatever is already queued there; the calling thread must have a Looper or the Handler
        // constructor throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = getWindow().getDecorView();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 200);
    }

    public void logEvent(String title, String content) {
        // An empty title or content logs nothing; content over 100 characters is cut to its first
        // 100, so a 150-character string keeps indices 0 to 99.
        if( UtilsString.isEmpty( title ) )
            return;

        if( UtilsString.isEmpty( content ) )
            return;

        if( content.length() > 100 ) {
            content = content.substring(0, 100);
        }

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        // Adds a millisecond-precision timestamp next to the content.
        bundle.putString("createdAt", UtilsString.dateFormatString("yyyy-MM-dd HH:mm:ss SSS"));
        // The event name is prefixed, so title "login" becomes "galbedor_login".
        FirebaseAnalytics.getInstance(this).logEvent("galbedor_" + title, bundle);
    }

    public interface LoadListener {
        void onLoaded();
    }

    public void showToast( String msg ) {
        showToast( msg, Toast.LENGTH_LONG );
    }

    public void showToast( String msg, int length ) {
        // If this activity's layout has no toast_design_root view, findViewById returns null and
        // the layout is inflated without a parent.
        View layout = getLayoutInflater().inflate(R.layout.layout_toast, (ViewGroup)findViewById(R.id.toast_design_root));

        // set a message
        TextView textToast = layout.findViewById(R.id.TextView_toast_design);
        textToast.setText( msg );

        // The toast uses the application context, so it does not hold a reference to this
        // activity.
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(length);
        toast.setView(layout);

        toast.show();
    }

}
