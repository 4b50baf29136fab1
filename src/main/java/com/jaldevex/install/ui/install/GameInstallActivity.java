package com.jaldevex.install.ui.install;

import android.os.Bundle;

import app.generated.view.binding.ActivityGameInstallBinding;
import app.base.AppBaseActivity;
import app.data.download.ApkListFragment;

import com.gardevel.tool.R;

import androidx.fragment.app.FragmentTransaction;

public class GameInstallActivity extends AppBaseActivity {
    public ActivityGameInstallBinding binding;

    /**
     * Each call adds a new ApkListFragment to the container. It is called once, from onCreate.
     */
    public final void showFragment() {
        ApkListFragment fragment = new ApkListFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(
                R.id.game_install_container,
                fragment
        );
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGameInstallBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // This must run after setContentView, because the fragment container has to exist before
        // the fragment is added. A recreated activity already has the restored one.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

}
