/*
 * Holds a word bank as a list of named categories, each with its own word list; there are no
 * setters, so fields stay null unless reflection fills them.
 */
package com.alnofen.nhwc.bean.thesaurus;

import java.util.List;

public class Thesaurus {
    private List<TypeListBean> typeList;

    public List<TypeListBean> getTypeList() {
        return typeList;
    }

    public static class TypeListBean {
        private String name;
        private List<String> wordList;

        public String getName() {
            return name;
        }

        public List<String> getWordList() {
            return wordList;
        }
    }
}
