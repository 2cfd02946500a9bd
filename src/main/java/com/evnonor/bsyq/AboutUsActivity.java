/*
 * Shows an about screen with the installed version name and links to the agreement and
 * qualification screens. Tapping the update row asks a server for the latest Android version. The
 * request goes through NetVolleyManager, keyed by _CurrentID and tagged with _Version. Results
 * come back through the INetVolleyNotify callbacks, which close the wait dialog and make the
 * update row clickable again. When the server's version is newer, a dialog sends the user to a
 * download page, or on cancel calls AppManager.AppExit after two seconds. A separate path
 * downloads an APK to external storage under a progress dialog and opens the package installer on
 * it.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity implements View.OnClickListener,NetVolleyManager.INetVolleyNotify {
    private ImageView ivleft;
    private TextView tvversion;
    private RelativeLayout rlayagreement,rlaybusiness,rlayupdate;
    private TextView tvcopyright,tvupdate;
    private DialogUtils mWaitDialog;
    /**
     * Identifies this screen's listener registration with NetVolleyManager; requestSucceed ignores
     * responses whose ID doesn't match it.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Passed as the request tag and compared again in requestSucceed, so only the version-check
     * response is handled there; each instance gets its own random value.
     */
    private String _Version = UUID.randomUUID().toString();
    /**
     * Installed version name, read once in init; it is shown in tvversion and compared with the
     * server's result in isNewVersion.
     */
    private String Version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // Registered with AppManager here and handed back through finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        init();
    }

    private void init() {
        mWaitDialog = new DialogUtils(this);
        // closeDialog is called right after construction; Version() calls Show before each request
        // and both callbacks close it again.
        mWaitDialog.closeDialog();
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvversion = (TextView) findViewById(R.id.tvversion);
        rlayagreement = (RelativeLayout) findViewById(R.id.rlayagreement);
        rlaybusiness = (RelativeLayout) findViewById(R.id.rlaybusiness);
        rlayupdate = (RelativeLayout) findViewById(R.id.rlayupdate);
        tvcopyright = (TextView) findViewById(R.id.tvcopyright);
        tvupdate = (TextView) findViewById(R.id.tvupdate);
        ivleft.setOnClickListener(this);
        rlayagreement.setOnClickListener(this);
        rlaybusiness.setOnClickListener(this);
        rlayupdate.setOnClickListener(this);
        // getVersion returns an empty string if the package manager can't find this app's own
        // package.
        Version = getVersion(this);
        tvcopyright.setText("版权所有"+'\n'+" bo.vendorsite.example");
        tvversion.setText("版本号 "+Version);
    }

    /**
     * Starts the version check: shows the wait dialog, removes any earlier listener under
     * _CurrentID before registering this activity so repeated checks keep one registration, then
     * issues the request with an empty parameter map.
     */
    private void Version(){
        mWaitDialog.Show();
        HashMap<String,String> params = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, AboutUsActivity.this);
        NetVolleyManager.GetInstance().getobjact(AboutUsActivity.this, _CurrentID, _Version, "https://www.vendorsite.example/api/services/app/AppVersion/GetAndroidAppVersion",params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.rlayagreement:
                Intent intent1 = new Intent(getApplication(), AgreementActivity.class);
                startActivity(intent1);
                break;
            case R.id.rlaybusiness:
                Intent intent2 = new Intent(getApplication(), AptitudeActivity.class);
                startActivity(intent2);
                break;
            case R.id.rlayupdate:
                // Stays unclickable until requestSucceed or requestFailure re-enables it, so a
                // second tap can't start a parallel check.
                rlayupdate.setClickable(false);
                Version();
                break;
        }
    }

    /**
    * 获取应用程序版本名称信息
    * @param context
    * @return 当前应用的版本名称
    */
    public static String getVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 服务器获取的版本> 本地获取的版本   时：触发版本更新程序
     */
    public static boolean isNewVersion(String serviceVersion, String currentVersion) {
        // Removes the dots and reads the rest as one integer: "1.0.2" becomes 102 and "1.0.1"
        // becomes 101, so a server result of 1.0.2 against an installed 1.0.1 returns true. Text
        // with anything besides digits and dots throws NumberFormatException.
        int serviceInt = Integer.parseInt(serviceVersion.replace(".",""));
        int currentInt = Integer.parseInt(currentVersion.replace(".",""));
        Log.e("-->Utile","serviceInt:"+serviceInt+" currentInt:"+currentInt);
        if (currentInt < serviceInt)
            return true;
        return false;
    }

    @Override
    public void requestSucceed(String uniqueID, Object tag, JSONObject message) {
        mWaitDialog.closeDialog();
        // Only the response to this screen's version request is handled; other IDs or tags are
        // ignored, though the wait dialog is closed for any response.
        if(uniqueID.equals(_CurrentID) && tag.equals(_Version)){
            try {
                rlayupdate.setClickable(true);
                Log.e("_Version",message.toString());
                // The body must carry success and error keys; getString throws JSONException when
                // one is missing, which is caught below. A JSON null error reads back as the text
                // "null".
                String success = message.getString("success");
                String error = message.getString("error");
                if (success.equals("true") && error.equals("null")){
                    String result = message.getString("result");
                    // result holds the server's version string; no dialog appears unless it is
                    // newer than the installed one.
                    if (isNewVersion(result, Version)){
                        new AlertDialog(AboutUsActivity.this).builder().setTitle("温馨提示").setMsg("应用现在有新的版本可供更新")
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Toast.makeText(getApplication(), "请更新之后再使用app", Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                AppManager.getAppManager().AppExit(getApplication());
                                            }
                                        }, 2000);
                                    }
                                })
                                .setPositiveButton("马上升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the download page through an ACTION_VIEW intent;
                                        // this activity itself stays open.
                                        Intent intent=new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.evnonor.bsyq");
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Toast.makeText(getApplication(), "请更新之后再使用app", Toast.LENGTH_SHORT).show();
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                AppManager.getAppManager().AppExit(getApplication());
                                            }
                                        }, 2000);
                                    }
                                })
                                .show();
                    }
                }else {
                    // On the failure branch, error is read as an object and its details field is
                    // shown in a toast.
                    JSONObject error1 = message.getJSONObject("error");
                    Toast.makeText(this, error1.getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not used by this screen; only the JSONObject overload handles the version response.
     */
    @Override
    public void requestSucceed(String uniqueID, Object tag, JSONArray jsonArray) {

    }

    /**
     * Not used by this screen either.
     */
    @Override
    public void requestSucceed(String uniqueID, Object tag, HashMap map, String message) {

    }

    /**
     * Resets the dialog and the update row as the success path does, then expects message to be
     * JSON with an error.message field; anything else is only printed.
     */
    @Override
    public void requestFailure(String uniqueID, Object tag, String message) {
        mWaitDialog.closeDialog();
        rlayupdate.setClickable(true);
        Log.e("requestFailure",message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject error = jsonObject.getJSONObject("error");
            Toast.makeText(this, error.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a horizontal progress dialog and downloads on a new thread, pausing three seconds
     * between download and install. On any exception the dialog is dismissed and message 1 is sent
     * to mHandler so the failure toast appears on the main thread.
     */
    private void loadNewVersionProgress() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer("http://www.vendorsite.example/播商友圈.apk", progressDialog);
                    sleep(3000);
                    installApk(file);
                    progressDialog.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    // 安装apk
    protected void installApk(File file) {
        Log.e("File",file.toString());
        // From API 24 on, the file is shared through the FileProvider authority with a read grant;
        // earlier versions pass a plain file URI. NEW_TASK lets the installer start in its own
        // task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            uri =  FileProvider.getUriForFile(this, "com.evnonor.bsyq.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /*
     * 从服务器中下载APK
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Runs only when external storage is mounted, otherwise returns null. The progress
            // maximum comes from Content-Length, which is -1 when the server doesn't send it.
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // The folder is created on first use; the APK always lands at bsyq.apk inside it,
            // overwriting any earlier download.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jmzbo");
            if (!file.exists()){
                file.mkdirs();
            }
            File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jmzbo","bsyq.apk");
            FileOutputStream fos = new FileOutputStream(file1);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            // Copies in 1 KB chunks and reports the running byte total to the dialog after each
            // chunk.
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+=len;
                //获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file1;
        }
        else{
            return null;
        }
    }
    /**
     * Carries results from the download thread back to the UI thread: what 0 passes a File in obj
     * to installApk, and what 1 shows the failure toast.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    installApk((File)msg.obj);
                    break;
                case 1:
                    Toast.makeText(AboutUsActivity.this, "下载新版本失败! 请稍后再试", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

}
