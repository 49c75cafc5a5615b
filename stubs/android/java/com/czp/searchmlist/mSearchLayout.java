// Stand-in for the searchmlist library's mSearchLayout (not served here): a search bar (back,
// input, search) over the history words and the hot words; tapping a word searches it.
package com.czp.searchmlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czp.searchmlist.R;

import java.util.ArrayList;
import java.util.List;

public class mSearchLayout extends LinearLayout {

    public interface setSearchCallBackListener {
        void Search(String data);

        void Back();

        void ClearOldData();

        /** The history to keep, newest word first. */
        void SaveOldData(ArrayList<String> data);
    }

    private final EditText input;
    private final LinearLayout historyView;
    private final LinearLayout hotView;
    private final ArrayList<String> history = new ArrayList<>();
    private setSearchCallBackListener callBack;

    public mSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.searchmlist_layout, this, true);
        input = findViewById(R.id.et_searchtext_search);
        historyView = findViewById(R.id.searchmlist_history);
        hotView = findViewById(R.id.searchmlist_hot);
        findViewById(R.id.searchmlist_back).setOnClickListener(v -> callBack.Back());
        findViewById(R.id.searchmlist_search).setOnClickListener(v -> search(input.getText().toString()));
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(input.getText().toString());
            return true;
        });
        findViewById(R.id.searchmlist_clear).setOnClickListener(v -> {
            history.clear();
            showWords(historyView, history);
            callBack.ClearOldData();
        });
    }

    public void initData(List<String> oldData, List<String> hotData, setSearchCallBackListener callBack) {
        this.callBack = callBack;
        history.clear();
        history.addAll(oldData);
        showWords(historyView, history);
        showWords(hotView, hotData);
    }

    private void search(String word) {
        word = word.trim();
        if (word.isEmpty()) {
            return;
        }
        input.setText(word);
        history.remove(word);
        history.add(0, word);
        showWords(historyView, history);
        callBack.SaveOldData(new ArrayList<>(history));
        callBack.Search(word);
    }

    private void showWords(LinearLayout list, List<String> words) {
        list.removeAllViews();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (String word : words) {
            TextView item = new TextView(getContext());
            item.setText(word);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(v -> search(word));
            list.addView(item);
        }
    }
}
