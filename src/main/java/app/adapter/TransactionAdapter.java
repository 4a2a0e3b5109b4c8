/*
 * Shows expense entries grouped by display date, without checkboxes or totals. The shown methods
 * change items and then call notifyDataSetChanged. getView decides each row's header and container
 * visibility by comparing its display date with the previous and next rows. The first filter pass
 * copies items into sourceItems, and publishing then replaces items with the matching subset, so
 * later mutations act on that subset.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.tax.ExpenseEntry;
import at.app.aas.taxAtHome.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Diese Klasse zeigt Einträge nach Datum gruppiert in einer Liste an
 */
@SuppressWarnings("CanBeFinal")
public class TransactionAdapter extends ArrayAdapter implements Filterable
{
  /**
   * Live list behind getCount, getItem and getView; publishResults replaces the whole reference.
   */
  private ArrayList<ExpenseEntry> items = new ArrayList<>();
  /**
   * Null until the first filter pass. Entries added later through addItem or appendItems reach it
   * only while items is this same object, which happens after an empty constraint.
   */
  private List<ExpenseEntry> sourceItems;

  /**
   * Static, so all instances share it and each constructor call replaces it.
   */
  private static LayoutInflater inflater = null;
  private final Context context;

  private final int reportYear;


  /**
   * Erzeugt einen TransactionAdapter
   *
   * @param context Details siehe [@link ArrayAdapter#ArrayAdapter(Context, int)]
   * @param layoutResource Verwendetes Layout
   * @param reportYear Berichtsjahr (Einträge dieses Jahres zeigen das kompakte Datum)
   */
  public TransactionAdapter(Context context, @LayoutRes int layoutResource, int reportYear)
  {
    // The base adapter's own list stays empty because getCount and getItem read items.
    super(context, layoutResource);
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.reportYear = reportYear;
  }

  /**
   * Both date strings are parsed with the full date pattern and reduced to yyyyMMdd keys. Negating
   * the comparison puts later days first, and entries on the same day keep their order under the
   * stable sort.
   */
  private int compareDates(ExpenseEntry i1, ExpenseEntry i2){
    SimpleDateFormat displayFormat = new SimpleDateFormat(context.getString(R.string.date_full));
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

    Date d1, d2;
    try {
      d1 = displayFormat.parse(i1.getDate());
      d2 = displayFormat.parse(i2.getDate());
    } catch (ParseException e) {
      // If either string fails to parse, the raw strings are compared in reverse.
      return - i1.getDate().compareTo(i2.getDate());
    }

    Objects.requireNonNull(d1);
    String sD1 = formatter.format(d1);
    Objects.requireNonNull(d2);
    String sD2 = formatter.format(d2);

    return -sD1.compareTo(sD2);
  }

  private static int compareByName(ExpenseEntry i1, ExpenseEntry i2){
    String label1 = i1.getCapitalizedLabel();
    String label2 = i2.getCapitalizedLabel();

    // Uppercasing both labels makes the comparison ignore case.
    return label1.toUpperCase().compareTo(label2.toUpperCase());
  }

  /**
   * Diese Methode hängt eine Liste an Eintrage an den Adapter an
   *
   * @param entries Liste an Einträge
   */
  @SuppressWarnings("unchecked")
  public void appendItems(List entries){
    // Raw List, so any element type can be added; items only reaches sourceItems if both are the
    // same list.
    items.addAll(entries);
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return items.size();
  }

  @NonNull
  @Override
  public Filter getFilter()
  {
    return new Filter()
    {
      @SuppressWarnings("unchecked")
      @NonNull
      @Override
      protected FilterResults performFiltering(@Nullable CharSequence constraint)
      {
        FilterResults results = new FilterResults();
        List<ExpenseEntry> matches = new ArrayList<>();

        // The snapshot is taken once, from items at the first filter pass.
        if(sourceItems == null)
          sourceItems = new ArrayList<>(items);

        if(constraint == null || constraint.length() == 0){
          results.count = sourceItems.size();
          // An empty constraint returns sourceItems itself, so after publishing it and items are
          // the same object.
          results.values = sourceItems;
        }
        else {
          Locale locale = Locale.getDefault();
          CharSequence lowerConstraint = constraint.toString().toLowerCase(locale);

          for(int i = 0; i < sourceItems.size(); i++){
            ExpenseEntry item = sourceItems.get(i);
            String lowerCaseLabel = item.getCapitalizedLabel().toLowerCase(locale);

            // Substring match on the label lowercased in the default locale.
            if(lowerCaseLabel.contains(lowerConstraint.toString()))
              matches.add(item);
          }

          results.count = matches.size();
          results.values = matches;
        }
        return results;
      }

      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(@Nullable CharSequence constraint, FilterResults results)
      {
        // The cast holds because both result lists are created as ArrayList.
        items = (ArrayList<ExpenseEntry>) results.values;
        notifyDataSetChanged();
      }
    };
  }

  @Override
  public long getItemId(int i){
    // The id equals the position and changes after sorting, removing or filtering.
    return i;
  }

  @NonNull
  @Override
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parentView)
  {
    ExpenseEntry e = items.get(position);
    ViewHolder viewHolder;
    boolean showHeader = true;
    boolean doShow = false;
    String currentDate;

    if(convertView == null){
      viewHolder = new ViewHolder();
      convertView = inflater.inflate(R.layout.list_item_list_transaction, parentView, false);

      viewHolder.titleView = convertView.findViewById(R.id.title);
      viewHolder.headerView = convertView.findViewById(R.id.date_header_view);

      viewHolder.amountView = convertView.findViewById(R.id.price);
      viewHolder.containerView = convertView.findViewById(R.id.item_container);
      viewHolder.subtitleView = convertView.findViewById(R.id.classification);
      viewHolder.dateView = convertView.findViewById(R.id.date);

      convertView.setTag(viewHolder);
    }
    else viewHolder = (ViewHolder) convertView.getTag();

    // Hier wird überwacht ob ein neues Header-Element notwendig ist.
    // Dementsprechend wird ein Header angezeigt oder versteckt
    if(position > 0 && position < getCount()) {
      ExpenseEntry prev = getItem(position - 1);
      String prevDate = prev != null ? prev.formatDisplayDate(context, reportYear) : null;
      currentDate = e.formatDisplayDate(context, reportYear);

      // The header appears when this date differs from the previous row's; position 0 always has
      // one.
      showHeader = !currentDate.equalsIgnoreCase(prevDate);

      String nextDate;
      if(position + 1 < getCount()) {
        ExpenseEntry next = getItem(position + 1);

        nextDate = next != null ? next.formatDisplayDate(context, reportYear): null;

        // The container is visible only when the next row shares the date. A last row after
        // position 0 stays hidden, so for dates A, A, B only row 0 shows it.
        doShow = currentDate.equalsIgnoreCase(nextDate);
      }
    }else{
      currentDate = e.formatDisplayDate(context, reportYear);
      doShow = true;
    }

    // Unlike the checkable variant, the header holds just the date text.
    viewHolder.setHeader(showHeader, currentDate);
    viewHolder.setContainerVisible(doShow);

    viewHolder.dateView.setText(e.getDate());
    viewHolder.subtitleView.setText(e.getShortCategory());
    viewHolder.titleView.setText(e.getCapitalizedLabel());
    NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
    nf.setMaximumFractionDigits(2);
    nf.setMinimumFractionDigits(2);
    // Formatted with exactly two decimals in the default locale, after the currency string.
    viewHolder.amountView.setText(String.format("%s %s", context.getString(R.string.currency), nf.format(e.getAmountValue())));
    // Both branches set a colour, so a recycled row drops green from an earlier entry.
    if(e.getCategory().contains("Einnahm"))
      viewHolder.amountView.setTextColor(context.getResources().getColor(R.color.material_green));
    else viewHolder.amountView.setTextColor(viewHolder.titleView.getTextColors());

    return convertView;
  }


  /**
   * Diese Methode fügr ein Element an die Liste an Elementen an
   *
   * @param e Element
   */
  public void addItem(ExpenseEntry e){
    items.add(e);
    notifyDataSetChanged();
  }

  /**
   * Diese Methode entfernt sämtliche Elemente
   */
  public void clearItems(){
    // getItems returns items itself, so this empties the list; sourceItems is affected only when
    // it is the same object.
    items.removeAll(getItems());
    notifyDataSetChanged();
  }


  /**
   * Diese Methode entfernt ein Element an der gegebenen Position
   */
  public void removeItem(int position){
    // The position refers to the current, possibly filtered, items.
    items.remove(position);
    notifyDataSetChanged();
  }


  /**
   * Diese Methode gibt sämtliche Elemente aus.
   */
  public @NonNull ArrayList<ExpenseEntry> getItems(){
    // Returns the live list; changes made through it do not notify the list view.
    return items;
  }

  @Override
  public ExpenseEntry getItem(int position)
  {
    return items.get(position);
  }

  public void sortByDate(){
    Collections.sort(items, this::compareDates);
    notifyDataSetChanged();
  }

  public void sortByName(){
    Collections.sort(items, TransactionAdapter::compareByName);
    notifyDataSetChanged();
  }


  public void replaceByCode(int code, ExpenseEntry eFound)
  {
    for(int i = 0; i < items.size(); i++){
      // Every entry with this code is replaced, in items and below in sourceItems.
      if(items.get(i).getCode() == code){
        items.set(i, eFound);
      }
    }
    if(sourceItems != null){
      for(int i = 0; i < sourceItems.size(); i++){
        if(sourceItems.get(i).getCode() == code){
          sourceItems.set(i, eFound);
        }
      }
    }
    notifyDataSetChanged();
  }

  static class ViewHolder
  {
    TextView headerView;
    TextView dateView;
    TextView titleView;
    TextView subtitleView;
    TextView amountView;
    LinearLayout containerView;

    /**
     * The text is written only when the header is visible.
     */
    void setHeader(boolean show, String date){
      if(show){
        headerView.setVisibility(View.VISIBLE);
        headerView.setText(date);
      }
      else headerView.setVisibility(View.GONE);
    }

    void setContainerVisible(boolean show){
      if(show)
        containerView.setVisibility(View.VISIBLE);
      else containerView.setVisibility(View.GONE);
    }
  }
}
