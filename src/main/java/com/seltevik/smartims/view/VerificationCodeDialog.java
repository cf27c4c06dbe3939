/*
 * Runs a slide-puzzle check. On each start it fetches a background image and a piece image for the
 * given mobile number and shows them in a DragImageView; when the user finishes dragging, it sends
 * the drop position back to be verified. Network calls go through the LoginPresenter passed in,
 * and their results are posted to the main thread with a Handler before any view is touched. A
 * successful check marks the view ok and resets it, a failure marks it failed, and the refresh
 * button fetches a new puzzle. When the drag view reports STATE_OK, the dialog tells its
 * OnClickBottomListener through onNegtiveClick.
 */
package com.seltevik.smartims.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.seltevik.smartims.R;
import com.seltevik.smartims.http.ZlpHttpCallbackDrage;
import com.seltevik.smartims.http.ZlpHttpCallbackSlide;
import com.seltevik.smartims.ui.bean.DragInfo;
import com.seltevik.smartims.ui.login.LoginPresenter;

import org.json.JSONObject;

public class VerificationCodeDialog extends Dialog implements DragImageView.DragStateListnner {
    private static final String TAG = "VerificationCodeDialog";
    private DragImageView dragView;// 拖动控件

    private Button close_btn;
    private Button update_btn;

    /**
     * Must be non-null, because every fetch and every check is made through it.
     */
    LoginPresenter basePresenter = null;

    /**
     * Replaced on each successful fetch; updateDrage reads it when the posted task runs, so it
     * uses whatever fetch assigned last.
     */
    private DragInfo dragInfo;

    /**
     * Created on first use in runUIDelayed and bound to the main looper, so posted tasks run on
     * the UI thread whichever thread posts them.
     */
    private Handler handler;
    /**
     * Sent with every fetch and every check.
     */
    private String mobile=null;

    public VerificationCodeDialog(Context context,LoginPresenter basePresenter,String mobile) {
        super(context, R.style.CustomDialog);
        Log.d(TAG, "SHJ==PrivacyPolicyDialog");
        this.basePresenter =basePresenter;
        this.mobile = mobile;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SHJ==onCreate");
        setContentView(R.layout.code_dialog_layout);
        //按空白处不能取消
        setCanceledOnTouchOutside(false);

        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate reloads the puzzle each time the dialog starts,
        // including when it is shown again after a dismiss.
        getDragInfo(mobile);
    }

    private void initEvent() {
        // Registers this dialog for state changes, so that onState can react to STATE_OK.
        dragView.setDragStateListnner(this);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches a new puzzle; the drag view is updated when the response arrives.
                getDragInfo(mobile);
            }
        });
        //拖动
        dragView.setDragListenner(new DragImageView.DragListenner() {
            //当拖拽结束时调用
            @Override
            public void onDrag(final float x) {
                // The drop position is sent as an integer string: x times 190, truncated. For
                // example x = 0.5 sends "95", and x = 0.257 gives 48.83, which sends "48".
                basePresenter.checkSliding(new ZlpHttpCallbackSlide(true) {
                    @Override
                    public void onSuccess(String code, String message) {
                        // Both outcomes update the view after a one-second delay, on the main
                        // thread.
                        runUIDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "SHJ==onDrag onSuccess");
                                Toast.makeText(getContext(), "验证成功!", Toast.LENGTH_SHORT).show();
                                dragView.ok();
                                dragView.reset();
                            }
                        },1000);
                    }

                    @Override
                    public void onError(Exception e) {
                        runUIDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "SHJ==onDrag onError");
                                Toast.makeText(getContext(), "验证失败!", Toast.LENGTH_SHORT).show();
                                // Unlike success, failure does not call reset().
                                dragView.fail();
                            }
                        },1000);
                    }
                }, ""+(int) (x * 190),mobile);
            }
        });
    }

    /**
     * Posts the task to the main looper after delayedMillis; the handler is created lazily on the
     * first call.
     */
    public void runUIDelayed(Runnable runnable, int delayedMillis) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delayedMillis);
    }

    @Override
    public void show() {
        super.show();
    }

    private void getDragInfo(String mobile) {
        // The outer try only catches exceptions thrown while starting the request; errors in the
        // response are handled inside the callback.
        try {
            basePresenter.getDragInfo(new ZlpHttpCallbackDrage(true) {
                @Override
                public void onSuccess(String code, String message) {
                    try {
                        Log.d(TAG, " getDragInfo ");

                        // The response must be a JSON object with string fields bg_ing and sm_ing;
                        // a missing field throws JSONException, which is caught below and leaves
                        // the view unchanged.
                        JSONObject jsonObject = new JSONObject(message);

                        dragInfo = new DragInfo();
                        dragInfo.setBg_ing(jsonObject.getString("bg_ing"));
                        dragInfo.setSm_ing(jsonObject.getString("sm_ing"));

                        // Posting moves the view work onto the main thread, 10 ms later.
                        runUIDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateDrage();
                            }
                        }, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A failed fetch is only logged; the view keeps its current images.
                    Log.d(TAG, "getDragInfo e=" + e.getLocalizedMessage());
                }
            }, mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        Log.d(TAG, "initView");
        dragView = (DragImageView) findViewById(R.id.dragView);

        close_btn = findViewById(R.id.close_btn);
        update_btn = findViewById(R.id.update_btn);

    }

    private void updateDrage() {
        // 设置背景大图与滑块小图
        Bitmap bottom = base64ToBitmap(dragInfo.getBg_ing());
        Bitmap top = base64ToBitmap(dragInfo.getSm_ing());
        // The background bitmap is passed as both the first and the third argument; a failed
        // decode passes null here.
        dragView.setUp(bottom, top, bottom);
    }

    private void cipBitmap() {
    }

    private Bitmap base64ToBitmap(String base64String) {
        Bitmap bitmap = null;
        try {
            // Removes CRLF pairs and a PNG data-URI prefix before decoding. For a null input or
            // invalid Base64 the exception is caught and null is returned, and BitmapFactory also
            // returns null when the bytes are not an image.
            byte[] byteBitmap = Base64.decode(base64String.replaceAll("\\r\\n", "").replace("data:image/png;base64,", ""), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(byteBitmap, 0, byteBitmap.length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "base64ToBitmap e=" + e.getLocalizedMessage());
        }
        return bitmap;
    }


    public VerificationCodeDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    @Override
    public void onState(int state) {
        // Only STATE_OK triggers the listener; other states are ignored.
        if(state==DragImageView.STATE_OK){
            if (onClickBottomListener != null) {
                Log.d(TAG, "SHJ==onNegtiveClick");
                onClickBottomListener.onNegtiveClick();
            }
        }
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Public and may be null; onState checks it before use.
     */
    public OnClickBottomListener onClickBottomListener;
}
