/*
 * Records each call on MyActivityView as a command object and forwards it to every attached view,
 * so that a view attached later can be brought up to date by replaying the saved commands. Each
 * method follows one order: build the command, pass it to mViewCommands.beforeApply, call each
 * attached view, then call afterApply. The nested command classes hold the call's arguments and
 * name the strategy that decides how long the command stays queued.
 */
package com.ralvelio.pakchat.crypto;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.google.firebase.database.DataSnapshot;

import java.util.Iterator;

public class MyActivityView$$State extends MvpViewState<MyActivityView> implements MyActivityView {
    @Override
    public void showError(int resId) {
        ShowErrorCommand showErrorCommand = new MyActivityView$$State.ShowErrorCommand(resId);
        // beforeApply runs before the attached views are checked, so the command is queued even
        // when no view is attached; afterApply runs only inside the if, so with no view attached
        // the error stays queued and reaches the next view that attaches.
        this.mViewCommands.beforeApply(showErrorCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MyActivityView view = (MyActivityView)iterator.next();
                view.showError(resId);
            }

            this.mViewCommands.afterApply(showErrorCommand);
        }

    }
    public void setEncryptedString(String encryptedString, String messageId) {
        // Under AddToEndSingleStrategy a new call replaces the earlier queued command of this
        // kind, so only the latest encryptedString and messageId pair is replayed.
        SetEncryptedStringCommand setEncryptedStringCommand = new MyActivityView$$State.SetEncryptedStringCommand(encryptedString, messageId);
        this.mViewCommands.beforeApply(setEncryptedStringCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MyActivityView view = (MyActivityView)iterator.next();
                view.setEncryptedString(encryptedString, messageId);
            }

            this.mViewCommands.afterApply(setEncryptedStringCommand);
        }
    }
    @Override
    public void setDecryptedString(String s, @NonNull DataSnapshot dataSnapshot) {
        // The snapshot is held by reference in the queued command until a later setDecryptedString
        // call replaces it.
        SetDecryptedStringCommand setDecryptedStringCommand = new SetDecryptedStringCommand(s, dataSnapshot);
        this.mViewCommands.beforeApply(setDecryptedStringCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while (iterator.hasNext()) {
                MyActivityView view = (MyActivityView) iterator.next();
                view.setDecryptedString(s, dataSnapshot);
            }
            this.mViewCommands.afterApply(setDecryptedStringCommand);
        }
    }
    public void clear() {
        // Only an earlier clear is replaced; any queued set commands stay ahead of it, so a replay
        // runs them first and then clear.
        ClearCommand clearCommand = new ClearCommand();
        this.mViewCommands.beforeApply(clearCommand);
        if(this.mViews != null && !this.mViews.isEmpty()) {
            Iterator iterator = this.mViews.iterator();

            while(iterator.hasNext()) {
                MyActivityView view = (MyActivityView)iterator.next();
                view.clear();
            }

            this.mViewCommands.afterApply(clearCommand);
        }
    }

    public class ShowErrorCommand extends ViewCommand<MyActivityView> {
        public final int resId;

        ShowErrorCommand(int resId) {
            // The tag and strategy class are what the command queue uses: a one-execution command
            // is dropped once it has been applied to the attached views.
            super("showError", OneExecutionStateStrategy.class);
            this.resId = resId;
        }

        public void apply(MyActivityView view) {
            view.showError(this.resId);
        }
    }

    public class SetEncryptedStringCommand extends ViewCommand<MyActivityView> {
        public final String encryptedString;
        public final String messageId;

        SetEncryptedStringCommand(String encryptedString, String messageId) {
            super("setEncryptedString", AddToEndSingleStrategy.class);
            this.encryptedString = encryptedString;
            this.messageId = messageId;
        }

        /**
         * Called when queued commands are replayed to a newly attached view, passing the arguments
         * stored at construction.
         */
        public void apply(MyActivityView view) {
            view.setEncryptedString(this.encryptedString, this.messageId);
        }
    }

    public class SetDecryptedStringCommand extends ViewCommand<MyActivityView> {
        public final String decryptedString;
        public final DataSnapshot dataSnapshot;

        SetDecryptedStringCommand(String decryptedString, @NonNull DataSnapshot dataSnapshot) {
            super("setDecryptedString", AddToEndSingleStrategy.class);
            this.decryptedString = decryptedString;
            this.dataSnapshot = dataSnapshot;
        }

        public void apply(MyActivityView view) {
            view.setDecryptedString(this.decryptedString, this.dataSnapshot);
        }
    }

    public class ClearCommand extends ViewCommand<MyActivityView> {
        ClearCommand() {
            super("clear", AddToEndSingleStrategy.class);
        }

        public void apply(MyActivityView view) {
            view.clear();
        }
    }
}
