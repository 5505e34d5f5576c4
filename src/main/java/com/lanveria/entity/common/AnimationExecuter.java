/*
 * Starts a view animation and reports its end through an AnimSimpleListener, translating a few
 * small effect codes into animation resources first.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanveria.scmj.R;

/**
 * 给窗口执行进出动画, 动画结束时回调 onAnimationEnd。
 * anim 为 R.anim 资源id, 或活动中心的效果代码(0 移出, 2 淡入, 3 移入), -1 为不执行动画(立即回调)。
 */
public class AnimationExecuter {

    public static void execute(Context context, int anim, View view, AnimSimpleListener listener) {
        switch (anim) {
            case -1:
                // No animation object exists here, so listeners receive null and must tolerate it.
                listener.onAnimationEnd(null);
                return;
            case 0:
                anim = R.anim.acitivity_move_out;
                break;
            case 2:
                anim = R.anim.alpha_in_form_out;
                break;
            case 3:
                anim = R.anim.acitivity_move_in;
                break;
        }
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Stubs the start and repeat hooks, so callers implement only onAnimationEnd.
     */
    public static abstract class AnimSimpleListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
