/*
 * Wraps the global Universal Image Loader. init keeps the ImgConfig and configures the loader with
 * its cache sizes and default display options, and getLocalImageOptions builds options for local
 * images. Both go through getOptions, which reads the stored config, so init should run first;
 * before init, memory caching defaults to on.
 */
package com.lib.tc.imgcache;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片缓存管理：按ImgConfig初始化Universal Image Loader，并给出显示参数
 */
public class ImgManager {

	private static ImgManager mInstance = null;
	private ImgConfig mConfig;

	private ImgManager() {
	}

	public static synchronized ImgManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImgManager();
		}
		return mInstance;
	}

	public void init(Context context, ImgConfig config) {
		// Stored before getOptions runs below, so the default options already use the config's
		// memory flag.
		mConfig = config;
		// The application context is passed so the loader keeps no reference to an Activity;
		// resource id 0 for the three placeholders means no placeholder is shown.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.memoryCacheSize(config.getMemoryCacheSize())
				.diskCacheSize(config.getDiscCacheSize())
				.defaultDisplayImageOptions(getOptions(0, 0, 0, config.getRoundPixels(), config.isCacheOnDisc()))
				.build();
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * 本地图片（drawable://、file://）的显示参数，本地图片不再写入磁盘缓存
	 * @param loadingRes 加载中显示的图片
	 * @param emptyRes 地址为空时显示的图片
	 * @param failRes 加载失败时显示的图片
	 * @param roundPixels 圆角半径
	 */
	public DisplayImageOptions getLocalImageOptions(int loadingRes, int emptyRes, int failRes, int roundPixels) {
		return getOptions(loadingRes, emptyRes, failRes, roundPixels, false);
	}

	private DisplayImageOptions getOptions(int loadingRes, int emptyRes, int failRes, int roundPixels, boolean cacheOnDisc) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(mConfig == null || mConfig.isCacheInMemory())
				.cacheOnDisk(cacheOnDisc)
				.displayer(new RoundedBitmapDisplayer(roundPixels))
				.build();
	}
}
