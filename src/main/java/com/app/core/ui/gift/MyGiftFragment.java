/*
 * Shows the gift codes the user has drawn. refresh reads the login token, calls
 * UserApi.getMyGiftPacks on the I/O pool and posts the result to the main executor, where show
 * chooses between the list and the empty text. The rows reuse MyGiftPackActivity.GiftPackAdapter.
 * refresh runs once from onCreateView and does nothing while no view exists, since recycler is
 * null then.
 */
package com.app.core.ui.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.TaskExecutors;
import app.usercenter.LoginManager;
import app.util.DensityUtil;

import com.gardevel.tool.R;
import com.jaldevex.install.data.BoolApiResult;
import com.jaldevex.install.data.GiftPackKey;
import com.jaldevex.install.ui.gift.GiftCenterActivity;
import com.jaldevex.install.ui.user.MyGiftPackActivity;

import common.app.base.widget.SpaceItemDecoration;
import lib.app.core.data.remote.UserApi;

/**
 * The gift centre's second tab: the codes the logged-in user has drawn, as MyGiftPackActivity lists
 * them (copy hidden once expired); the server's message (e.g. 请先登录) when it refuses.
 */
public class MyGiftFragment extends Fragment {
    private RecyclerView recycler;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
        recycler = view.findViewById(R.id.rv_gift_list);
        emptyView = view.findViewById(R.id.tv_gift_empty);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.addItemDecoration(new SpaceItemDecoration((int) DensityUtil.dpToPx(inflater.getContext(), 16f)));
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycler = null;
        emptyView = null;
    }

    public void refresh() {
        if (recycler == null) {
            return;
        }
        setLoading(true);
        // The token is read on the calling thread before the background task starts, so the
        // request uses the login as it was at refresh time.
        String token = LoginManager.instance.getLoginInfo().getToken();
        TaskExecutors.getInstance().getIoPool().execute(() -> {
            BoolApiResult<GiftPackKey[]> result = UserApi.getMyGiftPacks(token);
            // The result is passed back through the main executor because show touches views; show
            // checks recycler again, since the view may have been destroyed by then.
            TaskExecutors.getInstance().getMainExecutor().execute(() -> show(result));
        });
    }

    private void show(BoolApiResult<GiftPackKey[]> result) {
        setLoading(false);
        if (recycler == null) {
            return;
        }
        GiftPackKey[] packs = result.getData();
        // The list shows only on a successful status with at least one pack; otherwise the adapter
        // is cleared so old rows disappear.
        if (result.getStatus() && packs != null && packs.length > 0) {
            recycler.setAdapter(new MyGiftPackActivity.GiftPackAdapter(packs));
            emptyView.setVisibility(View.GONE);
        } else {
            recycler.setAdapter(null);
            // A successful status, or a missing message, shows the default none text; a refused
            // call with a message shows that message instead.
            emptyView.setText(result.getStatus() || result.getMsg() == null ? getString(R.string.my_gift_pack_none) : result.getMsg());
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setLoading(boolean loading) {
        FragmentActivity activity = getActivity();
        if (activity instanceof GiftCenterActivity) {
            if (loading) {
                ((GiftCenterActivity) activity).showLoading();
            } else {
                ((GiftCenterActivity) activity).hideLoading();
            }
        }
    }
}
