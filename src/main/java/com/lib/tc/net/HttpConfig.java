/*
 * Holds two plain mutable settings, a download target file path and a retry count, which start as
 * null and zero until set.
 */
package com.lib.tc.net;

/**
 * HTTP配置
 */
public class HttpConfig {

    private String mFilePath;   //文件路径
    private int mTryTimes;      //重试次数

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public int getTryTimes() {
        return mTryTimes;
    }

    public void setTryTimes(int tryTimes) {
        this.mTryTimes = tryTimes;
    }
}
