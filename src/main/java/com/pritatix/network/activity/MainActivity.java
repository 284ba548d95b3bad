/*
 * Hosts the app's three main pages in a ViewPager with bottom tabs and starts the launch-time
 * work. onCreate builds the pager, opens page 1 without animation, fires the backend requests,
 * starts WebSocketService and registers with EventBus. A PaymentSuccessEvent posted from elsewhere
 * then triggers a fresh login; onDestroy unregisters. onResume shows the event dialog at most once
 * per activity instance, onNewIntent returns to page 1, and fragmentCheckUpdate fills the update
 * overlay from MMKV values and shows it.
 */
package com.pritatix.network.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritatix.network.R;
import com.pritatix.network.databinding.ActivityMainBinding;
import com.pritatix.network.fragment.MainFragment;
import com.pritatix.network.fragment.MyFragment;
import com.pritatix.network.fragment.ShareFragment;
import com.pritatix.network.service.WebSocketService;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.EventCustomDialog;
import com.pritatix.network.util.PaymentSuccessEvent;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The launcher: three pages (0 share, 1 home, 2 mine) under bottom tabs, the startup tasks, the
 * WebSocket service and the update overlay. While it lives, a paid order refreshes the session.
 */
public class MainActivity extends BaseActivity {
    private ActivityMainBinding binding;
    private boolean eventShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setLightStatus();

        // The three fragments are created once and returned by position, so the adapter hands back
        // these same instances every time.
        Fragment[] pages = {new ShareFragment(), new MainFragment(), new MyFragment()};
        // A limit of 2 keeps all three pages alive from any position, so switching tabs does not
        // recreate a page's view. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still resumes only the
        // visible page.
        binding.mainListView.setOffscreenPageLimit(2);
        binding.mainListView.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Swipes and tab taps both end in onPageSelected, which makes showTab the one place that
        // repaints the tabs.
        binding.mainListView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        binding.userRecommend.setOnClickListener(v -> binding.mainListView.setCurrentItem(0));
        binding.userConnect.setOnClickListener(v -> binding.mainListView.setCurrentItem(1));
        binding.userCenter.setOnClickListener(v -> binding.mainListView.setCurrentItem(2));
        binding.mainListView.setCurrentItem(1, false);
        showTab(1);
        binding.closeUpdateTip.setOnClickListener(v -> binding.mainUpdateLayout.setVisibility(View.GONE));

        // The callback is empty, so nothing in this screen waits for or uses this reply.
        Requests.INSTANCE.getUrl(this, s -> {
        });
        Requests.INSTANCE.getVipList(this);
        Requests.INSTANCE.initIp(this);
        Requests.INSTANCE.reportInstall(this, Utils.INSTANCE.getDeviceID());
        startService(new Intent(this, WebSocketService.class));
        // CommUrlApi throttles both calls: the info refresh runs at most once per 300 seconds and
        // the config reload once per 600, counted from the last run in this process.
        CommUrlApi.INSTANCE.getMyInfoInterval(this);
        CommUrlApi.INSTANCE.getUpdateInterval(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Logs in again as ShareFragment's refresh does; the reply stores the new expiry. */
    @Subscribe
    public void onPaymentSuccess(PaymentSuccessEvent event) {
        // Skipped when logged out. Otherwise it resends the stored username, password and device
        // ID, and the empty callback ignores the reply here.
        if (Utils.INSTANCE.getLoginStatus()) {
            Requests.INSTANCE.login(this, Utils.INSTANCE.getUsername(), Utils.INSTANCE.getPassword(), Utils.INSTANCE.getDeviceID(),
                    "001", "1.1.23", Utils.INSTANCE.getIP(), true, s -> {
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets later getIntent calls see this intent. UPayActivity returns here with
        // CLEAR_TOP and SINGLE_TOP, which arrives in this method and switches to the home page.
        setIntent(intent);
        binding.mainListView.setCurrentItem(1, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event message comes with the backend config; it shows once per launch.
        if (!eventShown && Utils.INSTANCE.isStartNewEvent()) {
            // Set before the dialog opens, so returning from VipActivity, which resumes this
            // activity again, does not reopen it.
            eventShown = true;
            EventCustomDialog dialog = new EventCustomDialog(this, R.style.AlertDialogStyle);
            dialog.setTitle("活动");
            dialog.setContent(Requests.INSTANCE.getMmkv().decodeString("new_event_message"));
            dialog.setLeftButtonText("关闭");
            dialog.setRightButtonText("去看看");
            dialog.setRightButtonClickListener(v -> startActivity(new Intent(this, VipActivity.class)));
            dialog.showDialog();
        }
    }

    /**
     * Tabs 0 and 2 switch both icon and label colour. Tab 1 switches only its icon, so its label
     * keeps the layout's colour.
     */
    private void showTab(int position) {
        int active = ContextCompat.getColor(this, R.color.primary_color);
        int normal = ContextCompat.getColor(this, R.color.gray);
        binding.userRecommendImg.setImageResource(position == 0 ? R.drawable.tabs_share_active : R.drawable.tabs_share);
        binding.userConnectImg.setImageResource(position == 1 ? R.drawable.tabs_main_active : R.drawable.tabs_main);
        binding.userCenterImg.setImageResource(position == 2 ? R.drawable.tabs_my_active : R.drawable.tabs_my);
        binding.userRecommendTv.setTextColor(position == 0 ? active : normal);
        binding.userCenterTv.setTextColor(position == 2 ? active : normal);
    }

    /**
     * Shows the update overlay; its button opens the download link.
     */
    public void fragmentCheckUpdate() {
        // app_version is read from MMKV, where CommUrlApi.loadConfig copies it from the fetched
        // config. play_url falls back to an empty string.
        binding.updateTv.setText(getString(R.string.update_desc_sug, Requests.INSTANCE.getMmkv().decodeString("app_version")));
        binding.updateTv.setOnClickListener(v -> Utils.INSTANCE.openUri(this, Requests.INSTANCE.getMmkv().decodeString("play_url", "")));
        binding.mainUpdateLayout.setVisibility(View.VISIBLE);
    }
}
