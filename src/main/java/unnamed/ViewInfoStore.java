/*
 * Keeps per-ViewHolder layout information across RecyclerView's pre-layout and post-layout passes
 * for item animations. infoMap ties each holder to one pooled InfoRecord holding flag bits and pre
 * and post ItemHolderInfo, and holderById maps item ids to holders. The record methods create a
 * record on demand and set flags. The pop methods consume single flags, and processCallbacks
 * drains the whole map, classifying each record by its flags and calling the matching
 * ProcessCallback method. Records come from and return to a static pool through obtain and
 * recycle, and clearPool empties that pool.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pools;
import android.support.v7.widget.RecyclerView;

public class ViewInfoStore {

	public interface ProcessCallback {
		void processDisappearedNoInfo(RecyclerView.ViewHolder viewHolder);

		void processAppearedOrDisappeared(RecyclerView.ViewHolder viewHolder,
				RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

		void processPersistent(RecyclerView.ViewHolder viewHolder,
				RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);

		void processChanged(RecyclerView.ViewHolder viewHolder,
				RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo);
	}

	/**
	 * Each holder has at most one record; a record belongs to this map until it is removed and
	 * recycled, after which it must not be used.
	 */
	final ArrayMap<RecyclerView.ViewHolder, InfoRecord> infoMap = new ArrayMap<>();

	/**
	 * Lets a holder be found again by its item id.
	 */
	final LongSparseArray<RecyclerView.ViewHolder> holderById = new LongSparseArray<>();

	public void clear() {
		infoMap.clear();
		holderById.clear();
	}

	/**
	 * Creates the record on first use, stores the info as preInfo and sets FLAG_PRE, keeping any
	 * flags already set.
	 */
	public void recordPreLayoutInfo(RecyclerView.ViewHolder holder,
			RecyclerView.ItemAnimator.ItemHolderInfo info) {
		InfoRecord record = infoMap.get(holder);
		if (record == null) {
			record = InfoRecord.obtain();
			infoMap.put(holder, record);
		}
        record.preInfo = info;
        record.flags|=InfoRecord.FLAG_PRE;
	}

	/**
	 * True only when markDisappearing set the flag and unmarkDisappearing has not cleared it
	 * since.
	 */
	public boolean isDisappearing(RecyclerView.ViewHolder holder) {
		InfoRecord record = infoMap.get(holder);
		return (record != null && ((record.flags & InfoRecord.FLAG_DISAPPEARED) != 0));
	}

    public RecyclerView.ItemAnimator.ItemHolderInfo popPreLayout(RecyclerView.ViewHolder holder) {
        return popFromFlags(holder, InfoRecord.FLAG_PRE);
    }

    public RecyclerView.ItemAnimator.ItemHolderInfo popPostLayout(RecyclerView.ViewHolder holder) {
        return popFromFlags(holder, InfoRecord.FLAG_POST);
    }

    /**
     * Clears one flag and returns the info stored for it, or null when the holder has no record or
     * the flag is not set. For example, with PRE and POST set, popping PRE returns preInfo and
     * keeps the record; popping POST afterwards returns postInfo, then removes and recycles the
     * record.
     */
    private RecyclerView.ItemAnimator.ItemHolderInfo popFromFlags(RecyclerView.ViewHolder holder, int flag) {
        RecyclerView.ItemAnimator.ItemHolderInfo result = null;
        int index = infoMap.indexOfKey(holder);
        if (index >= 0) {
            final InfoRecord record = infoMap.valueAt(index);
            if (record != null && (record.flags & flag) != 0) {
                record.flags &= ~flag;
                if (flag == InfoRecord.FLAG_PRE) {
                    result = record.preInfo;
                } else if (flag == InfoRecord.FLAG_POST) {
                    result = record.postInfo;
                } else {
                    // Reached only when the requested flag was set on the record but is neither
                    // PRE nor POST.
                    throw new IllegalArgumentException("Must provide flag PRE or POST");
                }
                // all flags were popped, remove
                if ((record.flags & (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST)) == 0) {
                    infoMap.removeAt(index);
                    InfoRecord.recycle(record);
                }
            }
        }
        return result;
    }

    public RecyclerView.ViewHolder getHolderById(long pChangedOldId) {
        return holderById.get(pChangedOldId);
    }

	public void putHolderById(long id, RecyclerView.ViewHolder holder) {
		holderById.put(id, holder);
	}

	/**
	 * Sets FLAG_APPEAR and stores the info in preInfo, the same slot recordPreLayoutInfo writes,
	 * so whichever call comes last wins.
	 */
	public void recordPostLayoutInfo(RecyclerView.ViewHolder holder,
			RecyclerView.ItemAnimator.ItemHolderInfo info) {
		InfoRecord record = infoMap.get(holder);
		if (record == null) {
			record = InfoRecord.obtain();
			infoMap.put(holder, record);
		}
		record.flags |= InfoRecord.FLAG_APPEAR;
		record.preInfo = info;
	}

	/**
	 * Reports true when the record carries FLAG_PRE.
	 */
	public boolean isAppearing(RecyclerView.ViewHolder holder) {
		final InfoRecord record = infoMap.get(holder);
		return record != null && (record.flags & InfoRecord.FLAG_PRE) != 0;
	}

	/**
	 * Stores the info as postInfo and adds FLAG_POST without clearing other flags.
	 */
	public void recordDisappearingInfo(RecyclerView.ViewHolder viewHolder,
			RecyclerView.ItemAnimator.ItemHolderInfo info) {
		InfoRecord record = infoMap.get(viewHolder);
		if (record == null) {
			record = InfoRecord.obtain();
			infoMap.put(viewHolder, record);
		}
		record.postInfo = info;
		record.flags = record.flags | InfoRecord.FLAG_POST;
	}

	/**
	 * Creates a record if needed so the flag is kept even for a holder with no layout info yet.
	 */
	public void markDisappearing(RecyclerView.ViewHolder holder) {
		InfoRecord record = infoMap.get(holder);
		if (record == null) {
			record = InfoRecord.obtain();
			infoMap.put(holder, record);
		}
		record.flags = record.flags | InfoRecord.FLAG_DISAPPEARED;
	}

	/**
	 * Does nothing without a record; the record stays in the map even if its flags become zero.
	 */
	public void unmarkDisappearing(final RecyclerView.ViewHolder holder) {
		final InfoRecord record = infoMap.get(holder);
		if (record != null) {
			record.flags = record.flags & ~InfoRecord.FLAG_DISAPPEARED;
		}
	}

	/**
	 * Walks backwards so removeAt does not shift entries not yet visited; every record is removed
	 * and recycled, leaving the map empty. The first match wins: PRE|POST|APPEAR (4+8+2=14) goes
	 * to processPersistent, PRE|POST (12) to processChanged, PRE alone to
	 * processAppearedOrDisappeared with null post info.
	 */
	public void processCallbacks(ProcessCallback callback) {
		for (int i = infoMap.size() - 1; i >= 0; i--) {
			final RecyclerView.ViewHolder viewHolder = infoMap.keyAt(i);
			final InfoRecord record = infoMap.removeAt(i);
			if ((record.flags & (InfoRecord.FLAG_DISAPPEARED | InfoRecord.FLAG_APPEAR)) == (InfoRecord.FLAG_DISAPPEARED | InfoRecord.FLAG_APPEAR)) {
				// appeared and disappeared
				callback.processDisappearedNoInfo(viewHolder);
			} else if ((record.flags & InfoRecord.FLAG_DISAPPEARED) != 0) {

				if (record.preInfo == null) {
					// similar to appear disappear but happened between different layout passes.
					// this can happen when the layout manager is using auto-measure
					callback.processDisappearedNoInfo(viewHolder);
				} else {
					callback.processAppearedOrDisappeared(viewHolder, record.preInfo, record.postInfo);
				}

			} else if ((record.flags & InfoRecord.FLAG_PRE_AND_POST_AND_ADDED) == InfoRecord.FLAG_PRE_AND_POST_AND_ADDED) {
				callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
			} else if ((record.flags & InfoRecord.FLAG_PRE_AND_POST) == InfoRecord.FLAG_PRE_AND_POST) {
                callback.processChanged(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_PRE) != 0) {
                callback.processAppearedOrDisappeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & InfoRecord.FLAG_POST) != 0) {
                // POST without PRE is reported as persistent; preInfo is passed as stored and may
                // be null.
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & InfoRecord.FLAG_APPEAR) != 0) {
			}
			// Records matching no branch, such as APPEAR alone, get no callback but are still
			// recycled here.
			InfoRecord.recycle(record);
		}
	}

	/**
	 * Removes only the first id entry found for this holder, compared by identity from the end,
	 * then drops and recycles its record if one exists.
	 */
	public void removeViewHolder(RecyclerView.ViewHolder holder) {
		for (int i = holderById.size() - 1; i >= 0; i--) {
			if (holder == holderById.valueAt(i)) {
				holderById.removeAt(i);
				break;
			}
		}
		final InfoRecord info = infoMap.remove(holder);
		if (info != null) {
			InfoRecord.recycle(info);
		}
	}

	public void clearPool() {
		InfoRecord.drainPool();
	}

	/**
	 * Only clears the disappearing flag; the record and any stored info stay.
	 */
	public void onRemoved(RecyclerView.ViewHolder holder) {
		unmarkDisappearing(holder);
	}

    static class InfoRecord {

        // disappearing list
        static final int FLAG_DISAPPEARED = 1;
        // appear in pre layout list
        static final int FLAG_APPEAR = 1 << 1;
        // recorded in pre layout
        static final int FLAG_PRE = 1 << 2;
        // recorded in post layout
        static final int FLAG_POST = 1 << 3;
        // pre and post layout list
        static final int FLAG_PRE_AND_POST = FLAG_PRE | FLAG_POST;
		// pre, post and added.
		static final int FLAG_PRE_AND_POST_AND_ADDED = FLAG_PRE | FLAG_POST | FLAG_APPEAR;


        /**
         * Bit set of the FLAG_ constants above, valued 1, 2, 4 and 8.
         */
        int flags;
        RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
        RecyclerView.ItemAnimator.ItemHolderInfo postInfo;

		/**
		 * Shared by every store; holds at most 20 idle records, and records released while it is
		 * full are not kept.
		 */
		static Pools.Pool<InfoRecord> pool = new Pools.SimplePool<>(20);

		private InfoRecord() {
		}

		static InfoRecord obtain() {
			InfoRecord record = pool.acquire();
			return (record == null) ? new InfoRecord() : record;
		}

		/**
		 * Reset before release so a reused record carries no flags or info from its previous
		 * holder.
		 */
		static void recycle(InfoRecord record) {
			record.flags = 0;
			record.preInfo = null;
			record.postInfo = null;
			pool.release(record);
		}

		/**
		 * Acquires until the pool is empty, dropping every idle record.
		 */
		static void drainPool() {
			while (pool.acquire() != null);
		}
	}
}
