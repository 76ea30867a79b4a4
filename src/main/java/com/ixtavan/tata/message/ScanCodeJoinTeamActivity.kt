/*
 * Shows a team's join QR code, whose team id comes from the starting intent. The current validity
 * choice is kept in permanent, with 0 for the seven-day option and 1 for the permanent option. The
 * code is fetched through the view model with the team id and that choice. It is fetched again on
 * network reconnect and whenever a different validity is picked in the bottom popup. Save and
 * share hand the drawing-cached layout saveRl to the view model. A successful result from the
 * forward screen shows a success toast.
 */
package com.ixtavan.tata.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.data.vo.TeamQrcodeRequest

class ScanCodeJoinTeamActivity : BaseMvvmActivity<ScanCodeJoinTeamViewModel>(),View.OnClickListener {
    private var hasNetwork: Boolean = false
    private lateinit var teamId: String
    private var permanent = 0
    private lateinit var backImageView: ImageView
    private lateinit var saveRl: RelativeLayout

    override fun getLayout(): Int {
        return R.layout.activity_scan_code_join_team
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, which runs even when onCreate finishes early.
        registerNetworkChangeListener(true)
        // Throws if the "teamId" extra is absent, because of the non-null assertion; an empty
        // string passes and is caught by the check below.
        getIntentData()
        initData()
        if (teamId.isEmpty()) {
            finish()
            Blog.e(TAG, "onCreate: teamId.isEmpty " )
            return
        }
        // Skipped on the early return, which is why onDestroy checks whether saveRl is initialized
        // before touching it.
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::saveRl.isInitialized) saveRl.destroyDrawingCache()
        registerNetworkChangeListener(false)
    }


    override fun networkChange(isConnect: Boolean) {
        // Refetches with the current validity choice, so a change made while offline is requested
        // again once connected.
        if (isConnect) {
            initData()
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.qrcode_team_save -> mViewModel.saveQrCode(true, saveRl, this)
            // The forward screen answers with REQUEST_CODE_FORWARD.
            R.id.qrcode_team_share -> mViewModel.shareQrCode(this, saveRl)
            R.id.qrcode_team_validity -> showValidityDialog()
        }
    }

    private fun initView() {
        saveRl = findViewById(R.id.qrcode_team_save_rl)
        // Keeps a cached bitmap of the code layout, which is passed to save and share; the cache
        // is released in onDestroy.
        saveRl.isDrawingCacheEnabled = true
        saveRl.buildDrawingCache()
    }


    private fun getIntentData(){
        teamId = intent.getStringExtra("teamId")!!
        Blog.d("Chen","teamId= "+teamId)
    }

    private fun initData() {
        getTeamQrCode()
    }

    override fun getLeftView(context: Context): View? {

        val backImage = TitleBarHelper.createBackView(context) as ImageView
        backImageView = backImage
        return backImage
    }

    override fun getTitle(context: Context): String? {
        return getString(R.string.message_team_qrcode)
    }

    private fun initListener() {
        findViewById<View>(R.id.qrcode_team_save).setOnClickListener(this)
        findViewById<View>(R.id.qrcode_team_share).setOnClickListener(this)
        findViewById<View>(R.id.qrcode_team_validity).setOnClickListener(this)
    }

    /**
     * The view model fills the code's picture and its validity text when the backend answers.
     */
    private fun getTeamQrCode() {
        mViewModel.getTeamQrcode(TeamQrcodeRequest(teamId, permanent), findViewById(R.id.qrcode_team_image), findViewById(R.id.qrcode_team_validity))
    }



    private fun showValidityDialog() {

        val view = LayoutInflater.from(this)
            .inflate(R.layout.message_dialog_team_qrcode_validity, null);

        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup,
        // and every dismissal restores the window alpha through the listener below.
        val window = PopupWindow()
        window.contentView = view
        window.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.isFocusable = true
        window.isOutsideTouchable = true

        window.setOnDismissListener {
            setBackgroundAlpha(1f);
        }

        //7天
        val seven = view.findViewById<TextView>(R.id.sevenText)
        // 0 is the value of permanent for the seven-day choice.
        setItemListener(window, seven,0)

        //永久
        val permanentText = view.findViewById<TextView>(R.id.permanentText)
        setItemListener(window, permanentText,1)

        //取消
        view.findViewById<View>(R.id.cancelText).setOnClickListener {
            window.dismiss()
        }

        window.animationStyle = com.ixtavan.tata.common.R.style.PopWindowAnimation
        // Dims the activity before showing; the dismiss listener sets it back to 1.
        setBackgroundAlpha(0.3F)
        window.showAtLocation(saveRl.rootView, Gravity.BOTTOM, 0, 0)

    }


    /**
     * Choosing the option already in effect only closes the popup. A different one updates
     * permanent and refetches: with permanent 0, tapping the permanent item sets 1 and sends
     * TeamQrcodeRequest(teamId, 1). The highlight colour is fixed when the popup is built, and
     * each opening builds a new popup.
     */
    private fun setItemListener(window: PopupWindow,view: TextView, option: Int) {
        view.setOnClickListener {
            if(permanent != option){
                permanent = option
                getTeamQrCode()
            }
            window.dismiss()
        }
        if(permanent == option){
            view.setTextColor(AppConfig.getApplication().resources.getColor(R.color.color_FF6C00))
        }else{
            view.setTextColor(AppConfig.getApplication().resources.getColor(R.color.color_202237))
        }
    }



    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Changes the alpha of the activity's own window, so the whole screen behind the popup
        // fades.
        val lp = window.attributes
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        lp.alpha = bgAlpha
        window.attributes = lp
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result, is ignored without feedback.
        if(requestCode == REQUEST_CODE_FORWARD && resultCode == Activity.RESULT_OK) {
            ToastUtils.showSuccessImageToast(this, "分享成功")
        }
    }

    companion object{
        private const val TAG = "ScanCodeJoinTeam"
        const val REQUEST_CODE_FORWARD = 0x01
        /**
         * Puts the id under the same "teamId" key that getIntentData reads, and starts the screen
         * without expecting a result.
         */
        fun start(activity: Activity, teamId: String){
            val intent = Intent()
            intent.setClass(activity, ScanCodeJoinTeamActivity::class.java)
            intent.putExtra("teamId",teamId)
            activity.startActivity(intent)
        }
    }



}
