/*
 * Binds each file path in the caller's list to a thumbnail and a delete button in a RecyclerView.
 * The list is held by reference, so the caller's changes appear once it calls refresh. Each bind
 * decodes a reduced image for paths not ending in "pdf" and otherwise falls back to a platform
 * icon; taps on either view go to the registered listeners with the holder's current position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import at.app.aas.taxAtHome.R;

/**
 * Shows the receipts attached to an entry, one thumbnail per file path, each with a delete button.
 * The list is the caller's own: it changes it in place and calls refresh.
 */
public class ReceiptListAdapter extends RecyclerView.Adapter<ReceiptListAdapter.ViewHolder> {

    public interface OnReceiptClickListener {
        void onReceiptClick(View view, int position);
    }

    public interface OnReceiptDeleteListener {
        void onReceiptDelete(View view, int position);
    }

    private final Context context;
    /**
     * The caller's own list, not a copy; getCount, getPath and getItemCount all read it directly.
     */
    private final ArrayList<String> paths;
    private OnReceiptClickListener clickListener;
    private OnReceiptDeleteListener deleteListener;

    public ReceiptListAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnReceiptClickListener(OnReceiptClickListener listener) {
        clickListener = listener;
    }

    public void setOnReceiptDeleteListener(OnReceiptDeleteListener listener) {
        deleteListener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getCount() {
        return paths.size();
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_receipt, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = paths.get(position);
        Bitmap thumbnail = null;
        // The check is on the path's ending and is case-sensitive, so only lower-case "pdf"
        // endings skip decoding and get the agenda icon.
        if (!path.endsWith("pdf")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes every eighth pixel in each direction: a 4000 x 3000 photo becomes 500 x 375,
            // a sixty-fourth of the pixels.
            options.inSampleSize = 8;
            try (InputStream in = new FileInputStream(path)) {
                thumbnail = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // A file that cannot be opened or read shows the gallery icon.
                thumbnail = null;
            }
        }
        // decodeStream also returns null for data it cannot decode, which lands in the icon branch
        // too.
        if (thumbnail != null) {
            holder.image.setImageBitmap(thumbnail);
        } else {
            holder.image.setImageResource(path.endsWith("pdf") ? android.R.drawable.ic_menu_agenda : android.R.drawable.ic_menu_gallery);
        }
        // The listener fields are read at tap time, so listeners set after binding still work;
        // getAdapterPosition gives the row's current index, which is -1 (NO_POSITION) once the row
        // has been removed.
        holder.image.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onReceiptClick(v, holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onReceiptDelete(v, holder.getAdapterPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageButton delete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.receiptImage);
            delete = itemView.findViewById(R.id.receiptDelete);
        }
    }
}
