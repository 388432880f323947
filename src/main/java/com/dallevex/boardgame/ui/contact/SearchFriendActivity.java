/*
 * Lets the user find players by keyword, with paged results, and shows recommended players until
 * the first search. Two FriendManagers each report to their own callback. Search results build up
 * in searchUsers, which is passed to SearchFriendAdapter, and loadedCount serves as the paging
 * offset. searchFriends hides the recommendations, clears the previous results, resets the offset
 * and asks for the first page. onLoadMore asks for the next page with the same keyword and offset.
 * When a friend application is sent, the callback of whichever loader sent it marks that user in
 * its own adapter.
 */
package com.dallevex.boardgame.ui.contact;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.api.entity.contact.SearchListResult;
import com.dallevex.boardgame.friend.FriendManager;
import com.dallevex.boardgame.ui.contact.adapter.RecommendFriendAdapter;
import com.dallevex.boardgame.ui.contact.adapter.SearchFriendAdapter;
import com.dallevex.boardgame.ui.widget.FooterLoadAdapter;
import com.dallevex.boardgame.ui.widget.LoadMoreRecyclerView;
import com.dallevex.boardgame.util.UiUtils;
import com.jy.base.api.Api;
import com.jy.base.ui.BaseActivity;
import com.jy.base.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SearchFriendActivity
 * @Description: 添加好友
 */
public class SearchFriendActivity extends BaseActivity implements LoadMoreRecyclerView.OnLoadMoreListener {

    EditText searchInput;
    ImageView backButton;

    LoadMoreRecyclerView searchResultList;
    SearchFriendAdapter searchAdapter;

    LinearLayout recommendLayout;
    RecyclerView recommendList;
    RecommendFriendAdapter recommendAdapter;

    LinearLayout noUserLayout;
    TextView userCountText;


    FriendManager searchLoader;
    /**
     * Separate loaders keep search responses and recommendation responses on different callbacks.
     */
    FriendManager recommendLoader;

    /**
     * This list instance is passed to SearchFriendAdapter. Pages are appended to it and
     * notifyDataSetChanged is called afterward.
     */
    List<ContactInfo> searchUsers;   // 存放搜索结果
    List<ContactInfo> recommendUsers;

    /**
     * The last submitted keyword, which onLoadMore reuses so later pages match the first.
     */
    String searchKeyword = "";
    /**
     * The number of users received for the current keyword, used as the offset for the next page.
     */
    int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        initViews();
    }

    FriendManager.FriendListener searchCallback = new FriendManager.FriendListener() {

        @Override
        public void onSearchResult(SearchListResult result) {
            // numFound stays 0 when the result or its users list is null. In that case hasMore is
            // left unchanged and nothing is appended.
            long numFound = 0;
            if(result != null && result.users != null) {
                numFound = result.numFound; //总共搜索到对应关键字id的玩家
                searchUsers.addAll(result.users);
                loadedCount += result.users.size();
                LogUtils.logger.info("search users"+searchUsers.size());
                // hasMore compares accumulated rows with the server total. With numFound 25 and
                // pages of 10: after 10 or 20 rows more is allowed, and at 25 paging stops.
                if(searchUsers.size() < numFound) {
                    searchAdapter.setHasMore(true);
                } else {
                    searchAdapter.setHasMore(false);
                }
            }

            // Visibility depends on the accumulated list, not on this page alone. An empty later
            // page still keeps earlier rows on screen.
            if(searchUsers.size() <= 0) {
                searchResultList.setVisibility(View.GONE);
                noUserLayout.setVisibility(View.VISIBLE);
            } else {
                searchResultList.setVisibility(View.VISIBLE);
                noUserLayout.setVisibility(View.GONE);
            }
            userCountText.setVisibility(View.VISIBLE);
            userCountText.setText("搜索到" + numFound + "个玩家");
            searchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadError(int errorCode, String errorMessage) {
            LogUtils.logger.info("search user onLoadContactFail");
            // Only the footer is reset. searchUsers and loadedCount are unchanged, so the next
            // onLoadMore asks for the same offset again.
            searchAdapter.setFooterState(FooterLoadAdapter.FOOTER_IDLE);
        }

        @Override
        public void onApplySent(long userId) {
            LogUtils.logger.info("search user onAddContactSuccess");

            if (searchAdapter != null) {
                searchAdapter.markAdded(userId);
            }
        }

        @Override
        public void onApplyFailed(int errorCode, String errorMessage) {
            LogUtils.logger.info("search user onAddContactFail");
        }

        @Override
        public boolean isAttached() {
            return true;
        }
    };

    FriendManager.FriendListener recommendCallback = new FriendManager.FriendListener() {
        @Override
        public void onContactsLoaded(Api.ApiListResult<ContactInfo> result) {
            if(result != null && result.mList != null) {
                // The response list replaces recommendUsers. A null result leaves the previous
                // list in place, and it is passed to the adapter again.
                recommendUsers = result.mList;
            }
            if (recommendAdapter != null) {
                recommendAdapter.setFriends(recommendUsers);
                recommendAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onApplyFailed(int errorCode, String errorMessage) {

        }

        @Override
        public boolean isAttached() {
            return true;
        }

        @Override
        public void onApplySent(long userId) {
            if (recommendAdapter != null) {
                recommendAdapter.markAdded(userId);
            }
        }
    };

    private void initViews() {
        // 初始化UI
        noUserLayout = (LinearLayout) findViewById(R.id.llayout_no_user);
        userCountText = (TextView) findViewById(R.id.txt_user_num);
        searchInput = (EditText) findViewById(R.id.edit_search);
        backButton = (ImageView) findViewById(R.id.title_left_button);
        UiUtils.addPressScaleEffect(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 加载搜索结果
        searchResultList = (LoadMoreRecyclerView) findViewById(R.id.recycler_search_result);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        searchResultList.setOnLoadMoreListener(this);
        searchLoader = new FriendManager(searchCallback);
        searchUsers = new ArrayList<>();
        searchAdapter = new SearchFriendAdapter(this, searchLoader, searchUsers);
        searchResultList.setAdapter(searchAdapter);
        // 加载推荐玩家
        recommendLayout = (LinearLayout) findViewById(R.id.llayout_recommend);
        recommendLayout.setVisibility(View.VISIBLE);
        recommendList = (RecyclerView) findViewById(R.id.recommend_list);
        recommendList.setLayoutManager(new LinearLayoutManager(this));
        recommendLoader = new FriendManager(recommendCallback);
        recommendUsers = new ArrayList<>();
        recommendAdapter = new RecommendFriendAdapter(this, recommendLoader, recommendUsers);
        recommendList.setAdapter(recommendAdapter);
        // The recommendation request is sent last, after its adapter exists.
        recommendLoader.loadRecommendFriends();
    }

    /**
     * 根据输入的关键词搜索玩家
     * @param view
     */
    public void searchFriends(View view) {
        // The recommendations stay hidden from the first search on, even if the keyword turns out
        // to be empty.
        recommendLayout.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
        // Clears the results and resets the offset before the new query, so pages from the
        // previous keyword never mix with the new ones.
        if(searchUsers.size() != 0) {
            searchUsers.clear();
            searchAdapter.notifyDataSetChanged();
        }
        loadedCount = 0;
        // 收起键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token of the passed view is used to close the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // 通知执行查询
        String key = searchInput.getText().toString();
        // An empty keyword sends no request, and searchKeyword keeps its previous value.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(SearchFriendActivity.this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
        } else {
            searchKeyword = key;
            LogUtils.logger.info("search key: " + searchKeyword);
            searchLoader.searchUsers(searchKeyword, loadedCount);
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the rows already loaded. For example, after 20 users the request
        // starts at offset 20.
        searchLoader.searchUsers(searchKeyword, loadedCount);
    }

}
