/*
 * Shows a USDT payment request built from three intent extras: the price, the wallet address and
 * the order number, with the address also drawn as a QR code with an icon. The check button shows
 * the progress dialog, asks the backend about that order and decrypts the reply's data field into
 * a JSON object. order_status 2 posts PaymentSuccessEvent and offers a way back to MainActivity;
 * any other status, or any failure, shows a long toast.
 */
package com.pritatix.network.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pritatix.network.R;
import com.pritatix.network.ui.CustomLongToast;
import com.pritatix.network.util.AESCrypto;
import com.pritatix.network.util.PaymentSuccessEvent;
import com.pritatix.network.util.QRCodeGenerator;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * USDT payment: the price, the wallet address and its QR code, and a check of the order.
 */
public class UPayActivity extends BaseActivity {
    private final CustomLongToast customLongToast = new CustomLongToast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upay);
        setLightStatus();
        String uPrice = getIntent().getStringExtra("uPrice");
        String uAddress = getIntent().getStringExtra("uAddress");
        String orderNumber = getIntent().getStringExtra("orderNumber");

        Toolbar toolbar = findViewById(R.id.uPay_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        TextView price = findViewById(R.id.u_price);
        price.setText(uPrice + " USDT");
        TextView address = findViewById(R.id.tv_address);
        address.setText(uAddress);
        ImageView qrCode = findViewById(R.id.iv_qrcode);
        qrCode.setImageBitmap(QRCodeGenerator.generateQRCodeWithIcon(uAddress,
                ContextCompat.getDrawable(this, R.drawable.usdt_icon), 300, 50));
        Button check = findViewById(R.id.btn_check_payment);
        check.setOnClickListener(v -> {
            showProgressDialog();
            Requests.INSTANCE.getOrderResult(this, orderNumber, result -> {
                // The dialog is hidden before parsing, so every outcome, success or error, leaves
                // it closed.
                hideProgressDialog();
                try {
                    // The cast assumes decrypt returns a JSONObject. Anything else throws
                    // ClassCastException, which the catch below reports with its message.
                    JSONObject data = (JSONObject) AESCrypto.decrypt(new JSONObject(result).getString("data"));
                    // Only status 2 counts as paid. Any other value is shown as not yet received,
                    // and the user can check again.
                    if (data.getInt("order_status") == 2) {
                        EventBus.getDefault().post(new PaymentSuccessEvent());
                        Utils.INSTANCE.showDialog(this, "购买成功", "您购买的会员已到账，快去享受自由的互联网吧！", "知道了", view -> {
                            Intent intent = new Intent(this, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity and
                            // removes the screens above it, so MainActivity gets onNewIntent
                            // instead of a new instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        });
                    } else {
                        customLongToast.show(this, "暂未收到付款，请稍后再查询");
                    }
                } catch (Exception e) {
                    customLongToast.show(this, "查询失败：" + e.getMessage());
                }
            });
        });
    }
}
