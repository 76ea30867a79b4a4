/*
 * Base screen for composing a red packet in a chat session and paying for it. Subclasses supply
 * the layout, the packet count, the recipient and the session type. Each edit of the amount passes
 * an input filter and is checked against limits fetched from the server at start; the edit then
 * updates the total label and the send button. Sending fetches the balance and a server price
 * calculation, then opens the pay dialog, which leads to createRedPacketOrder. LINGXI payment
 * returns the packet at once. Other pay types go through WeChat via ThirdPay, and on return the
 * packet status is polled before the packet is handed back as the activity result. The
 * promptDialog, redPacketCreateBean, pay type and packet number fields carry state between these
 * steps.
 */
package com.netease.nim.demo.redpacket.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.data.repo.BalanceRepo;
import com.ixtavan.tata.common.data.vo.RedPacketCover;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.ParseUtil;
import com.ixtavan.tata.common.utils.PromptDialog;
import com.ixtavan.tata.common.utils.RockUtils;
import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.NetworkUtil;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.RedPacketApiRepository;
import com.ixtavan.tata.message.data.vo.RedPacketCalculationRequest;
import com.ixtavan.tata.message.data.vo.RedPacketCreateBean;
import com.ixtavan.tata.message.data.vo.RedPacketCreateRequest;
import com.ixtavan.tata.message.data.vo.RedPacketInfoRequest;
import com.ixtavan.tata.message.data.vo.RedPacketMaxInfo;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.wxapi.WXShareUtil;
import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.third.GetPayInfoListener;
import com.baijiahulian.pay.sdk.third.ThirdPay;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.redpacket.RedPacketPayTypeEnum;
import com.netease.nim.demo.redpacket.RedPacketTypeEnum;
import com.netease.nim.demo.redpacket.RedPacketTypeP2PEnum;
import com.netease.nim.demo.redpacket.manager.RedPacketCoverManager;
import com.netease.nim.demo.redpacket.manager.RedPacketCreateCache;
import com.netease.nim.demo.redpacket.manager.RedPacketManager;
import com.netease.nim.uikit.business.team.activity.ExclusiveRedPacketTeamMemberActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 云信发送红包
 * <p/>
 */
public abstract class BaseRedPacketActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BaseRedPacketActivity";
    /**
     * Request code handed to ThirdPay.pay; any result other than the cover or member codes is
     * treated in onActivityResult as a return from payment.
     */
    private static final int REQUEST_CODE = 10010;
    /**
     * Evaluates to 10247, so cover picker results can be told apart from the pay request code
     * 10010.
     */
    private static final int COVER_REQUEST_CODE = REQUEST_CODE + 237;

    protected View moneyErrorLayout;
    protected TextView moneyErrorTipsLayout;
    protected EditText moneyTv;
    protected EditText redpacketContentTV;
    protected View sendButton;
    /**
     * Status dialog built in createRedPacketOrder; showRedPacketPromptDialog reopens it during
     * status checks, and it is null until the first order attempt.
     */
    private PromptDialog promptDialog;
    protected TextView totalAmountTV;//红包总金额
    /**
     * Chat session id read from the "account" extra; it is sent in the create request and stored
     * in the pay cache.
     */
    public String sessionId;
    private View redPacketCover;// 红包皮肤
    private TextView coverNameText;
    /**
     * Holds only the most recent 3 second retry timer; each call to
     * checkRedPacketStatusAfter3Seconds overwrites it.
     */
    private Disposable disposableTimer;
    /**
     * Server reply from the create call; sendRedPacketMessage does nothing while this is null.
     */
    private RedPacketCreateBean redPacketCreateBean;
    /**
     * Pay type chosen in the last createRedPacketOrder call; sendRedPacketFailed uses it to decide
     * whether the alert shows a second button.
     */
    private RedPacketPayTypeEnum redPacketPayTypeEnum;
    /**
     * Packet number saved by openWXToPay so that onActivityResult can check its status; it stays 0
     * until a WeChat payment starts.
     */
    private long lingXiRedPacketNumber = 0L;

    protected RedPacketTypeEnum redPacketTypeEnum = RedPacketTypeEnum.NORMAL;//红包类型
    protected RedPacketTypeP2PEnum redPacketTypeP2PEnum = RedPacketTypeP2PEnum.P2P;//红包类型
    /**
     * Fixed to US symbols so amounts always use '.' as the decimal separator, whatever the device
     * locale. The strings sent to the server and parsed back by Double.valueOf depend on this.
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Server limits for single and total amounts. It is replaced when initData's request succeeds;
     * until then the default object's limits apply.
     */
    protected RedPacketMaxInfo redPacketMaxInfo = new RedPacketMaxInfo();

    /**
     * The view is built even when the intent check fails; finish() only schedules the close.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parserIntent()) {
            ToastUtils.showToast(R.string.common_params_error);
            finish();
        }
        initView();
        initData();
    }

    /**
     * Lowers the sending flag that initView raised, so RedPacketManager sees it set for the
     * activity's whole life, and closes any status dialog still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Blog.d("CachedRedPacket", "setRedPacketMessageSending:false");
        RedPacketManager.getInstance().setRedPacketMessageSending(false);
        dismissSendRedPacketDialog();
    }

    private void dismissSendRedPacketDialog() {
        if (null != promptDialog) {
            promptDialog.dismiss();
        }
    }

    /**
     * Inflates the subclass layout into redpacket_container, wires the amount field's filter,
     * watcher and focus styling, and binds the cover row. The ids looked up after the inflate may
     * live in either the base layout or the subclass layout.
     */
    protected void initView() {
        Blog.d("CachedRedPacket", "setRedPacketMessageSending:true");
        RedPacketManager.getInstance().setRedPacketMessageSending(true);
        ViewGroup parent = (ViewGroup) findViewById(R.id.redpacket_container);
        final LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(getContentLayout(), parent);
        sendButton = findViewById(R.id.redpacket_send_button);
        sendButton.setOnClickListener(this);

        totalAmountTV = (TextView) findViewById(R.id.redpacket_amount);
        moneyTv = (EditText) findViewById(R.id.redpacket_total_money);
        // Placeholder shown over the amount field only while the field is empty.
        final TextView moneyTvHidden = (TextView) findViewById(R.id.redpacket_total_money_hidden);
        redpacketContentTV = (EditText) findViewById(R.id.redpacket_content);

        moneyErrorLayout = findViewById(R.id.money_error_layout);
        moneyErrorLayout.setVisibility(View.GONE);
        moneyErrorTipsLayout = (TextView) findViewById(R.id.money_error_tip_layout);

        moneyTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        moneyTv.setTextDirection(View.TEXT_DIRECTION_LTR);

        moneyTv.setFilters(moneyFilter());

        moneyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    moneyTvHidden.setVisibility(View.VISIBLE);
                } else {
                    moneyTvHidden.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断是否输入超过最大限制
                final boolean moneyValid = checkMoneyValid();

                // Runs even when the amount is invalid, so the total label and the send button
                // always follow the current text.
                inputChanged();

                if (moneyValid) {
                    // The total limit is checked only after the single amount passes, so the two
                    // checks never fight over the shared error views; a total error can replace a
                    // hidden single-amount error.
                    checkTotalAmountValid();
                }
            }
        });

        // 获取输入框现金图标和分隔线，控制输入框聚焦
        final View moneyDividerLayout = findViewById(R.id.money_divider_layout);
        // The divider turns dark while the amount field has focus and light grey otherwise; the
        // content field below does the same.
        moneyTv.setOnFocusChangeListener((v, hasFocus) -> {
            Tracker.onFocusChange(v, hasFocus);
            if(hasFocus){
                moneyDividerLayout.setBackgroundColor(getResources().getColor(R.color.color_202237));
            }else{
                moneyDividerLayout.setBackgroundColor(getResources().getColor(R.color.color_E9E9EB));
            }
        });

        // 红包内容输入框分割线
        final View contentDivider = findViewById(R.id.content_divider);
        redpacketContentTV.setOnFocusChangeListener((v, hasFocus) -> {
            Tracker.onFocusChange(v, hasFocus);
            if(hasFocus){
                contentDivider.setBackgroundColor(getResources().getColor(R.color.color_202237));
            }else{
                contentDivider.setBackgroundColor(getResources().getColor(R.color.color_E9E9EB));
            }
        });

        redPacketCover = findViewById(R.id.redpacket_cover);
        // Opens the cover picker with the packet type id; the result comes back under
        // COVER_REQUEST_CODE and refreshes the cover name.
        redPacketCover.setOnClickListener(v -> {
            Tracker.onClick(v);
            Intent intent = new Intent(BaseRedPacketActivity.this, RedPacketCoverActivity.class);

            int redPacketType = redPacketTypeEnum.getID();
            intent.putExtra("EXTRA_RED_PACKET_TYPE", redPacketType);
            // An exclusive packet also passes its recipient when the subclass has chosen one.
            if(redPacketType == RedPacketTypeEnum.EXCLUSIVE.getID()){
                SessionListBean sessionListBean = getSendToWhoSessionBean();
                if(sessionListBean != null){
                    intent.putExtra("EXTRA_RED_PACKET_SEND_TO_WHO", sessionListBean);
                }
            }
            startActivityForResult(intent, COVER_REQUEST_CODE);
        });
        coverNameText = findViewById(R.id.coverNameText);
        setRedPacketCoverName();
    }

    /**
     * Shows the name of the cover currently selected in RedPacketCoverManager for this packet
     * type, or a default label when none is set.
     */
    void setRedPacketCoverName() {
        int type = redPacketTypeEnum.getID();
        RedPacketCover cover = RedPacketCoverManager.getInstance().getCurrentCover(type);

        Blog.d(TAG, "setRedPacketCoverName: " + cover);

        if(cover != null){
            coverNameText.setText(cover.getCoverName());
        }else{
            coverNameText.setText("默认"); // default
        }
    }

    /**
     * Recomputes the total label from the amount and the count, then enables the send button only
     * if checkValid passes.
     */
    protected void inputChanged() {
        double money = getMoney();
        long count = getCount();

        try{
            // For exclusive packets, and for random packets with a positive count, the typed
            // amount is already the total. Otherwise it is the amount per packet: for example, a
            // normal packet of 5.00 with count 3 shows 15.00.
            if(redPacketTypeEnum == RedPacketTypeEnum.EXCLUSIVE || (redPacketTypeEnum == RedPacketTypeEnum.RANDOM && count > 0)){
                totalAmountTV.setText(decimalFormat.format(money));
            }else{
                totalAmountTV.setText(decimalFormat.format(money * count));
            }

        } catch(Exception e){
            e.printStackTrace();
        }

        sendButton.setEnabled(checkValid());
    }

    /**
     * Parses the amount field; empty or unparsable text yields 0.0, which the validity checks
     * treat as invalid.
     */
    protected double getMoney() {
        String text = moneyTv.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0.0;
            }
        }
        return 0.0;
    }

    /**
     * Reads the total back from the label that inputChanged wrote with decimalFormat, so it equals
     * money or money × count rounded to two places.
     */
    private double getTotalAmount() {
        final String money = totalAmountTV.getText().toString();
        if (!TextUtils.isEmpty(money)) {
            try {
                return Double.valueOf(money);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0.0;
            }
        }
        return 0.0;
    }

    /**
     * Single filter that limits the amount field's length, turns a leading '.' into "0." and keeps
     * at most two digits after the point at the end of the text.
     */
    private InputFilter[] moneyFilter() {
        return new InputFilter[]{new InputFilter() {

            // Maximum digits allowed after the decimal point.
            int decimalNumber = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // source is the text being inserted and dest the current field text; returning ""
                // drops the insertion and null accepts it unchanged.
                String oldText = source.toString();
                String destText = dest.toString();

                // 最大只能输入9位数
                if (destText.length() >= 9) {
                    // Once the field holds 9 characters, every insertion is dropped.
                    return "";
                }

                // 首位不能输入小数点
                if (TextUtils.isEmpty(oldText)) {
                    // An empty source is a deletion, and returning "" keeps it as a deletion.
                    return "";
                } else if (oldText.equals(".") && destText.length() == 0) {
                    // A '.' typed into an empty field becomes "0.".
                    return "0.";
                }

                // 保留N位小数
                if (destText.contains(".")) {
                    int index = destText.indexOf(".");
                    // Example: for dest "12.34" the point is at index 2; typing at the end gives
                    // dend 5, and 5 − 2 = 3 ≥ 3, so a third decimal is refused.
                    if (dend - index >= decimalNumber + 1) {
                        return "";
                    }
                }
                return null;
            }
        }};
    }

    /**
     * Subclasses may override; the activity stays open only when the "account" extra is non-empty.
     */
    protected boolean parserIntent() {
        sessionId = getIntent().getStringExtra("account");
        return !TextUtils.isEmpty(sessionId);
    }

    @Override
    protected int getLayout() {
        return R.layout.message_redpacket_layout;
    }

    @Override
    public View getMiddleView(Context context) {
        return TitleBarHelper.INSTANCE.createMiddleView("发红包", this);
    }

    /**
     * A new ImageView has no layout params yet, so a RelativeLayout pair is created and sized to
     * 24dp square; tapping it goes through onBackPressed, which also hides the keyboard.
     */
    @Override
    public View getLeftView(Context context) {
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (null == params) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = ScreenUtil.dip2px(24);
        params.height = ScreenUtil.dip2px(24);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.common_icon_del);
        imageView.setOnClickListener(v -> {
            Tracker.onClick(v);
            onBackPressed();
        });
        return imageView;
    }

    /**
     * Title bar link that opens the red packet records page through ARouter.
     */
    @Override
    public View getRightView(Context context) {
        TextView rightHistoryTv = new TextView(this);
        rightHistoryTv.setText(getResources().getString(R.string.message_red_packet_records));
        rightHistoryTv.setTextColor(Color.parseColor("#202237"));
        rightHistoryTv.setTextSize(14);
        rightHistoryTv.setOnClickListener(v -> {
            Tracker.onClick(v);
            ARouter.getInstance().build("/message/redpacket/record").navigation(BaseRedPacketActivity.this);
        });
        return rightHistoryTv;
    }

    /**
     * Every close, including the early close on bad intent data and the close after a successful
     * send, plays the top-exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_finish_from_top);
    }

    /**
     * Fetches the amount limits on the io scheduler and stores them on the main thread; a failure
     * is only printed, so the current limits stay.
     */
    private void initData() {
        Disposable disposable = RedPacketApiRepository.Companion.getInstance().getMaxInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((redPacketMaxInfo) -> {
                    this.redPacketMaxInfo = redPacketMaxInfo;
                }, Throwable::printStackTrace);
        mDisposable.add(disposable);
    }

    /**
     * Send flow: it drops fast repeat taps and needs a network connection, then fetches the
     * balance and the server pay amount before it opens the pay dialog.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.redpacket_send_button) {
            // 防止快速重复点击
            if(CommonUtilKt.isFastClick()){
                return;
            }

            if (!NetworkUtil.isNetworkConnected(this)) {
                ToastUtils.showToast(getString(R.string.common_connect_fail));
                return;
            }
            PromptDialog loadingDialog = DialogUtils.INSTANCE.createPromptDialog(this, null, true, com.ixtavan.tata.library.R.drawable.library_toast_loading);
            loadingDialog.show();

            // The calculation request is nested in the balance callback, so both values exist when
            // the pay dialog opens; either failure only closes the loading dialog.
            final Disposable disposable = BalanceRepo.Companion.getInstance()
                    .getBalance()
                    .subscribe(balance -> {
                        Blog.i(TAG, balance.getBalance() + "");

                        // The amount is sent as the two-decimal US string together with the
                        // subclass count and the packet type id.
                        final RedPacketCalculationRequest redpacketCalculationRequest = new RedPacketCalculationRequest(redPacketTypeEnum.getID(), decimalFormat.format(getMoney()), getCount());
                        final Disposable calculationDisposable = RedPacketApiRepository.Companion.getInstance().calculation(redpacketCalculationRequest)
                                .subscribe(redPacketCalculation -> {
                                    Blog.i(TAG, "" + redPacketCalculation.getPayMoney());
                                    loadingDialog.dismiss();
                                    sendRedPacketDialog(balance.getBalance(), redPacketCalculation.getPayMoney(), balance.getBindStatus());

                                }, throwable -> {
                                    loadingDialog.dismiss();
                                    throwable.printStackTrace();
                                });
                        // The inner subscription is registered in mDisposable as well, so it is
                        // handled together with the outer one.
                        mDisposable.add(calculationDisposable);
                    }, throwable -> {
                        loadingDialog.dismiss();
                        throwable.printStackTrace();
                    });
            mDisposable.add(disposable);
        }
    }

    /**
     * Blank input falls back to the field's hint, so the create request, the message intent and
     * the pay cache all carry the same non-blank greeting when the hint is set.
     */
    private String getredpacketContent() {
        String content = redpacketContentTV.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            content = redpacketContentTV.getHint().toString();
        }
        return content.trim();
    }

    /**
     * Converts the balance and pay strings to Float; any string that fails to parse becomes 0
     * rather than stopping the dialog.
     */
    private void sendRedPacketDialog(String balance, String payMoney, boolean freeOfPasswordPay) {
        Float wallpaymoney = 0f;
        try {
            wallpaymoney = Float.valueOf(balance);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Float otherpaymoney = 0f;
        try {
            otherpaymoney = Float.valueOf(payMoney);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Float totalmoney = 0f;
        try {
            // The total is taken from the label that inputChanged formatted, not from the server
            // calculation.
            totalmoney = Float.valueOf(getTotalAmount() + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The dialog receives the total, the wallet balance, the amount to pay and the bind status
        // passed as the password-free flag.
        RedPacketPayDialogFragment dialogFragment = RedPacketPayDialogFragment.newInstance(totalmoney, wallpaymoney, otherpaymoney, freeOfPasswordPay);
        dialogFragment.show(getSupportFragmentManager(), "RedPacketPayDialogFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Blog.d(TAG, "onActivityResult: requestCode：" + requestCode + " resultCode:" + resultCode + " data:" + data + " lingXiRedPacketNumber：" + lingXiRedPacketNumber);
        // Cover picker results only refresh the cover name, and the member picker's request code is
        // ignored. Every other request code counts as a return from the pay screen, whatever
        // resultCode is. It starts a status check of the packet number saved in openWXToPay.
        if(requestCode == COVER_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK) {
                setRedPacketCoverName();
            }
            return;
        } else if (requestCode == ExclusiveRedPacketTeamMemberActivity.REQUEST_CODE_MEMBER_SELECTED) {
            return;
        }
        showRedPacketPromptDialog();
        checkRedPacketStatus(lingXiRedPacketNumber,true, 0);
    }

    /**
     * 显示红包发送状态的Dialog
     */
    private void showRedPacketPromptDialog() {
        // Reopens the status dialog only if it exists, is hidden and the activity is not
        // finishing.
        if (!this.isFinishing() && null!=promptDialog && !promptDialog.isShowing()) {
            promptDialog.show();
        }
    }


    /**
     * Checks a packet's pay status. A status of 1 means paid and sends the message. Otherwise, or
     * on a request error, a first check (isFirst true) schedules one more try after 3 seconds with
     * isFirst false, and that second try shows the unpaid order dialog.
     */
    private void checkRedPacketStatus(long lingxiNumber,boolean isFirstCheckRedPacketStatus, int showUnpaidOrderDialogTimes) {
        Blog.d(TAG, "checkRedPacketStatus lingXiRedPacketNumber:" + lingxiNumber + " isFirstCheckRedPacketStatus:" + isFirstCheckRedPacketStatus + " showUnpaidOrderDialogTimes:" + showUnpaidOrderDialogTimes);
        Disposable disposable = RedPacketApiRepository.Companion.getInstance().getGiftInfoAndStatus(new RedPacketInfoRequest(lingxiNumber))
                .subscribe(redPacketInfo -> {
                    Blog.d(TAG, "getGiftInfoAndStatus success pay status:" + redPacketInfo.getGiftStatus());
                    // Paid: RedPacketManager.clear() runs before the result is returned.
                    if (redPacketInfo.getGiftStatus() == 1) {
                        RedPacketManager.getInstance().clear();
                        sendRedPacketMessage();
                    } else {
                        if(isFirstCheckRedPacketStatus){
                            checkRedPacketStatusAfter3Seconds(lingxiNumber, showUnpaidOrderDialogTimes);
                        }else{
                            showUnpaidOrderDialog(lingxiNumber, isFirstCheckRedPacketStatus, showUnpaidOrderDialogTimes);
                        }
                    }

                }, throwable -> {
                    Blog.e(TAG, "getGiftInfoAndStatus failed:" + throwable.getMessage());
                    if (isFirstCheckRedPacketStatus) {
                        checkRedPacketStatusAfter3Seconds(lingxiNumber, showUnpaidOrderDialogTimes);
                    }else {
                        showUnpaidOrderDialog(lingxiNumber, isFirstCheckRedPacketStatus, showUnpaidOrderDialogTimes);
                    }
                    throwable.printStackTrace();
                });
        mDisposable.add(disposable);
    }

    /**
     * Waits 3 seconds and then rechecks on the main thread with isFirst false, so the recheck
     * leads either to success or to the unpaid dialog and never to another timer.
     */
    private void checkRedPacketStatusAfter3Seconds(long lingxiNumber, int showUnpaidOrderDialogTimes) {
        Blog.d(TAG, "checkRedPacketStatusAfter3Seconds start lingXiRedPacketNumber:" + lingxiNumber + " showUnpaidOrderDialogTimes:" + showUnpaidOrderDialogTimes);
        disposableTimer = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Blog.d(TAG, "checkRedPacketStatusAfter3Seconds end：" + lingxiNumber);
                    checkRedPacketStatus(lingxiNumber, false, showUnpaidOrderDialogTimes);
                    // The timer fires only once, so it disposes of itself after it runs.
                    if (null != disposableTimer && !disposableTimer.isDisposed()) {
                        disposableTimer.dispose();
                    }
                });
        mDisposable.add(disposableTimer);
    }

    /**
     * 检测红包总金额是否超限
     *
     * @return true红包总金额没有超限，false红包总金额超过限制
     */
    protected boolean checkTotalAmountValid() {
        // Checks the label total against the server limit. A zero total returns false and leaves
        // the error views untouched. A total above the limit shows the formatted limit in red.
        double max = redPacketMaxInfo.getMaxMoney_();
        final double totalAmount = getTotalAmount();
        if (totalAmount <= 0) {
            return false;
        } else if (totalAmount > max) {
            moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_max_limit_string,decimalFormat.format(max)));
            moneyErrorLayout.setVisibility(View.VISIBLE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            return false;
        } else {
            moneyErrorLayout.setVisibility(View.GONE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
        }
        return true;
    }

    /**
     * 检测单笔金额是否超限
     *
     * @return true单笔金额没有超限，false单笔金额超过限制
     */
    protected boolean checkMoneyValid() {
        // An empty field hides the error, but non-empty text worth zero, such as "0." or "0.00",
        // shows the minimum tip; an amount above the single limit shows that limit in red.
        double money = getMoney();
        double max = redPacketMaxInfo.getSingleMaxMoney_();
        if (money <= 0) {
            if (!TextUtils.isEmpty(moneyTv.getText().toString())) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_min_limit_string));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            } else {
                moneyErrorLayout.setVisibility(View.GONE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
            }
            return false;
        } else if (money > max) {
            moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_single_max_limit_string,decimalFormat.format(max)));
            moneyErrorLayout.setVisibility(View.VISIBLE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            return false;
        } else {
            moneyErrorLayout.setVisibility(View.GONE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
        }
        return true;
    }

    /**
     * Decides the send button's enabled state; the base class checks the single amount only, and
     * subclasses may override it.
     */
    public boolean checkValid() {
        return checkMoneyValid();
    }

    /**
     * 创建红包订单
     */
    public void createRedPacketOrder(RedPacketPayTypeEnum redPacketPayTypeEnum, Float payMoney) {
        // The pay type is stored first so that failure handling later knows which path was taken.
        this.redPacketPayTypeEnum = redPacketPayTypeEnum;
        String sendTo = "";
        // An exclusive packet needs a recipient. The base getSendToWhoSessionBean returns null, so
        // the order stops here unless a subclass supplies one.
        if(redPacketTypeEnum == RedPacketTypeEnum.EXCLUSIVE){
            SessionListBean sessionListBean = getSendToWhoSessionBean();

            if(sessionListBean != null){
                sendTo = sessionListBean.getDisplayNumber();
            } else{
                Blog.d(TAG, "createRedPacketOrder.sessionListBean == null");
                return;
            }
        }
        RedPacketCreateRequest redpacketCreateRequest = new RedPacketCreateRequest(getredpacketContent(), redPacketTypeP2PEnum.getID(), redPacketTypeEnum.getID(), decimalFormat.format(payMoney), redPacketPayTypeEnum.getID(), decimalFormat.format(getMoney()), getCount(), sessionId, sendTo);

        // Creates the shared status dialog that later success, failure and status-check steps
        // dismiss or reopen.
        promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, getString(R.string.message_redpacket_creating_string), false, com.ixtavan.tata.library.R.drawable.library_toast_loading);
        promptDialog.show();
        Disposable disposable = RedPacketApiRepository.Companion.getInstance().createRedPacket(redpacketCreateRequest)
                .subscribe(redPacketCreateBean -> {
                    this.redPacketCreateBean = redPacketCreateBean;
                    // LINGXI payment returns the packet right after creation; any other type
                    // closes the dialog and goes to WeChat payment.
                    if (redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI) {
                        sendRedPacketMessage();
                    } else {
                        dismissSendRedPacketDialog();
                        startWXPay(redPacketCreateBean);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    sendRedPacketFailed();
                });
        mDisposable.add(disposable);

    }

    /**
     * Closes the status dialog and shows the create-failed alert; the extra button text is added
     * only for LINGXI payments.
     */
    private void sendRedPacketFailed() {
        Blog.d(TAG, "sendRedPacketFailed");
        dismissSendRedPacketDialog();
        String rejectBtnText = getResources().getString(R.string.red_packet_create_order_fail_string_);
        DialogUtils.INSTANCE.showIconAlertDialog(this, v -> Tracker.onClick(v),
                getResources().getString(R.string.red_packet_create_order_fail_string),
                redPacketPayTypeEnum == RedPacketPayTypeEnum.LINGXI ? rejectBtnText : null, true, getString(R.string.yes));
    }

    /**
     * Final failure after WeChat payment: it calls RedPacketManager.clear(), closes the status
     * dialog and explains that payment did not complete.
     */
    private void sendRedPacketFailedByWXPay() {
        Blog.d(TAG, "sendRedPacketFailedByWXPay");
        RedPacketManager.getInstance().clear();
        dismissSendRedPacketDialog();
        DialogUtils.INSTANCE.showIconAlertDialog(this, v -> Tracker.onClick(v),
                getResources().getString(R.string.red_packet_create_order_fail_string),
                getResources().getString(R.string.red_packet_send_failed_by_wx_pay), true, getString(R.string.yes));
    }

    /**
     * Offers a recheck of an unpaid order until the attempt count reaches
     * RockUtils.getRedPacketRetryAttempts(). If that returned 2, counts 0 and 1 each show the
     * dialog; confirming it rechecks with count + 1, so the third failed round, at count 2, ends
     * in sendRedPacketFailedByWXPay.
     */
    private void showUnpaidOrderDialog(long lingxiNumber, boolean isFirstCheckRedPacketStatus, int showUnpaidOrderDialogTimes) {
        Blog.d(TAG, "showUnpaidOrderDialog:" + lingxiNumber + " isFirstCheck：" + isFirstCheckRedPacketStatus + " showUnpaidOrderDialogTimes：" + showUnpaidOrderDialogTimes);
        RedPacketManager.getInstance().clear();
        dismissSendRedPacketDialog();

        if(showUnpaidOrderDialogTimes >= RockUtils.getRedPacketRetryAttempts()){
            sendRedPacketFailedByWXPay();
        } else {
            String content = getResources().getString(R.string.red_packet_check_unpaid_order_msg);
            String title = getResources().getString(R.string.red_packet_check_unpaid_order_title);
            String doneName = getResources().getString(R.string.red_packet_check_unpaid_order_ok);
            String cancelName = getResources().getString(R.string.common_cancel);
            int currentNum = showUnpaidOrderDialogTimes + 1;
            DialogUtils.INSTANCE.showTipsAlertDialog(
                    this,
                    title,
                    content,
                    doneName,
                    cancelName,
                    view -> {
                        Tracker.onClick(view);
                        showRedPacketPromptDialog();
                        // Restarts the full two-step check, first try plus a 3 second retry, with
                        // the attempt count raised by one.
                        checkRedPacketStatus(lingxiNumber, true, currentNum);
                    },
                    null,
                    false);
        }
    }

    /**
     * 发红包消息
     */
    private void sendRedPacketMessage() {
        // Returns the envelope to the caller as RESULT_OK and closes; with no created packet it
        // only dismisses the dialog.
        Blog.d(TAG, "sendRedPacketMessage");
        dismissSendRedPacketDialog();
        if (null != redPacketCreateBean) {
            Blog.d(TAG, "sendRedPacketMessage makeMessageIntent");
            setResult(Activity.RESULT_OK, makeMessageIntent(redPacketCreateBean));
            finish();
        }
    }

    /**
     * Builds the result Intent whose "data" extra is the envelope from RedPacketManager; with no
     * recipient the name and IM code are empty strings.
     */
    private Intent makeMessageIntent(RedPacketCreateBean redPacketBean) {
        Intent intent = new Intent();
        SessionListBean sessionListBean = getSendToWhoSessionBean();
        String sendToWho = getSendToWho(sessionListBean);
        String sendToWhoCode = sessionListBean == null ? "" : sessionListBean.getImCode();
        intent.putExtra("data", RedPacketManager.getInstance().createEnvelopeBean(
                redPacketBean.getNumber(),
                getredpacketContent(),
                redPacketTypeEnum.getID(),
                sendToWho,
                sendToWhoCode));
        return intent;
    }

    /**
     * Without the WeChat app installed the flow stops at an alert, and the status dialog is
     * already closed.
     */
    public void startWXPay(RedPacketCreateBean bean) {
        final boolean wxAppInstalled = WXShareUtil.INSTANCE.getWxApi().isWXAppInstalled();
        if (wxAppInstalled) {
            checkPayParams(bean);
        } else {
            DialogUtils.INSTANCE.showAlertDialog(this, null, getResources().getString(R.string.common_install_we_chat_tips), true);
        }
    }

    /**
     * Every pay field from the create reply must be non-empty or non-zero before payment starts;
     * otherwise the create-failed alert is shown.
     */
    private void checkPayParams(RedPacketCreateBean bean) {
        String userKey = bean.getUserKey();
        String userToken = bean.getUserToken();
        long payOrderNumber = bean.getPayOrderNumber();
        String payMoney = bean.getPayMoney();
        long lingXiRedPacketNumber = bean.getNumber();
        Blog.d(TAG,"userKey:"+userKey+" payOrderNumber:"+payOrderNumber+" payMoney:"+payMoney+" lingXiRedPacketNumber:"+lingXiRedPacketNumber);
        if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(userToken) || payOrderNumber == 0||TextUtils.isEmpty(payMoney) || lingXiRedPacketNumber == 0) {
            sendRedPacketFailed();
        } else {
            openWXToPay(userKey, userToken, payOrderNumber, payMoney, lingXiRedPacketNumber);
        }
    }

    private void openWXToPay(String userKey, String userToken, long payOrderNumber, String payMoney, long lingXiRedPacketNumber) {
        Blog.d(TAG,"openWXToPay");
        BJPay.registerUserId(userKey, userToken);
        // A parsed amount of 0 is treated as an error and stops the payment.
        float payMoneyFloat = ParseUtil.strParseToFloat(payMoney);
        if (0 == payMoneyFloat) {
            Blog.e(TAG,"payMoneyFloat is error!");
            sendRedPacketFailed();
        } else {
            // Stored before payment so onActivityResult can poll this packet when the pay screen
            // returns.
            this.lingXiRedPacketNumber = lingXiRedPacketNumber;
            SessionListBean sessionListBean = getSendToWhoSessionBean();
            String sendToWho = getSendToWho(sessionListBean);
            String sendToWhoCode = sessionListBean == null ? "" : sessionListBean.getImCode();
            // Caches the created packet with its greeting, session, recipient and the current time
            // in RedPacketManager; the paid and failure paths later call clear() on it.
            RedPacketCreateCache cache = new RedPacketCreateCache(
                    redPacketCreateBean,
                    getredpacketContent(),
                    sessionId,
                    getSessionTypeEnum(),
                    System.currentTimeMillis(),
                    redPacketTypeEnum.getID(),
                    sendToWho,
                    sendToWhoCode);
            RedPacketManager.getInstance().setRedPacketCreateCache(cache);

            // The loading callbacks are empty, and the pay outcome is learned only from the status
            // check in onActivityResult.
            ThirdPay.pay(this, payOrderNumber, payMoneyFloat, ThirdPay.PayType.PAY_WEIXIN, REQUEST_CODE, new GetPayInfoListener() {
                @Override
                public void showLoading() {

                }

                @Override
                public void hideLoading() {

                }
            });
        }
    }

    /**
     * Session type stored in the pay cache.
     */
    public abstract SessionTypeEnum getSessionTypeEnum();

    /**
     * Layout inflated into redpacket_container by initView.
     */
    abstract int getContentLayout();

    /**
     * Number of packets; the base returns 1, so the total equals the amount.
     */
    protected long getCount(){
        return 1;
    }

    /**
     * Recipient for exclusive packets; the base has none, which blocks exclusive orders and leaves
     * the recipient fields empty.
     */
    SessionListBean getSendToWhoSessionBean(){
        return null;
    }

    /**
     * Display name of the recipient after StringUtils.extractAndMerge, or "" when there is none.
     */
    public String getSendToWho(SessionListBean sessionListBean){
        if(sessionListBean == null){
            return "";
        }
        return StringUtils.extractAndMerge(sessionListBean.getName());
    }

    /**
     * Hides the soft keyboard before the normal back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        //回退时隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getWindow().getDecorView() != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        super.onBackPressed();
    }
}
