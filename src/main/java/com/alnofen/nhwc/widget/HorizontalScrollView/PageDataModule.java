/*
 * Holds one page's name, item count and view-type list, plus two plain holders for a music home
 * page made of entrance items and titled sites.
 */
package com.alnofen.nhwc.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class PageDataModule {
    public String mPageName;
    public List<String> mUrls;
    public int mCount;
    public List<Integer> mViewTypes;

    /**
     * Keeps the given list itself rather than a copy, and leaves mUrls null.
     */
    public PageDataModule(String pageName,int count, List<Integer> viewTypes) {
        mPageName = pageName;
        mCount = count;
        mViewTypes = viewTypes;
    }


    public static class MUSIC_HOME_PAGE_INFO {

        public String 			cacheDate;
        public List<DataModel.INFO_BASEITEM> entrance;
        public ArrayList<MUSIC_HOME_PAGE_SITE> homePageSite;

    }
    public static class MUSIC_HOME_PAGE_SITE {
        public String 			templateCode;
        public String 			siteCode;
        public String 			title;
        public ArrayList<DataModel.INFO_BASEITEM> homeSiteItem;
    }


}
