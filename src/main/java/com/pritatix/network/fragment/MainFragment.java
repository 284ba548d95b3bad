/*
 * The home page's toggle either stops the running VPN or calls connect, after the system's VPN
 * consent if that is still needed. The status label and icon follow V2RayServiceManager.running
 * through LiveData tied to the view's lifecycle, so they also change when the service stops for
 * any other reason. onResume refreshes the region name and expiry text each time the page comes
 * back into view.
 */
package com.pritatix.network.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritatix.network.R;
import com.pritatix.network.activity.VipActivity;
import com.pritatix.network.databinding.FragmentMainBinding;
import com.pritatix.network.handler.V2RayServiceManager;
import com.pritatix.network.ui.CommUrlApi;
import com.pritatix.network.ui.LineActivity;
import com.pritatix.network.util.Requests;
import com.pritatix.network.util.Utils;

/**
 * Home page: connect / disconnect, the chosen line, the VIP expiry and the way to buy VIP.
 */
public class MainFragment extends Fragment {
    private FragmentMainBinding binding;
    /**
     * Registered in a field initializer, before the fragment is created, as the Activity Result
     * API requires. Only RESULT_OK leads to connect, so refused consent leaves the VPN off.
     */
    private final ActivityResultLauncher<Intent> vpnPermission = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                    connect();
                }
            });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMainBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.startServerLayout.setOnClickListener(v -> {
            if (V2RayServiceManager.INSTANCE.isRunning()) {
                V2RayServiceManager.INSTANCE.stopVService(requireContext());
                return;
            }
            // prepare returns null once this app already holds VPN rights, so the consent screen
            // appears only when needed.
            Intent permission = VpnService.prepare(requireContext());
            if (permission != null) {
                vpnPermission.launch(permission);
            } else {
                connect();
            }
        });
        V2RayServiceManager.INSTANCE.getRunning().observe(getViewLifecycleOwner(), connected -> {
            binding.serverStatusTv.setText(connected ? R.string.is_connect_tip : R.string.no_connect_tip);
            binding.serverStatusImg.setImageResource(connected ? R.drawable.stop : R.drawable.start);
        });
        binding.selectServerLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), LineActivity.class)));
        binding.buyVipLayout.setOnClickListener(v -> startActivity(new Intent(requireContext(), VipActivity.class)));
    }

    /**
     * Starts the VPN with the stored node. With none stored (automatic choice) the backend's node for
     * an empty area is fetched and stored first; without a node the VPN stays off.
     */
    private void connect() {
        // The application context outlives this fragment, so the background thread can keep using
        // it after the page is gone.
        Context context = requireContext().getApplicationContext();
        String node = Requests.INSTANCE.getMmkv().decodeString(V2RayServiceManager.NODE_CONFIG_KEY, "");
        if (!node.isEmpty()) {
            V2RayServiceManager.INSTANCE.startVService(context);
            return;
        }
        // getNode blocks on the network, so it runs off the main thread. An empty result, which
        // getAction also returns on failure, leaves the VPN off.
        new Thread(() -> {
            String auto = CommUrlApi.INSTANCE.getNode(context);
            if (!auto.isEmpty()) {
                // Stores the fetched config before starting, because the VPN service reads it from
                // MMKV when it starts.
                CommUrlApi.INSTANCE.switchNode(context, auto);
                V2RayServiceManager.INSTANCE.startVService(context);
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        String area = CommUrlApi.INSTANCE.getLocalKV(requireContext(), "area_name");
        // An empty stored area_name, for example before any line is chosen, shows the
        // automatic-choice label.
        binding.tvRegion.setText(area.isEmpty() ? getString(R.string.auto_select) : area);
        binding.fragUserTime.setText(Utils.INSTANCE.getExpireTime());
    }
}
