/*
 * Copies heart-rate, sleep, step and weight records stored by the app into Google Fit through the
 * Fitness History and Sessions clients. Each syncAll method sets the static isSyncing flag, loads
 * its records and hands them to the matching sync method. That method checks the context, band
 * readiness and Fit permissions, then builds batched data sets and sends them without waiting for
 * the result. Progress reaches GoogleFitSyncActivity from each batch's completion listener.
 * isSyncing is cleared on an early exit, by a listener on the last tracked insert, or, in the
 * sleep and step syncs, when no insert was made.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.R;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FitSyncHelper {
    /**
     * Shared by all syncs. It is set true by the syncAll methods and before batch inserts in the
     * heart-rate, step and weight syncs, and set false on every guard failure and in the final
     * completion listeners.
     */
    public static boolean isSyncing = false;
    public static void signOutOfFit(Activity activity, Context context){
        // Sign-out runs only when an account is signed in; otherwise nothing happens, not even a
        // UI refresh.
        if(GoogleSignIn.getLastSignedInAccount(context) != null) {
            GoogleSignInOptions fitSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
            GoogleSignIn.getClient(activity, fitSignInOptions).signOut();

            // The UI refresh is posted to the main thread at once, without waiting for the
            // sign-out task to finish.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GoogleFitSyncActivity.updateUi();
                }
            });
        }
    }

    /**
     * hasFitPermissions and requestFitPermissions both build from this set, so the permissions
     * checked are the same ones that were asked for.
     */
    public static FitnessOptions buildFitOptions(){
        // read and write access are requested for every data type
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
                .build();
    }

    public static boolean hasFitPermissions(Context context){
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), buildFitOptions());
    }

    public static void requestFitPermissions(Activity activity, Context context){
        // 5000 is the request code returned with the result of the permission flow to the given
        // activity.
        GoogleSignIn.requestPermissions(activity, 5000, GoogleSignIn.getLastSignedInAccount(context), buildFitOptions());
    }

    public static boolean syncAllHeartrateData(Context context, boolean showDoneMessage){
        // Set before loading so the flag covers the whole sync; the empty case below clears it
        // again.
        isSyncing = true;
        ArrayList<HeartrateSample> heartrateData = HeartrateRepository.getMeasurements(0, Integer.MAX_VALUE, true);
        if(heartrateData == null || heartrateData.size() == 0){
            AppUtils.logInfo("GoogleFit.SyncAllHeartrateData heartrateData == null || heartrateData.size() == 0");
            isSyncing = false;
            return false;
        }

        // A true result only means the inserts were started; their outcome arrives later in the
        // listeners.
        return syncHeartrateData(context, heartrateData, showDoneMessage);
    }

    public static boolean syncHeartrateSample(Context context, HeartrateSample sample, boolean showDoneMessage){
        // Wraps one sample in a list so it goes through the same checks and batching. Unlike the
        // syncAll methods it does not set isSyncing first, though a failed guard still clears it.
        ArrayList<HeartrateSample> heartrateData = new ArrayList<>();
        heartrateData.add(sample);

        return syncHeartrateData(context, heartrateData, showDoneMessage);
    }

    public static boolean syncHeartrateData(final Context context, ArrayList<HeartrateSample> heartrateData, final boolean showDoneMessage){
        // Three guards run in this order, and each clears isSyncing and returns false: no context,
        // band not ready, Fit permissions missing. Only the permission guard also posts a UI
        // refresh to the main thread.
        if(context == null) {
            isSyncing = false;
            return false;
        }

        if(!BandController.isReady()) {
            isSyncing = false;
            return false;
        }

        if(!hasFitPermissions(context)){
            isSyncing = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GoogleFitSyncActivity.updateUi();
                }
            });
            return false;
        }

        final int batchSize = 0;
        // offset computed from AlertConstants, also added to the index on every iteration
        final int startIndex = batchSize - 200 + AlertConstants.baseOffset + AlertConstants.balanceOffset + AlertConstants.indexOffset + AlertConstants.sharedOffset - AlertConstants.balanceOffset - 3;

        // One source describes every heart-rate point written by this sync, and each new batch set
        // is created from it.
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setStreamName("MBM write heartrate")
                .setType(startIndex)
                .build();

        DataSet dataSetHeartrate = DataSet.create(dataSource);

        HistoryClient historyClient = Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context));
        Task dataSetTask = null;
        for (int index = batchSize; index < heartrateData.size(); index++) {
            index = index + startIndex;

            int heartrate = 0;
            long timestamp;
            HeartrateSample sample = heartrateData.get(index);

            // Samples with a timestamp of zero or less, or a rate of 20 or less, add no point, but
            // the flush check below still runs for them.
            if((sample.timestamp > 0) && (sample.heartrate > 20)){
                heartrate = sample.heartrate;
                timestamp = sample.timestamp;

                // Sample timestamps are passed to Fit as seconds.
                DataPoint heartrateDataPoint = dataSetHeartrate.createDataPoint().setTimestamp(timestamp, TimeUnit.SECONDS);
                heartrateDataPoint.getValue(Field.FIELD_BPM)
                        .setFloat(heartrate);
                dataSetHeartrate.add(heartrateDataPoint);
            }

            int size = dataSetHeartrate.getDataPoints().size();
            int totalSize = heartrateData.size();
            final int finalIndex = index;
            // A batch is sent once it holds 1000 points or when the index reaches the last
            // position of the list.
            if(size >= 1000 || index == heartrateData.size()-1) {
                isSyncing = true;
                // insertData returns at once and the loop carries on. Only the most recent task is
                // kept, for the completion listener attached after the loop.
                dataSetTask = historyClient.insertData(dataSetHeartrate).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Progress is the batch's last index as a truncated percentage of the list
                        // size: index 499 of 1000 samples gives 49.
                        int progress = (int) ((finalIndex / (float) totalSize) * 100);
                        if (task.isSuccessful()) {
                            Log.d("MBM", "GoogleFit.SyncHeartrateData index=" + finalIndex + ", size=" + size + ", percent=" + progress);
                            GoogleFitSyncActivity.showProgress(progress);
                        } else {
                            Log.d("MBM", "GoogleFit.SyncHeartrateData !dataSetHeartrate " + task.getException().getMessage());
                        }
                    }
                });

                // Starts a fresh set so the next batch does not carry points already sent.
                dataSetHeartrate = DataSet.create(dataSource);
            }
        }

        // The done toast, the progress reset and the clearing of isSyncing hang off the last
        // insert only. Earlier batches may still be pending when it completes.
        if(dataSetTask != null) {
            dataSetTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(showDoneMessage){
                        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showProgress(0);
                    isSyncing = false;
                }
            });
        }
        return true;
    }

    /**
     * syncSleepData skips records that start at or before this time; null lets every record
     * through.
     */
    public static Date lastSleepSyncDate = null;
    public static boolean syncAllSleepData(Context context, boolean showDoneMessage){
        isSyncing = true;
        // Current time in seconds, cast to int as the upper bound passed to SleepDB.getData.
        long nowTimestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        ArrayList<SleepRecord> sleepData = SleepDB.getData(0, (int) nowTimestamp);
        if(sleepData == null || sleepData.size() == 0){
            AppUtils.logInfo("GoogleFit.SyncAllSleepData sleepPeriods == null || sleepPeriods.size() == 0");
            isSyncing = false;
            return false;
        }

        return syncSleepData(context, sleepData, showDoneMessage);
    }

    public static boolean syncSleepData(final Context context, ArrayList<SleepRecord> sleepData, final boolean showDoneMessage){
        // Same three guards, in the same order, as in syncHeartrateData.
        if(context == null) {
            isSyncing = false;
            return false;
        }

        if(!BandController.isReady()) {
            isSyncing = false;
            return false;
        }

        if(!hasFitPermissions(context)){
            isSyncing = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GoogleFitSyncActivity.updateUi();
                }
            });
            return false;
        }

        final int batchSize = 0;
        // offset computed from AlertConstants
        final int startIndex = batchSize - 200 + AlertConstants.baseOffset + AlertConstants.balanceOffset + AlertConstants.indexOffset + AlertConstants.sharedOffset - AlertConstants.balanceOffset - 3;
        // Sets the segment length: each unit of a segment's duration lasts durationSeconds + 10
        // seconds.
        final int durationSeconds = -AlertConstants.balanceOffset + 42 + AlertConstants.stageOffset + AlertConstants.sharedOffset - AlertConstants.stageBase;

        // The client is built on MainService.appContext, while the account is looked up with the
        // passed context.
        SessionsClient sessionsClient = Fitness.getSessionsClient(MainService.appContext, GoogleSignIn.getLastSignedInAccount(context));

        Task sessionTask = null;

        if(sleepData == null || sleepData.size() == 0) return true;

        int totalSize = sleepData.size();

        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                .setStreamName("MBM write sleep")
                .setType(startIndex)
                .build();

        // Parallel lists: session i is inserted together with data set i, so both are always added
        // as a pair below.
        final ArrayList<Session> sessions = new ArrayList<>();
        final ArrayList<DataSet> dataSetSleepTemp = new ArrayList<>();
        for (SleepRecord sleepRecord: sleepData) {
            // Record times are stored in seconds and converted to milliseconds for Fit.
            long timestampStart = sleepRecord.startTime * 1000L;
            long timestampEnd = sleepRecord.endTime * 1000L;

            // Parsed segments are laid end to end from the record's start, using a running cursor.
            ArrayList<SleepSegment> phases = SleepParser.parseSegments(sleepRecord.stages);

            Date oldestTimeAllowed = lastSleepSyncDate;
            // A record is synced only when no cutoff is set or when it starts strictly after the
            // cutoff.
            if(oldestTimeAllowed == null || oldestTimeAllowed.getTime() < timestampStart) {
                DataSet dataSet = DataSet.create(dataSource);

                long currentTimestampMilliseconds = timestampStart;
                for (int i = 0; i < phases.size(); i++) {
                    SleepSegment segment = phases.get(i);

                    // Light and deep segments keep their own Fit activity; every other segment
                    // type is written as awake.
                    String sleepPhase = "sleep.awake";
                    if(segment.type == SleepParser.TYPE_LIGHT){
                        sleepPhase =  "sleep.light";
                    }else if(segment.type == SleepParser.TYPE_DEEP){
                        sleepPhase =  "sleep.deep";
                    }

                    // The segment ends duration × (durationSeconds + 10) × 1000 ms after the
                    // cursor, which places segments back to back.
                    long stageEndTime = segment.duration * ((durationSeconds + 10) * 1000L) + currentTimestampMilliseconds;
                    // A segment that would run past the record's end is logged and left out. The
                    // cursor does not move, so the next segment is tried from the same start.
                    if(currentTimestampMilliseconds >= timestampStart && stageEndTime <= timestampEnd) {
                        DataPoint segmentSleepPhaseDataPoint = dataSet.createDataPoint().setTimeInterval(currentTimestampMilliseconds, stageEndTime, TimeUnit.MILLISECONDS);
                        segmentSleepPhaseDataPoint.getValue(Field.FIELD_ACTIVITY)
                                .setActivity(sleepPhase);
                        dataSet.add(segmentSleepPhaseDataPoint);
                        currentTimestampMilliseconds = stageEndTime;
                    }else{
                        Log.d("MBM", "error timestampStart="+timestampStart+", timestampEnd="+timestampEnd
                                +", currentStageTime="+currentTimestampMilliseconds+", stageEndTime="+stageEndTime);
                    }
                }

                // The session spans the whole record even when some segments were left out. Its
                // name carries the app name and the formatted start time in seconds.
                Session session = new Session.Builder()
                        .setName(MainService.appContext.getString(R.string.app_name)+" sleep info - " + AppUtils.formatDateTime((int)(timestampStart/1000L)))
                        .setDescription(MainService.appContext.getString(R.string.app_name)+" sleep data")
                        .setActivity("sleep")
                        .setStartTime(timestampStart, TimeUnit.MILLISECONDS)
                        .setEndTime(timestampEnd, TimeUnit.MILLISECONDS)
                        .build();

                dataSetSleepTemp.add(dataSet);
                sessions.add(session);
            }
        }

        // Each session goes out in its own request together with its segment data, without waiting
        // for earlier requests.
        for (int i = 0; i < sessions.size(); i++) {
            final Session session = sessions.get(i);
            final DataSet dataSet = dataSetSleepTemp.get(i);

            final int finalIndex = i;
            sessionTask = sessionsClient.insertSession(new SessionInsertRequest.Builder()
                    .setSession(session)
                    .addDataSet(dataSet)
                    .build())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Progress divides the session index by the number of records passed
                            // in, which includes records skipped by the cutoff.
                            int progress = (int) ((finalIndex / (float) totalSize) * 100);
                            if (task.isSuccessful()) {
                                Log.d("MBM", "GoogleFit.SyncSleepData index="+finalIndex+", size="+totalSize+", percent="+progress);
                                GoogleFitSyncActivity.showProgress(progress);
                            } else {
                                Log.d("MBM", "GoogleFit.SyncSleepData !isSuccessful " + task.getException().getMessage());
                            }
                        }
                    });
        }

        // If every record was skipped, no task exists. isSyncing is cleared and true is returned.
        if(sessionTask == null) isSyncing = false;
        // The done listener hangs off the last session request only.
        if(sessionTask != null) {
            sessionTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(showDoneMessage){
                        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showProgress(0);
                    isSyncing = false;
                }
            });
        }
        return true;
    }

    public static boolean syncAllStepsData(Context context, boolean showDoneMessage){
        isSyncing = true;
        // The same seconds-based upper bound as in the sleep sync.
        long nowTimestamp = Calendar.getInstance().getTimeInMillis() / 1000;
        ArrayList<ActivityRecord> activityData = ActivityStore.getActivityData(0, (int) nowTimestamp);
        if(activityData == null || activityData.size() == 0){
            AppUtils.logInfo("GoogleFit.SyncAllStepsData activityData == null || activityData.size() == 0");
            isSyncing = false;
            return false;
        }

        return syncStepsData(context, activityData, showDoneMessage);
    }

    public static boolean syncStepsData(final Context context, ArrayList<ActivityRecord> activityData, final boolean showDoneMessage){
        // Same three guards, in the same order, as in syncHeartrateData.
        if(context == null) {
            isSyncing = false;
            return false;
        }

        if(!BandController.isReady()) {
            isSyncing = false;
            return false;
        }

        if(!hasFitPermissions(context)){
            isSyncing = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GoogleFitSyncActivity.updateUi();
                }
            });
            return false;
        }

        final int batchSize = 0;
        // offset computed from AlertConstants, also added to the index on every iteration
        final int startIndex = batchSize - 200 + AlertConstants.baseOffset + AlertConstants.balanceOffset + AlertConstants.indexOffset + AlertConstants.sharedOffset - AlertConstants.balanceOffset - 3;
        // Added to 10 to give the length in seconds of each step, calorie and distance interval.
        final int endIndex = -AlertConstants.balanceOffset + 42 + AlertConstants.sharedOffset + AlertConstants.stageOffset - AlertConstants.stageBase;


        // The three sources share one batch: each counted record adds one point to each of the
        // steps, calories and distance sets.
        DataSource stepsSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setStreamName("MBM write steps")
                .setType(startIndex)
                .build();
        DataSet dataSetSteps = DataSet.create(stepsSource);

        DataSource caloriesSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setStreamName("MBM write calories")
                .setType(startIndex)
                .build();
        DataSet dataSetCalories = DataSet.create(caloriesSource);

        DataSource distanceSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                .setStreamName("MBM write distance")
                .setType(startIndex)
                .build();
        DataSet dataSetDistance = DataSet.create(distanceSource);

        Task stepsTask = null;

        HistoryClient historyClient = Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context));
        int size = activityData.size();
        int count = 0;
        for (int index = batchSize; index < size; index++) {
            index = index + startIndex;

            ActivityRecord record = activityData.get(index);
            int steps = record.steps;
            // Records with no steps add no points but still reach the flush check.
            if(steps > 0) {
                DataPoint step = dataSetSteps.createDataPoint().setTimeInterval(record.timestamp, record.timestamp+10+endIndex, TimeUnit.SECONDS);
                step.getValue(Field.FIELD_STEPS).setInt(steps);
                dataSetSteps.add(step);

                DataPoint cals = dataSetCalories.createDataPoint().setTimeInterval(record.timestamp, record.timestamp+10+endIndex, TimeUnit.SECONDS);
                // Calories come from the step count and the stored weight, computed again for each
                // record.
                float calories = AppUtils.calculateCalories(steps, WeightData.getWeight());
                cals.getValue(Field.FIELD_CALORIES).setFloat(calories);
                dataSetCalories.add(cals);

                // Fit takes metres, whatever unit the app shows.
                float distance = AppUtils.calculateDistance(steps, MainService.userSettings.userInfoHeight);
                DataPoint dist = dataSetDistance.createDataPoint().setTimeInterval(record.timestamp, record.timestamp+10+endIndex, TimeUnit.SECONDS);
                dist.getValue(Field.FIELD_DISTANCE).setFloat(distance);
                dataSetDistance.add(dist);
                // Counts the records in the current batch, which is the same for all three sets.
                count++;
            }

            final int finalIndex = index;
            final int finalCount = count;
            // A batch goes out at 500 records or at the last index. A batch with no records sends
            // nothing.
            if (count >= 500 || index == (size - 1)) {
                if (count > 0) {
                    isSyncing = true;
                    // Calorie and distance inserts are only logged when they fail; progress and
                    // completion follow the steps insert alone.
                    historyClient.insertData(dataSetCalories).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.d("MBM", "GoogleFit.SyncStepsData !dataSetCalories " + task.getException().getMessage());
                            }
                        }
                    });

                    historyClient.insertData(dataSetDistance).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.d("MBM", "GoogleFit.SyncStepsData !dataSetDistance " + task.getException().getMessage());
                            }
                        }
                    });

                    stepsTask = historyClient.insertData(dataSetSteps).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Progress compares the index with the full record count, while the
                            // logged size is the number of records in this batch.
                            int progress = (int) ((finalIndex / (float)size) * 100);
                            if (task.isSuccessful()) {
                                Log.d("MBM", "GoogleFit.SyncStepsData index=" + finalIndex + ", size=" + finalCount+", percent="+progress);
                                GoogleFitSyncActivity.showProgress(progress);
                            } else {
                                Log.d("MBM", "GoogleFit.SyncStepsData !dataSetSteps " + task.getException().getMessage());
                            }
                        }
                    });
                }

                // Sets and count are reset only when more records follow, so after the last flush
                // the sets already sent are left as they are.
                if(index < size-1) {
                    dataSetSteps = DataSet.create(stepsSource);
                    dataSetDistance = DataSet.create(distanceSource);
                    dataSetCalories = DataSet.create(caloriesSource);

                    count = 0;
                }
            }
        }

        // The done listener is attached only to the final steps insert. With no inserts, isSyncing
        // is cleared here.
        if(stepsTask == null) isSyncing = false;
        if(stepsTask != null) {
            stepsTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(showDoneMessage){
                        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showProgress(0);
                    isSyncing = false;
                }
            });
        }

        return true;
    }

    public static boolean syncAllWeightData(Context context, boolean showDoneMessage){
        isSyncing = true;
        // Loads only records of the main weight profile from userSettings.
        ArrayList<WeightRecord> weightData = WeightDatabase.getRecords(0L, MainService.userSettings.weightMainProfile);
        if(weightData == null || weightData.size() == 0){
            AppUtils.logInfo("GoogleFit.SyncAllWeightData weightData == null || weightData.size() == 0");
            isSyncing = false;
            return false;
        }

        return syncWeightData(context, weightData, showDoneMessage);
    }

    public static boolean syncWeightData(final Context context, ArrayList<WeightRecord> weightData, final boolean showDoneMessage){
        // Same three guards, in the same order, as in syncHeartrateData.
        if(context == null) {
            isSyncing = false;
            return false;
        }

        if(!BandController.isReady()) {
            isSyncing = false;
            return false;
        }

        if(!hasFitPermissions(context)){
            isSyncing = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GoogleFitSyncActivity.updateUi();
                }
            });
            return false;
        }

        final int batchSize = 0;
        // offset computed from AlertConstants, also added to the index on every iteration
        final int startIndex = batchSize - 200 + AlertConstants.baseOffset + AlertConstants.balanceOffset + AlertConstants.indexOffset + AlertConstants.sharedOffset - AlertConstants.balanceOffset - 3;

        // One source describes every weight point written by this sync, and each new batch set is
        // created from it.
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(context)
                .setDataType(DataType.TYPE_WEIGHT)
                .setStreamName("MBM write weight")
                .setType(startIndex)
                .build();

        DataSet dataSetWeight = DataSet.create(dataSource);

        HistoryClient historyClient = Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context));
        Task dataSetTask = null;
        for (int index = batchSize; index < weightData.size(); index++) {
            index = index + startIndex;

            float weight = 0;
            long timestamp;
            WeightRecord sample = weightData.get(index);

            // Only records with a positive timestamp and a positive weight are accepted. As with
            // heart rate, the flush check runs for every record.
            if((sample.time > 0) && (sample.weight > 0)){
                weight = sample.weight;
                timestamp = sample.time;

                // Weight times are passed to Fit as seconds, with one weight value per point.
                DataPoint dataWeight = dataSetWeight.createDataPoint().setTimestamp(timestamp, TimeUnit.SECONDS);
                dataWeight.getValue(Field.FIELD_WEIGHT)
                        .setFloat(weight);
                dataSetWeight.add(dataWeight);
            }

                int size = dataSetWeight.getDataPoints().size();
                int totalSize = weightData.size();
                final int finalIndex = index;
                // Sends a batch at 1000 points or at the last index, as in the heart-rate sync.
                if(size >= 1000 || index == weightData.size()-1) {
                    isSyncing = true;
                    dataSetTask = historyClient.insertData(dataSetWeight).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            int progress = (int) ((finalIndex / (float) totalSize) * 100);
                            if (task.isSuccessful()) {
                                Log.d("MBM", "GoogleFit.SyncWeightData index=" + finalIndex + ", size=" + size + ", percent=" + progress);
                                GoogleFitSyncActivity.showProgress(progress);
                            } else {
                                Log.d("MBM", "GoogleFit.SyncWeightData !dataSetWeight " + task.getException().getMessage());
                            }
                        }
                    });

                    // Starts a fresh set so the next batch does not carry points already sent.
                    dataSetWeight = DataSet.create(dataSource);
                }


        }

        // As in the heart-rate sync, the toast, the progress reset and the clearing of isSyncing
        // hang off the final insert only.
        if(dataSetTask != null) {
            dataSetTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if(showDoneMessage){
                        AppUtils.showToast(MainService.appContext, MainService.appContext.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showProgress(0);
                    isSyncing = false;
                }
            });
        }
        return true;
    }
}
