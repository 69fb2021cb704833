/*
 * Binds each MessageObject of the owner's list to an item_message row, always filling in the name
 * and the text. The picture view is shown only when the message has at least one media URL. In
 * that case Picasso loads just the first URL and falls back to the launcher icon if the load
 * fails.
 */
package com.ralvelio.pakchat.Chat;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelio.pakchat.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists a chat's messages: the sender's name, the decrypted text and the message's picture.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private ArrayList<MessageObject> messageList;

    /**
     * Keeps the caller's list itself, not a copy. The owner adds messages to it and then notifies
     * this adapter, and getItemCount reads its current size.
     */
    public MessageAdapter(ArrayList<MessageObject> messageList) {
        this.messageList = messageList;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message, viewGroup, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder messageViewHolder, int position) {
        MessageObject message = messageList.get(position);
        messageViewHolder.mName.setText(message.getName());
        messageViewHolder.mMessage.setText(message.getMessage());
        // Rows are recycled, so the picture has to be hidden explicitly here. Otherwise a row
        // without media could keep the image of a message bound to it earlier.
        if (message.getMediaUrlList().isEmpty()) {
            messageViewHolder.mMedia.setVisibility(View.GONE);
        } else {
            messageViewHolder.mMedia.setVisibility(View.VISIBLE);
            Picasso.with(messageViewHolder.mMedia.getContext()).load(message.getMediaUrlList().get(0))
                    .error(R.mipmap.ic_launcher).into(messageViewHolder.mMedia);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mMessage;
        ImageView mMedia;

        MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.messageName);
            mMessage = itemView.findViewById(R.id.messageText);
            mMedia = itemView.findViewById(R.id.messageMedia);
        }
    }
}
