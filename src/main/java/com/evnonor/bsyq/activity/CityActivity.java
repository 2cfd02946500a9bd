/*
 * A city picker: it lists the provinces from Constants.CITY_LIST, shows a grid of saved cities
 * read as JSON from SharedPreferences, filters cities as the user types, and fills a current-city
 * row from Tencent location updates. Every pick ends the same way: setResult(998) with an Intent
 * holding "type" (1 for the located city, 2 for any list pick), "city" and, for type 2, "code",
 * then finish(). The iscity flag records whether list_view shows one province's children, so the
 * back icon and the Back key return to the province list instead of closing. Location updates
 * start only once permission is granted, either in ApplyLocation or in onRequestPermissionsResult.
 * They stop after the first usable city or in onDestroy.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.CityBean;
import com.evnonor.bsyq.model.CityResult;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.Constants;
import com.evnonor.bsyq.view.ClearEditText;
import com.evnonor.bsyq.view.ScrollGridView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends Activity implements View.OnClickListener {
    private ImageView ivleft;
    private LinearLayout llayCity;
    private ClearEditText sh;
    private ListView list_view;
    private ScrollGridView Recentlylv;
    private ListView search_result;
    private TextView tv_noresult;
    private ListAdapter adapter;
    private RelativeLayout rlayCurrent;
    private TextView tvCurrent;
    private TencentLocation mtencentLocation;
    private SharedPreferences sp;
    /**
     * Name of the preferences file, not of an entry; the saved-city list is read from the entry
     * "CityResult" inside it.
     */
    private String key="HistoryCity";
    /**
     * Loaded once in Init and handed to hitCityAdapter; nothing in this class writes it back or
     * reloads it.
     */
    private List<CityResult> data;
    private HitCityAdapter hitCityAdapter;
    /**
     * True while list_view shows a province's children; set by a province tap and cleared by back
     * or by emptying the search text.
     */
    private boolean iscity=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        // Init has to run first: it binds tvCurrent, which the location listener writes to, and it
        // sets sp before getDataList reads it.
        Init();
        ApplyLocation();
    }
    private void Init() {
        // sp must be set here, before getDataList at the end of Init, or the saved-city lookup
        // would dereference null.
        sp=getSharedPreferences(key,Context.MODE_PRIVATE);
        ivleft= (ImageView) findViewById(R.id.ivleft);
        sh= (ClearEditText) findViewById(R.id.sh);
        llayCity= (LinearLayout) findViewById(R.id.llayCity);
        rlayCurrent= (RelativeLayout) findViewById(R.id.rlayCurrent);
        tvCurrent= (TextView) findViewById(R.id.tvCurrent);
        list_view= (ListView) findViewById(R.id.list_view);
        Recentlylv= (ScrollGridView) findViewById(R.id.Recentlylv);
        search_result= (ListView) findViewById(R.id.search_result);
        tv_noresult= (TextView) findViewById(R.id.tv_noresult);
        ivleft.setOnClickListener(this);
        rlayCurrent.setOnClickListener(this);
        adapter = new ListAdapter(this,Constants.CITY_LIST);
        list_view.setAdapter(adapter);
        sh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text hides the browsing block llayCity and shows either the
                // matches or the no-result text. The two are kept mutually exclusive.
                if(charSequence.toString()!=null&&!"".equals(charSequence.toString())){
                    llayCity.setVisibility(View.GONE);
                    ArrayList<CityResult> results=GetResult(charSequence.toString());
                    if(results.size()<=0){
                        tv_noresult.setVisibility(View.VISIBLE);
                        search_result.setVisibility(View.GONE);
                    }else {
                        tv_noresult.setVisibility(View.GONE);
                        search_result.setVisibility(View.VISIBLE);
                        // A fresh adapter is built for every change of text, so the result list
                        // always mirrors the current query.
                        ResultListAdapter adapter = new ResultListAdapter(getApplication(),results);
                        search_result.setAdapter(adapter);
                    }
                }else {
                    llayCity.setVisibility(View.VISIBLE);
                    search_result.setVisibility(View.GONE);
                    tv_noresult.setVisibility(View.GONE);
                    // Clearing the text rebuilds the province list and resets iscity.
                    iscity=false;
                    // The province adapter is rebuilt so that a child list left open by an earlier
                    // tap is replaced as well.
                    adapter = new ListAdapter(getApplication(),Constants.CITY_LIST);
                    list_view.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        data=getDataList("CityResult");
        hitCityAdapter=new HitCityAdapter(this,data);
        Recentlylv.setAdapter(hitCityAdapter);
    }
    /**
     * Returns an empty list when the entry is absent. Otherwise it parses a JSON array and
     * converts each element with Gson. Any exception is swallowed, so a failure partway through
     * returns only the elements converted so far. For example, if the third of five elements
     * fails, two cities come back. Malformed text returns an empty list.
     */
    public List<CityResult> getDataList(String KEY) {
        List<CityResult> datalist = new ArrayList<CityResult>();
        String strJson = sp.getString(KEY, null);
        if (null == strJson) {
            return datalist;
        }
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();
            for (JsonElement elem : array) {
                datalist.add(gson.fromJson(elem, CityResult.class));
            }
        } catch (Exception e) {
        }
        return datalist;
    }
    /**
     * Case-sensitive substring search over provinces and their children. A province with exactly
     * one child is listed as itself, with its own code, when its name contains the text. In every
     * other case each child whose name contains the text is listed. For example, a query matching
     * a province with several children adds none of them unless their own names match. A one-child
     * province whose name does not match still has its single child checked. The caller never
     * passes empty text.
     */
    private ArrayList<CityResult> GetResult(String cityname) {
        ArrayList<CityResult> result=new ArrayList<CityResult>();
        for (int i=0;i<Constants.CITY_LIST.size();i++){
            if(Constants.CITY_LIST.get(i).getName().contains(cityname)&&Constants.CITY_LIST.get(i).getChildren().size()==1){
                CityResult cityResult=new CityResult();
                cityResult.setCode(Constants.CITY_LIST.get(i).getCode());
                cityResult.setName(Constants.CITY_LIST.get(i).getName());
                result.add(cityResult);
            }else {
                for (int j=0;j<Constants.CITY_LIST.get(i).getChildren().size();j++){
                    if(Constants.CITY_LIST.get(i).getChildren().get(j).getName().contains(cityname)){
                        CityResult cityResult=new CityResult();
                        cityResult.setCode(Constants.CITY_LIST.get(i).getChildren().get(j).getCode());
                        cityResult.setName(Constants.CITY_LIST.get(i).getChildren().get(j).getName());
                        result.add(cityResult);
                    }
                }
            }
        }
        return result;
    }
    /**
     * Maps the permission state to an action. "Not requested" and "denied" both ask for fine
     * location, and the answer arrives in onRequestPermissionsResult. "Granted" starts updates at
     * once. "Denied, don't ask again" does nothing, so the current-city row keeps whatever the
     * layout shows and stays untappable.
     */
    public void ApplyLocation(){
        int auth = CommonRequestPermissionUtils.getLocationAuthInfo(this);
        if (auth == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
            Log.e("ZFL","网络权限还未请求");
            //请求连续网络定位权限
            CommonRequestPermissionUtils.requestFineLocation(this);
        }else if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
            Log.e("ZFL","网络权限已授予");
            //拥有连续定位权限，
            Location();
        } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED) {
            Log.e("ZFL","网络权限已拒绝");
            //请求连续网络定位权限
            CommonRequestPermissionUtils.requestFineLocation(this);
        } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
            Log.e("ZFL","网络权限已拒绝，用户禁止再次询问");
            //用户禁止再次询问，建议进入权限设置页面
        }
    }
    /**
     * Registers listener for repeated updates with level 3 and interval 10000. The updates keep
     * arriving until removeUpdates is called in the listener or in onDestroy.
     */
    private void Location() {
        TencentLocationRequest request = TencentLocationRequest.create();
        request .setRequestLevel(3);
        request.setInterval(10000);
        TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
        locationManager.requestLocationUpdates(request, listener);
    }
    /**
     * A success is used only when it carries a city name that is non-null and not "Unknown". A
     * success without one is ignored and updates continue. Each error rewrites the row with the
     * failure text and shows a toast. It does not unregister, so later updates can still succeed.
     */
    TencentLocationListener listener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            if (error == TencentLocation.ERROR_OK) {
                if(location.getCity()!=null&&!location.getCity().equalsIgnoreCase("Unknown")) {
                    // Stored so that onClick can tell that a usable city has been shown.
                    mtencentLocation=location;
                    Log.e("mtencentLocation",mtencentLocation.toString());
                    // replace drops every 市 character in the name, not only a trailing one; for
                    // example "北京市" becomes "北京".
                    tvCurrent.setText(location.getCity().replace("市",""));
                    TencentLocationManager locationManager = TencentLocationManager.getInstance(CityActivity.this.getApplication());
                    // Stops updates after the first usable city, so the row does not change while
                    // the user is choosing.
                    locationManager.removeUpdates(listener);
                }

            } else {
                tvCurrent.setText("定位失败");
                Toast.makeText(getApplicationContext(),"失败",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
        // Covers the case where no usable city ever arrived, which would leave listener
        // registered.
        locationManager.removeUpdates(listener);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CommonRequestPermissionUtils.REQUEST_CODE_FINE_LOCATION:
                //拥有位置权限，可以进行定位
                int auth = CommonRequestPermissionUtils.getFineLocationAuthInfo(this);
                if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Location();
                }
                break;

            case CommonRequestPermissionUtils.REQUEST_CODE_COARSE_LOCATION:
                //拥有位置权限，可以进行定位
                int auth2 = CommonRequestPermissionUtils.getCoarseLocationAuthInfo(this);
                if (auth2 == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Location();
                }
                break;

            default:
                break;
        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivleft:
                // Same rule as the Back key: close only from the province list; otherwise drop
                // back to it and clear iscity.
                if(!iscity){
                    finish();
                }else {
                    iscity=false;
                    adapter = new ListAdapter(this,Constants.CITY_LIST);
                    list_view.setAdapter(adapter);
                }
                break;
            case R.id.rlayCurrent:
                // Does nothing until a usable fix has been shown or while the failure text is
                // displayed; otherwise the displayed text is returned as the current city.
                if(mtencentLocation==null||tvCurrent.getText().toString().equals("定位失败")){

                }else {
                    // Type 1 carries only the displayed city name, with no code; the caller tells
                    // it apart from list picks by "type" alone, since all share result code 998.
                    Intent intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.putExtra("city", tvCurrent.getText().toString());
                    setResult(998, intent);
                    finish();
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Mirrors the back-icon branch in onClick, so both back paths behave the same.
                if(!iscity){
                    finish();
                }else{
                    iscity=false;
                    adapter = new ListAdapter(this,Constants.CITY_LIST);
                    list_view.setAdapter(adapter);
                }
                break;
        }
        return false;
    }
    class DistricAdapter extends BaseAdapter {

        private Context context;
        private List<CityBean> hotCitys;

        private LayoutInflater inflater;

        public DistricAdapter(Context context, List<CityBean> hotCitys) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.hotCitys = hotCitys;
        }

        @Override
        public int getCount() {
            return hotCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.item_city, null);
            TextView DistricName  = convertView.findViewById(R.id.city);
            DistricName.setText(hotCitys.get(position).getName());
            return convertView;
        }
    }

    /**
     * Backs the saved-city grid. getItem returns the position, not the city. A tap returns type 2
     * with the stored name and code.
     */
    class HitCityAdapter extends BaseAdapter {

        private Context context;
        private List<CityResult> hotCitys;

        public HitCityAdapter(Context context, List<CityResult> hotCitys) {
            this.context = context;

            this.hotCitys = hotCitys;
        }

        @Override
        public int getCount() {
            return hotCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused through the tag. The click listener is still set
            // on every bind so it captures the current position rather than the one the row was
            // first built for.
            HitCityAdapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
                viewHolder = new HitCityAdapter.ViewHolder();
                viewHolder.city = convertView.findViewById(R.id.city);
                viewHolder.llayitem = convertView.findViewById(R.id.llayitem);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HitCityAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.city.setText(hotCitys.get(position).getName());
            viewHolder.llayitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.putExtra("city", hotCitys.get(position).getName());
                    intent.putExtra("code", hotCitys.get(position).getCode());
                    setResult(998, intent);
                    finish();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView city;
            LinearLayout llayitem;
        }
    }
    /**
     * Backs the search-result list built by GetResult; a tap returns the match's name and code as
     * a type 2 result.
     */
    private class ResultListAdapter extends BaseAdapter{
        private Context context;
        private List<CityResult> results;

        public ResultListAdapter(Context context, ArrayList<CityResult> results) {
            this.context = context;
            this.results = results;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Same reuse pattern as the grid: lookups cached in the tag, listener rebound per
            // position.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.llayItem=view.findViewById(R.id.llayItem);
                viewHolder.locateHint = view.findViewById(R.id.locateHint);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.locateHint.setText(results.get(i).getName());
            viewHolder.llayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.putExtra("city", results.get(i).getName());
                    intent.putExtra("code", results.get(i).getCode());
                    setResult(998, intent);
                    finish();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView locateHint;
            LinearLayout llayItem;
        }
    }

    /**
     * Backs the province list. Unlike the other adapters, getItem returns the CityBean itself.
     */
    public class ListAdapter extends BaseAdapter {
        private Context context;
        private List<CityBean> list;


        public ListAdapter(Context context, List<CityBean> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.frist_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.locateHint = view.findViewById(R.id.locateHint);
                viewHolder.llayItem=view.findViewById(R.id.llayItem);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.locateHint.setText(list.get(i).getName());
            viewHolder.llayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the branch, so it is also true in the one-child case, where the
                    // activity finishes anyway.
                    iscity=true;
                    // A one-child province is returned as itself with the province code,
                    // consistent with GetResult, which also lists such provinces by themselves.
                    if(list.get(i).getChildren().size()==1){
                        Intent intent = new Intent();
                        intent.putExtra("type", 2);
                        intent.putExtra("city", list.get(i).getName());
                        intent.putExtra("code", list.get(i).getCode());
                        setResult(998, intent);
                        finish();
                    }else {
                        // The list is swapped in place to the children. The field adapter still
                        // refers to the province adapter, which back rebuilds anyway.
                        CityAdapter adapter=new CityAdapter(context,list.get(i).getChildren());
                        list_view.setAdapter(adapter);
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            LinearLayout llayItem;
            TextView locateHint;
        }
    }
    /**
     * Backs the child list of one province; a tap returns the child's own name and code as a type
     * 2 result.
     */
    class CityAdapter extends BaseAdapter {

        private Context context;
        private List<CityBean.ChildrenBeanX> hotCitys;

        public CityAdapter(Context context, List<CityBean.ChildrenBeanX> hotCitys) {
            this.context = context;

            this.hotCitys = hotCitys;
        }

        @Override
        public int getCount() {
            return hotCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Cached lookups per reused row; the listener is reattached each time so the tap uses
            // this bind's position.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
                viewHolder = new ViewHolder();
                viewHolder.city = convertView.findViewById(R.id.city);
                viewHolder.llayitem=convertView.findViewById(R.id.llayitem);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.city.setText(hotCitys.get(position).getName());
            viewHolder.llayitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("type", 2);
                    intent.putExtra("city", hotCitys.get(position).getName());
                    intent.putExtra("code", hotCitys.get(position).getCode());
                    setResult(998, intent);
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView city;
            LinearLayout llayitem;
        }
    }
    @Override
    protected void onStop() {
        // Only forwards to the superclass; location updates are not stopped here, only in the
        // listener and in onDestroy.
        super.onStop();
    }
}
