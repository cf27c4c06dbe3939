/*
 * Launch screen that picks one of three paths: a first-run guide pager, an in-house splash image
 * with a two-second countdown, or a splash ad fetched through the SplashAD SDK. initData fetches
 * config and then calls showYouLiangHuiOrMyAd, which turns stored platform/adnet settings into the
 * showad code. onCreate checks a privacy-consent flag in shared preferences and a first-login
 * flag, and shows a consent dialog when consent is missing. The countdown, the skip view, the
 * guide's enter button and the SDK's dismiss and no-ad callbacks each end in nextStep. nextStep
 * opens MainActivity or LoginActivity depending on token validity and finishes this activity.
 */
package com.seltevik.smartims;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;
import com.seltevik.framelibrary.util.StringUtil;
import com.seltevik.smartims.adapter.VpAdapter;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.base.BaseView;
import com.seltevik.smartims.common.ConfigInfoResult;
import com.seltevik.smartims.common.banner.IndicatorHelper;
import com.seltevik.smartims.common.web.MyActivityManager;
import com.seltevik.smartims.ui.login.LoginActivity;
import com.seltevik.smartims.ui.main.MainActivity;
import com.seltevik.smartims.ui.main.MainPresenter;
import com.seltevik.smartims.ui.mine.MinePresenter;
import com.seltevik.smartims.util.ConfigUtil;
import com.seltevik.smartims.util.FastClickCheckUtil;
import com.seltevik.smartims.util.LoginSpUtil;
import com.seltevik.smartims.util.SharePreferencesUtil;
import com.seltevik.smartims.util.ZlpLog;
import com.seltevik.smartims.view.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页，引导页及广告页
 */
public class WelcomeActivity extends BaseMvpActivity<MainPresenter> implements BaseView,
        View.OnClickListener, ViewPager.OnPageChangeListener, SplashADListener {

    private static final String TAG = "WelcomeActivity";

    /**
     * Filled by initImages with one ImageView per entry of mGuideImageResIds; its size sets both
     * the pager's pages and the indicator dot count.
     */
    private ArrayList<ImageView> mGuideImagesList;//轮播图图片

    private IndicatorHelper mIndicatorHelper;

    private TextView mWelcomeBackTv;//欢迎回来

    private TextView mNewVersionTv;//初次登入

    /**
     * mGuideImageResIds, mGuideHeads and mGuideBodys are parallel arrays indexed by page position;
     * onPageSelected reads all three at one index, so they must stay the same length (three here).
     */
    private static int[] mGuideImageResIds = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private static String[] mGuideHeads = new String[]{"手机开门", "密码开门", "欢迎回家"};

    private static String[] mGuideBodys = new String[]{"不受地域限制，轻松开门", "网络中断，可离线开门", "全新上线"};

    //弹窗
    private PrivacyPolicyDialog ppd = null;

    /**
     * Splash host: the SDK ad is shown into it, and showMyOpenAd switches its background one
     * second after starting.
     */
    private FrameLayout container;

    private RelativeLayout guide_relative;
    private RelativeLayout ad_relative;
    private ImageView splash_imgeview;
    private TextView skipView;
    /**
     * One integer placeholder filled with the remaining seconds, rounded; for example 1400 ms
     * gives 1.4, which rounds to 1.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * Splash choice read by showBannerAd: 3 shows the in-house ad, 2 fetches the SDK ad, and any
     * other value skips ads. It stays 1 if showYouLiangHuiOrMyAd never assigns it.
     */
    private int showad = 1;
    private String platform = "0";
    private String adnet = "0";

    /**
     * Set by the same rule as showad, but from the banner config values.
     */
    private int banner_showad = 1;
    private String banner_platform = "0";
    private String banner_adnet = "0";

    /**
     * Set by the same rule as showad, from the tan config values.
     */
    private int tan_showad = 1;
    private String tan_platform = "0";
    private String tan_adnet = "0";

    /**
     * Last new_ad entry whose res_type is "5"; while null, showMyOpenAd shows no remote image.
     */
    private ConfigInfoResult.ConfigInfo.NewAdBean openNewAdBean = null;

    @Override
    protected MainPresenter createPresenter() {
        ZlpLog.d(TAG, "createPresenter");
        return new MainPresenter();
    }

    @Override
    protected void setContentView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        ZlpLog.d(TAG, "initData");
        getPresenter().getConfigInfo(WelcomeActivity.this);

        MinePresenter minePresenter = new MinePresenter();
        minePresenter.getAdCfg();

        showYouLiangHuiOrMyAd();
    }

    /**
     * Each of the three slots follows one rule. If platform and adnet are both "0", the code is 1.
     * If only platform is "0", it is 2. If only adnet is "0", it is 3. If both are non-zero,
     * getAdRandom(adnet*10) picks 2 when true and 3 when false; for example, adnet "3" calls
     * getAdRandom(30).
     */
    private void showYouLiangHuiOrMyAd(){
        try {
            //显示有量汇和自己
            platform = ConfigUtil.getAdConfigFlatForm();
            adnet = ConfigUtil.getAdConfigAdNet();
            ZlpLog.d(TAG, "initData platform=" + platform);
            ZlpLog.d(TAG, "initData adnet=" + adnet);
            if("0".equals(platform) && "0".equals(adnet)){
                showad = 1;
            }else if("0".equals(platform)){
                showad = 2;
            }else if("0".equals(adnet)){
                showad = 3;
            }else{
                // Integer.parseInt throws NumberFormatException on null or non-numeric text, and
                // the catch below swallows it. A null platform and null adnet fail both "0" checks
                // and land here, so showad keeps 1 and the later slots are never computed.
                if(StringUtil.getAdRandom(Integer.parseInt(adnet)*10)){
                    showad = 2;
                }else{
                    showad = 3;
                }
            }
            //banner
            banner_platform = ConfigUtil.getBannerAdConfigFlatForm();
            banner_adnet = ConfigUtil.getBannerAdConfigAdNet();
            ZlpLog.d(TAG, "initData banner_platform=" + banner_platform);
            ZlpLog.d(TAG, "initData banner_adnet=" + banner_adnet);
            if("0".equals(banner_platform) && "0".equals(banner_adnet)){
                banner_showad = 1;
            }else if("0".equals(banner_platform)){
                banner_showad = 2;
            }else if("0".equals(banner_adnet)){
                banner_showad = 3;
            }else{
                if(StringUtil.getAdRandom(Integer.parseInt(banner_adnet)*10)){
                    banner_showad = 2;
                }else{
                    banner_showad = 3;
                }
            }
            //弹窗广告位展示的平台类型
            tan_platform = ConfigUtil.getTanAdConfigFlatForm();
            tan_adnet = ConfigUtil.getTanAdConfigAdNet();
            ZlpLog.d(TAG, "initData tan_platform=" + tan_platform);
            ZlpLog.d(TAG, "initData tan_adnet=" + tan_adnet);
            if("0".equals(tan_platform) && "0".equals(tan_adnet)){
                tan_showad = 1;
            }else if("0".equals(tan_platform)){
                tan_showad = 2;
            }else if("0".equals(tan_adnet)){
                tan_showad = 3;
            }else{
                if(StringUtil.getAdRandom(Integer.parseInt(tan_adnet)*10)){
                    tan_showad = 2;
                }else{
                    tan_showad = 3;
                }
            }

            //自己的数据广告信息
            //new_ad广告配置信息
            ConfigInfoResult.ConfigInfo configInfo = ConfigUtil.getConfigInfo();
            if(null != configInfo){
                List<ConfigInfoResult.ConfigInfo.NewAdBean> new_ad_list = configInfo.getNew_ad();
                if(null != new_ad_list){
                    for (int i = 0; i < new_ad_list.size(); i ++){
                        ConfigInfoResult.ConfigInfo.NewAdBean bean = new_ad_list.get(i);
                        if(null != bean && "5".equals(bean.getRes_type())){
                            openNewAdBean = bean;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZlpLog.d(TAG, "onCreate");

        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.activity_welcome);

        skipView = (TextView) findViewById(R.id.skip_view);
        container = (FrameLayout) this.findViewById(R.id.splash_container);

        guide_relative = (RelativeLayout) findViewById(R.id.guide_relative);
        ad_relative = (RelativeLayout) findViewById(R.id.ad_relative);
        splash_imgeview = (ImageView) findViewById(R.id.splash_imgeview);

        //隐私政策，协议一
        boolean privacyAgreed = SharePreferencesUtil.getBoolean(WelcomeActivity.this, "xml_key_rent",
                "xml_key_policy_privacy", false);

        // With consent given, a first login shows the guide and clears first-login; any later
        // launch goes to the ad path. Without consent, the guide layout stays behind the dialog
        // until the user answers.
        if (privacyAgreed) {
            if (LoginSpUtil.getFirstLogin()) {
                guide_relative.setVisibility(View.VISIBLE);
                ad_relative.setVisibility(View.GONE);
                setupViews();
                LoginSpUtil.saveFirstLogin(false);
                ZlpLog.d(TAG, "configInfoResult=" + ConfigUtil.getConfigInfo());
                // Clears the cached config after the first-run guide; checkUpdate skips its
                // version check while the config reads back as null.
                ConfigUtil.saveConfigInfo(null);
            } else {
                guide_relative.setVisibility(View.GONE);
                ad_relative.setVisibility(View.VISIBLE);
                showBannerAd();
            }
        } else {
            guide_relative.setVisibility(View.VISIBLE);
            ad_relative.setVisibility(View.GONE);
            ppd = new PrivacyPolicyDialog(this);
            ppd.show();
            ppd.setOnClickBottomListener(new PrivacyPolicyDialog.OnClickBottomListener() {

                @Override
                public void onPositiveClick() {
                    ZlpLog.d(TAG, "onCreate onPositiveClick");
                    ppd.dismiss();
                    // Persisting consent makes the next launch take the privacyAgreed branch and
                    // skip the dialog.
                    SharePreferencesUtil.saveBoolean(WelcomeActivity.this, "xml_key_rent",
                            "xml_key_policy_privacy", true);
                    // Mirrors the agreed branch; the guide layout is already visible from above,
                    // so only the ad path switches layouts.
                    if (LoginSpUtil.getFirstLogin()) {
                        setupViews();
                        LoginSpUtil.saveFirstLogin(false);
                        ZlpLog.d(TAG, "configInfoResult=" + ConfigUtil.getConfigInfo());
                        ConfigUtil.saveConfigInfo(null);
                    } else {
                        guide_relative.setVisibility(View.GONE);
                        ad_relative.setVisibility(View.VISIBLE);
                        showBannerAd();
                    }
                }

                @Override
                public void onNegtiveClick() {
                    ZlpLog.d(TAG, "onCreate onNegtiveClick");
                    // Finishes without saving consent, so the dialog appears again on the next
                    // launch.
                    ppd.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * Dispatches on showad, the splash slot, not banner_showad. The fallback branch shows the
     * guide layout and navigates at once. Any exception is caught and logged, and in that case no
     * navigation happens from here.
     */
    private void showBannerAd(){
        ZlpLog.d(TAG, "onCreate showad=" + showad);
        try {
            if(showad == 3){
                showMyOpenAd();
            }else if(showad == 2){
                toYouLiangHui();
            }else{
                guide_relative.setVisibility(View.VISIBLE);
                ad_relative.setVisibility(View.GONE);
                checkUpdate();
                nextStep();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs 2000 ms with 1000 ms ticks, so the label counts 2 then 1 before onFinish navigates.
     * onDestroy cancels it and sets it to null.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounding instead of truncating makes a tick at 1999 ms show 2, not 1.
            skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished/1000f)));
        }

        @Override
        public void onFinish() {
            checkUpdate();
            nextStep();
        }
    };

    /**
     * Reports go through reportAd: a tap on the image passes "1" first, showing the ad passes "2",
     * and a successful image load passes "3". The tap handler only reports and doesn't navigate;
     * the countdown or the skip view leaves the screen.
     */
    private void showMyOpenAd(){
        ZlpLog.e(TAG, "showMyOpenAd");
        if(null != container){
            container.setVisibility(View.VISIBLE);
            splash_imgeview.setVisibility(View.VISIBLE);
            splash_imgeview.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Returns early while isFastClick02() reports true, so a quick repeat tap
                    // sends no second report.
                    if(FastClickCheckUtil.isFastClick02()){
                        return;
                    }
                    MinePresenter presenter = new MinePresenter();
                    presenter.reportAd("1", "1", "2", "5");
                    ZlpLog.e(TAG, "splash_imgeview click");
                }
            });
            ZlpLog.e(TAG, "openNewAdBean =" + openNewAdBean);
            if(null != openNewAdBean){
                // The welcome drawable sits behind the image. oen_ad fills in while loading and on
                // load failure, and fit() sizes the request to the ImageView's laid-out bounds.
                splash_imgeview.setBackgroundResource(R.drawable.welcome);
                Picasso.with(this)
                        .load(Uri.parse(openNewAdBean.getImage()))
                        .placeholder(R.drawable.oen_ad)
                        .error(R.drawable.oen_ad)
                        .fit()
                        .into(splash_imgeview, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                MinePresenter presenter = new MinePresenter();
                                presenter.reportAd("3", "1", "2", "5");
                                ZlpLog.e(TAG, "showMyOpenAd load onSuccess");
                            }

                            @Override
                            public void onError() {
                                ZlpLog.e(TAG, "showMyOpenAd load onError");
                            }
                        });
            }
        }
        //数据统计
        MinePresenter minePresenter = new MinePresenter();
        // This report is sent whether or not the container exists or the image loads.
        minePresenter.reportAd("2", "1", "2", "5");

        if(null != skipView){
            skipView.setVisibility(View.VISIBLE);
        }

        // Cancels the timer before navigating, so onFinish can't call nextStep a second time.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                checkUpdate();
                nextStep();
            }
        });

        // Cancelling first means a repeated call restarts the full two-second count instead of
        // stacking two schedules.
        countDownTimer.cancel();
        countDownTimer.start();

        // Runs on the main-looper handler one second in, independent of the countdown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.setBackgroundResource(R.drawable.guide_3);
            }
        }, 1000);
    }

    /**
     * Runs only with a cached config and when the first-login flag is off. When the stored app
     * version differs from the config's app_ver (for example "1.0" against "1.1"), the cached
     * config is cleared. A null stored version throws NullPointerException, which the catch
     * swallows.
     */
    private void checkUpdate(){
        try {
            //检查版本更新，如果有更新广告跟新广告
            ConfigInfoResult.ConfigInfo configInfo = ConfigUtil.getConfigInfo();
            ZlpLog.d(TAG, "checkUpdate ConfigInfo =" + configInfo);
            if((null != configInfo) && !LoginSpUtil.getFirstLogin()){
                String oldVersion = ConfigUtil.getAppVersion();
                String newVersion = configInfo.getApp_ver();
                if(!oldVersion.equals(newVersion)){//有本地版本与最近版本不相同，要清除广告信息，获取最新的广告信息
                    ZlpLog.d(TAG, "checkUpdate clear configInfo");
                    //保存一个空，再读取的时候重新读取
                    ConfigUtil.saveConfigInfo(null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both targets call finish(), so this screen leaves the back stack whichever path calls
     * nextStep.
     */
    private void nextStep() {
        if (LoginSpUtil.getTokenValid()) {
            toMainPage();
        } else {
            toLoginPage();
        }
    }

    private void toLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 初始化View
     */
    private void setupViews() {
        TextView textView = (TextView) findViewById(R.id.guide_enter_tv);
        textView.setOnClickListener(this);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.guide_ViewPager);
        mViewPager.setOnPageChangeListener(this);


        initImages();
        initDots();

        VpAdapter mAdapter = new VpAdapter(mGuideImagesList);
        mViewPager.setAdapter(mAdapter);

        mWelcomeBackTv = (TextView) findViewById(R.id.guide_welcome_back_tv);
        mNewVersionTv = (TextView) findViewById(R.id.guide_new_version_tv);

        onPageSelected(0);
    }

    private void initDots() {
        mIndicatorHelper = new IndicatorHelper(this, mGuideImagesList.size(),
                R.color.transparent, R.drawable.guide_indicator_selected, R.id.dot_Layout);
    }

    /**
     * 初始化图片集合
     */
    private void initImages() {
        // One LayoutParams instance is shared by every guide image.
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        mGuideImagesList = new ArrayList<>();

        for (int i = 0; i < mGuideImageResIds.length; i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(layoutParams);
            image.setImageResource(mGuideImageResIds[i]);
            // FIT_XY stretches each guide image to the page without keeping its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            mGuideImagesList.add(image);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_enter_tv:
                nextStep();
                break;
            default:
                break;
        }
    }

    private void toMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        ZlpLog.d(TAG, "toMainPage");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mIndicatorHelper.setSelected(position);
        mWelcomeBackTv.setText(mGuideHeads[position]);
        mNewVersionTv.setText(mGuideBodys[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //以下为优量汇广告===================================================================================================================================================================================

    @Override
    protected void onResume() {
        super.onResume();
        ZlpLog.d(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZlpLog.d(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZlpLog.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from MyActivityManager's tracking before the timer cleanup.
        MyActivityManager.getInstance().popOneActivity(this);
        if(null != countDownTimer){
            // Cancelling stops a pending onFinish from opening another screen after this one is
            // destroyed.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        ZlpLog.d(TAG, "onDestroy");
    }

    /**
     * Wall-clock time of the latest fetchSplashAD call.
     */
    private long fetchSplashADTime = 0;
    /**
     * Bound to the main looper, so posted work touches views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * While false, fetchSplashAD uses fetchAndShowIn rather than fetchAdOnly.
     */
    private boolean loadAdOnly = false;
    private SplashAD splashAD;

    /**
     * On Android 6.0 and later, permissions are checked and requested at runtime before fetching.
     * On older versions they are granted at install, so the fetch starts at once; both paths pass
     * 5000 as fetchDelay.
     */
    private void toYouLiangHui(){
        ZlpLog.d(TAG, "toYouLiangHui");
        //优量汇广告
        if(null != skipView){
            skipView.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
            checkAndRequestPermission();
        } else {
            fetchSplashAD(this, container, skipView, getPosId(), this, 5000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZlpLog.e(TAG, "onRequestPermissionsResult");
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, skipView, getPosId(), this, 5000);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * An empty result array counts as all granted, so an interrupted request still proceeds to the
     * fetch.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private String getPosId() {
        // A missing or empty pos_id extra falls back to a fixed default string.
        String posId = getIntent().getStringExtra("pos_id");
        posId = TextUtils.isEmpty(posId) ? "YOUR_SPLASH_POS_ID" : posId;
        ZlpLog.e(TAG, "getPosId posId="+posId);
        return posId;
    }

    /**
     * 拉取开屏广告
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
                               String posId, SplashADListener adListener, int fetchDelay) {
        ZlpLog.e(TAG, "fetchSplashAD");
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(activity, skipContainer, posId, adListener, fetchDelay);
        if (loadAdOnly) {
            splashAD.fetchAdOnly();
        } else {
            splashAD.fetchAndShowIn(adContainer);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        ZlpLog.e(TAG, "checkAndRequestPermission");
        List<String> lackedPermission = new ArrayList<>();
        if (!(checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!(checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() == 0) {
            ZlpLog.e(TAG, "lackedPermission.size() == 0");
            //拉取开屏广告
            fetchSplashAD(this, container, skipView, getPosId(), this, 5000);
        } else {
            ZlpLog.e(TAG, "lackedPermission not");
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onADClicked() {
        //数据统计
        MinePresenter minePresenter = new MinePresenter();
        minePresenter.reportAd("1", "2", "2", "5");

        // getExt() may return null, in which case an empty string is logged instead of the click
        // URL.
        ZlpLog.e(TAG, "SplashADClicked clickUrl: " + (splashAD.getExt() != null ? splashAD.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADDismissed() {
        ZlpLog.e(TAG, "SplashADDismissed");
        checkUpdate();
        nextStep();
    }

    @Override
    public void onADExposure() {
        //数据统计
        MinePresenter minePresenter = new MinePresenter();
        minePresenter.reportAd("2", "2", "2", "5");

        ZlpLog.e(TAG, "onADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        ZlpLog.e(TAG, "SplashADFetch expireTimestamp: " + expireTimestamp + ", eCPMLevel = " + splashAD.getECPMLevel());
        long time = (expireTimestamp - SystemClock.elapsedRealtime()) / 1000;
        long min = time / 60;
        long sec = time - min * 60;
        //数据统计
        MinePresenter minePresenter = new MinePresenter();
        minePresenter.reportAd("3", "2", "2", "5");

        ZlpLog.e(TAG, "\u52a0\u8f7d\u6210\u529f" + ",\u5e7f\u544a\u5c06\u5728:" + min + "\u5206" + sec + "" +
                "\u79d2\u540e\u8fc7\u671f\uff0c\u8bf7\u5728\u6b64\u4e4b\u524d\u5c55\u793a(showAd)");
    }

    @Override
    public void onADPresent() {
        ZlpLog.e(TAG, "SplashADPresent");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Updates the skip label with the same format and rounding as the in-house countdown.
        ZlpLog.e(TAG, "SplashADTick " + millisUntilFinished + "ms");
        if(null != skipView){
            skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished/1000f)));
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        ZlpLog.e(TAG, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                adError.getErrorMsg()));
        // Posting to the main-looper handler moves the navigation onto the UI thread, whichever
        // thread delivers the failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
                nextStep();
            }
        });
    }
}
