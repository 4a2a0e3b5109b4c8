/*
 * Offers job names as suggestions filtered by a case-insensitive substring match and bolds the
 * matched part in each row. allItems keeps a full copy of the input list. The filter fills matches
 * from allItems and records the lowercased query. publishResults then copies matches into the base
 * adapter's list, and getView reads that list and uses query to place the highlight span.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tax.JobItem;
import at.app.aas.taxAtHome.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Ein Adapter, welcher Suchvorschläge anzeigt und den Suchbegriff
 * in den Vorschlägen hervorhebt
 */
public class SuggestionAdapter extends ArrayAdapter<JobItem>
{
  private final Context context;
  private final int itemLayout;
  private final List<JobItem> allItems;
  /**
   * One list reused by every filter pass and handed over as the result values.
   */
  private final List<JobItem> matches;
  private String query = "";


  public SuggestionAdapter(Context context, int resource, @IdRes int textViewResourceId, List<JobItem> list)
  {
    // The base adapter gets its own copy, separate from allItems and matches.
    super(context, resource, textViewResourceId, new ArrayList<>(list));
    this.context = context;
    itemLayout = resource;
    this.allItems = new ArrayList<>(list);
    this.matches = new ArrayList<>();
  }

  private final Filter filter = new Filter()
  {
    @Override
    public String convertResultToString(Object resultValue)
    {
      // Turns a chosen result into its job name as text.
      return ((JobItem) resultValue).getName();
    }


    /**
     * Diese Methode berechnet die Suchergebnisse anhand eines Suchstrings
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
      if(constraint != null) {
        matches.clear();
        // Stored for getView's highlighting; it stays the same until the next non-null constraint.
        query = constraint.toString().toLowerCase();

        for (JobItem job : allItems) {
          if (job.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
            matches.add(job);
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = matches;
        filterResults.count = matches.size();

        return filterResults;
      }
      else return new FilterResults();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
      ArrayList<JobItem> filterList = (ArrayList<JobItem>) results.values;

      // When nothing matches, the previous suggestions stay in the list.
      if(results.count > 0){
        clear();
        addAll(filterList);
        notifyDataSetChanged();
      }
    }
  };


  public Filter getFilter()
  {
    return filter;
  }

  /**
   * Zeigt einen Vorschlag an und hebt darin den Suchbegriff hervor
   */
  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
  {
    if(convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = Objects.requireNonNull(inflater).inflate(itemLayout, parent, false);
    }
    // Reads the base adapter's list, which publishResults filled.
    JobItem job = getItem(position);
    String name = job.getName();
    if(name != null && convertView instanceof TextView){

      try {
        if(query != null && !query.isEmpty()) {
          int iStart = name.toLowerCase().indexOf(query.toLowerCase());
          // The end index assumes the lowercased name and the query have the same character
          // positions as the original name.
          int iEnd = iStart + query.length();

          if (iStart > -1) {
            Spannable output = new SpannableString(name);
            ColorStateList accentColor = ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent));
            output.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, accentColor, null), iStart, iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) convertView).setText(output);
          }
          else
            ((TextView) convertView).setText(name);
        }
        else
          ((TextView) convertView).setText(name);
      }
      catch (IndexOutOfBoundsException e){
        ((TextView) convertView).setText(name);
      }
    }
    return convertView;
  }
}
