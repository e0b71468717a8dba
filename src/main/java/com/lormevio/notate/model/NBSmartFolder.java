/*
 * Holds the settings of a saved, filtered and sorted folder view: a name, a sort key and
 * direction, a search text, and a set of boolean and enum filters for media type, favourites,
 * sharing, dates, completion, priority and reminders. It is a plain bean, and Android's Parcelable
 * moves it between components. The private Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them, and each side reads or writes one int per flag or enum. The
 * folder class and the folder-id filter are not written to the parcel, so a copy rebuilt from one
 * holds null for both.
 */
package com.lormevio.notate.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valmelix.transformer.wrapper.AppStorage;

/**
 * Marked deprecated, yet it still builds, reads and parcels as shown.
 */
@Deprecated
public class NBSmartFolder implements Parcelable {
	
	private long id;
	private String name;

	private SortCriteria sortCriteria;
	
	private SortDirection sortDirection;
	
	private FolderClass folderClass;
	
	private String filterText;
	
	private boolean filterAudio;
	
	private boolean filterImage;
	
	private boolean filterVideo;
	
	private boolean filterDocument;

	private boolean filterPdfDocument;
	
	private boolean filterFav;
	
	private boolean filterSharedByMe;
	
	private boolean filterSharedWithMe;
	
	private FilterDate filterDate;

	/**
	 * Boxed so that null can mean no folder filter is set.
	 */
	private Long filterFolderId = null;

	private DateRange filterDateRange;
	
	private boolean filterCompleted;
	
	private boolean filterIncompleted;
	
	private boolean filterHighPriority;
	
	private boolean filterNormalPriority;
	
	private boolean filterLowPriority;
	
	private boolean filterWithReminder;
	
	private boolean filterWithoutReminder;
	
	/**
	 * Leaves sortCriteria and sortDirection null, so one of the sort setters must run before
	 * writeToParcel, or ordinal() throws a NullPointerException.
	 */
	public NBSmartFolder() {
		
	}
	
	public NBSmartFolder(long id) {
		this.id = id;
	}
	
	/**
	 * Rebuilds the object in the same order writeToParcel uses; a mismatch shifts every later
	 * field. Enums come back by ordinal through values()[i], so reordering or removing enum
	 * constants changes, or breaks with an out-of-range index, what older parcels decode to. Each
	 * flag is any non-zero int, matching the 1 or 0 that the writer stores.
	 */
	private NBSmartFolder(Parcel pc) {
		id = pc.readLong();
		name = AppStorage.readString(pc);
		sortCriteria = SortCriteria.values()[pc.readInt()];
		sortDirection = SortDirection.values()[pc.readInt()];
		filterText = AppStorage.readString(pc);
		filterAudio = pc.readInt() != 0;
		filterImage = pc.readInt() != 0;
		filterVideo = pc.readInt() != 0;
		filterDocument = pc.readInt() != 0;
		filterFav = pc.readInt() != 0;
		filterSharedByMe = pc.readInt() != 0;
		filterSharedWithMe = pc.readInt() != 0;
		filterDate = FilterDate.values()[pc.readInt()];
		filterDateRange = DateRange.values()[pc.readInt()];
		filterCompleted = pc.readInt() != 0;
		filterIncompleted = pc.readInt() != 0;
		filterHighPriority = pc.readInt() != 0;
		filterNormalPriority = pc.readInt()  != 0;
		filterLowPriority = pc.readInt() != 0;
		filterWithReminder = pc.readInt()  != 0;
		filterWithoutReminder = pc.readInt()  != 0;
		// Read last because it is written last; any new field must be added at the same spot on
		// both sides.
		filterPdfDocument = pc.readInt() != 0;
	}
	
	public NBSmartFolder(FolderClass folderClass) {
		this.folderClass = folderClass;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SortCriteria getSortCriteria() {
		return sortCriteria;
	}

	public void setSortCriteria(SortCriteria sortCriteria) {
		this.sortCriteria = sortCriteria;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}
	
	/**
	 * Copies both parts of the given order; a null sort throws here.
	 */
	public void setSort(SortOrder sort) {
		sortCriteria = sort.getCriteria();
		sortDirection = sort.getDirection();
	}
	
	/**
	 * Builds a new SortOrder on each call, so changing the returned object does not change this
	 * folder.
	 */
	public SortOrder getSort() {
		return new SortOrder(sortCriteria, sortDirection);
	}

	public FolderClass getFolderClass() {
		return folderClass;
	}

	public void setFolderClass(FolderClass folderClass) {
		this.folderClass = folderClass;
	}

	public String getFilterText() {
		return filterText;
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	public boolean isFilterAudio() {
		return filterAudio;
	}

	public void setFilterAudio(boolean filterAudio) {
		this.filterAudio = filterAudio;
	}

	public boolean isFilterImage() {
		return filterImage;
	}

	public void setFilterImage(boolean filterImage) {
		this.filterImage = filterImage;
	}

	public boolean isFilterVideo() {
		return filterVideo;
	}

	public void setFilterVideo(boolean filterVideo) {
		this.filterVideo = filterVideo;
	}

	public boolean isFilterDocument() {
		return filterDocument;
	}

	public void setFilterDocument(boolean filterDocument) {
		this.filterDocument = filterDocument;
	}

	public boolean isFilterPdfDocument() {
		return filterPdfDocument;
	}

	public void setFilterPdfDocument(boolean filterPdfDocument) {
		this.filterPdfDocument = filterPdfDocument;
	}

	public boolean isFilterFav() {
		return filterFav;
	}

	public void setFilterFav(boolean filterFav) {
		this.filterFav = filterFav;
	}

	public boolean isFilterSharedByMe() {
		return filterSharedByMe;
	}

	public void setFilterSharedByMe(boolean filterSharedByMe) {
		this.filterSharedByMe = filterSharedByMe;
	}

	public boolean isFilterSharedWithMe() {
		return filterSharedWithMe;
	}

	public void setFilterSharedWithMe(boolean filterSharedWithMe) {
		this.filterSharedWithMe = filterSharedWithMe;
	}

	public FilterDate getFilterDate() {
		// A null field reads as NONE, which also lets writeToParcel store an ordinal when no date
		// filter was set.
		return filterDate == null ? FilterDate.NONE : filterDate;
	}

	public void setFilterFolderId(Long id) {
		filterFolderId = id;
	}
	public Long getFilterFolderId() {return filterFolderId;}
	public void setFilterDate(FilterDate filterDate) {
		this.filterDate = filterDate;
	}

	public DateRange getFilterDateRange() {
		// A null field reads as PAST_DUE, and that default is what gets parcelled, so an unset
		// range comes back as PAST_DUE.
		return filterDateRange == null ? DateRange.PAST_DUE : filterDateRange;
	}

	public void setFilterDateRange(DateRange filterDateRange) {
		this.filterDateRange = filterDateRange;
	}

	public boolean isFilterCompleted() {
		return filterCompleted;
	}

	public void setFilterCompleted(boolean filterCompleted) {
		this.filterCompleted = filterCompleted;
	}

	public boolean isFilterIncompleted() {
		return filterIncompleted;
	}

	public void setFilterIncompleted(boolean filterIncompleted) {
		this.filterIncompleted = filterIncompleted;
	}

	public boolean isFilterLowPriority() {
		return filterLowPriority;
	}

	public void setFilterLowPriority(boolean filterLowPriority) {
		this.filterLowPriority = filterLowPriority;
	}

	public boolean isFilterNormalPriority() {
		return filterNormalPriority;
	}

	public void setFilterNormalPriority(boolean filterNormalPriority) {
		this.filterNormalPriority = filterNormalPriority;
	}

	public boolean isFilterHighPriority() {
		return filterHighPriority;
	}

	public void setFilterHighPriority(boolean filterHighPriority) {
		this.filterHighPriority = filterHighPriority;
	}

	public boolean isFilterWithReminder() {
		return filterWithReminder;
	}

	public void setFilterWithReminder(boolean filterWithReminder) {
		this.filterWithReminder = filterWithReminder;
	}

	public boolean isFilterWithoutReminder() {
		return filterWithoutReminder;
	}

	public void setFilterWithoutReminder(boolean filterWithoutReminder) {
		this.filterWithoutReminder = filterWithoutReminder;
	}

	/**
	 * Shows only the name, which may be null.
	 */
	public String toString() {
		return "{ name: " + getName() + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		pc.writeLong(id);
		AppStorage.writeString(pc, name);
		pc.writeInt(sortCriteria.ordinal());
		pc.writeInt(sortDirection. ordinal());
		AppStorage.writeString(pc, filterText);
		pc.writeInt(filterAudio ? 1 : 0);
		pc.writeInt(filterImage ? 1 : 0);
		pc.writeInt(filterVideo ? 1 : 0);
		pc.writeInt(filterDocument ? 1 : 0);
		pc.writeInt(filterFav ? 1 : 0);
		pc.writeInt(filterSharedByMe ? 1 : 0);
		pc.writeInt(filterSharedWithMe ? 1 : 0);
		// Goes through the getters, not the fields, so null date settings are written as their
		// defaults and not as a NullPointerException.
		pc.writeInt(getFilterDate().ordinal());
		pc.writeInt(getFilterDateRange().ordinal());
		pc.writeInt(filterCompleted ? 1 : 0);
		pc.writeInt(filterIncompleted ? 1 : 0);
		pc.writeInt(filterHighPriority ? 1 : 0);
		pc.writeInt(filterNormalPriority  ? 1 : 0);
		pc.writeInt(filterLowPriority ? 1 : 0);
		pc.writeInt(filterWithReminder  ? 1 : 0);
		pc.writeInt(filterWithoutReminder  ? 1 : 0);
		pc.writeInt(filterPdfDocument ? 1 : 0);
	}

	/**
	 * Entry point Android uses to rebuild instances and arrays from a Parcel.
	 */
	public static Parcelable.Creator<NBSmartFolder> CREATOR =
			new Parcelable.Creator<NBSmartFolder>() {
				public NBSmartFolder createFromParcel(Parcel pc) {
					return new NBSmartFolder(pc);
				}

				public NBSmartFolder[] newArray(int size) {
					return new NBSmartFolder[size];
				}
			};
	
}
