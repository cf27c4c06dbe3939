/*
 * Runs the home screen, where the user sees door keys in an expandable list, opens a door and is
 * shown promotional banners and ads. onResume first shows keys stored on the device, then asks the
 * presenter for user info, config and fresh keys; those results come back through the view
 * callbacks (onKeyRequest, onNewConfig, onNewAds, onNewVersion), which update the UI on the main
 * thread. Tapping a key stores the tapped view and key in keyBean and mCurrentKeyView, and the
 * open result, face-check countdown, socket messages and dialog close button all read them later.
 * Flags (openDoorCallBack, is_count, is_open_ok) coordinate the countdown timer, the socket
 * message and the final key animation.
 */
package com.seltevik.smartims.ui.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.seltevik.baselibrary.dialog.AlertDialog;
import com.seltevik.baselibrary.ioc.FindById;
import com.seltevik.baselibrary.ioc.OnClick;
import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.R;
import com.seltevik.smartims.ZlpApplication;
import com.seltevik.smartims.adapter.BannerAdapter;
import com.seltevik.smartims.adapter.CommonRecyclerAdapter;
import com.seltevik.smartims.adapter.KeyItemAdapter;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.common.banner.BannerView;
import com.seltevik.smartims.common.open.OpenContract;
import com.seltevik.smartims.common.open.OpenDoorPresenter;
import com.seltevik.smartims.common.open.OpenResult;
import com.seltevik.smartims.common.userinfo.UserInfoPresenter;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.socket.SocketManagerImpl;
import com.seltevik.smartims.socket.myinterface.SocketCallBackListener;
import com.seltevik.smartims.ui.call.NimCallActivity;
import com.seltevik.smartims.ui.call.model.AppRingOut;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.login.LoginPresenter;
import com.seltevik.smartims.ui.mine.MineActivity;
import com.seltevik.smartims.ui.mine.MinePresenter;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.FastClickCheckUtil;
import com.seltevik.smartims.util.HiddenAnimUtils;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.PermissionUtils;
import com.seltevik.smartims.util.SystemUtil;
import com.seltevik.smartims.util.ZlpLog;
import com.seltevik.smartims.util.qrcode.QrcodeScannerActivity;
import com.seltevik.smartims.view.ArcView;
import com.seltevik.smartims.view.ExpandLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as view for both the main and the open-door contracts, and as listener for key taps,
 * dialog buttons and both SDK ad kinds. The banner and the interstitial share one set of SDK
 * callbacks, so the show_type field tells those callbacks which one is active.
 */
public class MainActivity extends BaseMvpActivity<MainPresenter> implements MainContract.View, OpenContract.View, CommonRecyclerAdapter.OnItemClickListener,
        View.OnClickListener, UnifiedBannerADListener, UnifiedInterstitialADListener {

    private static final String TAG = "MainActivity";
    /**
     * Backing list of the key adapter. updateKeyList clears and refills this same list, and
     * onItemClick indexes into it by adapter position, so it must hold exactly what the adapter
     * shows.
     */
    private List<KeyBean> mKeyList = new ArrayList<>();
    @FindById(R.id.more_keys_iv)
    private ImageView mMoreKeyIv;
    @FindById(R.id.key_list_rv)
    private RecyclerView mKeyListRv;
    @FindById(R.id.custom_service_iv)
    private ImageView mCustomServiceIv;
    @FindById(R.id.main_banner_view)
    private BannerView mBannerView;
    @FindById(R.id.discovery_iv)
    private ImageView mDiscoveryIV;
    /**
     * The three URLs below are cached from ConfigUtil or from onNewConfig, but most click paths
     * read ConfigUtil again just before use, so the cached value is overwritten at each use.
     */
    private String mDiscoveryUrl;
    private String mNoticeUrl;
    private String mApplyKeyUrl;
    @FindById(R.id.expandLayout)
    private ExpandLayout mExpandLayout;
    @FindById(R.id.more_keys_rl)
    private RelativeLayout mMoreKeyRl;
    /**
     * One slot shared by the update, not-permission and offline dialogs. Each builder overwrites
     * it, and every dismiss call acts on whichever dialog it holds at that moment.
     */
    private AlertDialog mAlertDialog;
    private OpenDoorPresenter openDoorPresenter;
    /**
     * Kept so the update button, handled later in onClick, can still read the download URL after
     * the dialog has been built.
     */
    private ConfigInfoResult.ConfigInfo.AppPkgBean mAppPkgBean;
    @FindById(R.id.mine_iv)
    private ImageView mMineIv;
    @FindById(R.id.custom_service_question)
    private ImageView custom_service_question;
    @FindById(R.id.custom_service_baojing)
    private ImageView custom_service_baojing;
    /**
     * Looked up again inside the not-permission and offline dialogs each time one of them is
     * built, since each build makes new views.
     */
    private TextView apply_key, permission_cancle, offline_scan, offline_cancle;
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Static, so one timestamp is shared by every instance of this activity; isFastClick reads and
     * updates it.
     */
    private static long lastClickTime;
    /**
     * Rebuilt from the config's my_menu list on each emergency-button tap.
     */
    private List<ConfigInfoResult.ConfigInfo.MyMenuBean> mMyMenuBeans;
    @FindById(R.id.go_scan)
    private TextView go_scan;
    @FindById(R.id.key_list_header_av)
    private ArcView mArcView;
    /**
     * Item view of the most recently tapped key. openDoorOk and openDoorFailed look up its status
     * icon and text, so they depend on an earlier onItemClick having set it.
     */
    private View mCurrentKeyView;
    private KeyItemAdapter mKeyItemAdapter = null;

    //youlianghui广告相关
    @FindById(R.id.banner_ad_container)
    private ImageView banner_ad_container;
    @FindById(R.id.bannerContainer)
    private FrameLayout bannerContainer;//有量汇banner广告展示位置
    @FindById(R.id.banner_ad_relative)
    private RelativeLayout banner_ad_relative;//自己的banner广告展示位置
    @FindById(R.id.banner_ad_close)
    private ImageView banner_ad_close;
    /**
     * At most one interstitial is kept; getIAD and showOpenAd close and destroy any previous one
     * before it is replaced.
     */
    private UnifiedInterstitialAD iad;
    String posId;
    /**
     * Recreated by initYouLiangHuiBanner, and destroyed by ad_load and onDestroy.
     */
    UnifiedBannerView bv;
    /**
     * The SDK callbacks pick the last reportAd argument from this value: "4" while it is 1 and "6"
     * otherwise, which matches the res_type values used to find the banner and popup ad beans.
     */
    private int show_type = 1; //1表示banner展示 2表示弹窗展示
    private KeyOrderManager keyOrderManager = null;
    private ConfigInfoResult.ConfigInfo.NewAdBean bannerNewAdBean = null;//banner广告数据
    private ConfigInfoResult.ConfigInfo.NewAdBean tanNewAdBean = null;//弹窗广告数据
    private int showad = 1;//1表示不展示  2:表示有量汇  3表示自己广告
    private String platform = "0";//总广告配置
    private String adnet = "0";//子广告配置
    private int banner_showad = 1;//banner 控制 1表示不展示  2:表示有量汇  3表示自己广告
    private String banner_platform = "0";//banner 总广告配置
    private String banner_adnet = "0";//banner子广告配置
    private int tan_showad = 1;//tan 控制 1表示不展示  2:表示有量汇  3表示自己广告
    private String tan_platform = "0";//tan 总广告配置
    private String tan_adnet = "0";//tan子广告配置

    /**
     * Dismisses mAlertDialog on any click, but starts the QR scanner first when the clicked view
     * is scan_code_open_tv.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.scan_code_open_tv) {
                startActivity(new Intent(MainActivity.this, QrcodeScannerActivity.class));
            }
            mAlertDialog.dismiss();
        }
    };

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so that videoOpenDoor can receive posted OpenResult
        // events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ZlpLog.d(TAG, "onCreate");
        // Must exist before onResume, because updateKeysList reads ordered keys through it and the
        // framework calls onResume after onCreate.
        keyOrderManager = new KeyOrderManager();
        // The network check only shows a toast; the early return skips nothing, so the screen
        // still loads its data.
        if (!SystemUtil.isNetworkConnected(ZlpApplication.getInstance())) {
            Toast.makeText(ZlpApplication.getInstance(), "请求网络失败,请稍后再试!", Toast.LENGTH_LONG).show();
            return;
        }
    }


    /**
     * Chooses the banner from banner_showad: 3 shows the app's own image, 2 hides that image and
     * loads the SDK banner, and any other value clears both. Exceptions are caught so a failed ad
     * does not interrupt onResume.
     */
    private void showBannerAd() {
        try {
            if (banner_showad == 3) {
                showMyBannerAd();
            } else if (banner_showad == 2) {
                banner_ad_relative.setVisibility(View.GONE);
                initYouLiangHuiBanner();
            } else {
                bannerContainer.removeAllViews();
                banner_ad_relative.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showMyBannerAd() {
        ZlpLog.e(TAG, "showMyBannerAd bannerContainer =" + bannerNewAdBean);
        // The SDK container is emptied first so that only one kind of banner can be visible at a
        // time.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        banner_ad_relative.setVisibility(View.GONE);
        // The own-banner layout stays hidden unless both the image view and a res_type "4" ad bean
        // from the config exist.
        if (banner_ad_container != null && bannerNewAdBean != null) {
            banner_ad_relative.setVisibility(View.VISIBLE);
            //加载广告图片
            Picasso.with(MainActivity.this).load(Uri.parse(bannerNewAdBean.getImage())).placeholder(R.drawable.banner).error(R.drawable.banner).fit().into(banner_ad_container, new Callback() {
                @Override
                public void onSuccess() {
                    new MinePresenter().reportAd("3", "1", "2", "4");
                    ZlpLog.e(TAG, "showMyBannerAd load onSuccess");

                }

                @Override
                public void onError() {
                    ZlpLog.e(TAG, "showMyBannerAd load onError");
                }
            });
            // Reported with "2" right after the load is requested, before Picasso finishes, so it
            // is sent whether or not the image arrives.
            new MinePresenter().reportAd("2", "1", "2", "4");

            banner_ad_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps in quick succession are dropped by the shared fast-click check, so each
                    // burst sends one click report with "1" as first argument.
                    if (FastClickCheckUtil.isFastClick02()) {
                        return;
                    }
                    new MinePresenter().reportAd("1", "1", "2", "4");
                    ZlpLog.e(TAG, "showMyBannerAd onclick");
                }
            });

        }
    }

    @Override
    public void onNewVersion(final ConfigInfoResult.ConfigInfo.AppPkgBean appPkgBean) {
        if (appPkgBean == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 更新Dialog
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                mAppPkgBean = appPkgBean;
                // When force is "Y", the cancel button is hidden and the dialog cannot be
                // cancelled, so the user can only tap update. Otherwise both buttons route to this
                // activity's onClick.
                if ("Y".equals(appPkgBean.getForce())) {
                    mAlertDialog = new AlertDialog.Builder(MainActivity.this)
                            .setContentView(R.layout.dialog_alert)
                            .setDefaultAnimation()
                            .setText(R.id.alert_message_tv, appPkgBean.getContent())
                            .setText(R.id.right_btn_tv, "更新")
                            .setCancelable(false)
                            .setViewVisibility(R.id.left_btn_tv, View.GONE)
                            .setOnClickListener(R.id.right_btn_tv, MainActivity.this)
                            .create();
                } else {
                    mAlertDialog = new AlertDialog.Builder(MainActivity.this)
                            .setContentView(R.layout.dialog_alert)
                            .setDefaultAnimation()
                            .setText(R.id.alert_message_tv, appPkgBean.getContent())
                            .setText(R.id.right_btn_tv, "更新")
                            .setOnClickListener(R.id.right_btn_tv, MainActivity.this)
                            .setText(R.id.left_btn_tv, "取消")
                            .setOnClickListener(R.id.left_btn_tv, MainActivity.this)
                            .create();
                }

                mAlertDialog.show();
            }
        });

    }

    @Override
    protected void initData() {
        mNoticeUrl = ConfigUtil.getNoticeUrl();
        mDiscoveryUrl = ConfigUtil.getDiscoverUrl();
        mApplyKeyUrl = ConfigUtil.getApplyKeyUrl();
        ZlpLog.d(TAG, "mApplyKeyUrl=" + mApplyKeyUrl);
        if (ConfigUtil.getConfigInfo() != null) {
            mBannerView.post(new Runnable() {
                @Override
                public void run() {
                    if (ConfigUtil.getConfigInfo() != null) {
                        if (ConfigUtil.getConfigInfo() != null) {
                            initBanner(ConfigUtil.getConfigInfo().getAd());
                        }
                    }
                }
            });

        }
        // Sets the banner and popup modes here as well, because the first onResume may call
        // showBannerAd before any other path has set them.
        showYouLiangHuiOrMyAd();
    }

    /**
     * 显示有量汇或者自己的广告
     */
    private void showYouLiangHuiOrMyAd() {
        // Each of the three (platform, adnet) pairs becomes a mode: both "0" gives 1 (nothing),
        // platform "0" gives 2 (SDK ad), adnet "0" gives 3 (own ad), and two non-zero values give
        // a random pick. Any exception stops the method: a non-numeric adnet makes parseInt throw,
        // the catch below takes it, and the remaining pairs and the ad bean scan are skipped, so
        // they keep their earlier values.
        try {
            //主广告配置
            platform = ConfigUtil.getAdConfigFlatForm();
            adnet = ConfigUtil.getAdConfigAdNet();
            ZlpLog.d(TAG, "initData platform=" + platform);
            ZlpLog.d(TAG, "initData adnet=" + adnet);
            if ("0".equals(platform) && "0".equals(adnet)) {
                showad = 1;
            } else if ("0".equals(platform)) {
                showad = 2;
            } else if ("0".equals(adnet)) {
                showad = 3;
            } else {
                // Both values are non-zero, so adnet times ten goes to StringUtil.getAdRandom:
                // adnet "5" passes 50, a true result picks the SDK (2), and false picks the own ad
                // (3). The method runs from onResume, loadAd and onADClosed, so the pick is drawn
                // again on each of those calls.
                if (StringUtil.getAdRandom(Integer.parseInt(adnet) * 10)) {
                    showad = 2;
                } else {
                    showad = 3;
                }
            }
            //banner广告配置

            banner_platform = ConfigUtil.getBannerAdConfigFlatForm();
            banner_adnet = ConfigUtil.getBannerAdConfigAdNet();
            ZlpLog.d(TAG, "initData banner_platform=" + banner_platform);
            ZlpLog.d(TAG, "initData banner_adnet=" + banner_adnet);
            if ("0".equals(banner_platform) && "0".equals(banner_adnet)) {
                banner_showad = 1;
            } else if ("0".equals(banner_platform)) {
                banner_showad = 2;
            } else if ("0".equals(banner_adnet)) {
                banner_showad = 3;
            } else {
                if (StringUtil.getAdRandom(Integer.parseInt(banner_adnet) * 10)) {
                    banner_showad = 2;
                } else {
                    banner_showad = 3;
                }
            }

            //弹窗广告配置
            tan_platform = ConfigUtil.getTanAdConfigFlatForm();
            tan_adnet = ConfigUtil.getTanAdConfigAdNet();
            ZlpLog.d(TAG, "initData tan_platform=" + tan_platform);
            ZlpLog.d(TAG, "initData tan_adnet=" + tan_adnet);
            if ("0".equals(tan_platform) && "0".equals(tan_adnet)) {
                tan_showad = 1;
            } else if ("0".equals(tan_platform)) {
                tan_showad = 2;
            } else if ("0".equals(tan_adnet)) {
                tan_showad = 3;
            } else {
                if (StringUtil.getAdRandom(Integer.parseInt(tan_adnet) * 10)) {
                    tan_showad = 2;
                } else {
                    tan_showad = 3;
                }
            }


            // Scans new_ad for the banner (res_type "4") and popup (res_type "6") beans. A later
            // entry of the same type overwrites an earlier one, and a type missing from the list
            // leaves the previous bean in place.
            ConfigInfoResult.ConfigInfo configInfo = ConfigUtil.getConfigInfo();
            if (configInfo != null) {
                List<ConfigInfoResult.ConfigInfo.NewAdBean> new_ad = configInfo.getNew_ad();
                if (new_ad != null) {
                    for (int i = 0; i < new_ad.size(); i++) {
                        ConfigInfoResult.ConfigInfo.NewAdBean newAdBean = new_ad.get(i);
                        if (newAdBean != null) {
                            if ("4".equals(newAdBean.getRes_type())) {
                                bannerNewAdBean = newAdBean;//主页的banner广告
                            }
                            if ("6".equals(newAdBean.getRes_type())) {
                                tanNewAdBean = newAdBean;//弹窗广告
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes repeated gate ids in place and keeps the first occurrence. The same list is
     * returned, and a null, empty or one-element list passes through unchanged.
     */
    private List<KeyBean> removeDuplicateKeys(List<KeyBean> list) {
        if (list != null) {
            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    if (list.get(i).getGate_id() == list.get(j).getGate_id()) {// 有重复
                        list.remove(j);
                        // Stepping j back re-checks the element that shifted into slot j. For ids
                        // [A, B, A, A], removing the A at index 2 moves the last A into index 2,
                        // and the decrement lets it be removed too, giving [A, B].
                        j--;
                    }
                }
            }
            ZlpLog.d(TAG, "removeDuplicateKeys tst list end =" + list.size());
        }
        return list;
    }

    /**
     * Runs each time the screen returns to the front. It recomputes the ad modes, shows stored
     * keys at once, then asks the network for user info, config and keys, whose results arrive
     * later through the view callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ZlpLog.d(TAG, "onResume");
        showYouLiangHuiOrMyAd();
        // Shows keys from local storage right away, so the list is filled before onKeyRequest
        // replaces it with server data.
        updateKeysList();
        // 获取个人信息
        if (LoginSpUtil.getUserInfo() == null) {
            // Fetched only when no user info is stored locally.
            UserInfoPresenter presenter = new UserInfoPresenter();
            presenter.getUserInfo();
        }

        // 获取配置信息
        getPresenter().getConfigInfo(this);
        // 请求Key
        getPresenter().requestKeys();
        // Device binding waits one second. The pending runnable sits on myHandler, and onDestroy
        // clears it.
        if (myHandler != null) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginPresenter loginPresenter = new LoginPresenter();
                    loginPresenter.bindDevice();
                }
            }, 1000);
        }

        // Ad config is requested here, but showBannerAd below uses the modes computed at the start
        // of this method, not this response.
        new MinePresenter().getAdCfg();//加载广告配置
        ZlpLog.d(TAG, "ss onCreate tan_showad=" + tan_showad);
        showBannerAd();
    }

    /**
     * Builds the list shown before server data arrives.
     */
    private void updateKeysList() {
        List<KeyBean> keysList = new ArrayList<>();
        keysList.clear();
        // Only a logged-in user (valid token) gets stored keys; otherwise the list stays empty and
        // becomes the placeholder below.
        if (StringUtil.isStringValid(LoginSpUtil.getToken())) {
            keysList = keyOrderManager.getOrderedKeys();
        }
        if (keysList == null) {
            keysList = new ArrayList<>();
        }
        // An empty or null result becomes a single blank KeyBean, so the list is never empty and
        // updateKeyList hides the more-keys toggle because the size is 1.
        if (keysList.size() == 0) {
            keysList.add(new KeyBean("", ""));
        }
        keysList = removeDuplicateKeys(keysList);
        updateKeyList(keysList);
    }

    /**
     * Handles the notice bar and the two update-dialog buttons; the other views route through
     * onMyClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_rl:// 公告栏
                mNoticeUrl = ConfigUtil.getNoticeUrl();
                if (!TextUtils.isEmpty(mNoticeUrl)) {
                    toWebPage(mNoticeUrl);
                }
                break;
            case R.id.left_btn_tv:// AlterDialog左边取消
                mAlertDialog.dismiss();
                break;
            case R.id.right_btn_tv:// AlterDialog右边确定
                // Update needs storage permission first. The download starts only if permission is
                // granted and a package has been stored by onNewVersion; a refusal shows a toast.
                new PermissionUtils().checkStorage(this, new PermissionUtils.PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean isSuccess) {
                        if (isSuccess) {
                            if (mAppPkgBean != null) {
                                getPresenter().updateApp(mAppPkgBean.getUrl());
                            }

                        } else {
                            toast("请允许授权，以便您能正常更新", true);
                        }
                    }
                });
                break;
        }
    }

    @OnClick({R.id.custom_service_baojing, R.id.discovery_iv, R.id.go_scan, R.id.more_keys_rl, R.id.mine_iv, R.id.custom_service_iv, R.id.custom_service_question})
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.discovery_iv:
                mDiscoveryUrl = ConfigUtil.getDiscoverUrl();
                if (!TextUtils.isEmpty(mDiscoveryUrl)) {
                    toWebPage(mDiscoveryUrl);
                }
                break;
            case R.id.more_keys_rl:
                showOrHideKeys();
                break;
            case R.id.mine_iv:
                // A user without a valid token is sent to login, which also finishes this
                // activity.
                if (!StringUtil.isStringValid(LoginSpUtil.getToken())) {
                    toLoginPage();
                } else {
                    startActivity(new Intent(this, MineActivity.class));
                }

                break;
            case R.id.custom_service_iv:
                makeCall();
                break;
            case R.id.custom_service_question:
                startActivity(new Intent(this, QuestionActivity.class));
                break;
            case R.id.go_scan:
                goScan();
                break;
            // The menu list is rebuilt from the current config on each tap. The loop takes the
            // first entry whose title equals the literal, and nothing opens when none matches or
            // the config is missing.
            case R.id.custom_service_baojing:
                // 打开菜单中的“紧急求助”页面
                if (mMyMenuBeans != null) {
                    mMyMenuBeans.clear();
                }
                mMyMenuBeans = new ArrayList<>();

                ConfigInfoResult.ConfigInfo configInfo = ConfigUtil.getConfigInfo();
                if (configInfo != null) {
                    List<ConfigInfoResult.ConfigInfo.MyMenuBean> config = configInfo.getMy_menu();
                    ZlpLog.d(TAG, "config = " + config);
                    if (config != null) {
                        mMyMenuBeans.addAll(config);
                    }
                }
                ConfigInfoResult.ConfigInfo.MyMenuBean myMenuBean = null;
                for (int i = 0; i < mMyMenuBeans.size(); i++) {
                    if ("紧急求助".equals(mMyMenuBeans.get(i).getTitle())) {
                        myMenuBean = mMyMenuBeans.get(i);
                        break;
                    }
                }
                if (myMenuBean != null) {
                    toWebPage(myMenuBean.getUrl());
                }
                break;
        }
    }

    /**
     * Toggles the key list by its current expand state.
     */
    private void showOrHideKeys() {
        if (mExpandLayout.isExpand()) {
            collapse();
        } else {
            expand();
        }
    }

    private void goScan() {
        startActivity(new Intent(MainActivity.this, QrcodeScannerActivity.class));
    }

    /**
     * Opens the full key list. The touch listener returns false, so the RecyclerView handles its
     * own scrolling while expanded.
     */
    private void expand() {
        mExpandLayout.toggleExpand();
        mKeyListRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // postDelay is given a target view, a method name, its parameter types, a delay in
        // milliseconds and the argument. Here the side icons hide after 200 ms and the emergency
        // icon after 300 ms, staggered against the 250 ms expand animation.
        postDelay(mDiscoveryIV, "setVisibility", 200, new Class[]{int.class}, View.INVISIBLE);
        postDelay(mArcView, "setVisibility", 200, new Class[]{int.class}, View.GONE);
        postDelay(mMineIv, "setVisibility", 200, new Class[]{int.class}, View.INVISIBLE);
        postDelay(custom_service_question, "setVisibility", 200, new Class[]{int.class}, View.INVISIBLE);
        postDelay(mCustomServiceIv, "setVisibility", 200, new Class[]{int.class}, View.INVISIBLE);

        postDelay(custom_service_baojing, "setVisibility", 300, new Class[]{int.class}, View.INVISIBLE);

        postDelay(mMoreKeyIv, "setImageResource", 200, new Class[]{int.class}, R.mipmap.down);

    }

    /**
     * Folds the list back to its header.
     */
    private void collapse() {
        mDiscoveryUrl = ConfigUtil.getDiscoverUrl();
        // The discovery icon comes back only when a discover URL is configured, matching the check
        // in initView.
        if (!TextUtils.isEmpty(mDiscoveryUrl)) {
            postDelay(mDiscoveryIV, "setVisibility", 200, new Class[]{int.class}, View.VISIBLE);
        }
        mExpandLayout.collapse();
        // Returning true consumes every touch, so the collapsed list cannot be scrolled or tapped
        // through the RecyclerView's own handling.
        mKeyListRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        postDelay(mArcView, "setVisibility", 200, new Class[]{int.class}, View.VISIBLE);
        postDelay(mMineIv, "setVisibility", 250, new Class[]{int.class}, View.VISIBLE);
        postDelay(custom_service_question, "setVisibility", 250, new Class[]{int.class}, View.VISIBLE);
        postDelay(mCustomServiceIv, "setVisibility", 250, new Class[]{int.class}, View.VISIBLE);
        postDelay(custom_service_baojing, "setVisibility", 300, new Class[]{int.class}, View.VISIBLE);
        postDelay(mMoreKeyIv, "setImageResource", 200, new Class[]{int.class}, R.mipmap.up);
        // Scrolls back to the first key after 300 ms, once the collapse has run, so the top key is
        // the one left showing.
        postDelay(mKeyListRv, "scrollToPosition", 300, new Class[]{int.class}, 0);
    }

    private void toLoginPage() {
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        // Finishing here means Back from the login screen does not return to this screen while
        // logged out.
        finish();
    }

    /**
     * Every activity started from this screen, including the call screen and the scanner, opens
     * with the slide-from-bottom transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_still);
    }

    @Override
    protected void initView() {
        // The key list starts collapsed, and expand and collapse take 250 ms, which the postDelay
        // timings in expand and collapse are set around.
        mExpandLayout.initExpand(false);
        mExpandLayout.setAnimationDuration(250);
        mKeyListRv.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        if (!TextUtils.isEmpty(ConfigUtil.getDiscoverUrl())) {    // initData, which sets mDiscoveryUrl, runs after initView
            mDiscoveryIV.setVisibility(View.VISIBLE);
        }
        // Closing hides only the own-banner layout; the next showBannerAd can show it again.
        banner_ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner_ad_relative != null) {
                    banner_ad_relative.setVisibility(View.GONE);
                }
            }
        });
    }

    /*
    * 显示Key到RV中
    * */
    private void updateKeyList(List<KeyBean> keyList) {
        // Copies into mKeyList in place, so onItemClick sees the same items as the adapter.
        mKeyList.clear();
        mKeyList.addAll(keyList);
        // With exactly one key the toggle is made INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (keyList.size() == 1) {
            mMoreKeyRl.setVisibility(View.INVISIBLE);
        } else {
            mMoreKeyRl.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on every call instead of notifying the old one, and its item
        // listener is set again each time.
        mKeyItemAdapter = new KeyItemAdapter(MainActivity.this, mKeyList, R.layout.item_key_status);
        mKeyItemAdapter.setOnItemClickListener(MainActivity.this);
        mKeyListRv.setAdapter(mKeyItemAdapter);
        mKeyItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    /**
     * Shows the offline dialog for a key whose gate_online is "N", and calls showOrHideLoadingDlg
     * with the same arguments as the other paths that finish an open request.
     */
    @Override
    public void onOpenFailed(KeyBean key) {
        showOfflineDialog();
        showOrHideLoadingDlg(MainActivity.this, "", 101);
    }

    /**
     * Shown when the open request returns code 404. The dialog is not cancellable; "apply" opens
     * the apply-key URL, read fresh from ConfigUtil, for a logged-in user, or the login page
     * otherwise, and both buttons dismiss.
     */
    private void showNotPermissionDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 申请钥匙Dialog
                mAlertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setContentView(R.layout.dialog_not_permission)
                        .setDefaultAnimation()
                        .setCancelable(false)
                        .create();
                mAlertDialog.show();
                // The buttons are looked up on the dialog after it is built, because each build
                // creates new views.
                apply_key = mAlertDialog.findViewById(R.id.apply_key);
                permission_cancle = mAlertDialog.findViewById(R.id.permission_cancle);
                apply_key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StringUtil.isStringValid(LoginSpUtil.getToken())) {
                            mApplyKeyUrl = ConfigUtil.getApplyKeyUrl();
                            toWebPage(mApplyKeyUrl);
                        } else {
                            toLoginPage();
                        }
                        mAlertDialog.dismiss();
                    }
                });
                permission_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shown for an offline key or for an online response whose data has online not equal to "Y".
     * Scan opens the QR scanner; both buttons dismiss the dialog and call showOrHideLoadingDlg.
     */
    private void showOfflineDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 离线Dialog
                mAlertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setContentView(R.layout.dialog_offline)
                        .setDefaultAnimation()
                        .setCancelable(false)
                        .create();
                mAlertDialog.show();
                offline_cancle = mAlertDialog.findViewById(R.id.offline_cancle);
                offline_scan = mAlertDialog.findViewById(R.id.offline_scan);
                offline_scan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goScan();
                        mAlertDialog.dismiss();
                        showOrHideLoadingDlg(MainActivity.this, "", 101);
                    }
                });
                offline_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                        showOrHideLoadingDlg(MainActivity.this, "", 101);
                    }
                });
            }
        });
    }

    /**
     * Branches on the open result: null runs openDoorOk and loadAd; code 404 shows the
     * not-permission dialog; code 200 with online not "Y" shows the offline dialog; code 200
     * online builds the open-door dialog and, when openface data exists, starts the face-check
     * countdown and the socket. Other codes and null data do nothing more.
     */
    @Override
    public void onOpenSuccess(final OpenResult dataJson) {
        showOrHideLoadingDlg(MainActivity.this, "", 101);
        ZlpLog.d(TAG, "onOpenSuccess");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataJson != null) {
                    if (dataJson.getCode() == 404) {
                        // 无权限 申请Key Dialog

                        showNotPermissionDialog();
                        return;
                    }

                    if (dataJson.getCode() == 200) {
                        // 打开成功
                        OpenResult.DataBean data = dataJson.getData();
                        if (data != null) {
                            if (!"Y".equals(data.getOnline())) {
                                // 离线Dialog
                                showOfflineDialog();
                                return;
                            }

                            // 联网请求Dialog
                            CreateOpenDoorDialog();

                            OpenResult.OpenFace openFace = data.getOpenface();
                            if (openFace != null) {
                                // The socket address is host and port joined by a colon, so wsip
                                // "host" with port 8080 gives "host:8080".
                                port = openFace.getPort() + "";
                                wsip = openFace.getWsip() + ":" + port;
                                user_faceOpen = openFace.getUser_faceOpen();
                                boc_sorce = openFace.getBoc_sorce();
                                boc_force = openFace.getBoc_force();//用户人脸识别强制提示
                                boc_timeout = openFace.getBoc_timeout();//用户人脸识别超时时间

                                // Html.fromHtml renders the font tag as coloured text. This first
                                // text uses boc_sorce seconds, but the countdown below runs on
                                // boc_timeout, and its first tick replaces this text.
                                if (open_state_tip != null) {
                                    open_state_tip.setText(Html.fromHtml("请在<font color='#FF8247'>" + boc_sorce + "秒</font>内在门禁前进行人脸检测"));
                                }
                                // Total time is boc_timeout seconds with one tick per second;
                                // boc_timeout 15 counts 15000 ms.
                                countDownTimer = new CountDownTimer(boc_timeout * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Integer division truncates, so 14999 ms left shows 14.
                                        open_state_tip.setText(Html.fromHtml("请在<font color='#FF8247'>" + (millisUntilFinished / 1000) + "秒</font>内在门禁前进行人脸检测"));

                                    }

                                    @Override
                                    public void onFinish() {
                                        // Cleared first so that a socket message arriving after
                                        // the timeout takes the late branch in onTextMessage.
                                        is_count = false;

                                        // With boc_force "Y" and no message, only a retry prompt
                                        // is shown: is_open_ok is left as it was and no ad is
                                        // loaded.
                                        if ("Y".equals(boc_force)) {
                                            //超时没有检测到用户人脸数据
                                            if (!openDoorCallBack) {// 没有接收到开门成功的信号  openDoorCallBack
                                                door_state.setText("无法检测到人脸,请重试");
                                                open_state_tip.setText("请在门禁前进行人脸检测");
                                                door_state.setTextColor(Color.parseColor("#FFAF2F"));
                                                open_state_tip.setTextColor(Color.parseColor("#FFAF2F"));
                                                door_state_img.setVisibility(View.VISIBLE);
                                                door_state_progress.setVisibility(View.GONE);
                                                door_state_img.setBackgroundResource(R.drawable.tanhao);
                                            }
                                        } else {
                                            //超时没有检测到用户人脸数据
                                            if (!openDoorCallBack) {// 没有接收到开门成功的信号  openDoorCallBack
                                                door_state.setText("无法检测到人脸");
                                                open_state_tip.setText("本次异常行为已记录");
                                                door_state.setTextColor(Color.parseColor("#FFAF2F"));
                                                open_state_tip.setTextColor(Color.parseColor("#FFAF2F"));
                                                if (door_state_progress != null) {
                                                    door_state_progress.setVisibility(View.GONE);
                                                }
                                                if (door_state_img != null) {
                                                    door_state_img.setVisibility(View.VISIBLE);
                                                    door_state_img.setBackgroundResource(R.drawable.tanhao);
                                                }
                                                // Marks the attempt as done, so closing the dialog
                                                // runs openDoorOk rather than openDoorFailed.
                                                is_open_ok = true;
                                            }
                                            // Outside forced mode the popup ad is requested on
                                            // timeout whether or not a socket message came.
                                            loadAd();
                                        }


                                        // 失败或成功回调处理逻辑
                                        myHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Five seconds after the countdown ends, the socket
                                                // is closed if an open-door dialog object still
                                                // exists, dismissed or not.
                                                if (openAlertDialog != null) {
                                                    // 关闭socket
                                                    SocketManagerImpl.getInstance().closeWebSocket();
                                                }
                                            }
                                        }, 5 * 1000);
                                    }
                                };
                                ZlpLog.d(TAG, "countDownTimer = " + countDownTimer);
                                // is_count turns true only once the timer has started;
                                // onTextMessage uses it to tell an in-time message from a late
                                // one.
                                if (countDownTimer != null) {
                                    countDownTimer.start();
                                    is_count = true;
                                    ZlpLog.d(TAG, "countDownTimer OK = " + countDownTimer);
                                }

                                // socket长连接
                                openDoorCallBack = false;
                                // openDoorCallBack has just been reset, so only a message from
                                // this attempt can set it again.
                                openDoorPresenter = new OpenDoorPresenter(null);
                                // The socket listener is attached before the connection starts, so
                                // no state or message from this connection is missed. Both
                                // callbacks move to the main thread because they change dialog
                                // views.
                                SocketManagerImpl.getInstance().attachView(new SocketCallBackListener() {
                                    @Override
                                    public void onSocketState(boolean isConnect) {
                                        ZlpLog.d(TAG, "onSocketState=" + isConnect);
                                        // A failed or dropped connection shows the error icon and
                                        // a prompt to retry or to open by QR scan.
                                        if (!isConnect) {
                                            //已经开过门,人脸识别socket未连接上失败
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    open_state_tip.setText("请重试开门或者使用扫码开门");
                                                    door_state.setText("等待信号异常,请重试");
                                                    door_state.setTextColor(Color.parseColor("#FF0000"));
                                                    open_state_tip.setTextColor(Color.parseColor("#777777"));

                                                    door_state_img.setVisibility(View.VISIBLE);
                                                    door_state_progress.setVisibility(View.GONE);
                                                    door_state_img.setBackgroundResource(R.drawable.error_tip);
                                                }
                                            });

                                        }
                                    }

                                    // Any text message counts as the door-open signal; its content
                                    // is only logged.
                                    @Override
                                    public void onTextMessage(String text) {
                                        ZlpLog.d(TAG, "onTextMessage=" + text);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                openDoorCallBack = true;
                                                ZlpLog.d(TAG, "onTextMessage is_count=" + is_count);
                                                // The timer has already finished, so the message is
                                                // late: it is shown the same way as a timeout
                                                // failure, the attempt is marked done and the popup
                                                // ad is loaded.
                                                if (!is_count) {
                                                    door_state.setText("无法检测到人脸");
                                                    open_state_tip.setText("本次异常行为已记录");
                                                    door_state.setTextColor(Color.parseColor("#FFAF2F"));
                                                    open_state_tip.setTextColor(Color.parseColor("#FFAF2F"));
                                                    if (door_state_img != null) {
                                                        door_state_img.setVisibility(View.VISIBLE);
                                                    }
                                                    if (door_state_progress != null) {
                                                        door_state_progress.setVisibility(View.GONE);
                                                    }
                                                    if (door_state_img != null) {
                                                        door_state_img.setBackgroundResource(R.drawable.tanhao);
                                                    }
                                                    is_open_ok = true;
                                                    loadAd();
                                                } else {
                                                    // The count shown is one more than user_faceOpen, so
                                                    // a server value of 4 reads as 5 openings in a row.
                                                    open_state_tip.setText("已经连续" + (user_faceOpen + 1) + "次正常开门,请继续保持哦~");
                                                    door_state.setText("人脸检测成功,门已开");
                                                    door_state.setTextColor(Color.parseColor("#7AB43F"));
                                                    open_state_tip.setTextColor(Color.parseColor("#7AB43F"));
                                                    // Stops the countdown so onFinish cannot overwrite
                                                    // the success text.
                                                    countDownTimer.cancel();
                                                    // With the dialog still showing, success is shown
                                                    // inside it, and is_open_ok makes the close button
                                                    // animate the key. With the dialog gone, the key is
                                                    // animated at once.
                                                    if (openAlertDialog != null) {
                                                        if (openAlertDialog.isShowing()) {
                                                            if (door_state_img != null) {
                                                                door_state_img.setVisibility(View.VISIBLE);
                                                            }
                                                            if (door_state_progress != null) {
                                                                door_state_progress.setVisibility(View.GONE);
                                                            }
                                                            if (door_state_img != null) {
                                                                door_state_img.setBackgroundResource(R.drawable.open_ok);
                                                            }
                                                            is_open_ok = true;
                                                            loadAd();
                                                        } else {
                                                            openDoorOk();
                                                        }
                                                    } else {
                                                        openDoorOk();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                                // The gate id comes from the key stored by onItemClick and is
                                // handed to the socket manager before startWebSocket connects to
                                // host:port.
                                if (keyBean != null) {
                                    SocketManagerImpl.getInstance().setGate_id(keyBean.getGate_id());
                                }
                                // socket连接
                                SocketManagerImpl.getInstance().startWebSocket(wsip);
                            }
                        }
                    }
                } else {
                    // 开门成功，走开门逻辑
                    openDoorOk();
                    // A null result is treated as success: the key animates through openDoorOk and
                    // the popup ad follows.
                    loadAd();
                    return;
                }
            }
        });
    }

    /**
     * True once an open attempt has reached a result to show. The dialog close button reads it to
     * choose openDoorOk or openDoorFailed, and both of those, as well as each tap on an online
     * key, set it back to false.
     */
    private boolean is_open_ok = false;

    /**
     * Shows the OK icon in the open-door dialog when its views exist, records the opening for the
     * tapped gate, and swaps the tapped key's status icon and text.
     */
    private void openDoorOk() {
        ZlpLog.d(TAG, "openDoorOk");
        if (door_state_img != null) {
            door_state_img.setVisibility(View.VISIBLE);
        }
        if (door_state_progress != null) {
            door_state_progress.setVisibility(View.GONE);
        }
        if (door_state_img != null) {
            door_state_img.setBackgroundResource(R.drawable.open_ok);
        }
        //开门成功  走开门逻辑
        new OpenDoorPresenter(null).updateOpenCount(keyBean.getGate_uid());
        // The status views are found in the tapped key's item view, so a prior onItemClick is
        // required.
        final ImageView openStatusIv = mCurrentKeyView.findViewById(R.id.key_status_icon_iv);
        final TextView openStatusTv = mCurrentKeyView.findViewById(R.id.key_status_tv);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                HiddenAnimUtils.imageViewAnimatedChange(MainActivity.this, openStatusIv, BitmapFactory.decodeResource(mResource, R.mipmap.open_success));
                openStatusTv.setText("开门成功");
            }
        });
        // After two seconds the icon and text go back to the online icon and the tap prompt.
        postDelay(openStatusIv, "setImageResource", 2000, new Class[]{int.class}, R.mipmap.key_online);
        postDelay(openStatusTv, "setText", 2000, new Class[]{CharSequence.class}, "点击开门");
        is_open_ok = false;
    }

    /**
     * Same key animation as openDoorOk, but with the failure image and retry text, and with no
     * open count sent.
     */
    private void openDoorFailed() {
        ZlpLog.d(TAG, "openDoorFailed");
        final ImageView openStatusIv = mCurrentKeyView.findViewById(R.id.key_status_icon_iv);
        final TextView openStatusTv = mCurrentKeyView.findViewById(R.id.key_status_tv);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                HiddenAnimUtils.imageViewAnimatedChange(MainActivity.this, openStatusIv, BitmapFactory.decodeResource(mResource, R.mipmap.open_failed));
                openStatusTv.setText("请重试");
            }
        });
        postDelay(openStatusIv, "setImageResource", 2000, new Class[]{int.class}, R.mipmap.key_online);
        postDelay(openStatusTv, "setText", 2000, new Class[]{CharSequence.class}, "点击开门");
        is_open_ok = false;
    }

    /**
     * The dialog and the views below belong to the current open-door dialog; CreateOpenDoorDialog
     * rebinds them each time it builds one.
     */
    private AlertDialog openAlertDialog;
    private TextView open_state_tip = null;
    private TextView door_state = null;
    private ProgressBar door_state_progress = null;
    private ImageView door_state_img = null;
    private ImageView iv_alert_ad_close = null;
    /**
     * One countdown at a time. CreateOpenDoorDialog and onDestroy cancel it, and a timely socket
     * message cancels it too.
     */
    private CountDownTimer countDownTimer = null;
    private String wsip = null;
    private String port = null;
    private int user_faceOpen = 0;
    private int boc_sorce = 0;
    private String boc_force = null;
    /**
     * Seconds; the countdown runs for boc_timeout times 1000 ms.
     */
    private int boc_timeout = 0;
    private boolean openDoorCallBack = false;// 是否收到socket开门信号
    private boolean is_count = false;// 倒计时是否进行中

    // 动态创建联网访问Dialog
    private void CreateOpenDoorDialog() {
        // A previous dialog is dismissed and its countdown cancelled first, so an old timer cannot
        // write into the new dialog's views.
        if (openAlertDialog != null) {
            openAlertDialog.dismiss();
            openAlertDialog = null;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

        }
        openAlertDialog = new AlertDialog.Builder(MainActivity.this)
                .setContentView(R.layout.dialog_opendoor)
                .setDefaultAnimation()
                .setCancelable(false)
                .create();
        // The views are looked up before show() and kept in fields, because the timer and socket
        // callbacks update them later.
        open_state_tip = openAlertDialog.findViewById(R.id.open_state_tip);
        door_state = openAlertDialog.findViewById(R.id.door_state);
        door_state_progress = openAlertDialog.findViewById(R.id.door_state_progress);
        door_state_img = openAlertDialog.findViewById(R.id.door_state_img);
        iv_alert_ad_close = openAlertDialog.findViewById(R.id.iv_alert_ad_close);
        openAlertDialog.show();
        // Closing dismisses the dialog, stops the countdown and closes the socket, then animates
        // the tapped key by the outcome.
        iv_alert_ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlertDialog.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                SocketManagerImpl.getInstance().closeWebSocket();
                // Unless the timer, a socket message or a null result has marked the attempt as
                // done, closing the dialog counts as a failure.
                if (is_open_ok) {
                    openDoorOk();
                } else {
                    openDoorFailed();
                }

            }
        });
    }

    /**
     * An empty server list keeps what is already shown, whether stored keys or the placeholder. A
     * non-empty list is shown as received, without removeDuplicateKeys.
     */
    @Override
    public void onKeyRequest(final List<KeyBean> keyInfoList) {
        if (keyInfoList.size() == 0) {
            return;
        }

        // Moved to the main thread because updateKeyList replaces the RecyclerView adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateKeyList(keyInfoList);
            }
        });
    }

    @Override
    public void onKeyRequestFailed() {

        // When key loading fails, every stored key is marked offline ("N"), so tapping it shows
        // the offline dialog instead of calling the open API.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    KeyOrderManager keyOrderManager = new KeyOrderManager();
                    List<KeyBean> keyInfoList = keyOrderManager.getKeys();
                    if (keyInfoList != null) {
                        for (int i = 0; i < keyInfoList.size(); i++) {
                            KeyBean bean = keyInfoList.get(i);
                            bean.setGate_online("N");
                            keyOrderManager.updateKey(bean);
                        }
                    }

                    // The shown list is then rebuilt from stored keys, with the same placeholder
                    // and duplicate rules as onResume.
                    updateKeysList();
                }
            });
        } catch (Exception e) {
            ZlpLog.d(TAG, "testererroronKeyRequestFailed");
            e.printStackTrace();
        }

    }

    /**
     * Returns true when less than 500 ms has passed since the previous call.
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = (time - lastClickTime) < MIN_CLICK_DELAY_TIME;
        // The timestamp is updated even for a rejected tap, so taps at 0, 400 and 800 ms pass only
        // the first: each later one is 400 ms after the one before.
        lastClickTime = time;
        return flag;
    }

    /**
     * Runs SDK interstitial steps on the main looper: arg1 1 loads, arg1 2 shows. onDestroy clears
     * its messages.
     */
    Handler adhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                ad_load();
            } else if (msg.arg1 == 2) {
                ad_showAD();
            }

        }
    };


    /**
     * Holds delayed work for device binding, the popup ad and the socket close after the
     * countdown; onDestroy clears all of it.
     */
    Handler myHandler = new Handler();

    /**
     * Load is sent at once, while show() below waits 2000 ms, giving the interstitial time to
     * load; ad_showAD only logs when it is not yet valid.
     */
    private void load() {
        Message message = new Message();
        message.arg1 = 1;
        if (adhandler != null) {
            adhandler.sendMessage(message);
        }

    }

    private void show() {
        Message message = new Message();
        message.arg1 = 2;
        if (adhandler != null) {
            adhandler.sendMessageDelayed(message, 2000);
        }

    }

    private KeyBean keyBean = null;

    /**
     * Taps within 500 ms of the previous one are ignored. The view and key are stored for the open
     * callbacks, then gate_online picks the action: "" opens the apply page or login, "N" shows
     * the offline dialog, "Y" sends the open request and shows the loading dialog. Any other value
     * does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        ZlpLog.d(TAG, "onItemClick banner_showad=" + banner_showad);
        if (isFastClick()) {
            return;
        }
        mCurrentKeyView = view;
        keyBean = mKeyList.get(position);
        OpenDoorPresenter openDoorPresenter = new OpenDoorPresenter(MainActivity.this);
        switch (keyBean.getGate_online()) {
            case "": // 未分享钥匙
                // 打开申请网站
                if (StringUtil.isStringValid(LoginSpUtil.getToken())) {
                    ZlpLog.d(TAG, "mApplyKeyUrl=" + mApplyKeyUrl);
                    mApplyKeyUrl = ConfigUtil.getApplyKeyUrl();
                    toWebPage(mApplyKeyUrl);
                } else {
                    toLoginPage();
                }
                break;
            case "N":// 离线钥匙 dialog显示是否联网扫码开门
                onOpenFailed(keyBean);
                break;
            case "Y": // 在线钥匙 调用开门接口
                // Reset for each new attempt, so an earlier result cannot decide how this dialog's
                // close button behaves.
                is_open_ok = false;
                openDoorPresenter.openDoor(keyBean.getGate_uid());
                showOrHideLoadingDlg(MainActivity.this, "网络请求中...", 102);
                break;
        }
        mExpandLayout.isExpand();
    }

    /**
     * Picks the popup ad after a door attempt. Taps in quick succession are dropped, and the modes
     * are recomputed first, so a random choice is drawn again each time.
     */
    private void loadAd() {
        ZlpLog.d(TAG, "loadAd tan_showad start=" + tan_showad);
        if (FastClickCheckUtil.isFastClick02()) {
            return;
        }
        try {
            showYouLiangHuiOrMyAd();
            ZlpLog.d(TAG, "loadAd tan_showad start02=" + tan_showad);
            if (tan_showad == 3) {
                showOpenAd();
            } else if (tan_showad == 2) {
                // The SDK interstitial is not requested while the app's own popup is still
                // showing.
                if (openAdDialog != null && openAdDialog.isShowing()) {
                } else {
                    load();
                    show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onVideoRing(ConfigInfoResult.ConfigInfo.RingCallDataBean ringOut) {
        ZlpLog.d(TAG, "mIsNimCalling=" + mIsNimCalling);
        long now = ringOut.getTimestamp();
        // A call screen opens only when the ring deadline is later than the message's own
        // timestamp; timestamp 100 with ring_timeout 130 starts the call, and 130 with 100 does
        // not.
        if (ringOut.getRing_timeout() > now) {
            startActivity(NimCallActivity.buildCallIntent(this, new AppRingOut(ringOut)));
        }
    }

    /**
     * Moves to the main thread because the banner adapter changes views; a null or empty list
     * leaves the current banner.
     */
    @Override
    public void onNewAds(final List<ConfigInfoResult.ConfigInfo.AdBean> adBeanList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initBanner(adBeanList);
            }
        });
    }

    private void initBanner(final List<ConfigInfoResult.ConfigInfo.AdBean> adBeanList) {
        if (adBeanList == null || adBeanList.size() == 0) {
            return;
        }
        // 广告内容
        mBannerView.setAdapter(new BannerAdapter() {
            @Override
            public View getView(final int position, View parent) {
                ImageView iv;
                // Reuses the view handed in when there is one, and makes a new ImageView only when
                // none is given.
                if (parent == null) {
                    iv = new ImageView(MainActivity.this);
                    iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    iv = (ImageView) parent;
                }
                // Every item loads its image with the same placeholder, and fit() sizes it to the
                // view once measured.
                Picasso.with(MainActivity.this)
                        .load(Uri.parse(adBeanList.get(position).getImage()))
                        .placeholder(R.drawable.main_banner)
                        .fit()
                        .into(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads the bean by position from the list this adapter was
                        // built with, and opens its URL.
                        ConfigInfoResult.ConfigInfo.AdBean adBean = adBeanList.get(position);
                        if (adBean != null) {
                            toWebPage(adBean.getUrl());
                        }
                    }
                });
                return iv;
            }

            @Override
            public int getCount() {
                return adBeanList.size();
            }
        });
        // The scroll animation takes 1000 ms and the rotation is started with 3000.
        mBannerView.setScrollDuration(1000);
        mBannerView.startScroll(3000);
    }

    /**
     * Applies three config sections on the main thread: the discover icon follows whether its URL
     * is empty, the notice bar is shown only when it has content and is left as it was otherwise,
     * and the apply-key URL is replaced only by a non-empty value.
     */
    @Override
    public void onNewConfig(final ConfigInfoResult.ConfigInfo.ConfigBean configBean) {
        if (configBean == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 初始化右上角类似菜单上的“发现页”
                ConfigInfoResult.ConfigInfo.ConfigBean.BtnDiscoverBean discoverBean = configBean.getBtn_discover();
                if (!TextUtils.isEmpty(discoverBean.getUrl())) {
                    // 有内容 展示
                    mDiscoveryIV.setVisibility(View.VISIBLE);
                    mDiscoveryUrl = discoverBean.getUrl();
                } else {
                    mDiscoveryIV.setVisibility(View.INVISIBLE);// 消失
                }

                // 初始化通知栏
                ConfigInfoResult.ConfigInfo.ConfigBean.NoticeBean notice = configBean.getNotice();
                if (!TextUtils.isEmpty(notice.getContent())) {
                    // 展示 该布局
                    View view = findViewById(R.id.notice_rl);
                    view.setVisibility(View.VISIBLE);
                    TextView tv = findViewById(R.id.notice_tip_content_tv);
                    tv.setText(notice.getContent());
                    // Notice clicks go to onClick, which reads the URL again from ConfigUtil
                    // before opening it.
                    view.setOnClickListener(MainActivity.this);
                    mNoticeUrl = notice.getUrl();
                }

                // 更新 申请钥匙的项目
                ConfigInfoResult.ConfigInfo.ConfigBean.ApplyKeyBean applykey = configBean.getApplykey();
                if (!TextUtils.isEmpty(applykey.getUrl())) {
                    mApplyKeyUrl = applykey.getUrl();
                }
            }
        });

    }

    /**
     * Switches from the update dialog to a loading dialog; mAlertDialog must still hold the update
     * dialog here, or another dialog is dismissed instead.
     */
    @Override
    public void onAppUpdating() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(MainActivity.this, "下载中...", 102);
                mAlertDialog.dismiss();
            }
        });

    }

    @Override
    public void onAppUpdateSuccess() {
        ZlpLog.d(TAG, "onAppUpdateSuccess");
        // The first-login flag is saved before the UI is touched, so it is stored even if the
        // screen closes before the toast.
        LoginSpUtil.saveFirstLogin(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(MainActivity.this, "", 101);
                Toast.makeText(MainActivity.this, "下载成功", Toast.LENGTH_LONG).show();

            }
        });

    }

    @Override
    public void onAppUpdateFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideLoadingDlg(MainActivity.this, "", 101);
                Toast.makeText(ZlpApplication.getInstance(), "下载失败", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Removes this activity's socket listener and closes the socket, and dismisses the face dialog
     * so it is not left attached; its countdown and the delayed work of both handlers stop with
     * it. The SDK banner is destroyed last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketManagerImpl.getInstance().detachView();
        SocketManagerImpl.getInstance().closeWebSocket();
        if (openAlertDialog != null) {
            openAlertDialog.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        myHandler.removeCallbacksAndMessages(null);
        adhandler.removeCallbacksAndMessages(null);
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        MyActivityManager.getInstance().popOneActivity(this);
        if (bv != null) {
            bv.destroy();
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoOpenDoor(OpenResult openResult) {
        ZlpLog.d(TAG, "videoOpenDoor");


    }

    //有量汇回调***************** start
    @Override
    public void onADClicked() {
        ZlpLog.e(TAG, "onADClicked show_type=" + show_type);
        // The first argument is "1" for a click, and the second argument "2" marks the SDK path,
        // where the app's own images pass "1".
        if (show_type == 1) {
            new MinePresenter().reportAd("1", "2", "2", "4");
        } else {
            new MinePresenter().reportAd("1", "2", "2", "6");
        }
        ZlpLog.e(TAG, "onADClicked : ");
    }

    @Override
    public void onADCloseOverlay() {
        ZlpLog.e(TAG, "onADCloseOverlay");

    }

    /**
     * Only the interstitial closing (show_type 2) rebuilds the banner. ad_load destroyed it, so
     * the modes are recomputed, the banner is shown again and show_type goes back to 1.
     */
    @Override
    public void onADClosed() {
        if (show_type == 2) {
            showYouLiangHuiOrMyAd();
            showBannerAd();
            show_type = 1;
        }
        ZlpLog.e(TAG, "onADClosed");
    }

    /**
     * Exposure reports use "2" as first argument, as the own images do when they are requested.
     */
    @Override
    public void onADExposure() {
        ZlpLog.e(TAG, "onADExposure show_type=" + show_type);
        if (show_type == 1) {
            new MinePresenter().reportAd("2", "2", "2", "4");
        } else {
            new MinePresenter().reportAd("2", "2", "2", "6");
        }
        ZlpLog.e(TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication() {
        ZlpLog.e(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpened() {
        ZlpLog.e(TAG, "mainactivity onADOpened");
    }

    @Override
    public void onADOpenOverlay() {
        ZlpLog.e(TAG, "onADOpenOverlay");
    }

    /**
     * Receive reports use "3" as first argument, as a successful own-image load does.
     */
    @Override
    public void onADReceive() {
        ZlpLog.e(TAG, "onADReceive show_type=" + show_type);
        if (show_type == 1) {
            new MinePresenter().reportAd("3", "2", "2", "4");
        } else {
            new MinePresenter().reportAd("3", "2", "2", "6");
        }
        ZlpLog.e(TAG, "onADReceive : ");
    }

    /**
     * The format string joins the code (%d) and the message (%s) from the SDK error.
     */
    @Override
    public void onNoAD(AdError error) {
        ZlpLog.e(TAG,
                "onNoAD " + String.format(Locale.getDefault(), "onNoAD, error code: " + "%d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onVideoCached() {
        ZlpLog.e(TAG, "mainactivity onVideoCached");
    }
    //有量汇回调****************** end

    /*****************youlianghui****start******
     * 加载横幅广告（BannerAD）
     ********************************************/
    private void initYouLiangHuiBanner() {
        ZlpLog.d(TAG, "initYouLiangHuiBanner start");
        // Set before the new banner exists, so every callback from it reports with the banner's
        // "4".
        show_type = 1;
        posId = getPosID();
        // 1. 初始化UnifiedBannerView
        if (bv != null) {
            // The old banner is removed and destroyed before a new one is made, so only one SDK
            // banner exists at a time.
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        bv = new UnifiedBannerView(this, posId, this);
        // The view is added to the container before loadAD, so the received ad has a place to
        // render.
        bv.setRefresh(30);  //  切换频率：30s
        /* 发起广告请求，收到广告数据后会展示数据   */
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        bv.loadAD();

    }


    /**
     * Full screen width, with height at a 320:50 ratio; a 1080-pixel-wide screen gives 1080 / 6.4
     * = 168.75, rounded to 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / (320f / 50f)));
    }

    private String getPosID() {
        return "YOUR_BANNER_POS_ID";
    }

    /**
     * Synchronized with ad_showAD. The banner is destroyed first because the interstitial takes
     * its place until onADClosed restores it.
     */
    private synchronized void ad_load() {
        ZlpLog.d(TAG, "mainactivity ad_load");
        try {
            if (bv != null) {
                bv.destroy();
            }
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }

            // Each load builds a fresh interstitial through getIAD, which releases the old one.
            iad = getIAD();//插屏广告
            show_type = 2;    // the banner is gone: ad events from here on are the interstitial's
            if (iad != null) {
                iad.loadAD();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public synchronized void ad_showAD() {
        ZlpLog.d(TAG, "mainactivity ad_showAD");
        try {
            // Shows only when the interstitial reports valid; otherwise it logs and nothing is
            // shown.
            if (iad != null && iad.isValid()) {
                iad.show();
                show_type = 2;
            } else {
                ZlpLog.d(TAG, "请加载广告后再进行展示 ！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes and destroys the current interstitial before making a new one, so no more than one is
     * held.
     */
    private UnifiedInterstitialAD getIAD() {
        // 释放旧的插屏广告后重新创建
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }

        iad = new UnifiedInterstitialAD(this, "YOUR_INTERSTITIAL_POS_ID", this);
        return iad;
    }

    /**
     * 开门成功 弹窗广告
     */
    private AlertDialog openAdDialog;

    /**
     * Builds the app's own popup two seconds after a door attempt. A popup that is still showing
     * stops a second one, and any SDK interstitial is released so that only one kind of popup
     * appears.
     */
    private void showOpenAd() {
        ZlpLog.d(TAG, "showOpenAd ！");
        try {
            if (myHandler == null) {
                return;
            }

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (openAdDialog != null && openAdDialog.isShowing()) {
                        return;
                    }

                    if (iad != null) {
                        iad.close();
                        iad.destroy();
                        iad = null;
                    }

                    // The dialog cannot be cancelled; only the close button dismisses it.
                    openAdDialog = new AlertDialog.Builder(MainActivity.this).setContentView(R.layout.open_ad_dialog_alert).setDefaultAnimation().setCancelable(false).create();

                    // Without a res_type "6" bean the popup still shows, with the layout's default
                    // image and only the close button wired.
                    if (tanNewAdBean != null) {
                        //加载广告图片
                        Picasso.with(MainActivity.this).load(Uri.parse(tanNewAdBean.getImage())).placeholder(R.drawable.tanchuang02).error(R.drawable.tanchuang02).fit().into((ImageView) openAdDialog.getView(R.id.open_ad_img), new Callback() {
                            @Override
                            public void onSuccess() {
                                new MinePresenter().reportAd("3", "1", "2", "6");
                                ZlpLog.e(TAG, "showOpenAd load onSuccess");
                            }

                            @Override
                            public void onError() {
                                ZlpLog.e(TAG, "showOpenAd load onError");
                            }
                        });
                        openAdDialog.getView(R.id.open_ad_img).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (FastClickCheckUtil.isFastClick02()) {
                                    return;
                                }
                                new MinePresenter().reportAd("1", "1", "2", "6");
                                ZlpLog.d(TAG, "open_ad_img onclick");
                            }
                        });
                        // Reported with "2" when the popup is requested, before the image load
                        // result.
                        new MinePresenter().reportAd("2", "1", "2", "6");
                        // img_size must be two integers joined by '*'; the star is escaped because
                        // split takes a regex. Each side is scaled by 1.5, so "400*600" becomes
                        // 600 × 900 before clamping.
                        // A missing or malformed size keeps the layout's own.
                        try {
                            String[] sizes = tanNewAdBean.getImg_size().split("\\*");
                            int scaledWidth = (int) (Integer.parseInt(sizes[0]) * 1.5);
                            int scaledHeight = (int) (Integer.parseInt(sizes[1]) * 1.5);
                            setViewLayoutParams(openAdDialog.getView(R.id.open_ad_layout), scaledWidth, scaledHeight);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The close button is wired whether or not an ad bean exists.
                    openAdDialog.getView(R.id.open_ad_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAdDialog.dismiss();
                        }
                    });
                    openAdDialog.show();
                }
            }, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Hold the last computed popup size in pixels; setViewLayoutParams overwrites them on each
     * call.
     */
    int width;
    int height;

    /**
     * Limits each side to the screen on its own, so the aspect ratio is not kept. On a 1080 × 1920
     * screen, 600 × 900 stays as it is, while 1200 × 2100 becomes 1000 × 1820. The view's layout
     * params must already exist; otherwise the exception is caught and the size stays unchanged.
     */
    public void setViewLayoutParams(View view, int img_width, int img_height) {
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            //根据图片宽度和屏幕宽度计算应该显示的宽高
            if (img_width >= screenWidth) {
                //如果图片宽度超出屏幕宽度  则使用屏幕宽度
                width = screenWidth - 80;
            } else {
                width = img_width;
            }

            //根据图片高度和屏幕高度计算应该显示的宽高
            if (img_height >= screenHeight) {
                //如果图片高度超出屏幕高度  则使用屏幕高度
                height = screenHeight - 100;
            } else {
                height = img_height;
            }

            // New params are set only when the size changed, which avoids a needless layout pass.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            //把处理后的宽高重新赋值
            if (lp.width != this.width || lp.height != this.height) {
                lp.width = this.width;
                lp.height = this.height;
                view.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
