// Replacement for the searchdialog library's dialog base: the subclass names its layout, search
// box and list; every change of the typed text filters the items (by title, ignoring case, unless
// a filter is given) and hands the matches to the filter result listener. The list shows the
// adapter that the subclass sets with setAdapter.
package ir.mirrajabi.searchdialog.core;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import ir.mirrajabi.searchdialog.adapters.SearchDialogAdapter;

public abstract class BaseSearchDialogCompat<T extends Searchable> extends AppCompatDialog {
    private final ArrayList<T> items;
    private Filter filter;
    private FilterResultListener<T> filterResultListener;

    public BaseSearchDialogCompat(Context context, ArrayList<T> items, Filter filter,
            SearchDialogAdapter<T> adapter, FilterResultListener<T> filterResultListener) {
        super(context);
        this.items = items;
        this.filter = filter;
        this.filterResultListener = filterResultListener;
    }

    protected abstract void getView(View view);

    protected abstract int getLayoutResId();

    protected abstract int getSearchBoxId();

    protected abstract int getRecyclerViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutResId(), null);
        getView(view);
        EditText searchBox = view.findViewById(getSearchBoxId());
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getFilter().filter(s);
            }
        });
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void setFilterResultListener(FilterResultListener<T> filterResultListener) {
        this.filterResultListener = filterResultListener;
    }

    public void setAdapter(SearchDialogAdapter<T> adapter) {
        RecyclerView recyclerView = findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    String query = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
                    ArrayList<T> matches = new ArrayList<>();
                    for (T item : new ArrayList<>(items)) {
                        if (item.getTitle().toLowerCase(Locale.ROOT).contains(query)) {
                            matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    if (filterResultListener != null) {
                        filterResultListener.onFilter((ArrayList<T>) results.values);
                    }
                }
            };
        }
        return filter;
    }
}
