/*
 * Holds an upgrade reply: a data object with the version, the update notes and the file path;
 * there are no setters, so every field stays null unless reflection fills it.
 */
package com.alnofen.nhwc.bean;

public class ApkUpdateInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String apkVersion;
        private String newContent;
        private String filePath;

        public String getApkVersion() {
            return apkVersion;
        }

        public String getNewContent() {
            return newContent;
        }

        public String getFilePath() {
            return filePath;
        }
    }
}
