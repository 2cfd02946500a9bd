package com.evnonor.bsyq.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Host set-up: the media store of the phones the app was made for, where an app may name the
 * file (_data) of a new row; Robolectric's own media provider refuses _data as Android 10+ does.
 * Rows that name their file are kept here; everything else is handed on to Robolectric's provider.
 */
public class LegacyMediaStore extends ContentProvider {
    private final ContentProvider phone;
    private final Map<Uri, String> files = new HashMap<>();
    /** ids far above the ones Robolectric's provider gives */
    private long next = 1000000;

    public LegacyMediaStore(ContentProvider phone) {
        this.phone = phone;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri u) { return files.containsKey(u) ? "image/jpeg" : phone.getType(u); }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return phone.update(u, v, s, a); }

    @Override
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        return phone.query(u, p, s, a, o);
    }

    @Override
    public Cursor query(Uri u, String[] p, Bundle args, CancellationSignal cancel) {
        return phone.query(u, p, args, cancel);
    }

    @Override
    public Uri insert(Uri u, ContentValues v) {
        if (!v.containsKey(MediaStore.MediaColumns.DATA)) return phone.insert(u, v);
        Uri row = ContentUris.withAppendedId(u, next++);
        files.put(row, v.getAsString(MediaStore.MediaColumns.DATA));
        return row;
    }

    /** Rows named by their file (_data=?) are deleted here. */
    @Override
    public int delete(Uri u, String s, String[] a) {
        if (s == null || !s.startsWith(MediaStore.MediaColumns.DATA)) return phone.delete(u, s, a);
        int before = files.size();
        files.values().removeIf(a[0]::equals);
        return before - files.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
        if (!files.containsKey(u)) return phone.openFile(u, mode);
        return ParcelFileDescriptor.open(new File(files.get(u)), ParcelFileDescriptor.parseMode(mode));
    }
}
