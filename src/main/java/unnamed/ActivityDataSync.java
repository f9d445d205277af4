/*
 * Pulls stored activity records from a first-generation band and saves them. Band notifications
 * arrive in onDataReceived, which checks header and data packets against the expected byte counts
 * and writes accepted bytes into a pipe. run, on its own thread, sends the sync command and reads
 * that pipe through readActivityPacket until a packet with no entries arrives. It then merges,
 * checks and stores the entries and moves the last sync time forward. A SyncTimeoutTask is
 * scheduled for 12 s before the first packet and 5 s after each later one, and abort closes the
 * pipe so that a read blocked in run fails.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityDataSync implements Runnable, BandDataListener {
    public MiBandApi service = null;
    public Runnable callback = null;

    public Timer syncTimer = null;
    public TimerTask timeoutTask = null;

    /**
     * The first header's type and byte length let later 11-byte packets be recognised as headers;
     * totalLength and receivedLength count the bytes of the current data phase.
     */
    public boolean headReceived = false;
    public boolean dataStarted = false;
    public int headType = -1;
    public int headLength = -1;
    public int totalLength = 0;
    public int receivedLength = 0;

    public PipedInputStream inputStream = null;
    public PipedOutputStream outputStream = null;

    /**
     * Set by abort and cleared again at the start of run.
     */
    public volatile boolean stopped = false;

    public ActivityDataSync(MiBandApi service, Runnable callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * Close failures are swallowed so that notifications are still disabled; nulling the fields
     * makes later reads or writes fail inside their own catch blocks.
     */
    public void closeStreams() {
        try {
            if(inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if(outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        }
        catch (Exception ignored){
        }

        service.miBand1Util.disableActivityDataNotifications();
    }

    // read one packet from the stream and parse its entries
    public final ActivityDataBundle readActivityPacket() {
        ArrayList<ActivityDataEntry> dbEntries;

        // Null once the streams have been closed, for example by abort.
        if(inputStream == null) {
            return null;
        }

        // A row is steps, activity and intensity bytes, plus a heart rate byte on a 1S.
        int rowSize = 3;

        if(MainService.bandManager.isMiBand1S()) {
            rowSize = 4;
        }

        byte head = -1;
        byte btemp;

        int entryCount = -1;
        int length = 0;

        int second = -1;
        int year = -1;
        int month = -1;
        int day = -1;
        int hour = -1;
        int minute = -1;

        boolean empty = true;
        ActivityDataBundle activityDataBundle = null;

        GregorianCalendar timeObject = null;

        try {
            // The header matches the 11 bytes checked in onDataReceived: type, year since 2000,
            // month, day, hour, minute, second, then two little-endian 16-bit counts. Each read
            // blocks until the notification thread has written the bytes.
            head = (byte)inputStream.read();

            year = inputStream.read() + 2000;
            month = inputStream.read();
            day = inputStream.read();
            hour = inputStream.read();
            minute = inputStream.read();
            second = inputStream.read();

            btemp = (byte)inputStream.read();
            length = btemp & 0xFF;
            btemp = (byte)inputStream.read();
            // Little-endian example: bytes 0x2C then 0x01 give 0x012C = 300.
            length |= btemp << 8 & 0xFF00;
            btemp = (byte)inputStream.read();
            entryCount = btemp & 0xFF;
            btemp = (byte)inputStream.read();
            entryCount |= btemp << 8 & 0xFF00;

            timeObject = new GregorianCalendar(year, month, day, hour, minute, second);

            // number of entry bytes still to read
            int remaining = entryCount;

            // For type 1 the count is in rows, so 10 rows on a 1S become 40 bytes; for other types
            // it is already a byte count.
            if (head == 1) {
                remaining *= rowSize;
            }

            dbEntries = new ArrayList<>(remaining / 3);

            // Each pass reads one whole row and subtracts its size.
            while (remaining > 0) {
                int steps = inputStream.read() & 255;
                int activity = inputStream.read() & 255;
                int intensity = inputStream.read() & 255;

                if(!MainService.bandManager.isMiBand1S()) {
                    dbEntries.add(new ActivityDataEntry(activity, intensity, steps));
                    remaining -= 3;
                }
                else{
                    int heartrate = inputStream.read() & 255;
                    dbEntries.add(new ActivityDataEntry(activity, intensity, steps, heartrate));
                    remaining -= 4;
                }
            }

            // A count of zero is the band's final, empty packet, which run uses as its end marker.
            empty = (entryCount == 0);

            if (empty) {
                activityDataBundle = new ActivityDataBundle<>(timeObject, true);
            } else {
                activityDataBundle = new ActivityDataBundle<>(timeObject, dbEntries);
            }

            // The first 16-bit count is kept as total, and run compares the first packet's value
            // with the number of entries collected from all packets.
            activityDataBundle.setTotal(length);
            return(activityDataBundle);
        }
        catch (IOException e)
        {
            // Both exceptions come from a pipe that abort has closed or nulled; the null result
            // makes run report a sync error.
            AppUtils.logError("ParseActivityDataHeader IOException" + e.getMessage());
        }
        catch (NullPointerException e1)
        {
            AppUtils.logError("ParseActivityDataHeader NullPointerException " + e1.getMessage());
        }

        return(null);
    }

    /**
     * Example: with totalLength 45, chunks of 20, 20 and 5 bytes are accepted because the last one
     * completes the total. A 15-byte chunk in the middle aborts the sync.
     */
    public boolean acceptDataChunk(int length)
    {
        if(!dataStarted)
        {
            AppUtils.logError("get data before get head");
            abort();
            return(false);
        }

        receivedLength += length;

        if(length != 20 && receivedLength != totalLength)
        {
            Log.d("", "i != 20 && this.mCurrentDataLen != this.mCurrentDataTotalLen");
            abort();
            return(false);
        }

        return(true);
    }

    /**
     * Starts counting a new data phase in bytes; dataLength and startTime are not stored.
     */
    public void startDataPhase(int total, int dataLength, Calendar startTime)
    {
        dataStarted = true;
        totalLength = total;
        receivedLength = 0;

        MainService.bandManager.isMiBand1S();
    }

    /**
     * A fresh Timer is needed each time, because a cancelled java.util.Timer rejects new tasks.
     * The callers cancel the previous timer first.
     */
    public final void scheduleTimeout(int timeout)
    {
        syncTimer = new Timer();
        timeoutTask = new SyncTimeoutTask(this);
        syncTimer.schedule(timeoutTask, timeout);
    }

    /**
     * purge drops cancelled tasks from the queue before the timer is released.
     */
    public final void cancelTimers()
    {
        try
        {
            if(syncTimer != null)
            {
                syncTimer.cancel();

                if(syncTimer != null)
                {
                    syncTimer.purge();
                }

                syncTimer = null;
            }

            if(timeoutTask != null)
            {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        }
        catch(NullPointerException e)
        {
            AppUtils.logError("StopTimers NullPointerException " + e.getMessage());
        }
    }

    /**
     * Called after each packet. It pushes the 5 s deadline back, or with isLast only cancels the
     * timers, so no timeout follows the final header.
     */
    public synchronized void restartTimer(boolean isLast) {
        cancelTimers();

        if(isLast)
        {
            return;
        }

        scheduleTimeout(5000);
    }

    /**
     * Used once, after the sync command, to allow 12 s for the first reply.
     */
    public final synchronized void scheduleLongTimeout()
    {
        cancelTimers();
        scheduleTimeout(12000);
    }

    /**
     * Synchronized like the other timer methods, so cancelling and rescheduling don't interleave.
     */
    public synchronized void abort()
    {
        stopped = true;
        cancelTimers();
        closeStreams();
    }

    @Override
    public void run() {
        final ArrayList<ActivityDataBundle> packets = new ArrayList<>();
        ActivityDataBundle activityDataBundle = null;

        // Resets all header and length state so that each run starts a new exchange.
        this.headReceived = false;
        this.dataStarted = false;
        this.headType = -1;
        this.headLength = -1;
        this.totalLength = 0;
        this.receivedLength = 0;

        stopped = false;

        SettingsInfo settings = MainService.userSettings;

        if (settings == null) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld MainService.mSettingsInfo != null");
            return;
        }

        // Cleared again on every return path below.
        MainService.bandManager.syncInProcess = true;

        // last sync time, or 40 days back on first sync
        final long baseTime = settings.lastSyncTime !=  0? settings.lastSyncTime * 1000L : System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 40;

        if(settings.lastSyncTime ==  0) {
            // alert user that this is first sync time
            AppUtils.showToast(MainService.appContext, R.string.sync_first, Toast.LENGTH_LONG);
        }

        // current time as seconds from epoch
        final int syncTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

        // A stored time in the future is pulled back to now. The following check then sees a gap
        // of 0 and ends with no new data.
        if(settings.lastSyncTime > syncTime)
        {
            settings.lastSyncTime = syncTime;
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableSyncTime > CurrentTime, reset");
        }

        // With one entry per minute, a gap under 60 s has nothing to fetch.
        if(syncTime - settings.lastSyncTime < 60)
        {
            Log.d("", "MiBandApi.SyncActivityDataRunnable diff < 60");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_no_new_data), true);
            service.refreshNotifications();
            return;
        }

        // start sync
        Calendar.getInstance().setTimeInMillis(baseTime);
        // Example: a last sync two hours ago gives 7,200,000 ms, so 120 expected entries; a first
        // sync over 40 days expects 57,600.
        final long passedTime =  System.currentTimeMillis() - baseTime;

        // get expected data count, one entry per minute
        int expectedEntryCount = (int) (passedTime / (60 * 1000));

        if(expectedEntryCount < 0) {
            expectedEntryCount = 0;
        }

        Log.d("", "MiBandApi.SyncActivityDataRunnableOld expected size: " + expectedEntryCount);
        service.showSnackbar(MainService.appContext.getString(R.string.sync_data), false);
        service.refreshNotifications();

        // The pipe is connected before notifications are enabled, so the first header has a stream
        // to be written into.
        inputStream = new PipedInputStream();
        outputStream = new PipedOutputStream();

        try
        {
            inputStream.connect(outputStream);
            service.miBand1Util.enableActivityDataNotifications(this);

            if(!service.miBand1Util.sendSyncCommand())
            {
                AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld !WriteSyncCommand");
                cancelTimers();
                service.miBand1Util.sendStopSyncCommand();
                AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld activityDataHeaderArrayList == null!");
                MainService.bandManager.syncInProcess = false;
                service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
                service.refreshNotifications();
                return;
            }

            // Waits up to 12 s for the band to answer the sync command.
            scheduleLongTimeout();

            // Each pass blocks until one whole packet has arrived through the pipe.
            while (true) {
                activityDataBundle = readActivityPacket();

                if(activityDataBundle == null)
                {
                    AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld activityDataHeader == null");
                    MainService.bandManager.syncInProcess = false;
                    service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
                    service.refreshNotifications();
                    return;
                }

                packets.add(activityDataBundle);

                // The empty end-marker packet is kept in the list and ends the loop.
                if(activityDataBundle.entries.size() == 0)
                {
                    break;
                }
            }

            cancelTimers();
            Log.d("", "MiBandApi.SyncActivityDataRunnableOld out");

            // The band is told to stop before the pipe is closed.
            service.miBand1Util.sendStopSyncCommand();

            try
            {
                if(inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }

                if(outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            }
            catch (Exception e)
            {
                AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld Exception: " + e.getMessage());
                MainService.bandManager.syncInProcess = false;
                service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
                service.refreshNotifications();
                return;
            }
        }
        catch (IOException e)
        {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld IOException: " + e.getMessage());
            cancelTimers();
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
            service.refreshNotifications();
            return;
        }

        // collect activity data
        ArrayList<ActivityDataEntry> allEntries = new ArrayList<>();

        // we collect data from all packets
        ActivityDataBundle firstPacket = packets.get(0);

        // packets holds at least the end marker here, so get(0) always has an element.
        Log.d("", "MiBandApi.SyncActivityDataRunnableOld header=" + AppUtils.formatTime((int)(firstPacket.startTime.getTimeInMillis() / 1000)) + ", size=" + packets.size());

        int counter = 0;

        // collect from all packets data
        for(int k = 0; k < packets.size(); k++) {
            ActivityDataBundle packet = packets.get(k);
            ArrayList<ActivityDataEntry> packetEntries = packet.entries;

            for (int l = 0; l < packetEntries.size(); l++) {
                allEntries.add(packetEntries.get(l));

                counter++;
            }
        }

        // now calculate size
        int rowSize = service.isMiBand1S() ? 4 : 3;
        int readByteCount = rowSize * counter;

        // No entries at all is reported as no new data rather than as an error.
        if(readByteCount == 0)
        {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld dataHeader size == 0");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_no_new_data), true);
            service.refreshNotifications();
            return;
        }

        // The count announced in the first header must equal the entries received; any mismatch
        // discards the whole sync without saving.
        if(firstPacket.total != counter) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld (" + firstPacket.total + "!=" + counter + ")");
            MainService.bandManager.syncInProcess = false;
            service.showSnackbar(MainService.appContext.getString(R.string.sync_error), true);
            service.refreshNotifications();
            return;
        }

        Log.d("", "MiBandApi.SyncActivityDataRunnableOld finished activityDataArray size=" + allEntries.size());

        // saveEntries gets the first packet's start time in seconds. The sync time it returns is
        // persisted only when it differs from the stored one.
        final int newSyncTime = ActivityStore.saveEntries(allEntries, (int)(firstPacket.startTime.getTimeInMillis() / 1000));

        if(MainService.userSettings.lastSyncTime != newSyncTime) {
            MainService.userSettings.lastSyncTime = newSyncTime;
            SettingsDatabase.updateSettings();
        }

        // log difference from the expected count
        final int diff = expectedEntryCount - allEntries.size();

        // The gap between expected and received entries is only logged.
        if(diff > 1){
            Log.d("", "MiBandApi.SyncActivityDataRunnableOld diff=" + diff);
        }

        // Sets the band clock to the current time with a step value of 0.
        service.miBand1Util.setDateTimeWithSteps(Calendar.getInstance(), 0);

        MainService.bandManager.syncInProcess = false;
        service.onSyncEnded(callback);

        // When realtime steps are off, the steps characteristic is read once and passed to a new
        // ReminderScheduler.
        if(MainService.userSettings.realtimeSteps == 0) {
            ReminderScheduler reminderScheduler = new ReminderScheduler(MainService.bandManager.miBand1Util);
            MiBandApi device = MainService.bandManager;
            reminderScheduler.onDataReceived(device.readCharacteristic(device.miBand1Util.realtimeStepsChar));
        }
    }

    /**
     * Runs for every notification value while activity notifications are enabled, on a different
     * thread from run.
     */
    @Override
    public void onDataReceived(byte[] value) {
        boolean copy = true;
        int end = value.length;

        try {
            boolean isLast = false;

            // Only 11-byte values can be headers; any other length is a data chunk.
            if (end == 11) {
                byte packetType = value[0];
                int year = value[1] + 2000;
                int month = value[2];
                int day = value[3];
                int hour = value[4];
                int minute = value[5];
                int second = value[6];

                // Example: bytes 7 and 8 of 0x0A, 0x00 give 10 rows, which is 30 bytes for type 1
                // without a 1S.
                int dataLength = (value[7] & 0xFF) | ((value[8] & 0xFF) << 8);
                int totalLength = (value[9] & 0xFF) | ((value[10] & 0xFF) << 8);

                int rowSize = 3;

                if(MainService.bandManager.isMiBand1S())
                    rowSize = 4;

                if (packetType == 1) {
                    dataLength *= rowSize;
                    totalLength *= rowSize;
                }

                GregorianCalendar timestamp = new GregorianCalendar(year, month, day, hour, minute, second);

                // The first header fixes the type and length that later headers must match.
                if (!this.headReceived) {
                    this.headReceived = true;
                    this.headType = packetType;
                    this.headLength = dataLength;

                    // A total of 0 marks the last header, so no new timeout is started after it.
                    if (totalLength == 0)
                        isLast = true;

                    this.startDataPhase(totalLength, dataLength, timestamp);
                } else {
                    // A later 11-byte value counts as a header only if its type and length equal
                    // the first header's; otherwise it is treated as data.
                    if (packetType == this.headType && dataLength == this.headLength) {
                        // A new header before the previous phase is complete aborts the sync, and
                        // its bytes are not written.
                        if (this.receivedLength != this.totalLength) {
                            AppUtils.logError("OnGotData get data not complete but head coming");
                            this.abort();

                            copy = false;
                        } else {
                            if (totalLength == 0) {
                                isLast = true;
                            }

                            this.startDataPhase(totalLength, dataLength, timestamp);
                        }
                    } else {
                        copy = this.acceptDataChunk(value.length);
                    }
                }
            } else {
                copy = this.acceptDataChunk(value.length);
            }

            // Accepted bytes go into the pipe for run to read. A rejected value only cancels the
            // timers.
            if (copy) {
                outputStream.write(value);
                restartTimer(isLast);
            } else {
                restartTimer(true);
            }
        }
        catch (IOException | NullPointerException e) { // a packet after abort() finds the stream closed
            AppUtils.logError("OnGotData IOException " + e.getMessage());
        }
    }
}
