/*
 * Binds each UserObject to an item_detail_user row, and tapping a row flips that user's selected
 * flag in place, so the shared list itself records the selection. After each flip the row is
 * rebound to redraw its colour. The whole list is then scanned to decide whether the Create button
 * is shown.
 */
package com.ralvelio.pakchat.User;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvelio.pakchat.R;

import java.util.ArrayList;

/**
 * Lists the accounts found among the contacts. Tapping a row selects or unselects it, and the
 * Create button shows while at least one user is selected.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListViewHolder> {

    private ArrayList<UserObject> userList;
    private Button mCreate;

    public UserListAdapter(ArrayList<UserObject> userList, Button create) {
        this.userList = userList;
        this.mCreate = create;
    }

    @NonNull
    @Override
    public UserListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detail_user, viewGroup, false);
        return new UserListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final UserListViewHolder userViewHolder, int position) {
        // The click handler below captures this user and holder, so a tap changes the object that
        // is bound at that moment.
        final UserObject user = userList.get(position);
        userViewHolder.mName.setText(user.getName());
        userViewHolder.mPhone.setText(user.getPhone());
        // Selected rows are light blue.
        userViewHolder.mLayout.setBackgroundColor(user.getSelected() ? 0xFFBBDEFB : Color.TRANSPARENT);
        userViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user.setSelected(!user.getSelected());
                // getAdapterPosition is read at click time, because the position passed to
                // onBindViewHolder can be out of date by then.
                notifyItemChanged(userViewHolder.getAdapterPosition());

                // Every click rescans all users, so the button disappears again once the last
                // selected user is unselected.
                boolean anySelected = false;
                for (UserObject mUser : userList){
                    anySelected |= mUser.getSelected();
                }
                mCreate.setVisibility(anySelected ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class UserListViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mPhone;
        RelativeLayout mLayout;

        UserListViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mPhone = itemView.findViewById(R.id.phone);
            mLayout = itemView.findViewById(R.id.layout_user_detail);
        }
    }
}
