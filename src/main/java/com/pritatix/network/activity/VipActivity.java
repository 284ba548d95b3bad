/*
 * Shows a membership purchase screen and runs its payment flow. The plan list and the event banner
 * text come from MMKV. Plans go in a horizontal list and a fixed five-tile benefits grid sits
 * below them. Choosing a plan through vipItemLister stores its index and U price in fields. The
 * buy button checks login, then offers three payment options, each of which calls pay. pay places
 * an order, decrypts the reply and either starts UPayActivity or opens a payment URL, then asks
 * the user to confirm. On confirmation queryOrder reads the order status using the orderNumber
 * that pay stored.
 */
package com.pritatix.network.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatix.network.R;
import com.pritatix.network.adapter.VipAdapter;
import com.pritatix.network.adapter.VipTipAdapter;
import com.pritatix.network.bean.VipItem;
import com.pritatix.network.ui.LoginActivity;
import com.pritatix.network.util.AESCrypto;
import com.pritatix.network.util.PaymentSuccessEvent;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;
import com.tencent.mmkv.MMKV;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipActivity extends BaseActivity {

    /**
     * Default MMKV instance, read here for the "vip_list" JSON and the "new_event_message" banner
     * text; nothing in this class writes to it.
     */
    private final MMKV mmkv = MMKV.defaultMMKV();
    private TextView payInfo;
    /**
     * Set only from a successful order response in pay and sent by queryOrder, so it stays null
     * until an order has been placed.
     */
    private String orderNumber = null;
    /**
     * Plan index sent to payOrder; it stays 0 until vipItemLister runs.
     */
    private int itemIndex;
    /**
     * U price of the selected plan, forwarded to UPayActivity; "-1" until a plan is selected.
     */
    private String uPrice = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_vip);
        setLightStatus();
        View rootView = findViewById(R.id.vip_view_root);
        // With edge-to-edge enabled, content draws behind the system bars, so the root pads itself
        // by their insets. Returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        payInfo = findViewById(R.id.buy_membership_info);

        Toolbar toolbar = findViewById(R.id.vip_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView payServerTv = findViewById(R.id.pay_server_tv);
        payServerTv.setOnClickListener(v -> openOnlineActivity());
        LinearLayout buyMembershipLayout = findViewById(R.id.buy_membership_layout);
        buyMembershipLayout.setOnClickListener(v -> showPaymentDialog());

        // initVipItem may call vipItemLister, which writes to payInfo, so payInfo must be looked
        // up first.
        initVipItem();
        initVipPowerItem();
        initNewEvent();
    }

    private void initNewEvent() {
        CardView purchaseTopEventLayout = findViewById(R.id.purchase_top_event_layout);
        TextView purchaseEventTv = findViewById(R.id.purchase_event_tv);
        String newEventMessage = mmkv.decodeString("new_event_message");
        // The message is read whatever the flag says, but it is only shown when Utils reports an
        // active event; otherwise the banner is removed from layout.
        if (Utils.INSTANCE.isStartNewEvent()) {
            purchaseTopEventLayout.setVisibility(View.VISIBLE);
            purchaseEventTv.setText(newEventMessage);
        } else {
            purchaseTopEventLayout.setVisibility(View.GONE);
        }
    }

    private void showPaymentDialog() {
        // A logged-out user gets a prompt whose action opens LoginActivity, and the payment dialog
        // is not built.
        if (!Utils.INSTANCE.getLoginStatus()) {
            Utils.INSTANCE.showDialog(
                    this,
                    "提示",
                    "请先登录账号后再购买，以免丢失账户!",
                    "登录",
                    v -> {
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
            );
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View layout = getLayoutInflater().inflate(R.layout.payment_dialog_layout, null);
        builder.setView(layout);

        LinearLayout aliPayLayout = layout.findViewById(R.id.ali_pay_layout);
        LinearLayout wxPayLayout = layout.findViewById(R.id.wx_pay_layout);
        LinearLayout uPayLayout = layout.findViewById(R.id.u_pay_layout);

        AlertDialog dialog = builder.create();

        // Each option passes its label to pay and then closes the dialog; pay uses that label only
        // to choose how a non-UPay URL is opened.
        aliPayLayout.setOnClickListener(v -> {
            pay("支付宝");
            dialog.dismiss();
        });
        wxPayLayout.setOnClickListener(v -> {
            pay("微信");
            dialog.dismiss();
        });
        uPayLayout.setOnClickListener(v -> {
            pay("U支付");
            dialog.dismiss();
        });

        // Width is applied once the dialog is shown, so it overrides the window's default size:
        // 85% of the screen, e.g. 1080 px gives (int) 918.0 = 918 px.
        dialog.setOnShowListener(dialogInterface -> {
            Window window = dialog.getWindow();
            if (window != null) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (screenWidth * 0.85f);
                window.setAttributes(params);
            }
        });

        // Back presses and outside taps are ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Public entry point for plan selection: it updates the price label and stores the uPrice and
     * index that the next pay call uses.
     */
    public void vipItemLister(VipItem vipItem) {
        payInfo.setText(getString(R.string.buy_membership_tv, vipItem.getVipPrice()));
        this.uPrice = vipItem.getuPrice();
        this.itemIndex = vipItem.getIndex();
    }

    /**
     * The progress dialog stays up until the order reply has been handled, including on every
     * failure path.
     */
    private void pay(String payType) {
        showProgressDialog();
        Requests.INSTANCE.payOrder(this, itemIndex, payType, result -> {
            int code = -1;
            String msg = null;
            Log.d("com.pritatix.network", "下单接口请求结果: " + result);
            try {
                JSONObject jsonObjectResult = new JSONObject(result);
                code = jsonObjectResult.getInt("code");
                msg = jsonObjectResult.getString("msg");
                // 1000 is the success code; any other code shows the server's msg through
                // payErrorTip.
                if (code == 1000) {
                    String data = jsonObjectResult.getString("data");
                    // The data field is encrypted. decrypt's result is cast to JSONObject, and any
                    // failure here falls into the catch below.
                    JSONObject jsonData = (JSONObject) AESCrypto.decrypt(data);
                    String payUrl = jsonData.getString("pay_url");
                    String payChannel = jsonData.getString("pay_channel");
                    orderNumber = jsonData.getString("order_number");
                    // The server's pay_channel, not the user's choice, decides this branch. UPay
                    // goes to UPayActivity with the price, pay_url as the address and the order
                    // number, and no confirmation dialog follows.
                    if (payChannel.equals("UPay")) {
                        Intent intent = new Intent(this, UPayActivity.class);
                        intent.putExtra("uPrice", this.uPrice);
                        intent.putExtra("uAddress", payUrl);
                        intent.putExtra("orderNumber", this.orderNumber);
                        startActivity(intent);
                    } else {
                        // A WeChat choice opens the URL directly. An Alipay choice uses the app
                        // deep link when the app is installed. The "U支付" label opens nothing in
                        // this branch.
                        if (payType.equals("微信")) {
                            Utils.INSTANCE.openUri(this, payUrl);
                        } else if (payType.equals("支付宝")) {
                            if (!isAppInstalled("com.eg.android.AlipayGphone")) {
                                Utils.INSTANCE.openUri(this, payUrl);
                            } else {
                                try {
                                    // Open the pay page inside the Alipay app, returning to this app afterwards
                                    String encodedReturnUrl = URLEncoder.encode("ltapp://paycallback", "UTF-8");
                                    // Both URLs are percent-encoded so their own "?" and "&" do
                                    // not split the outer deep link's query string.
                                    String encodedPayUrl = URLEncoder.encode(payUrl, "UTF-8");
                                    String alipayDeepLink = "alipays://platformapi/startapp?appId=20000067&url="
                                            + encodedPayUrl + "&backURL=" + encodedReturnUrl
                                            + "&backSCAppScheme=" + encodedReturnUrl
                                            + "&return_url=" + encodedReturnUrl;
                                    Utils.INSTANCE.openUri(this, alipayDeepLink);
                                } catch (Exception e) {
                                    // If encoding or opening the deep link throws, the plain web
                                    // URL is opened instead.
                                    Utils.INSTANCE.openUri(this, payUrl);
                                }
                            }
                        }
                        // Runs for every non-UPay channel after the URL handling, so the user can
                        // report payment and trigger the status check.
                        queryOrder();
                    }
                } else {
                    payErrorTip(msg);
                }
                // Reached on both the success and error-code paths; the catch below hides the
                // dialog separately.
                hideProgressDialog();
            } catch (Exception e) {
                // Bad JSON, a missing key, or a decrypt or cast failure lands here, and the user
                // sees the exception message.
                Log.d("com.pritatix.network", "下单接口解析报错: " + e.getMessage());
                hideProgressDialog();
                payErrorTip(e.getMessage());
            }
        });
    }

    /**
     * Confirmation dialog: the "未支付" button does nothing, and the "已支付" button queries the order
     * status.
     */
    private void queryOrder() {
        Utils.INSTANCE.showDialog(
                this,
                "支付订单",
                "请完成支付；\n如果未跳转支付请联系客服；",
                "未支付",
                "已支付",
                v -> {

                },
                v -> {
                    // Uses the orderNumber from the most recent successful pay; each tap sends a
                    // new query.
                    Requests.INSTANCE.getOrderResult(this, orderNumber, result -> {
                        try {
                            JSONObject jsonResultData = new JSONObject(result);
                            String data = jsonResultData.getString("data");
                            JSONObject jsonData = (JSONObject) AESCrypto.decrypt(data);
                            int orderStatus = jsonData.getInt("order_status");
                            // Status 2 means credited: it posts PaymentSuccessEvent and offers a
                            // return to the main screen. Status 1 shows a delay notice. Any other
                            // status shows nothing.
                            if (orderStatus == 2) {
                                EventBus.getDefault().post(new PaymentSuccessEvent());
                                Utils.INSTANCE.showDialog(
                                        this,
                                        "购买成功",
                                        "您购买的会员已到账，快去享受自由的互联网吧！",
                                        "知道了",
                                        view -> {
                                            Intent intent = new Intent(this, MainActivity.class);
                                            // If MainActivity is already in the task, these flags
                                            // reuse that instance and finish the activities above
                                            // it, this screen included.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                        }
                                );
                            } else if (orderStatus == 1) {
                                EventBus.getDefault().post(new PaymentSuccessEvent());
                                Utils.INSTANCE.showDialog(
                                        this,
                                        "正在查询",
                                        "购买后到账可能存在1-2分钟的延迟；\n请等待1分钟返回主页或重启APP\n如果支付遇到问题请联系在线客服；",
                                        "返回主页",
                                        "等待",
                                        view -> {
                                            Intent intent = new Intent(this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                        },
                                        view -> {

                                        }
                                );
                            }
                        } catch (Exception e) {
                            // Failures are only logged; the user gets no dialog.
                            Log.d("com.pritatix.network", "查询订单报错: " + e.getMessage());
                        }
                    });
                }
        );
    }

    /**
     * Shows the server or exception message with a cancel button and a button that opens customer
     * support.
     */
    private void payErrorTip(String msg) {
        Utils.INSTANCE.showDialog(
                this,
                "支付订单",
                msg,
                "取消",
                "联系客服",
                view -> {

                },
                view -> openOnlineActivity()
        );
    }

    private void openOnlineActivity() {
        Intent onlineIntent = new Intent(this, OnlineActivity.class);
        startActivity(onlineIntent);
    }

    /**
     * Any exception, including a missing or malformed "vip_list", stops parsing. Plans parsed
     * before the failure are kept, so the list may be empty or partial.
     */
    private void initVipItem() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_vip);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<VipItem> vipItems = new ArrayList<>();
        try {
            JSONArray vipList = new JSONArray(mmkv.decodeString("vip_list"));
            for (int i = 0; i < vipList.length(); i++) {
                JSONObject vipItem = vipList.getJSONObject(i);
                int index = vipItem.getInt("index");
                String vipType = vipItem.getString("vipType");
                String vipPrice = vipItem.getString("vipPrice");
                String cnyCurPrice = vipItem.getString("cnyCurPrice");
                String itemFlag = vipItem.getString("itemFlag");
                String uPrice = vipItem.getString("uPrice");
                vipItems.add(new VipItem(index, vipType, vipPrice, cnyCurPrice, itemFlag, uPrice));
            }
        } catch (Exception e) {
            Log.d("com.pritatix.network", "会员列表报错: " + e.getMessage());
        }
        VipAdapter vipAdapter = new VipAdapter(vipItems, this);
        recyclerView.setAdapter(vipAdapter);
        // The first plan is preselected. With an empty list, uPrice stays "-1" and itemIndex stays
        // 0.
        if (!vipItems.isEmpty()) {
            vipItemLister(vipItems.get(0));
        }
    }

    private void initVipPowerItem() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_vip_tip);
        // Five columns for five tiles, so the benefits fit in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false));
        List<Integer> imageIds = Arrays.asList(
                R.drawable.power1,
                R.drawable.power2,
                R.drawable.power3,
                R.drawable.power4,
                R.drawable.power5
        );
        // Tips pair with imageIds by position, so both lists must keep the same length and order.
        List<String> powerTips = Arrays.asList(
                "全球线路\n自由切换",
                "去广告\n极致清爽",
                "不限速\n不限流量",
                "回国专线\n一键回国",
                "全天候\n技术支持"
        );
        VipTipAdapter adapter = new VipTipAdapter(this, imageIds, powerTips);
        recyclerView.setAdapter(adapter);
    }

    /**
     * getApplicationInfo throws when the package is not found, and any exception is treated as not
     * installed.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            this.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
