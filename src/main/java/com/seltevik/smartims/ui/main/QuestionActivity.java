/*
 * Shows the common-questions screen. initData asks MinePresenter for the assistant question list.
 * On success, each question becomes a group title in an ExpandableListView, with its answer as the
 * single child item. Results arrive through MineContract.View callbacks and are handed to a
 * Handler: message 1 builds the adapter, and message 2 shows the error text as a toast. Of the
 * callbacks MineContract.View requires, only the two assistant ones have bodies.
 */
package com.seltevik.smartims.ui.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.seltevik.smartims.R;
import com.seltevik.smartims.adapter.QuestionAdapter;
import com.seltevik.smartims.base.BaseMvpActivity;
import com.seltevik.smartims.ui.bean.QuestionBean;
import com.seltevik.smartims.ui.mine.MineContract;
import com.seltevik.smartims.ui.mine.MinePresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuestionActivity extends BaseMvpActivity<MinePresenter> implements MineContract.View {
    private ExpandableListView question_list;
    private ArrayList<String> mGroupList;
    private ArrayList<ArrayList<String>> mItemSet;
    private final String TAG = "QuestionActivity";
    private Toolbar back_btn;

    @Override
    protected void setContentView() {
        setContentView(R.layout.question_main);
        Log.d(TAG, "setContentView");
    }

    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter();
    }

    @Override
    protected void initTitle() {
        Log.d(TAG, "initTitle");
    }

    @Override
    protected void initView() {
        question_list = findViewById(R.id.question_list);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }

        );
        back_btn.setTitle("常见问题");

        Log.d(TAG, "initView");
    }

    @Override
    protected void initData() {
        // The request is started before the lists below are created.
        getPresenter().assistant();
        Log.d(TAG, "initData");

        // Both lists are replaced with new empty ones each time initData runs.
        if (mGroupList != null) {
            mGroupList.clear();
            mGroupList = null;
        }

        mGroupList = new ArrayList<>();
        if (mItemSet != null) {
            mItemSet.clear();
            mItemSet = null;
        }
        mItemSet = new ArrayList<ArrayList<String>>();
    }

    @Override
    public void onAssistantSuccess(ArrayList<QuestionBean> beans) {
        if (beans != null) {
            // Null beans are skipped. Each title and its one-answer child list are added together,
            // so group i always lines up with item list i.
            for (int i = 0; i < beans.size(); i++) {
                QuestionBean bean = beans.get(i);
                if (bean != null) {
                    mGroupList.add(bean.getTitle());
                    ArrayList<String> item = new ArrayList<String>();
                    item.add(bean.getAnswer());
                    mItemSet.add(item);
                }
            }
            // The adapter is built in the Handler rather than here; a null list sends no message.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onAssistantFailed(String error) {
        // Message 2 carries the error text in obj for the Handler to toast.
        Message msg = new Message();
        msg.what = 2;
        msg.obj = error;
        handler.sendMessage(msg);  // 交给handler显示错误提示
    }

    @Override
    public void onEditInfoSuccess() {

    }

    @Override
    public void onEditInfoFailed() {

    }

    @Override
    public void onLogoutSuccess() {

    }

    @Override
    public void onLogoutFailed() {

    }

    @Override
    public void onAvatarChangedSuccess(String url) {

    }

    @Override
    public void onAvatarChangedFailed() {

    }

    /**
     * Created during activity construction with the no-argument Handler constructor, so it binds
     * to that thread's looper. This subclass does the real work after MyHandler's handleMessage
     * returns.
     */
    Handler handler = new MyHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                QuestionAdapter adapter = new QuestionAdapter(QuestionActivity.this, mGroupList, mItemSet);
                question_list.setAdapter(adapter);

                // Puts the expand indicator near the right edge; for example, a width of 1080
                // gives bounds 980 to 1060 pixels.
                int width = getWindowManager().getDefaultDisplay().getWidth();
                question_list.setIndicatorBounds(width - 100, width - 20);
            } else if (msg.what == 2) {
                Object result = msg.obj;
                if (result != null) {
                    // A null error object shows no toast.
                    toast(result.toString(), true);
                }
            }
        }
    };

    /**
     * A static Handler that holds the activity only through a WeakReference. Its handleMessage
     * reads the reference and does nothing more.
     */
    private static class MyHandler extends Handler {
        // WeakReference to the outer class's instance.
        private WeakReference<Activity> mActivity = null;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity != null) {
                Activity activity = mActivity.get();
                if (activity == null) {
                    return;
                }

            }
        }
    }
}
