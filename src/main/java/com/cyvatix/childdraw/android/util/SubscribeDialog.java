/*
 * Shows a subscription dialog with week, month and year prices, links to three web pages, and a
 * restore button, and updates its top banner to reflect the stored subscription state. Prices come
 * from the SubscribeManager singleton, loaded on demand if not yet loaded. Purchase taps are
 * handed to an external listener, while restore is handled here, branching on CDConfig's
 * subscribeFlag and UserIDManager's user-id state. Callbacks and UI refreshes are funnelled
 * through one Handler, so view and toast work runs on the looper of the thread that built the
 * dialog. The page refresh is always posted as a message rather than run inline.
 */
package com.cyvatix.childdraw.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyvatix.childdraw.R;
import com.cyvatix.childdraw.android.activity.WebActivity;
import com.cyvatix.childdraw.android.config.CDConfig;
import com.cyvatix.childdraw.android.util.userid.UserIDManager;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Modal subscription dialog that cannot be dismissed by touching outside it; it closes through the
 * close button or after opening one of the web pages.
 */
public class SubscribeDialog extends Dialog {
    private Context mContext;
    /**
     * Callback for the three purchase buttons: week passes 0, month passes 1, year passes 2.
     */
    public interface SubscribeDialogListener {
        void subscribeDialogPayAction(int type);
    }
    /**
     * Public and set by the caller; while it is null, purchase taps only write a log line.
     */
    public SubscribeDialogListener mListener;
    private ImageButton mBtnClose;
    private Button mBtnPrivacy;
    private Button mBtnTerms;
    private Button mBtnUser;
    private Button mBtnWeek;
    private Button mBtnMonth;
    private Button mBtnYear;
    private TextView mTextViewPriceWeek;
    private TextView mTextViewPriceMonth;
    private TextView mTextViewPriceYear;
    private Button mBtnRestore;
    private RelativeLayout mBtnRestoreBG;
    private RelativeLayout mBGTopStyle0;
    private RelativeLayout mBGTopStyle1;
    private TextView mTextViewTopTip0;
    private TextView mTextViewTopTip1;

    /**
     * Only stores the context; views are not looked up until onCreate, so no view field is usable
     * before the dialog is first shown.
     */
    public SubscribeDialog(Context context) {
        super(context, R.style.SubscribeDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run first because initData and initEvent use the view fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscribe);
        setCanceledOnTouchOutside(false);
        initUI();
        initData();
        initEvent();
    }
    @Override
    public void show() {
        // The window exists only after super.show() has run onCreate, so the size and gravity are
        // applied afterwards and reapplied on every show.
        super.show();
        initLayout();
    }
    private void initUI() {
        mBtnClose = findViewById(R.id.sd_close);
        mBtnPrivacy = findViewById(R.id.sd_button_privacy);
        mBtnTerms = findViewById(R.id.sd_button_terms);
        mBtnUser = findViewById(R.id.sd_button_user);
        mTextViewPriceWeek = findViewById(R.id.sd_text_view_price_week);
        mTextViewPriceMonth = findViewById(R.id.sd_text_view_price_month);
        mTextViewPriceYear = findViewById(R.id.sd_text_view_price_year);
        mBtnWeek = findViewById(R.id.sd_button_week);
        mBtnMonth = findViewById(R.id.sd_button_month);
        mBtnYear = findViewById(R.id.sd_button_year);
        mBtnRestoreBG = findViewById(R.id.sd_button_restore_bg);
        mBtnRestore = findViewById(R.id.sd_button_restore);

        mBGTopStyle0 = findViewById(R.id.sd_bg_top_style0);
        mBGTopStyle1 = findViewById(R.id.sd_bg_top_style1);
        // Style 0 is the default banner until updatePageDate1 decides otherwise.
        mBGTopStyle1.setVisibility(View.INVISIBLE);

        mTextViewTopTip0 = findViewById(R.id.sd_text_view_top_tip0);
        mTextViewTopTip1 = findViewById(R.id.sd_text_view_top_tip1);
    }
    private void initData() {
        SubscribeManager manager = SubscribeManager.getInstance();
        // Reuses already loaded goods; otherwise requests them and fills the prices only on
        // success.
        if (manager.mIsLoadModel) {
            displayInfo();
        } else {
            manager.reqGoods(new SubscribeManager.ReqGoodsListener() {
                @Override
                public void callback(boolean success) {
                    if (success) {
                        displayInfo();
                    } else {
                        // A failed load leaves the price fields untouched and only shows a toast.
                        mHandler.sendEmptyMessage(0x100);
                    }
                }
            });
        }
        // Runs whether or not the goods have loaded, since the banner depends on the subscribe
        // flag and stored state, not on prices.
        updatePageDate();
    }
    private void displayInfo() {
        SubscribeManager manager = SubscribeManager.getInstance();
        // Each price label is the item's ppdtype string followed directly by its ppd value, with
        // nothing in between.
        mTextViewPriceWeek.setText(manager.mGoodsItemWeek.ppdtype + manager.mGoodsItemWeek.ppd);
        mTextViewPriceMonth.setText(manager.mGoodsItemMonth.ppdtype + manager.mGoodsItemMonth.ppd);
        mTextViewPriceYear.setText(manager.mGoodsItemYear.ppdtype + manager.mGoodsItemYear.ppd);
    }
    private void initEvent() {
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The extra is 1, 2 or 3 depending on the button, and the dialog closes once the
                // activity is started.
                intent.putExtra("url",1);
                mContext.startActivity(intent);
                dismiss();
            }
        });
        mBtnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url",2);
                mContext.startActivity(intent);
                dismiss();
            }
        });
        mBtnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url",3);
                mContext.startActivity(intent);
                dismiss();
            }
        });
        mBtnWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("pay", "onClick: week");
                // Purchasing is not done here; the listener decides what each code means.
                if ( mListener != null) {
                    mListener.subscribeDialogPayAction(0);
                }
            }
        });
        mBtnMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("pay", "onClick: month");
                if ( mListener != null) {
                    mListener.subscribeDialogPayAction(1);
                }
            }
        });
        mBtnYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("pay", "onClick: year");
                if ( mListener != null) {
                    mListener.subscribeDialogPayAction(2);
                }
            }
        });
        mBtnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("pay", "onClick: restore");
                // Three branches: "0" only refreshes the banner, "1" runs an account-based restore
                // with a spinner, and any other value checks the local freeGood flag.
                String subscribeFlag = CDConfig.getInstance().mConfigData.subscribeFlag;
                if (subscribeFlag.equals("0")) {
                    updatePageDate();
                } else if (subscribeFlag.equals("1")) {
                    // Every path in this branch eventually sends 0x101 to dismiss this spinner:
                    // cancel, invalid email, failed email lookup, and both restore outcomes.
                    mRestoreHUD = KProgressHUD.create(mContext)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(mContext.getString(R.string.cd_pay_restore))
                            .setDimAmount(0.5f);
                    mRestoreHUD.show();
                    UserIDManager manager = UserIDManager.getInstance();
                    // Restores directly when there is a non-zero user-id type or a temporary id
                    // from an earlier email lookup; only otherwise is an email needed.
                    if (manager.mUserIDType != 0) {
                        restore();
                    } else {
                        if (manager.mTempUserIDFlag != 0) {
                            restore();
                        } else {
                            String userEmail = manager.getEmailCacheInfo();
                            // A cached email skips the prompt; an empty cache asks the user, and
                            // the prompt cannot be cancelled by back or outside touch.
                            if (userEmail.equals("")) {
                                //如果没找到邮箱 那就让用户填写
                                new DMAlertFillDialog(mContext).builder()
                                        .setTitle(mContext.getString(R.string.cd_fill_email_title))
                                        .setDesc(mContext.getString(R.string.cd_fill_email_desc))
                                        .setEditTextFillHint(mContext.getString(R.string.cd_fill_email_tip))
                                        .setEditTextFillText(  "")
                                        .setCancelable(false)
                                        .setCancleButton(mContext.getString(R.string.cd_cancle), new DMAlertFillDialog.DialogClickButtonListener() {
                                            @Override
                                            public void callback(View v,String userEmail) {
                                                mHandler.sendEmptyMessage(0x101);
                                            }
                                        })
                                        .setDoneButton(mContext.getString(R.string.cd_ok), new DMAlertFillDialog.DialogClickButtonListener() {
                                            @Override
                                            public void callback(View v,String userEmail) {
                                                // An invalid address ends the attempt, with the
                                                // spinner dismissed and a toast shown, and the user
                                                // must tap restore again.
                                                if (!DMUtils.checkEmailString(userEmail)) {
                                                    mHandler.sendEmptyMessage(0x101);
                                                    Toast.makeText(mContext, mContext.getString(R.string.cd_fill_email_wrong), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    emailUserID(userEmail);
                                                }
                                            }
                                        }).show();
                            } else {
                                emailUserID(userEmail);
                            }
                        }
                    }
                } else {
                    //免费用户
                    SharedPreferences pre = mContext.getSharedPreferences("freeGood", Context.MODE_PRIVATE);
                    // No network call here: the freeGood preference alone decides between the
                    // success path 0x201 and the failure toast 0x102.
                    boolean isFreeUser = pre.getBoolean("freeGood", false);
                    if (isFreeUser) {
                        mHandler.sendEmptyMessage(0x201);
                    } else {
                        mHandler.sendEmptyMessage(0x102);
                    }
                }
            }
        });
    }
    /**
     * Looks up a user id for the email; on success stores it as the temporary id and caches the
     * email, so the next restore skips both the prompt and the lookup.
     */
    private void emailUserID(final String userEmail) {
        final UserIDManager manager = UserIDManager.getInstance();
        manager.emailUserID(userEmail, new UserIDManager.EmailUserIDInterface() {
            @Override
            public void callback(boolean success,String userID) {
                if (success) {
                    // Setting the flag before restore() means later taps take the direct restore
                    // path in the click handler.
                    manager.mTempUserIDFlag = 1;
                    manager.mTempUserID = userID;
                    manager.setEmailInfo(userEmail);
                    restore();
                } else {
                    mHandler.sendEmptyMessage(0x101);
                    // On failure, two messages in sequence dismiss the spinner and then show the
                    // network-failure toast.
                    mHandler.sendEmptyMessage(0x400);
                }
            }
        });
    }
    /**
     * The spinner is dismissed before the result message is sent, and the handler processes both
     * in that order, so the success or failure toast appears after the spinner is gone.
     */
    private void restore() {
        SubscribeManager.getInstance().restore(new SubscribeManager.RestoreListener() {
            @Override
            public void callback(boolean success) {
                mHandler.sendEmptyMessage(0x101);
                if (success) {
                    mHandler.sendEmptyMessage(0x200);
                } else {
                    mHandler.sendEmptyMessage(0x102);
                }
            }
        });
    }
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructed the dialog; that is why async callbacks post codes here instead of touching
     * views themselves.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x100:
                    Toast.makeText(mContext, "获取信息失败,请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 0x101:
                    // Only the restore flow that created mRestoreHUD sends this code.
                    mRestoreHUD.dismiss();
                    break;
                case 0x200:
                    // The success path notifies the app of the new state, unlocks templates, then
                    // refreshes the banner through another posted message.
                    SubscribeManager.getInstance().sendAppSubscribeStateMessage(0,1);
                    SubscribeManager.getInstance().sendAppUnlockTemplateMessage();
                    updatePageDate();
                    Toast.makeText(mContext, "恢复成功", Toast.LENGTH_SHORT).show();
                    break;
                case 0x201:
                    SubscribeManager.getInstance().sendAppSubscribeStateMessage(2,1);
                    SubscribeManager.getInstance().sendAppUnlockTemplateMessage();
                    updatePageDate();
                    Toast.makeText(mContext, "恢复成功", Toast.LENGTH_SHORT).show();
                    break;
                case 0x102:
                    Toast.makeText(mContext, "恢复失败", Toast.LENGTH_SHORT).show();
                    break;
                case 0x300:
                    // The only place updatePageDate1 runs, so banner changes always go through
                    // updatePageDate.
                    updatePageDate1();
                    break;
                case 0x400:
                    Toast.makeText(mContext, mContext.getString(R.string.cd_network_failure), Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };
    private KProgressHUD mRestoreHUD;

    /**
     * 初始化布局，适配手机，px和pt转换
     */
    private void initLayout() {
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // These sizes are pt values that pt2Px scales to pixels for the current screen.
            int pw = 555;
            int ph = 414;
            int dialogWidth = DMAdaptScreenUtils.pt2Px(pw);
            int dialogHeight = DMAdaptScreenUtils.pt2Px(ph);
            Window dialogWindow = this.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams l = dialogWindow.getAttributes();
                l.width = dialogWidth;
                l.height = dialogHeight;
                dialogWindow.setAttributes(l);
                // Anchors the fixed-size window to the bottom of the screen rather than centring
                // it.
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
    }

    /**
     * Public so other code can request a banner refresh; posting defers the work until the
     * handler's looper processes the message.
     */
    public void updatePageDate() {
        mHandler.sendEmptyMessage(0x300);
    }
    /**
     * Sets the banner style, tip texts and restore-button visibility from the subscribe flag;
     * banner fields not set in a branch keep whatever they last showed.
     */
    private void updatePageDate1() {
        String subscribeFlag = CDConfig.getInstance().mConfigData.subscribeFlag;
        if (subscribeFlag.equals("0")) {
            mBtnRestoreBG.setVisibility(View.INVISIBLE);
            mBGTopStyle0.setVisibility(View.INVISIBLE);
            mBGTopStyle1.setVisibility(View.VISIBLE);
            mTextViewTopTip0.setText("您已经购买了订阅项目");
            mTextViewTopTip1.setText("");
        } else if (subscribeFlag.equals("1")) {
            PYSubscribeQueryModel subscribeModel = SubscribeManager.getInstance().mSubscribeModel;
            // With no query model loaded, the banner is left exactly as it was.
            if (subscribeModel != null) {
                // Values 0 and 1 both keep the default banner and restore button; any other value
                // is treated as an active subscription with a date range.
                if (subscribeModel.data == 0) {
                    mBGTopStyle0.setVisibility(View.VISIBLE);
                    mBGTopStyle1.setVisibility(View.INVISIBLE);
                } else if (subscribeModel.data == 1) {
                    mBGTopStyle0.setVisibility(View.VISIBLE);
                    mBGTopStyle1.setVisibility(View.INVISIBLE);
                } else {
                    mBGTopStyle0.setVisibility(View.INVISIBLE);
                    mBGTopStyle1.setVisibility(View.VISIBLE);
                    // Appending "000" to the timestamp text turns seconds into milliseconds, e.g.
                    // from_time 1500000000 becomes 1500000000000 for Date; parseLong throws if the
                    // field text is not numeric.
                    Date fromDate = new Date(Long.parseLong(subscribeModel.from_time + "000"));
                    Date toDate = new Date(Long.parseLong(subscribeModel.to_time + "000"));
                    // Uses the default locale and time zone, so the shown dates follow the device
                    // settings.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    String fromDateStr = simpleDateFormat.format(fromDate);
                    String toDateStr = simpleDateFormat.format(toDate);

                    mTextViewTopTip0.setText("您已经购买了订阅项目，有效期是");
                    mTextViewTopTip1.setText(fromDateStr + "到" + toDateStr);

                    mBtnRestoreBG.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            //免费用户
            SharedPreferences pre = mContext.getSharedPreferences("freeGood", Context.MODE_PRIVATE);
            // Same preference and key as the restore branch, so a free user sees the style 1
            // banner and no restore button.
            boolean isFreeUser = pre.getBoolean("freeGood", false);
            if (isFreeUser) {
                mBGTopStyle0.setVisibility(View.INVISIBLE);
                mBGTopStyle1.setVisibility(View.VISIBLE);
                mTextViewTopTip0.setText("您已经好评获得订阅项目");
                mTextViewTopTip1.setText("");

                mBtnRestoreBG.setVisibility(View.INVISIBLE);
            } else {
                mBGTopStyle0.setVisibility(View.VISIBLE);
                mBGTopStyle1.setVisibility(View.INVISIBLE);
            }
        }
    }
}
