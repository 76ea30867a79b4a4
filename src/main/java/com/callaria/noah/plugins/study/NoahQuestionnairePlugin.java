/*
 * Handles a single action, questionnaireCommitSuccess, by forwarding its args and callback context
 * to the abstract commitSuccess that a subclass supplies.
 */
package com.callaria.noah.plugins.study;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

/**
 * 问卷调查相关
 */
public abstract class NoahQuestionnairePlugin extends NoahPlugin {

    public static final String ACTION_QUESTIONNAIRE_COMMIT = "questionnaireCommitSuccess";

    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // Any other name, including a different case such as "QuestionnaireCommitSuccess", returns
        // false without a call.
        switch (action) {
            case ACTION_QUESTIONNAIRE_COMMIT:
                commitSuccess(args, callbackContext);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * 根据native选项跳转问卷列表/首页
     */
    public abstract void commitSuccess(NoahArgs args, CallbackContext callbackContext);
}
