/*
 * Share-result callback for the com.umeng.socialize share library: success, error and cancel each
 * show a toast, then post a Message with what 0 to the supplied Handler, while onStart does
 * nothing.
 */
package com.evnonor.bsyq.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class umShareListener implements UMShareListener
{
    private Context mContext;
    private Handler mHandler;

    public umShareListener(Context context,Handler handler){
        this.mContext=context;
        this.mHandler = handler;
    }
    @Override
    public void onResult(SHARE_MEDIA platform) {
      Toast.makeText(mContext,"成功了",Toast.LENGTH_LONG).show();
      dismiss();
    }
    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
    // If t.getMessage() is null, string concatenation appends the text "null" to the toast.
    Toast.makeText(mContext,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        dismiss();

    }
    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Log.e("onCancel","onCancel");

     Toast.makeText(mContext,"取消了",Toast.LENGTH_LONG).show();
        dismiss();

    }
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }
    /**
     * Whatever the outcome, the Handler receives what 0 and no other fields, so it learns that
     * sharing has ended but not how.
     */
    private void dismiss(){
        Message message=new Message();
        message.what=0;
        mHandler.sendMessage(message);
    }
}
