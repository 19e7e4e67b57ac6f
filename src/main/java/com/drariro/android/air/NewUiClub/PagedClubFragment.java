/*
 * Base fragment for the paged lists on the club detail screens. onCreateView inflates the layout,
 * lets the subclass set up its views through setupViews, and then requests page 0. Scrolling to
 * the last fully visible item of a full page requests the next page. Every reply goes through
 * loadListener, which dismisses the host activity's progress dialog, hides the loading strip and
 * hands the reply to onPageLoaded. The flags loadingInProgress, loadingShown and isPaused are
 * shared by the listener, the scroll handler and the lifecycle methods. Together they allow one
 * scroll load at a time and drop replies that arrive while the fragment is paused.
 */
package com.drariro.android.air.NewUiClub;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drariro.android.air.R;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class PagedClubFragment extends Fragment {
    public static final String TAG = "FragmentMatch";
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Only a default: onCreateView replaces it with getPageSize(), and -1 turns scroll paging off.
     */
    public int pageSize = 48;
    public ClubAdapter adapter;
    /**
     * Starts true, so a reply that arrives before the first onResume, such as an early page 0, is
     * dropped.
     */
    public boolean isPaused = true;
    /**
     * onAttach sets at most one of these two, depending on the host activity's type.
     */
    public ClubDetailActivity detailActivity;
    public ClubDetailActivityLower lowerDetailActivity;
    View rootView;
    RecyclerView recyclerView;
    private boolean loadingInProgress;
    private View loadingView;
    private RecyclerView.LayoutManager layoutManager;


    /**
     * Sets loadingShown at once, but loadingView becomes visible only when the slide-in animation
     * ends.
     */
    void showLoading() {
        loadingShown = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
                                       }
        );
        loadingView.startAnimation(animation);
    }

    /**
     * A reply that arrives while paused only clears loadingInProgress. loadingShown stays set, so
     * onResume hides the strip later.
     */
    private HttpRequester.ResponseListener loadListener = new HttpRequester.ResponseListener() {
        @Override
        public void onResponse(int dataType, JSONObject response) {
            if(isPaused){
                loadingInProgress = false;
                return;
            }
            // The host's progress dialog, opened by showProgressDialog, is closed on every reply
            // that arrives while not paused.
            if (getActivity() instanceof ClubDetailActivityLower) {
                ClubDetailActivityLower activiy = (ClubDetailActivityLower) getActivity();
                if (activiy.progressDialog != null && activiy.progressDialog.isShowing()) {
                    activiy.progressDialog.dismiss();
                }
            } else if (getActivity() instanceof ClubDetailActivity) {
                ClubDetailActivity activiy = (ClubDetailActivity) getActivity();
                if (activiy.progressDialog != null && activiy.progressDialog.isShowing()) {
                    activiy.progressDialog.dismiss();
                }
            }
            // loadingInProgress is reset here, on error and when a paused response is dropped.
            // Every scroll load sets loadingShown through
            // showLoading; the first page loads without it.
            if (loadingShown) {
                loadingInProgress = false;
                hideLoading();
            }
            onPageLoaded(response);
        }

        @Override
        public void onError(int type, int errorcode) {
            // If paused, the strip stays up; onResume hides it, since loadingInProgress is now
            // false.
            loadingInProgress = false;
            if (loadingShown && !isPaused) {
                hideLoading();
            }
        }
    };

    /**
     * Called in onCreateView before the layout manager is read, so it must give recyclerView its
     * layout manager for scroll paging to work.
     */
    public abstract void setupViews();

    /**
     * Rows per page; -1 disables loading on scroll.
     */
    public abstract int getPageSize();

    public abstract void onPageLoaded(JSONObject response);

    /**
     * Opens the waiting dialog on whichever host onAttach recorded, checking the Lower variant
     * first, and only if that host has none showing. Storing the dialog on the host is what lets
     * loadListener dismiss it.
     */
    public void showProgressDialog() {
        if (lowerDetailActivity != null) {
            if (lowerDetailActivity.progressDialog == null || !(lowerDetailActivity.progressDialog.isShowing())) {
                lowerDetailActivity.progressDialog = DialogUtils.showProgressDialog(getActivity(), true,
                        getString(R.string.data_wait), null);
            }
        } else if (detailActivity != null) {
            if (detailActivity.progressDialog == null || !detailActivity.progressDialog.isShowing()) {
                detailActivity.progressDialog = DialogUtils.showProgressDialog(getActivity(), true,
                        getString(R.string.data_wait), null);
            }
        }
    }


    /**
     * page counts from 0. The base class always passes loadListener as cb.
     */
    public abstract void loadPage(int page, HttpRequester.ResponseListener cb);

    boolean loadingShown = false;

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof ClubDetailActivityLower) {
            lowerDetailActivity = (ClubDetailActivityLower) activity;
        } else if (activity instanceof ClubDetailActivity) {
            detailActivity = (ClubDetailActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_club, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        loadingView = rootView.findViewById(R.id.loading);
        setupViews();

        pageSize = getPageSize();

        // Read after setupViews. GridLayoutManager is tested first because it extends
        // LinearLayoutManager; both branches apply the same rule. Any other layout manager never
        // triggers a load.
        layoutManager = recyclerView.getLayoutManager();
        if (pageSize != -1) {
            // load the next page when the last item of a full page becomes visible
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager manager = (GridLayoutManager) layoutManager;
                        // Example: with pageSize 20 and 40 items, reaching position 39 gives 40 ==
                        // 39 + 1 and 40 % 20 == 0, so page 40 / 20 = 2 is requested. With 45
                        // items, 45 % 20 == 5, so that is treated as the last page and nothing
                        // more loads.
                        if (!items.isEmpty() && items.size() == manager.findLastCompletelyVisibleItemPosition() + 1 && !loadingInProgress && items.size() % pageSize == 0) {
                            loadingInProgress = true;
                            showLoading();
                            loadPage(items.size() / pageSize, loadListener);
                        }
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                        if (!items.isEmpty() && items.size() == manager.findLastCompletelyVisibleItemPosition() + 1 && !loadingInProgress && items.size() % pageSize == 0) {
                            loadingInProgress = true;
                            showLoading();
                            System.out.println(items.size() + "###" + items.size() / pageSize);
                            loadPage(items.size() / pageSize, loadListener);
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
        // Runs every time the view is created, after setupViews, so the subclass's views already
        // exist when onPageLoaded receives the first page.
        loadPage(0, loadListener);
        return rootView;
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    /**
     * isPaused is cleared only after super.onResume. A strip still shown for a load that ended
     * while paused is hidden here.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (loadingShown && !loadingInProgress) {
            hideLoading();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Clears loadingShown before the animation, so a new showLoading can follow at once. The view
     * becomes GONE only when the slide-out ends.
     */
    void hideLoading() {
        loadingShown = false;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
                                       }
        );
        loadingView.startAnimation(animation);
    }
}
