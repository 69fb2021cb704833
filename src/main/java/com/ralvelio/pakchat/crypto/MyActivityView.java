/*
 * Declares the calls a presenter makes on this screen, each annotated with a Moxy strategy that
 * sets how the generated state class keeps that call for replay.
 */
package com.ralvelio.pakchat.crypto;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.google.firebase.database.DataSnapshot;

public interface MyActivityView extends MvpView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void clear();

    /**
     * Run once only, so a view that attaches again later does not show the same error a second
     * time.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showError(int id);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setDecryptedString(String s, @NonNull DataSnapshot dataSnapshot);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setEncryptedString(String encryptedString, String messageId);
}
