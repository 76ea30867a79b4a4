/*
 * Builds the service-number menu bar at the bottom of a chat screen: init inflates the bar, fills
 * it from cached menu JSON and attaches it to the host container, and setData rebuilds one
 * equal-width item per outer menu. Clicking an outer item either pops up its inner menu above it,
 * asks the server to send a message for a resource id, or opens a web page through the router;
 * inner items can send or open but not nest further. The most recent popup is kept in
 * mCustomPopWindow so an inner-item click can dismiss it. init must run before setData, since
 * setData writes into outerMenuContainer and switchView, which init creates.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.data.vo.ServiceNumMenuInfoResponse;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.StringUtil;
import com.ixtavan.tata.library.widget.CustomPopWindow;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.ChatApiRepository;
import com.ixtavan.tata.message.data.vo.ServiceNumMessageRequest;
import com.ixtavan.tata.message.utils.ServiceNumMenuSPHelper;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.Container;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ServiceNumBottomView{
    private FrameLayout bottomLayoutContainer;
    private View outMenuView;
    private LinearLayout outerMenuContainer;
    private Container container;
    private Context context;
    private LinearLayout switchView;
    /**
     * Holds only the most recently shown inner-menu popup; each new popup replaces the reference.
     */
    private CustomPopWindow mCustomPopWindow;
    //内层菜单名称的最大显示长度
    private int INNER_MENU_MAX_LENGTH=8;

    public ServiceNumBottomView(Container container, Context context, View view) {
        this.container = container;
        this.context = context;
        // Only the host frame is looked up here; the bar itself is inflated later by init.
        bottomLayoutContainer = view.findViewById(R.id.nim_service_num_bottom_layout_container);
    }

    public void init(){
        //大视图集合
        outMenuView = LayoutInflater.from(context).inflate(R.layout.nim_service_num_bottom_layout, null);
        //展示外层菜单的容器
        outerMenuContainer = outMenuView.findViewById(R.id.outerMenuContainer);
        switchView=outMenuView.findViewById(R.id.switchView);
        //尝试本地加载菜单数据
        setMenuDataFromCache();
        bottomLayoutContainer.addView(outMenuView);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Passes the opposite of the bar's current visibility to the switch module, so one
                // button toggles between the menu and the normal input.
                if (outMenuView.getVisibility()==View.VISIBLE){
                    container.getServiceNumSwitchModule().setServiceNumView(false);
                }else{
                    container.getServiceNumSwitchModule().setServiceNumView(true);
                }
            }
        });
    }
    public void hide(){
        bottomLayoutContainer.setVisibility(View.GONE);
    }
    public void show(){
        bottomLayoutContainer.setVisibility(View.VISIBLE);
    }

    public void setData(ServiceNumMenuInfoResponse serviceNumMenuInfoResponse){
        // Null or empty data returns before anything is cleared, so a refresh with no menus leaves
        // the previously shown menus in place.
        if (serviceNumMenuInfoResponse ==null ||serviceNumMenuInfoResponse.getOutMenus()==null|| serviceNumMenuInfoResponse.getOutMenus().isEmpty()) {
            return;
        }
        // Clearing first keeps a second setData call (for example cache, then server) from
        // appending duplicate items.
        if (outerMenuContainer.getChildCount() != 0) {
            outerMenuContainer.removeAllViews();
        }
        List<ServiceNumMenuInfoResponse.OutMenusBean> outMenus = serviceNumMenuInfoResponse.getOutMenus();
        for (int i = 0; i < outMenus.size(); i++) {
            setMenuInfo(outMenus.get(i));
        }
        // Once real menus exist the switch module is told to show the menu bar.
        container.getServiceNumSwitchModule().setServiceNumView(true);

        if (switchView!= null){
            // The switch button is shown only when the response allows open chat; otherwise the
            // user stays on the menu.
            if (serviceNumMenuInfoResponse.isOpenChat()){
                switchView.setVisibility(View.VISIBLE);
            }else {
                switchView.setVisibility(View.GONE);
            }
        }
    }

    private void setMenuInfo(ServiceNumMenuInfoResponse.OutMenusBean outMenusBean){
        if (outMenusBean == null){
            return;
        }
        String menuName = outMenusBean.getMenuName();

        final long ourResourceId = outMenusBean.getResourceId();

        outMenusBean.getDisplayOrder();

        final int outResourceType = outMenusBean.getResourceType();

        final LinearLayout outerMenuItem = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.nim_service_num_bottom_outter_item_layout, null);
        // Width MATCH_PARENT with weight 1 makes the outer items split the row evenly, for example
        // three menus each take a third.
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 1);
        outerMenuItem.setLayoutParams(linearParams);
        TextView menuTip = outerMenuItem.findViewById(R.id.menu_tip);
        menuTip.setText(menuName);
        // The expand icon is drawn only for menus that actually carry inner items.
        if (outMenusBean.getInnerMenus() != null && !outMenusBean.getInnerMenus().isEmpty()) {
            Drawable drawable = ContextCompat.getDrawable(container.activity, R.drawable.message_service_num_menu_icon);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            menuTip.setCompoundDrawables(drawable,null,null,null);
            menuTip.setCompoundDrawablePadding(CommonUtilKt.dp2px(6));
        }
        outerMenuContainer.addView(outerMenuItem);
        outerMenuItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        // 0：展开内层菜单，1：请求消息，2：打开网页
                        if (outResourceType == 0){
                            showInnerMenu(outerMenuItem, outMenusBean.getInnerMenus());
                        }else if (outResourceType == 1){
                            requestMessage(ourResourceId);
                        }else if (outResourceType == 2){
                            String url = outMenusBean.getResourceUrl().getUrlText();
                            ARouter.getInstance().build("/common/jockey_webview").withBoolean("showMoreView", false).withString("url",url).navigation(context);
                        }
                    }
                }
        );
    }

    private void showInnerMenu(View v, List<ServiceNumMenuInfoResponse.InnerMenusBean> innerMenusBeans) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_service_num_inner_pop_menu, null);
        LinearLayout innerContainer = view.findViewById(R.id.inner_menu_container);
        setInnerMenuView(innerMenusBeans,innerContainer);
        // A spec of 0 is UNSPECIFIED for both axes, giving the popup's natural size before it is
        // attached, which the positioning below needs.
        view.measure(0, 0);
        int popHeight = view.getMeasuredHeight();
        int popWidth = view.getMeasuredWidth();
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        // x centres the popup over the item: item left 100, width 200, popup width 120 gives 100 +
        // 100 - 60 = 140; y puts the popup's bottom 3dp below the item's top edge.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(view)
                .create()
                .showAtLocation(v, Gravity.NO_GRAVITY, locations[0] + (v.getWidth() / 2) - (popWidth / 2), locations[1] - popHeight + CommonUtilKt.dp2px(3));

    }

    private void setInnerMenuView(List<ServiceNumMenuInfoResponse.InnerMenusBean> innerMenusBeans, LinearLayout innerContainer) {
        // A null list adds nothing, so the popup shows an empty container.
        if (innerMenusBeans == null) {
            return;
        }
        boolean innerSingle = false;
        // Exactly one inner item gets its own background so it is styled as both first and last.
        if (innerMenusBeans.size() == 1) {
            innerSingle = true;
        }
        for (int i = 0; i < innerMenusBeans.size(); i++) {
            View ItemView = getInnerMenuItemView(i, innerMenusBeans, innerSingle);
            innerContainer.addView(ItemView);
        }
    }

    private View getInnerMenuItemView(int i, List<ServiceNumMenuInfoResponse.InnerMenusBean> innerMenusBeans, boolean innerSingle) {
        ServiceNumMenuInfoResponse.InnerMenusBean innerMenusBean = innerMenusBeans.get(i);
        //内层点击时候的类型
        final int innerMenuClickType;
        //内层菜单点击到服务端对应的id
        final long innerResourceId;
        //内层菜单点击跳转的目标url
        final String url;

        innerResourceId = innerMenusBean.getResourceId();
        innerMenusBean.getDisplayOrder();

        innerMenuClickType = innerMenusBean.getResourceType();
        // A missing resource URL becomes null instead of being dereferenced; only type 2 uses it.
        url = innerMenusBean.getResourceUrl() == null ? null : innerMenusBean.getResourceUrl().getUrlText();

        String menuName = innerMenusBean.getMenuName();
        final String displayMenuName;
        int length = menuName.length();
        // Names longer than eight characters are cut: a ten-character name shows its first eight
        // followed by "...", while one of exactly eight is unchanged.
        if (length > INNER_MENU_MAX_LENGTH){
            displayMenuName = menuName.substring(0, INNER_MENU_MAX_LENGTH) + "...";
        }else {
            displayMenuName = menuName;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.message_service_num_inner_menu_view, null);
        TextView inner_menu_text = view.findViewById(R.id.inner_menu_text);
        inner_menu_text.setText(displayMenuName);
        // The first item hides its separator; with one item this branch wins, so the single-item
        // background is used and the last-item check is never reached.
        if (i == 0) {
            view.findViewById(R.id.separate_line).setVisibility(View.GONE);
            if (innerSingle){
                view.setBackgroundResource(R.drawable.message_service_num_inner_menu_view_only_one_item_selector);
            }else {
                view.setBackgroundResource(R.drawable.message_service_num_inner_menu_view_first_item_selector);
            }
        } else if (i == innerMenusBeans.size() - 1) {
            view.setBackgroundResource(R.drawable.message_service_num_inner_menu_view_last_item_selector);
        } else {
            view.setBackgroundResource(R.drawable.message_service_num_menu_common_view_item_selector);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The popup is dismissed before acting, so it does not stay open over a newly
                // opened page.
                if (mCustomPopWindow != null){
                    mCustomPopWindow.dissmiss();
                }
                // 1：请求消息，2：打开网页
                if (innerMenuClickType == 1) {
                    requestMessage(innerResourceId);
                }else if (innerMenuClickType == 2){
                    ARouter.getInstance().build("/common/jockey_webview").withBoolean("showMoreView", false).withString("url",url).navigation(context);
                }
            }
        });
        return view;
    }

    private void requestMessage(long resourceId){
        // The request pairs the resource id with the container's account and the logged-in account
        // from NimUIKit.
        ServiceNumMessageRequest request = new ServiceNumMessageRequest(resourceId,container.account, NimUIKit.getAccount());

        // The call runs on the IO scheduler and reports on the main thread; success is ignored and
        // failures are only logged, with no dialog shown.
        ChatApiRepository.Companion.getInstance().getServiceNumMessage(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                }, throwable -> {
                    //不显示失败弹窗
                    throwable.printStackTrace();
                    Blog.d("throwable:"+throwable.getMessage());
                });
    }

    private void setMenuDataFromCache(){
        // Cached menu JSON is read per activity and account, so each service number has its own
        // cache entry.
        String serviceNumInfoJson = ServiceNumMenuSPHelper.getServiceNumInfo(container.activity, container.account);
        if (StringUtil.isEmpty(serviceNumInfoJson)){
            return;
        }
        // A malformed cache is caught and logged so init still completes, leaving the bar empty
        // until setData receives server data.
        try {
            ServiceNumMenuInfoResponse serviceNumMenuInfoResponse = new Gson().fromJson(serviceNumInfoJson, ServiceNumMenuInfoResponse.class);
            setData(serviceNumMenuInfoResponse);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


}
