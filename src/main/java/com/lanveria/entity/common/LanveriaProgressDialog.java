/*
 * Loading dialog that shows an animated image, a tip line and a cancel button. The static show
 * builds a titleless dialog that the platform cannot cancel; onCreate inflates the layout, sets
 * the text and starts the animation on pre-draw. The back key and the cancel button both close it,
 * but only the back key runs the cancel callback. show and dismiss act only while the weakly held
 * activity is still alive and not finishing, so the window is never added to or removed from an
 * activity that is gone.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.scmj.R;

import java.lang.ref.WeakReference;

public class LanveriaProgressDialog extends AlertDialog implements View.OnClickListener {

    private View view;

    /**
     * Callback run only when the back key closes the dialog; the cancel button path in onClick
     * does not call it.
     */
    public interface onCancelListener {
        public void onCancel();
    }
    private CharSequence mTitle;
    private ImageView mImageView;
    private TextView mTipsView;
    private AnimationDrawable animation;
    /**
     * Null means no callback is run.
     */
    private onCancelListener listener = null;

    private Button loadingCancel;

    public void setOnCancelListener(onCancelListener listener) {
        this.listener = listener;
    }

    /**
     * show and dismiss both read this reference before touching the window.
     */
    private WeakReference<Activity> weaker; // 防止内存泄漏

    public LanveriaProgressDialog(Activity activity) {
        super(activity);
        weaker = new WeakReference<Activity>(activity);
    }

    /**
     * With the one-argument constructor mTitle stays null, and onCreate then falls back to the
     * default text.
     */
    public LanveriaProgressDialog(Activity activity, CharSequence title) {
        super(activity);
        mTitle = title;
        weaker = new WeakReference<Activity>(activity);
    }

    /**
     * mTitle is set before show() because the first show() runs onCreate, which reads it. The two
     * cancel flags stop the platform closing the dialog; the back key is still handled by
     * onKeyDown.
     */
    public static LanveriaProgressDialog show(Activity activity, CharSequence title) {
        final LanveriaProgressDialog dialog = new LanveriaProgressDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.mTitle = title;
        dialog.show();
        return dialog;
    }

    @Override
    public void dismiss() {
        // Does nothing when the activity is gone, finishing or the dialog is not showing, so
        // repeated calls are harmless.
        if (weaker.get() != null && !weaker.get().isFinishing() && super.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        cancelRequest();
        dismiss();
    }

    private void cancelRequest() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Resources resources = getContext().getResources();

        view = inflater.inflate(com.lanveria.scmj.R.layout.load_resource, null);
        mImageView = (ImageView) view.findViewById(com.lanveria.scmj.R.id.loading_ani);
        mTipsView = (TextView) view.findViewById(com.lanveria.scmj.R.id.tips_content);
        loadingCancel = ((Button) view.findViewById(com.lanveria.scmj.R.id.loading_cancel));

        // A null or empty title is replaced with the default loading text.
        if (mTitle == null || "".equals(mTitle)) {
            mTitle = "加载中...";
        }

        setContentView(view);
        mTipsView.setText(mTitle);
        // Kept so onStop can stop it. The drawable in the layout's image view must be an
        // AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) mImageView.getDrawable();
        loadingCancel.setOnClickListener(this);

        // The listener stays registered and calls start on every pre-draw pass. Returning true
        // lets each draw go ahead.
        mImageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        AnimationDrawable animation = (AnimationDrawable) mImageView.getDrawable();
                        animation.start();
                        return true;
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first press, not key auto-repeat. The event is
        // consumed by returning true.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelRequest();
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * mImageView is set in onCreate, so this assumes the dialog was created before it stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (animation != null) {
            animation.stop();
        }
        mImageView.setAnimation(null);
    }

    @Override
    public void show() {
        // Skips showing when the activity is null or finishing.
        if(weaker.get() != null && !weaker.get().isFinishing()) {
            super.show();
        }
    }

    /**
     * Needs onCreate to have run, since all four views are null before it. GONE also frees the
     * space the views take up.
     */
    public void setVisible(boolean isvisible) {
        this.view.setVisibility(isvisible ? View.VISIBLE : View.GONE);
        this.mImageView.setVisibility(isvisible ? View.VISIBLE : View.GONE);
        this.mTipsView.setVisibility(isvisible ? View.VISIBLE : View.GONE);
        this.loadingCancel.setVisibility(isvisible ? View.VISIBLE : View.GONE);
    }

}
