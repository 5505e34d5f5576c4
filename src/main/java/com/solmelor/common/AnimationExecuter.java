package com.solmelor.common;

/**
 * 活动中心的动画执行, 同 com.lanveria.entity.common.AnimationExecuter (效果代码见那里)。
 */
public class AnimationExecuter extends com.lanveria.entity.common.AnimationExecuter {
}
