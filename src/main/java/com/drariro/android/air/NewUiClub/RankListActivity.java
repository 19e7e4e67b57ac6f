/*
 * Base screen for a paged list in a RecyclerView with pull-to-refresh. Subclasses supply the
 * layout manager and adapter in initViews, the page size, the request for a page and the handling
 * of its JSON result. Pulling down, and the automatic refresh at the end of onCreate, both request
 * page 0. When paging is on, scrolling the last item fully into view requests the next page and
 * slides in a footer. Every request reports to loadCallback, which closes the refresh header and
 * footer and passes the result on only while the screen is resumed.
 */
package com.drariro.android.air.NewUiClub;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.drariro.android.air.simple.ptr.PtrHeader;
import com.drariro.android.air.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class RankListActivity extends BaseActivity {
    RecyclerView recyclerView;
    public ClubAdapter presenter;
    protected PtrFrameLayout refreshLayout;
    protected PtrHeader refreshHeader;
    private RecyclerView.LayoutManager layoutManager;
    private boolean loading;
    private View loadingView;
    /**
     * Holds the rows loaded so far. Subclasses fill it in handleResponse, and its size alone
     * decides whether a next page is requested and which one.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public int pageSize = 48;
    /**
     * Starts true, so a response that arrives before the first onResume is not handed to
     * handleResponse.
     */
    public boolean paused = true; //标记向服务器发送请求时当前页面是否已经被pause

    public HttpRequester.ResponseListener loadCallback = new HttpRequester.ResponseListener() {
        @Override
        public void onResponse(int index, JSONObject response) {
            // loading is cleared only together with the footer, when loadingShown is set. A
            // refresh from page 0 leaves both alone.
            if (loadingShown) {
                loading = false;
                hideLoading();
            }
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
            // Responses that arrive while the screen is paused still finish the refresh header
            // and the footer, but handleResponse is not called.
            if (paused)
                return;
            handleResponse(response, index);
        }

        @Override
        public void onError(int index, int errorCode) {
            // Same cleanup as onResponse, but nothing reaches the subclass on failure. items keep
            // their size, so the next scroll to the end can request the same page again.
            if (loadingShown) {
                loading = false;
                hideLoading();
            }
            if (refreshLayout != null) {
                refreshLayout.refreshComplete();
            }
        }
    };

    public abstract void loadPage(int index, HttpRequester.ResponseListener callback);

    public abstract void handleResponse(JSONObject response, int index);

    public abstract void initViews();

    /**
     * Returning -1 turns off load-more paging. Any other value is the divisor for page indexes, so
     * it must not be 0.
     */
    public abstract int getPageSize();//-1为不需要分页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_newrank);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);

        refreshLayout = (PtrFrameLayout) this.findViewById(R.id.refresh);
        //初始化下拉刷新
        refreshHeader = new PtrHeader(this);
        refreshHeader.setBackgroundColor(Color.parseColor("#f2f4f1"));
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPage(0, loadCallback);
            }
        });


        recyclerView.setHasFixedSize(true);//优化recycleview
        loadingView = this.findViewById(R.id.loading);
        // initViews must set the RecyclerView's layout manager here, because it is read right
        // after. A manager of neither type checked below gets no load-more.
        initViews();
        pageSize = getPageSize();
        layoutManager = recyclerView.getLayoutManager();
        if (pageSize != -1) {//-1为不需要分页，在这里监听滚动并加载更多数据

            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example with pageSize 48: with 96 items and position 95 fully visible, 96 ==
                    // 95 + 1 and 96 % 48 == 0, so page 96 / 48 = 2 is requested. A short last
                    // page, such as 100 items, fails the modulo test and stops further loads.
                    if (layoutManager instanceof GridLayoutManager) {
                        //整个列表的最后一个子view完整出现在屏幕上就加在下一页
                        if (items.size() >= pageSize &&
                                items.size() == ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() + 1 &&
                                !loading &&
                                items.size() % pageSize == 0) { //之所以加这个条件，是为了防止刚刚打开时，第一页还没加载完，不停加载下一页
                            // Set before the request, so later scroll events cannot start a second
                            // load until the callback clears it.
                            loading = true;
                            showLoading();
                            loadPage(items.size() / pageSize, loadCallback);
                        }
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        //整个列表的最后一个子view完整出现在屏幕上就加在下一页
                        if (items.size() >= pageSize &&
                                items.size() == ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() + 1 &&
                                !loading &&
                                items.size() % pageSize == 0) { //之所以加这个条件，是为了防止刚刚打开时，第一页还没加载完，不停加载下一页
                            loading = true;
                            showLoading();
                            System.out.println(items.size() + "###" + items.size() / pageSize);
                            loadPage(items.size() / pageSize, loadCallback);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
        // Starts the first load of page 0 through the refresh handler, with the header shown.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onPause() {
        // Set before super.onPause, so callbacks from this point on skip handleResponse.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Uses the same page index as the scroll listener, items.size() / pageSize, but does not set
     * loading or show the footer.
     */
    void loadNextPage() {
        loadPage(items.size() / pageSize, loadCallback);
    }

    //加载更多的loading动画
    boolean loadingShown = false;

    /**
     * loadingShown is set at once, while the footer becomes VISIBLE only when the slide-in
     * animation ends.
     */
    void showLoading() {
        loadingShown = true;
        Animation slide_in_bottom = AnimationUtils.loadAnimation(RankListActivity.this, R.anim.abc_slide_in_bottom);
        slide_in_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        loadingView.startAnimation(slide_in_bottom);
    }

    /**
     * The footer stays on screen during the slide-out and is set to GONE only when the animation
     * ends.
     */
    void hideLoading() {
        loadingShown = false;
        Animation slide_out_bottom = AnimationUtils.loadAnimation(RankListActivity.this, R.anim.abc_slide_out_bottom);
        slide_out_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        loadingView.startAnimation(slide_out_bottom);

    }
}
