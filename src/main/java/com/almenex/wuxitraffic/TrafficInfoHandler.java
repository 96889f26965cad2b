/*
 * Turns result codes posted to this handler into UI on the owning activity. Both handled codes
 * first close any progress dialog. Code 0 then reads activity.responseText: empty text gets a
 * no-information alert, the marker "serverbad" gets the fetch-failure alert, and anything else
 * shows the list. Code 1 always shows the fetch-failure alert, and other codes are ignored.
 */
package com.almenex.wuxitraffic;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class TrafficInfoHandler extends Handler {
    final WuxiTrafficInfoActivity activity;
    
    TrafficInfoHandler(WuxiTrafficInfoActivity a){
        activity=a;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 0 calls equals on activity.responseText, so the text must be set to a non-null
        // value before this message arrives.
        switch (msg.what) {
        case 0:
            // The null check covers the case where no progress dialog was ever created.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // Empty text means the query found nothing; this alert's button only dismisses it,
            // through DismissListener.
            if (activity.responseText.equals("")) {
                new AlertDialog.Builder(activity)
                        .setMessage("没有相关出行提示信息！").setTitle("没有信息")
                        .setPositiveButton("确定", new DismissListener(this))
                        .create().show();
            } else if (activity.responseText.equals("serverbad")) {
                // Unlike the empty case, this alert's button uses DetailExitClickListener rather
                // than a plain dismiss.
                new AlertDialog.Builder(activity)
                        .setMessage(
                                "无法从服务器获取数据，可能是以下问题：\n"
                                        + "1.您的手机没有打开网络连接；\n"
                                        + "2.您的网络连接有问题；\n"
                                        + "3.服务器存在一些问题；\n"
                                        + "请检查网络连接后再重新尝试。").setTitle(
                                "无法获取数据").setPositiveButton("确定",
                                new DetailExitClickListener(this)).create()
                        .show();
            } else {
                // infoList is replaced by a new empty list before showList runs; responseText is
                // not parsed in this method.
                activity.infoList = new ArrayList<>();
                activity.showList();
            }
            break;
        case 1:
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // Same failure text and button as the "serverbad" case.
            new AlertDialog.Builder(activity)
                    .setMessage(
                            "无法从服务器获取数据，可能是以下问题：\n"
                                    + "1.您的手机没有打开网络连接；\n"
                                    + "2.您的网络连接有问题；\n"
                                    + "3.服务器存在一些问题；\n" + "请检查网络连接后再重新尝试。")
                    .setTitle("无法获取数据").setPositiveButton(
                            "确定",
                            new DetailExitClickListener(
                                    this)).create().show();
            break;

        default:
            break;
        }
    }
}
