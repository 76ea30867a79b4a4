/*
 * Selector screen for @-mentions. The nested AitMember is Serializable so that a list of them can
 * travel in the "data" extra, which AitManager.onActivityResult reads back as account and name
 * pairs.
 */
package com.netease.nim.uikit.business.ait.selector;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nim.uikit.business.team.adapter.TeamRemoveMemberSelectAvatarAdapter;

import java.io.Serializable;

/**
 * @ 成员选择：选中的成员以 AitMember 列表（extra "data"）返回给聊天界面。
 * 多选时已选成员的头像列表（contactSelectedAdapter）供成员行判断勾选状态。
 */
public class AitContactSelectorActivity extends AppCompatActivity {

    public TeamRemoveMemberSelectAvatarAdapter contactSelectedAdapter;

    /** 被 @ 的成员：帐号与插入输入框的名字 */
    public static class AitMember implements Serializable {
        /**
         * Both fields are final, so a member never changes after it is built.
         */
        private final String account;
        private final String name;

        public AitMember(String account, String name) {
            this.account = account;
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }
    }
}
