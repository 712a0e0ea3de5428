/*
 * Lists ContactItem rows showing name and number, one layout per row, and reports the contact of a
 * tapped row to the ItemClickListener set on the adapter. The contacts list is held by reference,
 * so item count and binding read its current contents.
 */
package contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewClickHandler;

import com.lorvetec.common.R;

import java.util.ArrayList;

public class ShareContactAdapter extends RecyclerView.Adapter<ShareContactAdapter.ShareContactViewHolder> {
    /**
     * The listener is read at click time rather than bind time, so it can be set after rows are
     * bound, but it must be set before any row is tapped.
     */
    private ItemClickListener itemClickListener;
    private ArrayList<ContactItem> contacts;
    private LayoutInflater inflater;

    public interface ItemClickListener {
        public void onItemClick(ContactItem contact);
    }

    public class ShareContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView numberView;

        ShareContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.list_item_contact_name);
            numberView = (TextView)itemView.findViewById(R.id.list_item_contact_number);
        }

        /**
         * A new click handler is attached on each bind and captures this contact, so a recycled
         * holder reports the contact it now shows rather than an earlier one.
         */
        void bind(final ContactItem contact) {
            this.nameView.setText(contact.getName());
            this.numberView.setText(contact.getNumber());

            this.itemView.setOnClickListener(new ViewClickHandler() {
                @Override
                public void onClick_try(View view) {
                    itemClickListener.onItemClick(contact);
                }
            });
        }
    }

    public ShareContactAdapter(LayoutInflater inflater, ArrayList<ContactItem> contacts) {
        this.contacts = contacts;
        this.inflater = inflater;
    }

    @Override
    public void onBindViewHolder(ShareContactViewHolder holder, int position) {
        holder.bind(this.getItem(position));
    }

    @Override
    public ShareContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = this.inflater.inflate(R.layout.listitem_share_contact_content, parent, false);
        return new ShareContactViewHolder(view);
    }

    private ContactItem getItem(int position) {
        return this.contacts.get(position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();
    }
}
