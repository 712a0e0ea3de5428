/*
 * Drives a location search screen for SearchActivity. Each text change sends an instant search,
 * and the search key or the search button sends a full search, both through the activity's
 * doSearch. The activity hands data back through showResults or showSuggestions, which swap the
 * adapter shown by the single RecyclerView. The host must be a SearchActivity, because both search
 * methods cast the activity to that type.
 */
package app.download;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewClickHandler;

import cn.dradavo.lincao.portal.R;
import cn.dradavo.lincao.portal.activity.SearchActivity;
import cn.dradavo.lincao.portal.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import adapter.SearchResultAdapter;
import adapter.SuggestAdapter;

import model.SearchResult;
import model.SuggestResult;

import app.base.BaseFragment;

public class LocationSearchFragment extends BaseFragment {
    private String keyword;
    private ClearEditText searchInput;
    private TextView searchButton;
    private boolean pending = false;
    private RecyclerView resultList;
    private SearchResultAdapter resultAdapter;
    private View rootView;

    private SuggestAdapter suggestAdapter;


    /**
     * Runs on every text change, including when the text becomes empty. The clear icon is shown
     * only while the keyword has text.
     */
    public void searchInstant(String keyword) {

        if (TextUtils.isEmpty(keyword)) {
            searchInput.setClearIconVisible(false);
        } else {
            searchInput.setClearIconVisible(true);
        }
        this.keyword = keyword;
        ((SearchActivity) getActivity()).doSearch(keyword, 1, "4", "", 0);
    }

    /**
     * Sends a full search with the given adcode. Both callers in this fragment pass an empty
     * adcode.
     */
    public void searchSubmit(String keyword, String adcode) {
        this.keyword = keyword;
        ((SearchActivity) getActivity()).doSearch(keyword, 0, "1", adcode, 0);
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location_search, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Counts only search results, never suggestions, and returns 0 before initViews creates the
     * adapter.
     */
    public int getResultCount() {
        if (resultAdapter != null) {
            return resultAdapter.getData().size();
        }
        return 0;
    }

    public void initViews(View view) {
        searchInput = (ClearEditText) view.findViewById(R.id.tv_search);
        searchInput.setClearIconVisible(false);
        searchButton = view.findViewById(R.id.tv_start_search);
        resultList = view.findViewById(R.id.cl_location_list);
        // Both adapters start empty, and neither is attached to the list until results or
        // suggestions arrive.
        resultAdapter = new SearchResultAdapter(getActivity(), new ArrayList<>());
        suggestAdapter = new SuggestAdapter(getContext(), new ArrayList<>());
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // When called on the UI thread, runOnUiThread runs the search immediately instead
                // of queueing it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchInstant(s.toString());

                    }
                });

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or an Enter key event. An empty field gets an
                // error message and the focus instead of a search, and the action is consumed in
                // both cases.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    if (TextUtils.isEmpty(searchInput.getText())) {
                        searchInput.requestFocus();
                        searchInput.setError("不能为空");
                    } else {
                        searchSubmit(searchInput.getText().toString(), "");
                    }
                    return true;
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new ViewClickHandler() {

            @Override
            public void onClick_try(View v) throws Exception {

                // Applies the same empty check as the keyboard action, so the button and the
                // keyboard behave alike.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    searchInput.requestFocus();
                    searchInput.setError("不能为空");
                } else {
                    String keyword = searchInput.getText().toString();

                    searchSubmit(keyword, "");
                }
            }
        });
    }

    public void showResults(List<SearchResult.Item> dataSource) {

        resultAdapter.setData(dataSource);
        // The adapter is set again on every call so that results replace any suggestions shown in
        // the same RecyclerView.
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
    }

    public void showSuggestions(List<SuggestResult.Item> dataSource) {
        suggestAdapter.setData(dataSource);
        // Swaps in the suggestion adapter, which hides any shown results until showResults is
        // called again.
        resultList.setAdapter(suggestAdapter);
        suggestAdapter.notifyDataSetChanged();

    }
}
