package co.jp.welromex.vizopic.player.view.trim;

import co.jp.welromex.vizopic.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrimRangeList {
    private final Object mLock = new Object();
    private int count = 0;
    private int minIndex;
    private int maxIndex;


    private volatile List<TrimRange> mTrimRangeList;
    private volatile List<TrimRange> mRangeLocked;
    private volatile List<TrimRange> mRangeUnlocked;
    public TrimRangeList(int count) {
        super();
        this.count = count;
        mTrimRangeList = new ArrayList<TrimRange>();
        setCount();
    }

    public void setCount(){
        // Inclusive bound: count 10 creates 11 entries, indices 0 to 10. Each call appends another
        // full set.
        for (int i = 0; i <= count; i++) {
            mTrimRangeList.add(new TrimRange(Utils.getKeyFromIndex(i),false));
        }
    }

    public int getMinIndex() {
        return minIndex;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public boolean isTrimLock(int i){
        return mTrimRangeList.get(i).isTrimLock();
    }

    /**
     * Returns before the lock flags change. Each call's thread does its work under the lock, and
     * only while its range is still the latest, so the flags and lists end as the last call sets
     * them.
     */
    public void updateTrim(int min, int max) {
        minIndex = min;
        maxIndex = max;
        // Marks entries outside [min, max] as locked on a background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock){
                    // A later call replaced this range; its own thread marks the entries.
                    if (min != minIndex || max != maxIndex) {
                        return;
                    }
                    // Fresh lists each call, filled while the lock is held.
                    mRangeLocked = new ArrayList<>();
                    mRangeUnlocked = new ArrayList<>();
                    for (int i = 0; i <= count; i++) {
                        // Both ends are inclusive, so min and max themselves stay unlocked.
                        if(i >= min && i <= max){
                            mTrimRangeList.get(i).setTrimLock(false);
                            mRangeUnlocked.add(mTrimRangeList.get(i));
                        }else{
                            mTrimRangeList.get(i).setTrimLock(true);
                            mRangeLocked.add(mTrimRangeList.get(i));
                        }
                    }

                }
            }
        }).start();
    }


}
