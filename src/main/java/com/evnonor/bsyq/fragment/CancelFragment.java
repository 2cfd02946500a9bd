/*
 * Lets the user type a redemption code on a custom number keyboard and redeem a ticket with it.
 * Digits build up in code and are mirrored into the edit text. Validation sends a lookup request
 * for the order id and code. A successful reply opens a popup with the ticket details, and
 * confirming there posts an exchange for the order number. When that succeeds, a toast is shown
 * and the host activity finishes. Each request goes through the NetVolleyManager singleton, tagged
 * with this page's id and a per-request id, and requestSucceed uses those tags to decide which
 * reply it has.
 */
package com.evnonor.bsyq.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.CardItem;
import com.evnonor.bsyq.view.NumberKeyboardView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelFragment extends Fragment implements NumberKeyboardView.OnNumberClickListener,
      NetVolleyManager.INetVolleyNotify {


   private View view;
   private NumberKeyboardView mNkvKeyboard;
   private EditText edinput;
   private TextView tvindex;
   private String code = "";// 核销码
   private CardItem item;
   /**
    * Random ids made per instance, so this fragment's replies, and lookup replies versus exchange
    * replies, can be told apart from every other page's.
    */
   private String _CurrentID = UUID.randomUUID().toString();
   private String _GetTicket = UUID.randomUUID().toString();
   private String _Exchange = UUID.randomUUID().toString();
   /**
    * Held as a field so the cancel, confirm and background handlers, and the exchange success
    * path, can all dismiss the same popup.
    */
   private PopupWindow mPopWindow = null;

   public CancelFragment() {
      // Required empty public constructor
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      super.onCreateView(inflater, container, savedInstanceState);
      view = inflater.inflate(R.layout.fragment_cancel, container, false);

      init();
      return view;
   }

   private void init() {
      mNkvKeyboard = (NumberKeyboardView) view.findViewById(R.id.am_nkv_keyboard);
      edinput = (EditText) view.findViewById(R.id.edinput);
      tvindex = (TextView) view.findViewById(R.id.tvindex);

      mNkvKeyboard.setOnNumberClickListener(this);

      Bundle b = this.getArguments();
      // Arguments must contain a serializable CardItem under "CardItem". Without them,
      // getArguments returns null here and init throws.
      item = (CardItem) b.getSerializable("CardItem");
      // The label is filled only for a positive index, so an index of 0 or less leaves the
      // layout's own text.
      if (item.getIndex() > 0) {
         tvindex.setText("序号:" + item.getIndex());
      }
   }

   /**
    * 监听返回数字
    **/
   @Override
   public void onNumberReturn(String pNumber) {
      // Digits are appended with no length limit, so "12" followed by "3" gives "123".
      code += pNumber;
      setTextContent(code);
   }

   /**
    * 监听删除数字
    **/
   @Override
   public void onNumberDelete() {
      // The <= 1 test also covers an empty code, so delete on "" keeps "" instead of calling
      // substring(0, -1).
      if (code.length() <= 1) {
         code = "";
      } else {
         code = code.substring(0, code.length() - 1);
      }
      setTextContent(code);
   }

   @Override
   public void onValidation() {
      if (code.length() == 0) {
         Toast.makeText(getContext(), "请输入正确的核销码", Toast.LENGTH_LONG).show();
      } else {
         // Lookup uses verification type "2", and the order id is turned into a string by adding
         // "".
         GetTicket("2", item.getOrderId() + "", code);
      }
   }

   // 设置输入的核销码
   private void setTextContent(String str) {
      edinput.setText(str);
      // Moves the cursor to the end of the shown text after each change.
      edinput.setSelection(str.length());

   }

   /**
    * 获取数据
    */
   public void GetTicket(String VerificationType, String OrderId, String Code) {
      Map<String, String> map = new HashMap<String, String>();

      // Clears any listener under this page id before registering this fragment again, so the
      // manager holds one current listener for this page.
      NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
      NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
      // The reply comes back through requestSucceed(JSONObject), tagged with _CurrentID and
      // _GetTicket.
      NetVolleyManager.GetInstance().getobjactToken(
              getActivity(),
              _CurrentID,
              _GetTicket,
              "https://www.ticket-service.example/api/services/app/Exchange/GetTicketBeforeExchange?VerificationType="
                      + VerificationType + "&OrderId=" + OrderId + "&Code=" + Code);
   }

   /**
    * 核销
    */
   public void Exchange(String OrderNo) {

      Map<String, String> params = new HashMap<String, String>();

      params.put("orderNo", OrderNo);
      // Uses the same verification type "2" as the lookup.
      params.put("verificationType", "2");

      NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
      NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
      // Tagged with _Exchange, so the reply is handled by the second branch of requestSucceed.
      NetVolleyManager.GetInstance().postObjectmToken(getContext(), _CurrentID, _Exchange,
              "https://www.ticket-service.example/api/services/app/Exchange/Exchange", params, null);

   }

   /**
    * 核销券框
    *
    * @param response
    */
   private void dialog(JSONObject response) {
      // Receives the lookup's "result" object and reads the ticket fields from its "data" child.
      LayoutInflater lay = LayoutInflater.from(getContext());
      final RelativeLayout v = (RelativeLayout) lay.inflate(R.layout.dialog_cancel, null);
      // PopupWindow初始化，前三个参数分别是item的view，宽，高
      mPopWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT, true);
      mPopWindow.setContentView(v);

      RelativeLayout rlaybg = (RelativeLayout) v.findViewById(R.id.rlaybg);
      TextView txt_tvtitle = (TextView) v.findViewById(R.id.tvtitle);
      RoundedImageView icon = (RoundedImageView) v.findViewById(R.id.icon);
      TextView tvmarketPrice = (TextView) v.findViewById(R.id.tvmarketPrice);
      TextView tvtime = (TextView) v.findViewById(R.id.tvtime);
      TextView tvesc = (TextView) v.findViewById(R.id.tvesc);
      TextView tvconfirm = (TextView) v.findViewById(R.id.tvconfirm);

      icon.setCornerRadius(10);
      icon.setBorderWidth(2f);
      icon.setBorderColor(Color.WHITE);


      // If reading "data" or any field throws, the cancel and confirm listeners are never
      // attached, and only a background tap can close the popup.
      String orderNo = "";
      try {
         JSONObject result = response.getJSONObject("data");
         orderNo = result.getString("orderNo");
         ImageLoader.getInstance().displayImage(result.getString("pictureUrl"), icon, BsApplication.options);
         txt_tvtitle.setText(result.getString("activityName"));
         tvmarketPrice.setText(result.getString("ticketDisplayName"));
         tvtime.setText("有效期:\n" + result.getString("beginIndate") + "至" + result.getString("endIndate"));

         tvesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (mPopWindow != null) {
                  mPopWindow.dismiss();
               }
            }
         });

         // A final copy is needed because the anonymous click listener below captures it.
         final String finalOrderNo = orderNo;

         tvconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Exchange(finalOrderNo);
               if (mPopWindow != null) {
                  mPopWindow.dismiss();
               }
            }
         });
      } catch (JSONException e) {
         e.printStackTrace();
      }
      // Attached outside the try block, so a background tap still closes the popup even when
      // parsing failed.
      rlaybg.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            mPopWindow.dismiss();
         }
      });

      mPopWindow.setContentView(v);
      getActivity().getWindow().setGravity(Gravity.CENTER);
      // edinput only supplies a window token; the popup fills the screen and is centred.
      mPopWindow.showAtLocation(edinput, Gravity.CENTER, 0, 0);
   }

   @Override
   public void requestSucceed(String PageID, Object requestID,
                              org.json.JSONArray response) {
   }

   @Override
   public void requestSucceed(String PageID, Object requestID,
                              HashMap responseHeaders, String response) {
   }

   @Override
   public void requestSucceed(String PageID, Object requestID,
                              JSONObject response) {
      Log.e("_GetTicket", response.toString());

      // Both tags must match, so replies for other pages or other requests skip this branch.
      if (PageID.equals(_CurrentID) && requestID.equals(_GetTicket)) {
         try {
            /**
             * 检查请求成功还是失败
             */
            String strsuccess = response.getString("success");
            String strerror = response.getString("error");

            // getString returns JSON true as "true" and JSON null as "null", so this checks that
            // success is true and error is null.
            if (strsuccess.equals("true") && strerror.equals("null")) {
               JSONObject result = response.getJSONObject("result");
               // A result code of -1 means the lookup was refused, and the server's message is
               // shown instead of the popup.
               if (result.getInt("code") == -1) {
                  Toast.makeText(getContext(), result.getString("message"), Toast.LENGTH_SHORT)
                          .show();
               } else {
                  dialog(result);
               }

            } else {
               // In the failure path the text shown comes from error.details, not error.message.
               String errorinfo = response.getJSONObject("error").getString(
                       "details");
               Toast.makeText(getContext(), errorinfo, Toast.LENGTH_SHORT).show();
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      if (PageID.equals(_CurrentID) && requestID.equals(_Exchange)) {
         try {
            Log.e("_Exchange", response.toString());

            String strsuccess = response.getString("success");
            String strerror = response.getString("error");


            if (strsuccess.equals("true") && strerror.equals("null")) {
               JSONObject result = response.getJSONObject("result");
               if (result.getInt("code") == -1) {
                  Toast.makeText(getContext(), result.getString("message"), Toast.LENGTH_SHORT)
                          .show();
               } else {
                  // On success the popup is dismissed if it is still open, then the host activity
                  // is finished, which leaves this screen.
                  Toast.makeText(getContext(), "核销成功", Toast.LENGTH_LONG).show();
                  if (mPopWindow != null) {
                     mPopWindow.dismiss();
                  }
                  getActivity().finish();
               }

            } else {
               String errorinfo = response.getJSONObject("error").getString(
                       "details");
               Toast.makeText(getContext(), errorinfo, Toast.LENGTH_SHORT).show();
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void requestFailure(String PageID, Object requestID, String errorMsg) {
      // errorMsg is parsed as JSON and error.message is shown. If it is not JSON or lacks those
      // fields, the exception is only printed and no toast appears.
      Log.e("_Getsms", errorMsg);
      try {
         JSONObject err = new JSONObject(errorMsg).getJSONObject("error");
         String messages = err.getString("message");

         Toast.makeText(getContext(), messages, Toast.LENGTH_SHORT).show();


      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Removes this page's listener so replies that arrive after destruction are not delivered to
      // this fragment.
      NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
   }
}
