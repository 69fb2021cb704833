/*
 * RecyclerView adapter that lists the members of one chat, given as UserObjects, with the chat id
 * in key. Each bind shows the name and phone and looks the name up in device contacts when only
 * the number is known. It also reads the chat's admin uid once from admin/<key>/user. When the
 * signed-in user is that admin, the row becomes clickable and opens a two-item permission dialog.
 * The dialog's ticks are restored from and saved to SharedPreferences named by the member's uid,
 * and on Done they are turned into boolean writes under chat/<key>/info/permission/<uid>.
 */
package com.ralvelio.pakchat.User;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralvelio.pakchat.R;

import java.util.ArrayList;

public class UserDetailAdapter extends RecyclerView.Adapter<UserDetailAdapter.UserDetailViewHolder> {

    private ArrayList<UserObject> userList;
    private Context mContext;
    private AlertDialog.Builder builder;
    private int itemCount;
    /**
     * Raised by any tick or untick in a dialog; on Done it decides whether unticked items are
     * written as true.
     */
    private boolean isChanged = false;
    /**
     * One tick state shared by all rows; its length of two sets itemCount, and load replaces it
     * with the clicked member's saved state each time a dialog opens.
     */
    private boolean[] checkeditems = {false, false};
    private Dialog dialog;
    private String key;

    public UserDetailAdapter(ArrayList<UserObject> userList, Context context, String key) {
        this.userList = userList;
        this.mContext = context;
        this.key = key;
    }

    @NonNull
    @Override
    public UserDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the XML root's layout params are dropped; the params below
        // make each row fill the list's width and wrap its height.
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detail_user, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return new UserDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserDetailViewHolder userViewHolder, int position) {


        userViewHolder.mName.setText(userList.get(position).getName());
        // A name equal to the phone number means no display name is known, so the device contacts
        // are searched for one, and the number shows until one is found.
        if (userList.get(position).getName().equals(userList.get(position).getPhone())){
            getContactList(userViewHolder, userList.get(position).getName(), mContext);
        }
        userViewHolder.mPhone.setText(userList.get(position).getPhone());

        // chat/<key>/info is passed on so the dialog can write permissions there, while
        // admin/<key>/user holds the admin's uid.
        final DatabaseReference chatInfoDb = FirebaseDatabase.getInstance().getReference().child("chat").child(key).child("info");
        //getting admin's user id
        final DatabaseReference adminDb = FirebaseDatabase.getInstance().getReference().child("admin").child(key).child("user");
        // The admin is read once for each bind.
        getAdmin(adminDb,userViewHolder, position, chatInfoDb);





    }

    private void getAdmin(DatabaseReference adminDb, UserDetailViewHolder userViewHolder, int position, DatabaseReference chatInfoDb) {

        adminDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A missing admin node leaves adminName empty; the dialog is wired to the row only
                // when the signed-in uid matches the stored one.
                String adminName = "";
                if (dataSnapshot.getValue() != null)
                    adminName = dataSnapshot.getValue().toString();
                // A signed-in user is needed here, since the result of getUid is dereferenced.
                if (FirebaseAuth.getInstance().getUid().equals(adminName)) {
                    allowDialog(userViewHolder, position, chatInfoDb);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void allowDialog(UserDetailViewHolder userViewHolder, final int position, final DatabaseReference chatInfoDb) {
        userViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission string array supplies the labels; index 0 is written as
                // send_Pic_from_camera and index 1 as send_Pic_from_gallery, so the array's order
                // must match.
                final String[] listItems = view.getResources().getStringArray(R.array.permission);
                // Holds the Integer indexes of ticked items, seeded from the saved state so an
                // untouched dialog keeps them on Done.
                final ArrayList itemsSelected = new ArrayList();

                builder = new AlertDialog.Builder(mContext);

                builder.setTitle("Give Permissions : ");
                itemCount = checkeditems.length;
                // Restores this member's last saved ticks, stored per uid, as selected items.
                checkeditems = load(userList.get(position).getUid(),itemCount);
                for (int i = 0; i < itemCount; i++) {
                    if (checkeditems[i]) {
                        itemsSelected.add(i);
                    }
                }


                builder.setMultiChoiceItems(listItems, checkeditems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {

                                if (isChecked) {
                                    itemsSelected.add(which);
                                    checkeditems[which]= true;
                                    isChanged = true;                                }
                                else if (itemsSelected.contains(which)) {
                                    // Integer.valueOf makes this a remove by value; a plain int
                                    // would remove by position and could drop the wrong entry or
                                    // throw.
                                    itemsSelected.remove(Integer.valueOf(which));
                                    isChanged = true;
                                }
                            }
                        }).setPositiveButton("Done!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // A ticked item is written as false, which revokes it. An unticked item is
                        // written as true when something changed. Example: tick only gallery gives
                        // gallery=false and camera=true.
                        int len = itemsSelected.size();
                        // For each item index i, the inner loop checks whether i is in
                        // itemsSelected. A match writes false and marks checkeditems, while no
                        // match leaves isRemove true for the true write below.
                        for (int i=0;i<itemCount;i++) {
                            boolean isRemove = true;
                            for (int j = 0; j < len; j++) {
                                int n = (int) itemsSelected.get(j);
                                if(i == n){
                                    if (n == 0){
                                        chatInfoDb.child("permission").child(userList.get(position).getUid()).
                                                child("send_Pic_from_camera").setValue(false);
                                    }
                                    else if (n == 1) {
                                        chatInfoDb.child("permission").child(userList.get(position).getUid()).
                                                child("send_Pic_from_gallery").setValue(false);
                                    }
                                    checkeditems[n] = true;
                                    isRemove = false;
                                }
                            }
                            if (isRemove){
                                if (isChanged){
                                    if (i == 0) {
                                        chatInfoDb.child("permission").child(userList.get(position).getUid()).
                                                child("send_Pic_from_camera").setValue(true);
                                    }
                                    else if (i == 1) {
                                        chatInfoDb.child("permission").child(userList.get(position).getUid()).
                                                child("send_Pic_from_gallery").setValue(true);
                                    }

                                }
                            }
                        }
                        // Saving the ticks makes the next dialog for this member open in the same
                        // state; Cancel skips this, so the saved state stays as it was.
                        save(userList.get(position).getUid(), checkeditems);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });

                dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Each member gets their own preferences file, named by the uid passed as key, with one
     * boolean per item under "0", "1" and so on.
     */
    private void save(String key, boolean[] checkitems) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for(Integer i = 0; i < checkitems.length; i++) {
            editor.putBoolean(i.toString(), checkitems[i]);
        }
        editor.apply();
    }
    /**
     * Keys never saved read as false, so a member's first dialog opens with nothing ticked.
     */
    private boolean[] load (String key, int itemCount){


        SharedPreferences sharedPreferences = mContext.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        boolean[] items = new boolean[itemCount];
        for (Integer i = 0; i < itemCount; i++){
            items[i] = sharedPreferences.getBoolean(i.toString(),false);
        }
        return items;
    }


    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Caches the name, the phone and the clickable row layout of one item so binds skip repeated
     * view lookups.
     */
    class UserDetailViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mPhone;
        RelativeLayout mLayout;

        UserDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mPhone = itemView.findViewById(R.id.phone);
            mLayout = itemView.findViewById(R.id.layout_user_detail);
        }
    }

    ArrayList<UserObject> contactList;
    private void getContactList(UserDetailViewHolder userViewHolder, String value,
                                Context mContext) {

        contactList = new ArrayList<>();
        // Reads every phone row on the device, once for each bind of a row whose name is its
        // number.
        Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null,null);

        try {
            // All rows are scanned with no early exit, so when several rows match, the last one's
            // display name wins.
            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Strips spaces, dashes and parentheses so formatted numbers compare with the
                // stored ones; for example "(012) 3-45" becomes "012345" here, then "+9212345"
                // below.
                phone = phone.replace(" ","").replace("-","").
                        replace("(","").replace(")","");

                // numbers without a country code are taken as local ones, without a trunk 0
                if (!String.valueOf(phone.charAt(0)).equals("+"))
                    phone = "+92" + phone.replaceFirst("^0", "");

                if (phone.equals(value))
                    userViewHolder.mName.setText(name);
            }
        } finally {
            // Closing in finally frees the cursor even if reading a row throws.
            phones.close();
        }
    }


}
