package com.ralvelio.pakchat.crypto;

import android.util.Base64;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.google.firebase.database.DataSnapshot;
import com.ralvelio.pakchat.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the chat's messages before they are stored and decrypts them for the view. The AES key
 * is derived from the chat's id, so that every member reads what the others wrote. A stored text
 * is Base64 of a random 12-byte IV followed by the AES/GCM cipher text.
 */
@InjectViewState(value = MyActivityView$$State.class)
public class MyActivityPresenter extends MvpPresenter<MyActivityView> {

    private static final int IV_LENGTH = 12;

    private SecretKeySpec mKey;

    public void setChatId(String chatId) {
        try {
            mKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(chatId.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void encrypt(String text, String messageId) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] stored = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
            getViewState().setEncryptedString(Base64.encodeToString(stored, Base64.NO_WRAP), messageId);
            getViewState().clear();
        } catch (GeneralSecurityException e) {
            getViewState().showError(R.string.encrypt_error);
        }
    }

    /** Decrypts the "message" child of a stored message. */
    public void decrypt(DataSnapshot dataSnapshot) {
        try {
            byte[] stored = Base64.decode(String.valueOf(dataSnapshot.child("message").getValue()), Base64.NO_WRAP);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(stored, IV_LENGTH));
            String text = new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH),
                    StandardCharsets.UTF_8);
            getViewState().setDecryptedString(text, dataSnapshot);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Not Base64, too short, or not sealed with this chat's key.
            getViewState().showError(R.string.decrypt_error);
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, mKey, new GCMParameterSpec(128, iv));
        return cipher;
    }
}
