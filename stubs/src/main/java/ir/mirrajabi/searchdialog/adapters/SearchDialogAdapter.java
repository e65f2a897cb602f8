// Replacement for the searchdialog library's list adapter: one row per item (its title, the
// search text in bold), and a tap hands the item to the search result listener.
package ir.mirrajabi.searchdialog.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

public class SearchDialogAdapter<T extends Searchable> extends RecyclerView.Adapter<SearchDialogAdapter.ViewHolder> {
    private final Context context;
    private final int layoutResId;
    private List<T> items;
    private SearchResultListener<T> searchResultListener;
    private BaseSearchDialogCompat searchDialog;
    private String searchTag = "";

    public SearchDialogAdapter(Context context, int layoutResId, List<T> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = new ArrayList<>(items);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setSearchResultListener(SearchResultListener<T> searchResultListener) {
        this.searchResultListener = searchResultListener;
    }

    public void setSearchDialog(BaseSearchDialogCompat searchDialog) {
        this.searchDialog = searchDialog;
    }

    public SearchDialogAdapter<T> setSearchTag(String searchTag) {
        this.searchTag = searchTag == null ? "" : searchTag;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = items.get(position);
        String title = item.getTitle();
        SpannableString text = new SpannableString(title);
        int start = searchTag.isEmpty() ? -1
                : title.toLowerCase(Locale.ROOT).indexOf(searchTag.toLowerCase(Locale.ROOT));
        if (start >= 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + searchTag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.title.setText(text);
        holder.itemView.setOnClickListener(v -> {
            if (searchResultListener != null) {
                searchResultListener.onSelected(searchDialog, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
