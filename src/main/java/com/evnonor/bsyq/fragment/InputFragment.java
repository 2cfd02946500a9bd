/*
 * Shows one coupon order. The title, coupon name, end date and optional index come from the
 * CardItem argument, and the QR image is fetched from the server and decoded from Base64 into a
 * Bitmap. init reads the arguments and calls GetTicket, which registers this fragment with
 * NetVolleyManager and sends the GET through getobjactToken. The JSON reply arrives in
 * requestSucceed, and onDestroy unregisters the listener and recycles the bitmap it holds.
 */
package com.evnonor.bsyq.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.CardItem;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputFragment extends Fragment implements NetVolleyManager.INetVolleyNotify {
    private View view;
    private CardItem item;
    private ImageView ivcode;
    private TextView tvindex, tvOrder;
    private String _CurrentID = UUID.randomUUID().toString();
    private String _QrCodeBase64 = UUID.randomUUID().toString();
    /**
     * Bitmap currently shown in ivcode, kept so onDestroy can recycle it.
     */
    private Bitmap qrBitmap;

    /**
     * Unregisters and then re-registers the ID, so repeated calls leave only one listener; the
     * order id is appended as a query parameter.
     */
    public void GetTicket(String id) {
        Map<String, String> head = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(getActivity(), _CurrentID, _QrCodeBase64, "https://www.coupon-platform.example/api/services/app/LandingPage/GetQrCodeBase64?orderId=" + id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_input, container, false);
        init();
        return view;
    }

    private void init() {
        ivcode = view.findViewById(R.id.ivcode);
        tvOrder = view.findViewById(R.id.tvOrder);
        tvindex = view.findViewById(R.id.tvindex);
        Bundle bundle = getArguments();
        // Needs arguments holding a serializable CardItem under "CardItem"; without arguments,
        // bundle is null and this line throws.
        item = (CardItem) bundle.getSerializable("CardItem");
        tvOrder.setText(item.getTitle() + " \n" + item.getCouponName() + " " + item.getEndIndate() + "截止");
        // The index line is set only for positive values, so 0 or less leaves the layout's text
        // unchanged.
        if (item.getIndex() > 0) {
            tvindex.setText("序号:" + item.getIndex());
        }
        GetTicket(item.getOrderId() + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        // Recycling frees the pixel memory early. The null and isRecycled checks keep a failed
        // decode or a second call from failing.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        //手动释放内存
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void requestSucceed(String RequestID, Object Key, JSONArray result) {

    }

    @Override
    public void requestSucceed(String RequestID, Object Key, JSONObject result) {
        // Only the QR reply for this fragment's own ID and key is handled.
        if (RequestID.equals(_CurrentID) && Key.equals(_QrCodeBase64)) {
            try {
                Log.e("_QrCodeBase64", result.toString());
                String s = result.getString("result");
                // Drops a fixed 22-character prefix before Base64 decoding. A shorter result
                // throws StringIndexOutOfBoundsException, which the catch below also handles.
                s = s.substring(22, s.length());
                Log.e("result", s);
                // stringtoBitmap returns null on bad input, and setImageBitmap with null clears
                // the image.
                qrBitmap = stringtoBitmap(s);
                ivcode.setImageBitmap(qrBitmap);
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSucceed(String RequestID, Object Key, HashMap head, String result) {

    }

    //base64 转bitmap
    public Bitmap stringtoBitmap(String st) {
        //Base64 解码,string 转byte数组
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException, which is caught below so the method
            // returns null; decodeByteArray also returns null for bytes that are not an image.
            bitmapArray = Base64.decode(st, Base64.DEFAULT);

            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    @Override
    public void requestFailure(String RequestID, Object Key, String msg) {
        Log.e("_Getsms", msg);
        try {
            msg = new JSONObject(msg).getJSONObject("error").getString("message");
            // The fragment may already be detached when the failure arrives, so the toast first
            // checks that a context exists.
            if (getContext() != null) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
