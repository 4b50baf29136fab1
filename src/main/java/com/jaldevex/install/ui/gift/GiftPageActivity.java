/*
 * Gift home page. It loads a banner list and a hot gift list from an index request on create, on
 * restart and on retry, and hands the response body to the main thread through a Handler message.
 * The handler binds the data, or shows the error and retry controls when binding throws. A keyword
 * search replaces the recycler's adapter with the results until the index loads again. The
 * start-game and gift-center screens are opened for a result with the same request code.
 */
package com.jaldevex.install.ui.gift;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaldevex.install.data.GiftInstallData;
import com.jaldevex.install.data.GiftSearchData;
import com.jaldevex.install.ui.install.StartGameActivity;
import app.base.AppBaseActivity;
import com.app.core.adapter.GiftBannerAdapter;
import com.app.core.adapter.HotGiftAdapter;
import app.analytics.HttpClient;
import com.app.core.widget.GiftDividerDecoration;
import com.gardevel.tool.R;
import com.google.gson.Gson;
import com.view.layout.binding.ActivityGiftPageBinding;
import com.zhpan.bannerview.utils.BannerUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class GiftPageActivity extends AppBaseActivity{
  public ActivityGiftPageBinding binding;
  /**
   * Shared by both activities started for a result from this page.
   */
  public int requestCode = 11000;
  public GiftBannerAdapter bannerAdapter;
  public HotGiftAdapter  hotGiftAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityGiftPageBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    getWindow().setBackgroundDrawable(null);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setStatusBarColor exists only from Lollipop, hence the version check.
      getWindow().setStatusBarColor(getResources().getColor(2131034181));
    }
    setupViews();
    loadData();
    // The retry button hides itself and shows the loading view before reloading, so a second tap
    // can't start a parallel request.
    binding.retryButton.setOnClickListener(v->{
      binding.retryButton.setVisibility(View.GONE);
      binding.loadingView.setVisibility(View.VISIBLE);
      loadIndex();
    });
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // Coming back to this page always reloads the index, which also discards any search results
    // shown.
    loadIndex();
  }

  @SuppressLint("ResourceAsColor")
  public final void loadData() {
    loadIndex();
  }

  public final void setupViews() {
    SpannableString centerText = new SpannableString(getResources().getString(2131624119));
    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(2131034188));
    // Colors the single character at index 4, so the string needs at least five characters or
    // setSpan throws.
    centerText.setSpan(span, 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
    binding.giftCenterText.setText(centerText);

    binding.startGameButton.setOnClickListener(v->{
      startActivityForResult(new Intent(this, StartGameActivity.class), requestCode);
    });
    binding.backButton.setOnClickListener(v->{
      finish();
    });
    binding.giftCenterText.setOnClickListener(v->{
      startActivityForResult(new Intent(this, GiftCenterActivity.class), requestCode);
    });
    binding.giftRecycler.setLayoutManager(new LinearLayoutManager(this));
    //监听软键盘上的键，点击回车发起搜索
    binding.searchInput.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
        String key = binding.searchInput.getText().toString().trim();
        // trim never returns null, so only the empty case applies. Returning false leaves the
        // action unconsumed after the toast.
        if (key == null || "".equals(key)) {
          Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
          return false;
        }
        searchGifts(key);
        return true;
      }
      return false;
    });
    binding.searchButton.setOnClickListener(v->{
      String key = binding.searchInput.getText().toString().trim();
      if (key == null || "".equals(key)) {
        Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
        return ;
      }
      searchGifts(key);
    });
    GiftDividerDecoration dividerItemDecoration = new GiftDividerDecoration(this);
    binding.giftRecycler.addItemDecoration(dividerItemDecoration);
  }

  public void bindIndex(String json){
    Gson gson = new Gson();
    // An error response can leave getData null; the resulting exception is caught by the handler
    // below.
    GiftInstallData  giftInstallData =gson.fromJson(json,GiftInstallData.class);
    List<GiftInstallData.DataDTO.FlashDTO> flash = giftInstallData.getData().getFlash();
    binding.bannerLayout.setVisibility(View.VISIBLE);


    bannerAdapter = new GiftBannerAdapter(this);
    // Feeds the flash list to the banner with the activity lifecycle, autoplay and a 500 ms
    // scroll, with the indicator in its own view.
    binding.banner.setPageStyle(0)
            .setIndicatorGravity(0)
            .setScrollDuration(500)
            .setLifecycleRegistry(getLifecycle())
            .setAdapter(bannerAdapter)
            .setAutoPlay(true)
            .setIndicatorStyle(0)
            .setIndicatorSliderGap(BannerUtils.dp2px(4.0F))
            .setIndicatorSliderColor(ResourcesCompat.getColor(getResources(), 2131034477, getTheme()),
                    ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
            .setIndicatorView(binding.indicatorView)
            .create(flash);
    //礼包
    hotGiftAdapter = new HotGiftAdapter(this,giftInstallData.getData().getLibao());
    // The hot gifts replace any adapter set earlier, including search results.
    binding.giftRecycler.setAdapter(hotGiftAdapter);

  }

  /**
   * 加载礼包首页（轮播和热门礼包）
   */
  public  void loadIndex() {
    String url = "https://api.giftbox.example/installer/libaoindex";
    HttpClient.getInstance().getAsync(url, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.e("msg","失败123 "+e.getMessage());
        // View changes must run on the main thread, while OkHttp calls onFailure on its own
        // thread.
        runOnUiThread(()->{
          binding.errorLayout.setVisibility(View.VISIBLE);
          binding.retryButton.setVisibility(View.VISIBLE);
          binding.loadingView.setVisibility(View.GONE);
        });
      }
      @Override
      public void onResponse(Call call, Response response) throws IOException {
          // With a null body nothing is posted, so the loading view stays visible.
          if(response.body() !=null){
            String  json = response.body().string();
            //成功
            Message m = new Message();
            Bundle b = new Bundle();
            b.putString("json", json);
            m.setData(b);
            m.what = 100;
            handler.sendMessage(m);
          }
      }
    });
  }
  /**
   * Created while the activity is constructed on the main thread, so the handler uses the main
   * looper and handleMessage can touch views.
   */
  public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 100:
          String json = msg.getData().getString("json");
          try {
            bindIndex(json);
          } catch (RuntimeException e) {
            // An error status or error body has no index data: the error and retry controls show.
            binding.errorLayout.setVisibility(View.VISIBLE);
            binding.retryButton.setVisibility(View.VISIBLE);
            binding.loadingView.setVisibility(View.GONE);
            break;
          }
          // Reached only when binding succeeds; it clears any error left from an earlier failed
          // load.
          binding.errorLayout.setVisibility(View.GONE);
          binding.retryButton.setVisibility(View.GONE);
          binding.loadingView.setVisibility(View.GONE);
          break;
        default:
          break;
      }
    }
  };

  /**
   * 搜索礼包
   */
  public  void searchGifts(String key) {
    String encodedKey;
    try {
      // The keyword is URL-encoded as UTF-8, e.g. "a b" becomes "a+b"; if encoding fails, the raw
      // key is used.
      encodedKey = URLEncoder.encode(String.valueOf(key), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      encodedKey = key;
    }
    String url = "https://api.giftbox.example/installer/searchlibao?skw="+encodedKey;
    Log.e("msg","搜索 "+url);
    HttpClient.getInstance().getAsync(url, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A failed search is only logged; the current list stays.
        Log.e("msg","搜索失败 "+e.getMessage());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if(response.body() !=null){
          String  json = response.body().string();
          //成功
          Log.e("msg","成功了 "+json);
          Gson gson = new Gson();
          GiftSearchData giftSearchData =gson.fromJson(json,GiftSearchData.class);
          runOnUiThread(()->{
            // The results replace the hot list adapter; the hot list comes back only with the next
            // loadIndex.
            hotGiftAdapter = new HotGiftAdapter(GiftPageActivity.this,giftSearchData.getData());
            binding.giftRecycler.setAdapter(hotGiftAdapter);
          });
        }
      }
    });
  }
}
