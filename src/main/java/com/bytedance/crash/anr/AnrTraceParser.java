/*
 * Parses an ANR trace file into one block per thread and turns those blocks into JSON summaries.
 * The constructor reads the whole file once. Each line starting with a double quote is treated as
 * a thread header and read with a shared LineParser cursor. ThreadBlock.parse then consumes the
 * indented lines that follow, picking up sysTid, nice, state, schedstat, utm and stm, and a block
 * is kept only if it got both a nonzero sysTid and a state. The accessors then find the main
 * thread, list the other threads, report CPU and D-state figures, and pick the busiest threads
 * while skipping names matched by a static, lazily built pattern list.
 */
package com.bytedance.crash.anr;

import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnrTraceParser {
    private final int mPid;
    private final File mTraceFile;
    /**
     * Holds only the accepted blocks, in file order; mThreadCount is incremented alongside it, so
     * the two always agree.
     */
    private final ArrayList<ThreadBlock> mThreadList = new ArrayList<ThreadBlock>();
    private int mThreadCount;
    private final static String FILE_NAME = "trace.txt";

    /**
     * Entry 0 is read as a version string and the remaining entries as regex sources; it is read
     * only once, when mTmpMaxUtmConfig is first built.
     */
    private static JSONArray maxUtmThreadIgnoreArray;
    /**
     * Built on the first isMaxUtmThreadIgnore call and never rebuilt, so a later
     * setMaxUtmThreadIgnore call has no effect on the patterns.
     */
    private static List<Pattern> mTmpMaxUtmConfig;
    private static String maxUtmThreadVersion = "";

    /**
     * Parsing happens eagerly here. Any error is swallowed inside parseAllFile, so a missing or
     * unreadable file yields an empty thread list rather than an exception.
     */
    private AnrTraceParser(final File traceFile, final int pid) {
        mTraceFile = traceFile;
        mPid = pid;
        parseAllFile();
    }

    /**
     * The argument is a directory; the trace is read from the trace.txt file inside it.
     */
    static AnrTraceParser get(final File traceFile, final int pid) {
        return new AnrTraceParser(getTraceFile(traceFile), pid);
    }

    /**
     * A sysTid equal to the process id is preferred; the name "main" is only a fallback, and null
     * means neither was found.
     */
    private ThreadBlock getMainThreadBlock() {
        for (ThreadBlock block : mThreadList) {
            if (block.mSysTid == mPid) {
                return block;
            }
        }
        for (ThreadBlock block : mThreadList) {
            if ("main".equals(block.mThreadName)) {
                return block;
            }
        }
        return null;
    }

    static File getTraceFile(final File traceFile) {
        return new File(traceFile, FILE_NAME);
    }

    /**
     * With no config array, the version is "npth_inner_default" and four default patterns are
     * used. With an array, its patterns replace the defaults entirely, and an array holding only
     * the version yields an empty list, so no thread is ignored. matches() must cover the whole
     * name; for example, "Jit thread pool worker thread 0" matches the last default pattern.
     */
    private static boolean isMaxUtmThreadIgnore(String threadName) {
        if (mTmpMaxUtmConfig == null) {
            maxUtmThreadVersion = "npth_inner_default";
            if (maxUtmThreadIgnoreArray != null) {
                // First entry is the config version, the rest are thread name patterns
                mTmpMaxUtmConfig = new LinkedList<>();
                maxUtmThreadVersion = maxUtmThreadIgnoreArray.optString(0);
                for (int i = 1; i < maxUtmThreadIgnoreArray.length(); i++) {
                    try {
                        // A pattern that fails to compile is dropped on its own, and the remaining
                        // entries are still loaded.
                        mTmpMaxUtmConfig.add(Pattern.compile(maxUtmThreadIgnoreArray.optString(i)));
                    } catch (Throwable ignore) {

                    }
                }
            }
            if (mTmpMaxUtmConfig == null) {
                mTmpMaxUtmConfig = new LinkedList<>();
                mTmpMaxUtmConfig.add(Pattern.compile("^main$"));
                mTmpMaxUtmConfig.add(Pattern.compile("^default_npth_thread$"));
                mTmpMaxUtmConfig.add(Pattern.compile("^RenderThread$"));
                mTmpMaxUtmConfig.add(Pattern.compile("^Jit thread pool worker thread.*$"));
            }
        }

        for (Pattern pattern : mTmpMaxUtmConfig) {
            if (pattern.matcher(threadName).matches()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A parse error such as a non-numeric tid reaches the outer catch and stops reading the rest
     * of the file, but blocks already added are kept.
     */
    private void parseAllFile() {
        if (mTraceFile.exists() && !mTraceFile.isDirectory()) {
            BufferedReader reader = null;
            try {

                final LineParser parser = new LineParser();

                reader = new BufferedReader(new InputStreamReader(new FileInputStream(mTraceFile)));
                String line;
                while ((line = reader.readLine()) != null) {
                    // For example, the header "main" prio=5 tid=1 Native gives name main, prio 5,
                    // tid 1 and vmState Native, because each parse call continues from where the
                    // previous one stopped.
                    if (line.length() > 0 && line.charAt(0) == '"') {
                        parser.reset(line);

                        // A header without "\" " after the name and a later "prio=" is skipped.
                        // Words such as "daemon" may sit between the name and the priority.
                        final String threadName = parser.parse("\"", "\" ");
                        if (threadName == null || parser.parse("prio=") == null) {
                            continue;
                        }

                        final String vmTid = parser.parse("tid=");
                        if (vmTid == null) {
                            continue;
                        }

                        final int vmTidi = Integer.parseInt(vmTid);

                        // Takes the rest of the line from the cursor, so any words after the state
                        // are included as well.
                        final String vmState = parser.parse(null, null);

                        final ThreadBlock block = new ThreadBlock(threadName, vmTidi, vmState, line);
                        // ThreadBlock.parse also consumes the first non-indented line, which ends
                        // the block, so this loop never examines that line.
                        if (block.parse(reader, parser)) {
                            mThreadList.add(block);
                            mThreadCount++;
                        }
                    }
                }
            } catch (Throwable ignore) {

            }

            // Runs after the catch, so the reader is closed whether parsing finished or failed.
            FileSystemUtils.close(reader);
        }
    }

    public static void setMaxUtmThreadIgnore(JSONArray jsonArray) {
        maxUtmThreadIgnoreArray = jsonArray;
    }

    /**
     * Returns the header line and the kept indented lines of the main thread, each followed by a
     * newline.
     */
    String getMainStack() {
        final ThreadBlock mainThreadBlock = getMainThreadBlock();
        if (mainThreadBlock != null) {
            return mainThreadBlock.getStack();
        }
        return null;
    }

    /**
     * thread_all_count includes the main thread, while thread_stacks leaves out any block whose
     * sysTid equals the process id.
     */
    JSONObject getSubThreadList() {
        JSONObject json = new JSONObject();
        JSONUtils.put(json, "thread_all_count", mThreadCount);

        final JSONArray result = new JSONArray();

        for (ThreadBlock block : mThreadList) {
            if (block.mSysTid != mPid) {
                JSONObject threadJson = new JSONObject();
                JSONArray stackJson = new JSONArray();

                for (String str : block.mStack) {
                    stackJson.put(str);
                }
                JSONUtils.put(threadJson, "thread_name", block.mThreadName);
                JSONUtils.put(threadJson, "thread_stack", stackJson);
                result.put(threadJson);
            }
        }

        JSONUtils.put(json, "thread_stacks", result);

        return json;
    }

    boolean hasMainStack() {
        return getMainThreadBlock() != null;
    }

    boolean hasTraceList() {
        return mThreadList.size() > 0;
    }

    /**
     * Each thread's CPU value is utm plus stm, keyed by sysTid as a string, so a repeated sysTid
     * overwrites the earlier entry. main_thread_cpu comes from the last block named "main", or 0
     * if there is none.
     */
    void pushToAttribute(JSONObject jsonObject) {
        JSONObject cpu = jsonObject.optJSONObject("cpu");
        if (cpu == null) {
            cpu = new JSONObject();
            JSONUtils.put(jsonObject, "cpu", cpu);
        }

        JSONObject threadRunning = new JSONObject();

        int mainThreadCpu = 0;
        for (ThreadBlock threadBlock : mThreadList) {
            JSONObject item = new JSONObject();
            if ("main".equals(threadBlock.mThreadName)) {
                mainThreadCpu = threadBlock.mUsertime + threadBlock.mSystime;
            }
            try {
                item.put("thread_name", threadBlock.mThreadName);
                item.put("cpu", threadBlock.mUsertime + threadBlock.mSystime);
                item.put("nice", threadBlock.mNice);
                item.put("runTime", threadBlock.mRunningTime);
                item.put("waitTime", threadBlock.mWaitingTime);
                item.put("switchCount", threadBlock.mSwitchCount);
                threadRunning.put(String.valueOf(threadBlock.mSysTid), item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONUtils.put(cpu, "cpu_thread_list", threadRunning);
        JSONUtils.put(cpu, "main_thread_cpu", mainThreadCpu);
    }

    /**
     * Every kept block has a non-null mLinuxState, because ThreadBlock.parse rejects blocks
     * without one.
     */
    void pushToFeature(JSONObject jsonObject) {
        int dState = 0;
        for (ThreadBlock block : mThreadList) {
            if (block.mLinuxState.equals("D")) {
                dState++;
            }
        }
        JSONUtils.put(jsonObject, "dstate_count", dState);
        JSONUtils.put(jsonObject, "thread_all_count", mThreadCount);
    }

    /**
     * Ignored names are skipped, and the strict > comparisons keep the earlier thread on a tie and
     * never pick a thread whose value is 0, so a name stays "" when all values are zero. For
     * example, A with utm=5 stm=1 and B with utm=3 stm=4 give max_utm A, max_stm B and max_utm_stm
     * B (7 against 6).
     */
    void pushToFilters(JSONObject jsonObject) {
        if (!hasTraceList()) {
            JSONUtils.put(jsonObject, "anr_replace_mainstack", "OnlyJavaStack");
        }

        String maxUtmThread = "";
        String maxStmThread = "";
        String maxUtmStmThread = "";

        int maxUtm = 0;
        int maxStm = 0;
        int maxUtmStm = 0;

        for (ThreadBlock block : mThreadList) {
            String threadName = block.mThreadName;
            if (isMaxUtmThreadIgnore(threadName)) {
                continue;
            }

            if (block.mUsertime > maxUtm) {
                maxUtm = block.mUsertime;
                maxUtmThread = block.mThreadName;
            }

            if (block.mSystime > maxStm) {
                maxStm = block.mSystime;
                maxStmThread = block.mThreadName;
            }

            if (block.mUsertime + block.mSystime > maxUtmStm) {
                maxUtmStm = block.mUsertime + block.mSystime;
                maxUtmStmThread = block.mThreadName;
            }
        }

        JSONUtils.put(jsonObject, "max_utm_thread", maxUtmThread);
        JSONUtils.put(jsonObject, "max_stm_thread", maxStmThread);
        JSONUtils.put(jsonObject, "max_utm_stm_thread", maxUtmStmThread);
        JSONUtils.put(jsonObject, "max_utm_thread_version", maxUtmThreadVersion);
    }

    /**
     * A cursor over one line: each parse call starts where the previous one ended, so calls must
     * follow the order in which fields appear in the line, and reset must be called before each
     * new line.
     */
    static class LineParser {
        String mLine;
        int mPos;

        /**
         * Reads from after findLeft up to the next space.
         */
        String parse(final String findLeft) {
            return parse(findLeft, " ");
        }

        /**
         * A null findLeft starts at the current position, and a null findRight takes the rest of
         * the line. If either search fails, null is returned, and the cursor may already have
         * moved past findLeft.
         */
        String parse(final String findLeft, final String findRight) {
            if (findLeft != null) {
                final int left = mLine.indexOf(findLeft, mPos);
                if (left >= 0) {
                    mPos = left + findLeft.length();
                } else {
                    return null;
                }
            }

            final String result;
            if (findRight != null) {
                final int right = mLine.indexOf(findRight, mPos);
                if (right >= 0) {
                    result = mLine.substring(mPos, right);
                    mPos = right + findRight.length();
                } else {
                    return null;
                }
            } else {
                result = mLine.substring(mPos);
                mPos = mLine.length() - 1;
            }

            return result;
        }

        void reset(final String line) {
            mLine = line;
            mPos = 0;
        }
    }

    /**
     * mStack starts with the header line and gains each indented line that is fully read; the
     * counters stay 0 until the state line supplies them.
     */
    static class ThreadBlock {
        String mThreadName;
        int mVmTid;

        int mNice;
        String mVmState;
        String mLinuxState;
        long mRunningTime;
        long mWaitingTime;
        long mSwitchCount;
        int mUsertime;
        int mSystime;

        int mSysTid;

        ArrayList<String> mStack = new ArrayList<String>();

        ThreadBlock(final String name, final int vmTid, final String state, final String stackLine) {
            mThreadName = name;
            mVmTid = vmTid;
            mVmState = state;
            mStack.add(stackLine);
        }

        String getStack() {
            final StringBuilder result = new StringBuilder();

            for (String line : mStack) {
                result.append(line).append('\n');
            }

            return result.toString();
        }

        /**
         * Lines are read while they begin with two spaces. The sysTid and state lines are each
         * handled only the first time they appear, because of the mSysTid == 0 and mLinuxState ==
         * null guards. For example, "  | state=S schedstat=( 100 200 3 ) utm=5 stm=2" gives state
         * S, running 100, waiting 200, switches 3, utm 5 and stm 2.
         */
        boolean parse(final BufferedReader reader, final LineParser parser) {
            try {
                String line;

                while ((line = reader.readLine()) != null) {
                    if (!line.startsWith("  ")) {
                        break;
                    }

                    if (mSysTid == 0 && line.startsWith("  | sysTid=")) {
                        parser.reset(line);
                        final String sysTid = parser.parse("  | sysTid=", " ");
                        if (sysTid == null) {
                            // The continue also skips the add to mStack, so an incomplete sysTid
                            // or state line is left out of the stack.
                            continue;
                        }
                        mSysTid = Integer.parseInt(sysTid);

                        final String niceStr = parser.parse("nice=", " ");
                        if (niceStr == null) {
                            // mSysTid is already set at this point, so a line missing nice= is not
                            // retried, and mNice stays 0.
                            continue;
                        }
                        mNice = Integer.parseInt(niceStr);
                    } else if (mLinuxState == null && line.startsWith("  | state=")) {
                        parser.reset(line);
                        final String linuxState = parser.parse("  | state=");
                        if (linuxState == null) {
                            continue;
                        }
                        mLinuxState = linuxState;
                        final String schedstats = parser.parse("schedstat=( ", " ) ");
                        if (schedstats == null) {
                            continue;
                        }
                        final String[] schedstatsSplit = schedstats.split(" ");
                        // Exactly three numbers are required inside the schedstat parentheses;
                        // otherwise the times and utm/stm stay 0, although the state is kept.
                        if (schedstatsSplit.length != 3) {
                            continue;
                        }
                        mRunningTime = Long.parseLong(schedstatsSplit[0]);
                        mWaitingTime = Long.parseLong(schedstatsSplit[1]);
                        mSwitchCount = Long.parseLong(schedstatsSplit[2]);

                        final String usertime = parser.parse("utm=");
                        if (usertime == null) {
                            continue;
                        }
                        mUsertime = Integer.parseInt(usertime);

                        final String systime = parser.parse("stm=");
                        if (systime == null) {
                            continue;
                        }
                        mSystime = Integer.parseInt(systime);
                    }

                    mStack.add(line);
                }
            } catch (Throwable ignore) {

            }

            // A block counts only if both a sysTid line and a state line were seen; otherwise the
            // caller discards it.
            return mSysTid != 0 && mLinuxState != null;
        }
    }

}
