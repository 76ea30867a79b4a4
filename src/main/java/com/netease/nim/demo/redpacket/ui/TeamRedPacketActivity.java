/*
 * Team red packet screen; the user picks a packet type, enters an amount and a count, or a single
 * recipient, and the base activity sends it. `initView` binds the views, wires the listeners,
 * seeds a local type list, shows the member count and applies the current type to the UI. It then
 * asks the server for the type list, which replaces the local one and applies the type again.
 * Edits to the count field or to the recipient name rerun the count, money and recipient checks.
 * Picking a type from the bottom sheet sets `redPacketTypeEnum` and calls `updateRedPacketType`. A
 * recipient picked in the member screen comes back through `onActivityResult`.
 */
package com.netease.nim.demo.redpacket.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.data.vo.GetTeamAttributeRequest;
import com.ixtavan.tata.common.data.vo.RedPacketTypeData;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.RedPacketApiRepository;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.redpacket.RedPacketTypeEnum;
import com.netease.nim.demo.redpacket.RedPacketTypeP2PEnum;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.activity.ExclusiveRedPacketTeamMemberActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TeamRedPacketActivity extends BaseRedPacketActivity {

    private TextView redPacketTypeText;
    private View redPacketTypeChange;
    private View redPacketSendToWhoLayout;

    private ImageView randomIconIV;
    private TextView teamCountTV;

    private TextView moneyHeadTV;
    private EditText totalCountTV;
    private TextView totalCountHiddenTV;

    private TextView countErrorTipsLayout;
    private View countErrorLayout;

    private TextView redPacketSendToWhoNameText;

    /**
     * Starts as the two local entries and is replaced by the server list. It supplies both the
     * bottom sheet items and the type labels.
     */
    private List<RedPacketTypeData> redPacketTypeList;

    private RelativeLayout countViewLayout;
    private View countDividerView;


    /**
     * Recipient for an EXCLUSIVE packet. It is null until a member is picked, and
     * `updateRedPacketType` resets it on every type change.
     */
    private SessionListBean sendToWhoSessionBean;

    @Override
    protected boolean parserIntent() {
        redPacketTypeEnum = RedPacketTypeEnum.RANDOM;
        redPacketTypeP2PEnum = RedPacketTypeP2PEnum.TEAM;
        return super.parserIntent();
    }

    /**
     * The team id travels under the same "account" extra key that the one-to-one screen uses.
     */
    public static void start(Activity activity, String tid, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("account", tid);
        intent.setClass(activity, TeamRedPacketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.Team;
    }

    @Override
    protected void initView() {
        super.initView();
        countErrorLayout = findViewById(R.id.count_error_layout);
        // The count error row starts hidden and is shown only by `checkCountValid`.
        countErrorLayout.setVisibility(View.GONE);

        redPacketTypeChange = findViewById(R.id.redPacketTypeChange);
        redPacketTypeText = findViewById(R.id.redPacketTypeText);
        redPacketTypeChange.setVisibility(View.VISIBLE);

        teamCountTV = findViewById(R.id.team_member_count_tv);
        randomIconIV = findViewById(R.id.message_redpacket_random_icon);
        moneyHeadTV = findViewById(R.id.message_redpacket_money_tv);
        totalCountTV = findViewById(R.id.redpacket_total_count);
        totalCountHiddenTV = findViewById(R.id.redpacket_total_count_hidden);
        countErrorTipsLayout = findViewById(R.id.count_error_tip_layout);

        redPacketSendToWhoLayout = findViewById(R.id.redPacketSendToWhoLayout);
        redPacketSendToWhoNameText = findViewById(R.id.redPacketSendToWhoNameText);

        countViewLayout=findViewById(R.id.item_count_layout);

        countDividerView=findViewById(R.id.count_divider_layout);

        // Order matters here. `updateRedPacketType` reads labels from `redPacketTypeList`, so the
        // list must be filled first or the type label would be blank until the server answers.
        initListener();
        initRedPacketTypeList();
        setTeamCount();
        updateRedPacketType();
        getRedPacketType();
    }

    private void initListener() {
        redPacketTypeChange.setOnClickListener(this);
        redPacketSendToWhoLayout.setOnClickListener(this);

        // Caps the count field at five characters; see `countFilter`.
        totalCountTV.setFilters(countFilter());
        totalCountTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hidden text view acts as a placeholder that shows only while the count field
                // is empty.
                if (TextUtils.isEmpty(s)) {
                    totalCountHiddenTV.setVisibility(View.VISIBLE);
                } else {
                    totalCountHiddenTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit revalidates, so the error rows and send state follow the typed count.
                checkDataValid();
            }
        });


        // The divider under the count field takes the dark color while the field has focus and the
        // light gray otherwise.
        totalCountTV.setOnFocusChangeListener((v, hasFocus) -> {
            Tracker.onFocusChange(v, hasFocus);
            if (hasFocus) {
                countDividerView.setBackgroundColor(getResources().getColor(R.color.color_202237));
            } else {
                countDividerView.setBackgroundColor(getResources().getColor(R.color.color_E9E9EB));
            }
        });

        // The recipient name changes when a member is picked and when `updateRedPacketType` clears
        // it, and each change revalidates.
        redPacketSendToWhoNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkDataValid();
            }
        });
    }


    /**
     * Local defaults of random and normal types, with ids taken from the enum. There is no
     * EXCLUSIVE entry, so that type can be chosen only if the server list includes it.
     */
    private void initRedPacketTypeList() {
        redPacketTypeList = new ArrayList<>();
        redPacketTypeList.add(new RedPacketTypeData(RedPacketTypeEnum.RANDOM.getID(), "拼手气红包"));
        redPacketTypeList.add(new RedPacketTypeData(RedPacketTypeEnum.NORMAL.getID(), "普通红包"));
    }

    /**
     * All checks run up front without short-circuiting, so each error row refreshes even when an
     * earlier check fails. `inputChanged` is always called. The total-amount check runs only when
     * every applicable check passes.
     */
    private void checkDataValid() {
        boolean countIsValid = checkCountValid();
        boolean moneyIsValid = checkMoneyValid();
        if (redPacketTypeEnum == RedPacketTypeEnum.EXCLUSIVE) {
            boolean sendToWhoIsValid = checkSendToWhoValid();
            inputChanged();
            if (countIsValid && moneyIsValid && sendToWhoIsValid) {
                checkTotalAmountValid();
            }
        } else {
            inputChanged();
            if (countIsValid && moneyIsValid) {
                checkTotalAmountValid();
            }
        }
    }

    private void setTeamCount() {
        int count = 0;
        // When the provider returns no team, the count shown is 0.
        Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        if (team != null) {
            count = team.getMemberCount();
        }
        teamCountTV.setText(String.format(getResources().getString(R.string.message_redpacket_team_member_count), "" + count));
    }

    // Rejects further input once the count field already holds 5 characters
    private InputFilter[] countFilter() {
        InputFilter[] textFilters = new InputFilter[1];
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String inputCountStr = source.toString();
            String currentCountStr = dest.toString();
            // Only the current length is tested, not the incoming text. At four characters a paste
            // of any length is accepted. At five, returning "" drops the insertion; a deletion
            // also brings an empty source, so deleting still works.
            if (currentCountStr.length() < 5) {
                return null;
            }
            return "";
        };
        textFilters[0] = filter;
        return textFilters;
    }

    @Override
    protected long getCount() {
        // An EXCLUSIVE packet always counts as one packet, whatever the hidden count field holds.
        if (redPacketTypeEnum == RedPacketTypeEnum.EXCLUSIVE) {
            return 1;
        }
        String countStr = totalCountTV.getText().toString();
        if (!TextUtils.isEmpty(countStr)) {
            long count = 0;
            try {
                // For example, "12" gives 12. Text that does not parse logs the exception and
                // yields 0, the same as an empty field.
                count = Long.valueOf(countStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return count;
        }
        return 0;
    }

    private void updateRedPacketType() {
        // The recipient is cleared on every type change, so a member picked for EXCLUSIVE never
        // carries over to another type. Clearing the name text also fires its watcher, which
        // revalidates.
        sendToWhoSessionBean = null;
        redPacketSendToWhoNameText.setText("");

        if (redPacketTypeEnum == RedPacketTypeEnum.EXCLUSIVE) {
            redPacketSendToWhoLayout.setVisibility(View.VISIBLE);
            redPacketTypeText.setText(getRedPacketTypeName(RedPacketTypeEnum.EXCLUSIVE.getID()));
            moneyHeadTV.setText(getString(R.string.message_redpacket_money));
            randomIconIV.setVisibility(View.GONE);
            teamCountTV.setVisibility(View.GONE);
            countViewLayout.setVisibility(View.GONE);
            countDividerView.setVisibility(View.GONE);
            // Clearing the count text fires the count watcher, so validation reruns with the count
            // forced to 1.
            totalCountTV.setText("");
            countErrorLayout.setVisibility(View.GONE);
        } else if (redPacketTypeEnum == RedPacketTypeEnum.RANDOM) {
            redPacketSendToWhoLayout.setVisibility(View.GONE);
            redPacketTypeText.setText(getRedPacketTypeName(RedPacketTypeEnum.RANDOM.getID()));
            moneyHeadTV.setText(getString(R.string.message_redpacket_money_string));
            randomIconIV.setVisibility(View.VISIBLE);
            teamCountTV.setVisibility(View.VISIBLE);
            countViewLayout.setVisibility(View.VISIBLE);
            countDividerView.setVisibility(View.VISIBLE);
        } else {
            redPacketSendToWhoLayout.setVisibility(View.GONE);
            redPacketTypeText.setText(getRedPacketTypeName(RedPacketTypeEnum.NORMAL.getID()));
            moneyHeadTV.setText(getString(R.string.message_redpacket_money_s_string));
            randomIconIV.setVisibility(View.GONE);
            teamCountTV.setVisibility(View.VISIBLE);
            countViewLayout.setVisibility(View.VISIBLE);
            countDividerView.setVisibility(View.VISIBLE);
        }

        // Both calls reach into the base class after the type is applied, so they see the new
        // type.
        setRedPacketCoverName();
        inputChanged();
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own shared clicks first; this override adds only the type
        // switch and the member picker.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.redPacketTypeChange) {
            showRedPacketTypeChangeDialog();
        } else if (id == R.id.redPacketSendToWhoLayout) {
            // The chosen member is delivered back through `onActivityResult`.
            ExclusiveRedPacketTeamMemberActivity.start(this, sessionId);
        }
    }

    @Override
    int getContentLayout() {
        return R.layout.message_redpacket_layout_team;
    }


    @Override
    public boolean checkValid() {
        // Unlike `checkDataValid`, `&&` stops at the first failure here, so later checks and their
        // error rows are not refreshed.
        return checkMoneyValid() && checkCountValid() && checkSendToWhoValid();
    }

    private boolean checkSendToWhoValid() {
        // Only EXCLUSIVE needs a recipient. It requires both a picked bean and a non-empty
        // displayed name.
        if (redPacketTypeEnum != RedPacketTypeEnum.EXCLUSIVE) {
            return true;
        }
        String sendToWhoName = redPacketSendToWhoNameText.getText().toString();
        if (sendToWhoSessionBean != null && !TextUtils.isEmpty(sendToWhoName)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean checkMoneyValid() {
        // NORMAL keeps the base rules. RANDOM and EXCLUSIVE treat the amount as a total split
        // across the count.
        if (redPacketTypeEnum == RedPacketTypeEnum.NORMAL) {
            return super.checkMoneyValid();
        }
        double money = getMoney();
        if (money <= 0) {
            // An empty field gives no error and the normal color; only a typed value of zero or
            // less shows the minimum error in red.
            if (!TextUtils.isEmpty(moneyTv.getText().toString())) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_min_limit_string));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
            } else {
                moneyErrorLayout.setVisibility(View.GONE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
            }
            return false;//余额为空时颜色不显示玫红色
        }
        long count = getCount();
        // With no valid count, for example an empty count field, the split is skipped and the base
        // check decides.
        if (count > 0 && money > 0) {
            // For example, 10 over 3 packets gives about 3.33 each, which is compared with the
            // single maximum. 0.02 over 5 gives 0.004, which is below 0.01 and fails.
            double singleMoney = money / count;
            if (singleMoney > redPacketMaxInfo.getSingleMaxMoney_()) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_single_max_limit_string, decimalFormat.format(redPacketMaxInfo.getSingleMaxMoney_())));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
                return false;
            } else if (singleMoney < 0.01f) {
                moneyErrorTipsLayout.setText(getString(R.string.red_packet_input_money_min_limit_string));
                moneyErrorLayout.setVisibility(View.VISIBLE);
                moneyTv.setTextColor(getResources().getColor(R.color.color_F34A36));
                return false;
            }
            moneyErrorLayout.setVisibility(View.GONE);
            moneyTv.setTextColor(getResources().getColor(R.color.color_202237));
            return true;
        }

        return super.checkMoneyValid();
    }

    private boolean checkCountValid() {
        // An EXCLUSIVE packet has a fixed count of 1, so the count field is not checked.
        if (redPacketTypeEnum == RedPacketTypeEnum.EXCLUSIVE) {
            return true;
        }
        long count = getCount();
        if (count <= 0) {
            // As with money, an empty field stays neutral; a typed value of zero or less shows the
            // minimum error.
            if (!TextUtils.isEmpty(totalCountTV.getText().toString())) {
                countErrorTipsLayout.setText(getString(R.string.red_packet_input_count_min_limit_string));
                countErrorLayout.setVisibility(View.VISIBLE);
                totalCountTV.setTextColor(getResources().getColor(R.color.color_F34A36));
            } else {
                countErrorLayout.setVisibility(View.GONE);
                totalCountTV.setTextColor(getResources().getColor(R.color.color_202237));
            }
            return false;
        } else if (count > redPacketMaxInfo.getMaxCount_()) {
            countErrorTipsLayout.setText(getString(R.string.red_packet_input_count_max_limit_string, String.valueOf(redPacketMaxInfo.getMaxCount_())));
            countErrorLayout.setVisibility(View.VISIBLE);
            totalCountTV.setTextColor(getResources().getColor(R.color.color_F34A36));
            return false;
        } else {
            countErrorLayout.setVisibility(View.GONE);
            totalCountTV.setTextColor(getResources().getColor(R.color.color_202237));
            return true;
        }
    }

    private void showRedPacketTypeChangeDialog() {
        // Before the server list arrives the local list is present, so this exit applies only when
        // the server sends an empty or null list.
        if (redPacketTypeList == null || redPacketTypeList.isEmpty()) {
            Blog.d("TeamRedPacketActivity", "redPacketTypeList.isEmpty.");
            return;
        }

        LinkedHashMap<String, View.OnClickListener> sheetItems = new LinkedHashMap<>();
        // The list is walked backwards, and `LinkedHashMap` keeps insertion order, so the sheet
        // shows types in reverse list order. Entries with the same name collapse into one item.
        for (int i = redPacketTypeList.size() - 1; i >= 0; i--) {
            RedPacketTypeData data = redPacketTypeList.get(i);
            if (data != null) {
                sheetItems.put(data.getGiftTypeName(), (v) -> {
                    Tracker.onClick(v);
                    int type = data.getGiftType();
                    // An unknown type id leaves `redPacketTypeEnum` unchanged, but the UI is still
                    // refreshed, which clears the recipient.
                    if (type == RedPacketTypeEnum.RANDOM.getID()) {
                        redPacketTypeEnum = RedPacketTypeEnum.RANDOM;
                    } else if (type == RedPacketTypeEnum.NORMAL.getID()) {
                        redPacketTypeEnum = RedPacketTypeEnum.NORMAL;
                    } else if (type == RedPacketTypeEnum.EXCLUSIVE.getID()) {
                        redPacketTypeEnum = RedPacketTypeEnum.EXCLUSIVE;
                    }
                    updateRedPacketType();
                });
            }
        }
        DialogUtils.showCommonBottomDialog(this, sheetItems);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Blog.d("TeamRedPacketActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // A result is accepted only for the member picker's request code, with `RESULT_OK`,
        // non-null data and an extra of type `SessionListBean`.
        if (ExclusiveRedPacketTeamMemberActivity.REQUEST_CODE_MEMBER_SELECTED == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            Serializable member = data.getSerializableExtra("EXTRA_MEMBER");
            if (member instanceof SessionListBean) {
                setRedPacketSendToWhoName((SessionListBean) member);
            }
        }

    }


    private void setRedPacketSendToWhoName(SessionListBean bean) {
        // Setting the name text fires its watcher, which revalidates with the new recipient.
        sendToWhoSessionBean = bean;
        if (bean != null) {
            redPacketSendToWhoNameText.setText(bean.getName());
        }
    }

    @Override
    public SessionListBean getSendToWhoSessionBean() {
        return sendToWhoSessionBean;
    }


    private String getRedPacketTypeName(int type) {
        // A linear match on type id. It returns "" when nothing matches, for example the EXCLUSIVE
        // label when the list lacks that type.
        if (redPacketTypeList != null && !redPacketTypeList.isEmpty()) {
            for (RedPacketTypeData data : redPacketTypeList) {
                if (data.getGiftType() == type) {
                    return data.getGiftTypeName();
                }
            }
        }
        return "";
    }

    private void getRedPacketType() {
        Disposable disposable = RedPacketApiRepository.Companion.getInstance()
                .getRedPacketType(new GetTeamAttributeRequest(sessionId))
                .subscribe(list -> {
                    // The server list replaces the local defaults, and `updateRedPacketType`
                    // relabels the type. This also clears any recipient already picked.
                    redPacketTypeList = list;
                    updateRedPacketType();
                }, throwable -> {
                    // On failure only the stack trace is printed, and the local default list stays
                    // in use.
                    throwable.printStackTrace();
                });
        // The subscription is added to the base class's `mDisposable` so it is released together
        // with the others there.
        mDisposable.add(disposable);
    }


}
