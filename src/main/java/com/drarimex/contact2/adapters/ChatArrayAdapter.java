/*
 * Shows a list of ChatMessage items in a RecyclerView, picking one of four row layouts from each
 * message's type and filling every row with the sender and message text. setMessages replaces the
 * whole list and redraws all rows.
 */
package com.drarimex.contact2.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarimex.contact2.App;
import com.drarimex.contact2.R;
import com.drarimex.contact2.models.ChatMessage;
import com.drarimex.contact2.ui.ColorHelper;

import java.util.List;

public class ChatArrayAdapter extends RecyclerView.Adapter<ChatArrayAdapter.ViewHolder> {

    /**
     * Held by reference, so changes made to the list elsewhere appear only after a notify call
     * such as the one in setMessages.
     */
    private List<ChatMessage> messages;

    public ChatArrayAdapter(List<ChatMessage> messages) {
        this.messages = messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = null;
        // Types 0 to 3 map to the own, other, info and translation layouts; only type 0 gets its
        // bubble tinted with the app accent colour, once per created holder.
        switch (viewType) {

            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_own, parent, false);
                ColorStateList colorBox = ColorHelper.createColorStateList(App.instance.accentColor);
                view.findViewById(R.id.chat_box_color).setBackgroundTintList(colorBox);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_other, parent, false);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_info, parent, false);
                break;

            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_translation, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The message type returned here is the viewType that onCreateViewHolder switches on.
        return messages.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ChatMessage message = messages.get(position);
        holder.fromView.setText(message.getFrom());
        holder.messageView.setText(message.getMessage());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView fromView;
        TextView messageView;

        /**
         * Every layout must provide tv_from and tv_message, because onBindViewHolder sets text on
         * both without checks.
         */
        ViewHolder(View itemView) {
            super(itemView);

            fromView = itemView.findViewById(R.id.tv_from);
            messageView = itemView.findViewById(R.id.tv_message);
        }
    }

}
