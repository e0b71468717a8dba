package com.cyneren.framework.utils.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment;

import java.util.List;

/** Runs a list loader for a fragment and puts what it loads into an adapter. */
public final class Loaders {

    private Loaders() {
    }

    /**
     * (Re)starts the fragment's loader {@code id}, made from {@code loaderClass} by its (Context)
     * constructor with {@code activity}; the loaded list replaces the adapter's rows and the
     * callbacks are told that the load finished.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void callLoader(Fragment fragment, int id, final ArrayAdapter<T> adapter,
                                      final Class<? extends Loader> loaderClass, final Activity activity,
                                      final NotesFoldersFragment.Callbacks callbacks) {
        if (activity == null) {
            return;
        }
        LoaderManager.getInstance(fragment).restartLoader(id, null, new LoaderManager.LoaderCallbacks<List<T>>() {
            @Override
            public Loader<List<T>> onCreateLoader(int loaderId, Bundle args) {
                try {
                    return (Loader<List<T>>) loaderClass.getConstructor(Context.class).newInstance(activity);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(loaderClass.getName() + " needs a (Context) constructor", e);
                }
            }

            @Override
            public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(data);
                adapter.notifyDataSetChanged();
                callbacks.onLoadFinished();
            }

            @Override
            public void onLoaderReset(Loader<List<T>> loader) {
                adapter.clear();
            }
        });
    }
}
