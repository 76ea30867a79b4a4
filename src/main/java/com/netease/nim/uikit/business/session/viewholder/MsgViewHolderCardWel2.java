/*
 * Renders a welcome card message as a title plus up to five question rows, each with an icon and
 * text, filled in random order. The question list is taken, in order of preference, from this
 * holder's cached list, then from JSON stored in SPUtils under the session id, then from the
 * attachment itself. The refresh icon re-runs the binding, which reshuffles the list and so shows
 * a different order or selection. Tapping a row either starts an ask flow with that question or,
 * for teacher accounts, only shows a toast.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.CardWelcome2QuestionsResponse;
import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.CardWelcome2Attachment;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.DefaultUtils;

public class MsgViewHolderCardWel2 extends MsgViewHolderBase {
    protected TextView tv_msg_card_title;
    protected int padding = ScreenUtil.dip2px(12);
    /**
     * Cache of questions parsed from SPUtils; once filled it is reused on later binds, so the
     * stored JSON is read only while this list is empty.
     */
    List<CardWelcome2QuestionsResponse.Question> questions = new ArrayList<>();

    /**
     * Exactly five row holders, in layout order; the binding loop fills them by index.
     */
    private List<ViewHold> viewHolds = new ArrayList<>();

    public MsgViewHolderCardWel2(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_card_wel2;
    }

    @Override
    public void inflateContentView() {
        tv_msg_card_title = findViewById(R.id.tv_msg_card_title);
        // Re-binding on refresh reshuffles the rows without reloading the message.
        findViewById(R.id.iv_msg_card_refresh).setOnClickListener(v -> {
            Tracker.onClick(v);
            bindContentView();
        });

        // Cleared first so inflating again does not leave more than five holders.
        viewHolds.clear();
        viewHolds.add(new ViewHold(findViewById(R.id.msg_card_wel2_list0)));
        viewHolds.add(new ViewHold(findViewById(R.id.msg_card_wel2_list1)));
        viewHolds.add(new ViewHold(findViewById(R.id.msg_card_wel2_list2)));
        viewHolds.add(new ViewHold(findViewById(R.id.msg_card_wel2_list3)));
        viewHolds.add(new ViewHold(findViewById(R.id.msg_card_wel2_list4)));


    }

    static class ViewHold {
        View root;
        ImageView ivTool;
        TextView tvText;

        ViewHold(View root) {
            this.root = root;
            ivTool = root.findViewById(R.id.iv_tool);
            tvText = root.findViewById(R.id.tv_text);
        }
    }


    @Override
    public void bindContentView() {
        try {
            bindMessageLongClick(findViewById(R.id.iv_msg_card_refresh));
            CardWelcome2Attachment attachment = (CardWelcome2Attachment) message.getAttachment();
            CardWelcome2Attachment.Data data = attachment.data;
            String title = data.getTitle();

            // Shuffling a copy keeps the cached list in its parsed order.
            List<CardWelcome2QuestionsResponse.Question> tempList = new ArrayList<>(questions);

            tv_msg_card_title.setText(title);

            // Prefer the questions cached in SP for this session; fall back to the attachment's own list
            if (tempList.isEmpty()) {
                // If nothing is stored for the session, Gson yields null and the following call
                // throws; the catch then falls back to the attachment's questions.
                try {
                    String string = SPUtils.getInstance().getString(message.getSessionId());
                    CardWelcome2QuestionsResponse.QuestionsResponse questionsResponse = GsonUtils.getGson().fromJson(string, CardWelcome2QuestionsResponse.QuestionsResponse.class);
                    questions.addAll(questionsResponse.getQuestions());
                    tempList.addAll(questionsResponse.getQuestions());

                } catch (Exception e) {
                    tempList.addAll(data.getQuestions());
                }
            }
            Collections.shuffle(tempList);


            // Shows the first five shuffled questions; for example 8 questions fill all five rows
            // and 3 questions fill rows 0 to 2 while rows 3 and 4 are hidden.
            for (int i = 0; i < viewHolds.size(); i++) {
                ViewHold viewHold = viewHolds.get(i);
                if (tempList.size() > i) {
                    viewHold.root.setVisibility(View.VISIBLE);
                    CardWelcome2QuestionsResponse.Question question = tempList.get(i);

                    Glide.with(viewHold.ivTool).load(question.getConsultTypeUrl()).into(viewHold.ivTool);
                    viewHold.tvText.setText(question.getContent());
                    viewHold.root.setOnClickListener(v -> {
                        Tracker.onClick(v);
                        if (!DefaultUtils.INSTANCE.isTeacher()){
                            // Non-teacher users start the ask flow with the session id, the
                            // question's consult type and its text.
                            TaTaRNUtils.gotoAsk(getSessionId(), question.getConsultType() ,question.getContent());
                        }else {
                            DefaultUtils.INSTANCE.showToast(tv_msg_card_title.getContext(),"您无须操作哦～");
                        }
                    });
                    bindMessageLongClick(viewHold.root);
                } else {
                    viewHold.root.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            tv_msg_card_title.setText("");
            for (ViewHold viewHold : viewHolds) {
                viewHold.root.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected int leftBackground() {
        return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
    }

    @Override
    protected int rightBackground() {
        return NimUIKitImpl.getOptions().getMsgRightCommonBg();
    }


}
