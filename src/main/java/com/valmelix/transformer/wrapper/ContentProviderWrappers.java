/*
 * Routes content-provider calls made through ContentResolver, ContentProviderClient and
 * AsyncQueryHandler to internal providers. Most operations follow the same steps: check the
 * external authority with AppStorage.isAuthorityAllowed, rewrite the selection with
 * FPAccount.transformSelection, clean row values with sanitizeValues, map the URI with
 * ForgeUtils.toInternalUri, and then call the real API. The public resolver and client methods are
 * thin entry points into shared *Internal helpers, which take a resolver or a client with the
 * other left null. A refused authority is handled differently by each operation: it may throw,
 * return 0 or null, return an empty cursor, or skip the call. Several client file, type and
 * canonicalize methods only map the URI and do not check the authority.
 */
package com.valmelix.transformer.wrapper;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Size;

import com.valmelix.FPAccount;
import com.valmelix.ForgeUtils;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.annotations.AssumeExternal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Wrappers for ContentResolver, ContentProviderClient and AsyncQueryHandler.
 */
public final class ContentProviderWrappers {
    private static final String TAG = "ContentProviderWrappers";

    /**
     * Transform external content values to internal version.
     * This is specifically for data going into Providers.
     *
     * @param authority authority of internal database.
     * @param values source values that need to transform.
     * @return transformed values, or null if source is null or was dropped.
     */
    public static ContentValues sanitizeValues(String authority, ContentValues values) {
        // A null row is returned as null before any authority-specific step runs.
        if (values == null) {
            return null;
        }

        // The contacts step runs before the account transform and can return null, which marks the
        // row as dropped.
        if (ForgeUtils.isContactsAuthority(authority)) {
            values = ContactsContractWrappers.sanitizeValues(values);
        }

        // A row dropped by the contacts step stays null; every other row, for any authority, goes
        // through FPAccount.transformValues.
        return values == null ? null : FPAccount.transformValues(values);
    }

    /**
     * Same as sanitizeValues, but for arrays.
     */
    public static ContentValues[] sanitizeValuesArray(String authority, ContentValues[] values) {
        // A null array is returned as null, not as an empty array, so bulk inserts pass null on to
        // the provider.
        if (values == null) {
            return null;
        }

        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        // Each row goes through sanitizeValues, so null entries and rows dropped there are left
        // out. For example, 3 rows with one dropped by the contacts step give an array of length
        // 2.
        for (ContentValues value : values) {
            ContentValues result = sanitizeValues(authority, value);
            if (result != null) {
                list.add(result);
            }
        }

        // The array is sized to the rows that were kept, so the result is a zero-length array when
        // every row was dropped.
        ContentValues[] array = new ContentValues[list.size()];
        if (list.size() > 0) {
            list.toArray(array);
        }
        return array;
    }

    /**
     * This is a mixer for both ContentResolver and ContentProviderClient, call based specifically
     * upon value of input params.
     * @param resolver if != null, then client should be null.
     * @param client if != null, then resolver should be null.
     * @param uri target URI.
     * @return deleted rows.
     */
    @edu.umd.cs.findbugs.annotations.SuppressFBWarnings(value = "NP_LOAD_OF_KNOWN_NULL_VALUE", justification = "Common code that will always have one parameter as null")
    private static int deleteInternal(ContentResolver resolver, ContentProviderClient client, Uri uri,
            String selection, String[] selectionArgs) throws RemoteException {
        // The allowlist check uses the caller's external authority, before the URI is mapped to
        // its internal form.
        String authority = uri.getAuthority();
        if (!AppStorage.isAuthorityAllowed(authority)) {
            // A refused MediaStore URI reports 0 deleted rows instead of failing. Any other
            // refused authority throws IllegalArgumentException, which the catch blocks for
            // RemoteException do not handle.
            if (MediaStore.AUTHORITY.equals(authority)) {
                // todo: check the condition
                return 0;
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        // The selection is rewritten together with its arguments. A null selection stays null and
        // is passed on unchanged.
        selection = (selection == null ? null : FPAccount.transformSelection(selection, selectionArgs));

        Uri internalUri = ForgeUtils.toInternalUri(uri);

        // If both resolver and client are given, the resolver is used; the asserts only run when
        // assertions are enabled. If both are null, 0 is returned.
        if (resolver != null) {
            assert (client == null);
            return resolver.delete(internalUri, selection, selectionArgs);
        } else if (client != null) {
            assert (resolver == null);
            return client.delete(internalUri, selection, selectionArgs);
        }

        return 0;
    }

    /**
     * This is a mixer for both ContentResolver and ContentProviderClient, call based specifically
     * upon value of input params.
     * @param resolver if != null, then client should be null.
     * @param client if != null, then resolver should be null.
     * @return URI of the inserted row.
     */
    @edu.umd.cs.findbugs.annotations.SuppressFBWarnings(value = "NP_LOAD_OF_KNOWN_NULL_VALUE", justification = "Common code that will always have one parameter as null")
    public static Uri insertInternal(ContentResolver resolver, ContentProviderClient client,
            Uri uri, ContentValues values) throws RemoteException {
        // Insert applies the same authority gate as delete, but returns null rather than 0 for a
        // refused MediaStore URI.
        String authority = uri.getAuthority();
        if (!AppStorage.isAuthorityAllowed(authority)) {
            if (MediaStore.AUTHORITY.equals(authority)) {
                // todo: check the condition
                return null;
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        // If sanitizing drops the row, nothing is inserted and null is returned.
        ContentValues sanitized = sanitizeValues(uri.getAuthority(), values);
        // A null input is not treated as dropped: it reaches the provider as null. Only a non-null
        // row that sanitizing turns into null skips the insert.
        if (values != null && sanitized == null) {
            return null;
        }
        values = sanitized;

        Uri internalUri = ForgeUtils.toInternalUri(uri);

        if (resolver != null) {
            assert (client == null);
            return resolver.insert(internalUri, values);
        } else if (client != null) {
            assert (resolver == null);
            return client.insert(internalUri, values);
        }

        // Reached only when both resolver and client are null.
        return null;
    }

    /**
     * This is a mixer for both ContentResolver and ContentProviderClient, call based specifically
     * upon value of input params.
     * @param resolver if != null, then client should be null.
     * @param client if != null, then resolver should be null.
     * @return updated rows.
     */
    @edu.umd.cs.findbugs.annotations.SuppressFBWarnings(value = "NP_LOAD_OF_KNOWN_NULL_VALUE", justification = "Common code that will always have one parameter as null")
    public static int updateInternal(ContentResolver resolver, ContentProviderClient client,
            Uri uri, ContentValues values, String selection, String[] selectionArgs) throws RemoteException {
        // Update applies the same authority gate as delete, including 0 for a refused MediaStore
        // URI.
        String authority = uri.getAuthority();
        if (!AppStorage.isAuthorityAllowed(authority)) {
            if (MediaStore.AUTHORITY.equals(authority)) {
                // todo: check the condition
                return 0;
            } else {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        // Unlike insert, a row dropped by sanitizing is not skipped here. The update still runs,
        // with null values.
        values = sanitizeValues(uri.getAuthority(), values);

        selection = (selection == null ? null : FPAccount.transformSelection(selection, selectionArgs));

        Uri internalUri = ForgeUtils.toInternalUri(uri);

        if (resolver != null) {
            assert (client == null);
            return resolver.update(internalUri, values, selection, selectionArgs);
        } else if (client != null) {
            assert (resolver == null);
            return client.update(internalUri, values, selection, selectionArgs);
        }

        return 0;
    }

    /**
     * This is a mixer for both ContentResolver and ContentProviderClient, call based specifically
     * upon value of input params.
     * @param resolver if != null, then client should be null.
     * @param client if != null, then resolver should be null.
     * @return queried cursor
     */
    @edu.umd.cs.findbugs.annotations.SuppressFBWarnings(value = "NP_LOAD_OF_KNOWN_NULL_VALUE", justification = "Common code that will always have one parameter as null")
    public static Cursor queryInternal(ContentResolver resolver, ContentProviderClient client,
            Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal signal) throws RemoteException {
        // Query never throws for a refused authority, MediaStore included. It logs a warning and
        // returns a cursor with no columns and no rows.
        String authority = uri.getAuthority();
        if (!AppStorage.isAuthorityAllowed(authority)) {
            Logger.w("ContentProviderWrappers", "Provider is out of green zone, return empty cursor");
            return new MatrixCursor(new String[0]);
        }

        selection = (selection == null ? null : FPAccount.transformSelection(selection, selectionArgs));

        Uri internalUri = ForgeUtils.toInternalUri(uri);

        if (resolver != null) {
            assert (client == null);
            return resolver.query(internalUri, projection, selection, selectionArgs, sortOrder, signal);
        } else if (client != null) {
            assert (resolver == null);
            return client.query(internalUri, projection, selection, selectionArgs, sortOrder, signal);
        }

        // Reached only when both resolver and client are null.
        return null;
    }

    public static Cursor query(ContentResolver resolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Same as querySafe with no cancellation signal.
        return querySafe(resolver, uri, projection, selection, selectionArgs, sortOrder, null);
    }

    public static Cursor querySafe(ContentResolver resolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        try {
            // Only RemoteException is turned into an empty cursor. Other exceptions from the
            // resolver propagate to the caller.
            return queryInternal(resolver, null, uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } catch (RemoteException e) {
            Logger.w("ContentProviderWrappers", "Return empty cursor, exception happened:", e);
            return new MatrixCursor(new String[0]);
        }
    }

    public static int delete(ContentResolver resolver, Uri uri, String selection,
            String[] selectionArgs) {
        try {
            // RemoteException becomes 0 deleted rows. IllegalArgumentException for a refused
            // authority still propagates.
            return deleteInternal(resolver, null, uri, selection, selectionArgs);
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static Uri insert(ContentResolver resolver, Uri uri, ContentValues initialValues) {
        try {
            // RemoteException becomes a null URI. IllegalArgumentException for a refused authority
            // still propagates.
            return insertInternal(resolver, null, uri, initialValues);
        } catch (RemoteException e) {
            return null;
        }
    }

    public static int update(ContentResolver resolver, Uri uri, ContentValues values,
            String where, String[] selectionArgs) {
        try {
            // RemoteException becomes 0 updated rows. IllegalArgumentException for a refused
            // authority still propagates.
            return updateInternal(resolver, null, uri, values, where, selectionArgs);
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static ContentProviderResult[] applyBatch(ContentResolver resolver, String authority,
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException, RemoteException {
        // Reject Batch Operation if authority is not in whitelist
        if (!AppStorage.isAuthorityAllowed(authority)) {
            throw new IllegalArgumentException("Unknown authority " + authority);
        }

        // Only the authority is mapped. The operations list is passed as given, with its own URIs,
        // values and selections unchanged.
        return resolver.applyBatch(ForgeUtils.toInternalAuthority(authority), operations);
    }

    public static int bulkInsert(ContentResolver resolver, Uri url, ContentValues[] values) {
        // Reject Batch Operation if authority is not in whitelist
        if (!AppStorage.isAuthorityAllowed(url.getAuthority())) {
            // The resolver path throws for a refused authority, while bulkInsertClient returns 0
            // instead.
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        // The count the provider returns covers only the rows kept by sanitizing, so it can be
        // smaller than the caller's array length.
        values = sanitizeValuesArray(url.getAuthority(), values);

        return resolver.bulkInsert(ForgeUtils.toInternalUri(url), values);
    }

    public static Bundle call(ContentResolver resolver, Uri uri, String method, String arg, Bundle extras) {
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Only the URI is mapped. The method name, arg and extras reach the provider unchanged.
        return resolver.call(ForgeUtils.toInternalUri(uri), method, arg, extras);
    }

    @AssumeExternal
    public static Bundle callByAuthority(ContentResolver resolver, String authority, String method, String arg, Bundle extras) {
        if (!AppStorage.isAuthorityAllowed(authority)) {
            throw new IllegalArgumentException("Unknown authority " + authority);
        }

        // Same as call, but the authority string is mapped directly with toInternalAuthority.
        return resolver.call(ForgeUtils.toInternalAuthority(authority), method, arg, extras);
    }

    public static Uri canonicalize(ContentResolver resolver, Uri uri) {
        // The internal URI is canonicalized, and the result is mapped back with toExternalUri so
        // the caller gets a URI in its own form. No authority check is made.
        return ForgeUtils.toExternalUri(resolver.canonicalize(ForgeUtils.toInternalUri(uri)));
    }

    public static Uri uncanonicalize(ContentResolver resolver, Uri uri) {
        // Mirrors canonicalize: internal in, external out.
        return ForgeUtils.toExternalUri(resolver.uncanonicalize(ForgeUtils.toInternalUri(uri)));
    }

    public static void releasePersistableUriPermission(ContentResolver resolver, Uri uri, int modeFlags) {
        // Only the URI is mapped. No authority check is made before releasing the permission.
        resolver.releasePersistableUriPermission(ForgeUtils.toInternalUri(uri), modeFlags);
    }

    public static void takePersistableUriPermission(ContentResolver resolver, Uri uri, int modeFlags) {
        // Only the URI is mapped. No authority check is made before taking the permission.
        resolver.takePersistableUriPermission(ForgeUtils.toInternalUri(uri), modeFlags);
    }

    @AssumeExternal
    public static android.graphics.Bitmap loadThumbnail(ContentResolver resolver, Uri uri, Size size, CancellationSignal signal) throws IOException {
        // Unlike the client file methods below, the resolver's thumbnail and file openers throw
        // for a refused authority.
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return resolver.loadThumbnail(ForgeUtils.toInternalUri(uri), size, signal);
    }

    @AssumeExternal
    public static android.content.res.AssetFileDescriptor openAssetFile(ContentResolver resolver, Uri uri,
            String mode, CancellationSignal signal) throws FileNotFoundException {
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return resolver.openAssetFile(ForgeUtils.toInternalUri(uri), mode, signal);
    }

    @AssumeExternal
    public static android.os.ParcelFileDescriptor openFile(ContentResolver resolver, Uri uri,
            String mode, CancellationSignal cancellationSignal) throws FileNotFoundException {
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return resolver.openFile(ForgeUtils.toInternalUri(uri), mode, cancellationSignal);

    }

    @AssumeExternal
    public static android.content.res.AssetFileDescriptor openTypedAssetFile(ContentResolver resolver,
            Uri uri, String mimeType, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return resolver.openTypedAssetFile(ForgeUtils.toInternalUri(uri), mimeType, opts, signal);
    }

    public static int bulkInsertClient(ContentProviderClient client, Uri url, ContentValues[] initialValues)
            throws RemoteException {
        // The client path returns 0 for any refused authority instead of throwing.
        if (!AppStorage.isAuthorityAllowed(url.getAuthority())) {
            // todo: check the condition
            return 0;
        }

        // Rows are sanitized as in bulkInsert. A null array stays null.
        initialValues = sanitizeValuesArray(url.getAuthority(), initialValues);

        return client.bulkInsert(ForgeUtils.toInternalUri(url), initialValues);
    }

    public static Uri canonicalizeClient(ContentProviderClient client, Uri url)
            throws RemoteException {
        // Client variant of canonicalize, with the same external-internal-external mapping.
        // RemoteException propagates to the caller.
        return ForgeUtils.toExternalUri(client.canonicalize(ForgeUtils.toInternalUri(url)));
    }

    public static int deleteClient(ContentProviderClient client, Uri url, String where, String[] whereArgs)
            throws RemoteException {
        // Shares the delete logic with the resolver path, but RemoteException is not caught here.
        return deleteInternal(null, client, url, where, whereArgs);
    }

    public static String[] getStreamTypes(ContentProviderClient client, Uri url, String mimeTypeFilter)
            throws RemoteException {
        // Only the URI is mapped. No authority check is made.
        return client.getStreamTypes(ForgeUtils.toInternalUri(url), mimeTypeFilter);
    }

    public static String getType(ContentProviderClient client, Uri url) throws RemoteException {
        // Only the URI is mapped. No authority check is made.
        return client.getType(ForgeUtils.toInternalUri(url));
    }

    public static Uri insertClient(ContentProviderClient client, Uri uri, ContentValues initialValues)
            throws RemoteException {
        // Shares the insert logic, including the dropped-row case. RemoteException propagates.
        return insertInternal(null, client, uri, initialValues);
    }

    public static AssetFileDescriptor openAssetFileClient(ContentProviderClient client, Uri url, String mode,
            CancellationSignal signal) throws RemoteException, FileNotFoundException {
        // The client file openers from here on only map the URI and make no authority check.
        return client.openAssetFile(ForgeUtils.toInternalUri(url), mode, signal);
    }

    public static AssetFileDescriptor openAssetFileNoSignal(ContentProviderClient client, Uri url, String mode)
            throws RemoteException, FileNotFoundException {
        return client.openAssetFile(ForgeUtils.toInternalUri(url), mode);
    }

    public static ParcelFileDescriptor openFileClient(ContentProviderClient client, Uri url, String mode,
            CancellationSignal signal) throws RemoteException, FileNotFoundException {
        return client.openFile(ForgeUtils.toInternalUri(url), mode, signal);
    }

    public static ParcelFileDescriptor openFileNoSignal(ContentProviderClient client, Uri url, String mode)
            throws RemoteException, FileNotFoundException {
        return client.openFile(ForgeUtils.toInternalUri(url), mode);
    }

    public static AssetFileDescriptor openTypedAssetFileDescriptor(ContentProviderClient client,
            Uri url, String mimeType, Bundle opts, CancellationSignal signal) throws RemoteException
            , FileNotFoundException {
        return client.openTypedAssetFileDescriptor(ForgeUtils.toInternalUri(url), mimeType, opts, signal);
    }

    public static AssetFileDescriptor openTypedAssetFileDescriptorNoSignal(ContentProviderClient client,
            Uri url, String mimeType, Bundle opts) throws RemoteException, FileNotFoundException {
        return client.openTypedAssetFileDescriptor(ForgeUtils.toInternalUri(url), mimeType, opts);
    }

    @AssumeExternal
    public static AssetFileDescriptor openTypedAssetFileClient(ContentProviderClient client, Uri url,
            String mimeType, Bundle opts, CancellationSignal signal)
            throws RemoteException, FileNotFoundException {
        return client.openTypedAssetFile(ForgeUtils.toInternalUri(url), mimeType, opts, signal);
    }

    public static Cursor queryClient(ContentProviderClient client, Uri url, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) throws RemoteException {
        // Same as queryClientSafe with no cancellation signal.
        return queryClientSafe(client, url, projection, selection, selectionArgs, sortOrder, null);
    }

    public static Cursor queryClientSafe(ContentProviderClient client, Uri url, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal)
            throws RemoteException {
        // Unlike querySafe, RemoteException is not caught here. A refused authority still yields
        // the empty cursor built by queryInternal.
        return queryInternal(null, client, url, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    public static Uri uncanonicalizeClient(ContentProviderClient client, Uri url)
            throws RemoteException {
        // Client variant of uncanonicalize, with the same external-internal-external mapping.
        return ForgeUtils.toExternalUri(client.uncanonicalize(ForgeUtils.toInternalUri(url)));
    }

    public static int updateClient(ContentProviderClient client, Uri url,
            ContentValues values, String where, String[] whereArgs) throws RemoteException {
        // Shares the update logic, including passing null values for a dropped row.
        // RemoteException propagates.
        return updateInternal(null, client, url, values, where, whereArgs);
    }

    public static void startDeleteSafe(AsyncQueryHandler handler, int token, Object cookie, Uri uri,
            String selection, String[] selectionArgs) {
        // Skip operation if authority is not in whitelist
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            // Returning early means no delete is started, so the handler gets no completion
            // callback for this token.
            return;
        }

        selection = (selection == null ? null : FPAccount.transformSelection(selection, selectionArgs));

        // Only the URI and selection are rewritten. The token and cookie reach the handler
        // unchanged.
        handler.startDelete(token, cookie, ForgeUtils.toInternalUri(uri), selection, selectionArgs);
    }

    public static void startInsertSafe(AsyncQueryHandler handler, int token, Object cookie, Uri uri,
            ContentValues initialValues) {
        // Skip operation if authority is not in whitelist
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            // A refused authority is skipped silently, as with the other async methods.
            return;
        }

        // A row dropped by sanitizing is not started, so onInsertComplete is not delivered either.
        ContentValues sanitized = sanitizeValues(uri.getAuthority(), initialValues);
        // A null input is still started with null values. Only a non-null row that sanitizing
        // drops is skipped.
        if (initialValues != null && sanitized == null) {
            return;
        }
        initialValues = sanitized;

        handler.startInsert(token, cookie, ForgeUtils.toInternalUri(uri), initialValues);
    }

    public static void startQuerySafe(AsyncQueryHandler handler, int token, Object cookie, Uri uri,
            String[] projection, String selection, String[] selectionArgs, String orderBy) {
        // Skip operation if authority is not in whitelist
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            // A refused authority starts no query, so no cursor is ever delivered for this token.
            return;
        }

        selection = (selection == null ? null : FPAccount.transformSelection(selection, selectionArgs));

        // The projection and sort order pass through unchanged.
        handler.startQuery(token, cookie, ForgeUtils.toInternalUri(uri), projection, selection, selectionArgs, orderBy);
    }

    public static void startUpdateSafe(AsyncQueryHandler handler, int token, Object cookie, Uri uri,
            ContentValues values, String where, String[] selectionArgs) {
        // Skip operation if authority is not in whitelist
        if (!AppStorage.isAuthorityAllowed(uri.getAuthority())) {
            // A refused authority is skipped silently, with no completion callback.
            return;
        }

        // As in updateInternal, a dropped row is not skipped. The update starts with null values.
        values = sanitizeValues(uri.getAuthority(), values);

        where = (where == null ? null : FPAccount.transformSelection(where, selectionArgs));

        // The selection arguments are passed along with the where clause they were rewritten with.
        handler.startUpdate(token, cookie, ForgeUtils.toInternalUri(uri), values, where, selectionArgs);
    }

    /**
     * The private constructor keeps the class to static methods only.
     */
    private ContentProviderWrappers() {}
}
