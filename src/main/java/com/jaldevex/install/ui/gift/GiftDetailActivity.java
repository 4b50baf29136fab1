/*
 * Shows one gift's details and lets the user claim it, copy its code, or switch to another gift of
 * the same game. onCreate reads the "libaoId" extra, then loadDetail fetches the detail with the
 * login token and parses it with Gson on the network thread; fillDetail then runs on the UI
 * thread. fillDetail stores the game id, name and cover and starts loadGameGifts, whose result
 * fills the bottom dialog that showGameGiftDialog opens. Picking a gift in that dialog replaces
 * giftId and reloads. A successful claim sets pendingReceive and reloads the detail, so the next
 * fillDetail shows the success dialog with the fresh code.
 */
package com.jaldevex.install.ui.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.R;
import com.jaldevex.install.data.GameItemData;
import com.jaldevex.install.data.GiftDetaiData;
import com.jaldevex.install.data.GiftGameData;
import com.jaldevex.install.data.GiftGetData;
import com.jaldevex.install.ui.home.DetailPageActivity;
import com.jaldevex.install.widget.CornerImageView;
import app.base.AppBaseActivity;
import com.app.core.adapter.GameGiftAdapter;
import app.analytics.HttpClient;
import app.usercenter.LoginManager;
import com.app.core.util.DateUtils;
import com.app.core.util.NumberUtils;
import com.app.core.widget.GiftCodeDialog;
import com.app.core.widget.ReceiveFailDialog;
import com.app.core.widget.ReceiveSuccessDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.view.layout.binding.ActivityGiftDetailBinding;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** 礼包详情页面，包括游戏礼包列表和点击查看详情 */
public class GiftDetailActivity extends AppBaseActivity
    implements View.OnClickListener, ReceiveSuccessDialog.Listener, ReceiveFailDialog.Listener,
    GiftCodeDialog.Listener, GameGiftAdapter.Listener {

  public ActivityGiftDetailBinding binding;

  /**
   * The most recently opened game-gift dialog; the close button and a gift click both dismiss it.
   */
  public Dialog dialog;

  //游戏的礼包列表
  public GiftGameData gameGiftData;
  //成功和失败弹窗
  public ReceiveSuccessDialog successDialog;
  public ReceiveFailDialog failDialog;
  public GiftCodeDialog codeDialog;

  //礼包详情的id，游戏的id,游戏名，封面url
  public String giftId,gameId,gameName,coverUrl;

  //查看点击游戏礼包
  public View dialogView;
  /**
   * These views are looked up again from a freshly inflated layout each time the dialog opens.
   */
  public RecyclerView giftRecycler;
  public ImageView  closeButton;
  public CornerImageView  gameCover;
  public TextView  titleView;

  //是否刚刚领取了
  public boolean  pendingReceive = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityGiftDetailBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    // Every later detail and claim request sends this id until onGiftClick replaces it.
    giftId = getIntent().getStringExtra("libaoId");
    setupListeners();
    loadData();
  }

  public final void loadData() {
    loadDetail();
  }

  //绑定礼包详情
  public final void fillDetail(GiftDetaiData giftDetaiData) {
    // On a false status only the server message is shown, and views from any earlier load keep
    // their content.
    if (!giftDetaiData.isStatus()) {
      Toast.makeText(this, giftDetaiData.getMsg(), Toast.LENGTH_SHORT).show();
      return;
    }
    //设置id
    gameId = giftDetaiData.getData().getGid();
    gameName = giftDetaiData.getData().getGname();
    coverUrl = giftDetaiData.getData().getCover();
    Glide.with(this).load(coverUrl).into(binding.gameIcon);
    //设置游戏名
    binding.gameNameText.setText(gameName + getResources().getString(2131624248));
    // 获取游戏礼包列表
    loadGameGifts();

    //绑定数据
    binding.titleText.setText(giftDetaiData.getData().getTitle());
    Glide.with(binding.coverImage).load(giftDetaiData.getData().getCover()).into(binding.coverImage);
    Spanned contentText;
    if(giftDetaiData.getData().getContent() !=null){
      contentText = Html.fromHtml(giftDetaiData.getData().getContent());
    }else {
      contentText = null;
    }
    binding.contentText.setText(contentText);
    // endtime is in seconds and is scaled to milliseconds for formatting, e.g. "1000" becomes
    // 1000000.
    long time = Long.parseLong(giftDetaiData.getData().getEndtime()) * 1000L;
    binding.endTimeText.setText( getResources().getString(2131624254)+ DateUtils.format(time,"yyyy年MM月dd日"));
    Spanned instructionText;
    if(giftDetaiData.getData().getInstruction() !=null){
      instructionText = Html.fromHtml(giftDetaiData.getData().getInstruction());
    }else {
      instructionText = null;
    }
    binding.instructionText.setText(instructionText);
    binding.descriptionText.setText(giftDetaiData.getData().getSeoDescription());
    // Status 0, 1 and any other value each pick a different background and label for the receive
    // button.
    if(giftDetaiData.getData().getStatus() == 0){
      binding.receiveButton.setBackgroundResource(2131165347);
      binding.receiveButton.setText(getResources().getString(2131623976));
    }else if(giftDetaiData.getData().getStatus() == 1){
      binding.receiveButton.setBackgroundResource(2131165351);
      binding.receiveButton.setText(getResources().getString(2131623977));
    }else{
      binding.receiveButton.setBackgroundResource(2131165351);
      binding.receiveButton.setText(getResources().getString(2131624200));
    }
    // With a null or empty code, the code row and copy button hide and the receive button shows;
    // with a code it is the other way round.
    if(giftDetaiData.getData().getLbcode() ==null || "".equals(giftDetaiData.getData().getLbcode())){
      binding.codeLabel.setVisibility(View.GONE);
      binding.codeText.setVisibility(View.GONE);
      binding.copyButton.setVisibility(View.GONE);
      binding.receiveButton.setVisibility(View.VISIBLE);
    }else {
      binding.codeLabel.setVisibility(View.VISIBLE);
      binding.codeText.setVisibility(View.VISIBLE);
      binding.codeText.setText(giftDetaiData.getData().getLbcode());
      binding.copyButton.setVisibility(View.VISIBLE);
      binding.receiveButton.setVisibility(View.GONE);
    }
    //复制礼包码
    binding.copyButton.setOnClickListener(v->{
      String content = getResources().getString(2131624251)+giftDetaiData.getData().getLbcode();
      codeDialog = new GiftCodeDialog(this,getResources().getString(2131624250),
              content,giftDetaiData.getData().getGameid(),this);
      codeDialog.getWindow().setBackgroundDrawableResource(2131165313);
      codeDialog.show();
      copyToClipboard(giftDetaiData.getData().getLbcode());
    });
    // The remaining share is 100 minus the used percentage; if percent returns 30, the bar and the
    // label both show 70.
    int usedPercent = NumberUtils.percent(Integer.parseInt(giftDetaiData.getData().getUsednum()),Integer.parseInt(giftDetaiData.getData().getTotalnum()));
    int remainPercent = 100 - usedPercent;
    binding.remainProgress.setProgress(remainPercent);
    binding.percentText.setText(remainPercent+"%");
    // pendingReceive is only set true after a successful claim, and it is cleared here so the
    // success dialog shows once per claim.
    if(pendingReceive){
      successDialog = new ReceiveSuccessDialog(this,getResources().getString(2131624241)
              ,getResources().getString(2131624250),giftDetaiData.getData().getLbcode(),giftDetaiData.getData().getGameid(),this);
      successDialog.getWindow().setBackgroundDrawableResource(2131165313);
      successDialog.show();
      pendingReceive = false;
    }
  }

  //设置监听
  public final void setupListeners() {
    binding.backButton.setOnClickListener(v -> finish());
    // The layout and the button both open the same dialog.
    binding.moreGiftsLayout.setOnClickListener(v->{showGameGiftDialog();});
    binding.moreGiftsButton.setOnClickListener(v->{showGameGiftDialog();});
    //领取礼包点击事件
    binding.receiveButton.setOnClickListener(v->{
      receiveGift();
    });
  }


  /** 查看游戏礼包列表 弹窗*/
  public void  showGameGiftDialog() {
    // gameGiftData stays null until the loadGameGifts response arrives, so a tap before then does
    // nothing.
    if (gameGiftData == null) {
      return;
    }
    dialog = new Dialog(this, 2131689473);
    LayoutInflater inflater = LayoutInflater.from(this);
     dialogView = inflater.inflate(R.layout.dialog_game_gifts, null);
    giftRecycler = dialogView.findViewById(R.id.gift_recycler);
    closeButton = dialogView.findViewById(R.id.close_button);
    gameCover = dialogView.findViewById(R.id.game_cover);
    titleView = dialogView.findViewById(R.id.title_view);
    giftRecycler.setLayoutManager(new LinearLayoutManager(this));
    GameGiftAdapter giftAdapter = new GameGiftAdapter(this,gameGiftData.getData());

    giftAdapter.setListener(this);
    giftRecycler.setAdapter(giftAdapter);
    Glide.with(gameCover).load(coverUrl).into(gameCover);
    titleView.setText(gameName + getResources().getString(2131624248));
    closeButton.setOnClickListener(this);
    dialog.setContentView(dialogView);
    Window dialogWindow = dialog.getWindow();
    dialogWindow.setGravity(Gravity.BOTTOM);
    WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
    // The full display width, together with bottom gravity, makes the dialog a full-width bottom
    // sheet.
    attributes.width = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    dialogWindow.setAttributes(attributes);
    dialog.show();
  }

  @Override
  public void onClick(View v) {
    // Only the dialog's close button is registered with this listener.
    switch (v.getId()){
      case R.id.close_button:
        if(dialog !=null){
          dialog.dismiss();
        }
        break;
    }

  }

  @Override
  public void onItemAction(int type, boolean free) {
  }

  @Override
  public void onDialogAction(int type, boolean free,String gameId) {
    // Any dialog action drops a pending success dialog.
    pendingReceive = false;
    switch (type){
      // Types 1001 and 1003 both open the game's detail page with request code 11000, but only
      // when free is true; other types are ignored.
      case 1001:
        if(free){
          GameItemData data = GameItemData.Companion.createEmptyData(gameId);
          DetailPageActivity.Companion.launch(this,data,"礼包",11000);
        }
        break;
      case 1003:
       if(free){
         GameItemData data2 = GameItemData.Companion.createEmptyData(gameId);
         DetailPageActivity.Companion.launch(this,data2,"礼包",11000);
       }
        break;
      default:
        break;
    }
  }

  /** 点击列表中的礼包，关闭弹窗并加载该礼包详情 */
  @Override
  public void onGiftClick(String giftId) {
    if (dialog != null) {
      dialog.dismiss();
    }
    // giftId is replaced before loadDetail so the request is built with the newly picked id.
    this.giftId = giftId;
    loadDetail();
  }

  //复制剪切板方法
  public final boolean copyToClipboard(String text) {
    // Any exception while getting or setting the clipboard yields false instead of propagating.
    try {
      // 获得系统剪切板对象
      ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      // 将文本内容放到系统剪切板里
      ClipData clipData = ClipData.newPlainText("Label", text);
      clipboard.setPrimaryClip(clipData);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 领取礼包
   */
  public  void receiveGift() {
    // Returns early unless a user is logged in.
    if (!LoginManager.instance.requireLoginActivity(this)) return;
    String token = LoginManager.instance.getLoginInfo().getToken();
    String url = "https://api.giftbox.example/installer/drawlibao?id="+giftId+"&token="+token;
    // The logged URL has the token masked.
    Log.e("msg","领取礼包地址  "+url.replace("&token="+token,"&token=***"));
    HttpClient.getInstance().getAsync(url, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A network failure is only logged; the button and the screen stay as they were.
        Log.e("msg","领取shibai "+e.getMessage());
      }
      @Override
      public void onResponse(Call call, Response response) throws IOException {
          // The body is read and parsed on the OkHttp thread; only the UI work is posted to the
          // main thread.
          if(response.body() !=null){
            String  json = response.body().string();

            Gson gson = new Gson();
            GiftGetData result =gson.fromJson(json,GiftGetData.class);
            runOnUiThread(()->{
              // The screen may have been left before the answer came.
              if (isFinishing() || isDestroyed()) {
                return;
              }
              // pendingReceive is set before onReceiveResult starts the reload, so the fillDetail
              // of that reload shows the success dialog.
              if (result.isStatus()){
                pendingReceive = true;
              }
              onReceiveResult(result);
            });
          }
      }
    });
  }



  /** 领取礼包结果 */
  public void onReceiveResult(GiftGetData result) {
    Log.e("msg","领取礼包 "+new Gson().toJson(result));
    if (result.isStatus()) {
      //领取成功  加载最新详情
      loadDetail();
    } else {
      // A failed claim shows the server's message.
      failDialog = new ReceiveFailDialog(this,getResources().getString(2131624240),result.getMsg(),this);
      failDialog.getWindow().setBackgroundDrawableResource(2131165313);
      failDialog.show();
    }
  }

  /**
   * 加载礼包详情数据
   */
  public  void loadDetail() {
    String token = LoginManager.instance.getLoginInfo().getToken();
    String url = "https://api.giftbox.example/installer/libaodetail?id="+giftId+"&token="+token;
    // The logged URL has the token masked.
    Log.e("msg","详情请求地址 "+url.replace("&token="+token,"&token=***"));
    HttpClient.getInstance().getAsync(url, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A failure is only logged, so the screen keeps whatever detail was shown before.
        Log.e("msg","失败 "+e.getMessage());
      }
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if(response.body() !=null){
          String  json = response.body().string();
          GiftDetaiData giftDetaiData;
          Gson gson = new Gson();
          giftDetaiData =gson.fromJson(json,GiftDetaiData.class);
          runOnUiThread(()->{
            // The response can arrive after the screen is closed; filling views then is skipped.
            if(!isActivityDead(GiftDetailActivity.this)){
              fillDetail(giftDetaiData);
            }
          });
        }
      }
    });
  }

  /**
   * 加载游戏的礼包列表
   */
  public  void loadGameGifts() {
    // Unlike the detail and claim requests, this one sends no token.
    String url = "https://api.giftbox.example/installer/gamelibao?id="+gameId;
    Log.e("msg","礼包列表 "+url);
    HttpClient.getInstance().getAsync(url, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.e("msg","错误了 "+e.getMessage());
      }
      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if(response.body() !=null){
          String  json = response.body().string();
          Gson gson = new Gson();
          // The field is assigned on the network thread and nothing is redrawn; the dialog reads
          // it when it is next opened.
          gameGiftData =gson.fromJson(json,GiftGameData.class);
        }
      }
    });
  }

  /** activity是否死了 */
  public static boolean isActivityDead(Activity activity) {
    // A null or finishing activity counts as dead. Isdestroyed is checked only from API 17 up,
    // where it exists; older versions report alive.
    if (activity == null || activity.isFinishing()) {
      return true;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return activity.isDestroyed();
    }
    return false;
  }


}
