/*
 * Builds contacts-provider ContentProviderOperations in which every target Uri passes through
 * ForgeUtils.translateUri and every "account_type" value through ForgeUtils.translateAccountType
 * before the platform builder sees it. The factory methods return a
 * ContentProviderOperationBuilder that wraps the platform builder and forwards each chained call,
 * so callers use it like ContentProviderOperation.Builder. withValue notes in a delete flag
 * whether the row carries the email MIME type, and build reads that flag together with
 * isSanitizeDisabled. sanitizeValues applies the same email-row check to a ContentValues set and
 * is gated by the same switch.
 */
package com.valmelix.transformer.wrapper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valmelix.FPAccount;
import com.valmelix.ForgeUtils;

public final class ContactsContractWrappers {

	private ContactsContractWrappers() {}

	/**
	 * Returns the very object it was given, edited in place if at all; a null input gives a null
	 * result.
	 */
	public static ContentValues sanitizeValues(ContentValues cv) {

    	if (cv == null) return null;
    	
    	// The email check below runs only when isSanitizeDisabled returns false.
    	if (isSanitizeDisabled()) return cv;
    	
    	// Blank out the address of email rows
    	if (cv.containsKey(ContactsContract.Data.MIMETYPE)
    			&& cv.getAsString(ContactsContract.Data.MIMETYPE).equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
    		cv.put(ContactsContract.CommonDataKinds.Email.DATA1, "");
    	}

    	return cv;
    }
	
	/**
	 * Constant switch read by sanitizeValues and by build; while it returns true, neither of them
	 * alters email data.
	 */
	public static boolean isSanitizeDisabled() {
		return true;
	}
	
	/**
	 * Each factory translates the Uri first, so the platform builder only ever sees the translated
	 * Uri; insert, delete and update below follow the same pattern.
	 */
	public static ContentProviderOperationBuilder assertQuery(Uri uri) {
		return new ContentProviderOperationBuilder(
	            ContentProviderOperation.newAssertQuery(ForgeUtils.translateUri(uri)));
	} 

	public static ContentProviderOperationBuilder insert(Uri uri) {
	    return new ContentProviderOperationBuilder(
	            ContentProviderOperation.newInsert(ForgeUtils.translateUri(uri)));
	}

	public static ContentProviderOperationBuilder delete(Uri uri) {
	    return new ContentProviderOperationBuilder(
	            ContentProviderOperation.newDelete(ForgeUtils.translateUri(uri)));
	}

	public static ContentProviderOperationBuilder update(Uri uri) {
	    return new ContentProviderOperationBuilder(
	            ContentProviderOperation.newUpdate(ForgeUtils.translateUri(uri)));
	}
	
	/**
	 * Static form of withValue for callers that hold a builder; the (String) cast means a
	 * non-String account_type value throws ClassCastException.
	 */
	public static ContentProviderOperationBuilder addValue(ContentProviderOperationBuilder cpob, String key, Object value) {
		if ("account_type".equals(key)) {
			return cpob.withValue(key, ForgeUtils.translateAccountType((String)value));
		} else {
			return cpob.withValue(key, value);
		}
	}
	
	/**
	 * Runs FPAccount.translateValues on the ContentValues, then passes that same object to
	 * withValues, which walks its keys one at a time.
	 */
	public static ContentProviderOperationBuilder addValues(ContentProviderOperationBuilder cpob, ContentValues value) {
		FPAccount.translateValues(value);
		return cpob.withValues(value);
	}
	
    public static class ContentProviderOperationBuilder {
        /**
         * The platform builder that every chained call forwards to; build() turns it into the
         * operation.
         */
        ContentProviderOperation.Builder mBuilder;
        
        /**
         * Set once an email MIMETYPE passes through withValue and never cleared, so it stays true
         * for the rest of this builder's life.
         */
        boolean delete;
        
        public ContentProviderOperationBuilder(ContentProviderOperation.Builder builder) {
            mBuilder = builder;
        }

		public ContentProviderOperationBuilder withExpectedCount(int count) {
			mBuilder.withExpectedCount(count);
			return this;
        }

		public ContentProviderOperationBuilder withSelection(String selection, String[] selectionArgs) {
			mBuilder.withSelection(selection, selectionArgs);
			return this;
        }

		public ContentProviderOperationBuilder withSelectionBackReference(int backRefIndex, int selectionArgsIndex) {
			mBuilder.withSelectionBackReference(backRefIndex, selectionArgsIndex);
			return this;
		}

        /**
         * Example: withValue("account_type", t) stores ForgeUtils.translateAccountType(t), while
         * any other key is stored unchanged; the email check reads the caller's original value.
         */
        public ContentProviderOperationBuilder withValue(String key, Object value) {
            if ("account_type".equals(key)) {
            	mBuilder.withValue(key, ForgeUtils.translateAccountType((String)value));
            } else {
            	mBuilder.withValue(key, value);
            }

            if (ContactsContract.Data.MIMETYPE.equals(key) && ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(value)) {
            	delete = true;
            }
            return this;
        }

		public ContentProviderOperationBuilder withValueBackReference(String key, int previousResult) {
			mBuilder.withValueBackReference(key, previousResult);
			return this;
        }

		public ContentProviderOperationBuilder withValueBackReferences(ContentValues backReferences) {
			mBuilder.withValueBackReferences(backReferences);
			return this;
        }

		/**
		 * Each key goes through withValue instead of the platform's withValues, so account_type
		 * translation and the email flag apply to every key.
		 */
		public ContentProviderOperationBuilder withValues(ContentValues values) {
        	for (String key: values.keySet()) {
        		withValue(key, values.get(key));
			}

        	if (!delete) {
        		delete = (ContactsContractWrappers.sanitizeValues(values) == null);
			}

			return this;
        }

		public ContentProviderOperationBuilder withYieldAllowed(boolean yieldAllowed) {
			mBuilder.withYieldAllowed(yieldAllowed);
			return this;
        }

		/**
		 * When sanitizing is on and the flag is set, DATA1 is written last, after any
		 * caller-supplied value, so the stored address is "".
		 */
		public ContentProviderOperation build() {
        	if (!isSanitizeDisabled() && delete) {
        		mBuilder.withValue(ContactsContract.CommonDataKinds.Email.DATA1, "");
			}

			return mBuilder.build();
        }
        
    }
}
