/*
 * Tests ViewInfoStore's per-holder records in infoMap and its id lookup. The first test gives
 * eight holders different mixes of records and marks, then runs processCallbacks with a callback
 * that logs each call by holder index and by which info objects it got. It checks the routing and
 * that the store ends empty. The others check what pops, removeViewHolder and onRemoved leave
 * behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView.ItemAnimator.ItemHolderInfo;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewInfoStoreTest {
    private final ViewInfoStore store = new ViewInfoStore();
    private final ItemHolderInfo pre = new ItemHolderInfo();
    private final ItemHolderInfo post = new ItemHolderInfo();

    @Test
    public void processCallbacksRoutesEachRecordByItsFlagsAndEmptiesTheStore() {
        ViewHolder appearedDisappeared = holder(), disappearedNoInfo = holder(), disappeared = holder(),
                appearedPrePost = holder(), prePost = holder(), preOnly = holder(), postOnly = holder(),
                appearOnly = holder();
        store.recordPostLayoutInfo(appearedDisappeared, pre);
        store.markDisappearing(appearedDisappeared);
        store.markDisappearing(disappearedNoInfo);
        store.recordPreLayoutInfo(disappeared, pre);
        store.markDisappearing(disappeared);
        store.recordPostLayoutInfo(appearedPrePost, null);
        for (ViewHolder h : new ViewHolder[] {appearedPrePost, prePost, preOnly}) store.recordPreLayoutInfo(h, pre);
        for (ViewHolder h : new ViewHolder[] {appearedPrePost, prePost, postOnly}) store.recordDisappearingInfo(h, post);
        // Holder 7 has only this record and gets no callback in the expected list, yet infoMap
        // must still end empty.
        store.recordPostLayoutInfo(appearOnly, pre);

        List<String> calls = new ArrayList<>();
        ViewInfoStore.ProcessCallback callback = new ViewInfoStore.ProcessCallback() {
            public void processDisappearedNoInfo(ViewHolder h) { calls.add(name(h) + " noInfo"); }
            public void processAppearedOrDisappeared(ViewHolder h, ItemHolderInfo a, ItemHolderInfo b) { calls.add(name(h) + " appearedOrDisappeared " + info(a) + info(b)); }
            public void processPersistent(ViewHolder h, ItemHolderInfo a, ItemHolderInfo b) { calls.add(name(h) + " persistent " + info(a) + info(b)); }
            public void processChanged(ViewHolder h, ItemHolderInfo a, ItemHolderInfo b) { calls.add(name(h) + " changed " + info(a) + info(b)); }
        };
        store.processCallbacks(callback);
        // Sorting takes infoMap's iteration order out of the check; the indexes are one digit, so
        // text order is number order.
        calls.sort(null);
        // Holders 3 and 4 both get pre and post, but 3, which also had a post-layout record with
        // null, goes to persistent and 4 to changed.
        assertEquals("[0 noInfo, 1 noInfo, 2 appearedOrDisappeared pre-, 3 persistent prepost, 4 changed prepost, "
                + "5 appearedOrDisappeared pre-, 6 persistent -post]", calls.toString());
        assertTrue(store.infoMap.isEmpty());
    }

    @Test
    public void popsClearOnlyTheirBitAndDropTheRecordWithTheLast() {
        ViewHolder h = holder();
        assertNull(store.popPreLayout(h));
        store.markDisappearing(h);
        // This second record replaces the first, so the pop below returns pre.
        store.recordPreLayoutInfo(h, new ItemHolderInfo());
        store.recordPreLayoutInfo(h, pre);
        store.recordDisappearingInfo(h, post);
        // The second popPostLayout gives null; the disappearing mark lasts until popPreLayout
        // takes the last info and the record goes.
        assertSame(post, store.popPostLayout(h));
        assertNull(store.popPostLayout(h));
        assertTrue(store.isDisappearing(h));
        assertSame(pre, store.popPreLayout(h));
        assertFalse(store.isDisappearing(h));
    }

    @Test
    public void removeViewHolderDropsItsLastIdAndRecordAndOnRemovedOnlyUnmarks() {
        ViewHolder h = holder(), other = holder();
        store.putHolderById(1, h);
        store.putHolderById(2, h);
        store.putHolderById(3, other);
        store.recordPreLayoutInfo(h, pre);
        // Of h's two ids only 2, the later-put one, is dropped; id 1 still maps to h.
        store.removeViewHolder(h);
        assertSame(h, store.getHolderById(1));
        assertNull(store.getHolderById(2));
        assertSame(other, store.getHolderById(3));
        assertFalse(store.infoMap.containsKey(h));

        store.markDisappearing(other);
        // onRemoved only clears flags: other's record stays, so get returns it with flags 0 rather
        // than null.
        store.onRemoved(other);
        assertFalse(store.isDisappearing(other));
        assertEquals(0, store.infoMap.get(other).flags);
    }

    private final List<ViewHolder> holders = new ArrayList<>();

    /**
     * ViewHolder is abstract, hence the empty subclass; the list index is the holder's name in the
     * log.
     */
    private ViewHolder holder() {
        holders.add(new ViewHolder(new View(RuntimeEnvironment.getApplication())) { });
        return holders.get(holders.size() - 1);
    }

    private String name(ViewHolder h) {
        return String.valueOf(holders.indexOf(h));
    }

    private String info(ItemHolderInfo info) {
        return info == pre ? "pre" : info == post ? "post" : "-";
    }
}
