package com.lormevio.notate.service.sync.i;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes found since the last sync state: created and updated entries, deleted ids, the new
 * sync state, and whether this batch reached the end.
 */
public class HierarchySyncStatus<I, D> {

	private final List<I> creates = new ArrayList<>();
	private final List<I> updates = new ArrayList<>();
	private final List<D> deletes = new ArrayList<>();
	private String syncState;
	private boolean includesLast;

	public List<I> getCreates() {
		return creates;
	}

	public List<I> getUpdates() {
		return updates;
	}

	public List<D> getDeletes() {
		return deletes;
	}

	public String getSyncState() {
		return syncState;
	}

	public void setSyncState(String syncState) {
		this.syncState = syncState;
	}

	public boolean isIncludesLast() {
		return includesLast;
	}

	public void setIncludesLast(boolean includesLast) {
		this.includesLast = includesLast;
	}
}
