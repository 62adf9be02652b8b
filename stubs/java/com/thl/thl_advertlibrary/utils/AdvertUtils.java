/*
 * Stand-in for the advert lookup of the outside ad library com.thl.thl_advertlibrary.
 * No advert service is reached: the list is empty unless a test fills it with setAdvertList.
 */
package com.thl.thl_advertlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import java.util.ArrayList;
import java.util.List;

public class AdvertUtils {

    private static final List<AdvertModel> sAdvertList = new ArrayList<>();

    /**
     * 替换全部广告（供测试使用），传 null 清空
     */
    public static void setAdvertList(List<AdvertModel> adverts) {
        sAdvertList.clear();
        if (adverts != null) {
            sAdvertList.addAll(adverts);
        }
    }

    /**
     * @return 该广告位的全部广告，没有时为空列表
     */
    public static List<AdvertModel> searchAdvertByLocation(String location) {
        List<AdvertModel> result = new ArrayList<>();
        for (AdvertModel model : sAdvertList) {
            if (TextUtils.equals(location, model.getLocation())) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * @return 该广告位的第一条广告，没有时为 null
     */
    public static AdvertModel searchFirstAdvertByLocation(String location) {
        List<AdvertModel> adverts = searchAdvertByLocation(location);
        return adverts.isEmpty() ? null : adverts.get(0);
    }

    /**
     * 广告展示上报；替身没有上报的服务，什么也不记
     */
    public static void showAdvertRecord(Context context, AdvertModel model) {
    }

    /**
     * 点击广告：有链接时在网页界面打开
     */
    public static void clickAdvert(Activity activity, AdvertModel model) {
        if (model != null && !TextUtils.isEmpty(model.getUrl())) {
            Fhad_WebPageActivity.openActivity(activity, model.getUrl(), model.getTitle());
        }
    }
}
