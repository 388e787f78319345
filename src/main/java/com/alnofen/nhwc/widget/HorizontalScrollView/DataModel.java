/*
 * Groups plain data holders for sites, subjects, search, recommendations, schedules and program
 * details, each a public static nested class with public fields and no methods. Nothing is
 * validated or derived: counts, flags and lists stay exactly as assigned, so a count need not
 * match its list's size. INFO_BASEITEM is the common item type, reused by the subject,
 * recommendation, hot-recommend and voice-search holders and by PageDataModule's music home page
 * classes. Unset object fields are null and numeric fields zero, except the strings
 * INFO_PROGRAMLIST initializes to empty.
 */
package com.alnofen.nhwc.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class DataModel {
    /**
     * Site type constants; the values skip numbers (2, 6, 7), so a range check such as "between 2
     * and 7" would also accept values that have no constant.
     */
    public static class TYPE_SITE {
        public static final int TYPE_NOTYPE = -1;
        public static final int TYPE_SEARCH = 2;// 搜索
        public static final int TYPE_RETRIEVAL = 6;//检索
        public static final int TYPE_COLLECT = 7;//收藏

    }

    /**
     * 微博信息
     */
    public static class INFO_WEIBO {
        // 名字
        public String personName;
        // 微博内容
        public String content;
        // 微博imgurl
        public String imgUrl;
        // 微博创建时间
        public String time;
        // 是否认证 0.未认证，1.个人认证，2.团队认证
        public int verifiedType;
    }

    /**
     * 专题基本信息
     */
    public static class INFO_SUBJECT {
        public int align;
        // 编号
        public String code;
        // 专题名
        public String name;
        // 专题背景
        public String bgUrl;
        // 专题概述
        public String infomation;
        // 更新时间
        public String time;
        public String weiboUrl;
        // 专题子项
        public ArrayList<INFO_BASEITEM> programList;
        // 专题推荐角标编号
        public String tagIconCode;
        // 专题推荐角标图片地址
        public String tagIconUrl;
        public String title;
        public String keyword;
        //专题海报图
        public String subjectPosterUrl;
        // 专题模板类
        public int subjectMode;
        // 是否缓存
        public boolean storable;

        /**
         * These flags read as false, and listPosY as 0, when never assigned.
         */
        public boolean showScore;
        public boolean showIndex;
        public int listPosY;

        //为1则不是同一专题，隐藏节目数量
        public int isNeedMoreContent;

        /**
         * linkType and linkValue travel as a pair, as they do in INFO_BASEITEM and
         * INFO_RESULT_ITEM; nothing here restricts which linkType values are valid.
         */
        public int linkType;
        public String linkValue;
    }

    public static class INFO_SEARCH_HOTKEY {
        // 专题名
        public String title;
        // 所属专题编号
        public String code;
        // 推荐内容类型
        public String contentType;

    }

    /**
     * Paging description of a program list; every string field except imgUrl starts as an empty
     * string, so those read as empty rather than null when never set.
     */
    public static class INFO_PROGRAMLIST {
        // 所属专题编号
        public String params = "";
        // 总个数
        public int count;
        // 当前页
        public int curPageIndex;
        /**
         * pageSize, pageCount and count are stored independently; nothing here computes pageCount
         * from count and pageSize, so whoever fills the object must keep them consistent.
         */
        public int pageSize;
        public int pageCount;
        public int subAmounts;
        public String title = "";
        public String year = "";
        public String week = "";

        public String imgUrl;
    }

    /**
     * Its nested INFO_SITEITEM shares a simple name with INFO_RETRIVALSITE.INFO_SITEITEM but has
     * more fields, so references need the outer class name to tell them apart.
     */
    public static class INFO_LISTSITE {

        public String siteName;
        public String code;
        public String contentType;
        /**
         * Plain int; no check here ties it to the TYPE_SITE constants.
         */
        public int siteType;
        public String bgImgUrl;
        public ArrayList<INFO_SITEITEM> itemList;

        public static class INFO_SITEITEM {
            public String name;
            public String code;
            public String bgImgUrl;
            public String contentType;
            public String subTitle;
            public int itemType;
            public String templateCode;
        }

    }

    public static class INFO_RECOMMEND {
        // 栏目接口模块名
        public String moduleTitle;
        // 栏目编号
        public String moduleCode;
        /**
         * Declared as List rather than ArrayList, so any List implementation can be assigned.
         */
        public List<INFO_BASEITEM> infoList;
    }

    // 热门推荐数据结构
    public static class INFO_HOT_RECOMMEND {
        /**
         * Long-video items use the shared INFO_BASEITEM type, while keywords are plain strings.
         */
        public List<INFO_BASEITEM> longVideoList;
        public List<String> keywords;
    }

    // 搜索结果数据结构
    public static class INFO_SEARCH_RESULT {
        public String code; // 后台返回
        /**
         * Despite its name, a single INFO_RESULT_PERSON; the individual people are in its
         * itemList.
         */
        public INFO_RESULT_PERSON actorList;
        public ArrayList<INFO_RESULT_TAG> tagList;
        /**
         * Stored flag, not derived from actorList or tagList; it stays false unless set, even when
         * both lists are empty.
         */
        public boolean bResultEmpty;

        public static class INFO_RESULT_TAG {
            public String title; // 返回类型
            public ArrayList<INFO_RESULT_ITEM> programList;
        }

        public static class INFO_RESULT_PERSON {
            public String title; // 返回类型
            public ArrayList<INFO_PERSON_ITEM> itemList;

            public static class INFO_PERSON_ITEM {
                public String high;
                public String imgUrl;
                public String name;

            }
        }

        /**
         * Search hit with people as string lists and score kept as a String, so numeric comparison
         * of scores requires parsing.
         */
        public static class INFO_RESULT_ITEM {
            public String title;
            public ArrayList<String> actors;
            public ArrayList<String> diretctors;
            public String sid;
            public String area;
            public String imgUrl;
            public String high;
            public String score;
            public String iconCode;
            public String iconUrl;
            public String contentType;
            public int linkType;
            public String linkValue;
            public boolean longVideoFlag;//长视频标志
            public String markCode;
            public String markUrl;

        }
    }

    public static class INFO_ASSOCIATE {
        public String searchKey;
        /**
         * num is stored separately from searchList and is not kept equal to its size here.
         */
        public int num;
        public List<INFO_ASSOCIATE_RESULT> searchList;

        public static class INFO_ASSOCIATE_RESULT {
            public String highlight;
            public String title;

        }
    }

    public static class INFO_DAILYRECOMMEND {
        public String recommendDate;
        // 点评类型: 0=无点评,1=跳转专题点评,2=跳转点评页点评
        public int commentType;
        /**
         * Each INFO_COMMENT carries its own statusType, separate from this record's statusType.
         */
        public ArrayList<INFO_COMMENT> comments;
        public String imgUrl;
        // 点评标题
        public String title;
        public String sid;
        // 节目类型
        public String tagCode;
        public String tagUrl;
        // 上架状态
        public int statusType;
        // 发布状态
        public int publishStatusType;

        public static class INFO_COMMENT {
            // 专题 title ； 点评页文本标签
            public String title;
            public String content;
            // 专题 推荐人 ； 点评页 推荐人 标签
            public String author;
            // 上架状态
            public int statusType;

        }
    }

    /**
     * The release date is held both as separate year, month and day strings and as onlineDate;
     * nothing here keeps the two forms in agreement.
     */
    public static class INFO_SCHEDULE {
        public int publishStatusType;
        public int statusType;
        public String title;
        public String sid;
        // 上映月份
        public String onlineMonth;
        // 上映天
        public String onlineDay;
        // 上映年份(备用)
        public String onlineYear;
        public String imgUrl;
        public String tagUrl;
        public String tagCode;
        public String recommendContent;
        // 上映时间
        public String onlineDate;
        // 是为在当前组的第一个
        public int indexFirstInGroup;
        /**
         * A separate boolean from indexFirstInGroup; neither is computed from the other.
         */
        public boolean isHeadInGroup;
    }

    /*
     * 语音搜索结果信息
     */
    public static class INFO_VOICESEARCH {
        // 搜索关键字
        public String searchWord;
        // 检索到的数量
        public int searchCount;
        // 检索到的演员列表
        public ArrayList<INFO_BASEITEM> actorList;
        // 检索到的标签列表
        public ArrayList<INFO_BASEITEM> labelList;
        // 检索到的短视频列表
        public ArrayList<INFO_BASEITEM> shortVideoList;
        // 检索到的长视频列表
        public ArrayList<INFO_BASEITEM> longVideoList;
        // 检索到的文化专题列表
        public ArrayList<INFO_BASEITEM> subjectList;
    }

    /**
     * retrievalTagList is a list of lists of the two-field INFO_SITEITEM below, and sortList holds
     * that same item type.
     */
    public static class INFO_RETRIVALSITE {
        public String siteName;
        // 类型
        public String contentType;
        // 检索code值
        public ArrayList<String> retrievalCode;
        public ArrayList<ArrayList<INFO_SITEITEM>> retrievalTagList;
        public ArrayList<INFO_SITEITEM> sortList;

        public static class INFO_SITEITEM {
            public String name;
            public String code;
        }
    }

    /**
     * 项目基本信息
     */
    public static class INFO_BASEITEM {
        /**
         * 项目类型
         */
        public String contentType;
        // 项目标题
        public String title;
        public String from;
        // 项目id（主键）
        public String sid;
        // 项目封面链接
        public String imgUrl;
        public String imgType;
        // 项目gif图链接
        public String gifUrl;
        public String gifFirstImg;
        // 项目详细描述
        public String information;
        // 项目positionIcon位置 right,left... 供跳转页使用
        public String location;
        // 项目positionicon链接
        public String iconUrl;
        // 项目positionicon尺寸 60*60.... 供跳转页使用
        public String iconSize;
        // 项目子标题
        public String subhead;
        // positionicon枚举编号
        public String iconCode;
        // 时间线
        public String timeLine;
        // 更新时间
        public String updateTime;
        // 项目播放信息
        public String programInfo;
        /**
         * The only boolean in the item; it reads as false when never assigned.
         */
        public boolean isDirector;
        /**
         * A String rather than a boolean, so it holds whatever value the data supplies.
         */
        public String isImgOrGif;
        public int itemType;
        // markCode 角标
        public String markCode;
        public String markUrl;
        // 评分
        public String score;
        public String recInfo;
        /**
         * index, itemType and linkType are ints and read as 0 when never assigned.
         */
        public int index;
        public int linkType;
        public String linkValue;

    }

    /**
     * Full program detail; score, year and episodeCount are strings while duration and isHD are
     * ints, so arithmetic on the string fields requires parsing.
     */
    public static class INFO_DETAIL {
        public String sid;
        public String contentType;
        public String title;
        public String imgUrl;
        public ArrayList<String> labelsDouban;
        public ArrayList<String> labelsUser;
        public String updateInfo;
        public String area;
        public String station;
        public String score;
        public String year;
        public String content;
        public ArrayList<String> actors;
        public ArrayList<String> director;
        public ArrayList<String> tags;
        public ArrayList<INFO_AWARD> awardList;
        public ArrayList<String> stills;

        public String episode;
        // 子集数量
        public String episodeCount;
        public int duration;
        // 影片tag CODE
        public String tagCode;
        public String tagIconCode;
        public String tagIconUrl;
        public int isHD;
        public boolean state;
        public String productCode;
        //VIP标签
        public List<String> vipTags;
        public String productName;
        public String programType;
        public String supplyType;
        public String sourceName;
        public int isTimeItem;
        public String doubanId;

        /**
         * Episodes can be held flat in episodeGroup and grouped through INFO_EPISODEGROUP in
         * monthGroup; the two lists are independent fields.
         */
        public ArrayList<INFO_EPISODE> episodeGroup;
        public ArrayList<INFO_EPISODEGROUP> monthGroup;

        /**
         * Main play sources; trailers are kept in the separate INFO_TRAILER list below.
         */
        public ArrayList<INFO_PLAYURL> playList;

        public ArrayList<INFO_TRAILER> trailerPlayList;

        public boolean quarterFlag;
        public String quarterInfo;
        public boolean trailerType;

        public static class INFO_AWARD {
            public String title;
            public String year;
            public ArrayList<String> detaillist;
        }

        public static class INFO_PLAYURL {
            public String videoId;
            public String playUrl;
            public String sourceName;
            public String source;
            public ArrayList<String> bitList;
            // 片头
            public int headTime;
            // 片尾
            public int tailTime;
        }

        public static class INFO_EPISODEGROUP {
            public ArrayList<INFO_EPISODE> episodeList;
        }

        /**
         * Has the same videoId, playUrl, source, bitList, headTime and tailTime fields as
         * INFO_PLAYURL, plus imgUrl and title, but no sourceName.
         */
        public static class INFO_TRAILER {
            public String videoId;
            public String playUrl;
            public String imgUrl;
            public String title;
            public String source;
            public ArrayList<String> bitList;
            public int headTime;
            public int tailTime;
        }

        public static class INFO_EPISODE {
            public String sid;
            public String contentType;
            public String title;
            public String episode;
            public String imgUrl;
            /**
             * Both default to false; nothing here ensures that only one episode is marked last.
             */
            public boolean isPlayed;
            public boolean isLast;
        }

        public static class INFO_RELCHANNEL {
            public String sid;
            public String startTime;
            public String endTime;
        }
    }

}
