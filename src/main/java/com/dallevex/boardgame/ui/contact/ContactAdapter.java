/*
 * Binds contacts to rows of a RecyclerView built on FooterLoadAdapter, keeping its own list filled
 * by the constructor, setContacts and addContact. Those methods do not notify the view, so callers
 * must call a notify method afterward. Tapping a row's delete button passes the contact's id and
 * nickname to OnContactActionListener through requestDelete, and the adapter removes nothing by
 * itself. The caller later drops the row with removeContact, which does notify the view. Tapping
 * the row body opens a RongIM private chat with that contact.
 */
package com.dallevex.boardgame.ui.contact;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.entity.contact.ContactInfo;
import com.dallevex.boardgame.ui.widget.FooterLoadAdapter;
import com.jy.base.util.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends FooterLoadAdapter {

    /**
     * Receives the userId and nickname of the contact whose delete button was tapped. Deciding
     * whether to remove it, and calling removeContact, is left to the implementer.
     */
    public interface OnContactActionListener {
        void onContactAction(long userId, String nick);
    }

    private List<ContactInfo> contacts = new ArrayList<>();
    private final Activity activity;
    private OnContactActionListener listener;

    public ContactAdapter(Activity activity, List<ContactInfo> items, OnContactActionListener listener) {
        super(activity);
        this.activity = activity;
        if (items != null) {
            contacts.addAll(items);
        }
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null holder from the base adapter means it does not handle this viewType, so a contact
        // row is inflated instead.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder == null) {
            View view = inflater.inflate(R.layout.contact_item, parent, false);
            return new ContactViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns early when the base adapter has already bound this position itself.
        if (bindFooter(holder, position)) {
            return;
        }

        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        // Positions that get this far index straight into contacts, so contact rows come first and
        // any rows the base adapter adds come after them.
        ContactInfo contact = contacts.get(position);
        if (contact != null && !TextUtils.isEmpty(contact.avatarUrl)) {
            ImageLoader.loadCroppedImage(activity, contact.avatarUrl, viewHolder.avatarView, R.drawable.card_load_error, R.drawable.card_load_error);
        } else {
            // Clearing the image stops a recycled row from keeping the previous contact's avatar.
            // Setting the name to "" below does the same for the text.
            viewHolder.avatarView.setImageBitmap(null);
        }
        if (!TextUtils.isEmpty(contact.nickName)) {
            viewHolder.nameView.setText(contact.nickName);
        } else {
            viewHolder.nameView.setText("");
        }

        if (!TextUtils.isEmpty(contact.signature)) {
            viewHolder.signatureView.setText(contact.signature);
        } else {
            viewHolder.signatureView.setText(R.string.user_default_desc);
        }

    }

    @Override
    public int getItemCount() {
        // An empty list reports 0, so the base adapter's extra rows are hidden too. For example, 5
        // contacts and a base count of 1 give 6.
        if (contacts == null || contacts.size() == 0) {
            return 0;
        } else {
            return contacts.size() + super.getItemCount();
        }


    }

    public void setContacts(List<ContactInfo> contacts) {
        this.contacts.clear();
        if (contacts != null && contacts.size() > 0) {
            this.contacts.addAll(contacts);
        }
    }

    public void addContact(ContactInfo contact) {
        if (contact != null) {
            contacts.add(contact);
        }
    }

    /**
     * position comes from getAdapterPosition at click time, so it follows moves and removals made
     * since the row was bound.
     */
    public void requestDelete(int position) {
        // A holder that is detached or being removed reports -1; it has no contact to delete.
        if (position < 0) {
            return;
        }
        ContactInfo contactInfo = contacts.get(position);
        if (listener != null && contactInfo != null) {
            listener.onContactAction(contactInfo.userId, contactInfo.nickName);
        }

    }

    /**
     * Only the first contact with a matching userId is removed, and the loop returns at once, so
     * the cached count is never reused after the list shrinks. Removing B from [A, B, C] calls
     * notifyItemRemoved(1). Removing the last contact makes getItemCount 0, which also hides the
     * base rows, so the whole data set is refreshed instead.
     */
    public void removeContact(long userId) {
        for (int i = 0, count = contacts.size(); i < count; i++) {
            ContactInfo c = contacts.get(i);
            if (c != null && c.userId == userId) {
                contacts.remove(i);
                if (getItemCount() == 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(i);
                }
                return;
            }
        }

    }

    public class ContactViewHolder extends EmptyViewHolder {
        public View itemView;
        public View mainLayout;
        public ImageView avatarView;
        public TextView nameView;
        public TextView signatureView;
        public View deleteButton;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mainLayout = itemView.findViewById(R.id.main);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            signatureView = (TextView) itemView.findViewById(R.id.tv_signature);
            deleteButton = itemView.findViewById(R.id.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the button is tapped, not when the row is bound.
                    requestDelete(getAdapterPosition());
                }
            });
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RongIM.getInstance() != null) {
                        int position = getAdapterPosition();
                        // Rejects -1 and any position past the contact rows, such as a
                        // base-adapter row, before indexing into contacts.
                        if (position > -1 && contacts != null && contacts.size() > 0 && position < contacts.size()) {
                            ContactInfo contact = contacts.get(position);
                            if (contact != null) {
                                // The numeric userId is passed as a string because it serves as
                                // the chat target id.
                                RongIM.getInstance().startPrivateChat(activity, String.valueOf(contact.userId), contact.nickName);
                            }
                        }
                    }
                }
            });
        }
    }
}
