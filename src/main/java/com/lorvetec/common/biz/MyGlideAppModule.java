/*
 * Makes Glide fetch network images (GlideUrl to InputStream) through an OkHttp client with
 * 10-second read, connect and write timeouts.
 */
package com.lorvetec.common.biz;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Glide模块：使用自定义超时时间的OkHttp3加载网络图片
 */
public class MyGlideAppModule extends AppGlideModule {

	   @Override
	    public void registerComponents(Context context, Glide glide, Registry registry) {

	        //创建自己的OkHttpClient，指定读取、连接、写入超时时间
		       OkHttpClient okHttpClient = new OkHttpClient.Builder()
		               .readTimeout(10, TimeUnit.SECONDS)
		               .connectTimeout(10, TimeUnit.SECONDS)
		               .writeTimeout(10, TimeUnit.SECONDS)
		               .build();

	        // Registry.replace removes the loaders already registered for GlideUrl to InputStream
	        // and installs this factory, so every such load uses the client built above.
	        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
	        //在Glide的Registry中注册使用自定义OkHttpClient的加载器
	        glide.getRegistry().replace(GlideUrl.class, InputStream.class, factory);
	    }
}
