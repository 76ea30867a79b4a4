/*
 * Runs the text input panel of an assistant screen: it inflates the panel from a view stub on
 * first show, wires its buttons, and watches the typed text for a leading slash. Text after the
 * slash goes to the view model's command lookup, and the matches fill a command list that is
 * inflated once and added to the screen layout; picking a match writes it back into the field. The
 * expand button switches the input container between wrap and match parent heights, and most other
 * actions collapse it again. showTextInput must run before setCommand or openKeyBoard, because
 * both use the lateinit editText; release removes the layout listener that init adds.
 */
package com.ixtavan.tata.message.vision

import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.utils.KeyBoardUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.model.Command

class VisionTextInput(private val fragment: AIAssistantFragment,
                      private val viewModel: AIAssistantViewModel,
                      private val voiceInputLayout: View) {

    /**
     * requireActivity and requireView throw if the fragment is not attached or has no view yet, so
     * this object can only be built once the fragment's view exists.
     */
    private val activity: FragmentActivity = fragment.requireActivity()
    private val rootView: View = fragment.requireView()

    private val TAG = "VisionTextInputManager"
    private lateinit var inputLayout: View
    private lateinit var editText: EditText
    private lateinit var voiceBtn: View
    private lateinit var menuBtn: View
    private lateinit var commandBtn: View
    private lateinit var sendBtn: View
    private lateinit var expandView: ImageView
    private var commandLayout: View? = null
    private lateinit var commandAdapter: CommandAdapter
    /**
     * Last measured height of the input panel, compared in setCommandLayoutMargin; it starts at 0,
     * so the first layout with a real height always updates the margin.
     */
    private var inputLayoutHeight = 0

    /**
     * 显示文字输入框
     */
    fun showTextInput() {
        // The lateinit check also marks whether the stub has been inflated, since a ViewStub can
        // be inflated only once.
        if (!::editText.isInitialized) {
            initTextInput()
        }
        inputLayout.visibility = View.VISIBLE
        editText.requestFocus()
        KeyBoardUtil.openKeyBord(editText, activity)
    }

    /**
     * 重置输入框的高度
     */
    private fun resetTextInput() {
        val params = rootView
                .findViewById<View>(R.id.visionInputLayout)
                .layoutParams as MarginLayoutParams
        // Only an expanded container is collapsed; a wrap content container is left unchanged.
        if (params.height == ConstraintLayout.LayoutParams.MATCH_PARENT) {
            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            editText.maxLines = 5
            expandView.setImageResource(R.drawable.message_icon_expand)
        }
    }

    /**
     * 初始化文字输入框布局
     */
    private fun initTextInput() {
        val viewStub: ViewStub = rootView.findViewById(R.id.visionTextInputViewStub)
        viewStub.inflate()

        editText = rootView.findViewById(R.id.visionEditText)
        voiceBtn = rootView.findViewById(R.id.visionVoiceBtn)
        menuBtn = rootView.findViewById(R.id.visionMenuBtn)
        commandBtn = rootView.findViewById(R.id.visionCommandBtn)
        sendBtn = rootView.findViewById(R.id.visionSendBtn)
        expandView = rootView.findViewById(R.id.visionExpandBtn)

        inputLayout = rootView.findViewById(R.id.visionTextInputLayout)

        expandView.setOnClickListener {
            val params = rootView.findViewById<View>(R.id.visionInputLayout).layoutParams as MarginLayoutParams
            // Any height other than WRAP_CONTENT, not just MATCH_PARENT, falls to the collapse
            // branch.
            when (params.height) {
                ConstraintLayout.LayoutParams.WRAP_CONTENT -> {
                    params.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                    editText.maxLines = Int.MAX_VALUE
                    // Expanding to full height also hides the command list.
                    hideCommandLayout()
                    expandView.setImageResource(R.drawable.message_icon_unexpand)
                }
                else -> {
                    params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    editText.maxLines = 5
                    expandView.setImageResource(R.drawable.message_icon_expand)
                }
            }
            inputLayout.requestLayout()
        }

        voiceBtn.setOnClickListener {
            resetTextInput()
            hideCommandLayout()
            inputLayout.visibility = View.GONE
            voiceInputLayout.visibility = View.VISIBLE
            KeyBoardUtil.closeKeyBord(editText, activity)
        }

        menuBtn.setOnClickListener {
            activity.startActivity(
                Intent(
                    activity,
                    AIAssistantSettingActivity::class.java
                )
            )
        }

        sendBtn.setOnClickListener {
            if (editText.text.isEmpty()) {
                return@setOnClickListener
            }
            viewModel.sendMessage(editText.text.toString(), 0)
            editText.setText("")
        }

        editText.addTextChangedListener(object : TextWatcher {

            private var delete = false

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // An edit that removes more characters than it adds counts as a deletion, e.g. a
                // backspace gives count 1 and after 0, so delete is true.
                delete = count > after
                Blog.d(TAG, "beforeTextChanged: $delete")
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                Blog.d(TAG, "afterTextChanged: $s $delete")

                if (s.startsWith("/")) {
                    // On a deletion, a full command before the cursor is removed all at once;
                    // otherwise the text is colored and looked up again.
                    if (delete && deleteCommand(s, editText)) {
                        //删除指令
                    } else {
                        checkCommandSpan(s)
                        // The lookup word drops the slash, so "/tr" queries "tr" and a lone "/"
                        // queries the empty string.
                        val query = s.toString().substring(1)
                        queryCommand(query)
                    }
                } else {
                    hideCommandLayout()
                }

                // Send is enabled only while the field holds text.
                sendBtn.isEnabled = s.isNotEmpty()
            }

        })

        commandBtn.setOnClickListener {
            resetTextInput()
            // Setting "/" fires the watcher, which opens the command list through the empty-string
            // lookup; the selection puts the cursor after the slash.
            editText.setText("/")
            editText.setSelection(1)
        }

        // The observer is kept so release can remove the listener from the same observer.
        viewTreeObserver = inputLayout.viewTreeObserver
        Blog.d(TAG, "addOnGlobalLayoutListener $viewTreeObserver $layoutListener")
        viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    private fun hideCommandLayout() {
        commandLayout?.visibility = View.GONE
    }

    /**
     *
     * @param s   编辑文本
     * @param et  文本框
     * @return 是否删除了指令
     */
    private fun deleteCommand(s: Editable, et: EditText): Boolean {
        val selectionEnd = et.selectionEnd
        if (selectionEnd > s.length) {
            return false
        }
        // The text up to the cursor is checked as a whole, e.g. "/translate" with the cursor at 10
        // is checked as "/translate".
        val query = s.toString().substring(0, selectionEnd)
        if (viewModel.isCommand(query)) {
            // Editing the Editable inside afterTextChanged runs the watcher again on the shortened
            // text.
            s.replace(0, selectionEnd, "")
            hideCommandLayout()
            return true
        }
        return false
    }

    private fun checkCommandSpan(s: Editable) {
        // A command ends at the first space: in "/translate hello" the space is at 10, so
        // "/translate" is checked and characters 0 to 10 are colored. With no space, nothing is
        // colored.
        val spaceIndex = s.indexOf(" ")
        if (spaceIndex == -1) {
            return
        }
        val header = s.subSequence(0, spaceIndex).toString()
        if (viewModel.isCommand(header)) {
            // An exclusive span does not grow to cover text typed at either edge.
            s.setSpan(
                ForegroundColorSpan(activity.resources.getColor(R.color.color_FE6C03)), 0, spaceIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * 根据[queryWord]查指令
     */
    private fun queryCommand(queryWord: String) {
        // Results arrive through the success callback; errors are only printed, and the list stays
        // as it was.
        viewModel.getCommands(queryWord).subscribe({
            if (it.isNotEmpty()) {
                showCommandLayout(it)
            } else {
                hideCommandLayout()
            }
        }, {
            it.printStackTrace()
        })
    }

    /**
     * 显示指令layout
     */
    private fun showCommandLayout(commands: List<Command>) {
        // The input is collapsed before the list appears, so the list has room above it.
        resetTextInput()

        // The list layout is built and added to the screen once; later calls only make it visible
        // again.
        if (commandLayout == null) {
            val visionLayout =
                rootView.findViewById<ViewGroup>(R.id.message_vision_activity_layout)
            commandLayout = View.inflate(activity, R.layout.message_vision_command_layout, null)
            commandLayout!!.findViewById<View>(R.id.visionCommandOutsider).setOnClickListener {
                hideCommandLayout()
            }

            commandLayout!!.findViewById<View>(R.id.visionCommandCancelBtn).setOnClickListener {
                hideCommandLayout()
            }

            visionLayout.addView(commandLayout)
            (commandLayout?.layoutParams as? MarginLayoutParams)?.let {
                // The bottom margin keeps the list 3dp above the input panel's current measured
                // height.
                it.bottomMargin = inputLayout.measuredHeight + dp2px(3f)
            }

            commandAdapter = CommandAdapter(object : CommandItemClickListener {
                override fun onItemClick(command: Command) {
                    setCommand(command.commandText)
                }

            })
            commandLayout!!.findViewById<RecyclerView>(R.id.visionCommandListView).adapter = commandAdapter
        } else {
            commandLayout!!.visibility = View.VISIBLE
        }

        // Each lookup replaces the whole list content.
        commandAdapter.setCommands(commands)
    }

    /**
     * The trailing space closes the command, so the watcher colors it; e.g. "/translate" becomes
     * "/translate " and the cursor goes to 11.
     */
    fun setCommand(command: String) {
        editText.setText("$command ")
        editText.setSelection(editText.text.length)
    }

    fun openKeyBoard() {
        KeyBoardUtil.openKeyBord(editText, activity)
    }

    private var viewTreeObserver: ViewTreeObserver? = null

    /**
     * Runs on every global layout pass; setCommandLayoutMargin does work only when the panel's
     * height has changed.
     */
    private val layoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            setCommandLayoutMargin()
            commandLayout?.requestLayout()
        }

    /**
     * If the panel was never shown, the observer is null and nothing is removed.
     */
    fun release() {
        viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    private fun setCommandLayoutMargin() {
        // For example, when the input grows from one line to two, the list margin follows the new
        // height and the fragment scrolls to the bottom once.
        if (inputLayout.measuredHeight != inputLayoutHeight) {
            (commandLayout?.layoutParams as? MarginLayoutParams)?.let {
                it.bottomMargin = inputLayout.measuredHeight + dp2px(3f)
            }
            inputLayoutHeight = inputLayout.measuredHeight
            fragment.scrollToBottom()
        }
    }
}
