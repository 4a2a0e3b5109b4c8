/*
 * loadItems fills allItems from TaxDatabase and copies it into items, the list that every count,
 * getter and view reads; nothing shows until it has run, since both lists start empty. The filter
 * searches allItems and swaps its result into items, so narrowing the list never loses messages.
 * Read state is a string set of message numbers in the default shared preferences: each group bind
 * checks it, and onGroupExpanded adds to it and redraws.
 */
package adapters;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.tax.ReportItem;
import at.app.aas.taxAtHome.NewsActivity;
import at.app.aas.taxAtHome.R;
import at.app.aas.taxAtHome.webViewActivities.InformationActivity;
import db.TaxDatabase;

/**
 * The stored news (table news_v1) as an expandable list: one group per message (title, category, sender),
 * its child the text and the link. Unread messages are bold; expanding one marks it read ("read_news").
 */
public class NewsListAdapter extends BaseExpandableListAdapter implements Filterable {

    private static final String READ_KEY = "read_news";

    private final NewsActivity activity;
    private final SharedPreferences prefs;
    /**
     * Every loaded message, newest first; the filter always searches this list, never the narrowed
     * one.
     */
    private List<ReportItem> allItems = new ArrayList<>();
    /**
     * The list currently shown; list positions index into it, and it is replaced as a whole by
     * loadItems and by each filter result.
     */
    private List<ReportItem> items = new ArrayList<>();

    public NewsListAdapter(NewsActivity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Reads the stored news, newest first. */
    @SuppressWarnings("unchecked")
    public void loadItems() {
        allItems = new ArrayList<ReportItem>(new TaxDatabase(activity).getNews());
        // Highest number first: messages numbered 3, 7 and 5 end up in the order 7, 5, 3.
        allItems.sort((a, b) -> Integer.compare(b.getNumber(), a.getNumber()));
        // A separate copy, so filtering can replace items without touching allItems; any earlier
        // filter result is dropped here.
        items = new ArrayList<>(allItems);
    }

    public void refresh() {
        // Only redraws; new database rows appear only after loadItems has run again.
        notifyDataSetChanged();
    }

    public boolean isRead(ReportItem item) {
        // With no stored set the empty default applies, so every message starts unread.
        return prefs.getStringSet(READ_KEY, new HashSet<>()).contains(String.valueOf(item.getNumber()));
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back.
        Set<String> read = new HashSet<>(prefs.getStringSet(READ_KEY, new HashSet<>()));
        // The position refers to the shown list, which may be filtered; adding a number that is
        // already read changes nothing.
        read.add(String.valueOf(items.get(groupPosition).getNumber()));
        prefs.edit().putStringSet(READ_KEY, read).apply();
        // Redraws so the expanded message's title loses its bold face.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each message has exactly one child row, holding its text and link.
        return 1;
    }

    @Override
    public ReportItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public ReportItem getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The message number serves as the id, so a row keeps its id when the filter moves it to
        // another position.
        return items.get(groupPosition).getNumber();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).getNumber();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.list_item_news_group, parent, false);
        ReportItem item = getGroup(groupPosition);
        TextView title = view.findViewById(R.id.news_title);
        title.setText(item.getName());
        // Set on every bind, because a recycled view still carries the weight of the row it showed
        // before.
        title.setTypeface(null, isRead(item) ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) view.findViewById(R.id.news_category)).setText(item.getCode() + " \u00b7 " + item.getDetail());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.list_item_news_child, parent, false);
        ReportItem item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.news_content)).setText(item.getTitle());
        TextView link = view.findViewById(R.id.news_link);
        String url = item.getNote();
        if (url == null || url.isEmpty()) {
            link.setVisibility(View.GONE);
            // Cleared because a recycled view may still hold the previous message's link listener.
            link.setOnClickListener(null);
        } else {
            link.setVisibility(View.VISIBLE);
            String name = item.getExtra();
            link.setText(name == null || name.isEmpty() ? activity.getString(R.string.news_open_link) : name);
            // The URL is passed as the "Site" extra for InformationActivity to open.
            link.setOnClickListener(v -> activity.startActivity(
                    new Intent(activity, InformationActivity.class).putExtra("Site", url)));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** Keeps the messages whose title, text or category contain the query (case-insensitive). */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank query becomes "", which every text contains, so all messages are
                // kept; " Steuer " searches for "steuer".
                String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT).trim();
                List<ReportItem> found = new ArrayList<>();
                for (ReportItem item : allItems) {
                    // Name, title and code are joined with spaces and lower-cased the same way as
                    // the query.
                    String text = (item.getName() + " " + item.getTitle() + " " + item.getCode()).toLowerCase(Locale.ROOT);
                    if (text.contains(query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering; the new list replaces items and
                // the view redraws.
                items = (List<ReportItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
