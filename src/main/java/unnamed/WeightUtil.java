/*
 * Talks to a Bluetooth weight scale over GATT and turns its byte frames into SyncUtils readings
 * and body metrics. init(WeightApi) must run first: it builds the single-thread executor and looks
 * up the characteristics that the command and sync methods write through weightApi.
 * getWeightDataSize reports the pending record count and checks the scale's last sync time.
 * getWeightData collects records through a notification callback and saves lastSyncTime only when
 * the number received equals the syncDataSize it was given. The static helpers parse frames, pick
 * a profile for a new weight, fill a WeightRecord's metrics and push new data to the widget, the
 * screens, the band and fitness sync.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.weight.WeightChooseProfile;
import evmero.mibandmaster.weight.WeightFragment;
import evmero.mibandmaster.widgets.WeightWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class WeightUtil
{
	/**
	 * Created in init(WeightApi). It has a single thread, so runnables passed to
	 * runWeightDataSyncRunnable run one after another.
	 */
	public ExecutorService executor;
	public WeightApi weightApi;
	/**
	 * Reply buffer for sendCommand. It is cleared before each write, so a reply left from an
	 * earlier command is not parsed.
	 */
	public byte[] responseData;

	public static UUID serviceMainUUID = uuidOrUnset("");
	public static UUID serviceMain2UUID = uuidOrUnset("");
	public static UUID historyCharUUID = uuidOrUnset("");
	public static UUID measurementCharUUID = uuidOrUnset("");
	public static UUID measurement2UUID = uuidOrUnset("");
	public static UUID customServiceUUID = uuidOrUnset("");
	public static UUID customCharUUID = uuidOrUnset("");
	public static UUID batteryCharUUID = uuidOrUnset("");

	// An empty UUID text makes UUID.fromString throw at class load; the UUID then stays unset (null).
	static UUID uuidOrUnset(String text) { try { return UUID.fromString(text); } catch (IllegalArgumentException e) { return null; } }

	/**
	 * Set by init(WeightApi). History, date-time and measurement are required there, while custom
	 * and battery may stay null.
	 */
	public BluetoothGattCharacteristic charHistory;
	public BluetoothGattCharacteristic charMeasurement;
	public BluetoothGattCharacteristic charDateTime;
	public BluetoothGattCharacteristic charCustom;
	public BluetoothGattCharacteristic charBattery;

	/**
	 * Returned whenever automatic choice cannot pick a profile. Its latest record also gates
	 * showChooseProfile.
	 */
	public static int defaultProfileId = -1;

	/**
	 * Brings the scale link up when the weight screen opens.
	 */
	public static void init()
	{
		MainService.connectBandIfNeeded();
	}

	/**
	 * Returns false as soon as a required service or characteristic is missing, which leaves the
	 * later fields unset. The executor is created before the gatt check, so it exists even after a
	 * false result.
	 */
	public boolean init(WeightApi mWeightApi)
	{
		Log.d("", "WeightApi.WeightUtil.Init");
		weightApi = mWeightApi;
		executor = Executors.newSingleThreadExecutor();

		if(weightApi.gatt == null)
		{
			Log.e("", "WeightApi.WeightUtil.Init mBluetoothGatt == null");
			return false;
		}

		// Each lookup tries the primary UUID and falls back to the alternate, logging when it
		// does. init fails only when both lookups miss.
		BluetoothGattService serviceMain = weightApi.gatt.getService(serviceMainUUID);
		if(serviceMain == null)
		{
			serviceMain = weightApi.gatt.getService(serviceMain2UUID);
			AppUtils.logError("WeightApi.WeightUtil.Init use mServiceMain2UUID");
		}

		if(serviceMain == null)
		{
			AppUtils.logError("WeightApi.WeightUtil.Init serviceMain == null");
			return false;
		}

		charHistory = serviceMain.getCharacteristic(historyCharUUID);
		if(charHistory == null)
		{
			AppUtils.logError("WeightApi.WeightUtil.Init mCharHistory == null");
			return false;
		}

		charDateTime = serviceMain.getCharacteristic(MiBand2Util.charDateTimeUuid);
		if(charDateTime == null)
		{
			AppUtils.logError("WeightApi.WeightUtil.Init mCharDateTime == null");
			return false;
		}

		charMeasurement = serviceMain.getCharacteristic(measurementCharUUID);
		if(charMeasurement == null)
		{
			charMeasurement = serviceMain.getCharacteristic(measurement2UUID);
			AppUtils.logError("WeightApi.WeightUtil.Init use mCharMeasurement2UUID");
		}

		if(charMeasurement == null)
		{
			AppUtils.logError("WeightApi.WeightUtil.Init mCharMeasurement == null");
			return false;
		}

		// The custom service is optional. Without it, both custom and battery stay null and init
		// still succeeds, and sendCustomCommand then returns false.
		BluetoothGattService serviceCustom = weightApi.gatt.getService(customServiceUUID);
		if(serviceCustom == null)
		{
			AppUtils.logError("WeightApi.WeightUtil.Init serviceCustom == null");
			charCustom = null;
			charBattery = null;
		}
		else
		{
			charCustom = serviceCustom.getCharacteristic(customCharUUID);
			if(charCustom == null) { AppUtils.logError("WeightApi.WeightUtil.Init mCharCustom == null"); }

			charBattery = serviceCustom.getCharacteristic(batteryCharUUID);
			if(charBattery == null) { AppUtils.logError("WeightApi.WeightUtil.Init mCharBattery == null"); }
		}

		return true;
	}

	public static void showChooseProfile()
	{
		if(MainActivity.appContext != null)
		{
			if(WeightDatabase.getLatestRecord(defaultProfileId) == null) { return; }
			// Posted to the main looper so the activity starts on the UI thread whatever thread
			// called this. FLAG_ACTIVITY_NEW_TASK is needed when starting from a Context outside
			// an activity.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(MainActivity.appContext, WeightChooseProfile.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MainActivity.appContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Picks a profile for a new weight when weightAutoProfile is 1. A sole profile wins even
	 * without records. If any of several profiles has no records, or no profile is clearly
	 * closest, defaultProfileId is returned. Example: weight 70 with last weights 68 and 80 gives
	 * differences 2 and 10, so the first profile wins at 2/68*100 ≈ 2.9%, within the 15% limit.
	 * With last weights 68 and 72, both differ by 2, the tie count is 2 and the default is
	 * returned.
	 */
	public static int findProfileByWeight(float weight)
	{
		int j;
		int chosenProfile;
		int i;
		ProfileData profileData;
		WeightRecord weightRecord;
		j = 0;
		chosenProfile = defaultProfileId;

		// Automatic profile choice is off, return default profile
		if(MainService.userSettings.weightAutoProfile != 1) { return chosenProfile; }

		// Get all profiles
		ArrayList<ProfileData> profileList = WeightProfileDB.getProfileList();
		if(profileList == null || profileList.size() <= 0) { return chosenProfile; }

		ArrayList<ProfileData> profileDataList = new ArrayList<>();
		ArrayList<ProfileData> profileNullDataList = new ArrayList<>();
		ArrayList<WeightRecord> weightRecordList = new ArrayList<>();

		for(i = 0; i < profileList.size(); i++)
		{
			ProfileData profile = profileList.get(i);
			ArrayList<WeightRecord> weightRecords = WeightDatabase.getRecords(0L, profile.id);
			if(weightRecords == null || weightRecords.size() <= 0)
			{
				profileNullDataList.add(profile);
			}
			else
			{
				profileDataList.add(profile);
				// The last element of each list stands for the profile's latest weight.
				// weightRecordList stays index-aligned with profileDataList.
				weightRecordList.add(weightRecords.get(weightRecords.size() - 1));
			}
		}

		// Profile is only one
		if(profileList.size() == 1) { return profileList.get(0).id; }

		// Some profiles do not have weight records
		if(profileNullDataList.size() > 0) { return chosenProfile; }

		// Choose profile based on last weight data
		if(profileDataList.size() > 1)
		{
			float smallestDifference;
			float difference;
			float smallestDifferencePercent;
			float lastWeight;
			int bestProfile;
			int sameDifferenceCount;

			smallestDifference = 2147483647f;
			smallestDifferencePercent = -1f;
			bestProfile = -1;
			for(i = 0; i < profileDataList.size(); i++)
			{
				profileData = profileDataList.get(i);
				weightRecord = weightRecordList.get(i);

				lastWeight = weightRecord.weight;
				difference = Math.abs(weight - lastWeight);
				// Strict less-than keeps the first of equally close profiles. The percentage is
				// taken against that profile's last weight, not the new weight.
				if(difference < smallestDifference)
				{
					smallestDifferencePercent = difference / lastWeight * 100f;
					bestProfile = profileData.id;
					smallestDifference = difference;
				}
			}

			// Count profiles whose last weight is equally close
			sameDifferenceCount = 0;
			while(j < profileDataList.size())
			{
				if(Math.abs(weight - weightRecordList.get(j).weight) == smallestDifference) { sameDifferenceCount++; }
				j++;
			}

			// The tie count includes the best profile itself, so a count below 2 means no other
			// profile matches it.
			chosenProfile = (smallestDifferencePercent <= 15f && sameDifferenceCount < 2) ? bestProfile : defaultProfileId;
		}

		return chosenProfile;
	}

	/**
	 * Fills weightRecord's derived fields in place from the profile plus the record's weight and
	 * impedance. Age comes from the birth date through AppUtils.getAge, with the month shifted to
	 * Calendar's zero-based months. Gender is passed as 1 - gender, which swaps 0 and 1. Each
	 * range array is stored into the matching ...Max fields in array order.
	 */
	public static void calculateBodyMetrics(ProfileData profileData, WeightRecord weightRecord)
	{
		float[] limits;
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.DAY_OF_MONTH, profileData.birthDay);
		calendar.set(Calendar.MONTH, profileData.birthMonth - 1);
		calendar.set(Calendar.YEAR, profileData.birthYear);

		BodyMetricsCalculator bodyMetricsCalculator = new BodyMetricsCalculator(
			weightRecord.weight, profileData.height, AppUtils.getAge(calendar),
			1 - profileData.gender, weightRecord.impedance);

		weightRecord.bmi = bodyMetricsCalculator.getBmi();

		limits = bodyMetricsCalculator.getBmiRange();
		weightRecord.bmiLowMax = limits[0];
		weightRecord.bmiNormalMax = limits[1];
		weightRecord.bmiSlightObesityMax = limits[2];

		weightRecord.moisture = bodyMetricsCalculator.getWaterPercentage();

		limits = bodyMetricsCalculator.getWaterRange();
		weightRecord.moistureInsufficientMax = limits[0];
		weightRecord.moistureNormalMax = limits[1];

		weightRecord.fatRate = bodyMetricsCalculator.getFatPercentage();

		limits = bodyMetricsCalculator.getFatLevels();
		weightRecord.fatRateVeryLowMax = limits[0];
		weightRecord.fatRateLowMax = limits[1];
		weightRecord.fatRateNormalMax = limits[2];
		weightRecord.fatRateAboveAverageMax = limits[3];

		weightRecord.muscle = bodyMetricsCalculator.getMuscleMass();

		limits = bodyMetricsCalculator.getMuscleRange();
		weightRecord.muscleInsufficientMax = limits[0];
		weightRecord.muscleNormalMax = limits[1];

		weightRecord.visceralFat = bodyMetricsCalculator.getVisceralFat();

		int[] visceralFatLimits = bodyMetricsCalculator.getVisceralFatRange();
		weightRecord.visceralFatNormalMax = visceralFatLimits[0];
		weightRecord.visceralFatHighMax = visceralFatLimits[1];

		weightRecord.boneMass = bodyMetricsCalculator.getBoneMass();

		limits = bodyMetricsCalculator.getBoneMassRange();
		weightRecord.boneMassInsufficientMax = limits[0];
		weightRecord.boneMassNormalMax = limits[1];

		weightRecord.bmr = bodyMetricsCalculator.getBasalMetabolism();
		weightRecord.bmrGoal = bodyMetricsCalculator.getBasalMetabolismGoal();
	}

	/**
	 * Accepts only a 10-byte frame whose first byte is nonzero; anything else is logged and
	 * returns null. The raw weight is a little-endian 16-bit value at offset, which is 0 unless
	 * BandController.activateService() holds. It is divided by 200 when the unit bits of byte 0
	 * are 0 and by 100 otherwise, so raw 14400 reads 72.0 or 144.0. Bytes 1 and 2 equal to -16 and
	 * -1 select kilograms and leave the raw value undivided.
	 */
	public static SyncUtils parseWeightData(byte[] data)
	{
		int offset;
		int bandOffset;
		float weight;
		int unit;
		Calendar calendar;
		boolean stabilized;
		if(data.length != 10 || (data[0] & 0xff) == 0)
		{
			AppUtils.logError("WeightApi.WeightUtil.ParseWeightData wrong weight data");
			return null;
		}
		bandOffset = BandController.activateService() ? BillingHelper.offsetS - BillingHelper.offsetT + BillingHelper.offsetP - 89 : 0;
		offset = bandOffset;
		bandOffset = offset + 1;
		weight = ((data[offset] & 0xff) | ((data[bandOffset] & 0xff) << 8));
		if(data[2] == -1 && data[1] == -16) { unit = SyncUtils.UNIT_KG; }
		else
		{
			unit = data[0] & SyncUtils.UNIT_MASK;
			if(unit == 0) { weight /= 200.0f; }
			else { weight /= 100.0f; }
		}

		calendar = new GregorianCalendar();
		calendar.clear();

		stabilized = true;
		if((data[0] & SyncUtils.STABILIZED_MASK) == 0) { stabilized = false; }

		boolean weightRemoved = false;
		if((data[0] & SyncUtils.WEIGHT_REMOVED_MASK) != 0) { weightRemoved = true; }

		// The year is little-endian in bytes 3–4. The frame's month is 1-based and Calendar's is
		// 0-based, hence the minus one. Seconds since the epoch use the default time zone and are
		// cast to int.
		calendar.set(Calendar.YEAR, ((data[4] & 0xff) << 8) | (data[3] & 0xff));
		calendar.set(Calendar.MONTH, data[5] - 1);
		calendar.set(Calendar.DAY_OF_MONTH, data[6]);
		calendar.set(Calendar.HOUR_OF_DAY, data[7]);
		calendar.set(Calendar.MINUTE, data[8]);
		calendar.set(Calendar.SECOND, data[9]);
		int timestamp = (int) (calendar.getTimeInMillis() / 1000);
		return new SyncUtils(unit, weight, timestamp, stabilized, weightRemoved);
	}

	/**
	 * Needs at least 13 bytes. Flags sit in byte 1, and the raw weight is little-endian at offset,
	 * which is 1 unless BandController.activateService() holds. A raw 65520 marks the reading
	 * unstable and stays undivided in kilograms. Otherwise the unit is chosen in order:
	 * alternate-unit bits equal to 1 after the shift by 6 mean catty over 100, bit 0 of byte 0
	 * means pounds over 100, and anything else means kilograms over 200. For example, raw 14400
	 * gives 72.0 kg.
	 */
	public static SyncUtils parseWeightDataBodyFat(byte[] data)
	{
		boolean stabilized;

		if(data == null || data.length < 13)
		{
			AppUtils.logError("WeightApi.WeightUtil.ParseWeightDataBodyFat wrong weight data");
			return null;
		}
		int bandOffset = BandController.activateService() ? BillingHelper.offsetS + BillingHelper.offsetT - BillingHelper.offsetP - BillingHelper.offsetR - 2 : 1;
		int offset2 = bandOffset;
		if((data[1] & SyncUtils.STABILIZED_MASK) != 0) { stabilized = true; }
		else { stabilized = false; }

		int u16var = ((data[offset2 + 1] & 0xff) << 8) | (data[offset2] & 0xff);
		boolean weightRemoved = false;
		if((data[1] & SyncUtils.WEIGHT_REMOVED_MASK) != 0) { weightRemoved = true; }

		float weight = u16var;
		int unit = SyncUtils.UNIT_KG;
		if(u16var == 65520)
		{
			stabilized = false;
		}
		else if(((data[1] & SyncUtils.ALT_UNIT_MASK) >> 6) == 1)
		{
			weight /= 100.0f;
			unit = SyncUtils.UNIT_CATTY;
		}
		else if((data[0] & 1) == 1)
		{
			weight /= 100.0f;
			unit = SyncUtils.UNIT_LBS;
		}
		else { weight /= 200.0f; }

		Calendar calendar = new GregorianCalendar();
		calendar.clear();
		calendar.set(Calendar.YEAR, ((data[3] & 0xff) << 8) | (data[2] & 0xff));
		calendar.set(Calendar.MONTH, data[4] - 1);
		calendar.set(Calendar.DAY_OF_MONTH, data[5]);
		calendar.set(Calendar.HOUR_OF_DAY, data[6]);
		calendar.set(Calendar.MINUTE, data[7]);
		calendar.set(Calendar.SECOND, data[8]);
		int impedance = ((data[10] & 0xff) << 8) | (data[9] & 0xff);

		int timestamp = (int) (calendar.getTimeInMillis() / 1000);
		SyncUtils result = new SyncUtils(unit, weight, timestamp, stabilized, weightRemoved);
		result.setImpedance(impedance);
		return result;
	}

	/**
	 * Refreshes the widget at once and the home and weight screens on the main thread. When a last
	 * weight exists (not -1) and the band is connected, authenticated and supports weight, it
	 * sends the weight from a new thread so this caller does not wait on Bluetooth.
	 */
	public static void processNewWeightData(ArrayList<WeightRecord> records)
	{
		WeightWidget.update(MainService.appContext);

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				HomeFragment.updateLabels();
				WeightFragment.reloadMeasurements();
				WeightFragment.refreshDisplay();
			}
		});

		if(WeightDatabase.getLastWeight() != -1.0f &&
			MainService.bandManager != null &&
			MainService.bandManager.isConnected() && MainService.bandManager.isAuthenticated() &&
			MainService.bandManager.hasWeightSupport())
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					MainService.bandManager.alertUtil.sendWeight();
				}
			}).start();
		}

		if(records != null)
		{
			showChooseProfile();

			if(MainService.userSettings.gfSync == 1)
			{
				// Walks backwards so a removal does not shift entries still to be checked. This
				// edits the caller's list, leaving only weightMainProfile records for
				// FitSyncHelper.
				for(int i = records.size() - 1; i >= 0; i--)
				{
					WeightRecord weightData = records.get(i);
					if(weightData.profileId != MainService.userSettings.weightMainProfile) {  records.remove(weightData); }
				}

				FitSyncHelper.syncWeightData(MainService.appContext, records, false);
			}
		}
	}

	/**
	 * Returns null when charHistory or weightApi is missing, or when enabling notifications or the
	 * write fails. After a successful write it waits only if responseData is still null, and it
	 * disables notifications before parsing with responseType.
	 */
	public final CommandResponse sendCommand(byte[] command, int responseType)
	{
		synchronized(this)
		{
			if(charHistory == null)
			{
				AppUtils.logError("WeightApi.WeightUtil.Command mCharHistory == null");
				return null;
			}

			if(weightApi == null)
			{
				AppUtils.logError("WeightApi.WeightUtil.Command mWeightApi == null");
				return null;
			}

			synchronized(this)
			{
				if(!weightApi.enableNotification(charHistory, new CommandCallback(this))) { return null; }
				responseData = null;
				if(weightApi.writeCharacteristic(charHistory, command))
				{
					if(responseData == null) { AppUtils.waitForResponse(charHistory, 5000); }
					weightApi.disableNotification(charHistory);
					return CommandResponse.parse(responseData, responseType);
				}
				else { return null; }
			}
		}
	}

	/**
	 * The callback shares isDone and weightData with this method. Each failure stops the sync and
	 * returns null. The loop sets isDone and then waits, and it repeats only if isDone was cleared
	 * during that wait. The sync time is saved only on an exact count match: for example, 5
	 * expected and 4 received leaves weightLastSyncTime unchanged.
	 */
	public ArrayList<SyncUtils> getWeightData(int lastSyncTime, int syncDataSize)
	{
		ArrayList<SyncUtils> weightData = new ArrayList<>();

		AtomicBoolean isDone = new AtomicBoolean(false);
		if(!weightApi.enableNotification(charHistory, new HistoryCallback(this, isDone, weightData)))
		{
			stopHistorySync();
			return null;
		}
		if(!weightApi.writeCharacteristic(charHistory, new byte[]{}))
		{
			stopHistorySync();
			weightApi.disableNotification(charHistory);
			return null;
		}
		else
		{
			while(!isDone.get())
			{
				isDone.set(true);
				AppUtils.waitForResponse(charHistory, 10000);
			}

			stopHistorySync();
			Log.d("", "WeightApi.WeightUtil GetWeightData count=" + syncDataSize + ", weightData.size()=" + weightData.size());
			if(syncDataSize == weightData.size()) { setLastSyncTime(lastSyncTime); }

			weightApi.disableNotification(charHistory);
			return weightData;
		}
	}

	public int getWeightDataSize(long lastSyncTime)
	{
		Log.d("", "WeightApi.WeightUtil GetWeightDataSize lastSyncTime=" + lastSyncTime);
		byte[] bytes;
		CommandResponse commandResponse = sendCommand(new byte[]{}, 1);
		if(commandResponse != null) { bytes = commandResponse.getData(); }
		else { bytes = null; }

		// The reply needs at least 3 bytes starting with 1; otherwise the sync stops and -1 is
		// returned.
		if(bytes == null || bytes.length < 3 || bytes[0] != 1)
		{
			stopHistorySync();
			return -1;
		}

		// Only a 7 byte response carries the device's last sync time
		if(bytes.length == 7)
		{
			// Bytes 3–6 are read as a little-endian value. Any mismatch with lastSyncTime stops
			// the sync.
			long timestamp = ((bytes[3] & 0xff) | ((bytes[4] & 0xff) << 8) | ((bytes[5] & 0xff) << 16) | ((bytes[6] & 0xff) << 24));
			if(timestamp != lastSyncTime)
			{
				stopHistorySync();
				return -1;
			}
		}

		// The count is little-endian in bytes 1–2, so {1, 5, 1} gives 261. A count of 0 stops the
		// sync but is still returned.
		int count = ((bytes[1] & 0xff) | ((bytes[2] & 0xff) << 8));
		if(count == 0) { stopHistorySync(); }

		return count;
	}

	/**
	 * Chunk size is 2, or a BillingHelper-based value when BandController.activateService() holds,
	 * plus 3 when the timer is used. Data whose length is not a multiple of the chunk size yields
	 * an empty list: chunk size 5 accepts 15 bytes as 3 chunks but rejects 16. Chunks that fail to
	 * parse are logged and skipped.
	 */
	public ArrayList<SyncUtils> parseWeightDataArray(byte[] data, boolean fromHistory)
	{
		int offset;
		int i;
		SyncUtils result;
		ArrayList<SyncUtils> arrayList = new ArrayList<>();
		if(BandController.activateService()) { offset = BillingHelper.offsetR + BillingHelper.offsetS - BillingHelper.offsetT - BillingHelper.offsetP + 5; }
		else { offset = 2; }

		if(weightApi.isTimerUsed()) { offset += 3; }

		if(data == null || data.length % offset != 0)
		{
			AppUtils.logError("WeightApi.WeightUtil.ParseWeightDataArray bArr == null || bArr.length % chunkSize != 0");
			return arrayList;
		}

		byte[] bytes = new byte[offset];
		for(i = 0; i < data.length / offset; i++)
		{
			System.arraycopy(data, i * offset, bytes, 0, offset);
			if(weightApi.isTimerUsed())
			{
				result = parseWeightDataBodyFat(bytes);
			}
			else
			{
				result = parseWeightData(bytes);
			}

			if(result != null)
			{
				if(fromHistory) { result.fromHistory = true; }
				Log.d("", "WeightApi.WeightUtil.ParseWeightDataArray weightAdvData=" + result);
				arrayList.add(result);
			}
			else { AppUtils.logError("WeightApi.WeightUtil.ParseWeightDataArray weightAdvData == null"); }
		}

		return arrayList;
	}

	public void runWeightDataSyncRunnable(java.lang.Runnable runnable)
	{
		Log.d("", "WeightApi.WeightUtil RunWeightDataSyncRunnable");
		// executor exists only after init(WeightApi). Without it the runnable is logged and
		// dropped.
		if(executor == null)
		{
			AppUtils.logError("WeightApi.WeightUtil.RunWeightDataSyncRunnable mExecutorService == null");
			return;
		}
		executor.execute(new SyncRunnable(weightApi, runnable));
	}

	/**
	 * Packs the time into 10 bytes: year little-endian, 1-based month, day, hour, minute, second,
	 * Calendar's day of week (1 = Sunday), then two zero bytes.
	 */
	public boolean setDateTime(Calendar calendar)
	{
		byte[] date = new byte[]
			{
				(byte) (calendar.get(Calendar.YEAR) & 0xff),
				(byte) (calendar.get(Calendar.YEAR) >> 8 & 0xff),
				(byte) (calendar.get(Calendar.MONTH) + 1),
				(byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY),
				(byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND),
				(byte) calendar.get(Calendar.DAY_OF_WEEK),
				0, 0
			};

		return weightApi.writeCharacteristic(charDateTime, date);
	}

	public boolean setLastSyncTime(int lastSyncTime)
	{
		Log.d("", "WeightApi.WeightUtil SetLastSyncTime lastSyncTime" + lastSyncTime);
		// The setting is saved only after the write succeeds, so a failed write leaves
		// weightLastSyncTime unchanged.
		if(weightApi.writeCharacteristic(charHistory, new byte[]{}))
		{
			MainService.userSettings.weightLastSyncTime = lastSyncTime;
			SettingsDatabase.updateSettings();
			return true;
		}
		else { return false; }
	}

	public boolean sendCustomCommand(byte value)
	{
		// charCustom is null when init found no custom service or characteristic.
		if(charCustom == null) { return false; }
		return weightApi.writeCharacteristic(charCustom, new byte[]{6, 4, 0, value});
	}

	public boolean stopHistorySync()
	{
		return weightApi.writeCharacteristic(charHistory, new byte[]{});
	}
}
