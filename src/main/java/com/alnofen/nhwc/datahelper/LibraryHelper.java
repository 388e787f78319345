/*
 * Loads a word library as JSON text, parses it with Gson into a Thesaurus, finds the word list for
 * a chosen category and draws up to 100 random words from it. A copy on external storage is used
 * if present; otherwise the bundled asset is read. The Gson, Random and Context are static and
 * shared, and getInstance sets them, so it must be called before getLibrary, and each call
 * replaces them.
 */
package com.alnofen.nhwc.datahelper;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.alnofen.nhwc.bean.thesaurus.Thesaurus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LibraryHelper {
    private static Gson sGson;
    /**
     * Application context set by getInstance; null until then.
     */
    private static Context sContext;
    private static Random sRandom;

    public enum ThesaurusLibrary {
        DAZAHUI, HUANLEJUHUIKA,QINZI,CHIHUO,MAIBA,PEIBANFUMU,LOVEMOVIE,MINGRENTANG,EIGHT,ACTTING,NINE
    }
    private static LibraryHelper sDataHelper=new LibraryHelper();
    private LibraryHelper(){

    }

    /**
     * Always returns the same eagerly created instance, but creates a new Random and Gson on every
     * call.
     */
    public static LibraryHelper getInstance(Context ctx){
        sRandom=new Random();
        sGson=new Gson();
        sContext=ctx.getApplicationContext();
        return sDataHelper;
    }


    /**
     * Joins lines with no separator between them, so lines "{" and "}" become "{}"; any exception
     * is printed and gives an empty string.
     */
    public String getFromAssets(String fileName){
        System.out.println("gyz getFromAssets");
        String result="";
        try (InputStreamReader inputReader = new InputStreamReader(sContext.getResources().getAssets().open(fileName) )) {
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";

            while((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
    /**
     * Same reading rule as getFromAssets, but from a file at the root of external storage.
     */
    private String getFromExternal(String fileName){
        System.out.println("gyz FromExternal");
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader(new FileInputStream(Environment.getExternalStorageDirectory()+File.separator+fileName))) {
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            while((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }


    /**
     * 按照标题（词库类型）读取词库，并从中随机取出100个词
     * @param library 词库标识
     * @return 随机取出的词
     */
    public ArrayList<String> getLibrary(ThesaurusLibrary library) {
        ArrayList<String> cardConstants = new ArrayList<String>();
        List<String> cardConList = null;
        Thesaurus thesaurus;
        // When the external file exists it takes precedence over the asset of the same name.
        File usb=new File(Environment.getExternalStorageDirectory()+File.separator+Constant.APK_NAME+".txt");
        if (!usb.exists()){
            thesaurus= sGson.fromJson(getFromAssets(Constant.APK_NAME+".txt"),Thesaurus.class);
        }else {
            thesaurus= sGson.fromJson(getFromExternal(Constant.APK_NAME+".txt"),Thesaurus.class);
        }
        List<Thesaurus.TypeListBean> typeList =thesaurus.getTypeList();
        String typesName = null;

        // Maps each enum constant to the type name stored in the JSON; all eleven constants have a
        // case.
        switch (library) {
            case EIGHT:
                typesName="balinghou";
                break;
            case NINE:
                typesName="jiulinghou";
                break;
            case ACTTING:
                typesName="biaoyandaren";
                break;
            case DAZAHUI:
                typesName="kuaisukaicai";
                break;
            case HUANLEJUHUIKA:
                typesName="huanjushike";
                break;
            case LOVEMOVIE:
                typesName="dianyingdaren";
                break;
            case QINZI:
                typesName="qinzishike";
                break;
            case MINGRENTANG:
                typesName="mingrentang";
                break;
            case CHIHUO:
                typesName="woshichihuo";
                break;
            case MAIBA:
                typesName="kgezhiwang";
                break;
            case PEIBANFUMU:
                typesName="peibanfumu";
                break;
            default:
                break;
        }
        // Takes the word list of the first entry whose name matches.
        for (Thesaurus.TypeListBean item:typeList){
            String wordType=item.getName();
            if (wordType.equals(typesName)){
                cardConList=item.getWordList();
                break;
            }
        }
        // 一次装载100个，不足100个则全部装载
        for (int i = 0; i < 100 && !cardConList.isEmpty(); i++) {
            int size = cardConList.size();
            // nextInt(size) yields an index from 0 to size minus 1, and size is re-read each pass
            // after the previous removal.
            cardConstants.add(cardConList.remove(sRandom.nextInt(size)));
        }
        System.out.println("actting"+cardConstants.size());
        return cardConstants;
    }
}
