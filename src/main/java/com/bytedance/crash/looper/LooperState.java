/*
 * Records timing for main-thread messages. dispatching and finished stamp the begin and end of
 * each message with uptime and thread CPU time. finished then sorts the span into one of three
 * kinds: the message itself, the idle gap before the next message, or a run of short messages
 * merged in mSkippedPeer. Spans over the 300 ms threshold are copied into a 100-slot ring of
 * ScheduleMsgItem. The code expects dispatching and finished to alternate, because the idle gap
 * runs from the last end to the current begin. All public methods are synchronized over the shared
 * peers.
 */
package com.bytedance.crash.looper;

import android.os.SystemClock;

import com.bytedance.crash.entity.ScheduleMsgItem;
import com.bytedance.crash.jni.NativeBridge;

import java.util.ArrayList;
import java.util.List;

public class LooperState {
    /**
     * The comparison is strict: a span of exactly 300 ms is not long, while 301 ms is.
     */
    private static final long LONG_MESSAGE_THRESHOLD_MS = 300L;
    private static final String NO_MESSAGE_RUNNING = "no message running";
    private static final int POOL_SIZE = 100;

    private final MessagePeer mCurrentPeer = new MessagePeer();
    private final MessagePeer mLastPeer = new MessagePeer();
    private final SkippedMessagePeer mSkippedPeer = new SkippedMessagePeer();
    private final IdleMessagePeer mIdlePeer = new IdleMessagePeer();
    private final InstantMessagePeer mInstantMessagePeer = new InstantMessagePeer();

    private final ItemPool mItemPool = new ItemPool(POOL_SIZE);

    /**
     * dispatching sets this to true and finished sets it to false; InstantMessagePeer reads it to
     * decide where the in-progress span begins.
     */
    private boolean mIsDispatching = false;

    static class MetaData {
        private String mMessage;
        private long mCputime;
        private long mUptime;

        MetaData() {
            update(null);
        }

        /**
         * A null argument resets to the placeholder message with zero times, and getDurationTime
         * treats a zero time as unset.
         */
        void update(MetaData data) {
            if (data != null) {
                mMessage = data.mMessage;
                mCputime = data.mCputime;
                mUptime = data.mUptime;
            } else {
                mMessage = NO_MESSAGE_RUNNING;
                mCputime = mUptime = 0;
            }
        }

        void inflate(String message, long cputime, long uptime) {
            mMessage = message;
            mCputime = cputime;
            mUptime = uptime;
        }
    }

    class MessagePeer {
        protected final MetaData mBeginData = new MetaData();
        protected final MetaData mEndData = new MetaData();

        /**
         * A zero at either end means that end was never stamped, so the result is 0 rather than a
         * bogus difference; for example begin 1000 and end 0 gives 0.
         */
        private long getDurationTime(long begin, long end) {
            return (begin == 0 || end == 0) ? 0 : (end - begin);
        }

        long getDurationCputime() {
            return getDurationTime(mBeginData.mCputime, mEndData.mCputime);
        }

        long getDurationUptime() {
            return getDurationTime(mBeginData.mUptime, mEndData.mUptime);
        }

        String getScheduleMessage() {
            return mBeginData.mMessage;
        }

        // 8 marks a long message, 2 a regular one
        int getScheduleType() {
            return isExceeded(null) ? 8 : 2;
        }

        /**
         * mMsgs comes from the outer state's skipped-run count, not from this peer.
         */
        void inflate(ScheduleMsgItem outItem) {
            outItem.mDuration = getDurationUptime();
            outItem.mDurationCpuTime = getDurationCputime();
            outItem.mScheduleMsg = getScheduleMessage();
            outItem.mMsgs = getSkippedCount();
            outItem.mType = getScheduleType();
        }

        boolean isExceeded(MessagePeer peer) {
            long duration = getDurationUptime();
            if (peer != null) {
                duration += peer.getDurationUptime();
            }
            return duration > LONG_MESSAGE_THRESHOLD_MS;
        }

        /**
         * The pool hands back a reused slot once it is full, so this overwrites the oldest saved
         * entry.
         */
        void save() {
            ScheduleMsgItem item = mItemPool.obtain();
            inflate(item);
        }

        void update(MessagePeer other) {
            mBeginData.update(other == null ? null : other.mBeginData);
            mEndData.update(other == null ? null : other.mEndData);
        }
    }

    class SkippedMessagePeer extends MessagePeer {
        private final MessagePeer mLongestPeer = new MessagePeer();
        private int mMessageCount = 0;

        private SkippedMessagePeer() {
            super();
        }

        /**
         * The first message in a run sets both begin and end; later messages only move end
         * forward, so the span covers the whole run. The longest single message is kept, with ties
         * going to the newer one. For example, messages of 100, 50 and 120 ms give the first
         * message's begin, the third's end, a longest of 120 and a count of 3. A null argument
         * resets the run.
         */
        @Override
        void update(MessagePeer other) {
            int count = 0;
            if (other == null) {
                super.update(null);
                mLongestPeer.update(null);
            } else {
                if (mMessageCount == 0) {
                    mBeginData.update(other.mBeginData);
                    mEndData.update(other.mEndData);
                } else {
                    mEndData.update(other.mEndData);
                }
                if (other.getDurationUptime() >= mLongestPeer.getDurationUptime()) {
                    mLongestPeer.update(other);
                }
                count = mMessageCount + 1;
            }
            mMessageCount = count;
        }

        /**
         * Only the longest single message of the run is recorded, not the merged span. Its mMsgs
         * still reads the current count because update(null) runs afterwards. An empty run saves
         * nothing.
         */
        @Override
        void save() {
            if (mMessageCount > 0) {
                mLongestPeer.save();
                update(null);
            }
        }

        int getMesageCount() {
            return mMessageCount;
        }

        /**
         * Positive when the merged run spans longer than the other peer.
         */
        long compare(MessagePeer other) {
            return getDurationUptime() - other.getDurationUptime();
        }
    }

    class IdleMessagePeer extends MessagePeer {
        // idle span runs from the end of the last message to the start of the current one
        void update(MessagePeer curr, MessagePeer last) {
            mBeginData.update(last.mEndData);
            mEndData.update(curr.mBeginData);
            // Begin data is copied from the last message's end, so its message text is replaced to
            // mark the span as idle.
            mBeginData.mMessage = NO_MESSAGE_RUNNING;
        }

        /**
         * Idle spans are typed 0 whatever their length.
         */
        @Override
        int getScheduleType() {
            return 0;
        }
    }

    class InstantMessagePeer extends MessagePeer {
        /**
         * The span ends now. While a message is dispatching, it starts at that message's begin;
         * otherwise it starts at the last message's end and counts as idle. End CPU time comes
         * from NativeBridge rather than SystemClock.
         */
        void update(MessagePeer curr, MessagePeer last) {
            long uptime = SystemClock.uptimeMillis();

            long threadCpuTime = NativeBridge.getThreadCpuTimeMills(android.os.Process.myPid());
            if (mIsDispatching) {
                mBeginData.update(curr.mBeginData);
            } else {
                mBeginData.update(last.mEndData);
                mBeginData.mMessage = NO_MESSAGE_RUNNING;
            }
            mEndData.inflate(mBeginData.mMessage, threadCpuTime, uptime);
        }

        @Override
        int getScheduleType() {
            // Reports 0 while idle, matching IdleMessagePeer.
            return mIsDispatching ? super.getScheduleType() : 0;
        }
    }

    /**
     * A ring buffer: it grows to capacity, then obtain cycles through the existing items.
     */
    static class ItemPool {
        private final int mCapacity;
        private final List<ScheduleMsgItem> mItemList;
        private int mPos;

        ItemPool(int capacity) {
            mCapacity = capacity;
            mItemList = new ArrayList<>();
            mPos = -1;
        }

        // returns items oldest first; once full, mPos holds the newest item
        List<ScheduleMsgItem> getItemList() {
            List<ScheduleMsgItem> result = new ArrayList<>();
            // Example with capacity 100 and mPos 4: indices 5 to 99 come first, then 0 to 4.
            if (mItemList.size() == mCapacity) {
                for (int i = mPos + 1; i < mItemList.size(); ++i) {
                    result.add(mItemList.get(i));
                }
                for (int i = 0; i <= mPos; ++i) {
                    result.add(mItemList.get(i));
                }
            } else {
                result.addAll(mItemList);
            }
            return result;
        }

        ScheduleMsgItem obtain() {
            ScheduleMsgItem item = null;
            if (mItemList.size() == mCapacity) {
                // Wraps around, for example from 99 back to 0, reusing the item stored there.
                mPos = (mPos + 1) % mCapacity;
                item = mItemList.get(mPos);
            } else {
                mPos++;
                item = new ScheduleMsgItem();
                mItemList.add(item);
            }
            return item;
        }
    }

    private int getSkippedCount() {
        return mSkippedPeer.getMesageCount();
    }

    /**
     * An idle gap over the threshold is saved alone. Otherwise, if the gap plus the merged run
     * exceeds it, the longer of the two is saved, and a tie saves the idle gap. Example: a run of
     * 200 ms and a gap of 150 ms total 350, compare gives 50 > 0, so the run is saved.
     */
    public synchronized void dispatching(String message) {
        long cputime = SystemClock.currentThreadTimeMillis();
        long uptime = SystemClock.uptimeMillis();
        mCurrentPeer.mBeginData.inflate(message, cputime, uptime);
        mIsDispatching = true;

        mIdlePeer.update(mCurrentPeer, mLastPeer);
        if (mIdlePeer.isExceeded(null)) {
            mIdlePeer.save();
        } else if (mIdlePeer.isExceeded(mSkippedPeer)) {
            if (mSkippedPeer.compare(mIdlePeer) > 0) {
                mSkippedPeer.save();
            } else {
                mIdlePeer.save();
            }
        }
    }

    /**
     * A long message is saved alone. If the run plus this message exceeds the threshold, the
     * longer one is saved. In both cases peer stays null, which resets the run. Otherwise the
     * message joins the run. Example: run 250 and message 100 total 350, compare gives 150, so the
     * run's longest message is saved. The current span is then copied to mLastPeer and cleared.
     */
    public synchronized void finished(String message) {
        long cputime = SystemClock.currentThreadTimeMillis();
        long uptime = SystemClock.uptimeMillis();
        mCurrentPeer.mEndData.inflate(message, cputime, uptime);

        final MessagePeer peer;
        if (mCurrentPeer.isExceeded(null)) {
            peer = null;
            mCurrentPeer.save();
        } else if (mSkippedPeer.isExceeded(mCurrentPeer)) {
            peer = null;
            if (mSkippedPeer.compare(mCurrentPeer) > 0) {
                mSkippedPeer.save();
            } else {
                mCurrentPeer.save();
            }
        } else {
            peer = this.mCurrentPeer;
        }
        mSkippedPeer.update(peer);
        mLastPeer.update(this.mCurrentPeer);
        mIsDispatching = false;
        this.mCurrentPeer.update(null);
    }

    /**
     * Uses a fresh item rather than the pool, so this snapshot leaves the history untouched.
     */
    public synchronized ScheduleMsgItem getDispatchingMessage() {
        ScheduleMsgItem item = new ScheduleMsgItem();
        mInstantMessagePeer.update(mCurrentPeer, mLastPeer);
        mInstantMessagePeer.inflate(item);
        return item;
    }

    /**
     * The list is new, but its items are pool slots that later saves can overwrite.
     */
    public synchronized List<ScheduleMsgItem> getHistoryMessages() {
        return mItemPool.getItemList();
    }
}
