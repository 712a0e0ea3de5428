package filter;

import android.content.Context;

import java.util.ArrayList;

import model.PhotoItem;

/**
 * Chooses which of a record's attachments the gallery shows.
 */
public interface AdjunctFilter {
    ArrayList<PhotoItem> filter(Context context, String tableName, String guid, ArrayList<PhotoItem> items);
}
