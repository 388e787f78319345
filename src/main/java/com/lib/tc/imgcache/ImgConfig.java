/*
 * Immutable image-cache settings built through the nested Builder. Each setter stores one value
 * and returns the builder for chaining, and build copies all five values into a new ImgConfig, so
 * later builder changes do not affect it. Values never set stay 0 or false. ImgManager reads them:
 * the two sizes and the disk flag go into the loader configuration, and the memory flag goes into
 * every display option it builds.
 */
package com.lib.tc.imgcache;

/**
 * 图片缓存配置：圆角、磁盘与内存缓存大小、是否缓存
 */
public class ImgConfig {

	private int mRoundPixels;
	private int mDiscCacheSize;
	private int mMemoryCacheSize;
	private boolean mCacheOnDisc;
	private boolean mCacheInMemory;

	public static class Builder {
		private int mRoundPixels;
		private int mDiscCacheSize;
		private int mMemoryCacheSize;
		private boolean mCacheOnDisc;
		private boolean mCacheInMemory;

		public Builder roundPixels(int roundPixels) {
			mRoundPixels = roundPixels;
			return this;
		}

		public Builder discCacheSize(int discCacheSize) {
			mDiscCacheSize = discCacheSize;
			return this;
		}

		public Builder memoryCacheSize(int memoryCacheSize) {
			mMemoryCacheSize = memoryCacheSize;
			return this;
		}

		public Builder cacheOnDisc(boolean cacheOnDisc) {
			mCacheOnDisc = cacheOnDisc;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			mCacheInMemory = cacheInMemory;
			return this;
		}

		public ImgConfig build() {
			return new ImgConfig(this);
		}
	}

	/**
	 * Copies field by field, so one builder can be reused to build further configs.
	 */
	private ImgConfig(Builder builder) {
		mRoundPixels = builder.mRoundPixels;
		mDiscCacheSize = builder.mDiscCacheSize;
		mMemoryCacheSize = builder.mMemoryCacheSize;
		mCacheOnDisc = builder.mCacheOnDisc;
		mCacheInMemory = builder.mCacheInMemory;
	}

	public int getRoundPixels() {
		return mRoundPixels;
	}

	public int getDiscCacheSize() {
		return mDiscCacheSize;
	}

	public int getMemoryCacheSize() {
		return mMemoryCacheSize;
	}

	public boolean isCacheOnDisc() {
		return mCacheOnDisc;
	}

	public boolean isCacheInMemory() {
		return mCacheInMemory;
	}
}
