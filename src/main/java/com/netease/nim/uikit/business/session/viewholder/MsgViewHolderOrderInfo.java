/*
 * Shows an order message as a row of product description, payment time, payment method and amount.
 * Pay type "4" shows the amount with a coin icon, every other type with a yuan prefix. Tapping the
 * row looks up the session user and, for a user with an id, passes the whole order data as JSON to
 * a React Native handler. Errors while binding are swallowed.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.OrderInfoAttachment;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品交易信息的子Item
 */
public class MsgViewHolderOrderInfo extends MsgViewHolderBase {
    /**
     * View references filled once in inflateContentView and reused on each bind.
     */
    TextView tv_name, tv_pay_time, tv_pay_type, tv_pay_amount;
    ImageView iv_tatabi;

    public MsgViewHolderOrderInfo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_order_info;
    }

    @Override
    public void inflateContentView() {
        tv_name = findViewById(R.id.tv_name);
        tv_pay_time = findViewById(R.id.tv_pay_time);
        tv_pay_type = findViewById(R.id.tv_pay_type);
        tv_pay_amount = findViewById(R.id.tv_pay_amount);
        iv_tatabi = findViewById(R.id.iv_tatabi);
    }

    @Override
    public void bindContentView() {
        try {
            OrderInfoAttachment attachment = (OrderInfoAttachment) message.getAttachment();

            OrderInfoAttachment.Data data = attachment.data;
            tv_name.setText(data.getDescription());
            // A null time is shown as empty text.
            tv_pay_time.setText(data.getPaymentTime() == null ? "" : data.getPaymentTime().trim());
            tv_pay_type.setText(data.getPaymentMethod());

            // Pay type "4" shows the bare price next to the iv_tatabi icon. Every other value is
            // shown with a "¥" prefix, a null pay type included.
            if (!"4".equals(data.getPayType())) {
                tv_pay_amount.setText("¥" + data.getPrice());
                iv_tatabi.setVisibility(View.GONE);
            } else {
                // The empty-string prefix turns the price into text; for a price of 12.5 this
                // shows "12.5", while other pay types show "¥12.5".
                tv_pay_amount.setText("" + data.getPrice());
                iv_tatabi.setVisibility(View.VISIBLE);
                // With no coin icon URL the icon view is still visible but keeps whatever image it
                // already had.
                if (!TextUtils.isEmpty(data.getCoinIcon())) {
                    Glide.with(context).load(data.getCoinIcon()).into(iv_tatabi);
                }
            }

            View orderView = findViewById(R.id.ll_msg_order);
            orderView.setOnClickListener(v -> {
                Tracker.onClick(v);
                // The user lookup is asynchronous; the order is sent only from its callback, and
                // nothing happens when no user comes back or the user id is empty.
                NimUIKit.getUserInfoProvider().getUserInfo(message.getSessionId(), (isSuccess, user, code) -> {
                    if (user == null) return;
                    if (!TextUtils.isEmpty(user.getUserId())) {
                        Map map = new HashMap<>();
                        map.put("click", "orderInfo");
                        // The order data captured at bind time is serialized whole, so the handler
                        // receives every field of the attachment data.
                        map.put("orderInfo", GsonUtils.getGson().toJson(data));
                        TaTaRNUtils.callRn("customer_server", map);
                    }
                });
            });

            // Long click is bound on the order row so it still opens the message menu even though
            // the row handles taps.
            bindMessageLongClick(orderView);
        } catch (Exception e) {

        }
    }
}
