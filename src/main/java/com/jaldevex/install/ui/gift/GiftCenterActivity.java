/*
 * Shows two fragment pages, a gift list and the user's own gifts, in a view pager linked to a tab
 * indicator, with a search box that forwards the trimmed keyword to the list fragment. onCreate
 * builds the pages in initViews before it reads the "myGift" extra. Both fragments are created
 * once per activity and refreshed each time the activity restarts.
 */
package com.jaldevex.install.ui.gift;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.AppBaseActivity;
import com.app.core.adapter.GiftTabAdapter;
import com.app.core.ui.gift.GiftListFragment;
import com.app.core.ui.gift.MyGiftFragment;
import com.view.layout.binding.ActivityGiftCenterBinding;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.List;

public class GiftCenterActivity extends AppBaseActivity {
  public ActivityGiftCenterBinding binding;
  public List<String> titles = new ArrayList<>();

  public GiftListFragment listFragment;

  public MyGiftFragment myGiftFragment;

  public boolean myGiftMode;



  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityGiftCenterBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    initViews();
    // This is read after initViews, so the pager already has its adapter when setCurrentItem(1)
    // selects the second page.
    myGiftMode = getIntent().getBooleanExtra("myGift",false);
    if (myGiftMode) {
        binding.viewPager.setCurrentItem(1);
    }
  }

  public void hideLoading() {
    binding.loadingView.setVisibility(View.GONE);
  }

  public final void initViews() {
    titles.add(getResources().getString(2131624248));
    titles.add(getResources().getString(2131624249));
    // Links the pager's page changes to the indicator so the selected tab follows swipes.
    ViewPagerHelper.bind(binding.tabIndicator, binding.viewPager);
    List<Fragment> fragments = new ArrayList<>();
    listFragment = new GiftListFragment();
    myGiftFragment = new MyGiftFragment();
    fragments.add(listFragment);
    fragments.add(myGiftFragment);
    CommonNavigator commonNavigator = new CommonNavigator(binding.tabIndicator.getContext());
    // The tab adapter gets the same two-entry title list as the two fragments below, so tab 0 is
    // the list fragment and tab 1 is the own-gifts fragment.
    GiftTabAdapter adapter = new GiftTabAdapter(titles,binding.viewPager,this);
    commonNavigator.setAdapter(adapter);
    binding.tabIndicator.setNavigator(commonNavigator);
    // Serves the fragments list captured above, so getCount is 2 and positions 0 and 1 map to the
    // fragments in the order they were added.
    binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
      @Override
      public int getCount() {
        return fragments.size();
      }

      @Override
      public Fragment getItem(int position) {
        return fragments.get(position);
      }
    });
    binding.backButton.setOnClickListener(v -> finish());
    //监听软键盘上的键，点击回车发起搜索
    binding.searchInput.setOnEditorActionListener((v, actionId, event) -> {
      // IME_NULL also covers the Enter key of a hardware keyboard; returning true consumes the
      // action. An empty keyword is passed on as it is.
      if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
        String key = binding.searchInput.getText().toString().trim();
        search(key);
        return true;
      }
      return false;
    });
    binding.searchButton.setOnClickListener(v->{
      String key = binding.searchInput.getText().toString().trim();
      search(key);
    });
  }

  /** 搜索礼包 */
  public void search(String key) {
    // Relies on initViews having created listFragment.
    listFragment.search(key);
  }

  public void showLoading() {
    binding.loadingView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // The null checks keep a restart from failing if the fragments were never created.
    if (listFragment != null) {
      listFragment.refresh();
    }
    if (myGiftFragment != null) {
      myGiftFragment.refresh();
    }
  }
}
