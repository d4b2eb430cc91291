/*
 * Base for content providers that tests register in place of the phone's own. It reports itself
 * ready at once and answers every write and type request with null or zero rows, leaving only
 * query to the subclass.
 */
package com.jaldaren.r485.mapsr485companion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A phone provider that a test plays: it only answers queries. */
public abstract class QueryOnlyProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
