package com.brivirel.sleep.retrofit.https;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 配置，注解处理器据此在本包生成 GlideApp
 */
@GlideModule
public final class SleepGlideModule extends AppGlideModule {
}
