package com.jaldevex.install.ui.install;

import android.os.Bundle;

import app.generated.view.binding.ActivityGameInstallBinding;
import app.shared.core.BaseActivity;
import app.shared.core.ui.install.GameInstallFragment;

import com.gardevel.tool.R;

import d.l.a.v;

public class GameInstallActivity extends BaseActivity {
    public ActivityGameInstallBinding binding;

    /**
     * Each call adds a new GameInstallFragment to the container. It is called once, from onCreate.
     */
    public final void showFragment() {
        GameInstallFragment fragment = new GameInstallFragment();
        v fragmentTransaction = getSupportFragmentManager().m();
        fragmentTransaction.b(
                R.id.game_install_container,
                fragment
        );
        fragmentTransaction.v(fragment);
        fragmentTransaction.i();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGameInstallBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // This must run after setContentView, because the fragment container has to exist before
        // the fragment is added.
        showFragment();
    }

}
