/*
 * Groups images under one bucket id and name, indexing them by image id while keeping the order
 * they were added, with counters for checked and maximum selections.
 */
package com.drariro.android.air.imagepicker;

import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;

public class ImageBucket {
	public long bucketId;
	public String bucketName;
	private ItemImageInfo cover;
	private LongSparseArray<ItemImageInfo> imagesById;
	private ArrayList<Long> orderedIds;
	public int checkedCount = 0;
	public int maxCount = 0;
	
	public ImageBucket() {		
		imagesById = new LongSparseArray<ItemImageInfo>();
		orderedIds = new ArrayList<Long>();
	}
	
	public ItemImageInfo getCover() {
		if (cover != null) {
			return cover;
		}
		if (imagesById != null && imagesById.size() > 0) {
			// The sparse array keeps its keys sorted, so this is the smallest id rather than the
			// first added: adding ids 7 then 3 gives cover 3, while getImageAt(0) gives 7.
			return imagesById.valueAt(0);
		}
		return new ItemImageInfo();
	}
	public void setCover(ItemImageInfo cover) {
		this.cover = cover;
	}
	public int getCount() {
		return imagesById.size();
	}
	
	public void addImage(ItemImageInfo item) {
		imagesById.put(item.imageId, item);
		orderedIds.add(item.imageId);
	}

	public ItemImageInfo getImageAt(int position) {
		ItemImageInfo item = null;
		try
		{
			// A position outside orderedIds throws here, which is caught and yields null.
			item = imagesById.get(orderedIds.get(position));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public ItemImageInfo getImageById(long id) {
		return imagesById.get(id);
	}
}
